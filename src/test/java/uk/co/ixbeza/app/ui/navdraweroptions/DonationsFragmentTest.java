package uk.co.ixbeza.app.ui.navdraweroptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.DatabaseHelper;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.ui.main.NavigationDrawerFragment;

/** Job 21: the goal page shows the server's goal with the points all teams have raised, and keeps it. */
@RunWith(RobolectricTestRunner.class)
public class DonationsFragmentTest {

    @Test
    public void goalPageShowsTheServersTotalAndKeepsIt() throws Exception {
        Context context = AppHost.start();
        // Another team scores before this player joins, so the total comes from a team other than
        // the viewer's; its 15 points are the total checked at the end.
        LeaderboardFragmentTest.score(Journeys.joinTeam("Blue team", "2"), 3016, 15, null);
        MainMenuActivity main = Journeys.joinAsPlayer();
        GmSupport.openDrawerItem(main, NavigationDrawerFragment.GOAL_PAGE_TAG);
        DonationsFragment goal = (DonationsFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_DONATIONS");
        // The page fills in later; on timeout the message shows what the page held instead.
        Journeys.waitUntil(() -> Journeys.texts(goal.requireView()).contains("Points raised by all teams"),
                "the goal page shows: " + Journeys.texts(goal.requireView()));
        String shown = Journeys.texts(goal.requireView());
        assertTrue(shown, shown.contains("How to score") && shown.contains("Answer questions") && shown.contains("Take photos"));
        // "Find out more" opens the goal's page.
        goal.requireView().findViewById(R.id.ctaButton).performClick();
        // Journeys.nextStarted(main) returns the intent the button launched; its data string is
        // the goal's link.
        assertEquals("https://example.org/sample-trail", Journeys.nextStarted(main).getDataString());

        // The status is stored with the game: 15 of the 1000 points raised.
        DatabaseHelper db = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        // Reads the first stored game row; a delta of 0.0 demands exactly 15.
        assertEquals(15.0, db.getGameDataDao().queryForAll().get(0).getGoalPageStatus().getTotal(), 0.0);
    }

    @Test
    public void goalPageWithoutDataSaysSo() throws Exception {
        Context context = AppHost.start();
        MainMenuActivity main = Journeys.joinAsPlayer();
        // The server refuses this device's token: nothing has ever been stored.
        SettingsFragmentTest.token(context, "refused");
        GmSupport.openDrawerItem(main, NavigationDrawerFragment.GOAL_PAGE_TAG);
        // Any showing dialog with the text is enough; its place among the shown dialogs is not
        // checked.
        Journeys.waitUntil(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && Journeys.texts(d.getWindow().getDecorView()).contains("No goals yet")), "no dialog says so");
    }
}
