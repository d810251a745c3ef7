package uk.co.ixbeza.app.ui.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;

import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.NotificationAlertAdapter;
import uk.co.ixbeza.app.data.NotifAlert;
import uk.co.ixbeza.app.data.db.models.GameInterstitial;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.ui.coachmarks.CoachmarkChain;
import uk.co.ixbeza.app.ui.join.TaskCodeEntryFragment;
import uk.co.ixbeza.app.ui.join.TaskCodeFragment;
import uk.co.ixbeza.app.ui.join.TribeCodeFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.SendMessageActivity;
import uk.co.ixbeza.app.ui.pre_step.ChooseTaskActivity;
import uk.co.ixbeza.app.ui.steps.TaskActivity;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.GameTimer;
import uk.co.ixbeza.app.utils.InGameEvents;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.viewmodels.NotifAlertViewModel;

/**
 * Main game screen. Hosts the map, the task list, the code modals in modal_container, and location
 * tracking for real-world games.
 */
public class MainMenuActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        InGameEvents.AlertCallback, NotificationAlertAdapter.NotificationAlertListener,
        GameTimer.ScheduledMessageListener, CommonUtils.AlertActionListener, CoachmarkChain.CoachmarksFinishedListener {
  private static final String TAG = MainMenuActivity.class.getSimpleName();
  private GameManager mGameManager;

  private RealtimeSessionManager mRealtimeSessionManager = null;

  private LocationRequest mLocationRequest;
  public FusedLocationProviderClient fusedLocationClient;

  private NotifAlertViewModel notifAlertViewModel;

  private TaskCodeFragment taskCodeFragment;
  private TaskCodeEntryFragment taskCodeEntryFragment;
  private TribeCodeFragment tribeCodeFragment;

  /**
   * Set while a permission request is pending so requestLocationUpdates doesn't fire another.
   */
  private boolean waitingLocationPermissions = false;
  /**
   * Setting this to true makes the next loadMap treat the map as new and reload it.
   */
  boolean isFirstLoadMap = true;
  boolean locationPermissionsShowing = false;

  private void createLocationRequest() {
    // Set all properties of LocationRequest
    mLocationRequest = new LocationRequest();
    // Updates are asked for every 10 s, but are accepted as often as every 5 s when other clients
    // request location faster.
    mLocationRequest.setInterval(10000);
    mLocationRequest.setFastestInterval(5000);
    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
  }
  public void requestLocationUpdates() {
    // On API 29 and later background location is checked first. If it is missing, a dialog is
    // shown instead of a permission request, and fine location is checked only once background
    // access is granted. The flags stop a second dialog or request from stacking on one already
    // open.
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
    // Updates are delivered to a PendingIntent rather than a callback. removeLocationUpdates must
    // pass the same PendingIntent for the subscription to be matched and removed.
    fusedLocationClient.requestLocationUpdates(mLocationRequest, getPendingIntent())
            .addOnCompleteListener(new OnCompleteListener<Void>() {
              @Override
              public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {
                // onComplete runs on success and on failure, so geofences are refreshed either
                // way. Failures are also logged by the listener below.
                updateGeofences(true);
                Log.d(TAG, "Result: " + task.getResult());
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
    fusedLocationClient.removeLocationUpdates(getPendingIntent());
  }

  private boolean isLocationEnabled() {
    //this is used to check the status of your location service
    LocationManager locationManager = (LocationManager)
            getSystemService(Context.LOCATION_SERVICE);

    boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    // Location counts as enabled only when both GPS and network providers are on. Either one off
    // returns false.
    if (gps_enabled && network_enabled)
      return true;
    else
      return false;
  }

  void showGPSAlertIfRequired() {
    if ((mGameManager.getCurrentGame() != null) && (mGameManager.getCurrentGame().hasExternalMap())) {
      // A null or 0 map server id both mean a real-world map, the only case where GPS is used.
      if ((mGameManager.getCurrentMapServerId() == null) || (mGameManager.getCurrentMapServerId() == 0)) {
        // This is real world - check the GPS
        if (!isLocationEnabled()) {
          showBlockingErrorAlert(this, StringTranslator.getInstance(this).localizedStringForKey(R.string.poor_quality_gps, "poor_quality_gps", (Object[]) null), StringTranslator.getInstance(this).localizedStringForKey(R.string.error_looks_like_poor_gps, "error_looks_like_poor_gps", (Object[]) null), new Integer[] {12, 13, 4}, "Take to system settings", false);
        }
      }
    }
  }

  /**
   * createLocationRequest must run before requestLocationUpdates, which sends mLocationRequest.
   * Geofences are still updated when the permission checks return early.
   */
  void requestLocationAndSetGeofencesIfRequired() {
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
		// A null or empty finish message falls back to the localized congratulations text.
		if (TextUtils.isEmpty(mGameManager.getCurrentGame().getFinishMessage()))
			wholeMessage = StringTranslator.getInstance(this).localizedStringForKey(R.string.end_of_game_congratulations, "end_of_game_congratulations", (Object[]) null);
		else
			wholeMessage = mGameManager.getCurrentGame().getFinishMessage();

		// The braces are escaped because replaceAll takes a regex. The placeholders are {{name}},
		// {{score}} and {{game_name}}.
		wholeMessage = wholeMessage.replaceAll("\\{\\{name\\}\\}", mGameManager.getCurrentPlayer().getName());
		wholeMessage = wholeMessage.replaceAll("\\{\\{score\\}\\}", Integer.toString(mGameManager.getCurrentPlayer().getPoints()));
		wholeMessage = wholeMessage.replaceAll("\\{\\{game_name\\}\\}", mGameManager.getCurrentGame().getName());


		Intent intent = new Intent(this, GameFinishedActivity.class);
		intent.putExtra("game_finished", wholeMessage);
		startActivity(intent);
	}

	protected void showGameFinishedMessage() {
		String wholeMessage = "";
		wholeMessage = StringTranslator.getInstance(this).localizedStringForKey(R.string.game_finished_score, "game_finished_score", (Object[]) null);

		// The plain game-finished text supports only the {{score}} placeholder.
		wholeMessage = wholeMessage.replaceAll("\\{\\{score\\}\\}", Integer.toString(mGameManager.getCurrentPlayer().getPoints()));

		Intent intent = new Intent(this, GameFinishedActivity.class);
		intent.putExtra("game_finished", wholeMessage);
		startActivity(intent);
	}


	@Override
	public void onShowTasks() {
		Handler handler = new Handler();
		// Captured before loadTasks and before setTaskGroupToOpen(0) clears it. The map switch and
		// the auto-open block below both rely on this saved value.
		final Integer taskGroupIdToOpen = mGameManager.getTaskGroupToOpen();
		final int ONE_HUNDRED_MS = 100;

		// The tab-change broadcast is posted 100 ms later on this thread's looper, so it arrives
		// after loadTasks below has run.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Send a broadcast to die down the chain
				Intent intent = new Intent("uk.co.ixbeza.app.TAB_CHANGED_TASKS");
				LocalBroadcastManager.getInstance(MainMenuActivity.this).sendBroadcast(intent);
			}
		}, ONE_HUNDRED_MS);

		loadTasks();

		// Null and 0 both mean no task group was requested.
		if ((taskGroupIdToOpen != null) && (taskGroupIdToOpen != 0)) {
			// Load the correct map and display
			TaskGroup rTaskGroup = TaskGroupManager.getTaskGroupByLocalId(getApplicationContext(), taskGroupIdToOpen);
			Integer rMapId = mGameManager.getCurrentMapServerId();
			Integer rNewMapId = null;
			if (rTaskGroup != null)
				rNewMapId = rTaskGroup.getMapIdArray().get(0);
			// The map changes only when the id actually differs: null to a value, or a value to a
			// different value or to null.
			if ((((rMapId == null) && (rNewMapId != null) ) || ((rMapId != null)  && (!rMapId.equals(rNewMapId))))) {
				mGameManager.setCurrentMap(rNewMapId);
				// On non-phone layouts the map is visible beside the tasks, so resetting
				// isFirstLoadMap forces loadMap to redraw it.
				if (!CommonUtils.isPhone(this))  {
					// Force loadmap
					isFirstLoadMap = true;
					loadMap();
				}
			}
			mGameManager.setTaskGroupToOpen(0);
		}

		// When tasks open from the map, open the first uncompleted task of the group
		if (mGameManager.getCurrentGame().isOpenTasksFromMap()) {
			TaskGroup rTaskGroup = TaskGroupManager.getTaskGroupByLocalId(getApplicationContext(), taskGroupIdToOpen);
			// Only groups with a location are auto-opened. Passcode and Collectables groups are
			// left for their own flow.
			if ((rTaskGroup != null) && (rTaskGroup.getLocation() != null) && ((!rTaskGroup.getVisibilityType().equals("Passcode")) && (!rTaskGroup.getVisibilityType().equals("Collectables")))) {
				List<Task> rTasks = rTaskGroup.getTasks();
				for (Task rTask : rTasks) {
					List<Step> rSteps = rTask.getSteps();
					// A task counts as finished when its last step is completed, so every task
					// must have at least one step. Only the first unfinished task is opened.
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

	/**
	 * Always allows the checkpoint screen. presentTask decides whether one applies.
	 */
	private void openTaskIfPermitted(Task task) {
		presentTask(task, true);
	}


	/**
	 * Routes a task to the checkpoint code screen, the task picker or the task itself. Live tasks
	 * are checked against the realtime session first.
	 */
	private void presentTask(Task task, boolean allowCheckpoint) {
		TaskGroup taskGroup = task.getTaskGroup();
		boolean checkpointsEnabled = mGameManager.getCurrentGame().isCaptainCheckpointsEnabled();

		// A checkpoint code screen replaces the task only when the caller allows it, captain
		// checkpoints are on and the task has a non-empty code.
		if (allowCheckpoint && checkpointsEnabled && ((task.getCode() != null) && (task.getCode().length() > 0))) {
			presentCheckpointForTask(task);
			// Every path that doesn't start an activity clears isScreenLoading here.
			mGameManager.isScreenLoading = false;
		} else {
			// Groups offering a choice of questions open the picker, keyed by group server id,
			// instead of a single task.
			if (taskGroup.getChoiceOfQuestions()) {
				Intent pickerIntent = new Intent(this, ChooseTaskActivity.class);
				pickerIntent.putExtra("TASK_GROUP", taskGroup.getServerId());
				pickerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivityForResult(pickerIntent, 1);
			} else {
				if (mGameManager.getCurrentGame().getLiveGameplay() && task.getLiveGameplay()) {
					// Lookahead means the live session is still being fetched. Nothing is shown
					// and the tap is dropped.
					if ((mRealtimeSessionManager != null) && (mRealtimeSessionManager.lookahead)) {
						// we are still fetching
						mGameManager.isScreenLoading = false;
						return;
					}
					// A live task can't start while offline or while a rejoin event is pending.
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

				Intent taskIntent = new Intent(this, TaskActivity.class);
				taskIntent.putExtra("TASK", task.getServerId());
				taskIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivityForResult(taskIntent, 1);
			}
		}
	}


	private void presentCheckpointForTask(Task task) {
		Player currentPlayer = mGameManager.getCurrentPlayer();
		Player captain = null;
		if (mGameManager.getCurrentPlayer().getTribe() != null)
			captain = PlayerManager.getCaptainForTribe(this, currentPlayer.getTribe().getServerId());
		// The captain is matched by server id. A player with no tribe is never captain and gets
		// the code entry screen.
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


		// Reused by tag like the task code modals, so only one team code fragment is ever added.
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
		// The map fragment may not be attached. The call is then a no-op.
		GameMapFragment gameMapFragment = (GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
		if (gameMapFragment != null) {
			gameMapFragment.setupCaptainStatus();
		}
	}

	public void checkInterstitial() {
		GameMapFragment gameMapFragment = (GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
		if (gameMapFragment != null) {
			gameMapFragment.setupInterstitial(GameInterstitial.calculateActiveInterstitial(this));
		}
	}

	@Override
	public void showRecipientList(int senderId) {
		Intent intent = new Intent(this, SendMessageActivity.class);
		// A reply to a manager goes to the game manager channel instead of to the sender's id.
		if (PlayerManager.getPlayerByServerId(this, senderId).isManager()) {
			intent.putExtra("REPLY_TO_GM", true);
		} else {
			intent.putExtra("REPLY_SENDER_ID", senderId);
		}
		startActivity(intent);
	}

	@Override
	public void passNotifAlertToVM(NotifAlert notifAlert) {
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
		// Worked example: points 1 degree of latitude apart on one meridian give dLatitude
		// 0.017453 rad, a of about 7.615e-5 and c of about 0.017453, so about 111.2 km.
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
}
