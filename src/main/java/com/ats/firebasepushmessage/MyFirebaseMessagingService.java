/*
 * Receives push messages and turns each into either an in-app local broadcast or a tray
 * notification. onMessageReceived passes a notification payload's body to handleNotification, then
 * routes a data payload by its "cmd" value: "makedub" to the song handler, "videoplay" to the
 * video handler, and a payload without cmd to the default handler. Each data handler asks
 * NotificationUtils.isAppIsInBackground which way to go. In the foreground it broadcasts a
 * Config.PUSH_NOTIFICATION intent through LocalBroadcastManager and plays a sound. In the
 * background it builds an activity intent and hands it to NotificationUtils to show in the tray.
 */
package com.ats.firebasepushmessage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ats.model.VideosModel;
import com.ats.voicy.MainActivity;
import com.ats.voicy.PopularVideoActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    private NotificationUtils notificationUtils;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            handleNotification(remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());
            Map<String, String> messagemap = remoteMessage.getData();
            if (messagemap != null) {
                if (messagemap.containsKey("cmd")) {
                    // A cmd value other than the two listed falls to default and the data payload
                    // is dropped.
                    switch (messagemap.get("cmd").toString()) {
                        case "makedub":
                            handleDataSongMessage(messagemap);
                            break;
                        case "videoplay":
                            handleDataVideoMessage(messagemap);
                            break;
                        default:
                            break;
                    }

                } else {
                    // Only this path is wrapped, so an exception from handleDefaultMessage stops
                    // here.
                    try {      // for other type
                        handleDefaultMessage(messagemap);

                    } catch (Exception e) {

                    }
                }


            }

        }


    }

    /**
     * Broadcasts and plays the sound whether or not the app is in the foreground; receivers read
     * the body from the "message" extra.
     */
    private void handleNotification(String message) {
        Intent pushNotification = new Intent(Config.PUSH_NOTIFICATION);
        pushNotification.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

        // play notification sound
        NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
        notificationUtils.playNotificationSound();
    }

    /**
     * Expects the keys videoUrl, videoID, uploadedBy, hits, likes, category, SBSID,
     * notificationImageUrl and message; a missing key makes map.get return null and the toString
     * call throw, and hits must parse as an int.
     */
    private void handleDataVideoMessage(Map map) {
        System.out.println("push message with sbsid" + map.get("videoUrl").toString());
        VideosModel videosModel = new VideosModel();
        for (Object key : map.keySet()) {
            System.out.println("Key >>>>> " + key.toString() + " Value >>>> " + map.get(key.toString()));
        }
        String videourl = map.get("videoUrl").toString();
        videourl = videourl.split("videos/")[1];
        // replaceAll treats ".mp4" as a regular expression whose dot matches any character, so
        // "abc.mp4" becomes "abc.jpg".
        String thumb = videourl.replaceAll(".mp4", ".jpg");

        videosModel.setVideoUrl(videourl);
        videosModel.setVideoThumb(thumb);
        videosModel.setVideoId(map.get("videoID").toString());
        videosModel.setUploadedBy(map.get("uploadedBy").toString());
        videosModel.setHits(Integer.parseInt(map.get("hits").toString()));
        videosModel.setLikes(map.get("likes").toString());
        videosModel.setCategory(map.get("category").toString());
        videosModel.setSoundId(map.get("SBSID").toString());
        videosModel.setFlag(1);    // marks that the video page is opened from a notification


        String notificationUrl = map.get("notificationImageUrl").toString();
        String message = map.get("message").toString();

        // The built videosModel goes out as NOTIFICATION_DATA with the flag, in the broadcast in
        // the foreground and in the tray notification's intent otherwise.
        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            // app is in foreground, broadcast the push message
            Log.e(TAG, "app is in foreground  >>>>>> ");
            Intent pushNotification = new Intent(Config.PUSH_NOTIFICATION);
            Bundle data = new Bundle();
            data.putBinder("NOTIFICATION_DATA", new ObjectWrapperForBinder(videosModel));
            pushNotification.putExtras(data);
            pushNotification.putExtra("IS_FROM_NOTIFICATION", true);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            // play notification sound
            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
            notificationUtils.playNotificationSound();
        } else {

            // app is in background, show the notification in notification tray
            Log.e(TAG, "app is in background  >>>>>> ");
            Intent resultIntent = new Intent(getApplicationContext(), PopularVideoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBinder("NOTIFICATION_DATA", new ObjectWrapperForBinder(videosModel));
            resultIntent.putExtras(bundle);
            resultIntent.putExtra("IS_FROM_NOTIFICATION", true);

            // check for image attachment
            Date date = new Date();
            // An empty notificationImageUrl gives a text-only notification; any other value is
            // passed on as the big image's URL.
            if (notificationUrl.equals("")) {
                // Timestamp.toString formats the current time as yyyy-mm-dd hh:mm:ss.fffffffff for
                // the notification.
                showNotificationMessage(getApplicationContext(), "Dubshoot", message, new Timestamp(date.getTime()).toString(), resultIntent);
            } else {
                // image is present, show notification with image
                showNotificationMessageWithBigImage(getApplicationContext(), "Dubshoot", message, new Timestamp(date.getTime()).toString(), resultIntent, notificationUrl);
            }
        }
    }

    /**
     * Needs the keys SBSID and message; a foreground screen gets the sbsid as NOTIFICATION_SBSID,
     * and a tray tap opens MainActivity with the same extra.
     */
    private void handleDataSongMessage(Map map) {
        System.out.println("push message with sbsid" + map.get("SBSID").toString());
        String sbsid, message;
        sbsid = map.get("SBSID").toString();
        message = map.get("message").toString();
        System.out.println("push message with sbsid value > " + sbsid);

        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            // app is in foreground, broadcast the push message
            Log.e(TAG, "app is in foreground  >>>>>> ");
            Intent pushNotification = new Intent(Config.PUSH_NOTIFICATION);
            pushNotification.putExtra("NOTIFICATION_SBSID", sbsid);
            pushNotification.putExtra("IS_FROM_NOTIFICATION", true);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            // play notification sound
            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
            notificationUtils.playNotificationSound();
        } else {

            // app is in background, show the notification in notification tray
            Log.e(TAG, "app is in background  >>>>>> ");
            Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
            resultIntent.putExtra("NOTIFICATION_SBSID", sbsid);
            resultIntent.putExtra("IS_FROM_NOTIFICATION", true);
            // showNotificationMessage calls setFlags, which replaces these flags, so the intent
            // leaves with NEW_TASK and CLEAR_TASK rather than SINGLE_TOP.
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            Date date = new Date();

            showNotificationMessage(getApplicationContext(), "Dubshoot", message, new Timestamp(date.getTime()).toString(), resultIntent);
        }
    }

    private void handleDefaultMessage(Map map) {
        System.out.println(" default Push Notif " + map);
        if (map == null)
            return;
        // Defaults to an empty string, so a payload without a "default" key still broadcasts or
        // notifies with blank text.
        String message = "";
        if (map.containsKey("default")) {
            message = map.get("default").toString();
        }


        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            // app is in foreground, broadcast the push message
            Intent pushNotification = new Intent(Config.PUSH_NOTIFICATION);
            // Here NOTIFICATION_DATA carries a String, whereas the video handler puts a binder
            // under the same key.
            pushNotification.putExtra("NOTIFICATION_DATA", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            // play notification sound
            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
            notificationUtils.playNotificationSound();
        } else {

            // app is in background, show the notification in notification tray
            Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
            // Unlike the other two handlers, this intent carries no IS_FROM_NOTIFICATION extra.
            resultIntent.putExtra("NOTIFICATION_DATA", message);

            Date date = new Date();

            showNotificationMessage(getApplicationContext(), "Dubshoot", message, new Timestamp(date.getTime()).toString(), resultIntent);


        }
    }

    /**
     * Showing notification with text only
     */
    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent) {
        // Replaces the field with a new NotificationUtils for each notification. NEW_TASK is
        // needed to start an activity from a service context, and CLEAR_TASK starts that activity
        // in a fresh task.
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent);
    }

    /**
     * Showing notification with text and image
     */
    private void showNotificationMessageWithBigImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The same flag rule as the text-only path; this overload also receives the image URL.
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, imageUrl);
    }
}
