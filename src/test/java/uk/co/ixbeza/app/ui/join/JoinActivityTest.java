/*
 * Checks how a signed-in player joins a team and what reaches the game server: by tribe PIN, as
 * captain, by picking from the tribe list, and by game master code. Each test signs in or joins
 * through Journeys helpers, then compares the current player held by GameManager with the player
 * record the server received, looked up by server id 1000 in Journeys.serverPlayers(). A completed
 * join also sets GAME_IN_PROGRESS in WG_PREFS.
 */
package uk.co.ixbeza.app.ui.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import com.google.gson.JsonObject;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;

/** Job 5: joining the signed-in game (tribe PIN, captain, tribe list, GM code). */
@RunWith(RobolectricTestRunner.class)
public class JoinActivityTest {
    @Test
    public void playerJoinsTribeWithPinAndLandsOnMainMenu() throws Exception {
        AppHost.start();
        MainMenuActivity main = Journeys.joinAsPlayer();

        Player me = GameManager.getInstance(main).getCurrentPlayer();
        assertEquals(Integer.valueOf(1000), me.getServerId());
        assertEquals(1, me.getTribe().getServerId());
        assertFalse(me.isManager());
        // The server's record holds what the app sent: the tribe id as a string, the team name and
        // the captain flag.
        JsonObject sent = Journeys.serverPlayers().get(1000);
        assertEquals("1", sent.get("tribe_id").getAsString());
        assertEquals("Red team", sent.get("name").getAsString());
        assertFalse(sent.get("captain").getAsBoolean());
        assertTrue(main.getSharedPreferences("WG_PREFS", 0).getBoolean("GAME_IN_PROGRESS", false));
    }

    @Test
    public void wrongPinIsRefusedThenCaptainJoins() throws Exception {
        AppHost.start();
        JoinActivity join = Journeys.signIn(Journeys.PLAYER);
        ShadowLooper.idleMainLooper();
        // The PIN entry fragment fills the activity's content view, and its progress dialog shows
        // when the server has answered.
        TribeCodeEntryFragment entry = (TribeCodeEntryFragment) join.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ((EditText) join.findViewById(R.id.txt_pin_entry)).setText("3333");
        // The progress dialog closing marks the refusal, after which no activity has started and
        // no player exists on the server.
        Journeys.waitUntil(() -> !entry.getPd().isShowing(), "the wrong PIN was never answered");
        assertNull(shadowOf(join).getNextStartedActivity());
        assertTrue(Journeys.serverPlayers().isEmpty());

        // The captain button asks for confirmation; accepting it joins tribe 1 as captain and
        // opens the tutorial.
        join.findViewById(R.id.captainButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(TutorialActivity.class.getName(), Journeys.nextStarted(join).getComponent().getClassName());
        JsonObject sent = Journeys.serverPlayers().get(1000);
        assertTrue(sent.get("captain").getAsBoolean());
        assertEquals("1", sent.get("tribe_id").getAsString());
    }

    @Test
    public void tribePickedFromTheListJoinsAsPlayer() throws Exception {
        AppHost.start();
        JoinActivity signedIn = Journeys.signIn(Journeys.PLAYER);
        Game game = GameManager.getInstance(signedIn).getCurrentGame();
        // Clearing the game's private flag makes the join screen list the tribes instead of asking
        // for a PIN; the screen is started again from the same intent so it reads the changed
        // flag.
        Field byCode = Game.class.getDeclaredField("joinViaTribeCodeEnabled");
        byCode.setAccessible(true);
        byCode.set(game, false);
        JoinActivity join = (JoinActivity) Journeys.start(signedIn.getIntent());

        ListView list = join.findViewById(R.id.tribeListView);
        // The list holds the game's two tribes; position 1 is the second tribe, whose server id 2
        // is checked below.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(Journeys.texts(join.getWindow().getDecorView()).contains("Pick your team"));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Dialog captainCheck = ShadowDialog.getLatestDialog();
        assertTrue(Journeys.texts(captainCheck.getWindow().getDecorView()).contains("Is this device the team captain’s?"));
        ((AlertDialog) captainCheck).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The started screen is only read off here; the join itself is checked on the server and
        // in GameManager.
        Journeys.nextStarted(join);
        JsonObject sent = Journeys.serverPlayers().get(1000);
        assertEquals("2", sent.get("tribe_id").getAsString());
        assertFalse(sent.get("captain").getAsBoolean());
        assertEquals(2, GameManager.getInstance(join).getCurrentPlayer().getTribe().getServerId());
    }

    @Test
    public void gameMasterCodeJoinsAtOnceAsManager() throws Exception {
        AppHost.start();
        MainMenuActivity main = Journeys.joinAsGameMaster();
        assertTrue(GameManager.getInstance(main).getCurrentPlayer().isManager());
        JsonObject sent = Journeys.serverPlayers().get(1000);
        // A game master is sent with the manager flag and the name Game Manager instead of a team
        // name.
        assertTrue(sent.get("manager").getAsBoolean());
        assertEquals("Game Manager", sent.get("name").getAsString());
    }
}
