/*
 * Builds a non-cancelable dialog showing an item's image, title and start and end times, with two
 * buttons. Builder setters store the values. create inflates dialog_prduct, writes each non-null
 * text after a fixed label prefix, loads the image through GlideUtil with rounded top corners, and
 * attaches click handlers only for the listeners that were set.
 */
package com.pelleza.ytly.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelleza.ytly.R;
import com.pelleza.ytly.util.DensityUtil;
import com.pelleza.ytly.util.GlideUtil;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ProductDialog extends Dialog {
    public ProductDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        String title;
        String endTime;
        String startTime;
        Context context;
        String ImageUrl;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }


        public void setTitle(String title) {
            this.title = title;
        }

        public void setImageUrl(String ImageUrl) {
            this.ImageUrl = ImageUrl;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }


        /**
         * No label is taken, so the button text is whatever the layout holds.
         */
        public void setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
        }

        public void setNegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
        }

        /**
         * Values are read only here, so setters called after create do not reach the returned
         * dialog.
         */
        public ProductDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ProductDialog dialog = new ProductDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_prduct, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView image = (ImageView) layout.findViewById(R.id.ivImage);
            TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
            TextView tvEndTime = (TextView) layout.findViewById(R.id.tvEndTime);
            TextView tvStartTime = (TextView) layout.findViewById(R.id.tvStartTime);
            TextView btn1 = (TextView) layout.findViewById(R.id.btn1);
            TextView btn2 = (TextView) layout.findViewById(R.id.btn2);


            // A text is written, with its prefix, only when its value is set; otherwise the
            // layout's own text stays.
            if (title != null) {
                tvTitle.setText("活动标题:" + title);
            }
            if (endTime != null) {
                tvEndTime.setText("结束时间:" + endTime);
            }

            if (startTime != null) {
                tvStartTime.setText("开始时间:" + startTime);
            }

            // The corner radius is 5 dp converted to pixels for the current screen, and only the
            // top corners are rounded.
            GlideUtil.loadCorners(context, image, ImageUrl, DensityUtil.dip2px(context, 5), RoundedCornersTransformation.CornerType.TOP);


            // Without a listener a button gets no handler, so tapping it does nothing.
            if (positiveButtonClickListener != null) {
                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is passed to the listener, so the listener can dismiss it.
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }

            if (negativeButtonClickListener != null) {
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            // Back presses and outside taps are blocked, so closing depends on the button
            // listeners or the caller.
            dialog.setCancelable(false);

            return dialog;
        }


    }
}
