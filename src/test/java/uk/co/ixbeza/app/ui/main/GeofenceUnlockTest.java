package uk.co.ixbeza.app.ui.main;

import uk.co.ixbeza.app.Journeys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static uk.co.ixbeza.app.Journeys.moveTo;
import static uk.co.ixbeza.app.Journeys.waitUntil;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.services.QueueDriver;

/**
 * Job 10: the device's location (set through Android's LocationManager) reaches the server, and entering the
 * geofence of the "Old oak" hotspot (group 2005) unlocks it, through the geofencing stand-in,
 * GeofenceBroadcastReceiver and the main screen's geofence receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceUnlockTest {

    @Test
    public void walkingIntoTheOaksGeofenceUnlocksIt() throws Exception {
        Context context = AppHost.start();
        MainMenuActivityTest.joinWithLocation();
        GameManager gm = GameManager.getInstance(context);
        assertTrue(TaskGroupManager.getTaskGroupByServerId(context, 2005).isLocked());

        // Near the start, outside the oak's 40 m: the position is reported, nothing unlocks.
        moveTo(context, 51.5073, -0.1657);
        sendQueue(context);
        assertEquals("51.5073", Journeys.serverPlayer(gm.getCurrentPlayer().getAccessToken(), gm.getCurrentPlayer().getServerId()).get("latitude").getAsString());
        assertTrue(TaskGroupManager.getTaskGroupByServerId(context, 2005).isLocked());

        // Under the oak.
        moveTo(context, 51.5081, -0.1640);
        waitUntil(() -> !TaskGroupManager.getTaskGroupByServerId(context, 2005).isLocked(), "the oak stayed locked");
        sendQueue(context);
        assertTrue(serverEvents(gm).contains("\"verb\":\"unlocked\",\"parameters\":{\"task_group\":{\"id\":2005}}"));
    }

    @Test
    public void geofencesCountOnlyOnceTheGameHasStarted() throws Exception {
        Context context = AppHost.start();
        MainMenuActivityTest.joinWithLocation();
        GameManager.getInstance(context).setGameStarted(false);
        waitUntil(() -> context.getSharedPreferences("SharedPreferences_Geofences", 0).getAll().size() > 0, "no geofences");
        moveTo(context, 51.5081, -0.1640);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertTrue(TaskGroupManager.getTaskGroupByServerId(context, 2005).isLocked());

        // Once started, walking out and back in unlocks it.
        GameManager.getInstance(context).setGameStarted(true);
        moveTo(context, 51.5073, -0.1657);
        moveTo(context, 51.5081, -0.1640);
        waitUntil(() -> !TaskGroupManager.getTaskGroupByServerId(context, 2005).isLocked(), "the oak stayed locked");
    }

    /** Runs the result queue as its service does, once something is queued, until it is empty. */
    static void sendQueue(Context context) throws Exception {
        waitUntil(() -> GameManager.getInstance(context).getServerResponseQueue().size() > 0, "nothing queued for the server");
        QueueDriver.postResults(context);
    }

    /** The events the stand-in streams to this player, as JSON text. */
    static String serverEvents(GameManager gm) throws Exception {
        return QueueDriver.stream(gm.getCurrentPlayer().getAccessToken()).getAsJsonArray("events").toString();
    }
}
