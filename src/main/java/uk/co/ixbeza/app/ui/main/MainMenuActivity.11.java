package uk.co.ixbeza.app.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.NotificationAlertAdapter;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.db.models.SequencedLocation;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.ui.coachmarks.CoachmarkChain;
import uk.co.ixbeza.app.ui.collectables.CollectableModalFragment;
import uk.co.ixbeza.app.ui.join.TaskCodeEntryFragment;
import uk.co.ixbeza.app.ui.join.TaskCodeFragment;
import uk.co.ixbeza.app.ui.join.TribeCodeFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.CollectablesFragment;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.GameTimer;
import uk.co.ixbeza.app.utils.InGameEvents;

/**
 * Main menu screen. It hosts the task code, tribe code, collectables and collectable modal
 * fragments, and handles geofence broadcasts through its inner receiver.
 */
public class MainMenuActivity
        extends AppCompatActivity
        implements
            NavigationDrawerFragment.NavigationDrawerCallbacks,
            InGameEvents.AlertCallback,
            NotificationAlertAdapter.NotificationAlertListener,
            GameTimer.ScheduledMessageListener,
            CommonUtils.AlertActionListener,
            CoachmarkChain.CoachmarksFinishedListener{

    private static final String TAG;

    private GameManager mGameManager;
    /**
     * handleGeofenceTransition calls addAll on this list, so it must be non-null before a
     * transition broadcast arrives.
     */
    private List<String> mGeofenceIdsToRemove;

    private AlertDialog liveTaskAlertDialog;
    private TaskCodeEntryFragment taskCodeEntryFragment;
    private TaskCodeFragment taskCodeFragment;
    private TribeCodeFragment tribeCodeFragment;

    CollectablesFragment collectablesFragment;
    private CollectableModalFragment collectableModalFragment;

    private void dismissLiveTaskDialog() {
        if (liveTaskAlertDialog != null) {
            liveTaskAlertDialog.dismiss();
        }
    }

    public void dismissTaskCodeDisplay() {
        if (taskCodeFragment != null) {
            // hide keeps the fragment added to the FragmentManager, so it can be shown again
            // later.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(taskCodeFragment);
            ft.commit();
        }
    }

    public void dismissTaskCodeEntryDisplay() {
        if (taskCodeEntryFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(taskCodeEntryFragment);
            ft.commit();
        }
    }

    public void dismissTribeCodeDisplay() {
        if (tribeCodeFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(tribeCodeFragment);
            ft.commit();
        }
    }

    public void didEnterCodeForTask(Task task) {
        if (taskCodeEntryFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(taskCodeEntryFragment);
            ft.commit();
        }
        presentTask(task, false);
    }

    public void dismissCollectableModal() {
        if (collectablesFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(collectablesFragment);
            ft.commit();
        }
    }

    public void didContinueForTask(Task task) {
        if (taskCodeFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(taskCodeFragment);
            ft.commit();
        }
        presentTask(task, false);
    }

    /**
     * Marks every step of the skipped task as completed and completes its task group
     * when the group's completion rule is met.
     */
    public void didSkipTask(Task task) {
        if (taskCodeEntryFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(taskCodeEntryFragment);
            ft.commit();
        }

        // Steps are marked completed before the group check runs, so the skipped task counts
        // toward its own group. In a choice group, skipping any task with at least one step
        // completes the group.
        for (Step step : task.getSteps()) {
            step.setCompleted(true);
            mGameManager.updateStep(step);
        }

        TaskGroup taskGroup = task.getTaskGroup();
        boolean groupComplete = false;
        if (taskGroup.getChoiceOfQuestions()) {
            // a choice group is complete once any step of any of its tasks is completed
            for (Task groupTask : taskGroup.getTasks()) {
                for (Step step : groupTask.getSteps()) {
                    if (step.isCompleted()) {
                        groupComplete = true;
                        break;
                    }
                }
            }
        } else {
            // otherwise every task needs its last step completed
            groupComplete = true;
            for (Task groupTask : taskGroup.getTasks()) {
                // Every task in the group must have at least one step. An empty step list gives
                // index -1, and get(-1) throws IndexOutOfBoundsException.
                int lastStepIndex = groupTask.getSteps().size() -1;
                if (!groupTask.getSteps().get(lastStepIndex).isCompleted()) {
                    groupComplete = false;
                }
            }
        }

        if (groupComplete) {
            taskGroup.setComplete(true);
            mGameManager.updateTaskGroup(taskGroup);
        }

        // This broadcast is sent whether or not the group was completed.
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
    }

    /**
     * Hides the collectables picker.
     */
    public void collectablesDismiss(){
        if (collectablesFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(collectablesFragment);
            transaction.commit();
        }
    }

    public void showCollectablePickerForTaskGroup(TaskGroup taskGroup) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is looked up by tag so that one already held by the FragmentManager is
        // reused rather than added a second time.
        collectablesFragment = (CollectablesFragment) fragmentManager.findFragmentByTag("TAG_COLLECTABLES");
        if (collectablesFragment == null) {
            collectablesFragment = new CollectablesFragment();

            Bundle data = new Bundle();
            data.putInt("tgServerID", taskGroup.getServerId());
            collectablesFragment.setArguments(data);

            FragmentTransaction ft = fragmentManager.beginTransaction();

            // Added with the tag so that later calls find it through findFragmentByTag.
            ft.add(R.id.mainContent, collectablesFragment, "TAG_COLLECTABLES");
            ft.show(collectablesFragment);
            ft.commit();
        } else {
            Bundle data = new Bundle();
            data.putInt("tgServerID", taskGroup.getServerId());
            collectablesFragment.setArguments(data);

            FragmentTransaction ft = fragmentManager.beginTransaction();

            ft.show(collectablesFragment);
            ft.commit();
        }

    }


    /**
     * The picker is hidden before the result modal is shown.
     */
    public void collectablesDidComplete(TaskGroup taskGroup, boolean didSucceed){

        if (collectablesFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(collectablesFragment);
            transaction.commit();
        }

        if (didSucceed) {
            showSuccessModalForTaskGroup(taskGroup);
        } else {
            showIncorrectModalForTaskGroup(taskGroup);
        }

    }

    public void showSuccessModalForTaskGroup(TaskGroup taskGroup) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The same tagged fragment serves the success, failed and locked modals. Only the
        // arguments bundle differs between them.
        collectableModalFragment = (CollectableModalFragment) fragmentManager.findFragmentByTag("TAG_COLLECTABLE_MODAL");

        CollectableModalFragment.CollectableModalType type = CollectableModalFragment.CollectableModalType.CollectableModalTypeUnlockSuccess;

        if (collectableModalFragment == null) {

            collectableModalFragment = new CollectableModalFragment();

            Bundle data = new Bundle();
            data.putInt("tgServerID", taskGroup.getServerId());
            data.putSerializable("collectableModalType", type);
            collectableModalFragment.setArguments(data);

            FragmentTransaction ft = fragmentManager.beginTransaction();

            ft.add(R.id.modal_container, collectableModalFragment, "TAG_COLLECTABLE_MODAL");
            ft.show(collectableModalFragment);
            ft.commit();
        } else {
            Bundle data = new Bundle();
            data.putInt("tgServerID", taskGroup.getServerId());
            data.putSerializable("collectableModalType", type);
            collectableModalFragment.setArguments(data);

            FragmentTransaction ft = fragmentManager.beginTransaction();

            ft.show(collectableModalFragment);
            ft.commit();
        }

    }

    public void showIncorrectModalForTaskGroup(TaskGroup taskGroup) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        collectableModalFragment = (CollectableModalFragment) fragmentManager.findFragmentByTag("TAG_COLLECTABLE_MODAL");

        CollectableModalFragment.CollectableModalType type = CollectableModalFragment.CollectableModalType.CollectableModalTypeUnlockFailed;

        if (collectableModalFragment == null) {

            collectableModalFragment = new CollectableModalFragment();

            Bundle data = new Bundle();
            data.putInt("tgServerID", taskGroup.getServerId());
            data.putSerializable("collectableModalType", type);
            collectableModalFragment.setArguments(data);

            FragmentTransaction ft = fragmentManager.beginTransaction();

            ft.add(R.id.modal_container, collectableModalFragment, "TAG_COLLECTABLE_MODAL");
            ft.show(collectableModalFragment);
            ft.commit();
        } else {
            Bundle data = new Bundle();
            data.putInt("tgServerID", taskGroup.getServerId());
            data.putSerializable("collectableModalType", type);
            collectableModalFragment.setArguments(data);

            FragmentTransaction ft = fragmentManager.beginTransaction();

            ft.show(collectableModalFragment);
            ft.commit();
        }
    }

    public void launchCollectablesUnlockScreen(TaskGroup taskGroup) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        collectableModalFragment = (CollectableModalFragment) fragmentManager.findFragmentByTag("TAG_COLLECTABLE_MODAL");

        CollectableModalFragment.CollectableModalType type;
        // Chooses between the two locked modal types according to whether the player holds the
        // items the group needs.
        if (Game.hasCorrectItemsForTaskGroup(taskGroup, this)) {
            type = CollectableModalFragment.CollectableModalType.CollectableModalTypeLocked;
        } else {
            type = CollectableModalFragment.CollectableModalType.CollectableModalTypeLockedWithoutItems;
        }

        if (collectableModalFragment == null) {
            collectableModalFragment = new CollectableModalFragment();

            Bundle data = new Bundle();
            data.putInt("tgServerID", taskGroup.getServerId());
            data.putSerializable("collectableModalType", type);
            collectableModalFragment.setArguments(data);

            FragmentTransaction ft = fragmentManager.beginTransaction();

            ft.add(R.id.modal_container, collectableModalFragment, "TAG_COLLECTABLE_MODAL");
            ft.show(collectableModalFragment);
            ft.commit();

        } else {

            Bundle data = new Bundle();
            data.putInt("tgServerID", taskGroup.getServerId());
            data.putSerializable("collectableModalType", type);
            collectableModalFragment.setArguments(data);

            FragmentTransaction ft = fragmentManager.beginTransaction();

            ft.show(collectableModalFragment);
            ft.commit();

        }
    }

    public void requestPickerWithTaskGroup(TaskGroup taskGroup) {
        // A null group opens the full collectables view. The modal is still hidden, but no picker
        // is shown.
        if (taskGroup == null){
            openCollectables();
        }

        if (collectableModalFragment != null){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(collectableModalFragment);
            ft.commit();
        }

        if (taskGroup != null) {
            showCollectablePickerForTaskGroup(taskGroup);
        }
    }

    public void requestDismissWithTaskGroup(TaskGroup taskGroup, CollectableModalFragment.CollectableDismissOption dismissed) {
        if (collectableModalFragment != null){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(collectableModalFragment);
            ft.commit();
        }

        // OpenNextTask opens the first task whose last step is incomplete, and it needs a non-null
        // group. If every task is finished, nothing is opened. This case falls through into
        // default, which only breaks.
        switch (dismissed) {
            case CollectableDismissOptionOpenCurrentMap:
                loadMap();
            break;

            case CollectableDismissOptionOpenTasks:
                onShowTasks();
            break;

            case CollectableDismissOptionOpenNextTask:
                for (Task task : taskGroup.getTasks()) {
                    int lastStepIndex = task.getSteps().size() -1;
                    if (!task.getSteps().get(lastStepIndex).isCompleted()){
                        openTaskIfPermitted(task);
                        break;
                    }
                }

            default:
            break;
        }

    }

    /**
     * A broadcast receiver for geofence transitions, status changes and errors.
     */
    public class GeofenceSampleReceiver extends BroadcastReceiver {

        /**
         * Dispatches an incoming geofence broadcast by its action.
         *
         * @param context the receiving context.
         * @param intent  the geofence broadcast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get the action (broadcast)
            String action = intent.getAction();

            // The action must be non-null, because switching on a null String throws
            // NullPointerException.
            switch (action) {
                // The broadcast is for adding or deleting geofences
                case "uk.co.ixbeza.app.geofence.ACTION_GEOFENCES_ADDED":
                case "uk.co.ixbeza.app.geofence.ACTION_GEOFENCES_DELETED":
                    handleGeofenceStatus(context, intent);
                    break;

                // The broadcast is one that indicates a geofence transition was received.
                case "uk.co.ixbeza.app.geofence.ACTION_GEOFENCE_TRANSITION":
                    handleGeofenceTransition(context, intent);
                    break;

                // The broadcast is one that indicates a geofence error occurred.
                case "uk.co.ixbeza.app.geofence.ACTION_GEOFENCES_ERROR":
                    handleGeofenceError(context, intent);
                    break;

                // The broadcast is an unknown action.
                default:
                    // An unknown action is logged and also shown to the user as a toast.
                    Log.e(TAG, getString(R.string.invalid_action_detail, action));
                    Toast.makeText(context, R.string.invalid_action, Toast.LENGTH_LONG).show();
                    break;
            }
        }

        private void handleGeofenceStatus(Context context, Intent intent) {

        }

        /**
         * Logs the status message carried by a geofence error broadcast.
         *
         * @param intent A receiving intent that is sent when a geofence error occurs.
         *               The intent includes an extra that contains an error message.
         */
        private void handleGeofenceError(Context context, Intent intent) {
            // Get the status and prepare a message to log.
            String statusMessage = intent.getStringExtra("uk.co.ixbeza.app.geofence.EXTRA_GEOFENCE_STATUS");

            // Log the error.
            Log.e(TAG, statusMessage);
        }


        /**
         * Unlocks the task groups or sequenced locations of the triggered geofences, removes the
         * handled geofences and notifies the UI.
         *
         * @param context the receiving context
         * @param intent the transition broadcast, carrying the triggered geofence ids
         */
        private void handleGeofenceTransition(Context context, Intent intent) {
            // The manager is fetched here whenever the field is still null, so a transition can be
            // handled before the field is otherwise set.
            if (mGameManager == null) {
                mGameManager = GameManager.getInstance(context);
            }

            // Line 452 calls getCurrentGame() again and dereferences it, so resumeGame must leave
            // a current game in place.
            if (mGameManager.getCurrentGame() == null) {
                mGameManager.resumeGame();
            }

            // Outside demo mode and before the game starts, transitions are ignored. Nothing is
            // unlocked or removed, and no broadcast is sent.
            if (mGameManager.getCurrentGame().isDemoMode() || mGameManager.isGameStarted()){
                Log.d(TAG, "Geofence transition");

                // Get the Ids of each geofence that was triggered.
                String[] triggeringStrings = intent.getStringArrayExtra("Geofences");

                // The ids are copied into an ArrayList because the list from Arrays.asList is
                // fixed-size, and iter.remove() on it would throw UnsupportedOperationException.
                // The "Geofences" extra must be present, since a null array makes Arrays.asList
                // throw.
                List<String> triggeringGeofences = new ArrayList<>(Arrays.asList(triggeringStrings));
                ListIterator<String> iter = triggeringGeofences.listIterator();

                while (iter.hasNext()) {

                    String geofenceIdstring = iter.next();
                    TaskGroup taskGroup = TaskGroupManager.getTaskGroupByLocationId(MainMenuActivity.this,
                            Integer.parseInt(geofenceIdstring));
                    // Both lookups run for every id. A matching task group takes precedence, and
                    // the sequenced location is used only when no group matches.
                    SequencedLocation seqLoc = GameManager.getSequenceLocationByLocationId(MainMenuActivity.this, Integer.parseInt(geofenceIdstring));
                    // inactive locations are dropped from the list of geofences to remove
                    if (taskGroup != null) {

                        // The id stays in the list here, so an image recognition location's
                        // geofence is still removed without unlocking anything. For ids "12", "40"
                        // and "7", where 12 is an active group, 40 is image recognition and 7
                        // matches nothing, the removal list gets "12" and "40".
                        if ((taskGroup.getVisibilityCriteriaIR() != null && taskGroup.getVisibilityCriteriaIR()) ||
                                (taskGroup.getVisibilityType() != null && taskGroup.getVisibilityType().equals("Image Recognition"))) {
                            // image recognition task groups are not unlocked by a geofence
                            continue;
                        } else if (taskGroup.getActive()) {

                            // Task groups are unlocked by the id string, while sequenced locations
                            // below are unlocked by the parsed int.
                            TaskGroupManager.unlockTaskGroup(MainMenuActivity.this, geofenceIdstring);
                        } else {
                            iter.remove();
                        }
                        // Do the same for sequence locations
                    } else if (seqLoc != null) {

                        if ((seqLoc.getVisibilityCriteriaIR() != null && seqLoc.getVisibilityCriteriaIR()) ||
                                (seqLoc.getVisibilityType() != null && seqLoc.getVisibilityType().equals("Image Recognition"))) {
                            // image recognition locations are not unlocked by a geofence

                            continue;
                        } else if (seqLoc.getActive()) {

                            // An active sequenced location unlocks the next task group in its
                            // sequence rather than a group tied to this id.
                            TaskGroupManager.unlockNextSequencedTaskGroup(MainMenuActivity.this, Integer.parseInt(geofenceIdstring));
                        } else {
                            iter.remove();
                        }

                    } else {
                        // Ids that match neither a task group nor a sequenced location are dropped
                        // and not removed.
                        iter.remove();
                    }
                }

                // Add the triggered geofences to the list of geofences to
                // remove
                if (triggeringGeofences.size() > 0) {
                    mGeofenceIdsToRemove.addAll(triggeringGeofences);
                    // Remove the geofences that were triggered
                    removeGeofences(false);
                }

                try {
                    // Both broadcasts are sent after every handled transition, even when nothing
                    // was unlocked. TASK_GROUP_UPDATE goes before STREAM_PROCESSED.
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UPDATE"));
                } catch (NullPointerException e) {
                    Log.e(TAG, "Couldn't show task group unlocking on ui");
                }
                LocalBroadcastManager.getInstance(MainMenuActivity.this).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));
            }
        }
    }

}
