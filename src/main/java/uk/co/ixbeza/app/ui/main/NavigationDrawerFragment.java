/*
 * Builds and drives the app's side navigation drawer for the current player and game. onCreateView
 * reads the current player from GameManager, builds the item list from the game's feature flags,
 * binds it to a NavDrawerAdapter and fills the header with tribe, name, points, team image and a
 * blurred background. A click goes to selectItem: when a DrawerLayout has been set and the device
 * is a phone it only closes the drawer; otherwise it animates the panel width and either swaps the
 * side-panel fragment or starts another screen, then refreshes. The host Activity must implement
 * NavigationDrawerCallbacks and call setUp with its DrawerLayout. currentPosition and the
 * removed-item flags are kept across recreation, and the first measured width is the base for
 * every width animation.
 */
package uk.co.ixbeza.app.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import java.util.ArrayList;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.NavDrawerAdapter;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.TutorialObject;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.ImageManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.managers.TribeManager;
import uk.co.ixbeza.app.ui.custom.ResizeWidthAnimation;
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
import uk.co.ixbeza.app.utils.LeaderboardBitmapWorkerTask;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Item type tags: getNavigationItems gives each item one of these, and selectItem matches the
     * clicked row view's R.id.type tag against them to choose what to open.
     */
    public static final String MAPS_TAG = "maps_view";
    public static final String TASKS_TAG = "tasks_view";
    public static final String SCOREBOARD_TAG = "scoreboard_view";

    public static final String COLLECTABLES_TAG = "collectables_view";

    public static final String SETTINGS_TAG = "settings_view";

    public static final String GM_ACTIONS_TAG = "gm_actons_view";
    public static final String SUPPORT_TAG = "support_view";
    public static final String MESSAGES_TAG = "messages_view";
    public static final String EVENT_INFO_TAG = "event_info_view";
    public static final String GOAL_PAGE_TAG = "goal_page_view";
    public static final String PHOTO_WALL_TAG = "photo_wall_view";


    public static final String TUTORIAL_TAG = "tutorial_view";
    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle drawerToggle;

    public DrawerLayout drawerLayout;
    private View mFragmentContainerView;

    /**
     * Fixed list indices: getNavigationItems inserts maps and tasks at exactly these positions,
     * and getTasksView reads the row at TASKS.
     */
    public static final int MAPS = 0;
    public static final int TASKS = 1;
    public NavDrawerAdapter adapter;
    ListView navDrawerItemsList;

    LinearLayout navMainContent;

    LinearLayout mHeaderContainer;
    ImageView teamImage;
    TextView mTribeName;
    TextView mTeamName;
    View mTribeDivider;
    TextView mPoints;

    LinearLayout mSidePanel;
    ImageView blurredImage;

    GameManager mGameManager;
    private SharedPreferences prefs;

    private ArrayList<NavDrawerAdapter.NavigationItem> navigationItems;

    /**
     * Sentinel for "not measured yet"; selectItem replaces it with the view's real width on the
     * first selection, and closeSlider and the tablet animations resize back to that width.
     */
    private int mOriginalWidth = -5; // dummy value

    /**
     * -1 means nothing has been selected yet; the value is saved and restored with instance state.
     */
    int currentPosition = -1;

    /**
     * Record whether optional items were left out of the list. updateMessagingEnabled relies on
     * messagingRemoved to know whether the messaging item is currently present before it inserts
     * or removes it.
     */
    boolean messagingRemoved = false;
    boolean scoreboardRemoved = false;
    boolean eventInfoRemoved = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putInt("currentPosition", currentPosition);
        outState.putBoolean("messagingRemoved", messagingRemoved);
        outState.putBoolean("scoreboardRemoved", scoreboardRemoved);
        outState.putBoolean("eventInfoRemoved", eventInfoRemoved);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore instance state
        if (savedInstanceState != null) {
            // Restored before the view exists; when the view is rebuilt for a current player,
            // getNavigationItems sets the three flags again from the game.
            currentPosition = savedInstanceState.getInt("currentPosition");
            messagingRemoved = savedInstanceState.getBoolean("messagingRemoved");
            scoreboardRemoved = savedInstanceState.getBoolean("scoreboardRemoved");
            eventInfoRemoved = savedInstanceState.getBoolean("eventInfoRemoved");
        }

        // Preferences that updateTeamImage reads TEAM_IMAGE_FILE from; onCreate runs before
        // onCreateView, so prefs is set by the time the header is filled.
        prefs = getActivity().getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        navMainContent = ((LinearLayout) v.findViewById(R.id.navMainContent));

        navDrawerItemsList = (ListView) v.findViewById(R.id.nav_drawer_list);

        mHeaderContainer = ((LinearLayout) v.findViewById(R.id.header));

        teamImage = ((ImageView) v.findViewById(R.id.teamImage));
        mTribeName = (TextView) v.findViewById(R.id.tribeName);
        mTeamName = (TextView) v.findViewById(R.id.teamName);
        mTribeDivider = v.findViewById(R.id.tribeDivider);

        mPoints = (TextView) v.findViewById(R.id.navPoints);

        mSidePanel = (LinearLayout) v.findViewById(R.id.sidePanel);
        blurredImage = (ImageView) v.findViewById(R.id.blurredImage);

        mGameManager = GameManager.getInstance(getActivity());

        // With no current player the fragment gets no view, and navigationItems and adapter stay
        // null, so a later refresh takes its branch that builds them.
        if (mGameManager.getCurrentPlayer() == null) {
            return null;
        }


        navigationItems = getNavigationItems();

        adapter = new NavDrawerAdapter(getActivity(), R.layout.nav_drawer_item, navigationItems);
        navDrawerItemsList.setAdapter(adapter);
        // Each row click passes the clicked row view on, since selectItem decides what to open
        // from that view's tag rather than from the position.
        navDrawerItemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position, view);
            }
        });

        // Same header updates that refresh repeats whenever the drawer is refreshed.
        updateTribe();
        updateName();
        updatePoints();
        updateTeamImage();

        blurredImage.setImageBitmap(ImageManager.getBlurredTeamBackground(getActivity()));


        return v;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //get Activity width
        float distanceToReveal = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        float maxWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int width = size.x;

        // Set default width of navigation drawer layout
        view.post(new Runnable() {
            @Override
            public void run() {
                view.getLayoutParams().width = (int) (Math.min(width - distanceToReveal, maxWidth));
            }
        });
    }


    /**
     * getChildAt counts only rows currently laid out, so this is the tasks row while the list is
     * scrolled to the top, and it is null before the list has laid out its rows.
     */
    public View getTasksView() {
       return navDrawerItemsList.getChildAt(TASKS);
    }


    /**
     * Builds the items in a fixed order: maps, tasks, then collectables, scoreboard, event info,
     * photo wall, goal page, tutorial and messaging when enabled, support when available,
     * settings, and GM actions for admins. It also stores the list in navigationItems and sets the
     * removed-item flags. Returns null when the fragment is not added or there is no current
     * player.
     */
    private ArrayList<NavDrawerAdapter.NavigationItem> getNavigationItems() {
        if (!isAdded()) return null;

        Player currentPlayer = mGameManager.getCurrentPlayer();
        if (currentPlayer == null) return null;


        navigationItems = new ArrayList<>();
        // add at index 0 and then 1 on an empty list is the same as appending; it keeps maps and
        // tasks at the MAPS and TASKS indices that other methods use.
        navigationItems.add(MAPS, new NavDrawerAdapter.NavigationItem(MAPS_TAG, R.drawable.ic_maps, R.drawable.ic_maps, StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_maps, "menu_maps", (Object[]) null), true, true, false, false));
        navigationItems.add(TASKS, new NavDrawerAdapter.NavigationItem(TASKS_TAG, R.drawable.ic_tasks, R.drawable.ic_tasks, StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_tasks, "menu_tasks", (Object[]) null), false, false, true, false));

        if (mGameManager.getCurrentGame().getCollectablesEnabled()) {
            navigationItems.add(new NavDrawerAdapter.NavigationItem(COLLECTABLES_TAG, R.drawable.menu_item_collectables, R.drawable.menu_item_collectables, "Collectables", false));
        }


        Boolean disableScoreboard = mGameManager.getCurrentGame().getDisableScoreboard();
        // Admins always see the scoreboard; other players see it unless the game's flag is exactly
        // true, so a null flag counts as enabled.
        if ((currentPlayer.isAdmin() || disableScoreboard == null || !disableScoreboard))   {
            navigationItems.add(new NavDrawerAdapter.NavigationItem(SCOREBOARD_TAG, R.drawable.ic_scoreboard, R.drawable.ic_scoreboard, StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_scoreboard, "menu_scoreboard", (Object[]) null), false));
            scoreboardRemoved = false;
        } else {
            scoreboardRemoved = true;
        }

        Boolean eventInformationIsEnabled = mGameManager.getCurrentGame().isGameInformationEnabled();
        if (eventInformationIsEnabled) {
            navigationItems.add(new NavDrawerAdapter.NavigationItem(EVENT_INFO_TAG, R.drawable.mini_event_info, R.drawable.mini_event_info, StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.title_event_information, "title_event_information", (Object[]) null), false));
            eventInfoRemoved = false;
        } else {
            eventInfoRemoved = true;
        }

        if (mGameManager.getCurrentGame().getPhotoWallEnabled())    {
            navigationItems.add(new NavDrawerAdapter.NavigationItem(PHOTO_WALL_TAG, R.drawable.menu_icon_grid, R.drawable.menu_icon_grid, StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_photo_wall, "menu_photo_wall", (Object[]) null), false));
        }

        if (mGameManager.getCurrentGame().isGoalPageEnabled())    {
            navigationItems.add(new NavDrawerAdapter.NavigationItem(GOAL_PAGE_TAG, R.drawable.menu_icon_gift, R.drawable.menu_icon_gift, StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_donations, "menu_donations", (Object[]) null), false));
        }


        if (mGameManager.getCurrentGame().shouldShowTutorial() )  {
            navigationItems.add(new NavDrawerAdapter.NavigationItem(TUTORIAL_TAG, R.drawable.ic_tutorial, R.drawable.ic_tutorial, StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_tutorial, "menu_tutorial", (Object[]) null), false));
        }


        // Messaging must stay after tutorial and before support, settings and GM actions, because
        // updateMessagingEnabled finds or inserts it by counting items from the end of the list.
        if (!mGameManager.getMessagingOption().equals("disabled")) {
            navigationItems.add(new NavDrawerAdapter.NavigationItem(MESSAGES_TAG, R.drawable.mini_app_support, R.drawable.mini_app_support, StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_messaging, "menu_messaging", (Object[]) null), false, false, false, true));
            messagingRemoved = false;
        } else {
            messagingRemoved = true;
        }

        if (mGameManager.isContactSupportAvailable()) {
            navigationItems.add(new NavDrawerAdapter.NavigationItem(SUPPORT_TAG, R.drawable.ic_help, R.drawable.ic_help, StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_support, "menu_support", (Object[]) null), false));
        }

        // Settings is always present, and GM actions is added only for admins.
        // updateMessagingEnabled counts these two, plus support, as the items after messaging.
        navigationItems.add(new NavDrawerAdapter.NavigationItem(SETTINGS_TAG, R.drawable.mini_settings, R.drawable.mini_settings, StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_settings, "menu_settings", (Object[]) null), false));
        if (currentPlayer != null && currentPlayer.isAdmin()) {
            navigationItems.add(new NavDrawerAdapter.NavigationItem(GM_ACTIONS_TAG, R.drawable.ic_gm_settings, R.drawable.ic_gm_settings, StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_gm_settings, "menu_gm_settings", (Object[]) null), false));
        }

        return navigationItems;
    }


    /**
     * Stores the selected position, marks it as checked in the adapter and the list, then either
     * closes the drawer (phone with a DrawerLayout) or resizes the panel and opens the item's
     * content. In both cases it ends by reporting the selection to the host callbacks.
     */
    public void selectItem(final int position, View view) {
        currentPosition = position;
        // The first selection captures the collapsed width, before any animation has widened the
        // view.
        if (mOriginalWidth == -5) { // Get the width of the nav bar view (so we can return to that size after animating to the larger size.
            mOriginalWidth = this.getView().getWidth();
        }

        adapter.itemChecked(position);

        if (navDrawerItemsList != null) {
            navDrawerItemsList.setItemChecked(position, true);
        }
        // Phone path: only closes the drawer, with no content swap and no refresh here. Any other
        // case, including no setUp call yet, takes the panel-resizing path below.
        if (drawerLayout != null && CommonUtils.isPhone(getActivity())) {
            drawerLayout.closeDrawer(mFragmentContainerView);
        } else {//Should be a tablet

            // The expanded width is the collapsed width plus 375dp. Example at density 2 with a
            // 640px collapsed width: 640 + 750 = 1390px, reached over 250ms.
            ResizeWidthAnimation anim = new ResizeWidthAnimation(this.getView(), mOriginalWidth + dpToPx(375));
            anim.setDuration(250);
            anim.setInterpolator(new FastOutSlowInInterpolator());

            // Maps at position 0 with exactly one unlocked map animates back to the collapsed
            // width instead of expanding.
            if (position == 0 && mGameManager.getUnlockedMapCount() == 1) { //1 unlocked map
                //Go back to small size
                ResizeWidthAnimation anim2 = new ResizeWidthAnimation(this.getView(), mOriginalWidth);
                anim2.setDuration(250);
                anim2.setInterpolator(new FastOutSlowInInterpolator());
                this.getView().startAnimation(anim2);
            } else {
                this.getView().startAnimation(anim);
            }

            if (view != null) {
                Object tag = view.getTag(R.id.type);

                // Fragment items replace the sidePanelContent container with a new fragment under
                // its own tag, and the panel stays expanded. Support, event info and tutorial
                // collapse the panel with closeSlider and open something else. Maps collapses the
                // panel and closes the drawer.
                switch (tag.toString()) {
                    case MAPS_TAG:
                        loadMapCloseDrawer();
                        drawerLayout.closeDrawer(Gravity.START);
                        break;
                    case TASKS_TAG:
                        getFragmentManager().beginTransaction().replace(R.id.sidePanelContent, new TaskGroupsFragment(), "TAG_TASK_GROUPS").commit();
                        break;
                    case SCOREBOARD_TAG:
                        getFragmentManager().beginTransaction().replace(R.id.sidePanelContent, new LeaderboardFragment(), "TAG_SCOREBOARD").commit();
                        break;
                    case COLLECTABLES_TAG:
                        getFragmentManager().beginTransaction().replace(R.id.sidePanelContent, new CollectablesFragment(), "TAG_COLLECTABLES").commit();
                        break;
                    case GOAL_PAGE_TAG:
                        getFragmentManager().beginTransaction().replace(R.id.sidePanelContent, new DonationsFragment(), "TAG_DONATIONS").commit();
                        break;
                    case PHOTO_WALL_TAG:
                        getFragmentManager().beginTransaction().replace(R.id.sidePanelContent, new PhotoWallFragment(), "TAG_PHOTO_WALL").commit();
                        break;
                    case SETTINGS_TAG:
                        getFragmentManager().beginTransaction().replace(R.id.sidePanelContent, new SettingsFragment(), "TAG_SETTINGS").commit();
                        break;
                    case GM_ACTIONS_TAG:
                        getFragmentManager().beginTransaction().replace(R.id.sidePanelContent, new GMActionsFragment(), "TAG_GM_ACTIONS").commit();
                        break;
                    case SUPPORT_TAG:
                        closeSlider();
                        // Both branches show the same alert with the support number; only the
                        // localized wording changes with whether the device has telephony. The
                        // cast requires the host to be a MainMenuActivity.
                        String supportNumber = mGameManager.getCurrentGame().getSupportContactNumber();
                        PackageManager pm = getActivity().getPackageManager();

                        boolean telephoneFeatureIsSupported = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

                        if (telephoneFeatureIsSupported) {
                            String message = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.contact_support_call_now, "contact_support_call_now", supportNumber);
                            ((MainMenuActivity) getActivity()).showContactSupportAlert(message);
                        } else {
                            String message = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.support_alert_message, "support_alert_message", supportNumber);
                            ((MainMenuActivity) getActivity()).showContactSupportAlert(message);
                        }
                        break;
                    case MESSAGES_TAG:
                        getFragmentManager().beginTransaction().replace(R.id.sidePanelContent, new MessageListFragment(), "TAG_MESSAGING").commit();
                        break;
                    case EVENT_INFO_TAG:
                        closeSlider();
                        startActivity(new Intent(getActivity(), GameInformationActivity.class));
                        break;

                    case TUTORIAL_TAG:
                        closeSlider();
                        // The image tutorial opens when the type is IMAGE, or when there is no
                        // type and no video. The video popup opens only when the type is VIDEO.
                        // Any other combination, such as no type but a video present, starts
                        // nothing.
                        if (mGameManager.getCurrentGame().getTutorialObject().getTutorialType() != null && mGameManager.getCurrentGame().getTutorialObject().getTutorialType().equals(TutorialObject.TUTORIAL_TYPE.IMAGE)
                                || (mGameManager.getCurrentGame().getTutorialObject().getTutorialType() == null && mGameManager.getCurrentGame().getTutorialObject().getTutorialVideo() == null)) {

                            Intent intent = new Intent(getActivity(), TutorialActivity.class);
                            intent.putExtra("ON_JOIN", false);
                            startActivity(intent);
                        } else {
                            if (TutorialObject.TUTORIAL_TYPE.VIDEO.equals(mGameManager.getCurrentGame().getTutorialObject().getTutorialType())) {

                                Intent intent = new Intent(getActivity(), VideoPopupActivity.class);

                                // The popup gets the tutorial video's S3 key and flags saying that
                                // it is loading the tutorial and that this is not the join flow.
                                intent.putExtra("TUTORIAL_VID_S3", mGameManager.getCurrentGame().getTutorialObject().getTutorialVideo().getS3Key());
                                intent.putExtra("LOADING_TUTORIAL_VIDEO", true);
                                intent.putExtra("ON_JOIN", false);
                                startActivity(intent);
                            }
                        }

                }
            }
            // Refresh runs only on the panel path; the phone path just closes the drawer.
            refresh();
        }
        // The host is notified last, after the list, panel and content have been updated;
        // mCallbacks is null while detached.
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position, view);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so this fragment receives onOptionsItemSelected, which hands the action-bar home
        // button to the drawer toggle.
        setHasOptionsMenu(true);
    }


    /**
     * Collapses the side panel to its measured width and also closes the start drawer.
     */
    private void loadMapCloseDrawer() {
        closeSlider();
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Animates the view back to mOriginalWidth over 250ms with the same easing as the expanding
     * animation.
     */
    public void closeSlider() {
        ResizeWidthAnimation anim = new ResizeWidthAnimation(this.getView(), mOriginalWidth);
        anim.setDuration(250);
        anim.setInterpolator(new FastOutSlowInInterpolator());

        this.getView().startAnimation(anim);
    }

    /**
     * Called by the host with the container id and its DrawerLayout. Until then drawerLayout is
     * null, so selectItem uses the panel path even on phones, and mFragmentContainerView, the view
     * the phone path closes, is unset.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        drawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                drawerLayout,                    /* DrawerLayout object */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };

        // Registered as a listener so the toggle follows the drawer opening, closing and sliding.
        drawerLayout.addDrawerListener(drawerToggle);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home/up click to open or close the drawer; every other item goes
        // to the default handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // An Activity host must implement NavigationDrawerCallbacks or this cast throws
        // ClassCastException; a non-Activity context leaves mCallbacks null.
        if (context instanceof Activity) {
            mCallbacks = (NavigationDrawerCallbacks) context;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so selectItem never reports to an Activity the fragment has left.
        mCallbacks = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }


    /**
     * Admins get no points label. A player in a tribe sees the tribe's score when user scores are
     * hidden or the game shows only tribe scores in the nav. Otherwise the player's own points are
     * shown. Example: with user scores shown and tribe-only off, a tribe member sees their own
     * points.
     */
    private void updatePoints() {
        Player currentPlayer = mGameManager.getCurrentPlayer();
        if (currentPlayer == null) return;

        if (currentPlayer != null && currentPlayer.isAdmin()) {
            mPoints.setVisibility(View.INVISIBLE);
        } else {
            int points = 0;
            if (currentPlayer != null && currentPlayer.getTribe() != null && (!mGameManager.isShowGameUserScores() || mGameManager.getCurrentGame().shouldShowTribeScoreInNavOnly()))  {
                points = TribeManager.getScoreForTribeServerId(getActivity(), currentPlayer.getTribe().getServerId());
            } else if (currentPlayer != null) {
                points = currentPlayer.getPoints();
            }
            if (mPoints != null) {
                mPoints.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_points_label, "menu_points_label", points));
            }
        }

    }

    private void updateName() {
        Player currentPlayer = mGameManager.getCurrentPlayer();

        if (currentPlayer == null) {
            return;
        }

        mTeamName.setText(currentPlayer.getName());
    }

    private void updateTribe() {
        Player currentPlayer = mGameManager.getCurrentPlayer();
        if (currentPlayer == null) return;

        // Free roam means the header shows no tribe: the player is an admin, the game has no
        // tribes, or the player has no tribe or no server id. In that case the team image
        // background is tinted white.
        boolean isFreeRoam = currentPlayer.isAdmin() ||
                mGameManager.getCurrentGame().getTribes() == null ||
                mGameManager.getCurrentGame().getTribes().size() == 0 ||
                (currentPlayer.getTribe() == null ||
                        (currentPlayer.getServerId() == null));

        if (isFreeRoam) {
            mTribeName.setVisibility(View.INVISIBLE);
            mTribeDivider.setVisibility(View.INVISIBLE);
            teamImage.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        } else {
            mTribeName.setVisibility(View.VISIBLE);
            mTribeDivider.setVisibility(View.VISIBLE);


            // The captain lookup runs on a background pool thread. The text and tint are applied
            // back on the UI thread, and only while an Activity is still attached.
            ThreadManager.getThreadPoolInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ThreadManager.setThreadId("updateTribe()");
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                    Player captain = PlayerManager.getCaptainForTribe(getActivity(), currentPlayer.getTribe().getServerId());

                    // The player is captain only when both server ids are present and equal; a
                    // missing captain or player id means not captain.
                    final boolean playerIsCaptain = (captain != null && (currentPlayer.getServerId() != null && currentPlayer.getServerId().equals(captain.getServerId())));

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {

                            if (playerIsCaptain) {
                                // Captains get the localized captain suffix after the tribe name,
                                // separated by a space.
                                mTribeName.setText(currentPlayer.getTribe().getName() + " " +
                                        StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_captain_suffix, "menu_captain_suffix", (Object[]) null));

                            } else {
                                mTribeName.setText(currentPlayer.getTribe().getName());
                            }
                            // A tribe colour that hexToColor cannot convert throws one of these;
                            // the error is printed and the previous tint stays.
                            try {
                                teamImage.getBackground().setColorFilter(currentPlayer.getTribe().hexToColor(), PorterDuff.Mode.SRC_ATOP);
                            } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        });
                    }

                }
            });



        }
    }

    private void updateTeamImage() {
        if (mGameManager.getCurrentPlayer() == null) {
            return;
        }
        // Loads the image file whose path is stored under TEAM_IMAGE_FILE into teamImage through a
        // worker task; the default is an empty string when nothing is stored.
        new LeaderboardBitmapWorkerTask(teamImage).execute(prefs.getString("TEAM_IMAGE_FILE", ""));

    }

    /**
     * Inserts or removes the messaging item, which sits just before support (if any), settings and
     * GM actions (admins), to follow the current messaging option, keeping messagingRemoved in step
     * with the list. Does nothing before the item list exists.
     */
    private void updateMessagingEnabled() {
        if (navigationItems == null) return;
        // Counts the items that sit after messaging: settings always, plus support when available
        // and GM actions for admins. Example with support and an admin: 3 items, so messaging is
        // inserted at size - 3 or, when present, removed from size - 4. With a 9-item list the
        // item at index 5 is removed.
        int itemsAfterMessaging = 1 + (mGameManager.isContactSupportAvailable() ? 1 : 0) + (mGameManager.getCurrentPlayer() != null && mGameManager.getCurrentPlayer().isAdmin() ? 1 : 0);
        if (!mGameManager.getMessagingOption().equals("disabled")) {

            if (messagingRemoved) {
                NavDrawerAdapter.NavigationItem messaging = new NavDrawerAdapter.NavigationItem(MESSAGES_TAG, R.drawable.mini_app_support, R.drawable.mini_app_support, StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_messaging, "menu_messaging", (Object[]) null), false, false, false, true);
                navigationItems.add(navigationItems.size() - itemsAfterMessaging, messaging);
            }
            messagingRemoved = false;
        } else {
            if (!messagingRemoved) navigationItems.remove(navigationItems.size() - itemsAfterMessaging - 1);
            messagingRemoved = true;
        }
    }


    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         *
         * @param position The position of the navigation drawer item selected.
         */
        void onNavigationDrawerItemSelected(int position, View view);
    }

    /**
     * Re-reads the header fields and the messaging item, asks a MainMenuActivity host to update
     * its captain status, then refreshes the adapter's task count and map. If no adapter exists
     * yet because the view was built without a player, it builds the item list and adapter.
     */
    public void refresh() {
        Log.i("NavigationDrawerFrAG", "Nav drawer refresh");
        updateTribe();
        updateName();
        updatePoints();
        updateTeamImage();
        updateMessagingEnabled();

        if (getActivity() instanceof MainMenuActivity) {
            ((MainMenuActivity) getActivity()).updateCaptainStatus();
        }

        if (adapter != null) {
            adapter.updateTaskCountAndRefresh();
            adapter.updateMapAndRefresh();
            adapter.notifyDataSetChanged();
        } else {
            navigationItems = getNavigationItems();
            adapter = new NavDrawerAdapter(getActivity(), R.layout.nav_drawer_item, navigationItems);
        }
    }

    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. Example: 375dp at density 1.5
        // gives 562.5 + 0.5 = 563px.
        return (int) ((float) dp * density + 0.5f);
    }
}
