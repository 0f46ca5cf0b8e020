/*
 * A WebView configured when it is built: JavaScript and DOM storage are on and the default text
 * encoding is UTF-8. From Jelly Bean, file URLs cannot reach other origins, and from Lollipop it
 * allows mixed content. It also measures to its full content height.
 */
package com.pelleza.ytly.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 加载网页的WebView
 */
public class MyWebView extends WebView {

	public MyWebView(Context context) {
		// Every constructor chains to the three-argument one, so init runs exactly once.
		this(context, null);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		WebSettings mWebSettings = getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		mWebSettings.setPluginState(WebSettings.PluginState.ON);
		mWebSettings.setDomStorageEnabled(true);
		mWebSettings.setDefaultTextEncodingName("UTF-8");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mWebSettings.setAllowUniversalAccessFromFileURLs(false);
			mWebSettings.setAllowFileAccessFromFileURLs(false);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			//允许 HTTPS 页面加载 HTTP 图片等内容
			mWebSettings.setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest size
		// that fits; with AT_MOST this lets the view grow to its whole content height, for example
		// inside a scrolling parent.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				MeasureSpec.getSize(Integer.MAX_VALUE >> 2), MeasureSpec.AT_MOST));
	}

}
