/*
 * A WebView subclass that adds no behaviour. Its three constructors pass straight to WebView's, so
 * it can be built in code or inflated from a layout, with or without a default style attribute.
 */
package com.vallenor.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The WebView whose HTML5 videos {@link VideoEnabledWebChromeClient} can show full screen. */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
