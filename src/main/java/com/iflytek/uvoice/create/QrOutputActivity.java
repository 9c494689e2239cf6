/*
 * Sends a scanned QR code to the server together with the current work id and reports whether the
 * server accepted it. Tapping scan opens CaptureActivity; scanned text reaches resultReceiver as a
 * local "qrresult" broadcast, loses an optional "PYG:" prefix and is sent with worksId and a type
 * code in a QrcodeScannedRequest. Transport errors are retried, the final outcome goes out as a
 * local "requestresult" broadcast carrying a boolean, and analytics events are logged for entry
 * types 0 and 2 only. An OK result from the scanner ends this screen with RESULT_OK.
 */
package com.iflytek.uvoice.create;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.iflytek.addubbing.R;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request2.QrcodeScannedRequest;

import java.util.HashMap;

public class QrOutputActivity extends Activity implements View.OnClickListener, RequestListener {

    private View leftNavView;
    private View scanView;
    private TextView tipsTextView;

    private String worksId;

    /**
     * Kept after the prefix is stripped, so retries in onResponse resend the same value.
     */
    private String scannedText;

    private QrcodeScannedRequest qrRequest;

    /**
     * Transport-level retries for the current scan; reset to 0 on each new scan.
     */
    private int retryCount;

    /**
     * From the "type" extra, default 0; only 0 and 2 choose analytics event ids, and any other
     * value logs nothing.
     */
    private int entryType;

    /**
     * From the "workstype" extra, mapped by getQrType.
     */
    private int worksType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qroutput_layout);
        leftNavView = findViewById(R.id.left_nav);
        leftNavView.setOnClickListener(this);
        scanView = findViewById(R.id.scan);
        scanView.setOnClickListener(this);
        tipsTextView = (TextView) findViewById(R.id.secondsteptips);

        String tipsPreString = getString(R.string.qroutput_tips2);
        String tipsEndString = getString(R.string.qrscan_permisson);
        String tipString = tipsPreString + tipsEndString;

        SpannableString spanString = new SpannableString(tipString);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.highlight_client_color));
        // Only the second string is colored: with a 10-character first part and 18 characters in
        // all, characters 10 to 17 take the highlight color.
        spanString.setSpan(span, tipsPreString.length(), tipString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tipsTextView.setText(spanString);
        worksId = getIntent().getStringExtra("worksid");

        entryType = getIntent().getIntExtra("type", 0);
        worksType = getIntent().getIntExtra("workstype", 0);
        // Registered here and unregistered in onDestroy, so it covers the whole life of the
        // screen.
        registerResultReceiver();
        if (entryType == 0) {
            SunflowerHelper.logEvent(this, "0810000_06");
        } else if (entryType == 2) {
            SunflowerHelper.logEvent(this, "0502007_06");
        }

    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Blank results are ignored; otherwise a new request replaces any one in flight.
            scannedText = intent.getStringExtra("result");
            if (StringUtil.isNotBlank(scannedText)) {
                if (scannedText.startsWith("PYG:")) { // 去掉二维码扫描结果的前缀
                    // Drops the four-character prefix: "PYG:abc" becomes "abc".
                    scannedText = scannedText.substring(4, scannedText.length());
                }
                retryCount = 0;
                startQrRequest(scannedText);
            }
        }
    };

    private void registerResultReceiver() {
        IntentFilter intentFilter = new IntentFilter("qrresult");
        // In-app only: the scanner screen sends its result here, and other apps cannot.
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, intentFilter);
    }

    private void unregisterResultReceiver() {
        // The field is cleared after unregistering, so a second call does nothing.
        if (resultReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
            resultReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterResultReceiver();
        HashMap<String, String> loginMap = new HashMap<String, String>();
        // loginSuccess is true only if a request succeeded before the screen closed.
        loginMap.put("is_login_suc", loginSuccess ? "1" : "0");
        if (entryType == 0) {
            SunflowerHelper.onPageEnd(this, "0810003_07", "0810000_06", loginMap);
        } else if (entryType == 2) {
            SunflowerHelper.onPageEnd(this, "0502008_07", "0502007_06", loginMap);
        }

    }

    @Override
    public void onClick(View v) {
        if (v == leftNavView) {
            finish();
        } else if (v == scanView) {
            openScanner();
        }
    }

    private void openScanner() {
        Intent intent = new Intent(this, CaptureActivity.class);
        // Request code 1 is matched in onActivityResult.
        startActivityForResult(intent, 1);
        if (entryType == 0) {
            SunflowerHelper.logEvent(this, "0810004_01");
        } else if (entryType == 2) {
            SunflowerHelper.logEvent(this, "0502009_01");
        }
    }

    private boolean loginSuccess = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a cancel, leaves this screen open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void startQrRequest(String qrresult) {
        // Cancels and drops the earlier request first, so only the newest is tracked and the
        // identity check in onResponse ignores late replies from older ones.
        cancelRequest();
        qrRequest = new QrcodeScannedRequest(this, qrresult ,getQrType(), worksId);
        qrRequest.start(this);
    }

    private int getQrType() {
        int workTypeNew;
        // Work types 3 and 2 pass through; all others, including the default 0, map to 1.
        if(worksType == 3){
            workTypeNew = 3;
        }else if(worksType == 2){
            workTypeNew = 2;
        }else {
            workTypeNew = 1;
        }

        return workTypeNew;
    }


    private void cancelRequest() {
        if (qrRequest != null) {
            qrRequest.cancelRequest();
            qrRequest = null;
        }
    }

    @Override
    public void onResponse(Response response, int errorno) {
        // Responses from any request other than the current one are ignored.
        if (qrRequest == response.getHttpRequest()) {
            if (errorno != 0) {
                // Transport failure: up to three retries, so four attempts in all; once retryCount
                // is already 3, failure is broadcast and logged as error type 2.
                if (retryCount < 3) {
                    retryCount += 1;
                    startQrRequest(scannedText);
                } else {
                    sendResultBroadcast(false);
                    reportError("", "2", "");
                }
            } else {
                BaseResponse bresp = (BaseResponse) response;
                // A server-side failure is not retried; its status and message are reported as
                // error type 1.
                if (bresp.requestSuccess()) {
                    sendResultBroadcast(true);
                    if (entryType == 0) {
                        SunflowerHelper.logEvent(this, "0810001_08");
                    } else if (entryType == 2) {
                        SunflowerHelper.logEvent(this, "0502010_08");
                    }
                    loginSuccess = true;
                } else {
                    sendResultBroadcast(false);
                    reportError(bresp.status, "1", bresp.message);
                }
            }
        }
    }

    private void reportError(String errorCode, String errorType, String message) {
        HashMap<String, String> errorMap = new HashMap<String, String>();
        errorMap.put("err_c", errorCode);
        errorMap.put("err_t", errorType);
        errorMap.put("err_des", message);
        // Only entry types 0 and 2 log the error.
        if (entryType == 0) {
            SunflowerHelper.logEvent(this, "0810002_09", errorMap);
        } else if (entryType == 2) {
            SunflowerHelper.logEvent(this, "0502011_09", errorMap);
        }
    }

    private void sendResultBroadcast(boolean result) {
        // Delivered only within this app through LocalBroadcastManager.
        Intent intent = new Intent("requestresult");
        intent.putExtra("result", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
