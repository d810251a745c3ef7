package uk.co.ixbeza.app.ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.NotificationAlertAdapter;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.ui.coachmarks.CoachmarkChain;
import uk.co.ixbeza.app.ui.join.AccessActivity;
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
import uk.co.ixbeza.app.utils.StringTranslator;

public class MainMenuActivity extends AppCompatActivity
		implements NavigationDrawerFragment.NavigationDrawerCallbacks, InGameEvents.AlertCallback,
                   NotificationAlertAdapter.NotificationAlertListener, GameTimer.ScheduledMessageListener,
                   CommonUtils.AlertActionListener, CoachmarkChain.CoachmarksFinishedListener {

	private static final String TAG = MainMenuActivity.class.getSimpleName();

	/**
	 * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
	 */
	public NavigationDrawerFragment mNavigationDrawerFragment;

	TextView mTimerText;

	RelativeLayout mainContent;

	CollectablesFragment    collectablesFragment;
	TaskGroupsFragment      taskGroupsFragment;
	PhotoWallFragment       photoWallFragment;
	MessageListFragment     messageListFragment;
	LeaderboardFragment     leaderboardFragment;
	DonationsFragment       donationsFragment;
	SettingsFragment        settingsFragment;
	GMActionsFragment       gmActionsFragment;
	GameMapFragment         gameMapFragment;

	private SharedPreferences.Editor   editor;
	private GameTimer                  mGameTimer;
	private RealtimeSessionManager     mRealtimeSessionManager = null;
	private GameManager                mGameManager;
	private AlertDialog                liveTaskAlertDialog;

	private boolean presentingLiveTask = false;

	/**
	 * Shows the collectables screen and hides every other tagged screen. The collectables fragment
	 * is added only on its first use and is reused after that. The fields are looked up again by
	 * tag each time, so they refer to the fragment manager's current instances.
	 */
	public void openCollectables() {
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

	/**
	 * Does nothing until taskGroupsFragment has been set. In this class, only openCollectables
	 * sets it.
	 */
	public void reloadTaskList() {
		if (taskGroupsFragment != null) {
			taskGroupsFragment.redrawTasks();
		}
	}

	public void refreshMaps() {
		GameMapFragment gameMapFragment =
				(GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");

		LicenseeMapFragment licenseeMapFragment =
				(LicenseeMapFragment) getSupportFragmentManager().findFragmentByTag("LICENSEE_MAP");
		if(licenseeMapFragment != null) {
			licenseeMapFragment.refreshMap();
		}
		if (gameMapFragment != null) {
			gameMapFragment.setupPins();
			gameMapFragment.updateTaskGroupMarkers();
			// A non-zero map server id is treated as a custom map. For a custom map the location,
			// map type and team pin controls are hidden, and no GPS prompt or geofencing is done.
			if (mGameManager.getCurrentMapServerId() != null && mGameManager.getCurrentMapServerId() != 0) {
				// This assumes the map fragment's view has been created.
				gameMapFragment.getView().findViewById(R.id.btnGoToMyLocation).setVisibility(View.GONE);
				gameMapFragment.getView().findViewById(R.id.mapTypeToggle).setVisibility(View.GONE);
				gameMapFragment.getView().findViewById(R.id.teamPinToggle).setVisibility(View.GONE);
			} else {
				gameMapFragment.getView().findViewById(R.id.btnGoToMyLocation).setVisibility(View.VISIBLE);
				gameMapFragment.getView().findViewById(R.id.mapTypeToggle).setVisibility(View.VISIBLE);
				// The team pin toggle appears only for games that share team locations.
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

	/**
	 * Works out how many milliseconds the countdown runs and starts it. For a game that has not
	 * started yet it posts a delayed start instead. If the finish time has already passed, it
	 * shows zeros, expires the task groups and broadcasts GAME_FINISHED.
	 */
	private void setupGameTimer() {

		Game game = mGameManager.getCurrentGame();

		if (game.shouldShowTimer()) {
			mTimerText.setVisibility(View.VISIBLE);
		} else {
			mTimerText.setVisibility(View.INVISIBLE);
		}
		String startTimeString = game.getStart();

		Log.i(TAG, "Game start time: " + startTimeString);
		String finishTimeString = game.getFinish();
		Log.i(TAG, "Game finish time: " + finishTimeString);

		Date start = CommonUtils.stringToDate(startTimeString);
		Date finish = CommonUtils.stringToDate(finishTimeString);
		Date now = Calendar.getInstance().getTime();

		long nowMillis = now.getTime();

		// The default countdown runs to the game's finish time. For example, a 12:00 finish seen
		// at 11:15 gives 45 minutes.
		long gameDuration = finish.getTime() - nowMillis;

		if (!TextUtils.isEmpty(mGameManager.getRollingGameStartTime())) {
			//Rolling game, so we need to adjust the finishing time 
			long startTimeMillis = start.getTime();
			// A rolling game ends a fixed play time after its start, not at the game's finish. For
			// example, a 10:00 start with 90 minutes of play, seen at 10:30, leaves 60 minutes.
			gameDuration = (startTimeMillis + TimeUnit.MINUTES.toMillis(game.getGamePlayDurationMinutes())) - nowMillis;
		}

		// This check comes after the rolling adjustment, so for any game not yet started it wins.
		// The shown time is then the full span from start to finish, for example 10:00 to 12:00
		// shows "02:00:00".
		if (start.getTime() > nowMillis) {
			//Game hasn't started yet!
			gameDuration = finish.getTime() - start.getTime();
		}

		// Cancel any earlier timer first, so a repeat call does not leave two countdowns writing
		// to mTimerText.
		if (mGameTimer != null) {
			mGameTimer.cancel();
		}

		mGameTimer = new GameTimer(this, gameDuration, 1000L, mTimerText, game.getScheduledMessages(), this);

		// Splits the duration for the initial label. For example, 3,723,000 ms gives 1 h, 2 min
		// and 3 s, shown as "01:02:03". Hours are not wrapped at 24, so 26 hours shows as
		// "26:00:00".
		long remainingHours = TimeUnit.MILLISECONDS.toHours(gameDuration);
		long remainingMinutes = TimeUnit.MILLISECONDS.toMinutes(gameDuration - TimeUnit.HOURS.toMillis(remainingHours));
		long remainingSeconds = TimeUnit.MILLISECONDS.toSeconds(gameDuration - TimeUnit.HOURS.toMillis(remainingHours) - TimeUnit.MINUTES.toMillis(remainingMinutes));

		// This test uses the game's finish time even for rolling games. It returns early and skips
		// the title update at the end of the method.
		if (finish.getTime() < nowMillis) {

			mTimerText.setText("00:00:00");
			TaskGroupManager.expireRelevantTaskGroupsForTimeRemaining(this, 0);
			mGameManager.setGameFinished(true);
			//Game is finished
			Intent intent = new Intent("uk.co.ixbeza.app.GAME_FINISHED");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			return;

		} else {
			mTimerText.setText(String.format("%02d:%02d:%02d", remainingHours, remainingMinutes, remainingSeconds));

			//Schedule timer to start counting down when game actually starts
			long millisToStartTime = start.getTime() - nowMillis;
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
						// A NullPointerException while setting the title is logged and ignored, so
						// the timer keeps running.
						try {
							setTitleMessageForCurrentState();
						} catch (NullPointerException e) {
							Log.e(TAG, "Couldn't set the title for the game state");
						}
					}
				}, millisToStartTime);
			} else {
				mGameTimer.start();
				// The guard stops the whistle and start flags repeating each time this method runs
				// during a game that is already under way.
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

	public void loadScoreTasks() {
		MessageListFragment messageListFragment = new MessageListFragment();
		messageListFragment.setShowFilteredOnly(true);
		// On phones the filtered message list takes over the main content and the drawer is
		// closed. On other devices it goes in the side panel.
		if (CommonUtils.isPhone(this)) {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.mainContent, messageListFragment, "TAG_MESSAGING")
					.commit();
			mNavigationDrawerFragment.drawerLayout.closeDrawer(Gravity.START);
		} else {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.sidePanelContent, messageListFragment, "TAG_MESSAGING")
					.commit();
		}
	}

	public void closeNavigationDrawer() {
		mNavigationDrawerFragment.drawerLayout.closeDrawer(Gravity.START);
	}

	public void refreshNavigationDrawer() {
		mNavigationDrawerFragment.refresh();
	}

	/**
	 * Finds the toolbar's navigation icon view. It gives the icon a content description for a
	 * moment, then searches the toolbar for that text. Returns null if no view matches.
	 */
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
		if (potentialViews.size() > 0) {
			navIcon = potentialViews.get(0);
		}
		//Clear content description if not previously present
		if (!hadContentDescription) {
			// Put back the empty description, so the temporary "navigationIcon" label is not left
			// for accessibility services.
			toolbar.setNavigationContentDescription(null);
		}
		return navIcon;
	}

	private void startNewGameDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.already_in_game_message));
		builder.setPositiveButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.already_in_game_join,"already_in_game_join",(Object[]) null), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// Clear the loaded flag before quitting, so the stored state no longer marks a
				// game as loaded when the access screen opens. commit() writes the change
				// synchronously.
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

	/**
	 * The presentingLiveTask flag makes sure only one live-task prompt is queued or showing at a
	 * time. Every path below must reset it, or no further prompt will ever appear.
	 */
	private void showLiveTaskDialog() {

		// No prompt is needed when the task groups screen already fills the main content.
		boolean isTaskVisible = getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof TaskGroupsFragment;

		if( !presentingLiveTask && !isTaskVisible ) {
			presentingLiveTask = true;
			//No current live task request being responded to - so show a dialog querying user
			long delay = mRealtimeSessionManager != null && mRealtimeSessionManager.lookahead ? 2000L : 0L;

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The session state is checked again when the runnable fires, because it may
					// have changed during the delay.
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
													// The showLiveTask argument tells the new task
													// groups screen to open the live task. Using replace
													// removes whatever fragment was in mainContent.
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
							// This listener is attached after show(). It runs for both buttons,
							// and both of them dismiss the dialog.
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
}
