package uk.co.ixbeza.app.ui.main;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Process;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.NotificationAlertAdapter;
import uk.co.ixbeza.app.data.LocationDistance;
import uk.co.ixbeza.app.data.db.models.ScheduledMessage;
import uk.co.ixbeza.app.data.db.models.SequencedLocation;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.ClientResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.receivers.LocationUpdatesReceiver;
import uk.co.ixbeza.app.services.GameStreamService;
import uk.co.ixbeza.app.ui.coachmarks.CoachmarkChain;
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

/**
 * Main menu screen. Besides its UI callbacks, it keeps the device's geofences in step with the
 * player's active, incomplete locations and starts the game stream or background join.
 */
public class MainMenuActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, InGameEvents.AlertCallback, NotificationAlertAdapter.NotificationAlertListener, GameTimer.ScheduledMessageListener, CommonUtils.AlertActionListener, CoachmarkChain.CoachmarksFinishedListener {


    public FusedLocationProviderClient fusedLocationClient;
    private static final String TAG = MainMenuActivity.class.getSimpleName();
    private int removeGeofenceRetryCount = 0;
    private int addGeofenceRetryCount = 0;
    private SimpleGeofenceStore mSimpleGeofenceStore;
    private RESTService restService;
    private GameManager mGameManager;
    // Pending intent for background location updates
    private PendingIntent mLocationPendingIntent;
    // Geofencing
    private List<Geofence> mCurrentGeofences;
    private PendingIntent mGeofencePendingIntent;
    private GeofencingClient mGeofencingClient;
    private List<String> mGeofenceIdsToRemove;
    private NotifAlertViewModel notifAlertViewModel;
    TextView mGameStatus;

    /**
     * Rebuilds the geofence set on a new thread for non-manager players only. Geofences are
     * registered when the computed set holds something the current set lacks, or when addAll is
     * true. While mCurrentGeofences is still null, only a call with addAll true registers
     * anything.
     */
    public void updateGeofences(Boolean addAll) {
        new Thread(() -> {
            if (mGameManager.getCurrentPlayer() == null || mGameManager.getCurrentPlayer().isManager()) {
                return;
            } else {

                List<Geofence> updatedGeofences = new ArrayList<>();

                List<uk.co.ixbeza.app.data.db.models.Location> locations = new ArrayList<>();

                // Android allows at most 100 active geofences per app, so beyond that count only
                // the 100 locations nearest the last known position are considered.
                if (mGameManager.getAllOutdoorLocations().size() > 100) {
                    final Activity context = this;

                    // Returns without registering and without scheduling a retry. A later call
                    // must run once both location permissions are granted.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                        Log.d("WG", "Waiting for permissions to be granted before adding geofence");
                        return;
                    }

                    // Listeners added without an executor run on the main thread, not on the
                    // worker thread started above. A null last location registers nothing and is
                    // not retried.
                    fusedLocationClient.getLastLocation()
                            .addOnSuccessListener(new OnSuccessListener<Location>() {
                                @Override
                                public void onSuccess(Location location) {
                                    // Got last known location. In some rare situations this can be null.
                                    if (location != null) {

                                        // Add in the 100 nearest.
                                        List<LocationDistance> locationList = new ArrayList<>();

                                        for (uk.co.ixbeza.app.data.db.models.Location loc : mGameManager.getAllOutdoorLocations()) {
                                            // Haversine gives great-circle distance from the
                                            // device, so sorting on it ranks locations by how
                                            // close they are on the ground.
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

                                        // Safe only because this branch requires more than 100
                                        // locations. Exactly 100 entries are taken, and the filter
                                        // below can leave fewer active ones.
                                        for (int i = 0; i < 100; i++) {
                                            nearestLocations.add(locationList.get(i).getLocation());
                                        }


                                        for (uk.co.ixbeza.app.data.db.models.Location loc : nearestLocations) {
                                            TaskGroup taskGroup = TaskGroupManager.getTaskGroupByLocationId(context, loc.getId());
                                            SequencedLocation sequenceLocation = GameManager.getSequenceLocationByLocationId(context, loc.getId());

                                            // A location is fenced if either its task group or its
                                            // sequenced location is active and not yet complete.
                                            if ((taskGroup != null && taskGroup.getActive() && !taskGroup.getComplete()) || (sequenceLocation != null && sequenceLocation.getActive() && !sequenceLocation.getCompleted())) {
                                                // The geofence id is the location id in decimal, and
                                                // the same string keys the local store. For example,
                                                // id 42 gives request id "42".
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

                                        // containsAll relies on Geofence equality. If the new set
                                        // is a subset of the current one, it is not re-registered.
                                        if ((mCurrentGeofences != null && !mCurrentGeofences.containsAll(updatedGeofences)) || addAll) {
                                            // Must be assigned before getGeofencingRequest() runs,
                                            // because that request is built from this field.
                                            mCurrentGeofences = updatedGeofences;
                                            if (mCurrentGeofences.size() > 0) {
                                                // Remove all geofences
                                                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                                                    Log.d("WG", "Waiting for permissions to be granted before adding geofence");
                                                    return;
                                                }
                                                // Clears everything registered through the shared
                                                // geofence pending intent, so the add below replaces
                                                // the set instead of adding to it. Both calls are
                                                // asynchronous and this code does not wait for the
                                                // removal.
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
                                                                // The counter starts at 0 and retries while it is 3
                                                                // or less, so one add path gets up to four retries.
                                                                // This counter is shared by every add failure path
                                                                // and is not reset here.
                                                                if (addGeofenceRetryCount <= 3) {
                                                                    addGeofenceRetryCount++;
                                                                    // Retrying reruns the whole rebuild on a fresh
                                                                    // thread, including a new last-location lookup when
                                                                    // there are more than 100 locations.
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
                                    FirebaseUtils.crashLogMessage("Geofences failed to add from last location");
                                    FirebaseUtils.crashLogException(e);
                                    // A failed last-location lookup uses the same retry counter as
                                    // a failed add.
                                    if (addGeofenceRetryCount <= 3) {
                                        addGeofenceRetryCount++;
                                        updateGeofences(addAll);
                                    }
                                }
                            });
                } else {
                    // With 100 or fewer locations every one is a candidate, so no device position
                    // is needed.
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
                    // Same registration rule as the more-than-100 path above.
                    if ((mCurrentGeofences != null && !mCurrentGeofences.containsAll(updatedGeofences)) || addAll) {
                        mCurrentGeofences = updatedGeofences;
                        if (mCurrentGeofences.size() > 0) {
                            // Remove all geofences
                            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                                Log.d("WG", "Waiting for permissions to be granted before adding geofence");
                                return;
                            }
                            // Same replace-all step as the more-than-100 path: remove then add,
                            // without waiting for the removal.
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
        }).start();
    }

    /**
     * When removeAll is true, removes every geofence tied to the shared pending intent. Otherwise
     * removes the ids in mGeofenceIdsToRemove. Failures retry the same mode, allowing up to four
     * retries through a counter shared by both modes.
     */
    public void removeGeofences(Boolean removeAll) {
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

    /**
     * Builds from mCurrentGeofences, so that field must hold the intended set before this is
     * called.
     */
    private GeofencingRequest getGeofencingRequest() {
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

    /**
     * Cached so that the add and remove calls all use the same PendingIntent. Removal by pending
     * intent only matches geofences registered with an equivalent intent.
     */
    private PendingIntent getGeofencePendingIntent() {
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(this, GeofenceBroadcastReceiver.class);
        // From Android 12 a PendingIntent must declare its mutability. It is mutable here because
        // the geofencing service fills in the transition details when it fires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mGeofencePendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            mGeofencePendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return mGeofencePendingIntent;
    }

    /**
     * Cached like the geofence intent. It uses the same request code 0, but the target receiver
     * and action differ, so the two intents do not overwrite each other.
     */
    private PendingIntent getPendingIntent() {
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
        mGameManager.sendScheduledMessage(message);

        InGameEvents.showMessagesIfNeeded(this, mGameManager, this);
    }

    private SimpleIdlingResource mIdlingResource;

    @Override
    public void coachmarksFinishedListener() {
        notifAlertViewModel.setCoachmarksAsFinished();
    }

    public void kickOffGameStreamServiceIfRequired() {
        // Marked busy before the work is queued. Nothing in this method marks it idle again.
        mIdlingResource.setIdleState(false);

        ThreadManager.getThreadPoolInstance().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // Moves the current Thread into the background
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                        try {
                            // Starts the stream service when the game wants streaming and
                            // otherwise joins in the background. With no current game neither
                            // happens, but the broadcast below is still sent.
                            if (mGameManager.getCurrentGame() != null && mGameManager.getCurrentGame().shouldFetchStream()) {
                                // Set before enqueueing, so the service sees the flag as soon as
                                // it starts.
                                GameStreamService.shouldContinue = true;
                                GameStreamService.enqueueWork(MainMenuActivity.this, new Intent(MainMenuActivity.this, GameStreamService.class));
                            } else if (mGameManager.getCurrentGame() != null && !mGameManager.getCurrentGame().shouldFetchStream()) {
                                mGameManager.joinGameInBackground();
                            }

                            // Sent after either path completes without a JoinGameException, so
                            // listeners can refresh.
                            LocalBroadcastManager.getInstance(MainMenuActivity.this).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));
                        } catch (JoinGameException je) {
                            // handleException touches the UI, so it is posted to the main thread.
                            // When the join fails, the broadcast above is skipped.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Stuff that updates the UI
                                    handleException(je.getReason());
                                }
                            });
                        }
                    }
                }
        );
    }


    /**
     * Tells the server the player is leaving. The result is ignored, and a missing player or I/O
     * error only logs.
     */
    public void postLeaveResponse() {
        mIdlingResource.setIdleState(false);

        ThreadManager.getThreadPoolInstance().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // Moves the current Thread into the background
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                        try {
                            ClientResponse clientResponse = new ClientResponse();
                            // Throws NullPointerException when there is no current player, which
                            // the catch below treats as non-fatal.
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

                        // Set idle after either success or a caught failure, so anything waiting
                        // on this resource can proceed.
                        mIdlingResource.setIdleState(true);
                    }
                }
        );
    }

    /**
     * Shows a status overlay that fades in over 1 s, holds for 10 s, then fades out over 1 s: 12 s
     * in total. Nothing is shown when there is no current game.
     */
    private void setTitleMessageForCurrentState() {

        // Set up the game status overlay

        AnimatorSet mAnimationSet = new AnimatorSet();

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(mGameStatus, "alpha", 0f, 1f);
        fadeIn.setDuration(1000);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(mGameStatus, "alpha", 1f, 0f);
        fadeOut.setDuration(1000);
        fadeOut.setInterpolator(new AccelerateInterpolator());


        // With playSequentially, the delay counts from the end of the fade-in, so the text stays
        // fully visible for 10 s.
        fadeOut.setStartDelay(10000);

        mAnimationSet.playSequentially(fadeIn, fadeOut);

        // Returns before start(), so with no game the overlay keeps its previous text and does not
        // animate.
        if (mGameManager.getCurrentGame() == null) {
            return;
        }
        if (mGameManager.getCurrentGame().isDemoMode()) {
            mGameStatus.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.status_bar_overlay_demo_mode, "status_bar_overlay_demo_mode", (Object[]) null));
        } else {
            // Cleared first, so a started game that is not paused animates with empty text.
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

}
