package uk.co.ixbeza.app;

import com.google.gson.JsonParser;
import com.google.gson.JsonElement;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.google.gson.JsonObject;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import uk.co.ixbeza.app.services.QueueDriver;
import uk.co.ixbeza.app.ui.join.JoinActivity;
import uk.co.ixbeza.app.ui.join.TutorialActivity;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.stubserver.GameServer;
import uk.co.ixbeza.stubserver.StandIn;

/**
 * Shared journeys through the app's own screens, against the stand-in's sample game. Call
 * {@link AppHost#start()} first.
 */
public final class Journeys {
    public static final String PLAYER = "player1@example.com";
    public static final String GM = "gm@example.com";

    private Journeys() {
    }

    /** Launcher → mini sign-in as player1 → join tribe 1 with PIN 1111 → tutorial → started MainMenuActivity. */
    public static MainMenuActivity joinAsPlayer() throws Exception {
        return join(PLAYER, "1111");
    }

    /** Launcher → mini sign-in as the GM (code 9999@SAMPLE1/1 joins at once) → tutorial → started MainMenuActivity. */
    public static MainMenuActivity joinAsGameMaster() throws Exception {
        return join(GM, null);
    }

    /** The join screen reached by signing in with this identifier from the launcher. */
    public static JoinActivity signIn(String identifier) throws Exception {
        Activity login = start(launchIntent());
        login = start(nextStarted(login));
        ((EditText) login.findViewById(R.id.gameCodeEditText)).setText(identifier);
        login.findViewById(R.id.btnNext).performClick();
        return (JoinActivity) start(nextStarted(login));
    }

    /** Signs in, types the tribe PIN (if the join asks for one) and follows the tutorial to the main menu. */
    public static MainMenuActivity join(String identifier, String pin) throws Exception {
        Activity screen = signIn(identifier);
        if (pin != null) {
            ShadowLooper.idleMainLooper();
            ((EditText) screen.findViewById(R.id.txt_pin_entry)).setText(pin);
        }
        return toMainMenu(screen);
    }

    /** Signs in as player1 and taps "become captain" on the PIN screen (the stand-in gives a tribe without one). */
    public static MainMenuActivity joinAsCaptain() throws Exception {
        Activity screen = signIn(PLAYER);
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.captainButton).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        return toMainMenu(screen);
    }

    /** From the joining screen: follows the tutorial (if shown) to the started main menu. */
    private static MainMenuActivity toMainMenu(Activity screen) throws Exception {
        screen = start(nextStarted(screen));
        if (screen instanceof TutorialActivity) {
            ViewPager pager = screen.findViewById(R.id.tutorialPager);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            ShadowLooper.idleMainLooper();
            screen.findViewById(R.id.doneButton).performClick();
            screen = start(nextStarted(screen));
        }
        return (MainMenuActivity) screen;
    }

    public static Intent launchIntent() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Creates, starts and resumes the screen the intent names, as the app's own startActivity would. */
    public static Activity start(Intent intent) throws Exception {
        Activity a = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** Waits (running the main looper) for the screen to start another one, and returns its intent. */
    public static Intent nextStarted(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        try {
            waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, "");
        } catch (AssertionError e) {
            throw new AssertionError(from.getClass().getSimpleName() + " opened no screen; it shows:\n"
                    + texts(from.getWindow().getDecorView()));
        }
        return next[0];
    }

    /** Polls the condition for up to 30 s while running the main looper; fails with the visible texts. */
    public static void waitUntil(Callable<Boolean> condition, String failure) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(failure);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** The texts shown under a view (for assertions on alerts and screens). */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                sb.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    sb.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return sb.toString();
    }

    /** The players the stand-in holds (what the joins sent it), by server id. */
    @SuppressWarnings("unchecked")
    public static Map<Integer, JsonObject> serverPlayers() throws Exception {
        Field players = GameServer.class.getDeclaredField("players");
        players.setAccessible(true);
        return (Map<Integer, JsonObject>) players.get(StandIn.startForApp());
    }

    /** A player as the stand-in's stream (read with this access token) lists it. */
    public static JsonObject serverPlayer(String token, int id) throws Exception {
        for (JsonElement p : QueueDriver.stream(token).getAsJsonArray("players")) {
            if (p.getAsJsonObject().get("id").getAsInt() == id) {
                return p.getAsJsonObject();
            }
        }
        throw new AssertionError("player " + id + " not on the server");
    }

    /** What the stand-in answers a GET from the device with this access token. */
    public static JsonObject get(String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("ixbeza.api") + path).openConnection();
        c.setRequestProperty("Access-Token", token);
        return answer(c);
    }

    /** Posts the JSON to the stand-in (as another device would); it must answer 200: its answer. */
    public static JsonObject post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("ixbeza.api") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        return answer(c);
    }

    private static JsonObject answer(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** A team that joined from another device: its token and server id. */
    public static final class Team {
        public final String token;
        public final int id;

        Team(String token, int id) {
            this.token = token;
            this.id = id;
        }

        /** The events the team's stream carries so far. */
        public List<JsonObject> events() throws Exception {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : QueueDriver.stream(token).getAsJsonArray("events")) {
                list.add(e.getAsJsonObject());
            }
            return list;
        }

        /** The first event of the verb the team's stream carries, or null. */
        public JsonObject event(String verb) throws Exception {
            for (JsonObject e : events()) {
                if (verb.equals(e.get("verb").getAsString())) {
                    return e;
                }
            }
            return null;
        }

        public int points() throws Exception {
            return serverPlayer(token, id).get("points").getAsInt();
        }
    }

    /** A team joins the sample game from another device with the tribe PIN. */
    public static Team joinTeam(String name, String tribePin) throws Exception {
        JsonObject o = post("/api/game/join", "{\"id\":\"164\",\"device_identifier\":\"device-" + name + "\",\"player\":{\"name\":\"" + name
                + "\",\"tribe_id\":\"" + tribePin + "\"}}");
        return new Team(o.get("auth_token").getAsString(), o.get("game_user_id").getAsInt());
    }

    /** Location granted, as a player's device would have it. */
    public static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /** The device is here now, as Android's LocationManager reports it. */
    public static void moveTo(Context context, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }
}
