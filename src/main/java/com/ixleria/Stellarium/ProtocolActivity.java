/*
 * A bare WebView is the whole content view and loads the url extra once, at creation. The tests
 * find it as the only child of android.R.id.content.
 */
package com.ixleria.Stellarium;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the user agreement or privacy page given in extra url.
 */
public class ProtocolActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
