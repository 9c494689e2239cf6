/*
 * Runs the app from its launcher intent against a local BackendServer twice. The first launch
 * walks every guide page and the start button through to home; the later launch goes from the
 * splash to home and its last tab. open builds each screen and lets pending work settle, and show
 * prints the screen's visible texts and writes it as a PNG. The backend's address reaches the app
 * through the backend.url system property, which is set once before the test.
 */
package com.iflytek.uvoice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.stub.backend.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start command (README): the backend stand-in on 127.0.0.1, then the app from its launcher under
 * Robolectric, a first launch (the guide, its start button) and a later one (the splash) to the home screen.
 * It prints what each screen shows and draws it into target/start-NN-Name.png.
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Shared by the class so that one backend serves both launches; it is stopped after the tests.
     */
    private static BackendServer server;
    private final StartedServices services = new StartedServices();
    /**
     * Numbers the screenshots in order, so the third shot of HometabActivity is
     * start-03-HometabActivity.png.
     */
    private int shots;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = new BackendServer();
        // read by the app as it starts
        System.setProperty("backend.url", server.start(0));
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = open(launch);
        ViewPager guide = (ViewPager) splash.findViewById(R.id.guide_viewpager);
        // Pages are switched with no scroll animation, and each is settled and drawn in turn.
        for (int i = 0; i < guide.getAdapter().getCount(); i++) {
            guide.setCurrentItem(i, false);
            show(splash, "guide page " + (i + 1));
        }
        splash.findViewById(R.id.guide_start_btn).performClick();
        // The start button only records the next activity; open builds it from that intent.
        Activity home = open(shadowOf(splash).getNextStartedActivity());
        show(home, "home, first launch, with its tip");
        home.findViewById(R.id.rl_audio_tip).performClick();
        home.findViewById(R.id.rl_service_tip).performClick();

        // The second open of the launcher intent shows the splash; idling 1500 ms moves the app's
        // clock so that its timed start of home can run, which settle alone never does.
        Activity later = open(launch);
        show(later, "splash, later launch");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        home = open(shadowOf(later).getNextStartedActivity());
        show(home, "home, later launch");
        home.findViewById(R.id.tab_4_tx).performClick();
        show(home, "its last tab");
    }

    private Activity open(Intent intent) throws Exception {
        System.out.println("[start] " + intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible before settle runs
        // the remaining work.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle();
        return activity;
    }

    /** Lets the app's start-up, its services and the network answers run for two seconds (the app's clock stands). */
    private void settle() throws Exception {
        long end = System.currentTimeMillis() + 2000;
        // Real time, not the app's clock, bounds the loop: each pass delivers service starts, runs
        // the main looper's due work and sleeps 50 ms so that other threads can post more.
        while (System.currentTimeMillis() < end) {
            for (String start : services.run()) {
                System.out.println("[start] service " + start);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private void show(Activity activity, String what) throws Exception {
        settle();
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getSimpleName() + " (" + what + ")");
        printTexts(root);
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // the image library starts its fade-ins at the first draw: draw, let them end, draw again
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        root.draw(new Canvas(bitmap));
        File file = new File("target", String.format("start-%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        // PNG is lossless, so the quality value has no effect.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("--> " + file.getPath());
    }

    private static void printTexts(View view) {
        // A hidden view, or one with no visible area, is skipped together with all its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Only non-empty texts are printed, and EditText and Button count as TextView here.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
