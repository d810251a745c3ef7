package uk.co.ixbeza.app.services;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the pushes of the game_<id> and user_<id> topics (FirebaseUtils) and passes each on as
 * a local PUSH_NOTIFICATION_ACTION broadcast: the notification's "title" and "body" plus every data
 * entry as a String extra.
 */
public class WGFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "WGFirebaseMessaging";
    public static final String PUSH_NOTIFICATION_ACTION = "uk.co.ixbeza.app.services.WGFirebaseMessagingService.PUSH_NOTIFICATION";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Log.d(TAG, "Push from " + remoteMessage.getFrom());
        Intent intent = new Intent(PUSH_NOTIFICATION_ACTION);
        intent.putExtra("from", remoteMessage.getFrom());
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            intent.putExtra("title", notification.getTitle());
            intent.putExtra("body", notification.getBody());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
