package uk.co.ixbeza.app.ui.main;

import uk.co.ixbeza.app.Journeys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.ixbeza.app.Journeys.waitUntil;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import com.google.gson.JsonElement;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.services.ServerResponseTaskService;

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
        sendQueue(gm);
        assertEquals("51.5073", Journeys.serverPlayer(gm.getCurrentPlayer().getAccessToken(), gm.getCurrentPlayer().getServerId()).get("latitude").getAsString());
        assertTrue(TaskGroupManager.getTaskGroupByServerId(context, 2005).isLocked());

        // Under the oak.
        moveTo(context, 51.5081, -0.1640);
        waitUntil(() -> !TaskGroupManager.getTaskGroupByServerId(context, 2005).isLocked(), "the oak stayed locked");
        sendQueue(gm);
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

    static void moveTo(Context context, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the result queue as its service does, until it is empty. */
    static void sendQueue(GameManager gm) throws Exception {
        waitUntil(() -> gm.getServerResponseQueue().size() > 0, "nothing queued for the server");
        Robolectric.buildService(ServerResponseTaskService.class).create().startCommand(0, 1);
        waitUntil(() -> gm.getServerResponseQueue().size() == 0, "the queue was not sent");
    }

    /** The events the stand-in streams to this player, as JSON text. */
    static String serverEvents(GameManager gm) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("ixbeza.api") + "/api/stream?game_id=164")
                .openConnection();
        c.setRequestProperty("Access-Token", gm.getCurrentPlayer().getAccessToken());
        try (InputStream in = c.getInputStream()) {
            JsonElement data = com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), "UTF-8"));
            return data.getAsJsonObject().getAsJsonObject("data").getAsJsonArray("events").toString();
        }
    }
}
