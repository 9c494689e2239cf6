/*
 * Shared Robolectric setup and helpers for tests of the create screens. Before each test, startApp
 * gives every media source the same shadow media info and runs the splash screen. It then keeps
 * running the started services until the cached base config's file prefix matches the configured
 * API host, and only then builds the home activity that openFromHome clicks through. Tests move
 * between screens by building each next activity from the intent its predecessor started, find
 * views by their exact text, and climb from a view to its list row. MediaStoreProvider keeps its
 * data in static lists that outlive a single test until a test clears them.
 */
package com.iflytek.uvoice.create;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.uvoice.StartedServices;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.res.SplashActivity;
import com.iflytek.uvoice.user.ScreenTestBase;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The create screens: the app started through its splash to the home screen (base config, speech engine), finding views, following starts. */
@Config(shadows = {com.iflytek.uvoice.ShadowSoLoader.class, com.iflytek.uvoice.ShadowScroller.class})
public abstract class CreateTestBase extends ScreenTestBase {
    // Set as the last step of startApp, after the base config is cached, so openFromHome always
    // clicks on a fully set-up home screen.
    protected HometabActivity home;

    @Before
    public void startApp() throws Exception {
        // the player's media (tracks, samples) as the shadow player knows them
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Every data source gets this same info, so any file or URL the player opens is
                // accepted without real media behind it.
                return new ShadowMediaPlayer.MediaInfo(8000, 100);
            }
        });
        // The splash screen kicks off the app's startup work; the home screen is only built once
        // the wait below has seen that work's result.
        Robolectric.buildActivity(SplashActivity.class).setup();
        final StartedServices services = new StartedServices();
        // Each poll runs the started services again and then checks the cache, so the loop ends
        // only when the base config has been fetched and stored.
        waitUntil(() -> {
            services.run();
            AppBaseConfigResult config = CacheManager.getAppBaseConfig();
            // The prefix must start with the API base with its /api-mobile/ segment removed, so a
            // base of X/api-mobile/ requires a prefix beginning X/. String.valueOf turns a null
            // prefix into "null", which keeps the wait going.
            return config != null && String.valueOf(config.oss_OSS_FILE_URL_PREFIX).startsWith(com.iflytek.domain.config.AppConfig.baseUrl.replace("/api-mobile/", ""));
        });
        home = Robolectric.buildActivity(HometabActivity.class).setup().get();
    }

    /** The create page as the home screen's make button opens it. */
    protected MatrixCreateWorkActivity openFromHome() {
        // The click only records a start request in the shadow; the page is then built by hand
        // from that recorded intent.
        home.findViewById(com.iflytek.addubbing.R.id.simple_make_btn).performClick();
        return Robolectric.buildActivity(MatrixCreateWorkActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The create page a link opens: uvoice://action/create?speakerid=..&text=.. */
    protected MatrixCreateWorkActivity openFromLink(String speakerId, String text) throws Exception {
        // Only the text is URL-encoded (as UTF-8); the speaker id goes into the query unencoded,
        // so callers pass plain digits.
        android.content.Intent link = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(
                "uvoice://action/create?speakerid=" + speakerId + "&text=" + java.net.URLEncoder.encode(text, "UTF-8")));
        // Only create() runs on the router, so the start it makes must happen in onCreate for
        // getNextStartedActivity to find it.
        Activity router = Robolectric.buildActivity(com.iflytek.uvoice.res.StartUpClientTransitActivity.class, link).create().get();
        return Robolectric.buildActivity(MatrixCreateWorkActivity.class, shadowOf(router).getNextStartedActivity()).setup().get();
    }

    /**
     * The device's media store as an app written for API 25 sees it (Robolectric's own one holds to
     * later levels' rules and refuses a file path): the rows a scan reads, one per audio file, and the
     * files registered in it.
     */
    public static class MediaStoreProvider extends android.content.ContentProvider {
        /**
         * Each row must hold one value per column of the projection a query asks for, because
         * MatrixCursor.addRow rejects rows of any other length.
         */
        static final java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();
        /**
         * Shared by every provider instance and every test; a test that reads it clears it first.
         */
        static final java.util.List<android.content.ContentValues> inserted = new java.util.ArrayList<android.content.ContentValues>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The uri, selection, arguments and sort order are ignored: every query returns all
            // rows, in insertion order, under the caller's projection.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            inserted.add(values);
            // The returned id is the 1-based position of the values in inserted, so the first
            // insert yields id 1 and parseId(uri) - 1 indexes back into the list.
            return android.content.ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static byte[] read(java.io.InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Reading stops as soon as read returns 0 or -1.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static TextView findText(View view, String text) {
        // The whole text must match exactly; a view whose text only contains the string is not
        // returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first and in child order, so the first matching view in layout order wins when
            // several show the same text.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** The list row holding the view. */
    static View row(View v) {
        // Precondition: v must sit somewhere under a RecyclerView; the loop returns the ancestor
        // that is the RecyclerView's direct child, or v itself when its parent already is one.
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Waits until the activity has started cls (for a result or not) and returns that start. */
    static ShadowActivity.IntentForResult waitStarted(final Activity from, final Class<?> cls) throws Exception {
        final ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> {
            ShadowActivity.IntentForResult next;
            // Drains the shadow's queue of started activities, dropping starts of other classes.
            // It stops taking entries once a match is found, so later starts stay queued for the
            // next call.
            while (found[0] == null && (next = shadowOf(from).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent() != null && cls.getName().equals(next.intent.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
