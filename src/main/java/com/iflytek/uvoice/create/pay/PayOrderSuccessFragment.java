/*
 * Shown after an order is paid. It displays the order name and the first speaker's name, word
 * count and poster, then polls the work's synthesis with a SynthPollTask and drives a progress
 * bar, percent text and time estimate. When polling finishes, it stores the audio url, shows the
 * completion text and enables the export button. That button creates a WorksExporter for the
 * stored url. The other two buttons open the works pages or finish the host with RESULT_OK. The
 * poll task and exporter are kept in fields so they can be stopped, and onDestroy stops both.
 */
package com.iflytek.uvoice.create.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.uvoice.create.output.SynthPollTask;
import com.iflytek.uvoice.create.output.WorksExporter;
import com.iflytek.uvoice.helper.UpgradeState;
import com.iflytek.uvoice.helper.pay.PollingTask;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.user.MatrixMyWorksActivity;

public class PayOrderSuccessFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These stay null when the fragment has no arguments. showOrderInfo checks for that, and
     * startSynth then polls with a null work id.
     */
    private Pay_order_genResult payOrderResult;
    private String workId;
    private View outputWorksView;
    private View goMyWorksView; // 我的配音
    private View continueView; // 继续创作

    private TextView orderNameView;
    private SimpleDraweeView anchorHeaderView;
    private TextView anchorNameView;
    private TextView wordsNumberView;

    private ProgressBar progressBar;
    private TextView percentView;
    private TextView tipView;
    private TextView totalTimeView;

    private String audioUrl;
    /**
     * Only one exporter is kept at a time, because showPreview releases the previous one before
     * creating another.
     */
    private WorksExporter previewPlayer;

    /**
     * cancelSynth sets this to null, so a later startSynth builds a fresh task instead of reusing
     * a stopped one.
     */
    private SynthPollTask synthPollTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null){
            payOrderResult = (Pay_order_genResult) args.getSerializable("payorder_result");
            workId = args.getString("workid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.payorder_success_layout, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        outputWorksView = view.findViewById(R.id.outputworks);
        goMyWorksView = view.findViewById(R.id.go_mywork);
        continueView = view.findViewById(R.id.create_continue);

        orderNameView = (TextView) view.findViewById(R.id.order_name);
        anchorHeaderView = (SimpleDraweeView) view.findViewById(R.id.anchor_header);
        anchorNameView = (TextView) view.findViewById(R.id.anchor_name);
        wordsNumberView = (TextView) view.findViewById(R.id.words_number);
        progressBar = (ProgressBar) view.findViewById(R.id.output_progressbar);
        percentView = (TextView) view.findViewById(R.id.output_percent);
        totalTimeView = (TextView) view.findViewById(R.id.output_total_time);
        tipView = (TextView) view.findViewById(R.id.output_tip);

        // Both calls come after the views are looked up, because the poll callbacks write straight
        // into those views.
        showOrderInfo();
        startSynth();

        outputWorksView.setOnClickListener(this);
        goMyWorksView.setOnClickListener(this);
        continueView.setOnClickListener(this);
        // The shared worksUpdated flag on the UpgradeState singleton is set every time this view
        // is created.
        UpgradeState.getInstance().worksUpdated = true;
    }

    private void showOrderInfo(){
        if(payOrderResult != null && payOrderResult.payOrder != null && payOrderResult.payOrder.order_name != null){
            orderNameView.setText(payOrderResult.payOrder.order_name);
        }
        // Only the first speaker is shown, and the size check makes getSpeaker(0) valid here.
        if(payOrderResult != null && payOrderResult.payOrderSpeakers != null && payOrderResult.speakersSize() > 0){
            PayOrderSpeaker payOrderSpeaker = payOrderResult.getSpeaker(0);
            anchorNameView.setText(payOrderSpeaker.speaker_name);
            // For example, a total_words of 1200 renders as "字数: 1200字".
            wordsNumberView.setText(String.format("字数: %s字", payOrderSpeaker.total_words));
            if(StringUtil.isNotBlank(payOrderSpeaker.speaker_poster)){
                ImageLoader.load((DraweeView) anchorHeaderView, payOrderSpeaker.speaker_poster);
            }
        }
    }

    private void cancelSynth(){
        if(synthPollTask != null){
            synthPollTask.stop();
            synthPollTask = null;
        }
    }

    private void startSynth(){
        if(synthPollTask == null){
            synthPollTask = new SynthPollTask(workId);
        }
        synthPollTask.start(hostActivity, new PollingTask.Listener() {
            @Override
            public void onSuccess(PollingTask task) {
                // Every terminal callback stops the task and clears the field, so no further polls
                // update the views.
                cancelSynth();
            }

            @Override
            public void onFailed(BaseResponse errorInfo, PollingTask task) {
                cancelSynth();
            }

            @Override
            public void onFinished(BaseResponse baseResponse, PollingTask task) {
                cancelSynth();
                // SynthPollTask calls onFinished only after confirming that user_works is non-null
                // and audio_url is non-blank, which is what makes this cast and dereference hold.
                User_works_qry_singleResult result = (User_works_qry_singleResult) baseResponse;
                audioUrl = result.user_works.getAudioUrl();
                progressBar.setProgress(100);
                tipView.setText(R.string.output_complete_tip);
                percentView.setText("100%");
                outputWorksView.setEnabled(true);
                totalTimeView.setText("已合成");
            }

            @Override
            public void onStepCompleted(int progress, int delay, PollingTask task) {
                // progress is the result's percent. For example, 40 gives a bar at 40 and the text
                // "已完成40%".
                progressBar.setProgress(progress);
                percentView.setText("已完成" + progress + "%");
                // delay is the result's remaining_time. A value of zero or less hides the
                // estimate, and anything larger is formatted with getTimeStr.
                if(delay <= 0){
                    totalTimeView.setVisibility(View.GONE);
                }else{
                    totalTimeView.setVisibility(View.VISIBLE);
                    totalTimeView.setText(String.format("预计还要%s", User_works_qry_singleResult.getTimeStr(delay)));
                }
            }

            @Override
            public void onDelayChanged(int i, long wait, PollingTask task) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Polling and preview are both stopped so that neither keeps running or touches views
        // after the fragment is destroyed.
        cancelSynth();
        stopPreview();
    }

    @Override
    public void onClick(View view) {
        if(outputWorksView == view){
            showPreview();
        }else if(goMyWorksView == view){
            openMyWorks();
        }else if(continueView == view){
            // 继续创作
            finishOk();
        }
    }

    private void showPreview(){
        // Any earlier exporter is released first, which keeps at most one alive.
        stopPreview();
        previewPlayer = new WorksExporter(hostActivity, 0);
        if(payOrderResult != null){
            if(payOrderResult.payOrder != null){
                previewPlayer.namePrefix = payOrderResult.payOrder.order_name;
            }
            // The result is checked for null here because this path, unlike showOrderInfo, has no
            // speakersSize guard.
            PayOrderSpeaker payOrderSpeaker = payOrderResult.getSpeaker(0);
            if(payOrderSpeaker != null){
                previewPlayer.shareTitle = payOrderSpeaker.speaker_name;
                previewPlayer.shareDesc = payOrderSpeaker.speaker_poster;
            }
        }
        // The exporter reports its own path, which replaces audioUrl so later exports start from
        // it.
        previewPlayer.setPathCallback(new WorksExporter.PathCallback() {
            @Override
            public void onPathReady(String mUrl) {
                audioUrl = mUrl;
            }
        });
        // audioUrl comes from onFinished or from an earlier export callback, and workId comes from
        // the fragment arguments.
        previewPlayer.startExportWithUrl(audioUrl, workId);
    }

    private void stopPreview(){
        if(previewPlayer != null){
            previewPlayer.release();
            previewPlayer = null;
        }
    }

    private void openMyWorks(){
        // The home tab screen opens switched to the mine tab, my works opens on top of it, and the
        // host activity is then closed.
        Intent intent = new Intent(hostActivity, HometabActivity.class);
        intent.putExtra("key_switch_tab_mine", true);
        startActivity(intent);
        Intent videoIntent = new Intent(hostActivity, MatrixMyWorksActivity.class);
        videoIntent.putExtra("loc_video", 0);
        startActivityWithAnim(videoIntent);
        hostActivity.finish();
    }

    private void finishOk(){
        // RESULT_OK is the only signal the caller receives for "继续创作"; no extra data is attached.
        hostActivity.setResult(Activity.RESULT_OK);
        hostActivity.finish();
    }
}
