/*
 * Carousel for Banner items: each page loads either a bundled resource or a remote image, and a
 * tap on a banner of type "1" that has a link opens that link in WebActivity.
 */
package com.pelleza.ytly.view;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelleza.ytly.activity.WebActivity;
import com.pelleza.ytly.model.Banner;
import com.pelleza.ytly.util.GlideUtil;

public class HomeBinnerViewPagerUtil extends BinnerViewPagerUtil<Banner> {

    public HomeBinnerViewPagerUtil(View v) {
        super(v);
    }

    @Override
    public void loadImage(Banner banner, ImageView v) {
        // The resource is used only when there is no URL and resIcon is non-zero; otherwise the
        // URL goes to GlideUtil, even when it is null.
        if(banner.iconUrl == null && banner.resIcon!=0){
            Glide.with(v.getContext()).load(banner.resIcon).into(v);
        }else {
            GlideUtil.load(v, banner.iconUrl);
        }
    }

    @Override
    public void onClick(Banner banner, View v) {
        // A tap on any other type, or on a banner with a null link, does nothing.
        if("1".equals(banner.type) && banner.link!=null){
            Intent i = new Intent(mContext, WebActivity.class);
            i.putExtra("url",banner.link);
            mContext.startActivity(i);
        }
    }

}
