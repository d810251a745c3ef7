/*
 * Static helpers that change task groups and sequenced locations in the local ORMLite database as
 * a game runs, and build the list of task groups shown for a map. The time, point and
 * completed-count methods query inactive rows whose threshold has been reached, flag them active,
 * and write each one back through its DAO. They then set InGameEvents prompt flags and send local
 * broadcasts, TASK_GROUP_ACTIVATED before STREAM_PROCESSED, so listeners can refresh. The unlock
 * methods also open the group through GameManager and queue a ClientResponse carrying the group's
 * server id. Several methods pass query results through getTribeTaskGroups, which drops groups
 * limited to other tribes by editing the list in place.
 */
package uk.co.ixbeza.app.managers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.DatabaseHelper;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.db.models.LicenseeMap;
import uk.co.ixbeza.app.data.db.models.Location;
import uk.co.ixbeza.app.data.db.models.MapRouteLocation;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.SequencedLocation;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.data.network.models.ClientResponse;
import uk.co.ixbeza.app.data.network.models.GameResponse;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.InGameEvents;
import uk.co.ixbeza.app.utils.StringTranslator;

public class TaskGroupManager {
    private static final String TAG = "TaskGroupManager";

    /**
     * Activates every inactive group flagged to appear at the end of the game and left after the
     * tribe filter, then broadcasts. Returns true only when at least one group was activated. An
     * SQLException is logged and gives false.
     */
    public static boolean activateTaskGroupsForEndOfGame(Context context)
    {
        try {
            DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

            // The isNotNull test keeps rows with no end-of-game value out of the match; the eq
            // test then keeps only those set to true.
            List<TaskGroup> taskGroups = getTribeTaskGroups(context, dbHelper.getTaskGroupDataDao().queryBuilder().where().eq("active", false).and().isNotNull("visibility_criteria_end_of_game").and().eq("visibility_criteria_end_of_game", true).query());

            for (TaskGroup tg : taskGroups) {
                tg.setActive(true);
                dbHelper.getTaskGroupDataDao().update(tg);
            }

            // Broadcast that we need to update
            if (taskGroups.size() > 0) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));

                return true;
            }
        } catch (SQLException e) {
            Log.d(TAG, e.getMessage());
        }

        return false;
    }

    /**
     * Activates inactive groups whose minute threshold is at or above timeLeftMinutes, so a group
     * appears once the time left drops to its threshold. For example, with a threshold of 30, it
     * activates at 30 minutes left but not at 31. This query does not go through the tribe filter.
     * It returns at once if the database helper is closed.
     */
    public static void activateTaskGroupsForTimeThreshold(Context context, int timeLeftMinutes)
    {
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        if (!dbHelper.isOpen()) {
            return;
        }

        try {
            // These two flags record which kinds of newly visible group sit on an unlocked map:
            // those bound to a location and those without one. Together they choose the prompt
            // after the loop.
            boolean unlockedViaLocation = false;
            boolean unlockedWithoutLocation = false;

            List<TaskGroup> taskGroups = dbHelper.getTaskGroupDataDao().queryBuilder().where().eq("active", false).and().isNotNull("visibility_criteria_minutes").and().ge("visibility_criteria_minutes", timeLeftMinutes).query();

            for (TaskGroup tg : taskGroups) {
                tg.setActive(true);

                // A group without a location has no place to be reached, so it is opened at once.
                // A location-bound group is only activated here.
                if (tg.getLocation() == null) {
                    if (isTaskGroupOnUnlockedMap(context, tg)) {
                        unlockedWithoutLocation = true;
                    }

                    // Set as open if it's unallocated.
                    GameManager.getInstance(context).setTaskGroupToOpen(tg.getId());
                } else {
                    if (isTaskGroupOnUnlockedMap(context, tg)) {
                        unlockedViaLocation = true;
                    }
                }

                dbHelper.getTaskGroupDataDao().update(tg);
            }

            // Broadcast that we need to update
            if (taskGroups.size() > 0) {
                // If both kinds were unlocked, the general prompt is set. If only location-bound
                // groups were unlocked, the activation prompt is set. If only location-less groups
                // were unlocked, no prompt is set.
                if (unlockedWithoutLocation && unlockedViaLocation) {
                    InGameEvents.setYouUnlockedTasksPromptRequired(true);
                } else if (unlockedViaLocation) {
                    InGameEvents.setTaskGroupsActivatedPromptRequired(true);
                }

                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));
            }
        } catch (SQLException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Marks incomplete groups as complete once their expiry window has passed, counted from when
     * they became visible. It returns early if the database helper is closed or there is no
     * current game.
     */
    public static void expireRelevantTaskGroupsForTimeRemaining(Context context, int timeLeftMinutes)
    {
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        if (!dbHelper.isOpen()) {
            return;
        }

        Game currentGame = GameManager.getInstance(context).getCurrentGame();

        if (currentGame == null) {
            return;
        }

        // Converts the game's total duration from seconds to minutes and subtracts the minutes
        // left, which gives the minutes elapsed despite the variable's name. For example, a 3600 s
        // game with 45 minutes left gives 60 - 45 = 15.
        int remainingSeconds = (int) Math.floor(TimeUnit.SECONDS.toMinutes(currentGame.getTotalDuration()) - timeLeftMinutes);

        try {

            // Only groups with a positive expiry value are considered. Groups without one never
            // expire here.
            List<TaskGroup> taskGroups = dbHelper.getTaskGroupDataDao().queryBuilder().where().isNotNull("expiration_criteria_minutes").and().gt("expiration_criteria_minutes", 0).query();

            boolean completed = false;
            for (TaskGroup tg : taskGroups) {

                if (!tg.getComplete()) {

                    // Stays 0 for groups visible from the start, so their expiry counts from the
                    // start of the game.
                    int minimumRemainingTime = 0;

                    if (tg.getVisibilityCriteriaMinutes() != null && tg.getVisibilityCriteriaMinutes() > 0) {
                        // Add the visibility criteria to this time limit and remove from current remaining time
                        // giving us a corrected time.
                        int neededVisibilityRemaining = (int)Math.floor(TimeUnit.SECONDS.toMinutes(GameManager.getInstance(context).getCurrentGame().getTotalDuration())) - tg.getVisibilityCriteriaMinutes();

                        int limitRemaining = neededVisibilityRemaining;

                        minimumRemainingTime = limitRemaining;
                    }

                    // Expires once elapsed minutes reach the visibility start plus the expiry
                    // length. Continuing the example, an expiry of 10 gives 20 + 10 = 30 elapsed,
                    // that is, 30 minutes left.
                    if (tg.getExpirationCriteriaMinutes() != null && remainingSeconds >=  minimumRemainingTime + tg.getExpirationCriteriaMinutes()) {

                        //  Mark complete
                        tg.setComplete(true);

                        // Saved through GameManager rather than directly through the DAO used
                        // elsewhere in this method.
                        GameManager.getInstance(context).updateTaskGroup(tg);

                        completed = true;
                    }
                }

                // completed is never reset inside the loop, so after the first group expires the
                // broadcast pair is sent on that iteration and on every one after it.
                if (completed) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));
                }
            }
        } catch (SQLException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Same threshold rule as activateTaskGroupsForTimeThreshold, applied to sequenced locations.
     * There is no tribe filter and no prompt, only the broadcasts when at least one location was
     * activated.
     */
    public static void activateSequencedLocationsForTimeThreshold(Context context, int timeLeftMinutes)
    {
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        if (!dbHelper.isOpen()) {
            return;
        }

        try {
            List<SequencedLocation> sequencedLocations = dbHelper.getSequencedLocationDao().queryBuilder().where().eq("active", false).and().isNotNull("visibility_criteria_minutes").and().ge("visibility_criteria_minutes", timeLeftMinutes).query();

            for (SequencedLocation sl : sequencedLocations) {
                sl.setActive(true);

                dbHelper.getSequencedLocationDao().update(sl);
            }

            // Broadcast that we need to update
            if (sequencedLocations.size() > 0) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));
            }
        } catch (SQLException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Returns the first group whose server_id matches, or null when none matches or the query
     * fails. A failure is reported through FirebaseUtils rather than thrown.
     */
    public static TaskGroup getTaskGroupByServerId(Context context, int serverId)
    {
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        try {
            List<TaskGroup> taskGroupDaoList = dbHelper.getTaskGroupDataDao().queryForEq("server_id", serverId);

            if (taskGroupDaoList.size() > 0) {
                return taskGroupDaoList.get(0);
            }
        } catch (SQLException e) {
            FirebaseUtils.crashLogMessage("Could not load task group by server id: " + serverId);
        }

        return null;
    }

    /**
     * Looks up by the sequenced_location_id column and gives the first match, or null on no match
     * or on failure.
     */
    public static TaskGroup getTaskGroupBySequencedLocationId(Context context, int sequencedLocationServerId)
    {
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        try {
            List<TaskGroup> taskGroupDaoList = dbHelper.getTaskGroupDataDao().queryForEq("sequenced_location_id", sequencedLocationServerId);

            if (!taskGroupDaoList.isEmpty()) {
                return taskGroupDaoList.get(0);
            }
        } catch (SQLException e) {
            FirebaseUtils.crashLogMessage("Could not load task group by sequenced location id: " + sequencedLocationServerId);
        }

        return null;
    }

    /**
     * Looks up by the location_id column and gives the first match, or null on no match or on
     * failure.
     */
    public static TaskGroup getTaskGroupByLocationId(Context context, int locationServerId)
    {
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        try {
            List<TaskGroup> taskGroupDaoList = dbHelper.getTaskGroupDataDao().queryForEq("location_id", locationServerId);

            if (!taskGroupDaoList.isEmpty()) {
                return taskGroupDaoList.get(0);
            }
        } catch (SQLException e) {
            FirebaseUtils.crashLogMessage("Could not load task group by location id: " + locationServerId);
        }

        return null;
    }

    /**
     * Activates inactive groups, after the tribe filter, whose threshold is at most
     * completedTaskGroupCount. For example, a group needing 3 activates when the count reaches 3.
     * A null result from the tribe filter, which happens when there is no current player, ends the
     * method without changes.
     */
    public static void activateTaskGroupsForNTaskGroups(Context context, int completedTaskGroupCount)
    {
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        try {
            List<TaskGroup> taskGroups = getTribeTaskGroups(context, dbHelper.getTaskGroupDataDao().queryBuilder().where().eq("active", false).and().isNotNull("visibility_criteria_after_n_task_groups").and().le("visibility_criteria_after_n_task_groups", completedTaskGroupCount).query());

            if (taskGroups == null) {
                return;
            }

            boolean unlockedWithoutLocation = false;
            boolean unlockedViaLocation = false;

            for (TaskGroup tg : taskGroups) {
                tg.setActive(true);

                // Location-less groups are unlocked as well as activated. Location-bound groups
                // stay locked until their location is reached.
                if (tg.getLocation() == null) {
                    // This method is strictly to unlock
                    tg.setLocked(false);

                    if (isTaskGroupOnUnlockedMap(context, tg)) {
                        // Set as open if it's unallocated.
                        GameManager.getInstance(context).setTaskGroupToOpen(tg.getId());

                        // A group that has its image-recognition criterion set to true does not
                        // get the per-group unlocked broadcast here.
                        if (!Boolean.TRUE.equals(tg.getVisibilityCriteriaIR())) {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UNLOCKED"));
                        }

                        unlockedWithoutLocation = true;
                    }
                } else {
                    if (isTaskGroupOnUnlockedMap(context, tg)) {
                        unlockedViaLocation = true;
                    }
                }

                dbHelper.getTaskGroupDataDao().update(tg);
            }

            // Broadcast that we need to update
            if (taskGroups.size() > 0) {

                if (unlockedWithoutLocation && unlockedViaLocation) {
                    InGameEvents.setYouUnlockedTasksPromptRequired(true);
                } else if (unlockedViaLocation) {
                    InGameEvents.setTaskGroupsActivatedPromptRequired(true);
                }

                // Sent once more after the loop when any location-less group on an unlocked map
                // was unlocked, in addition to any per-group broadcasts above.
                if (unlockedWithoutLocation) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UNLOCKED"));
                }

                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));
            }
        } catch (SQLException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Stores the GM activation flag on the group found by server id. An update failure is only
     * logged.
     */
    public static void setTaskGroupGMActivation(Context context, int tgId, Boolean activate)
    {
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        TaskGroup group = getTaskGroupByServerId(context, tgId);
        group.setActivatedByGM(activate);

        try {
            dbHelper.getTaskGroupDataDao().update(group);
        } catch (SQLException e) {
            Log.d(TAG, "Updating TG GM Activation failed: " + group.toString());
        }
    }


    /**
     * Applies a server game response to local state in four passes: unlocking the listed groups,
     * completing the listed steps, electing the starting group, and recomputing group completion.
     * SQLExceptions go to the caller, and any passes already written stay written.
     */
    public static void unlockTaskGroupsAndCompleteSteps(Context context, GameResponse gameResponse) throws SQLException
    {
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        GameManager gameManager = GameManager.getInstance(context);

        for (Integer id : gameResponse.getUnlockedTaskGroupIds()) {
            TaskGroup tg = getTaskGroupByServerId(context, id);

            tg.setLocked(false);
            tg.setActive(true);

            dbHelper.getTaskGroupDataDao().update(tg);
        }

        for (Integer id : gameResponse.getCompletedStepIds()) {
            Step step = gameManager.getStepByServerId(id);

            step.setCompleted(true);

            // Completing a step of type "UnlockStep" also unlocks the map that the step names.
            if (step.getType().equals("UnlockStep")) {
                gameManager.unlockMapByServerId(step.getMapId());
            }

            dbHelper.getStepDataDao().update(step);
        }

        // Set the elected group from the starting task group of the game response.
        if (gameResponse.getStartingTaskGroupId() != null && !gameResponse.getStartingTaskGroupId().isEmpty()) {
            Game game = gameManager.getCurrentGame();

            if (game != null) {
                List<TaskGroup> taskGroups = game.getTaskGroups();

                for (TaskGroup tg : taskGroups) {

                    // Exactly the group whose local id, written as a string, equals the starting
                    // id is elected. Every other group is un-elected.
                    tg.setElected(String.valueOf(tg.getId()).equals(gameResponse.getStartingTaskGroupId()));

                    // "Start" groups that were not elected are made inactive, so only the chosen
                    // starting group stays available.
                    if (tg.getEventType().equals("Start") && !tg.isElected()) {
                        tg.setActive(false);
                    }

                    gameManager.updateTaskGroup(tg);
                }
            }
        }

        Log.d(TAG, "Updating task group completion");

        // Mark task groups as complete
        List<TaskGroup> taskGroups = dbHelper.getTaskGroupDataDao().queryForAll();
        // Recomputes completion for every stored group. This pass only ever sets complete to true
        // and never clears it.
        for (TaskGroup item : taskGroups) {

            boolean complete = true;

            // For choice-of-questions groups, any completed step in any task marks the whole group
            // complete. The break only leaves the inner step loop, so the outer loop keeps
            // running, but complete stays true.
            if (item.getChoiceOfQuestions()) {

                complete = false;

                for (Task task : item.getTasks()) {

                    for (Step step: task.getSteps()) {

                        if (step.isCompleted()) {
                            complete = true;
                            break;
                        }
                    }
                }

            } else {
                // Otherwise, every task must have its last step completed. A task with no steps
                // counts as complete.
                for (Task task : item.getTasks()) {

                    if (!task.getSteps().isEmpty() && !task.getSteps().get(task.getSteps().size()-1).isCompleted()) {
                        complete = false;
                    }
                }

                // A normal group with no tasks is never marked complete, even though the loop
                // above left complete as true.
                if (item.getTasks() == null || item.getTasks().size() <= 0) {
                    complete = false;
                }
            }

            if (complete) {
                Log.d(TAG, "Task group completed");

                item.setComplete(true);
                gameManager.updateTaskGroup(item);
            }
        }
    }

    /**
     * Unlocks the group found by server id and opens it. The group becomes active only if it has
     * tasks. Prompts, broadcasts and the queued response follow only when the group was locked
     * beforehand.
     */
    public static void unlockAndActivateTaskGroup(Context context, int taskGroupServerId)
    {
        // Unlocks, and sets to active.

        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        GameManager gameManager = GameManager.getInstance(context);

        try {
            TaskGroup taskGroup = dbHelper.getTaskGroupDataDao().queryBuilder()
                    .where()
                    .eq("server_id", taskGroupServerId)
                    .queryForFirst();

            if (taskGroup != null) {

                // Captured before unlocking, so it records whether this call changed the locked
                // state.
                boolean broadcastUnlockNotification = taskGroup.isLocked();

                taskGroup.setLocked(false);

                if (taskGroup.getTasks().size() > 0) {
                    taskGroup.setActive(true);
                } else {
                    taskGroup.setActive(false);
                }

                dbHelper.getTaskGroupDataDao().update(taskGroup);
                gameManager.setTaskGroupToOpen(taskGroup.getId());

                // An already-unlocked group is still saved and opened, but nothing is announced or
                // sent to the server.
                if (!broadcastUnlockNotification) {
                    return;
                }

                if (isTaskGroupOnUnlockedMap(context, taskGroup) && taskGroup.getTasks().size() > 0) {
                    if (!taskGroup.isLocked()) {
                        InGameEvents.setTaskGroupsUnlockedPromptRequired(true);
                    } else {
                        InGameEvents.setTaskGroupsActivatedPromptRequired(true);
                    }
                }

                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));

                // Broadcast that tasks are unlocked / activated
                ClientResponse clientResponse = new ClientResponse();
                // The server id is sent as a string, which tells the server the group was
                // unlocked.
                clientResponse.setTaskGroupId(taskGroup.getServerId() + "");

                GameManager.getInstance(context).queueResponse(clientResponse);
            }
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Runs two passes over inactive groups, both after the tribe filter. The first uses the
     * player's own points and the second the score of the player's tribe. Each pass activates
     * groups whose threshold is at most the score. Groups are opened and prompted only when the
     * game shows new-task notifications, the group has tasks, and it is on an unlocked map.
     */
    public static void activateTaskGroupsForPointThreshold(Context context, Player player)
    {
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        try {
            // Handle personal unlock
            List<TaskGroup> taskGroups = getTribeTaskGroups(context, dbHelper.getTaskGroupDataDao().queryBuilder().where().eq("active", false).and().isNotNull("visibility_criteria_points").and().le("visibility_criteria_points", player.getPoints()).query());

            if (taskGroups != null && taskGroups.size() > 0) {

                for (TaskGroup tg : taskGroups) {
                    tg.setActive(true);

                    dbHelper.getTaskGroupDataDao().update(tg);

                    // Each activated group is saved before this check, so groups that fail it
                    // remain active but are not opened.
                    if (GameManager.getInstance(context).getCurrentGame().isShowNewTasksNotifications() && tg.getTasks().size() > 0 && isTaskGroupOnUnlockedMap(context, tg)) {

                        if (!tg.isLocked()) {
                            InGameEvents.setYouUnlockedTasksPromptRequired(true);
                        } else {
                            InGameEvents.setTaskGroupsActivatedPromptRequired(true);
                        }

                        GameManager.getInstance(context).setTaskGroupToOpen(tg.getId());

                    }
                }

                // Broadcast that we need to update
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));
            }

            // Players without a tribe skip the tribe-points pass.
            if (player.getTribe() != null) {

                //  Attempt to get tribe unlock
                taskGroups = getTribeTaskGroups(context, dbHelper.getTaskGroupDataDao().queryBuilder().where().eq("active", false).and().isNotNull("visibility_criteria_tribe_points").and().le("visibility_criteria_tribe_points", TribeManager.getScoreForTribeServerId(context, player.getTribe().getServerId())).query());

                // This early return is the end of the method, because the tribe pass is the last
                // step.
                if (taskGroups == null || taskGroups.size() <= 0) {
                    return;
                }

                for (TaskGroup tg : taskGroups) {
                    tg.setActive(true);

                    dbHelper.getTaskGroupDataDao().update(tg);


                    if (GameManager.getInstance(context).getCurrentGame().isShowNewTasksNotifications() && tg.getTasks().size() > 0 && isTaskGroupOnUnlockedMap(context, tg)) {

                        if (!tg.isLocked()) {
                            InGameEvents.setYouUnlockedTasksPromptRequired(true);
                        } else {
                            InGameEvents.setTaskGroupsActivatedPromptRequired(true);
                        }

                        GameManager.getInstance(context).setTaskGroupToOpen(tg.getId());
                    }
                }

                // Broadcast that we need to update
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));
            }
        } catch (SQLException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Same rule as the group point threshold, applied to sequenced locations by a plain points
     * value. There is no tribe filter and no prompts.
     */
    public static void activateSequencedLocationsForPointThreshold(Context context, int points)
    {
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        try {
            List<SequencedLocation> sequencedLocations = dbHelper.getSequencedLocationDao().queryBuilder().where().eq("active", false).and().isNotNull("visibility_criteria_points").and().le("visibility_criteria_points", points).query();

            for (SequencedLocation sl : sequencedLocations) {
                sl.setActive(true);

                dbHelper.getSequencedLocationDao().update(sl);
            }

            // Broadcast that we need to update
            if (sequencedLocations.size() > 0) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED"));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));
            }
        } catch (SQLException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Returns every stored group, or an empty list if the query fails.
     */
    public static List<TaskGroup> getAllTaskGroups(Context context)
    {
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        List<TaskGroup> taskGroups = new ArrayList<>();

        try {

            taskGroups = dbHelper.getTaskGroupDataDao().queryForAll();

        } catch (SQLException e) {
        }

        return taskGroups;
    }

    /**
     * Handles reaching a location. The first group at that location that survives the tribe filter
     * is unlocked, but only if it is still locked. This stops repeat arrivals from repeating the
     * sound, vibration, server response and notification.
     */
    public static void unlockTaskGroup(Context context, String locationId)
    {
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        GameManager gameManager = GameManager.getInstance(context);

        // Handle personal unlock
        try {
            List<TaskGroup> taskGroups = getTribeTaskGroups(context, dbHelper.getTaskGroupDataDao().queryForEq("location_id", locationId));

            if (taskGroups != null && taskGroups.size() > 0) {
                TaskGroup tg = taskGroups.get(0);

                if (tg.isLocked()) {
                    tg.setLocked(false);

                    gameManager.playUnlockSound();

                    // The vibration pattern means: wait 0 ms, vibrate 200 ms, pause 100 ms,
                    // vibrate 200 ms. A repeat index of -1 plays it once.
                    if (context != null && ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)) != null && ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).hasVibrator()) {
                        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0L, 200L, 100L, 200L}, -1);
                    }

                    dbHelper.getTaskGroupDataDao().update(tg);

                    gameManager.setTaskGroupToOpen(tg.getId());

                    // Broadcast that tasks are unlocked / activated
                    ClientResponse clientResponse = new ClientResponse();
                    clientResponse.setTaskGroupId(tg.getServerId() + "");

                    GameManager.getInstance(context).queueResponse(clientResponse);

                    // Broadcast that we need to update
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UNLOCKED"));

                    // Tapping the notification opens MainMenuActivity. With FLAG_UPDATE_CURRENT, a
                    // later PendingIntent with request code 0 reuses this one and replaces its
                    // extras.
                    Intent pushNotification = new Intent(context, MainMenuActivity.class);
                    int flag;

                    // API 31 requires an explicit mutability flag
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
                    } else {
                        flag = PendingIntent.FLAG_UPDATE_CURRENT;
                    }

                    PendingIntent showPushNotification = PendingIntent.getActivity(context, 0, pushNotification, flag);

                    //Setup Notification
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "1");
                    builder.setAutoCancel(true)
                        .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                        .setWhen(System.currentTimeMillis())
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                        .setSmallIcon(R.drawable.app_icon)
                        .setTicker("mini-hotspot")
                        .setContentTitle(StringTranslator.getInstance(context).localizedStringForKey(R.string.gps_notification_arrived_at_destination_title, "gps_notification_arrived_at_destination_title", (Object[]) null))
                        .setContentText(StringTranslator.getInstance(context).localizedStringForKey(R.string.gps_notification_arrived_at_destination_body, "gps_notification_arrived_at_destination_body", (Object[]) null))
                        .setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND)
                        .setContentIntent(showPushNotification);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    }

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // A fixed notification id of 1 means each unlock replaces the previous unlock
                    // notification instead of stacking.
                    notificationManager.notify(1, builder.build());
                }
            }

        } catch (SQLException ignored) {}
    }

    /**
     * Assigns the first sequenced group for the current map to the reached sequenced location.
     * This only happens while that location is still locked, so each location takes one group.
     */
    public static void unlockNextSequencedTaskGroup(Context context, int locationServerId)
    {
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        GameManager gameManager = GameManager.getInstance(context);

        try {
            Integer mapServerId = GameManager.getInstance(context).getCurrentMapServerId();

            List<TaskGroup> allSequencedTaskGroups = TaskManager.getSequencedTaskGroupsForMap(context, mapServerId);
            SequencedLocation selectedLocation = GameManager.getSequenceLocationByLocationId(context, locationServerId);
            // Fetched with the same call as allSequencedTaskGroups and before any change is
            // written, so its size is the count of sequenced groups before this assignment.
            List<TaskGroup> remainingTaskGroups = TaskManager.getSequencedTaskGroupsForMap(context, mapServerId);

            if (allSequencedTaskGroups.size() > 0 && selectedLocation != null) {
                // Get the first available. Other unlocks are arbitrary.
                TaskGroup tg = allSequencedTaskGroups.get(0);

                // The locked state is read from the location, not the group, so a location that is
                // already unlocked gets no new group.
                if (selectedLocation.getLocked()) {
                    tg.setLocked(false);
                    selectedLocation.setLocked(false);

                    gameManager.playUnlockSound();

                    if (((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).hasVibrator()) {
                        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0L, 200L, 100L, 200L}, -1);
                    }

                    // The link is set on both sides and both rows are saved, so the group and the
                    // location each point to the other.
                    tg.setSequencedLocation(selectedLocation);
                    selectedLocation.setTaskGroup(tg);

                    dbHelper.getTaskGroupDataDao().update(tg);
                    dbHelper.getSequencedLocationDao().update(selectedLocation);

                    gameManager.setTaskGroupToOpen(tg.getId());

                    // When the list held only one group, that group has now been placed. Sequenced
                    // locations on this map that still have no group are marked deleted.
                    if (remainingTaskGroups.size() == 1) {
                        //  Destroy remaining automatic locations when those preceeding are complete.
                        for (SequencedLocation sl : GameManager.getSequencedLocationsForMap(context, mapServerId)) {
                            if (sl.getTaskGroup() == null) {
                                sl.setDeleted(true);
                                dbHelper.getSequencedLocationDao().update(sl);
                            }
                        }
                    }

                    // Broadcast that tasks are unlocked / activated
                    ClientResponse clientResponse = new ClientResponse();
                    clientResponse.setTaskGroupId(tg.getServerId() + "");

                    GameManager.getInstance(context).queueResponse(clientResponse);

                    // Broadcast that we need to update
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UNLOCKED"));
                    // Besides the unlock broadcast, TASK_GROUP_UPDATE is sent so listeners can
                    // refresh the group list.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UPDATE"));
                }
            }
        } catch (SQLException ignored) {}
    }

    /**
     * Unlocks a group by its server id, given as a string, after the tribe filter. Like
     * unlockTaskGroup, it acts only if the group is still locked, but it posts no system
     * notification.
     */
    public static void unlockTaskGroupFromNonHotspotIR(Context context, String taskGroupId)
    {
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        GameManager gameManager = GameManager.getInstance(context);

        // Handle personal unlock
        try {
            List<TaskGroup> taskGroups = getTribeTaskGroups(context, dbHelper.getTaskGroupDataDao().queryForEq("server_id", taskGroupId));

            if (taskGroups.size() > 0) {
                TaskGroup tg = taskGroups.get(0);

                if (tg.isLocked()) {
                    tg.setLocked(false);

                    gameManager.playUnlockSound();

                    if (((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).hasVibrator()) {
                        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0L, 200L, 100L, 200L}, -1);
                    }

                    dbHelper.getTaskGroupDataDao().update(tg);

                    gameManager.setTaskGroupToOpen(tg.getId());

                    // Broadcast that tasks are unlocked / activated
                    ClientResponse clientResponse = new ClientResponse();
                    clientResponse.setTaskGroupId(tg.getServerId() + "");

                    GameManager.getInstance(context).queueResponse(clientResponse);

                    // Broadcast that we need to update
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UNLOCKED"));
                }
            }
        } catch (SQLException ignored) {}
    }

    /**
     * Filters taskGroups by the current player's tribe. The list is changed in place and the same
     * instance is returned. It returns null for a null list or when there is no current player.
     * Admins and players without a tribe get the list unchanged.
     */
    public static List<TaskGroup> getTribeTaskGroups(Context context, List<TaskGroup> taskGroups)
    {
        Player currentPlayer = GameManager.getInstance(context).getCurrentPlayer();

        if (taskGroups == null) {
            return null;
        }

        if (currentPlayer == null) {
            return null;
        }

        if (currentPlayer.isAdmin() || currentPlayer.getTribe() == null) {
            return taskGroups;
        }

        int playerTribeServerId = currentPlayer.getTribe().getServerId();

        List<TaskGroup> tribePurgeList = new ArrayList<>();

        // Groups with an empty tribe list are open to all. A group with tribes is dropped unless
        // it lists the player's tribe. For example, with player tribe 7, [3, 7] stays, [3] is
        // dropped and [] stays.
        for (TaskGroup tg : taskGroups) {
            List<Integer> taskGroupTribeArray = new ArrayList<>(tg.getTribes());

            if (taskGroupTribeArray.size() > 0) {
                if (!taskGroupTribeArray.contains(playerTribeServerId)) {
                    tribePurgeList.add(tg);
                }
            }
        }

        taskGroups.removeAll(tribePurgeList);

        return taskGroups;
    }

    /**
     * Same filtering as getTribeTaskGroups, but for a given player rather than the current one.
     * The list is edited in place in the same way.
     */
    public static List<TaskGroup> getTribeTaskGroupsForPlayer(Context context, Player player, List<TaskGroup> taskGroups)
    {
        if (taskGroups == null) {
            return null;
        }

        if (player.isAdmin() || player.getTribe() == null) {
            return taskGroups;
        }

        int playerTribeServerId = player.getTribe().getServerId();

        List<TaskGroup> tribePurgeList = new ArrayList<>();

        for (TaskGroup tg : taskGroups) {
            List<Integer> taskGroupTribeArray = new ArrayList<>(tg.getTribes());

            if (taskGroupTribeArray.size() > 0) {
                if (!taskGroupTribeArray.contains(playerTribeServerId)) {
                    tribePurgeList.add(tg);
                }
            }
        }

        taskGroups.removeAll(tribePurgeList);

        return taskGroups;
    }

    /**
     * Builds the list of groups shown for a map. It queries visible groups, keeps those on the map
     * with tasks (and on the chosen route, when one exists), keeps completed groups only if they
     * hold a permanent task, and may add a synthetic shared group. It then removes duplicates,
     * sorts, and applies the tribe filter.
     */
    public static List<TaskGroup> getAllTaskGroupsForMap(Context context, Integer mapServerId)
    {
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        List<TaskGroup> removeList = new ArrayList<>();
        List<TaskGroup> taskGroups = new ArrayList<>();
        Integer currentMapServerId;

        // A null map id, or this one specific value, falls back to the current map.
        if (mapServerId == null || mapServerId == 893257823) {
            currentMapServerId = GameManager.getInstance(context).getCurrentMapServerId();
        } else {
            currentMapServerId = mapServerId;
        }

        Integer defaultMapServerId = GameManager.getInstance(context).getCurrentGame().getDefaultMap();

        try {

            List<Location> chosenRouteLocations = new ArrayList<>();

            // Collects the locations of the current route. A non-empty result switches to the
            // route branch below.
            if (GameManager.getInstance(context).getCurrentRoute() != null) {
                for (MapRouteLocation route : GameManager.getInstance(context).getCurrentRoute().getMapRouteLocations()) {
                    if (route.getLocation() != null) {
                        chosenRouteLocations.add(route.getLocation());
                    }
                }
            }

            if (!chosenRouteLocations.isEmpty()) {
                Where<TaskGroup, Integer> where = dbHelper.getTaskGroupDataDao().queryBuilder().where();
                // In the route branch, the first alternative does not require the group to be
                // unlocked. It differs from the standard first alternative in the else branch,
                // which does.
                taskGroups = where
                        .or(
                                where.eq("active", true),
                                where
                                        .eq("visibility_criteria_ir", true)
                                        .or()
                                        .eq("visibility_type", "Image Recognition")
                                        .and()
                                        .eq("active", true)
                                        .and()
                                        .isNull("location_id"),
                                where
                                        .eq("visibility_type", "Passcode")
                                        .and()
                                        .eq("active", true)
                                        .and()
                                        .isNull("location_id")
                        )
                        .query();

                for (TaskGroup tg : taskGroups) {

                    // A group stays only if its map ids include the current map or 0, and it has
                    // at least one task. A group can land in removeList more than once, which
                    // removeAll tolerates.
                    if (!tg.getMapIdArray().contains(currentMapServerId) && !tg.getMapIdArray().contains(0)) {
                        removeList.add(tg);
                    } else {

                        if (tg.getTasks().size() == 0) {
                            removeList.add(tg);
                        }
                    }

                    // Keep only task groups at a location on the chosen route (the location-less
                    // ones the query takes in stay)
                    if (tg.getLocation() == null) {
                        continue;
                    }
                    boolean visitedLocation = false;

                    for (Location routeLocation : chosenRouteLocations) {
                        if (routeLocation.getServerId() == tg.getLocation().getServerId()) {
                            visitedLocation = true;
                        }
                    }

                    // Location-bound groups whose location's server id matches no route location
                    // are dropped.
                    if (!visitedLocation) {
                        removeList.add(tg);
                    }
                }

                taskGroups.removeAll(removeList);
            } else {
                Where<TaskGroup, Integer> where = dbHelper.getTaskGroupDataDao().queryBuilder().where();
                // Outside a route, visible means: active and unlocked, or image-recognition groups
                // that are active and have no location, or passcode groups that are active and
                // have no location.
                taskGroups = where
                        .or(
                                // Standard
                                where
                                        .eq("active", true)
                                        .and()
                                        .eq("locked", false),
                                // Image Recognition
                                where
                                        .eq("visibility_criteria_ir", true)
                                        .or()
                                        .eq("visibility_type", "Image Recognition")
                                        .and()
                                        .eq("active", true)
                                        .and()
                                        .isNull("location_id"),
                                // Passcode without location
                                where
                                        .eq("visibility_type", "Passcode")
                                        .and()
                                        .eq("active", true)
                                        .and()
                                        .isNull("location_id")
                        )
                        .query();

                for (TaskGroup tg : taskGroups) {

                    if (!tg.getMapIdArray().contains(currentMapServerId) && !tg.getMapIdArray().contains(0)) {
                        removeList.add(tg);
                    } else {

                        if (tg.getTasks().size() == 0) {
                            removeList.add(tg);
                        }
                    }
                }

                taskGroups.removeAll(removeList);
            }

            List<TaskGroup> incompleteSharedTasks = new ArrayList<>();
            // excludeList starts as every kept group. Below, completed groups are removed unless
            // they hold a permanent task.
            List<TaskGroup> excludeList = new ArrayList<>(taskGroups);

            for (TaskGroup tg : taskGroups) {

                for (Task task : tg.getTasks()) {
                    if (task.isPermanent()) {
                        // A group is added once per permanent task and once more if incomplete.
                        // These duplicates, and the overlap with excludeList, are collapsed by the
                        // HashSet below.
                        incompleteSharedTasks.add(tg);
                    }
                }

                if (!tg.getComplete()) {
                    incompleteSharedTasks.add(tg);
                } else {

                    if (!incompleteSharedTasks.contains(tg)) {
                        excludeList.remove(tg);
                    }
                }
            }

            // After this merge, incomplete groups and groups with a permanent task appear, while
            // completed groups without a permanent task do not.
            taskGroups = excludeList;
            taskGroups.addAll(incompleteSharedTasks);

            // Add the Shared with me task group
            if ((currentMapServerId == null && defaultMapServerId.equals(0)) || (currentMapServerId != null && currentMapServerId.equals(defaultMapServerId))) {

                ArrayList<Task> taskGroupsWithMeList = new ArrayList<>(TaskManager.getTasksSharedWithMe(context));
                boolean isIncomplete = false;

                for (Task task : taskGroupsWithMeList) {
                    // A shared task counts as incomplete when its first step is not completed. A
                    // single incomplete task is enough.
                    if (!task.getSteps().get(0).isCompleted()) {
                        isIncomplete = true;
                    }
                }

                if (taskGroupsWithMeList.size() > 0 && isIncomplete) {
                    // The synthetic group is never stored. It has id 0, is unlocked, takes its
                    // name from a localized string, and holds the shared tasks.
                    TaskGroup taskGroup = new TaskGroup();

                    taskGroup.setId(0);
                    taskGroup.setLocked(false);
                    taskGroup.setName(StringTranslator.getInstance(context).localizedStringForKey(R.string.shared_task_group_name, "shared_task_group_name", (Object[]) null));
                    taskGroup.setTasks(taskGroupsWithMeList);

                    taskGroups.add(0, taskGroup);
                }
            }


        } catch (SQLException e) {
            // On a query failure the method goes on with whatever taskGroups holds at that point,
            // often an empty list.
            Log.i(TAG, "SQLException: " + e.toString());
        }

        // De-Duplicates
        HashSet<TaskGroup> hashSet = new HashSet<>(taskGroups);
        // Collapses the duplicates added above, using TaskGroup's equals and hashCode. It also
        // discards any earlier order, including the shared group's place at index 0.
        taskGroups = new ArrayList<>(hashSet);

        // Sort by position
        Collections.sort(taskGroups, new Comparator<TaskGroup>(){
            // Ascending by position, for example positions 2, 5, 1 become 1, 2, 5.
            @Override
            public int compare(TaskGroup taskGroup, TaskGroup t1) {
                return taskGroup.getPosition() -  t1.getPosition();
            }
        });

        // Sort non-sequenced task groups first
        Collections.sort(taskGroups, new Comparator<TaskGroup>(){
            // Collections.sort is stable, so this pass moves non-sequenced groups ahead of
            // sequenced ones and keeps the position order within each kind.
            @Override
            public int compare(TaskGroup taskGroup, TaskGroup t1) {
                if (taskGroup.isSequenced() != t1.isSequenced()) {
                    if (!taskGroup.isSequenced()) {
                        return -1;
                    } else {
                        return 1;
                    }
                } else {
                    return 0;
                }
            }
        });

        // Sort task groups on multiple maps first
        Collections.sort(taskGroups, new Comparator<TaskGroup>(){
            // The final stable pass puts groups on several maps first. The result is ordered by
            // multiple maps first, then non-sequenced first, then by position.
            @Override
            public int compare(TaskGroup tg1, TaskGroup tg2) {
                int t1 = 0;
                int t2 = 0;

                if (tg1.hasMultipleMaps()) {
                    t1 = 1;
                }

                if (tg2.hasMultipleMaps()) {
                    t2 = 1;
                }

                return t2 - t1;
            }
        });

        // The tribe filter runs last, so this method returns null when there is no current player.
        return getTribeTaskGroups(context, taskGroups);
    }



    /**
     * True when any of the group's map ids matches a currently unlocked map's server id, or when
     * the ids include 0, which counts as on an unlocked map in every case.
     */
    public static boolean isTaskGroupOnUnlockedMap(Context context, TaskGroup tg)
    {
        boolean visibleTaskGroupForUnlockedMap = false;

        GameManager gameManager = GameManager.getInstance(context);

        List<LicenseeMap> licenseeMaps = gameManager.getUnlockedMaps(gameManager.getUnlockedMapIDs());

        for (LicenseeMap map: licenseeMaps) {

            if (tg.getMapIdArray().contains(map.getServerId())) {
                visibleTaskGroupForUnlockedMap = true;
                break;
            }
        }

        if (tg.getMapIdArray().contains(0)) {
            visibleTaskGroupForUnlockedMap = true;
        }

        return visibleTaskGroupForUnlockedMap;
    }


    /**
     * Looks up by the local primary key. It returns null when no row has that id or the query
     * fails.
     */
    public static TaskGroup getTaskGroupByLocalId(Context context, Integer id)
    {
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

        try {
            return dbHelper.getTaskGroupDataDao().queryForId(id);
        } catch (SQLException e) {
        }

        return null;
    }
}
