/*
 * Reads the id, title and text from the alarm's intent extras and posts them as a notification.
 * The id serves as both the notification id and the PendingIntent request code. So a later alarm
 * with the same id replaces the shown notification and its tap action instead of adding a second
 * one.
 */
package com.branozo.onesdk.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Posts a local notification scheduled by AndroidUtil.registerNotification when its alarm fires.
 * Tapping it opens the game.
 */
public class NotificationReceiver extends BroadcastReceiver {
    static final String EXTRA_ID = "mf_notification_id";
    static final String EXTRA_TITLE = "mf_notification_title";
    static final String EXTRA_CONTENT = "mf_notification_content";
    static final String CHANNEL_ID = "mf_local_notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id extra falls back to 0, so alarms without an id share one notification slot.
        int id = intent.getIntExtra(EXTRA_ID, 0);
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder;
        // On API 26+ a notification must name a channel. The channel is created on every alarm,
        // since creating it again with the same id is allowed, and it takes the app's label as its
        // visible name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // A notification needs a small icon, so an app without its own icon falls back to the
        // platform's default app icon.
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With no launcher activity the notification is still posted, just without a tap action.
        if (launch != null) {
            // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with the same request code.
            // FLAG_IMMUTABLE is required for PendingIntents on newer API levels.
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        nm.notify(id, builder.build());
    }
}
