/*
 * Common base for the app's dialogs. It passes the context and optional theme to Dialog.
 */
package com.pelleza.ytly.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 对话框基类
 */
public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
