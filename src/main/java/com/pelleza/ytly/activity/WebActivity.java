/*
 * Shows either a web page or a block of content in a WebView, under a title taken from the
 * launching Intent. initIntent reads "url", "title" and "content" and styles the title bar.
 * initViewDate configures the WebView and loads the URL, or the content when no URL was given, and
 * onDestroy destroys the WebView.
 */
package com.pelleza.ytly.activity;

import android.content.Intent;
import android.graphics.Color;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelleza.ytly.BaseTitleActivity;
import com.pelleza.ytly.R;
import com.pelleza.ytly.util.LoadWebContentUtil;

public class WebActivity extends BaseTitleActivity {

    WebView webView;
    String url;
    String content;
    String title;

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void initDate() {

    }

    @Override
    protected void initIntent(Intent intent) {
        super.initIntent(intent);
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        setTitleColor(getResources().getColor(R.color.title_color));
        setTitleTextColor(Color.WHITE);
        setTitleDate(title,R.mipmap.icon_back_white,0);
    }

    @Override
    protected void initViewDate() {
        webView.getSettings().setJavaScriptEnabled(true);
        // Caching is off, so each visit fetches the page afresh.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // The URL takes precedence over content, and if both extras are missing the WebView stays
        // blank.
        if (url!=null){
            webView.loadUrl(url);
        }else if(content!=null){
            LoadWebContentUtil.loadContent(webView,content);
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_web;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }
}
