/*
 * Robolectric tests that drive the create-work screens end to end, from the home button or a
 * create link through speaker and sample pickers, the setup screen and the naming dialog, down to
 * the pay-order intent. Each step builds the next activity from the intent the previous one
 * started and, for pickers, hands the picker's result back to the create page through its shadow.
 * Other tests check the player's broadcasts and written audio while listening, pause tags in the
 * editor, the sensitive-word check, saving and deleting drafts, and a scene's text limit. Several
 * also query the server directly through requests and wait on an Await for the response.
 */
package com.iflytek.uvoice.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.addubbing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Creating a work from the screens: typing, pauses, speaker, audit, generate, drafts, scenes, text samples. */
@RunWith(RobolectricTestRunner.class)
public class CreateWorkTest extends CreateTestBase {

    @Test
    public void typedTextBecomesAWork() throws Exception {
        registerAndLogin("13900000101", "secret1");
        final MatrixCreateWorkActivity page = openFromHome();
        EditText edit = (EditText) page.findViewById(R.id.edittext);
        edit.setText("欢迎光临本店");
        // The counter counts characters: six characters typed give "6".
        assertEquals("6", ((TextView) page.findViewById(R.id.text_counter)).getText().toString());

        page.findViewById(R.id.anchor).performClick();
        ShadowActivity.IntentForResult pick = waitStarted(page, VirtualAnchorSelectActivity.class);
        final VirtualAnchorSelectActivity select = Robolectric.buildActivity(VirtualAnchorSelectActivity.class, pick.intent).setup().get();
        // The speaker list loads asynchronously, so the row is looked up only after its name has
        // appeared.
        waitUntil(() -> findText(select.getWindow().getDecorView(), "晓梅") != null);
        // the speaker's label shows on its row
        assertTrue(findText(row(findText(select.getWindow().getDecorView(), "晓梅")), "温柔").isShown());
        row(findText(select.getWindow().getDecorView(), "晓梅")).performClick();
        // Picking a row must end the picker at once, with no confirm step.
        assertTrue(select.isFinishing());
        // Separately built activities do not pass results to each other in Robolectric, so the
        // picker's result code and intent are handed to the create page by hand.
        shadowOf(page).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("晓梅", ((TextView) page.findViewById(R.id.anchor_name)).getText().toString());

        page.findViewById(R.id.rl_right_tv).performClick();
        ShadowActivity.IntentForResult next = waitStarted(page, AdvancedSetupActivity.class);
        // The setup screen must be started for a result with request code 15.
        assertEquals(15, next.requestCode);

        // no background music: the setup screen stays hidden and asks for the work's name
        final AdvancedSetupActivity setup = Robolectric.buildActivity(AdvancedSetupActivity.class, next.intent).setup().get();
        // The dialog is shown asynchronously by the setup screen, so the test polls for it before
        // reading it.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof WorkNameDialog);
        WorkNameDialog name = (WorkNameDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.et_work_name)).setText("店铺广播");
        name.findViewById(R.id.dlg_ok).performClick();
        ShadowActivity.IntentForResult pay = waitStarted(setup, com.iflytek.uvoice.create.pay.MatrixPayOrderActivity.class);
        // The typed name must reach the pay screen as the order name inside the serialized order
        // result.
        assertEquals("店铺广播", ((com.iflytek.uvoice.http.result.pay.Pay_order_genResult) pay.intent.getSerializableExtra("payorder_result")).payOrder.order_name);
        // the work is in the user's works, under the name typed
        final com.iflytek.uvoice.user.MatrixMyWorksActivity works = Robolectric.buildActivity(com.iflytek.uvoice.user.MatrixMyWorksActivity.class).setup().get();
        // A fresh works page is built and polled until the new work's name shows, which proves the
        // work was stored under that name.
        waitUntil(() -> findText(works, "店铺广播") != null);
    }

    /**
     * Opens a create link for speaker 1001 and waits until the page shows that speaker's name,
     * i.e. until the link's speaker has been resolved.
     */
    private MatrixCreateWorkActivity openFromLink(String text) throws Exception {
        final MatrixCreateWorkActivity page = openFromLink("1001", text);
        waitUntil(() -> "晓梅".equals(((TextView) page.findViewById(R.id.anchor_name)).getText().toString()));
        return page;
    }

    @Test
    public void listeningSpeaksEachSentenceOfTheTextToTheEnd() throws Exception {
        final MatrixCreateWorkActivity page = openFromLink("欢迎光临。今天特价。");
        final java.util.List<String> events = new java.util.ArrayList<String>();
        android.content.IntentFilter filter = new android.content.IntentFilter();
        filter.addAction(com.iflytek.musicplayer.PlayerService.ACTION_PLAYSTATE_CHANGED);
        filter.addAction(com.iflytek.musicplayer.PlayerService.ACTION_STREAMDATA_PLAYINGINDEX);
        filter.addAction(com.iflytek.musicplayer.PlayerService.ACTION_PLAYBACK_COMPLETE);
        android.support.v4.content.LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, android.content.Intent intent) {
                // Broadcasts are mapped to short strings, checking for an index extra first:
                // "segment n" for a segment index, the play-state string for a state change, and
                // "complete" for anything else.
                events.add(intent.hasExtra("playing_index") ? "segment " + intent.getIntExtra("playing_index", -1)
                        : intent.hasExtra("playstate") ? intent.getStringExtra("playstate") : "complete");
            }
        }, filter);
        page.findViewById(R.id.playview).performClick();
        waitUntil(() -> events.contains("complete"));
        assertTrue(events.contains("PLAYING"));
        // The text has two sentences, so exactly segments 0 and 1 must be announced, in that order
        // and with no repeats.
        assertEquals(java.util.Arrays.asList("segment 0", "segment 1"),
                events.stream().filter(e -> e.startsWith("segment")).collect(java.util.stream.Collectors.toList()));

        // an online speaker picked instead is heard to the end too, from the cloud, not the phone's engine
        events.clear();
        page.findViewById(R.id.anchor).performClick();
        ShadowActivity.IntentForResult pick = waitStarted(page, VirtualAnchorSelectActivity.class);
        final VirtualAnchorSelectActivity select = Robolectric.buildActivity(VirtualAnchorSelectActivity.class, pick.intent).setup().get();
        // The speaker sits under another category tab, so the tab is clicked before waiting for
        // that speaker's row.
        findText(select.getWindow().getDecorView(), "儿童").performClick();
        waitUntil(() -> findText(select.getWindow().getDecorView(), "晴晴") != null);
        row(findText(select.getWindow().getDecorView(), "晴晴")).performClick();
        shadowOf(page).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        page.findViewById(R.id.playview).performClick();
        waitUntil(() -> events.contains("complete"));
        // After playback completes, the player's current source must not be the local TTS source
        // type.
        assertFalse(com.iflytek.uvoice.helper.PlayerHelper.getService().getCurrentSource() instanceof com.iflytek.musicplayer.IflyTtsSource);
    }

    @Test
    public void aPauseInTheTextIsHeardAndInTheGeneratedWork() throws Exception {
        registerAndLogin("13900000105", "secret1");
        // Two fresh pages are used, one without and one with a pause tag, each listened to and
        // generated from the start.
        long[] plain = listenAndGenerate(false);
        long[] paused = listenAndGenerate(true);
        String got = java.util.Arrays.toString(plain) + " " + java.util.Arrays.toString(paused);
        for (int i = 0; i < plain.length; i++) {
            // Every measure (heard, generated, server duration) must grow by exactly 500 ms. With
            // 32 bytes per ms, that is 16000 bytes more PCM. Both arrays are printed in the
            // failure message.
            assertEquals(got, 500, paused[i] - plain[i]);
        }
    }

    /**
     * Listens to and generates two sentences, with a 0.5 s pause inserted after the first or not: the
     * ms of speech heard, of the generated speech and of the work's audio on the server.
     */
    private long[] listenAndGenerate(boolean pause) throws Exception {
        final MatrixCreateWorkActivity page = openFromLink("欢迎光临。今天特价。");
        EditText edit = (EditText) page.findViewById(R.id.edittext);
        if (pause) {
            // The first sentence plus its full stop is five characters, so position 5 puts the tag
            // straight after the first sentence.
            edit.setSelection(5);
            page.findViewById(R.id.tv_cut).performClick();
            assertEquals("欢迎光临。[0.5秒]今天特价。", edit.getText().toString());
        }
        // listening starts at the sentence of the cursor
        edit.setSelection(0);
        final long[] heard = {0};
        final boolean[] complete = {false};
        // Adds up the bytes of every AudioTrack write while the listener is registered; it is
        // removed right after completion so later playback is not counted.
        org.robolectric.shadows.ShadowAudioTrack.OnAudioDataWrittenListener track = (t, data, format) -> heard[0] += data.length;
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener(track);
        android.support.v4.content.LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, android.content.Intent intent) {
                complete[0] = true;
            }
        }, new android.content.IntentFilter(com.iflytek.musicplayer.PlayerService.ACTION_PLAYBACK_COMPLETE));
        page.findViewById(R.id.playview).performClick();
        waitUntil(() -> complete[0]);
        org.robolectric.shadows.ShadowAudioTrack.removeAudioDataListener(track);

        page.findViewById(R.id.rl_right_tv).performClick();
        // The setup screen is built from the intent the page started, and its naming dialog is
        // accepted with the default name.
        AdvancedSetupActivity setup = Robolectric.buildActivity(AdvancedSetupActivity.class, waitStarted(page, AdvancedSetupActivity.class).intent).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof WorkNameDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
        ShadowActivity.IntentForResult pay = waitStarted(setup, com.iflytek.uvoice.create.pay.MatrixPayOrderActivity.class);
        com.iflytek.domain.bean.SynthInfo info = (com.iflytek.domain.bean.SynthInfo) pay.intent.getSerializableExtra("synthinfo");
        com.iflytek.domain.network.Await work = new com.iflytek.domain.network.Await();
        // Fetches the work's record from the server by the work id the pay intent carries.
        new com.iflytek.uvoice.http.request2.UserWorksQrySingleRequest(work, pay.intent.getStringExtra("workid")).start(app);
        // Both byte counts are divided by 32 so that, per the method's comment, all three values
        // are in ms and comparable to the server's audio_duration.
        return new long[] {heard[0] / 32, new java.io.File(info.mTTSPcmPath).length() / 32,
                ((com.iflytek.uvoice.http.result.user.User_works_qry_singleResult) work.waitFor().response).user_works.audio_duration};
    }

    @Test
    public void backspaceAfterAPauseRemovesTheWholeTag() {
        MatrixCreateWorkActivity page = openFromHome();
        EditText edit = (EditText) page.findViewById(R.id.edittext);
        edit.setText("你好");
        edit.setSelection(2);
        // The tag is inserted at the cursor, here after the last character.
        page.findViewById(R.id.tv_cut).performClick();
        assertEquals("你好[0.5秒]", edit.getText().toString());
        // the tag is not counted
        assertEquals("2", ((TextView) page.findViewById(R.id.text_counter)).getText().toString());
        // A single DEL right after the tag must remove all of it, not just its closing bracket.
        edit.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DEL));
        assertEquals("你好", edit.getText().toString());
        assertEquals("2", ((TextView) page.findViewById(R.id.text_counter)).getText().toString());
    }

    @Test
    public void aSensitiveWordStopsGeneration() throws Exception {
        registerAndLogin("13900000102", "secret1");
        final MatrixCreateWorkActivity page = openFromLink("这里禁止赌博");
        page.findViewById(R.id.rl_right_tv).performClick();
        // Generation must stop at a confirm dialog that names the flagged word.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof com.iflytek.controlview.dialog.ConfirmDialog);
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "内容包含违规词：赌博，请修改后再试"));
        // Two seconds of main-looper time pass, so any delayed progress dialog would have been
        // shown by now.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // No synthesis progress dialog may ever have been shown; the server's store is printed in
        // the failure message.
        assertTrue(server.store.toString(), ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof SynthProgressDialog));
    }

    @Test
    public void aSavedDraftReopensWithItsTextAndSpeaker() throws Exception {
        registerAndLogin("13900000103", "secret1");
        MatrixCreateWorkActivity page = openFromLink("周末全场八折");
        // Going back asks whether to save; confirming saves the draft.
        page.findViewById(R.id.go_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
        // the first save explains where drafts go; closing that leaves the page
        waitUntil(() -> findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.exit_create_audio_desc)) != null);
        ShadowDialog.getLatestDialog().dismiss();
        // Dismissing the explanation must finish the create page.
        waitFinished(page);

        final DraftBoxActivity box = Robolectric.buildActivity(DraftBoxActivity.class).setup().get();
        waitUntil(() -> findText(box, "周末全场八折") != null);
        // Clicking a draft's row starts a create page whose intent carries the draft.
        row(findText(box, "周末全场八折")).performClick();
        MatrixCreateWorkActivity reopened = Robolectric.buildActivity(MatrixCreateWorkActivity.class, waitStarted(box, MatrixCreateWorkActivity.class).intent).setup().get();
        assertEquals("周末全场八折", ((EditText) reopened.findViewById(R.id.edittext)).getText().toString());
        // The reopened page must show the draft's speaker as well as its text.
        assertEquals("晓梅", ((TextView) reopened.findViewById(R.id.anchor_name)).getText().toString());
    }

    @Test
    public void draftsAreDeletedInEditModeAndBackLeavesEditModeFirst() throws Exception {
        registerAndLogin("13900000104", "secret1");
        for (String text : new String[] {"草稿一", "草稿二"}) {
            com.iflytek.domain.network.Await saved = new com.iflytek.domain.network.Await();
            // Two drafts with speaker 1001 are saved straight through the request, and each save
            // is awaited before the next, so both exist before the box loads.
            new com.iflytek.uvoice.http.request2.UserDraftsSaveRequest(saved, null, "", text, 1001, -1, 0).start(app);
            saved.waitFor();
        }
        final DraftBoxActivity box = Robolectric.buildActivity(DraftBoxActivity.class).setup().get();
        waitUntil(() -> findText(box, "草稿一") != null && findText(box, "草稿二") != null);
        TextView edit = (TextView) box.findViewById(R.id.right_nav_label);
        // The first click enters edit mode, and the label changes to the delete action.
        edit.performClick();
        assertEquals("删除", edit.getText().toString());
        // In edit mode a row click selects the draft instead of opening it.
        row(findText(box, "草稿一")).performClick();
        edit.performClick();
        // The second click asks for confirmation; confirming deletes the selected draft and leaves
        // edit mode.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
        waitUntil(() -> findText(box, "草稿一") == null);
        assertNotNull(findText(box, "草稿二"));
        assertEquals("编辑", edit.getText().toString());

        edit.performClick();
        // The first back only leaves edit mode; the second one closes the box.
        box.navigateBack();
        assertEquals("编辑", edit.getText().toString());
        assertTrue(!box.isFinishing());
        box.navigateBack();
        assertTrue(box.isFinishing());
        com.iflytek.domain.network.Await list = new com.iflytek.domain.network.Await();
        new com.iflytek.uvoice.http.request2.UserDraftsListRequest(list, 0, 20, 2, 1).start(app);
        // The server must hold exactly one draft, so the deletion reached it, not just the list on
        // screen.
        assertEquals(1, ((com.iflytek.uvoice.http.result.user.User_drafts_list_qryResult) list.waitFor().response).size());
    }

    @Test
    public void aSceneSetsTheWorksSpeakerAndTextLimit() throws Exception {
        // opened as the home screen's synthesized-dubbing tile implies (no screen in the tree opens it yet)
        final com.iflytek.uvoice.res.scene.SceneSelectActivity scenes = Robolectric.buildActivity(com.iflytek.uvoice.res.scene.SceneSelectActivity.class).setup().get();
        waitUntil(() -> findText(scenes, "儿童") != null);
        // Choosing the scene starts a create page whose speaker is set by the scene.
        row(findText(scenes, "儿童")).performClick();
        final MatrixCreateWorkActivity page = Robolectric.buildActivity(MatrixCreateWorkActivity.class, waitStarted(scenes, MatrixCreateWorkActivity.class).intent).setup().get();
        waitUntil(() -> "晴晴".equals(((TextView) page.findViewById(R.id.anchor_name)).getText().toString()));
        StringBuilder text = new StringBuilder();
        // 1001 characters is one more than the scene's limit of 1000, so generating must be
        // refused with the scene's toast.
        for (int i = 0; i < 1001; i++) {
            text.append('好');
        }
        ((EditText) page.findViewById(R.id.edittext)).setText(text);
        page.findViewById(R.id.rl_right_tv).performClick();
        assertEquals("“儿童”作品文字不能超过1000个", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChosenTextSampleLandsInTheEditor() throws Exception {
        MatrixCreateWorkActivity page = openFromHome();
        page.findViewById(R.id.sample).performClick();
        ShadowActivity.IntentForResult pick = waitStarted(page, TextSampleSelectActivity.class);
        final TextSampleSelectActivity samples = Robolectric.buildActivity(TextSampleSelectActivity.class, pick.intent).setup().get();
        waitUntil(() -> findText(samples, "店庆促销") != null);
        // A sample is picked with its row's select control, then the pick is confirmed with the
        // page's button.
        row(findText(samples, "店庆促销")).findViewById(R.id.tv_select).performClick();
        samples.findViewById(R.id.btn_confirm_select).performClick();
        shadowOf(page).receiveResult(pick.intent, shadowOf(samples).getResultCode(), shadowOf(samples).getResultIntent());
        // The editor must hold the full text of the chosen sample.
        assertEquals("本店店庆，全场商品八折，欢迎新老顾客光临选购。", ((EditText) page.findViewById(R.id.edittext)).getText().toString());
    }
}
