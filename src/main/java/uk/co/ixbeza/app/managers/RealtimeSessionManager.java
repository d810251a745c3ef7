/*
 * Keeps one live session per app process on an Ably channel for the current game or the player's
 * tribe, and turns channel traffic into local broadcasts. join builds a client that gets token
 * requests from the server and subscribes to messages and presence. On each attach it replays up
 * to 500 past messages and presence events in timestamp order, then enters presence and activates
 * push. The public publish methods send join, host-reassign, step-start, progress, answer and
 * leave messages. processEvent routes incoming ones to handlers that update currentRealtimeTask,
 * its player list, its host and sessionStatus; stop tears everything down, while clearTask resets
 * only task state.
 */
package uk.co.ixbeza.app.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import io.ably.lib.realtime.AblyRealtime;
import io.ably.lib.realtime.Channel;
import io.ably.lib.realtime.ChannelEvent;
import io.ably.lib.realtime.ChannelStateListener;
import io.ably.lib.realtime.CompletionListener;
import io.ably.lib.realtime.ConnectionStateListener;
import io.ably.lib.realtime.Presence;
import io.ably.lib.rest.Auth;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.BaseMessage;
import io.ably.lib.types.ClientOptions;
import io.ably.lib.types.ErrorInfo;
import io.ably.lib.types.Message;
import io.ably.lib.types.PaginatedResult;
import io.ably.lib.types.MessageExtras;
import io.ably.lib.types.Param;
import io.ably.lib.types.PresenceMessage;
import io.ably.lib.util.IntentUtils;
import io.ably.lib.util.JsonUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Random;

import retrofit2.Call;

import uk.co.ixbeza.app.BuildConfig;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.DatabaseHelper;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.RealtimeResponse;
import uk.co.ixbeza.app.data.network.models.RealtimeTask;
import uk.co.ixbeza.app.data.network.models.RealtimeTokenResponse;
import uk.co.ixbeza.app.services.WGFirebaseMessagingService;
import uk.co.ixbeza.app.utils.StringTranslator;

/**
 * All state lives in the one instance from getInstance and is shared by the connection, channel
 * and presence callbacks and the host-expiry timer.
 */
public class RealtimeSessionManager {
    private static RealtimeSessionManager instance;
    /**
     * Replaced on each join; stop removes its connection listeners and closes it.
     */
    private AblyRealtime realtime = null;
    private Channel channel = null;
    /**
     * True only while the Ably connection is in the connected state; join returns early while it
     * is set, so a second join has no effect until a disconnect or stop.
     */
    private boolean connected = false;
    private static final String TAG = "RealtimeSessionManager";
    /**
     * Each change is announced with a SESSION_STATUS broadcast that carries no extras, so the
     * value is read through getSessionStatus().
     */
    private TaskSession sessionStatus = TaskSession.TaskSessionNone;
    /**
     * Application context, so the singleton does not hold on to an Activity.
     */
    private Context context;
    private ConnectionStatus connectionStatus = ConnectionStatus.Disconnected;
    /**
     * The live task this device is tracking, with its players and host; null when no live task is
     * pending.
     */
    private RealtimeTask currentRealtimeTask = null;
    /**
     * Ids of channel messages already handled. History is replayed on every attach and can repeat
     * messages that were also delivered live; this list makes each id pass through processEvent at
     * most once.
     */
    private ArrayList<String> parsedIds = new ArrayList<>();
    /**
     * True only while join replays history. While set, leaveTask publishes nothing and the last*
     * fields below are not overwritten, so replayed events update state without sending new
     * messages.
     */
    public boolean lookahead;

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that first
     * calls getInstance.
     */
    private Handler liveTaskHandler = new Handler();
    /**
     * Pending host-expiry task, or null; kept so it can be removed from the handler.
     */
    private Runnable liveTaskRunnable;

    /**
     * Latest progress and host-reassign data from live, not replayed, events; stop and clearTask
     * reset these to null.
     */
    public RealtimeResponse lastProgressResponse = null;
    public Integer lastReassignResponsePlayerId = null;
    public Integer lastReassignResponseLiveTaskId = null;

    public static final String fRefreshLiveView = "refresh_live_view";
    public static final String fProceedLiveView = "proceed_live_view";
    public static final String fHostLeft = "host_left";
    public static final String fUpdatePlayerList = "update_player_list";
    public static final String fUpdateLiveAnswerView = "update_live_answer_view";
    public static final String fLiveProgress = "live_progress";
    public static final String fRefreshLiveText = "refresh_live_text";
    public static final String fRefreshSubmitButton = "refresh_submit_button";
    public static final String fProgressSubmitted = "progress_submitted";

    /**
     * Message names used on the channel, both when publishing and when routing in processEvent.
     */
    private static final String kActionKeyJoined = "live_task_joined";
    private static final String kActionKeyHostReassigned = "live_task_host_reassigned";
    private static final String kActionKeyStartedStep = "live_task_started";
    private static final String kActionKeyProgressedStep = "live_task_progressed";
    private static final String kActionKeyAnsweredStep = "live_task_answered";
    private static final String kActionKeyLeft = "live_task_left";

    /**
     * Lifetime of a host request: startOrJoinLiveTask posts the expiry after 120 * 1000 = 120000
     * ms.
     */
    private static final int kExpiryInSeconds = 120;

    private RealtimeSessionManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Creates the instance on the first call, preferring the application context; later calls
     * ignore the context passed in. Every call also sets http.keepAlive to false, which turns off
     * connection reuse for the JDK's HttpURLConnection in this process.
     */
    public static synchronized RealtimeSessionManager getInstance(Context context) {
        if (instance == null) {
            if (context.getApplicationContext() != null)
                instance = new RealtimeSessionManager(context.getApplicationContext());
            else
                instance = new RealtimeSessionManager(context);
        }
        System.setProperty("http.keepAlive", "false");
        return instance;
    }

    private static GameManager getGameManager(Context context) {
        return GameManager.getInstance(context);
    }

    public RealtimeTask getCurrentRealtimeTask() {
        return currentRealtimeTask;
    }

    public boolean isConnected() {
        return connected;
    }

    public TaskSession getSessionStatus() {
        return sessionStatus;
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    /**
     * Connects to Ably and attaches to the live channel. Does nothing when the current game has
     * live gameplay off or the connection is already up. getCurrentGame() must be non-null,
     * because its server id is read before either check.
     */
    public void join(Context context, Player player) {
        GameManager gameManager = getGameManager(context);
        String gameId = String.valueOf(gameManager.getCurrentGame().getServerId());
        if (!gameManager.getCurrentGame().getLiveGameplay()) {
            return;
        }
        if (connected) {
            return;
        }
        // The receiver handles the result of push activation and incoming push notices; stop
        // unregisters it.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(pushReceiver, new IntentFilter("io.ably.broadcast.PUSH_ACTIVATE"));
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(pushReceiver, new IntentFilter(WGFirebaseMessagingService.PUSH_NOTIFICATION_ACTION));

        // The player's access token authorises the server call that issues Ably token requests.
        String user_token = gameManager.getCurrentPlayer().getAccessToken();

        // Built once but never run directly; the auth callback below executes clones of it.
        final Call call = RESTClient.getClient().create(RESTService.class).requestRealtime(gameId, user_token);
        ClientOptions options = new ClientOptions();
        // With a custom host in BuildConfig, realtime and REST traffic both go to that host and
        // port over plain connections, using JSON instead of the binary protocol.
        if (BuildConfig.REALTIME_HOST != null) {
            options.realtimeHost = BuildConfig.REALTIME_HOST;
            options.restHost = BuildConfig.REALTIME_HOST;
            options.port = BuildConfig.REALTIME_PORT;
            options.tls = false;
            options.useBinaryProtocol = false;
        }
        // Ably calls this whenever it needs a token, on first connect and when the token expires.
        // The server's response is copied field by field into a signed TokenRequest, which the
        // library exchanges for a token. A null body or an IOException returns null.
        options.authCallback = new Auth.TokenCallback() {
            @Override
            public Object getTokenRequest(Auth.TokenParams params) throws AblyException {
                try {
                    // A Retrofit call runs only once, so each token request uses a fresh copy
                    RealtimeTokenResponse tokenDetails = (RealtimeTokenResponse) call.clone().execute().body();
                    if (tokenDetails == null)
                        return null;
                    Auth.TokenRequest tr = new Auth.TokenRequest();
                    tr.clientId = tokenDetails.getClientId();
                    tr.capability = tokenDetails.getCapability();
                    tr.timestamp = tokenDetails.getTimestamp();
                    tr.ttl = tokenDetails.getTtl();
                    tr.keyName = tokenDetails.getKeyName();
                    tr.nonce = tokenDetails.getNonce();
                    tr.mac = tokenDetails.getMac();
                    return tr;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

        };
        try {
            // Listeners are removed before the old client closes, so its closing and closed state
            // changes cannot overwrite the status set by the new client.
            if (realtime != null) {
                realtime.connection.off();
                realtime.close();
            }
            realtime = new AblyRealtime(options);
            realtime.setAndroidContext(context);
            // Maps Ably states to ConnectionStatus. connected becomes Connected; disconnected and
            // suspended, where the library keeps retrying, become Reconnecting; every other state,
            // including connecting, closed and failed, becomes Disconnected.
            realtime.connection.on(new ConnectionStateListener() {
                @Override
                public void onConnectionStateChanged(ConnectionStateChange state) {
                    switch (state.current) {
                        case connected:
                            connected = true;
                            connectionStatus = ConnectionStatus.Connected;
                            LocalBroadcastManager.getInstance(context)
                                    .sendBroadcast(new Intent("uk.co.ixbeza.app.CONNECTION_STATUS"));
                            break;
                        case disconnected:
                        case suspended:
                            connected = false;
                            connectionStatus = ConnectionStatus.Reconnecting;
                            LocalBroadcastManager.getInstance(context)
                                    .sendBroadcast(new Intent("uk.co.ixbeza.app.CONNECTION_STATUS"));
                            break;
                        default:
                            connected = false;
                            connectionStatus = ConnectionStatus.Disconnected;
                            LocalBroadcastManager.getInstance(context)
                                    .sendBroadcast(new Intent("uk.co.ixbeza.app.CONNECTION_STATUS"));
                            break;
                    }
                }
            });
        } catch (AblyException e) {
            e.printStackTrace();
        }

        // Tribe members share one channel per tribe, other players one per game. The version is
        // appended with no separator, so tribe 12 at version 3 gives wg:tribe-123.
        String channelName;
        if (player.getTribe() != null) {
            channelName = "wg:tribe-" + player.getTribe().getServerId() + gameManager.getCurrentGame().getVersion();
        } else {
            channelName = "wg:game-" + gameManager.getCurrentGame().getServerId() + gameManager.getCurrentGame().getVersion();
        }

        Log.d("WG", "CONNECTING TO CHANNEL: " + channelName);
        // The channel comes from the client just created, so the listeners below belong to this
        // connection only.
        channel = realtime.channels.get(channelName);
        // Clears any message listeners already on this channel object before adding the one below.
        channel.unsubscribe();
        try {
            channel.subscribe(new Channel.MessageListener() {
                @Override
                public void onMessage(Message message) {
                    Log.d("WG", "GOT MESSAGE ID FROM SUBSCRIBE: " + message.id);
                    processEvent(context, message);
                }
            });
            // Only leave and absent actions are handled. The clientId is the player's server id as
            // a string, which processLeaveEvent parses.
            channel.presence.subscribe(new Presence.PresenceListener() {
                @Override
                public void onPresenceMessage(PresenceMessage message) {
                    if (message.action == PresenceMessage.Action.leave ||
                            message.action == PresenceMessage.Action.absent) {
                        Log.d("WG", "leave event: " + message.clientId);
                        processLeaveEvent(context, message.clientId);
                    }
                }
            });
            // Runs on every attach, including re-attaches after a suspension, so history is
            // replayed each time and parsedIds stops messages from being handled twice.
            // untilAttach limits history to what came before this attach, with at most 500
            // messages and 500 presence events.
            channel.on(ChannelEvent.attached, new ChannelStateListener() {
                @Override
                public void onChannelStateChanged(ChannelStateChange stateChange) {
                    Log.d("WG", "CHANNEL STATE CHANGED: " + stateChange.current);
                    // messages received before attach
                    try {
                        Param[] p = new Param[]{new Param("untilAttach", "true"), new Param("limit", "500")};
                        PaginatedResult<Message> result = channel.history(p);
                        lookahead = true;
                        ArrayList<BaseMessage> bms = new ArrayList<>(Arrays.asList(result.items()));
                        bms.addAll(new ArrayList(Arrays.asList(channel.presence.history(p).items())));
                        // Messages and presence events are merged so joins and leaves apply in the
                        // order they happened. The sort is stable, so on equal timestamps messages
                        // stay ahead of presence events.
                        Collections.sort(bms, new MessageComparator());
                        for (BaseMessage base : bms) {
                            if (base instanceof PresenceMessage) {
                                if (((PresenceMessage) base).action == PresenceMessage.Action.leave ||
                                        ((PresenceMessage) base).action == PresenceMessage.Action.absent) {
                                    Log.d("WG", "leave event: " + base.clientId);
                                    processLeaveEvent(context, base.clientId);
                                }
                            } else {
                                processEvent(context, (Message) base);
                            }
                        }
                        lookahead = false;
                        // Presence is entered and push activated only after the replay. The
                        // activation result arrives in pushReceiver, which then calls
                        // subscribePush.
                        channel.presence.enter(null, null);
                        activatePush();
                    } catch (AblyException e) {
                        e.printStackTrace();
                    }
                }
            });
            channel.attach();
        } catch (AblyException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribes this device to push for the channel; pushReceiver calls it once activation has
     * succeeded.
     */
    private void subscribePush() {
        channel.push.subscribeClientAsync(new CompletionListener() {
            @Override
            public void onSuccess() {
                Log.d("WG", "Subscribed to push for the channel");
            }

            @Override
            public void onError(ErrorInfo reason) {
                Log.d("WG", "Error subscribing to push channel " + reason.message);
                Log.d("WG", "Visit link for more details: " + reason.href);
            }
        });
    }

    /**
     * Full teardown. Listeners come off the channel before the presence leave, so this device's
     * own leave is not processed; then the connection closes and all task state is reset, with
     * SESSION_STATUS and CONNECTION_STATUS broadcasts. Unregistering pushReceiver when it was
     * never registered is a no-op in LocalBroadcastManager.
     */
    public void stop() {
        if (channel != null) {
            channel.unsubscribe();
            channel.presence.unsubscribe();
            try {
                channel.presence.leave(null);
            } catch (AblyException e) {
                e.printStackTrace();
            }
            channel.off();
        }

        if (realtime != null) {
            realtime.connection.off();
            realtime.close();
            // The connection listener was just removed and will not report the close, so the flag
            // is cleared here.
            connected = false;
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(pushReceiver);

        liveTaskHandler.removeCallbacks(liveTaskRunnable);
        liveTaskRunnable = null;
        lastProgressResponse = null;
        lastReassignResponsePlayerId = null;
        lastReassignResponseLiveTaskId = null;
        currentRealtimeTask = null;
        sessionStatus = TaskSession.TaskSessionNone;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.SESSION_STATUS"));
        connectionStatus = ConnectionStatus.Disconnected;
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("uk.co.ixbeza.app.CONNECTION_STATUS"));
    }

    /**
     * Cancels the pending host-expiry task and leaves session state as it is; processJoinEvent
     * calls it when another player's host claim takes over.
     */
    public void clearTimer() {
        liveTaskHandler.removeCallbacks(liveTaskRunnable);
        liveTaskRunnable = null;
    }

    /**
     * Resets the live task without touching the channel or the connection. Host fields are cleared
     * on the object before the reference is dropped, so any other holder of the same RealtimeTask
     * sees no host. Called when the player list becomes empty.
     */
    public void clearTask() {
        if (currentRealtimeTask != null) {
            currentRealtimeTask.setHostPlayerID(null);
            currentRealtimeTask.setHostPlayerDate(null);
            currentRealtimeTask.setReassigned(false);
        }
        liveTaskHandler.removeCallbacks(liveTaskRunnable);
        liveTaskRunnable = null;
        lastProgressResponse = null;
        lastReassignResponsePlayerId = null;
        lastReassignResponseLiveTaskId = null;
        currentRealtimeTask = null;
        sessionStatus = TaskSession.TaskSessionNone;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.SESSION_STATUS"));
        connectionStatus = ConnectionStatus.Disconnected;
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("uk.co.ixbeza.app.CONNECTION_STATUS"));
    }

    /**
     * Requests or joins a live session for task. A caller that finds no recorded host becomes
     * host, dated now, sends a push notice and gets a 120 s expiry timer. The join message then
     * goes out, and this player is added to the task's list.
     */
    public void startOrJoinLiveTask(Task task) {
        liveTaskHandler.removeCallbacks(liveTaskRunnable);
        liveTaskRunnable = null;
        Player currentPlayer = getGameManager(context).getCurrentPlayer();
        RealtimeTask realtimeTask = (currentRealtimeTask != null) ? currentRealtimeTask : new RealtimeTask();
        realtimeTask.setTask(task);
        boolean shouldNotify = false;
        // With no host yet, this device claims the role; shouldNotify records that the push notice
        // must be sent.
        if (realtimeTask.getHostPlayerID() == null) {
            realtimeTask.setHostPlayerID(currentPlayer.getServerId());
            realtimeTask.setHostPlayerDate(new Date());
            shouldNotify = true;
        }

        if (realtimeTask.getHostPlayerID().equals(currentPlayer.getServerId())) {
            // Posted only on the host device. If the timer is not cleared within 120 s, the host
            // leaves, the session becomes Expired, and EXPIRED_EVENT carries the task's server id.
            liveTaskHandler.postDelayed(liveTaskRunnable = new Runnable() {
                @Override
                public void run() {
                    leaveTask(context, realtimeTask.getTask());
                    sessionStatus = TaskSession.TaskSessionExpired;
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.SESSION_STATUS"));
                    Intent intent = new Intent();
                    intent.putExtra("liveTaskId", realtimeTask.getTask().getServerId());
                    intent.setAction("uk.co.ixbeza.app.EXPIRED_EVENT");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }, kExpiryInSeconds * 1000);
            // Requested is announced now and replaced by Joined once the join message is published
            // below.
            sessionStatus = TaskSession.TaskSessionRequested;
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent("uk.co.ixbeza.app.SESSION_STATUS"));
        }

        try {
            // start_time is in seconds; processJoinEvent multiplies it by 1000 to compare host
            // claims. is_host tells other devices whether this join is a host claim.
            JsonUtils.JsonUtilsObject msg = JsonUtils.object().add("id", task.getServerId())
                    .add("start_time", System.currentTimeMillis() / 1000L)
                    .add("is_host", realtimeTask.getHostPlayerID().equals(currentPlayer.getServerId())).add("game_user",
                            JsonUtils.object().add("id", currentPlayer.getServerId()).add("name", currentPlayer.getName()));
            channel.publish(kActionKeyJoined, msg.toJson());
            if (shouldNotify) {
                // A message named Push with a push.notification extras payload asks Ably to
                // deliver a notification, with localized title and body, to push subscribers of
                // the channel.
                JsonUtils.JsonUtilsObject banner = JsonUtils.object().add("push", JsonUtils.object()
                        .add("notification", JsonUtils.object().add("title",
                                StringTranslator.getInstance(context).localizedStringForKey(R.string.live_prepare_header, "live_prepare_header", (Object[]) null))
                                .add("body", StringTranslator.getInstance(context).localizedStringForKey(R.string.start_live_task_message, "start_live_task_message", (Object[]) null))
                        ));
                Message message = new Message();
                message.name = "Push";
                message.extras = new MessageExtras(banner.toJson());
                channel.publish(message);
            }
            // Reached only if publishing succeeded; on an AblyException these steps are skipped
            // and currentRealtimeTask keeps its previous value.
            currentRealtimeTask = realtimeTask;
            sessionStatus = TaskSession.TaskSessionJoined;
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.SESSION_STATUS"));
            uniqueAddPlayer(currentPlayer, currentRealtimeTask);
            Intent intent = new Intent();
            intent.setAction("uk.co.ixbeza.app.RECEIVED_JOIN_EVENT");
            intent.putExtra("liveTaskId", currentRealtimeTask.getTask().getServerId());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (AblyException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks a random player from the current task and announces them as the new host. Only one
     * reassignment is allowed until the flag is reset, when the host leaves or the task is
     * cleared. processEvent does not skip this device's own reassign messages, so the sender
     * applies the choice through processHostReassign too.
     */
    public void reassignHost(Context context, Step step) {
        if (currentRealtimeTask.isReassigned()) {
            // we've already been reassigned.
            return;
        } else {
            // Random index in [0, size): with three players it is 0, 1 or 2.
            int indexToSelect = new Random().nextInt(currentRealtimeTask.getPlayers().size());
            Player player = currentRealtimeTask.getPlayers().get(indexToSelect);
            JsonUtils.JsonUtilsObject msg = JsonUtils.object().add("id", step.getTask().getServerId())
                    .add("is_host", true)
                    .add("game_user", JsonUtils.object().add("id", player.getServerId()).add("name", player.getName()));
            try {
                channel.publish(kActionKeyHostReassigned, msg.toJson());
            } catch (AblyException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Announces that this player started a step. A device that receives it while its session is
     * pending and unjoined leaves the task; processEvent also handles this player's own started
     * events, which can come from another device signed in as the same player.
     */
    public void stepStarted(Context context, Step step) {
        Player currentPlayer = getGameManager(context).getCurrentPlayer();
        JsonUtils.JsonUtilsObject msg = JsonUtils.object().add("id", step.getServerId()).add("game_user",
                JsonUtils.object().add("id", currentPlayer.getServerId()).add("name", currentPlayer.getName()));
        try {
            channel.publish(kActionKeyStartedStep, msg.toJson());
        } catch (AblyException e) {
            e.printStackTrace();
        }
    }

    /**
     * Announces progression past a step; overrideAnswers is sent as force_progression.
     */
    public void progressStep(Context context, Step step, boolean overrideAnswers) {
        Player currentPlayer = getGameManager(context).getCurrentPlayer();
        JsonUtils.JsonUtilsObject msg = JsonUtils.object().add("id", step.getServerId())
                .add("force_progression", overrideAnswers).add("game_user",
                JsonUtils.object().add("id", currentPlayer.getServerId()).add("name", currentPlayer.getName()));
        try {
            channel.publish(kActionKeyProgressedStep, msg.toJson());
        } catch (AblyException e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes this player's answer to a step. answers and pretty_answers carry the same
     * submitted answers, and a null answer list sends two empty arrays. correct is isFinished, and
     * has_another_attempt is true when attempts remain, so 1 left gives true and 0 gives false.
     */
    public void answerStep(Context context, Step step, boolean isFinished, boolean wasSkipped) {
        Player currentPlayer = getGameManager(context).getCurrentPlayer();

        JsonArray ar = new JsonArray();
        if (step.getSubmittedAnswers() != null)
            for (String answer : step.getSubmittedAnswers())
                ar.add(answer);
        JsonArray pretty = new JsonArray();
        if (step.getSubmittedAnswers() != null)
            for (String answer : step.getSubmittedAnswers())
                pretty.add(answer);

        JsonUtils.JsonUtilsObject msg = JsonUtils.object().add("id", step.getServerId())
                .add("answers", ar).add("pretty_answers", pretty).add("attempts", step.getAttemptsMade())
                .add("correct", isFinished).add("skipped", wasSkipped).add("has_another_attempt", (step.getRemainingAttempts() > 0))
                .add("game_user", JsonUtils.object().add("id", currentPlayer.getServerId()).add("name",
                        currentPlayer.getName()));
        try {
            channel.publish(kActionKeyAnsweredStep, msg.toJson());
        } catch (AblyException e) {
            e.printStackTrace();
        }
    }

    /**
     * Announces leaving, except during history replay, and removes this player from the current
     * task's list by index. Removing the last player clears the whole task.
     */
    public void leaveTask(Context context, Task task) {
        Player currentPlayer = getGameManager(context).getCurrentPlayer();
        if (lookahead == false) {
            JsonUtils.JsonUtilsObject msg = JsonUtils.object().add("id", task.getServerId())
                    .add("game_user", JsonUtils.object().add("id", currentPlayer.getServerId()).add("name", currentPlayer.getName()));
            try {
                channel.publish(kActionKeyLeft, msg.toJson());
            } catch (AblyException e) {
                e.printStackTrace();
            }
        }
        Player found = null;
        int i = 0;
        if (currentRealtimeTask != null) {
            for (Player playerElement : currentRealtimeTask.getPlayers()) {
                if (playerElement.getServerId().equals(currentPlayer.getServerId())) {
                    found = playerElement;
                    break;
                }
                i++;
            }
            // -1 marks a player not found in the list, so nothing is removed.
            if (found == null)
                i = -1;
            Log.d("WG", "current count: " + currentRealtimeTask.getPlayers().size());
            if (found != null)
                Log.d("WG", "removing player: " + found.getName());
            if (i != -1)
                currentRealtimeTask.getPlayers().remove(i);
            Log.d("WG", "new count: " + currentRealtimeTask.getPlayers().size());
            if (currentRealtimeTask.getPlayers().size() == 0) {
                clearTask();
            }
        }
    }

    /**
     * Handles one channel message. Messages from this player are dropped unless they are a host
     * reassign or a step start, repeated ids are dropped, and the rest are routed by name. The
     * join and reassign handlers run last, after the other branches.
     */
    private void processEvent(Context context, Message message) {
        Log.d("WG", "checking event: " + message.name + " from " + message.clientId);
        if (String.valueOf(getGameManager(context).getCurrentPlayer().getServerId()).equals(message.clientId) &&
                !message.name.equals(kActionKeyHostReassigned) && !message.name.equals(kActionKeyStartedStep)) {
            // We ignore our own events except if it's a reassign or when another device has started the task
            return;
        }
        if (parsedIds.contains(message.id)) {
            return;
        }
        parsedIds.add(message.id);

        Log.d("WG", "processing event: " + message.name + " from " + message.clientId);
        Log.d("WG", "processing event data: " + message.data);

        Object joinObj = null;
        Object reassignObj = null;
        if (message.name.equals(kActionKeyJoined)) {
            joinObj = message.data;
        }
        if (message.name.equals(kActionKeyHostReassigned)) {
            reassignObj = message.data;
        }
        if (message.name.equals(kActionKeyStartedStep)) {
            // when we get this event it means the task has been started elsewhere. we cannot proceed further so make sure this clears up before starting.
            if (currentRealtimeTask != null && currentRealtimeTask.getTask() != null && sessionStatus != TaskSession.TaskSessionJoined) {
                leaveTask(context, currentRealtimeTask.getTask());
                sessionStatus = TaskSession.TaskSessionExpired;
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(new Intent("uk.co.ixbeza.app.SESSION_STATUS"));
            }
        }
        if (message.name.equals(kActionKeyProgressedStep)) {
            // Missing fields raise a NullPointerException, which is caught. The event is broadcast
            // only when both the player id and the step id were read.
            RealtimeResponse response = new RealtimeResponse();
            JsonObject jsonObject = (JsonObject) message.data;
            try {
                response.setPlayerId(findOrCreatePlayerWithData(message).getServerId());
                response.setStepId(jsonObject.get("id").getAsInt());
                response.setForceProgression(safeGetAsBoolean(jsonObject.get("force_progression")));
            } catch (NullPointerException exception) {
                exception.printStackTrace();
            }
            if (response.getPlayerId() != null && response.getStepId() != null) {
                // Only live events update lastProgressResponse; replayed ones are still broadcast.
                if (!lookahead)
                    lastProgressResponse = response;
                Intent intent = new Intent();
                intent.setAction("uk.co.ixbeza.app.RECEIVED_PROGRESS_EVENT");
                intent.putExtra("response", response);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
        if (message.name.equals(kActionKeyAnsweredStep)) {
            // Fields are read in order, so a missing attempts or correct field stops the parse
            // after the ids are set, and the response is still broadcast with what was read.
            // skipped is optional and set only when present.
            RealtimeResponse response = new RealtimeResponse();
            JsonObject jsonObject = (JsonObject) message.data;
            try {
                response.setPlayerId(findOrCreatePlayerWithData(message).getServerId());
                response.setStepId(jsonObject.get("id").getAsInt());
                ArrayList<String> realAnswers = new ArrayList<String>();
                JsonArray jsArray = jsonObject.getAsJsonArray("answers");
                if (jsArray != null) {
                    for (int i = 0; i < jsArray.size(); i++) {
                        realAnswers.add(jsArray.get(i).getAsString());
                    }
                }
                response.setAnswers(realAnswers);

                ArrayList<String> prettyAnswers = new ArrayList<String>();
                JsonArray prettyJsArray = jsonObject.getAsJsonArray("pretty_answers");
                if (prettyJsArray != null) {
                    for (int i = 0; i < prettyJsArray.size(); i++) {
                        prettyAnswers.add(prettyJsArray.get(i).getAsString());
                    }
                }
                response.setPrettyAnswers(prettyAnswers);
                response.setAttempts(jsonObject.get("attempts").getAsInt());
                response.setCorrect(safeGetAsBoolean(jsonObject.get("correct")));
                if (jsonObject.get("skipped") != null)
                    response.setSkipped(safeGetAsBoolean(jsonObject.get("skipped")));
                response.setHasAnotherAttempt(safeGetAsBoolean(jsonObject.get("has_another_attempt")));
            } catch (NullPointerException exception) {
                exception.printStackTrace();
            }
            if (response.getPlayerId() != null && response.getStepId() != null) {
                Intent intent = new Intent();
                intent.setAction("uk.co.ixbeza.app.RECEIVED_RESPONSE_EVENT");
                intent.putExtra("response", response);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
        if (message.name.equals(kActionKeyLeft)) {
            processLeaveEvent(context, message.clientId);
        }
        if (joinObj != null) {
            processJoinEvent(context, message);
        }
        if (reassignObj != null) {
            processHostReassign(context, message);
        }
    }

    /**
     * Applies a join. The task is looked up by server id, and unknown tasks are ignored. The
     * sender is recorded as a player, and for a host claim the code decides whether it replaces
     * the recorded host. RECEIVED_JOIN_EVENT is broadcast only when the player is new to the list.
     */
    private void processJoinEvent(Context context, Message message) {
        JsonObject jsonObject = (JsonObject) message.data;
        Integer liveTaskId = null;

        Task newLiveTask = null;
        try {
            liveTaskId = jsonObject.get("id").getAsInt();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (liveTaskId != null) {
            newLiveTask = TaskManager.getTaskForServerId(context, liveTaskId);
        }

        if (newLiveTask == null) {
            return;
        }

        RealtimeTask realtimeTask = (currentRealtimeTask != null) ? currentRealtimeTask : new RealtimeTask();

        Player added = findOrCreatePlayerWithData(message);
        if (added == null && realtimeTask.getTask() != null) {
            Intent intent = new Intent();
            intent.setAction("uk.co.ixbeza.app.RECEIVED_JOIN_EVENT_FOR_UNKNOWN_PLAYER");
            intent.putExtra("liveTaskId", realtimeTask.getTask().getServerId());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            return;
        }
        boolean isHost = safeGetAsBoolean(jsonObject.get("is_host"));
        // A claim wins when there is no recorded host date or its start_time is later: with a host
        // recorded at 100 s, a claim at 105 s replaces it and one at 95 s is ignored. The clientId
        // becomes the new host id, and any expiry timer this device posted is cancelled.
        if (isHost) {
            Date date = new Date((long) (jsonObject.get("start_time").getAsDouble() * 1000));
            if (currentRealtimeTask == null || currentRealtimeTask.getHostPlayerDate() == null ||
                    date.after(currentRealtimeTask.getHostPlayerDate())) {
                realtimeTask.setHostPlayerID(Integer.parseInt(message.clientId));
                clearTimer();
                realtimeTask.setHostPlayerDate(date);
            }
        }

        realtimeTask.setTask(newLiveTask);
        if (uniqueAddPlayer(added, realtimeTask)) {
            Intent intent = new Intent();
            intent.setAction("uk.co.ixbeza.app.RECEIVED_JOIN_EVENT");
            intent.putExtra("liveTaskId", realtimeTask.getTask().getServerId());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        currentRealtimeTask = realtimeTask;

        // A host claim seen before this device joins moves the session to Asked.
        if (isHost && sessionStatus != TaskSession.TaskSessionJoined) {
            sessionStatus = TaskSession.TaskSessionAsked;
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent("uk.co.ixbeza.app.SESSION_STATUS"));
        }
    }

    /**
     * Returns the local player matching game_user.id, or creates one marked non-local and stores
     * it through ORMLite. If storing fails, the unsaved player is still returned. A missing
     * game_user or id throws a NullPointerException to the caller.
     */
    private Player findOrCreatePlayerWithData(Message message) {
        JsonObject jsonObject = (JsonObject) message.data;
        Player player = PlayerManager.getPlayerByServerId(context,
                jsonObject.getAsJsonObject("game_user").get("id").getAsInt());
        if (player == null) { // Player not stored locally yet, so create it.
            try {
                player = new Player();
                player.setServerId(jsonObject.getAsJsonObject("game_user").get("id").getAsInt());
                player.setName(jsonObject.getAsJsonObject("game_user").get("name").getAsString());
                player.setLocal(false);
                OpenHelperManager.getHelper(context, DatabaseHelper.class).getPlayerDataDao().create(player);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return player;
    }

    /**
     * Applies the first host reassignment for a known task and ignores later ones until the
     * reassigned flag is reset. The new host id comes from game_user.id when is_host is true, and
     * RECEIVED_HOST_REASSIGN_EVENT carries the player and task ids.
     */
    private void processHostReassign(Context context, Message message) {
        JsonObject jsonObject = (JsonObject) message.data;
        Integer liveTaskId = null;

        Task newLiveTask = null;
        try {
            liveTaskId = jsonObject.get("id").getAsInt();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (liveTaskId != null) {
            newLiveTask = TaskManager.getTaskForServerId(context, liveTaskId);
        }
        if (newLiveTask == null)
            return;
        if (currentRealtimeTask != null && currentRealtimeTask.isReassigned())
            return;

        RealtimeTask realtimeTask = (currentRealtimeTask != null) ? currentRealtimeTask : new RealtimeTask();
        // Set before the rest is parsed; on an existing task this blocks further reassignments
        // even if the parse below fails.
        realtimeTask.setReassigned(true);
        Player added = findOrCreatePlayerWithData(message);
        try {
            if (added != null && safeGetAsBoolean(jsonObject.get("is_host"))) {
                realtimeTask.setHostPlayerID(jsonObject.getAsJsonObject("game_user").get("id").getAsInt());
            }

            realtimeTask.setTask(newLiveTask);

            if (added != null) {
                if (!lookahead) {
                    lastReassignResponsePlayerId = added.getServerId();
                    lastReassignResponseLiveTaskId = realtimeTask.getTask().getServerId();
                }
                Intent intent = new Intent();
                intent.setAction("uk.co.ixbeza.app.RECEIVED_HOST_REASSIGN_EVENT");
                intent.putExtra("playerId", added.getServerId());
                intent.putExtra("liveTaskId", realtimeTask.getTask().getServerId());
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
            currentRealtimeTask = realtimeTask;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the player whose server id matches clientId, and broadcasts RECEIVED_JOIN_EVENT so
     * player lists refresh. If that player was host, the host fields are reset, a host-driven task
     * is dropped with status None, and HOST_LEFT_EVENT is sent. If the list is then empty, the
     * task is cleared.
     */
    private void processLeaveEvent(Context context, String clientId) {

        if (currentRealtimeTask == null) {
            return;
        }

        Log.d("WG", "PLAYER COUNT: " + currentRealtimeTask.getPlayers().size());
        Player found = null;
        int i = 0;
        Integer indexFound = null;

        for (Player playerElement : currentRealtimeTask.getPlayers()) {
            if (playerElement.getServerId().equals(Integer.valueOf(clientId))) {
                found = playerElement;
                indexFound = i;
                break;
            }
            i++;
        }

        Log.d("WG", "current count: " + currentRealtimeTask.getPlayers().size());
        if (found != null) {
            Log.d("WG", "removing player: " + found.getName());
        }
        if (indexFound != null) {
            currentRealtimeTask.getPlayers().remove((int) indexFound);

            if (found != null) {
                Log.d("WG", "removed player: " + found.getName());

                Intent intent = new Intent();
                intent.setAction("uk.co.ixbeza.app.RECEIVED_JOIN_EVENT");
                intent.putExtra("liveTaskId", currentRealtimeTask.getTask().getServerId());
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                if (currentRealtimeTask.getHostPlayerID() != null &&
                        currentRealtimeTask.getHostPlayerID().equals(found.getServerId())) { // Player was host.
                    // Kept because currentRealtimeTask may be set to null below, while
                    // HOST_LEFT_EVENT still needs the task id.
                    Task task = currentRealtimeTask.getTask();
                    currentRealtimeTask.setHostPlayerID(null);
                    currentRealtimeTask.setHostPlayerDate(null);
                    currentRealtimeTask.setReassigned(false);
                    if (currentRealtimeTask.getTask().isHostDriven()) {
                        currentRealtimeTask = null;
                        sessionStatus = TaskSession.TaskSessionNone;
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.SESSION_STATUS"));
                    }

                    intent = new Intent();
                    intent.setAction("uk.co.ixbeza.app.HOST_LEFT_EVENT");
                    intent.putExtra("liveTaskId", task.getServerId());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        }
        // currentRealtimeTask can be null here after a host-driven task was dropped.
        if (currentRealtimeTask != null && currentRealtimeTask.getPlayers() != null) {
            Log.d("WG", "new count: " + currentRealtimeTask.getPlayers().size());
            if (currentRealtimeTask.getPlayers().size() == 0) {
                clearTask();
            }
        }
    }

    /**
     * Adds player unless one with the same server id is already listed; returns true only when it
     * was added.
     */
    private boolean uniqueAddPlayer(Player player, RealtimeTask realtimeTask) {
        Player found = null;
        if (realtimeTask != null)
            for (Player playerElement : realtimeTask.getPlayers()) {
                if (playerElement.getServerId().equals(player.getServerId())) {
                    found = playerElement;
                    break;
                }
            }

        if (found == null) {
            realtimeTask.getPlayers().add(player);
            return true;
        }

        return false;
    }

    /**
     * Accepts numbers or booleans. 1 gives true and any other number false; for the string true,
     * getAsInt throws NumberFormatException, so getAsBoolean reads it instead.
     */
    private boolean safeGetAsBoolean(JsonElement el) {
        try {
            return el.getAsInt() == 1;
        } catch (NumberFormatException e) {
            return el.getAsBoolean();
        }
    }

    /**
     * Id of this device as registered with Ably for push.
     */
    private String deviceId() throws AblyException {
        return realtime.device().id;
    }

    /**
     * Starts push registration; the outcome arrives as a PUSH_ACTIVATE broadcast in pushReceiver.
     */
    private void activatePush() {
        try {
            if (realtime != null)
                realtime.push.activate();
        } catch (AblyException e) {
            Log.d("WG", "AblyException activating push: " + e.getMessage());
        }
    }

    /**
     * Package-private; undoes push registration when a client exists.
     */
    void deactivatePush() {
        try {
            Log.d("WG", "Deactivating Push on device");

            if (realtime != null)
                realtime.push.deactivate();

        } catch (AblyException e) {
            Log.d("WG", "AblyException deactivating push: " + e.getMessage());
        }
    }

    /**
     * After a successful activation, logs the device id and subscribes the channel for push; an
     * ErrorInfo in the intent stops it there. Push notification broadcasts are only logged.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Result of push activation for this device
            if ("io.ably.broadcast.PUSH_ACTIVATE".equalsIgnoreCase(intent.getAction())) {
                ErrorInfo error = IntentUtils.getErrorInfo(intent);
                if (error != null) {
                    Log.d("WG", "Error activating push service: " + error);
                    return;
                }

                try {
                    Log.d("WG", "Device is now registered for push with deviceId " + RealtimeSessionManager.this.deviceId());
                    subscribePush();
                } catch (AblyException e) {
                    Log.d("WG", "AblyException getting deviceId: " + e);
                }
            } else if (WGFirebaseMessagingService.PUSH_NOTIFICATION_ACTION.equalsIgnoreCase(intent.getAction())) {
                Log.d("WG", "Received Push message");
            }
        }
    };

    /**
     * Reconnecting covers the disconnected and suspended states, in which the library keeps
     * retrying.
     */
    public enum ConnectionStatus {
        Reconnecting,
        Connected,
        Disconnected
    }

    /**
     * None means no session. Requested means this device claimed host, and Asked that another
     * player's host claim arrived before this device joined. Joined means this device published
     * its join. Expired means the host timer ran out or the task was started elsewhere.
     */
    public enum TaskSession {
        TaskSessionNone,
        TaskSessionRequested,
        TaskSessionAsked,
        TaskSessionJoined,
        TaskSessionExpired
    }

    /**
     * Orders by Ably timestamp, oldest first, so merged history replays in the order it happened.
     */
    private static class MessageComparator implements Comparator<BaseMessage>
    {
        @Override
        public int compare( final BaseMessage a, final BaseMessage b )
        {
            return Long.compare(a.timestamp, b.timestamp);
        }
    }
}
