package uk.co.ixbeza.app.ui.navdraweroptions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.GroupedTaskListAdapter;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;

/** Drives the task list (TaskGroupsFragment) of a started MainMenuActivity as a player taps it. */
public final class TaskList {
    private TaskList() {
    }

    /** Brings the task list up the way the app's "show tasks" does. */
    public static TaskGroupsFragment show(MainMenuActivity main) {
        main.onShowTasks();
        ShadowLooper.idleMainLooper();
        return (TaskGroupsFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_TASK_GROUPS");
    }

    public static ExpandableListView list(MainMenuActivity main) {
        return show(main).requireView().findViewById(R.id.lvTasks);
    }

    /** Taps the header of the group with this server id. */
    public static void tapGroup(MainMenuActivity main, int groupServerId) {
        ExpandableListView lv = list(main);
        int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group(lv, groupServerId)));
        lv.performItemClick(lv.getChildAt(flat - lv.getFirstVisiblePosition()), flat, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Opens the group if needed and taps the row of the task with this server id. */
    public static void tapTask(MainMenuActivity main, int groupServerId, int taskServerId) {
        ExpandableListView lv = list(main);
        int g = group(lv, groupServerId);
        if (!lv.isGroupExpanded(g)) {
            tapGroup(main, groupServerId);
        }
        GroupedTaskListAdapter adapter = (GroupedTaskListAdapter) lv.getExpandableListAdapter();
        for (int c = 0; c < adapter.getChildrenCount(g); c++) {
            if (adapter.getChild(g, c).getServerId() == taskServerId) {
                int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                lv.performItemClick(lv.getChildAt(flat - lv.getFirstVisiblePosition()), flat, 0);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("task " + taskServerId + " is not listed in group " + groupServerId);
    }

    /** The screen of this class that the list (or anything on the main screen) opened, for a result. */
    public static ShadowActivity.IntentForResult opened(Activity from, Class<? extends Activity> screen) throws Exception {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        Journeys.waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null
                && next[0].intent.getComponent().getClassName().equals(screen.getName()),
                from.getClass().getSimpleName() + " opened no " + screen.getSimpleName());
        return next[0];
    }

    /** The TaskActivity that the list (or the main screen) opened. */
    public static ShadowActivity.IntentForResult opened(Activity from) throws Exception {
        return opened(from, uk.co.ixbeza.app.ui.steps.TaskActivity.class);
    }

    /** Hands a finished screen's result back to the screen that opened it, as Android does. */
    public static void returnResult(Activity to, ShadowActivity.IntentForResult opened, Activity finished) {
        shadowOf(to).receiveResult(opened.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static int group(ExpandableListView lv, int groupServerId) {
        GroupedTaskListAdapter adapter = (GroupedTaskListAdapter) lv.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (adapter.getGroup(g).getServerId() == groupServerId) {
                return g;
            }
        }
        throw new AssertionError("group " + groupServerId + " is not listed");
    }
}
