/*
 * Starts a background intent service that shows a "service starting" toast when started and again
 * when handling each intent, logging an analytics event on each start command.
 */
package uk.co.ixbeza.app.services;

import android.app.IntentService;
import android.content.Intent;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import uk.co.ixbeza.app.utils.FirebaseUtils;

public class GameNetworkService extends IntentService {

    private FirebaseAnalytics mFirebaseAnalytics;

    public GameNetworkService() {
        // The string names the worker thread that IntentService uses for onHandleIntent.
        super("GameNetworkService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {

        showToast();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Toast.makeText(this, "service starting", Toast.LENGTH_LONG).show();

        // Uses the analytics instance obtained in onCreate, which runs before the first
        // onStartCommand.
        FirebaseUtils.analyticsLogActivityOpened("GameNetworkService_onStartCommand", mFirebaseAnalytics);

        return super.onStartCommand(intent, flags, startId);
    }

    // Shows a toast that the service is starting
    void showToast() {
        Toast.makeText(this, "service starting", Toast.LENGTH_LONG).show();
    }
}
