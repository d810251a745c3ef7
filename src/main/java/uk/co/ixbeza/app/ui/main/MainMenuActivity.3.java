package uk.co.ixbeza.app.ui.main;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.NotificationAlertAdapter;
import uk.co.ixbeza.app.data.NotifAlert;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.TaskManager;
import uk.co.ixbeza.app.ui.coachmarks.CoachmarkChain;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.GameTimer;
import uk.co.ixbeza.app.utils.InGameEvents;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.viewmodels.NotifAlertViewModel;

public class MainMenuActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, InGameEvents.AlertCallback,
        NotificationAlertAdapter.NotificationAlertListener, GameTimer.ScheduledMessageListener,
        CommonUtils.AlertActionListener, CoachmarkChain.CoachmarksFinishedListener {


    private IntentFilter mIntentFilter;

    private boolean setDefaultMap = false;
    private GameManager mGameManager;

    Toolbar mToolbar;
    TextView mTimerText;

    DrawerLayout drawerLayout;
    View headerCoachmarkView;
    DrawerLayout.SimpleDrawerListener coachmarkDrawerListener;

    public NavigationDrawerFragment mNavigationDrawerFragment;

    private CoachmarkChain coachmarkChain;
    private SharedPreferences prefs;

    private GeofenceSampleReceiver mBroadcastReceiver;

    private boolean shouldShowNewNotificationStyle = false;

    /**
     * Creates the notification channel used for hotspot notifications on devices running
     * Android O or later.
     */
    private void createNotificationChannel() {
        // NotificationChannel exists only from API 26 onward. On earlier devices no channel is
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id "1" has to match the id used by notifications posted to this channel.
            // Creating a channel whose id already exists does not create a duplicate.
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
        coachmarkChain.addView(new CoachmarkChain.ViewProperties(getToolbarNavigationIcon(mToolbar), null, "Circle", new CoachmarkChain.Instruction(StringTranslator.getInstance(MainMenuActivity.this).localizedStringForKey(R.string.coachmarks_menu_icon, "coachmarks_menu_icon", (Object[]) null), CoachmarkChain.textPosition.TEXT_TOP), new CoachmarkChain.CoachmarkButton(5, CoachmarkChain.buttonPosition.BUTTONS_RIGHT), new CoachmarkChain.CoachmarksActionListener() {
            @Override
            public void actionToNextCoachMark() {
                /**The {@code NavigationDrawer} is opened through an OnClickListener set on the
                 * menu icon on the {@code Toolbar}. The click is simulated.*/
                getToolbarNavigationIcon(mToolbar).performClick();
                // The drawer listener is only attached here, after the simulated click, so it
                // catches the onDrawerOpened that follows from this click.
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
            // Kept in a field so that removeDrawerListener can detach this exact instance.
            coachmarkDrawerListener = new DrawerLayout.SimpleDrawerListener() {

                /**When the drawer is opened, the coachmarks pertaining to items in specific views
                 * in the drawer are hightlighted.*/
                @Override
                public void onDrawerOpened(View drawerView) {

                    super.onDrawerOpened(drawerView);

                    //Sets the nav drawer header position.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerCoachmarkView.getLayoutParams();
                    // Shifts the header coachmark view left and up by the drawer width in pixels.
                    // The int cast is applied to each dimension before negating it.
                    params.setMargins((int) getResources().getDimension(R.dimen.nav_drawer_width) * -1, (int) getResources().getDimension(R.dimen.nav_drawer_width) * -1, 0, 0);
                    headerCoachmarkView.setLayoutParams(params);

                    //Adds the nav header item.
                    coachmarkChain.addView(new CoachmarkChain.ViewProperties(headerCoachmarkView, null, "Circle", new CoachmarkChain.Instruction(StringTranslator.getInstance(MainMenuActivity.this).localizedStringForKey(R.string.coachmarks_nav_drawer, "coachmarks_nav_drawer", (Object[]) null), CoachmarkChain.textPosition.TEXT_BOTTOM), new CoachmarkChain.CoachmarkButton(5, CoachmarkChain.buttonPosition.BUTTONS_RIGHT), new CoachmarkChain.CoachmarksActionListener() {
                        @Override
                        public void actionToNextCoachMark() {
                            // Checks item 1, the same index as the task item highlighted by the
                            // next coachmark.
                            mNavigationDrawerFragment.adapter.itemChecked(1);
                        }
                    }));

                    //Adds the tasks list item.
                    coachmarkChain.addView(new CoachmarkChain.ViewProperties(mNavigationDrawerFragment.navDrawerItemsList.getChildAt(1), null, "Rectangle", new CoachmarkChain.Instruction(StringTranslator.getInstance(MainMenuActivity.this).localizedStringForKey(R.string.coachmarks_nav_drawer_task_item, "coachmarks_nav_drawer_task_item", (Object[]) null), CoachmarkChain.textPosition.TEXT_BOTTOM), new CoachmarkChain.CoachmarkButton(5, CoachmarkChain.buttonPosition.BUTTONS_RIGHT), new CoachmarkChain.CoachmarksActionListener() {
                        @Override
                        public void actionToNextCoachMark() {
                            Runnable tasksRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Only a positive task count for the current map sends the
                                    // player to the task list.
                                    if(TaskManager.getTaskCountForMap(MainMenuActivity.this, mGameManager.getCurrentMapServerId()) > 0) {
                                        prefs.edit().putBoolean("TG_COACH_INITIATED_AT_START", true).apply();
                                        loadTasks();
                                    }
                                    else {
                                        showMapsCoachmarks();
                                    }
                                }
                            };
                            // Waits 200 ms on the main thread before branching. If the current map
                            // has at least one task, the flag is stored and the task list is
                            // loaded; otherwise the chain moves on to the map coachmarks.
                            new Handler(getMainLooper()).postDelayed(tasksRunnable, 200L);
                        }
                    }));

                    //Shows the coachmarks.
                    coachmarkChain.show();
                    // Detaches the listener after its first run. Otherwise every later drawer open
                    // would add the same coachmarks to the chain again.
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
        // Guards against a call before showNavDrawerCoachmarks has created the listener.
        if(coachmarkDrawerListener != null) {
            drawerLayout.removeDrawerListener(coachmarkDrawerListener);
        }
    }


    /**
     * Creates the group of coachmarks which hightlights particular parts of the
     * {@link GameMapFragment} interface when the player first joins the geo-game.
     */
    public void showMapsCoachmarks() {
        if (!prefs.getBoolean("COACHMARKS_SKIPPED", false)) {
            // Removes the task groups fragment, if present, before the map is loaded so that the
            // map coachmarks are not shown over it.
            if (getSupportFragmentManager().findFragmentByTag("TAG_TASK_GROUPS") != null) {
                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("TAG_TASK_GROUPS")).commit();
            }
            loadMap();
            /**Here, a very slight handler delay is implemented in order to make sure that the map
             * has been set up properly before creating the coachmarks.*/
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Assumes loadMap has added a fragment under TAG_MAP_FRAGMENT within 250 ms. A
                    // null lookup here would throw on the next line.
                    GameMapFragment mapFragment = (GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
                    mapFragment.showMapCoachMarks();
                }
            }, 250);
        }
    }


    /**Whether the timer coachmark has already been presented to the user.*/
    boolean timerCoachmarkShown = false;

    /**
     * Highlights the {@code Timer} widget to the user.
     */
    public void showTimerCoachmark() {
        // This guard lasts only for the lifetime of this activity instance, because
        // timerCoachmarkShown is not written to the saved instance state.
        if (!timerCoachmarkShown && !prefs.getBoolean("COACHMARKS_SKIPPED", false)) {
            coachmarkChain.addView(new CoachmarkChain.ViewProperties(mTimerText, null, "Rectangle", new CoachmarkChain.Instruction(StringTranslator.getInstance(MainMenuActivity.this).localizedStringForKey(R.string.coachmarks_game_timer, "coachmarks_game_timer", (Object[]) null), CoachmarkChain.textPosition.TEXT_TOP), new CoachmarkChain.CoachmarkButton(6, CoachmarkChain.buttonPosition.BUTTONS_RIGHT), new CoachmarkChain.CoachmarksActionListener() {
                @Override
                public void actionToNextCoachMark() {
                    // Advancing past the timer coachmark is what marks the coachmarks as finished
                    // in the view model.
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
        // With a null receiver, registerReceiver registers nothing and just returns the last
        // sticky ACTION_BATTERY_CHANGED intent.
        Intent ifilter = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugLevel = ifilter.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int plugScale = ifilter.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        int chargeStatus = ifilter.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING || chargeStatus == BatteryManager.BATTERY_STATUS_FULL;
        // The cast applies to the int product, so the division is done in float. For example,
        // level 9 with scale 100 gives 9.0, and level 45 with scale 50 gives 90.0. A scale of 0
        // gives Infinity or NaN instead of throwing.
        float batteryPercent = ((float) (plugLevel * 100) / plugScale);

        // Thresholds: under 11% and not charging is critical. Any reading that reaches the else
        // branch while not charging is at least 11, so the warning range is 11% up to but not
        // including 16%. For example, 10.5% counts as critical and 15.9% gets the warning. A
        // critical reading when the game does not force a rejoin shows nothing and sets no
        // warning.
        if (batteryPercent < 11 && !isCharging) {
            if (mGameManager.getCurrentGame().isForceRejoinOnLowBattery()) {
                if (batteryPercent < 11) {
                    AlertDialog.Builder criticalBatteryDialog = new AlertDialog.Builder(this);
                    criticalBatteryDialog.setMessage(StringTranslator.getInstance(this).localizedStringForKey(R.string.critical_battery, "critical_battery", (Object[]) null));
                    criticalBatteryDialog.setPositiveButton(StringTranslator.getInstance(MainMenuActivity.this).localizedStringForKey(R.string.transfer_title, "transfer_title", (Object[]) null), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent startIntent = new Intent(MainMenuActivity.this, LowBattTransferActivity.class);
                            // Marks this transfer as started from the critical battery dialog.
                            startIntent.putExtra("BATT_LESS_THAN_TEN", true);
                            startActivity(startIntent);
                        }
                    });
                    // The dialog cannot be dismissed by back or an outside tap, and its only
                    // button starts the transfer.
                    criticalBatteryDialog.setCancelable(false);
                    criticalBatteryDialog.show();
                }
            }
        }
        else {
            if(batteryPercent > 10 && batteryPercent < 16 && !isCharging) {
                InGameEvents.setLowBatteryWarningRequired(true);
                // The warning flag is set before this broadcast goes out, so receivers handling it
                // already see the flag.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));
                // This is a separate preferences file opened in private mode (0), and it shadows
                // the prefs field only inside this block.
                SharedPreferences prefs = getSharedPreferences("WG_PREFS", 0);
                prefs.edit().putBoolean("BATTERY_LEVEL_LOW", true).apply();
            }
        }
    }

    RecyclerView notifAlertsRv;
    RelativeLayout notifAlertRvHeader;
    View notifAlertRvOverlay;

    private NotificationAlertAdapter notificationAlertAdapter;
    private NotifAlertViewModel notifAlertViewModel;

    //Notification alerts kept across saved instance states.
    private ArrayList<NotifAlert> notifAlertList = new ArrayList<>();

    /**
     * Hides the {@code RecyclerView} which contains custom notifications from the game if it
     * is visible.
     */
    public void hideNotifications() {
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
            // The list is only made visible again if the adapter has at least one item.
            if (notifAlertsRv.getVisibility() == View.GONE && notifAlertsRv.getAdapter().getItemCount() != 0) {
                notifAlertsRv.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {

        // This key must match the one read in onRestoreInstanceState.
        outState.putParcelableArrayList("Notif alert data", notifAlertList);

        super.onSaveInstanceState(outState);
    }


    @SuppressWarnings(value = "unchecked")
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        notifAlertList = savedInstanceState.getParcelableArrayList("Notif alert data");

        // The restored list reaches the adapter only when the new notification style is on.
        // onResume applies the same rule.
        if (shouldShowNewNotificationStyle) {
            notificationAlertAdapter.setData(notifAlertList);
        }
    }

    private boolean notifRvIsExpanded = false;

    @Override
    public void expandAndCollapseNotifications() {

        notifRvIsExpanded = !notifRvIsExpanded;

        // The adapter is given the state after the toggle.
        notificationAlertAdapter.expandOrCollapse(notifRvIsExpanded);

        if (notifRvIsExpanded) {
            notifAlertRvHeader.setVisibility(View.VISIBLE);
            notifAlertRvOverlay.setVisibility(View.VISIBLE);
            // The sticky header check runs only on expand. Collapsing simply hides the header and
            // the overlay.
            stickHeaderTopIfNecc();
        }
        else {
            notifAlertRvHeader.setVisibility(View.GONE);
            notifAlertRvOverlay.setVisibility(View.GONE);
        }
    }



    @Override
    public void actionNotificationAlert(int itemPosition, String action) {
        // A null action is ignored, and so is any action not listed below.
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
                // Unlike the critical battery dialog, this launch does not set BATT_LESS_THAN_TEN.
                Intent startTransfer = new Intent(MainMenuActivity.this, LowBattTransferActivity.class);
                startActivity(startTransfer);
                break;
        }
    }


    boolean stickyHeaderIsStuck = false;

    @Override
    public void stickHeaderTopIfNecc() {
        // Each call adds one listener, and that listener removes itself after its first layout
        // pass.
        notifAlertsRv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (notifAlertsRv != null) {
                    // The header is pinned to the top once the content is taller than the window
                    // minus 56 dp. For example, a 1920 px window at density 3 gives a threshold of
                    // 1920 - 168 = 1752 px. Strict > and < comparisons mean a range equal to the
                    // threshold keeps the current state.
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
                        // The 48 dp top margin matches the 48 dp header height, so the list starts
                        // just under the pinned header. The bottom margin of 8 is in raw pixels.
                        relp2.setMargins(0, CommonUtils.dpToPx(MainMenuActivity.this, 48), 0, 8);
                        notifAlertsRv.setLayoutParams(relp2);
                    }
                    else if (stickyHeaderIsStuck && notifAlertsRv.computeVerticalScrollRange() < windowHeight - CommonUtils.dpToPx(MainMenuActivity.this, 56)) {
                        stickyHeaderIsStuck = false;
                        // Puts the list back at the bottom right and places the header directly
                        // above it.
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
        notifAlertViewModel.removeNotifAlert(itemPosition);
    }


    private int windowHeight;


    @Override
    public void onStart() {
        super.onStart();

        // This is a one-shot layout listener. setDefaultMap makes the default map load only once
        // per instance, even though onStart runs every time the activity becomes visible.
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

        drawerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                drawerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The preference is written before the chain starts, so the on-join coachmarks are
                // offered at most once across resumes. They are never offered after they have been
                // skipped.
                if (mGameManager.getCurrentGame().isCoachmarkEnabled()) {
                    if (!prefs.getBoolean("ONJOIN_COACHMARKS_SHOWN", false) && !prefs.getBoolean("COACHMARKS_SKIPPED", false)) {
                        prefs.edit().putBoolean("ONJOIN_COACHMARKS_SHOWN", true).apply();
                        showMenuIconCoachmark();
                    }
                }
            }
        });

        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, mIntentFilter);

        //Shows the GPS alert if required.
        showGPSAlertIfRequired();

        //Requests the location and sets geofences if required.
        requestLocationAndSetGeofencesIfRequired();
        if (shouldShowNewNotificationStyle) {
            notificationAlertAdapter.setData(notifAlertList);
        }

        //Checks the interstitial and the route data.
        checkInterstitial();
        checkRouteData();

        refreshNavigationDrawer();
        reloadTaskList();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

}
