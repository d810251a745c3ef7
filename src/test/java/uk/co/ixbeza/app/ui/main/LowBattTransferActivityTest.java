package uk.co.ixbeza.app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static uk.co.ixbeza.app.Journeys.waitUntil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import com.google.gson.JsonObject;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.stubserver.GameServer;
import uk.co.ixbeza.stubserver.StandIn;

/** Job 24: the low-battery transfer screen shows the rejoin code and has the server text it to another phone. */
@RunWith(RobolectricTestRunner.class)
public class LowBattTransferActivityTest {

    @Test
    public void transferTextsTheRejoinCodeToAnotherPhone() throws Exception {
        Context context = AppHost.start();
        MainMenuActivityTest.joinWithLocation();
        // The pin is read before the screen is built, so the texted body can be compared with this
        // player's own rejoin pin.
        String pin = GameManager.getInstance(context).getCurrentPlayer().getRejoinPin();
        // setup() takes the activity through create, start and resume, so its views exist and are
        // filled before the test queries them.
        LowBattTransferActivity transfer = Robolectric.buildActivity(LowBattTransferActivity.class,
                new Intent(context, LowBattTransferActivity.class)).setup().get();

        ImageView qr = transfer.findViewById(R.id.rejoin_qr_code);
        // The cast assumes the ImageView holds a BitmapDrawable; a positive width shows that a
        // code image was drawn.
        Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        assertTrue(code.getWidth() > 0);
        qr.performClick();
        assertEquals(View.VISIBLE, transfer.findViewById(R.id.qrEnlargedBackground).getVisibility());

        ((EditText) transfer.findViewById(R.id.numberForSms)).setText("+44 7700 900123");
        transfer.findViewById(R.id.sendSmsButton).performClick();
        // Sending completes later, so the toast is polled for instead of being asserted right
        // after the click.
        waitUntil(() -> "Message sent.".equals(ShadowToast.getTextOfLatestToast()), "no confirmation");
        // Takes the first recorded text; this test asks for only one.
        JsonObject sms = textMessages().get(0);
        // Spaces and the plus sign are gone: "+44 7700 900123" reaches the server as
        // "447700900123".
        assertEquals("447700900123", sms.get("number").getAsString());
        // The body is the rejoin pin followed by "@SAMPLE1/1".
        assertEquals(pin + "@SAMPLE1/1", sms.get("text").getAsString());
    }

    @Test
    public void theTextedCodeSignsTheNewDeviceInAsTheSameTeam() throws Exception {
        Context context = AppHost.start();
        Journeys.Team old = Journeys.joinTeam("Blue team", "2");
        String code = Journeys.serverPlayers().get(old.id).get("rejoin_pin").getAsString() + "@SAMPLE1/2";
        Journeys.join(code, null);
        assertEquals(old.id, (int) GameManager.getInstance(context).getCurrentPlayer().getServerId());
        assertEquals(1, Journeys.serverPlayers().size());
    }

    @Test
    public void numberLengthAndCriticalLevelRules() throws Exception {
        Context context = AppHost.start();
        MainMenuActivityTest.joinWithLocation();
        LowBattTransferActivity transfer = Robolectric.buildActivity(LowBattTransferActivity.class,
                new Intent(context, LowBattTransferActivity.class)).setup().get();
        EditText number = transfer.findViewById(R.id.numberForSms);
        View send = transfer.findViewById(R.id.sendSmsButton);
        number.setText("07700");
        // A short and a long formatted number both leave send disabled; only the middle value
        // enables it.
        assertFalse(send.isEnabled());
        number.setText("07700 900");
        assertTrue(send.isEnabled());
        number.setText("+44 (0)7700 900 123");
        assertFalse(send.isEnabled());
        assertEquals(View.VISIBLE, transfer.findViewById(R.id.btnCancel).getVisibility());

        // Below ten percent the screen can't be put off till later.
        LowBattTransferActivity critical = Robolectric.buildActivity(LowBattTransferActivity.class,
                new Intent(context, LowBattTransferActivity.class).putExtra("BATT_LESS_THAN_TEN", true)).setup().get();
        // INVISIBLE, not GONE: the button keeps its place in the layout but can't be tapped.
        assertEquals(View.INVISIBLE, critical.findViewById(R.id.btnCancel).getVisibility());
    }

    /** The texts the stand-in was asked to send. */
    @SuppressWarnings("unchecked")
    static List<JsonObject> textMessages() throws Exception {
        // getDeclaredField is needed because the list is private; renaming the field breaks this
        // at run time with NoSuchFieldException, not at compile time.
        Field f = GameServer.class.getDeclaredField("textMessages");
        f.setAccessible(true);
        // StandIn.startForApp() supplies the running server whose field is read; the cast is
        // unchecked, hence the suppression.
        return (List<JsonObject>) f.get(StandIn.startForApp());
    }
}
