/*
 * Shows the privacy policy page inside a WebView, loading the PRIVACY_POLICY_URL string with
 * JavaScript enabled, and sends back presses to AdManager instead of closing.
 */
package com.welvarex.gangsterphotoeditor;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.AdManager;

public class WebviewActivity extends AppCompatActivity {


    AdManager appHelper;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        appHelper = new AdManager(this);

        // setStatusBarColor exists only from API 21, and the color shows only once
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set first.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebViewClient(new PolicyWebViewClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(getString(R.string.PRIVACY_POLICY_URL));

    }

    // To Handle Privacy PolicyWebView
    class PolicyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load each link itself, so navigation stays in this
            // screen instead of opening an external browser.
            return false;
        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the default finish is skipped and the BackPressed
        // intent goes to appHelper.
        Intent intent = new Intent(getApplicationContext(), BackPressed.class);
        appHelper.showInterstitial(intent);
    }
}
