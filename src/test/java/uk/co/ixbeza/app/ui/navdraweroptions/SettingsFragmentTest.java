/*
 * Robolectric tests open the settings list from the navigation drawer and work its rows by their
 * labels through GmSupport. The captaincy test swaps the stored access token to make one request
 * fail, restores it, and requests again. It then polls the stream and reopens the list to find the
 * team code row and its four code fields. The other test toggles sound, reads the diagnostics
 * rows, and leaves the game through the confirmation dialog. The token helper changes the player
 * both in memory and in its database row.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import java.util.Arrays;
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
import uk.co.ixbeza.app.services.QueueDriver;
import uk.co.ixbeza.app.ui.join.EntryActivity;
import uk.co.ixbeza.app.ui.join.TribeCodeFragment;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.ui.main.NavigationDrawerFragment;

/** Job 23: the settings list (sound, captaincy, team code, diagnostics, leave) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /** Request captain reaches the server; once the stream says so, the captain's settings show the team code. */
    @Test
    public void requestedCaptaincyReachesTheServerAndBringsTheTeamCode() throws Exception {
        Context context = AppHost.start();
        MainMenuActivity main = Journeys.joinAsPlayer();
        RecyclerView list = open(main);
        // A player who is not captain gets exactly these four rows in this order, with no "Team
        // code" row.
        assertEquals(Arrays.asList("Turn sounds off", "Diagnostics", "Request to be captain", "Leave game"), GmSupport.rows(list));

        GameManager gm = GameManager.getInstance(context);
        // The server id is kept because the events map checked below is keyed by it.
        int me = gm.getCurrentPlayer().getServerId();
        // A request the server refuses says so.
        String token = gm.getCurrentPlayer().getAccessToken();
        // The real token is saved, then replaced, so the first request fails. It is put back
        // before the second request, which must succeed.
        token(context, "refused");
        requestCaptain(list);
        Journeys.waitUntil(() -> "The captain request could not be sent. Please try again.".equals(ShadowToast.getTextOfLatestToast()),
                "no failure shown");
        token(context, token);

        requestCaptain(list);
        Journeys.waitUntil(() -> "You are now the team captain.".equals(ShadowToast.getTextOfLatestToast()), "no answer shown");
        assertTrue(QueueDriver.events(context, "assigned_captain").containsKey(me));

        // The poll delivers the captaincy. Going to the map and back into settings rebuilds the
        // rows, and a list drawn earlier would still lack "Team code".
        QueueDriver.pollStream(context);
        // Back to the map and into settings again: the list is drawn anew.
        GmSupport.openDrawerItem(main, NavigationDrawerFragment.MAPS_TAG);
        list = open(main);
        assertTrue(GmSupport.rows(list).toString(), GmSupport.rows(list).contains("Team code"));
        GmSupport.tapRow(list, "Team code");
        Fragment settings = main.getSupportFragmentManager().findFragmentByTag("TAG_SETTINGS");
        // The code screen is a child of the settings fragment, so it is looked up through the
        // child fragment manager, not the activity's.
        TribeCodeFragment code = (TribeCodeFragment) settings.getChildFragmentManager().findFragmentByTag("TAG_TRIBE_CODE");
        // The four digit views are trimmed and joined in order, so the whole code is compared as
        // one string.
        assertEquals("1111", Journeys.texts(code.requireView().findViewById(R.id.firstCode)).trim()
                + Journeys.texts(code.requireView().findViewById(R.id.secondCode)).trim()
                + Journeys.texts(code.requireView().findViewById(R.id.thirdCode)).trim()
                + Journeys.texts(code.requireView().findViewById(R.id.fourthCode)).trim());
        code.requireView().findViewById(R.id.dismissButton).performClick();
        // Idling runs the dismissal's pending work before isHidden is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(code.isHidden());
    }

    /** Sound toggles the game's sound setting; diagnostics shows this game and team; leaving returns to the start. */
    @Test
    public void soundDiagnosticsAndLeave() throws Exception {
        Context context = AppHost.start();
        MainMenuActivity main = Journeys.joinAsPlayer();
        GameManager gm = GameManager.getInstance(context);
        RecyclerView list = open(main);

        GmSupport.tapRow(list, "Turn sounds off");
        assertEquals("inactive", gm.getCurrentGame().getSounds());
        // Row 0 is the sound row. Its label flips with the game's setting.
        assertEquals("Turn sounds on", GmSupport.rows(list).get(0));

        GmSupport.tapRow(list, "Diagnostics");
        DiagnosticsActivity diagnostics = (DiagnosticsActivity) Journeys.start(Journeys.nextStarted(main));
        ListView stats = diagnostics.findViewById(R.id.statsList);
        StringBuilder shown = new StringBuilder();
        // Each diagnostics row is built from the adapter, and newlines become spaces, so a label
        // and its value on separate lines read as, for example, "Game ID 164".
        for (int i = 0; i < stats.getAdapter().getCount(); i++) {
            shown.append(Journeys.texts(stats.getAdapter().getView(i, null, stats)).replace('\n', ' ')).append('\n');
        }
        assertTrue(shown.toString(), shown.toString().contains("Game ID 164")
                && shown.toString().contains("Team ID " + gm.getCurrentPlayer().getServerId()));

        GmSupport.tapRow(list, "Leave game");
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        // The leave dialog must show this player's rejoin pin.
        assertTrue(Journeys.texts(leave.getWindow().getDecorView()).contains(gm.getCurrentPlayer().getRejoinPin()));
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm click's work runs on the main looper. Only after idling have the activity
        // finished and EntryActivity been started.
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        assertEquals(EntryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** This device's token, as kept (a refresh of the player from the database keeps it too). */
    static void token(Context context, String token) throws Exception {
        GameManager.getInstance(context).getCurrentPlayer().setAccessToken(token);
        // The database row is updated too, so a refresh of the player from the database keeps the
        // new token instead of restoring the old one.
        GameManager.getInstance(context).getDatabaseHelper().getPlayerDataDao().update(GameManager.getInstance(context).getCurrentPlayer());
    }

    private static void requestCaptain(RecyclerView list) {
        // Taps the row, then confirms the dialog it opens with the positive button.
        GmSupport.tapRow(list, "Request to be captain");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static RecyclerView open(MainMenuActivity main) {
        GmSupport.openDrawerItem(main, NavigationDrawerFragment.SETTINGS_TAG);
        // requireView throws if the settings fragment has no view yet.
        return main.getSupportFragmentManager().findFragmentByTag("TAG_SETTINGS").requireView().findViewById(R.id.settings_list);
    }
}
