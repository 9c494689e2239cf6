/*
 * Shows the user's unfinished dubbing drafts as a header with the draft count, a card for the
 * latest draft, and a button that opens DraftBoxActivity. The whole block is hidden when the model
 * holds no drafts. Otherwise the first list entry is shown as the latest draft, with a short title
 * cut from its text when it has no name. Tapping that card hands the draft to an
 * OnDraftClickListener set by the factory, while the draft box button starts the activity itself.
 */
package com.iflytek.uvoice.res.scene.draft;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.commonbizhelper.LyricsParser;
import com.iflytek.common.util.DateUtil;
import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.create.DraftBoxActivity;
import com.iflytek.uvoice.util.CollectionUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateSceneDraftModelViewHolder extends CommonRecyclerViewHolder<CreateSceneDraftModel> {

    /**
     * Used to start DraftBoxActivity; it is supplied by the factory, separately from the parent
     * view.
     */
    private Context context;
    public  FrameLayout toBeCompletedLayout;
    public  TextView titleText;
    public  TextView draftCountText;
    public  FrameLayout draftBoxLayout;
    public  FrameLayout lastDraftLayout;
    public  LinearLayout contentLayout;
    public  TextView lastDraftTitle;
    public  SimpleDraweeView lastDraftIcon;
    public  TextView lastDraftTime;
    /**
     * Outer container, hidden as a whole when there are no drafts.
     */
    private View draftLayout;

    private OnDraftClickListener listener;

    public void setListener(OnDraftClickListener listener) {
        this.listener = listener;
    }

    public CreateSceneDraftModelViewHolder(final Context context, ViewGroup parent) {
        super(parent, R.layout.scene_draft_holder);
        this.context = context;

        draftLayout = itemView.findViewById(R.id.draft_layout);
        toBeCompletedLayout = (FrameLayout)itemView.findViewById(R.id.to_be_completed_title);
        titleText = (TextView)toBeCompletedLayout.findViewById(android.support.v4.R.id.title);
        draftCountText = (TextView)itemView.findViewById(R.id.draft_numbers);
        draftBoxLayout = (FrameLayout)itemView.findViewById(R.id.draft_box_layout);
        lastDraftLayout = (FrameLayout)itemView.findViewById(R.id.last_draft_layout);
        contentLayout = (LinearLayout)itemView.findViewById(R.id.draft_content_layout);
        lastDraftTitle = (TextView)itemView.findViewById(R.id.last_draft_title);
        lastDraftIcon = (SimpleDraweeView)itemView.findViewById(R.id.last_draft_icon);
        lastDraftTime = (TextView)itemView.findViewById(R.id.last_draft_time);
        draftBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DraftBoxActivity.class);
                context.startActivity(intent);
            }
        });

        titleText.setText("待完成配音");

        // Header and content start hidden and are only shown by bindDrafts once drafts exist.
        toBeCompletedLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        // Outline providers exist from Lollipop on, so older versions skip the card shadows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lastDraftLayout.setOutlineProvider(new ViewOutlineProvider() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void getOutline(View view, Outline outline) {
                    // Copies the background's shape into the outline and sets its alpha to 0.2 for
                    // a faint shadow. The view needs a background, because getBackground is
                    // dereferenced.
                    view.getBackground().getOutline(outline);
                    outline.setAlpha(0.2f);
                }
            });

            draftBoxLayout.setOutlineProvider(new ViewOutlineProvider() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void getOutline(View view, Outline outline) {
                    view.getBackground().getOutline(outline);
                    outline.setAlpha(0.2f);
                }
            });
        }

        // Sets the draft box listener again, with one that starts the same activity through the
        // holder's stored context; this later call is the one that stays.
        setupDraftBoxClick();
    }

    private void setupDraftBoxClick() {
        if(draftBoxLayout != null) {
            draftBoxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CreateSceneDraftModelViewHolder.this.context, DraftBoxActivity.class);
                    CreateSceneDraftModelViewHolder.this.context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onBindItem(CreateSceneDraftModel data) {
        // A null or empty draft list hides the whole block, so bindDrafts only runs with at least
        // one draft.
        if (CollectionUtil.isEmpty(data.drafts)) {
            draftLayout.setVisibility(View.GONE);
        } else {
            draftLayout.setVisibility(View.VISIBLE);
            bindDrafts(data);
        }
    }

    private void bindDrafts(CreateSceneDraftModel data) {

        int draftSize = data.drafts.size();
        // Index 0 is taken as the latest draft; the list is not reordered here.
        final UserDrafts draft = data.drafts.get(0);

        if(draftSize <= 0) {
            toBeCompletedLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        } else {
            toBeCompletedLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            // The count covers every draft, not only the one shown: three drafts give "3个作品".
            draftCountText.setText(String.format("%d个作品", draftSize));

            // A null first entry leaves the header and count shown but skips the card fields.
            if(draft == null) {
                return;
            }

            // An empty work_name falls back to a title built from works_text by formatWorkName.
            lastDraftTitle.setText(draft.work_name.isEmpty()?formatWorkName(draft.works_text):draft.work_name);
            // A null or empty scene_url shows a built-in placeholder image.
            if(draft.scene_url == null || draft.scene_url.isEmpty()) {
                lastDraftIcon.setImageResource(R.drawable.virtual_normal);
            } else {
                lastDraftIcon.setImageURI(draft.scene_url);
            }
            lastDraftTime.setText(DateUtil.formatMillis("yyyy-MM-dd HH:mm", draft.update_at));
            // The listener is read at tap time, not at bind time. A null listener just ignores
            // taps, and one set later still takes effect.
            lastDraftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onDraftClick(draft);
                    }
                }
            });
        }
    }

    /**
     * Builds a short title from works_text. It trims the text and passes a pattern for bracketed
     * second markers such as "[2.5秒]" to LyricsParser.filterText. It then deletes characters
     * matched by the regChinese class and cuts the result to at most 10 chars.
     */
    private String formatWorkName(String workName){
        workName = workName.trim();
        String regex = "\\[(\\d+\\.*\\d*)秒\\]";
        workName = LyricsParser.filterText(workName, regex);
        String regChinese = "[^[\\u4E00-\\u9FA5][\\uF900-\\uFA2D][a-zA-Z0-9],.\\-_!@#$%&*《》()（）]";
        Pattern pc = Pattern.compile(regChinese);
        Matcher mc = pc.matcher(workName);
        String string = mc.replaceAll("");
        // Keeps only the first 10 chars: a 14-char result is cut to chars 0 to 9.
        if(string.length() > 10){
            string = string.substring(0,10);
        }
        return string;
    }

    /**
     * Callback for a tap on the latest-draft card; it receives that draft.
     */
    public interface OnDraftClickListener {
        public void onDraftClick(UserDrafts draft);
    }
}
