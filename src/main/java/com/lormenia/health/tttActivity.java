/*
 * Declares an empty activity that keeps all behaviour inherited from Activity.
 */
package com.lormenia.health;

import android.app.Activity;

public class tttActivity extends Activity {}
