package uk.co.ixbeza.app.ui.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.mini.app.ui.join.LoginMiniActivity;

/** Job 1: the launcher routes to the mini sign-in, or resumes a game in progress. */
@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {
    @Test
    public void launcherRoutesByGameInProgress() throws Exception {
        Context context = AppHost.start();
        Activity entry = Journeys.start(Journeys.launchIntent());
        assertTrue(entry instanceof EntryActivity);
        assertTrue(entry.isFinishing());
        assertEquals(LoginMiniActivity.class.getName(), Journeys.nextStarted(entry).getComponent().getClassName());

        // A game flagged in progress whose player can't be resumed falls back to the access screen.
        context.getSharedPreferences("WG_PREFS", 0).edit().putBoolean("GAME_IN_PROGRESS", true).commit();
        entry = Journeys.start(Journeys.launchIntent());
        assertEquals(AccessActivity.class.getName(), Journeys.nextStarted(entry).getComponent().getClassName());
        context.getSharedPreferences("WG_PREFS", 0).edit().clear().commit();

        // A joined game resumes into the main menu after the app restarts.
        Journeys.joinAsPlayer().finish();
        AppHost.clearStatic(GameManager.class, "instance");
        entry = Journeys.start(Journeys.launchIntent());
        assertEquals(MainMenuActivity.class.getName(), Journeys.nextStarted(entry).getComponent().getClassName());
        assertEquals(Integer.valueOf(1000), GameManager.getInstance(entry).getCurrentPlayer().getServerId());
        assertEquals("SAMPLE1", GameManager.getInstance(entry).getCurrentGame().getCode());
    }
}
