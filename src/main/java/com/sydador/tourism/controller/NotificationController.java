/*
 * Turns incoming push messages and nearby-circuit events into system notifications, gated by the
 * system's notification switches and by four user preferences that default to on. onReceive
 * converts the push bundle to a Message, posts it through sendNotification, then asks the app's
 * data syncer to refresh notifications. sendCircuitNotification is static and posts under a second
 * id, so one push and one circuit alert can be shown side by side, each replacing only its own
 * kind. Both paths build a reorder-to-front activity intent, add sound, lights and vibration only
 * when enabled, and create the shared channel on Android O and later before posting.
 */
package com.sydador.tourism.controller;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.microsoft.windowsazure.notifications.NotificationsHandler;
import com.sydador.tourism.R;
import com.sydador.tourism.TourismApplication;
import com.sydador.tourism.activities.CircuitActivity;
import com.sydador.tourism.activities.HomeActivity;
import com.sydador.tourism.model.vo.Circuit;
import com.sydador.tourism.model.vo.Message;
import com.sydador.tourism.utils.NotificationUtil;

import java.util.List;
import java.util.Locale;

public class NotificationController extends NotificationsHandler {

    public static final String TAG = "NotificationController";
    /**
     * Vibration timing in milliseconds as the platform reads it: wait 1000, vibrate 600, then
     * pause 1000.
     */
    private static final long[] VIBRATION_PATTERN = {1000, 600, 1000};

    /**
     * notify with an id already on screen replaces that notification, so only the latest push (1)
     * and the latest nearby-circuit alert (2) are visible at once.
     */
    public static final int PUSH_NOTIFICATION_ID = 1;
    public static final int NEARBY_CIRCUIT_NOTIFICATION_ID = 2;

    private NotificationManager mNotificationManager;
    /**
     * Set only by onReceive and read by sendNotification, so sendNotification depends on onReceive
     * having run on this instance first.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Bundle bundle) {
        this.context = context;

        /* Convert bundle representation of notification to model object */
        Message notification = NotificationUtil.buildMessage(Locale.getDefault().getLanguage(), bundle);
        sendNotification(notification);

        // Runs after the posting attempt whether or not anything was shown, since sendNotification
        // returns quietly when notifications are off.
        TourismApplication.dataSyncher.forceSyncNotifications();
    }

    /**
     * Posts a push notification for the given message, honouring the user's notification preferences.
     */
    public void sendNotification(Message message) {
        // System-level switches are checked first; the user preferences below are read only if the
        // system allows notifications.
        if (!areNotificationsEnabled(context)) return;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Every preference defaults to true, so a user who never opened settings gets sound,
        // lights and vibration.
        Boolean showNotifications = prefs.getBoolean(context.getString(R.string.pref_key_show_notifications), true);
        if (showNotifications) {
            Boolean ringtoneNotifications = prefs.getBoolean(context.getString(R.string.pref_key_ringtone_notifications), true);
            Boolean ledNotifications = prefs.getBoolean(context.getString(R.string.pref_key_led_notifications), true);
            Boolean vibrateNotifications = prefs.getBoolean(context.getString(R.string.pref_key_vibrate_notifications), true);

            Intent intent = new Intent(context, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("notification", message.getTitle());
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent mIntent;
            // FLAG_IMMUTABLE exists from Android M, so older versions get CANCEL_CURRENT alone.
            // Extras are not part of intent matching, so CANCEL_CURRENT drops the earlier pending
            // intent for HomeActivity and the new title extra is the one delivered.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                mIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                mIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            }

            int color = ContextCompat.getColor(context, R.color.colorPrimary);
            Uri notificationSound = ringtoneNotifications ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : null;

            String channelId = context.getString(R.string.default_notification_channel_id);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, channelId)
                            .setSmallIcon(R.drawable.ic_launcher_outline)
                            .setContentTitle(message.getTitle())
                            .setAutoCancel(true)
                            .setColor(color)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message.getText()))
                            .setSound(notificationSound)
                            .setContentIntent(mIntent)
                            .setContentText(message.getText());
            if (ledNotifications) {
                // LED in the primary colour, on 600 ms and off 300 ms.
                mBuilder.setLights(ContextCompat.getColor(context, R.color.colorPrimary), 600, 300);
            }

            if (vibrateNotifications) {
                mBuilder.setVibrate(VIBRATION_PATTERN);
            }

            // Channels exist from Android O, where the channel's settings rather than the
            // builder's govern sound, lights and vibration. Creating a channel whose id already
            // exists does not reset the user's importance choice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(
                        channelId,
                        "Notifications",
                        NotificationManager.IMPORTANCE_DEFAULT);

                mNotificationManager.createNotificationChannel(mChannel);
            }

            mNotificationManager.notify(PUSH_NOTIFICATION_ID, mBuilder.build());

        } else {
            Log.d(TAG, "Notifications are disabled");
        }
    }

    /**
     * Static, so it needs no received push; circuit must be non-null because its title is logged
     * before any check.
     */
    public static void sendCircuitNotification(Context context, String circuitNearbyMessage, Circuit circuit) {
        if (!areNotificationsEnabled(context)) return;

        Log.d(TAG, "Sending notification for circuit : " + circuit.getLocalizedTitle());
        // Get an instance of the NotificationManager
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (prefs.getBoolean(context.getString(R.string.pref_key_show_notifications), true)) {
            Boolean ringtoneNotifications = prefs.getBoolean(context.getString(R.string.pref_key_ringtone_notifications), true);
            Boolean ledNotifications = prefs.getBoolean(context.getString(R.string.pref_key_led_notifications), true);
            Boolean vibrateNotifications = prefs.getBoolean(context.getString(R.string.pref_key_vibrate_notifications), true);

            Intent intent = new Intent(context, CircuitActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.setAction(context.getString(R.string.action_on_circuit_nearby));
            // The cast throws ClassCastException if Circuit is not Parcelable; the dedicated
            // action set above also marks this launch for CircuitActivity.
            intent.putExtra(context.getString(R.string.circuit), (Parcelable) circuit);
            PendingIntent mIntent;
            // Same request code 0 as the push intent, but the target class differs, so the two
            // pending intents do not cancel each other.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                mIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                mIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            }


            Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

            int color = ContextCompat.getColor(context, R.color.colorPrimary);
            Uri notificationSound = ringtoneNotifications ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : null;

            String channelId = context.getString(R.string.default_notification_channel_id);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(context, channelId)
                            .setAutoCancel(true)
                            .setSmallIcon(R.drawable.ic_launcher_outline)
                            .setColor(color)
                            .setLargeIcon(iconBitmap)
                            .setSound(notificationSound)
                            .setContentIntent(mIntent)
                            .setContentTitle(context.getString(R.string.nearby_circuits_notification_title))
                            .setContentText(circuitNearbyMessage);
            // High priority lets pre-O devices present the alert more prominently; on O and later
            // the channel's importance decides instead.
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

            if (ledNotifications) {
                notificationBuilder.setLights(ContextCompat.getColor(context, R.color.colorPrimary), 600, 300);
            }

            if (vibrateNotifications) {
                notificationBuilder.setVibrate(VIBRATION_PATTERN);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                        channelId,
                        "Notifications",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            notificationManager.notify(NEARBY_CIRCUIT_NOTIFICATION_ID, notificationBuilder.build());
        } else {
            // Logged at error level only when the user preference is off; the system-level check
            // above returns without logging.
            Log.e(TAG, "Not sending notification for circuit : " + circuit.getLocalizedTitle());
        }
    }

    /**
     * Below O only the app-wide switch exists, read through the compat helper. From O the app-wide
     * switch must be on and no channel of this app may be blocked: a single channel at
     * IMPORTANCE_NONE makes this return false for both kinds of notification. An empty channel
     * list, as before the first post creates one, returns true.
     */
    private static boolean areNotificationsEnabled(Context context) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
            return NotificationManagerCompat.from(context).areNotificationsEnabled();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!manager.areNotificationsEnabled()) {
            return false;
        }

        List<NotificationChannel> channels = manager.getNotificationChannels();
        for (NotificationChannel channel : channels) {
            if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                return false;
            }
        }

        return true;
    }

}
