/*
 * Adds no code, so Yixin callbacks are handled wholly by Umeng's inherited activity.
 */
package com.lormenia.health.yxapi;

import com.umeng.socialize.yixin.controller.activity.YXCallbackActivity;

public class YXEntryActivity extends YXCallbackActivity {}
