/*
 * Shows a single speaker's work: avatar, name, background music name and a lyrics view that
 * follows the player. Lyrics are parsed from the works text on a background task, and the result
 * is handed to the handler as LRC_READY (rows only) or LRC_READY_PLAY (rows, then scrolling if the
 * page is showing). Scrolling seeks the lyrics to the player position and repeats every 300 ms
 * through LRC_LOCATE. onShow sets the showing flag and starts a play-mode load. onHide and release
 * clear the flag, reset the view and drop pending position updates. getView must run before
 * bindData, because the views are looked up there.
 */
package com.iflytek.uvoice.res;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonbizhelper.LyricsParser;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.uvoice.util.SpeakerHelper;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.LabelContext;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.lg.lrcview_master.LrcView;
import com.lg.lrcview_master.LrcRow;

import java.util.List;

/**
 * 单大V页面，展示作品
 */
public class OneAnchorPage extends BaseWorksPanel {
    private SimpleDraweeView headerImage;
    private TextView nameText;
    private TextView labelText;
    private LrcView lrcView;

    private View detailLayout;
    private ImageView bgMusicImage;
    private TextView bgMusicText;

    private LabelContext labelHelper;
    private OnAnchorClickListener clickListener;
    /**
     * Set by onShow and cleared by stopLyricsScroll. A parse that finishes after the page was
     * hidden still sets the rows but does not start scrolling.
     */
    private boolean showing;

    /**
     * Without a listener, taps on the detail area are ignored.
     */
    public OneAnchorPage(Context context) {
        super(context);
        labelHelper = new LabelContext(context);
    }

    public OneAnchorPage(Context context, OnAnchorClickListener listener) {
        super(context);
        clickListener = listener;
        labelHelper = new LabelContext(context);
    }

    @Override
    public View getView() {
        View view = LayoutInflater.from(context).inflate(R.layout.oneanchor_text_layout, null);
        headerImage = (SimpleDraweeView) view.findViewById(R.id.anchor_header);
        nameText = (TextView) view.findViewById(R.id.anchor_name);
        labelText = (TextView) view.findViewById(R.id.anchor_label);
        lrcView = (LrcView) view.findViewById(R.id.lyricesplayer);
        detailLayout = view.findViewById(R.id.go_to_anchor_detail_layout);
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAnchorClick();
                }
            }
        });
        bgMusicImage = (ImageView) view.findViewById(R.id.sample_bgmusic_image);
        bgMusicText = (TextView) view.findViewById(R.id.sample_bgmusic);
        // Lyrics are display-only: touch is off, both highlighted and other lines use size 17 with
        // no smooth size change, and at most 15 lines are shown.
        lrcView.setDurationForLRCScroll(500);
        lrcView.setTouchAble(false);
        lrcView.setTextSizeChangeSmooth(false);
        lrcView.setTextSizeForHightLightLrc(17);
        lrcView.setTextSizeForOtherLrc(17.0F);
        lrcView.setMaxLines(15);
        lrcView.setTextColorForHightLightLrc(context.getResources().getColor(R.color.color_e00505));
        lrcView.setTextColorForOtherLrc(context.getResources().getColor(R.color.color_999999));
        return view;
    }

    @Override
    public void bindData(BaseWorks work) {
        this.worksItem = work;
        if (worksItem == null) {
            return;
        }
        // 设置UI
        if (StringUtil.isNotBlank(worksItem.getSpeakerImgUrl())) {
            // A blank URL leaves whatever image the view already holds.
            ImageLoader.load((DraweeView) headerImage, worksItem.getSpeakerImgUrl());
        }
        // one speaker
        if (StringUtil.isNotBlank(worksItem.getSpeakerName())) {
            nameText.setVisibility(View.VISIBLE);

            nameText.setText(worksItem.getSpeakerName());
        } else {
            nameText.setVisibility(View.GONE);
        }
        // 处理歌词
        if (StringUtil.isNotBlank(worksItem.getWorksText())) {
            // Loads rows without starting the scroll; a blank works text skips the load.
            loadLyrics(10000, false);
        }
        // 不管主播是不是vip，标签都不显示
        if (SpeakerHelper.isVip(work)) {
            // The label text is set for VIP speakers, but both branches hide the label view.
            labelHelper.setLabel(labelText, "VIP免费", 0xff59c943);
            labelText.setVisibility(View.GONE);
        } else {
            labelText.setVisibility(View.GONE);
        }
        // 设置背景音乐
        if (StringUtil.isNotBlank(worksItem.getBgMusicName())) {
            // With a name the text is black with the selected icon; otherwise a fixed placeholder
            // text is shown in grey with the unselected icon.
            bgMusicText.setText(worksItem.getBgMusicName());
            bgMusicText.setTextColor(Color.parseColor("#000000"));
            bgMusicImage.setBackgroundResource(R.drawable.ic_create_music);
        } else {
            bgMusicText.setText("无背景音乐");
            bgMusicText.setTextColor(Color.parseColor("#808080"));
            bgMusicImage.setBackgroundResource(R.drawable.ic_create_music_unselect);
        }
    }

    @Override
    public void setSize(int time, int duration) {

    }

    /**
     * 开始歌词滚动
     */
    private void startLyricsScroll() {
        if (lrcView != null) {
            // Jumps straight to the current player position once; the repeated updates then come
            // from LRC_LOCATE.
            lrcView.seekLrcToTime(PlayerHelper.getService().getCurrentPosition(), true, false);
        }
        // First position update is queued for 300 ms later.
        handler.sendEmptyMessageDelayed(LRC_LOCATE, 300);
    }

    /**
     * 加载歌词
     */
    private void loadLyrics(final int currentTime, final boolean start) {
        if (lrcView != null) {
            // Parsing runs off the calling thread, and the result goes back through the handler,
            // so the rows reach the view on the handler's looper.
            CacheManager.executeTask(new Runnable() {
                @Override
                public void run() {
                    // worksItem is read when the task runs, so a bind that happens in between
                    // makes it parse the newer work's text.
                    List<LrcRow> list = LyricsParser.parse(worksItem.getWorksText(), currentTime);
                    if (start) {
                        handler.obtainMessage(LRC_READY_PLAY, list).sendToTarget();
                    } else {
                        handler.obtainMessage(LRC_READY, list).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * 停止歌词滚动
     */
    private void stopLyricsScroll() {
        showing = false;
        if (lrcView != null) {
            // Rewinds the lyrics to time 0, and removing LRC_LOCATE stops the 300 ms loop.
            lrcView.seekLrcToTime(0, false, false);
            handler.removeMessages(LRC_LOCATE);
        }
    }

    @Override
    public void onShow() {
        showing = true;
        // The play-mode load scrolls only if showing is still true when the rows arrive.
        loadLyrics(PlayerHelper.getService().getDuration() + 1, true);
    }

    @Override
    public void release() {
        // Reloads the rows without scrolling, then stops and rewinds.
        loadLyrics(10000, false);
        stopLyricsScroll();
    }

    @Override
    public void onHide() {
        stopLyricsScroll();
    }

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * constructs this page.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LRC_LOCATE:
                    // 每隔300ms更新歌词位置,直到播放结束
                    lrcView.seekLrcToTime(PlayerHelper.getService().getCurrentPosition(), false, false);
                    // Requeues itself while the position is not past the duration; the loop ends
                    // once playback passes the end, or when stopLyricsScroll removes the message.
                    if (PlayerHelper.getService().getCurrentPosition() <= PlayerHelper.getService().getDuration()) {
                        handler.sendEmptyMessageDelayed(LRC_LOCATE, 300);
                    }
                    break;

                case LRC_READY:
                    // 处理歌词
                    lrcView.setLrcRows((List<LrcRow>) msg.obj);
                    break;

                case LRC_READY_PLAY:
                    // 处理歌词，同时开始歌词滚动
                    lrcView.setLrcRows((List<LrcRow>) msg.obj);
                    if (showing) {
                        startLyricsScroll();
                    }
                    break;
            }
        }
    };

    private static final int LRC_LOCATE = 1;
    private static final int LRC_READY = 2;
    private static final int LRC_READY_PLAY = 3;

    /**
     * 点击监听
     */
    public interface OnAnchorClickListener {
        void onAnchorClick();
    }
}
