/*
 * Walks the participant login that the code SAMPLE1/2 leads to. The screen shows the game title in
 * quotes and starts with Next disabled. An unknown identifier is refused with a message and starts
 * nothing, while a known one starts JoinActivity with the server's AuthResponse in PRE_AUTH_DATA
 * and finishes the login screen.
 */
package uk.co.ixbeza.app.ui.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.network.models.AuthResponse;

/** Job 4: the participant login of a game that needs one (reached from the access screen). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Test
    public void participantSignsInAndReachesJoin() throws Exception {
        // typeCode returns the intent the access screen starts, and starting it opens the login
        // screen.
        Activity login = Journeys.start(AccessActivityTest.typeCode("SAMPLE1/2"));
        assertTrue(Journeys.texts(login.getWindow().getDecorView()).contains("\"Sample Trail\""));
        assertFalse(login.findViewById(R.id.btnNext).isEnabled());

        ((EditText) login.findViewById(R.id.gameCodeEditText)).setText("nobody@example.com");
        login.findViewById(R.id.btnNext).performClick();
        // The refusal arrives asynchronously, so the test waits for its text on screen before
        // checking that nothing was started.
        Journeys.waitUntil(() -> Journeys.texts(login.getWindow().getDecorView()).contains("Login failed"), "unknown login not refused");
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.gameCodeEditText)).setText("player2@example.com");
        login.findViewById(R.id.btnNext).performClick();
        Intent join = Journeys.nextStarted(login);
        assertEquals(JoinActivity.class.getName(), join.getComponent().getClassName());
        // The authentication answer travels to the join screen as a parcelable extra that holds
        // the identifier typed.
        AuthResponse auth = join.getParcelableExtra("PRE_AUTH_DATA");
        assertTrue(auth.getAuthenticated());
        assertEquals("player2@example.com", auth.getAuthenticationIdentifier());
        assertTrue(login.isFinishing());
    }
}
