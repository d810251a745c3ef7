/*
 * Runs the in-game main screen: a navigation drawer, a toolbar with a countdown timer and status
 * overlay, and a main content area where each screen fragment is added once under a tag and then
 * shown or hidden, not replaced. onCreate builds everything only when the GAME_IN_PROGRESS
 * preference is set, and otherwise finishes at once. Game events arrive as local broadcasts, are
 * handled in one switch, and each ends with a status overlay refresh. On real-world maps it asks
 * for location permissions, sends location updates to a PendingIntent and keeps one geofence per
 * active, unfinished location, removing geofences as they trigger or when the player exits. Live
 * tasks, checkpoint codes, collectables and route choice appear as modal fragments in a separate
 * modal container.
 */
package uk.co.ixbeza.app.ui.main;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.espresso.IdlingResource;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.userleap.UserLeap;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.utils.constants.Extras;
import uk.co.ixbeza.app.adapters.NotificationAlertAdapter;
import uk.co.ixbeza.app.data.LocationDistance;
import uk.co.ixbeza.app.data.NotifAlert;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.db.models.GameInterstitial;
import uk.co.ixbeza.app.data.db.models.MapRoute;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.ScheduledMessage;
import uk.co.ixbeza.app.data.db.models.SequencedLocation;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.data.db.models.TutorialObject;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.ClientResponse;
import uk.co.ixbeza.app.data.network.models.RealtimeTask;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.managers.TaskManager;
import uk.co.ixbeza.app.receivers.BatteryLevelReceiver;
import uk.co.ixbeza.app.receivers.LocationUpdatesReceiver;
import uk.co.ixbeza.app.services.FileUploadTaskService;
import uk.co.ixbeza.app.services.GameStreamService;
import uk.co.ixbeza.app.services.ServerResponseTaskService;
import uk.co.ixbeza.app.ui.coachmarks.CoachmarkChain;
import uk.co.ixbeza.app.ui.collectables.CollectableModalFragment;
import uk.co.ixbeza.app.ui.join.AccessActivity;
import uk.co.ixbeza.app.ui.join.EntryActivity;
import uk.co.ixbeza.app.ui.join.TaskCodeEntryFragment;
import uk.co.ixbeza.app.ui.join.TaskCodeFragment;
import uk.co.ixbeza.app.ui.join.TribeCodeFragment;
import uk.co.ixbeza.app.ui.join.TutorialActivity;
import uk.co.ixbeza.app.ui.navdraweroptions.CollectablesFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.DonationsFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.GMActionsFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.GameInformationActivity;
import uk.co.ixbeza.app.ui.navdraweroptions.LeaderboardFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.MessageListFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.PhotoWallFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.SendMessageActivity;
import uk.co.ixbeza.app.ui.navdraweroptions.SettingsFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.TaskGroupsFragment;
import uk.co.ixbeza.app.ui.pre_step.ChooseTaskActivity;
import uk.co.ixbeza.app.ui.pre_step.VideoPopupActivity;
import uk.co.ixbeza.app.ui.routes.RouteDirectionsFragment;
import uk.co.ixbeza.app.ui.routes.RouteSelectorFragment;
import uk.co.ixbeza.app.ui.steps.TaskActivity;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.GameTimer;
import uk.co.ixbeza.app.utils.InGameEvents;
import uk.co.ixbeza.app.utils.SimpleIdlingResource;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;
import uk.co.ixbeza.app.utils.geofences.GeofenceBroadcastReceiver;
import uk.co.ixbeza.app.utils.geofences.SimpleGeofence;
import uk.co.ixbeza.app.utils.geofences.SimpleGeofenceStore;
import uk.co.ixbeza.app.utils.models.JoinGameException;
import uk.co.ixbeza.app.viewmodels.NotifAlertViewModel;

public class MainMenuActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        InGameEvents.AlertCallback, NotificationAlertAdapter.NotificationAlertListener,
        GameTimer.ScheduledMessageListener, CommonUtils.AlertActionListener, CoachmarkChain.CoachmarksFinishedListener {

    /**
     * Used as the log tag and also as the REDRAW_CALLER extra on the notifications broadcast, so
     * listeners can tell that this screen sent that refresh.
     */
    private static final String TAG = MainMenuActivity.class.getSimpleName();
    /**
     * Request code for the system location settings screen. It has the same value, 1, as
     * REQUEST_TASK, so results from TaskActivity and ChooseTaskActivity also reach the
     * SETTINGS_INTENT_RESULT case in onActivityResult, which then only re-checks the GPS state.
     */
    private static final int SETTINGS_INTENT_RESULT = 1;
    /**
     * Tags for the modal fragments. presentCheckpointForTask, showTeamCode and the collectable
     * modal methods pass these same strings as literals, so renaming one here also means editing
     * those lookups.
     */
    private static final String TAG_TASK_CODE_ENTRY = "TAG_TASK_CODE_ENTRY";
    private static final String TAG_TASK_CODE = "TAG_TASK_CODE";
    private static final String TAG_TRIBE_CODE = "TAG_TRIBE_CODE";
    private static final String TAG_COLLECTABLE_MODAL = "TAG_COLLECTABLE_MODAL";
    private static final int REQUEST_TASK = 1;
    private static final int STATUS_ANIMATION_DURATION = 1000;
    /**
     * Created lazily by getIdlingResource. It is marked busy while
     * kickOffGameStreamServiceIfRequired or postLeaveResponse has work queued on the thread pool,
     * and idle again afterwards, so Espresso tests wait for that work.
     */
    private SimpleIdlingResource mIdlingResource;
    /**
     * One-shot drawer listener set by showNavDrawerCoachmarks. It removes itself through
     * removeDrawerListener the first time the drawer opens, so later openings add no more
     * coachmarks.
     */
    DrawerLayout.SimpleDrawerListener coachmarkDrawerListener;
    /**
     * Placeholder view moved by negative margins when the drawer opens, so the circular coachmark
     * sits over the drawer header.
     */
    View headerCoachmarkView;
    private AlertDialog.Builder exceptionDialogBuilder;
    private RESTService restService;
    /**
     * Set in onCreate. It is used for periodic updates through getPendingIntent and for the last
     * known location when updateGeofences picks the nearest locations.
     */
    public FusedLocationProviderClient fusedLocationClient;
    /**
     * Created only when the current game has live gameplay, and null otherwise. presentTask uses
     * it without a null check on the live path, so it relies on that same game flag.
     */
    private RealtimeSessionManager mRealtimeSessionManager = null;
    /**
     * Set while the unlocked-tasks dialog is open so showTaskGroupUnlockedPrompt does not stack a
     * second one. Each button and cancel clears it.
     */
    private boolean isShowingUnlockedDialog = false;
    /**
     * Navigation drawer and main layout views
     */
    public NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Links the toolbar hamburger to the drawer. Its overrides redraw the nav icon badge and tint
     * on slide and close, and keep isDrawerOpen in step. onDestroy removes it from the drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    DrawerLayout drawerLayout;
    Toolbar mToolbar;
    /**
     * Container into which each screen fragment is added by tag. Screens are switched by hiding
     * and showing, so several fragments can live here at once.
     */
    RelativeLayout mainContent;
    ConstraintLayout tabLayout;
    /**
     * Status overlay line. setTitleMessageForCurrentState fills it and fades it in and out.
     */
    TextView mGameStatus;
    /**
     * Countdown text. setupGameTimer writes the first HH:MM:SS value, and GameTimer updates it on
     * each tick after that.
     */
    TextView mTimerText;
    ImageView mLogo;
    ImageView teamImage;
    /**
     * Rebuilt by setupGameTimer whenever the finish time may have changed. The old timer is
     * cancelled first so two countdowns never write to mTimerText.
     */
    private GameTimer mGameTimer;
    /**
     * Local broadcast receiver for game events. It is registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver receiver;
    /**
     * Screen fragments
     */
    GameMapFragment gameMapFragment;
    /**
     * These screen fields are reassigned from FragmentManager tag lookups just before each screen
     * switch, so they mirror what the manager holds at that moment. reloadTaskList and the dismiss
     * methods read them as last assigned.
     */
    TaskGroupsFragment taskGroupsFragment;
    MessageListFragment messageListFragment;
    LeaderboardFragment leaderboardFragment;
    PhotoWallFragment photoWallFragment;
    CollectablesFragment collectablesFragment;
    DonationsFragment donationsFragment;
    GMActionsFragment gmActionsFragment;
    SettingsFragment settingsFragment;
    /**
     * Modal fragments in R.id.modal_container. The dismiss and did... methods hide them instead of
     * removing them, so the next show reuses the same instance with new arguments.
     */
    private TaskCodeEntryFragment taskCodeEntryFragment;
    private TaskCodeFragment taskCodeFragment;
    private TribeCodeFragment tribeCodeFragment;
    private CollectableModalFragment collectableModalFragment;
    /**
     * Map vars
     */
    private boolean setDefaultMap = false;
    /**
     * The private WG_PREFS file holds GAME_IN_PROGRESS, the coachmark flags, COMPASS_PRESENT and
     * BATTERY_LEVEL_LOW. checkBatteryLevelOnLaunch reopens the same file by name.
     */
    private SharedPreferences prefs;
    /**
     * Only startNewGameDialog writes through this editor, and it uses a synchronous commit. Other
     * writes use prefs.edit().apply().
     */
    private SharedPreferences.Editor editor;
    /**
     * Whether the notification header is pinned to the top of the window. stickHeaderTopIfNecc
     * reads and flips it so that each layout change is applied only once.
     */
    boolean stickyHeaderIsStuck = false;
    /**
     * Set the first time STREAM_PROCESSED is handled. onDestroy removes location updates and
     * geofences only when this is true, and only on Android O or later.
     */
    private boolean runOnce = false;
    /**
     * True from requestPermissions until the result for request code 1 arrives. While it is set,
     * requestLocationUpdates does not fire a second permission request.
     */
    private boolean waitingLocationPermissions = false;
    /**
     * Notif alert RV vars
     */
    //Views
    RelativeLayout notifAlertRvParent;
    /**
     * Views of the in-screen notification list. They are looked up only under the new notification
     * style, and stay null otherwise.
     */
    RelativeLayout notifAlertRvHeader;
    RecyclerView notifAlertsRv;
    TextView notifAlertsClearAll;
    TextView messagesConsole;
    ImageView notifAlertRvCross;
    View notifAlertRvOverlay;
    // Notifications
    private NotifAlertViewModel notifAlertViewModel;
    /**
     * Adapter for the in-screen notification list. It is built only under the new notification
     * style, which is why the broadcast receiver checks it for null before notifying it.
     */
    private NotificationAlertAdapter notificationAlertAdapter;
    /**
     * List that backs the adapter. It is saved and restored in the instance bundle under "Notif
     * alert data", and replaced by each view model emission under the new style.
     */
    private ArrayList<NotifAlert> notifAlertList = new ArrayList<>();
    //Status
    private boolean notifRvIsExpanded = false;
    /**
     * onShowTasks sets this to true before it forces loadMap on tablets.
     */
    boolean isFirstLoadMap = true;
    /**
     * Sticky header vars
     */
    private boolean shouldShowNewNotificationStyle = false;
    /**
     * Measured once in onCreate. stickHeaderTopIfNecc compares the list's scroll range against
     * this value minus 56dp.
     */
    private int windowHeight;
    /**
     * One-element arrays so the drawer toggle callbacks and lambdas can write them. The first slot
     * keeps the nav icon drawable as first seen, and createAppropriateNavDrawerIcon reuses it as
     * the base layer of the badge so badges do not pile up.
     */
    final Drawable[] originalNavigationDraw = new Drawable[1];
    final Drawable[] navigationDraw = new Drawable[1];
    /**
     * Alert dialogs
     */
    private AlertDialog liveTaskAlertDialog;
    /**
     * Geofence vars
     */
    // Stores the PendingIntent used to request geofence monitoring
    private PendingIntent mGeofencePendingIntent;
    // Stores the current instantiation of the geofence client
    private GeofencingClient mGeofencingClient;
    /**
     * Geofence receiver registered on LocalBroadcastManager. onResume and the permission results
     * unregister it and then register it again, so only one registration exists at a time.
     */
    private GeofenceSampleReceiver mBroadcastReceiver;
    /**
     * Matches the four geofence actions. onCreate builds it once, and every re-registration reuses
     * it.
     */
    private IntentFilter mIntentFilter;
    /**
     * The geofence list last sent for registration. getGeofencingRequest adds exactly this list,
     * so updateGeofences assigns it before calling addGeofences.
     */
    private List<Geofence> mCurrentGeofences;
    /**
     * Keeps each geofence definition keyed by the decimal string of its location id. exitGame
     * clears each entry.
     */
    private SimpleGeofenceStore mSimpleGeofenceStore;
    /**
     * Ids passed to removeGeofences(false). handleGeofenceTransition appends the handled triggered
     * ids, and exitGame appends every outdoor location id.
     */
    private List<String> mGeofenceIdsToRemove;

    /**
     * Shared by every add failure. It is checked with <= 3 before the increment, so at most four
     * retries happen during the life of this activity, because nothing in this class resets it.
     */
    private int addGeofenceRetryCount = 0;
    /**
     * Same limit for removals: at most four retries in total, shared by the remove-all and
     * remove-by-id paths.
     */
    private int removeGeofenceRetryCount = 0;

    /**
     * Location listener
     **/
    private LocationRequest mLocationRequest;
    /**
     * Game state singleton. Almost every method reads the current game, player and map from it.
     */
    private GameManager mGameManager;
    /**
     * Cached so removeLocationUpdates passes the same PendingIntent that requestLocationUpdates
     * registered. A different instance would not match the registration.
     */
    private PendingIntent mLocationPendingIntent;
    boolean timerCoachmarkShown = false;
    /**
     * Registered with the context itself, because system battery broadcasts do not pass through
     * LocalBroadcastManager. onDestroy unregisters it.
     */
    private BatteryLevelReceiver batteryLevelReceiver;
    /**
     * Draws a sequence of highlighted views. Each step's action listener decides what comes next.
     */
    private CoachmarkChain coachmarkChain;
    /**
     * Kept in step by the drawer toggle callbacks. A toolbar tap reads it to decide whether to
     * open or close the drawer.
     */
    private boolean isDrawerOpen;
    /**
     * True while one of the permission explanation dialogs is on screen. requestLocationUpdates
     * and the Q+ denial path check it so they do not stack another dialog.
     */
    boolean locationPermissionsShowing = false;
    /**
     * True from the moment showLiveTaskDialog schedules its runnable until the dialog is dismissed
     * or the runnable finds it is not needed. It blocks overlapping prompts.
     */
    private boolean presentingLiveTask = false;

    /**
     * Creates the idling resource on first use. onCreate calls this before setIdleState, because
     * the field starts out null.
     */
    public IdlingResource getIdlingResource() {
        if (mIdlingResource == null) {
            this.mIdlingResource = new SimpleIdlingResource();
        }
        return mIdlingResource;
    }

    /**
     * Builds the screen only when GAME_IN_PROGRESS is set. The order matters: the game is resumed
     * before any view reads it, the drawer fragment is committed synchronously before setUp and
     * refresh use it, receivers are registered before the stream work is queued so its
     * STREAM_PROCESSED broadcast is heard, and the action bar is set before the drawer toggle is
     * built on the toolbar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        // Must come before setIdleState, which would otherwise run on a null field.
        getIdlingResource();
        mIdlingResource.setIdleState(true);


        /* ============= Check power events ============= */
        // create broadcast receiver to check battery level
        IntentFilter filter = new IntentFilter();
        // Low and okay battery changes go to BatteryLevelReceiver. checkBatteryLevelOnLaunch
        // covers the level at launch separately.
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        batteryLevelReceiver = new BatteryLevelReceiver();
        registerReceiver(batteryLevelReceiver, filter);


        // On recreation, this restores the alert list that onSaveInstanceState saved.
        // onRestoreInstanceState reads the same key again later in the lifecycle.
        if (savedInstanceState != null) {
            notifAlertList = savedInstanceState
                    .getParcelableArrayList("Notif alert data");
        }

        prefs = getSharedPreferences("WG_PREFS", MODE_PRIVATE);
        editor = prefs.edit();
        // REST service proxy built from the shared client. In this class only postLeaveResponse
        // uses it.
        restService = RESTClient.getClient().create(RESTService.class);

        // The activity is passed both as the context and as the finish listener, so
        // coachmarksFinishedListener runs when the chain ends.
        coachmarkChain
                = new CoachmarkChain(MainMenuActivity.this, this, this);

        mGameManager = GameManager.getInstance(this);

        // Everything below needs a current game. When the flag is set but the manager holds no
        // game, for example after the process was restarted, resumeGame reloads it before the
        // first getCurrentGame() dereference.
        if ((prefs.getBoolean("GAME_IN_PROGRESS", false))) {
            if (mGameManager.getCurrentGame() == null) {
                mGameManager.resumeGame();
            }

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mainContent = (RelativeLayout) findViewById(R.id.mainContent);
            mTimerText = (TextView) findViewById(R.id.timer);
            mGameStatus = (TextView) findViewById(R.id.gameStatus);
            mLogo = (ImageView) findViewById(R.id.logo);
            tabLayout = (ConstraintLayout) findViewById(R.id.tabLayout);
            teamImage = (ImageView) findViewById(R.id.teamImage);
            headerCoachmarkView = findViewById(R.id.nav_header_coach_phone);

            // The window height is measured here and stored for the sticky notification header.
            windowHeight = (int) getWindowHeight();

            // Live-gameplay games get the realtime session manager. Every other game leaves it
            // null, which the SESSION_STATUS handler and showLiveTaskDialog check.
            if (mGameManager.getCurrentGame().getLiveGameplay()) {
                mRealtimeSessionManager = RealtimeSessionManager.getInstance(this);
            }

            // The in-screen notification list is built only under the new style. Without it these
            // views stay null, which is why hideNotifications and showNotifications test
            // notifAlertsRv for null.
            if (shouldShowNewNotificationStyle) {
                notifAlertsRv = findViewById(R.id.notif_alerts_rv);
                notifAlertRvParent = findViewById(R.id.notif_alert_rv_parent);
                notifAlertsClearAll = findViewById(R.id.notif_alert_clear_all);
                notifAlertRvCross = findViewById(R.id.notif_rv_cross);
                notifAlertRvOverlay = findViewById(R.id.notif_alert_rv_overlay);
                notifAlertRvHeader = findViewById(R.id.notif_alerts_rv_header);

                notificationAlertAdapter = new NotificationAlertAdapter(MainMenuActivity.this, notifAlertList, this);
                notifAlertsRv.setLayoutManager(new GridLayoutManager(this, 1));
                notifAlertsRv.setAdapter(notificationAlertAdapter);
                // Swipe left or right removes alerts. onMove returns false, so items cannot be
                // dragged to new positions.
                new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
                    @Override
                    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                        return false;
                    }

                    @Override
                    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

                        // A swipe on the collapsed list clears every alert and flips the expanded
                        // flag. A swipe on the expanded list removes only the swiped alert, using
                        // the id the adapter maps to that position.
                        if (!notifRvIsExpanded) {
                            notifAlertViewModel.removeAllNotifAlerts();
                            notifRvIsExpanded = !notifRvIsExpanded;
                        } else {
                            notifAlertViewModel.removeNotifAlert(notificationAlertAdapter.getNotifAlertIdFromPosition(viewHolder.getAdapterPosition()));
                        }

                    }
                }).attachToRecyclerView(notifAlertsRv);

                notifAlertRvCross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        expandAndCollapseNotifications();
                    }
                });

                notifAlertsClearAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifAlertViewModel.removeAllNotifAlerts();
                    }
                });

                // The listener makes the overlay clickable, so while the list is expanded taps
                // stop at the overlay instead of reaching the map beneath.
                notifAlertRvOverlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Consumes clicks on the overlay
                    }
                });
            }


            // The instance made on this line is replaced at once by the provider's instance, which
            // is scoped to this activity and outlives configuration changes. The observer and
            // every later call use that scoped instance.
            notifAlertViewModel = new NotifAlertViewModel();
            notifAlertViewModel = new ViewModelProvider(this).get(NotifAlertViewModel.class);

            if (!mGameManager.getCurrentGame().isCoachmarkEnabled() || mGameManager.getCurrentGame().isCoachmarkEnabled() && prefs.getBoolean("ONJOIN_COACHMARKS_SHOWN", false)) {
                notifAlertViewModel.setCoachmarksAsFinished();
            }

            // Runs on each change to the alert list. Under the new style it feeds the in-screen
            // list; otherwise each unseen alert becomes a dialog.
            notifAlertViewModel.getNotifsList().observe(this, new Observer<ArrayList<NotifAlert>>() {
                @Override
                public void onChanged(ArrayList<NotifAlert> notifAlerts) {

                    if (shouldShowNewNotificationStyle) {

                        notifAlertList = notifAlerts;

                        notificationAlertAdapter.setData(notifAlertList);

                        // Once the last alert goes while the list is expanded, the list collapses
                        // again, which hides the header and the overlay.
                        if (notifAlerts.size() == 0 && notifRvIsExpanded) {

                            expandAndCollapseNotifications();

                        }
                    } else {
                        // Each unseen alert is shown as a dialog and marked shown, so the same
                        // alert is not shown again when the list is emitted again. For an
                        // unlocked-tasks alert in a game that hides new-task notifications, the
                        // alert is marked shown, the task list opens, and the return ends this
                        // pass, so unseen alerts after it wait for the next emission.
                        if (!notifAlerts.isEmpty()) {
                            for (NotifAlert notifAlert : notifAlerts) {
                                if (!notifAlert.isHasBeenShown()) {

                                    // skip the dialog for unlocked tasks if the game hides new task notifications
                                    if ((!mGameManager.getCurrentGame().isShowNewTasksNotifications() &&
                                            notifAlert.getNotifAlertActionType() != null &&
                                            notifAlert.getNotifAlertActionType().equals("show_unlocked_tasks"))) {

                                        notifAlert.setHasBeenShown(true);
                                        onShowTasks();
                                        return;
                                    }


                                    AlertDialog.Builder builder
                                            = new AlertDialog.Builder(MainMenuActivity.this);
                                    builder.setTitle(notifAlert.getNotifAlertTitle());
                                    builder.setMessage(notifAlert.getNotifAlertMessage());
                                    // The positive button label is the alert's own action text. A
                                    // click runs the handler for the alert's action type, and a
                                    // null type only closes the dialog.
                                    builder.setPositiveButton(notifAlert.getNotifAlertAction(),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (notifAlert.getNotifAlertActionType() != null) {
                                                        switch (notifAlert.getNotifAlertActionType()) {
                                                            case "show_unlocked_tasks":
                                                                onShowTasks();
                                                                break;
                                                            case "start_device_transfer":
                                                                Intent startDeviceTransfer
                                                                        = new Intent(MainMenuActivity.this,
                                                                        LowBattTransferActivity.class);
                                                                startActivity(startDeviceTransfer);
                                                                break;
                                                            case "reply_to_message":
                                                                // Opens SendMessageActivity aimed at the player who
                                                                // sent the message. A manager sender becomes a reply
                                                                // to the game manager.
                                                                showRecipientList(notifAlert.getSenderId());
                                                                break;
                                                        }
                                                    }
                                                }
                                            });
                                    // The negative label is "OK" when the alert has no action
                                    // text, "Not now" for unlocked tasks, and "Cancel" otherwise.
                                    // For example, an alert with the action "Reply" and type
                                    // reply_to_message gets "Cancel".
                                    builder.setNegativeButton((notifAlert.getNotifAlertAction() == null) ?
                                            StringTranslator
                                                    .getInstance(MainMenuActivity.this)
                                                    .localizedStringForKey(R.string.button_ok, "button_ok", (Object[]) null)
                                            : ("show_unlocked_tasks".equals(notifAlert.getNotifAlertActionType())) ?
                                            StringTranslator
                                                    .getInstance(MainMenuActivity.this)
                                                    .localizedStringForKey(R.string.button_not_now, "button_not_now", (Object[]) null)
                                            : StringTranslator
                                            .getInstance(MainMenuActivity.this)
                                            .localizedStringForKey(R.string.button_cancel, "button_cancel", (Object[]) null),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.show();

                                    // Marked only after the dialog is shown, so an alert skipped
                                    // by the return above stays unseen.
                                    notifAlert.setHasBeenShown(true);

                                }

                            }
                        }

                    }

                }
            });


            // A new drawer fragment is made on each onCreate. commitNow puts its views in place
            // before setUp and refresh are called later in this method and from the receiver.
            mNavigationDrawerFragment = new NavigationDrawerFragment();

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.navigationDrawer, mNavigationDrawerFragment)
                    .commitNow();

            // Initialize the receiver and the Intent filters
            mBroadcastReceiver = new GeofenceSampleReceiver();
            // Play services clients for geofences and fused location. The geofencing client is
            // used only for real-world maps, through updateGeofences and removeGeofences.
            mGeofencingClient = LocationServices.getGeofencingClient(this);
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);



            // Filter for the geofence status, error and transition broadcasts that
            // GeofenceSampleReceiver handles.
            mIntentFilter = new IntentFilter();

            mIntentFilter.addAction("uk.co.ixbeza.app.geofence.ACTION_GEOFENCES_ADDED");
            mIntentFilter.addAction("uk.co.ixbeza.app.geofence.ACTION_GEOFENCES_DELETED");
            mIntentFilter.addAction("uk.co.ixbeza.app.geofence.ACTION_GEOFENCES_ERROR");
            mIntentFilter.addAction("uk.co.ixbeza.app.geofence.ACTION_GEOFENCE_TRANSITION");
            mIntentFilter.addCategory("uk.co.ixbeza.app.geofence.CATEGORY_LOCATION_SERVICES");
            mIntentFilter.setPriority(1);

            // Broadcast manager
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(mBroadcastReceiver, mIntentFilter);

            // Both lists start out empty rather than null. updateGeofences compares against
            // mCurrentGeofences with containsAll only while it is non-null.
            mCurrentGeofences = new ArrayList<>();
            mGeofenceIdsToRemove = new ArrayList<>();

            mSimpleGeofenceStore = new SimpleGeofenceStore(getApplicationContext());

            // Handles every local game event in one switch, then refreshes the status overlay.
            // Registered actions with no case here, such as TAB_CHANGED_TASKS,
            // NOTIFICATIONS_UPDATE and ACTION_BATTERY_LOW, only cause that refresh.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && intent.getAction() != null) {
                        Task currentTask;
                        switch (intent.getAction()) {
                            // One processed stream fans out into a leaderboard refresh, a
                            // notification refresh tagged with this screen as caller, any pending
                            // in-game messages and a drawer refresh. It also sets runOnce, so
                            // onDestroy later removes location updates and geofences.
                            case "uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED":
                                LocalBroadcastManager.getInstance(context)
                                        .sendBroadcast(new Intent("uk.co.ixbeza.app.LEADERBOARD_UPDATE"));
                                LocalBroadcastManager.getInstance(context)
                                        .sendBroadcast(new Intent("uk.co.ixbeza.app.NOTIFICATIONS_UPDATE")
                                                .putExtra("REDRAW_CALLER", TAG));
                                InGameEvents.showMessagesIfNeeded(MainMenuActivity.this, mGameManager, MainMenuActivity.this);
                                mNavigationDrawerFragment.refresh();
                                runOnce = true;
                                break;
                            // Acts once per game: the finished flag makes repeated GAME_FINISHED
                            // broadcasts do nothing. End-of-game task groups are activated before
                            // the flag is set, and the finished screen is skipped when the
                            // game-over view was already shown.
                            case "uk.co.ixbeza.app.GAME_FINISHED":
                                if (!mGameManager.isGameFinished()) {

                                    TaskGroupManager.activateTaskGroupsForEndOfGame(context);
                                    mGameManager.setGameFinished(true);
                                    if (!mGameManager.isGameOverShown) {
                                        showGameFinishedMessage();
                                    }
                                    mGameManager.playWhistleSound();

                                }
                                break;
                            // A new finish time means a new countdown, so the timer is rebuilt
                            // from the game's start and finish strings.
                            case "uk.co.ixbeza.app.services.GameStreamService.FINISH_TIME_CHANGED":
                                setupGameTimer();
                                break;
                            case "uk.co.ixbeza.app.TASK_GROUP_OPEN":

                                onShowTasks();
                                break;
                            // Tells the task list to redraw and recomputes geofences without
                            // forcing a re-add, so they are re-registered only if a new one
                            // appeared. It then refreshes the maps, which on real-world maps also
                            // asks for location updates again.
                            case "uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED":
                                LocalBroadcastManager.getInstance(context)
                                        .sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UPDATE"));
                                updateGeofences(false);
                                refreshMaps();

                                break;
                            // A joined local player changes who gets geofences (managers get
                            // none), so the set is recomputed and the options menu rebuilt.
                            case "uk.co.ixbeza.app.LOCAL_PLAYER_JOINED":
                                updateGeofences(false);
                                invalidateOptionsMenu();
                                break;
                            // Forces every geofence to be removed and added again, even if the
                            // computed set has not changed.
                            case "uk.co.ixbeza.app.REDRAW_GEOFENCES":
                                updateGeofences(true);
                                break;
                            case "uk.co.ixbeza.app.MESSAGING_STATUS_UPDATE":

                                mNavigationDrawerFragment.refresh();
                                if (notificationAlertAdapter != null) {
                                    notificationAlertAdapter.notifyDataSetChanged();
                                }

                                break;
                            // Join failures from other components map onto JoinGameException
                            // reasons. InvalidGMPin and InvalidUserPin end in the same alert in
                            // showJoinError.
                            case "uk.co.ixbeza.app.REJOIN_GAME_INVALID_GM_PIN":
                                handleException(JoinGameException.Reason.InvalidGMPin);
                                break;
                            case "uk.co.ixbeza.app.REJOIN_GAME_INVALID_USER_PIN":
                                handleException(JoinGameException.Reason.InvalidUserPin);
                                break;
                            case "uk.co.ixbeza.app.MULTI_JOIN_DETECTED":
                                handleException(JoinGameException.Reason.Duplicate);
                                break;
                            case "uk.co.ixbeza.app.JOIN_GAME_TOO_MANY_TEAMS":
                                handleException(JoinGameException.Reason.TooManyTeams);
                                break;
                            case "uk.co.ixbeza.app.ALL_TASKS_COMPLETED":
                                // Display pop-up
                                if (!mGameManager.isGameOverShown) {
                                    showAllTasksCompletedMessage();
                                }
                                break;
                            case "uk.co.ixbeza.app.UNAUTHORIZED":
                                handleException(JoinGameException.Reason.Unauthorized);
                                break;
                            // Acts only for live-gameplay games. Asked, requested or joined
                            // sessions with a task bring up the live task prompt, which itself
                            // builds a dialog only for Asked. Any other status, or no current
                            // realtime task, closes an open prompt.
                            case "uk.co.ixbeza.app.SESSION_STATUS":

                                if (mGameManager.getCurrentGame() != null && mGameManager.getCurrentGame().getLiveGameplay()) {
                                    if (mRealtimeSessionManager != null && mRealtimeSessionManager.getCurrentRealtimeTask() != null) {
                                        RealtimeTask currentRealtimeTask = mRealtimeSessionManager.getCurrentRealtimeTask();
                                        // currentRealtimeTask is already known to be non-null
                                        // here. The ternary still yields null when it carries no
                                        // task, which then skips the prompt.
                                        currentTask = currentRealtimeTask != null ? currentRealtimeTask.getTask() : null;
                                        switch (mRealtimeSessionManager.getSessionStatus()) {
                                            case TaskSessionAsked:
                                            case TaskSessionRequested:
                                            case TaskSessionJoined:
                                                if (currentTask != null) {
                                                    showLiveTaskDialog();
                                                }
                                                break;
                                            default:
                                                dismissLiveTaskDialog();
                                                break;
                                        }

                                    } else {
                                        dismissLiveTaskDialog();
                                    }

                                }

                                break;
                            // A live session expired. This shows a plain dismissible dialog and
                            // changes no state.
                            case "uk.co.ixbeza.app.EXPIRED_EVENT":

                                AlertDialog.Builder builder
                                        = new AlertDialog.Builder(MainMenuActivity.this);
                                builder.setTitle(StringTranslator
                                        .getInstance(MainMenuActivity.this)
                                        .localizedStringForKey(R.string.live_gameplay_error_session_expired_title,
                                                "live_gameplay_error_session_expired_title", (Object[]) null))
                                        .setMessage(StringTranslator
                                                .getInstance(MainMenuActivity.this)
                                                .localizedStringForKey(R.string.live_gameplay_error_session_expired_message,
                                                        "live_gameplay_error_session_expired_message", (Object[]) null));

                                builder.setPositiveButton(StringTranslator
                                                .getInstance(MainMenuActivity.this)
                                                .localizedStringForKey(R.string.button_ok, "button_ok", (Object[]) null),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.show();
                                break;
                            // A deep link arrived while a game is in progress, so the player
                            // chooses between leaving for the new game and staying.
                            case "uk.co.ixbeza.app.DEEP_LINK_OPENED":
                                startNewGameDialog();
                                break;
                            // Prompts about the newly unlocked tasks, or opens them directly when
                            // the game hides such prompts, and refreshes the drawer's counts.
                            case "uk.co.ixbeza.app.TASK_GROUP_UNLOCKED":

                                showTaskGroupUnlockedPrompt();
                                mNavigationDrawerFragment.refresh();

                                break;
                        }

                        // Runs after every action, including those without a case, so the status
                        // overlay follows the game state.
                        setTitleMessageForCurrentState();
                    }

                }
            };

            // Registered on LocalBroadcastManager, so only broadcasts sent locally inside the app
            // arrive. ACTION_BATTERY_LOW reaches this receiver only if app code re-sends it
            // locally.
            IntentFilter receiverFilter = new IntentFilter();
            receiverFilter.addAction("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED");
            receiverFilter.addAction("uk.co.ixbeza.app.GAME_FINISHED");
            receiverFilter.addAction("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED");
            receiverFilter.addAction("uk.co.ixbeza.app.TAB_CHANGED_TASKS");
            receiverFilter.addAction("uk.co.ixbeza.app.TASK_GROUP_UNLOCKED");
            receiverFilter.addAction("uk.co.ixbeza.app.JOIN_GAME_TOO_MANY_TEAMS");
            receiverFilter.addAction("uk.co.ixbeza.app.MULTI_JOIN_DETECTED");
            receiverFilter.addAction("uk.co.ixbeza.app.REJOIN_GAME_INVALID_GM_PIN");
            receiverFilter.addAction("uk.co.ixbeza.app.REJOIN_GAME_INVALID_USER_PIN");
            receiverFilter.addAction("uk.co.ixbeza.app.UNAUTHORIZED");
            receiverFilter.addAction("uk.co.ixbeza.app.LOCAL_PLAYER_JOINED");
            receiverFilter.addAction("uk.co.ixbeza.app.ALL_TASKS_COMPLETED");
            receiverFilter.addAction("uk.co.ixbeza.app.services.GameStreamService.FINISH_TIME_CHANGED");
            receiverFilter.addAction("uk.co.ixbeza.app.TASK_GROUP_OPEN");
            receiverFilter.addAction("uk.co.ixbeza.app.DEEP_LINK_OPENED");
            receiverFilter.addAction("uk.co.ixbeza.app.MESSAGING_STATUS_UPDATE");
            receiverFilter.addAction("uk.co.ixbeza.app.NOTIFICATIONS_UPDATE");
            receiverFilter.addAction("uk.co.ixbeza.app.SESSION_STATUS");
            receiverFilter.addAction("uk.co.ixbeza.app.EXPIRED_EVENT");
            receiverFilter.addAction("uk.co.ixbeza.app.REDRAW_GEOFENCES");
            receiverFilter.addAction(Intent.ACTION_BATTERY_LOW);


            LocalBroadcastManager.getInstance(this).registerReceiver(
                    receiver,
                    receiverFilter);

            // Queued after the receivers are registered, so the STREAM_PROCESSED broadcast it
            // sends when done is heard.
            kickOffGameStreamServiceIfRequired();

            /* Nothing to show if there is no game */
            if (!((prefs.getBoolean("GAME_IN_PROGRESS", false)))) {
                return;
            }

            Boolean compassPresent = (prefs.getBoolean("COMPASS_PRESENT", true));

            // The toolbar becomes the action bar, and the home button is enabled so the drawer
            // toggle can draw its icon there.
            setSupportActionBar(mToolbar);

            final ActionBar ab = getSupportActionBar();
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);


            // On slide and on close the nav icon is redrawn, which restores the tint and recounts
            // the task badge. Open and close also keep isDrawerOpen in step for the toolbar tap
            // handler.
            mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, mToolbar,
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);
                    createAppropriateNavDrawerIcon();
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    isDrawerOpen = false;
                    createAppropriateNavDrawerIcon();


                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    isDrawerOpen = true;
                }
            };

            drawerLayout.addDrawerListener(mDrawerToggle);

            // The drawer fragment is wired to the layout after the toggle is added. syncState then
            // draws the hamburger to match the drawer's current state.
            mNavigationDrawerFragment.setUp(R.id.navigationDrawer, drawerLayout);
            mDrawerToggle.syncState();


            // Runs on the main looper, so posting openDrawer delays the opening until onCreate has
            // returned and the drawer layout exists.
            Handler waitHandler = new Handler(this.getMainLooper());
            Runnable openDrawer = new Runnable() {
                @Override
                public void run() {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            };

            Runnable closeDrawer = new Runnable() {
                @Override
                public void run() {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
            };

            // When checkRouteData shows the route selector, the drawer stays shut and only the
            // icon is redrawn. Otherwise the drawer opens on launch unless on-join coachmarks are
            // still pending; those open it themselves through the menu icon coachmark.
            if (checkRouteData()) {
                isDrawerOpen = false;
                createAppropriateNavDrawerIcon();



            } else {
                if (!mGameManager.getCurrentGame().isCoachmarkEnabled() || mGameManager.getCurrentGame().isCoachmarkEnabled() && prefs.getBoolean("ONJOIN_COACHMARKS_SHOWN", false)) {
                    waitHandler.post(openDrawer);
                }
            }

            // A tap anywhere on the toolbar toggles the drawer, using isDrawerOpen instead of
            // asking the layout.
            mToolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isDrawerOpen) {
                        drawerLayout.openDrawer(GravityCompat.START);
                    } else {
                        drawerLayout.closeDrawer(GravityCompat.START);
                    }

                }
            });


            // The theme colour must be a string Color.parseColor accepts, such as "#RRGGBB". The
            // toolbar and status overlay share it, and createAppropriateNavDrawerIcon reads it
            // again to choose a dark tint.
            mToolbar.setBackgroundColor(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()));
            mGameStatus.setBackgroundColor(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()));

            setTitleMessageForCurrentState();

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inScaled = true;
            // The cast keeps only the integer part of the display density, so a density of 2.75
            // becomes 2.
            options.inDensity = (int) getResources().getDisplayMetrics().density;

            // The logo file is read from the external cache at themes/<S3 key>. If the file is
            // missing, decodeFile returns null and the view is left visible but empty.
            if (mGameManager.currentTheme.getLogo() != null) {
                mLogo.setVisibility(View.VISIBLE);
                mLogo.setImageBitmap(BitmapFactory.decodeFile(
                        getExternalCacheDir().getAbsolutePath() +
                                "/themes/" + mGameManager.currentTheme.getLogo().getS3Key()));

            } else {
                mLogo.setVisibility(View.GONE);
            }

            // Shows or hides the countdown and starts it, or schedules it for the game start,
            // based on the start and finish times.
            setupGameTimer();

            // Runs once per onCreate. Later battery changes reach BatteryLevelReceiver instead.
            checkBatteryLevelOnLaunch();

            // Start tracking this screen
            UserLeap.INSTANCE.track("MAIN_SCREEN", state -> {
                // A survey is presented only when tracking of this screen reports READY. Every
                // other state is ignored.
                switch (state) {
                    case READY:
                        // Call this method to present a survey
                        UserLeap.INSTANCE.presentSurvey(this);
                        break;
                    default:
                        break;
                }
                return null;
            });

            // Channels exist only from Android O. Creating the channel on every launch with the
            // same id "1" updates the existing one and does not add another.
            createNotificationChannel();

        } else {
            finish();
        }

    }

    /**
     * Creates the notification channel used for hotspot notifications on devices running
     * Android O or later.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("1", "driving-channel", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("hotspot notifications");
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /**
     * Creates the first coachmark shown when the player joins the geo-game, highlighting the
     * menu icon on the toolbar.
     */
    private void showMenuIconCoachmark() {
        // First coachmark: a circle round the nav icon with text above it. Its next action clicks
        // the icon, which opens the drawer, and then installs the drawer coachmarks so they attach
        // when the drawer reports it is open.
        coachmarkChain.addView(new CoachmarkChain.ViewProperties(getToolbarNavigationIcon(mToolbar), null, "Circle", new CoachmarkChain.Instruction(StringTranslator.getInstance(MainMenuActivity.this).localizedStringForKey(R.string.coachmarks_menu_icon, "coachmarks_menu_icon", (Object[]) null), CoachmarkChain.textPosition.TEXT_TOP), new CoachmarkChain.CoachmarkButton(5, CoachmarkChain.buttonPosition.BUTTONS_RIGHT), new CoachmarkChain.CoachmarksActionListener() {
            @Override
            public void actionToNextCoachMark() {
                /**The {@code NavigationDrawer} is opened through an OnClickListener set on the
                 * menu icon on the {@code Toolbar}. The click is simulated.*/
                getToolbarNavigationIcon(mToolbar).performClick();
                showNavDrawerCoachmarks();
            }
        }));
        coachmarkChain.show();
    }


    /**
     * Creates the group of coachmarks which hightlights particular parts of the
     * {@link NavigationDrawerFragment} interface when the player first joins the geo-game. This
     * coachmark is shown when the drawer is next opened.
     */
    private void showNavDrawerCoachmarks() {
        //Shows navigation drawer coachmarks.
        if (!prefs.getBoolean("COACHMARKS_SKIPPED", false)) {
            // Skipped entirely once the player has skipped coachmarks. The listener is attached
            // now but does its work only in onDrawerOpened, after the drawer has finished opening
            // and its item views exist.
            coachmarkDrawerListener = new DrawerLayout.SimpleDrawerListener() {

                /**When the drawer is opened, the coachmarks pertaining to items in specific views
                 * in the drawer are hightlighted.*/
                @Override
                public void onDrawerOpened(View drawerView) {

                    super.onDrawerOpened(drawerView);

                    //Sets the nav drawer header position.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerCoachmarkView.getLayoutParams();
                    // Shifts the header placeholder left and up by one drawer width.
                    params.setMargins((int) getResources().getDimension(R.dimen.nav_drawer_width) * -1, (int) getResources().getDimension(R.dimen.nav_drawer_width) * -1, 0, 0);
                    headerCoachmarkView.setLayoutParams(params);

                    //Adds the nav header item.
                    coachmarkChain.addView(new CoachmarkChain.ViewProperties(headerCoachmarkView, null, "Circle", new CoachmarkChain.Instruction(StringTranslator.getInstance(MainMenuActivity.this).localizedStringForKey(R.string.coachmarks_nav_drawer, "coachmarks_nav_drawer", (Object[]) null), CoachmarkChain.textPosition.TEXT_BOTTOM), new CoachmarkChain.CoachmarkButton(5, CoachmarkChain.buttonPosition.BUTTONS_RIGHT), new CoachmarkChain.CoachmarksActionListener() {
                        @Override
                        public void actionToNextCoachMark() {
                            // Advancing from the header coachmark checks the second drawer item,
                            // index 1, before that item is highlighted.
                            mNavigationDrawerFragment.adapter.itemChecked(1);
                        }
                    }));

                    //Adds the tasks list item.
                    coachmarkChain.addView(new CoachmarkChain.ViewProperties(mNavigationDrawerFragment.navDrawerItemsList.getChildAt(1), null, "Rectangle", new CoachmarkChain.Instruction(StringTranslator.getInstance(MainMenuActivity.this).localizedStringForKey(R.string.coachmarks_nav_drawer_task_item, "coachmarks_nav_drawer_task_item", (Object[]) null), CoachmarkChain.textPosition.TEXT_BOTTOM), new CoachmarkChain.CoachmarkButton(5, CoachmarkChain.buttonPosition.BUTTONS_RIGHT), new CoachmarkChain.CoachmarksActionListener() {
                        @Override
                        public void actionToNextCoachMark() {
                            // After 200 ms, if the current map has tasks, it records
                            // TG_COACH_INITIATED_AT_START and opens the task list. Otherwise it
                            // goes straight to the map coachmarks.
                            Runnable tasksRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if(TaskManager.getTaskCountForMap(MainMenuActivity.this, mGameManager.getCurrentMapServerId()) > 0) {
                                        prefs.edit().putBoolean("TG_COACH_INITIATED_AT_START", true).apply();
                                        loadTasks();
                                    }
                                    else {
                                        showMapsCoachmarks();
                                    }
                                }
                            };
                            new Handler(getMainLooper()).postDelayed(tasksRunnable, 200L);
                        }
                    }));

                    //Shows the coachmarks.
                    coachmarkChain.show();
                    // Removed after the first open so the next drawer opening does not add the
                    // same coachmarks again.
                    removeDrawerListener();
                }
            };
            drawerLayout.addDrawerListener(coachmarkDrawerListener);
        }
    }


    /**
     * Removes the {@code SimpleDrawerListener} instance set on the {@link DrawerLayout} in
     * {@code showNavDrawerCoachmarks}. This action is only called if the {@code DrawerListener}
     * object has been instantiated with a value other than {@code null}.
     */
    private void removeDrawerListener() {
        // Safe to call before showNavDrawerCoachmarks has created the listener; nothing is removed
        // then.
        if(coachmarkDrawerListener != null) {
            drawerLayout.removeDrawerListener(coachmarkDrawerListener);
        }
    }


    /**
     * Creates the group of coachmarks which hightlights particular parts of the
     * {@link GameMapFragment} interface when the player first joins the geo-game.
     */
    public void showMapsCoachmarks() {
        // The task list is removed, not hidden, so the map is left as the visible screen. loadMap
        // commits with commitAllowingStateLoss, which is asynchronous, and the 250 ms delay lets
        // that commit land before the map fragment is looked up by tag.
        if (!prefs.getBoolean("COACHMARKS_SKIPPED", false)) {
            if (getSupportFragmentManager().findFragmentByTag("TAG_TASK_GROUPS") != null) {
                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("TAG_TASK_GROUPS")).commit();
            }
            loadMap();
            /**Here, a very slight handler delay is implemented in order to make sure that the map
             * has been set up properly before creating the coachmarks.*/
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    GameMapFragment mapFragment = (GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
                    mapFragment.showMapCoachMarks();
                }
            }, 250);
        }
    }

    /**
     * Highlights the {@code Timer} widget to the user.
     */
    public void showTimerCoachmark() {
        // Shown at most once per activity instance, and not at all after a skip. Advancing from it
        // marks coachmarks as finished in the view model.
        if (!timerCoachmarkShown && !prefs.getBoolean("COACHMARKS_SKIPPED", false)) {
            coachmarkChain.addView(new CoachmarkChain.ViewProperties(mTimerText, null, "Rectangle", new CoachmarkChain.Instruction(StringTranslator.getInstance(MainMenuActivity.this).localizedStringForKey(R.string.coachmarks_game_timer, "coachmarks_game_timer", (Object[]) null), CoachmarkChain.textPosition.TEXT_TOP), new CoachmarkChain.CoachmarkButton(6, CoachmarkChain.buttonPosition.BUTTONS_RIGHT), new CoachmarkChain.CoachmarksActionListener() {
                @Override
                public void actionToNextCoachMark() {
                    notifAlertViewModel.setCoachmarksAsFinished();
                }
            }));
            coachmarkChain.show();
            timerCoachmarkShown = true;
        }
    }


    /**
     * Checks the battery level of the local device. Below 11% while not charging, a dialog
     * offers a device transfer if the game forces a rejoin on low battery. Between 10% and 16%
     * while not charging, a low battery warning is flagged for the game.
     */
    private void checkBatteryLevelOnLaunch()
    {
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns the
        // last battery intent without registering anything.
        Intent ifilter = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugLevel = ifilter.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int plugScale = ifilter.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        int chargeStatus = ifilter.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING || chargeStatus == BatteryManager.BATTERY_STATUS_FULL;
        // The level is scaled to a percentage. For example, level 45 of scale 300 gives 15.0, and
        // level 30 of scale 300 gives 10.0.
        float batteryPercent = ((float) (plugLevel * 100) / plugScale);

        // Below 11% while unplugged, a critical dialog appears only if the game forces a rejoin on
        // low battery. Otherwise nothing happens at this level. The else branch covers 11% and up,
        // or any charging state.
        if (batteryPercent < 11 && !isCharging) {
            if (mGameManager.getCurrentGame().isForceRejoinOnLowBattery()) {
                if (batteryPercent < 11) {
                    AlertDialog.Builder criticalBatteryDialog = new AlertDialog.Builder(this);
                    criticalBatteryDialog.setMessage(StringTranslator.getInstance(this).localizedStringForKey(R.string.critical_battery, "critical_battery", (Object[]) null));
                    criticalBatteryDialog.setPositiveButton(StringTranslator.getInstance(MainMenuActivity.this).localizedStringForKey(R.string.transfer_title, "transfer_title", (Object[]) null), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent startIntent = new Intent(MainMenuActivity.this, LowBattTransferActivity.class);
                            startIntent.putExtra("BATT_LESS_THAN_TEN", true);
                            startActivity(startIntent);
                        }
                    });
                    // The dialog cannot be cancelled and has only the transfer button, so the
                    // player can leave it only by starting the transfer screen.
                    criticalBatteryDialog.setCancelable(false);
                    criticalBatteryDialog.show();
                }
            }
        }
        else {
            // Warning band: at least 11% and under 16% while unplugged. For example, 15.0% from
            // the trace above sets the warning, while 16.0% does not.
            if(batteryPercent > 10 && batteryPercent < 16 && !isCharging) {
                // Sets the in-game warning and re-sends STREAM_PROCESSED so the receiver's message
                // path runs. BATTERY_LEVEL_LOW is also saved.
                InGameEvents.setLowBatteryWarningRequired(true);
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));
                // Shadows the prefs field but opens the same WG_PREFS file. Mode 0 is
                // MODE_PRIVATE.
                SharedPreferences prefs = getSharedPreferences("WG_PREFS", 0);
                prefs.edit().putBoolean("BATTERY_LEVEL_LOW", true).apply();
            }
        }
    }

    /**
     * Hides the {@code RecyclerView} which contains custom notifications from the game if it
     * is visible.
     */
    public void hideNotifications() {
        // Only acts when the in-screen list exists, which is only under the new notification
        // style.
        if (notifAlertsRv != null) {
            if (notifAlertsRv.getVisibility() == View.VISIBLE) {
                notifAlertsRv.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Ensures that the {@code RecyclerView} which contains custom notifications from the game is made
     * visible once again, as long as it has items.
     */
    public void showNotifications() {

        if (notifAlertsRv != null) {
            // Shown again only when the adapter has items, so an emptied list stays hidden.
            if (notifAlertsRv.getVisibility() == View.GONE && notifAlertsRv.getAdapter().getItemCount() != 0) {
                notifAlertsRv.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {

        // Saved under the same key that onCreate and onRestoreInstanceState read back.
        outState.putParcelableArrayList("Notif alert data", notifAlertList);

        super.onSaveInstanceState(outState);
    }


    @SuppressWarnings(value = "unchecked")
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        // Read again after super. Only the new style has an adapter that needs the restored list.
        notifAlertList = savedInstanceState.getParcelableArrayList("Notif alert data");

        if (shouldShowNewNotificationStyle) {
            notificationAlertAdapter.setData(notifAlertList);
        }
    }

    @Override
    public void expandAndCollapseNotifications() {

        // Toggles between the collapsed and expanded list. When expanded, it shows the header and
        // the click-absorbing overlay and re-checks whether the header must be pinned.
        notifRvIsExpanded = !notifRvIsExpanded;

        notificationAlertAdapter.expandOrCollapse(notifRvIsExpanded);

        if (notifRvIsExpanded) {
            notifAlertRvHeader.setVisibility(View.VISIBLE);
            notifAlertRvOverlay.setVisibility(View.VISIBLE);
            stickHeaderTopIfNecc();
        }
        else {
            notifAlertRvHeader.setVisibility(View.GONE);
            notifAlertRvOverlay.setVisibility(View.GONE);
        }
    }



    @Override
    public void actionNotificationAlert(int itemPosition, String action) {
        // The adapter passes a null action for alerts that have none, and those are ignored.
        if (action == null) {
            return;
        }
        switch (action) {
            case "show_unlocked_tasks":
                onShowTasks();
                break;
            case "reply_to_message":
                showRecipientList(itemPosition);
                break;
            case "start_device_transfer":
                Intent startTransfer = new Intent(MainMenuActivity.this, LowBattTransferActivity.class);
                startActivity(startTransfer);
                break;
        }
    }

    @Override
    public void stickHeaderTopIfNecc() {
        // The list's scroll range is known only after layout, so the check runs on the next global
        // layout pass and then removes its own listener.
        notifAlertsRv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (notifAlertsRv != null) {
                    // Pins the header to the top when the content is taller than the window minus
                    // 56dp. For example, windowHeight 1800 px with 56dp at density 3 (168 px)
                    // gives a threshold of 1632. A scroll range of 1700 pins the header, and the
                    // list then sits 48dp below it. Values equal to the threshold change nothing,
                    // because both tests are strict.
                    if (!stickyHeaderIsStuck && notifAlertsRv.computeVerticalScrollRange() > windowHeight - CommonUtils.dpToPx(MainMenuActivity.this, 56)) {
                        stickyHeaderIsStuck = true;
                        RelativeLayout.LayoutParams relp1 = new RelativeLayout.LayoutParams(CommonUtils.dpToPx(MainMenuActivity.this, 300), CommonUtils.dpToPx(MainMenuActivity.this, 48));
                        relp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        relp1.addRule(RelativeLayout.ALIGN_RIGHT, notifAlertsRv.getId());
                        relp1.addRule(RelativeLayout.ALIGN_END, notifAlertsRv.getId());
                        notifAlertRvHeader.setLayoutParams(relp1);
                        RelativeLayout.LayoutParams relp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        relp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        relp2.addRule(RelativeLayout.ALIGN_PARENT_END);
                        relp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        relp2.setMargins(0, CommonUtils.dpToPx(MainMenuActivity.this, 48), 0, 8);
                        notifAlertsRv.setLayoutParams(relp2);
                    }
                    else if (stickyHeaderIsStuck && notifAlertsRv.computeVerticalScrollRange() < windowHeight - CommonUtils.dpToPx(MainMenuActivity.this, 56)) {
                        stickyHeaderIsStuck = false;
                        RelativeLayout.LayoutParams relp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        relp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        relp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        relp1.addRule(RelativeLayout.ALIGN_PARENT_END);
                        relp1.setMargins(0, 0, 0, 8);
                        notifAlertsRv.setLayoutParams(relp1);
                        RelativeLayout.LayoutParams relp2 = new RelativeLayout.LayoutParams(CommonUtils.dpToPx(MainMenuActivity.this, 300), CommonUtils.dpToPx(MainMenuActivity.this, 48));
                        relp2.addRule(RelativeLayout.ABOVE, notifAlertsRv.getId());
                        relp2.addRule(RelativeLayout.ALIGN_RIGHT, notifAlertsRv.getId());
                        relp2.addRule(RelativeLayout.ALIGN_END, notifAlertsRv.getId());
                        notifAlertRvHeader.setLayoutParams(relp2);
                    }
                    // Removed after one pass. When expanded, the list then scrolls towards its end
                    // so the newest entries are visible.
                    notifAlertsRv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if(notifRvIsExpanded) {
                        notifAlertsRv.smoothScrollToPosition(notificationAlertAdapter.getItemCount());
                    }
                }
            }
        });
    }

    @Override
    public void deleteNotificationAlert(int itemPosition) {
        // Deletion by position is handed to the view model, and the observer then redraws the list
        // from the new emission.
        notifAlertViewModel.removeNotifAlert(itemPosition);
    }


    @Override
    public void onStart() {
        super.onStart();

        // onStart runs again after every return from another activity. The setDefaultMap flag
        // makes this first-layout work load the game's default map only once per activity
        // instance.
        drawerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                drawerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (!setDefaultMap) {
                    mGameManager.setCurrentMap(mGameManager.getCurrentGame().getDefaultMap());
                    loadMap();
                    mNavigationDrawerFragment.refresh();
                    setDefaultMap = true;
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        // On-join coachmarks run once across launches. The preference is saved before they are
        // shown, so a recreated activity does not repeat them.
        drawerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                drawerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (mGameManager.getCurrentGame().isCoachmarkEnabled()) {
                    if (!prefs.getBoolean("ONJOIN_COACHMARKS_SHOWN", false) && !prefs.getBoolean("COACHMARKS_SKIPPED", false)) {
                        prefs.edit().putBoolean("ONJOIN_COACHMARKS_SHOWN", true).apply();
                        showMenuIconCoachmark();
                    }
                }
            }
        });

        // LocalBroadcastManager keeps every registration, so the earlier one is dropped first.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, mIntentFilter);

        //Shows the GPS alert if required.
        showGPSAlertIfRequired();

        //Requests the location and sets geofences if required.
        requestLocationAndSetGeofencesIfRequired();
        // Re-syncs the adapter with the list, which may have been restored or changed while the
        // screen was paused.
        if (shouldShowNewNotificationStyle) {
            notificationAlertAdapter.setData(notifAlertList);
        }

        //Checks the interstitial and the route data.
        checkInterstitial();
        // The result is not needed here. The call matters for its side effect of showing the route
        // selector when a choice is due.
        checkRouteData();

        refreshNavigationDrawer();
        // Redraws the task list only if one was created and kept in the field.
        reloadTaskList();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Real display height minus the title area (content top minus status bar) and the navigation
     * bar (real minus usable height). For example, real 2400, usable 2274 and status bar 84 with
     * content top 84 give 2400 - (0 + 126) = 2274.
     */
    public float getWindowHeight() {
        Display display = ((WindowManager) this.getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        Window window = this.getWindow();
        Rect rect = new Rect();
        View view = window.getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int titleBarHeight = contentViewTop - statusBarHeight;
        DisplayMetrics dm = new DisplayMetrics();
        int contentViewHeight;
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int usableHeight = dm.heightPixels;
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int realHeight = dm.heightPixels;
        // Height of the system navigation bar, if the real display is taller than the usable area
        if (realHeight > usableHeight) {

            contentViewHeight = realHeight - usableHeight;
        } else {

            contentViewHeight = 0;
        }
        return (size.y - (titleBarHeight + contentViewHeight));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dialogs and overlays are dismissed so they do not outlive the window. Location updates
        // and geofences are removed only on Android O or later, and only after a stream was
        // processed; otherwise they stay registered after the screen goes.
        if (drawerLayout != null) {
            drawerLayout.removeDrawerListener(mDrawerToggle);
        }
        CommonUtils.dismissOverlay();
        if(liveTaskAlertDialog != null) {
            liveTaskAlertDialog.dismiss();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(runOnce && mGameManager != null && mGameManager.getCurrentGame() != null) {
                removeLocationUpdates();
                removeGeofences(true);
            }
        }
        // Undoes the registrations made in onCreate. The battery receiver was registered on the
        // context, and the other two locally.
        unregisterReceiver(batteryLevelReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Checks fine location only. Background location is checked separately where needed.
     */
    private boolean checkPermissions() {
        return PackageManager.PERMISSION_GRANTED ==
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * On Android Q and later, fine location is asked first. Once it is granted, background
     * location is asked alone, and only if both are somehow ungranted after those checks are both
     * requested together. Every request uses code 1, which onRequestPermissionsResult handles.
     */
    private void requestPermissions() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 1);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                }, 1);
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        }

        // Set after the request has been issued. It is cleared only when a result for code 1 comes
        // back.
        waitingLocationPermissions = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1 is location and 101 is CALL_PHONE from callSupport. Any other code is ignored
        // here.
        if (requestCode == 1) {
            waitingLocationPermissions = false;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {

                // The first result covers whichever permission was requested first, fine or
                // background. After 500 ms it starts updates, re-registers the geofence receiver,
                // forces a full geofence re-add and re-centres the map.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    final Activity activity = this;
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            requestLocationUpdates();
                            LocalBroadcastManager.getInstance(activity).unregisterReceiver(mBroadcastReceiver);
                            LocalBroadcastManager.getInstance(activity).registerReceiver(mBroadcastReceiver, mIntentFilter);
                            updateGeofences(true);
                            refreshMapLocation();
                        }
                    }, 500);

                }

                // After a denial, and with no explanation dialog already up, both branches end in
                // locationDeniedNoRationaleDialog. That method picks the fine or background
                // wording by which permission is still missing.
                if (locationPermissionsShowing == false && grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_DENIED)) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                            || shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                    ) {
                        if (PackageManager.PERMISSION_GRANTED !=
                                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) ||
                                PackageManager.PERMISSION_GRANTED !=
                                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                            locationDeniedNoRationaleDialog();
                        }
                    } else {

                        locationDeniedNoRationaleDialog();
                    }
                }

            } else {

                // Before Q only fine location exists, so a grant leads to the same delayed restart
                // of updates and geofences, and nothing happens on denial.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    final Activity activity = this;
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            requestLocationUpdates();
                            LocalBroadcastManager.getInstance(activity).unregisterReceiver(mBroadcastReceiver);
                            LocalBroadcastManager.getInstance(activity).registerReceiver(mBroadcastReceiver, mIntentFilter);
                            updateGeofences(true);
                            refreshMapLocation();
                        }
                    }, 500);

                }
            }
        } else if (requestCode == 101) {
            // Once calling is allowed, callSupport is tried again and this time places the call.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callSupport();
            }
        }
    }

    /**
     * Shows the fine-location explanation when fine location is missing, the background one when
     * only background is missing, and nothing when both are granted. The neutral button opens this
     * app's settings with code 3, which has no case in onActivityResult, so the next onResume
     * makes the request again.
     */
    private void locationDeniedNoRationaleDialog() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(this)
                    .setTitle(StringTranslator.getInstance(this).localizedStringForKey(R.string.msg_global_permissions_title,"msg_global_permissions_title", null))
                    .setMessage(StringTranslator.getInstance(this).localizedStringForKey(R.string.msg_location_2_permissions,"msg_location_2_permissions", null))
                    .setPositiveButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_ok,"button_ok", null),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions();
                                    locationPermissionsShowing = false;
                                }
                            })
                    .setNeutralButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.error_location_services_disabled_resolution_1,"error_location_services_disabled_resolution_1", null), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package",getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 3);
                            locationPermissionsShowing = false;
                        }
                    })
                    .setCancelable(false)
                    .show();
            // Set after show. The dialog cannot be cancelled, so only its two buttons clear the
            // flag.
            locationPermissionsShowing = true;
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(this)
                    .setTitle(StringTranslator.getInstance(this).localizedStringForKey(R.string.msg_global_permissions_title,"msg_global_permissions_title", null))
                    .setMessage(StringTranslator.getInstance(this).localizedStringForKey(R.string.msg_location_permissions,"msg_location_permissions", null))
                    .setPositiveButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_ok,"button_ok", null),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions();
                                    locationPermissionsShowing = false;
                                }
                            })
                    .setNeutralButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.error_location_services_disabled_resolution_1,"error_location_services_disabled_resolution_1", null), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package",getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 3);
                            locationPermissionsShowing = false;
                        }
                    })
                    .setCancelable(false)
                    .show();
            locationPermissionsShowing = true;
        }
    }

    /**
     * Single-button version. OK requests the permissions again and clears the showing flag.
     */
    private void locationDeniedShowRationaleDialog() {
        new AlertDialog.Builder(this)
                .setTitle(StringTranslator.getInstance(this).localizedStringForKey(R.string.msg_global_permissions_title,"msg_global_permissions_title", null))
                .setMessage(StringTranslator.getInstance(this).localizedStringForKey(R.string.msg_location_permissions,"msg_location_permissions", null))
                .setPositiveButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_ok,"button_ok", null),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions();
                                locationPermissionsShowing = false;
                            }
                        })
                .show();
        locationPermissionsShowing = true;
    }


    @Override
    public void onBackPressed() {
        // Back only closes an open drawer. With the drawer closed it does nothing, so back does
        // not leave the game screen.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * The View parameter lets a layout's onClick attribute call this. The view itself is not used.
     */
    public void dismiss(View view) {
        dismissRouteModal();
    }

    /**
     * Removes at most one route modal per call, checking in order: selector, then directions, then
     * detail.
     */
    public void dismissRouteModal() {
        Fragment routeSelectorModal = getSupportFragmentManager().findFragmentByTag("TAG_ROUTE_SELECTOR");
        Fragment routeDirectionsModal = getSupportFragmentManager().findFragmentByTag("TAG_ROUTE_DIRECTIONS");
        Fragment routeDetailModal = getSupportFragmentManager().findFragmentByTag("TAG_ROUTE_DETAIL");
        if(routeSelectorModal != null) {
            getSupportFragmentManager().beginTransaction().remove(routeSelectorModal).commit();
        } else if(routeDirectionsModal != null){
            getSupportFragmentManager().beginTransaction().remove(routeDirectionsModal).commit();
        } else if(routeDetailModal != null) {
            getSupportFragmentManager().beginTransaction().remove(routeDetailModal).commit();
        }
    }

    /**
     * Drawer choices switch screens only on phones; tablets do nothing here. Each case either
     * delegates to loadTasks, loadMap or loadSettings, or adds its fragment once under a tag and
     * shows it while hiding the others.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position, View v) {
        // update the main content by showing the selected fragment and hiding the others
        if (CommonUtils.isPhone(this)) {


            FragmentManager fragmentManager;
            FragmentTransaction fragmentTransaction;

            // Every drawer item view must carry a tag under R.id.type, because the switch runs on
            // its string form.
            switch (v.getTag(R.id.type).toString()) {
                case "tasks_view":

                    loadTasks();

                    break;
                case "collectables_view":

                    collectablesFragment = (CollectablesFragment) getSupportFragmentManager().findFragmentByTag("TAG_COLLECTABLES");

                    // The first selection adds the fragment to mainContent. Later ones reuse the
                    // instance the manager holds, and hidden fragments keep their views, so
                    // switching back keeps their state.
                    if (collectablesFragment == null) {
                        collectablesFragment = new CollectablesFragment();

                        fragmentManager = getSupportFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add(R.id.mainContent, collectablesFragment, "TAG_COLLECTABLES");

                        // Every other screen is looked up fresh by tag, and each one that exists
                        // is hidden, so of these screens only the chosen one stays visible after
                        // the commit.
                        gameMapFragment = (GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
                        taskGroupsFragment = (TaskGroupsFragment) getSupportFragmentManager().findFragmentByTag("TAG_TASK_GROUPS");
                        messageListFragment = (MessageListFragment) getSupportFragmentManager().findFragmentByTag("TAG_MESSAGING");
                        leaderboardFragment = (LeaderboardFragment) getSupportFragmentManager().findFragmentByTag("TAG_SCOREBOARD");
                        photoWallFragment = (PhotoWallFragment) getSupportFragmentManager().findFragmentByTag("TAG_PHOTO_WALL");
                        donationsFragment = (DonationsFragment) getSupportFragmentManager().findFragmentByTag("TAG_DONATIONS");
                        settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("TAG_SETTINGS");
                        gmActionsFragment = (GMActionsFragment) getSupportFragmentManager().findFragmentByTag("TAG_GM_ACTIONS");

                        if (gameMapFragment != null) {
                            fragmentTransaction.hide(gameMapFragment);
                        }
                        if (taskGroupsFragment != null) {
                            fragmentTransaction.hide(taskGroupsFragment);
                        }
                        if (messageListFragment != null) {
                            fragmentTransaction.hide(messageListFragment);
                        }
                        if (leaderboardFragment != null) {
                            fragmentTransaction.hide(leaderboardFragment);
                        }
                        if (photoWallFragment != null) {
                            fragmentTransaction.hide(photoWallFragment);
                        }
                        if (donationsFragment != null) {
                            fragmentTransaction.hide(donationsFragment);
                        }

                        if (settingsFragment != null) {
                            fragmentTransaction.hide(settingsFragment);
                        }
                        if (gmActionsFragment != null) {
                            fragmentTransaction.hide(gmActionsFragment);
                        }

                        fragmentTransaction.show(collectablesFragment);
                        // A plain commit throws IllegalStateException if it runs after
                        // onSaveInstanceState. loadTasks and loadMap use commitAllowingStateLoss
                        // instead.
                        fragmentTransaction.commit();

                    } else {
                        gameMapFragment = (GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
                        taskGroupsFragment = (TaskGroupsFragment) getSupportFragmentManager().findFragmentByTag("TAG_TASK_GROUPS");
                        messageListFragment = (MessageListFragment) getSupportFragmentManager().findFragmentByTag("TAG_MESSAGING");
                        leaderboardFragment = (LeaderboardFragment) getSupportFragmentManager().findFragmentByTag("TAG_SCOREBOARD");
                        photoWallFragment = (PhotoWallFragment) getSupportFragmentManager().findFragmentByTag("TAG_PHOTO_WALL");
                        donationsFragment = (DonationsFragment) getSupportFragmentManager().findFragmentByTag("TAG_DONATIONS");
                        settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("TAG_SETTINGS");
                        gmActionsFragment = (GMActionsFragment) getSupportFragmentManager().findFragmentByTag("TAG_GM_ACTIONS");

                        fragmentManager = getSupportFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();

                        if (gameMapFragment != null) {
                            fragmentTransaction.hide(gameMapFragment);
                        }
                        if (taskGroupsFragment != null) {
                            fragmentTransaction.hide(taskGroupsFragment);
                        }
                        if (messageListFragment != null) {
                            fragmentTransaction.hide(messageListFragment);
                        }
                        if (leaderboardFragment != null) {
                            fragmentTransaction.hide(leaderboardFragment);
                        }
                        if (photoWallFragment != null) {
                            fragmentTransaction.hide(photoWallFragment);
                        }
                        if (donationsFragment != null) {
                            fragmentTransaction.hide(donationsFragment);
                        }

                        if (settingsFragment != null) {
                            fragmentTransaction.hide(settingsFragment);
                        }
                        if (gmActionsFragment != null) {
                            fragmentTransaction.hide(gmActionsFragment);
                        }

                        fragmentTransaction.show(collectablesFragment);
                        fragmentTransaction.commit();
                    }

                    break;
                case "maps_view":

                    loadMap();

                    break;
                case "messages_view":

                    messageListFragment = (MessageListFragment) getSupportFragmentManager().findFragmentByTag("TAG_MESSAGING");

                    // Messages follow the same pattern under TAG_MESSAGING. loadScoreTasks
                    // replaces this container with a filtered list under the same tag, so the
                    // instance found here can be that one.
                    if (messageListFragment == null) {
                        messageListFragment = new MessageListFragment();

                        fragmentManager = getSupportFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add(R.id.mainContent, messageListFragment, "TAG_MESSAGING");

                        gameMapFragment = (GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
                        taskGroupsFragment = (TaskGroupsFragment) getSupportFragmentManager().findFragmentByTag("TAG_TASK_GROUPS");
                        leaderboardFragment = (LeaderboardFragment) getSupportFragmentManager().findFragmentByTag("TAG_SCOREBOARD");
                        collectablesFragment = (CollectablesFragment) getSupportFragmentManager().findFragmentByTag("TAG_COLLECTABLES");
                        photoWallFragment = (PhotoWallFragment) getSupportFragmentManager().findFragmentByTag("TAG_PHOTO_WALL");
                        donationsFragment = (DonationsFragment) getSupportFragmentManager().findFragmentByTag("TAG_DONATIONS");
                        settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("TAG_SETTINGS");
                        gmActionsFragment = (GMActionsFragment) getSupportFragmentManager().findFragmentByTag("TAG_GM_ACTIONS");

                        if (gameMapFragment != null) {
                            fragmentTransaction.hide(gameMapFragment);
                        }
                        if (taskGroupsFragment != null) {
                            fragmentTransaction.hide(taskGroupsFragment);
                        }
                        if (leaderboardFragment != null) {
                            fragmentTransaction.hide(leaderboardFragment);
                        }
                        if (collectablesFragment != null) {
                            fragmentTransaction.hide(collectablesFragment);
                        }
                        if (photoWallFragment != null) {
                            fragmentTransaction.hide(photoWallFragment);
                        }
                        if (donationsFragment != null) {
                            fragmentTransaction.hide(donationsFragment);
                        }

                        if (settingsFragment != null) {
                            fragmentTransaction.hide(settingsFragment);
                        }
                        if (gmActionsFragment != null) {
                            fragmentTransaction.hide(gmActionsFragment);
                        }

                        fragmentTransaction.show(messageListFragment);
                        fragmentTransaction.commit();
                    } else {
                        gameMapFragment = (GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
                        taskGroupsFragment = (TaskGroupsFragment) getSupportFragmentManager().findFragmentByTag("TAG_TASK_GROUPS");
                        leaderboardFragment = (LeaderboardFragment) getSupportFragmentManager().findFragmentByTag("TAG_SCOREBOARD");
                        collectablesFragment = (CollectablesFragment) getSupportFragmentManager().findFragmentByTag("TAG_COLLECTABLES");
                        photoWallFragment = (PhotoWallFragment) getSupportFragmentManager().findFragmentByTag("TAG_PHOTO_WALL");
                        donationsFragment = (DonationsFragment) getSupportFragmentManager().findFragmentByTag("TAG_DONATIONS");
                        settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("TAG_SETTINGS");
                        gmActionsFragment = (GMActionsFragment) getSupportFragmentManager().findFragmentByTag("TAG_GM_ACTIONS");

                        fragmentManager = getSupportFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();

                        if (gameMapFragment != null) {
                            fragmentTransaction.hide(gameMapFragment);
                        }
                        if (taskGroupsFragment != null) {
                            fragmentTransaction.hide(taskGroupsFragment);
                        }
                        if (leaderboardFragment != null) {
                            fragmentTransaction.hide(leaderboardFragment);
                        }
                        if (collectablesFragment != null) {
                            fragmentTransaction.hide(collectablesFragment);
                        }
                        if (photoWallFragment != null) {
                            fragmentTransaction.hide(photoWallFragment);
                        }
                        if (donationsFragment != null) {
                            fragmentTransaction.hide(donationsFragment);
                        }

                        if (settingsFragment != null) {
                            fragmentTransaction.hide(settingsFragment);
                        }
                        if (gmActionsFragment != null) {
                            fragmentTransaction.hide(gmActionsFragment);
                        }

                        fragmentTransaction.show(messageListFragment);
                        fragmentTransaction.commit();
                    }

                    break;
                case "scoreboard_view":

                    leaderboardFragment = (LeaderboardFragment) getSupportFragmentManager().findFragmentByTag("TAG_SCOREBOARD");

                    // The leaderboard uses the tag TAG_SCOREBOARD. The same tag is hidden by every
                    // other screen switch.
                    if (leaderboardFragment == null) {
                        leaderboardFragment = new LeaderboardFragment();

                        fragmentManager = getSupportFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add(R.id.mainContent, leaderboardFragment, "TAG_SCOREBOARD");

                        gameMapFragment = (GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
                        taskGroupsFragment = (TaskGroupsFragment) getSupportFragmentManager().findFragmentByTag("TAG_TASK_GROUPS");
                        messageListFragment = (MessageListFragment) getSupportFragmentManager().findFragmentByTag("TAG_MESSAGING");
                        collectablesFragment = (CollectablesFragment) getSupportFragmentManager().findFragmentByTag("TAG_COLLECTABLES");
                        photoWallFragment = (PhotoWallFragment) getSupportFragmentManager().findFragmentByTag("TAG_PHOTO_WALL");
                        donationsFragment = (DonationsFragment) getSupportFragmentManager().findFragmentByTag("TAG_DONATIONS");
                        settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("TAG_SETTINGS");
                        gmActionsFragment = (GMActionsFragment) getSupportFragmentManager().findFragmentByTag("TAG_GM_ACTIONS");

                        if (gameMapFragment != null) {
                            fragmentTransaction.hide(gameMapFragment);
                        }
                        if (taskGroupsFragment != null) {
                            fragmentTransaction.hide(taskGroupsFragment);
                        }
                        if (messageListFragment != null) {
                            fragmentTransaction.hide(messageListFragment);
                        }
                        if (collectablesFragment != null) {
                            fragmentTransaction.hide(collectablesFragment);
                        }
                        if (photoWallFragment != null) {
                            fragmentTransaction.hide(photoWallFragment);
                        }
                        if (donationsFragment != null) {
                            fragmentTransaction.hide(donationsFragment);
                        }

                        if (settingsFragment != null) {
                            fragmentTransaction.hide(settingsFragment);
                        }
                        if (gmActionsFragment != null) {
                            fragmentTransaction.hide(gmActionsFragment);
                        }

                        fragmentTransaction.show(leaderboardFragment);
                        fragmentTransaction.commit();
                    } else {
                        gameMapFragment = (GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
                        taskGroupsFragment = (TaskGroupsFragment) getSupportFragmentManager().findFragmentByTag("TAG_TASK_GROUPS");
                        messageListFragment = (MessageListFragment) getSupportFragmentManager().findFragmentByTag("TAG_MESSAGING");
                        collectablesFragment = (CollectablesFragment) getSupportFragmentManager().findFragmentByTag("TAG_COLLECTABLES");
                        photoWallFragment = (PhotoWallFragment) getSupportFragmentManager().findFragmentByTag("TAG_PHOTO_WALL");
                        donationsFragment = (DonationsFragment) getSupportFragmentManager().findFragmentByTag("TAG_DONATIONS");
                        settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("TAG_SETTINGS");
                        gmActionsFragment = (GMActionsFragment) getSupportFragmentManager().findFragmentByTag("TAG_GM_ACTIONS");

                        fragmentManager = getSupportFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();

                        if (gameMapFragment != null) {
                            fragmentTransaction.hide(gameMapFragment);
                        }
                        if (taskGroupsFragment != null) {
                            fragmentTransaction.hide(taskGroupsFragment);
                        }
                        if (messageListFragment != null) {
                            fragmentTransaction.hide(messageListFragment);
                        }
                        if (collectablesFragment != null) {
                            fragmentTransaction.hide(collectablesFragment);
                        }
                        if (photoWallFragment != null) {
                            fragmentTransaction.hide(photoWallFragment);
                        }
                        if (donationsFragment != null) {
                            fragmentTransaction.hide(donationsFragment);
                        }

                        if (settingsFragment != null) {
                            fragmentTransaction.hide(settingsFragment);
                        }
                        if (gmActionsFragment != null) {
                            fragmentTransaction.hide(gmActionsFragment);
                        }

                        fragmentTransaction.show(leaderboardFragment);
                        fragmentTransaction.commit();
                    }

                    break;
                case "photo_wall_view":

                    photoWallFragment = (PhotoWallFragment) getSupportFragmentManager().findFragmentByTag("TAG_PHOTO_WALL");

                    // The photo wall follows the same add-once, then hide-others-and-show pattern
                    // under TAG_PHOTO_WALL.
                    if (photoWallFragment == null) {
                        photoWallFragment = new PhotoWallFragment();

                        fragmentManager = getSupportFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add(R.id.mainContent, photoWallFragment, "TAG_PHOTO_WALL");

                        gameMapFragment = (GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
                        taskGroupsFragment = (TaskGroupsFragment) getSupportFragmentManager().findFragmentByTag("TAG_TASK_GROUPS");
                        messageListFragment = (MessageListFragment) getSupportFragmentManager().findFragmentByTag("TAG_MESSAGING");
                        leaderboardFragment = (LeaderboardFragment) getSupportFragmentManager().findFragmentByTag("TAG_SCOREBOARD");
                        collectablesFragment = (CollectablesFragment) getSupportFragmentManager().findFragmentByTag("TAG_COLLECTABLES");
                        donationsFragment = (DonationsFragment) getSupportFragmentManager().findFragmentByTag("TAG_DONATIONS");
                        settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("TAG_SETTINGS");
                        gmActionsFragment = (GMActionsFragment) getSupportFragmentManager().findFragmentByTag("TAG_GM_ACTIONS");

                        if (gameMapFragment != null) {
                            fragmentTransaction.hide(gameMapFragment);
                        }
                        if (taskGroupsFragment != null) {
                            fragmentTransaction.hide(taskGroupsFragment);
                        }
                        if (messageListFragment != null) {
                            fragmentTransaction.hide(messageListFragment);
                        }
                        if (leaderboardFragment != null) {
                            fragmentTransaction.hide(leaderboardFragment);
                        }
                        if (collectablesFragment != null) {
                            fragmentTransaction.hide(collectablesFragment);
                        }
                        if (donationsFragment != null) {
                            fragmentTransaction.hide(donationsFragment);
                        }

                        if (settingsFragment != null) {
                            fragmentTransaction.hide(settingsFragment);
                        }
                        if (gmActionsFragment != null) {
                            fragmentTransaction.hide(gmActionsFragment);
                        }

                        fragmentTransaction.show(photoWallFragment);
                        fragmentTransaction.commit();
                    } else {
                        gameMapFragment = (GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
                        taskGroupsFragment = (TaskGroupsFragment) getSupportFragmentManager().findFragmentByTag("TAG_TASK_GROUPS");
                        messageListFragment = (MessageListFragment) getSupportFragmentManager().findFragmentByTag("TAG_MESSAGING");
                        leaderboardFragment = (LeaderboardFragment) getSupportFragmentManager().findFragmentByTag("TAG_SCOREBOARD");
                        collectablesFragment = (CollectablesFragment) getSupportFragmentManager().findFragmentByTag("TAG_COLLECTABLES");
                        donationsFragment = (DonationsFragment) getSupportFragmentManager().findFragmentByTag("TAG_DONATIONS");
                        settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("TAG_SETTINGS");
                        gmActionsFragment = (GMActionsFragment) getSupportFragmentManager().findFragmentByTag("TAG_GM_ACTIONS");

                        fragmentManager = getSupportFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();

                        if (gameMapFragment != null) {
                            fragmentTransaction.hide(gameMapFragment);
                        }
                        if (taskGroupsFragment != null) {
                            fragmentTransaction.hide(taskGroupsFragment);
                        }
                        if (messageListFragment != null) {
                            fragmentTransaction.hide(messageListFragment);
                        }
                        if (leaderboardFragment != null) {
                            fragmentTransaction.hide(leaderboardFragment);
                        }
                        if (collectablesFragment != null) {
                            fragmentTransaction.hide(collectablesFragment);
                        }
                        if (donationsFragment != null) {
                            fragmentTransaction.hide(donationsFragment);
                        }

                        if (settingsFragment != null) {
                            fragmentTransaction.hide(settingsFragment);
                        }
                        if (gmActionsFragment != null) {
                            fragmentTransaction.hide(gmActionsFragment);
                        }

                        fragmentTransaction.show(photoWallFragment);
                        fragmentTransaction.commit();
                    }

                    break;
                case "goal_page_view":

                    donationsFragment = (DonationsFragment) getSupportFragmentManager().findFragmentByTag("TAG_DONATIONS");

                    // The "goal_page_view" item shows DonationsFragment under TAG_DONATIONS.
                    if (donationsFragment == null) {
                        donationsFragment = new DonationsFragment();

                        fragmentManager = getSupportFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add(R.id.mainContent, donationsFragment, "TAG_DONATIONS");

                        gameMapFragment = (GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
                        taskGroupsFragment = (TaskGroupsFragment) getSupportFragmentManager().findFragmentByTag("TAG_TASK_GROUPS");
                        messageListFragment = (MessageListFragment) getSupportFragmentManager().findFragmentByTag("TAG_MESSAGING");
                        leaderboardFragment = (LeaderboardFragment) getSupportFragmentManager().findFragmentByTag("TAG_SCOREBOARD");
                        collectablesFragment = (CollectablesFragment) getSupportFragmentManager().findFragmentByTag("TAG_COLLECTABLES");
                        photoWallFragment = (PhotoWallFragment) getSupportFragmentManager().findFragmentByTag("TAG_PHOTO_WALL");
                        settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("TAG_SETTINGS");
                        gmActionsFragment = (GMActionsFragment) getSupportFragmentManager().findFragmentByTag("TAG_GM_ACTIONS");

                        if (gameMapFragment != null) {
                            fragmentTransaction.hide(gameMapFragment);
                        }
                        if (taskGroupsFragment != null) {
                            fragmentTransaction.hide(taskGroupsFragment);
                        }
                        if (messageListFragment != null) {
                            fragmentTransaction.hide(messageListFragment);
                        }
                        if (leaderboardFragment != null) {
                            fragmentTransaction.hide(leaderboardFragment);
                        }
                        if (collectablesFragment != null) {
                            fragmentTransaction.hide(collectablesFragment);
                        }
                        if (photoWallFragment != null) {
                            fragmentTransaction.hide(photoWallFragment);
                        }

                        if (settingsFragment != null) {
                            fragmentTransaction.hide(settingsFragment);
                        }
                        if (gmActionsFragment != null) {
                            fragmentTransaction.hide(gmActionsFragment);
                        }

                        fragmentTransaction.show(donationsFragment);
                        fragmentTransaction.commit();
                    } else {
                        gameMapFragment = (GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
                        taskGroupsFragment = (TaskGroupsFragment) getSupportFragmentManager().findFragmentByTag("TAG_TASK_GROUPS");
                        messageListFragment = (MessageListFragment) getSupportFragmentManager().findFragmentByTag("TAG_MESSAGING");
                        leaderboardFragment = (LeaderboardFragment) getSupportFragmentManager().findFragmentByTag("TAG_SCOREBOARD");
                        collectablesFragment = (CollectablesFragment) getSupportFragmentManager().findFragmentByTag("TAG_COLLECTABLES");
                        photoWallFragment = (PhotoWallFragment) getSupportFragmentManager().findFragmentByTag("TAG_PHOTO_WALL");
                        settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("TAG_SETTINGS");
                        gmActionsFragment = (GMActionsFragment) getSupportFragmentManager().findFragmentByTag("TAG_GM_ACTIONS");

                        fragmentManager = getSupportFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();

                        if (gameMapFragment != null) {
                            fragmentTransaction.hide(gameMapFragment);
                        }
                        if (taskGroupsFragment != null) {
                            fragmentTransaction.hide(taskGroupsFragment);
                        }
                        if (messageListFragment != null) {
                            fragmentTransaction.hide(messageListFragment);
                        }
                        if (leaderboardFragment != null) {
                            fragmentTransaction.hide(leaderboardFragment);
                        }
                        if (collectablesFragment != null) {
                            fragmentTransaction.hide(collectablesFragment);
                        }
                        if (photoWallFragment != null) {
                            fragmentTransaction.hide(photoWallFragment);
                        }

                        if (settingsFragment != null) {
                            fragmentTransaction.hide(settingsFragment);
                        }
                        if (gmActionsFragment != null) {
                            fragmentTransaction.hide(gmActionsFragment);
                        }

                        fragmentTransaction.show(donationsFragment);
                        fragmentTransaction.commit();
                    }

                    break;
                case "settings_view":

                    // Delegates to loadSettings, which repeats the same add-or-reuse and hide
                    // pattern for TAG_SETTINGS.
                    loadSettings();

                    break;
                // This label must match the drawer item's type tag exactly, character for
                // character.
                case "gm_actons_view":

                    gmActionsFragment = (GMActionsFragment) getSupportFragmentManager().findFragmentByTag("TAG_GM_ACTIONS");

                    if (gmActionsFragment == null) {
                        gmActionsFragment = new GMActionsFragment();

                        fragmentManager = getSupportFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add(R.id.mainContent, gmActionsFragment, "TAG_GM_ACTIONS");

                        gameMapFragment = (GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
                        taskGroupsFragment = (TaskGroupsFragment) getSupportFragmentManager().findFragmentByTag("TAG_TASK_GROUPS");
                        messageListFragment = (MessageListFragment) getSupportFragmentManager().findFragmentByTag("TAG_MESSAGING");
                        leaderboardFragment = (LeaderboardFragment) getSupportFragmentManager().findFragmentByTag("TAG_SCOREBOARD");
                        collectablesFragment = (CollectablesFragment) getSupportFragmentManager().findFragmentByTag("TAG_COLLECTABLES");
                        photoWallFragment = (PhotoWallFragment) getSupportFragmentManager().findFragmentByTag("TAG_PHOTO_WALL");
                        donationsFragment = (DonationsFragment) getSupportFragmentManager().findFragmentByTag("TAG_DONATIONS");
                        settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("TAG_SETTINGS");

                        if (gameMapFragment != null) {
                            fragmentTransaction.hide(gameMapFragment);
                        }
                        if (taskGroupsFragment != null) {
                            fragmentTransaction.hide(taskGroupsFragment);
                        }
                        if (messageListFragment != null) {
                            fragmentTransaction.hide(messageListFragment);
                        }
                        if (leaderboardFragment != null) {
                            fragmentTransaction.hide(leaderboardFragment);
                        }
                        if (collectablesFragment != null) {
                            fragmentTransaction.hide(collectablesFragment);
                        }
                        if (photoWallFragment != null) {
                            fragmentTransaction.hide(photoWallFragment);
                        }
                        if (donationsFragment != null) {
                            fragmentTransaction.hide(donationsFragment);
                        }

                        if (settingsFragment != null) {
                            fragmentTransaction.hide(settingsFragment);
                        }

                        fragmentTransaction.show(gmActionsFragment);
                        fragmentTransaction.commit();
                    } else {
                        gameMapFragment = (GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
                        taskGroupsFragment = (TaskGroupsFragment) getSupportFragmentManager().findFragmentByTag("TAG_TASK_GROUPS");
                        messageListFragment = (MessageListFragment) getSupportFragmentManager().findFragmentByTag("TAG_MESSAGING");
                        leaderboardFragment = (LeaderboardFragment) getSupportFragmentManager().findFragmentByTag("TAG_SCOREBOARD");
                        collectablesFragment = (CollectablesFragment) getSupportFragmentManager().findFragmentByTag("TAG_COLLECTABLES");
                        photoWallFragment = (PhotoWallFragment) getSupportFragmentManager().findFragmentByTag("TAG_PHOTO_WALL");
                        donationsFragment = (DonationsFragment) getSupportFragmentManager().findFragmentByTag("TAG_DONATIONS");
                        settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("TAG_SETTINGS");

                        fragmentManager = getSupportFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();

                        if (gameMapFragment != null) {
                            fragmentTransaction.hide(gameMapFragment);
                        }
                        if (taskGroupsFragment != null) {
                            fragmentTransaction.hide(taskGroupsFragment);
                        }
                        if (messageListFragment != null) {
                            fragmentTransaction.hide(messageListFragment);
                        }
                        if (leaderboardFragment != null) {
                            fragmentTransaction.hide(leaderboardFragment);
                        }
                        if (collectablesFragment != null) {
                            fragmentTransaction.hide(collectablesFragment);
                        }
                        if (photoWallFragment != null) {
                            fragmentTransaction.hide(photoWallFragment);
                        }
                        if (donationsFragment != null) {
                            fragmentTransaction.hide(donationsFragment);
                        }

                        if (settingsFragment != null) {
                            fragmentTransaction.hide(settingsFragment);
                        }

                        fragmentTransaction.show(gmActionsFragment);
                        fragmentTransaction.commit();
                    }

                    break;
                case "support_view":

                    // The support number is put into the alert text. Devices with telephony get
                    // the call-now wording, and others get the plain support message. Both then
                    // use showContactSupportAlert.
                    String gameSupportNumber = mGameManager.getCurrentGame().getSupportContactNumber();

                    // does this device have calling features
                    if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                        String alertTitle = StringTranslator.getInstance(this).localizedStringForKey(R.string.contact_support_call_now, "contact_support_call_now", gameSupportNumber);
                        showContactSupportAlert(alertTitle);
                    } else {
                        String alertTitle = StringTranslator.getInstance(this).localizedStringForKey(R.string.support_alert_message, "support_alert_message", gameSupportNumber);
                        showContactSupportAlert(alertTitle);

                    }
                    break;
                case "tutorial_view":
                    // An image tutorial opens when the type is IMAGE, or when no type and no video
                    // are set. A VIDEO type opens the video popup with its S3 key. With no
                    // tutorial object, or other combinations, nothing opens. ON_JOIN false marks
                    // the tutorial as opened from the menu.
                    if ((mGameManager.getCurrentGame().getTutorialObject() != null &&
                            mGameManager.getCurrentGame().getTutorialObject().getTutorialType() != null &&
                            (mGameManager.getCurrentGame().getTutorialObject().getTutorialType().equals(TutorialObject.TUTORIAL_TYPE.IMAGE)))
                            || (mGameManager.getCurrentGame().getTutorialObject() != null &&
                            mGameManager.getCurrentGame().getTutorialObject().getTutorialType() == null &&
                            mGameManager.getCurrentGame().getTutorialObject().getTutorialVideo() == null)) {
                        Intent tutorial = new Intent(this, TutorialActivity.class);
                        tutorial.putExtra("ON_JOIN", false);
                        startActivity(tutorial);
                    } else if (mGameManager.getCurrentGame().getTutorialObject() != null && TutorialObject.TUTORIAL_TYPE.VIDEO.equals(mGameManager.getCurrentGame().getTutorialObject().getTutorialType())) {
                        Intent tutorialVideo = new Intent(this, VideoPopupActivity.class);
                        tutorialVideo.putExtra("TUTORIAL_VID_S3", mGameManager.getCurrentGame().getTutorialObject().getTutorialVideo().getS3Key());
                        tutorialVideo.putExtra("LOADING_TUTORIAL_VIDEO", true);
                        tutorialVideo.putExtra("ON_JOIN", false);
                        startActivity(tutorialVideo);
                    }
                    break;
                case "event_info_view":
                    // Opens the game information screen.
                    Intent in = new Intent(this, GameInformationActivity.class);
                    startActivity(in);
                    break;
            }
        }
    }

  /**
   * Builds the request that requestLocationUpdates passes on: about every 10 s, never faster than
   * every 5 s, at high accuracy. requestLocationAndSetGeofencesIfRequired builds it just before
   * asking for updates.
   */
  private void createLocationRequest() {
    // Set all properties of LocationRequest
    mLocationRequest = new LocationRequest();
    mLocationRequest.setInterval(10000);
    mLocationRequest.setFastestInterval(5000);
    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
  }
  /**
   * On Android 10 and later, background location is checked first. If it is missing, the
   * explanation dialog is shown (unless a request or dialog is pending) and the method returns. If
   * background is granted but fine is missing, fine is requested. Below 10, only fine is checked.
   * Only when these checks pass are updates registered, delivered to LocationUpdatesReceiver
   * through the PendingIntent.
   */
  public void requestLocationUpdates() {
    if (Build.VERSION.SDK_INT >= 29) {
      if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) !=
              PackageManager.PERMISSION_GRANTED) {
        if (!waitingLocationPermissions && !locationPermissionsShowing)
          locationDeniedNoRationaleDialog();
        return;
      } else {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
          if (!waitingLocationPermissions)
            requestPermissions();
          return;
        }
      }
    } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED) {
      if (!waitingLocationPermissions)
        requestPermissions();
      return;
    }
    fusedLocationClient.requestLocationUpdates(mLocationRequest, getPendingIntent())
            .addOnCompleteListener(new OnCompleteListener<Void>() {
              @Override
              public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {
                // Geofences are forced to re-add once the request completes, whether or not it
                // succeeded.
                updateGeofences(true);
                if (task.isSuccessful()) {
                  Log.d(TAG, "Result: " + task.getResult());
                }
              }
            })
            .addOnFailureListener(new OnFailureListener() {
              @Override
              public void onFailure(@NonNull Exception e) {
                if (e instanceof ApiException) {
                  Log.w(TAG, ((ApiException) e).getMessage());
                } else {
                  Log.w(TAG, e.getMessage());
                }
              }
            });
  }
  public void removeLocationUpdates() {
    // Uses the cached PendingIntent so it matches the one registered in requestLocationUpdates.
    fusedLocationClient.removeLocationUpdates(getPendingIntent());
  }

  private boolean isLocationEnabled() {
    //this is used to check the status of your location service
    LocationManager locationManager = (LocationManager)
            getSystemService(Context.LOCATION_SERVICE);

    // Location counts as enabled only when both the GPS and network providers are on. Either one
    // off counts as disabled.
    boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    if (gps_enabled && network_enabled)
      return true;
    else
      return false;
  }

  void showGPSAlertIfRequired() {
    // Applies only to games with an external map while the current map id is null or 0, the
    // real-world map. The blocking alert lists three hints, and its "Take to system settings"
    // action is handled in alertActionListener.
    if ((mGameManager.getCurrentGame() != null) && (mGameManager.getCurrentGame().hasExternalMap())) {
      if ((mGameManager.getCurrentMapServerId() == null) || (mGameManager.getCurrentMapServerId() == 0)) {
        // This is real world - check the GPS
        if (!isLocationEnabled()) {
          showBlockingErrorAlert(this, StringTranslator.getInstance(this).localizedStringForKey(R.string.poor_quality_gps, "poor_quality_gps", (Object[]) null), StringTranslator.getInstance(this).localizedStringForKey(R.string.error_looks_like_poor_gps, "error_looks_like_poor_gps", (Object[]) null), new Integer[] {Extras.TURN_ON_LOCATION, Extras.MOVE_TO_OPEN_SKY, Extras.CONTACT_ORGANISER_FOR_SUPPORT}, "Take to system settings", false);
        }
      }
    }
  }

  void requestLocationAndSetGeofencesIfRequired() {
    // Same real-world test as the GPS alert. Indoor or custom maps (non-zero id) get no location
    // tracking or geofences from here.
    if ((mGameManager.getCurrentGame() != null) && (mGameManager.getCurrentGame().hasExternalMap())) {
      if ((mGameManager.getCurrentMapServerId() == null) || (mGameManager.getCurrentMapServerId() == 0)) {
        // This is real world
        // Set up location tracking for GPS games
        createLocationRequest();
        requestLocationUpdates();
        // Add geofences
        updateGeofences(false);
      }
    }
  }


  protected void showAllTasksCompletedMessage() {
		String wholeMessage = "";
		// TextUtils.isEmpty treats both null and "" as no finish message, which falls back to the
		// translated congratulations text.
		if (TextUtils.isEmpty(mGameManager.getCurrentGame().getFinishMessage()))
			wholeMessage = StringTranslator.getInstance(this).localizedStringForKey(R.string.end_of_game_congratulations, "end_of_game_congratulations", (Object[]) null);
		else
			wholeMessage = mGameManager.getCurrentGame().getFinishMessage();

		// quoteReplacement stops a "$" or backslash in the player or game name from being read as
		// a group reference. For example, "Well done {{name}}: {{score}} pts" becomes "Well done
		// Team A: 120 pts".
		wholeMessage = wholeMessage.replaceAll("\\{\\{name\\}\\}", Matcher.quoteReplacement(String.valueOf(mGameManager.getCurrentPlayer().getName())));
		// The score is made only of digits, so it needs no quoting.
		wholeMessage = wholeMessage.replaceAll("\\{\\{score\\}\\}", Integer.toString(mGameManager.getCurrentPlayer().getPoints()));
		wholeMessage = wholeMessage.replaceAll("\\{\\{game_name\\}\\}", Matcher.quoteReplacement(mGameManager.getCurrentGame().getName()));


		Intent intent = new Intent(this, GameFinishedActivity.class);
		intent.putExtra("game_finished", wholeMessage);
		startActivity(intent);
	}

	protected void showGameFinishedMessage() {
		String wholeMessage = "";
		// Uses the translated score template, not the game's own finish message, and replaces only
		// the {{score}} placeholder.
		wholeMessage = StringTranslator.getInstance(this).localizedStringForKey(R.string.game_finished_score, "game_finished_score", (Object[]) null);

		wholeMessage = wholeMessage.replaceAll("\\{\\{score\\}\\}", Integer.toString(mGameManager.getCurrentPlayer().getPoints()));

		Intent intent = new Intent(this, GameFinishedActivity.class);
		intent.putExtra("game_finished", wholeMessage);
		startActivity(intent);
	}


	@Override
	public void onShowTasks() {
		// The TAB_CHANGED_TASKS broadcast is sent 100 ms later, after loadTasks has queued the
		// task list. The pending task group id is read now, before this method resets it to 0.
		Handler handler = new Handler();
		final Integer taskGroupIdToOpen = mGameManager.getTaskGroupToOpen();
		final int ONE_HUNDRED_MS = 100;

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Send a broadcast to die down the chain
				Intent intent = new Intent("uk.co.ixbeza.app.TAB_CHANGED_TASKS");
				LocalBroadcastManager.getInstance(MainMenuActivity.this).sendBroadcast(intent);
			}
		}, ONE_HUNDRED_MS);

		loadTasks();

		// A pending group (non-null and non-zero) moves the player to that group's first map. On
		// tablets the map is forced to reload. The pending id is then cleared so the next call
		// does not act on it again.
		if ((taskGroupIdToOpen != null) && (taskGroupIdToOpen != 0)) {
			// Load the correct map and display
			TaskGroup rTaskGroup = TaskGroupManager.getTaskGroupByLocalId(getApplicationContext(), taskGroupIdToOpen);
			Integer rMapId = mGameManager.getCurrentMapServerId();
			Integer rNewMapId = null;
			if (rTaskGroup != null)
				rNewMapId = rTaskGroup.getMapIdArray().get(0);
			// Switches map when the ids differ. For example, current 3 and group map 5 switches to
			// 5, current null and 5 switches to 5, and current 3 with a null group map switches to
			// null.
			if ((((rMapId == null) && (rNewMapId != null) ) || ((rMapId != null)  && (!rMapId.equals(rNewMapId))))) {
				mGameManager.setCurrentMap(rNewMapId);
				if (!CommonUtils.isPhone(this))  {
					// Force loadmap
					isFirstLoadMap = true;
					loadMap();
				}
			}
			mGameManager.setTaskGroupToOpen(0);
		}

		// When tasks open from the map, open the first uncompleted task of the group
		if (mGameManager.getCurrentGame().isOpenTasksFromMap() && taskGroupIdToOpen != null) {
			TaskGroup rTaskGroup = TaskGroupManager.getTaskGroupByLocalId(getApplicationContext(), taskGroupIdToOpen);
			if ((rTaskGroup != null) && (rTaskGroup.getLocation() != null) && ((!"Passcode".equals(rTaskGroup.getVisibilityType())) && (!"Collectables".equals(rTaskGroup.getVisibilityType())))) {
				List<Task> rTasks = rTaskGroup.getTasks();
				for (Task rTask : rTasks) {
					List<Step> rSteps = rTask.getSteps();
					// Each task must have at least one step, since the last index is size minus 1.
					Step rLastStep = rSteps.get(rSteps.size() - 1);
					if (!rLastStep.isCompleted()) {
						openTaskIfPermitted(rTask);
						break;
					}
				}
			}
			mGameManager.setTaskGroupToOpen(0);
		}

	}

	private void openTaskIfPermitted(Task task) {
		// Always allows the checkpoint, so a task with a code goes through the code screens first.
		presentTask(task, true);
	}


	private void presentTask(Task task, boolean allowCheckpoint) {
		TaskGroup taskGroup = task.getTaskGroup();
		boolean checkpointsEnabled = mGameManager.getCurrentGame().isCaptainCheckpointsEnabled();

		// With checkpoints enabled and a non-empty task code, the code modal is shown instead. The
		// code fragments later call didEnterCodeForTask or didContinueForTask, which call back
		// with allowCheckpoint false, so the second pass goes past this check.
		if (allowCheckpoint && checkpointsEnabled && ((task.getCode() != null) && (task.getCode().length() > 0))) {
			presentCheckpointForTask(task);
			mGameManager.isScreenLoading = false;
		} else {
			// Choice-of-questions groups open a picker for the group's server id instead of a
			// single task.
			if (taskGroup.getChoiceOfQuestions()) {
				Intent pickerIntent = new Intent(this, ChooseTaskActivity.class);
				pickerIntent.putExtra("TASK_GROUP", taskGroup.getServerId());
				pickerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivityForResult(pickerIntent, REQUEST_TASK);
			} else {
				// For a live task in a live game: during lookahead it stops silently; when offline
				// or waiting to rejoin it shows an error; the same task as the current realtime
				// task continues unless expired; a different current task gives an in-progress
				// error; otherwise the session is started or joined before TaskActivity opens.
				if (mGameManager.getCurrentGame().getLiveGameplay() && task.getLiveGameplay()) {
					if ((mRealtimeSessionManager != null) && (mRealtimeSessionManager.lookahead)) {
						// we are still fetching
						mGameManager.isScreenLoading = false;
						return;
					}
					// The manager is non-null here because onCreate creates it for every
					// live-gameplay game.
					if ((!mRealtimeSessionManager.isConnected()) || (mGameManager.isWaitingForRejoinEvent())) {

						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(StringTranslator.getInstance(this).localizedStringForKey(R.string.live_gameplay_error_title, "live_gameplay_error_title", (Object[]) null));
						builder.setMessage(StringTranslator.getInstance(this).localizedStringForKey(R.string.live_gameplay_error_offline_message, "live_gameplay_error_offline_message", (Object[]) null));

						builder.setPositiveButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_ok, "button_ok", (Object[]) null), null);

						builder.show();

						mGameManager.isScreenLoading = false;
						return;
					}

					Task currentRealtimeTask = null;
					if (mRealtimeSessionManager.getCurrentRealtimeTask() != null) {
						currentRealtimeTask = mRealtimeSessionManager.getCurrentRealtimeTask().getTask();
					}
					// if there is a current task, continue with that one - otherwise we will need to start a new session for the selected task.
					if ((currentRealtimeTask != null) && (currentRealtimeTask.getServerId() == task.getServerId())) {
						// they've already started this task...
						// Must allow through for multiplayer tasks - but do not reset the timer!

						if (mRealtimeSessionManager.getSessionStatus() == RealtimeSessionManager.TaskSession.TaskSessionExpired) {
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(StringTranslator.getInstance(this).localizedStringForKey(R.string.live_gameplay_error_title, "live_gameplay_error_title", (Object[]) null));
							builder.setMessage(StringTranslator.getInstance(this).localizedStringForKey(R.string.live_gameplay_error_expired_message, "live_gameplay_error_expired_message", (Object[]) null));

							builder.setPositiveButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_ok, "button_ok", (Object[]) null), null);

							builder.show();

							mGameManager.isScreenLoading = false;
							return;
						}
					} else if ((currentRealtimeTask != null) && (currentRealtimeTask.getServerId() != task.getServerId())) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(StringTranslator.getInstance(this).localizedStringForKey(R.string.live_gameplay_error_title, "live_gameplay_error_title", (Object[]) null));
						builder.setMessage(StringTranslator.getInstance(this).localizedStringForKey(R.string.live_gameplay_error_in_progress_message, "live_gameplay_error_in_progress_message", (Object[]) null));

						builder.setPositiveButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_ok, "button_ok", (Object[]) null), null);

						builder.show();

						mGameManager.isScreenLoading = false;
						return;
					}
					// Launch the task (start the timer)
					mRealtimeSessionManager.startOrJoinLiveTask(task);
				}

				// Every path that reaches here opens TaskActivity by server id. CLEAR_TOP drops
				// any activities above an existing TaskActivity instead of stacking another.
				Intent taskIntent = new Intent(this, TaskActivity.class);
				taskIntent.putExtra("TASK", task.getServerId());
				taskIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivityForResult(taskIntent, REQUEST_TASK);
			}
		}
	}


	private void presentCheckpointForTask(Task task) {
		// Captains get TaskCodeFragment, which shows the code. Everyone else, including players
		// with no tribe, gets the entry fragment. Either fragment is reused when already added,
		// with fresh arguments for the task id.
		Player currentPlayer = mGameManager.getCurrentPlayer();
		Player captain = null;
		if (mGameManager.getCurrentPlayer().getTribe() != null)
			captain = PlayerManager.getCaptainForTribe(this, currentPlayer.getTribe().getServerId());
		// Server ids are compared with equals, since they are objects and == would compare
		// references.
		boolean player_is_captain = ((captain != null) && (currentPlayer.getServerId().equals(captain.getServerId())));
		if (player_is_captain) {
			// Fetch existing fragment
			taskCodeFragment = (TaskCodeFragment) getSupportFragmentManager().findFragmentByTag("TAG_TASK_CODE");
			if (taskCodeFragment == null) {
				taskCodeFragment = new TaskCodeFragment();
				Bundle args = new Bundle();
				args.putInt("taskId", task.getServerId());
				taskCodeFragment.setArguments(args);

				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.add(R.id.modal_container, taskCodeFragment, "TAG_TASK_CODE");
				fragmentTransaction.show(taskCodeFragment);
				fragmentTransaction.commit();
			} else {
				Bundle args = new Bundle();
				args.putInt("taskId", task.getServerId());
				taskCodeFragment.setArguments(args);

				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.show(taskCodeFragment);
				fragmentTransaction.commit();
			}
		} else {
			taskCodeEntryFragment = (TaskCodeEntryFragment) getSupportFragmentManager().findFragmentByTag("TAG_TASK_CODE_ENTRY");
			if (taskCodeEntryFragment == null) {
				taskCodeEntryFragment = new TaskCodeEntryFragment();

				Bundle args = new Bundle();
				args.putInt("taskId", task.getServerId());
				taskCodeEntryFragment.setArguments(args);

				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.add(R.id.modal_container, taskCodeEntryFragment, "TAG_TASK_CODE_ENTRY");
				fragmentTransaction.show(taskCodeEntryFragment);
				fragmentTransaction.commit();
			} else {
				Bundle args = new Bundle();
				args.putInt("taskId", task.getServerId());
				taskCodeEntryFragment.setArguments(args);

				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.show(taskCodeEntryFragment);
				fragmentTransaction.commit();
			}
		}
	}


	public void showTeamCode() {


		// Adds the team code modal on first use, and afterwards shows the same instance again.
		tribeCodeFragment = (TribeCodeFragment) getSupportFragmentManager().findFragmentByTag("TAG_TRIBE_CODE");
		if (tribeCodeFragment == null) {
			tribeCodeFragment = new TribeCodeFragment();

			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.modal_container, tribeCodeFragment, "TAG_TRIBE_CODE");
			fragmentTransaction.show(tribeCodeFragment);
			fragmentTransaction.commit();
		} else {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.show(tribeCodeFragment);
			fragmentTransaction.commit();
		}
	}

	public void updateCaptainStatus() {
		// Does nothing until the map fragment has been added.
		GameMapFragment gameMapFragment = (GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
		if (gameMapFragment != null) {
			gameMapFragment.setupCaptainStatus();
		}
	}

	public void checkInterstitial() {
		GameMapFragment gameMapFragment = (GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
		if (gameMapFragment != null) {
			// The active interstitial is recalculated from current data on each call, which
			// onResume makes.
			gameMapFragment.setupInterstitial(GameInterstitial.calculateActiveInterstitial(this));
		}
	}

	@Override
	public void showRecipientList(int senderId) {
		Intent intent = new Intent(this, SendMessageActivity.class);
		// The sender must exist in the local player store. Managers are replied to through the
		// game-manager flag instead of their id.
		if (PlayerManager.getPlayerByServerId(this, senderId).isManager()) {
			intent.putExtra("REPLY_TO_GM", true);
		} else {
			intent.putExtra("REPLY_SENDER_ID", senderId);
		}
		startActivity(intent);
	}

	@Override
	public void passNotifAlertToVM(NotifAlert notifAlert) {
		// Alerts raised by InGameEvents go into the view model. The observer in onCreate then
		// shows them.
		notifAlertViewModel.postNotifAlert(notifAlert);
	}

	/**
	 * Haversine formula.
	 * <p>
	 * Get the distance, in kilometres, between any two places.
	 * </p>
	 *
	 * @param startLat      double
	 * @param startLon      double
	 * @param endLat        double
	 * @param endLon        double
	 * @return the great-circle distance in kilometres
	 */
	private double haversine(double startLat, double startLon, double endLat, double endLon) {
		// For example, two points 1 degree of latitude apart on one meridian give c of about
		// 0.017453 rad, and 6372.8 times that is about 111.2 km.
		final double RADIUS = 6372.8; // Earth's radius in kilometres

		// Calculate
		double dLatitude = Math.toRadians(endLat - startLat);
		double dLongitude = Math.toRadians(endLon - startLon);
		double sinLatitude = Math.sin(dLatitude / 2);
		double sinLongitude = Math.sin(dLongitude / 2);
		double a = (sinLatitude * sinLatitude) + (Math.cos(Math.toRadians(startLat)) * Math.cos(Math.toRadians(endLat)) * sinLongitude * sinLongitude);
		double c = 2 * Math.asin(Math.sqrt(a));

		return (RADIUS * c);
	}

    /**
     * Runs on a new thread and synchronises on the activity, so the synchronous part of
     * overlapping calls runs one at a time. The lock is released before any Play services callback
     * below runs. Managers, and the case with no player, get no geofences.
     */
    public void updateGeofences(Boolean addAll) {
        new Thread(() -> {
            synchronized (MainMenuActivity.this) {
            if (mGameManager.getCurrentPlayer() == null || mGameManager.getCurrentPlayer().isManager()) {
                return;
            } else {

                List<Geofence> updatedGeofences = new ArrayList<>();

                List<uk.co.ixbeza.app.data.db.models.Location> locations = new ArrayList<>();

                // Above 100 outdoor locations, only the 100 nearest the last known position are
                // used, which keeps within the geofencing client's per-app limit of 100. For
                // example, 150 locations keep the 100 closest.
                if (mGameManager.getAllOutdoorLocations().size() > 100) {
                    final Activity context = this;

                    // Without fine and background location on Android M and later it returns and
                    // waits. The permission grant path later calls updateGeofences(true).
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                        Log.d("WG", "Waiting for permissions to be granted before adding geofence");
                        return;
                    }

                    fusedLocationClient.getLastLocation()
                            .addOnSuccessListener(new OnSuccessListener<Location>() {
                                @Override
                                public void onSuccess(Location location) {
                                    // Got last known location. In some rare situations this can be null.
                                    if (location != null) {

                                        // Add in the 100 nearest.
                                        List<LocationDistance> locationList = new ArrayList<>();

                                        // Each location is measured from the last known position
                                        // with haversine, in kilometres.
                                        for (uk.co.ixbeza.app.data.db.models.Location loc : mGameManager.getAllOutdoorLocations()) {
                                            double distance = haversine(location.getLatitude(), location.getLongitude(), Double.valueOf(loc.getLatitude()), Double.valueOf(loc.getLongitude()));
                                            locationList.add(new LocationDistance(loc, distance));
                                        }

                                        Collections.sort(locationList, new Comparator<LocationDistance>() {
                                            @Override
                                            public int compare(LocationDistance lhs, LocationDistance rhs) {
                                                return Double.compare(lhs.getDistance(), rhs.getDistance());
                                            }
                                        });

                                        List<uk.co.ixbeza.app.data.db.models.Location> nearestLocations = new ArrayList<>();

                                        // Safe to take exactly 100, because this branch runs only
                                        // for more than 100 locations.
                                        for (int i = 0; i < 100; i++) {
                                            nearestLocations.add(locationList.get(i).getLocation());
                                        }


                                        for (uk.co.ixbeza.app.data.db.models.Location loc : nearestLocations) {
                                            TaskGroup taskGroup = TaskGroupManager.getTaskGroupByLocationId(context, loc.getId());
                                            SequencedLocation sequenceLocation = GameManager.getSequenceLocationByLocationId(context, loc.getId());

                                            // A location gets a geofence when its task group is
                                            // active and not complete, or its sequenced location
                                            // is active and not completed.
                                            if ((taskGroup != null && taskGroup.getActive() && !taskGroup.getComplete()) || (sequenceLocation != null && sequenceLocation.getActive() && !sequenceLocation.getCompleted())) {
                                                // The id is the decimal location id, which
                                                // handleGeofenceTransition turns back into a number
                                                // with Integer.parseInt. The radius is the
                                                // location's activation range, and only enter
                                                // transitions are watched.
                                                SimpleGeofence savedGeofence = new SimpleGeofence(
                                                        String.format("%d", loc.getId()),
                                                        Double.valueOf(loc.getLatitude()),
                                                        Double.valueOf(loc.getLongitude()),
                                                        // Radius from the location's activation range
                                                        loc.getActivationRange(),
                                                        // Never expires
                                                        Geofence.NEVER_EXPIRE,
                                                        // Use ENTER
                                                        Geofence.GEOFENCE_TRANSITION_ENTER
                                                );

                                                // Store it
                                                mSimpleGeofenceStore.setGeofence(String.format("%d", loc.getId()), savedGeofence);
                                                // Add geofence to list
                                                updatedGeofences.add(savedGeofence.toGeofence());
                                            }
                                        }

                                        // Re-registers when addAll is set, or when the new list
                                        // has an entry not in the current one. A list that only
                                        // lost entries is not re-registered.
                                        if ((mCurrentGeofences != null && !mCurrentGeofences.containsAll(updatedGeofences)) || addAll) {
                                            mCurrentGeofences = updatedGeofences;
                                            // When nothing qualifies, the list becomes empty but
                                            // removeGeofences is not called, so earlier
                                            // registrations stay until a later removal.
                                            if (mCurrentGeofences.size() > 0) {
                                                // Remove all geofences
                                                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                                                    Log.d("WG", "Waiting for permissions to be granted before adding geofence");
                                                    return;
                                                }
                                                // Removes every registration before adding the new
                                                // set. The add is issued without waiting for the
                                                // remove to complete.
                                                removeGeofences(true);
                                                // Add in new ones.
                                                mGeofencingClient.addGeofences(getGeofencingRequest(), getGeofencePendingIntent())
                                                        .addOnSuccessListener(context, new OnSuccessListener<Void>() {
                                                            @Override
                                                            public void onSuccess(Void aVoid) {
                                                                Log.d("WG", "Geofences Added");
                                                            }
                                                        })
                                                        .addOnFailureListener(context, new OnFailureListener() {
                                                            @Override
                                                            public void onFailure(Exception e) {
                                                                FirebaseUtils.crashLogMessage("Geofences failed to add");
                                                                FirebaseUtils.crashLogException(e);
                                                                // Retries share one counter with every other add
                                                                // failure, so at most four retries happen for this
                                                                // activity's lifetime.
                                                                if (addGeofenceRetryCount <= 3) {
                                                                    addGeofenceRetryCount++;
                                                                    updateGeofences(addAll);
                                                                }
                                                            }
                                                        });
                                            }
                                        }
                                    }
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    // Failing to get the last location is retried under the same
                                    // shared limit as add failures.
                                    FirebaseUtils.crashLogMessage("Geofences failed to add from last location");
                                    FirebaseUtils.crashLogException(e);
                                    if (addGeofenceRetryCount <= 3) {
                                        addGeofenceRetryCount++;
                                        updateGeofences(addAll);
                                    }
                                }
                            });
                } else {
                    // With 100 or fewer outdoor locations, every qualifying location is used
                    // without asking for the current position.
                    for (uk.co.ixbeza.app.data.db.models.Location loc : mGameManager.getAllOutdoorLocations()) {
                        TaskGroup taskGroup = TaskGroupManager.getTaskGroupByLocationId(this, loc.getId());
                        SequencedLocation sequenceLocation = GameManager.getSequenceLocationByLocationId(this, loc.getId());

                        if ((taskGroup != null && taskGroup.getActive() && !taskGroup.getComplete()) || (sequenceLocation != null && sequenceLocation.getActive() && !sequenceLocation.getCompleted())) {

                            SimpleGeofence savedGeofence = new SimpleGeofence(
                                    String.format("%d", loc.getId()),
                                    Double.valueOf(loc.getLatitude()),
                                    Double.valueOf(loc.getLongitude()),
                                    // Radius from the location's activation range
                                    loc.getActivationRange(),
                                    // Never expires
                                    Geofence.NEVER_EXPIRE,
                                    // Use ENTER
                                    Geofence.GEOFENCE_TRANSITION_ENTER
                            );

                            // Store it
                            mSimpleGeofenceStore.setGeofence(String.format("%d", loc.getId()), savedGeofence);
                            // Add geofence to list
                            updatedGeofences.add(savedGeofence.toGeofence());
                        }
                    }
                    // Same re-register rule as the nearest-100 path: addAll, or a new entry not in
                    // the current list.
                    if ((mCurrentGeofences != null && !mCurrentGeofences.containsAll(updatedGeofences)) || addAll) {
                        mCurrentGeofences = updatedGeofences;
                        if (mCurrentGeofences.size() > 0) {
                            // Remove all geofences
                            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                                Log.d("WG", "Waiting for permissions to be granted before adding geofence");
                                return;
                            }
                            // All earlier registrations are cleared first, so the new request
                            // replaces them.
                            removeGeofences(true);
                            // Add in new ones.
                            mGeofencingClient.addGeofences(getGeofencingRequest(), getGeofencePendingIntent())
                                    .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            Log.d("WG", "Geofences Added");
                                        }
                                    })
                                    .addOnFailureListener(this, new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            FirebaseUtils.crashLogMessage("Geofences failed to add");
                                            FirebaseUtils.crashLogException(e);
                                            if (addGeofenceRetryCount <= 3) {
                                                addGeofenceRetryCount++;
                                                updateGeofences(addAll);
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
            }
        }).start();
    }

    public void removeGeofences(Boolean removeAll) {
        // Removes everything registered through the shared geofence PendingIntent, or just the ids
        // collected in mGeofenceIdsToRemove. Listeners are bound to the activity and are removed
        // when it stops, so failures after that trigger no retry.
        if (removeAll) {
            mGeofencingClient.removeGeofences(getGeofencePendingIntent())
                    .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d("WG", "All geofences Removed");
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            FirebaseUtils.crashLogMessage("All geofences failed to remove");
                            FirebaseUtils.crashLogException(e);
                            // Remove retries share their own counter across both modes, with at
                            // most four in all.
                            if (removeGeofenceRetryCount <= 3) {
                                removeGeofenceRetryCount++;
                                removeGeofences(true);
                            }
                        }
                    });
        } else {
            mGeofencingClient.removeGeofences(mGeofenceIdsToRemove)
                    .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d("WG", "Some geofences removed");
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            FirebaseUtils.crashLogMessage("Some geofences failed to remove");
                            FirebaseUtils.crashLogException(e);
                            if (removeGeofenceRetryCount <= 3) {
                                removeGeofenceRetryCount++;
                                removeGeofences(false);
                            }
                        }
                    });
        }
    }

    private GeofencingRequest getGeofencingRequest() {
        // Callers build the request only when mCurrentGeofences is non-empty, because the builder
        // refuses to build without a geofence.
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should trigger a
        // GEOFENCE_TRANSITION_ENTER notification when the geofence is added and if the device
        // is already inside that geofence.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(mCurrentGeofences);

        // Return a GeofencingRequest.
        return builder.build();
    }

    private PendingIntent getGeofencePendingIntent() {
        // Cached so that add and remove-all use the same PendingIntent. FLAG_MUTABLE on Android S
        // and later lets the location service fill in the transition details.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(this, GeofenceBroadcastReceiver.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mGeofencePendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            mGeofencePendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return mGeofencePendingIntent;
    }

    private PendingIntent getPendingIntent() {
        // A separate component from the geofence intent, so both can use request code 0 without
        // matching each other. LocationUpdatesReceiver must handle the action string set below.
        if (mLocationPendingIntent != null) {
            return mLocationPendingIntent;
        }

        Intent intent = new Intent(this, LocationUpdatesReceiver.class);
        intent.setAction("com.google.android.gms.location.sample.backgroundlocationupdates.action.PROCESS_UPDATES");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mLocationPendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            mLocationPendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return mLocationPendingIntent;
    }

    /**
     * Sends a scheduled message to the player and shows messages if needed
     *
     * @param message message with content and other information
     */
    @Override
    public void sendScheduledMessage(ScheduledMessage message) {
        // The message is recorded through the game manager first, so the shared message display
        // that follows can find it.
        mGameManager.sendScheduledMessage(message);

        InGameEvents.showMessagesIfNeeded(this, mGameManager, this);
    }

    @Override
    public void coachmarksFinishedListener() {
        // Called by CoachmarkChain at the end of a chain, so held work can continue in the view
        // model.
        notifAlertViewModel.setCoachmarksAsFinished();
    }

    public void kickOffGameStreamServiceIfRequired() {
        // Marked busy before the work is queued, and marked idle again once the work has run.
        mIdlingResource.setIdleState(false);

        // On a pool thread at background priority, a game that fetches a stream gets
        // GameStreamService work queued. Otherwise the join is finished in the background.
        // STREAM_PROCESSED is broadcast after either, but a JoinGameException skips that broadcast
        // and shows the matching alert on the UI thread.
        ThreadManager.getThreadPoolInstance().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // Moves the current Thread into the background
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                        try {
                            if (mGameManager.getCurrentGame() != null && mGameManager.getCurrentGame().shouldFetchStream()) {
                                GameStreamService.shouldContinue = true;
                                GameStreamService.enqueueWork(MainMenuActivity.this, new Intent(MainMenuActivity.this, GameStreamService.class));
                            } else if (mGameManager.getCurrentGame() != null && !mGameManager.getCurrentGame().shouldFetchStream()) {
                                mGameManager.joinGameInBackground();
                            }

                            LocalBroadcastManager.getInstance(MainMenuActivity.this).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));
                        } catch (JoinGameException je) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Stuff that updates the UI
                                    handleException(je.getReason());
                                }
                            });
                        }

                        mIdlingResource.setIdleState(true);
                    }
                }
        );
    }


    public void postLeaveResponse() {
        mIdlingResource.setIdleState(false);

        // The leave request runs synchronously on a pool thread with the player and its access
        // token. Network or missing-player failures are only logged, because the player is leaving
        // anyway.
        ThreadManager.getThreadPoolInstance().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // Moves the current Thread into the background
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                        try {
                            ClientResponse clientResponse = new ClientResponse();
                            clientResponse.setPlayer(mGameManager.getCurrentPlayer());
                            clientResponse.setAuth_token(mGameManager.getCurrentPlayer().getAccessToken());
                            // Response can be discarded as non-critical
                            restService.leaveGame(clientResponse).execute();
                        } catch (IOException e) {
                            // Don't care about the output, client has left.
                            Log.e(TAG, "Leave game failed, not fatal");
                            Log.e(TAG, e.getMessage());
                        } catch (NullPointerException npe) {
                            // The current player may be missing
                            Log.e(TAG, "Leave game failed, not fatal");
                            Log.e(TAG, npe.getMessage());
                        }

                        mIdlingResource.setIdleState(true);
                    }
                }
        );
    }

    private void setTitleMessageForCurrentState() {

        // Set up the game status overlay

        AnimatorSet mAnimationSet = new AnimatorSet();

        // Fades in over 1 s, holds for 10 s, then fades out over 1 s, so each refresh shows the
        // text for about 12 s.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(mGameStatus, "alpha", 0f, 1f);
        fadeIn.setDuration(1000);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(mGameStatus, "alpha", 1f, 0f);
        fadeOut.setDuration(1000);
        fadeOut.setInterpolator(new AccelerateInterpolator());


        fadeOut.setStartDelay(10000);

        mAnimationSet.playSequentially(fadeIn, fadeOut);

        // With no current game it returns before starting the animation, so the overlay keeps its
        // last state.
        if (mGameManager.getCurrentGame() == null) {
            return;
        }
        if (mGameManager.getCurrentGame().isDemoMode()) {
            mGameStatus.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.status_bar_overlay_demo_mode, "status_bar_overlay_demo_mode", (Object[]) null));
        } else {
            // Text by state: demo mode shows the demo text; otherwise finished shows game over,
            // started and paused shows paused, started and running shows nothing, and not started
            // shows the pre-game text.
            mGameStatus.setText("");
            // Show some state information

            // Game over
            if (mGameManager.isGameFinished()) {
                mGameStatus.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.status_bar_overlay_game_over, "status_bar_overlay_game_over", (Object[]) null));
            }
            // Game started
            else if (mGameManager.isGameStarted()) {
                // Paused
                if (mGameManager.isGamePaused()) {
                    mGameStatus.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.status_bar_overlay_game_paused, "status_bar_overlay_game_paused", (Object[]) null));
                }
            } else {
                // Player is pre-game
                mGameStatus.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.status_bar_overlay_pregame, "status_bar_overlay_pregame", (Object[]) null));
            }
        }

        mAnimationSet.start();
    }

    protected void handleException(JoinGameException.Reason reason) {
        // Routes every join failure to the shared alert, with this activity as listener for the
        // alert's action.
        showJoinError(this, this, reason);
    }

    /** The alert for a failed join, on the activity's UI thread; JoinActivity shows the same ones. */
    public static void showJoinError(final Activity activity, final CommonUtils.AlertActionListener listener, JoinGameException.Reason reason) {
        // Duplicate and Unauthorized carry the "Exit game" action, and only Unauthorized is marked
        // end of game. Reasons without a case here show no alert.
        switch (reason) {
            case Duplicate:
                showBlockingErrorAlert(activity, listener, StringTranslator.getInstance(activity).localizedStringForKey(R.string.error, "error", (Object[]) null), StringTranslator.getInstance(activity).localizedStringForKey(R.string.duplicate_join_error_message, "duplicate_join_error_message", (Object[]) null), new Integer[]{Extras.TRY_AGAIN, Extras.CONTACT_ORGANISER_FOR_SUPPORT}, "Exit game", false);
                break;
            case TooManyTeams:
                showBlockingErrorAlert(activity, listener, StringTranslator.getInstance(activity).localizedStringForKey(R.string.error_session_too_many_teams_title, "error_session_too_many_teams_title", (Object[]) null), StringTranslator.getInstance(activity).localizedStringForKey(R.string.error_session_too_many_teams_subtitle, "error_session_too_many_teams_subtitle", (Object[]) null), new Integer[]{Extras.TOO_MANY_TEAMS}, null, false);
                break;
            case Unauthorized:
                showBlockingErrorAlert(activity, listener, StringTranslator.getInstance(activity).localizedStringForKey(R.string.error_session_finished_title, "error_session_finished_title", (Object[]) null), StringTranslator.getInstance(activity).localizedStringForKey(R.string.error_session_finished_subtitle, "error_session_finished_subtitle", (Object[]) null), new Integer[]{Extras.SESSION_FINISHED}, "Exit game", true);
                break;
            case InvalidGMPin:
            case InvalidUserPin:
                showBlockingErrorAlert(activity, listener, StringTranslator.getInstance(activity).localizedStringForKey(R.string.invalid_pin_title, "invalid_pin_title", (Object[]) null), StringTranslator.getInstance(activity).localizedStringForKey(R.string.invalid_pin_message, "invalid_pin_message", (Object[]) null), new Integer[]{Extras.CHECK_PIN, Extras.CONTACT_ORGANISER_FOR_SUPPORT}, null, false);
                break;
        }
    }

    private static void showBlockingErrorAlert(final Activity activity, final CommonUtils.AlertActionListener listener, final String alertTitleTxt, final String alertSubtitleTxt, final Integer[] errorList, final String alertAction, final boolean isEndOfGame) {
        // Posts to the activity's UI thread, so pool threads can call it.
        activity.runOnUiThread(() -> CommonUtils.populateAndShowBlockingAlert(activity, alertTitleTxt, alertSubtitleTxt, errorList, listener, alertAction, isEndOfGame));
    }

    void showBlockingErrorAlert(final Context context, final String alertTitleTxt, final String alertSubtitleTxt, final Integer[] errorList, final String alertAction, final boolean isEndOfGame) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The instance version uses this activity as the action listener, so "Take to
                // system settings" comes back to alertActionListener.
                CommonUtils.populateAndShowBlockingAlert(context, alertTitleTxt, alertSubtitleTxt, errorList, MainMenuActivity.this, alertAction, isEndOfGame);
            }
        });
    }

    @Override
    public void alertActionListener(String action) {
        // "Exit game" leaves the game and also tells the server. "Take to system settings" opens
        // location settings, and onActivityResult re-checks on return.
        switch (action) {
            case "Exit game":
                exitGame(true);
                break;
            case "Take to system settings":
                // SETTINGS_INTENT_RESULT is the code onActivityResult handles on return from
                // location settings.
                startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), SETTINGS_INTENT_RESULT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from location settings with location now on for a real-world map removes the
        // blocking overlay. Otherwise showGPSAlertIfRequired runs again, which shows nothing when
        // the map is not real-world.
        switch (requestCode) {
            case SETTINGS_INTENT_RESULT:
                if (mGameManager.getCurrentGame() != null && mGameManager.getCurrentGame().hasExternalMap()
                        && (mGameManager.getCurrentMapServerId() == null || mGameManager.getCurrentMapServerId() == 0) && isLocationEnabled()) {
                    CommonUtils.dismissOverlay();
                } else {
                    showGPSAlertIfRequired();
                }
                break;
        }
    }

    @Override
    public void alertCallContactSupport() {

        String supportContactNumber = mGameManager.getCurrentGame().getSupportContactNumber();
        PackageManager pm = getPackageManager();

        // Same wording choice as the drawer's support item: call-now text on devices with
        // telephony, and the plain support message on others.
        if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            showContactSupportAlert(StringTranslator.getInstance(this).localizedStringForKey(R.string.contact_support_call_now, "contact_support_call_now", supportContactNumber));
        } else {
            showContactSupportAlert(StringTranslator.getInstance(this).localizedStringForKey(R.string.support_alert_message, "support_alert_message", supportContactNumber));
        }

    }

    public void showContactSupportAlert(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringTranslator.getInstance(this).localizedStringForKey(R.string.contact_support, "contact_support", (Object[]) null));
        builder.setMessage(message);
        // The Call button leads to callSupport, which asks for the calling permission if needed.
        builder.setPositiveButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_call, "button_call", (Object[]) null), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                callSupport();
            }
        });

        builder.setNegativeButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_cancel, "button_cancel", (Object[]) null), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                di.dismiss();
            }
        });
        builder.show();
    }

    public void callSupport() {
        try {
            // A number containing "/" is treated as a link and opened with ACTION_VIEW. Anything
            // else is dialled directly with a "tel:" prefix.
            if (Uri.parse(mGameManager.getCurrentGame().getSupportContactNumber()).toString().contains("/")) { //a link rather than a phone number
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mGameManager.getCurrentGame().getSupportContactNumber())));


            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Android 6 and later needs CALL_PHONE at runtime. The request uses code 101, and
                // onRequestPermissionsResult calls this method again on a grant.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            101);
                    return;
                }
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + mGameManager.getCurrentGame().getSupportContactNumber()));
                startActivity(callIntent);
            } else {

                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + mGameManager.getCurrentGame().getSupportContactNumber()));
                startActivity(callIntent);

            }
        } catch (Exception e) {
            // Any failure to start the intent, for example when no app handles it, is only
            // printed.
            e.printStackTrace();
        }
    }


    public boolean checkRouteData() {
        // Expired routes are cleared first. It returns true only when the route selector modal was
        // put up; checkLocationForNavigationPrompt returns false in every case.
        mGameManager.unsetCurrentRouteIfExpired();
        if (mGameManager.requiresRouteSelection()) {
            return showRouteSelection();
        } else {
            if (checkLocationForNavigationPrompt()) {
                return true;
            }
        }
        return false;
    }

    public boolean showRouteSelection() {
        ArrayList<MapRoute> routes = mGameManager.getCurrentGame().getRoutes();
        ArrayList<MapRoute> activeRoutes = new ArrayList<>();
        for (MapRoute route : routes) {
            if (route.isActive(mGameManager)) {
                activeRoutes.add(route);
            }
        }
        // Zero active routes clears the route, and exactly one is chosen automatically; both
        // return false. Two or more put up the selector modal and return true.
        if (activeRoutes.size() == 0) {
            mGameManager.setCurrentRoute(null);
            return false;
        } else if (activeRoutes.size() == 1) {
            mGameManager.setCurrentRoute(activeRoutes.get(0));
            return false;
        } else {
            RouteSelectorFragment routeSelectorFragment = new RouteSelectorFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.modal_container, routeSelectorFragment, "TAG_ROUTE_SELECTOR").commit();
        }
        return true;
    }

    public void showDirectionsToLocation(String targetTaskName, Location startLocation, uk.co.ixbeza.app.data.db.models.Location targetLocation, boolean continueInDirections) {
        // The start point is parcelled and the target location serialised into the arguments. The
        // new directions modal then replaces whatever is in the modal container.
        RouteDirectionsFragment routeDirectionsFragment = new RouteDirectionsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("startingLocation", startLocation);
        bundle.putSerializable("targetLocation", targetLocation);
        bundle.putBoolean("continuingDirections", continueInDirections);
        bundle.putString("name", targetTaskName);
        routeDirectionsFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.modal_container, routeDirectionsFragment, "TAG_ROUTE_DIRECTIONS").commit();
    }

    public boolean checkLocationForNavigationPrompt() {
        mGameManager.getCurrentGame().isRoutesEnabled();
        return false;
    }

    public void exitGame(boolean userInitiated) {
        // Every outdoor location id is queued and cleared from the store before all geofences are
        // removed.
        for (uk.co.ixbeza.app.data.db.models.Location location : mGameManager.getAllOutdoorLocations()) {
            mGeofenceIdsToRemove.add("" + location.getId());
            mSimpleGeofenceStore.clearGeofence("" + location.getId());
        }

        removeGeofences(true);

        if (userInitiated) {
            // postLeaveResponse reads the player on a pool thread, so it may run after quitGame
            // below. Its NullPointerException catch covers a player that is already gone by then.
            postLeaveResponse();
        }

        if (mGameTimer != null) {
            mGameTimer.cancel();
        }

        if (mGameManager.getCurrentGame() != null) {
            mGameManager.getCurrentGame().shouldFetchStream();
        }
        mGameManager.quitGame();

        removeLocationUpdates();

        // Upload and server-response services are stopped, and the response service's
        // shouldContinue flag is cleared first.
        stopService(new Intent(this, FileUploadTaskService.class));
        ServerResponseTaskService.shouldContinue = false;
        stopService(new Intent(this, ServerResponseTaskService.class));

        // The entry screen opens and this activity finishes, so back does not return to the old
        // game.
        startActivity(new Intent(MainMenuActivity.this, EntryActivity.class));
        finish();

    }

    private void showTaskGroupUnlockedPrompt() {

        // Only one unlocked prompt at a time. The flag is cleared by either button and by cancel.
        if (isShowingUnlockedDialog) {
            return;
        }

        //check that user wants notifications
        if (mGameManager.getCurrentGame().isShowNewTasksNotifications()) {

            // Shows Show Tasks and Not now buttons. Games that hide new-task notifications skip
            // the dialog and open the task list at once.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(StringTranslator.getInstance(this).localizedStringForKey(R.string.alert_task_groups_unlocked_scan_title, "alert_task_groups_unlocked_scan_title", (Object[]) null));
            builder.setPositiveButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_show_tasks, "button_show_tasks", (Object[]) null), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onShowTasks();
                    isShowingUnlockedDialog = false;
                }
            });

            builder.setNegativeButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_not_now, "button_not_now", (Object[]) null), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isShowingUnlockedDialog = false;
                }
            });
            builder.setCancelable(true);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isShowingUnlockedDialog = false;
                }
            });
            isShowingUnlockedDialog = true;
            builder.show();

        } else {
            //got curent game but user doesnt want alerts
            onShowTasks();
        }
    }

    private void createAppropriateNavDrawerIcon() {
        // The nav icon must be an AppCompatImageButton, since it is cast without a check. The
        // first drawable seen is kept as the original, so each redraw starts from the plain icon
        // and badges do not stack.
        final View toolbarNavigationIcon = getToolbarNavigationIcon(mToolbar);

        if (originalNavigationDraw[0] == null)
            originalNavigationDraw[0] = ((AppCompatImageButton) toolbarNavigationIcon).getDrawable();
        navigationDraw[0] = ((AppCompatImageButton) toolbarNavigationIcon).getDrawable();

        // On light theme colours the icon is tinted black with MULTIPLY and the status and timer
        // text turn black. Dark themes keep their default colours.
        if (!CommonUtils.isColorDark(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()))) {
            if (navigationDraw[0] != null) {
                navigationDraw[0].setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
            }
            mGameStatus.setTextColor(getResources().getColor(R.color.black));
            mTimerText.setTextColor(getResources().getColor(R.color.black));
        }

        if (navigationDraw[0] != null) {
            ((AppCompatImageButton) toolbarNavigationIcon).setImageDrawable(originalNavigationDraw[0]);

            // The task count is read off the main thread. The badge is then applied on the icon's
            // own view thread. Admin players never get a badge.
            new Thread(() -> {
                int taskCountForMap = TaskManager.getTaskCountForMap(getApplicationContext(), mGameManager.getCurrentMapServerId());
                toolbarNavigationIcon.post(() -> {
                    // overlay a red badge on the nav icon while there are tasks
                    if (taskCountForMap > 0 && !mGameManager.getCurrentPlayer().isAdmin()) {
                        Drawable[] layers = new Drawable[2];
                        layers[0] = originalNavigationDraw[0];
                        layers[1] = getResources().getDrawable(R.drawable.red_circle);
                        LayerDrawable layerDrawable = new LayerDrawable(layers);
                        // The red circle sits 40 px in from the left and 40 px up from the bottom,
                        // in the top-right corner. On Android M and later it is set to 20x20 px.
                        layerDrawable.setLayerInset(1, 40, 0, 0, 40);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            layerDrawable.setLayerSize(1, 20, 20);
                        }
                        ((AppCompatImageButton) toolbarNavigationIcon).setImageDrawable(layerDrawable);
                    }
                });

            }).start();

        }

    }


	/**
	 * commitAllowingStateLoss lets broadcasts and coachmark callbacks open the task list even
	 * after the state was saved. The cost is that such a switch can be lost if the activity is
	 * then recreated.
	 */
	public void loadTasks() {

		// load task-list fragment, to show task-groups
        taskGroupsFragment = (TaskGroupsFragment) getSupportFragmentManager().findFragmentByTag("TAG_TASK_GROUPS");
        if (taskGroupsFragment == null) {
            taskGroupsFragment = new TaskGroupsFragment();
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.mainContent, taskGroupsFragment, "TAG_TASK_GROUPS");
            gameMapFragment = (GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
            messageListFragment = (MessageListFragment) getSupportFragmentManager().findFragmentByTag("TAG_MESSAGING");
            leaderboardFragment = (LeaderboardFragment) getSupportFragmentManager().findFragmentByTag("TAG_SCOREBOARD");
            collectablesFragment = (CollectablesFragment) getSupportFragmentManager().findFragmentByTag("TAG_COLLECTABLES");
            photoWallFragment = (PhotoWallFragment) getSupportFragmentManager().findFragmentByTag("TAG_PHOTO_WALL");
            donationsFragment = (DonationsFragment) getSupportFragmentManager().findFragmentByTag("TAG_DONATIONS");
            settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("TAG_SETTINGS");
            gmActionsFragment = (GMActionsFragment) getSupportFragmentManager().findFragmentByTag("TAG_GM_ACTIONS");
            if(gameMapFragment != null) {
                transaction.hide(gameMapFragment);
            }
            if(messageListFragment != null) {
                transaction.hide(messageListFragment);
            }
            if(leaderboardFragment != null) {
                transaction.hide(leaderboardFragment);
            }
            if(collectablesFragment != null) {
                transaction.hide(collectablesFragment);
            }
            if(photoWallFragment != null) {
                transaction.hide(photoWallFragment);
            }
            if(donationsFragment != null) {
                transaction.hide(donationsFragment);
            }
            if(settingsFragment != null) {
                transaction.hide(settingsFragment);
            }
            if(gmActionsFragment != null) {
                transaction.hide(gmActionsFragment);
            }
            transaction.show(taskGroupsFragment);

            // The transaction is asynchronous, so a newly created task list is attached only after
            // this method returns.
            transaction.commitAllowingStateLoss();
		} else { // it already exists
            gameMapFragment = (GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
            messageListFragment = (MessageListFragment) getSupportFragmentManager().findFragmentByTag("TAG_MESSAGING");
            leaderboardFragment = (LeaderboardFragment) getSupportFragmentManager().findFragmentByTag("TAG_SCOREBOARD");
            collectablesFragment = (CollectablesFragment) getSupportFragmentManager().findFragmentByTag("TAG_COLLECTABLES");
            photoWallFragment = (PhotoWallFragment) getSupportFragmentManager().findFragmentByTag("TAG_PHOTO_WALL");
            donationsFragment = (DonationsFragment) getSupportFragmentManager().findFragmentByTag("TAG_DONATIONS");
            settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("TAG_SETTINGS");
            gmActionsFragment = (GMActionsFragment) getSupportFragmentManager().findFragmentByTag("TAG_GM_ACTIONS");
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if(gameMapFragment != null) {
                transaction.hide(gameMapFragment);
            }
            if(messageListFragment != null) {
                transaction.hide(messageListFragment);
            }
            if(leaderboardFragment != null) {
                transaction.hide(leaderboardFragment);
            }
            if(collectablesFragment != null) {
                transaction.hide(collectablesFragment);
            }
            if(photoWallFragment != null) {
                transaction.hide(photoWallFragment);
            }
            if(donationsFragment != null) {
                transaction.hide(donationsFragment);
            }
            if(settingsFragment != null) {
                transaction.hide(settingsFragment);
            }
            if(gmActionsFragment != null) {
                transaction.hide(gmActionsFragment);
            }
            transaction.show(taskGroupsFragment);
			transaction.commitAllowingStateLoss();
		}
	}

	public void loadMap() {

		// load map fragment
        gameMapFragment = (GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
        // A new map fragment gets FRAGMENT_ACTION "init" in its arguments. An existing one has
        // initMap() called again before it is shown.
        if (gameMapFragment == null) {
            gameMapFragment = new GameMapFragment();
            Bundle args = new Bundle();
            args.putString("FRAGMENT_ACTION", "init");
            gameMapFragment.setArguments(args);

            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.add(R.id.mainContent, gameMapFragment, "TAG_MAP_FRAGMENT");
            messageListFragment = (MessageListFragment) getSupportFragmentManager().findFragmentByTag("TAG_MESSAGING");
            taskGroupsFragment = (TaskGroupsFragment) getSupportFragmentManager().findFragmentByTag("TAG_TASK_GROUPS");
            leaderboardFragment = (LeaderboardFragment) getSupportFragmentManager().findFragmentByTag("TAG_SCOREBOARD");
            collectablesFragment = (CollectablesFragment) getSupportFragmentManager().findFragmentByTag("TAG_COLLECTABLES");
            photoWallFragment = (PhotoWallFragment) getSupportFragmentManager().findFragmentByTag("TAG_PHOTO_WALL");
            donationsFragment = (DonationsFragment) getSupportFragmentManager().findFragmentByTag("TAG_DONATIONS");
            settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("TAG_SETTINGS");
            gmActionsFragment = (GMActionsFragment) getSupportFragmentManager().findFragmentByTag("TAG_GM_ACTIONS");
            if(messageListFragment != null) {
                transaction.hide(messageListFragment);
            }
            if(taskGroupsFragment != null) {
                transaction.hide(taskGroupsFragment);
            }
            if(leaderboardFragment != null) {
                transaction.hide(leaderboardFragment);
            }
            if(collectablesFragment != null) {
                transaction.hide(collectablesFragment);
            }
            if(photoWallFragment != null) {
                transaction.hide(photoWallFragment);
            }
            if(donationsFragment != null) {
                transaction.hide(donationsFragment);
            }
            if(settingsFragment != null) {
                transaction.hide(settingsFragment);
            }
            if(gmActionsFragment != null) {
                transaction.hide(gmActionsFragment);
            }
            transaction.show(gameMapFragment);

            transaction.commitAllowingStateLoss();
		} else {
            messageListFragment = (MessageListFragment) getSupportFragmentManager().findFragmentByTag("TAG_MESSAGING");
            taskGroupsFragment = (TaskGroupsFragment) getSupportFragmentManager().findFragmentByTag("TAG_TASK_GROUPS");
            leaderboardFragment = (LeaderboardFragment) getSupportFragmentManager().findFragmentByTag("TAG_SCOREBOARD");
            collectablesFragment = (CollectablesFragment) getSupportFragmentManager().findFragmentByTag("TAG_COLLECTABLES");
            photoWallFragment = (PhotoWallFragment) getSupportFragmentManager().findFragmentByTag("TAG_PHOTO_WALL");
            donationsFragment = (DonationsFragment) getSupportFragmentManager().findFragmentByTag("TAG_DONATIONS");
            settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("TAG_SETTINGS");
            gmActionsFragment = (GMActionsFragment) getSupportFragmentManager().findFragmentByTag("TAG_GM_ACTIONS");
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if(messageListFragment != null) {
                transaction.hide(messageListFragment);
            }
            if(taskGroupsFragment != null) {
                transaction.hide(taskGroupsFragment);
            }
            if(leaderboardFragment != null) {
                transaction.hide(leaderboardFragment);
            }
            if(collectablesFragment != null) {
                transaction.hide(collectablesFragment);
            }
            if(photoWallFragment != null) {
                transaction.hide(photoWallFragment);
            }
            if(donationsFragment != null) {
                transaction.hide(donationsFragment);
            }
            if(settingsFragment != null) {
                transaction.hide(settingsFragment);
            }
            if(gmActionsFragment != null) {
                transaction.hide(gmActionsFragment);
            }
            gameMapFragment.initMap();
            transaction.show(gameMapFragment);
			transaction.commitAllowingStateLoss();
		}
		// commitAllowingStateLoss is asynchronous, so for a newly created map fragment this call
		// runs before the fragment has been attached.
		gameMapFragment.visibleToUser();
	}

	public void loadSettings() {

		// load settings fragment
        settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("TAG_SETTINGS");
		// Uses a plain commit, unlike loadTasks and loadMap, so calling it after
		// onSaveInstanceState throws.
		if (settingsFragment == null) {
            settingsFragment = new SettingsFragment();
			final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			transaction.add(R.id.mainContent, settingsFragment, "TAG_SETTINGS");

            gameMapFragment = (GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
            taskGroupsFragment = (TaskGroupsFragment) getSupportFragmentManager().findFragmentByTag("TAG_TASK_GROUPS");
            messageListFragment = (MessageListFragment) getSupportFragmentManager().findFragmentByTag("TAG_MESSAGING");
            leaderboardFragment = (LeaderboardFragment) getSupportFragmentManager().findFragmentByTag("TAG_SCOREBOARD");
            collectablesFragment = (CollectablesFragment) getSupportFragmentManager().findFragmentByTag("TAG_COLLECTABLES");
            photoWallFragment = (PhotoWallFragment) getSupportFragmentManager().findFragmentByTag("TAG_PHOTO_WALL");
            donationsFragment = (DonationsFragment) getSupportFragmentManager().findFragmentByTag("TAG_DONATIONS");
            gmActionsFragment = (GMActionsFragment) getSupportFragmentManager().findFragmentByTag("TAG_GM_ACTIONS");
            if(gameMapFragment != null) {
                transaction.hide(gameMapFragment);
            }
            if(taskGroupsFragment != null) {
                transaction.hide(taskGroupsFragment);
            }
            if(messageListFragment != null) {
                transaction.hide(messageListFragment);
            }
            if(collectablesFragment != null) {
                transaction.hide(collectablesFragment);
            }
            if(photoWallFragment != null) {
                transaction.hide(photoWallFragment);
            }
            if(donationsFragment != null) {
                transaction.hide(donationsFragment);
            }
            if(leaderboardFragment != null) {
                transaction.hide(leaderboardFragment);
            }
            if(gmActionsFragment != null) {
                transaction.hide(gmActionsFragment);
            }
            transaction.show(settingsFragment);

			transaction.commit();
		} else { // it already exists

            gameMapFragment = (GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
            taskGroupsFragment = (TaskGroupsFragment) getSupportFragmentManager().findFragmentByTag("TAG_TASK_GROUPS");
            messageListFragment = (MessageListFragment) getSupportFragmentManager().findFragmentByTag("TAG_MESSAGING");
            leaderboardFragment = (LeaderboardFragment) getSupportFragmentManager().findFragmentByTag("TAG_SCOREBOARD");
            collectablesFragment = (CollectablesFragment) getSupportFragmentManager().findFragmentByTag("TAG_COLLECTABLES");
            photoWallFragment = (PhotoWallFragment) getSupportFragmentManager().findFragmentByTag("TAG_PHOTO_WALL");
            donationsFragment = (DonationsFragment) getSupportFragmentManager().findFragmentByTag("TAG_DONATIONS");
            gmActionsFragment = (GMActionsFragment) getSupportFragmentManager().findFragmentByTag("TAG_GM_ACTIONS");
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if(gameMapFragment != null) {
                transaction.hide(gameMapFragment);
            }
            if(taskGroupsFragment != null) {
                transaction.hide(taskGroupsFragment);
            }
            if(messageListFragment != null) {
                transaction.hide(messageListFragment);
            }
            if(collectablesFragment != null) {
                transaction.hide(collectablesFragment);
            }
            if(photoWallFragment != null) {
                transaction.hide(photoWallFragment);
            }
            if(donationsFragment != null) {
                transaction.hide(donationsFragment);
            }
            if(leaderboardFragment != null) {
                transaction.hide(leaderboardFragment);
            }
            if(gmActionsFragment != null) {
                transaction.hide(gmActionsFragment);
            }
            transaction.show(settingsFragment);

			transaction.commit();
		}
	}

	public void openCollectables() {
		// Same collectables switch as the drawer case, but without the phone-only check, so it
		// also works on tablets.
		collectablesFragment = (CollectablesFragment) getSupportFragmentManager().findFragmentByTag("TAG_COLLECTABLES");
		FragmentTransaction transaction;
		if (collectablesFragment == null) {
			collectablesFragment = new CollectablesFragment();
			transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.mainContent, collectablesFragment, "TAG_COLLECTABLES");

			gameMapFragment = (GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
			taskGroupsFragment = (TaskGroupsFragment) getSupportFragmentManager().findFragmentByTag("TAG_TASK_GROUPS");
			messageListFragment = (MessageListFragment) getSupportFragmentManager().findFragmentByTag("TAG_MESSAGING");
			leaderboardFragment = (LeaderboardFragment) getSupportFragmentManager().findFragmentByTag(
					"TAG_SCOREBOARD");
			photoWallFragment = (PhotoWallFragment) getSupportFragmentManager().findFragmentByTag("TAG_PHOTO_WALL");
			donationsFragment = (DonationsFragment) getSupportFragmentManager().findFragmentByTag("TAG_DONATIONS");
			settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("TAG_SETTINGS");
			gmActionsFragment = (GMActionsFragment) getSupportFragmentManager().findFragmentByTag("TAG_GM_ACTIONS");

			if (gameMapFragment != null) {
				transaction.hide(gameMapFragment);
			}
			if (taskGroupsFragment != null) {
				transaction.hide(taskGroupsFragment);
			}
			if (messageListFragment != null) {
				transaction.hide(messageListFragment);
			}
			if (photoWallFragment != null) {
				transaction.hide(photoWallFragment);
			}
			if (leaderboardFragment != null) {
				transaction.hide(leaderboardFragment);
			}
			if (donationsFragment != null) {
				transaction.hide(donationsFragment);
			}
			if (settingsFragment != null) {
				transaction.hide(settingsFragment);
			}
			if (gmActionsFragment != null) {
				transaction.hide(gmActionsFragment);
			}

			transaction.show(collectablesFragment);

			transaction.commit();
		} else {
			gameMapFragment = (GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
			taskGroupsFragment = (TaskGroupsFragment) getSupportFragmentManager().findFragmentByTag("TAG_TASK_GROUPS");
			messageListFragment = (MessageListFragment) getSupportFragmentManager().findFragmentByTag("TAG_MESSAGING");
			leaderboardFragment = (LeaderboardFragment) getSupportFragmentManager().findFragmentByTag(
					"TAG_SCOREBOARD");
			photoWallFragment = (PhotoWallFragment) getSupportFragmentManager().findFragmentByTag("TAG_PHOTO_WALL");
			donationsFragment = (DonationsFragment) getSupportFragmentManager().findFragmentByTag("TAG_DONATIONS");
			settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("TAG_SETTINGS");
			gmActionsFragment = (GMActionsFragment) getSupportFragmentManager().findFragmentByTag("TAG_GM_ACTIONS");

			transaction = getSupportFragmentManager().beginTransaction();
			if (gameMapFragment != null) {
				transaction.hide(gameMapFragment);
			}
			if (taskGroupsFragment != null) {
				transaction.hide(taskGroupsFragment);
			}
			if (messageListFragment != null) {
				transaction.hide(messageListFragment);
			}
			if (leaderboardFragment != null) {
				transaction.hide(leaderboardFragment);
			}
			if (photoWallFragment != null) {
				transaction.hide(photoWallFragment);
			}
			if (donationsFragment != null) {
				transaction.hide(donationsFragment);
			}
			if (settingsFragment != null) {
				transaction.hide(settingsFragment);
			}
			if (gmActionsFragment != null) {
				transaction.hide(gmActionsFragment);
			}
			transaction.show(collectablesFragment);
			transaction.commit();
		}
	}

	public void reloadTaskList() {
		// Uses the field as last assigned. Nothing is redrawn until a task list has been created.
		if (taskGroupsFragment != null) {
			taskGroupsFragment.redrawTasks();
		}
	}

	public void refreshMaps() {
		GameMapFragment gameMapFragment =
				(GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");

		// The licensee map is refreshed on its own when present, whatever the current map is.
		LicenseeMapFragment licenseeMapFragment =
				(LicenseeMapFragment) getSupportFragmentManager().findFragmentByTag("LICENSEE_MAP");
		if(licenseeMapFragment != null) {
			licenseeMapFragment.refreshMap();
		}
		if (gameMapFragment != null) {
			gameMapFragment.setupPins();
			gameMapFragment.updateTaskGroupMarkers();
			// Non-zero map ids are indoor or custom maps, so the location, map type and team pin
			// controls are hidden. The map fragment's view must exist for these lookups.
			if (mGameManager.getCurrentMapServerId() != null && mGameManager.getCurrentMapServerId() != 0) {
				gameMapFragment.getView().findViewById(R.id.btnGoToMyLocation).setVisibility(View.GONE);
				gameMapFragment.getView().findViewById(R.id.mapTypeToggle).setVisibility(View.GONE);
				gameMapFragment.getView().findViewById(R.id.teamPinToggle).setVisibility(View.GONE);
			} else {
				gameMapFragment.getView().findViewById(R.id.btnGoToMyLocation).setVisibility(View.VISIBLE);
				gameMapFragment.getView().findViewById(R.id.mapTypeToggle).setVisibility(View.VISIBLE);
				if(mGameManager.getCurrentGame().isTeamLocations()) {
					gameMapFragment.getView().findViewById(R.id.teamPinToggle).setVisibility(View.VISIBLE);
				} else {
					gameMapFragment.getView().findViewById(R.id.teamPinToggle).setVisibility(View.GONE);
				}
				
				//Show dialog asking to turn on GPS if needed
				showGPSAlertIfRequired();
				requestLocationAndSetGeofencesIfRequired();
			}
			gameMapFragment.updateUnlockedMapsList();
		}
		mNavigationDrawerFragment.refresh();
	}

	public void refreshMapLocation() {
		GameMapFragment gameMapFragment =
				(GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");

		if (gameMapFragment != null) {
			// Does nothing until the map fragment has been added.
			gameMapFragment.configureMap(true);
		}
	}

	public void refreshUnlockView() {
		GameMapFragment gameMapFragment =
				(GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
		if (gameMapFragment != null) {
			gameMapFragment.updateUnlockNextViews();
		}
	}

	private void setupGameTimer() {

		Game game = mGameManager.getCurrentGame();

		// INVISIBLE keeps the timer's space in the toolbar layout, unlike GONE.
		if (game.shouldShowTimer()) {
			mTimerText.setVisibility(View.VISIBLE);
		} else {
			mTimerText.setVisibility(View.INVISIBLE);
		}
		String startTimeString = game.getStart();

		Log.i(TAG, "Game start time: " + startTimeString);
		String finishTimeString = game.getFinish();
		Log.i(TAG, "Game finish time: " + finishTimeString);

		// Both strings must parse to dates, since start and finish are dereferenced below.
		Date start = CommonUtils.stringToDate(startTimeString);
		Date finish = CommonUtils.stringToDate(finishTimeString);
		Date now = Calendar.getInstance().getTime();

		long nowMillis = now.getTime();

		// Normal case: the time left until finish. For example, finish at 12:00 and now 11:15 give
		// 45 minutes.
		long gameDuration = finish.getTime() - nowMillis;

		if (!TextUtils.isEmpty(mGameManager.getRollingGameStartTime())) {
			//Rolling game, so we need to adjust the finishing time 
			long startTimeMillis = start.getTime();
			// Rolling games count from the game start plus the play duration. For example, start
			// 10:00, 90 minutes and now 10:30 give 60 minutes.
			gameDuration = (startTimeMillis + TimeUnit.MINUTES.toMillis(game.getGamePlayDurationMinutes())) - nowMillis;
		}

		// Before the start, the full span is shown instead. For example, start 10:00, finish 12:00
		// and now 09:30 give 2 hours, shown as 02:00:00 until the countdown begins at 10:00.
		if (start.getTime() > nowMillis) {
			//Game hasn't started yet!
			gameDuration = finish.getTime() - start.getTime();
		}

		if (mGameTimer != null) {
			mGameTimer.cancel();
		}

		// Ticks every 1000 ms over the computed duration. Scheduled messages are handed to this
		// activity through sendScheduledMessage.
		mGameTimer = new GameTimer(this, gameDuration, 1000L, mTimerText, game.getScheduledMessages(), this);

		// Splits the duration into hours, minutes and seconds. For example, 9,045,000 ms is 2 h,
		// leaving 1,845,000 ms, which is 30 min and 45 s, shown as "02:30:45".
		long remainingHours = TimeUnit.MILLISECONDS.toHours(gameDuration);
		long remainingMinutes = TimeUnit.MILLISECONDS.toMinutes(gameDuration - TimeUnit.HOURS.toMillis(remainingHours));
		long remainingSeconds = TimeUnit.MILLISECONDS.toSeconds(gameDuration - TimeUnit.HOURS.toMillis(remainingHours) - TimeUnit.MINUTES.toMillis(remainingMinutes));

		// A finish time already past shows zeros, expires the time-limited task groups and
		// broadcasts GAME_FINISHED. The return skips the final overlay refresh.
		if (finish.getTime() < nowMillis) {

			mTimerText.setText("00:00:00");
			TaskGroupManager.expireRelevantTaskGroupsForTimeRemaining(this, 0);
			//Game is finished
			Intent intent = new Intent("uk.co.ixbeza.app.GAME_FINISHED");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			return;

		} else {
			mTimerText.setText(String.format("%02d:%02d:%02d", remainingHours, remainingMinutes, remainingSeconds));

			//Schedule timer to start counting down when game actually starts
			long millisToStartTime = start.getTime() - nowMillis;
			// The countdown starts at the real start time. The runnable marks the game started,
			// plays the whistle and refreshes the overlay then.
			if (millisToStartTime > 0) {
				//Game hasn't started yet
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						//Start timer!
						mGameTimer.start();
						mGameManager.setGameStarted(true);
						mGameManager.setGameFinished(false);
						mGameManager.playWhistleSound();
						try {
							setTitleMessageForCurrentState();
						} catch (NullPointerException e) {
							Log.e(TAG, "Couldn't set the title for the game state");
						}
					}
				}, millisToStartTime);
			} else {
				mGameTimer.start();
				// Only the first start after a game begins flips the flags and plays the whistle.
				// Later rebuilds find the game already started and only restart the countdown.
				if(!mGameManager.isGameStarted()){
					mGameManager.setGameFinished(false);
					mGameManager.setGameStarted(true);
					mGameManager.playWhistleSound();
					try {
						setTitleMessageForCurrentState();
					} catch (NullPointerException e) {
						Log.e(TAG, "Couldn't set the title for the game state");
					}
				}

			}
		}
		setTitleMessageForCurrentState();
	}

	/**
	 * A new message list shows only filtered entries. On phones, replace removes every fragment in
	 * mainContent, including the hidden map and task list, so later screen switches create new
	 * instances. Tablets use the side panel.
	 */
	public void loadScoreTasks() {
		MessageListFragment messageListFragment = new MessageListFragment();
		messageListFragment.setShowFilteredOnly(true);
		if (CommonUtils.isPhone(this)) {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.mainContent, messageListFragment, "TAG_MESSAGING")
					.commit();
			// Closed through the drawer fragment's own layout reference.
			mNavigationDrawerFragment.drawerLayout.closeDrawer(Gravity.START);
		} else {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.sidePanelContent, messageListFragment, "TAG_MESSAGING")
					.commit();
		}
	}

	public void closeNavigationDrawer() {
		// Closed through the drawer fragment's layout, not this activity's drawerLayout field.
		mNavigationDrawerFragment.drawerLayout.closeDrawer(Gravity.START);
	}

	public void refreshNavigationDrawer() {
		// Redraws the drawer items, for example their counts, without changing the selected
		// screen.
		mNavigationDrawerFragment.refresh();
	}

	public static View getToolbarNavigationIcon(Toolbar toolbar) {
		//check if contentDescription previously was set
		boolean hadContentDescription = !TextUtils.isEmpty(toolbar.getNavigationContentDescription());
		String contentDescription = !hadContentDescription ? "navigationIcon" :
				(String) toolbar.getNavigationContentDescription();
		toolbar.setNavigationContentDescription(contentDescription);
		ArrayList<View> potentialViews = new ArrayList<View>();
		//find the view based on it's content description, set programatically or with android:contentDescription
		toolbar.findViewsWithText(potentialViews, contentDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		//Nav icon is always instantiated at this point because calling setNavigationContentDescription ensures its existence
		View navIcon = null;
		// The first view with the matching content description is taken. Null is returned if none
		// is found.
		if (potentialViews.size() > 0) {
			navIcon = potentialViews.get(0);
		}
		//Clear content description if not previously present
		if (!hadContentDescription) {
			toolbar.setNavigationContentDescription(null);
		}
		return navIcon;
	}

	private void startNewGameDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.already_in_game_message));
		// Joining the linked game clears GAME_LOADED with a synchronous commit, quits the current
		// game and opens AccessActivity. This activity is not finished here.
		builder.setPositiveButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.already_in_game_join,"already_in_game_join",(Object[]) null), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				editor.putBoolean("GAME_LOADED", false);
				editor.commit();

				mGameManager.quitGame();

				Intent intent = new Intent(MainMenuActivity.this, AccessActivity.class);
				startActivity(intent);
			}
		});
		builder.setNegativeButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_continue,"button_continue",(Object[]) null), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				dialog.dismiss();
			}
		});
		AlertDialog alert11 = builder.create();
		alert11.show();
	}

	private void showLiveTaskDialog() {

		// No prompt is needed when the task groups screen is already showing (screens are hidden,
		// not removed, so the one last added to the main content may be hidden).
		boolean isTaskVisible = getSupportFragmentManager().findFragmentByTag("TAG_TASK_GROUPS") instanceof TaskGroupsFragment && getSupportFragmentManager().findFragmentByTag("TAG_TASK_GROUPS").isVisible();

		// Lookahead means the session data is still being fetched, so the check waits 2 s. At run
		// time it re-checks the session and builds the dialog only for Asked. Every other outcome
		// clears presentingLiveTask.
		if( !presentingLiveTask && !isTaskVisible ) {
			presentingLiveTask = true;
			//No current live task request being responded to - so show a dialog querying user
			long delay = mRealtimeSessionManager != null && mRealtimeSessionManager.lookahead ? 2000L : 0L;

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mRealtimeSessionManager != null && mRealtimeSessionManager.getCurrentRealtimeTask() != null) {
						if (mRealtimeSessionManager.getCurrentRealtimeTask().getTask() != null
								&& mRealtimeSessionManager.getSessionStatus() == RealtimeSessionManager.TaskSession.TaskSessionAsked) {
							liveTaskAlertDialog = new AlertDialog.Builder(MainMenuActivity.this)
									.setTitle(StringTranslator.getInstance(MainMenuActivity.this).localizedStringForKey(R.string.single_notification_title, "single_notification_title", (Object[]) null))
									.setMessage(StringTranslator.getInstance(MainMenuActivity.this).localizedStringForKey(R.string.start_live_task_message, "start_live_task_message", (Object[]) null))
									.setPositiveButton(StringTranslator.getInstance(MainMenuActivity.this).localizedStringForKey(R.string.start_live_task, "start_live_task", (Object[]) null),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// Starting the live task replaces mainContent with a
													// new task list flagged showLiveTask. replace also
													// removes the hidden map and other screens.
													Fragment f = new TaskGroupsFragment();
													Bundle args = new Bundle();
													args.putBoolean("showLiveTask", true);
													f.setArguments(args);
													getSupportFragmentManager()
															.beginTransaction()
															.replace(R.id.mainContent, f, "TAG_TASK_GROUPS")
															.commit();
													dialog.dismiss();

												}
											})
									.setNegativeButton(StringTranslator.getInstance(MainMenuActivity.this).localizedStringForKey(R.string.button_not_now, "button_not_now", (Object[]) null),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											}).create();
							liveTaskAlertDialog.show();
							// The listener is added after show. It still resets presentingLiveTask
							// on any dismissal, including one made by dismissLiveTaskDialog.
							liveTaskAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									presentingLiveTask = false;
								}
							});
						} else {
							presentingLiveTask = false;
						}
					} else {
						presentingLiveTask = false;
					}
				}
			}, delay);

		}
	}

    private void dismissLiveTaskDialog() {
        // Dismissing fires the listener set in showLiveTaskDialog, which clears
        // presentingLiveTask.
        if (liveTaskAlertDialog != null) {
            liveTaskAlertDialog.dismiss();
        }
    }

    public void dismissTaskCodeDisplay() {
        // The code screens are hidden, not removed, so presentCheckpointForTask finds and reuses
        // them next time.
        if (taskCodeFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(taskCodeFragment);
            ft.commit();
        }
    }

    public void dismissTaskCodeEntryDisplay() {
        if (taskCodeEntryFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(taskCodeEntryFragment);
            ft.commit();
        }
    }

    public void dismissTribeCodeDisplay() {
        if (tribeCodeFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(tribeCodeFragment);
            ft.commit();
        }
    }

    public void didEnterCodeForTask(Task task) {
        // Hides the entry screen and presents the task with the checkpoint turned off, so the code
        // is not asked for twice.
        if (taskCodeEntryFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(taskCodeEntryFragment);
            ft.commit();
        }
        presentTask(task, false);
    }

    public void dismissCollectableModal() {
        // Hides the collectables screen fragment, the same one that collectablesDismiss hides.
        if (collectablesFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(collectablesFragment);
            ft.commit();
        }
    }

    public void didContinueForTask(Task task) {
        // The captain has shown the code and continues. The task opens with the checkpoint turned
        // off.
        if (taskCodeFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(taskCodeFragment);
            ft.commit();
        }
        presentTask(task, false);
    }

    /**
     * Marks every step of the skipped task as completed and completes its task group
     * when the group's completion rule is met.
     */
    public void didSkipTask(Task task) {
        // Hides the entry screen before the task is marked done.
        if (taskCodeEntryFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(taskCodeEntryFragment);
            ft.commit();
        }

        // Each step is marked completed and saved through the manager, so the group checks below
        // see the task as done.
        for (Step step : task.getSteps()) {
            step.setCompleted(true);
            mGameManager.updateStep(step);
        }

        TaskGroup taskGroup = task.getTaskGroup();
        boolean groupComplete = false;
        if (taskGroup.getChoiceOfQuestions()) {
            // a choice group is complete once any step of any of its tasks is completed
            for (Task groupTask : taskGroup.getTasks()) {
                for (Step step : groupTask.getSteps()) {
                    if (step.isCompleted()) {
                        groupComplete = true;
                        break;
                    }
                }
            }
        } else {
            // otherwise every task needs its last step completed
            groupComplete = true;
            // For example, a group of two tasks where the other task's last step is still open
            // stays incomplete after this skip.
            for (Task groupTask : taskGroup.getTasks()) {
                int lastStepIndex = groupTask.getSteps().size() -1;
                if (!groupTask.getSteps().get(lastStepIndex).isCompleted()) {
                    groupComplete = false;
                }
            }
        }

        // A complete group is saved, then TASK_GROUP_ACTIVATED makes the receiver redraw tasks,
        // recompute geofences and refresh the maps.
        if (groupComplete) {
            taskGroup.setComplete(true);
            mGameManager.updateTaskGroup(taskGroup);
        }

        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
    }

    /**
     * Hides the collectables picker.
     */
    public void collectablesDismiss(){
        if (collectablesFragment != null) {
            // Hides without removing, so the picker keeps its instance for the next
            // showCollectablePickerForTaskGroup.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(collectablesFragment);
            transaction.commit();
        }
    }

    public void showCollectablePickerForTaskGroup(TaskGroup taskGroup) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Unlike the drawer path, no other screen is hidden here, so the picker is drawn over the
        // current screen in mainContent.
        collectablesFragment = (CollectablesFragment) fragmentManager.findFragmentByTag("TAG_COLLECTABLES");
        if (collectablesFragment == null) {
            collectablesFragment = new CollectablesFragment();

            Bundle data = new Bundle();
            data.putInt("tgServerID", taskGroup.getServerId());
            collectablesFragment.setArguments(data);

            FragmentTransaction ft = fragmentManager.beginTransaction();

            ft.add(R.id.mainContent, collectablesFragment, "TAG_COLLECTABLES");
            ft.show(collectablesFragment);
            ft.commit();
        } else {
            Bundle data = new Bundle();
            data.putInt("tgServerID", taskGroup.getServerId());
            collectablesFragment.setArguments(data);

            FragmentTransaction ft = fragmentManager.beginTransaction();

            ft.show(collectablesFragment);
            ft.commit();
        }

    }


    public void collectablesDidComplete(TaskGroup taskGroup, boolean didSucceed){

        // The picker is hidden first. The result modal then says whether the chosen items unlocked
        // the group.
        if (collectablesFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(collectablesFragment);
            transaction.commit();
        }

        if (didSucceed) {
            showSuccessModalForTaskGroup(taskGroup);
        } else {
            showIncorrectModalForTaskGroup(taskGroup);
        }

    }

    public void showSuccessModalForTaskGroup(TaskGroup taskGroup) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Reuses one modal instance under TAG_COLLECTABLE_MODAL, giving it the group id and the
        // unlock-success type.
        collectableModalFragment = (CollectableModalFragment) fragmentManager.findFragmentByTag("TAG_COLLECTABLE_MODAL");

        CollectableModalFragment.CollectableModalType type = CollectableModalFragment.CollectableModalType.CollectableModalTypeUnlockSuccess;

        if (collectableModalFragment == null) {

            collectableModalFragment = new CollectableModalFragment();

            Bundle data = new Bundle();
            data.putInt("tgServerID", taskGroup.getServerId());
            data.putSerializable("collectableModalType", type);
            collectableModalFragment.setArguments(data);

            FragmentTransaction ft = fragmentManager.beginTransaction();

            ft.add(R.id.modal_container, collectableModalFragment, "TAG_COLLECTABLE_MODAL");
            ft.show(collectableModalFragment);
            ft.commit();
        } else {
            Bundle data = new Bundle();
            data.putInt("tgServerID", taskGroup.getServerId());
            data.putSerializable("collectableModalType", type);
            collectableModalFragment.setArguments(data);

            FragmentTransaction ft = fragmentManager.beginTransaction();

            ft.show(collectableModalFragment);
            ft.commit();
        }

    }

    public void showIncorrectModalForTaskGroup(TaskGroup taskGroup) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Same modal as the success path, with the unlock-failed type.
        collectableModalFragment = (CollectableModalFragment) fragmentManager.findFragmentByTag("TAG_COLLECTABLE_MODAL");

        CollectableModalFragment.CollectableModalType type = CollectableModalFragment.CollectableModalType.CollectableModalTypeUnlockFailed;

        if (collectableModalFragment == null) {

            collectableModalFragment = new CollectableModalFragment();

            Bundle data = new Bundle();
            data.putInt("tgServerID", taskGroup.getServerId());
            data.putSerializable("collectableModalType", type);
            collectableModalFragment.setArguments(data);

            FragmentTransaction ft = fragmentManager.beginTransaction();

            ft.add(R.id.modal_container, collectableModalFragment, "TAG_COLLECTABLE_MODAL");
            ft.show(collectableModalFragment);
            ft.commit();
        } else {
            Bundle data = new Bundle();
            data.putInt("tgServerID", taskGroup.getServerId());
            data.putSerializable("collectableModalType", type);
            collectableModalFragment.setArguments(data);

            FragmentTransaction ft = fragmentManager.beginTransaction();

            ft.show(collectableModalFragment);
            ft.commit();
        }
    }

    public void launchCollectablesUnlockScreen(TaskGroup taskGroup) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        collectableModalFragment = (CollectableModalFragment) fragmentManager.findFragmentByTag("TAG_COLLECTABLE_MODAL");

        CollectableModalFragment.CollectableModalType type;
        // Locked when the player holds the items this group needs, and locked-without-items
        // otherwise.
        if (Game.hasCorrectItemsForTaskGroup(taskGroup, this)) {
            type = CollectableModalFragment.CollectableModalType.CollectableModalTypeLocked;
        } else {
            type = CollectableModalFragment.CollectableModalType.CollectableModalTypeLockedWithoutItems;
        }

        if (collectableModalFragment == null) {
            collectableModalFragment = new CollectableModalFragment();

            Bundle data = new Bundle();
            data.putInt("tgServerID", taskGroup.getServerId());
            data.putSerializable("collectableModalType", type);
            collectableModalFragment.setArguments(data);

            FragmentTransaction ft = fragmentManager.beginTransaction();

            ft.add(R.id.modal_container, collectableModalFragment, "TAG_COLLECTABLE_MODAL");
            ft.show(collectableModalFragment);
            ft.commit();

        } else {

            Bundle data = new Bundle();
            data.putInt("tgServerID", taskGroup.getServerId());
            data.putSerializable("collectableModalType", type);
            collectableModalFragment.setArguments(data);

            FragmentTransaction ft = fragmentManager.beginTransaction();

            ft.show(collectableModalFragment);
            ft.commit();

        }
    }

    public void requestPickerWithTaskGroup(TaskGroup taskGroup) {
        // A null group opens the full collectables screen. Any modal is hidden, and a real group
        // opens its picker.
        if (taskGroup == null){
            openCollectables();
        }

        if (collectableModalFragment != null){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(collectableModalFragment);
            ft.commit();
        }

        if (taskGroup != null) {
            showCollectablePickerForTaskGroup(taskGroup);
        }
    }

    public void requestDismissWithTaskGroup(TaskGroup taskGroup, CollectableModalFragment.CollectableDismissOption dismissed) {
        if (collectableModalFragment != null){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(collectableModalFragment);
            ft.commit();
        }

        // Hides the modal, then opens the map, the task list, or the group's first task whose last
        // step is not done. OpenNextTask needs a non-null group and falls through to default,
        // which does nothing more.
        switch (dismissed) {
            case CollectableDismissOptionOpenCurrentMap:
                loadMap();
            break;

            case CollectableDismissOptionOpenTasks:
                onShowTasks();
            break;

            case CollectableDismissOptionOpenNextTask:
                for (Task task : taskGroup.getTasks()) {
                    int lastStepIndex = task.getSteps().size() -1;
                    if (!task.getSteps().get(lastStepIndex).isCompleted()){
                        openTaskIfPermitted(task);
                        break;
                    }
                }

            default:
            break;
        }

    }

    /**
     * A broadcast receiver for geofence transitions, status changes and errors.
     */
    public class GeofenceSampleReceiver extends BroadcastReceiver {

        /**
         * Dispatches an incoming geofence broadcast by its action.
         *
         * @param context the receiving context.
         * @param intent  the geofence broadcast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get the action (broadcast)
            String action = intent.getAction();

            // Only the four actions in mIntentFilter reach this receiver through the local
            // registration.
            switch (action) {
                // The broadcast is for adding or deleting geofences
                case "uk.co.ixbeza.app.geofence.ACTION_GEOFENCES_ADDED":
                case "uk.co.ixbeza.app.geofence.ACTION_GEOFENCES_DELETED":
                    handleGeofenceStatus(context, intent);
                    break;

                // The broadcast is one that indicates a geofence transition was received.
                case "uk.co.ixbeza.app.geofence.ACTION_GEOFENCE_TRANSITION":
                    handleGeofenceTransition(context, intent);
                    break;

                // The broadcast is one that indicates a geofence error occurred.
                case "uk.co.ixbeza.app.geofence.ACTION_GEOFENCES_ERROR":
                    handleGeofenceError(context, intent);
                    break;

                // The broadcast is an unknown action.
                default:
                    Log.e(TAG, getString(R.string.invalid_action_detail, action));
                    Toast.makeText(context, R.string.invalid_action, Toast.LENGTH_LONG).show();
                    break;
            }
        }

        /**
         * Added and deleted status broadcasts are accepted and need no action here.
         */
        private void handleGeofenceStatus(Context context, Intent intent) {

        }

        /**
         * Logs the status message carried by a geofence error broadcast.
         *
         * @param intent A receiving intent that is sent when a geofence error occurs.
         *               The intent includes an extra that contains an error message.
         */
        private void handleGeofenceError(Context context, Intent intent) {
            // Get the status and prepare a message to log.
            String statusMessage = intent.getStringExtra("uk.co.ixbeza.app.geofence.EXTRA_GEOFENCE_STATUS");

            // Log the error.
            Log.e(TAG, statusMessage);
        }


        /**
         * Unlocks the task groups or sequenced locations of the triggered geofences, removes the
         * handled geofences and notifies the UI.
         *
         * @param context the receiving context
         * @param intent the transition broadcast, carrying the triggered geofence ids
         */
        private void handleGeofenceTransition(Context context, Intent intent) {
            // Falls back to the singleton if the field is unset, and reloads the game if none is
            // loaded, before reading it.
            if (mGameManager == null) {
                mGameManager = GameManager.getInstance(context);
            }

            if (mGameManager.getCurrentGame() == null) {
                mGameManager.resumeGame();
            }

            // Transitions count only in demo mode or once the game has started. Before that they
            // are ignored, and the geofences stay registered for the next entry.
            if (mGameManager.getCurrentGame().isDemoMode() || mGameManager.isGameStarted()){
                Log.d(TAG, "Geofence transition");

                // Get the Ids of each geofence that was triggered.
                String[] triggeringStrings = intent.getStringArrayExtra("Geofences");

                // Copied into an ArrayList, because the list from Arrays.asList is fixed-size and
                // iter.remove would fail on it.
                List<String> triggeringGeofences = new ArrayList<>(Arrays.asList(triggeringStrings));
                ListIterator<String> iter = triggeringGeofences.listIterator();

                while (iter.hasNext()) {

                    String geofenceIdstring = iter.next();
                    // Ids were made from decimal location ids, so parseInt turns them back into
                    // the id used for the lookup.
                    TaskGroup taskGroup = TaskGroupManager.getTaskGroupByLocationId(MainMenuActivity.this,
                            Integer.parseInt(geofenceIdstring));
                    SequencedLocation seqLoc = GameManager.getSequenceLocationByLocationId(MainMenuActivity.this, Integer.parseInt(geofenceIdstring));
                    // inactive locations are dropped from the list of geofences to remove
                    if (taskGroup != null) {

                        // Image-recognition groups are not unlocked, but they stay in the list, so
                        // their geofence is still removed below.
                        if ((taskGroup.getVisibilityCriteriaIR() != null && taskGroup.getVisibilityCriteriaIR()) ||
                                (taskGroup.getVisibilityType() != null && taskGroup.getVisibilityType().equals("Image Recognition"))) {
                            // image recognition task groups are not unlocked by a geofence
                            continue;
                        } else if (taskGroup.getActive()) {

                            // Active groups are unlocked by location id string, and their
                            // geofences are removed below. Inactive ones are dropped from that
                            // list so they can trigger again later.
                            TaskGroupManager.unlockTaskGroup(MainMenuActivity.this, geofenceIdstring);
                        } else {
                            iter.remove();
                        }
                        // Do the same for sequence locations
                    } else if (seqLoc != null) {

                        if ((seqLoc.getVisibilityCriteriaIR() != null && seqLoc.getVisibilityCriteriaIR()) ||
                                (seqLoc.getVisibilityType() != null && seqLoc.getVisibilityType().equals("Image Recognition"))) {
                            // image recognition locations are not unlocked by a geofence

                            continue;
                        } else if (seqLoc.getActive()) {

                            // For sequenced locations, the next task group in the sequence is
                            // unlocked.
                            TaskGroupManager.unlockNextSequencedTaskGroup(MainMenuActivity.this, Integer.parseInt(geofenceIdstring));
                        } else {
                            iter.remove();
                        }

                    } else {
                        // Ids that match neither a task group nor a sequenced location are dropped
                        // and not removed.
                        iter.remove();
                    }
                }

                // Add the triggered geofences to the list of geofences to
                // remove
                if (triggeringGeofences.size() > 0) {
                    // The remaining ids join the removal list, and only those geofences are
                    // removed, not the whole set.
                    mGeofenceIdsToRemove.addAll(triggeringGeofences);
                    // Remove the geofences that were triggered
                    removeGeofences(false);
                }

                // TASK_GROUP_UPDATE redraws the task list, and STREAM_PROCESSED then runs the full
                // refresh path in the game event receiver.
                try {
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UPDATE"));
                } catch (NullPointerException e) {
                    Log.e(TAG, "Couldn't show task group unlocking on ui");
                }
                LocalBroadcastManager.getInstance(MainMenuActivity.this).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));
            }
        }
    }
}
