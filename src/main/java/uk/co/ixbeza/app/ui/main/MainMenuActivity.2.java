package uk.co.ixbeza.app.ui.main;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;
import com.userleap.UserLeap;
import java.util.ArrayList;
import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.NotificationAlertAdapter;
import uk.co.ixbeza.app.data.NotifAlert;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.RealtimeTask;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.receivers.BatteryLevelReceiver;
import uk.co.ixbeza.app.ui.coachmarks.CoachmarkChain;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.GameTimer;
import uk.co.ixbeza.app.utils.InGameEvents;
import uk.co.ixbeza.app.utils.SimpleIdlingResource;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.geofences.SimpleGeofenceStore;
import uk.co.ixbeza.app.utils.models.JoinGameException;
import uk.co.ixbeza.app.viewmodels.NotifAlertViewModel;

/**
 * Main in-game screen. Everything from the toolbar to the broadcast handling is built only while
 * the "GAME_IN_PROGRESS" preference is true; otherwise the activity finishes as soon as it is
 * created.
 */
public class MainMenuActivity extends AppCompatActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks,
        InGameEvents.AlertCallback, NotificationAlertAdapter.NotificationAlertListener, GameTimer.ScheduledMessageListener, CommonUtils.AlertActionListener, CoachmarkChain.CoachmarksFinishedListener {

    private ActionBarDrawerToggle mDrawerToggle;
    private BatteryLevelReceiver batteryLevelReceiver;
    private boolean isDrawerOpen;
    private RESTService restService;
    private SimpleIdlingResource mIdlingResource;

    private GeofencingClient mGeofencingClient;
    public FusedLocationProviderClient fusedLocationClient;
    private List<Geofence> mCurrentGeofences;

    // GEO Persisted preferences
    private SimpleGeofenceStore mSimpleGeofenceStore;
    private List<String> mGeofenceIdsToRemove;

    // Broadcasts


    private IntentFilter mIntentFilter;

    private boolean shouldShowNewNotificationStyle = false;
    private GeofenceSampleReceiver mBroadcastReceiver;

    public NavigationDrawerFragment mNavigationDrawerFragment;
    Toolbar mToolbar;
    private static final String TAG = MainMenuActivity.class.getSimpleName();
    private GameManager mGameManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    DrawerLayout drawerLayout;
    RelativeLayout mainContent;

    TextView mTimerText;
    TextView mGameStatus;
    ImageView mLogo;


    ImageView teamImage;
    ConstraintLayout tabLayout;
    private RealtimeSessionManager mRealtimeSessionManager;

    private BroadcastReceiver receiver;
    private boolean runOnce;

    RecyclerView notifAlertsRv;
    RelativeLayout notifAlertRvParent;
    TextView notifAlertsClearAll;
    ImageView notifAlertRvCross;
    View notifAlertRvOverlay;
    RelativeLayout notifAlertRvHeader;

    private ArrayList<NotifAlert> notifAlertList = new ArrayList<>();
    private NotificationAlertAdapter notificationAlertAdapter;
    private NotifAlertViewModel notifAlertViewModel;
    private boolean notifRvIsExpanded = false;

    View headerCoachmarkView;

    private CoachmarkChain coachmarkChain;

    private int windowHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        // The next line calls setIdleState on mIdlingResource, so this call has to come first.
        getIdlingResource();
        mIdlingResource.setIdleState(true);


        /* ============= Check power events ============= */
        // create broadcast receiver to check battery level
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        batteryLevelReceiver = new BatteryLevelReceiver();
        // This is registered before the game-in-progress check, so it is registered on every
        // launch, including the path that ends in finish().
        registerReceiver(batteryLevelReceiver, filter);


        // The key must match the one the list was saved under. The list is replaced here, before
        // the adapter is built below, so a recreated activity shows the restored alerts.
        if (savedInstanceState != null) {
            notifAlertList = savedInstanceState
                    .getParcelableArrayList("Notif alert data");
        }

        prefs = getSharedPreferences("WG_PREFS", MODE_PRIVATE);
        editor = prefs.edit();
        restService = RESTClient.getClient().create(RESTService.class);

        coachmarkChain
                = new CoachmarkChain(MainMenuActivity.this, this, this);

        mGameManager = GameManager.getInstance(this);

        // The same flag is read again further down, after the game stream service has been
        // started.
        if ((prefs.getBoolean("GAME_IN_PROGRESS", false))) {
            // Code below calls getCurrentGame() without a null check, so the game is resumed first
            // whenever the manager no longer holds one.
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

            windowHeight = (int) getWindowHeight();

            // mRealtimeSessionManager stays null for games without live gameplay. The
            // SESSION_STATUS handler checks for null before using it.
            if (mGameManager.getCurrentGame().getLiveGameplay()) {
                mRealtimeSessionManager = RealtimeSessionManager.getInstance(this);
            }

            // The list views and the adapter exist only on this branch. Elsewhere, code checks
            // this flag or checks notificationAlertAdapter for null before using them.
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
                // Swipe only, in either horizontal direction. Drag is disabled both by the zero
                // drag flags and by onMove returning false.
                new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
                    @Override
                    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                        return false;
                    }

                    @Override
                    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

                        // A swipe while the list is collapsed clears every alert and marks the
                        // list as expanded. Once it is expanded, a swipe removes only the alert
                        // under the finger. notifAlertViewModel is assigned further down in
                        // onCreate, which finishes before any swipe can arrive.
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

                // Setting a listener makes the overlay clickable, so taps on it are not passed to
                // the views underneath.
                notifAlertRvOverlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Consumes clicks on the overlay
                    }
                });
            }


            notifAlertViewModel = new NotifAlertViewModel();
            // The provider returns the instance scoped to this activity, which outlives
            // configuration changes. This is the instance that the swipe and click handlers and
            // the observer below use.
            notifAlertViewModel = new ViewModelProvider(this).get(NotifAlertViewModel.class);

            // Because && binds tighter than ||, this reads: coachmarks are off, or they are on and
            // have already been shown on join. The same test decides below whether the drawer
            // opens on launch.
            if (!mGameManager.getCurrentGame().isCoachmarkEnabled() || mGameManager.getCurrentGame().isCoachmarkEnabled() && prefs.getBoolean("ONJOIN_COACHMARKS_SHOWN", false)) {
                notifAlertViewModel.setCoachmarksAsFinished();
            }

            // The observer runs on the main thread and only while this activity is at least
            // started.
            notifAlertViewModel.getNotifsList().observe(this, new Observer<ArrayList<NotifAlert>>() {
                @Override
                public void onChanged(ArrayList<NotifAlert> notifAlerts) {

                    if (shouldShowNewNotificationStyle) {

                        notifAlertList = notifAlerts;

                        notificationAlertAdapter.setData(notifAlertList);

                        // Collapses the expanded list once its last alert has been removed.
                        if (notifAlerts.size() == 0 && notifRvIsExpanded) {

                            expandAndCollapseNotifications();

                        }
                    } else {
                        // Old style: one dialog per alert not yet shown. The flag set after show()
                        // stops the same alert from opening a second dialog when the list is
                        // emitted again.
                        if (!notifAlerts.isEmpty()) {
                            for (NotifAlert notifAlert : notifAlerts) {
                                if (!notifAlert.isHasBeenShown()) {

                                    // skip the dialog for unlocked tasks if the game hides new task notifications
                                    if ((!mGameManager.getCurrentGame().isShowNewTasksNotifications() &&
                                            notifAlert.getNotifAlertActionType() != null &&
                                            notifAlert.getNotifAlertActionType().equals("show_unlocked_tasks"))) {

                                        // The alert is marked as shown before returning. Returning
                                        // ends this whole onChanged call, so any alerts after this
                                        // one in the list are not handled on this emission.
                                        notifAlert.setHasBeenShown(true);
                                        onShowTasks();
                                        return;
                                    }


                                    AlertDialog.Builder builder
                                            = new AlertDialog.Builder(MainMenuActivity.this);
                                    builder.setTitle(notifAlert.getNotifAlertTitle());
                                    builder.setMessage(notifAlert.getNotifAlertMessage());
                                    builder.setPositiveButton(notifAlert.getNotifAlertAction(),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Action types other than the three below do nothing
                                                    // when the positive button is pressed; the dialog
                                                    // just closes.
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
                                                                showRecipientList(notifAlert.getSenderId());
                                                                break;
                                                        }
                                                    }
                                                }
                                            });
                                    // Label choice: "OK" when the alert has no action text, "Not
                                    // now" for unlocked-task alerts, and "Cancel" for every other
                                    // case.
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

                                    notifAlert.setHasBeenShown(true);

                                }

                            }
                        }

                    }

                }
            });


            mNavigationDrawerFragment = new NavigationDrawerFragment();

            // commitNow attaches the fragment synchronously. setUp below and the receiver's
            // refresh() calls rely on it already being attached.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.navigationDrawer, mNavigationDrawerFragment)
                    .commitNow();

            // Initialize the receiver and the Intent filters
            mBroadcastReceiver = new GeofenceSampleReceiver();
            mGeofencingClient = LocationServices.getGeofencingClient(this);
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);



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

            mCurrentGeofences = new ArrayList<>();
            mGeofenceIdsToRemove = new ArrayList<>();

            mSimpleGeofenceStore = new SimpleGeofenceStore(getApplicationContext());

            // Handles in-process game and app events. Whatever the action, including the filtered
            // actions that have no case here, the title is refreshed at the end.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && intent.getAction() != null) {
                        Task currentTask;
                        switch (intent.getAction()) {
                            case "uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED":
                                // NOTIFICATIONS_UPDATE is also in this receiver's own filter, so
                                // it arrives back here as well and triggers one more title
                                // refresh.
                                LocalBroadcastManager.getInstance(context)
                                        .sendBroadcast(new Intent("uk.co.ixbeza.app.LEADERBOARD_UPDATE"));
                                LocalBroadcastManager.getInstance(context)
                                        .sendBroadcast(new Intent("uk.co.ixbeza.app.NOTIFICATIONS_UPDATE")
                                                .putExtra("REDRAW_CALLER", TAG));
                                InGameEvents.showMessagesIfNeeded(MainMenuActivity.this, mGameManager, MainMenuActivity.this);
                                mNavigationDrawerFragment.refresh();
                                runOnce = true;
                                break;
                            case "uk.co.ixbeza.app.GAME_FINISHED":
                                // Guarded so that repeated GAME_FINISHED broadcasts only run once.
                                // The end-of-game task groups are activated before the game is
                                // marked as finished.
                                if (!mGameManager.isGameFinished()) {

                                    TaskGroupManager.activateTaskGroupsForEndOfGame(context);
                                    mGameManager.setGameFinished(true);
                                    // isGameOverShown keeps the game-over message from appearing
                                    // twice. It also stops the all-tasks-completed pop-up below
                                    // once the game-over message has been shown.
                                    if (!mGameManager.isGameOverShown) {
                                        showGameFinishedMessage();
                                    }
                                    mGameManager.playWhistleSound();

                                }
                                break;
                            case "uk.co.ixbeza.app.services.GameStreamService.FINISH_TIME_CHANGED":
                                setupGameTimer();
                                break;
                            case "uk.co.ixbeza.app.TASK_GROUP_OPEN":

                                onShowTasks();
                                break;
                            case "uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED":
                                LocalBroadcastManager.getInstance(context)
                                        .sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UPDATE"));
                                updateGeofences(false);
                                refreshMaps();

                                break;
                            case "uk.co.ixbeza.app.LOCAL_PLAYER_JOINED":
                                updateGeofences(false);
                                invalidateOptionsMenu();
                                break;
                            case "uk.co.ixbeza.app.REDRAW_GEOFENCES":
                                updateGeofences(true);
                                break;
                            case "uk.co.ixbeza.app.MESSAGING_STATUS_UPDATE":

                                mNavigationDrawerFragment.refresh();
                                if (notificationAlertAdapter != null) {
                                    notificationAlertAdapter.notifyDataSetChanged();
                                }

                                break;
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
                            case "uk.co.ixbeza.app.SESSION_STATUS":

                                // Session status matters only in live-gameplay games. In any other
                                // game this action just refreshes the title.
                                if (mGameManager.getCurrentGame() != null && mGameManager.getCurrentGame().getLiveGameplay()) {
                                    if (mRealtimeSessionManager != null && mRealtimeSessionManager.getCurrentRealtimeTask() != null) {
                                        RealtimeTask currentRealtimeTask = mRealtimeSessionManager.getCurrentRealtimeTask();
                                        currentTask = currentRealtimeTask != null ? currentRealtimeTask.getTask() : null;
                                        // The live task dialog is shown while a session is being
                                        // asked for, has been requested or has been joined, and
                                        // only if there is a task. Any other status, or no current
                                        // realtime task, dismisses it.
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
                            case "uk.co.ixbeza.app.DEEP_LINK_OPENED":
                                startNewGameDialog();
                                break;
                            case "uk.co.ixbeza.app.TASK_GROUP_UNLOCKED":

                                showTaskGroupUnlockedPrompt();
                                mNavigationDrawerFragment.refresh();

                                break;
                        }

                        // This runs after every action received, including TAB_CHANGED_TASKS,
                        // NOTIFICATIONS_UPDATE and ACTION_BATTERY_LOW, which have no case above.
                        setTitleMessageForCurrentState();
                    }

                }
            };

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


            // Registered with LocalBroadcastManager, so only intents sent through that same
            // manager inside this process reach this receiver. ACTION_BATTERY_LOW arrives here
            // only if something in the app re-sends it locally.
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    receiver,
                    receiverFilter);

            kickOffGameStreamServiceIfRequired();

            /* Nothing to show if there is no game */
            if (!((prefs.getBoolean("GAME_IN_PROGRESS", false)))) {
                return;
            }

            Boolean compassPresent = (prefs.getBoolean("COMPASS_PRESENT", true));

            setSupportActionBar(mToolbar);

            final ActionBar ab = getSupportActionBar();
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);


            // isDrawerOpen is kept up to date here so that the toolbar click handler below can
            // toggle the drawer.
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

            // syncState runs after the drawer is set up and the listener is added, so the toggle
            // icon matches the drawer's current state.
            mNavigationDrawerFragment.setUp(R.id.navigationDrawer, drawerLayout);
            mDrawerToggle.syncState();


            // Posting to the main looper delays opening the drawer until onCreate has returned and
            // the looper reaches this message.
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

            // With route data the drawer starts closed. Without it, the drawer opens only when no
            // on-join coachmarks are still pending, using the same test as above.
            if (checkRouteData()) {
                isDrawerOpen = false;
                createAppropriateNavDrawerIcon();



            } else {
                if (!mGameManager.getCurrentGame().isCoachmarkEnabled() || mGameManager.getCurrentGame().isCoachmarkEnabled() && prefs.getBoolean("ONJOIN_COACHMARKS_SHOWN", false)) {
                    waitHandler.post(openDrawer);
                }
            }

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


            // Color.parseColor throws IllegalArgumentException for text it cannot parse. The theme
            // colour has to be in a form like "#FF6600" or a named colour such as "red".
            mToolbar.setBackgroundColor(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()));
            mGameStatus.setBackgroundColor(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()));

            setTitleMessageForCurrentState();

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inScaled = true;
            options.inDensity = (int) getResources().getDisplayMetrics().density;

            if (mGameManager.currentTheme.getLogo() != null) {
                mLogo.setVisibility(View.VISIBLE);
                // The logo is read from the external cache: for an S3 key "logos/a.png" the path
                // is "<external cache>/themes/logos/a.png". decodeFile returns null when the file
                // is missing or cannot be decoded, and then the view shows no image.
                mLogo.setImageBitmap(BitmapFactory.decodeFile(
                        getExternalCacheDir().getAbsolutePath() +
                                "/themes/" + mGameManager.currentTheme.getLogo().getS3Key()));

            } else {
                mLogo.setVisibility(View.GONE);
            }

            setupGameTimer();

            checkBatteryLevelOnLaunch();

            // Start tracking this screen
            UserLeap.INSTANCE.track("MAIN_SCREEN", state -> {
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

            createNotificationChannel();

        } else {
            // No game in progress, so there is nothing to show. The battery receiver registered
            // above is still registered when the activity finishes.
            finish();
        }

    }
}
