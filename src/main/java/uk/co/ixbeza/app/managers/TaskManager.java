package uk.co.ixbeza.app.managers;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.ixbeza.app.data.db.DatabaseHelper;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.db.models.TaskGroup;

/**
 * Static lookups and updates of the stored tasks, and task counts per map.
 */
public class TaskManager {
    private static final String TAG = "TaskManager";

    /** Null when no task has this server id or the query fails. */
    public static Task getTaskForServerId(Context context, int serverId) {
        return GameManager.getInstance(context).getTaskByServerId(serverId);
    }

    /**
     * The sequenced task groups of the map (or of every map, map id 0) that are still locked and
     * visible to the player's tribe, in position order: the first is the next one to unlock.
     */
    public static List<TaskGroup> getSequencedTaskGroupsForMap(Context context, Integer mapServerId) {
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        List<TaskGroup> taskGroups = new ArrayList<>();
        try {
            for (TaskGroup tg : dbHelper.getTaskGroupDataDao().queryForEq("locked", true)) {
                if (tg.isSequenced() && (tg.getMapIdArray().contains(mapServerId) || tg.getMapIdArray().contains(0))) {
                    taskGroups.add(tg);
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "Couldn't retrieve sequenced task groups", e);
        }
        taskGroups = TaskGroupManager.getTribeTaskGroups(context, taskGroups);
        if (taskGroups == null) {
            return new ArrayList<>();
        }
        Collections.sort(taskGroups, new Comparator<TaskGroup>() {
            @Override
            public int compare(TaskGroup a, TaskGroup b) {
                return a.getPosition() - b.getPosition();
            }
        });
        return taskGroups;
    }

    /** The tasks not yet done in the task groups the player can open on the map. */
    public static int getTaskCountForMap(Context context, Integer mapServerId) {
        List<TaskGroup> taskGroups = TaskGroupManager.getAllTaskGroupsForMap(context, mapServerId);
        int count = 0;
        if (taskGroups != null) {
            for (TaskGroup tg : taskGroups) {
                for (Task task : tg.getTasks()) {
                    if (!isComplete(task)) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /** The tasks other teams have shared with this one. */
    public static Collection<Task> getTasksSharedWithMe(Context context) {
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        List<Task> tasks = new ArrayList<>();
        try {
            tasks = dbHelper.getTaskDataDao().queryForEq("share_received", true);
        } catch (SQLException e) {
            Log.e(TAG, "Couldn't retrieve shared tasks", e);
        }
        return tasks;
    }

    public static void setTaskShareReceived(Context context, int taskServerId) {
        Task task = getTaskForServerId(context, taskServerId);
        if (task != null) {
            task.setShareReceived(true);
            update(context, task);
        }
    }

    public static void setTaskShared(Context context, int taskServerId) {
        Task task = getTaskForServerId(context, taskServerId);
        if (task != null) {
            task.setShared(true);
            update(context, task);
        }
    }

    /** True once every step of the task is completed (a task with no steps counts as completed). */
    public static boolean isComplete(Task task) {
        for (Step step : task.getSteps()) {
            if (!step.isCompleted()) {
                return false;
            }
        }
        return true;
    }

    private static void update(Context context, Task task) {
        try {
            OpenHelperManager.getHelper(context, DatabaseHelper.class).getTaskDataDao().update(task);
        } catch (SQLException e) {
            Log.e(TAG, "Couldn't update task " + task.getServerId(), e);
        }
    }
}
