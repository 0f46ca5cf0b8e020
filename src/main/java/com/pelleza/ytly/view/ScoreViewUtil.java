/*
 * Shows a star rating as ImageViews inside a LinearLayout, reusing existing children, creating
 * missing ones and hiding extras.
 */
package com.pelleza.ytly.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelleza.ytly.R;
import com.pelleza.ytly.util.DensityUtil;

public class ScoreViewUtil {
    /**
     * 设置星星
     **/
    public static void addStar(LinearLayout llScore, int count, int score) {
        if (llScore == null) return;

        // Children beyond count are hidden with GONE rather than removed, so a later call with a
        // larger count reuses them.
        if (llScore.getChildCount() > count) {
            //隐藏多余的
            for (int i = count; i < llScore.getChildCount(); i++) {
                llScore.getChildAt(i).setVisibility(View.GONE);
            }
        }

        // Positions 1 through score get the lit icon; e.g. count 5 and score 3 light three stars
        // and leave two dim.
        for (int i = 1; i <= count; i++) {
            if (llScore.getChildAt(i - 1) != null) {//包含
                initStar(llScore.getContext(), llScore.getChildAt(i - 1), i <= score);
            } else {//未包含
                // getChildAt returns null here, so initStar builds a new 12dp star to append.
                View view = initStar(llScore.getContext(), llScore.getChildAt(i - 1), i <= score);
                llScore.addView(view);
            }
        }

    }

    public static View initStar(Context context, View view, boolean light) {
        if (view == null) {
            ImageView imageView = new ImageView(context);
            view = imageView;
            int size = DensityUtil.dip2px(context, 12);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            imageView.setImageResource(light ? R.mipmap.icon_star : R.mipmap.icon_star_);
        } else {
            // Reused children are cast to ImageView, so the layout must hold only image views.
            view.setVisibility(View.VISIBLE);
            ((ImageView) view).setImageResource(light ? R.mipmap.icon_star : R.mipmap.icon_star_);
        }
        return view;
    }
}
