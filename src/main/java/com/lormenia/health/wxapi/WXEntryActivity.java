/*
 * Adds no code, so Weixin callbacks are handled wholly by Umeng's inherited activity.
 */
package com.lormenia.health.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {}
