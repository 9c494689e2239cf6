/*
 * Builds and posts the notification for a push message, combining a custom RemoteViews layout
 * (time, title, body) with the standard compat builder fields. showNotification is the only public
 * entry point. It rejects a null click intent; otherwise it posts under one fixed notification id.
 */
package com.iflytek.uvoice.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.iflytek.addubbing.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationHelper {
    private static Notification buildNotification(Context context, String ticker, String messageTitle,
                                           String messageBody, PendingIntent clickIntent, PendingIntent deleteIntent) {
        RemoteViews cView = new RemoteViews(context.getPackageName(), R.layout.custom_notification_item_layout);
        // Shows the current time in 24-hour hour:minute form, for example 14:05, formatted with
        // the default locale.
        cView.setTextViewText(R.id.custom_notification_time, formatTime("HH:mm", System.currentTimeMillis()));
        cView.setTextViewText(R.id.custom_notification_title, messageTitle);
        cView.setTextViewText(R.id.custom_notification_content, messageBody);


        // Plain title and text are set alongside the custom content view. Auto-cancel removes the
        // notification when tapped, and the delete intent fires when the user swipes it away.
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon_small)
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setContentIntent(clickIntent)
                .setDeleteIntent(deleteIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContent(cView)
                .build();



        return notification;
    }

    public static boolean showNotification(Context con, PendingIntent clickIntent,PendingIntent deleteedIntent, String title, String content) {
        // A null click intent means the message had no usable id or type, so nothing is posted and
        // false is returned.
        if (null==clickIntent) {
            return false;
        }
        NotificationManager manager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);


        // The title doubles as the ticker. Because the id is always 1, each new push replaces the
        // previous notification instead of stacking.
        manager.notify(1, buildNotification(con, title, title, content, clickIntent, deleteedIntent));

        return true;

    }

    private static String formatTime(String format, long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Date date = new Date(time);
        return simpleDateFormat.format(date);
    }
}
