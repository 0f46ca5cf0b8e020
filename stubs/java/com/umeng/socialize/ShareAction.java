// Stand-in for the Umeng share SDK (not served by any registry). Nothing leaves the device:
// open() (the share board) and share() record this action in ShareAction.shared and log it.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareAction {

    /** Every opened or sent share, oldest first. */
    public static final List<ShareAction> shared = new ArrayList<>();

    public String text;
    /** A UMImage or a UMWeb. */
    public Object media;
    public SHARE_MEDIA platform;
    public SHARE_MEDIA[] displayList;

    public ShareAction(Activity activity) {
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    /** Opens the share board (recorded with platform null). */
    public void open() {
        record("open");
    }

    public void share() {
        record("share");
    }

    private void record(String how) {
        shared.add(this);
        Log.i("ShareAction", how + " platform=" + platform + " board=" + Arrays.toString(displayList)
                + " text=" + text + " media=" + (media instanceof UMWeb ? ((UMWeb) media).url : media));
    }
}
