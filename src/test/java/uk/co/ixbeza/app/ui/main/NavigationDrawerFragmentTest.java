package uk.co.ixbeza.app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static uk.co.ixbeza.app.Journeys.waitUntil;
import static uk.co.ixbeza.app.ui.main.MainMenuActivityTest.gm;
import static uk.co.ixbeza.app.services.QueueDriver.runStream;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.R;

/** Job 8: the navigation drawer opens with the game's options and loads the one picked. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {

    @Test
    public void drawerListsTheGamesOptionsAndOpensOne() throws Exception {
        AppHost.start();
        MainMenuActivity main = MainMenuActivityTest.joinWithLocation();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Right after joining, the drawer is already open on its START side.
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // The header follows the team as the game stream reports it.
        runStream();
        // The header is the drawer fragment's root view; its names fill in only after the stream
        // is processed, so both are polled.
        View header = main.mNavigationDrawerFragment.getView();
        waitUntil(() -> ((TextView) header.findViewById(R.id.teamName)).getText().toString().equals("Red team"),
                "no team name in the header");
        // Only the start of the tribe text is checked.
        waitUntil(() -> ((TextView) header.findViewById(R.id.tribeName)).getText().toString().startsWith("Red Foxes"),
                "no tribe in the header");
        // The map row is titled with the current route (the game's only one).
        assertEquals("[Main trail, Tasks, Collectables, Scoreboard, Event information, Photo wall, Donations,"
                + " Tutorial, Messages, Support, Settings]", labels(main).toString());

        // Settings: the settings screen replaces the map.
        pick(main, labels(main).indexOf("Settings"));
        Fragment settings = main.getSupportFragmentManager().findFragmentByTag("TAG_SETTINGS");
        assertTrue(settings.isVisible());
        // A null from findFragmentByTag here would fail the test with a NullPointerException
        // instead of an assertion.
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT").isVisible());
    }

    @Test
    public void messagesOptionFollowsTheGmsMessagingSetting() throws Exception {
        AppHost.start();
        MainMenuActivity main = MainMenuActivityTest.joinWithLocation();
        List<String> before = labels(main);

        // With both team and GM messaging turned off, the Messages row is expected to go.
        gm("messaging", "{\"messaging_options\":{\"toggle_team_messaging\":false,\"toggle_gm_messaging\":false}}");
        runStream();
        waitUntil(() -> !labels(main).contains("Messages"), "Messages still listed: " + labels(main));
        // The other rows must keep their order: the expected list is the earlier one with only
        // "Messages" removed.
        List<String> without = new ArrayList<>(before);
        without.remove("Messages");
        assertEquals(without, labels(main));

        gm("messaging", "{\"messaging_options\":{\"toggle_team_messaging\":true,\"toggle_gm_messaging\":true}}");
        runStream();
        // Turning both settings back on must restore the original list exactly, with Messages back
        // in its old position.
        waitUntil(() -> labels(main).equals(before), "Messages not back in place: " + labels(main));
    }

    @Test
    public void gameMasterGetsTheGmActions() throws Exception {
        AppHost.start();
        MainMenuActivity main = Journeys.joinAsGameMaster();
        List<String> labels = labels(main);
        // For a game master the last row is "Game manager"; picking that index must show the GM
        // actions fragment.
        assertEquals("Game manager", labels.get(labels.size() - 1));
        pick(main, labels.size() - 1);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("TAG_GM_ACTIONS").isVisible());
    }

    /** The titles of the drawer's rows as they are drawn. */
    static List<String> labels(MainMenuActivity main) {
        ListView list = main.mNavigationDrawerFragment.getView().findViewById(R.id.nav_drawer_list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the convert view makes the adapter build a fresh row for every
            // position, including rows not on screen.
            View row = list.getAdapter().getView(i, null, list);
            labels.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return labels;
    }

    /** A tap on the drawer's row at this position. */
    static void pick(MainMenuActivity main, int position) {
        ListView list = main.mNavigationDrawerFragment.getView().findViewById(R.id.nav_drawer_list);
        View row = list.getAdapter().getView(position, null, list);
        // The position is passed again as the id; idling the main looper then runs work the click
        // posted, such as fragment changes, before the caller checks.
        list.performItemClick(row, position, position);
        ShadowLooper.idleMainLooper();
    }
}
