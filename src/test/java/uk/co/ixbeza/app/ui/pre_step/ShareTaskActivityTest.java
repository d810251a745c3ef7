package uk.co.ixbeza.app.ui.pre_step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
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
import uk.co.ixbeza.app.managers.TaskManager;
import uk.co.ixbeza.app.services.QueueDriver;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.ui.navdraweroptions.TaskList;

/** Job 17: a shareable task is previewed, shared with another tribe, and then opens for play. */
@RunWith(RobolectricTestRunner.class)
public class ShareTaskActivityTest {
    private Context context;
    private MainMenuActivity main;

    @Test
    public void sharedTaskReachesTheOtherTribeAndThenOpens() throws Exception {
        context = AppHost.start();
        main = Journeys.joinAsCaptain();
        String blueOwl = joinOnServer("2");
        Activity share = shareScreenFor(2102);
        ListView tribes = share.findViewById(R.id.middle);
        assertEquals(1, tribes.getCount()); // every tribe but the player's own
        assertTrue(Journeys.texts(tribes).contains("Blue Owls"));

        tribes.setItemChecked(0, true);
        share.findViewById(R.id.share).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Journeys.waitUntil(share::isFinishing, "the share screen stayed open");
        assertTrue(TaskManager.getTaskForServerId(context, 2102).isShared());
        assertTrue(QueueDriver.events(QueueDriver.stream(blueOwl), "shared").containsKey(2102));

        TaskList.tapTask(main, 2002, 2102);
        assertEquals(2102, TaskList.opened(main).intent.getIntExtra("TASK", 0));
    }

    @Test
    public void shareNeedsARecipientAndARefusedShareChangesNothing() throws Exception {
        context = AppHost.start();
        main = Journeys.joinAsCaptain();
        Activity share = shareScreenFor(2103);
        share.findViewById(R.id.share).performClick();
        assertEquals(main.getString(R.string.message_error_no_recipients), ShadowToast.getTextOfLatestToast());
        assertFalse(share.isFinishing());

        // The server refuses (the player's access is no longer valid): the failure is shown, nothing is marked.
        GameManager.getInstance(context).getCurrentPlayer().setAccessToken("not-a-token");
        ((ListView) share.findViewById(R.id.middle)).setItemChecked(0, true);
        share.findViewById(R.id.share).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Journeys.waitUntil(share::isFinishing, "the share screen stayed open");
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.share_task_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(TaskManager.getTaskForServerId(context, 2103).isShared());
    }

    /** A player without a tribe opens the share screen: no tribe is its own, so every tribe is offered. */
    @Test
    public void playerWithoutATribeCanShareWithEveryTribe() throws Exception {
        context = AppHost.start();
        main = Journeys.joinAsCaptain();
        GameManager.getInstance(context).getCurrentPlayer().setTribe(null);
        Activity share = shareScreenFor(2102);
        ListView tribes = share.findViewById(R.id.middle);
        assertEquals(2, tribes.getCount());
        assertTrue(Journeys.texts(tribes).contains("Red Foxes"));
        assertTrue(Journeys.texts(tribes).contains("Blue Owls"));
    }

    /** Taps the shareable task in the list: its preview opens, and its share button opens the share screen. */
    private Activity shareScreenFor(int taskId) throws Exception {
        TaskList.tapTask(main, 2002, taskId);
        Activity preview = Journeys.start(TaskList.opened(main, PreviewSharedTaskActivity.class).intent);
        preview.findViewById(R.id.btnContinue).performClick();
        assertTrue(preview.isFinishing());
        return Journeys.start(shadowOf(preview).getNextStartedActivity());
    }

    /** Another team joins the tribe on its own device (straight on the stand-in): its access token. */
    private static String joinOnServer(String tribeId) throws Exception {
        return Journeys.post("/api/game/join", "{\"id\":\"164\",\"player\":{\"tribe_id\":\"" + tribeId + "\"}}")
                .get("auth_token").getAsString();
    }
}
