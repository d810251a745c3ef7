/*
 * Plays the sample game's live task between the app and another team's device, which is a plain
 * Ably client on the same tribe channel. joinTribe prepares both sides and waits for the app's
 * realtime connection. Each test then opens the task from the task list, drives it by publishing
 * messages as Blue, and uses Device.await to wait for the app's own messages on the channel. The
 * tests cover the lobby, host choice and hand-over, moving the task on, answers, history replayed
 * after a reconnect, refusal without a connection, and the host leaving after two minutes alone.
 * Robolectric's main looper only runs when asked, so steps either idle it or poll with
 * Journeys.waitUntil.
 */
package uk.co.ixbeza.app.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;
import static uk.co.ixbeza.app.ui.steps.TaskActivityTest.on;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import io.ably.lib.realtime.AblyRealtime;
import io.ably.lib.realtime.Channel;
import io.ably.lib.realtime.ChannelState;
import io.ably.lib.rest.Auth;
import io.ably.lib.types.ClientOptions;
import io.ably.lib.types.Message;
import io.ably.lib.util.JsonUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.services.QueueDriver;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.ui.navdraweroptions.TaskList;
import uk.co.ixbeza.app.ui.steps.CorrectFragment;
import uk.co.ixbeza.app.ui.steps.PresentationFragment;
import uk.co.ixbeza.app.ui.steps.QuestionFragment;
import uk.co.ixbeza.app.ui.steps.TaskActivity;
import uk.co.ixbeza.app.utils.StringTranslator;

/** Job 14: the sample game's live task (group 2008, task 2113, host-driven) against the realtime stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveTaskTest {
    private Context context;
    private MainMenuActivity main;
    private Device blue;
    /**
     * The app player's server id; it is the client id of the app's channel messages, which await
     * filters on.
     */
    private int me;

    /**
     * Blue team (and, if asked, Green team, which never opens the task) join tribe 1 on other devices; the app joins
     * as Red team, and its stream poll brings it the other teams and connects it to the realtime service.
     */
    private void joinTribe(boolean greenToo) throws Exception {
        context = AppHost.start();
        // Endless animations would run the looper's clock on, past the host's 120 s wait for players.
        ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
        // Blue joins before the app so that the app's first stream poll already includes it.
        blue = new Device("Blue");
        blue.joinGame();
        if (greenToo) {
            new Device("Green").joinGame();
        }
        main = Journeys.joinAsPlayer();
        // pollStream waits until the stored stream response changes, so the app's player and the
        // other teams are loaded before the id is read.
        QueueDriver.pollStream(context);
        me = GameManager.getInstance(context).getCurrentPlayer().getServerId();
        // Blue connects once the app is joined; both then share the channel, where Blue records
        // every message and presence change.
        blue.connect();
        Journeys.waitUntil(RealtimeSessionManager.getInstance(context)::isConnected,
                "the app did not connect to the realtime service");
    }

    /** Taps the live task in the task list and starts the task screen it opens. */
    private TaskActivity openLiveTask() throws Exception {
        // TaskList.opened gives the intent of the screen the tap started, which is then started
        // here.
        TaskList.tapTask(main, 2008, 2113);
        return (TaskActivity) Journeys.start(TaskList.opened(main).intent);
    }

    private void blueJoinsTask(boolean asHost) throws Exception {
        // Announces Blue on the live task with the current time in seconds; publish adds Blue's
        // game_user id and name.
        blue.publish("live_task_joined", JsonUtils.object().add("id", 2113)
                .add("start_time", System.currentTimeMillis() / 1000).add("is_host", asHost));
    }

    /**
     * The app counts as host only while it has a current realtime task whose task names the
     * current player as host; with no task this is false.
     */
    private boolean appIsHost() {
        RealtimeSessionManager rt = RealtimeSessionManager.getInstance(context);
        return rt.getCurrentRealtimeTask() != null && rt.getCurrentRealtimeTask().getTask()
                .isHost(GameManager.getInstance(context).getCurrentPlayer(), rt);
    }

    @After
    public void closeBlue() {
        // A test that fails before connecting leaves blue or its client null, so both are checked
        // before closing.
        if (blue != null && blue.ably != null) {
            blue.ably.close();
        }
    }

    @Test
    public void hostStartsTheTaskAndSeesTheSecondPlayerInTheLobby() throws Exception {
        joinTribe(true);
        TaskActivity task = openLiveTask();
        LivePromptFragment lobby = on(task, LivePromptFragment.class);
        // await returns the app's latest live_task_joined message; alone in the lobby, the app
        // claims the host role.
        JsonObject joined = (JsonObject) blue.await("live_task_joined", me).data;
        assertEquals(2113, joined.get("id").getAsInt());
        assertTrue(joined.get("is_host").getAsBoolean());
        assertTrue(appIsHost());
        String shown = Journeys.texts(lobby.requireView());
        // The lobby lists the app's team but not Blue, which has not joined the task yet.
        assertTrue(shown, shown.contains("Red team") && !shown.contains("Blue"));
        // Start stays disabled while the host is alone in the lobby.
        assertFalse(lobby.requireView().findViewById(R.id.btnOkay).isEnabled());

        blueJoinsTask(false);
        Journeys.waitUntil(() -> Journeys.texts(lobby.requireView()).contains("Blue"), "Blue is not in the lobby");
        shown = Journeys.texts(lobby.requireView());
        // Teams are listed in the order they joined: Red team first, then Blue.
        assertTrue(shown, shown.indexOf("Red team") < shown.indexOf("Blue"));
        // Green team has not come, so the host starts by hand and confirms going on without it.
        lobby.requireView().findViewById(R.id.btnOkay).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog missing = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the dialog confirms starting with a team missing and publishes
        // live_task_progressed with force_progression true.
        missing.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JsonObject progressed = (JsonObject) blue.await("live_task_progressed", me).data;
        assertEquals(3020, progressed.get("id").getAsInt());
        assertTrue(progressed.get("force_progression").getAsBoolean());
        // Starting the task also makes the host publish a host hand-over.
        blue.await("live_task_host_reassigned", me);
        // The countdown only advances when the looper's clock is moved, which afterCountdown does.
        afterCountdown(task, PresentationFragment.class);
    }

    @Test
    public void hostMovesTheTaskOnAndBothSeeProgressAndAnswers() throws Exception {
        joinTribe(false);
        TaskActivity task = openLiveTask();
        on(task, LivePromptFragment.class);
        blueJoinsTask(false);
        // Everyone in the tribe is in: the host starts at once and hands the host role to one of the players.
        JsonObject reassigned = (JsonObject) blue.await("live_task_host_reassigned", me).data;
        // The host may hand the role to either player, so the test follows both branches depending
        // on whether the app became the new host.
        boolean appHosts = reassigned.getAsJsonObject("game_user").get("id").getAsInt() == me;
        PresentationFragment presentation = afterCountdown(task, PresentationFragment.class);
        // The hand-over reaches the app's session through the channel, so appIsHost is polled
        // until it matches.
        Journeys.waitUntil(() -> appIsHost() == appHosts, "the host role did not pass on");
        if (appHosts) {
            // Only the host sees Continue, and tapping it publishes the move to the next step.
            tap(presentation, R.id.btnContinue);
            assertEquals(3020, ((JsonObject) blue.await("live_task_progressed", me).data).get("id").getAsInt() );
        } else {
            // For a non-host the Continue button is gone, so Blue, as host, publishes the progress
            // instead.
            assertEquals(View.GONE, presentation.requireView().findViewById(R.id.btnContinue).getVisibility());
            blue.publish("live_task_progressed", JsonUtils.object().add("id", 3020).add("force_progression", false));
        }
        QuestionFragment question = on(task, QuestionFragment.class);
        if (appHosts) {
            RadioGroup options = question.requireView().findViewById(R.id.mc_radio_group);
            // Confirming the first option publishes the answers array and the correct flag checked
            // below.
            options.getChildAt(0).performClick();
            tap(question, R.id.btnConfirm);
            JsonObject answered = (JsonObject) blue.await("live_task_answered", me).data;
            assertEquals("[\"Deer\"]", answered.get("answers").toString());
            assertTrue(answered.get("correct").getAsBoolean());
        } else {
            // Blue's answer carries the same fields the app publishes, and the app must record it
            // in realtimeResponses under Blue's id.
            blue.publish("live_task_answered", JsonUtils.object().add("id", 3021).add("answers", answers("Deer"))
                    .add("pretty_answers", answers("Deer")).add("attempts", 1).add("correct", true)
                    .add("skipped", false).add("has_another_attempt", false));
            Journeys.waitUntil(() -> task.realtimeResponses.stream().anyMatch(r -> r.getPlayerId() == blue.id
                    && r.getAnswers().equals(List.of("Deer")) && r.getCorrect()), "Blue's answer did not reach the app");
            // Blue, as host, then moves past the question, which brings the app to the
            // correct-answer screen.
            blue.publish("live_task_progressed", JsonUtils.object().add("id", 3021).add("force_progression", false));
        }
        on(task, CorrectFragment.class);
    }

    @Test
    public void hostLeavesAndTheHostRolePassesOn() throws Exception {
        joinTribe(false);
        // Blue joins as host before the app opens the task, so the app arrives as a plain player.
        blueJoinsTask(true);
        // The app must register Blue's task as asked before it opens the task.
        Journeys.waitUntil(() -> RealtimeSessionManager.getInstance(context).getSessionStatus()
                == RealtimeSessionManager.TaskSession.TaskSessionAsked, "Blue's live task did not reach the app");
        TaskActivity task = openLiveTask();
        LivePromptFragment lobby = on(task, LivePromptFragment.class);
        // The app's own join message must not claim the host role.
        assertFalse(((JsonObject) blue.await("live_task_joined", me).data).get("is_host").getAsBoolean());
        String shown = Journeys.texts(lobby.requireView());
        // Blue, which joined first, is listed before Red team.
        assertTrue(shown, shown.indexOf("Blue") >= 0 && shown.indexOf("Blue") < shown.indexOf("Red team"));
        assertFalse(appIsHost());

        // Blue leaves the task as the app does: a leave message, then it leaves the channel's presence.
        blue.publish("live_task_left", JsonUtils.object().add("id", 2113));
        blue.channel.presence.leave(null);
        // With the host gone from presence, the role passes to the app, which must then announce
        // itself exactly once with is_host true.
        Journeys.waitUntil(this::appIsHost, "the host role did not pass to the app");
        Journeys.waitUntil(() -> blue.seen.stream().filter(m -> m.name.equals("live_task_joined")
                && m.clientId.equals(String.valueOf(me)) && ((JsonObject) m.data).get("is_host").getAsBoolean()).count() == 1,
                "the app did not announce itself as host");
        // Blue's leave message also removes it from the lobby.
        Journeys.waitUntil(() -> !Journeys.texts(lobby.requireView()).contains("Blue"), "Blue is still in the lobby");
    }

    @Test
    public void reconnectReplaysHistoryWithoutApplyingAMessageTwice() throws Exception {
        joinTribe(true);
        // A copy-on-write list lets the waiting checks read the events while the receiver appends
        // to it.
        List<String> events = new CopyOnWriteArrayList<>();
        IntentFilter filter = new IntentFilter("uk.co.ixbeza.app.RECEIVED_JOIN_EVENT");
        filter.addAction("uk.co.ixbeza.app.RECEIVED_PROGRESS_EVENT");
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Only the suffix after RECEIVED_ is kept, so entries read JOIN_EVENT or
                // PROGRESS_EVENT.
                events.add(intent.getAction().replace("uk.co.ixbeza.app.RECEIVED_", ""));
            }
        }, filter);
        TaskActivity task = openLiveTask();
        LivePromptFragment lobby = on(task, LivePromptFragment.class);
        blueJoinsTask(false);
        Journeys.waitUntil(() -> Journeys.texts(lobby.requireView()).contains("Blue"), "Blue is not in the lobby");
        blue.publish("live_task_progressed", JsonUtils.object().add("id", 3020).add("force_progression", false));
        Journeys.waitUntil(() -> events.contains("PROGRESS_EVENT"), "Blue's progress did not reach the app");
        // A copy of the events before the reconnect; it must equal the list afterwards, showing
        // that no replayed message was applied again.
        List<String> before = new ArrayList<>(events);

        // The app loses the network for a moment: Ably resumes the connection and attaches the channel again, which
        // replays its history before entering the channel's presence again.
        network(false);
        network(true);
        // Blue logs the app's client id on each presence change; at least three entries is taken
        // as the app having entered presence again after reattaching.
        Journeys.waitUntil(() -> blue.presence.stream().filter(String.valueOf(me)::equals).count() >= 3,
                "the app did not attach the channel again");
        ShadowLooper.idleMainLooper();
        assertEquals(before, events);
        // Blue appears once in progressedPlayerIds even though its progress message was replayed.
        assertEquals(List.of(blue.id), task.progressedPlayerIds);
        assertTrue(appIsHost());
        String shown = Journeys.texts(lobby.requireView());
        assertTrue(shown, shown.contains("Red team") && shown.contains("Blue"));
    }

    @Test
    public void liveTaskWaitsForTheRealtimeConnection() throws Exception {
        context = AppHost.start();
        main = Journeys.joinAsPlayer();
        // No stream poll has joined the realtime session yet: the task list refuses the live task.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the main menu opened before
        }
        TaskList.tapTask(main, 2008, 2113);
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        // The expected text is read through the app's translator with the same resource and key,
        // so the check follows whatever language is active.
        assertEquals(StringTranslator.getInstance(context).localizedStringForKey(R.string.live_gameplay_error_offline_message,
                "live_gameplay_error_offline_message", (Object[]) null),
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void hostAloneForTwoMinutesLeavesTheTask() throws Exception {
        joinTribe(false);
        TaskActivity task = openLiveTask();
        on(task, LivePromptFragment.class);
        blue.await("live_task_joined", me);
        // Moving the looper's clock 121 s passes the host's 120 s wait for players, after which
        // the screen finishes and publishes live_task_left.
        ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
        assertTrue(task.isFinishing());
        blue.await("live_task_left", me);
        // Leaving also clears the session's current realtime task.
        assertEquals(null, RealtimeSessionManager.getInstance(context).getCurrentRealtimeTask());
    }

    // ---- helpers

    /** The device loses or regains its network, as Android tells the apps that listen. */
    private static void network(boolean up) {
        // Sets the connectivity shadow's active network, then sends the connectivity broadcast;
        // going down means no network info and EXTRA_NO_CONNECTIVITY set to true.
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !up));
        // Broadcast receivers run on the main looper, so it is idled to deliver the change.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds a JSON array of strings, in the form live_task_answered carries its answers.
     */
    private static JsonArray answers(String... answers) {
        JsonArray a = new JsonArray();
        for (String answer : answers) {
            a.add(answer);
        }
        return a;
    }

    /** Lets the screen's countdown run (the looper's clock stands still otherwise) until it shows the fragment. */
    static <T extends Fragment> T afterCountdown(TaskActivity task, Class<T> type) throws Exception {
        // At most ten rounds, each sleeping 100 ms for background work and moving the clock one
        // second, so up to ten countdown seconds pass; the fragment is then handed to
        // TaskActivityTest's on.
        for (int i = 0; i < 10 && !type.isInstance(task.getSupportFragmentManager().findFragmentById(R.id.step_container)); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        return on(task, type);
    }

    /**
     * Clicks a view in the fragment, then runs the looper so the work the click posts completes.
     */
    static void tap(Fragment f, int id) {
        f.requireView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Another team's device in tribe 1: a plain Ably client with a token the stand-in issues for it. */
    static final class Device {
        /**
         * The team name, used when joining and as the game_user name in every message this device
         * publishes.
         */
        final String name;
        /**
         * Set by joinGame: the access token the server issued for this team, used to fetch
         * realtime tokens.
         */
        String token;
        int id;
        AblyRealtime ably;
        Channel channel;
        /**
         * Every channel message and the client id of every presence change are recorded;
         * copy-on-write lists let tests read them while the client's callbacks append.
         */
        final List<Message> seen = new CopyOnWriteArrayList<>();
        final List<String> presence = new CopyOnWriteArrayList<>(); // presence messages' client ids

        Device(String name) {
            this.name = name;
        }

        void joinGame() throws Exception {
            // Joins tribe 1 with PIN 1111, the same PIN the app's own join uses.
            Journeys.Team team = Journeys.joinTeam(name, "1111");
            token = team.token;
            id = team.id;
        }

        void connect() throws Exception {
            ClientOptions options = new ClientOptions();
            // Realtime and REST hosts and the port come from system properties; TLS and the binary
            // protocol are turned off, so plain JSON is exchanged.
            options.realtimeHost = options.restHost = System.getProperty("ixbeza.realtime.host");
            options.port = Integer.getInteger("ixbeza.realtime.port");
            options.tls = false;
            options.useBinaryProtocol = false;
            // Ably calls this whenever it needs a token: the callback fetches a signed token
            // request from the game's realtime_token endpoint with the team's access token and
            // copies each field across.
            options.authCallback = params -> {
                try {
                    JsonObject t = Journeys.get("/api/games/164/realtime_token", token);
                    Auth.TokenRequest request = new Auth.TokenRequest();
                    request.clientId = t.get("client_id").getAsString();
                    request.capability = t.get("capability").getAsString();
                    request.timestamp = t.get("timestamp").getAsLong();
                    request.ttl = t.get("ttl").getAsLong();
                    request.keyName = t.get("key_name").getAsString();
                    request.nonce = t.get("nonce").getAsString();
                    request.mac = t.get("mac").getAsString();
                    return request;
                } catch (Exception e) {
                    // A failed request is wrapped in an unchecked exception, so it surfaces
                    // through Ably's authentication.
                    throw new RuntimeException(e);
                }
            };
            ably = new AblyRealtime(options);
            channel = ably.channels.get("wg:tribe-11");
            // Both subscriptions are made before attaching, so nothing sent once the channel is
            // attached is missed.
            channel.subscribe(seen::add);
            channel.presence.subscribe(m -> presence.add(m.clientId));
            channel.attach();
            // Presence is entered only after the channel reports attached.
            Journeys.waitUntil(() -> channel.state == ChannelState.attached, name + " did not attach");
            channel.presence.enter(null, null);
        }

        void publish(String event, JsonUtils.JsonUtilsObject data) throws Exception {
            // Every message carries Blue's game_user id and name, which the app checks to tell who
            // sent it, such as Blue's answer in realtimeResponses.
            channel.publish(event, data.add("game_user", JsonUtils.object().add("id", id).add("name", name)).toJson());
        }

        /** The last message of this name that the given player published on the channel. */
        Message await(String event, int from) throws Exception {
            // A one-element array lets the lambda store its find; the loop keeps the last match,
            // so the latest message of that name wins.
            Message[] found = new Message[1];
            Journeys.waitUntil(() -> {
                for (Message m : seen) {
                    if (m.name.equals(event) && m.clientId.equals(String.valueOf(from))) {
                        found[0] = m;
                    }
                }
                return found[0] != null;
            }, name + " saw no " + event + " from " + from + ": " + seen);
            return found[0];
        }
    }
}
