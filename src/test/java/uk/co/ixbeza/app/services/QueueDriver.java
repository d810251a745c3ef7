package uk.co.ixbeza.app.services;

import static uk.co.ixbeza.app.Journeys.waitUntil;

import android.content.Context;
import android.content.Intent;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.managers.GameManager;

/**
 * Runs the app's queue services as the system would run the work their queues enqueue (Robolectric runs no
 * JobIntentService work), and reads back what reached the game server's stand-in.
 */
public final class QueueDriver {
    private QueueDriver() {
    }

    /** Works the upload queue until it is empty (each upload queues its result). */
    public static void uploadFiles(Context context) throws Exception {
        GameManager gm = GameManager.getInstance(context);
        Robolectric.buildService(FileUploadTaskService.class).create().get().onHandleWork(new Intent());
        waitUntil(() -> gm.getFileUploadQueue().size() == 0, "the upload stayed queued");
    }

    /** Works the result queue until it is empty. */
    public static void postResults(Context context) throws Exception {
        GameManager gm = GameManager.getInstance(context);
        Robolectric.buildService(ServerResponseTaskService.class).create().startCommand(0, 1);
        waitUntil(() -> gm.getServerResponseQueue().size() == 0, "results stayed queued");
    }

    /** The stand-in's stream for the current player. */
    public static JsonObject stream(Context context) throws Exception {
        return stream(GameManager.getInstance(context).getCurrentPlayer().getAccessToken());
    }

    /** The stand-in's stream for the player with this access token. */
    public static JsonObject stream(String token) throws Exception {
        return Journeys.get("/api/stream?game_id=164", token).getAsJsonObject("data");
    }

    /** The current player's points on the server. */
    public static int serverPoints(Context context) throws Exception {
        Player me = GameManager.getInstance(context).getCurrentPlayer();
        return Journeys.serverPlayer(me.getAccessToken(), me.getServerId()).get("points").getAsInt();
    }

    /** One run of the game stream service's job, as its queue would run it. */
    public static void runStream() throws Exception {
        Robolectric.buildService(GameStreamService.class).create().get().onHandleWork(new Intent());
    }

    /** One poll of the game stream, as GameStreamService's work runs it on this device, until its answer is in. */
    public static void pollStream(Context context) throws Exception {
        GameManager gm = GameManager.getInstance(context);
        String before = gm.getLastStreamResponse();
        runStream();
        waitUntil(() -> gm.getLastStreamResponse() != null && !gm.getLastStreamResponse().equals(before),
                "the stream poll did not finish");
        ShadowLooper.idleMainLooper();
    }

    /** The server's events of this verb that the current player sees: object id to the event's parameters. */
    public static Map<Integer, JsonObject> events(Context context, String verb) throws Exception {
        return events(stream(context), verb);
    }

    /** The events of this verb in a stream: object id to the event's parameters. */
    public static Map<Integer, JsonObject> events(JsonObject stream, String verb) {
        Map<Integer, JsonObject> found = new HashMap<>();
        for (JsonElement e : stream.getAsJsonArray("events")) {
            if (e.getAsJsonObject().get("verb").getAsString().equals(verb)) {
                found.put(e.getAsJsonObject().get("obj_id").getAsInt(), e.getAsJsonObject().getAsJsonObject("parameters"));
            }
        }
        return found;
    }
}
