/*
 * Banner pager helper for String items; loadImage ignores the string and shows the same bundled
 * banner image through Glide on every page.
 */
package com.pelleza.ytly.view;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelleza.ytly.R;

public class StringBinnerViewPagerUtil extends BinnerViewPagerUtil<String> {
    public StringBinnerViewPagerUtil(View view) {
        super(view);
    }

    @Override
    public void loadImage(String data, ImageView imageView) {
        Glide.with(imageView.getContext()).load(R.mipmap.image_home_banner).into(imageView);
    }

    @Override
    public void onClick(String data, View view) {

    }
}
