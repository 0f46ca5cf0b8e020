/*
 * Two independent helpers for third-party SDKs. One registers the app id with the WeChat SDK. The
 * other builds a web-link card with a title, description and thumbnail and sends it through
 * Umeng's ShareAction to a single platform.
 */
package com.pelleza.ytly.util;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 微信注册与第三方分享
 */
public class ShareUtils {

    /**
     * Registers the app id with WeChat.
     */
    public static void initWeChatPay(Context context, String appId) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, false);
        api.registerApp(appId);
    }

    /**
     * Shares a web link (title, description text, thumbnail from iconRes) to platform.
     */
    public static void share(Activity activity, String content, String title, String url, int iconRes, SHARE_MEDIA platform) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(content);
        web.setThumb(new UMImage(activity, iconRes));
        // The share is started on the given activity for the chosen platform only, with the web
        // card as its sole media.
        new ShareAction(activity).setPlatform(platform).withMedia(web).share();
    }
}
