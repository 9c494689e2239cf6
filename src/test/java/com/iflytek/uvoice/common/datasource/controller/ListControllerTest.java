/*
 * Checks that ListController still reports a finished load, with items from both sources, when one
 * of its two sources never calls back once time passes. The sources come through a
 * StaticDataSourceProvider in fixed order. The view listener stores what the controller hands it
 * in shown and loaded.
 */
package com.iflytek.uvoice.common.datasource.controller;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.iflytek.uvoice.common.datasource.callback.RequestCallback;
import com.iflytek.uvoice.common.datasource.source.DataSource;
import com.iflytek.uvoice.common.datasource.source.StaticDataSourceProvider;
import com.iflytek.uvoice.common.listener.ListenerAdapter;
import com.iflytek.uvoice.common.recyclerview.ItemData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListControllerTest {

    /** A source holding one item; it answers its load only when told to. */
    private static class Source extends DataSource {
        final String key;
        /**
         * When false, load returns without calling back, so the controller has to stop waiting on
         * its own.
         */
        final boolean answers;
        Source(String key, boolean answers) { this.key = key; this.answers = answers; }
        @Override public void load(boolean forceReload, RequestCallback callback) {
            if (answers) callback.onSuccess(this, null);
        }
        /**
         * One item whose data is the key, so the output shows which source each row came from.
         */
        @Override public List<ItemData> getItems() { return Arrays.asList(new ItemData(0, key)); }
        @Override public String getKey() { return key; }
    }

    private List<ItemData> shown;
    /**
     * A Boolean rather than a boolean, so that null means onLoadedWithExtras has not been called
     * yet.
     */
    private Boolean loaded;

    @Test
    public void aSourceThatNeverAnswersDoesNotHoldBackTheOthers() {
        ListController controller = new ListController();
        controller.setProvider(new StaticDataSourceProvider(new Source("banner", true), new Source("tags", false)));
        controller.setView(new ListenerAdapter() {
            @Override public void onDataLoaded(List<ItemData> items) { shown = items; }
            @Override public void onLoadedWithExtras(boolean ok, Bundle extras) { loaded = ok; }
        });

        controller.reload();
        shadowOf(Looper.getMainLooper()).idle();
        // Running only the work due now leaves the silent source outstanding, so no result is
        // reported yet.
        assertNull(loaded);

        // Moving the clock 5 s lets the controller stop waiting for the silent source; both items
        // then follow in provider order, the silent source's included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Boolean.TRUE, loaded);
        assertEquals("banner", shown.get(0).getData());
        assertEquals("tags", shown.get(1).getData());
    }
}
