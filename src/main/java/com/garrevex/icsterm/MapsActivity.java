package com.garrevex.icsterm;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrevex.icsterm.bridge.JsJavaBridge;

/**
 * Web page screen (the mesh net / map page). It loads the "url" extra that SetMeshNet passes and offers the page
 * the JsJavaBridge as window.android.
 */
public class MapsActivity extends SwMyCallbackActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        webView = findViewById(R.id.web_maps);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside this screen, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JsJavaBridge(this, webView, sc), "android");
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onMyLogicEvent(int nType, int eventCode, Object info) {
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
