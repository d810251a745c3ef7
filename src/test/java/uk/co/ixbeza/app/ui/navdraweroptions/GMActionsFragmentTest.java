/*
 * Drives the game-master actions list end to end: a team joins, the device joins as game-master,
 * the drawer opens the actions fragment, and rows are tapped through GmSupport.tapRow, which idles
 * the main looper after each tap. Each change is checked twice. First it is checked as an event
 * received by the joined team. Then it is checked as state in GameManager after the device leaves,
 * joins again as a player and polls the stream. waitUntil is used wherever a result can arrive
 * after the tap returns. The second test shows that the rows depend on the current game, and it
 * covers the skip-hotspots handler and the fully disabled messaging option.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static uk.co.ixbeza.app.Journeys.waitUntil;
import static uk.co.ixbeza.app.ui.navdraweroptions.GmSupport.rows;
import static uk.co.ixbeza.app.ui.navdraweroptions.GmSupport.tapRow;

import android.app.Activity;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import java.util.Arrays;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.SettingsAdapter;
import uk.co.ixbeza.app.data.db.models.GameVideo;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.GameVideoManager;
import uk.co.ixbeza.app.services.QueueDriver;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.ui.main.NavigationDrawerFragment;

/** Job 29: the GM actions list, opened from the drawer by the sample game's game-master. */
@RunWith(RobolectricTestRunner.class)
public class GMActionsFragmentTest {

    @Test
    public void eachGmActionReachesTheServerAndTheTeams() throws Exception {
        Context context = AppHost.start();
        // The team is joined first and kept as a handle, because its event log is where every
        // action is checked to have arrived.
        Journeys.Team team = Journeys.joinTeam("Green", "1111");
        MainMenuActivity main = Journeys.joinAsGameMaster();
        GameManager gm = GameManager.getInstance(context);

        GmSupport.openDrawerItem(main, NavigationDrawerFragment.GM_ACTIONS_TAG);
        // This tag must be the one the drawer item commits the fragment under; otherwise
        // findFragmentByTag gives null and getView fails.
        GMActionsFragment actions = (GMActionsFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_GM_ACTIONS");
        RecyclerView list = actions.getView().findViewById(R.id.gm_actions_list);
        // These labels reflect the sample game's starting state: it is running, and scores, the
        // totaliser and both messaging channels are on, so every toggle row offers to turn its
        // feature off.
        assertEquals(Arrays.asList("Pause game", "Hide scores", "Adjust finish time", "Score tasks", "Activate game video",
                "Hide totaliser", "Disable team messaging", "Disable messaging the game manager"), rows(list));

        tapRow(list, "Pause game");
        // team.event gives null until an event with that name has arrived, so the wait ends once
        // the pause was delivered; its parameters carry the game's new paused flag.
        waitUntil(() -> team.event("paused") != null, "the pause did not reach the team");
        assertTrue(team.event("paused").getAsJsonObject("parameters").getAsJsonObject("game").get("paused").getAsBoolean());
        // The team receiving the event does not show that the game-master's own list was rebuilt,
        // so the flipped label is waited on separately.
        waitUntil(() -> rows(list).contains("Resume game"), "the row still offers a pause");

        // Scores and totaliser are only checked by label here; their events are counted together
        // below.
        tapRow(list, "Hide scores");
        waitUntil(() -> rows(list).contains("Show scores"), "the scores row did not flip");
        tapRow(list, "Hide totaliser");
        waitUntil(() -> rows(list).contains("Show totaliser"), "the totaliser row did not flip");
        tapRow(list, "Disable team messaging");
        waitUntil(() -> team.event("updated_messaging") != null, "the messaging change did not reach the team");
        assertEquals("gm_only", team.event("updated_messaging").getAsJsonObject("parameters").getAsJsonObject("game")
                .get("messaging_option").getAsString());
        // Both the scoreboard and totaliser changes reach the team with the same verb, toggled,
        // and team.event returns a single object, so they are counted instead; exactly 2 means
        // neither tap was lost or sent twice.
        int toggled = 0;
        for (JsonObject e : team.events()) {
            toggled += e.get("verb").getAsString().equals("toggled") ? 1 : 0;
        }
        assertEquals("scoreboard and totaliser", 2, toggled);

        // Game video: the list of videos not yet shown; picking one activates it for everyone.
        tapRow(list, "Activate game video");
        // nextStarted takes the intent the tap launched from main and Journeys.start creates that
        // activity, so the video list is its own screen.
        Activity videos = Journeys.start(Journeys.nextStarted(main));
        assertTrue(videos instanceof GMUnlockGameVideoActivity);
        RecyclerView videoList = videos.findViewById(R.id.recyclerView);
        // The first row is the first video not yet shown; in the sample game its server id is the
        // 701 the team's event must carry.
        videoList.getChildAt(0).performClick();
        waitUntil(() -> team.event("video_activated") != null, "the video did not reach the team");
        assertEquals(701, team.event("video_activated").get("obj_id").getAsInt());
        // The screen closes itself after a pick, and waitUntil allows for that happening after the
        // click returns.
        waitUntil(videos::isFinishing, "the video list stayed open");

        // Finish time: the pickers, three hours from now.
        tapRow(list, "Adjust finish time");
        Activity time = Journeys.start(Journeys.nextStarted(main));
        Calendar finish = Calendar.getInstance();
        // Calendar.add carries past midnight, so at 22:40 the finish is 01:40 on the next day and
        // the date picker moves too.
        finish.add(Calendar.HOUR_OF_DAY, 3);
        ((DatePicker) time.findViewById(R.id.datePicker)).updateDate(finish.get(Calendar.YEAR), finish.get(Calendar.MONTH),
                finish.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) time.findViewById(R.id.timePicker)).setHour(finish.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) time.findViewById(R.id.timePicker)).setMinute(finish.get(Calendar.MINUTE));
        time.findViewById(R.id.btnContinue).performClick();
        waitUntil(() -> team.event("updated_finish") != null, "the finish time did not reach the team");
        long sent = uk.co.ixbeza.app.utils.CommonUtils.stringToDate(team.event("updated_finish")
                .getAsJsonObject("parameters").getAsJsonObject("game").get("finish").getAsString()).getTime();
        // The pickers hold only hours and minutes, so the sent time can lack the seconds of
        // finish: if they are dropped, 17:20:45.300 becomes 17:20:00, 45300 ms off, inside the
        // one-minute bound.
        assertTrue(Math.abs(sent - finish.getTimeInMillis()) < 60000);

        // Score tasks: the submissions waiting to be marked.
        tapRow(list, "Score tasks");
        // Score tasks opens no new screen; it puts the messaging fragment into main, found by its
        // tag.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("TAG_MESSAGING"));

        // The device passes to a team: its stream poll applies what the game-master changed.
        main.exitGame(true);
        // exitGame(true) starts another screen; nextStarted takes that intent without launching
        // it, and close runs pause, stop and destroy on main before the device joins again as a
        // player.
        Journeys.nextStarted(main);
        GmSupport.close(main);
        Journeys.joinAsPlayer();
        // One poll has to bring every change made above: paused, scores and totaliser hidden, team
        // messaging off with game-manager messaging still on, video 701 active and the new finish.
        QueueDriver.pollStream(context);
        assertTrue(gm.isGamePaused());
        assertFalse(gm.isShowGameUserScores());
        assertFalse(gm.isGrandTotal());
        assertFalse(gm.isTeamMessagingEnabled());
        assertTrue(gm.isGmMessagingEnabled());
        for (GameVideo v : GameVideoManager.getAllNonActiveGameVideos(context)) {
            assertTrue("video 701 still inactive", v.getServerId() != 701);
        }
        // The stored finish is compared with the time the team received, within a second, so the
        // player device holds what was sent rather than the local Calendar value.
        assertTrue(Math.abs(uk.co.ixbeza.app.utils.CommonUtils.stringToDate(gm.getCurrentGame().getFinish()).getTime() - sent) < 1000);
    }

    @Test
    public void rowsFollowTheGameAndSkipHotspotsReachesTheServer() throws Exception {
        Context context = AppHost.start();
        Journeys.Team team = Journeys.joinTeam("Green", "1111");
        MainMenuActivity main = Journeys.joinAsGameMaster();
        GameManager gm = GameManager.getInstance(context);
        // A game with a play duration: no pause or finish-time rows.
        gm.getCurrentGame().setGamePlayDurationMinutes(60);
        GmSupport.openDrawerItem(main, NavigationDrawerFragment.GM_ACTIONS_TAG);
        GMActionsFragment actions = (GMActionsFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_GM_ACTIONS");
        RecyclerView list = actions.getView().findViewById(R.id.gm_actions_list);
        assertEquals(Arrays.asList("Hide scores", "Score tasks", "Activate game video",
                "Hide totaliser", "Disable team messaging", "Disable messaging the game manager"), rows(list));

        // The sample game has no sequenced hotspots (so no skip row): the list's handler of that row.
        actions.settingClicked(SettingsAdapter.GM_SKIP_HOTSPOTS_TOGGLE, null);
        waitUntil(() -> team.event("skip_hotspots") != null, "the skip did not reach the team");
        assertTrue(team.event("skip_hotspots").getAsJsonObject("parameters").getAsJsonObject("game")
                .get("sequenced_hotspots_permit_skip").getAsBoolean());
        // The team's event and the game-master's own flag are checked separately; the flag is
        // waited on as it may be set after the event.
        waitUntil(gm::isSkipHotspotsAllowed, "skipping not allowed on the GM's device");

        // Both messaging channels off: the game's option becomes "disabled".
        tapRow(list, "Disable team messaging");
        waitUntil(() -> rows(list).contains("Enable team messaging"), "the team messaging row did not flip");
        tapRow(list, "Disable messaging the game manager");
        // With team messaging already off, turning off game-manager messaging leaves no channel,
        // so the option becomes disabled rather than gm_only.
        waitUntil(() -> "disabled".equals(gm.getCurrentGame().getMessagingOption()), "messaging not disabled");
    }
}
