/*
 * Exercises the access screen under Robolectric: a typed game code, a scanned code, codes stored
 * in shared preferences from a deep link or an update, the in-app update prompt and the event
 * information link. Each test starts the app host, opens the screen and reads the activities it
 * starts in order; with nothing stored, the screen first opens the mini sign-in, which the tests
 * consume before acting. An accepted code is checked through the login screen it opens, its
 * GAME_CODE extra and the tribe id written to WG_PREFS. typeCode is also used by LoginActivityTest
 * as its way into the participant login.
 */
package uk.co.ixbeza.app.ui.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.mini.app.ui.join.LoginMiniActivity;

/** Job 3: the access screen (typed or scanned code, stored deep link and update codes, update prompt, info link). */
@RunWith(RobolectricTestRunner.class)
public class AccessActivityTest {
    /** Opens the access screen (with nothing stored it also opens the mini sign-in) and types a game code. */
    static Intent typeCode(String code) throws Exception {
        // The first started activity must be the mini sign-in; reading it off leaves the next read
        // to return what the code entry starts.
        Activity access = Journeys.start(new Intent(AppHost.start(), AccessActivity.class));
        assertEquals(LoginMiniActivity.class.getName(), Journeys.nextStarted(access).getComponent().getClassName());
        ((EditText) access.findViewById(R.id.gameCodeEditText)).setText(code);
        access.findViewById(R.id.btnNext).performClick();
        // Returns the intent the screen starts once the game loads, so callers can check it or
        // start it.
        return Journeys.nextStarted(access);
    }

    @Test
    public void typedCodeLoadsGameAndOpensParticipantLogin() throws Exception {
        Intent next = typeCode("SAMPLE1/1");
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SAMPLE1/1", next.getStringExtra("GAME_CODE"));
        // typeCode does not return the screen, so the preferences are read through the application
        // context.
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // The part of the code after the slash becomes the tribe id: SAMPLE1/1 stores "1", and
        // SAMPLE1/2 below stores "2".
        assertEquals("1", context.getSharedPreferences("WG_PREFS", 0).getString("TRIBE_ID", null));
        assertTrue(context.getSharedPreferences("WG_PREFS", 0).getBoolean("GAME_LOADED", false));
    }

    @Test
    public void scannedCodesAndStoredCodesAreJoined() throws Exception {
        Context context = AppHost.start();
        AccessActivity access = (AccessActivity) Journeys.start(new Intent(context, AccessActivity.class));
        // Discards the mini sign-in opened on start, so the next started activity is the scanner.
        Journeys.nextStarted(access);
        access.findViewById(R.id.btnStartScanner).performClick();
        Intent scan = shadowOf(access).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());
        // receiveResult hands the scanner's answer back as onActivityResult would; NOPE/1 names no
        // game and is refused with a message on screen.
        shadowOf(access).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "NOPE/1"));
        Journeys.waitUntil(() -> Journeys.texts(access.getWindow().getDecorView()).contains("The QR code could not be read."),
                "a wrong scan was not refused");
        // A PIN before the @ is kept as REJOIN_PIN while the rest joins the game: 9999@SAMPLE1/1
        // stores "9999" and opens the login.
        shadowOf(access).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "9999@SAMPLE1/1"));
        assertEquals(LoginActivity.class.getName(), Journeys.nextStarted(access).getComponent().getClassName());
        assertEquals("9999", context.getSharedPreferences("WG_PREFS", 0).getString("REJOIN_PIN", null));

        // A deep link or update code stored earlier is joined at once, and used once.
        for (String key : new String[] {"DEEPLINK_CODE", "UPDATE_CODE"}) {
            // clear() removes the keys the earlier steps wrote, so only this stored code can drive
            // the screen.
            context.getSharedPreferences("WG_PREFS", 0).edit().clear().putString(key, "SAMPLE1/2").commit();
            Activity again = Journeys.start(new Intent(context, AccessActivity.class));
            Intent next = Journeys.nextStarted(again);
            assertEquals(key, LoginActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("SAMPLE1/2", next.getStringExtra("GAME_CODE"));
            // Once used, the stored key is set to "" rather than removed, so the code is not
            // joined a second time.
            assertEquals("", context.getSharedPreferences("WG_PREFS", 0).getString(key, null));
            assertEquals("2", context.getSharedPreferences("WG_PREFS", 0).getString("TRIBE_ID", null));
        }
    }

    @Test
    public void downloadedUpdateOffersRestartAndInfoLinkOpensBrowser() throws Exception {
        Context context = AppHost.start();
        AccessActivity access = (AccessActivity) Journeys.start(new Intent(context, AccessActivity.class));
        Journeys.nextStarted(access);
        // Play's update service can't run here: its fake stands in for the manager the screen made.
        FakeAppUpdateManager play = new FakeAppUpdateManager(context);
        // Reflection swaps the screen's private update manager for the fake and registers the
        // screen's own install listener on it, so the fake's state changes reach the screen.
        Field manager = AccessActivity.class.getDeclaredField("appUpdateManager");
        manager.setAccessible(true);
        manager.set(access, play);
        Field listener = AccessActivity.class.getDeclaredField("installStateUpdatedListener");
        listener.setAccessible(true);
        play.registerListener((InstallStateUpdatedListener) listener.get(access));
        play.setUpdateAvailable(2);
        // What the screen does with the update info Play reports: a flexible update flow.
        play.startUpdateFlowForResult(play.getAppUpdateInfo().getResult(), AppUpdateType.FLEXIBLE, access, 43);
        play.userAcceptsUpdate();
        play.downloadStarts();
        play.downloadCompletes();
        // The listener's restart prompt is shown through the main looper, so the looper is run
        // before the dialog is read.
        ShadowLooper.idleMainLooper();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Journeys.texts(prompt.getWindow().getDecorView()).contains("An update has just been downloaded."));
        // Accepting the prompt asks the manager to complete the update, which the fake shows as
        // its install splash screen.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(play.isInstallSplashScreenVisible());

        java.util.ArrayList<android.view.View> link = new java.util.ArrayList<>();
        // The link is found by the text of its string resource, not by view id.
        access.getWindow().getDecorView().findViewsWithText(link, access.getString(R.string.event_information_link),
                android.view.View.FIND_VIEWS_WITH_TEXT);
        link.get(0).performClick();
        Intent browser = shadowOf(access).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The link starts a view intent whose data is the parsed link string, and the access
        // screen stays open.
        assertEquals(Uri.parse("Event information"), browser.getData());
        assertFalse(access.isFinishing());
    }
}
