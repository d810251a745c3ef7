package uk.co.ixbeza.app.services;

import static uk.co.ixbeza.app.Journeys.waitUntil;

import android.content.Context;
import android.content.Intent;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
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
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("ixbeza.api") + "/api/stream?game_id=164")
                .openConnection();
        c.setRequestProperty("Access-Token", token);
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject().getAsJsonObject("data");
        }
    }

    /** The current player's points on the server. */
    public static int serverPoints(Context context) throws Exception {
        int me = GameManager.getInstance(context).getCurrentPlayer().getServerId();
        for (JsonElement p : stream(context).getAsJsonArray("players")) {
            if (p.getAsJsonObject().get("id").getAsInt() == me) {
                return p.getAsJsonObject().get("points").getAsInt();
            }
        }
        throw new AssertionError("player " + me + " not on the server");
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
