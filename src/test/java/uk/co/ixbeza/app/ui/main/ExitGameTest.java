/*
 * Drives the leave-game journey under Robolectric, from joining a game to the app's restart. It
 * opens Settings from the navigation drawer, clicks the "Leave game" row and confirms the dialog,
 * which must show the player's rejoin PIN. It then checks the server and the device separately:
 * the server's player record must stop being active, and the main screen must finish with the
 * game-in-progress flag cleared. The access token and server id are read before leaving and are
 * used afterwards to ask the server about this player.
 */
package uk.co.ixbeza.app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static uk.co.ixbeza.app.Journeys.waitUntil;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.mini.app.ui.join.LoginMiniActivity;

/** Job 26: leaving the game from the settings tells the server and takes the app back to its start. */
@RunWith(RobolectricTestRunner.class)
public class ExitGameTest {

    @Test
    public void leavingReachesTheServerAndRestartsTheApp() throws Exception {
        Context context = AppHost.start();
        MainMenuActivity main = MainMenuActivityTest.joinWithLocation();
        GameManager gm = GameManager.getInstance(context);
        String token = gm.getCurrentPlayer().getAccessToken();
        int id = gm.getCurrentPlayer().getServerId();

        NavigationDrawerFragmentTest.pick(main, NavigationDrawerFragmentTest.labels(main).indexOf("Settings"));
        RecyclerView settings = main.getSupportFragmentManager().findFragmentByTag("TAG_SETTINGS").getView()
                .findViewById(R.id.settings_list);
        // The RecyclerView creates its row views only during layout, so without this measure and
        // layout getChildCount stays 0 and no row is clicked; the 3000-pixel height leaves room
        // for the rows to be bound.
        settings.measure(0, 0);
        settings.layout(0, 0, 1000, 3000);
        // The loop does not stop at the first match, so every bound row whose text contains "Leave
        // game" gets a click on its wrapper.
        for (int i = 0; i < settings.getChildCount(); i++) {
            View row = settings.getChildAt(i);
            if (Journeys.texts(row).contains("Leave game")) {
                row.findViewById(R.id.wrapper).performClick();
            }
        }
        AlertDialog confirm = MainMenuActivityTest.dialogWith("To rejoin as this team later");
        // The PIN is read from the current player after the dialog opens, and the dialog's message
        // must contain it.
        String pin = gm.getCurrentPlayer().getRejoinPin();
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().contains(pin));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued on the main looper by the confirm click before the results are
        // checked.
        ShadowLooper.idleMainLooper();

        // The server no longer counts the team as playing...
        waitUntil(() -> !active(token, id), "the server still has the team playing");
        // ...and the app is back at its start, with no game.
        assertTrue(main.isFinishing());
        // A missing key reads as false here, so this passes both when the flag is set to false and
        // when it is removed.
        assertFalse(context.getSharedPreferences("WG_PREFS", 0).getBoolean("GAME_IN_PROGRESS", false));
        // The activity started next must be the app's launcher entry, and starting that one in
        // turn must lead on to LoginMiniActivity.
        Intent entry = Journeys.nextStarted(main);
        assertEquals(Journeys.launchIntent().getComponent(), entry.getComponent());
        assertEquals(LoginMiniActivity.class.getName(),
                Journeys.nextStarted(Journeys.start(entry)).getComponent().getClassName());
    }

    /**
     * Gets the "active" flag from the server's record of this player. Any exception, including the
     * NullPointerException raised when the record has no "active" field, becomes an AssertionError
     * and fails the test.
     */
    private static boolean active(String token, int id) {
        try {
            return Journeys.serverPlayer(token, id).get("active").getAsBoolean();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
