package uk.co.ixbeza.app.ui.main;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.NotificationAlertAdapter;
import uk.co.ixbeza.app.ui.coachmarks.CoachmarkChain;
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

/**
 * Hosts the game screens as fragments stacked in R.id.mainContent. Each screen is added once under
 * a fixed tag and afterwards only hidden or shown, so a screen keeps its state while another one
 * is in front.
 */
public class MainMenuActivity extends AppCompatActivity
		implements NavigationDrawerFragment.NavigationDrawerCallbacks,
		InGameEvents.AlertCallback,
		NotificationAlertAdapter.NotificationAlertListener,
		GameTimer.ScheduledMessageListener,
		CommonUtils.AlertActionListener,
		CoachmarkChain.CoachmarksFinishedListener {

    /**
     * These references are refreshed from the fragment manager by tag on every load call. Each
     * stays null until its screen has been added, so none can be used without a null check.
     */
    TaskGroupsFragment taskGroupsFragment;
    MessageListFragment messageListFragment;
    LeaderboardFragment leaderboardFragment;
    CollectablesFragment collectablesFragment;
    PhotoWallFragment photoWallFragment;
    DonationsFragment donationsFragment;
    SettingsFragment settingsFragment;
    GameMapFragment gameMapFragment;
    GMActionsFragment gmActionsFragment;


	/**
	 * Brings the task groups screen to the front and creates it on the first call. Every other
	 * known screen that exists is hidden in the same transaction, so only one screen is visible at
	 * a time.
	 */
	public void loadTasks() {

		// load task-list fragment, to show task-groups
        taskGroupsFragment = (TaskGroupsFragment) getSupportFragmentManager().findFragmentByTag("TAG_TASK_GROUPS");
        // The tag must match the one passed to add() below and used by the other loaders. A
        // mismatch would make this lookup miss and stack a second instance on each call.
        if (taskGroupsFragment == null) {
            taskGroupsFragment = new TaskGroupsFragment();
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.mainContent, taskGroupsFragment, "TAG_TASK_GROUPS");
            // Lookups return null for screens that have never been opened, which is why every hide
            // below is guarded.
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

            // commitAllowingStateLoss does not throw when called after the activity state has been
            // saved, but the switch can then be lost if the activity is recreated. The commit is
            // only scheduled, not applied before this method returns.
            transaction.commitAllowingStateLoss();
		} else { // it already exists
            // The existing task groups instance found by the lookup is reused; only the other
            // references are refreshed.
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

	/**
	 * Brings the map screen to the front. A new map is initialised through its arguments and an
	 * existing one through initMap(), and both then get visibleToUser().
	 */
	public void loadMap() {

		// load map fragment
        gameMapFragment = (GameMapFragment) getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
        if (gameMapFragment == null) {
            gameMapFragment = new GameMapFragment();
            Bundle args = new Bundle();
            // The "init" action is how a newly created map is set up; an existing map gets
            // initMap() in the other branch instead.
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
            // initMap() runs while the map is still in its previous hidden or shown state, because
            // the transaction is only committed after it.
            gameMapFragment.initMap();
            transaction.show(gameMapFragment);
			transaction.commitAllowingStateLoss();
		}
		// The commit above is only scheduled, so this runs before the hide and show are applied.
		// On the first call the new fragment is also not yet attached when this runs.
		gameMapFragment.visibleToUser();
	}

	/**
	 * Performs the same single-screen switch as loadTasks, for the settings screen.
	 */
	public void loadSettings() {

		// load settings fragment
        settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("TAG_SETTINGS");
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

			// Unlike the task and map loaders, both branches here use commit(), which throws
			// IllegalStateException if called after the activity state has been saved.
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

}
