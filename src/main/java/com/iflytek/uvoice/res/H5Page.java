package com.iflytek.uvoice.res;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.addubbing.R;
import com.iflytek.common.util.ScreenUtil;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.user.UserManager;
import com.iflytek.ring.setting.core.RingtoneSetListener;
import com.iflytek.ring.setting.core.RingtoneSetter;
import com.iflytek.uvoice.create.output.RingDownloader;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class H5Page extends ActivityDelegate {

	private RelativeLayout webLayout;
	private ProgressBar progressBar;
	private String title;
    /**
     * Absolute start address, fixed after the constructor; isOwnPage compares each page's host
     * against it.
     */
    private String url;
    /**
     * Address sent as Referer on the next http(s) navigation. It starts as url and is replaced by
     * each URL loaded through shouldOverrideUrlLoading.
     */
    private String referer;
    // The page now shown. The app bridge answers only pages on the host this screen was opened with.
    private volatile String pageUrl;
    private WebView webView;
    private RelativeLayout containerLayout;

	public H5Page(AnimationActivity activity, String title, String url) {
		super(activity);
		this.title = title;
        if(StringUtil.isNotBlank(url)) {
            if(url.startsWith("http://") || url.startsWith("https://"))
                this.url = url;
            else
                this.url = "http://" + url;
        }
	}

	/**
	 * Holds the most recent ringtone download started by setOriginRing; each new request replaces
	 * it.
	 */
	private RingDownloader ringTask;
    /**
     * Passes load progress (0 to 100, the bar's max) to the progress bar. The empty
     * onShowCustomView drops requests for full-screen custom views.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            updateProgress(newProgress);
        }
    };

    private void updateProgress(int newProgress) {
        progressBar.setProgress(newProgress);
    }

    private void showProgress(){
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress(){
        progressBar.setVisibility(View.GONE);
    }

    @Override
	protected View createView() {
        View view = View.inflate(activity, R.layout.common_h5_layout, null);
        webLayout = (RelativeLayout) view.findViewById(R.id.web_layout);
        initProgressBar();

        containerLayout = (RelativeLayout)view.findViewById(R.id.h5_container);
        initWebView(containerLayout);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);

        // A direct loadUrl does not pass through shouldOverrideUrlLoading. These fields are set
        // here so the first followed link sends the start address as Referer, and so the bridges
        // answer on the start page.
        referer = url;
        pageUrl = url;

        return view;
	}

    /**
     * A horizontal bar 3 dp high and full width, added to webLayout. Its max of 100 lets WebView
     * progress values be used directly.
     */
    private void initProgressBar() {
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.h5_progress));
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(3.0F, activity));
        webLayout.addView(progressBar, progressParams);
    }

    @SuppressLint("AddJavascriptInterface")
    private void initWebView(RelativeLayout containerLayout) {
        webView = new WebView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerLayout.addView(webView, params);

        // Taking focus on any touch keeps text input in the page working. Returning false lets the
        // WebView still handle the touch.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                webView.requestFocus();
                return false;
            }
        });
        // Back steps back through page history when possible and consumes the key. Otherwise it
        // returns false, so the back press falls through to the host.
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isAction = false;
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    if(keyCode == KeyEvent.KEYCODE_BACK) {
                        if(webView.canGoBack()) {
                            webView.goBack();
                            isAction = true;
                        }
                    }
                }
                return isAction;
            }

        });
        // On gaining focus, reflection sets WebView's default scale to screen width divided by
        // 480; a 1080-pixel-wide display gives 2.25. It tries WebView's own field first, then the
        // nested one. Failures are only printed, so the page keeps its normal scale.
        webView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View focusView, boolean focus) {
                if(focus) {
                    try {
                        Field field = WebView.class.getDeclaredField("mDefaultScale");
                        field.setAccessible(true);
                        field.setFloat(webView, activity.getWindowManager().getDefaultDisplay().getWidth() / 480f);
                    } catch (SecurityException e1) {
                        e1.printStackTrace();
                    } catch (IllegalArgumentException e1) {
                        e1.printStackTrace();
                    } catch (IllegalAccessException e1) {
                        e1.printStackTrace();
                    } catch (NoSuchFieldException e1) {
                        e1.printStackTrace();
                        // Newer WebView versions keep the default scale in the zoom manager
                        try {
                            Field zoomManagerField = WebView.class.getDeclaredField("mZoomManager");
                            zoomManagerField.setAccessible(true);
                            Object obj = zoomManagerField.get(webView);
                            Class<?> zoomerCls = zoomManagerField.getType();

                            Field defaultScaleField = zoomerCls.getDeclaredField("mDefaultScale");
                            defaultScaleField.setAccessible(true);
                            defaultScaleField.setFloat(obj, activity.getWindowManager().getDefaultDisplay().getWidth() / 480f);
                        } catch (SecurityException e1s) {
                            e1s.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        WebSettings settings = webView.getSettings();
        // Pages are always fetched from the network rather than the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.requestFocus(View.FOCUS_DOWN);

        settings.setJavaScriptEnabled(true); // 是否支持JS，一般要打开
        settings.setAllowFileAccess(true); // 是否允许文件访问
        settings.setDatabaseEnabled(true);
        // Web storage databases are kept in the app's private "database" directory.
        settings.setDatabasePath(activity.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgress();

                // Only when the launching intent has informThirdExitOpenability set to true: after
                // each load, a script element defining informThirdExitOpenability() is appended.
                // Page code can then call that function to reach the peiyinge bridge and close the
                // activity.
                if(activity.getIntent().getBooleanExtra("informThirdExitOpenability", false)) {
                    String js = "var newscript = document.createElement(\"script\");";
                    js += "newscript.text = function informThirdExitOpenability(){peiyinge.informThirdExitOpenability();};";
                    js += "document.body.appendChild(newscript);";

                    // evaluateJavascript exists from API 19. Older versions run the same script
                    // through a javascript: URL.
                    if (Build.VERSION.SDK_INT >= 19) {
                        view.evaluateJavascript(js, null);
                    } else {
                        view.loadUrl("javascript:" + js);
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recorded on each page start, so isOwnPage checks the page now loading rather
                // than the first one.
                pageUrl = url;
                showProgress();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                hideProgress();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Dial links go to the system handler. With no handler, the exception is printed
                // and nothing else happens.
                if(url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if(url.startsWith("uvoice:")) {
                    if(url.equals("uvoice://action/closepage")) {
                        activity.finish();
                    }
                    else {
                        Intent intent = new Intent(activity, StartUpClientTransitActivity.class);
                        intent.setData(Uri.parse(url));
                        activity.startActivity(intent);
                    }
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    final Activity activity = H5Page.this.activity;
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        activity.startActivity(intent);
                    } catch(Exception e){
                        new AlertDialog.Builder(activity)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        activity.startActivity(new Intent("android.intent.action.VIEW", alipayUrl));
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                } else if (url.startsWith("weixin://")) {
                    final Activity activity = H5Page.this.activity;
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        activity.startActivity(intent);
                    } catch(Exception e){
                        new AlertDialog.Builder(activity)
                                .setMessage("未检测到微信客户端，请安装后重试。")
                                .setPositiveButton("确定", null).show();
                    }
                } else {
                    // Example: following a link from page A to page B sends Referer A, then
                    // referer becomes B, so a later link from B sends B.
                    if(url.startsWith("http:") || url.startsWith("https:")) {
                        Map<String, String> headers = new HashMap<String, String>();
                        if(referer != null)
                            headers.put("Referer", referer);

                        view.loadUrl(url, headers);
                        referer = url;
                    }
                }
                return true;
            }
        });

        webView.setWebChromeClient(this.chromeClient);

        // Initial zoom in percent, for a layout 480 pixels wide. A 1080-pixel-wide screen gives
        // (int)(1080/480f*100) = 225.
        int scale = (int) (ScreenUtil.getScreenSize(activity).width / 480f*100);
        webView.setInitialScale(scale);
        // Page script sees these bridges as window.peiyinge and window.ToneExt. Only methods
        // marked @JavascriptInterface are callable.
        webView.addJavascriptInterface(new ExitJsBridge(), "peiyinge");
        webView.addJavascriptInterface(new AppJsBridge(), "ToneExt");
    }

	@Override
	public CharSequence getTitle() {
		// Falls back to the app name when the title is null or blank.
		if(StringUtil.isBlank((CharSequence) title))
			return activity.getResources().getString(R.string.app_name);
		return title;
	}

	@Override
	public void onHostActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void onTimeout(LoadingDialog dialog, int key) {
		
	}

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    /**
     * Compares hosts only, so scheme, port and path may differ; an http start page and an https
     * page on the same host both pass. A null pageUrl or url gives false.
     */
    private boolean isOwnPage() {
        String page = pageUrl;
        return page != null && url != null && TextUtils.equals(Uri.parse(page).getHost(), Uri.parse(url).getHost());
    }

    /**
     * Called from page script on a WebView bridge thread, not the UI thread. Each method first
     * rejects pages on another host.
     */
    public class AppJsBridge {

        /**
         * Expects JSON with name, url and type. It downloads the file with RingDownloader and, on
         * success, sets it as a ringtone of that type, then toasts the result. Malformed JSON or a
         * missing type throws inside the try and is only printed.
         */
        @JavascriptInterface
        public void setOriginRing(String json){
            if (!isOwnPage())
                return;
            Log.e("jaja", json);
            try{
                JSONObject jsonObject = JSONObject.parseObject(json);
                jsonObject.getString("rno");
                final String name = jsonObject.getString("name");
                String url = jsonObject.getString("url");
                final int type = jsonObject.getInteger("type");

                // A one-element array lets the anonymous listener reach the downloader built in
                // the same statement; a plain local could not be read in its own initializer.
                final RingDownloader[] task = new RingDownloader[1];
                ringTask = task[0] = new RingDownloader(activity, new RingDownloader.DownloadListener() {
                    @Override
                    public void onSuccess() {
                        try {
                            RingtoneSetter.setRingtone(activity, task[0].getFilePath(), name, null, type, new RingtoneSetListener() {
                                @Override
                                public void onResult(boolean flag, int reback) {
                                    try{
                                        if (flag) {
                                            Toast.makeText(activity, "设置成功", Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(activity, "设置失败，请重试", Toast.LENGTH_LONG).show();
                                        }
                                    }catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {
                        try {
                            Toast.makeText(activity, "铃声下载失败", Toast.LENGTH_LONG).show();
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });

                ringTask.download(name, url, 2);

            }catch (Exception  ex){
                ex.printStackTrace();
            }
        }

        @JavascriptInterface
        public String getAppUserInfo(){
            if (!isOwnPage())
                return null;
            try{
                String userId = UserManager.getInstance().getUserId();
                String userName = UserManager.getInstance().getUserName();

                if(!TextUtils.isEmpty(userId)) {
                    JSONObject jo = new JSONObject();
                    jo.put("userid", userId);
                    if (!TextUtils.isEmpty(userName)) {
                        jo.put("name", userName);
                    }
                    return jo.toJSONString();
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Registered as peiyinge; the function injected in onPageFinished calls it to finish the host
     * activity.
     */
    private class ExitJsBridge {

        @JavascriptInterface
        public void informThirdExitOpenability() {
            activity.finish();
        }
    }
}
