/*
 * Holds one game session for the whole app. It keeps the current game, theme, player, map and
 * route in memory, and copies what a restart needs into the "WG_PREFS" shared preferences and the
 * ORMLite database. It also drives the server calls for authentication, theme download, joining,
 * version checks and manager or player actions. A session is built by getTheme and
 * joinGameInBackground (which calls joinGame, then saveGameState), or restored by resumeGame from
 * what saveGameState and the setters wrote. quitGame tears it down, clearing memory, preferences,
 * database, cached files and both upload queues. While playing, processEvent applies each server
 * stream event; answers and files are not sent directly but queued for the background services
 * that a join starts.
 */
package uk.co.ixbeza.app.managers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.userleap.UserLeap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;

import retrofit2.Call;
import retrofit2.Response;

import uk.co.ixbeza.app.BuildConfig;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.DatabaseHelper;
import uk.co.ixbeza.app.data.db.models.Asset;
import uk.co.ixbeza.app.data.db.models.Collectable;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.db.models.GameVideo;
import uk.co.ixbeza.app.data.db.models.LicenseeMap;
import uk.co.ixbeza.app.data.db.models.MapRoute;
import uk.co.ixbeza.app.data.db.models.NotificationEntry;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.ScheduledMessage;
import uk.co.ixbeza.app.data.db.models.SequencedLocation;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.data.db.models.Theme;
import uk.co.ixbeza.app.data.db.models.Tribe;
import uk.co.ixbeza.app.data.network.GameNotFoundException;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.AuthResponse;
import uk.co.ixbeza.app.data.network.models.ClientResponse;
import uk.co.ixbeza.app.data.network.models.Event;
import uk.co.ixbeza.app.data.network.models.GameResponse;
import uk.co.ixbeza.app.data.network.models.ManagerResponse;
import uk.co.ixbeza.app.data.network.models.RequestGameAuth;
import uk.co.ixbeza.app.data.network.models.RequestGameCode;
import uk.co.ixbeza.app.data.network.models.RequestGameJoin;
import uk.co.ixbeza.app.data.network.models.RequestGameValidate;
import uk.co.ixbeza.app.data.network.models.Result;
import uk.co.ixbeza.app.data.network.models.SignedUrl;
import uk.co.ixbeza.app.services.FileUploadTaskService;
import uk.co.ixbeza.app.services.ServerResponseTaskService;
import uk.co.ixbeza.app.services.queues.FileUploadTask;
import uk.co.ixbeza.app.services.queues.FileUploadTaskQueue;
import uk.co.ixbeza.app.services.queues.ServerResponseTask;
import uk.co.ixbeza.app.services.queues.ServerResponseTaskQueue;
import uk.co.ixbeza.app.utils.AmazonS3Uploader;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.InGameEvents;
import uk.co.ixbeza.app.utils.SoundUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ValidateUpdate;
import uk.co.ixbeza.app.utils.models.JoinGameException;
import uk.co.ixbeza.app.utils.models.MessageEvent;

/**
 * Only getInstance is synchronized. Every other method reads and writes the shared fields without
 * locking, and many of them block on network or database work, so callers choose the thread.
 */
public class GameManager {

    private static final String TAG = GameManager.class.getSimpleName();

    /**
     * Created once by getInstance and never set back to null here. quitGame resets the fields of
     * this same object instead of discarding it.
     */
    private static GameManager instance = null;
    /**
     * Used for shared preferences, local broadcasts, cache files, sounds and the static managers
     * this class calls. Only getApplicationContext() is stored, so the singleton does not keep
     * whatever component first asked for it.
     */
    private Context context;

    /**
     * Package-private and opened by getHelper in the constructor. Most methods then use the field
     * directly instead of calling getHelper, so they rely on the constructor having run first.
     */
    DatabaseHelper databaseHelper = null;
    private Game currentGame = null;
    /**
     * Set by getTheme, setupPreloadedGame and resumeGame. The play*Sound methods read it through
     * getCurrentTheme and stay silent while it is null.
     */
    public Theme currentTheme = null;
    private Player currentPlayer = null;
    /**
     * Server id of the map being shown. joinGame sets it to the game's default map and quitGame
     * sets it back to null. While it is null, getAllLocationsForMap() returns null rather than an
     * empty list.
     */
    private Integer currentMap = null;
    private MapRoute currentRoute = null;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private FileUploadTaskQueue fileUploadQueue;
    private ServerResponseTaskQueue serverResponseQueue;
    /**
     * created_at value of the last stream event handled. setLastStreamResponse mirrors it into
     * LAST_STREAM_TIME, resumeGame reads it back, and quitGame clears it.
     */
    private String lastStreamResponse = null;
    /**
     * Local id (getId, not the server id) of a task group to open next. The "shared" event stores
     * 0 here; unlockNextSequencedTaskGroupAndLocation and the "activated" event store a real id.
     */
    private Integer taskGroupToOpen = null;
    private RealtimeSessionManager realtimeSessionManager = null;
    private Location previousBestLocation = null;
    /**
     * Session flags. Some are kept in preferences: GAME_PAUSED, SCOREBOARD_ALLOWED and
     * SCOREBOARD_FOR_TRIBES_ALLOWED, written by processEvent and read back by resumeGame.
     */
    private boolean gameStarted = false;
    private boolean gameFinished = false;
    private boolean gamePaused = false;
    private boolean showGameUserScores = true;
    private boolean showTribeScores = true;
    private boolean gameTotaliser = true;

    /**
     * Changed by the "skip_hotspots" event and setSkipHotspotsAllowed. Kept in
     * SKIP_HOTSPOTS_ALLOWED so that resumeGame restores it.
     */
    private boolean skipHotspotsAllowed = false;

    /**
     * Raised by processEvent, sendScheduledMessage and scheduledDisableScoreboard. Exposed through
     * doesNeedTo…/setNeedsTo… so a caller can play the sound later and clear the flag.
     */
    private boolean needsToPlayManagerSound = false;
    private boolean needsToPlayNotificationSound = false;
    /**
     * Cached messaging option. It may hold a raw game value such as "all", "gm_only" or
     * "team_only", or one of the transition values "team messaging removed" and "gm messaging
     * removed". getMessagingOption falls back to the game's own value while this is empty.
     */
    private String mMessagingOption;

    /**
     * Mirrors Game.isTeamLocationsEnabled after a join and the TEAM_PINS_ALLOWED preference after
     * a resume.
     */
    private boolean teamPinsAllowed = true;
    /**
     * False until getUnlockedMaps first runs. Flipping it switches both getUnlockedMapIDs and
     * getUnlockedMaps to their second branch.
     */
    private boolean startingMapsUnlocked = false;
    /**
     * Set when this device changes the messaging option itself (setMessagingOption with fromEvent
     * false). The next "updated_messaging" event then re-applies the local value instead of the
     * event's value, and clears the flag.
     */
    private boolean messagingOptSet=false;
    /**
     * An empty string means "not set". joinGameInBackground sends rollingGameStartTime when it is
     * set, otherwise playerStartTime, and neither when both are empty.
     */
    private String rollingGameStartTime = "";
    private String playerStartTime = "";
    private SoundUtils mSoundUtils;
    /**
     * Re-runs the whole background join. The retry timer in joinGameInBackground uses it to try
     * again.
     */
    private Runnable joinRunnable = new Runnable() {

        @Override
        public void run() {
            joinGameInBackground();
        }
    };
    private boolean downloadEnabled = true;
    /**
     * Starts true and goes back to true in quitGame. resumeGame also sets it for live-gameplay
     * games whose player's rejoin PIN is non-null but empty.
     */
    private boolean waitingForRejoinEvent =true;
    /**
     * Public UI flags that quitGame resets to false.
     */
    public boolean isScreenLoading=false;
    public boolean isGameOverShown = false;

    /**
     * Opens the database helper first, so databaseHelper is non-null for every later method. Then
     * it builds the Gson used by both persistent queues, registers the built-in sounds, and
     * creates the two queues. An IOException from here is wrapped by getInstance.
     */
    private GameManager(Context context) throws IOException {
        this.context = context.getApplicationContext();
        getHelper();

        // Any field named "tribe" or "lastLocatedAt", in any class, is left out when queued tasks
        // are serialised. Every other field is kept, including ClientResponse.id, because the
        // default branch also returns false. setLenient lets the same Gson accept loosely formed
        // JSON.
        Gson gson = new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }

                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        String fName = f.getName();
                        switch (fName) {
                            case "tribe":
                                return true;
                            case "lastLocatedAt":
                                return true;
                            default:
                                if (f.getDeclaringClass() == ClientResponse.class && f.getName().equals("id")) {
                                    return false;
                                }
                        }
                        return false;
                    }
                })
                .setLenient()
                .create();

        // Registers ten raw sound resources under their resource ids. playSound later takes the
        // same R.raw ids, and the play*Sound methods use them as fallbacks when the theme has no
        // custom asset.
        mSoundUtils = new SoundUtils();
        mSoundUtils.initSounds(context);
        mSoundUtils.addSound(R.raw.hotspot_unlock);
        mSoundUtils.addSound(R.raw.countdown);
        mSoundUtils.addSound(R.raw.ding);
        mSoundUtils.addSound(R.raw.pop);
        mSoundUtils.addSound(R.raw.ref_whistle);
        mSoundUtils.addSound(R.raw.whistle);
        mSoundUtils.addSound(R.raw.whistle_pop);
        mSoundUtils.addSound(R.raw.yay);
        mSoundUtils.addSound(R.raw.wrong_answer);
        mSoundUtils.addSound(R.raw.game_manager_alert);

        // Both queues share the Gson above, so tasks are written and read back with the same
        // exclusions. quitGame empties them by removing from the head.
        fileUploadQueue = FileUploadTaskQueue.create(context, gson);
        serverResponseQueue = ServerResponseTaskQueue.create(context, gson);
        realtimeSessionManager = RealtimeSessionManager.getInstance(context);
    }

    /**
     * Lazy singleton. Synchronizing the method stops two threads from building two instances. The
     * application context is preferred when it exists. A failing constructor surfaces as a
     * RuntimeException rather than a checked IOException.
     */
    public synchronized static GameManager getInstance(Context context) {
        if (instance == null) {
            try {
                if (context.getApplicationContext() != null) {
                    instance = new GameManager(context.getApplicationContext());
                } else {
                    instance = new GameManager(context);
                }
            } catch (IOException e) {
                throw new RuntimeException("Error initializing data: ", e);
            }
        }
        // Runs on every call, not only the first. It sets the JVM-wide http.keepAlive property to
        // false, which turns off connection reuse for HttpURLConnection in this process.
        System.setProperty("http.keepAlive", "false");
        return instance;
    }

    /**
     * Gets a helper from OpenHelperManager when none is held yet or when the held one has been
     * closed; otherwise it returns the cached one.
     */
    private DatabaseHelper getHelper() {
        if (databaseHelper == null || !databaseHelper.isOpen()) {
            databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    public DatabaseHelper getDatabaseHelper() {
        return getHelper();
    }

    /**
     * Blocking call through Retrofit's execute, so it must run off the main thread. Returns null
     * when the request throws IOException, the body is null, or the status is null.
     * "authenticated" sets the flag to true and "pending_verification" sets it to false. Any other
     * status is returned with the flag left as parsed.
     */
    public AuthResponse requestAuthentication(RESTService restService, String gameCode, String identifier) {
        RequestGameAuth requestGameAuth = new RequestGameAuth();
        requestGameAuth.setGameCode(gameCode);
        requestGameAuth.setAuthenticationIdentifier(identifier);

        AuthResponse response = null;

        Call<AuthResponse> gameCodeCall = restService.requestAuthentication(requestGameAuth);
        try {
            response = gameCodeCall.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (response != null && response.getStatus() != null) {
            if (response.getStatus().equals("authenticated")) {
                response.setAuthenticated(true);
            } else if (response.getStatus().equals("pending_verification")) {
                response.setAuthenticated(false);
            }
        } else {
            return null;
        }

        return response;
    }

    /**
     * Same request as requestAuthentication, sent to the same requestAuthentication endpoint. The
     * only difference is the added authentication code. The null handling and the status-to-flag
     * mapping are identical.
     */
    public AuthResponse confirmAuthentication(RESTService restService, String gameCode, String identifier, String authenticationCode) {
        RequestGameAuth requestGameAuth = new RequestGameAuth();
        requestGameAuth.setGameCode(gameCode);
        requestGameAuth.setAuthenticationIdentifier(identifier);
        requestGameAuth.setAuthenticationCode(authenticationCode);

        AuthResponse response = null;

        Call<AuthResponse> gameCodeCall = restService.requestAuthentication(requestGameAuth);
        try {
            response = gameCodeCall.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (response != null && response.getStatus() != null) {
            if (response.getStatus().equals("authenticated")) {
                response.setAuthenticated(true);
            } else if (response.getStatus().equals("pending_verification")) {
                response.setAuthenticated(false);
            }
        } else {
            return null;
        }

        return response;
    }

    /**
     * Fetches the theme for a game code together with the device language. If a theme with the
     * same server_id is already stored, that stored copy is used and the downloaded one is
     * dropped. Otherwise each asset row and then the theme row are written. Every asset not yet
     * marked downloaded is then fetched into the "themes" cache folder. currentTheme is set at the
     * end.
     */
    public void getTheme(RESTService restService, String gameCode) throws Exception {
        RequestGameCode requestGameCode = new RequestGameCode();
        requestGameCode.setCode(gameCode);
        requestGameCode.setLanguage(Locale.getDefault().getLanguage());
        Log.i(TAG, "Locale language ="+Locale.getDefault().getLanguage());

        Call<GameResponse> gameCodeCall = restService.downloadTheme(requestGameCode);
        GameResponse gameResponse = null;
        try {
            gameResponse = gameCodeCall.execute().body();
        } catch (HttpClientErrorException e) {
            // Only a 404 becomes GameNotFoundException; other client errors are re-thrown
            // unchanged.
            if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
                throw new GameNotFoundException();
            } else {
                throw e;
            }
        }

        Theme newTheme = gameResponse.getTheme();
        try {
            List<Theme> existingTheme = getHelper().getThemeDataDao().queryBuilder().where()
                    .eq("server_id", newTheme.getServerId()).query();
            // For example, if theme 12 was stored in an earlier session, its stored asset rows
            // (with their downloaded flags) are reused. Files already fetched are then skipped
            // below.
            if (existingTheme.size() > 0) {
                newTheme = existingTheme.get(0);
            } else {
                // Asset rows are created before the theme row, so each referenced asset exists in
                // its own table before the theme that points to it is written.
                databaseHelper.getAssetDataDao().create(newTheme.getLogo());
                databaseHelper.getAssetDataDao().create(newTheme.getPrimaryBackground());
                databaseHelper.getAssetDataDao().create(newTheme.getSecondaryBackground());
                databaseHelper.getAssetDataDao().create(newTheme.getSecondaryAlternativeBackground());
                databaseHelper.getAssetDataDao().create(newTheme.getStartPin());
                databaseHelper.getAssetDataDao().create(newTheme.getFinishPin());
                databaseHelper.getAssetDataDao().create(newTheme.getLockedPin());
                databaseHelper.getAssetDataDao().create(newTheme.getUnlockedPin());
                databaseHelper.getAssetDataDao().create(newTheme.getScanPin());
                databaseHelper.getAssetDataDao().create(newTheme.getInfoPin());
                databaseHelper.getAssetDataDao().create(newTheme.getPasscodePin());
                databaseHelper.getAssetDataDao().create(newTheme.getAlertSound());
                databaseHelper.getAssetDataDao().create(newTheme.getCompleteSound());
                databaseHelper.getAssetDataDao().create(newTheme.getCorrectSound());
                databaseHelper.getAssetDataDao().create(newTheme.getCountdownSound());
                databaseHelper.getAssetDataDao().create(newTheme.getDingSound());
                databaseHelper.getAssetDataDao().create(newTheme.getIncorrectSound());
                databaseHelper.getAssetDataDao().create(newTheme.getUnlockSound());
                databaseHelper.getAssetDataDao().create(newTheme.getWhistleSound());
                databaseHelper.getThemeDataDao().create(newTheme);
            }
        } catch (SQLException e) {
            // A failed lookup or insert is logged to Crashlytics only. Execution goes on to the
            // download loop with whichever theme object is held.
            FirebaseUtils.crashLogMessage("Could not get an existing theme, SQLException");
            FirebaseUtils.crashLogException(e);
        }

        try {
            // Downloads happen one at a time in this order. An SQLException while marking one
            // asset stops the remaining ones, which stay undownloaded. The next getTheme call
            // finds the stored theme and tries them again.
            if (newTheme.getPrimaryBackground() != null && !newTheme.getPrimaryBackground().isDownloaded()) {
                FileUtils.downloadS3File(context, newTheme.getPrimaryBackground().getS3Key(), "themes");
                newTheme.getPrimaryBackground().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(newTheme.getPrimaryBackground());
            }

            if (newTheme.getLogo() != null && !newTheme.getLogo().isDownloaded()) {
                FileUtils.downloadS3File(context, newTheme.getLogo().getS3Key(), "themes");
                newTheme.getLogo().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(newTheme.getLogo());
            }

            if (newTheme.getSecondaryBackground() != null && !newTheme.getSecondaryBackground().isDownloaded()) {
                FileUtils.downloadS3File(context, newTheme.getSecondaryBackground().getS3Key(), "themes");
                newTheme.getSecondaryBackground().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(newTheme.getSecondaryBackground());
            }

            if (newTheme.getSecondaryAlternativeBackground() != null && !newTheme.getSecondaryAlternativeBackground().isDownloaded()) {
                FileUtils.downloadS3File(context, newTheme.getSecondaryAlternativeBackground().getS3Key(), "themes");
                newTheme.getSecondaryAlternativeBackground().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(newTheme.getSecondaryAlternativeBackground());
            }

            if (newTheme.getStartPin() != null && !newTheme.getStartPin().isDownloaded()) {
                FileUtils.downloadS3File(context, newTheme.getStartPin().getS3Key(), "themes");
                newTheme.getStartPin().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(newTheme.getStartPin());
            }

            if (newTheme.getFinishPin() != null && !newTheme.getFinishPin().isDownloaded()) {
                FileUtils.downloadS3File(context, newTheme.getFinishPin().getS3Key(), "themes");
                newTheme.getFinishPin().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(newTheme.getFinishPin());
            }

            if (newTheme.getLockedPin() != null && !newTheme.getLockedPin().isDownloaded()) {
                FileUtils.downloadS3File(context, newTheme.getLockedPin().getS3Key(), "themes");
                newTheme.getLockedPin().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(newTheme.getLockedPin());
            }

            if (newTheme.getUnlockedPin() != null && !newTheme.getUnlockedPin().isDownloaded()) {
                FileUtils.downloadS3File(context, newTheme.getUnlockedPin().getS3Key(), "themes");
                newTheme.getUnlockedPin().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(newTheme.getUnlockedPin());
            }

            if (newTheme.getScanPin() != null && !newTheme.getScanPin().isDownloaded()) {
                FileUtils.downloadS3File(context, newTheme.getScanPin().getS3Key(), "themes");
                newTheme.getScanPin().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(newTheme.getScanPin());
            }

            if (newTheme.getInfoPin() != null && !newTheme.getInfoPin().isDownloaded()) {
                FileUtils.downloadS3File(context, newTheme.getInfoPin().getS3Key(), "themes");
                newTheme.getInfoPin().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(newTheme.getInfoPin());
            }

            if (newTheme.getPasscodePin() != null && !newTheme.getPasscodePin().isDownloaded()) {
                FileUtils.downloadS3File(context, newTheme.getPasscodePin().getS3Key(), "themes");
                newTheme.getPasscodePin().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(newTheme.getPasscodePin());
            }

            // Sound assets also need their enabled flag. A disabled sound is never downloaded, and
            // the matching play*Sound method checks the same flag before playing.
            if (newTheme.getAlertSound() != null && !newTheme.getAlertSound().isDownloaded() && newTheme.getAlertSoundEnabled()) {
                FileUtils.downloadS3File(context, newTheme.getAlertSound().getS3Key(), "themes");
                newTheme.getAlertSound().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(newTheme.getAlertSound());
            }

            if (newTheme.getCompleteSound() != null && !newTheme.getCompleteSound().isDownloaded() && newTheme.getCompleteSoundEnabled()) {
                FileUtils.downloadS3File(context, newTheme.getCompleteSound().getS3Key(), "themes");
                newTheme.getCompleteSound().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(newTheme.getCompleteSound());
            }

            if (newTheme.getCorrectSound() != null && !newTheme.getCorrectSound().isDownloaded() && newTheme.getCorrectSoundEnabled()) {
                FileUtils.downloadS3File(context, newTheme.getCorrectSound().getS3Key(), "themes");
                newTheme.getCorrectSound().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(newTheme.getCorrectSound());
            }

            if (newTheme.getCountdownSound() != null && !newTheme.getCountdownSound().isDownloaded() && newTheme.getCountdownSoundEnabled()) {
                FileUtils.downloadS3File(context, newTheme.getCountdownSound().getS3Key(), "themes");
                newTheme.getCountdownSound().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(newTheme.getCountdownSound());
            }

            if (newTheme.getDingSound() != null && !newTheme.getDingSound().isDownloaded() && newTheme.getDingSoundEnabled()) {
                FileUtils.downloadS3File(context, newTheme.getDingSound().getS3Key(), "themes");
                newTheme.getDingSound().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(newTheme.getDingSound());
            }

            if (newTheme.getIncorrectSound() != null && !newTheme.getIncorrectSound().isDownloaded() && newTheme.getIncorrectSoundEnabled()) {
                FileUtils.downloadS3File(context, newTheme.getIncorrectSound().getS3Key(), "themes");
                newTheme.getIncorrectSound().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(newTheme.getIncorrectSound());
            }

            if (newTheme.getUnlockSound() != null && !newTheme.getUnlockSound().isDownloaded() && newTheme.getUnlockSoundEnabled()) {
                FileUtils.downloadS3File(context, newTheme.getUnlockSound().getS3Key(), "themes");
                newTheme.getUnlockSound().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(newTheme.getUnlockSound());
            }

            if (newTheme.getWhistleSound() != null && !newTheme.getWhistleSound().isDownloaded() && newTheme.getWhistleSoundEnabled()) {
                FileUtils.downloadS3File(context, newTheme.getWhistleSound().getS3Key(), "themes");
                newTheme.getWhistleSound().setDownloaded(true);
                databaseHelper.getAssetDataDao().update(newTheme.getWhistleSound());
            }
        } catch (SQLException e) {
            FirebaseUtils.crashLogMessage("Could not save theme files, SQLException");
            FirebaseUtils.crashLogException(e);
        }

        // Set even when one of the two try blocks above failed, so the session still has a theme
        // object to draw with.
        currentTheme = newTheme;
    }

    /**
     * Read by callers deciding whether to wait for a rejoin event. quitGame and resumeGame set it
     * back to true.
     */
    public boolean isWaitingForRejoinEvent() {
        return waitingForRejoinEvent;
    }

    public void setWaitingForRejoinEvent(boolean waitingForRejoinEvent) {
        this.waitingForRejoinEvent = waitingForRejoinEvent;
    }


    /**
     * Needs a current game. A version of 0 returns null with no network call. Otherwise it returns
     * the server's version and permitSkip flag. A null body, a 404, or a ResourceAccessException
     * is reported as GameNotFoundException.
     */
    public ValidateUpdate checkForGameChanges(final RESTService restService, String gameCode) {
        if (getCurrentGame().getVersion() == 0) {
            return null;
        }

        RequestGameValidate requestGameValidate = new RequestGameValidate();
        requestGameValidate.setCode(gameCode);
        // Pre-filled with an empty response. When execute throws IOException, this empty object is
        // still non-null, so a ValidateUpdate built from its default values is returned instead of
        // an exception.
        GameResponse response = new GameResponse();
        Call<GameResponse> validateCall = restService.validateGame(requestGameValidate);
        try {
            response = validateCall.execute().body();
        } catch (IOException e) {
            Log.e("checkForUpdate() error", e.getMessage());
        } catch (HttpClientErrorException e) {
            if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
                throw new GameNotFoundException();
            } else {
                throw e;
            }
        } catch (ResourceAccessException e) {
            throw new GameNotFoundException();
        }

        if (response != null) {
            ValidateUpdate validateUpdate = new ValidateUpdate();
            validateUpdate.setVersion(response.getVersion());
            validateUpdate.setPermitSkip(response.isPermitSkip());
            return validateUpdate;
        } else {
            throw new GameNotFoundException();
        }
    }

    /**
     * Uses the first stored game and theme rows, for data already present in the database. It does
     * not choose a player, and with no game rows it only logs.
     */
    public void setupPreloadedGame() {
        try {
            if (databaseHelper.getGameDataDao().countOf() > 0) {
                currentGame = databaseHelper.getGameDataDao().queryBuilder().queryForFirst();
                currentTheme = databaseHelper.getThemeDataDao().queryBuilder().queryForFirst();
            } else {
                FirebaseUtils.crashLogMessage("Invalid setupPreloadedGame call");
            }
        } catch (SQLException | SQLiteException e) {
            FirebaseUtils.crashLogMessage("Error when setting up preloaded game");
        }
    }

    /**
     * Rebuilds the session from the ids and flags in WG_PREFS. A missing id defaults to 0, so the
     * server_id query then looks for 0. A TEAM_ID of 0 means "no server team yet", so the row
     * flagged local is used as the player. Defaults match the field initialisers, e.g.
     * SCOREBOARD_ALLOWED falls back to true.
     */
    public void resumeGame() {
        prefs = context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);

        StringTranslator stringTranslator = StringTranslator.getInstance(context);

        try {
            currentTheme = databaseHelper.getThemeDataDao().queryBuilder().where().eq("server_id", prefs.getInt("THEME_ID", 0)).queryForFirst();
            currentGame = databaseHelper.getGameDataDao().queryBuilder().where().eq("server_id", prefs.getInt("GAME_ID", 0)).queryForFirst();
            FirebaseUtils.crashSetInt("GAME_ID", prefs.getInt("GAME_ID", 0));

            if (prefs.getInt("TEAM_ID", 0) != 0) {
                currentPlayer = databaseHelper.getPlayerDataDao().queryBuilder().where().eq("server_id", prefs.getInt("TEAM_ID", 0)).queryForFirst();
            } else {
                currentPlayer = databaseHelper.getPlayerDataDao().queryBuilder().where().eq("local", true).queryForFirst();
            }
            currentRoute = databaseHelper.getMapRouteDao().queryBuilder().where().eq("server_id", prefs.getInt("ROUTE_ID", 0)).queryForFirst();
            gamePaused = prefs.getBoolean("GAME_PAUSED", false);
            showGameUserScores = prefs.getBoolean("SCOREBOARD_ALLOWED", true);
            showTribeScores = prefs.getBoolean("SCOREBOARD_FOR_TRIBES_ALLOWED", true);
            skipHotspotsAllowed = prefs.getBoolean("SKIP_HOTSPOTS_ALLOWED", false);
            lastStreamResponse = prefs.getString("LAST_STREAM_TIME", null);
            teamPinsAllowed = prefs.getBoolean("TEAM_PINS_ALLOWED", true);
            mMessagingOption = prefs.getString("MESSAGING_OPTION", "");
            // A live-gameplay player whose rejoin PIN is present but empty is put back into
            // waiting for the rejoin event.
            if(currentGame!=null && currentGame.getLiveGameplay() && currentPlayer.getRejoinPin()!=null && currentPlayer.getRejoinPin().length()==0) {
                setWaitingForRejoinEvent(true);
                Log.d("WG", "WAITINGFORREJOINEVENT = YES");
            }
            // Sounds are on only when the game's sounds value is exactly "active". No game, or any
            // other value, turns them off.
            if (currentGame != null && currentGame.getSounds().equals("active")) {
                mSoundUtils.enableSounds();
            } else {
                mSoundUtils.disableSounds();
            }

            // Failures while loading translations are printed and ignored, so the rest of the
            // session stays restored.
            try {
                stringTranslator.setTranslatedStrings();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } catch (SQLException e) {
            FirebaseUtils.crashLogMessage("Error loading game: " + e.getMessage());
            FirebaseUtils.crashLogException(e);
        }
    }

    /**
     * Needs currentTheme and currentGame to be non-null. A missing route or player server id is
     * written as 0, which resumeGame reads as "none". commit() writes synchronously before
     * returning.
     */
    public void saveGameState() {
        prefs = context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
        editor = prefs.edit();

        editor.putBoolean("GAME_IN_PROGRESS", true);
        editor.putInt("THEME_ID", currentTheme.getServerId());
        editor.putInt("GAME_ID", currentGame.getServerId());
        if (currentRoute != null && currentRoute.getServerId() != null) {
            editor.putInt("ROUTE_ID", currentRoute.getServerId());
        } else {
            editor.putInt("ROUTE_ID", 0);
        }
        if (currentPlayer != null && currentPlayer.getServerId() != null) {
            editor.putInt("TEAM_ID", currentPlayer.getServerId());
        } else {
            editor.putInt("TEAM_ID", 0);
        }

        editor.commit();
    }

    /**
     * Runs the full join when the current player has no access token yet. Otherwise it only
     * re-subscribes to the game's push channel, restarts the server-response service and asks for
     * a notification redraw. It makes blocking network calls and needs getCurrentPlayer() and
     * getCurrentGame() to be set.
     */
    public void joinGameInBackground() {

        prefs = context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
        editor = prefs.edit();

        try {

            Player player = getCurrentPlayer();
            RESTService restService = RESTClient.getClient().create(RESTService.class);

            // A null or empty access token means this player has never completed a join with the
            // server.
            if (player.getAccessToken() == null || player.getAccessToken().equals("")) {

                String imageFile = "";
                Uri resultUri = null;
                // TEAM_IMAGE_FILE defaults to "", so resultUri is built from an empty path when
                // there is no photo. It is only used inside the photo block below, which skips
                // that case.
                imageFile = context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE).getString("TEAM_IMAGE_FILE", "");
                if (imageFile != null) {
                    resultUri = Uri.fromFile(new File(imageFile));
                }

                RequestGameJoin joinGame = new RequestGameJoin();
                joinGame.setId(getCurrentGame().getServerId() + "");

                // Admins and managers join without a tribe, whatever was picked before.
                if (player.isAdmin() || player.isManager()) {
                    player.setTribe(null);
                }
                // With captains or join-by-tribe-code enabled, the tribe's code is sent; otherwise
                // its server id. A captain with no tribe sends the literal "c".
                if (player.getTribe() != null) {
                    if (currentGame.isCaptainsEnabled() || currentGame.isJoinViaTribeCodeEnabled()) {
                        player.setTribeId(player.getTribe().getCode() + "");
                    } else {
                        player.setTribeId(String.valueOf(player.getTribe().getServerId()));
                    }
                } else {
                    if (player.isCaptain() == true) {
                        player.setTribeId("c");
                    }
                }

                // The rolling start time wins over the player's own start time. With both empty,
                // no start time is sent.
                if (!TextUtils.isEmpty(rollingGameStartTime)) {
                    player.setStartTime(rollingGameStartTime);
                } else if (!TextUtils.isEmpty(playerStartTime)) {
                    player.setStartTime(playerStartTime);
                }
                player.setLanguage(Locale.getDefault().getLanguage());
                Log.i(TAG, "Locale language ="+Locale.getDefault().getLanguage());
                // The stored identity is attached only when both the identifier and the token are
                // non-empty.
                if (!prefs.getString("AUTH_IDENTIFIER", "").equals("") && !prefs.getString("AUTH_TOKEN", "").equals("")) {
                    player.setAuthenticationIdentifier(prefs.getString("AUTH_IDENTIFIER", ""));
                    player.setAuthToken(prefs.getString("AUTH_TOKEN", ""));
                }
                joinGame.setPlayer(player);

                // An existing device uuid is sent with the join. On a first join the uuid comes
                // back in the reply, and joinGame stores it.
                if (!prefs.getString("PLAYER_UUID", "").equals("") || !TextUtils.isEmpty(prefs.getString("PLAYER_UUID", ""))) {
                    joinGame.setDeviceIdentifier(prefs.getString("PLAYER_UUID", ""));
                }

                // Made the current player before the request, so joinGame applies the reply to
                // this same object.
                setTeam(player);
                // A starting hotspot is sent only when exactly one elected Start task group
                // exists. With none, or with two elected ones, the field stays unset.
                ArrayList<TaskGroup> startHotspots = new ArrayList<>();
                for (TaskGroup taskGroup : getCurrentGame().getTaskGroups()) {
                    if (taskGroup.getEventType().equals("Start") && taskGroup.isElected() == true) {
                        startHotspots.add(taskGroup);
                    }
                }
                if (startHotspots.size() == 1) {
                    joinGame.setStartingHotspotId(startHotspots.get(0).getId() + "");
                    player.setStartingTaskGroupId(startHotspots.get(0).getId() + "");
                }

                // With a photo, it asks the server for a signed upload target, uploads the file,
                // stores the returned key on the player, then copies the file to game/<key> in the
                // cache. The copy becomes the new TEAM_IMAGE_FILE.
                if(!context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE).getString("TEAM_IMAGE_FILE", "").equals("")) {
                    SignedUrl requestAssetUrl = new SignedUrl();
                    requestAssetUrl.setExtension(".jpg");
                    requestAssetUrl.setPrefix("player");
                    SignedUrl responseAssetUrl;
                    try {
                        responseAssetUrl = restService.getSignedUrl(requestAssetUrl).execute().body();

                        Log.d(TAG, "uploading file: " + resultUri.getPath());
                        Log.d(TAG, "file destination: " + bucketEndpoint(responseAssetUrl.getBucket()) + responseAssetUrl.getKey());

                        uploadAssetToS3(resultUri.getPath(), responseAssetUrl, null);
                    } catch (Exception e) {
                        FirebaseUtils.crashLogMessage("Failed to upload team photo" + e.getMessage());
                        FirebaseUtils.crashLogException(e);
                        // A failed upload stops the join with a RuntimeException. The outer catch
                        // then decides between throwing and retrying.
                        throw new RuntimeException(e);
                    }

                    player.setS3Key(responseAssetUrl.getKey());
                    // The key can contain folders, so its parent folders are created under "game"
                    // before the copy is opened.
                    FileUtils.createDirIfNotExist(context, "game" + File.separator + FilenameUtils.getFullPathNoEndSeparator(player.getS3Key()));

                    FileChannel src = null;
                    FileChannel dst = null;
                    try {
                        src = new FileInputStream(new File(resultUri.getPath())).getChannel();
                        File fileDestination = FileUtils.sdCacheFile(context, "game" + File.separator + player.getS3Key());
                        dst = new FileOutputStream(fileDestination).getChannel();
                        // Copies the whole source from position 0 in one call. Both channels are
                        // closed quietly in the finally block.
                        dst.transferFrom(src, 0, src.size());

                        editor.putString("TEAM_IMAGE_FILE", fileDestination.getPath());
                        editor.commit();
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "Could not find local team photo to copy");
                        FirebaseUtils.crashLogMessage("Could not find local team photo to copy");
                        FirebaseUtils.crashLogException(e);
                    } catch (IOException e) {
                        Log.e(TAG, "Error copying local team photo");
                        FirebaseUtils.crashLogMessage("Error copying local team photo");
                        FirebaseUtils.crashLogException(e);
                    } finally {
                        IOUtils.closeQuietly(src);
                        IOUtils.closeQuietly(dst);
                    }
                }
                // joinGame must finish first, because saveGameState writes the server ids it
                // assigns. Both services get shouldContinue set to true before being enqueued, so
                // they start working through the queued tasks.
                try {
                    joinGame(restService, joinGame);
                    saveGameState();
                    getCurrentGame().shouldFetchStream();
                    ServerResponseTaskService.shouldContinue = true;
                    ServerResponseTaskService.enqueueWork(context, new Intent(context, ServerResponseTaskService.class));
                    FileUploadTaskService.shouldContinue = true;
                    FileUploadTaskService.enqueueWork(context, new Intent(context, FileUploadTaskService.class));
                } catch (RestClientException e) {
                    Log.e(TAG, "Could not join game: " + e.getMessage());
                    throw new RuntimeException(e);
                }
            } else {
                // Already-joined path. It needs currentPlayer to hold a server id; no join request
                // is sent.
                FirebaseCrashlytics.getInstance().setCustomKey("TEAM_ID", currentPlayer.getServerId().intValue());
                FirebaseCrashlytics.getInstance().setCustomKey("MANAGER", currentPlayer.isManager());
                FirebaseUtils.joinPushChannelForGame(currentGame.getServerId(), currentPlayer.getServerId());

                ServerResponseTaskService.shouldContinue = true;
                ServerResponseTaskService.enqueueWork(context, new Intent(context, ServerResponseTaskService.class));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.NOTIFICATIONS_UPDATE").putExtra("REDRAW_CALLER", TAG + " Creating from stream event"));
            }

        } catch (Exception e) {
            // A JoinGameException reaches the caller unchanged, so its reason (Duplicate,
            // TooManyTeams, InvalidGMPin, InvalidUserPin) can be shown.
            if (e instanceof JoinGameException) {
                throw (JoinGameException) e;
            }
            // non-stream games retry the join after 30 seconds
            if ( !(currentGame != null) || currentGame.isStream()) {
                throw new RuntimeException(e);
            } else {
                // Each failure schedules one more attempt on a new Timer thread, and that attempt
                // can schedule another, with no upper count. The current caller returns without an
                // exception on this path.
                new Timer().schedule(new TimerTask() {
                                         @Override
                                         public void run() {
                                             joinRunnable.run();
                                         }
                                     },
                        30000);
                Log.d(TAG, "Re-scheduling join for Mass Market game player");
            }
        }
    }

    /**
     * Sends the join request with app version and device details added. It maps refusals to
     * JoinGameException or RestClientException. On success it copies the server's identity and
     * progress into currentPlayer, the database and the preferences.
     */
    private void joinGame(RESTService restService, RequestGameJoin joinGame) {

        prefs = context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
        editor = prefs.edit();

        joinGame.setAndroidAppVersion("mini-3.9.6-15-g367bd932");
        // Device details carry the battery level at join time, e.g. "… Starting Battery: 85%".
        joinGame.setDeviceDetails(CommonUtils.getDeviceInfo() + " Starting Battery: " +  CommonUtils.getBatteryStatus(context) + "%");

        GameResponse gameResponse = new GameResponse();
        Response<GameResponse> response = null;

        Call<GameResponse> callJoinPoly = restService.joinGame(joinGame);
        try {
            // If execute throws IOException, response stays null and gameResponse keeps the empty
            // object made above. The outcome is then decided by the isSuccess branch, not the
            // null-body branch.
            response = callJoinPoly.execute();
            gameResponse = response.body();
        } catch (IOException e) {
            Log.e(TAG, "Error joining game" + e);
        }

        // A null body means a non-2xx reply. "Duplicate" maps to Duplicate and "Invalid pin" to
        // InvalidGMPin. An unreadable or unparseable error body, or no error body at all, maps to
        // InvalidUserPin. Any other error fails the join (RestClientException).
        if (gameResponse == null) {
            if (response.errorBody() != null) {
                try {
                    String json = response.errorBody().string();
                    JSONObject jsonObject = new JSONObject(json);
                    String errorResponse = jsonObject.getString("error");
                    if ("Duplicate".equals(errorResponse)) {
                        throw new JoinGameException(JoinGameException.Reason.Duplicate);
                    } else if ("Invalid pin".equals(errorResponse)) {
                        throw new JoinGameException(JoinGameException.Reason.InvalidGMPin);
                    }
                    throw new RestClientException("Join refused: " + errorResponse);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new JoinGameException(JoinGameException.Reason.InvalidUserPin);
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new JoinGameException(JoinGameException.Reason.InvalidUserPin);
                }
            } else {
                throw new JoinGameException(JoinGameException.Reason.InvalidUserPin);
            }
        } else if (!gameResponse.isSuccess()) {
            // Checked in this order. "Too many teams" also carries the server's team count so the
            // caller can show it. Any other error text becomes a RestClientException.
            if ("Too many teams".equals(gameResponse.getError())) {
                throw new JoinGameException(JoinGameException.Reason.TooManyTeams, gameResponse.getTeamCount());
            } else if ("Duplicate".equals(gameResponse.getError())) {
                throw new JoinGameException(JoinGameException.Reason.Duplicate);
            } else if ("Invalid pin".equals(gameResponse.getError())) {
                throw new JoinGameException(JoinGameException.Reason.InvalidGMPin);
            }
            throw new RestClientException("Join refused: " + gameResponse.getError());
        } else {
            // With no current player, nothing from the reply is applied, but the messaging and
            // team-pin lines at the end still run.
            if (currentPlayer != null) {
                // The server's game user id becomes the player's server id. The admin flag is set
                // from the manager value, the same as the manager flag.
                currentPlayer.setAccessToken(gameResponse.getAuthToken());
                currentPlayer.setServerId(gameResponse.getGameUserId());
                currentPlayer.setManager(gameResponse.getManager());
                currentPlayer.setAdmin(gameResponse.getManager());
                currentPlayer.setRejoinPin(gameResponse.getRejoinPin());
                currentPlayer.setTribe(TribeManager.getTribeForServerId(context, gameResponse.getTribeId()));

                // The device uuid is stored only the first time; a uuid already held is never
                // replaced.
                if (prefs.getString("PLAYER_UUID", "").equals("") || TextUtils.isEmpty(prefs.getString("PLAYER_UUID", ""))) {
                    editor.putString("PLAYER_UUID", gameResponse.getDeviceIdentifier());
                    editor.commit();
                }


                // A player who joined without a photo takes the server's image: it is downloaded
                // into the "game" cache folder and recorded. Any failure is ignored and the join
                // continues.
                if (TextUtils.isEmpty(currentPlayer.getS3Key())) {
                    try {
                        FileUtils.downloadS3File(context, gameResponse.getS3Key(), "game");
                        currentPlayer.setS3Key(gameResponse.getS3Key());
                        currentPlayer.setName(gameResponse.getName());
                        editor.putString("TEAM_IMAGE_FILE", context.getExternalCacheDir().getAbsolutePath() + "/game/" + currentPlayer.getS3Key());
                        editor.commit();
                    } catch (Exception e) {
                    }
                }
                // A game counts as rolling when its play duration is above zero. The server's
                // start time then also sets the game's start and total duration; for example, 90
                // minutes gives 5400 seconds.
                boolean isRollingGame = currentGame.getGamePlayDurationMinutes() > 0;
                if (isRollingGame && gameResponse.getStartedGameAt() != null) {
                    setRollingGameStartTime(gameResponse.getStartedGameAt());
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.LOCAL_PLAYER_JOINED"));
                currentPlayer.setActive(true);

                FirebaseUtils.crashSetInt("TEAM_ID", currentPlayer.getServerId());
                try {
                    // With an empty players table the row is created; otherwise this player's row
                    // is updated.
                    if (databaseHelper.getPlayerDataDao().queryForAll().size() <= 0) {
                        databaseHelper.getPlayerDataDao().create(currentPlayer);
                    } else {
                        databaseHelper.getPlayerDataDao().update(currentPlayer);
                    }
                } catch (SQLException e) {
                    Log.e(TAG, "Couldn't save player");
                }
                FirebaseUtils.crashSetBool("MANAGER", currentPlayer.isManager());
                FirebaseUtils.joinPushChannelForGame(currentGame.getServerId(), currentPlayer.getServerId());

                // The UserLeap survey SDK is set up only for games with an event start, tagged
                // with the player id and theme details.
                if(currentGame.getEventStart() != null) {
                    UserLeap.INSTANCE.configure(context, "YOUR_USERLEAP_ENVIRONMENT_ID");
                    UserLeap.INSTANCE.setUserIdentifier(String.valueOf(currentPlayer.getServerId()));
                    UserLeap.INSTANCE.setVisitorAttribute("booking_type", "Booking Online");
                    UserLeap.INSTANCE.setVisitorAttribute("branding_type",currentTheme.getName());
                    UserLeap.INSTANCE.setVisitorAttribute("tutorial_enabled",currentGame.shouldShowTutorial());
                    UserLeap.INSTANCE.setVisitorAttribute("core_site_booking",currentGame.isEventIsCoreSiteBooking());
                }

                // Every join starts on the game's default map.
                currentMap = currentGame.getDefaultMap();

                //Unlock external maps
                try {
                    // The map with server id 0 is the external map, and it is always unlocked on
                    // join.
                    LicenseeMap externalMap = databaseHelper.getLicenseeMapDataDao().queryBuilder().where().eq("server_id", 0).queryForFirst();
                    if (externalMap != null) {
                        externalMap.setUnlocked(true);
                        databaseHelper.getLicenseeMapDataDao().update(externalMap);
                    }
                } catch (SQLException e) {
                    Log.e(TAG, "Error finding external map Task groups and completing steps for Rejoin: " + e.getMessage(), e);
                }

                //Unlock Task groups and complete steps for rejoin Device
                try {
                    // Re-applies progress the server returned, so a device rejoining mid-game
                    // shows its unlocked task groups and completed steps.
                    TaskGroupManager.unlockTaskGroupsAndCompleteSteps(context, gameResponse);
                } catch (SQLException e) {
                    Log.e(TAG, "Error unlocking Task groups and completing steps for Rejoin: " + e.getMessage(), e);
                }

                // Managers see everything: every task group is unlocked and made active, and every
                // map is unlocked.
                if (currentPlayer.isManager()) {
                    try {
                        List<TaskGroup> taskGroups = databaseHelper.getTaskGroupDataDao().queryForAll();
                        for (TaskGroup taskGroup : taskGroups) {
                            taskGroup.setLocked(false);
                            taskGroup.setActive(true);
                            databaseHelper.getTaskGroupDataDao().update(taskGroup);
                        }

                        List<LicenseeMap> maps = databaseHelper.getLicenseeMapDataDao().queryForAll();
                        for (LicenseeMap map : maps) {
                            map.setUnlocked(true);
                            databaseHelper.getLicenseeMapDataDao().update(map);
                        }
                    } catch (SQLException e) {
                        Log.e(TAG, "Error unlocking all task groups for manager: " + e.getMessage());
                    }
                }

            }
        }
        // If no option is cached, this picks up the game's value (or "disabled"), so after a join
        // the field holds a concrete option.
        mMessagingOption = getMessagingOption();
        teamPinsAllowed = currentGame.isTeamLocationsEnabled();
    }

    /**
     * Order matters: the push channel is left while currentGame and currentPlayer are still set,
     * and only then are they cleared. After this call the singleton holds no game, player, route
     * or map, and the database, cache folders and queues are empty.
     */
    public void quitGame() {
        gameStarted = false;
        gameFinished = false;

        InGameEvents.reset();
        gamePaused = false;
        waitingForRejoinEvent = true;
        showGameUserScores = true;
        showTribeScores = true;

        skipHotspotsAllowed = false;

        needsToPlayManagerSound = false;
        needsToPlayNotificationSound = false;

        teamPinsAllowed = true;
        startingMapsUnlocked = false;
        currentMap = null;
        previousBestLocation = null;
        rollingGameStartTime = "";
        playerStartTime = "";
        waitingForRejoinEvent = true;
        isScreenLoading=false;
        isGameOverShown = false;

        if (currentGame != null && currentPlayer != null && currentPlayer.getServerId() != null) {
            FirebaseUtils.leavePushChannelForGame(currentGame.getServerId(), currentPlayer.getServerId());
        }
        RealtimeSessionManager.getInstance(context).stop();
        RealtimeSessionManager.getInstance(context).clearTask();
        RealtimeSessionManager.getInstance(context).deactivatePush();
        UserLeap.INSTANCE.logout();

        if (realtimeSessionManager != null) {
            realtimeSessionManager = null;
        }

        prefs = context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
        editor = prefs.edit();
        // The deep-link and update codes are read before clear() and written back after it, so
        // they are the only old values that survive a quit.
        String deeplinkCode = prefs.getString("DEEPLINK_CODE", "");
        String updateCode = prefs.getString("UPDATE_CODE", "");
        editor.clear();
        editor.commit();
        editor.putString("DEEPLINK_CODE", deeplinkCode);
        editor.putString("UPDATE_CODE", updateCode);
        editor.putBoolean("GAME_IN_PROGRESS", false);
        editor.putBoolean("GAME_LOADED", false);
        editor.commit();

        StringTranslator.getInstance(context).clearTranslatedStrings();
        lastStreamResponse = null;
        currentRoute = null;

        currentPlayer = null;
        currentGame = null;
        mMessagingOption = "";
        // Wipes the game tables, so later queries find no rows until a new game is stored.
        databaseHelper.reset();

        try {
            // Removes the "game" and "themes" cache folders, the same folders that joins and
            // getTheme download into.
            org.apache.commons.io.FileUtils.deleteDirectory(FileUtils.sdCacheFile(context, "game"));
            org.apache.commons.io.FileUtils.deleteDirectory(FileUtils.sdCacheFile(context, "themes"));
        } catch (IOException e) {
            FirebaseUtils.crashLogMessage("Unable to wipe files");
            FirebaseUtils.crashLogException(e);
        }

        // Empties each queue by removing its head until size() reports zero.
        while (getServerResponseQueue().size() > 0) {
            getServerResponseQueue().remove();
        }

        while (getFileUploadQueue().size() > 0) {
            getFileUploadQueue().remove();
        }

    }

    public void setCurrentGame(Game game) {
        currentGame = game;
    }

    public Game getCurrentGame() {
        return currentGame;
    }

    public Theme getCurrentTheme() {
        return currentTheme;
    }

    /**
     * Returns locations with no licensee_map_id. On an SQLException it returns null, not an empty
     * list.
     */
    public List<uk.co.ixbeza.app.data.db.models.Location> getAllOutdoorLocations() {
        List<uk.co.ixbeza.app.data.db.models.Location> outdoorLocations = null;
        try {
            outdoorLocations = databaseHelper.getLocationDataDao().queryBuilder().where().isNull("licensee_map_id").query();
        } catch (SQLException e) {
        }
        return outdoorLocations;
    }

    public List<uk.co.ixbeza.app.data.db.models.Location> getAllLocationsForMap() {
        return getAllLocationsForMap(currentMap);
    }

    /**
     * Null when mapId is null or the query fails. An empty list means the map has no locations.
     */
    public List<uk.co.ixbeza.app.data.db.models.Location> getAllLocationsForMap(Integer mapId) {

        List<uk.co.ixbeza.app.data.db.models.Location> locations = null;
        try {
            if (mapId != null) {
                locations = databaseHelper.getLocationDataDao().queryBuilder().where().eq("licensee_map_id", mapId).query();
            }
        } catch (SQLException e) {
            FirebaseUtils.crashLogMessage("Unable to get all locations for the map");
        }

        return locations;
    }

    public Integer getCurrentMapServerId() {
        return currentMap;
    }

    public void setCurrentMap(Integer currentMap) {
        this.currentMap = currentMap;
    }

    /**
     * Falls back to the game's first map when no row has this server id or the query fails.
     * Returns null only if the game has no maps.
     */
    public LicenseeMap getLicenseeMapForServerId(Integer serverId) {
        LicenseeMap map = null;
        try {
            List<LicenseeMap> maps = databaseHelper.getLicenseeMapDataDao().queryForEq("server_id", serverId);
            if (maps != null && maps.size() > 0) {
                map = maps.get(0);
            } else {
                if (currentGame.getLicenseeMaps().size() > 0) {
                    map = currentGame.getLicenseeMaps().get(0);
                }
            }
        } catch (SQLException e) {
            if (currentGame.getLicenseeMaps().size() > 0) {
                map = currentGame.getLicenseeMaps().get(0);
            } else {
                Log.e(TAG, "Could not find map with provided ID: " + serverId);
            }
        }
        return map;
    }

    /**
     * Before the starting maps are unlocked, it returns 0 (the external map) plus the game's maps,
     * minus every map that some unlock step references, but the default map is always kept. For
     * example, maps [5,6,7] with referenced [6,7] and default 7 give [0,5,7]. Afterwards it
     * returns the game's map ids as they are, without 0.
     */
    public List<Integer> getUnlockedMapIDs() {
        Integer defaultMapServerId = currentGame != null ? currentGame.getDefaultMap() : null;

        List<Integer> allMapIds = new ArrayList<Integer>();
        allMapIds.add(0);
        if (!startingMapsUnlocked) {
            allMapIds.addAll(currentGame.getMapIds());
            List<Integer> referencedMapIds = new ArrayList<>(currentGame.getReferencedMaps());
            // Always true, because 0 was added just before, so the default map is always taken out
            // of the referenced list.
            if (allMapIds.size() > 0) {
                referencedMapIds.remove(defaultMapServerId);
            }
            allMapIds.removeAll(referencedMapIds);
        } else {
            allMapIds = currentGame.getMapIds();
        }

        return allMapIds;
    }

    /**
     * The first call marks every listed map that exists as unlocked in the database, returns those
     * maps, and flips startingMapsUnlocked. Later calls return only listed maps already marked
     * unlocked. An SQLException returns whatever was gathered so far; if it happens in the first
     * loop, the flag stays false.
     */
    public List<LicenseeMap> getUnlockedMaps(List<Integer> mapIds) {
        List<LicenseeMap> maps = new ArrayList<>();

        try {
            if (!startingMapsUnlocked) {
                for (Integer mapId : mapIds) {
                    LicenseeMap map = databaseHelper.getLicenseeMapDataDao().queryBuilder().where().eq("server_id", mapId).queryForFirst();
                    if (map != null) {
                        map.setUnlocked(true);
                        databaseHelper.getLicenseeMapDataDao().update(map);
                        maps.add(map);
                    }
                }
                startingMapsUnlocked = true;
            } else {
                for (Integer mapId : mapIds) {
                    LicenseeMap map = databaseHelper.getLicenseeMapDataDao().queryBuilder().where()
                            .eq("server_id", mapId).and()
                            .eq("unlocked", true).queryForFirst();
                    if (map != null) {
                        maps.add(map);
                    }
                }
            }
        } catch (SQLException e) {
        }

        return maps;
    }

    /**
     * Counts unlocked map rows; returns 0 when the query fails.
     */
    public int getUnlockedMapCount() {
        try {
            return (int) databaseHelper.getLicenseeMapDataDao().queryBuilder().where().eq("unlocked", true).countOf();
        } catch (SQLException e) {
            return 0;
        }
    }

    public List<LicenseeMap> getAllMaps() {
        List<LicenseeMap> licenseeMaps = new ArrayList<LicenseeMap>();
        try {
            licenseeMaps = databaseHelper.getLicenseeMapDataDao().queryBuilder().query();
        } catch (SQLException e) {
        }

        return licenseeMaps;
    }

    /**
     * A null id unlocks the map whose server_id is null. An id with no row raises
     * IndexOutOfBoundsException from get(0), which is only logged.
     */
    public void unlockMapByServerId(Integer mapId) {
        try {
            LicenseeMap map;
            if (mapId == null) {
                map = databaseHelper.getLicenseeMapDataDao().queryBuilder().where().isNull("server_id").queryForFirst();
            } else {
                map = databaseHelper.getLicenseeMapDataDao().queryForEq("server_id", mapId).get(0);
            }
            map.setUnlocked(true);
            databaseHelper.getLicenseeMapDataDao().update(map);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "Couldn't unlock map id: " + mapId + " " + e.getMessage());
        } catch (SQLException e) {
            Log.e(TAG, "Couldn't unlock map id: " + mapId + " " + e.getMessage());
        }
    }

    public void setTaskGroupToOpen(Integer taskGroupId) {
        taskGroupToOpen = taskGroupId;
    }

    public Integer getTaskGroupToOpen() {
        return taskGroupToOpen;
    }

    /**
     * Saves the task group, then counts completed groups, leaving out those flagged to be excluded
     * from visibility counts. It passes that count to TaskGroupManager to activate groups gated on
     * N completions. For example, three complete groups with one excluded pass 2.
     */
    public void updateTaskGroup(TaskGroup taskGroup) {
        try {
            databaseHelper.getTaskGroupDataDao().update(taskGroup);
            List<TaskGroup> completeTaskGroups = databaseHelper.getTaskGroupDataDao().queryForEq("complete", true);
            List<TaskGroup> filteredCompleteTaskGroups = new ArrayList<>();

            for (TaskGroup tg : completeTaskGroups) {
                if (tg.getExcludeFromVisibilityCriteriaCounts() == false) {
                    filteredCompleteTaskGroups.add(tg);
                }
            }

            int completedCount = filteredCompleteTaskGroups.size();
            TaskGroupManager.activateTaskGroupsForNTaskGroups(context, completedCount);
        } catch (SQLException e) {
        }
    }

    /**
     * Null when no task has that server id or the query fails.
     */
    public Task getTaskByServerId(Integer serverId) {
        Task task = null;
        try {
            task = databaseHelper.getTaskDataDao().queryBuilder().where().eq("server_id", serverId).queryForFirst();
        } catch (SQLException e) {
        }

        return task;
    }

    /**
     * Null when no step has that server id or the query fails.
     */
    public Step getStepByServerId(Integer serverId) {
        Step step = null;
        try {
            step = databaseHelper.getStepDataDao().queryBuilder().where().eq("server_id", serverId).queryForFirst();
        } catch (SQLException e) {
        }

        return step;
    }

    /**
     * Failures are swallowed, so callers cannot tell that a step was not saved.
     */
    public void updateStep(Step step) {
        try {
            databaseHelper.getStepDataDao().update(step);
        } catch (SQLException e) {
        }
    }

    /**
     * Takes the entry's local id, not a server id. It marks the entry and broadcasts
     * NOTIFICATIONS_UPDATE so lists redraw.
     */
    public void markNotificationAsFinished(int notificationId) {
        try {
            Log.d(TAG, "Marking: " + notificationId + " as marked");
            NotificationEntry entry = databaseHelper.getNotificationEntryDataDao().queryForId(notificationId);
            entry.setMarked(true);
            databaseHelper.getNotificationEntryDataDao().update(entry);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.NOTIFICATIONS_UPDATE").putExtra("REDRAW_CALLER", TAG + " Marking notification as finished"));
        } catch (SQLException e) {
            Log.d(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Deletes entries flagged local, such as those created by setGameFinishLocally.
     */
    public void deleteLocalNotifications() {
        try {
            List<NotificationEntry> localNotifications = databaseHelper.getNotificationEntryDataDao().queryForEq("local", true);
            databaseHelper.getNotificationEntryDataDao().delete(localNotifications);
        } catch (SQLException e) {
            Log.e(TAG, "Deleting local notifications: " + e.getMessage());
        }
    }

    /**
     * The entry with the highest _id, i.e. the most recently inserted row, or null if there are
     * none.
     */
    public NotificationEntry getMostRecentNotification() {
        NotificationEntry notificationEntry = null;

        try {
            notificationEntry = databaseHelper.getNotificationEntryDataDao().queryBuilder()
                    .orderBy("_id", false)
                    .queryForFirst();
        } catch (SQLException e) {
        }

        return notificationEntry;
    }

    /**
     * Marks the player active before saving. updateTeam below saves without touching the active
     * flag.
     */
    public void createTeam(Player player) {
        try {
            player.setActive(true);
            databaseHelper.getPlayerDataDao().createOrUpdate(player);
        } catch (SQLException e) {
        }
    }

    public void updateTeam(Player player) {
        try {
            databaseHelper.getPlayerDataDao().createOrUpdate(player);
        } catch (SQLException e) {
        }
    }

    /**
     * Only swaps the in-memory player; nothing is saved.
     */
    public void setTeam(Player player) {
        currentPlayer = player;
    }

    public Player getCurrentPlayer() {
        return currentPlayer;
    }

    public Location getPreviousBestlocation() {
        return previousBestLocation;
    }

    public void setPreviousBestLocation(Location lastKnownLocation) {
        previousBestLocation = lastKnownLocation;
    }

    /**
     * Non-local, active players. The current player is removed if the list holds an element equal
     * to it. On a query failure an empty list is returned.
     */
    public ArrayList<Player> getAllMappedPlayers() {
        ArrayList<Player> mappedPlayers = new ArrayList<>();

        try {
            mappedPlayers = new ArrayList<>(databaseHelper.getPlayerDataDao().queryBuilder().where()
                    .eq("local", false).and()
                    .eq("active", true).query());
        } catch (SQLException ex) {
            FirebaseUtils.crashLogMessage("Unable to get all mapped players");
            FirebaseUtils.crashLogException(ex);
        }

        mappedPlayers.remove(currentPlayer);

        return mappedPlayers;
    }

    /**
     * Same filter as getAllMappedPlayers, read from the "teams" table with a raw cursor. Each
     * column is read by name. The tribe comes back only as its tribe_id string, and the cursor is
     * closed after the last row.
     */
    public ArrayList<Player> getAllMappedPlayersRaw() {
        Cursor c = databaseHelper.getReadableDatabase().rawQuery("SELECT * from teams WHERE local = 0 AND active = 1", null);
        ArrayList<Player> mappedPlayers = new ArrayList<>();

        while (c.moveToNext()) {
            int _id = CommonUtils.getInteger(c, "_id");
            String name = CommonUtils.getString(c, "name");
            int points = CommonUtils.getInteger(c, "points");
            boolean local = CommonUtils.getBoolean(c, "local");
            String latitude = CommonUtils.getString(c, "latitude");
            String longitude = CommonUtils.getString(c, "longitude");
            String lastLocatedAt = CommonUtils.getString(c, "lastLocatedAt");
            String access_token = CommonUtils.getString(c, "access_token");
            boolean manager = CommonUtils.getBoolean(c, "manager");
            Integer server_id = CommonUtils.getInteger(c, "server_id");
            String s3_key = CommonUtils.getString(c, "s3_key");
            boolean admin = CommonUtils.getBoolean(c, "admin");
            boolean active = CommonUtils.getBoolean(c, "active");
            boolean requires_redraw = CommonUtils.getBoolean(c, "requires_redraw");
            String rejoin_pin = CommonUtils.getString(c, "rejoin_pin");
            String realtime_auth_token_string = CommonUtils.getString(c, "realtime_auth_token_string");
            String tribe_id = CommonUtils.getString(c, "tribe_id");
            String device_battery = CommonUtils.getString(c, "device_battery");

            Player player = new Player(_id, name, points, local, latitude, longitude, lastLocatedAt, access_token, manager, server_id, s3_key, admin, active, requires_redraw, rejoin_pin, realtime_auth_token_string, tribe_id, device_battery);
            mappedPlayers.add(player);
        }
        c.close();

        return mappedPlayers;
    }


    /**
     * Non-local players marked inactive, with the current player removed as in
     * getAllMappedPlayers.
     */
    public ArrayList<Player> getInactivePlayers() {
        ArrayList<Player> inactivePlayers = new ArrayList<>();

        try {
            inactivePlayers = new ArrayList<>(databaseHelper.getPlayerDataDao().queryBuilder().where()
                    .eq("local", false).and()
                    .eq("active", false).query());
        } catch (SQLException e) {
            FirebaseUtils.crashLogMessage("Unable to get inactive players");
            FirebaseUtils.crashLogException(e);
        }

        inactivePlayers.remove(currentPlayer);

        return inactivePlayers;
    }

    /**
     * Task groups without manual visibility always count as activated. Manual ones count only when
     * a stored "activated" entry for the same server id lists "all" or this player's server id in
     * its game users. For example, ["12","all"] matches every player.
     */
    public boolean hasActivatedForPlayer(TaskGroup taskGroup, Player player) {
        if (taskGroup.getVisibilityCriteriaManual()) {
            try {
                List<NotificationEntry> entries = databaseHelper.getNotificationEntryDataDao().queryBuilder().where().eq("verb", "activated").query();
                for (NotificationEntry entry : entries) {
                    if (entry.getTaskGroup() != null && taskGroup.getServerId() == entry.getTaskGroup().getServerId() && entry.getGameUsers() != null) {
                        if (entry.getGameUsers().contains("all")) {
                            return true;
                        } else if (entry.getGameUsers().contains(String.valueOf(player.getServerId()))) {
                            return true;
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return false;
        }

        return true;
    }

    /**
     * Works on a copy of the game's tribes. When scores are hidden, it sorts by name and moves the
     * player's own tribe to the front. When scores are shown, it sorts by name if the game's
     * sorting order is "name", otherwise by score, highest first, with ties broken by name.
     */
    public ArrayList<Tribe> getTribesForCurrentGameInScoreboardOrder() {
        ArrayList<Tribe> tribes = new ArrayList<>(getCurrentGame().getTribes());

        final GameManager gm = GameManager.getInstance(context);
        // Managers always get the score-based ordering, even while player scores are hidden.
        final boolean showScores = showGameUserScores || gm.getCurrentPlayer().isManager();

        if (!showScores) {
            Collections.sort(tribes, new Comparator<Tribe>() {
                @Override
                public int compare(Tribe t1, Tribe t2) {
                    return t1.getName().compareTo(t2.getName());
                }
            });

            Tribe tribe = currentPlayer.getTribe();

            if (tribe != null) {
                for (Iterator<Tribe> it = tribes.iterator(); it.hasNext(); ) {
                    Tribe t = it.next();
                    if (tribe.getServerId() == t.getServerId()) {
                        it.remove();
                        break;
                    }
                }
                // The entry with the same server id is removed and the player's own Tribe object
                // is put first. With no tribe, the list stays purely alphabetical.
                tribes.add(0, tribe);
            }

        } else {
            if (gm.getCurrentGame().getScoreboardSortingOrder() != null && gm.getCurrentGame().getScoreboardSortingOrder().equalsIgnoreCase("name")) {
                Collections.sort(tribes, new Comparator<Tribe>() {
                    @Override
                    public int compare(Tribe t1, Tribe t2) {
                        return t1.getName().compareTo(t2.getName());
                    }
                });
            } else {
                //Sort by Score
                Collections.sort(tribes, new Comparator<Tribe>() {
                    @Override
                    public int compare(Tribe t1, Tribe t2) {
                        int t1Score = TribeManager.getScoreForTribeServerId(context, t1.getServerId());
                        int t2Score = TribeManager.getScoreForTribeServerId(context, t2.getServerId());
                        // Descending by score. For example, A=10, B=30, C=10 sort to B, A, C, with
                        // A before C by name.
                        int compare = t2Score - t1Score;
                        if (compare != 0) {
                            return compare;
                        } else {
                            return t1.getName().compareTo(t2.getName());
                        }
                    }
                });
            }
        }

        return tribes;
    }

    /**
     * Sets the field used by getTribesForCurrentGameInScoreboardOrder. isShowGameUserScores below
     * reads the game's stored value instead.
     */
    public void setShowGameUserScores(boolean showScores) {
        showGameUserScores = showScores;
    }

    /**
     * False when there is no game or the game holds no value.
     */
    public boolean isShowGameUserScores() {
        if (currentGame != null && currentGame.getScoreboardVisibilityForGameUsers() != null) {
            return currentGame.getScoreboardVisibilityForGameUsers();
        } else {
            return false;
        }
    }

    /**
     * Reads the game directly, so a current game is required.
     */
    public boolean isShowTribeScores() {
        return currentGame.getScoreboardVisibilityForTribes();
    }

    /**
     * Always stores the option on the game row and broadcasts MESSAGING_STATUS_UPDATE. Only for a
     * change made on this device (fromEvent false) does it also update the cached option, save it
     * to MESSAGING_OPTION and set messagingOptSet.
     */
    public void setMessagingOption(String messagingOption, boolean fromEvent)
    {
        currentGame.setMessagingOption(messagingOption);
        try
        {
            databaseHelper.getGameDataDao().update(currentGame);
        }
        catch (SQLException e)
        {
            Log.e(TAG, "setMessagingOption failed: ", e);
        }

        if (!fromEvent)
        {
            prefs = context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
            editor = prefs.edit();

            String previousOption = mMessagingOption;
            mMessagingOption = messagingOption;

            // Going from "all" to "gm_only" caches "team messaging removed", and from "all" to
            // "team_only" caches "gm messaging removed". Every other change caches the new option
            // as given.
            if (previousOption.equals("all") && mMessagingOption.equals("gm_only"))
            {
                mMessagingOption = "team messaging removed";
            }
            else if (previousOption.equals("all") && messagingOption.equals("team_only"))
            {
                mMessagingOption = "gm messaging removed";
            }

            editor.putString("MESSAGING_OPTION", mMessagingOption);
            editor.commit();

            messagingOptSet=true;

        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.MESSAGING_STATUS_UPDATE"));
    }

    /**
     * True only when a current game has a non-null, non-empty support number.
     */
    public boolean isContactSupportAvailable() {
        return currentGame == null || currentGame.getSupportContactNumber() == null ? false : currentGame.getSupportContactNumber().length() > 0 || !TextUtils.isEmpty(currentGame.getSupportContactNumber());
    }

    /**
     * Order of preference: the cached option, then the game's option, then "disabled".
     */
    public String getMessagingOption() {

        if (mMessagingOption == null || mMessagingOption.length() <= 0 || TextUtils.isEmpty(mMessagingOption)) {
            if (getCurrentGame() == null || getCurrentGame().getMessagingOption() == null) {
                return "disabled";
            } else {
                return getCurrentGame().getMessagingOption();
            }
        }
        return mMessagingOption;
    }

    /**
     * The transition value "gm messaging removed" still counts as team messaging on; "team
     * messaging removed" does not.
     */
    public boolean isTeamMessagingEnabled() {
        return getMessagingOption().equals("all") || getMessagingOption().equals("team_only") || getMessagingOption().equals("gm messaging removed");
    }

    /**
     * Mirror of isTeamMessagingEnabled: "team messaging removed" still counts as game-manager
     * messaging on.
     */
    public boolean isGmMessagingEnabled() {
        return getMessagingOption().equals("all") || getMessagingOption().equals("gm_only") || getMessagingOption().equals("team messaging removed");
    }

    public void setGamePaused(boolean gamePaused) {
        this.gamePaused = gamePaused;
    }

    public boolean isGamePaused() {
        return gamePaused;
    }

    public boolean isGameStarted() {
        return gameStarted;
    }

    public void setGameStarted(boolean gameStarted) {
        this.gameStarted = gameStarted;
    }

    public String getRollingGameStartTime() {
        return rollingGameStartTime;
    }

    /**
     * Also sets the game's start and its total duration in seconds from the play minutes, e.g. 45
     * minutes gives 2700. Needs a current game.
     */
    public void setRollingGameStartTime(String startDateTime) {
        rollingGameStartTime = startDateTime;

        currentGame.setStart(startDateTime);
        currentGame.setTotalDuration(TimeUnit.MINUTES.toSeconds(currentGame.getGamePlayDurationMinutes()));

        try {
            databaseHelper.getGameDataDao().update(currentGame);
        } catch (SQLException e) {
            Log.e(TAG, "setRollingGameStartTime failed: ", e);
        }
    }

    public void setPlayerStartTime(String startDateTime) {
        playerStartTime = startDateTime;
    }

    public boolean isGameFinished() {
        return gameFinished;
    }

    public void setGameFinished(boolean gameFinished) {
        this.gameFinished = gameFinished;
    }

    /**
     * Records a local "updated_finish" notification from the current player. It stamps the current
     * time with an offset-bearing format, saves the new finish on the game and broadcasts
     * FINISH_TIME_CHANGED. The entry is flagged local, so deleteLocalNotifications removes it.
     */
    public void setGameFinishLocally(String dateTime) {
        NotificationEntry notify = new NotificationEntry();
        notify.setActor(PlayerManager.getPlayerByServerId(context, currentPlayer.getServerId()));

        if (notify.getActor() == null) {
            Log.e(TAG, "ACTOR NULL, looking for: " + currentPlayer.getServerId());
        }

        notify.setVerb("updated_finish");
        notify.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
        notify.setLocal(true);

        currentGame.setFinish(dateTime);

        try {
            databaseHelper.getGameDataDao().update(currentGame);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.FINISH_TIME_CHANGED"));
        } catch (SQLException e) {
            Log.d(TAG, "Unable to change finish time");
        }

        CommonUtils.stringToDate(dateTime);
        notify.setMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_finish_time_success, "gm_action_finish_time_success", (Object[]) null));

        try {
            databaseHelper.getNotificationEntryDataDao().create(notify);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.NOTIFICATIONS_UPDATE").putExtra("REDRAW_CALLER", TAG + " Creating from stream event"));
        } catch (SQLException e) {
            Log.d(TAG, "Error saving notification");
        }
    }

    /**
     * Writes the HTML into the cache at game/game_information.html, creating the "game" folder
     * first. getGameInformationFilePath returns the path of that same file.
     */
    void updateOrCreateGameInformation(String gameInformation) {
        FileUtils.createDirIfNotExist(context, "game");
        try {
            FileUtils.writeStringToFile(FileUtils.sdCacheFile(context, "game/game_information.html"), gameInformation, null);
        } catch (IOException e) {
            Log.e(TAG, "Error saving game_information", e);
        }
    }

    public String getGameInformationFilePath() {
        return FileUtils.sdCacheFile(context, "game/game_information.html").getAbsolutePath();
    }

    /**
     * Saves the grand-total flag on the game and broadcasts LEADERBOARD_UPDATE so scoreboards
     * redraw.
     */
    public void setGrandTotalAllowed(boolean allowed) {
        currentGame.setGrandTotalEnabled(allowed);

        try {
            databaseHelper.getGameDataDao().update(currentGame);
        } catch (SQLException e) {
            Log.e(TAG, "setGrandTotalAllowed failed: ", e);
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.LEADERBOARD_UPDATE"));
    }

    /**
     * Only changes the saved game row; no broadcast is sent and the in-memory flag is not touched.
     */
    public void setScoreboardVisibilityForGameUsers(boolean visible) {
        currentGame.setScoreboardVisibilityForGameUsers(visible);

        try {
            databaseHelper.getGameDataDao().update(currentGame);
        } catch (SQLException e) {
            Log.e(TAG, "setScoreboardVisibilityForGameUsers failed: ", e);
        }
    }

    /**
     * Same as setScoreboardVisibilityForGameUsers, for the tribe scoreboard.
     */
    public void setScoreboardVisibilityForTribes(boolean visible) {
        currentGame.setScoreboardVisibilityForTribes(visible);

        try {
            databaseHelper.getGameDataDao().update(currentGame);
        } catch (SQLException e) {
            Log.e(TAG, "setScoreboardVisibilityForTribes failed: ", e);
        }
    }

    public boolean isGrandTotal() {
        return currentGame.getGrandTotalEnabled();
    }

    /**
     * Flips only between "active" and "inactive"; any other value leaves sounds unchanged.
     * SoundUtils is switched before the row is saved, so a failed save still changes what plays.
     */
    public void toggleSounds() {
        if (currentGame.getSounds().equals("active")) {
            currentGame.setSounds("inactive");
            try {
                mSoundUtils.disableSounds();
                databaseHelper.getGameDataDao().update(currentGame);
            } catch (SQLException e) {
                Log.e(TAG, "setSounds failed: ", e);
            }
        } else if (currentGame.getSounds().equals("inactive")) {
            currentGame.setSounds("active");
            try {
                mSoundUtils.enableSounds();
                databaseHelper.getGameDataDao().update(currentGame);
            } catch (SQLException e) {
                Log.e(TAG, "setSounds failed: ", e);
            }
        }
    }

    /**
     * ref must be one of the R.raw ids registered in the constructor.
     */
    public void playSound(int ref) {
        mSoundUtils.playSound(ref);
    }

    public void playCustomSound(Asset sound) {
        mSoundUtils.playCustomSound(sound);
    }

    /**
     * The play*Sound methods share one pattern: silent with no theme or when the theme disables
     * that sound, the theme's custom asset when present, otherwise the built-in fallback (here
     * pop).
     */
    public void playCompleteSound() {
        if (getCurrentTheme() != null && getCurrentTheme().getCompleteSoundEnabled()) {
            if (getCurrentTheme().getCompleteSound() != null) {
                playCustomSound(getCurrentTheme().getCompleteSound());
            } else {
                playSound(R.raw.pop);
            }
        }
    }

    /**
     * Theme whistle sound, else ref_whistle.
     */
    public void playWhistleSound() {
        if (getCurrentTheme() != null && getCurrentTheme().getWhistleSoundEnabled()) {
            if (getCurrentTheme().getWhistleSound() != null) {
                playCustomSound(getCurrentTheme().getWhistleSound());
            } else {
                playSound(R.raw.ref_whistle);
            }
        }
    }

    /**
     * Theme ding sound, else ding.
     */
    public void playNotificationSound() {
        if (getCurrentTheme() != null && getCurrentTheme().getDingSoundEnabled()) {
            if (getCurrentTheme().getDingSound() != null) {
                playCustomSound(getCurrentTheme().getDingSound());
            } else {
                playSound(R.raw.ding);
            }
        }
    }

    /**
     * Theme alert sound, else game_manager_alert.
     */
    public void playManagerNotificationSound() {
        if (getCurrentTheme() != null && getCurrentTheme().getAlertSoundEnabled()) {
            if (getCurrentTheme().getAlertSound() != null) {
                playCustomSound(getCurrentTheme().getAlertSound());
            } else {
                playSound(R.raw.game_manager_alert);
            }
        }
    }

    /**
     * Theme unlock sound, else hotspot_unlock.
     */
    public void playUnlockSound() {
        if (getCurrentTheme() != null && getCurrentTheme().getUnlockSoundEnabled()) {
            if (getCurrentTheme().getUnlockSound() != null) {
                playCustomSound(getCurrentTheme().getUnlockSound());
            } else {
                playSound(R.raw.hotspot_unlock);
            }
        }
    }

    /**
     * Theme countdown sound, else countdown. stopTimerSound is the matching stop call.
     */
    public void playCountdownSound() {
        if (getCurrentTheme() != null && getCurrentTheme().getCountdownSoundEnabled()) {
            if (getCurrentTheme().getCountdownSound() != null) {
                playCustomSound(getCurrentTheme().getCountdownSound());
            } else {
                playSound(R.raw.countdown);
            }
        }
    }

    /**
     * Uses the theme's "correct" sound, else yay.
     */
    public void playCheerSound() {
        if (getCurrentTheme() != null && getCurrentTheme().getCorrectSoundEnabled()) {
            if (getCurrentTheme().getCorrectSound() != null) {
                playCustomSound(getCurrentTheme().getCorrectSound());
            } else {
                playSound(R.raw.yay);
            }
        }
    }

    /**
     * Uses the theme's "incorrect" sound, else wrong_answer.
     */
    public void playBooSound() {
        if (getCurrentTheme() != null && getCurrentTheme().getIncorrectSoundEnabled()) {
            if (getCurrentTheme().getIncorrectSound() != null) {
                playCustomSound(getCurrentTheme().getIncorrectSound());
            } else {
                playSound(R.raw.wrong_answer);
            }
        }
    }

    public void stopTimerSound() {
        mSoundUtils.stopTimerSound();
    }

    public boolean doesNeedToPlayManagerSound() {
        return needsToPlayManagerSound;
    }

    public void setNeedsToPlayManagerSound(boolean status) {
        needsToPlayManagerSound = status;
    }

    public boolean doesNeedToPlayNotificationSound() {
        return needsToPlayNotificationSound;
    }

    public void setNeedsToPlayNotificationSound(boolean status) {
        needsToPlayNotificationSound = status;
    }

    /**
     * Clears the redraw flag on the player and saves it; a failed save is only logged.
     */
    public void clearPlayerPinRedrawFlag(Player player) {
        player.setRequiresRedraw(false);
        try {
            databaseHelper.getPlayerDataDao().update(player);
        } catch (SQLException e) {
            Log.e(TAG, "Error updating the player pin redraw flag");
        }
    }

    public boolean isTeamPinsAllowed() {
        return teamPinsAllowed;
    }

    /**
     * Applies the setting in four places: the field, the game row, TEAM_PINS_ALLOWED in
     * preferences, and a STREAM_PROCESSED broadcast.
     */
    public void setTeamPinsAllowed(boolean teamPinsEnabled) {
        teamPinsAllowed = teamPinsEnabled;
        currentGame.setTeamLocationsEnabled(teamPinsEnabled);

        try {
            databaseHelper.getGameDataDao().update(currentGame);
        } catch (SQLException e) {
            Log.e(TAG, "setTeamPinsEnabled failed: ", e);
        }

        prefs = context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.putBoolean("TEAM_PINS_ALLOWED", teamPinsEnabled);
        editor.commit();

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));
    }

    /**
     * The elected Start group is the one with the lowest server_id. For non-managers only that
     * group, matched by local id, counts. For managers, when none is elected, or when the query
     * fails, any Start group counts.
     */
    public boolean isElectedStartHotspot(TaskGroup taskGroup) {
        try {
            TaskGroup electedTaskGroup = databaseHelper.getTaskGroupDataDao().queryBuilder().orderBy("server_id", true).where().eq("event_type", "Start").and().eq("elected", true).queryForFirst();
            if (electedTaskGroup != null && !currentPlayer.isManager()) {
                return electedTaskGroup.getId() == taskGroup.getId();
            } else {
                return taskGroup.getEventType().equals("Start");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return taskGroup.getEventType().equals("Start");
    }

    /**
     * Same rule as isElectedStartHotspot, for Finish groups.
     */
    public boolean isElectedFinishHotspot(TaskGroup taskGroup) {
        try {
            TaskGroup electedTaskGroup = databaseHelper.getTaskGroupDataDao().queryBuilder().orderBy("server_id", true).where().eq("event_type", "Finish").and().eq("elected", true).queryForFirst();
            if (electedTaskGroup != null && !currentPlayer.isManager()) {
                return electedTaskGroup.getId() == taskGroup.getId();
            } else {
                return taskGroup.getEventType().equals("Finish");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return taskGroup.getEventType().equals("Finish");
    }

    /**
     * True only when an elected Start group exists and the current player is not a manager.
     */
    public boolean isStartingHotspotInGame() {
        try {
            return databaseHelper.getTaskGroupDataDao().queryBuilder().orderBy("server_id", true).where().eq("event_type", "Start").and().eq("elected", true).queryForFirst() != null && !currentPlayer.isManager();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setSkipHotspotsAllowed(boolean allowed) {
        skipHotspotsAllowed = allowed;
    }

    public boolean isSkipHotspotsAllowed() {
        return skipHotspotsAllowed;
    }

    /**
     * Unlocks every sequenced task group on the current map. Sequenced locations with no task
     * group are marked deleted so they stop showing.
     */
    public void unlockAllSequencedTaskGroupsAndLocations() {
        try {
            List<TaskGroup> taskGroups = TaskManager.getSequencedTaskGroupsForMap(context, getCurrentMapServerId());
            for (TaskGroup taskGroup : taskGroups) {
                taskGroup.setLocked(false);
                databaseHelper.getTaskGroupDataDao().update(taskGroup);
            }

            List<SequencedLocation> sequencedLocations = getSequencedLocationsForMap(context, getCurrentMapServerId());
            for (SequencedLocation sequencedLocation : sequencedLocations) {
                if (sequencedLocation.getTaskGroup() == null) {
                    sequencedLocation.setDeleted(true);
                    databaseHelper.getSequencedLocationDao().update(sequencedLocation);
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "Error unlocking all task groups for manager: " + e.getMessage());
        }
    }

    /**
     * Unlocks the first group in TaskManager's sequenced list for the current map. It plays the
     * unlock sound, vibrates, saves the group and marks it to open. When that was the last group,
     * the placeholder locations are marked deleted.
     */
    public void unlockNextSequencedTaskGroupAndLocation() {
        try {
            List<TaskGroup> taskGroups = TaskManager.getSequencedTaskGroupsForMap(context, getCurrentMapServerId());
            TaskGroup taskGroup = taskGroups.get(0);
            taskGroup.setLocked(false);
            getInstance(context).playUnlockSound();
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Check whether device/hardware has a vibrator
            boolean canVibrate = v.hasVibrator();
            if (canVibrate) {
                // Two short pulses, no repeat
                long[] pattern = {0, 200, 100, 200};
                v.vibrate(pattern, -1);
            }
            databaseHelper.getTaskGroupDataDao().update(taskGroup);

            getInstance(context).setTaskGroupToOpen(taskGroup.getId());

            if (taskGroups.size() == 1) {
                List<SequencedLocation> sequencedLocations = getSequencedLocationsForMap(context, getCurrentMapServerId());
                for (SequencedLocation sequencedLocation : sequencedLocations) {
                    if (sequencedLocation.getTaskGroup() == null) {
                        sequencedLocation.setDeleted(true);
                        databaseHelper.getSequencedLocationDao().update(sequencedLocation);
                    }
                }
            }

            //Send Server Response of Unlocked
            ClientResponse clientResponse = new ClientResponse();
            clientResponse.setTaskGroupId(taskGroup.getServerId() + "");
            // queueResponse drops it unless the game has sending answers enabled.
            getInstance(context).queueResponse(clientResponse);


            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UNLOCKED"));
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UPDATE"));
        } catch (SQLException e) {
            Log.e(TAG, "Error unlocking sequenced task group for manager: " + e.getMessage());
        }
    }

    /**
     * Static and uses its own helper from OpenHelperManager. A mapId of null or 0 both select rows
     * with a null map_id. Managers get every matching row; others only active, uncompleted ones.
     * Any SQLException or NullPointerException, such as one raised here when no current game or
     * player is set, returns null.
     */
    public static List<SequencedLocation> getSequencedLocationsForMap(Context context, Integer mapId) {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        List<SequencedLocation> sequencedLocations = null;
        try {
            getInstance(context).getCurrentGame().getDefaultMap();

            if (mapId != null && mapId != 0) {
                if (getInstance(context).getCurrentPlayer().isManager()) {
                    sequencedLocations = databaseHelper.getSequencedLocationDao().queryBuilder().where()
                            .eq("map_id", mapId)
                            .query();
                } else {
                    sequencedLocations = databaseHelper.getSequencedLocationDao().queryBuilder().where()
                            .eq("map_id", mapId).and()
                            .eq("active", true).and()
                            .eq("completed", false).query();
                }
            } else {
                if (getInstance(context).getCurrentPlayer().isManager()) {
                    sequencedLocations = databaseHelper.getSequencedLocationDao().queryBuilder().where()
                            .isNull("map_id")
                            .query();
                } else {
                    sequencedLocations = databaseHelper.getSequencedLocationDao().queryBuilder().where()
                            .isNull("map_id").and()
                            .eq("active", true).and()
                            .eq("completed", false).query();
                }
            }
        } catch (SQLException exception) {
        } catch (NullPointerException exception) {
        }

        return sequencedLocations;
    }

    /**
     * First sequenced location for that location id, or null when there is none or the query
     * fails.
     */
    public static SequencedLocation getSequenceLocationByLocationId(Context context, int location_id) {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        SequencedLocation sequencedLocation = null;
        try {
            getInstance(context).getCurrentMapServerId();
            List<SequencedLocation> sequencedLocations = databaseHelper.getSequencedLocationDao().queryForEq("location_id", location_id);
            if (!sequencedLocations.isEmpty()) {
                sequencedLocation = sequencedLocations.get(0);
            }
        } catch (SQLException e) {
            FirebaseUtils.crashLogMessage("Could not load sequenced location by location id: " + location_id);
        }
        return sequencedLocation;
    }

    public FileUploadTaskQueue getFileUploadQueue() {
        return fileUploadQueue;
    }

    public ServerResponseTaskQueue getServerResponseQueue() {
        return serverResponseQueue;
    }

    /** The upload bucket's address: the ixbeza.bucket setting, else the endpoint the resources name. */
    private String bucketEndpoint(String bucket) {
        return BuildConfig.BUCKET_URL != null ? BuildConfig.BUCKET_URL : context.getString(R.string.aws_endpoint, bucket);
    }

    /**
     * Builds the form fields for a browser-style POST upload from the signed URL: key, public-read
     * ACL, policy, signature and access key. It streams the file to the bucket endpoint. Paths
     * ending ".jpg" are sent as image/jpeg and all others as video/mp4. Errors are logged and
     * re-thrown.
     */
    public void uploadAssetToS3(String path, SignedUrl signedUrl, AmazonS3Uploader.UploaderCallbackInterface callback) throws Exception {

        Log.d(TAG, signedUrl.getKey());

        Map<String, String> uploadData = new HashMap<String, String>();
        uploadData.put("key", signedUrl.getKey());
        uploadData.put("acl", "public-read");

        uploadData.put("policy", signedUrl.getPolicy());
        uploadData.put("signature", signedUrl.getSignature());
        uploadData.put("AWSAccessKeyId", signedUrl.getAccess_key());
        if (path.endsWith(".jpg")){
            uploadData.put("Content-Type", "image/jpeg");
        } else {
            uploadData.put("Content-Type", "video/mp4");
        }

        // Asks the storage service to answer a successful upload with status 201.
        uploadData.put("success_action_status", "201");

        try {
            AmazonS3Uploader.postSocket(bucketEndpoint(signedUrl.getBucket()), uploadData, new FileInputStream(path), new File(path).length(), signedUrl.getKey(), uploadData.get("Content-Type"), callback);
        } catch (Exception e) {
            Log.e(TAG, "Upload to S3 failed: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Only queues the file; FileUploadTaskService sends it later.
     */
    public void queueFile(File fileToUpload, String fieldName, Integer step_id, boolean remove, boolean answer) {
        fileUploadQueue.add(new FileUploadTask(fileToUpload, fieldName, step_id, remove, answer));
    }

    /**
     * Dropped silently when there is no game or sending answers is off. Otherwise it is stamped
     * with the player's token and the game id before being queued for ServerResponseTaskService.
     */
    public void queueResponse(ClientResponse response) {
        if (currentGame != null && currentGame.isSendAnswersEnabled()) {
            response.setAuth_token(currentPlayer.getAccessToken());
            response.setGameId(currentGame.getServerId());
            serverResponseQueue.add(new ServerResponseTask(response));
            Log.d(TAG, "Queued response");
        }
    }

    /**
     * Only the first non-null section, in this order, decides the single call made. A player
     * section without a points increment sends nothing. Reply bodies are ignored; a failed or
     * refused call throws RestClientException.
     */
    public void performManagerAction(ManagerResponse managerResponse, RESTService restService) {
        // Token and game id are overwritten on every call, so callers need not set them; both
        // currentPlayer and currentGame must be set.
        managerResponse.setAuth_token(currentPlayer.getAccessToken());
        managerResponse.setId(currentGame.getServerId());
        Response<?> reply = null;
        try {
            if (managerResponse.getPlayer() != null) {
                if (managerResponse.getPlayer().getIncrementPointsBy() != null) {
                    reply = restService.updatePlayerPoints(managerResponse).execute();
                }
            } else if (managerResponse.getMessage() != null) {
                reply = restService.sendMessage(managerResponse).execute();
            } else if (managerResponse.getGame() != null) {
                // Within the game section: paused, then finish, then skip. A game section with
                // none of the three sends nothing.
                if (managerResponse.getGame().getPaused() != null) {
                    reply = restService.updatePauseTime(managerResponse).execute();
                } else if (managerResponse.getGame().getFinish() != null) {
                    reply = restService.updateEndTime(managerResponse).execute();
                } else if (managerResponse.getGame().getSequencedHotspotsPermitSkip() != null) {
                    reply = restService.updateSkipHotspots(managerResponse).execute();
                }
            } else if (managerResponse.getScoreboard() != null) {
                reply = restService.updateScoreboard(managerResponse).execute();
            } else if (managerResponse.getResult() != null) {
                reply = restService.updateResult(managerResponse).execute();
            } else if (managerResponse.getTaskGroup() != null) {
                reply = restService.updateTaskGroup(managerResponse).execute();
            } else if (managerResponse.getUnlockForPlayer() != null) {
                reply = restService.postUnlockForPlayer(managerResponse).execute();
            } else if (managerResponse.getGameVideo() != null) {
                reply = restService.unlockGameVideo(managerResponse).execute();
            } else if (managerResponse.getGrandTotal() != null) {
                reply = restService.updateTotaliserVisibility(managerResponse).execute();
            } else if (managerResponse.getMessagingOptions() != null) {
                reply = restService.updateMessaging(managerResponse).execute();
            }

        } catch (IOException e) {
            Log.i(TAG, "PerformManagerAction failed with error: " + e.getMessage());
            throw new RestClientException("PerformManagerAction failed", e);
        }
        // A refused action throws too, so the GM screens show their failure and apply nothing locally.
        if (reply != null && !reply.isSuccessful()) {
            throw new HttpClientErrorException(HttpStatus.valueOf(reply.code()));
        }
    }

    /**
     * Sends a share if present, else a captain change, else nothing. An IOException or a non-2xx
     * reply throws, as in performManagerAction.
     */
    public void performPlayerAction(ClientResponse result, RESTService restService) {
        result.setAuth_token(currentPlayer.getAccessToken());
        result.setGameId(currentGame.getServerId());

        Response<?> reply = null;
        try {
            if (result.getShare() != null) {
                reply = restService.share(result).execute();
            } else if (result.getCaptain() != null) {
                reply = restService.updateCaptain(result).execute();
            }
        } catch (IOException e) {
            Log.e(TAG, "playerPerformAction error: " + e);
            throw new RestClientException("playerPerformAction failed", e);
        }
        // A refused action throws too, so the callers show their failure and apply nothing locally.
        if (reply != null && !reply.isSuccessful()) {
            throw new HttpClientErrorException(HttpStatus.valueOf(reply.code()));
        }
    }

    /**
     * Raises a scheduled-message prompt with acknowledgement required, sets the notification-sound
     * flag, and stores a "messaged" notification stamped now.
     */
    public void sendScheduledMessage(ScheduledMessage scheduledMessage) {

        InGameEvents.setIsScheduledMessage(true);
        InGameEvents.setMessagePromptRequired(true);
        InGameEvents.addMessageEvent(new MessageEvent(StringTranslator.getInstance(context).localizedStringForKey(R.string.new_notification, "new_notification", (Object[]) null), scheduledMessage.getMessage(), 273562629, true));

        NotificationEntry notify = new NotificationEntry();
        needsToPlayNotificationSound = true;

        notify.setVerb("messaged");
        notify.setTime(CommonUtils.dateToString(new Date()));
        notify.setMessage(scheduledMessage.getMessage());

        try {
            databaseHelper.getNotificationEntryDataDao().create(notify);
        } catch (SQLException e) {
            Log.d(TAG, "Error saving notification");
        }
    }

    /**
     * 0 when there is no current game.
     */
    public int getDisableScoreboardMinutes() {
        if (currentGame == null) {
            return 0;
        } else {
            return currentGame.getDisableScoreboardMinutes();
        }
    }

    /**
     * Hides the player scoreboard, raises the scoring prompt, and stores a "messaged"
     * notification. SCOREBOARD_ALLOWED is saved with apply(), which writes in the background.
     */
    public void scheduledDisableScoreboard() {

        NotificationEntry notify = new NotificationEntry();
        notify.setVerb("messaged");
        notify.setTime(CommonUtils.dateToString(new Date()));
        needsToPlayNotificationSound = true;
        showGameUserScores = false;
        InGameEvents.setScoringPromptRequired(true);
        SharedPreferences.Editor editor = context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE).edit();

        editor.putBoolean("SCOREBOARD_ALLOWED", showGameUserScores);
        editor.apply();
        if (showGameUserScores) {
            notify.setMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.event_scoreboards_visible, "event_scoreboards_visible", (Object[]) null));
        } else {
            notify.setMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.event_scoreboards_hidden, "event_scoreboards_hidden", (Object[]) null));
        }

        try {
            databaseHelper.getNotificationEntryDataDao().create(notify);
        } catch (SQLException e) {
            Log.d(TAG, "Error saving notification");
        }
    }

    public String getLastStreamResponse() {
        return lastStreamResponse;
    }

    /**
     * Preference first, then the field, so resumeGame continues after this event.
     */
    public void setLastStreamResponse(String createdAt) {
        prefs = context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
        editor = prefs.edit();

        editor.putString("LAST_STREAM_TIME", createdAt);
        editor.commit();

        lastStreamResponse = createdAt;
    }

    /**
     * Used only at the end of processEvent, to decide whether an entry is stored.
     */
    private boolean shouldUserSeeThisEvent(String verb) {
        switch (verb) {
            case "messaged":
            // The manager's list of challenges to mark (and its badge) reads these entries.
            case "submitted":
                return true;
            default:
                return false;
        }
    }

    /**
     * Applies one stream event. Events whose activity id is already stored are skipped. It then
     * builds a notification, updates state per verb, commits the shared editor once, and stores
     * the entry only for "messaged" or "submitted" with notifications not disabled. A failed
     * duplicate lookup is logged and the event is still handled.
     */
    public void processEvent(Event event) {
        try {
            List<NotificationEntry> entries = databaseHelper.getNotificationEntryDataDao().queryForEq("serverUniqueId", event.getActivityUniqueId());

            if (!entries.isEmpty()) {
                Log.d(TAG, "Ignoring duplicate event " + event.getActivityUniqueId());
                return;
            }
        } catch (SQLException e) {
            Log.d(TAG, "Error looking up notificationEntry with unique id " + event.getActivityUniqueId());
        }

        NotificationEntry notify = new NotificationEntry();
        notify.setActor(PlayerManager.getPlayerByServerId(context, event.getActorId()));

        if (notify.getActor() == null) {
            Log.e(TAG, "ACTOR NULL, looking for: " + event.getActorId());
        }

        String verb = event.getVerb();
        notify.setVerb(verb);
        notify.setTime(event.getCreatedAt());
        notify.setServerUniqueId(event.getActivityUniqueId());

        prefs = context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
        editor = prefs.edit();
        boolean disableNotify = false;

        switch (verb) {
            case "joined":
                notify.setMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.activity_joined, "activity_joined", (Object[]) null));
                notify.setGameName(event.getParameters().getGame().getName());
                break;
            case "shared":
                int taskServerId = event.getParameters().getTask().getId();
                Task sharedTask = getTaskByServerId(taskServerId);

                // Acts only when the task's first step is not completed and the task was neither
                // shared nor already received. It then marks it received, records the sharer, and
                // broadcasts TASK_GROUP_ACTIVATED.
                if (!sharedTask.getSteps().get(0).isCompleted() && sharedTask.isShareReceived() == false && sharedTask.isShared() == false) {
                    TaskManager.setTaskShareReceived(context, taskServerId);
                    setTaskGroupToOpen(0);
                    InGameEvents.addSharer(PlayerManager.getPlayerByServerId(context, event.getActorId()).getName());
                    InGameEvents.setSharedTaskReceived(true);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
                }
                disableNotify = true;
                break;
            case "completed":
                // Feedback and presentation steps produce no notification; other steps record the
                // step, its shared flag and the points won.
                if (event.getParameters().getStep().getType().equals("FeedbackStep") || event.getParameters().getStep().getType().equals("PresentationStep")) {
                    disableNotify = true;
                } else {
                    notify.setStep(event.getParameters().getStep());
                    notify.setStepShared(event.getParameters().getStep().isShared());
                    notify.setPointsWon(event.getParameters().getStep().getPointsWon());
                    notify.setMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.activity_completed, "activity_completed", notify.getPointsWon()));
                }
                break;
            case "expired":
                Tribe tribe = getInstance(context).getCurrentPlayer().getTribe();
                Player player = PlayerManager.getPlayerByServerId(context, event.getActorId());
                // Only a player from the current player's own tribe, with a task attached, causes
                // changes. When either side has no tribe, or the actor is unknown, the method
                // returns here without committing the editor or storing anything.
                if (tribe != null && player != null && player.getTribe() != null) {
                    if (player.getTribe().getServerId() == tribe.getServerId() && event.getParameters().getTask() != null) {
                        Task task = getTaskByServerId(event.getParameters().getTask().getId());
                        // Every step of the expired task is completed and saved. Unlock steps also
                        // unlock their map, and each step's collectables are unlocked. Results are
                        // queued for every step except picture and video challenges.
                        for (Step step : task.getSteps()) {
                            step.setCompleted(true);
                            if (step.getType().equals("UnlockStep")) {
                                unlockMapByServerId(step.getMapId());
                            }
                            step.unlockCollectables(context);
                            updateStep(step);

                            String stepType = step.getType();
                            if (!stepType.equals("PictureChallengeStep") && !stepType.equals("VideoChallengeStep")) {
                                ClientResponse clientResponse = new ClientResponse();
                                Result result = new Result();
                                result.setStepId(step.getServerId());
                                clientResponse.setResult(result);
                                queueResponse(clientResponse);
                            }
                        }

                        task.unlockCollectables(context);
                        TaskGroup taskGroup = task.getTaskGroup();
                        boolean allStepsCompleted = true;

                        // With choice of questions, any completed step in any task completes the
                        // group. Otherwise each task's last step must be completed; tasks with no
                        // steps are ignored. For example, tasks [s1✓, s2✓] and [s3✗] leave the
                        // group incomplete.
                        if (taskGroup.getChoiceOfQuestions()) {
                            allStepsCompleted = false;
                            for (Task t : taskGroup.getTasks()) {
                                for (Step s : t.getSteps()) {
                                    if (s.isCompleted()) {
                                        allStepsCompleted = true;
                                        break;
                                    }
                                }
                            }
                        } else {
                            allStepsCompleted = true;
                            for (Task t : taskGroup.getTasks()) {
                                if (!t.getSteps().isEmpty() && !t.getSteps().get(t.getSteps().size() - 1).isCompleted()) {
                                    allStepsCompleted = false;
                                }
                            }
                        }

                        if (allStepsCompleted) {
                            taskGroup.setComplete(true);
                            taskGroup.unlockCollectables(context);
                            updateTaskGroup(taskGroup);
                        }
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
                    }
                } else {
                    return;
                }
                disableNotify = true;
                break;
            case "submitted":
                notify.setStep(getStepByServerId(event.getParameters().getStep().getServerId()));
                notify.setStepShared(event.getParameters().getStep().isShared());
                notify.setS3Key(event.getParameters().getStep().getS3Key());
                notify.setMarked(false);

                // The message is chosen by the stored step's type: photo challenge, video
                // challenge, or generic.
                switch (notify.getStep().getType()) {
                    case "PictureChallengeStep":
                        notify.setMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.event_submitted_photo_challenge, "event_submitted_photo_challenge", (Object[]) null));
                        break;
                    case "VideoChallengeStep":
                        notify.setMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.event_submitted_video_challenge, "event_submitted_video_challenge", (Object[]) null));
                        break;
                    default:
                        notify.setMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.event_submitted_challenge, "event_submitted_challenge", (Object[]) null));
                        break;
                }


                if (currentPlayer.isManager()) {
                    // Managers get the alert sound only for live events, not for replayed (retro)
                    // ones.
                    needsToPlayManagerSound = event.getRetro() == false;
                }
                break;
            case "updated_gameplay_duration":
                notify.setVerb("messaged");

                notify.setTime(CommonUtils.dateToString(new Date()));

                SimpleDateFormat simpleFinishDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);

                // New finish = stored start + new duration. For example, a start of 10:00 with 120
                // minutes gives 12:00, and a total duration of 7200 seconds.
                long milliseconds = TimeUnit.MINUTES.toMillis(event.getParameters().getGame().getGamePlayDurationMinutes());
                Date rollStart = CommonUtils.stringToDate(currentGame.getStart());
                String finishTime = simpleFinishDate.format(new Date(rollStart.getTime() + milliseconds));

                currentGame.setGamePlayDurationMinutes(event.getParameters().getGame().getGamePlayDurationMinutes());
                currentGame.setFinish(finishTime);
                long seconds = TimeUnit.MINUTES.toSeconds(event.getParameters().getGame().getGamePlayDurationMinutes());
                currentGame.setTotalDuration(seconds);

                try {
                    databaseHelper.getGameDataDao().update(currentGame);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.FINISH_TIME_CHANGED"));
                } catch (SQLException e) {
                    Log.d(TAG, "Unable to update finish time");
                }

                notify.setMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_finish_time_success, "gm_action_finish_time_success", (Object[]) null));
                InGameEvents.addMessageEvent(new MessageEvent(StringTranslator.getInstance(context).localizedStringForKey(R.string.new_notification, "new_notification", (Object[]) null), StringTranslator.getInstance(context).localizedStringForKey(R.string.alert_game_time_updated, "alert_game_time_updated", (Object[]) null), event.getActorId(), false));
                InGameEvents.setMessagePromptRequired(true);
                break;

            case "paused":
                gamePaused = event.getParameters().getGame().isPaused();
                editor.putBoolean("GAME_PAUSED", gamePaused);
                // The pause state always applies; the prompt appears only when another player
                // paused or resumed.
                if (!event.getActorId().equals(currentPlayer.getServerId())) {
                    String gamePausedString = gamePaused ? StringTranslator.getInstance(context).localizedStringForKey(R.string.event_game_paused, "event_game_paused", (Object[]) null) : StringTranslator.getInstance(context).localizedStringForKey(R.string.event_game_resumed, "event_game_resumed", (Object[]) null);
                    InGameEvents.addMessageEvent(new MessageEvent(StringTranslator.getInstance(context).localizedStringForKey(R.string.new_notification, "new_notification", (Object[]) null), gamePausedString, event.getActorId(), false));
                    InGameEvents.setMessagePromptRequired(true);
                }
                break;
            case "toggled":
                Event.Parameters.Scoreboard scoreboard = event.getParameters().getScoreboard();
                Event.Parameters.ScoreboardVisibilityForTribes tribes = event.getParameters().getScoreboardVisibilityForTribes();
                ManagerResponse.GrandTotal grandTotal = event.getParameters().getGrandTotal();

                // With both scoreboard parts present, both flags are set. The message says visible
                // when both are shown, hidden when both are hidden, and changed otherwise. A
                // single part updates only its own flag. A grand-total-only event updates the
                // totaliser and stores no message.
                if (scoreboard != null && tribes != null) {
                    showGameUserScores = event.getParameters().getScoreboard().getVisibility();
                    showTribeScores = event.getParameters().getScoreboardVisibilityForTribes().getVisibility();
                    InGameEvents.setScoringPromptRequired(true);

                    editor.putBoolean("SCOREBOARD_ALLOWED", showGameUserScores);
                    editor.putBoolean("SCOREBOARD_FOR_TRIBES_ALLOWED", showTribeScores);
                    setScoreboardVisibilityForGameUsers(showGameUserScores);
                    setScoreboardVisibilityForTribes(showTribeScores);

                    if (showGameUserScores && showTribeScores) {
                        notify.setMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.event_scoreboards_visible, "event_scoreboards_visible", (Object[]) null));
                    } else if (!showGameUserScores && !showTribeScores) {
                        notify.setMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.event_scoreboards_hidden, "event_scoreboards_hidden", (Object[]) null));
                    } else {
                        notify.setMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.event_scoreboards_changed, "event_scoreboards_changed", (Object[]) null));
                    }
                } else if (scoreboard != null) {
                    showGameUserScores = event.getParameters().getScoreboard().getVisibility();
                    InGameEvents.setScoringPromptRequired(true);
                    editor.putBoolean("SCOREBOARD_ALLOWED", showGameUserScores);

                    if (showGameUserScores) {
                        notify.setMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.event_scoreboards_visible, "event_scoreboards_visible", (Object[]) null));
                    } else {
                        notify.setMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.event_scoreboards_hidden, "event_scoreboards_hidden", (Object[]) null));
                    }
                    setScoreboardVisibilityForGameUsers(showGameUserScores);
                } else if (tribes != null) {
                    showTribeScores = event.getParameters().getScoreboardVisibilityForTribes().getVisibility();
                    InGameEvents.setScoringPromptRequired(true);
                    editor.putBoolean("SCOREBOARD_FOR_TRIBES_ALLOWED", showTribeScores);

                    if (showTribeScores) {
                        notify.setMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.event_scoreboards_visible, "event_scoreboards_visible", (Object[]) null));
                    } else {
                        notify.setMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.event_scoreboards_hidden, "event_scoreboards_hidden", (Object[]) null));
                    }

                    setScoreboardVisibilityForTribes(showTribeScores);
                } else if (grandTotal != null) {
                    setGrandTotalAllowed(grandTotal.isVisibility());
                    InGameEvents.setGrandTotalPromptRequired(true);
                }
                break;
            case "assigned":
                Integer incremented = event.getParameters().getIncremented();
                // Zero or negative amounts use the "removed" text with the sign flipped: -5 shows
                // as 5, and 0 shows as removed 0.
                if (incremented > 0) {
                    notify.setMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.awarded_points, "awarded_points", incremented));
                } else {
                    notify.setMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.removed_points, "removed_points", incremented * -1));
                }

                break;

            case "unlocked":
                notify.setTaskGroup(TaskGroupManager.getTaskGroupByServerId(context, event.getParameters().getTaskGroup().getServerId()));
                notify.setMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.activity_unlocked, "activity_unlocked", notify.getTaskGroup().getName()));
                break;

            case "collectable_unlock":
            case "unlocked_collectable_for_player":
                Integer collectableServerId = event.getParameters().getCollectable().getId();
                try {
                    Collectable collectable = databaseHelper.getCollectableDao().queryBuilder().where().eq("server_id", collectableServerId).queryForFirst();
                    // Only collectables not yet unlocked are unlocked, which creates their
                    // response.
                    if (collectable != null && !collectable.getUnlocked()) {
                        collectable.unlockByCreatingResponse(context, getInstance(context), false);
                    }
                } catch (SQLException e) {
                    Log.d(TAG, "Unable to unlock collectable");
                }
                break;
            case "messaged":

                needsToPlayNotificationSound = event.getRetro() == false;

                notify.setMessage(event.getParameters().getMessage().getText());
                // A prompt is raised only for messages that need acknowledgement, come from
                // someone else, and are not retro. The sender falls back to the "all managers"
                // text when the actor is unknown.
                if (event.getParameters().getMessage().getAcknowledgement() && !event.getActorId().equals(currentPlayer.getServerId()) && !Boolean.TRUE.equals(event.getRetro())) {

                    String sender = PlayerManager.getPlayerByServerId(context, event.getActorId()) != null ? PlayerManager.getPlayerByServerId(context, event.getActorId()).getName() : StringTranslator.getInstance(context).localizedStringForKey(R.string.team_all_managers, "team_all_managers", (Object[]) null);
                    InGameEvents.addMessageEvent(new MessageEvent(sender, notify.getMessage(), event.getActorId(), true));
                    InGameEvents.setMessagePromptRequired(true);
                }
                break;

            case "rejoin_pin":
                notify.setMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.alert_rejoin_message, "alert_rejoin_message", event.getParameters().getMessage().getText()));
                break;

            case "unlocked_for_player":
                try {
                    TaskGroup taskGroup = databaseHelper.getTaskGroupDataDao().queryForEq("server_id", event.getParameters().getTaskGroup().getServerId()).get(0);
                    // Acts only on groups that are locked or inactive. Among those, it unlocks
                    // when the player has no tribe, the group has no tribe list, or the list
                    // contains the player's tribe.
                    if (taskGroup != null && (taskGroup.isLocked() || !taskGroup.getActive())) {
                        Tribe currentTribe1 = GameManager.getInstance(context).getCurrentPlayer().getTribe();
                        if (currentTribe1 == null || taskGroup.getTribes() == null || taskGroup.getTribes().size() <= 0 || (currentTribe1 != null && taskGroup.getTribes().contains(currentTribe1.getServerId()))) {
                            TaskGroupManager.unlockAndActivateTaskGroup(context, event.getParameters().getTaskGroup().getServerId());
                        }
                    }
                } catch (SQLException e) {
                    Log.d(TAG, e.getMessage());
                }
                disableNotify = true;
                break;

            case "updated_messaging":
                // If this device set the option itself, its cached value is re-applied and the
                // flag cleared. Otherwise the event's option is cached with the same
                // "all"-to-narrower transition names used by setMessagingOption.
                if (messagingOptSet)
                {
                    setMessagingOption(mMessagingOption, true);
                    messagingOptSet=false;

                }else {
                    String previousOption = mMessagingOption;

                    String currentOption = event.getParameters().getGame().getMessagingOption();

                    if (previousOption.equals("all") && currentOption.equals("gm_only")) {
                        mMessagingOption = "team messaging removed";
                    } else if (previousOption.equals("all") && currentOption.equals("team_only")) {
                        mMessagingOption = "gm messaging removed";
                    } else {
                        mMessagingOption = currentOption;
                    }

                    setMessagingOption(currentOption, true);
                }
                InGameEvents.setMessageOptionsUpdateRequired(true);
                editor.putString("MESSAGING_OPTION", mMessagingOption);

                break;

            case "updated_disable_scoreboard_minutes":
                int minutes = event.getParameters().getGame().getScoreboardDisabledMinutes();
                currentGame.setDisableScoreboardMinutes(minutes);

                try {
                    databaseHelper.getGameDataDao().update(currentGame);
                } catch (SQLException e) {
                    Log.d(TAG, "Unable to update disable scoreboard minutes");
                }
                break;
            case "message_scheduled":
                int eventMessageID = event.getParameters().getMessage().getId();
                boolean foundMessage = false;

                // An existing message is updated while its deleted value is 0, and removed from
                // the game and the table otherwise. The loop breaks right after removing, so the
                // list is not touched again mid-iteration. An unknown id is added only when not
                // deleted.
                for (ScheduledMessage message : currentGame.getScheduledMessages()) {
                    if (message.getId() == eventMessageID) {
                        foundMessage = true;

                        message.setMessage(event.getParameters().getMessage().getText());
                        message.setMinutes(event.getParameters().getMessage().getMinutes());
                        message.setRequiresAcknowledgement(event.getParameters().getMessage().getAcknowledgement());
                        message.deleted = event.getParameters().getMessage().getDeleted();

                        if (message.deleted == 0) {
                            try {
                                databaseHelper.getScheduledMessageDao().update(message);
                            } catch (SQLException e) {
                                Log.d(TAG, "Unable to update scheduled message");
                            }
                        } else {
                            currentGame.getScheduledMessages().remove(message);
                            try {
                                databaseHelper.getScheduledMessageDao().delete(message);
                            } catch (SQLException e) {
                                Log.d(TAG, "Unable to delete scheduled message");
                            }
                        }
                        break;
                    }
                }

                if (!foundMessage) {
                    ScheduledMessage message = new ScheduledMessage();
                    message.setId(event.getParameters().getMessage().getId());

                    message.setMessage(event.getParameters().getMessage().getText());
                    message.setMinutes(event.getParameters().getMessage().getMinutes());
                    message.setRequiresAcknowledgement(event.getParameters().getMessage().getAcknowledgement());
                    message.deleted = event.getParameters().getMessage().getDeleted();

                    if (message.deleted == 0) {
                        currentGame.getScheduledMessages().add(message);
                        try {
                            databaseHelper.getScheduledMessageDao().create(message);
                        } catch (SQLException e) {
                            Log.d(TAG, "Unable to create scheduled message");
                        }
                    }
                }
                break;

            case "informed":
                String gameInformationUpdatedText = StringTranslator.getInstance(context).localizedStringForKey(R.string.event_game_info_updated, "event_game_info_updated", (Object[]) null);
                notify.setMessage(gameInformationUpdatedText);

                // The text is always saved to the game information file; the prompt appears only
                // for live events.
                if (!event.getRetro()) {
                    InGameEvents.addMessageEvent(new MessageEvent(StringTranslator.getInstance(context).localizedStringForKey(R.string.new_notification, "new_notification", (Object[]) null), gameInformationUpdatedText, event.getActorId(), false));
                    InGameEvents.setMessagePromptRequired(true);
                }
                updateOrCreateGameInformation(event.getParameters().getMessage().getText());
                break;

            case "activated":
                try {
                    TaskGroup taskGroup = databaseHelper.getTaskGroupDataDao().queryForEq("server_id", event.getParameters().getTaskGroup().getServerId()).get(0);

                    Tribe currentTribe1 = GameManager.getInstance(context).getCurrentPlayer().getTribe();
                    boolean doNotifyCurrentTribe = false;

                    // The group is activated when the player has no tribe, the group has no tribe
                    // list, or the list contains the player's tribe. Non-admins get a message and
                    // an unlocked or activated prompt, depending on the lock state.
                    if (currentTribe1 != null && taskGroup.getTribes() != null && taskGroup.getTribes().size() > 0) {
                        doNotifyCurrentTribe = true;
                    }

                    if (!doNotifyCurrentTribe || (doNotifyCurrentTribe && taskGroup.getTribes().contains(currentTribe1.getServerId()))) {
                        taskGroup.setActive(true);
                        taskGroup.setActivatedByGM(true);
                        databaseHelper.getTaskGroupDataDao().update(taskGroup);
                        setTaskGroupToOpen(taskGroup.getId());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));

                        if (!currentPlayer.isAdmin()) {
                            if (taskGroup.getLocation() != null) {
                                notify.setMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.alert_task_groups_unlocked, "alert_task_groups_unlocked", (Object[]) null));
                            } else {
                                notify.setMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.alert_task_groups_unlocked, "alert_task_groups_unlocked", (Object[]) null));
                            }
                        }

                        // Gson reads numbers in an untyped list as Double, so mixed ids are
                        // normalised to strings. For example, [12.0, "all"] becomes ["12", "all"].
                        if (event.getParameters().getGameUsers() != null && event.getParameters().getGameUsers() instanceof ArrayList) {
                            List<Object> oldArray = (ArrayList<Object>) event.getParameters().getGameUsers();
                            String[] newArray = new String[oldArray.size()];
                            for (int i = 0; i < newArray.length; i++) {
                                if (oldArray.get(i) instanceof String) {
                                    newArray[i] = (String) oldArray.get(i);
                                } else {
                                    newArray[i] = String.valueOf(((Double) oldArray.get(i)).intValue());
                                }
                            }
                            notify.setGameUsers(new ArrayList<String>(Arrays.asList(newArray)));
                        }
                        notify.setTaskGroup(taskGroup);

                        if (!currentPlayer.isAdmin()) {
                            if (!taskGroup.isLocked()) {
                                InGameEvents.setTaskGroupsUnlockedPromptRequired(true);
                            } else {
                                InGameEvents.setTaskGroupsActivatedPromptRequired(true);
                            }
                        }
                    }
                } catch (SQLException e) {
                    Log.d(TAG, e.getMessage());
                }
                disableNotify = true;
                break;

            case "assigned_captain":

                Player captain = PlayerManager.getPlayerByServerId(context, event.getParameters().getPlayer().getServerId());
                Tribe currentTribe1 = GameManager.getInstance(context).getCurrentPlayer().getTribe();

                boolean doNotifyCurrentTribeAboutcaptainUpdate = false;

                // Only captain changes in the current player's tribe reset the captain flag on its
                // active non-manager players. The prompt is raised in every case.
                if (currentTribe1 != null && captain != null && captain.getTribe().getServerId() == currentTribe1.getServerId()) {
                    doNotifyCurrentTribeAboutcaptainUpdate = true;
                }

                if (doNotifyCurrentTribeAboutcaptainUpdate) {

                    List<Player> players = new ArrayList<>();
                    DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

                    try {
                        QueryBuilder<Player, Integer> playerQueryBuilder = databaseHelper.getPlayerDataDao().queryBuilder();
                        playerQueryBuilder.where().eq("active", true).and().eq("manager", false).and().eq("tribe_id", currentTribe1.getId());

                        players = new ArrayList<>(playerQueryBuilder.query());
                        for (Player teammate : players) {
                            teammate.setCaptain(captain.getServerId().equals(teammate.getServerId()));
                            databaseHelper.getPlayerDataDao().update(teammate);
                        }
                    } catch (SQLException e) {
                        Log.e(TAG, "Error updating captain: " + currentTribe1.getServerId(), e);
                    }
                }

                InGameEvents.setCaptainChangePromptRequired(true);

                disableNotify = true;
                break;

            case "skip_hotspots":
                Event.Parameters.Game game = event.getParameters().getGame();
                if (game != null) {
                    // Updates the field, the SKIP_HOTSPOTS_ALLOWED preference and the game row,
                    // and picks the enable or disable message. A missing game section changes
                    // nothing.
                    skipHotspotsAllowed = game.getSequencedHotspotsPermitSkip();
                    InGameEvents.setSkipHotspotsPromptRequired(true);
                    editor.putBoolean("SKIP_HOTSPOTS_ALLOWED", skipHotspotsAllowed);

                    currentGame.setSequencedHotspotsPermitSkip(skipHotspotsAllowed);

                    try {
                        databaseHelper.getGameDataDao().update(currentGame);
                    } catch (SQLException e) {
                        Log.e(TAG, "set Sequenced Hotspots failed: ", e);
                    }

                    if (skipHotspotsAllowed) {
                        notify.setMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_enable_skip_hotspots_message, "gm_action_enable_skip_hotspots_message", (Object[]) null));
                    } else {
                        notify.setMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_disable_skip_hotspots_message, "gm_action_disable_skip_hotspots_message", (Object[]) null));
                    }
                }
                break;

            case "updated_finish":
                currentGame.setFinish(event.getParameters().getGame().getFinish());
                Date start = CommonUtils.stringToDate(currentGame.getStart());
                Date finish = CommonUtils.stringToDate(currentGame.getFinish());
                // Total duration becomes finish minus start in seconds. For example, a two-hour
                // gap gives 7200.
                long diff = finish.getTime() - start.getTime();
                currentGame.setTotalDuration(TimeUnit.MILLISECONDS.toSeconds(diff));

                try {
                    databaseHelper.getGameDataDao().update(currentGame);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.FINISH_TIME_CHANGED"));
                } catch (SQLException e) {
                    Log.d(TAG, "Unable to change finish time");
                }

                notify.setMessage(StringTranslator.getInstance(context).localizedStringForKey(R.string.gm_action_finish_time_success, "gm_action_finish_time_success", (Object[]) null));
                InGameEvents.addMessageEvent(new MessageEvent(StringTranslator.getInstance(context).localizedStringForKey(R.string.new_notification, "new_notification", (Object[]) null), StringTranslator.getInstance(context).localizedStringForKey(R.string.alert_game_time_updated, "alert_game_time_updated", (Object[]) null), event.getActorId(), false));
                InGameEvents.setMessagePromptRequired(true);
                break;

            case "video_activated":
                GameVideo video = event.getParameters().getGameVideo();
                Log.d(TAG, "GameVideo activated: " + video);
                Integer videoServerId = event.getParameters().getGameVideo().getServerId();
                GameVideoManager.setGameVideoAsActive(context, videoServerId);
                // Retro events mark the video completed without queuing it; live ones queue its id
                // in InGameEvents for playback.
                if (Boolean.TRUE.equals(event.getRetro())) {
                    GameVideoManager.setGameVideoAsCompleted(context, videoServerId);
                } else {
                    InGameEvents.addGameVideoId(videoServerId);
                }
                disableNotify = true;
                break;

            default:
                disableNotify = true;
                break;
        }

        // One commit saves every preference any case put on the shared editor.
        editor.commit();

        // Only "messaged" and "submitted" events are stored as notification entries. The check uses verb as read
        // from the event before the switch, so a case that rewrites notify's verb to "messaged"
        // (such as updated_gameplay_duration) does not get its entry saved.
        if (!disableNotify && shouldUserSeeThisEvent(verb)) {
            try {
                databaseHelper.getNotificationEntryDataDao().create(notify);
            } catch (SQLException e) {
                Log.d(TAG, "Error saving notification");
            }
        }
    }

    /**
     * True only when routes are enabled and no route is chosen yet.
     */
    public boolean requiresRouteSelection() {
        boolean enabled = getCurrentGame().isRoutesEnabled();
        if (!enabled) {
            return false;
        }

        MapRoute route = getCurrentRoute();

        return route == null;
    }

    /**
     * setCurrentRoute(null) below changes only memory, so ROUTE_ID keeps the expired route's id.
     */
    public void unsetCurrentRouteIfExpired() {
        MapRoute route = getCurrentRoute();
        if (route != null && !route.isActive(this)) {
            setCurrentRoute(null);
        }
    }

    public MapRoute getCurrentRoute() {
        return currentRoute;
    }

    /**
     * A non-null route broadcasts DID_CHANGE_ROUTE and saves ROUTE_ID with apply(). Null only
     * clears the field.
     */
    public void setCurrentRoute(MapRoute currentRoute) {
        this.currentRoute = currentRoute;

        if (this.currentRoute != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.DID_CHANGE_ROUTE"));
            context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE).edit().putInt("ROUTE_ID", currentRoute.getServerId()).apply();

        }
    }

}
