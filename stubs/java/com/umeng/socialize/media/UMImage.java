// Stand-in for the Umeng share SDK (not served by any registry): an image to share.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    public Bitmap bitmap;
    public int resId;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
