// Stand-in for the Umeng share SDK (not served by any registry). No QQ/WeChat app here: a sign-in
// answers, on the main thread, with a stand-in account of the chosen platform (onStart, then
// onComplete with openid "stub-<platform>", name, gender, iconurl).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> data = new HashMap<>();
        data.put("openid", "stub-" + platform.name().toLowerCase());
        data.put("name", platform.name() + "用户");
        data.put("gender", "男");
        data.put("iconurl", "");
        Log.i("UMShareAPI", "sign-in " + platform + " -> " + data);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, 0, data);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
