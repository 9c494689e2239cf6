/*
 * Robolectric tests for getting a finished work out of the user's works page: a download to the
 * app's works folder, a QR hand-off to a computer session, and a ring scene's ringtone setting.
 * myWorks prepares each case by logging in and requesting synthesis of one short text. For a scene
 * it also creates and marks paid the scene's order. It then waits past the synthesis time and
 * opens the works page once the work's row shows. Results are checked against the server: the
 * served file's bytes, the recorded QR scans, and a MediaStoreProvider registered under the media
 * authority that catches the ringtone entry.
 */
package com.iflytek.uvoice.create;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.client.android.CaptureActivity;
import com.iflytek.addubbing.R;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.network.Await;
import com.iflytek.stub.backend.PayApi;
import com.iflytek.uvoice.http.recharge.PayOrderGenRequest;
import com.iflytek.uvoice.http.request.SynthRequest;
import com.iflytek.uvoice.http.result.Works_synth_addResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.H5Page;
import com.iflytek.uvoice.res.MyWorksDetailActivity;
import com.iflytek.uvoice.user.MatrixMyWorksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

/** Getting a work out from the user's works: saved to the app's folder, or sent to a computer by QR. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest extends CreateTestBase {
    /**
     * Set by myWorks from the synthesis response, then used to build the served file's URL and to
     * match what the server recorded.
     */
    private String worksId;

    /** A finished work of the user's (of the scene, -1 none), and the user's works page with its row. */
    private MatrixMyWorksActivity myWorks(int sceneNo) throws Exception {
        registerAndLogin("13900000301", "secret1");
        SynthInfo info = new SynthInfo();
        info.speaker_no = "1001";
        info.speaking_text = "欢迎光临";
        ArrayList<SynthInfo> infos = new ArrayList<SynthInfo>();
        infos.add(info);
        Await synth = new Await();
        // One text for speaker 1001; sceneNo is passed through, and -1 requests a work with no
        // scene.
        new SynthRequest(synth, infos, 1, null, null, null, false, sceneNo).start(app);
        worksId = ((Works_synth_addResult) synth.waitFor().response).temp_works_id;
        if (sceneNo != -1) {
            // a scene's work has the scene's price: its order, paid by the test
            Await gen = new Await();
            new PayOrderGenRequest(gen, "欢迎光临", worksId, "sn1", 1, null, 2, sceneNo).start(app);
            // The order is marked paid directly on the server, without going through any pay
            // screen.
            PayApi.markPaid(server, ((Pay_order_genResult) gen.waitFor().response).payOrder.id);
        }
        // the stand-in's synthesis takes 3 s
        Thread.sleep(3100);
        final MatrixMyWorksActivity works = Robolectric.buildActivity(MatrixMyWorksActivity.class).setup().get();
        waitUntil(() -> findText(works, "欢迎光临") != null);
        return works;
    }

    @Test
    public void anExportedWorkIsOnDiskWithTheWorksBytes() throws Exception {
        MatrixMyWorksActivity works = myWorks(-1);
        row(findText(works, "欢迎光临")).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.output_download).performClick();
        final String done = app.getString(R.string.download_finish);
        waitUntil(() -> findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), done) != null);
        // the tip says where the file is
        String tip = ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tipdlgtip)).getText().toString();
        // The path is the text after the full-width colon. With no such colon, indexOf gives -1
        // and the whole tip is used as the path.
        File saved = new File(tip.substring(tip.indexOf('：') + 1));
        assertTrue(saved.getPath().startsWith(com.iflytek.common.system.AppPathManager.getInstance().getWorksDir()));
        // The served file lives at the API base with /api-mobile/ replaced by /files/works/, then
        // the work id and ".mp3".
        byte[] served = read(new URL(com.iflytek.domain.config.AppConfig.baseUrl.replace("/api-mobile/", "/files/works/") + worksId + ".mp3").openStream());
        // The saved file must be byte-for-byte the file the server serves.
        assertArrayEquals(served, read(new java.io.FileInputStream(saved)));
    }

    @Test
    public void aScannedCodeReachesTheStandIn() throws Exception {
        MatrixMyWorksActivity works = myWorks(-1);
        row(findText(works, "欢迎光临")).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.output_qr).performClick();
        ShadowActivity.IntentForResult qr = waitStarted(works, QrOutputActivity.class);
        final QrOutputActivity page = Robolectric.buildActivity(QrOutputActivity.class, qr.intent).setup().get();
        // another app's broadcast of a code is not taken as a scan
        page.sendBroadcast(new android.content.Intent("qrresult").putExtra("result", "PYG:pc-session-6"));
        // what the camera reads off the computer's screen
        CaptureActivity.setScannedText("PYG:pc-session-7");
        page.findViewById(R.id.scan).performClick();
        ShadowActivity.IntentForResult scan = waitStarted(page, CaptureActivity.class);
        final CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The capture activity finishes by itself once it has read the code, and the hand-off to
        // the server happens before or during that.
        waitUntil(camera::isFinishing);
        JSONObject sent = server.qrScan("pc-session-7");
        assertNotNull(sent);
        assertEquals(worksId, sent.getString("res_id"));
        // The server must get the work's id with op_type "1" for the scanned session.
        assertEquals("1", sent.getString("op_type"));
        assertNull(server.qrScan("pc-session-6"));
        // The camera's result code is handed back with no data, and the QR page must then close.
        shadowOf(page).receiveResult(scan.intent, shadowOf(camera).getResultCode(), null);
        assertTrue(page.isFinishing());
    }

    @Test
    public void aRingScenesWorkIsDownloadedAndSetAsTheRingtone() throws Exception {
        // Registering under the "media" authority routes the app's MediaStore calls to this
        // provider. Its static inserted list is cleared so entries from earlier tests cannot be
        // found.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        MediaStoreProvider.inserted.clear();
        // Scene 3 makes the row show a ring button, which is asserted right below.
        MatrixMyWorksActivity works = myWorks(3);
        android.view.View ringButton = row(findText(works, "欢迎光临")).findViewById(R.id.ring);
        assertTrue(ringButton.isShown());
        ringButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.set_ring_ok).performClick();
        // the ring page is asked for, then polled until it is ready
        ShadowActivity.IntentForResult h5 = waitStarted(works, CommonH5Activity.class);
        // The ring page's URL must carry the work id.
        assertTrue(h5.intent.getStringExtra("link_url").contains("works_id=" + worksId));
        CommonH5Activity page = Robolectric.buildActivity(CommonH5Activity.class, h5.intent).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) page.findViewById(R.id.h5_container)).getChildAt(0);
        // The bridge is the object the page's script sees under the name "ToneExt".
        H5Page.AppJsBridge bridge = (H5Page.AppJsBridge) shadowOf(web).getJavascriptInterface("ToneExt");
        // a page of another site, reached from the ring page, gets nothing from the app; the ring page does
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://example.org/", null);
        // User info is handed out according to the URL of the last page started, so a foreign URL
        // must get null.
        assertNull(bridge.getAppUserInfo());
        shadowOf(web).getWebViewClient().onPageStarted(web, h5.intent.getStringExtra("link_url"), null);
        assertNotNull(bridge.getAppUserInfo());
        // what the page's script calls with the ring it offers
        String url = com.iflytek.domain.config.AppConfig.baseUrl.replace("/api-mobile/", "/files/works/") + worksId + ".mp3";
        // Called the way the page's script would, with the work id, a ring name, the served file's
        // URL and type 1.
        bridge.setOriginRing(
                "{\"rno\":\"" + worksId + "\",\"name\":\"店铺彩铃\",\"url\":\"" + url + "\",\"type\":1}");
        waitUntil(() -> "设置成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // the ring is in the media store as a ringtone, with the served file, and is the phone's ringtone
        android.net.Uri ring = android.media.RingtoneManager.getActualDefaultRingtoneUri(app, android.media.RingtoneManager.TYPE_RINGTONE);
        // The ringtone URI's id is the 1-based position the provider gave on insert, so
        // subtracting one finds that entry in inserted.
        android.content.ContentValues entry = MediaStoreProvider.inserted.get((int) android.content.ContentUris.parseId(ring) - 1);
        assertTrue(entry.getAsBoolean(android.provider.MediaStore.Audio.Media.IS_RINGTONE));
        // The file the entry points to must have exactly the bytes the server serves for the work.
        assertArrayEquals(read(new URL(url).openStream()), read(new java.io.FileInputStream(entry.getAsString(android.provider.MediaStore.MediaColumns.DATA))));
    }

    @Test
    public void aRingWorksDetailSetsItsRingOnTheRingPage() throws Exception {
        MatrixMyWorksActivity works = myWorks(3);
        row(findText(works, "欢迎光临")).findViewById(R.id.detail).performClick();
        // The detail screen is built from the start the row's detail button made.
        MyWorksDetailActivity detail = Robolectric.buildActivity(MyWorksDetailActivity.class,
                shadowOf(works).getNextStartedActivity()).setup().get();
        // For a ring scene's work the right-hand button carries the ring-setting label.
        assertEquals("设彩铃", ((android.widget.TextView) detail.findViewById(R.id.work_play_right_text)).getText().toString());
        detail.findViewById(R.id.work_play_right).performClick();
        ShadowActivity.IntentForResult h5 = waitStarted(detail, CommonH5Activity.class);
        // The button must open the ring page for this work.
        assertTrue(h5.intent.getStringExtra("link_url").contains("works_id=" + worksId));
    }
}
