package com.pelleza.ytly.util;

import android.webkit.WebView;

/**
 * Shows an html fragment in a WebView, images scaled down to the width.
 */
public class LoadWebContentUtil {

    public static void loadContent(WebView webView, String html) {
        String data = "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<style>img{max-width:100%;height:auto;}</style></head><body>" + html + "</body></html>";
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }
}
