/*
 * Counts unread pushed notifications in SharedPreferences. Every received-notification broadcast
 * raises the count by 1. getMessageNum and setMessageNum let other screens read the count or reset
 * it to 0.
 */
package com.pelleza.ytly.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelleza.ytly.config.SharedPreferencesConfig;
import com.pelleza.ytly.util.SharedPreferencesUtil;

/**
 * 推送接收：收到通知时未读消息数加 1（消息界面清零）
 * 推送 SDK 不可用，在清单中作为普通 receiver 声明，动作名同推送 SDK
 */
public class JpushReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // A read followed by a write: for example, a stored 3 becomes 4. Other actions leave
            // the count alone.
            setMessageNum(context, getMessageNum(context) + 1);
        }
    }

    /**
     * 未读消息数
     */
    public static int getMessageNum(Context context) {
        // Returns 0 until the first save.
        return (Integer) SharedPreferencesUtil.getData(context, SharedPreferencesConfig.User, SharedPreferencesConfig.USER_MESSAGE_NUM, 0);
    }

    public static void setMessageNum(Context context, int num) {
        SharedPreferencesUtil.saveData(context, SharedPreferencesConfig.User, SharedPreferencesConfig.USER_MESSAGE_NUM, num);
    }
}
