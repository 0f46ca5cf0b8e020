/*
 * Shows the content string in a WebView through LoadWebContentUtil. setContent keeps the string
 * and loads it at once if the WebView exists; otherwise initViewDate loads the kept string.
 */
package com.pelleza.ytly.fragment;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelleza.ytly.BaseFragmnet;
import com.pelleza.ytly.R;
import com.pelleza.ytly.util.LoadWebContentUtil;

public class WebViewFragment extends BaseFragmnet {
    WebView wvDetails;
    String content;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_vip_privilege;
    }

    @Override
    public void initView(View view) {
        wvDetails = (WebView) view.findViewById(R.id.wvDetails);
    }

    @Override
    public void initDate() {
        // Text with no declared encoding is read as UTF-8, and NARROW_COLUMNS lets WebView narrow
        // text columns to fit the screen.
        wvDetails.getSettings().setDefaultTextEncodingName("utf-8");
        wvDetails.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

    }

    @Override
    public void initViewDate(View view) {
        LoadWebContentUtil.loadContent(wvDetails, content);
    }

    public void setContent(String content) {
        this.content = content;
        // Before initView the WebView is null, so only the field is set here.
        if(wvDetails!=null)
        {
            LoadWebContentUtil.loadContent(wvDetails, content);
        }
    }

}
