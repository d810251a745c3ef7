/*
 * Polls the game server for new stream data and applies it to the local game state. onHandleWork
 * cancels any pending poll and calls getStream, which runs one poll on a pool thread: it joins the
 * game if there is no access token, fetches either the full stream or everything since the stored
 * cursor, and passes the body to parseReponse. parseReponse updates players, applies events in
 * time order, plays any pending sound, broadcasts changes, rejoins the realtime session if one is
 * awaited and stores the new cursor. After each poll the finally block posts the next one on the
 * handler, 10 seconds apart during live gameplay and 30 seconds otherwise. A processing flag under
 * a lock keeps polls from overlapping.
 */
package uk.co.ixbeza.app.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Process;
import android.util.Log;

import androidx.core.app.MyServiceImpl;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import retrofit2.Response;

import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.Event;
import uk.co.ixbeza.app.data.network.models.StreamResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.ThreadManager;
import uk.co.ixbeza.app.utils.models.JoinGameException;

public class GameStreamService extends MyServiceImpl {
    /**
     * Shared by every instance; when false, each poll and onDestroy cancel the pending poll and
     * stop the service instead of scheduling more.
     */
    public static volatile boolean shouldContinue = true;
    private static final String TAG = GameStreamService.class.getSimpleName();
    public static final int JOB_ID = 2000;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the service, so each
     * scheduled getStream call is posted there and then hands its work to the thread pool.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getStream();
        }
    };
    private RESTService restService;
    /**
     * Guarded by processingLock for check-and-set; volatile so the final log line reads the
     * current value.
     */
    private volatile Boolean processing = false;
    private final Object processingLock = new Object();

    LocalBroadcastManager broadcaster;
    GameManager mGameManager;
    RealtimeSessionManager mRealtimeSessionManager;

    /**
     * Poll intervals in milliseconds: 30 seconds normally, 10 seconds while the current game has
     * live gameplay.
     */
    private static final int GAME_UPDATE_INTERVAL = 30000;
    private static final int LIVE_GAME_UPDATE_INTERVAL = 10000;

    @Override
    public void onCreate() {
        super.onCreate();
        restService = RESTClient.getClient().create(RESTService.class);
        mGameManager = GameManager.getInstance(getApplicationContext());
        mRealtimeSessionManager = RealtimeSessionManager.getInstance(getApplicationContext());
        Log.i(TAG, " onCreate() called, GameStreamService started");
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Re-fetches the managers and resumes a game if none is current, so getStream has a game
        // and player to work with.
        mGameManager = GameManager.getInstance(getApplicationContext());
        mRealtimeSessionManager = RealtimeSessionManager.getInstance(getApplicationContext());

        if(mGameManager.getCurrentGame() == null){
            mGameManager.resumeGame();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public static void enqueueWork(Context context, Intent work) {
        Log.i(TAG, " enqueueWork() called");
        enqueueWork(context, GameStreamService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.i(TAG, " onHandleWork() called");
        mGameManager = GameManager.getInstance(getApplicationContext());
        mRealtimeSessionManager = RealtimeSessionManager.getInstance(getApplicationContext());
        
        if(mGameManager.getCurrentGame() == null){
            mGameManager.resumeGame();
        }

        // Cancels any already-posted delayed poll so the immediate poll replaces it instead of
        // adding a second schedule.
        handler.removeCallbacks(runnable);
        getStream();
    }

    void getStream() {
        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
            @Override
            public void run() {
                //process in background thread
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                ThreadManager.setThreadId("getStream()");

                if (!shouldContinue) {
                    handler.removeCallbacks(runnable);
                    stopSelf();
                    return;
                }
                // The battery value is cast to int before the percent sign, so a fractional
                // reading such as 57.8 is sent as "57%".
                String battery = ((int) CommonUtils.getBatteryStatus(getApplicationContext())) + "%";
                String deviceName = CommonUtils.getDeviceName(getContentResolver());

                // The random ID only tags this run's Performance log lines so concurrent or
                // repeated runs can be told apart.
                String stgID = java.util.UUID.randomUUID().toString();

                // Check and set happen under one lock so two pool threads cannot both start a
                // poll. A loser returns before the try block, so it neither reschedules nor clears
                // the flag; the run that owns the flag does both.
                synchronized (processingLock) {
                    if(processing == true){
                        Log.d("Performance", stgID + " getStream called but already running: " + String.valueOf(processing));
                        return;
                    }

                    processing = true;
                }
                // Starts true; only a JoinGameException case or an NPE with no current player
                // clears it, and a false value stops the finally block from posting the next poll.
                boolean retry = true;
                long startTime = System.currentTimeMillis();
                try{
                    Log.d("Performance", stgID + " Starting getStream Processing: " + String.valueOf(processing));
                    // Without an access token, attempt to (re-)join the game.
                    if(mGameManager.getCurrentPlayer().getAccessToken() == null){
                        Log.d("Performance", stgID + " Joining game");
                        mGameManager.joinGameInBackground();
                    }

                    // Checked again because the join may have produced a token; if it is still
                    // null, no request is made this round, but the next poll is still scheduled.
                    if (mGameManager.getCurrentPlayer().getAccessToken() != null) {
                        // A null last stream response means there is no cursor yet, so the full
                        // stream is fetched; otherwise getStreamSince sends the cursor that
                        // parseReponse stores at its end.
                        if (mGameManager.getLastStreamResponse() == null) {
                            Log.d("Performance", stgID + " calling REST getStream");
                            // Retrofit's execute() is a blocking call, made here on the pool
                            // thread.
                            Response<StreamResponse> response = restService.getStream(
                                    battery, deviceName,
                                    mGameManager.getCurrentGame().getServerId(),
                                    mGameManager.getCurrentPlayer().getAccessToken(),
                                    mGameManager.getCurrentPlayer().getServerId()).execute();
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    parseReponse(response.body());//parse data
                                }
                            } else if(response.code() == 401){
                                LocalBroadcastManager.getInstance(GameStreamService.this).sendBroadcast(new Intent("uk.co.ixbeza.app.UNAUTHORIZED"));
                                Log.i(TAG, "getStreamSinceError with error code: " + String.valueOf(response.code()));
                            } else {
                                Log.i(TAG, "getStreamSinceError with error code: " + String.valueOf(response.code()));
                            }

                            Log.d("Performance", stgID + " called REST getStream cumulative: " + (System.currentTimeMillis() - startTime) + "ms");
                        } else {
                            Log.d("Performance", stgID + " calling REST getStreamSince " + mGameManager.getLastStreamResponse());
                            Response<StreamResponse> response = restService.getStreamSince(
                                    battery, deviceName,
                                    mGameManager.getCurrentGame().getServerId(),
                                    mGameManager.getCurrentPlayer().getAccessToken(),
                                    mGameManager.getCurrentPlayer().getServerId(),
                                    mGameManager.getLastStreamResponse()).execute();
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    parseReponse(response.body());//parse data
                                }

                                Log.d("Performance", stgID + " called REST getStreamSince cumulative: " + (System.currentTimeMillis() - startTime) + "ms");
                            } else if(response.code() == 401){
                                LocalBroadcastManager.getInstance(GameStreamService.this).sendBroadcast(new Intent("uk.co.ixbeza.app.UNAUTHORIZED"));
                                Log.i(TAG, "getStreamSinceError with error code: " + String.valueOf(response.code()));
                            } else {
                                Log.i(TAG, "getStreamSinceError with error code: " + String.valueOf(response.code()));
                            }
                        }

                        Log.d("Performance", stgID + " parsed., cumulative: " + (System.currentTimeMillis() - startTime) + "ms");
                    }
                } catch(JoinGameException e){
                    switch(e.getReason()){
                        case TooManyTeams:
                            LocalBroadcastManager.getInstance(GameStreamService.this).sendBroadcast(new Intent("uk.co.ixbeza.app.JOIN_GAME_TOO_MANY_TEAMS"));
                            retry = false;
                            stopSelf();
                            Log.d("Performance", stgID + " Too many teams", e);
                            break;

                        case Duplicate:
                            LocalBroadcastManager.getInstance(GameStreamService.this).sendBroadcast(new Intent("uk.co.ixbeza.app.MULTI_JOIN_DETECTED"));
                            retry = false;
                            stopSelf();
                            Log.d("Performance", stgID + " Multi join detected", e);
                            break;

                        case InvalidGMPin:
                            LocalBroadcastManager.getInstance(GameStreamService.this).sendBroadcast(new Intent("uk.co.ixbeza.app.REJOIN_GAME_INVALID_GM_PIN"));
                            Log.d("Performance", stgID + " Bad GM rejoin pin", e);
                            retry = false;
                            stopSelf();
                            break;

                        case InvalidUserPin:
                            LocalBroadcastManager.getInstance(GameStreamService.this).sendBroadcast(new Intent("uk.co.ixbeza.app.REJOIN_GAME_INVALID_USER_PIN"));
                            Log.d("Performance", stgID + " Bad user rejoin pin", e);
                            retry = false;
                            stopSelf();
                            break;

                    }
                } catch (Exception e) {
                    Log.d(TAG, "Stream error", e);

                    // Any other exception, such as a network error, leaves retry true and the next
                    // poll is scheduled as usual.
                    if(e instanceof NullPointerException){
                        // no current player left, so retrying is pointless
                        if(mGameManager.getCurrentPlayer() == null){
                            retry = false;
                        }
                    }
                } finally {
                    if(retry) {
                        if (!shouldContinue) {
                            handler.removeCallbacks(runnable);
                            stopSelf();
                        } else {
                            // if we stop trying, the app will never get new game data!
                            boolean isGameplayLive = (mGameManager.getCurrentGame()!=null)? mGameManager.getCurrentGame().getLiveGameplay() : false;
                            // Worked case: a current game with live gameplay posts the next poll
                            // after 10000 ms; a non-live or null game posts it after 30000 ms.
                            handler.postDelayed(runnable, isGameplayLive ? LIVE_GAME_UPDATE_INTERVAL : GAME_UPDATE_INTERVAL);
                        }
                    }

                    // Cleared only after the next poll is posted, and the delay of at least 10
                    // seconds lets this run finish before that poll starts.
                    synchronized (processingLock) {
                        processing = false;
                    }
                    // Sent after every run that got past the processing check, whether the poll
                    // succeeded, failed or threw.
                    LocalBroadcastManager.getInstance(GameStreamService.this).sendBroadcast(
                            new Intent("uk.co.ixbeza.app.NOTIFICATIONS_UPDATE").putExtra("REDRAW_CALLER", TAG + " Creating from stream event")
                    );
                }

                Log.d("Performance", stgID + " getStream finished cumulative " + (System.currentTimeMillis() - startTime) + "ms Processing: " + String.valueOf(processing));
            }
        });
    }

    /**
     * Applies one stream response. Players are upserted first, then events are processed oldest
     * first. The stream cursor is saved only at the very end, so if any step throws, the cursor
     * stays put and the next getStreamSince asks for the same window again.
     */
    void parseReponse(StreamResponse response) {
        List<Player> players = response.getData().getPlayers();
        Log.d("Performance", "Parsing " + players.size() + " players");
        for (Player play : players) {
            PlayerManager.updateOrCreatePlayer(this, play);
        }

        List<Event> events = response.getData().getEvents();
        Log.d("Performance", "Parsing " + events.size() + " events");

        // Sorts ascending by creation time, with null events ordered first; for example [null, B
        // at 10:05, A at 10:00] becomes [null, A, B].
        Collections.sort(events, new Comparator<Event>() {
            @Override
            public int compare(Event e1, Event e2) {
                if(e1 == null && e2 == null){
                    Log.d(TAG, "BOTH EVENTS NULL");
                    return 0;
                }

                if(e1 == null){
                    Log.d(TAG, "e1 EVENT NULL");
                    return -1;
                }

                if(e2 == null){
                    Log.d(TAG, "e2 EVENT NULL");
                    return 1;
                }

                // Both creation strings are parsed with CommonUtils.stringToDate and compared as
                // Dates, so ordering follows parsed time rather than string order.
                Date d1 = CommonUtils.stringToDate(e1.getCreatedAt());
                Date d2 = CommonUtils.stringToDate(e2.getCreatedAt());

                return d1.compareTo(d2);
            }
        });

        for (Event event : events) {
            Log.d("Performance", "Event " + event.getVerb() + " :: " + (event.getParameters().getMessage() != null ? event.getParameters().getMessage().getText() : "no message") + " time: " + event.getCreatedAt());
            mGameManager.processEvent(event);
        }

        // Sounds are considered only when the batch had events. The manager sound takes precedence
        // over the ordinary notification sound, and each flag is cleared before playing so a
        // pending sound plays once.
        if(events.size() > 0) {
            if(mGameManager.doesNeedToPlayManagerSound()){
                mGameManager.setNeedsToPlayManagerSound(false);
                mGameManager.playManagerNotificationSound();
            }else if(mGameManager.doesNeedToPlayNotificationSound()){
                mGameManager.setNeedsToPlayNotificationSound(false);
                mGameManager.playNotificationSound();
            }
        }

        // Runs on every parsed response, including empty ones.
        mGameManager.deleteLocalNotifications();

        // STREAM_PROCESSED goes out only when the response carried at least one player or event.
        if(!players.isEmpty() || !events.isEmpty()) {
            Intent intent = new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED");
            broadcaster.sendBroadcast(intent);
        }

        // When a rejoin is awaited and the current player has a non-empty rejoin pin, the realtime
        // session is joined and the waiting flag cleared, so this happens once per wait.
        if(mGameManager.isWaitingForRejoinEvent() &&
                (mGameManager.getCurrentPlayer().getRejoinPin() != null) &&
                (mGameManager.getCurrentPlayer().getRejoinPin().length() > 0)){

            mRealtimeSessionManager.join(
                    getApplicationContext(),
                    mGameManager.getCurrentPlayer());

            mGameManager.setWaitingForRejoinEvent(false);
            Log.d("WG", "WAITINGFORREJOINEVENT = NO");
        }

        // Becomes the cursor passed to the next getStreamSince call.
        mGameManager.setLastStreamResponse(response.getStreamTimeRaw());
    }

    @Override
    public void onDestroy() {
        // Only when stopping has been requested is the pending poll cancelled; otherwise the
        // posted runnable stays queued on the handler.
        if (shouldContinue == false) {
            handler.removeCallbacks(runnable);
            stopSelf();
        }
    }
}
