/*
 * Hosts one WebView that fills the activity and loads the intent's URL into it. The view's own
 * page history is used up before the activity closes.
 */
package com.branozo.jelly;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page named by the extra "url" (policy links, ControllerActivity.startWebviewActivity).
 */
public class MFWebViewActivity extends Activity {
    private static final String TAG = "MFWebViewActivity";

    private WebView _webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _webView = new WebView(this);
        _webView.getSettings().setJavaScriptEnabled(true);
        // 链接在本页面内打开，不跳转外部浏览器
        _webView.setWebViewClient(new WebViewClient());
        setContentView(_webView);

        String url = getIntent().getStringExtra("url");
        Log.i(TAG, "load url: " + url);
        _webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back steps through page history first; the activity closes only when no history is left.
        if (_webView.canGoBack()) {
            _webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView created in onCreate; the field is not used after this.
        _webView.destroy();
        super.onDestroy();
    }
}
