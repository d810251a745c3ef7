/*
 * Tests the per-team controls a game-master reaches by tapping a team on the scoreboard, once with
 * a tablet-sized configuration and once without a size qualifier. openTeamControls does the shared
 * journey: it joins as game-master, polls the stream so the team is listed, opens the scoreboard,
 * expands each tribe and clicks the matching team, then starts the activity that click asked for.
 * The task-group and points-and-message fragments are found among the controls' fragments and
 * driven through their views, and each result is checked on the team's side. Both tests end by
 * removing the points fragment while a points request is under way, tracking it through
 * threadRunning, and then check the team's total.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static uk.co.ixbeza.app.Journeys.waitUntil;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.google.gson.JsonObject;
import java.util.Arrays;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.LeaderboardTribeAdapter;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.services.QueueDriver;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.ui.main.NavigationDrawerFragment;
import uk.co.ixbeza.stubserver.StandIn;

/** Job 30: a game-master's controls for one team, from the scoreboard (tablet and phone). */
@RunWith(RobolectricTestRunner.class)
public class GMTeamControlsTest {

    @Test
    @Config(qualifiers = "w1024dp-h768dp")
    public void tabletControlsActivateUnlockScoreAndMessageATeam() throws Exception {
        Context context = AppHost.start();
        Journeys.Team team = Journeys.joinTeam("Green", "1111");
        FragmentActivity controls = openTeamControls(context, team);
        assertTrue(controls instanceof GMTeamControlsActivity);
        Fragment groups = null;
        Fragment messagePoints = null;
        // Fragments are matched by type, not tag; each ternary keeps the latest match and
        // otherwise leaves the variable unchanged, so it stays null if that fragment is absent.
        for (Fragment f : controls.getSupportFragmentManager().getFragments()) {
            groups = f instanceof GMUnlockTaskGroupFragment ? f : groups;
            messagePoints = f instanceof GMMessagePointsFragment ? f : messagePoints;
        }

        // Task groups for this team: activate one for the team, unlock another for the team alone.
        tapTaskGroupButton(groups.getView(), "Secret garden", R.id.activateTaskGroup);
        waitUntil(() -> team.event("activated") != null, "the activation did not reach the team");
        // The activation event's object id is the id of the group named Secret garden; the unlock
        // is likewise checked against Old oak's id.
        assertEquals(2003, team.event("activated").get("obj_id").getAsInt());
        tapTaskGroupButton(groups.getView(), "Old oak", R.id.unlockTaskGroup);
        waitUntil(() -> team.event("unlocked_for_player") != null, "the unlock did not reach the team");
        assertEquals(2005, team.event("unlocked_for_player").get("obj_id").getAsInt());

        // Points and a message for this team.
        View view = messagePoints.getView();
        ((EditText) view.findViewById(R.id.etPoints)).setText("15");
        // The add toggle is clicked before submitting so the 15 is added; the phone test never
        // clicks it and sees points taken away.
        view.findViewById(R.id.btn_add_toggle).performClick();
        view.findViewById(R.id.submitPoints).performClick();
        // The team's total starts at 0 here, so reaching 15 means exactly one addition arrived.
        waitUntil(() -> team.points() == 15, "the points did not reach the team");
        ((EditText) view.findViewById(R.id.editMessage)).setText("Meet at the bandstand");
        view.findViewById(R.id.buttonSendMessage).performClick();
        waitUntil(() -> team.event("messaged") != null, "the message did not reach the team");
        JsonObject message = team.event("messaged").getAsJsonObject("parameters").getAsJsonObject("message");
        assertEquals("Meet at the bandstand", message.get("text").getAsString());
        // Clearing the box is waited on, as it can happen after the click returns.
        waitUntil(() -> ((EditText) view.findViewById(R.id.editMessage)).getText().length() == 0, "the message box kept the text");

        // The game-master leaves as more points come back, before the screen's work runs: it is dropped without a crash.
        ((EditText) view.findViewById(R.id.etPoints)).setText("5");
        view.findViewById(R.id.submitPoints).performClick();
        // Up to 1500 rounds of 20 ms, about 30 s, until the team holds 20 (15 + 5, the toggle
        // still on) and no thread has GMMessagePointsFragment on its stack, so the request has run
        // to its end.
        for (int i = 0; i < 1500 && (team.points() != 20 || threadRunning("GMMessagePointsFragment") != null); i++) {
            Thread.sleep(20);
        }
        // commitNow removes the fragment at once; idling the main looper then runs any pending
        // main-thread work against the removed fragment, and the test fails if that throws.
        controls.getSupportFragmentManager().beginTransaction().remove(messagePoints).commitNow();
        ShadowLooper.idleMainLooper();
        // Still 20: removing the fragment neither undid nor repeated the addition.
        assertEquals(20, team.points());
    }

    @Test
    public void phoneControlsTakePointsAwayAndRefuseAnEmptyMessage() throws Exception {
        Context context = AppHost.start();
        Journeys.Team team = Journeys.joinTeam("Green", "1111");
        FragmentActivity controls = openTeamControls(context, team);
        assertTrue(controls instanceof PhoneGMTeamControlsActivity);
        GMMessagePointsFragment messagePoints = null;
        for (Fragment f : controls.getSupportFragmentManager().getFragments()) {
            messagePoints = f instanceof GMMessagePointsFragment ? (GMMessagePointsFragment) f : messagePoints;
        }
        View view = messagePoints.getView();
        // Neither button works on an empty field, and the points field takes digits only.
        assertFalse(view.findViewById(R.id.submitPoints).isEnabled());
        assertFalse(view.findViewById(R.id.buttonSendMessage).isEnabled());
        // Only the class bits are compared, so flags such as signed or decimal do not affect the
        // digits-only check.
        assertEquals(InputType.TYPE_CLASS_NUMBER,
                ((EditText) view.findViewById(R.id.etPoints)).getInputType() & InputType.TYPE_MASK_CLASS);
        // The message button waits for text; with the add toggle off, points are taken away.
        ((EditText) view.findViewById(R.id.editMessage)).setText("x");
        ((EditText) view.findViewById(R.id.editMessage)).setText("");
        // Typing a character and clearing it shows the button follows the text as it changes, not
        // just its first state.
        assertTrue(!view.findViewById(R.id.buttonSendMessage).isEnabled());
        ((EditText) view.findViewById(R.id.etPoints)).setText("4");
        view.findViewById(R.id.submitPoints).performClick();
        // With the toggle off, 4 is taken from 0, giving -4.
        waitUntil(() -> team.points() == -4, "the deduction did not reach the team");

        // The game-master leaves while the next deduction is on its way: its thread still ends without a crash.
        ((EditText) view.findViewById(R.id.etPoints)).setText("2");
        // A one-element array lets the lambda below store the thread it finds, since a local used
        // in a lambda must be effectively final.
        Thread[] request = new Thread[1];
        // The click, the removal and the search for the worker thread all happen while the lock on
        // the object StandIn.startForApp returns is held, so the fragment is already gone when
        // that lock is released.
        synchronized (StandIn.startForApp()) {
            view.findViewById(R.id.submitPoints).performClick();
            controls.getSupportFragmentManager().beginTransaction().remove(messagePoints).commitNow();
            waitUntil(() -> (request[0] = threadRunning("GMMessagePointsFragment")) != null, "the deduction was not sent");
        }
        // A pooled worker that has finished its job and waits for the next one shows
        // ThreadPoolExecutor's getTask on its stack, so either condition means the deduction's run
        // is over.
        waitUntil(() -> !request[0].isAlive() || Arrays.toString(request[0].getStackTrace()).contains("getTask"), "the deduction did not end");
        // A live thread means the task returned normally to the pool; a pool worker whose task
        // throws ends instead.
        assertTrue("the deduction's thread crashed", request[0].isAlive());
        // -4 minus 2 gives -6: the deduction reached the server though its fragment was gone.
        assertEquals(-6, team.points());
    }

    /** The game-master joins, sees the team in the stream, and taps it on the scoreboard. */
    private static FragmentActivity openTeamControls(Context context, Journeys.Team team) throws Exception {
        MainMenuActivity main = Journeys.joinAsGameMaster();
        // The poll brings the joined team into the game-master's data before the scoreboard is
        // built, so the team can be found in it.
        QueueDriver.pollStream(context);
        GmSupport.openDrawerItem(main, NavigationDrawerFragment.SCOREBOARD_TAG);
        LeaderboardFragment scoreboard = (LeaderboardFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_SCOREBOARD");
        ExpandableListView tribes = scoreboard.getView().findViewById(R.id.tribeScores);
        LeaderboardTribeAdapter adapter = (LeaderboardTribeAdapter) tribes.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // A child in a collapsed group has no flat position, so each group is expanded before
            // getFlatListPosition is asked.
            tribes.expandGroup(g);
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (adapter.getChild(g, c).getServerId() == team.id) {
                    int flat = tribes.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    // A freshly made child view and the flat position go to performItemClick,
                    // reaching the list's click listener as a tap would.
                    tribes.performItemClick(adapter.getChildView(g, c, false, null, tribes), flat, 0);
                    return (FragmentActivity) Journeys.start(Journeys.nextStarted(main));
                }
            }
        }
        // Reached only when no tribe holds a team with this id.
        throw new AssertionError("the team is not on the scoreboard");
    }

    /** A live thread whose stack runs through the named class, or null. */
    private static Thread threadRunning(String name) {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            // Matching is on the printed stack, so any frame whose text contains the name counts,
            // including inner classes of that class; the first thread found is returned.
            if (Arrays.toString(t.getValue()).contains(name)) {
                return t.getKey();
            }
        }
        return null;
    }

    private static void tapTaskGroupButton(View groupsView, String name, int button) {
        ListView list = groupsView.findViewById(R.id.taskGroupList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TaskGroup) list.getAdapter().getItem(i)).getName().equals(name)) {
                // The adapter builds a fresh row for the matching group and its button is clicked;
                // idling then runs what the click posted to the main thread.
                list.getAdapter().getView(i, null, list).findViewById(button).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no task group " + name);
    }
}
