package uk.co.ixbeza.app.ui.navdraweroptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static uk.co.ixbeza.app.ui.steps.TaskActivityTest.on;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import androidx.fragment.app.Fragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.services.QueueDriver;
import uk.co.ixbeza.app.ui.collectables.AwardCollectableFragment;
import uk.co.ixbeza.app.ui.collectables.CollectableModalFragment;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.ui.main.NavigationDrawerFragment;
import uk.co.ixbeza.app.ui.steps.QuestionFragment;
import uk.co.ixbeza.app.ui.steps.TaskActivity;

/** Job 15: collectables awarded by a task group, shown in the grid, and used to open the group they gate. */
@RunWith(RobolectricTestRunner.class)
public class CollectablesFragmentTest {

    /** Finishing "Old oak" awards its feather; the team-mate's device hears of it; the grid shows it found. */
    @Test
    public void collectableAwardedByAGroupIsShownInTheGrid() throws Exception {
        Context context = AppHost.start();
        Journeys.Team mate = Journeys.joinTeam("Red two", "1");
        Journeys.grantLocation();
        MainMenuActivity main = Journeys.joinAsPlayer();
        // The team walks to the old oak; its geofence opens the group.
        Journeys.moveTo(context, 51.5081, -0.164);
        // Tasks open from the map in this game: showing the tasks opens the oak's task.
        TaskList.show(main);
        TaskActivity task = (TaskActivity) Journeys.start(TaskList.opened(main).intent);
        QuestionFragment question = on(task, QuestionFragment.class);
        RadioGroup options = question.requireView().findViewById(R.id.mc_radio_group);
        options.getChildAt(1).performClick();
        tap(question, R.id.btnConfirm);

        AwardCollectableFragment award = on(task, AwardCollectableFragment.class);
        String text = Journeys.texts(award.requireView());
        assertTrue(text, text.contains("Silver feather found") && text.contains("Awarded at the old oak."));
        tap(award, R.id.btnConfirm);
        assertTrue(task.isFinishing());
        QueueDriver.postResults(context);
        assertEquals(302, mate.event("collectable_unlock").get("obj_id").getAsInt());

        // Browsing: both items are listed; the found one shows its found title and text.
        GmSupport.openDrawerItem(main, NavigationDrawerFragment.COLLECTABLES_TAG);
        CollectablesFragment grid = (CollectablesFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_COLLECTABLES");
        assertEquals("Collectables", grid.title.getText().toString());
        assertEquals(View.GONE, grid.footer.getVisibility());
        GridView items = grid.collectablesGridView;
        assertEquals(2, items.getCount());
        assertFalse("a locked item is not selectable", items.getAdapter().isEnabled(0));
        pick(items, 1);
        assertEquals("Silver feather found", grid.title.getText().toString());
        assertEquals("Awarded at the old oak.", grid.description.getText().toString());
    }

    /** A group gated by items: the modal says what is missing, and with both items the picker opens it. */
    @Test
    public void gateModalAndPickerOpenTheGroupOnceTheTeamHasTheItems() throws Exception {
        Context context = AppHost.start();
        Journeys.Team mate = Journeys.joinTeam("Red two", "1");
        MainMenuActivity main = Journeys.joinAsPlayer();

        // Without the items: the locked modal, and the picker warns that items are missing.
        TaskList.tapGroup(main, 2006);
        CollectableModalFragment modal = modal(main);
        assertTrue(Journeys.texts(modal.requireView()).contains("Collect the acorn and the feather first."));
        tap(modal, R.id.primaryButton);
        CollectablesFragment picker = (CollectablesFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_COLLECTABLES");
        assertEquals(View.VISIBLE, picker.requiredWarningView.getVisibility());
        assertEquals("3 attempts", picker.attemptsTv.getText().toString());
        tap(picker, R.id.exitButton);
        assertTrue(picker.isHidden());

        // The team-mate finds both items; this device learns it from the stream.
        unlock(mate, 301);
        unlock(mate, 302);
        QueueDriver.pollStream(context);

        TaskList.tapGroup(main, 2006);
        modal = modal(main);
        tap(modal, R.id.primaryButton);
        picker = (CollectablesFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_COLLECTABLES");
        assertEquals(View.GONE, picker.requiredWarningView.getVisibility());
        pick(picker.collectablesGridView, 0);
        assertFalse("one of two items can't be used", picker.useItem.isEnabled());
        pick(picker.collectablesGridView, 1);
        assertTrue(picker.useItem.isEnabled());
        tap(picker, R.id.useItemsButton);

        modal = modal(main);
        assertTrue(Journeys.texts(modal.requireView()), Journeys.texts(modal.requireView()).contains("The chest is open."));
        assertFalse(TaskGroupManager.getTaskGroupByServerId(context, 2006).isLocked());
        QueueDriver.postResults(context);
        assertTrue(QueueDriver.events(context, "unlocked").containsKey(2006));
    }

    private static CollectableModalFragment modal(MainMenuActivity main) {
        ShadowLooper.idleMainLooper();
        CollectableModalFragment modal = (CollectableModalFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_COLLECTABLE_MODAL");
        assertTrue(modal != null && modal.isVisible());
        return modal;
    }

    /** A team-mate's device tells the stand-in it found this collectable. */
    private static void unlock(Journeys.Team team, int collectable) throws Exception {
        Journeys.post("/api/unlock", "{\"auth_token\":\"" + team.token + "\",\"unlock\":{\"collectable_id\":" + collectable + "}}");
    }

    private static void pick(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        ShadowLooper.idleMainLooper();
    }

    private static void tap(Fragment f, int id) {
        f.requireView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }
}
