/*
 * Drives the video screens under Robolectric, from a template's create page through its render to
 * the user's works, and checks what the server and real MP4 files end up holding. Each test logs
 * in its own phone number and reads works back by that user's id, so a list holds only that test's
 * orders. Views are found by walking the shown view tree, started activities are taken from the
 * application's queue by started(), and rendered files are inspected by running the ffprobe and
 * ffmpeg executables, which must be on the path. The render tests open localCreatePage(), fill its
 * rows, press generate and then wait in rendered() for the render service and its completion page.
 */
package com.iflytek.uvoice.create.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.commonbizhelper.cropimage.TouchClipImgActivity;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.domain.network.Await;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.StartedServices;
import com.iflytek.uvoice.create.CreateTestBase;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.http.request.VideoPriceRequest;
import com.iflytek.uvoice.http.request.VideoTemplateRequest;
import com.iflytek.uvoice.http.request2.VideoWorksListRequest;
import com.iflytek.uvoice.http.result.Video_price_listResult;
import com.iflytek.uvoice.http.result.Video_template_detailResult;
import com.iflytek.uvoice.http.result.user.VideoWorksListResult;
import com.iflytek.uvoice.res.StartUpClientTransitActivity;
import com.iflytek.uvoice.user.MatrixMyWorksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Video works from their screens against the backend stand-in: a template, its render, its work. */
@RunWith(RobolectricTestRunner.class)
public class VideoWorksTest extends CreateTestBase {

    /** The shown views, in layout order. */
    private static List<View> shown(View root) {
        List<View> found = new ArrayList<View>();
        // isShown is true only when the view and every ancestor are visible, so children of a
        // hidden group are still visited but never added; the order is depth-first with each
        // parent before its children.
        if (root.isShown()) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(shown(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * Ids repeat across list rows, so this collects every shown match rather than the first one
     * findViewById gives; the tests count them, e.g. two add_layout rows on the local template's
     * page.
     */
    private static List<View> views(View root, int id) {
        List<View> found = new ArrayList<View>();
        for (View v : shown(root)) {
            if (v.getId() == id) {
                found.add(v);
            }
        }
        return found;
    }

    /**
     * Returns the first shown TextView whose text equals the string exactly, or null, which the
     * tests use to see that a row has gone; contentEquals compares against any CharSequence,
     * styled text included.
     */
    private static TextView text(View root, String text) {
        for (View v : shown(root)) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                return (TextView) v;
            }
        }
        return null;
    }

    /** Waits until the app starts cls, from whichever activity, and returns that start. */
    private Intent started(final Class<?> cls) throws Exception {
        // A one-element array, because the lambda can only capture effectively final locals but
        // must hand the match back.
        final Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent next;
            // Each poll drains the application's queue of started activities, dropping starts of
            // other classes and intents without a component; found is checked first, so once a
            // match is taken no further intents are consumed.
            while (found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String ffprobe(String file, String entries) throws Exception {
        // Prints only the asked entries as CSV without keys; errors go into the same stream, so a
        // failure shows up in the returned text instead of being lost.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", file)
                .redirectErrorStream(true).start();
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
        StringBuilder text = new StringBuilder();
        for (String line; (line = in.readLine()) != null; ) {
            // Lines are trimmed and joined by newlines, e.g. one video and one audio stream give
            // "video\naudio".
            text.append(line.trim()).append('\n');
        }
        // The output is read to its end before waiting, so the process cannot stall on a full
        // pipe.
        p.waitFor();
        return text.toString().trim();
    }

    /** Red, green and blue of the video's frame at the time, in the area, averaged to one pixel. */
    private static int[] colorAt(String file, String seconds, String area) throws Exception {
        // Seeks to the time, decodes one frame, crops the area given in ffmpeg's width:height:x:y
        // form and scales it to 1x1, so the one rgb24 pixel written to stdout is the area's
        // average colour.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", seconds, "-i", file, "-frames:v", "1",
                "-vf", "crop=" + area + ",scale=1:1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        InputStream in = p.getInputStream();
        // read gives -1 when ffmpeg writes nothing, so a failed extraction yields -1 values rather
        // than an exception.
        int[] rgb = {in.read(), in.read(), in.read()};
        p.waitFor();
        return rgb;
    }

    /** Picks a picture of one colour from the gallery and confirms the crop screen. */
    private void replacePicture(Activity page, View add, int color) throws Exception {
        File picture = File.createTempFile("pick", ".png");
        // A 400x300 bitmap of one colour, saved as PNG, so the colour can later be found in the
        // rendered frames.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The add row starts a gallery pick for a result; the picked file's URI is fed back as
        // that result, which makes the page start the crop screen.
        add.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
        // The crop screen is built from the page's own crop intent and confirmed, and its result
        // code and intent are then returned to the page as the crop result.
        TouchClipImgActivity clip = Robolectric.buildActivity(TouchClipImgActivity.class, crop.intent).setup().get();
        text(clip.getWindow().getDecorView(), "确定").performClick();
        shadowOf(page).receiveResult(crop.intent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        // Clears starts left in the application's queue, so a later started() sees only what comes
        // after the picture is set.
        shadowOf(app).clearNextStartedActivities();
    }

    private VideoTemplate template(String id) throws Exception {
        Await await = new Await();
        new VideoTemplateRequest(await, id).start(app);
        // waitFor blocks until the request has answered; the template is read from the detail
        // result.
        return ((Video_template_detailResult) await.waitFor().response).template;
    }

    /** The list row holding the view. */
    private static View row(View v) {
        // The view must be inside a RecyclerView; the climb stops at the child of the list, which
        // is the row that takes the click.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private List<VideoWorks> videoWorks(String userId) throws Exception {
        Await await = new Await();
        // Only the first 20 works from offset 0; get(0) in the tests is taken as the newest.
        new VideoWorksListRequest(await, 0, 20, userId).start(app);
        return ((VideoWorksListResult) await.waitFor().response).workses;
    }

    /** The create page of a local-render template, as a push message opens the template. */
    private VideoDetailActivity localCreatePage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only the id and type are set, as a push would carry them; the page loads the rest, and
        // the title showing the loaded name marks that loading has finished.
        VideoTemplate template = new VideoTemplate();
        template.id = "v2";
        template.template_type = "1";
        final VideoDetailActivity page = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent(app, VideoDetailActivity.class).putExtra("video_template", template)).setup().get();
        final View root = page.getWindow().getDecorView();
        waitUntil(() -> "新店开业".contentEquals(((TextView) root.findViewById(R.id.title_tv)).getText()));

        // The create button reveals the editable rows; the local template has two picture rows.
        root.findViewById(R.id.create_btn_layout).performClick();
        waitUntil(() -> views(root, R.id.add_layout).size() == 2);
        return page;
    }

    /** Scrolls to the text row and types the text. */
    private static void typeText(View root, String text) {
        RecyclerView list = (RecyclerView) root.findViewById(R.id.listview);
        // The text row is the last adapter item; idling the main looper lays out the scroll so the
        // row is bound and edit_text exists before typing into it.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) root.findViewById(R.id.edit_text)).setText(text);
    }

    /** Waits until the render service has run and the page it opens is started; the MP4's path. */
    private String rendered() throws Exception {
        final StartedServices services = new StartedServices();
        final List<String> delivered = new ArrayList<String>();
        // Each poll runs the started services and keeps the names they report, so a match from any
        // earlier run still counts.
        waitUntil(() -> {
            delivered.addAll(services.run());
            return delivered.contains("SynthVideoService synth");
        });
        // The completion page receives the finished MP4's path as an extra.
        return started(VideoSynthCompleteActivity.class).getStringExtra("name_genvideo_path");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLocalTemplateWithTwoPicturesAndATextRendersToAnMp4WithAudio() throws Exception {
        registerAndLogin("13900000131", "secret1");
        VideoDetailActivity page = localCreatePage();
        View root = page.getWindow().getDecorView();
        List<View> pictures = views(root, R.id.add_layout);
        replacePicture(page, pictures.get(0), Color.RED);
        replacePicture(page, pictures.get(1), Color.BLUE);
        typeText(root, "新品上市");

        root.findViewById(R.id.generate_btn).performClick();
        String mp4 = rendered();
        // Exactly one video stream and one audio stream, in that order.
        assertEquals("video\naudio", ffprobe(mp4, "stream=codec_type"));
        // About 4 seconds long, within 0.2 s.
        assertEquals(4.0, Double.parseDouble(ffprobe(mp4, "format=duration")), 0.2);
        // the two pictures one after the other, the free price's watermark in the corner
        int[] first = colorAt(mp4, "1", "iw:ih:0:0");
        int[] second = colorAt(mp4, "3", "iw:ih:0:0");
        assertTrue(first[0] > first[2] && second[2] > second[0]);
        // A 30x8 area at x=200, y=8 of the first frame; a green average above 100 is the check for
        // the watermark named above.
        assertTrue(colorAt(mp4, "1", "30:8:200:8")[1] > 100);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRenderAfterListeningToTheTextGivesAnMp4WithAudio() throws Exception {
        registerAndLogin("13900000135", "secret1");
        View root = localCreatePage().getWindow().getDecorView();
        typeText(root, "新品上市");
        final boolean[] heard = new boolean[1];
        // The receiver is registered before the click, so the end-of-stream broadcast cannot
        // arrive unheard.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard[0] = true;
            }
        }, new IntentFilter(PlayerService.ACTION_STREAMDATA_END));
        // the text row's 试听: its speech is kept for the render
        root.findViewById(R.id.listen).performClick();
        // The test goes on only after playback of the synthesized speech has ended.
        waitUntil(() -> heard[0]);

        // only the text is new: the render goes on when confirmed
        root.findViewById(R.id.generate_btn).performClick();
        // Generating shows a confirm dialog; its OK button lets the render go on.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
        assertEquals("video\naudio", ffprobe(rendered(), "stream=codec_type"));
    }

    @Test
    public void aDeepLinkOpensItsTemplate() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("uvoice://action/videodetail?id=v1"));
        StartUpClientTransitActivity router = Robolectric.buildActivity(StartUpClientTransitActivity.class, link).create().get();
        // The router turns the link into a start of the load screen, which carries the template id
        // on.
        Intent load = shadowOf(router).getNextStartedActivity();
        assertEquals(VideoDetailLoadActivity.class.getName(), load.getComponent().getClassName());

        // The load screen fetches the template and starts the detail page, which started() takes
        // from the application's queue.
        Robolectric.buildActivity(VideoDetailLoadActivity.class, load).setup();
        Intent detail = started(VideoDetailActivity.class);
        final View root = Robolectric.buildActivity(VideoDetailActivity.class, detail).setup().get().getWindow().getDecorView();
        // Template v1 has one picture row and one text row; both must be shown before the title is
        // read.
        waitUntil(() -> views(root, R.id.add_layout).size() == 1 && views(root, R.id.edit_text).size() == 1);
        assertEquals("门店开业", ((TextView) root.findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    @Config(shadows = com.iflytek.uvoice.ShadowSurfaceView.class)
    public void aRenderedVideoIsUploadedOrderedAndItsWorkPlays() throws Exception {
        UserInfo user = registerAndLogin("13900000132", "secret1");
        File mp4 = File.createTempFile("render", ".mp4");
        // A 1-second red 160x90 video with a sine tone; -shortest ends the file at the shorter of
        // the two inputs.
        new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=red:s=160x90:d=1", "-f", "lavfi",
                "-i", "sine=d=1", "-shortest", mp4.getPath()).start().waitFor();
        // as the local render hands its video on
        Intent open = new Intent(app, VideoSynthCompleteActivity.class).putExtra("name_videotemplate", template("v2"))
                .putExtra("name_genvideo_path", mp4.getPath());
        VideoSynthCompleteActivity complete = Robolectric.buildActivity(VideoSynthCompleteActivity.class, open).setup().get();
        // Preview on the completion page uploads the file and orders the work, then opens the
        // work's detail.
        complete.findViewById(R.id.preview_btn).performClick();

        Intent detail = started(VideoWorksDetailActivity.class);
        VideoWorks work = videoWorks(user.id).get(0);
        assertEquals(work.id, ((VideoWorks) detail.getSerializableExtra("vodeo_works_detail")).id);
        assertTrue(work.isSynthSuccess());
        // The uploaded video's length at its URL equals the local file's, so the whole file
        // reached the server.
        assertEquals(mp4.length(), new URL(work.video_url).openConnection().getContentLength());

        // Every media source is reported as 1000 ms long with no preparation delay, so the player
        // can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        final VideoWorksDetailActivity page = Robolectric.buildActivity(VideoWorksDetailActivity.class, detail).setup().get();
        final ImageView play = (ImageView) page.findViewById(R.id.play);
        // The play button showing the pause drawable means playback has started.
        waitUntil(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.kuring_detail_video_play_pause);
    }

    @Test
    public void aVideoOrderLandsOnItsWorkWhichOpensAndDeletes() throws Exception {
        UserInfo user = registerAndLogin("13900000133", "secret1");
        ListView list = priceList("v1");
        // the free price: ordered at once, then the works open on the video list
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MatrixMyWorksActivity works = Robolectric.buildActivity(MatrixMyWorksActivity.class, started(MatrixMyWorksActivity.class)).setup().get();
        final View root = works.getWindow().getDecorView();
        waitUntil(() -> text(root, "门店开业") != null);
        // the list UVoiceService polls unfinished works from, and the poll asked for
        final VideoWorks made = CacheManager.getVideoWorks(user.id).workses.get(0);
        assertTrue(made.isSynthing());
        // Running the started services shows the poll for unfinished renders was asked for.
        assertTrue(new StartedServices().run().contains("UVoiceService qry_video_synth"));
        // still rendering: a tap says so and opens nothing
        shadowOf(app).clearNextStartedActivities();
        row(text(root, "门店开业")).performClick();
        assertEquals(app.getString(R.string.works_synthing), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // the server renders for 3 s; the poll, every 30 s, then hears it done and the list reloads
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitUntil(() -> CacheManager.getVideoWorks(user.id).workses.get(0).isSynthSuccess());

        row(text(root, "门店开业")).performClick();
        assertEquals(videoWorks(user.id).get(0).id, ((VideoWorks) started(VideoWorksDetailActivity.class).getSerializableExtra("vodeo_works_detail")).id);
        // The right button enters edit mode, and its label turns to 删除; a row tapped in that mode
        // is selected, and the second press deletes it.
        works.findViewById(R.id.right_nav).performClick();
        assertEquals("删除", ((TextView) works.findViewById(R.id.right_nav_label)).getText().toString());
        row(text(root, "门店开业")).performClick();
        works.findViewById(R.id.right_nav).performClick();
        waitUntil(() -> text(root, "门店开业") == null);
        // The work is gone both from the server and from the cached list.
        assertTrue(videoWorks(user.id).isEmpty());
        assertEquals(0, CacheManager.getVideoWorks(user.id).size());
    }

    @Test
    public void savingLaterOrdersAtTheDiscountAndKeepsTheWorkUnstarted() throws Exception {
        UserInfo user = registerAndLogin("13900000134", "secret1");
        ListView list = priceList("v1");
        // Row 1 is the discounted price; pay_idle on the dialog that follows is the save-for-later
        // choice.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_idle).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PayDialog);
        // The payment dialog shows the discounted amount, and the server holds the work as not yet
        // started.
        assertEquals("2元", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alipay_amount)).getText().toString());
        assertTrue(videoWorks(user.id).get(0).isSynthNoStart());
    }

    /** The price list of a server-rendered template's create page, as the template's page opens it. */
    private ListView priceList(String templateId) throws Exception {
        // The prices are fetched first and handed over with the template as extras, as the
        // template's page opens the create page.
        Await prices = new Await();
        new VideoPriceRequest(prices, templateId).start(app);
        Intent open = new Intent(app, VideoCreateActivity.class).putExtra("videotemplate", template(templateId))
                .putExtra("priceresult", (Video_price_listResult) prices.waitFor().response);
        VideoCreateActivity page = Robolectric.buildActivity(VideoCreateActivity.class, open).setup().get();
        return (ListView) page.findViewById(R.id.quality_list);
    }
}
