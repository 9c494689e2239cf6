package com.iflytek.controlview.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.iflytek.common.util.ScreenUtil;
import com.iflytek.common.util.StringUtil;
import com.iflytek.controlview.R;

/**
 * 积分规则显示
 */
public class RewardRuleDialog extends BaseDialog implements View.OnClickListener {

    private View closeButton;
    private WebView webView;
    private Activity activity;
    private RelativeLayout container;
    private String url;
    
    public RewardRuleDialog(Context context, Activity activity, String url){
        super(context);
        this.activity = activity;
        if (StringUtil.isNotBlank(url)) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                this.url = "http://" + url;
            } else {
                this.url = url;
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reward_rule_dlg);
        closeButton = findViewById(R.id.iv_dlg_close);
        closeButton.setOnClickListener(this);
        container = (RelativeLayout) findViewById(R.id.rl_container);
        // Must run before the next lines, because it creates the webView field that they use.
        setupWebView(container);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(this.url);
    }
    
    private void setupWebView(RelativeLayout container){
        // Built with the Activity rather than the dialog's context, and laid out to fill the
        // container.
        webView = new WebView(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(webView, layoutParams);
        // Takes focus on every touch so the page holds input focus inside the dialog; returning
        // false lets the WebView still handle the touch itself.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                webView.requestFocus();
                return false;
            }
        });
        WebSettings settings = webView.getSettings();
        // Pages are always fetched from the network rather than from the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.requestFocus(View.FOCUS_DOWN);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(false);
        settings.setGeolocationEnabled(true);
        
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every link stops the WebView from navigating on its own. Only
                // http: and https: addresses are loaded here, so links with other schemes go
                // nowhere.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        webView.setWebChromeClient(chromeClient);
        // The initial scale is the screen width relative to 480 px, as a percentage; for example,
        // a width of 1080 gives 1080 / 480 * 100 = 225.
        int scale = (int) (ScreenUtil.getScreenSize(activity).width / 480.0F * 100.0F);
        webView.setInitialScale(scale);
    }
    
    private WebChromeClient chromeClient = new WebChromeClient() {
        
        @Override
        public void onProgressChanged(WebView webView, int p) {
            super.onProgressChanged(webView, p);
        }
        
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            
        }
        
    };
    
    @Override
    public void onClick(View v) {
        // Only the close button is handled; it dismisses the dialog.
        if (v == closeButton){
            dismiss();
        }
    }

}
