package uk.co.ixbeza.app.ui.navdraweroptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.GroupedTaskListAdapter;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.ui.steps.TaskActivity;

/** Job 11: the task list of the sample game (default map, with its one route chosen). */
@RunWith(RobolectricTestRunner.class)
public class TaskGroupsFragmentTest {
    @Test
    public void listShowsTheGroupsOpensTheirTasksAndCountsWhatIsLeft() throws Exception {
        AppHost.start();
        MainMenuActivity main = Journeys.joinAsCaptain();
        ExpandableListView list = TaskList.list(main);
        GroupedTaskListAdapter groups = (GroupedTaskListAdapter) list.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int g = 0; g < groups.getGroupCount(); g++) {
            names.add(groups.getGroup(g).getName());
        }
        // Off the list: a place not on the route, a group the GM must activate, and the other map's group.
        assertEquals(Arrays.asList("Start point", "Open trail", "Secret garden", "Scan the sign", "Collector's corner",
                "Pick one", "Live quiz", "Finish line"), names);
        assertTrue(Journeys.texts(list), Journeys.texts(list).contains("Open trail\n6\n"));

        // A group locked to a place only gives a hint.
        TaskList.tapGroup(main, 2001);
        assertEquals(main.getString(R.string.alert_hint_location_message), ShadowToast.getTextOfLatestToast());

        // A task row opens the task; once it is done the group counts one open task less.
        TaskList.tapTask(main, 2002, 2106);
        ShadowActivity.IntentForResult opened = TaskList.opened(main, TaskActivity.class);
        assertEquals(TaskActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(2106, opened.intent.getIntExtra("TASK", 0));
        TaskActivity task = (TaskActivity) Journeys.start(opened.intent);
        task.findViewById(R.id.btnLater).performClick();
        TaskList.returnResult(main, opened, task);
        assertTrue(Journeys.texts(list), Journeys.texts(list).contains("Open trail\n5\n"));
    }
}
