package uk.co.ixbeza.app.ui.main;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import java.util.ArrayList;
import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.NotificationAlertAdapter;
import uk.co.ixbeza.app.data.db.models.MapRoute;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.TaskManager;
import uk.co.ixbeza.app.services.FileUploadTaskService;
import uk.co.ixbeza.app.services.ServerResponseTaskService;
import uk.co.ixbeza.app.ui.coachmarks.CoachmarkChain;
import uk.co.ixbeza.app.ui.join.EntryActivity;
import uk.co.ixbeza.app.ui.routes.RouteDirectionsFragment;
import uk.co.ixbeza.app.ui.routes.RouteSelectorFragment;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.GameTimer;
import uk.co.ixbeza.app.utils.InGameEvents;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.geofences.SimpleGeofenceStore;
import uk.co.ixbeza.app.utils.models.JoinGameException;

public class MainMenuActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        InGameEvents.AlertCallback, NotificationAlertAdapter.NotificationAlertListener,
        GameTimer.ScheduledMessageListener, CommonUtils.AlertActionListener, CoachmarkChain.CoachmarksFinishedListener {

    Toolbar mToolbar;

    private GameManager mGameManager;

    private GameTimer mGameTimer;

    private boolean isShowingUnlockedDialog = false;

    TextView mTimerText;
    TextView mGameStatus;

    private List<String> mGeofenceIdsToRemove;

    private SimpleGeofenceStore mSimpleGeofenceStore;

    protected void handleException(JoinGameException.Reason reason) {
        // Reasons not listed here show no alert. Only Unauthorized is flagged as end of game, and
        // only Duplicate and Unauthorized offer "Exit game".
        switch (reason) {
            case Duplicate:
                showBlockingErrorAlert(this, StringTranslator.getInstance(this).localizedStringForKey(R.string.error, "error", (Object[]) null), StringTranslator.getInstance(this).localizedStringForKey(R.string.duplicate_join_error_message, "duplicate_join_error_message", (Object[]) null), new Integer[]{6, 4}, "Exit game", false);
                break;
            case TooManyTeams:
                showBlockingErrorAlert(this, StringTranslator.getInstance(this).localizedStringForKey(R.string.error_session_too_many_teams_title, "error_session_too_many_teams_title", (Object[]) null), StringTranslator.getInstance(this).localizedStringForKey(R.string.error_session_too_many_teams_subtitle, "error_session_too_many_teams_subtitle", (Object[]) null), new Integer[]{7}, null, false);
                break;
            case Unauthorized:
                showBlockingErrorAlert(this, StringTranslator.getInstance(this).localizedStringForKey(R.string.error_session_finished_title, "error_session_finished_title", (Object[]) null), StringTranslator.getInstance(this).localizedStringForKey(R.string.error_session_finished_subtitle, "error_session_finished_subtitle", (Object[]) null), new Integer[]{8}, "Exit game", true);
                break;
            case InvalidGMPin:
            case InvalidUserPin:
                showBlockingErrorAlert(this, StringTranslator.getInstance(this).localizedStringForKey(R.string.invalid_pin_title, "invalid_pin_title", (Object[]) null), StringTranslator.getInstance(this).localizedStringForKey(R.string.invalid_pin_message, "invalid_pin_message", (Object[]) null), new Integer[]{15, 4}, null, false);
                break;
        }
    }

    void showBlockingErrorAlert(final Context context, final String alertTitleTxt, final String alertSubtitleTxt, final Integer[] errorList, final String alertAction, final boolean isEndOfGame) {
        // Posted to the UI thread so this can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.populateAndShowBlockingAlert(context, alertTitleTxt, alertSubtitleTxt, errorList, MainMenuActivity.this, alertAction, isEndOfGame);
            }
        });
    }

    @Override
    public void alertActionListener(String action) {
        switch (action) {
            // These action strings must match the alertAction values passed to
            // showBlockingErrorAlert; null or any other value does nothing.
            case "Exit game":
                exitGame(true);
                break;
            case "Take to system settings":
                // Request code 1 is the one onActivityResult handles on return from location
                // settings.
                startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // On return from location settings, the overlay is dismissed only for a game with
                // an external map, no map server id (null or 0), and location now switched on; in
                // every other case the GPS alert is checked again.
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
            // A value containing "/" is opened as a link with ACTION_VIEW; anything else is
            // dialled as a tel: number.
            if (Uri.parse(mGameManager.getCurrentGame().getSupportContactNumber()).toString().contains("/")) { //a link rather than a phone number
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mGameManager.getCurrentGame().getSupportContactNumber())));


            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                // From API 23 CALL_PHONE is a runtime permission. If it is missing, it is
                // requested with code 101 and no call is placed on this tap.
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
            e.printStackTrace();
        }
    }


    /**
     * Returns true only when a route selector fragment was shown.
     */
    public boolean checkRouteData() {
        // An expired route is cleared first so it cannot stop selection from being required.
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
        // With no active routes the current route is cleared, and with exactly one it is chosen
        // without asking; neither shows anything, so both return false. Two or more open the
        // selector.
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
        RouteDirectionsFragment routeDirectionsFragment = new RouteDirectionsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("startingLocation", startLocation);
        bundle.putSerializable("targetLocation", targetLocation);
        bundle.putBoolean("continuingDirections", continueInDirections);
        bundle.putString("name", targetTaskName);
        routeDirectionsFragment.setArguments(bundle);
        // Replaces whatever is in the modal container, including a route selector.
        getSupportFragmentManager().beginTransaction().replace(R.id.modal_container, routeDirectionsFragment, "TAG_ROUTE_DIRECTIONS").commit();
    }

    public boolean checkLocationForNavigationPrompt() {
        mGameManager.getCurrentGame().isRoutesEnabled();
        return false;
    }

    /**
     * Geofence ids are collected and cleared from the store before removeGeofences runs.
     * mGeofenceIdsToRemove must be non-null here.
     */
    public void exitGame(boolean userInitiated) {
        for (uk.co.ixbeza.app.data.db.models.Location location : mGameManager.getAllOutdoorLocations()) {
            mGeofenceIdsToRemove.add("" + location.getId());
            mSimpleGeofenceStore.clearGeofence("" + location.getId());
        }

        removeGeofences(true);

        if (userInitiated) {
            // The leave response is posted only when the player chose to exit.
            postLeaveResponse();
        }

        if (mGameTimer != null) {
            mGameTimer.cancel();
        }

        // Done before quitGame, while the current game is still set.
        if (mGameManager.getCurrentGame() != null) {
            mGameManager.getCurrentGame().shouldFetchStream();
        }
        mGameManager.quitGame();

        removeLocationUpdates();

        stopService(new Intent(this, FileUploadTaskService.class));
        // The flag is cleared before the service is stopped.
        ServerResponseTaskService.shouldContinue = false;
        stopService(new Intent(this, ServerResponseTaskService.class));

        // Returns to the entry screen and finishes this activity so it is not left on the back
        // stack.
        startActivity(new Intent(MainMenuActivity.this, EntryActivity.class));
        finish();

    }

    private void showTaskGroupUnlockedPrompt() {

        // Stops a second unlocked dialog from stacking on one already shown. The flag is set just
        // before show and cleared on either button and on cancel.
        if (isShowingUnlockedDialog) {
            return;
        }

        //check that user wants notifications
        if (mGameManager.getCurrentGame().isShowNewTasksNotifications()) {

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

    final Drawable[] navigationDraw = new Drawable[1];
    final Drawable[] originalNavigationDraw = new Drawable[1];

    private void createAppropriateNavDrawerIcon() {
        final View toolbarNavigationIcon = getToolbarNavigationIcon(mToolbar);

        // The untouched icon is captured only on the first call, so each later call starts from it
        // and a badge from an earlier call is dropped when the count falls to zero.
        if (originalNavigationDraw[0] == null)
            originalNavigationDraw[0] = ((AppCompatImageButton) toolbarNavigationIcon).getDrawable();
        navigationDraw[0] = ((AppCompatImageButton) toolbarNavigationIcon).getDrawable();

        // On a light primary colour the icon and toolbar texts are turned black for contrast.
        // Color.parseColor throws IllegalArgumentException if the theme colour is not in a format
        // it accepts.
        if (!CommonUtils.isColorDark(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()))) {
            if (navigationDraw[0] != null) {
                navigationDraw[0].setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
            }
            mGameStatus.setTextColor(getResources().getColor(R.color.black));
            mTimerText.setTextColor(getResources().getColor(R.color.black));
        }

        if (navigationDraw[0] != null) {
            ((AppCompatImageButton) toolbarNavigationIcon).setImageDrawable(originalNavigationDraw[0]);

            // Counting tasks runs on a background thread; the result is posted back to the icon
            // view because drawables and views may only be changed on the UI thread.
            new Thread(() -> {
                int taskCountForMap = TaskManager.getTaskCountForMap(getApplicationContext(), mGameManager.getCurrentMapServerId());
                toolbarNavigationIcon.post(() -> {
                    // overlay a red badge on the nav icon while there are tasks
                    if (taskCountForMap > 0 && !mGameManager.getCurrentPlayer().isAdmin()) {
                        Drawable[] layers = new Drawable[2];
                        layers[0] = navigationDraw[0];
                        layers[1] = getResources().getDrawable(R.drawable.red_circle);
                        LayerDrawable layerDrawable = new LayerDrawable(layers);
                        // Insets of 40 on the left and bottom push the badge into the top-right
                        // corner. On API 23 and up it is also sized to 20 by 20; below that it
                        // fills the inset area.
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
}
