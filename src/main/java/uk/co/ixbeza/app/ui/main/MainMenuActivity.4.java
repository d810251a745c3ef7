package uk.co.ixbeza.app.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.NotificationAlertAdapter;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.receivers.BatteryLevelReceiver;
import uk.co.ixbeza.app.ui.coachmarks.CoachmarkChain;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.GameTimer;
import uk.co.ixbeza.app.utils.InGameEvents;
import uk.co.ixbeza.app.utils.StringTranslator;

public class MainMenuActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        InGameEvents.AlertCallback,
        NotificationAlertAdapter.NotificationAlertListener,
        GameTimer.ScheduledMessageListener,
        CommonUtils.AlertActionListener,
        CoachmarkChain.CoachmarksFinishedListener{

    /**
     * Returns the real display height less the title bar and the navigation bar. With a 2400 px
     * real height, 2270 px usable height, status bar 80 and content top 80, this gives 2400 - (0 +
     * 130) = 2270.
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
        // The content view's top includes the status bar, so the status bar is subtracted to leave
        // only the title bar height.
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
        if (drawerLayout != null) {
            drawerLayout.removeDrawerListener(mDrawerToggle);
        }
        CommonUtils.dismissOverlay();
        // Dismissed here so the dialog does not outlive its window.
        if(liveTaskAlertDialog != null) {
            liveTaskAlertDialog.dismiss();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Location updates and geofences are only removed on Android O and later, and only
            // when runOnce is set and a game is in progress.
            if(runOnce && mGameManager != null && mGameManager.getCurrentGame() != null) {
                removeLocationUpdates();
                removeGeofences(true);
            }
        }
        // unregisterReceiver throws IllegalArgumentException if the receiver was never registered
        // with this context.
        unregisterReceiver(batteryLevelReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    private GameManager mGameManager;
    private boolean runOnce = false;
    private boolean waitingLocationPermissions = false;
    boolean locationPermissionsShowing = false;
    private BroadcastReceiver receiver;
    private BatteryLevelReceiver batteryLevelReceiver;
    private AlertDialog liveTaskAlertDialog;
    private GeofenceSampleReceiver mBroadcastReceiver;
    private IntentFilter mIntentFilter;

    /**
     * Checks fine location only; background location is not considered here.
     */
    private boolean checkPermissions() {
        return PackageManager.PERMISSION_GRANTED ==
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * On Android Q and later, fine location is requested first, and background location only once
     * fine is granted. The combined request is made only when both are already granted.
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

        // Stays true until a result with request code 1 arrives.
        waitingLocationPermissions = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 1 is shared by every location request from requestPermissions(); 101 is
        // handled separately below.
        if (requestCode == 1) {
            waitingLocationPermissions = false;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {

                // grantResults is empty when the request is interrupted, so its length is checked
                // first. Only the first entry is read, which is whichever permission was asked for
                // first.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    final Activity activity = this;
                    // Location work is posted to run 500 ms later on this thread's looper rather
                    // than directly inside the callback.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            requestLocationUpdates();
                            LocalBroadcastManager.getInstance(activity).registerReceiver(mBroadcastReceiver, mIntentFilter);
                            updateGeofences(true);
                            refreshMapLocation();
                        }
                    }, 500);

                }

                // locationPermissionsShowing keeps a second denial dialog from stacking over one
                // that is already open.
                if (locationPermissionsShowing == false && grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_DENIED)) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                            || shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                    ) {
                        // Even when a rationale may be shown, the dialog only appears if fine or
                        // background location is still missing.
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

                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    final Activity activity = this;
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            requestLocationUpdates();
                            LocalBroadcastManager.getInstance(activity).registerReceiver(mBroadcastReceiver, mIntentFilter);
                            updateGeofences(true);
                            refreshMapLocation();
                        }
                    }, 500);

                }
            }
        } else if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callSupport();
            }
        }
    }

    /**
     * Shows at most one dialog: a missing fine permission is handled before a missing background
     * one. Nothing is shown when both are granted.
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
                            // Request code 3 marks the return from the app's system settings page.
                            startActivityForResult(intent, 3);
                            locationPermissionsShowing = false;
                        }
                    })
                    .setCancelable(false)
                    .show();
            // Set after show(); each button handler clears it again. The dialog is not cancelable,
            // so a button is the only way out.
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

    private void locationDeniedShowRationaleDialog() {
        // Unlike the dialogs above, this one is cancelable, so dismissing it without the button
        // leaves locationPermissionsShowing true.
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


    /**
     * super is never called, so back only closes an open drawer and otherwise does nothing.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    public void dismiss(View view) {
        dismissRouteModal();
    }

    /**
     * Removes at most one modal per call, in this order: route selector, route directions, route
     * detail. commit() is asynchronous, so the fragment is still findable until the transaction
     * runs.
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

    DrawerLayout drawerLayout;

    private ActionBarDrawerToggle mDrawerToggle;

}
