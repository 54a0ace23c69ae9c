/*
 * Shows content in a WebView. The text passed in the URLPATH extra is loaded as a URL when it
 * begins with "http" or "file:", and rendered as inline HTML otherwise. A circular progress view
 * is visible while a page loads and hidden when it finishes.
 */
package com.galnetia.wifiled.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnetia.common.ui.activity.GalnetiaBaseActivity;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.ui.widget.CircularProgress;

public class BrowserActivity extends GalnetiaBaseActivity {

    /**
     * Intent extra key for the address or HTML text; init stores its value for initLayout to use.
     */
    public static final String URLPATH = "urlpath";

    private WebView mWebView;

    private String mUrlPath;

    private CircularProgress mCircularProgress;

    @Override
    protected void init() {
        mUrlPath = getIntent().getStringExtra(URLPATH);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initLayout() {

        setContentView(R.layout.activity_browser);

        mWebView = (WebView) findViewById(R.id.rl_webview);
        mCircularProgress = (CircularProgress) findViewById(R.id.rl_loading);
        mWebView.getSettings().setJavaScriptEnabled(true);

        // This prefix test alone separates an address from markup; "https" addresses pass because
        // they begin with "http".
        if (mUrlPath.startsWith("http") || mUrlPath.startsWith("file:")) {
            mWebView.loadUrl(mUrlPath);
        } else {
            // 不是URL
            mWebView.getSettings().setDefaultTextEncodingName("utf-8");
            // Both the default encoding and the loadData charset are set to UTF-8, so non-ASCII
            // text in the markup is decoded that way.
            mWebView.loadData(mUrlPath, "text/html", "utf-8");
        }

        // The client toggles the progress view on every page start and finish, including pages
        // reached through links.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mCircularProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mCircularProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void refreshView() {
    }

}
