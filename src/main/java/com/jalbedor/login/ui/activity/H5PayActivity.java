package com.jalbedor.login.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jalbedor.lib.R;
import com.jalbedor.login.ui.base.BaseActivity;
import com.jalbedor.login.ui.bean.HttpResoneBean;
import com.jalbedor.login.ui.common.Conts;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * Pays an order on its H5 page (extras payUri, payType "wx" / "alih5", orderId). When the page
 * goes to the order's redirect_url, or the user leaves, the backend is asked whether orderId is
 * paid, and the screen finishes with the boolean extra "isSuccess".
 */
public class H5PayActivity extends BaseActivity {

    /**
     * Set by the first finishWithQuery, so that back, the back arrow and a redirect arriving
     * afterwards send no second query and do not finish twice.
     */
    private WebView webView;
    private String orderId;
    /** Where the WeChat flow returns when done; null when the pay URL names none. */
    private String redirectUrl;
    private boolean querying;

    @Override
    public int getLayoutId() {
        return R.layout.activity_h5pay_sdk;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        webView = findViewById(R.id.pay_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl().toString());
            }
        });
    }

    @Override
    protected void initData() {
        String payUri = getIntent().getStringExtra("payUri");
        orderId = getIntent().getStringExtra("orderId");
        TextView title = findViewById(R.id.toolbar_title);
        title.setText("wx".equals(getIntent().getStringExtra("payType")) ? "微信支付" : "支付宝支付");
        // With no page to load, the screen still goes through the order query and finishes.
        if (TextUtils.isEmpty(payUri)) {
            finishWithQuery();
            return;
        }
        // This is null when payUri has no redirect_url; then only leaving the screen ends it.
        redirectUrl = Uri.parse(payUri).getQueryParameter("redirect_url");
        webView.loadUrl(payUri);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finishWithQuery());
    }

    @Override
    public void onBackPressed() {
        finishWithQuery();
    }

    /** True when the WebView must not load the URL itself. */
    private boolean handleUrl(String url) {
        // This is a prefix match, so the redirect URL with extra query or fragment text still
        // counts. The WebView never loads it.
        if (redirectUrl != null && url.startsWith(redirectUrl)) {
            finishWithQuery();
            return true;
        }
        // Returning false lets the WebView load http and https pages itself.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        // weixin://, alipays:// and the like belong to the pay app
        try {
            // Other schemes go to the system. If no app takes them, the screen stays open after
            // the toast; returning true keeps the WebView from loading the scheme.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort("未安装对应的支付应用");
        }
        return true;
    }

    /** Asks the backend about the order once, then finishes with what it said. */
    private void finishWithQuery() {
        if (querying) {
            return;
        }
        querying = true;
        // With no order id there is nothing to ask, so the screen finishes as unpaid without a
        // request.
        if (TextUtils.isEmpty(orderId)) {
            finishWithResult(false);
            return;
        }
        OkHttpUtils.get().url(Conts.QUERYTRAN).addParams("transno", orderId).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        finishWithResult(false);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        HttpResoneBean bean = TextUtils.isEmpty(response) ? null
                                : GsonUtils.fromJson(response, HttpResoneBean.class);
                        // Paid only when a non-empty answer parses with code 200. An empty body or
                        // any other code counts as unpaid.
                        finishWithResult(bean != null && bean.getCode() == 200);
                    }
                });
    }

    private void finishWithResult(boolean isSuccess) {
        Intent data = new Intent();
        data.putExtra("isSuccess", isSuccess);
        // The isSuccess extra is set on both outcomes; the result code alone also tells them
        // apart.
        setResult(isSuccess ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
