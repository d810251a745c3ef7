package uk.co.ixbeza.app.ui.navdraweroptions;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.services.QueueDriver;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.ui.main.MainMenuActivityTest;
import uk.co.ixbeza.app.ui.main.NavigationDrawerFragment;

/** Job 18: the scoreboard shows the tribes' and teams' points the server holds, and follows them. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardFragmentTest {

    @Test
    public void scoreboardShowsThePointsOnTheServer() throws Exception {
        Context context = AppHost.start();
        Journeys.Team blue = Journeys.joinTeam("Blue team", "2");
        score(blue, 3016, 15, null);
        MainMenuActivity main = Journeys.joinAsPlayer();
        QueueDriver.pollStream(context);
        GmSupport.openDrawerItem(main, NavigationDrawerFragment.SCOREBOARD_TAG);
        LeaderboardFragment board = (LeaderboardFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_SCOREBOARD");
        ExpandableListView tribes = board.requireView().findViewById(R.id.tribeScores);

        // The sample game is collaborative: the tribes by points, each with its teams.
        assertEquals("Blue Owls 15 [Blue team 15] Red Foxes 0 [Red team 0] ", shown(tribes));
        assertEquals(View.GONE, board.requireView().findViewById(R.id.txtScoreboardDisabledFromStart).getVisibility());

        // A later score on the server reaches the open scoreboard with the next poll.
        score(blue, 3001, 10, null);
        QueueDriver.pollStream(context);
        assertEquals("Blue Owls 25 [Blue team 25] Red Foxes 0 [Red team 0] ", shown(tribes));
    }

    @Test
    public void teamsWithEqualPointsShareTheirRank() throws Exception {
        Context context = AppHost.start();
        // A game that isn't collaborative: the GM's scoreboard lists the teams themselves, ranked.
        MainMenuActivityTest.server("game").addProperty("collaborative", false);
        int[] points = {50, 40, 40, 40};
        for (int i = 0; i < points.length; i++) {
            score(Journeys.joinTeam("Team " + (i + 1), ""), 3001, points[i], null);
        }
        MainMenuActivity main = Journeys.joinAsGameMaster();
        QueueDriver.pollStream(context);
        GmSupport.openDrawerItem(main, NavigationDrawerFragment.SCOREBOARD_TAG);
        LeaderboardFragment board = (LeaderboardFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_SCOREBOARD");
        ListView teams = board.requireView().findViewById(R.id.lvLeaderboard);
        Journeys.waitUntil(() -> teams.getAdapter().getCount() == 4, "the scoreboard did not list the 4 teams");

        StringBuilder ranks = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            ranks.append(((TextView) teams.getAdapter().getView(i, null, teams).findViewById(R.id.overallPositionTv)).getText()).append(' ');
        }
        assertEquals("#1 #2 #2 #2 ", ranks.toString());
    }

    /** The tribes (with their points) and, in brackets, their teams (with theirs), as the list draws them. */
    private static String shown(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder sb = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            sb.append(Journeys.texts(adapter.getGroupView(g, true, null, list)).replace('\n', ' ')).append('[');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                sb.append(Journeys.texts(adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list)).replace('\n', ' '));
            }
            sb.setLength(sb.length() - 1);
            sb.append("] ");
        }
        return sb.toString();
    }

    /** The team's device posts a step result (and the photo's key, if any) to the stand-in. */
    static void score(Journeys.Team team, int step, int points, String s3Key) throws Exception {
        Journeys.post("/api/result", "{\"auth_token\":\"" + team.token + "\",\"result\":{\"step_id\":" + step + ",\"points\":" + points
                + (s3Key == null ? "" : ",\"s3_key\":\"" + s3Key + "\"") + "}}");
    }
}
