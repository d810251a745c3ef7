/*
 * Shows the task groups of one fixed map in an expandable list and sends each tap to the right
 * screen: passcode or collectables unlock, image-recognition unlock, shared-task preview, a
 * captain checkpoint code screen, or the task itself. Local broadcasts for task-group updates,
 * session status and processed stream events call redrawTasks. That method swaps the adapter's
 * data, keeps or resets which groups are expanded, and may leave the list when only completed
 * permanent groups remain. Results from launched screens return through onActivityResult, which
 * may warn about battery, unlocks groups, rebroadcasts events and redraws.
 * GameManager.isScreenLoading is set when a task tap is handled and blocks further taps until it
 * is cleared.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.GroupedTaskListAdapter;
import uk.co.ixbeza.app.data.NotifAlert;
import uk.co.ixbeza.app.data.db.models.Location;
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
import uk.co.ixbeza.app.ui.main.GameMapFragment;
import uk.co.ixbeza.app.ui.main.LowBattTransferActivity;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.ui.pre_step.ChooseTaskActivity;
import uk.co.ixbeza.app.ui.pre_step.PasscodeActivity;
import uk.co.ixbeza.app.ui.pre_step.PreviewSharedTaskActivity;
import uk.co.ixbeza.app.ui.pre_step.UnlockIRActivity;
import uk.co.ixbeza.app.ui.steps.TaskActivity;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.InGameEvents;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.viewmodels.NotifAlertViewModel;

/**
 * Implements InGameEvents.AlertCallback so that InGameEvents.showMessagesIfNeeded, called from
 * onActivityResult, can call back into this fragment; the callbacks pass on to MainMenuActivity
 * only while the fragment is attached.
 */
public class TaskGroupsFragment extends Fragment implements InGameEvents.AlertCallback {

    private static final String TAG = TaskGroupsFragment.class.getSimpleName();
    private GameManager mGameManager;
    private GroupedTaskListAdapter listAdapter;
    /**
     * The request codes 2 and 3, with REQUEST_TASK as 1, must stay distinct so that
     * onActivityResult can tell task, image-recognition and passcode results apart.
     */
    private final int IR_REQUEST_CODE = 2;
    private final int PASSCODE_REQUEST_CODE = 3;
    private ExpandableListView expListView;
    private TextView txtNoTasks;
    private SharedPreferences prefs;
    private View firstGroupBkgd;

    private RelativeLayout liveView;
    private ImageView liveImageView;
    /**
     * Fetched again in onCreateView; configureLiveView and presentTask still test it for null
     * before most uses.
     */
    private RealtimeSessionManager mRealtimeSessionManager = null;
    private boolean isPhone;
    /**
     * Set when a TASK_GROUP_UPDATE broadcast arrives or a task screen returns. redrawTasks reads
     * it and clears it only when it leaves the list because no active groups remain, so otherwise
     * it stays set for later redraws.
     */
    private boolean taskUpdateBroadcast = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it outlives the view between
     * onDestroyView and onDestroy.
     */
    private BroadcastReceiver receiver;

    private static final String TAG_TASK_CODE = "TAG_TASK_CODE";
    /**
     * Child fragments for the captain checkpoint; presentCheckpointForTask finds them again by
     * tag, so an existing instance is reused rather than added twice.
     */
    private TaskCodeFragment taskCodeDisplayFragment;
    private static final String TAG_TASK_CODE_ENTRY = "TAG_TASK_CODE_ENTRY";
    private TaskCodeEntryFragment taskCodeEntryFragment;

    private static final int REQUEST_TASK = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once for onActivityResult; redrawTasks asks CommonUtils again instead of reading
        // this field.
        isPhone = CommonUtils.isPhone(getActivity());

        // Every handled action ends in redrawTasks; only TASK_GROUP_UPDATE also sets the flag that
        // lets the redraw send the player back to the map.
        receiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null) {
                    if (intent.getAction().equals("uk.co.ixbeza.app.TASK_GROUP_UPDATE")) {

                        // Must be set before redrawTasks runs, because the redraw reads it to
                        // decide whether to leave the list.
                        taskUpdateBroadcast = true;

                        redrawTasks();

                        // Refreshes the drawer alongside the list; the null check skips this when
                        // the fragment has no activity.
                        if ((MainMenuActivity)getActivity() != null) {
                            ((MainMenuActivity)getActivity()).refreshNavigationDrawer();
                        }
                    } else if (intent.getAction().equals("uk.co.ixbeza.app.SESSION_STATUS")) {
                        // Session status and stream updates only redraw while a game is loaded,
                        // because redrawTasks and configureLiveView read the current player and
                        // game.
                        if (mGameManager.getCurrentGame() != null) {
                            redrawTasks();
                        }
                    } else if (intent.getAction().equals("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED")) {
                        if (mGameManager.getCurrentGame() != null) {
                            redrawTasks();
                        }
                    }
                }
            }
        };

        // Only these three actions reach the receiver; TASK_GROUP_ACTIVATED, which this fragment
        // sends itself, is not among them.
        IntentFilter filter = new IntentFilter();
        filter.addAction("uk.co.ixbeza.app.TASK_GROUP_UPDATE");
        filter.addAction("uk.co.ixbeza.app.SESSION_STATUS");
        filter.addAction("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED");

        // LocalBroadcastManager delivers only broadcasts sent inside this app process.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_task_groups, container, false);

        // Get ExpandableListView object
        expListView = (ExpandableListView) view.findViewById(R.id.lvTasks);
        txtNoTasks = (TextView) view.findViewById(R.id.txtNoTasks);
        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        // Used as the highlight target of the task-group coachmark in showTaskCoachmark.
        firstGroupBkgd = (View) view.findViewById(R.id.first_group_bkgd);

        liveView = (RelativeLayout) view.findViewById(R.id.liveView);
        TextView liveTextView = (TextView) view.findViewById(R.id.liveTextView);
        liveImageView = (ImageView) view.findViewById(R.id.liveImageView);
        Button joinButton = (Button) view.findViewById(R.id.joinButton);
        Button skipButton = (Button) view.findViewById(R.id.skipButton);

        txtTitle.setText(StringTranslator.getInstance(getActivity())
                .localizedStringForKey(R.string.tasks_title, "tasks_title", (Object[]) null));
        txtNoTasks.setText(StringTranslator.getInstance(getActivity())
                .localizedStringForKey(R.string.tasks_empty, "tasks_empty", (Object[]) null));

        // Both managers are set here; the click handlers, redrawTasks and onActivityResult rely on
        // them being set.
        mGameManager = GameManager.getInstance(getActivity());
        mRealtimeSessionManager = RealtimeSessionManager.getInstance(getActivity());

        // Set translated text
        liveTextView.setText(StringTranslator.getInstance(getActivity())
                .localizedStringForKey(R.string.live_task_prompt_message, "live_task_prompt_message", (Object[]) null));
        joinButton.setText(StringTranslator.getInstance(getActivity())
                .localizedStringForKey(R.string.live_task_prompt_join, "live_task_prompt_join", (Object[]) null));
        skipButton.setText(StringTranslator.getInstance(getActivity())
                .localizedStringForKey(R.string.live_task_prompt_skip, "live_task_prompt_skip", (Object[]) null));

        // The same map id, 893257823, is passed in redrawTasks and onActivityResult, so all three
        // read the same list of groups.
        List<TaskGroup> listDataHeader = TaskGroupManager.getAllTaskGroupsForMap(getActivity(), 893257823);

        // Runs before the adapter is built; a null current player leaves the message's visibility
        // unchanged.
        hideOrShowNoTasksMessage(listDataHeader);

        // setting list adapter
        listAdapter = new GroupedTaskListAdapter(getActivity(), listDataHeader);

        expListView.setAdapter(listAdapter);

        // Returning true consumes the click so the group does not expand; returning false lets
        // ExpandableListView toggle the group as usual.
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                /*
                 * Don't go near it if this is an AR IR locked task group.
                 * Unless it has a specific location, in which case give access and pan
                 */
                if (Boolean.TRUE.equals(listAdapter.getGroup(groupPosition).getVisibilityCriteriaIR())
                        || (listAdapter.getGroup(groupPosition).getVisibilityType() != null
                        && listAdapter.getGroup(groupPosition).getVisibilityType().equals("Image Recognition"))) {

                    // An image-recognition group with no location returns straight away, so the
                    // list still toggles it but no unlock screen, toast or map pan happens.
                    if (listAdapter.getGroup(groupPosition).getLocation() == null) {
                        return false;
                    }
                }

                /*
                 * Show passcode screen if passcode type group
                 */
                if (listAdapter.getGroup(groupPosition).getVisibilityType() != null && listAdapter.getGroup(groupPosition).getVisibilityType().equals("Passcode")
                        && listAdapter.getGroup(groupPosition).getLocation() == null) {
                    // A locked passcode group with no location opens PasscodeActivity instead of
                    // expanding; the result comes back under PASSCODE_REQUEST_CODE and unlocks the
                    // group in onActivityResult.
                    if (listAdapter.getGroup(groupPosition).isLocked()) {
                        Intent intent = new Intent(getActivity(), PasscodeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TASK_GROUP", listAdapter.getGroup(groupPosition).getServerId());
                        startActivityForResult(intent, PASSCODE_REQUEST_CODE);
                        return true;
                    }
                }

                // Locked collectables groups with no location consume the click even when the host
                // is not MainMenuActivity, in which case nothing opens.
                if (listAdapter.getGroup(groupPosition).getVisibilityType() != null && listAdapter.getGroup(groupPosition).getVisibilityType().equals("Collectables")
                        && listAdapter.getGroup(groupPosition).getLocation() == null) {
                    if (listAdapter.getGroup(groupPosition).isLocked()) {
                        if (getActivity() instanceof MainMenuActivity) {
                            ((MainMenuActivity)getActivity()).launchCollectablesUnlockScreen(listAdapter.getGroup(groupPosition));
                        }
                        return true;
                    }
                }

                /*
                 * Else give access
                 */
                if (listAdapter.getGroup(groupPosition).isLocked()) {
                    // Any other locked group, including the unlock types above when they have a
                    // location, shows the location hint yet still expands.
                    Toast.makeText(getActivity(), StringTranslator.getInstance(getActivity())
                            .localizedStringForKey(R.string.alert_hint_location_message, "alert_hint_location_message", (Object[]) null),
                            Toast.LENGTH_LONG).show();
                }

                Location location = listAdapter.getGroup(groupPosition).getLocation();

                // Pans only on screens where the small_screen resource is false and a fragment
                // tagged TAG_MAP_FRAGMENT exists alongside the list.
                if (location != null) {

                    if (!getActivity().getResources().getBoolean(R.bool.small_screen)) {
                        androidx.fragment.app.FragmentManager fm = getActivity().getSupportFragmentManager();
                        GameMapFragment fragment = (GameMapFragment) fm.findFragmentByTag("TAG_MAP_FRAGMENT");
                        if (fragment != null) {
                            fragment.panToLocation(location);
                        }
                    }
                }

                // Lets the default expand or collapse go ahead after the toast or pan.
                return false;
            }
        });

        expListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Listview child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {


            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                // Only players can open tasks, and only if we're playing or demo mode is enabled
                if (mGameManager.getCurrentPlayer().isManager() ||
                        (!mGameManager.isGameStarted() && !mGameManager.getCurrentGame().isDemoMode())) {
                    // Managers, and players in a game that has not started and is not in demo
                    // mode, get no response; returning false leaves the click unhandled.
                    return false;
                }

                // A paused game shows a dialog here and the tap is then consumed by the paused
                // check below, even when a screen is already loading.
                if (mGameManager.isGamePaused()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(StringTranslator.getInstance(getActivity())
                            .localizedStringForKey(R.string.gm_action_active_success_paused, "gm_action_active_success_paused", (Object[]) null));
                    builder.setMessage(StringTranslator.getInstance(getActivity())
                            .localizedStringForKey(R.string.event_game_paused, "event_game_paused", (Object[]) null));
                    builder.setPositiveButton(StringTranslator.getInstance(getActivity())
                            .localizedStringForKey(R.string.button_ok, "button_ok", (Object[]) null), null);
                    builder.show();
                } else if (!mGameManager.isGameStarted() && !mGameManager.getCurrentGame().isDemoMode()) {
                    Toast.makeText(getActivity(),
                            StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_game_not_started, "alert_game_not_started", (Object[]) null),
                            Toast.LENGTH_LONG).show();
                }

                // Guards against double taps: while an earlier tap's screen is still loading, new
                // taps are consumed and ignored.
                if (mGameManager.isScreenLoading) {
                    return true;
                }

                if (mGameManager.isGamePaused()) {
                    return true;
                }

                // Set before any branch runs; branches that end without opening a screen clear it
                // themselves, such as the demo unlock, a completed non-permanent task and the
                // early returns in presentTask.
                mGameManager.isScreenLoading = true;

                // Reads the adapter back from the list view; this local shadows the field of the
                // same name.
                GroupedTaskListAdapter listAdapter = (GroupedTaskListAdapter)expListView.getExpandableListAdapter();

                final Task task = listAdapter.getChild(groupPosition, childPosition);
                final TaskGroup group = listAdapter.getGroup(groupPosition);

                /*
                 * Don't go near it if this is a locked AR IR task group.
                 * Unless it has a specific location, in which case give access
                 */
                if ((Boolean.TRUE.equals(group.getVisibilityCriteriaIR()) || (group.getVisibilityType() != null && group.getVisibilityType().equals("Image Recognition")))
                        && group.getLocation() == null && group.isLocked()) {
                    // if this needs to be scanned
                    if (mGameManager.getCurrentGame().isSkipScanningEnabled()) {
                        // give user option to scan or enter demo mode
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // Shown only for a locked image-recognition group with no location when
                        // the game allows skipping scans; the player either scans or unlocks it as
                        // in demo mode.
                        builder.setTitle(StringTranslator.getInstance(getActivity())
                                .localizedStringForKey(R.string.alert_attention_title, "alert_attention_title", (Object[]) null))
                                .setMessage(StringTranslator.getInstance(getActivity())
                                        .localizedStringForKey(R.string.alert_ar_ir_unlock_message, "alert_ar_ir_unlock_message", (Object[]) null))
                                .setPositiveButton(StringTranslator.getInstance(getActivity())
                                                .localizedStringForKey(R.string.button_scan, "button_scan", (Object[]) null),
                                        new DialogInterface.OnClickListener() {
                                            // Scanning hands off to UnlockIRActivity; the result
                                            // returns under IR_REQUEST_CODE and onActivityResult
                                            // unlocks the group.
                                            public void onClick(DialogInterface dialog, int id) {
                                                Intent intent = new Intent(getActivity(), UnlockIRActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.putExtra("TASK_GROUP", group.getServerId());
                                                intent.putExtra("UNLOCK_TYPE", "IR");
                                                startActivityForResult(intent, IR_REQUEST_CODE);
                                            }
                                        })
                                .setNegativeButton(StringTranslator.getInstance(getActivity())
                                                .localizedStringForKey(R.string.button_demo_mode_unlock, "button_demo_mode_unlock", (Object[]) null),
                                        new DialogInterface.OnClickListener() {
                                            // The demo unlock passes the group's server id as a
                                            // String, which the manager takes.
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Mark task as unlocked (used demo mode)
                                                TaskGroupManager.unlockTaskGroupFromNonHotspotIR(getActivity(), group.getServerId() + "");

                                                // No screen opens on this path, so the loading flag
                                                // is cleared here or every later tap would be
                                                // ignored.
                                                mGameManager.isScreenLoading = false;

                                                // This broadcast reaches this fragment's own
                                                // receiver, which sets taskUpdateBroadcast and
                                                // redraws the list.
                                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UPDATE"));
                                            }
                                        });
                        // Not cancellable, so the dialog closes only through one of its two
                        // buttons.
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        // Without skip scanning the same unlock screen opens at once, with no
                        // dialog.
                        Intent intent = new Intent(getActivity(), UnlockIRActivity.class);
                        intent.putExtra("UNLOCK_TYPE", "IR");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TASK_GROUP", group.getServerId());
                        startActivityForResult(intent, IR_REQUEST_CODE);
                    }
                } else if (task.isShareable() && !task.isShared() && !task.isShareReceived()) {
                    Intent intent = new Intent(getActivity(), PreviewSharedTaskActivity.class);
                    intent.putExtra("taskServerId", task.getServerId());
                    startActivityForResult(intent, REQUEST_TASK);
                } else {
                    // A task counts as completed only when every step is completed; a task with no
                    // steps skips the loop and stays completed.
                    boolean completed = true;
                    for (Step step : task.getSteps()) {
                        if (!step.isCompleted()) {
                            completed = false;
                            break;
                        }
                    }

                    // Reload task if it is a permanent quicktask
                    if (completed) {
                        // A completed permanent task can be opened again; a completed task that is
                        // not permanent opens nothing and only clears the loading flag.
                        if (task.isPermanent()) {
                            presentTask(task, true);
                        } else {
                            mGameManager.isScreenLoading = false;
                        }
                    } else {
                        // An unfinished task goes through presentTask with the checkpoint allowed,
                        // so a task with a code may show the code screen first.
                        presentTask(task, true);
                    }
                }

                // Stored on every branch past the guards; redrawTasks matches it by getId to
                // expand and scroll to this group after the next redraw.
                mGameManager.setTaskGroupToOpen(group.getId());

                // Always consumed once the guards pass, whichever branch ran.
                return true;
            }
        });

        // Both buttons belong to the live-task banner managed by configureLiveView.
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presentForLiveTask();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipForLiveTask();
            }
        });

        // The same WG_PREFS file holds the coachmark flags read below and the low-battery flag
        // read in onActivityResult.
        prefs = getActivity().getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);

        // The coachmark appears at most once: only when the list has groups, the game enables
        // coachmarks, and it has been neither shown nor skipped before.
        if (listDataHeader.size() > 0 && mGameManager.getCurrentGame().isCoachmarkEnabled() && !prefs.getBoolean("TG_COACH_SHOWN", false) &&
            !prefs.getBoolean("COACHMARKS_SKIPPED", false)) {
            showTaskCoachmark();
        }

        // Callers can pass showLiveTask in the arguments to open the current live task as soon as
        // the view is built.
        if (getArguments() != null) {
            if (getArguments().getBoolean("showLiveTask")) {
                presentForLiveTask();
            }
        }

        return view;
    }

    /**
     * Casts the activity to MainMenuActivity, so the coachmark needs that host.
     */
    private void showTaskCoachmark() {
        // When the coachmarks began at start, the next button moves on to the map coachmarks;
        // otherwise it ends the chain through NotifAlertViewModel.
        if (prefs.getBoolean("TG_COACH_INITIATED_AT_START", false)) {
            CoachmarkChain chain = new CoachmarkChain(getActivity(), getActivity(), ((MainMenuActivity)getActivity()));

            chain.addView(new CoachmarkChain.ViewProperties(firstGroupBkgd, null, "Rectangle",
                    new CoachmarkChain.Instruction(StringTranslator.getInstance(getActivity())
                            .localizedStringForKey(R.string.coachmarks_task_in_task_group, "coachmarks_task_in_task_group", (Object[]) null),
                            CoachmarkChain.textPosition.TEXT_MIDDLE),
                    new CoachmarkChain.CoachmarkButton(5, CoachmarkChain.buttonPosition.BUTTONS_RIGHT),
                    new CoachmarkChain.CoachmarksActionListener() {
                        @Override
                        public void actionToNextCoachMark() {
                            ((MainMenuActivity)getActivity()).showMapsCoachmarks();
                        }
                    }));

            chain.show();
        } else {
            CoachmarkChain chain = new CoachmarkChain(getActivity(), getActivity(), ((MainMenuActivity)getActivity()));

            chain.addView(new CoachmarkChain.ViewProperties(firstGroupBkgd, null, "Rectangle",
                    new CoachmarkChain.Instruction(StringTranslator.getInstance(getActivity())
                            .localizedStringForKey(R.string.coachmarks_task_in_task_group, "coachmarks_task_in_task_group", (Object[]) null),
                            CoachmarkChain.textPosition.TEXT_MIDDLE),
                    new CoachmarkChain.CoachmarkButton(6, CoachmarkChain.buttonPosition.BUTTONS_RIGHT),
                    new CoachmarkChain.CoachmarksActionListener() {
                        @Override
                        public void actionToNextCoachMark() {
                            NotifAlertViewModel vm = new NotifAlertViewModel();
                            vm.setCoachmarksAsFinished();
                        }
                    }));

            chain.show();
        }

        // Saved as soon as the chain is shown, not when it is finished, so leaving halfway still
        // stops it from showing again.
        prefs.edit().putBoolean("TG_COACH_SHOWN", true).apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration made in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Rebuilds the list from TaskGroupManager, then either leaves the list or restores which group
     * is expanded, and finally refreshes the live banner.
     */
    public void redrawTasks() {

        // Only redraw while the fragment is attached
        if (!isAdded() || isDetached()) {
            // Skips the redraw when a broadcast arrives while the fragment is not attached,
            // because getActivity would be needed below.
            return;
        }

        // Collects the server ids of every group shown before the reload, not only the expanded
        // ones, for the comparison further down.
        List<Integer> listExpandedTaskGroupIds = new ArrayList<>();
        for (TaskGroup group : listAdapter.getTaskGroups()) {
            listExpandedTaskGroupIds.add(group.getServerId());
        }
        List<TaskGroup> listDataHeader = TaskGroupManager.getAllTaskGroupsForMap(getActivity(), 893257823);
        List<Integer> listExpandedTaskGroupNewIds = new ArrayList<>();
        for (TaskGroup group : listDataHeader) {
            listExpandedTaskGroupNewIds.add(group.getServerId());
        }

        // The adapter gets the new list before the checks below, so group positions from here on
        // refer to the new list.
        listAdapter.setTaskGroups(listDataHeader);
        listAdapter.notifyDataSetChanged();

        hideOrShowNoTasksMessage(listDataHeader);

        // Check for permanent task groups
        List<TaskGroup> listCompleted = new ArrayList<>();
        for (TaskGroup group : listDataHeader) {
            if (group != null && group.getComplete()) {
                List<Task> listPermanentTasks = new ArrayList<>();
                for (Task task : group.getTasks()) {
                    if (task.isPermanent()) {
                        listPermanentTasks.add(task);
                    }
                }
                if (listPermanentTasks.size() > 0) {
                    listCompleted.add(group);
                }
            }
        }

        // Check if we should return to the map because all active groups are permanent groups
        // Gather all permanent and completed groups
        List<TaskGroup> listCompletedPermanent = new ArrayList<>();

        // A completed group with at least one permanent task counts as completed-permanent.
        for (TaskGroup group : listDataHeader) {
            if (group.getComplete()) {
                List<Task> listPermanentTasks = new ArrayList<>();
                for (Task task : group.getTasks()) {
                    if (task.isPermanent()) {
                        listPermanentTasks.add(task);
                    }
                }

                // If we have tasks for this group, this is a permanent/completed group
                if (listPermanentTasks.size() > 0) {
                    listCompletedPermanent.add(group);
                }
            }
        }

        // Leaves the list only after an update broadcast or task result, for non-managers, when
        // every group is completed-permanent. For example, 3 groups all completed with a permanent
        // task give 3 - 3 = 0 and the list closes; an empty list gives 0 - 0 = 0 and closes too.
        if (taskUpdateBroadcast && !mGameManager.getCurrentPlayer().isManager() &&
                listDataHeader.size() - listCompletedPermanent.size() == 0) {
            // The flag is cleared only on this path.
            taskUpdateBroadcast = false;
            // Phones replace this screen with the map; other screens close the drawer slider that
            // holds the list.
            if (CommonUtils.isPhone(getActivity())) {
                ((MainMenuActivity)getActivity()).loadMap();
            } else {
                ((MainMenuActivity)getActivity()).mNavigationDrawerFragment.closeSlider();
            }
        } else {
            // Collapses only when some group shown before is gone. For example, old ids [4, 7] and
            // new ids [4, 7, 9] keep the expansion, while old [4, 7] and new [4] collapse every
            // group.
            if (!listExpandedTaskGroupNewIds.containsAll(listExpandedTaskGroupIds)) {
                // Close all the groups as something was added/deleted
                for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                    expListView.collapseGroup(i);
                }
            }

            // Holds the group from the last task tap, if any; when it is no longer in the list
            // nothing is expanded.
            Integer openTaskGroupId = mGameManager.getTaskGroupToOpen();
            TaskGroup openGroup = null;

            if (openTaskGroupId != null) {
                for (TaskGroup group : listDataHeader) {
                    if (group.getId() == openTaskGroupId) {
                        openGroup = group;
                        break;
                    }
                }

                if (openGroup != null) {
                    // Close all the groups before expanding the one to open
                    for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                        // All groups collapse first so that only the remembered group stays open.
                        expListView.collapseGroup(i);
                    }

                    // The position is found in the new list, which matches the adapter after
                    // setTaskGroups above.
                    int position = listDataHeader.indexOf(openGroup);
                    expListView.expandGroup(position);
                    expListView.setSelection(position);
                }
            }
        }

        // Also runs after the list has been left for the map, so the banner always matches the
        // session state.
        configureLiveView();
    }

    /**
     * Handles every returned screen: a low-battery prompt first, then the task result, message
     * display and broadcasts, then any unlock, and finally a check for an empty list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only act if a low battery popup needs to be shown
        if (getActivity().getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE).getBoolean("BATTERY_LEVEL_LOW", false)) {

            //Get the main battery status
            IntentFilter batteryStatusIntentFilter       = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED returns the last
            // battery intent without keeping a registration.
            Intent       batteryStatusIntent             = getActivity().registerReceiver(null, batteryStatusIntentFilter);

            //Get general information about the scale
            int          level                     = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int          scale                     = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Level as a percentage: level 45 on scale 50 gives 90.0. If both extras are missing,
            // -1 * 100 / -1 gives 100, so no prompt is shown.
            float        levelScaled               = level * 100 / (float) scale;
            Log.i(TAG, "Battery percentage = " + levelScaled);

            // The prompt needs the game's force-rejoin setting and a level below 11, so 10.5
            // triggers it and 11.0 does not.
            if (mGameManager.getCurrentGame().isForceRejoinOnLowBattery() && levelScaled < 11) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.critical_battery, "critical_battery", (Object[]) null));
                // Set up the buttons
                builder.setPositiveButton(StringTranslator.getInstance(getActivity())
                        .localizedStringForKey(R.string.transfer_title, "transfer_title", (Object[]) null), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent lowBatt = new Intent(getActivity(), LowBattTransferActivity.class);
                        lowBatt.putExtra("BATT_LESS_THAN_TEN", true);
                        startActivity(lowBatt);
                    }
                });

                // Not cancellable and has only the transfer button, so the player must move to
                // LowBattTransferActivity.
                builder.setCancelable(false);
                builder.show();
            }
        }

        if (requestCode == REQUEST_TASK) {
            // RESULT_FIRST_USER from a task screen asks to switch maps: the MAP extra, 0 if
            // missing, becomes the current map and the map is loaded.
            if (resultCode == Activity.RESULT_FIRST_USER) {
                int mapId = data.getIntExtra("MAP", 0);
                mGameManager.setCurrentMap(mapId);
                ((MainMenuActivity)getActivity()).loadMap();
            }
            // Every task result sets the flag, so this redraw can leave the list when only
            // completed permanent groups remain.
            taskUpdateBroadcast = true;

            redrawTasks();
        }

        // Runs for every request code. STREAM_PROCESSED also reaches this fragment's own receiver
        // and, while a game is loaded, triggers another redraw.
        InGameEvents.showMessagesIfNeeded(getActivity(), mGameManager, this);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));

        if (requestCode == IR_REQUEST_CODE || requestCode == PASSCODE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The group is looked up by this server id and its server id is passed on as a
                // String to mark it unlocked.
                int taskGroupId = data.getIntExtra("TASK_GROUP", 0);

                // Mark task as unlocked
                TaskGroupManager.unlockTaskGroupFromNonHotspotIR(getActivity(), TaskGroupManager.getTaskGroupByServerId(getActivity(), taskGroupId).getServerId() + "");

                // Reaches this fragment's receiver, which sets taskUpdateBroadcast, redraws and
                // refreshes the drawer.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UPDATE"));
            }
        }

        List<TaskGroup> listDataHeaderCheck = TaskGroupManager.getAllTaskGroupsForMap(getActivity(), 893257823);

        // On screens that are not phones a non-manager with no groups left is moved to the map;
        // phones stay on this screen.
        if (!mGameManager.getCurrentPlayer().isManager() && listDataHeaderCheck.size() == 0 && !isPhone) {
            ((MainMenuActivity)getActivity()).loadMap();
        }
    }

    /**
     * Managers never see the empty message; players see it only when the list is empty.
     */
    private void hideOrShowNoTasksMessage(List list) {
        if (mGameManager.getCurrentPlayer() == null) {
            return;
        }

        if (!mGameManager.getCurrentPlayer().isManager() && list.size() == 0) {
            txtNoTasks.setVisibility(View.VISIBLE);
        } else {
            txtNoTasks.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShowTasks() {
        // Forwards only while the fragment is attached and not being removed, since both callbacks
        // need MainMenuActivity.
        if (isAdded() && !isRemoving()) {
            if (getActivity() != null) {
                ((MainMenuActivity) getActivity()).onShowTasks();
            }
        }
    }

    @Override
    public void showRecipientList(int playerId) {
        if (isAdded() && !isRemoving()) {
            if (getActivity() != null) {
                ((MainMenuActivity) getActivity()).showRecipientList(playerId);
            }
        }
    }

    /**
     * The banner shows only when the game has live gameplay, a session manager exists and is not
     * in lookahead, the status is asked, requested or joined, and an activity is attached; every
     * other case hides it.
     */
    private void configureLiveView() {
        if (!mGameManager.getCurrentGame().getLiveGameplay()) {
            liveView.setVisibility(View.GONE);
            return;
        }

        if (mRealtimeSessionManager != null) {
            if (!mRealtimeSessionManager.lookahead) {
                switch (mRealtimeSessionManager.getSessionStatus()) {
                    case TaskSessionAsked:
                    case TaskSessionRequested:
                    case TaskSessionJoined:

                        // A host-driven current task gets the host icon; otherwise, or when there
                        // is no current task, the all-players icon is used.
                        if (getActivity() != null) {
                            // Use the host icon for host-driven tasks
                            if (mRealtimeSessionManager.getCurrentRealtimeTask() != null && mRealtimeSessionManager.getCurrentRealtimeTask().getTask().isHostDriven()) {
                                liveImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_live_gameplay_host_large));
                            } else {
                                liveImageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_live_gameplay_all_large));
                            }

                            liveView.setVisibility(View.VISIBLE);
                        } else {
                            liveView.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        liveView.setVisibility(View.GONE);
                        break;
                }
            } else {
                liveView.setVisibility(View.GONE);
            }
        } else {
            liveView.setVisibility(View.GONE);
        }

    }

    /**
     * The join button opens the session manager's current task through presentTask with the
     * checkpoint allowed; with no current task the banner is hidden instead.
     */
    private void presentForLiveTask() {
        Task task = null;

        if (mRealtimeSessionManager != null && mRealtimeSessionManager.getCurrentRealtimeTask() != null) {
            task = mRealtimeSessionManager.getCurrentRealtimeTask().getTask();
        }
        if (task != null) {
            presentTask(task, true);
        } else {
            liveView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the banner only until the next configureLiveView call, which runs on every redraw.
     */
    private void skipForLiveTask() {
        liveView.setVisibility(View.GONE);
    }


    /**
     * Shows the checkpoint: the tribe captain sees the task code and other members get a screen to
     * type it in. A player with no tribe sees nothing.
     */
    private void presentCheckpointForTask(Task task) {
        Player player = mGameManager.getCurrentPlayer();
        if (player == null || player.getTribe() == null) {
            return;
        }

        Player captain = PlayerManager.getCaptainForTribe(getActivity(), player.getTribe().getServerId());

        // Captainship compares server ids with the captain that PlayerManager returns for the
        // player's tribe; no captain means the player is treated as a member.
        boolean isCaptain = (captain != null && player.getServerId().equals(captain.getServerId()));

        if (!isCaptain) {
            // An entry fragment found by tag is reused with new arguments and shown again;
            // otherwise a new one is added to child_fragment_container under its tag.
            taskCodeEntryFragment = (TaskCodeEntryFragment) getChildFragmentManager().findFragmentByTag(TAG_TASK_CODE_ENTRY);
            if (taskCodeEntryFragment == null) {
                // Present task code fragment to member
                taskCodeEntryFragment = new TaskCodeEntryFragment();

                Bundle args = new Bundle();
                args.putInt("taskId", task.getServerId());
                taskCodeEntryFragment.setArguments(args);

                FragmentTransaction t = getChildFragmentManager().beginTransaction();
                t.add(R.id.child_fragment_container, taskCodeEntryFragment, TAG_TASK_CODE_ENTRY);
                t.show(taskCodeEntryFragment);
                t.commit();
            } else {
                Bundle args = new Bundle();
                args.putInt("taskId", task.getServerId());
                taskCodeEntryFragment.setArguments(args);

                FragmentTransaction t = getChildFragmentManager().beginTransaction();
                t.show(taskCodeEntryFragment);
                t.commit();
            }
        } else {
            // Present task code display fragment to captain
            taskCodeDisplayFragment = (TaskCodeFragment) getChildFragmentManager().findFragmentByTag(TAG_TASK_CODE);
            // The captain's display fragment follows the same reuse-or-add rule as the member's
            // entry fragment.
            if (taskCodeDisplayFragment == null) {
                taskCodeDisplayFragment = new TaskCodeFragment();

                Bundle args = new Bundle();
                args.putInt("taskId", task.getServerId());
                taskCodeDisplayFragment.setArguments(args);

                FragmentTransaction t = getChildFragmentManager().beginTransaction();
                t.add(R.id.child_fragment_container, taskCodeDisplayFragment, TAG_TASK_CODE);
                t.show(taskCodeDisplayFragment);
                t.commit();
            } else {
                Bundle args = new Bundle();
                args.putInt("taskId", task.getServerId());
                taskCodeDisplayFragment.setArguments(args);

                FragmentTransaction t = getChildFragmentManager().beginTransaction();
                t.show(taskCodeDisplayFragment);
                t.commit();
            }
        }
    }

    /**
     * Opens a task: first the captain checkpoint, when it applies, then either the choice screen
     * for the group or the task screen, with live-gameplay checks in between.
     */
    private void presentTask(Task task, boolean showCheckpoint) {
        TaskGroup group = task.getTaskGroup();
        boolean shouldShowCheckpoint = mGameManager.getCurrentGame().isCaptainCheckpointsEnabled();

        // The checkpoint runs only when the caller allows it, the game enables captain checkpoints
        // and the task has a non-empty code; it returns before any screen opens and clears the
        // loading flag.
        if (showCheckpoint && shouldShowCheckpoint) {
            if (task.getCode() != null && task.getCode().length() > 0) {
                presentCheckpointForTask(task);
                mGameManager.isScreenLoading = false;
                return;
            }
        }

        // Groups that let the player choose questions open ChooseTaskActivity for the whole group,
        // and the live-gameplay checks below are skipped.
        if (group.getChoiceOfQuestions()) {
            Intent intent = new Intent(getActivity(), ChooseTaskActivity.class);
            intent.putExtra("TASK_GROUP", group.getServerId());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, REQUEST_TASK);
        } else {
            Intent intent = new Intent(getActivity(), TaskActivity.class)
                    .putExtra("TASK", task.getServerId())
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Live checks apply only when both the game and this task have live gameplay turned
            // on; otherwise the task screen opens directly.
            if (mGameManager.getCurrentGame().getLiveGameplay() && task.getLiveGameplay()) {
                // In lookahead mode the tap does nothing beyond clearing the loading flag.
                if (mRealtimeSessionManager != null && mRealtimeSessionManager.lookahead) {
                    mGameManager.isScreenLoading = false;
                    return;
                }

                // With no connection, or while waiting for a rejoin event, an offline dialog is
                // shown and the task screen does not open.
                if (!mRealtimeSessionManager.isConnected() || mGameManager.isWaitingForRejoinEvent()) {
                    // If we're not connected, or waiting for the event, no live task for you!
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(StringTranslator.getInstance(getActivity())
                            .localizedStringForKey(R.string.live_gameplay_error_title, "live_gameplay_error_title", (Object[]) null));
                    builder.setMessage(StringTranslator.getInstance(getActivity())
                                    .localizedStringForKey(R.string.live_gameplay_error_offline_message, "live_gameplay_error_offline_message", (Object[]) null));
                    // Set up the buttons
                    builder.setPositiveButton(StringTranslator.getInstance(getActivity())
                            .localizedStringForKey(R.string.button_ok, "button_ok", (Object[]) null), null);

                    builder.show();
                    mGameManager.isScreenLoading = false;
                    return;
                }

                // Check if task is in progress
                Task currentRealtimeTask = null;

                if (mRealtimeSessionManager.getCurrentRealtimeTask() != null) {
                    currentRealtimeTask = mRealtimeSessionManager.getCurrentRealtimeTask().getTask();
                }

                // When the tapped task is already the live task, only an expired session stops it;
                // any other status goes on to join the session.
                if  (currentRealtimeTask != null && currentRealtimeTask.getServerId() == task.getServerId()) {
                    // Tell user the live session for this task has expired
                    if (mRealtimeSessionManager.getSessionStatus() == RealtimeSessionManager.TaskSession.TaskSessionExpired) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(StringTranslator.getInstance(getActivity())
                                .localizedStringForKey(R.string.live_gameplay_error_title, "live_gameplay_error_title", (Object[]) null));
                        builder.setMessage(StringTranslator.getInstance(getActivity())
                                .localizedStringForKey(R.string.live_gameplay_error_expired_message, "live_gameplay_error_expired_message", (Object[]) null));
                        builder.setPositiveButton(StringTranslator.getInstance(getActivity())
                                .localizedStringForKey(R.string.button_ok, "button_ok", (Object[]) null), null);
                        builder.show();
                        mGameManager.isScreenLoading = false;
                        return;
                    }
                } else if (currentRealtimeTask != null && currentRealtimeTask.getServerId() != task.getServerId()) {
                    // A different live task in progress blocks this one and shows the in-progress
                    // dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(StringTranslator.getInstance(getActivity())
                            .localizedStringForKey(R.string.live_gameplay_error_title, "live_gameplay_error_title", (Object[]) null));
                    builder.setMessage(StringTranslator.getInstance(getActivity())
                            .localizedStringForKey(R.string.live_gameplay_error_in_progress_message, "live_gameplay_error_in_progress_message", (Object[]) null));
                    // Set up the buttons
                    builder.setPositiveButton(StringTranslator.getInstance(getActivity())
                            .localizedStringForKey(R.string.button_ok, "button_ok", (Object[]) null), null);

                    builder.show();
                    mGameManager.isScreenLoading = false;
                    return;
                }

                // Starts or joins the live session before the task screen opens below.
                mRealtimeSessionManager.startOrJoinLiveTask(task);
            }

            // The result returns under REQUEST_TASK, which sets taskUpdateBroadcast and redraws.
            startActivityForResult(intent, REQUEST_TASK);
        }
    }

    @Override
    public void passNotifAlertToVM(NotifAlert notifAlert) {

    }

    /**
     * Hides the fragment rather than removing it, so presentCheckpointForTask can find it by tag
     * and show it again.
     */
    public void dismissTaskCodeDisplay() {
        if (taskCodeDisplayFragment != null) {
            FragmentTransaction t = getChildFragmentManager().beginTransaction();
            t.hide(taskCodeDisplayFragment);
            t.commit();
        }
    }

    public void dismissTaskCodeEntryDisplay() {
        if (taskCodeEntryFragment != null) {
            FragmentTransaction t = getChildFragmentManager().beginTransaction();
            t.hide(taskCodeEntryFragment);
            t.commit();
        }
    }

    /**
     * Called once a member has typed the code; presentTask runs with the checkpoint off so it
     * opens the task instead of the code screen again.
     */
    public void didEnterCodeForTask(Task task) {
        if (taskCodeEntryFragment != null) {
            FragmentTransaction t = getChildFragmentManager().beginTransaction();
            t.hide(taskCodeEntryFragment);
            t.commit();
        }

        presentTask(task, false);
    }

    /**
     * The captain's continue works like a member's code entry: it hides the display fragment and
     * opens the task without a checkpoint.
     */
    public void didContinueForTask(Task task) {
        if (taskCodeDisplayFragment != null) {
            FragmentTransaction t = getChildFragmentManager().beginTransaction();
            t.hide(taskCodeDisplayFragment);
            t.commit();
        }

        presentTask(task, false);
    }

    /**
     * Skipping completes the task without playing it: every step is marked completed and saved,
     * then the group may be marked complete.
     */
    public void didSkipTask(Task task) {
        if (taskCodeEntryFragment != null) {
            FragmentTransaction t = getChildFragmentManager().beginTransaction();
            t.hide(taskCodeEntryFragment);
            t.commit();
        }

        for (Step step : task.getSteps()) {
            step.setCompleted(true);
            mGameManager.updateStep(step);
        }

        TaskGroup taskGroup = task.getTaskGroup();

        boolean markTaskGroupComplete;

        // A choice group is complete once any step of any of its tasks is completed; after the
        // steps above are marked, that holds whenever the skipped task has at least one step.
        if (taskGroup.getChoiceOfQuestions()) {
            markTaskGroupComplete = false;
            for (Task t : taskGroup.getTasks()) {
                for (Step step : t.getSteps()) {
                    if (step.isCompleted()) {
                        markTaskGroupComplete = true;
                        break;
                    }
                }
            }
        } else {
            // Otherwise every task's last step must be complete. A task with no steps counts as
            // complete.
            markTaskGroupComplete = true;
            // For example, tasks with last steps done, no steps, and an unfinished last step give
            // false because of the third task.
            for (Task t : taskGroup.getTasks()) {
                if (!t.getSteps().isEmpty() && !t.getSteps().get(t.getSteps().size() - 1).isCompleted()) {
                    markTaskGroupComplete = false;
                }
            }
        }

        // A complete group is saved as complete and its collectables are unlocked before it is
        // stored through GameManager.
        if (markTaskGroupComplete) {
            taskGroup.setComplete(true);
            taskGroup.unlockCollectables(getActivity());
            mGameManager.updateTaskGroup(taskGroup);
        }

        // TASK_GROUP_ACTIVATED is not in this fragment's filter, so it does not redraw this list.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
    }
}
