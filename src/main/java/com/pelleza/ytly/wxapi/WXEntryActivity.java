/*
 * Takes WeChat SDK callbacks, inheriting all handling from WXCallbackActivity.
 */
package com.pelleza.ytly.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
