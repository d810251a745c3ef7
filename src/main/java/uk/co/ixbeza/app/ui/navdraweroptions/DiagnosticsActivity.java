/*
 * Shows a list of device, app and current-game diagnostics, with buttons that queue work for the
 * game stream and upload services or ask for geofences to be redrawn. onCreate fills the shared
 * stats list once through setUpStatItems and attaches it to the list view. After that, a Handler
 * on the main thread runs updateTransientStats every three seconds. That method rewrites the
 * connection, upload and response rows in place and posts itself again. onPause cancels the
 * pending refresh and onResume posts a new one, so at most one refresh is queued while the screen
 * is visible.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.StatItemArrayAdapter;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.services.FileUploadTaskService;
import uk.co.ixbeza.app.services.GameStreamService;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.models.StatItem;

/**
 * DiagnosticsActivity
 *
 * <p>
 *
 * Shows device and game diagnostic information.
 */
public class DiagnosticsActivity extends AppCompatActivity {

    /**
     * Game singleton that the stat rows and the push and redraw actions read the current game and
     * player through.
     */
    GameManager mGameManager;

    LinearLayout backgroundContainer;
    /**
     * Backing list for the adapter, whose order is fixed by setUpStatItems. updateTransientStats
     * relies on that order, reading the connection row at position 8, pending uploads at 9 and
     * server responses at 10.
     */
    ArrayList<StatItem> stats = new ArrayList<>();
    ListView statsList;

    /**
     * Refresh interval in milliseconds, used by every postDelayed call for the transient rows.
     */
    private static final int DELAY = 3000;

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * it binds to that thread's looper and the runnable can touch views directly.
     */
    private Handler handler = new Handler();

    /**
     * The same runnable object is posted every time, so removeCallbacks(runnable) cancels
     * whichever refresh is pending.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            updateTransientStats();
        }
    };

    /**
     * onCreate for Activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Touches outside the window do not close the screen; okayClicked finishes it.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_diagnostics);

        statsList = findViewById(R.id.statsList);

        backgroundContainer = findViewById(R.id.diagnostics_activity);
        CommonUtils.setViewWidth(this, backgroundContainer);
        CommonUtils.setViewHeight(this, backgroundContainer);

        // Replaces the window background with a transparent one so only the laid-out container
        // paints.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        FirebaseUtils.analyticsLogActivityOpened("DiagnosticsActivity opened",
                FirebaseAnalytics.getInstance(this));

        mGameManager = GameManager.getInstance(this);

        Button redrawGeofences = findViewById(R.id.redrawGeofences);
        // The redraw button appears only when a game is loaded, that game has an external map and
        // its map server id is null or 0. For example, an external-map game with map id 5 hides
        // the button.
        if (mGameManager.getCurrentGame() != null && mGameManager.getCurrentGame().hasExternalMap() &&
                (mGameManager.getCurrentMapServerId() == null ||
                        mGameManager.getCurrentMapServerId() == 0)) {
            redrawGeofences.setVisibility(View.VISIBLE);
        } else {
            redrawGeofences.setVisibility(View.GONE);
        }

        // Rows must be built and the adapter attached before the first refresh runs, because
        // updateTransientStats reads rows back from the adapter by position.
        setUpStatItems();
        // The first refresh fires after three seconds. onResume, which follows onCreate, clears it
        // and posts it again, so only one is pending.
        handler.postDelayed(runnable, DELAY);
    }

    /**
     * Sets up the stat items.
     */
    private void setUpStatItems() {
        //Android Version
        StatItem androidVer = new StatItem();
        // Each title is fetched through the translator by both a resource id and a key string; the
        // null varargs array means no format arguments.
        androidVer.setTitle(StringTranslator.getInstance(this)
                .localizedStringForKey(R.string.android_version, "android_version", (Object[]) null));
        androidVer.setInfo(Build.VERSION.RELEASE);
        stats.add(androidVer);

        //API Level
        StatItem apiLerverStat = new StatItem();
        apiLerverStat.setTitle(StringTranslator.getInstance(this)
                .localizedStringForKey(R.string.sdk_int, "sdk_int", (Object[]) null));
        // Formats the integer API level as decimal text, e.g. 33 becomes "33".
        apiLerverStat.setInfo(String.format("%d", Build.VERSION.SDK_INT));
        stats.add(apiLerverStat);

        //App Version
        StatItem appVersionStat = new StatItem();
        appVersionStat.setTitle(StringTranslator.getInstance(this)
                .localizedStringForKey(R.string.diag_app_version, "diag_app_version", (Object[]) null));
        // Shows a fixed literal as the app version rather than a value read at runtime.
        appVersionStat.setInfo("3.9.6-15-g367bd932");
        stats.add(appVersionStat);

        //Manufacturer
        StatItem manuStat = new StatItem();
        manuStat.setTitle(StringTranslator.getInstance(this)
                .localizedStringForKey(R.string.manufacturer, "manufacturer", (Object[]) null));
        manuStat.setInfo(Build.MANUFACTURER);
        stats.add(manuStat);

        //Model
        StatItem modelStat = new StatItem();
        modelStat.setTitle(StringTranslator.getInstance(this)
                .localizedStringForKey(R.string.diag_model, "diag_model", (Object[]) null));
        modelStat.setInfo(Build.MODEL);
        stats.add(modelStat);

        //Game ID
        StatItem gameIdStat = new StatItem();
        gameIdStat.setTitle(StringTranslator.getInstance(this)
                .localizedStringForKey(R.string.diag_game_id, "diag_game_id", (Object[]) null));
        // Game and team ids come from the current game and player with no null check, so both must
        // be present when this screen opens.
        gameIdStat.setInfo(String.format("%d", mGameManager
                .getCurrentGame().getServerId()));
        stats.add(gameIdStat);

        //Team ID
        StatItem teamIdStat = new StatItem();
        teamIdStat.setTitle(StringTranslator.getInstance(this)
                .localizedStringForKey(R.string.diag_team_id, "diag_team_id", (Object[]) null));
        teamIdStat.setInfo(String.format("%d", mGameManager
                .getCurrentPlayer().getServerId()));
        stats.add(teamIdStat);

        //Media Quality
        StatItem mediaQualityStat = new StatItem();
        mediaQualityStat.setTitle(StringTranslator.getInstance(this)
                .localizedStringForKey(R.string.diag_media_quality,
                        "diag_media_quality", (Object[]) null));
        String mediaQuality = mGameManager
                .getCurrentGame().getMediaQuality();
        // Capitalises only the first character and lowercases the rest, so "HIGH" and "high" both
        // show as "High". The value needs at least one character.
        mediaQualityStat.setInfo(mediaQuality.substring(0, 1).toUpperCase() +
                mediaQuality.substring(1).toLowerCase());
        stats.add(mediaQualityStat);

        //Connection
        StatItem connectionStat = new StatItem();
        connectionStat.setTitle(StringTranslator.getInstance(this)
                .localizedStringForKey(R.string.diag_connection_status,
                        "diag_connection_status", (Object[]) null));
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo can return null when there is no default network. That case and a
        // network that is present but not connected both show the translated disconnected text. A
        // connected network shows its type name, such as "WIFI" or "MOBILE".
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.isConnected()) {
                connectionStat.setInfo(activeNetwork.getTypeName());
            } else {
                connectionStat.setInfo(StringTranslator.getInstance(this)
                        .localizedStringForKey(R.string.disconnected, "disconnected", (Object[]) null));
            }
        } else {
            connectionStat.setInfo(StringTranslator.getInstance(this)
                    .localizedStringForKey(R.string.disconnected, "disconnected", (Object[]) null));

        }
        stats.add(connectionStat);

        //Pending Uploads
        StatItem uploadsStat = new StatItem();
        uploadsStat.setTitle(StringTranslator.getInstance(this)
                .localizedStringForKey(R.string.diag_uploads, "diag_uploads", (Object[]) null));
        // Pending uploads and server responses show the current queue sizes at build time;
        // updateTransientStats refreshes both counts later.
        uploadsStat.setInfo(String.format("%d", mGameManager
                .getFileUploadQueue().size()));
        stats.add(uploadsStat);

        //Server Responses
        StatItem responseStat = new StatItem();
        responseStat.setTitle(StringTranslator.getInstance(this)
                .localizedStringForKey(R.string.diag_responses,
                        "diag_responses", (Object[]) null));
        responseStat.setInfo(String.format("%d", mGameManager
                .getServerResponseQueue().size()));
        stats.add(responseStat);

        // The adapter wraps the same stats list, so later edits to its items show once
        // notifyDataSetChanged is called.
        statsList.setAdapter(new StatItemArrayAdapter(this,
                R.layout.stat_item, stats));
    }

    /**
     * Update transient stats.
     */
    private void updateTransientStats() {
        // Positions 9, 10 and 8 match the order rows were added in setUpStatItems. Inserting or
        // reordering rows there means these indices must change too.
        StatItem uploadsStat = (StatItem)statsList.getAdapter().getItem(9);
        // Items are edited in place rather than replaced, so the adapter keeps the same objects
        // and only needs to be told the data changed.
        uploadsStat.setInfo(String.format("%d",
                mGameManager.getFileUploadQueue().size()));
        StatItem responseStat = (StatItem)statsList.getAdapter().
                getItem(10);
        responseStat.setInfo(String.format("%d",
                mGameManager.getServerResponseQueue().size()));

        StatItem connectionStat = (StatItem)statsList.getAdapter().
                getItem(8);
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);
        // Same connection logic as in setUpStatItems, repeated so the row follows network changes
        // while the screen stays open.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.isConnected()) {
                connectionStat.setInfo(activeNetwork.getTypeName());
            } else {
                connectionStat.setInfo(StringTranslator.getInstance(this)
                        .localizedStringForKey(R.string.disconnected, "disconnected", (Object[]) null));
            }
        } else {
            connectionStat.setInfo(StringTranslator.getInstance(this)
                    .localizedStringForKey(R.string.disconnected, "disconnected", (Object[]) null));
        }

        ((StatItemArrayAdapter)statsList.getAdapter()).notifyDataSetChanged();

        // Posting again at the end makes the refresh repeat every DELAY ms until onPause removes
        // it.
        handler.postDelayed(runnable, DELAY);
    }

    /**
     * Click for the "OK" button.
     * @param view the button view
     */
    public void okayClicked(View view) {
        // Finishing leads to onPause, which cancels the pending refresh.
        finish();
    }

    /**
     * Click for the "force push" button.
     * @param view the button view
     */
    public void forcePushClicked(View view) {
        // Sets each service's static shouldContinue flag to true and then queues work for it with
        // a plain intent: first the game stream service, then the file upload service.
        GameStreamService.shouldContinue = true;
        Intent mStreamIntent = new Intent(this, GameStreamService.class);
        GameStreamService.enqueueWork(this, mStreamIntent);
        FileUploadTaskService.shouldContinue = true;
        Intent mFileIntent = new Intent(this, FileUploadTaskService.class);
        FileUploadTaskService.enqueueWork(this, mFileIntent);
        // The action goes to the crash log only when the current player has a server id, which is
        // appended as text.
        if (mGameManager.getCurrentPlayer().getServerId() != null) {
            FirebaseUtils.crashLogMessage("DiagnosticsActivity forcePushClicked() by: " +
                    mGameManager.getCurrentPlayer().getServerId().toString());
        }
    }

    /**
     * Click for the "Redraw Geofences" button.
     * @param view the button view
     */
    public void redrawGeofencesClicked(View view) {
        Intent i = new Intent();
        i.setAction("uk.co.ixbeza.app.REDRAW_GEOFENCES");
        // Sent through LocalBroadcastManager, so only receivers registered in this process for
        // this action string get it. Nothing here waits for them.
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);

        if (mGameManager.getCurrentPlayer().getServerId() != null) {
            FirebaseUtils.crashLogMessage("DiagnosticsActivity redrawGeofencesClicked() by: " +
                    mGameManager.getCurrentPlayer().getServerId().toString());
        }
    }

    /**
     * Stops the periodic stat updates.
     */
    @Override
    protected void onPause() {
        // Stops the refresh cycle. onResume posts it again when the screen returns.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    /**
     * Restarts the periodic stat updates.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Removing first keeps a single pending refresh, for example the one onCreate posted just
        // before the first onResume.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, DELAY);
    }
}
