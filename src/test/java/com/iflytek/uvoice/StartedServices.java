/*
 * Plays the system's part in the service lifecycle under Robolectric, which only records
 * startService and stopService calls. Each run drains the recorded starts, creating one controller
 * per service class and delivering onStartCommand. It then drains the recorded stops and destroys
 * those services, and reports the ones still running to the ActivityManager shadow. Tests call run
 * over and over while polling, so starts issued between calls are picked up.
 */
package com.iflytek.uvoice;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Runs the services the app starts and stops (Robolectric only records them): one instance per class, listed as running, as on a device. */
public class StartedServices {
    /**
     * Controllers are keyed by full class name; an entry lives from a service's first start until
     * a stop for it is drained.
     */
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<String, ServiceController<? extends Service>>();
    /**
     * One counter for all services and calls, so each delivered start id is larger than the one
     * before.
     */
    private int startId;

    /** Delivers every start asked for so far, and those these ask for in turn; returns the start actions delivered. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<String> run() throws Exception {
        List<String> delivered = new ArrayList<String>();
        Intent intent;
        // Polled until empty, so starts that a service makes in its own onStartCommand are
        // delivered in the same call.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController controller = running.get(name);
            if (controller == null) {
                controller = Robolectric.buildService((Class) Class.forName(name), intent).create();
                running.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
            // Entries read as simple class name and action extra, so com.a.B with action x gives
            // "B x", and null when the intent has no action.
            delivered.add(name.substring(name.lastIndexOf('.') + 1) + " " + intent.getStringExtra("action"));
        }
        // Stops are drained only after all starts, and a stop for a class that is not running is
        // ignored.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            ServiceController controller = running.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        // what ActivityManager.getRunningServices reports on a device
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<ActivityManager.RunningServiceInfo>();
        for (String name : running.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(RuntimeEnvironment.getApplication().getPackageName(), name);
            infos.add(info);
        }
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
        return delivered;
    }
}
