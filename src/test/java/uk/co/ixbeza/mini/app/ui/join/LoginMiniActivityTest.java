/*
 * Runs the mini sign-in through the test helpers and checks what it leaves behind. The first test
 * signs in with the player identifier and inspects the JoinActivity that opens: its game code and
 * auth extras, the tribe and identifier stored in WG_PREFS, the downloaded theme logo and the game
 * GameManager holds. The second opens the login screen from the launch intent and expects an empty
 * and an unknown identifier both to be refused.
 */
package uk.co.ixbeza.mini.app.ui.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.network.models.AuthResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.join.JoinActivity;

/** Job 2: the mini sign-in downloads theme and game and opens the team choice; a bad identifier is refused. */
@RunWith(RobolectricTestRunner.class)
public class LoginMiniActivityTest {
    @Test
    public void sampleIdentifierDownloadsThemeAndGameAndOpensTeamChoice() throws Exception {
        Context context = AppHost.start();
        JoinActivity join = Journeys.signIn(Journeys.PLAYER);

        Intent intent = join.getIntent();
        assertEquals("SAMPLE1/1", intent.getStringExtra("GAME_CODE"));
        AuthResponse auth = intent.getParcelableExtra("PRE_AUTH_DATA");
        assertTrue(auth.getAuthenticated());
        // Mode 0 is MODE_PRIVATE; sign-in must have stored tribe id 1 and the identifier used.
        assertEquals("1", context.getSharedPreferences("WG_PREFS", 0).getString("TRIBE_ID", null));
        assertEquals(Journeys.PLAYER, context.getSharedPreferences("WG_PREFS", 0).getString("AUTH_IDENTIFIER", null));
        // length() is 0 for a missing file, so this proves the logo was downloaded and is
        // non-empty.
        assertTrue(new File(context.getExternalCacheDir(), "themes/themes/sample/logo.png").length() > 0);
        GameManager gm = GameManager.getInstance(context);
        assertEquals(7, gm.getCurrentTheme().getServerId());
        assertEquals("SAMPLE1", gm.getCurrentGame().getCode());
        assertEquals(11, gm.getCurrentGame().getTaskGroups().size());
        assertTrue(Journeys.texts(join.getWindow().getDecorView()).contains("Enter your team PIN"));
    }

    @Test
    public void emptyAndUnknownIdentifiersAreRefused() throws Exception {
        AppHost.start();
        // The launch intent's activity is started first, and the activity it starts next is the
        // login screen.
        Activity login = Journeys.start(Journeys.nextStarted(Journeys.start(Journeys.launchIntent())));
        EditText identifier = login.findViewById(R.id.gameCodeEditText);
        assertFalse(login.findViewById(R.id.btnNext).isEnabled());
        // Text is typed and then cleared, so the button must return to disabled, not only start
        // that way.
        identifier.setText("x");
        identifier.setText("");
        assertFalse(login.findViewById(R.id.btnNext).isEnabled());

        for (String typed : new String[] {"", "nobody@example.com"}) {
            identifier.setText(typed);
            // performClick runs the listener even on a disabled button, so the empty identifier
            // still reaches sign-in and must be refused, starting no activity.
            login.findViewById(R.id.btnNext).performClick();
            Journeys.waitUntil(() -> Journeys.texts(login.getWindow().getDecorView()).contains("Login failed"),
                    "no refusal for '" + typed + "'");
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }
}
