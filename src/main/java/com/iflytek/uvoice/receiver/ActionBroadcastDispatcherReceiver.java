/*
 * Forwards each received broadcast to every ActionHandler whose getAction equals the intent's
 * action. One receiver can then serve many actions. Null intents and empty actions are ignored.
 */
package com.iflytek.uvoice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Collection;

public class ActionBroadcastDispatcherReceiver extends BroadcastReceiver {
    /**
     * Holds the constructor's collection by reference, so changes to it made by the caller affect
     * later dispatches.
     */
    private final Collection<ActionHandler> handlers;


    public ActionBroadcastDispatcherReceiver(Collection<ActionHandler> handlers) {
        this.handlers = handlers;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null) {
            String action = intent.getAction();
            if(!TextUtils.isEmpty(action)) {
                // Handlers are checked in iteration order, and every match runs. Two handlers
                // registered for the same action therefore both handle it.
                for(ActionHandler handler : handlers) {
                    if(action.equals(handler.getAction())) {
                        handler.handleAction(context, intent);
                    }
                }
            }
        }
    }

    public interface ActionHandler {
        String getAction();
        void handleAction(Context context, Intent intent);
    }

}
