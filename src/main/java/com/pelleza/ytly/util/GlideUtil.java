/*
 * Loads images into ImageViews through Glide, either plain, with a placeholder, cropped to a
 * circle, or with rounded corners. The image views' own context is used in the first two
 * overloads; the others take a Context.
 */
package com.pelleza.ytly.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 图片加载 (Glide)
 */
public class GlideUtil {

    public static void load(ImageView imageView, String url) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    /**
     * resId is shown while loading and when the load fails.
     */
    public static void load(ImageView imageView, String url, int resId) {
        // The same resource appears during loading and after a failure.
        Glide.with(imageView.getContext()).load(url)
                .apply(new RequestOptions().placeholder(resId).error(resId))
                .into(imageView);
    }

    /**
     * 圆形图片
     */
    public static void loadCircular(Context context, ImageView imageView, String url) {
        // The bitmap is cropped to a circle before display.
        Glide.with(context).load(url)
                .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                .into(imageView);
    }

    /**
     * 圆角图片, centre-cropped; radius in px.
     */
    public static void loadCorners(Context context, ImageView imageView, String url, int radius, RoundedCornersTransformation.CornerType type) {
        // Loads from a URL; the overload below loads a drawable resource with the same corner
        // options.
        Glide.with(context).load(url).apply(corners(radius, type)).into(imageView);
    }

    public static void loadCorners(Context context, ImageView imageView, int resId, int radius, RoundedCornersTransformation.CornerType type) {
        Glide.with(context).load(resId).apply(corners(radius, type)).into(imageView);
    }

    private static RequestOptions corners(int radius, RoundedCornersTransformation.CornerType type) {
        // Centre-crop runs first, so the corners are rounded on the final cropped bitmap. The
        // margin is 0, and type chooses which corners are rounded.
        return RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(),
                new RoundedCornersTransformation(radius, 0, type)));
    }
}
