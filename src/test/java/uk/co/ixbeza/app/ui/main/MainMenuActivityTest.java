package uk.co.ixbeza.app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.ixbeza.app.Journeys.texts;
import static uk.co.ixbeza.app.Journeys.waitUntil;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.services.QueueDriver;
import uk.co.ixbeza.stubserver.GameServer;
import uk.co.ixbeza.stubserver.StandIn;

/** Job 7: the main game screen (timer, the stream from the server, alerts, scheduled messages, battery). */
@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    @Test
    public void mainScreenRunsTheGame() throws Exception {
        AppHost.start();
        MainMenuActivity main = joinWithLocation();

        // The countdown runs to the game's finish, two hours after the stand-in started it.
        TextView timer = main.findViewById(R.id.timer);
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("01:5\\d:\\d\\d|02:00:00"));
        assertEquals(0xFF2E7D32, ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());

        // A GM message reaches the team through the game stream and is shown as an alert.
        gm("message", "{\"message\":{\"text\":\"Meet at the bandstand\",\"acknowledgement\":true,\"tribes\":[1]}}");
        QueueDriver.runStream();
        waitUntil(() -> dialogWith("Meet at the bandstand") != null, "no alert for the GM message");
        dialogWith("Meet at the bandstand").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // A minute later the game's scheduled message (119 minutes before the finish) is shown.
        ShadowLooper.idleMainLooper(62, java.util.concurrent.TimeUnit.SECONDS);
        waitUntil(() -> dialogWith("remember to stay together") != null, "no scheduled message");
    }

    @Test
    public void batteryLevelDecidesTheTransferPrompt() throws Exception {
        Context context = AppHost.start();
        joinWithLocation();

        // Between 11% and 16% the player is warned, with the transfer as the alert's action.
        AppHost.setBattery(context, 14);
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        waitUntil(() -> dialogWith("Transfer") != null, "no low battery alert");
        dialogWith("Transfer").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(LowBattTransferActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Below 11% (force rejoin on low battery) a dialog that can't be dismissed opens the transfer.
        AppHost.setBattery(context, 9);
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = dialogWith("Transfer the game to another device");
        assertTrue(!shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent transfer = nextStarted();
        assertEquals(LowBattTransferActivity.class.getName(), transfer.getComponent().getClassName());
        assertTrue(transfer.getBooleanExtra("BATT_LESS_THAN_TEN", false));
    }

    @Test
    public void joinErrorsFromTheStreamBlockTheScreen() throws Exception {
        Context context = AppHost.start();
        MainMenuActivity main = joinWithLocation();
        nextStarted();
        LocalBroadcastManager bus = LocalBroadcastManager.getInstance(context);

        // A full session: the alert can only be dismissed.
        bus.sendBroadcast(new Intent("uk.co.ixbeza.app.JOIN_GAME_TOO_MANY_TEAMS"));
        ShadowLooper.idleMainLooper();
        assertTrue(texts(main.getWindow().getDecorView()).contains("Session full"));
        main.findViewById(R.id.okDismissOrContactSupportButton).performClick();
        assertEquals(null, main.findViewById(R.id.blocking_error_overlay_dialog));
        assertEquals(null, nextStarted());

        // The team playing on another device: the alert's action leaves the game.
        bus.sendBroadcast(new Intent("uk.co.ixbeza.app.MULTI_JOIN_DETECTED"));
        ShadowLooper.idleMainLooper();
        assertTrue(texts(main.getWindow().getDecorView()).contains("already joined the game on another device"));
        main.findViewById(R.id.okDismissOrContactSupportButton).performClick();
        assertTrue(main.isFinishing());
        assertEquals(Journeys.launchIntent().getComponent(), nextStarted().getComponent());
    }

    @Test
    public void allTasksDoneMessageNamesATeamWithADollar() throws Exception {
        Context context = AppHost.start();
        // A game without a finish message of its own: the app's congratulations, with the team's name, are shown.
        server("game").remove("finish_message");
        // The player's team is called "Team $1".
        server("file").getAsJsonArray("logins").get(0).getAsJsonObject().addProperty("name", "Team $1");
        joinWithLocation();
        nextStarted();
        QueueDriver.pollStream(context);

        // The task screen tells the main screen that the last task group is done.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.ALL_TASKS_COMPLETED"));
        ShadowLooper.idleMainLooper();
        Intent over = nextStarted();
        assertEquals(GameFinishedActivity.class.getName(), over.getComponent().getClassName());
        String shown = Journeys.texts(Journeys.start(over).getWindow().getDecorView());
        assertTrue(shown, shown.contains("Congratulations Team $1! You scored 0 points in Sample Trail."));
    }

    // ---- shared by the tests of this package ----

    /** Joins as player1 with location granted (as a player's device would have it). */
    static MainMenuActivity joinWithLocation() throws Exception {
        Journeys.grantLocation();
        return Journeys.joinAsPlayer();
    }

    /** The screen started last by any screen of the app. */
    public static Intent nextStarted() {
        Intent last = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last;
    }

    /** The showing dialog (the newest one) whose texts hold this text, or null. */
    static AlertDialog dialogWith(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && texts(shown.get(i).getWindow().getDecorView()).contains(text)) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** A GM action on the stand-in, from a GM who signs in with the manager PIN. */
    public static JsonObject gm(String action, String json) throws Exception {
        String token = Journeys.post("/api/game/join", "{\"id\":\"164\",\"player\":{\"rejoin_pin\":\"9999\"}}")
                .get("auth_token").getAsString();
        JsonObject body = JsonParser.parseString(json).getAsJsonObject();
        body.addProperty("auth_token", token);
        return Journeys.post("/api/manager/" + action, body.toString());
    }

    /** The stand-in's "game" (what it serves) or "file" (with the logins), as AppHost.start() reloaded them: a test changes it before anyone joins. */
    public static JsonObject server(String field) throws Exception {
        Field held = GameServer.class.getDeclaredField(field);
        held.setAccessible(true);
        return (JsonObject) held.get(StandIn.startForApp());
    }

}
