/*
 * Robolectric tests cover task groups that need a choice or an unlock before their tasks open.
 * Each test joins as captain through join(), which sets the context and main fields. It then taps
 * a group or task through TaskList and starts the screen that tap opened. The passcode and
 * image-scan tests hand the finished screen's result back to the main activity with
 * TaskList.returnResult. They then check that the group is unlocked, that its task now opens
 * TaskActivity, and that posting queued results sends an "unlocked" event for the group.
 */
package uk.co.ixbeza.app.ui.pre_step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.appcompat.app.AlertDialog;
import com.wikitude.architect.ArchitectView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.services.QueueDriver;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.ui.navdraweroptions.TaskList;
import uk.co.ixbeza.app.ui.steps.TaskActivity;
import uk.co.ixbeza.app.utils.constants.TestingConsts;

/** Job 13: choosing one task of a group, and unlocking a group by passcode or by scanning an image. */
@RunWith(RobolectricTestRunner.class)
public class UnlockGroupsTest {
    /**
     * Set by join() at the start of each test. JUnit makes a new instance for every test, so
     * nothing carries over between tests.
     */
    private Context context;
    private MainMenuActivity main;

    @Test
    public void choiceGroupOffersItsTasksAndOpensTheChosenOne() throws Exception {
        join();
        TaskList.tapTask(main, 2007, 2111);
        Activity choose = Journeys.start(TaskList.opened(main, ChooseTaskActivity.class).intent);
        assertTrue(choose instanceof ChooseTaskActivity);
        LinearLayout cards = choose.findViewById(R.id.llTaskChoice);
        // The choice group shows one card per task, two here. Tapping the second card must start
        // task 2112 and close the chooser.
        assertEquals(2, cards.getChildCount());
        String shown = Journeys.texts(cards);
        assertTrue(shown, shown.contains("Trail") && shown.contains("5 points") && shown.contains("15 points"));
        cards.getChildAt(1).performClick();
        assertEquals(2112, shadowOf(choose).getNextStartedActivity().getIntExtra("TASK", 0));
        assertTrue(choose.isFinishing());
    }

    @Test
    public void passcodeUnlocksOnlyWithTheRightCode() throws Exception {
        join();
        // Tapping the locked group's header is what opens the passcode screen for a result.
        TaskList.tapGroup(main, 2003);
        ShadowActivity.IntentForResult opened = TaskList.opened(main, PasscodeActivity.class);
        Activity passcode = Journeys.start(opened.intent);
        assertTrue(Journeys.texts(passcode.getWindow().getDecorView()).contains("The code is on the garden gate."));

        // A wrong code keeps the screen open and clears the first field, ready for another try.
        enter(passcode, "1111");
        assertFalse(passcode.isFinishing());
        assertEquals("", ((EditText) passcode.findViewById(TestingConsts.PASSCODE_ENTRY1_ID)).getText().toString());
        // The right code finishes the screen with RESULT_OK.
        enter(passcode, "4242");
        assertTrue(passcode.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(passcode).getResultCode());

        // Without handing the result back, the main activity never learns of the unlock, and the
        // group would stay locked.
        TaskList.returnResult(main, opened, passcode);
        assertFalse(TaskGroupManager.getTaskGroupByServerId(context, 2003).isLocked());
        TaskList.tapTask(main, 2003, 2107);
        assertEquals(2107, TaskList.opened(main, TaskActivity.class).intent.getIntExtra("TASK", 0));
        // The "unlocked" event only reaches the server once the queued results are posted.
        QueueDriver.postResults(context);
        assertTrue(QueueDriver.events(context, "unlocked").containsKey(2003));
    }

    @Test
    public void scannedImageUnlocksTheGroup() throws Exception {
        join();
        // The camera permission is granted up front, so it is already held when the scan screens
        // open.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A locked scan group's task asks first: scan, or (demo) unlock without scanning.
        TaskList.tapTask(main, 2004, 2108);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog leads to the image unlock screen, which was started for a result.
        ShadowActivity.IntentForResult opened = TaskList.opened(main, UnlockIRActivity.class);
        Activity unlock = Journeys.start(opened.intent);
        assertTrue(Journeys.texts(unlock.getWindow().getDecorView()), Journeys.texts(unlock.getWindow().getDecorView()).contains("Point your camera at the park sign."));

        unlock.findViewById(R.id.tapToScan).performClick();
        // The tap-to-scan button starts the scanner for a result. That result is delivered by hand
        // below.
        ShadowActivity.IntentForResult scan = shadowOf(unlock).getNextStartedActivityForResult();
        Activity scanner = Journeys.start(scan.intent);
        // The camera view is the first child of the scanner's content view. Sending it a JSON
        // object with a target acts as a recognised image.
        ArchitectView camera = (ArchitectView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        camera.sendJSONObject(new JSONObject("{\"target\":\"park sign\"}"));
        // Robolectric does not pass results between activities, so the scanner's result is fed
        // back to the unlock screen. The unlock screen then finishes with the group id 2004.
        shadowOf(unlock).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertTrue(unlock.isFinishing());
        assertEquals(2004, shadowOf(unlock).getResultIntent().getIntExtra("TASK_GROUP", 0));

        TaskList.returnResult(main, opened, unlock);
        assertFalse(TaskGroupManager.getTaskGroupByServerId(context, 2004).isLocked());
        TaskList.tapTask(main, 2004, 2108);
        assertEquals(2108, TaskList.opened(main, TaskActivity.class).intent.getIntExtra("TASK", 0));
        QueueDriver.postResults(context);
        assertTrue(QueueDriver.events(context, "unlocked").containsKey(2004));
    }

    private void join() throws Exception {
        context = AppHost.start();
        main = Journeys.joinAsCaptain();
    }

    /** Types the code a character per field, as the fields move the focus on. */
    private static void enter(Activity passcode, String code) {
        // The four entry field ids, in typing order. A code longer than four characters would
        // index past this array.
        int[] fields = {TestingConsts.PASSCODE_ENTRY1_ID, TestingConsts.PASSCODE_ENTRY2_ID, TestingConsts.PASSCODE_ENTRY3_ID,
                TestingConsts.PASSCODE_ENTRY4_ID};
        for (int i = 0; i < code.length(); i++) {
            ((EditText) passcode.findViewById(fields[i])).setText(code.substring(i, i + 1));
        }
        // Idling runs any work the fields posted, so the code has been checked before the caller
        // looks at the result.
        ShadowLooper.idleMainLooper();
    }
}
