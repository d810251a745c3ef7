package uk.co.ixbeza.app.ui.main;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.espresso.IdlingResource;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationRequest;
import java.util.ArrayList;
import java.util.List;
import uk.co.ixbeza.app.adapters.NotificationAlertAdapter;
import uk.co.ixbeza.app.data.NotifAlert;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.receivers.BatteryLevelReceiver;
import uk.co.ixbeza.app.ui.coachmarks.CoachmarkChain;
import uk.co.ixbeza.app.ui.collectables.CollectableModalFragment;
import uk.co.ixbeza.app.ui.join.TaskCodeEntryFragment;
import uk.co.ixbeza.app.ui.join.TaskCodeFragment;
import uk.co.ixbeza.app.ui.join.TribeCodeFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.CollectablesFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.DonationsFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.GMActionsFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.LeaderboardFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.MessageListFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.PhotoWallFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.SettingsFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.TaskGroupsFragment;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.GameTimer;
import uk.co.ixbeza.app.utils.InGameEvents;
import uk.co.ixbeza.app.utils.SimpleIdlingResource;
import uk.co.ixbeza.app.utils.geofences.SimpleGeofenceStore;
import uk.co.ixbeza.app.viewmodels.NotifAlertViewModel;

/**
 * Main screen that hosts the navigation drawer and the screen fragments. It also receives
 * callbacks from the drawer, in-game alerts, notification alerts, scheduled timer messages, alert
 * actions and the coachmark chain.
 */
public class MainMenuActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        InGameEvents.AlertCallback, NotificationAlertAdapter.NotificationAlertListener,
        GameTimer.ScheduledMessageListener, CommonUtils.AlertActionListener, CoachmarkChain.CoachmarksFinishedListener {

    private static final String TAG = MainMenuActivity.class.getSimpleName();
    private static final int SETTINGS_INTENT_RESULT = 1;
    private static final String TAG_TASK_CODE_ENTRY = "TAG_TASK_CODE_ENTRY";
    private static final String TAG_TASK_CODE = "TAG_TASK_CODE";
    private static final String TAG_TRIBE_CODE = "TAG_TRIBE_CODE";
    private static final String TAG_COLLECTABLE_MODAL = "TAG_COLLECTABLE_MODAL";
    /**
     * REQUEST_TASK and SETTINGS_INTENT_RESULT both hold 1, so a request code alone cannot tell
     * these two requests apart.
     */
    private static final int REQUEST_TASK = 1;
    private static final int STATUS_ANIMATION_DURATION = 1000;
    private SimpleIdlingResource mIdlingResource;
    DrawerLayout.SimpleDrawerListener coachmarkDrawerListener;
    View headerCoachmarkView;
    private AlertDialog.Builder exceptionDialogBuilder;
    private RESTService restService;
    public FusedLocationProviderClient fusedLocationClient;
    /**
     * Stays null until a session manager is assigned, so check for null before using it.
     */
    private RealtimeSessionManager mRealtimeSessionManager = null;
    private boolean isShowingUnlockedDialog = false;
    /**
     * Navigation drawer and main layout views
     */
    public NavigationDrawerFragment mNavigationDrawerFragment;
    private ActionBarDrawerToggle mDrawerToggle;
    DrawerLayout drawerLayout;
    Toolbar mToolbar;
    RelativeLayout mainContent;
    ConstraintLayout tabLayout;
    TextView mGameStatus;
    TextView mTimerText;
    ImageView mLogo;
    ImageView teamImage;
    private GameTimer mGameTimer;
    private BroadcastReceiver receiver;
    /**
     * Screen fragments
     */
    GameMapFragment gameMapFragment;
    TaskGroupsFragment taskGroupsFragment;
    MessageListFragment messageListFragment;
    LeaderboardFragment leaderboardFragment;
    PhotoWallFragment photoWallFragment;
    CollectablesFragment collectablesFragment;
    DonationsFragment donationsFragment;
    GMActionsFragment gmActionsFragment;
    SettingsFragment settingsFragment;
    private TaskCodeEntryFragment taskCodeEntryFragment;
    private TaskCodeFragment taskCodeFragment;
    private TribeCodeFragment tribeCodeFragment;
    private CollectableModalFragment collectableModalFragment;
    /**
     * Map vars
     */
    private boolean setDefaultMap = false;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    boolean stickyHeaderIsStuck = false;
    private boolean runOnce = false;
    private boolean waitingLocationPermissions = false;
    /**
     * Notif alert RV vars
     */
    //Views
    RelativeLayout notifAlertRvParent;
    RelativeLayout notifAlertRvHeader;
    RecyclerView notifAlertsRv;
    TextView notifAlertsClearAll;
    TextView messagesConsole;
    ImageView notifAlertRvCross;
    View notifAlertRvOverlay;
    // Notifications
    private NotifAlertViewModel notifAlertViewModel;
    private NotificationAlertAdapter notificationAlertAdapter;
    /**
     * Starts empty rather than null, so it can be read before any alerts arrive.
     */
    private ArrayList<NotifAlert> notifAlertList = new ArrayList<>();
    //Status
    private boolean notifRvIsExpanded = false;
    /**
     * Starts true, so the first map load can be handled differently from later loads.
     */
    boolean isFirstLoadMap = true;
    /**
     * Sticky header vars
     */
    private boolean shouldShowNewNotificationStyle = false;
    private int windowHeight;
    /**
     * Each of these is a one-slot holder, and only index 0 is used. The field stays final while
     * the Drawable in the slot can still be replaced.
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
    private GeofenceSampleReceiver mBroadcastReceiver;
    private IntentFilter mIntentFilter;
    private List<Geofence> mCurrentGeofences;
    private SimpleGeofenceStore mSimpleGeofenceStore;
    private List<String> mGeofenceIdsToRemove;

    /**
     * These counters start at 0 for each new activity instance, so retry attempts are not carried
     * over from a previous instance.
     */
    private int addGeofenceRetryCount = 0;
    private int removeGeofenceRetryCount = 0;

    /**
     * Location listener
     **/
    private LocationRequest mLocationRequest;
    private GameManager mGameManager;
    private PendingIntent mLocationPendingIntent;
    boolean timerCoachmarkShown = false;
    private BatteryLevelReceiver batteryLevelReceiver;
    private CoachmarkChain coachmarkChain;
    private boolean isDrawerOpen;
    boolean locationPermissionsShowing = false;
    private boolean presentingLiveTask = false;

    /**
     * Creates the resource on the first call and returns that same instance on every later call,
     * so tests that register it and code that updates it share one object. The check is not
     * synchronized.
     */
    public IdlingResource getIdlingResource() {
        if (mIdlingResource == null) {
            this.mIdlingResource = new SimpleIdlingResource();
        }
        return mIdlingResource;
    }
}
