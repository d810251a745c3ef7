package uk.co.ixbeza.app.ui.navdraweroptions;

import static uk.co.ixbeza.app.Journeys.waitUntil;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.SettingsAdapter;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.services.GameStreamService;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;

/** The GM tests' other device (a team on the stand-in) and the steps they share. */
final class GmSupport {
    private GmSupport() {
    }

    /** A team that joined from another device: its token and server id. */
    static final class Team {
        final String token;
        final int id;

        Team(String token, int id) {
            this.token = token;
            this.id = id;
        }

        /** The events the team's stream carries so far. */
        List<JsonObject> events() throws Exception {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : stream().getAsJsonObject("data").getAsJsonArray("events")) {
                list.add(e.getAsJsonObject());
            }
            return list;
        }

        /** The first event of the verb the team's stream carries, or null. */
        JsonObject event(String verb) throws Exception {
            for (JsonObject e : events()) {
                if (verb.equals(e.get("verb").getAsString())) {
                    return e;
                }
            }
            return null;
        }

        int points() throws Exception {
            for (JsonElement p : stream().getAsJsonObject("data").getAsJsonArray("players")) {
                if (p.getAsJsonObject().get("id").getAsInt() == id) {
                    return p.getAsJsonObject().get("points").getAsInt();
                }
            }
            throw new AssertionError("team not on the server");
        }

        private JsonObject stream() throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("ixbeza.api") + "/api/stream?game_id=164")
                    .openConnection();
            c.setRequestProperty("Access-Token", token);
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
    }

    /** A team joins the sample game from another device with the tribe PIN. */
    static Team joinTeam(String name, String tribePin) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("ixbeza.api") + "/api/game/join").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"id\":\"164\",\"device_identifier\":\"device-" + name + "\",\"player\":{\"name\":\"" + name
                    + "\",\"tribe_id\":\"" + tribePin + "\"}}").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject o = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            return new Team(o.get("auth_token").getAsString(), o.get("game_user_id").getAsInt());
        }
    }

    /** One poll of the game stream, as GameStreamService's work runs it on this device. */
    static void pollStream(Context context) throws Exception {
        GameManager gm = GameManager.getInstance(context);
        String before = gm.getLastStreamResponse();
        GameStreamService service = Robolectric.buildService(GameStreamService.class).create().get();
        Method work = GameStreamService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent());
        waitUntil(() -> gm.getLastStreamResponse() != null && !gm.getLastStreamResponse().equals(before),
                "the stream poll did not finish");
        ShadowLooper.idleMainLooper();
    }

    /** The system's part after a screen finishes: pause, stop and destroy it. */
    static void close(Activity activity) {
        Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
        ShadowLooper.idleMainLooper();
    }

    /** Taps the drawer item with this tag, as a user does. */
    static void openDrawerItem(MainMenuActivity main, String tag) {
        ListView list = main.findViewById(R.id.nav_drawer_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (tag.equals(String.valueOf(row.getTag(R.id.type)))) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no drawer item " + tag);
    }

    /** The labels the GM actions list shows now. */
    static List<String> rows(RecyclerView list) {
        List<String> labels = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = cast(list.getAdapter());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            labels.add(((SettingsAdapter.ViewHolder) bind(list, adapter, i)).name.getText().toString());
        }
        return labels;
    }

    /** Taps the row of the GM actions list that shows this label. */
    static void tapRow(RecyclerView list, String label) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = cast(list.getAdapter());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            SettingsAdapter.ViewHolder holder = (SettingsAdapter.ViewHolder) bind(list, adapter, i);
            if (holder.name.getText().toString().equals(label)) {
                holder.wrapper.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + label + " in " + rows(list));
    }

    private static RecyclerView.ViewHolder bind(RecyclerView list, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int i) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder;
    }

    @SuppressWarnings("unchecked")
    private static RecyclerView.Adapter<RecyclerView.ViewHolder> cast(RecyclerView.Adapter<?> adapter) {
        return (RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter;
    }
}
