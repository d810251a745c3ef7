/*
 * Robolectric tests drive the send-message screen from start to finish. Each test starts the app
 * host, joins as a player, opens the messaging item in the navigation drawer, taps the new-message
 * button and starts the activity that click launched. A recipient row is picked with tap, text is
 * typed and the send button is clicked. Success is read from the screen finishing. QueueDriver
 * then posts the queued results, so the other team's events can be read. One test reads the queued
 * response directly by reflection, and another checks that refused sends leave the queue size
 * unchanged.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import com.google.gson.JsonObject;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.network.models.BaseResponse;
import uk.co.ixbeza.app.data.network.models.ClientResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.services.QueueDriver;
import uk.co.ixbeza.app.services.queues.ServerResponseTask;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.ui.main.NavigationDrawerFragment;

/** Job 19: the messages feed, and a message written in SendMessageActivity reaching the server. */
@RunWith(RobolectricTestRunner.class)
public class SendMessageActivityTest {

    /** Drawer → Messaging → new message → pick a tribe, write, send: the server passes it to that tribe. */
    @Test
    public void messageToATribeReachesTheServer() throws Exception {
        Context context = AppHost.start();
        Journeys.Team blue = Journeys.joinTeam("Blue team", "2");
        MainMenuActivity main = Journeys.joinAsPlayer();
        SendMessageActivity send = openSendMessage(main);

        // The sample game is collaborative: rows are all managers, then the tribes.
        ListView recipients = send.findViewById(R.id.middle);
        // With the all-managers row at position 0, rows 1 and 2 are the tribes. Position 2 is the
        // one the later assertion expects to reach the blue team.
        assertEquals(3, recipients.getCount());
        tap(recipients, 2);
        ((EditText) send.findViewById(R.id.edit_message)).setText("Meet at the bandstand");
        send.findViewById(R.id.button_send_message).performClick();
        // The failure text carries the latest toast, so if the screen refused the send, the reason
        // shows up in the assertion output.
        Journeys.waitUntil(send::isFinishing, "the message screen stayed open: " + ShadowToast.getTextOfLatestToast());

        // The message only leaves the app's queue when results are posted, so without this call
        // the event read below would be missing.
        QueueDriver.postResults(context);
        JsonObject message = blue.event("messaged");
        // The null check comes before the chained JSON reads, so a missing event fails with this
        // text instead of a NullPointerException.
        assertTrue("the other tribe got no message", message != null);
        assertEquals("Meet at the bandstand",
                message.getAsJsonObject("parameters").getAsJsonObject("message").get("text").getAsString());

        // The next stream poll brings it back into the feed.
        QueueDriver.pollStream(context);
        // This is the same fragment, under the same tag, that openSendMessage used. The check
        // waits because the feed may redraw after the poll returns.
        MessageListFragment list = (MessageListFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_MESSAGING");
        Journeys.waitUntil(() -> Journeys.texts(list.getView()).contains("Meet at the bandstand"),
                "the feed shows: " + Journeys.texts(list.getView()));
    }

    /** With the acknowledge switch off, the message reaches the server as needing no acknowledgement. */
    @Test
    public void acknowledgeSwitchOffSendsNoAcknowledgement() throws Exception {
        Context context = AppHost.start();
        Journeys.Team blue = Journeys.joinTeam("Blue team", "2");
        SendMessageActivity send = openSendMessage(Journeys.joinAsPlayer());
        ((Switch) send.findViewById(R.id.acknowledgeRequired)).setChecked(false);
        tap(send.findViewById(R.id.middle), 2);
        ((EditText) send.findViewById(R.id.edit_message)).setText("No need to reply");
        send.findViewById(R.id.button_send_message).performClick();
        Journeys.waitUntil(send::isFinishing, "the message screen stayed open: " + ShadowToast.getTextOfLatestToast());

        QueueDriver.postResults(context);
        JsonObject message = blue.event("messaged").getAsJsonObject("parameters").getAsJsonObject("message");
        assertEquals("No need to reply", message.get("text").getAsString());
        assertFalse("sent as needing acknowledgement", message.get("acknowledgement").getAsBoolean());
    }

    /** In tribe view, the all-managers row addresses the game-masters by the managers flag, with no tribe named. */
    @Test
    public void managersRowInTribeViewNamesNoTribe() throws Exception {
        Context context = AppHost.start();
        // A second join for game 164 is posted straight to the server with its own device
        // identifier and rejoin pin, before this device joins.
        Journeys.post("/api/game/join", "{\"id\":\"164\",\"device_identifier\":\"device-gm\",\"player\":{\"rejoin_pin\":\"9999\"}}");
        MainMenuActivity main = Journeys.joinAsPlayer();
        // The stream is polled before the screen opens, so the recipient rows are built from what
        // the stream delivered.
        QueueDriver.pollStream(context);
        SendMessageActivity send = openSendMessage(main);
        tap(send.findViewById(R.id.middle), 0);
        ((EditText) send.findViewById(R.id.edit_message)).setText("Where next?");
        send.findViewById(R.id.button_send_message).performClick();
        Journeys.waitUntil(send::isFinishing, "the message screen stayed open: " + ShadowToast.getTextOfLatestToast());

        // "response" is a private field of ServerResponseTask, so it is read by reflection. peek
        // leaves the task in the queue. The check relies on the sent message being the task at the
        // head.
        Field queued = ServerResponseTask.class.getDeclaredField("response");
        queued.setAccessible(true);
        BaseResponse.Message message = ((ClientResponse) queued.get(GameManager.getInstance(context).getServerResponseQueue().peek())).getMessage();
        assertTrue(message.isManagers());
        // String.valueOf makes a null tribe list print "null" and fail, while an empty list prints
        // "[]" and passes.
        assertEquals("[]", String.valueOf(message.getTribes()));
    }

    /** Without a recipient, or without text, nothing is queued and the screen says why. */
    @Test
    public void messageWithoutRecipientOrTextIsRefused() throws Exception {
        Context context = AppHost.start();
        MainMenuActivity main = Journeys.joinAsPlayer();
        GameManager gm = GameManager.getInstance(context);
        // This is the baseline queue size, taken before the screen opens. The final assertion
        // compares against it.
        int queued = gm.getServerResponseQueue().size();
        SendMessageActivity send = openSendMessage(main);

        ((EditText) send.findViewById(R.id.edit_message)).setText("Hello");
        // No row has been tapped yet, so the recipient check is what refuses this send.
        send.findViewById(R.id.button_send_message).performClick();
        Journeys.waitUntil(() -> "Please choose at least one recipient.".equals(ShadowToast.getTextOfLatestToast()),
                "no refusal shown");

        // A recipient is now chosen, so the only thing left to refuse the send is the empty text.
        tap(send.findViewById(R.id.middle), 1);
        ((EditText) send.findViewById(R.id.edit_message)).setText("");
        assertFalse(send.findViewById(R.id.button_send_message).isEnabled());
        // The disabled button would not reach the handler, so the handler is called directly, with
        // a null view, to exercise its own empty-text check.
        send.submitClicked(null);
        Journeys.waitUntil(() -> "Please enter a message.".equals(ShadowToast.getTextOfLatestToast()), "no refusal shown");
        assertFalse(send.isFinishing());
        // An equal size shows that neither refused attempt queued anything.
        assertEquals(queued, gm.getServerResponseQueue().size());
    }

    /**
     * Opens the messaging list from the drawer and clicks its new-message button. It then starts
     * the intent that the click recorded on the main activity. The cast fails if some other
     * activity was started.
     */
    private static SendMessageActivity openSendMessage(MainMenuActivity main) throws Exception {
        GmSupport.openDrawerItem(main, NavigationDrawerFragment.MESSAGES_TAG);
        MessageListFragment list = (MessageListFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_MESSAGING");
        list.getView().findViewById(R.id.newMessage).performClick();
        return (SendMessageActivity) Journeys.start(Journeys.nextStarted(main));
    }

    private static void tap(ListView list, int position) {
        // Builds the row view from the adapter and passes the position as both position and id, so
        // the list's click listener runs as if the row had been tapped.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
