/*
 * Plays tasks of the sample game in TaskActivity under Robolectric and checks both the screens
 * each step shows and the points the server records for it. Each test first joins, as captain
 * except in the last test, and opens a task either through the task list or with a direct TASK
 * intent. From then on it drives the activity through the step fragment in R.id.step_container.
 * on() polls that container until the expected step type appears, and tap() and the answer helpers
 * click and idle the main looper so each click's effects run first. Points are checked only after
 * QueueDriver.postResults, through completed events keyed by step id.
 */
package uk.co.ixbeza.app.ui.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import android.os.Environment;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowActivity;
import static org.junit.Assert.assertArrayEquals;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.wikitude.architect.ArchitectView;
import org.json.JSONObject;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.services.QueueDriver;
import uk.co.ixbeza.app.ui.collectables.AwardCollectableFragment;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.ui.navdraweroptions.TaskList;

/** Job 12: tasks of the sample game played in TaskActivity, opened from the task list, results checked on the server. */
@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {
    /**
     * Assigned by open, openFromMap or the captain test before any other use; the queue checks and
     * task-list calls read them.
     */
    private Context context;
    private MainMenuActivity main;

    @Test
    public void quizEveryAnswerTypeRightAfterWrongAndPointsReachTheServer() throws Exception {
        TaskActivity task = open(2002, 2101);
        // Presentation with a picture: the picture zooms, Continue moves on.
        Fragment presentation = on(task, PresentationFragment.class);
        assertTrue(text(presentation).contains("this park is full of trees"));
        // The picture sits in the presentation's first child fragment; getNextStartedActivity both
        // reads and removes the started ContentViewerActivity intent from the shadow's queue.
        tap(presentation.getChildFragmentManager().getFragments().get(0), R.id.imgQuesitonImage);
        assertEquals(ContentViewerActivity.class.getName(), shadowOf(task).getNextStartedActivity().getComponent().getClassName());
        tap(presentation, R.id.btnContinue);

        // Single choice (10 then 5 points): wrong, its feedback, try again, right.
        choose(on(task, QuestionFragment.class), 0);
        Fragment incorrect = on(task, IncorrectFragment.class);
        assertTrue(text(incorrect), text(incorrect).contains("Not quite, look at the leaves."));
        // Confirming the feedback returns to the same QuestionFragment for a second attempt
        // instead of moving to the next step.
        tap(incorrect, R.id.btnConfirm);
        choose(on(task, QuestionFragment.class), 1);
        Fragment correct = on(task, CorrectFragment.class);
        assertTrue(text(correct), text(correct).contains("Well done!"));
        tap(correct, R.id.btnConfirm);

        // Multiple answers: robin and wren.
        tick(on(task, QuestionFragment.class), 0, 2);
        tap(on(task, CorrectFragment.class), R.id.btnConfirm);

        // Free text, exact: a wrong city, then Paris in other case and spacing.
        type(on(task, QuestionFragment.class), "Lyon");
        tap(on(task, IncorrectFragment.class), R.id.btnConfirm);
        // The spaces and capitals are expected not to matter, so this answer must be judged right.
        type(on(task, QuestionFragment.class), " PARIS ");
        tap(on(task, CorrectFragment.class), R.id.btnConfirm);

        // Free text, keyword: one accepted word in a sentence.
        type(on(task, QuestionFragment.class), "a very tall pine");
        tap(on(task, CorrectFragment.class), R.id.btnConfirm);

        // Image choice: the bandstand is the first picture.
        pickImage(on(task, QuestionFragment.class), 0);
        tap(on(task, CorrectFragment.class), R.id.btnConfirm);

        // Points feedback: "Hard" is worth 15.
        choose(on(task, QuestionFragment.class), 2);
        Fragment points = on(task, PointsFeedbackFragment.class);
        assertTrue(text(points), text(points).contains("15"));
        tap(points, R.id.btnConfirm);

        // Feedback step, then the task's collectable, then back to the list.
        Fragment feedback = on(task, FeedbackFragment.class);
        assertTrue(text(feedback).contains("Thanks for taking the quiz!"));
        ((EditText) feedback.requireView().findViewById(R.id.etFeedback)).setText("Lovely trail");
        tap(feedback, R.id.btnContinue);
        tap(on(task, AwardCollectableFragment.class), R.id.btnConfirm);
        assertTrue(task.isFinishing());

        // Queued results reach the server only through postResults; events then maps step id to
        // its completed event, whose step object holds points_won.
        QueueDriver.postResults(context);
        Map<Integer, JsonObject> done = QueueDriver.events(context, "completed");
        // Pairs of step id and points: 3002 gives 5 for a right answer on the second try, 3004
        // likewise 5 after Lyon, 3007 the 15 of Hard, and the presentation 3001 and feedback 3008
        // give nothing.
        int[][] expected = {{3001, 0}, {3002, 5}, {3003, 15}, {3004, 5}, {3005, 10}, {3006, 10}, {3007, 15}, {3008, 0}};
        for (int[] step : expected) {
            assertTrue("step " + step[0] + " not on the server", done.containsKey(step[0]));
            assertEquals("points of step " + step[0], step[1], done.get(step[0]).getAsJsonObject("step").get("points_won").getAsInt());
        }
        // 60 is the sum of the table: 5 + 15 + 5 + 10 + 10 + 15.
        assertEquals(60, QueueDriver.serverPoints(context));
    }

    @Test
    public void wrongAndEmptyAnswersScoreNothing() throws Exception {
        TaskActivity task = open(2002, 2101);
        tap(on(task, PresentationFragment.class), R.id.btnContinue);

        // No option chosen: the button offers a pass, which asks first; "No" keeps the question.
        tap(on(task, QuestionFragment.class), R.id.btnConfirm);
        // Confirming with nothing chosen opens a dialog; the negative button must leave the
        // question in place, which the next tap checks by requiring it shown and enabled.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        tap(on(task, QuestionFragment.class), R.id.btnConfirm);
        // Accepting the pass shows an IncorrectFragment reading Skipped, which is why step 3002
        // scores 0.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        Fragment skipped = on(task, IncorrectFragment.class);
        assertTrue(text(skipped), text(skipped).contains("Skipped"));
        tap(skipped, R.id.btnConfirm);

        // Multiple answers: one right and one wrong is wrong, and it was the only attempt.
        tick(on(task, QuestionFragment.class), 0, 1);
        tap(on(task, IncorrectFragment.class), R.id.btnConfirm);

        // Free text: blanks count as no answer (a pass is offered), then two wrong cities.
        type(on(task, QuestionFragment.class), "   ");
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        type(on(task, QuestionFragment.class), "Lyon");
        tap(on(task, IncorrectFragment.class), R.id.btnConfirm);
        type(on(task, QuestionFragment.class), "Rome");
        tap(on(task, IncorrectFragment.class), R.id.btnConfirm);

        // Keyword: no accepted word; image choice: the fountain.
        type(on(task, QuestionFragment.class), "a birch");
        tap(on(task, IncorrectFragment.class), R.id.btnConfirm);
        pickImage(on(task, QuestionFragment.class), 1);
        tap(on(task, IncorrectFragment.class), R.id.btnConfirm);

        // Points feedback: "Easy" is worth 5.
        choose(on(task, QuestionFragment.class), 0);
        tap(on(task, PointsFeedbackFragment.class), R.id.btnConfirm);
        Fragment feedback = on(task, FeedbackFragment.class);
        assertFalse(feedback.requireView().findViewById(R.id.btnContinue).isEnabled()); // nothing written yet
        ((EditText) feedback.requireView().findViewById(R.id.etFeedback)).setText("Too hard");
        tap(feedback, R.id.btnContinue);
        tap(on(task, AwardCollectableFragment.class), R.id.btnConfirm);

        QueueDriver.postResults(context);
        Map<Integer, JsonObject> done = QueueDriver.events(context, "completed");
        // Steps 3002 to 3006 were skipped or answered wrong, so each must report 0; only step 3007
        // scores, with the 5 of Easy, which is also the server total.
        for (int step = 3002; step <= 3006; step++) {
            assertEquals("points of step " + step, 0, done.get(step).getAsJsonObject("step").get("points_won").getAsInt());
        }
        assertEquals(5, done.get(3007).getAsJsonObject("step").get("points_won").getAsInt());
        assertEquals(5, QueueDriver.serverPoints(context));
    }

    @Test
    public void timedQuestionRunsOut() throws Exception {
        TaskActivity task = openFromMap(2102);
        // The prompt announces the time; OK starts the clock and shows the question with its audio.
        Fragment prompt = on(task, QuestionTimedPromptFragment.class);
        assertTrue(text(prompt), text(prompt).contains("30"));
        tap(prompt, R.id.btnOkay);
        QuestionFragment question = on(task, QuestionFragment.class);
        tap(question.getChildFragmentManager().findFragmentById(R.id.flQuestionMediaContainer), R.id.btnPlayAudio);
        // Idling by 31 seconds moves Robolectric's clock one second past the 30 shown on the
        // prompt, so the timer runs out with no real waiting.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);

        Fragment timeUp = on(task, TimeUpFragment.class);
        assertTrue(text(timeUp), text(timeUp).contains("Three"));
        tap(timeUp, R.id.btnConfirm);
        assertTrue(task.isFinishing());
        QueueDriver.postResults(context);
        // A timed-out question still reports completion for step 3009, with 0 points.
        assertEquals(0, QueueDriver.events(context, "completed").get(3009).getAsJsonObject("step").get("points_won").getAsInt());
    }

    @Test
    public void photoChallengeIsUploadedAndReachesTheServer() throws Exception {
        TaskActivity task = openFromMap(2103);
        shadowOf(task.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChallengeFragment challenge = on(task, ChallengeFragment.class);
        assertFalse(challenge.requireView().findViewById(R.id.btnContinue).isEnabled());
        tap(challenge, R.id.btnBegin);

        // The camera app writes its photo where the app asked, and returns.
        ShadowActivity.IntentForResult camera = shadowOf(task).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // EXTRA_OUTPUT holds the Uri the app wants the photo written to; the test plays the camera
        // and writes there itself.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // (the provider's "external" root is external storage)
        File shot = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        try (OutputStream out = new FileOutputStream(shot)) {
            // A 64 by 48 blue bitmap saved as JPEG at quality 90 gives a non-empty file whose
            // bytes are later compared with the upload.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK is delivered with no data intent, since the photo is already at the output
        // Uri.
        shadowOf(task).receiveResult(camera.intent, Activity.RESULT_OK, null);
        tap(challenge, R.id.btnContinue);

        // The step gives no sharing points, so no sharing is offered: Done hands the file to the upload queue.
        tap(on(task, ChallengeCompleteFragment.class), R.id.btnConfirm);
        assertTrue(task.isFinishing());
        // Files are uploaded before results are posted; step 3010's completed event then carries
        // the s3_key read below.
        QueueDriver.uploadFiles(context);
        QueueDriver.postResults(context);

        String key = QueueDriver.events(context, "completed").get(3010).getAsJsonObject("step").get("s3_key").getAsString();
        // The ixbeza.media system property is the base URL the key is appended to; the fetched
        // body must match the written file byte for byte.
        HttpURLConnection bucket = (HttpURLConnection) new URL(System.getProperty("ixbeza.media") + key).openConnection();
        byte[] uploaded;
        try (InputStream in = bucket.getInputStream()) {
            uploaded = in.readAllBytes();
        }
        assertArrayEquals(Files.readAllBytes(shot.toPath()), uploaded);
    }

    @Test
    public void videoArScanAndMapUnlockSteps() throws Exception {
        // The video challenge's own video plays full screen from the file downloaded at the join.
        TaskActivity video = open(2002, 2104);
        ChallengeFragment challenge = on(video, ChallengeFragment.class);
        tap(challenge.getChildFragmentManager().findFragmentById(R.id.flChallengeMediaContainer), R.id.btnPlayVideo);
        Intent player = shadowOf(video).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The path in VIDEO_FILE must name a file already on disk.
        assertTrue(new File(player.getStringExtra("VIDEO_FILE")).isFile());
        Journeys.start(player);
        tap(challenge, R.id.btnCancel);
        assertTrue(video.isFinishing());

        // AR: Continue waits for the scanner, which returns once the package reports its target.
        shadowOf(video.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // main is still the activity from open(), so the next task is tapped in the same list.
        TaskList.tapTask(main, 2002, 2105);
        TaskActivity ar = (TaskActivity) Journeys.start(TaskList.opened(main, TaskActivity.class).intent);
        ArPresentationFragment presentation = on(ar, ArPresentationFragment.class);
        assertFalse(presentation.requireView().findViewById(R.id.btnContinue).isEnabled());
        tap(presentation, R.id.launch_scanner);
        ShadowActivity.IntentForResult scan = shadowOf(ar).getNextStartedActivityForResult();
        Activity scanner = Journeys.start(scan.intent);
        // The scanner's ArchitectView is taken as the first child of its content view, and a JSON
        // message naming the target statue is fed to it.
        ArchitectView camera = (ArchitectView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        camera.sendJSONObject(new JSONObject("{\"target\":\"statue\"}"));
        assertTrue(scanner.isFinishing());
        // Robolectric does not pass results between activities on its own, so the scanner's result
        // code and intent are handed back to the AR task here.
        shadowOf(ar).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        tap(presentation, R.id.btnContinue);
        assertTrue(ar.isFinishing());

        // Unlock step: "open map" ends the task and the list switches to the unlocked park map.
        TaskList.tapTask(main, 2002, 2106);
        // The IntentForResult is kept so TaskList.returnResult can pass the unlock activity's
        // result back to main.
        ShadowActivity.IntentForResult opened = TaskList.opened(main, TaskActivity.class);
        TaskActivity unlock = (TaskActivity) Journeys.start(opened.intent);
        Fragment unlocked = on(unlock, UnlockFragment.class);
        assertTrue(text(unlocked), text(unlocked).contains("You found the park map!"));
        tap(unlocked, R.id.btnOpenMap);
        assertTrue(unlock.isFinishing());
        TaskList.returnResult(main, opened, unlock);
        // After that result, GameManager's current map must be server id 501.
        assertEquals(Integer.valueOf(501), GameManager.getInstance(context).getCurrentMapServerId());

        QueueDriver.postResults(context);
        Map<Integer, JsonObject> done = QueueDriver.events(context, "completed");
        // The whole map is the failure message, so a missing step shows which events did arrive.
        assertTrue(done.toString(), done.containsKey(3012) && done.containsKey(3013));
    }

    @Test
    public void onlyTheCaptainAnswersWhenTheTaskSaysSo() throws Exception {
        context = AppHost.start();
        main = Journeys.joinAsPlayer(); // joins tribe 1 by its PIN: not its captain
        TaskList.tapTask(main, 2002, 2101);
        TaskActivity task = (TaskActivity) Journeys.start(TaskList.opened(main).intent);
        tap(on(task, PresentationFragment.class), R.id.btnContinue);
        // The options are shown, but a choice counts for nothing: confirming moves on without a score.
        QuestionFragment question = on(task, QuestionFragment.class);
        RadioGroup options = question.requireView().findViewById(R.id.mc_radio_group);
        // The option is clicked directly rather than through choose(), so confirming is a separate
        // tap.
        options.getChildAt(1).performClick();
        tap(question, R.id.btnConfirm);
        // No CorrectFragment or IncorrectFragment comes between: the next question, asking which
        // are birds, is shown straight away.
        assertTrue(text(on(task, QuestionFragment.class)).contains("Which of these are birds?"));
        QueueDriver.postResults(context);
        // Step 3002 still reports completion, but with 0 points, though option 1 was the right
        // answer in the first test.
        assertEquals(0, QueueDriver.events(context, "completed").get(3002).getAsJsonObject("step").get("points_won").getAsInt());
    }

    // ---- helpers

    /** Joins the sample game and taps the task in the list: the TaskActivity that opens. */
    private TaskActivity open(int group, int taskId) throws Exception {
        context = AppHost.start();
        main = Journeys.joinAsCaptain();
        TaskList.tapTask(main, group, taskId);
        Intent intent = TaskList.opened(main, TaskActivity.class).intent;
        // getIntExtra gives 0 when TASK is absent, so a missing extra fails here instead of in a
        // later step.
        assertEquals(taskId, intent.getIntExtra("TASK", 0));
        return (TaskActivity) Journeys.start(intent);
    }

    /** As a tap on the task's pin opens it from the map (MainMenuActivity.presentTask). */
    private TaskActivity openFromMap(int taskId) throws Exception {
        context = AppHost.start();
        main = Journeys.joinAsCaptain();
        // Starts TaskActivity with only the TASK extra, skipping the task list.
        return (TaskActivity) Journeys.start(new Intent(main, TaskActivity.class).putExtra("TASK", taskId));
    }

    /** Waits (up to 10 s) for the task screen to show a step fragment of this type. */
    public static <T extends Fragment> T on(TaskActivity task, Class<T> type) throws Exception {
        // The deadline is wall-clock time: each round idles the main looper and then sleeps 10 ms,
        // so background threads can progress before the container is checked again.
        long end = System.currentTimeMillis() + 10000;
        Fragment shown;
        while (!type.isInstance(shown = task.getSupportFragmentManager().findFragmentById(R.id.step_container))) {
            if (System.currentTimeMillis() > end) {
                // The message names the expected type and the fragment actually shown, plus its
                // screen text when it has a view, to show where the flow went.
                throw new AssertionError("expected " + type.getSimpleName() + ", shown: " + shown
                        + (shown != null && shown.getView() != null ? "\n" + text(shown) : ""));
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return type.cast(shown);
    }

    static String text(Fragment f) {
        return Journeys.texts(f.requireView());
    }

    /** Taps a view of the fragment, which must be on screen and enabled. */
    static void tap(Fragment f, int id) {
        View view = f.requireView().findViewById(id);
        // performClick runs the listener even on a hidden or disabled view, so both are checked
        // first; the message names the view by its resource entry name.
        assertTrue(f.getResources().getResourceEntryName(id) + " is not on screen or not enabled", view.isShown() && view.isEnabled());
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static void choose(QuestionFragment q, int option) {
        RadioGroup group = q.requireView().findViewById(R.id.mc_radio_group);
        group.getChildAt(option).performClick();
        tap(q, R.id.btnConfirm);
    }

    static void tick(QuestionFragment q, int... options) {
        // Each listed child of the answer area is clicked, so several can be ticked before the
        // single confirm.
        LinearLayout area = q.requireView().findViewById(R.id.llAnswerArea);
        for (int option : options) {
            area.getChildAt(option).performClick();
        }
        tap(q, R.id.btnConfirm);
    }

    static void type(QuestionFragment q, String answer) {
        // The free-text field is taken to be the first child of the answer area.
        LinearLayout area = q.requireView().findViewById(R.id.llAnswerArea);
        ((EditText) area.getChildAt(0)).setText(answer);
        tap(q, R.id.btnConfirm);
    }

    static void pickImage(QuestionFragment q, int position) {
        RecyclerView images = q.requireView().findViewById(R.id.imageRecyclerView);
        // getChildAt counts only rows the RecyclerView has laid out, so a position beyond them
        // gives null.
        images.getChildAt(position).performClick();
        tap(q, R.id.btnConfirm);
    }

    static void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }
}
