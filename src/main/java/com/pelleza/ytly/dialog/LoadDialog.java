/*
 * Shows a modal loading dialog with an animated indicator and a message, and can reuse an open one
 * to change only its text. The static showDialog either updates the dialog it is given or builds
 * and shows a new one through Builder. It stores that Builder on the dialog so later calls can
 * reach its message view. Callers keep the returned instance and pass it back on the next call.
 */
package com.pelleza.ytly.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelleza.ytly.R;
import com.pelleza.ytly.util.LevelLoadingRenderer;
import com.pelleza.ytly.util.LoadingDrawable;

/**
 * 提示框
 *
 */

public class LoadDialog extends BaseDialog {
    public LoadDialog(@NonNull Context context) {
        super(context);
    }

    public LoadDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    /**
     * 更新显示信息
     */
    public static LoadDialog showDialog(Context context, String content, LoadDialog thisDialog) {
        // Reuse needs both the dialog and its builder field. Otherwise a new dialog is built and
        // shown, and the passed one is left as it was.
        if (thisDialog != null && thisDialog.builder != null) {//已经显示了Dialog
            thisDialog.builder.updateMessage(content);//更新显示信息
            ((TextView) thisDialog.findViewById(R.id.tvMessage)).setText(content);
        } else {//没有显示过
            LoadDialog.Builder builder = new LoadDialog.Builder(context);
            builder.setMessage(content);
            thisDialog = builder.builder();
            // Linking the builder is what lets a later call take the first branch.
            thisDialog.builder = builder;
            thisDialog.show();
        }
        return thisDialog;
    }

    /**
     * 显示Dialog，并加载信息
     */
    public static LoadDialog showDialog(Context context, String content) {
        return LoadDialog.showDialog(context, content, null);
    }


    public static class Builder {

        String Message;
        Context context;
        TextView tvMessage;

        public Builder(Context context) {
            this.context = context;
        }


        public Builder setMessage(String message) {
            Message = message;
            return this;
        }


        /**
         * Inflates dialog_loading and shows a null message as empty text. Then it attaches a
         * LoadingDrawable backed by a LevelLoadingRenderer tinted with title_color and starts it
         * before the dialog is shown. It keeps tvMessage so that updateMessage can change the text
         * later.
         */
        public LoadDialog builder() {
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.dialog_loading, null);
            LoadDialog dialog = new LoadDialog(context, R.style.DialogBg);
            tvMessage = (TextView) layout.findViewById(R.id.tvMessage);
            tvMessage.setText(Message == null ? "" : Message);
            ImageView ivLoading = (ImageView) layout.findViewById(R.id.ivLoading);
            LevelLoadingRenderer loadingRenderer = new LevelLoadingRenderer(context);
            loadingRenderer.setColor(context.getResources().getColor(R.color.title_color));
            LoadingDrawable loadingDrawable = new LoadingDrawable(loadingRenderer);
            ivLoading.setImageDrawable(loadingDrawable);
            loadingDrawable.start();
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }

        /**
         * Does nothing until builder() has run, since tvMessage is only assigned there.
         */
        public void updateMessage(String content) {
            if (tvMessage != null)
                tvMessage.setText(content);
        }

    }

    /**
     * Set only by showDialog; it stays null for dialogs made through the constructors or Builder
     * alone.
     */
    public Builder builder;


}
