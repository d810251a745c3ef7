/*
 * Drains the saved server-response queue one task at a time. executeNext peeks the head task,
 * gives it this service as context and REST client, and runs it; the task then calls onSuccess or
 * onFailure. onSuccess removes the head and moves straight on, while onFailure leaves the head
 * queued and schedules a retry after DELAY, except on a 401, which broadcasts an unauthorized
 * intent and stops the loop. The static shouldContinue flag lets other code halt processing: once
 * it is false, pending retries are cancelled and the service stops itself.
 */
package uk.co.ixbeza.app.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.MyServiceImpl;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.tape.FileException;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.services.queues.ServerResponseTask;
import uk.co.ixbeza.app.services.queues.ServerResponseTaskQueue;
import uk.co.ixbeza.app.utils.FirebaseUtils;

/**
 * A background {@link Service} which processes the Server Response Queue asynchronously.
 */
public class ServerResponseTaskService extends MyServiceImpl implements
    ServerResponseTask.Callback {
    private static final String TAG = ServerResponseTaskService.class.getSimpleName();

    /**
     * Static and volatile so it can be cleared from outside the service and read in task
     * callbacks, which run on the task's worker thread.
     */
    public static volatile boolean shouldContinue = true;

    private RESTService restService;
    /**
     * Set while a task is in flight and reset by its callback; while it is set, executeNext does
     * not start a second task.
     */
    private boolean running;
    private FirebaseAnalytics mFirebaseAnalytics;

    ServerResponseTaskQueue queue;

    @Override
    public void onCreate() {
        super.onCreate();
        restService = RESTClient.getClient().create(RESTService.class);
        queue = GameManager.getInstance(this).getServerResponseQueue();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Log.i(TAG, "Service starting!");

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Starts processing at once; START_STICKY asks the system to recreate the service if it is
        // killed.
        executeNext();
        // runs until service is stopped
        FirebaseUtils.analyticsLogActivityOpened(TAG + "onStartCommand", mFirebaseAnalytics);
        return START_STICKY;
    }

    private void executeNext() {
        if (!shouldContinue) {
            handler.removeCallbacks(runnable);
            stopSelf();
            return;
        }

        // With no current player there is no token to send, so nothing runs and no retry is
        // scheduled here; a later start or posted runnable tries again.
        if(GameManager.getInstance(this).getCurrentPlayer() == null){
            return;
        }
        String auth_token = GameManager.getInstance(this).getCurrentPlayer().getAccessToken();

        if (!running && auth_token != null) {
            ServerResponseTask task = null;
            try {
                // peek leaves the task at the head, and it is removed only in onSuccess, so a task
                // interrupted mid-run is sent again. If peek throws, task stays null and the
                // service stops as if the queue were empty.
                task = queue.peek();
            } catch (FileException e) {
                FirebaseUtils.crashLogException(e);
                FirebaseUtils.crashLogMessage("Failed to peek, file path: "+e.getFile().getPath());
            }

            if (task != null) {
                running = true;
                task.setContextAndRestClient(this, restService);
                task.execute(this);
            } else {
                // No more tasks available.
                stopSelf();
            }
        }
    }

    /**
     * The number of tasks processed in this service run.
     */
    private int processed = 0;

    @Override
    public void onSuccess() {
        running = false;
        processed++;
        // The size check keeps remove from running on an empty queue.
        if (queue.size() > 0) {
            queue.remove();
        }
        // Continues with the next task directly, still on the finished task's worker thread.
        executeNext();
    }

    @Override
    public void onFailure(Exception ex) {
        if (!shouldContinue) {
            handler.removeCallbacks(runnable);
            stopSelf();
            return;
        }
        running = false;

        // Only a 401 stops retrying. running is already false, so a later start resumes with the
        // same head task.
        if (ex instanceof HttpClientErrorException) {
            if (((HttpClientErrorException) ex).getStatusCode() == HttpStatus.UNAUTHORIZED) {
                Log.d(TAG, "Giving up");
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("uk.co.ixbeza.app.UNAUTHORIZED"));
                return;
            }
        }

        // Keep processing
        Log.d(TAG, "Server post response failed, rescheduling");
        // Any other error retries the same head task after DELAY, which is 10 seconds.
        handler.postDelayed(runnable, DELAY);
    }

    @Override
    public void onDestroy() {
        if (!shouldContinue) {
            handler.removeCallbacks(runnable);
            stopSelf();
        }
    }


    private static final int JOB_ID = 1;

    /**
     * Static entry point that ServerResponseTaskQueue calls whenever it holds tasks; JOB_ID
     * identifies this work.
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, ServerResponseTaskService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Each piece of enqueued work schedules one executeNext after DELAY; the running flag
        // keeps overlapping calls from starting parallel tasks.
        handler.postDelayed(runnable, DELAY);
    }

    private static final int DELAY = 10 * 1000;
    /**
     * The same instance is used by postDelayed and removeCallbacks, so pending retries can be
     * cancelled.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            executeNext();
        }
    };
    /**
     * The no-argument constructor binds the handler to the Looper of the thread that creates the
     * service.
     */
    Handler handler = new Handler();
}
