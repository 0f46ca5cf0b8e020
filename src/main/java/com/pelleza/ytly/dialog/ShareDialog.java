/*
 * Builds a dialog of three share targets. Tapping one sends a fixed text, title, link and the
 * launcher icon through ShareUtils to that target, then cancels the dialog. The Builder keeps an
 * Activity, which is what ShareUtils.share receives. Each text view gets its own
 * ShapeClickListener holding the dialog and the SHARE_MEDIA value to use.
 */
package com.pelleza.ytly.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelleza.ytly.R;
import com.pelleza.ytly.util.ShareUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareDialog extends Dialog {
    public ShareDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        Activity context;
        public Builder(Activity context) {
            this.context = context;
        }

        /**
         * setCancelable is not called, so the default Dialog behaviour applies and back presses
         * and outside taps close it.
         */
        public ShareDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ShareDialog dialog = new ShareDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_share, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView tvPyq = (TextView) layout.findViewById(R.id.tvPyq);
            TextView tvWx = (TextView) layout.findViewById(R.id.tvWx);
            TextView tvQQ = (TextView) layout.findViewById(R.id.tvQQ);

            tvPyq.setOnClickListener(new ShapeClickListener(dialog,SHARE_MEDIA.WEIXIN_CIRCLE));
            tvWx.setOnClickListener(new ShapeClickListener(dialog,SHARE_MEDIA.WEIXIN));
            tvQQ.setOnClickListener(new ShapeClickListener(dialog,SHARE_MEDIA.QQ));

            return dialog;
        }

        /**
         * A non-static inner class, so onClick can reach the builder's context. There is one
         * instance per target view.
         */
        class ShapeClickListener implements View.OnClickListener{
            Dialog dialog;
            SHARE_MEDIA   share_media;
            public ShapeClickListener(Dialog dialog, SHARE_MEDIA share_media) {
                this.dialog=dialog;
                this.share_media=share_media;
            }
            @Override
            public void onClick(View v) {
                // The share request is issued before the dialog closes, and only the SHARE_MEDIA
                // value differs between the three targets.
                ShareUtils.share(context,"玩户外，上山野行-专业户外活动一站式平台，发现更多精彩生活。","山野行","http://app.sample.example/share.html", R.mipmap.ic_launcher,share_media);
                // cancel, unlike dismiss, also fires any cancel listener set on the dialog.
                dialog.cancel();
            }
        }
    }
}
