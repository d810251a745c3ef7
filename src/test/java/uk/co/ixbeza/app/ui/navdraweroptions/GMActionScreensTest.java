package uk.co.ixbeza.app.ui.navdraweroptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static uk.co.ixbeza.app.Journeys.waitUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.services.QueueDriver;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.ui.main.NavigationDrawerFragment;
import uk.co.ixbeza.app.ui.pre_step.GMActivateTaskGroupActivity;
import uk.co.ixbeza.stubserver.GameServer;
import uk.co.ixbeza.stubserver.StandIn;

/** Job 31: adjust points, mark a challenge and activate a task group (finish time and game video: GMActionsFragmentTest). */
@RunWith(RobolectricTestRunner.class)
public class GMActionScreensTest {

    @Test
    public void gmScreensScoreMarkAndActivateForATeam() throws Exception {
        Context context = AppHost.start();
        Journeys.Team team = Journeys.joinTeam("Green", "1111");
        MainMenuActivity main = Journeys.joinAsGameMaster();
        // The team hands in its photo challenge (step 3010, up to 20 points); the GM's stream brings it.
        Journeys.post("/api/result", "{\"auth_token\":\"" + team.token + "\",\"id\":164,\"result\":{\"step_id\":3010,\"s3_key\":\"game/groups/2003.png\"}}");
        QueueDriver.pollStream(context);

        // Mark the challenge: GM actions → Score tasks → the submission → points.
        GmSupport.openDrawerItem(main, NavigationDrawerFragment.GM_ACTIONS_TAG);
        GMActionsFragment actions = (GMActionsFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_GM_ACTIONS");
        GmSupport.tapRow((RecyclerView) actions.getView().findViewById(R.id.gm_actions_list), "Score tasks");
        MessageListFragment submissions = (MessageListFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_MESSAGING");
        ListView toMark = submissions.getView().findViewById(R.id.managerMessagesList);
        // The adapter can still be unset before the submissions arrive, hence the null check;
        // exactly one submission is expected.
        waitUntil(() -> toMark.getAdapter() != null && toMark.getAdapter().getCount() == 1, "no submission to mark");
        toMark.performItemClick(toMark.getAdapter().getView(0, null, toMark), 0, toMark.getAdapter().getItemId(0));
        // The submission opens an activity, not a fragment; its recorded intent is launched here.
        Activity mark = Journeys.start(Journeys.nextStarted(main));
        assertTrue(mark instanceof GMMarkChallengeActivity);
        ((EditText) mark.findViewById(R.id.etPoints)).setText("25");
        mark.findViewById(R.id.btnContinue).performClick();
        // 25 is over the step's 20-point maximum, so the screen shows a toast; the later wait for
        // exactly 18 shows the 25 never reached the team.
        assertEquals("The maximum is 20 points.", ShadowToast.getTextOfLatestToast());
        ((EditText) mark.findViewById(R.id.etPoints)).setText("18");
        mark.findViewById(R.id.btnContinue).performClick();
        waitUntil(() -> team.points() == 18, "the mark did not reach the team");
        // The mark also leaves an "assigned" event on the team naming step 3010.
        assertEquals(3010, team.event("assigned").get("obj_id").getAsInt());
        waitUntil(mark::isFinishing, "the marking screen stayed open");

        // Adjust points for the team: the older screen beside the team controls' points tab, which
        // the scoreboard opens; nothing in the app starts this one.
        Activity points = Journeys.start(new Intent(context, GMAdjustPointsActivity.class).putExtra("PLAYER_ID", team.id));
        ((EditText) points.findViewById(R.id.etPoints)).setText("7");
        // After the toggle, 7 is added to the 18 already marked: 18 + 7 = 25 on the server.
        points.findViewById(R.id.btn_add_toggle).performClick();
        points.findViewById(R.id.btnContinue).performClick();
        waitUntil(() -> team.points() == 25, "the adjustment did not reach the team");
        waitUntil(points::isFinishing, "the points screen stayed open");

        // Activate a task group for the team's tribe.
        assertNull(team.event("activated"));
        Activity activate = Journeys.start(new Intent(context, GMActivateTaskGroupActivity.class).putExtra("taskGroupServerId", 2003));
        ListView recipients = activate.findViewById(R.id.middle);
        // Row 0 is selected before sharing; without a selection the share is refused, as the
        // second test shows.
        recipients.performItemClick(recipients.getAdapter().getView(0, null, recipients), 0, 0);
        activate.findViewById(R.id.share).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> team.event("activated") != null, "the activation did not reach the team");
        assertEquals(2003, team.event("activated").get("obj_id").getAsInt());
        // Lets any UI work still posted finish before the test ends.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void refusedOrIncompleteActionsChangeNothing() throws Exception {
        Context context = AppHost.start();
        Journeys.Team team = Journeys.joinTeam("Green", "1111");
        Journeys.joinAsGameMaster();
        // Polling brings the team into the GM's local records, which the PlayerManager lookup
        // below reads.
        QueueDriver.pollStream(context);
        // No team chosen: nothing is sent.
        Activity activate = Journeys.start(new Intent(context, GMActivateTaskGroupActivity.class).putExtra("taskGroupServerId", 2003));
        activate.findViewById(R.id.share).performClick();
        ShadowLooper.idleMainLooper();
        // showedToast matches any toast shown so far, not only the latest.
        assertTrue(ShadowToast.showedToast("Please choose at least one recipient."));
        assertNull(team.event("activated"));

        // The server refuses the GM (its session is gone): the failure shows, the screen stays, no local points.
        GameManager gm = GameManager.getInstance(context);
        // Local points are taken before the attempt, so an unchanged value later shows nothing was
        // applied on the device.
        int localBefore = PlayerManager.getPlayerByServerId(context, team.id).getPoints();
        Activity points = Journeys.start(new Intent(context, GMAdjustPointsActivity.class).putExtra("PLAYER_ID", team.id));
        ((EditText) points.findViewById(R.id.etPoints)).setText("7");
        // Ended on the server: a stream update still running here can't bring a token back.
        Field tokens = GameServer.class.getDeclaredField("tokens");
        tokens.setAccessible(true);
        // The removal holds the server instance's lock, so it does not interleave with server code
        // synchronized on the same object.
        synchronized (StandIn.startForApp()) {
            ((Map<?, ?>) tokens.get(StandIn.startForApp())).remove(gm.getCurrentPlayer().getAccessToken());
        }
        points.findViewById(R.id.btnContinue).performClick();
        waitUntil(() -> ShadowToast.showedToast("The points could not be changed."), "no failure shown");
        // The screen stays open after a failure so the GM can try again.
        assertTrue(!points.isFinishing());
        assertEquals(localBefore, PlayerManager.getPlayerByServerId(context, team.id).getPoints());
        // The team's server points stay at their starting 0.
        assertEquals(0, team.points());
    }
}
