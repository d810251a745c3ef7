package uk.co.ixbeza.app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static uk.co.ixbeza.app.Journeys.waitUntil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.services.QueueDriver;

/** Job 25: when the GM ends the game, the game-over screen shows the team's score and closes back to the map. */
@RunWith(RobolectricTestRunner.class)
public class GameFinishedActivityTest {

    @Test
    public void gmEndingTheGameShowsGameOver() throws Exception {
        Context context = AppHost.start();
        MainMenuActivity main = MainMenuActivityTest.joinWithLocation();
        MainMenuActivityTest.nextStarted();

        // The GM brings the finish forward to 20 seconds from now; the countdown follows it and runs out.
        moveFinish(20000);
        android.widget.TextView timer = main.findViewById(R.id.timer);
        waitUntil(() -> timer.getText().toString().startsWith("00:00:"), "the timer kept the old finish: " + timer.getText());
        ShadowLooper.idleMainLooper(25, java.util.concurrent.TimeUnit.SECONDS);

        Intent[] over = new Intent[1];
        waitUntil(() -> (over[0] = MainMenuActivityTest.nextStarted()) != null, "no game over screen");
        assertEquals(GameFinishedActivity.class.getName(), over[0].getComponent().getClassName());
        assertEquals("00:00:00", timer.getText().toString());
        assertTrue(GameManager.getInstance(context).isGameFinished());

        Activity gameOver = Journeys.start(over[0]);
        String shown = Journeys.texts(gameOver.getWindow().getDecorView());
        assertTrue(shown, shown.contains("The game is over. Your team scored 0 points."));
        assertTrue(shown, shown.contains("Game over"));
        // No end-of-game tasks and no store review in this game: back to the map.
        gameOver.findViewById(R.id.btnOpenMap).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(gameOver.isFinishing());
    }

    @Test
    public void finishMovedIntoThePastEndsTheGameAtOnce() throws Exception {
        AppHost.start();
        MainMenuActivityTest.joinWithLocation();
        MainMenuActivityTest.nextStarted();
        moveFinish(-60000);
        Intent[] over = new Intent[1];
        waitUntil(() -> (over[0] = MainMenuActivityTest.nextStarted()) != null, "no game over screen");
        assertEquals(GameFinishedActivity.class.getName(), over[0].getComponent().getClassName());
    }

    /** The GM moves the game's finish to this many milliseconds from now, and the stream brings it. */
    private static void moveFinish(long fromNow) throws Exception {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        MainMenuActivityTest.gm("finish", "{\"game\":{\"finish\":\"" + utc.format(new Date(System.currentTimeMillis() + fromNow)) + "\"}}");
        QueueDriver.runStream();
    }
}
