/*
 * Handles Firebase Cloud Messaging callbacks. A message with a data payload shows a notification
 * whose text is the payload's "body" entry and which opens OcrCaptureActivity when tapped; a
 * notification payload is only logged. A refreshed registration token is logged and passed to
 * sendRegistrationToServer.
 */
package dev.msa.pin.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import dev.msa.pin.R;
import dev.msa.pin.activities.OcrCaptureActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // The text comes from the data map's "body" key, so it is null when that key is
            // absent.
            showNotification(remoteMessage.getData().get("body"));
            handleShortLivedTask();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private void handleShortLivedTask() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Posts on the channel named by default_notification_channel_id with the fixed id 0, so each
     * new message replaces the previous notification instead of adding another.
     */
    private void showNotification(String messageBody) {
        String channelId = getString(R.string.default_notification_channel_id);
        Intent intent = new Intent(this, OcrCaptureActivity.class);
        // If OcrCaptureActivity is already running in the task, the activities above it are closed
        // and it comes to the front, rather than a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT means the pending intent can be used only once.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, /* Request code */0, intent,
                        PendingIntent.FLAG_ONE_SHOT);


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.pinco_launcher_icon_round)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");

        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
    }

}
