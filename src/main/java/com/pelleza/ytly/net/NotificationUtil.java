/*
 * Asks the user, at most once, to turn on notifications for this app.
 */
package com.pelleza.ytly.net;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.pelleza.ytly.config.SharedPreferencesConfig;
import com.pelleza.ytly.dialog.MyDialog;
import com.pelleza.ytly.util.SharedPreferencesUtil;

/**
 * 推送通知开关
 */
public class NotificationUtil {

    /**
     * 通知被关闭时提示去设置中打开（只提示一次，记录在 isOpenNotification）
     */
    public static void openNotification(final Context context) {
        // Returns without a prompt when notifications are already on.
        if (NotificationManagerCompat.from(context).areNotificationsEnabled())
            return;
        // Also returns if the prompt has been shown before, whatever answer was given.
        if ((Boolean) SharedPreferencesUtil.getData(context, SharedPreferencesConfig.Config, SharedPreferencesConfig.isOpenNotification, false))
            return;
        // The flag is saved before the dialog appears, so cancelling the dialog or leaving the
        // screen still counts as the one prompt.
        SharedPreferencesUtil.saveData(context, SharedPreferencesConfig.Config, SharedPreferencesConfig.isOpenNotification, true);
        MyDialog.Builder builder = new MyDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("通知未开启，将收不到消息推送，是否去设置中开启?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this package's app details page in system settings.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);
                dialog.cancel();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }
}
