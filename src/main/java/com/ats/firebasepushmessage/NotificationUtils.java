/*
 * Builds tray notifications that open the given intent when tapped, optionally with a picture
 * downloaded from a URL. It also plays the default notification sound and tells whether the app
 * has a foreground process. showNotificationMessage creates the channel on Android O and later,
 * fetches the image synchronously, and posts under one of two fixed ids, so each kind of
 * notification replaces the previous one of the same kind.
 */
package com.ats.firebasepushmessage;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ats.voicy.R;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Shows the push messages in the notification tray (with a big picture when its image loads)
 * and plays the notification sound.
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "push";
    private final Context mContext;

    public NotificationUtils(Context context) {
        mContext = context;
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        showNotificationMessage(title, message, timeStamp, intent, null);
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so the newest intent's
        // extras replace those of notifications already shown.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating an existing channel again only updates it, so its user-visible name follows
            // the latest title.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setSubText(timeStamp)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The download runs on the calling thread, so when an image URL is given this must not be
        // called on the main thread.
        Bitmap bitmap = imageUrl == null ? null : getBitmapFromURL(imageUrl);
        if (bitmap != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(message));
            manager.notify(Config.NOTIFICATION_ID_BIG_IMAGE, builder.build());
        } else {
            manager.notify(Config.NOTIFICATION_ID, builder.build());
        }
    }

    private Bitmap getBitmapFromURL(String imageUrl) {
        try {
            InputStream input = new URL(imageUrl).openStream();
            try {
                // decodeStream returns null for data that is not an image, and then the plain
                // notification is posted instead.
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (Exception e) {
            // Any failure, such as a bad URL or a network error, falls back to no picture.
            System.out.println("Notification image not loaded: " + e.getMessage());
            return null;
        }
    }

    public void playNotificationSound() {
        Ringtone ringtone = RingtoneManager.getRingtone(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * True unless one of this app's processes runs in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list may be null, and then the app counts as being in the background.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && info.processName.equals(context.getPackageName())) {
                    return false;
                }
            }
        }
        return true;
    }
}
