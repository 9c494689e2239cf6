/*
 * Under Robolectric, a minimal delegate records what reaches onDialogAction. The test advances the
 * paused main looper's clock to fire a loading dialog's timeout and then a plain timer. It expects
 * the timeout to report that dialog with its code and close it, and the timer to report its id
 * with no dialog.
 */
package com.iflytek.commonactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.iflytek.controlview.dialog.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivityDelegateTest {

    /**
     * Keeps the last dialog and result code passed to onDialogAction; the other callbacks do
     * nothing, and createView returns a bare View.
     */
    static class Page extends ActivityDelegate {
        LoadingDialog dialog;
        int action = -1;

        Page(AnimationActivity activity) {
            super(activity);
        }

        @Override
        public void onDialogAction(LoadingDialog dialog, int resultCode) {
            this.dialog = dialog;
            this.action = resultCode;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
        }

        @Override
        public void onHostActivityResult(int requestCode, int resultCode, Intent data) {
        }

        @Override
        protected View createView() {
            return new View(activity);
        }

        @Override
        public CharSequence getTitle() {
            return "page";
        }
    }

    @Test
    public void loadingDialogTimeoutAndTimersReachOnDialogAction() {
        ActivityController<AnimationActivity> controller = Robolectric.buildActivity(AnimationActivity.class);
        // The theme is set on the activity before setup runs, so the activity is created with an
        // AppCompat theme in place.
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
        AnimationActivity activity = controller.setup().get();
        Page page = new Page(activity);

        // The assertions expect this dialog, left for 600 ms of looper time, to report code 7 and
        // be closed, which matches a 500 ms timeout.
        page.showLoadingDialog(500, false, 7);
        LoadingDialog shown = page.loadingDialog;
        // idleFor moves the looper clock forward 600 ms and runs every message due by then, with
        // no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(7, page.action);
        assertSame(shown, page.dialog);
        assertFalse(shown.isShowing());

        page.startTimer(1001, 200);
        // After 250 ms the 200 ms timer has fired, reporting 1001 with a null dialog and
        // overwriting both fields set by the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(1001, page.action);
        assertNull(page.dialog);
    }
}
