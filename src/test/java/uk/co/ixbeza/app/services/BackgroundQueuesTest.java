/*
 * Drives the app's background work end to end under Robolectric: a player joins, results and files
 * are put on GameManager's queues, the queue services are started by hand, and the outcome is
 * checked in the local queues and on the game server over HTTP. A result leaves its queue only
 * once the server accepts it, and a refused result or refused token leaves the whole queue in
 * place. A push message handed to the messaging service must come back out as a local broadcast,
 * with its notification fields carried under plain names.
 */
package uk.co.ixbeza.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static uk.co.ixbeza.app.Journeys.waitUntil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.firebase.messaging.RemoteMessage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.data.network.models.ClientResponse;
import uk.co.ixbeza.app.data.network.models.Result;
import uk.co.ixbeza.app.managers.GameManager;

/** Job 28: the result queue, the upload queue and push messages, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundQueuesTest {

    @Test
    public void queuedResultIsPostedAndLeavesTheQueue() throws Exception {
        Context context = AppHost.start();
        Journeys.joinAsPlayer();
        GameManager gm = GameManager.getInstance(context);
        // The join may already have queued results of its own, so the check counts up from this
        // size rather than from zero.
        int before = gm.getServerResponseQueue().size();
        gm.queueResponse(result(3002, 10));
        assertEquals(before + 1, gm.getServerResponseQueue().size());

        // The service as startService runs it (its onStartCommand works the queue at once).
        QueueDriver.postResults(context);

        // QueueDriver.postResults has already waited for the queue to empty, and the player's
        // server points now equal the 10 queued, so the post reached the server.
        assertEquals(10, QueueDriver.serverPoints(context));
    }

    @Test
    public void refusedPostsStayQueued() throws Exception {
        Context context = AppHost.start();
        Journeys.joinAsPlayer();
        GameManager gm = GameManager.getInstance(context);
        // Emptying the queue first makes the two results added below its only contents, so the
        // exact counts later hold.
        while (gm.getServerResponseQueue().size() > 0) {
            gm.getServerResponseQueue().remove();
        }
        // A result the server refuses (no such step) stays at the head; nothing after it is sent.
        gm.queueResponse(result(999999, 10));
        gm.queueResponse(result(3002, 10));
        // The service is started directly rather than through QueueDriver, because that helper
        // waits for an empty queue and would time out while the refused head stays.
        Robolectric.buildService(ServerResponseTaskService.class).create().startCommand(0, 1);
        // A refused post changes no state that can be polled, so a fixed pause gives the service's
        // work time to reach the server before the queue is read.
        Thread.sleep(1000);
        // Both results remain and the points stay at zero: the refused head blocks the result
        // behind it from being sent.
        assertEquals(2, gm.getServerResponseQueue().size());
        assertEquals(0, QueueDriver.serverPoints(context));

        // A refused token (401) stops the queue and tells the app through UNAUTHORIZED.
        List<Intent> heard = listen(context, "uk.co.ixbeza.app.UNAUTHORIZED");
        // An invalid access token makes the server answer 401 to the head result.
        gm.getCurrentPlayer().setAccessToken("not-a-token");
        Robolectric.buildService(ServerResponseTaskService.class).create().startCommand(0, 1);
        // The receiver registered above collects the broadcast; afterwards the queue still holds
        // both results, so a 401 drops nothing.
        waitUntil(() -> !heard.isEmpty(), "no UNAUTHORIZED broadcast");
        assertEquals(2, gm.getServerResponseQueue().size());
    }

    @Test
    public void queuedFileIsUploadedThroughTheSignedUrl() throws Exception {
        Context context = AppHost.start();
        Journeys.joinAsPlayer();
        GameManager gm = GameManager.getInstance(context);
        // The photo is written to the app's cache directory, and the upload service reads it from
        // the path passed to queueFile.
        File photo = new File(context.getCacheDir(), "team_photo.jpg");
        byte[] bytes = "a team photo".getBytes("UTF-8");
        Files.write(photo.toPath(), bytes);

        // As ChallengeCompleteFragment queues a photo challenge (auto scoring on).
        gm.queueFile(photo, photo.getPath(), 3010, false, true);
        assertEquals(1, gm.getFileUploadQueue().size());
        // uploadFiles returns only after the upload queue is empty, so by the next line the upload
        // and the step's update have finished.
        QueueDriver.uploadFiles(context);

        // The step now holds the bucket key, and the file is in the stand-in's bucket under it.
        String key = gm.getStepByServerId(3010).getSubmittedAnswers().get(0);
        assertTrue(key, key.startsWith("submission/") && key.endsWith(".jpg"));
        // The media base URL comes from a system property set for the test run; the key is
        // appended to it, and the bytes read back must match those written.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("ixbeza.media") + key).openConnection();
        try (InputStream in = c.getInputStream()) {
            assertEquals("a team photo", new String(in.readAllBytes(), "UTF-8"));
        }
        // ...and its result (with the key) is queued for the server.
        assertTrue(gm.getServerResponseQueue().size() > 0);
    }

    @Test
    public void pushBecomesTheLocalBroadcast() throws Exception {
        Context context = AppHost.start();
        // The receiver is registered before the message is delivered, so the broadcast cannot be
        // missed.
        List<Intent> heard = listen(context, WGFirebaseMessagingService.PUSH_NOTIFICATION_ACTION);
        Bundle data = new Bundle();
        data.putString("from", "/topics/game_164");
        data.putString("verb", "messaged");
        // The gcm.n.* keys are the notification fields that RemoteMessage reads from its bundle,
        // and gcm.n.e marks the message as a notification.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Game master");
        data.putString("gcm.n.body", "Head to the bandstand");
        WGFirebaseMessagingService service = Robolectric.buildService(WGFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        // Local broadcasts are delivered through the main looper, so it is run before the received
        // intents are counted.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        assertEquals(1, heard.size());
        Intent push = heard.get(0);
        assertEquals("/topics/game_164", push.getStringExtra("from"));
        assertEquals("messaged", push.getStringExtra("verb"));
        // The notification's title and body leave as plain title and body extras.
        assertEquals("Game master", push.getStringExtra("title"));
        assertEquals("Head to the bandstand", push.getStringExtra("body"));
    }

    /**
     * Builds the smallest ClientResponse the queue takes: a Result with only a step id and points
     * set.
     */
    private static ClientResponse result(int stepId, int points) {
        ClientResponse response = new ClientResponse();
        Result result = new Result();
        result.setStepId(stepId);
        result.setPoints(points);
        response.setResult(result);
        return response;
    }

    /**
     * Registers a receiver for one action on the local broadcast manager and returns the live list
     * it appends each received intent to, so callers can poll the list.
     */
    private static List<Intent> listen(Context context, String action) {
        List<Intent> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(action));
        return heard;
    }
}
