/*
 * Loads the url extra into a JavaScript-enabled WebView and shows title_name in the toolbar. The
 * toolbar arrow and the system back key follow one rule: step back through the page history while
 * there is any, and close the screen only from the first page. The WebView is destroyed before the
 * activity's own teardown.
 */
package com.jalbedor.login.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalbedor.lib.R;
import com.jalbedor.login.ui.base.BaseActivity;

/**
 * Shows a web page (agreements, privacy policy) under a title bar. Extras: title_name, url.
 */
public class CommonWebViewActivity extends BaseActivity {

    private TextView toolbar_title;
    private WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_commonwebview_sdk;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        toolbar_title = findViewById(R.id.toolbar_title);
        webView = findViewById(R.id.common_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // links open inside this page, not in a browser
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        toolbar_title.setText(getIntent().getStringExtra("title_name"));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        // Each press undoes one navigation. For example, after following two links it takes three
        // presses to close the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
