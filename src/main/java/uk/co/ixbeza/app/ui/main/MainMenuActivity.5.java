package uk.co.ixbeza.app.ui.main;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.NotificationAlertAdapter;
import uk.co.ixbeza.app.data.db.models.TutorialObject;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.coachmarks.CoachmarkChain;
import uk.co.ixbeza.app.ui.join.TutorialActivity;
import uk.co.ixbeza.app.ui.navdraweroptions.CollectablesFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.DonationsFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.GMActionsFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.GameInformationActivity;
import uk.co.ixbeza.app.ui.navdraweroptions.LeaderboardFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.MessageListFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.PhotoWallFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.SettingsFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.TaskGroupsFragment;
import uk.co.ixbeza.app.ui.pre_step.VideoPopupActivity;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.GameTimer;
import uk.co.ixbeza.app.utils.InGameEvents;
import uk.co.ixbeza.app.utils.StringTranslator;

/**
 * This is the in-game main screen. On phones, drawer selections swap content fragments inside
 * R.id.mainContent. Through the interfaces it implements, it also receives drawer, alert,
 * notification, scheduled-message, alert-action and coachmark callbacks.
 */
public class MainMenuActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, InGameEvents.AlertCallback,
        NotificationAlertAdapter.NotificationAlertListener, GameTimer.ScheduledMessageListener,
        CommonUtils.AlertActionListener, CoachmarkChain.CoachmarksFinishedListener {

    /**
     * Each fragment field holds whatever the most recent tag lookup returned and is overwritten on
     * every drawer selection. Null means that fragment has not been added to mainContent yet.
     */
    TaskGroupsFragment taskGroupsFragment;
    GameMapFragment gameMapFragment;
    SettingsFragment settingsFragment;
    MessageListFragment messageListFragment;
    LeaderboardFragment leaderboardFragment;
    CollectablesFragment collectablesFragment;
    DonationsFragment donationsFragment;
    GMActionsFragment gmActionsFragment;
    PhotoWallFragment photoWallFragment;

    /**
     * The support and tutorial cases dereference this without a null check. It, and its current
     * game, must be set before those drawer items can be picked.
     */
    private GameManager mGameManager;

    /**
     * The position argument is never read. Only the tag on the tapped view decides what opens.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position, View v) {
        // update the main content by showing the selected fragment and hiding the others
        if (CommonUtils.isPhone(this)) {


            // These are declared once because every case of the switch shares one scope. Each
            // branch assigns both before using them.
            FragmentManager fragmentManager;
            FragmentTransaction fragmentTransaction;

            // The drawer item view must carry a tag under R.id.type, and its toString() picks the
            // case. Matching is exact and case-sensitive. A view with no such tag throws
            // NullPointerException here. A tag that names no case falls through the switch and
            // changes nothing.
            switch (v.getTag(R.id.type).toString()) {
                // Tasks, map and settings go to their own loader methods instead of the inline
                // find-add-hide pattern used by the other items.
                case "tasks_view":

                    loadTasks();

                    break;
                case "collectables_view":

                    // The fragment is found by tag instead of being trusted from the field. The
                    // fragment manager keeps added fragments and restores them when the activity
                    // is recreated, but these fields start out null. The tag passed to add below
                    // must match this lookup exactly, or every tap adds another copy into
                    // mainContent.
                    collectablesFragment = (CollectablesFragment) getSupportFragmentManager().findFragmentByTag("TAG_COLLECTABLES");

                    if (collectablesFragment == null) {
                        collectablesFragment = new CollectablesFragment();

                        fragmentManager = getSupportFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();
                        // add leaves the new fragment attached and visible. The show further down
                        // changes nothing for it, but both branches end the same way.
                        fragmentTransaction.add(R.id.mainContent, collectablesFragment, "TAG_COLLECTABLES");

                        // Every sibling is looked up fresh and hidden only if present. One that
                        // was never opened is null and is skipped. The list names every other
                        // drawer fragment but never the one being shown, so one transaction never
                        // both hides and shows the same fragment. A new drawer fragment needs its
                        // own lookup and hide in every case of this switch, or it stays visible
                        // beneath the one just shown.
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
                        // The add, the hides and the show take effect together in one commit, so
                        // the screen never shows two content fragments or none. commit() is
                        // asynchronous on the main thread. The fragment library throws
                        // IllegalStateException if it is reached after the activity's state has
                        // been saved.
                        fragmentTransaction.commit();

                    } else {
                        // The fragment already exists, so it is hidden rather than removed when
                        // another item is picked. Its view and state survive, and show brings it
                        // back without rebuilding it. The sibling lookups are the same as in the
                        // branch above.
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
                        // Nothing is added in this branch, so the number of fragments in
                        // mainContent stays the same. Only visibility changes.
                        fragmentTransaction.commit();
                    }

                    break;
                case "maps_view":

                    loadMap();

                    break;
                case "messages_view":

                    // Messages use the same find-or-add, hide-the-rest sequence as collectables.
                    // The message list is the one fragment left out of its hide list.
                    messageListFragment = (MessageListFragment) getSupportFragmentManager().findFragmentByTag("TAG_MESSAGING");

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

                    // The scoreboard item opens LeaderboardFragment under TAG_SCOREBOARD. That tag
                    // must match the sibling lookups in every other case, or the leaderboard stays
                    // visible beneath them.
                    leaderboardFragment = (LeaderboardFragment) getSupportFragmentManager().findFragmentByTag("TAG_SCOREBOARD");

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

                    // The photo wall follows the same sequence. Only photoWallFragment is missing
                    // from its hide list.
                    photoWallFragment = (PhotoWallFragment) getSupportFragmentManager().findFragmentByTag("TAG_PHOTO_WALL");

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
                // This tag opens DonationsFragment, stored under TAG_DONATIONS.
                case "goal_page_view":

                    donationsFragment = (DonationsFragment) getSupportFragmentManager().findFragmentByTag("TAG_DONATIONS");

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

                    loadSettings();

                    break;
                // The case string must match the tag value set on the drawer view character for
                // character. Changing either side alone makes the item do nothing.
                case "gm_actons_view":

                    // The GM actions hide list covers every other fragment field, settings
                    // included, but not gmActionsFragment itself.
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

                    // The number is read before the feature check because both alert texts embed
                    // it as a format argument.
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
                    // The plain tutorial screen opens when the tutorial type is IMAGE, or when
                    // there is neither a type nor a video. If the game has no tutorial object at
                    // all, this item opens nothing.
                    if ((mGameManager.getCurrentGame().getTutorialObject() != null &&
                            mGameManager.getCurrentGame().getTutorialObject().getTutorialType() != null &&
                            (mGameManager.getCurrentGame().getTutorialObject().getTutorialType().equals(TutorialObject.TUTORIAL_TYPE.IMAGE)))
                            || (mGameManager.getCurrentGame().getTutorialObject() != null &&
                            mGameManager.getCurrentGame().getTutorialObject().getTutorialType() == null &&
                            mGameManager.getCurrentGame().getTutorialObject().getTutorialVideo() == null)) {
                        Intent tutorial = new Intent(this, TutorialActivity.class);
                        // Both tutorial launches from the drawer pass ON_JOIN as false. This one
                        // adds no other extras.
                        tutorial.putExtra("ON_JOIN", false);
                        startActivity(tutorial);
                    } else if (mGameManager.getCurrentGame().getTutorialObject() != null && mGameManager.getCurrentGame().getTutorialObject().getTutorialType().equals(TutorialObject.TUTORIAL_TYPE.VIDEO)) {
                        Intent tutorialVideo = new Intent(this, VideoPopupActivity.class);
                        tutorialVideo.putExtra("TUTORIAL_VID_S3", mGameManager.getCurrentGame().getTutorialObject().getTutorialVideo().getS3Key());
                        tutorialVideo.putExtra("LOADING_TUTORIAL_VIDEO", true);
                        tutorialVideo.putExtra("ON_JOIN", false);
                        startActivity(tutorialVideo);
                    }
                    break;
                case "event_info_view":
                    // The game information screen starts with no extras from here.
                    Intent in = new Intent(this, GameInformationActivity.class);
                    startActivity(in);
                    break;
            }
        }
    }

}
