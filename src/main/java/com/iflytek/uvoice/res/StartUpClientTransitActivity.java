package com.iflytek.uvoice.res;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.Works;
import com.iflytek.domain.user.UserManager;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.MatrixCreateWorkActivity;
import com.iflytek.uvoice.create.video.VideoDetailLoadActivity;
import com.iflytek.uvoice.helper.AppInitHelper;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.user.MineActivity;
import com.iflytek.uvoice.user.VipCenterActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 启动客户端时的跳转中间页
 */

public class StartUpClientTransitActivity extends AnimationActivity {
    /**
     * Keys must match the names in PAGES. Pages are checked case-insensitively, and this lookup
     * uses the lower-cased page, so any casing finds its builder.
     */
    private Map<String, IntentBuilder> intentBuilders = new HashMap<>();
    /**
     * Public list of accepted page names, matched case-insensitively by isSupportedPage.
     */
    public static final String[] PAGES = {"workdetail", "speakerdetail", "videodetail", "create", "vipmembercenter", "speakerlist", "worklist", "usercenter"};

    /**
     * Builders are registered per instance in the constructor, one under each PAGES entry.
     */
    public StartUpClientTransitActivity() {
        intentBuilders.put("workdetail", new WorkDetailIntentBuilder());
        intentBuilders.put("speakerdetail", new SpeakerDetailIntentBuilder());
        intentBuilders.put("videodetail", new VideoDetailIntentBuilder());
        intentBuilders.put("create", new CreateIntentBuilder());
        intentBuilders.put("vipmembercenter", new VipCenterIntentBuilder());
        intentBuilders.put("speakerlist", new SpeakerListIntentBuilder());
        intentBuilders.put("worklist", new WorkListIntentBuilder());
        intentBuilders.put("usercenter", new UserCenterIntentBuilder());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 直接由链接冷启动时没有经过闪屏页，先完成它的启动流程
        if (!UVoiceApplication.getInstance().isModulesInited()) {
            AppInitHelper.init(getApplication());
            UVoiceApplication.getInstance().initModules();
            UVoiceService.init(getApplicationContext());
            UVoiceService.startRequestAtStart(this);
            UVoiceService.startSync(this);
            UVoiceService.startCheck(this);
            UVoiceService.startRequestResAtStart(this);
        }

        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri == null) {
            finish();
            Log.e("jdoe", "没有传递URI");
            return;
        }
        String action = uri.toString();
        // The scheme check ignores case; any other link skips routing and only finishes.
        if (action.toLowerCase().startsWith("uvoice://")) {
            int start = action.indexOf("/", "uvoice://".length()) + 1;
            int end = action.indexOf("?", "uvoice://".length());
            if (start <= "uvoice://".length() || (end != -1 && end <= start)) {
                finish();
                return;
            }
            String page;
            // Without a query the page runs to the end of the link; a page that still holds
            // slashes fails the PAGES check.
            if (end == -1) {
                page = action.substring(start);
            } else {
                page = action.substring(start, end);
            }

            if (!isSupportedPage(page)) {
                Log.e("jdoe", "没有传递page，或者page不合法");
                finish();
                return;
            }
            IntentBuilder builder = intentBuilders.get(page.toLowerCase(Locale.ROOT));
            Intent target = (builder == null ? new DefaultIntentBuilder() : builder).buildIntent(this, action);
            // A builder may return null, as speakerlist does for an unknown t, and then nothing is
            // started.
            if (target != null) {
                startActivity(target);
            }
        }
        finish();
    }

    private boolean isSupportedPage(String page) {
        boolean isMatched = false;
        Log.e("asmith", "action:" + page);
        for (String p : PAGES) {
            // A blank page never matches any entry.
            if (!StringUtil.isBlank(page)) {
                if (p.equalsIgnoreCase(page)) {
                    isMatched = true;
                    break;
                }
            }
        }
        return isMatched;
    }

    // region intent builders

    interface IntentBuilder {
        Intent buildIntent(Context context, String action);
    }

    private static class DefaultIntentBuilder implements IntentBuilder {

        @Override
        public Intent buildIntent(Context context, String action) {
            String targetLinkStr = action.substring(action.indexOf(":/"));
            Uri targetUri = Uri.parse(targetLinkStr);
            String scheme = targetUri.getPathSegments().get(0);
            scheme += targetLinkStr;

            Intent intent = new Intent();
            intent.setData(Uri.parse(scheme));
            return intent;
        }

    }

    /**
     * Opens the work player with a Works that holds only the id query parameter, with mHasInfo set
     * to false.
     */
    private static class WorkDetailIntentBuilder implements IntentBuilder {

        @Override
        public Intent buildIntent(Context context, String action) {
            Intent intent = new Intent(context, SampleSoundWorksPlayActivity.class);
            Works works = new Works();
            Uri uri = Uri.parse(action);
            String workId = uri.getQueryParameter("id");
            works.works_id = workId;
            works.mHasInfo = false;
            intent.putExtra("works", works);
            return intent;
        }

    }

    /**
     * Keeps the rewritten link as data but targets the anchor detail screen explicitly.
     */
    private static class SpeakerDetailIntentBuilder extends DefaultIntentBuilder {
        @Override
        public Intent buildIntent(Context context, String action) {
            Intent intent = super.buildIntent(context, action);
            intent.setClass(context, MatrixVirtualAnchorDetailActivity.class);
            return intent;
        }

    }

    /**
     * Same rewritten data, with the video detail loader as the explicit target.
     */
    private static class VideoDetailIntentBuilder extends DefaultIntentBuilder {

        @Override
        public Intent buildIntent(Context context, String action) {
            Intent intent = super.buildIntent(context, action);
            intent.setClass(context, VideoDetailLoadActivity.class);
            return intent;
        }

    }

    /**
     * Same rewritten data, with the create screen as the explicit target.
     */
    private static class CreateIntentBuilder extends DefaultIntentBuilder {

        @Override
        public Intent buildIntent(Context context, String action) {
            Intent intent = super.buildIntent(context, action);
            intent.setClass(context, MatrixCreateWorkActivity.class);
            return intent;
        }

    }

    private static class VipCenterIntentBuilder extends DefaultIntentBuilder {

        @Override
        public Intent buildIntent(Context context, String action) {
            Intent intent;
            // Logged-out users get MineActivity without the link data instead of the VIP center.
            if (UserManager.getInstance().isLoggedIn()) {
                intent = super.buildIntent(context, action);
                intent.setClass(context, VipCenterActivity.class);
            } else {
                intent = new Intent(context, MineActivity.class);
            }
            return intent;
        }
    }

    private static class SpeakerListIntentBuilder implements IntentBuilder {

        @Override
        public Intent buildIntent(Context context, String action) {
            Intent intent = null;
            Uri uri = Uri.parse(action);
            String type = uri.getQueryParameter("t");
            // t=1 passes the original link as data, and t=2 passes a Tag named by the tag
            // parameter; any other value, including a missing t, returns null.
            if ("1".equals(type)) {
                intent = new Intent(context, MatrixVirtualAnchorActivity.class);
                intent.setData(uri);
            } else if ("2".equals(type)) {
                intent = new Intent(context, SpeakerListActivity.class);
                Tag speakerTag = new Tag();
                speakerTag.setTagName(uri.getQueryParameter("tag"));
                intent.putExtra("speaker_tag", speakerTag);
            }
            return intent;
        }

    }

    private static class WorkListIntentBuilder implements IntentBuilder {

        @Override
        public Intent buildIntent(Context context, String action) {
            Intent intent = new Intent(context, CategoryDetailActivity.class);
            Tag worksTag = new Tag();
            Uri uri = Uri.parse(action);
            worksTag.setTagName(uri.getQueryParameter("tag"));
            intent.putExtra("extra_tag", worksTag);
            // t is forwarded as a String and is null when the link has no such parameter.
            intent.putExtra("t", uri.getQueryParameter("t"));
            return intent;
        }

    }

    /**
     * Ignores the link and does not call the inherited builder, so no data is attached.
     */
    private static class UserCenterIntentBuilder extends DefaultIntentBuilder {

        @Override
        public Intent buildIntent(Context context, String action) {
            Intent intent = new Intent(context, MineActivity.class);
            return intent;
        }

    }

    // endregion
}
