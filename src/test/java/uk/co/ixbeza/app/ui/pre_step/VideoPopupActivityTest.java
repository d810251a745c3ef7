/*
 * One Robolectric test: a player joins, and a game_video event for video 701 is sent as if from
 * the GM. The stream runs and the test waits for the popup intent. It starts the popup, leaves it
 * through the back-press confirmation dialog, and checks that the database marks exactly that
 * video as completed.
 */
package uk.co.ixbeza.app.ui.pre_step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static uk.co.ixbeza.app.Journeys.waitUntil;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.data.db.models.GameVideo;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.services.QueueDriver;
import uk.co.ixbeza.app.ui.main.MainMenuActivityTest;

/** Job 27: a game video the GM activates pops up on the team's phone; leaving it marks it watched. */
@RunWith(RobolectricTestRunner.class)
public class VideoPopupActivityTest {

    @Test
    public void gmVideoPopsUpAndIsMarkedWatched() throws Exception {
        Context context = AppHost.start();
        Journeys.joinAsPlayer();
        // Called once before the event, so the wait below is looking at activities started after
        // the GM's video arrives.
        MainMenuActivityTest.nextStarted();
        MainMenuActivityTest.gm("game_video", "{\"game_video\":{\"id\":701}}");
        QueueDriver.runStream();

        // The one-element array lets the lambda keep the intent it found.
        Intent[] popup = new Intent[1];
        waitUntil(() -> (popup[0] = MainMenuActivityTest.nextStarted()) != null, "no video popup");
        assertEquals(VideoPopupActivity.class.getName(), popup[0].getComponent().getClassName());
        assertEquals(701, popup[0].getIntExtra("gameVideoServerId", 0));

        VideoPopupActivity video = (VideoPopupActivity) Journeys.start(popup[0]);
        assertTrue(video.videoView != null);
        // Back press asks for confirmation first. The video is only marked when the positive
        // button is clicked and the looper has run.
        video.onBackPressed();
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(video.isFinishing());
        List<GameVideo> watched = GameManager.getInstance(context).getDatabaseHelper().getGameVideoDataDao()
                .queryForEq("completed", true);
        // Exactly one completed video row, and it is video 701.
        assertEquals(1, watched.size());
        assertEquals(701, watched.get(0).getServerId());
    }
}
