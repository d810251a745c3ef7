package uk.co.ixbeza.app.ui.navdraweroptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import androidx.fragment.app.Fragment;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
        GmSupport.Team mate = GmSupport.joinTeam("Red two", "1");
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        MainMenuActivity main = Journeys.joinAsPlayer();
        // The team walks to the old oak; its geofence opens the group.
        Location oak = new Location(LocationManager.GPS_PROVIDER);
        oak.setLatitude(51.5081);
        oak.setLongitude(-0.164);
        oak.setAccuracy(5);
        oak.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(oak);
        ShadowLooper.idleMainLooper();
        // Tasks open from the map in this game: showing the tasks opens the oak's task.
        TaskList.show(main);
        TaskActivity task = (TaskActivity) Journeys.start(TaskList.opened(main).intent);
        QuestionFragment question = shown(task, QuestionFragment.class);
        RadioGroup options = question.requireView().findViewById(R.id.mc_radio_group);
        options.getChildAt(1).performClick();
        tap(question, R.id.btnConfirm);

        AwardCollectableFragment award = shown(task, AwardCollectableFragment.class);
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
        GmSupport.Team mate = GmSupport.joinTeam("Red two", "1");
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
        GmSupport.pollStream(context);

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
    private static void unlock(GmSupport.Team team, int collectable) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("ixbeza.api") + "/api/unlock").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"auth_token\":\"" + team.token + "\",\"unlock\":{\"collectable_id\":" + collectable + "}}").getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
    }

    private static void pick(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        ShadowLooper.idleMainLooper();
    }

    private static void tap(Fragment f, int id) {
        f.requireView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static <T extends Fragment> T shown(TaskActivity task, Class<T> type) throws Exception {
        Fragment[] f = new Fragment[1];
        Journeys.waitUntil(() -> type.isInstance(f[0] = task.getSupportFragmentManager().findFragmentById(R.id.step_container)),
                "expected " + type.getSimpleName() + ", shown: " + task.getSupportFragmentManager().findFragmentById(R.id.step_container));
        return type.cast(f[0]);
    }
}
