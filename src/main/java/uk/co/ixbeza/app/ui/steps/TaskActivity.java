/*
 * Runs one task's steps in order inside a single fragment container. Each screen is chosen from
 * the current step's type and from the RESULT string that step fragments pass back through proceed
 * or loadNextStage. checkForAndLoadNextStage moves mCurrentStepIndex forward, hands out locked
 * collectables before going on, and after the last step marks the task group complete, broadcasts
 * the change and finishes. When both the game and the task use live gameplay, local broadcasts
 * from the realtime session drive progression and fill progressedPlayerIds and realtimeResponses,
 * which decide when players may advance and how points are shared. A StepTimer counts down timed
 * steps, and onDestroy releases the stored dialogs, both timers, the shake detector and the
 * receiver.
 */
package uk.co.ixbeza.app.ui.steps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.seismic.ShakeDetector;
import com.wikitude.architect.ArchitectView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Collectable;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.data.network.models.ClientResponse;
import uk.co.ixbeza.app.data.network.models.RealtimeResponse;
import uk.co.ixbeza.app.data.network.models.Result;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.ui.collectables.AwardCollectableFragment;
import uk.co.ixbeza.app.ui.live.LivePromptFragment;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.InGameEvents;
import uk.co.ixbeza.app.utils.StringTranslator;

/**
 * This is the common Activity that displays the questions/fragments for all types of Tasks
 */
public class TaskActivity extends AppCompatActivity implements ShakeDetector.Listener {
    private static final String TAG = "TaskActivity";
    /**
     * Step on screen. It is reloaded through getStepByServerId before most result writes, and it
     * moves forward in checkForAndLoadNextStage and onRestoreInstanceState, always in step with
     * mCurrentStepIndex.
     */
    private Step mCurrentStep;
    private GameManager mGameManager;
    private SharedPreferences prefs;
    /**
     * Read only by onBackPressed. Exit paths that call TaskActivity.super.onBackPressed go past
     * this flag, so dialogs can still leave the task while fragments have turned the back key off.
     */
    private boolean backKeyEnabled = true;

    /**
     * Public so step fragments can set it. While true, a progress event from another player makes
     * progressSubmitted mark the step complete and advance instead of showing feedback.
     * checkForAndLoadNextStage clears it on every advance.
     */
    public boolean shownFeedback = false;
    /**
     * Stops respondToShake from stacking reset dialogs. It is set when the dialog opens and
     * cleared when the dialog is dismissed or its exit button is pressed.
     */
    private boolean shownShake = false;

    /**
     * Non-null only when onCreate found live gameplay on both the current game and the first
     * step's task. Every live-only path checks it for null first, or, like the broadcast branches,
     * checks it together with getCurrentRealtimeTask.
     */
    private RealtimeSessionManager mRealtimeManager = null;

    /**
     * Image view that the posted runnable in onCreate fills with a theme background, or tints with
     * the primary colour when decoding runs out of memory.
     */
    ImageView background;
    RelativeLayout backgroundContainer;
    /** The task currently being viewed */
    public Task mCurrentTask;
    /** Index of the current step within the task */
    private int mCurrentStepIndex = 0;
    /**
     * Shows the countdown as mm:ss. StepTimer.onTick writes it each second, and onFinish sets it
     * to 00:00.
     */
    TextView questionTimer;

    /**
     * Set by liveProgress before the progress call goes out, so a repeat tap or a timer expiry for
     * the same step sends nothing more. loadNextStage clears it for each new stage, and
     * StepTimer.onFinish exits early in live play while it is set.
     */
    public boolean submittedProgressForStep;

    /**
     * Container for the countdown. It is shown when a StepTimer starts, hidden when the timer is
     * cancelled or a points or feedback screen appears, and set to GONE for challenge steps.
     */
    LinearLayout timerControls;


    /**
     * Builds the window, resolves the task from the TASK extra, prepares the realtime manager and
     * the shake detector, registers the live-event receiver, then posts the first stage load and
     * the background image until after layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the window do not finish the activity, so a stray tap cannot drop a
        // player out of a step.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_task);
        // The same preferences file is read later for FILE_PATH and CHALLENGE_FILE_SUBMITTED to
        // tell whether a challenge capture is already waiting to be shown.
        prefs = getSharedPreferences("WG_PREFS", MODE_PRIVATE);
        questionTimer = findViewById(R.id.txtQuestionTimer);
        timerControls = findViewById(R.id.timerControls);

        backgroundContainer = findViewById(R.id.rl_background);
        background = findViewById(R.id.background);

        // Set view width
        CommonUtils.setViewWidth(this, backgroundContainer);

        // Remove the background
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mGameManager = GameManager.getInstance(getApplicationContext());
        // Clears the manager's loading flag now that the task screen has opened.
        mGameManager.isScreenLoading = false;
        // In-game events stay off while a task is open. onDestroy and the final branch of
        // checkForAndLoadNextStage turn them back on.
        InGameEvents.setAllowedToShowEvents(false);

        // -1 means the caller gave no task ID, and the activity closes before any task or step
        // lookup runs.
        final int taskId = getIntent().getIntExtra("TASK", -1);
        if (taskId == -1) {
            finish();
            return;
        }

        // Task
        mCurrentTask = mGameManager.getTaskByServerId(taskId);
        // Current step
        mCurrentStep = mCurrentTask.getSteps().get(mCurrentStepIndex);

        // This check runs after the task and first step were read. Everything below reads the
        // game's live flag, so a missing game ends the activity here.
        if (mGameManager.getCurrentGame() == null) {
            finish();
            return;
        }

        // Live Gameplay
        if (mGameManager.getCurrentGame().getLiveGameplay() && mCurrentStep.getTask().getLiveGameplay()) {
            // This is the only place the realtime manager is assigned. With either live flag off
            // it stays null, and every live helper returns early.
            mRealtimeManager = RealtimeSessionManager.getInstance(getApplicationContext());
        }

        // Tell step we are on first question in group
        final Bundle args = new Bundle();
        args.putInt("STEP", mCurrentStep.getServerId());
        // FIRST_STEP is sent only when the group does not let the player choose among its tasks.
        if (!mCurrentTask.getTaskGroup().getChoiceOfQuestions()) {
            args.putBoolean("FIRST_STEP", true);
        }

        // Tell step we are on last question in Task
        if (mCurrentStepIndex + 1 == mCurrentTask.getSteps().size()) {
            // With a single-step task, index 0 + 1 equals a size of 1, so the first step is also
            // flagged as the last.
            args.putBoolean("LAST_STEP", true);
        }

        // Set up shake detection
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // hearShake is called back from the detector's sensor listening. The detector is stopped
        // in onDestroy.
        shakeDetector = new ShakeDetector(this);
        shakeDetector.start(sensorManager);

        // These run before any stage fragment has been added to the container, so
        // fragment-specific refreshes find nothing to update.
        updateLivePlayerList();
        refreshLiveView();

        boolean live = mGameManager.getCurrentGame().getLiveGameplay() && mCurrentStep.getTask().getLiveGameplay();
        if (live) {
            // The live flag makes the first loadNextStage call show LivePromptFragment instead of
            // the step itself, when shouldApplyLiveGameplayScreen also agrees.
            args.putBoolean("showLive", true);
        }

        // Handles realtime session broadcasts by action. Most branches return unless a realtime
        // task is active, and each event carrying a liveTaskId is ignored unless it matches this
        // task's server ID.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without an action are ignored.
                if (intent.getAction() != null) {
                    Log.d("WG", "RECEIVED: " + intent.getAction());
                    if (intent.getAction().equals("uk.co.ixbeza.app.SESSION_STATUS")) {
                        // Session status changes need no handling here
                    } else if (intent.getAction().equals("uk.co.ixbeza.app.CONNECTION_STATUS")) {
                        // Connection changes matter only during an active live task.
                        if (mRealtimeManager == null || mRealtimeManager.getCurrentRealtimeTask() == null) {
                            return;
                        }
                        // Connection status changed
                        if (mRealtimeManager.getConnectionStatus() == RealtimeSessionManager.ConnectionStatus.Reconnecting) {
                            // If alert dialog not showing
                            if (connectingAlertDialog == null || !connectingAlertDialog.isShowing()) {
                                // Show connecting alert dialog
                                connectingAlertDialog = new AlertDialog.Builder(TaskActivity.this)
                                        .setTitle(StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.error_poor_internet_title, "error_poor_internet_title", (Object[]) null))
                                        .setMessage(StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.error_poor_internet_resolution_2, "error_poor_internet_resolution_2", (Object[]) null))
                                        .setNegativeButton(StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.button_cancel, "button_cancel", (Object[]) null), null)
                                        .setPositiveButton(StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.live_gameplay_error_stuck_exit, "live_gameplay_error_stuck_exit", (Object[]) null), new DialogInterface.OnClickListener() {
                                            // The exit button leaves the realtime task and calls
                                            // the superclass back handler, so it works even when
                                            // backKeyEnabled is false.
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                if (mRealtimeManager != null) {
                                                    mRealtimeManager.leaveTask(TaskActivity.this, mCurrentTask);
                                                }
                                                TaskActivity.super.onBackPressed();
                                            }
                                        })
                                        .create();
                                // The dialog cannot be cancelled by tapping outside. A later
                                // Connected broadcast closes it, and the null-or-not-showing check
                                // above stops repeated Reconnecting broadcasts from opening a
                                // second one.
                                connectingAlertDialog.setCancelable(false);
                                connectingAlertDialog.show();
                            }
                        } else if (mRealtimeManager.getConnectionStatus() == RealtimeSessionManager.ConnectionStatus.Connected) {
                            // Connected, clear connecting alert dialog
                            if (connectingAlertDialog != null) {
                                connectingAlertDialog.dismiss();
                            }
                        }
                    } else if (intent.getAction().equals("uk.co.ixbeza.app.RECEIVED_JOIN_EVENT_FOR_UNKNOWN_PLAYER")) {
                        if (mRealtimeManager == null || mRealtimeManager.getCurrentRealtimeTask() == null) {
                            return;
                        }
                        // Defaults to 0 when the extra is absent, which then matches only a task
                        // whose server ID is 0.
                        int liveTaskId = intent.getIntExtra("liveTaskId", 0);
                        if (liveTaskId == mCurrentTask.getServerId()) {
                            // Raised when the session reports a join by a player this device does
                            // not know. The only way out is to leave the live task and go back.
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(TaskActivity.this);
                            alertDialog.setTitle(StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.live_gameplay_error_detected_new_joined_title, "live_gameplay_error_detected_new_joined_title", (Object[]) null));
                            alertDialog.setMessage(StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.live_gameplay_error_detected_new_joined_message, "live_gameplay_error_detected_new_joined_message", (Object[]) null));
                            alertDialog.setPositiveButton(StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.button_ok, "button_ok", (Object[]) null), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (mRealtimeManager != null) {
                                        mRealtimeManager.leaveTask(TaskActivity.this, mCurrentTask);
                                    }
                                    // Exit back to map
                                    TaskActivity.super.onBackPressed();
                                }
                            });
                            // Not cancellable, so OK is the only way to close it, and that leaves
                            // the task.
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        }
                    } else if (intent.getAction().equals("uk.co.ixbeza.app.RECEIVED_JOIN_EVENT")) {
                        if (mRealtimeManager == null || mRealtimeManager.getCurrentRealtimeTask() == null) {
                            return;
                        }
                        int liveTaskId = intent.getIntExtra("liveTaskId", 0);
                        if (liveTaskId == mCurrentTask.getServerId()) {
                            // Join event received
                            // Update player list
                            updateLivePlayerList();

                            // Only the host checks whether everyone has joined, so a single device
                            // drives the move off the live prompt.
                            Player currentPlayer = mGameManager.getCurrentPlayer();
                            if (mCurrentTask.isHost(currentPlayer, mRealtimeManager)) {
                                checkToProceed();
                            }
                        }
                    } else if (intent.getAction().equals("uk.co.ixbeza.app.RECEIVED_HOST_REASSIGN_EVENT")) {
                        if (mRealtimeManager == null || mRealtimeManager.getCurrentRealtimeTask() == null) {
                            return;
                        }
                        int liveTaskId = intent.getIntExtra("liveTaskId", 0);
                        int playerId = intent.getIntExtra("playerId", 0);
                        if (liveTaskId == mCurrentTask.getServerId()) {
                            // Host reassign event received
                            // Update player list
                            updateLivePlayerList();

                            // Clears the realtime manager's own timer before the local five-second
                            // handover countdown starts.
                            mRealtimeManager.clearTimer();

                            // The new host is looked up locally by the playerId extra. Its server
                            // ID is compared with the current player's to choose the message
                            // wording.
                            Player player = PlayerManager.getPlayerByServerId(context, playerId);

                            Player currentPlayer = mGameManager.getCurrentPlayer();
                            // New host detected, create a countdown to switch
                            if (!player.getServerId().equals(currentPlayer.getServerId())) {
                                // The prefix names the new host, or says it is this player, and is
                                // reused on every countdown tick.
                                hostPrefixString = StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.live_gameplay_host_is, "live_gameplay_host_is", player.getName());
                            } else {
                                hostPrefixString = StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.live_gameplay_host_is_you, "live_gameplay_host_is_you", (Object[]) null);

                            }

                            // Closing any earlier dialog and countdown means a second reassignment
                            // within five seconds restarts the countdown instead of running two at
                            // once.
                            if (hostAlertDialog != null) {
                                hostAlertDialog.dismiss();
                            }
                            if (hostAlertTimer != null) {
                                hostAlertTimer.cancel();
                            }
                            hostAlertDialog = new AlertDialog.Builder(TaskActivity.this).create();
                            hostAlertDialog.setTitle(StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.live_gameplay_host_title, "live_gameplay_host_title", (Object[]) null));
                            hostAlertDialog.setMessage(hostPrefixString + "\n\n" + StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.live_gameplay_host_starting_in, "live_gameplay_host_starting_in", 5));
                            hostAlertDialog.setCancelable(false);
                            hostAlertDialog.show();

                            // Five seconds with one-second ticks. Integer division truncates, so a
                            // tick with 3,400 ms left shows 3, and a tick under 1,000 ms shows the
                            // starting-now text.
                            hostAlertTimer = new CountDownTimer(5000, 1000) {
                                public void onTick(long millisUntilFinished) {
                                    long seconds = millisUntilFinished / 1000;
                                    if (seconds == 0) {
                                        hostAlertDialog.setMessage(hostPrefixString + "\n\n" + StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.live_gameplay_host_starting_now, "live_gameplay_host_starting_now", (Object[]) null));
                                    } else {
                                        hostAlertDialog.setMessage(hostPrefixString + "\n\n" + StringTranslator.getInstance(TaskActivity.this).localizedStringForKey(R.string.live_gameplay_host_starting_in, "live_gameplay_host_starting_in", seconds));
                                    }
                                }

                                public void onFinish() {
                                    if (hostAlertDialog != null) {
                                        hostAlertDialog.dismiss();
                                    }
                                    // When the countdown ends, the flow continues from the current
                                    // step without the step-completion override.
                                    checkForAndLoadNextStage(false);
                                }
                            };
                            hostAlertTimer.start();
                        }
                    } else if (intent.getAction().equals("uk.co.ixbeza.app.RECEIVED_PROGRESS_EVENT")) {
                        if (mRealtimeManager == null || mRealtimeManager.getCurrentRealtimeTask() == null) {
                            return;
                        }
                        // Progress event received
                        // Check response is for this task
                        RealtimeResponse response = intent.getParcelableExtra("response");
                        // The step is resolved from the response so that progress for other tasks
                        // in the same session is ignored.
                        Step step = mGameManager.getStepByServerId(response.getStepId());
                        if (step.getTask().getServerId() == mCurrentTask.getServerId()) {

                            progressSubmitted(response);
                        }
                    } else if (intent.getAction().equals("uk.co.ixbeza.app.RECEIVED_RESPONSE_EVENT")) {
                        if (mRealtimeManager == null || mRealtimeManager.getCurrentRealtimeTask() == null) {
                            return;
                        }
                        // Response event received
                        // Check response is for this task
                        RealtimeResponse response = intent.getParcelableExtra("response");
                        Step step = mGameManager.getStepByServerId(response.getStepId());
                        if (step.getTask().getServerId() == mCurrentTask.getServerId()) {
                            // The response is stored first, so that later progressFeedback calls
                            // see it when sharing points or taking over the host's result. Then
                            // the name label on the screen is updated.
                            safeAddResponse(response);

                            answerSubmitted(response);
                        }
                    } else if (intent.getAction().equals("uk.co.ixbeza.app.HOST_LEFT_EVENT")) {
                        // Unlike the branches above, there is no realtime check here. hostLeft
                        // uses the realtime manager only behind its own null check.
                        int liveTaskId = intent.getIntExtra("liveTaskId", 0);
                        if (liveTaskId == mCurrentTask.getServerId()) {
                            hostLeft();
                        }
                    } else if (intent.getAction().equals("uk.co.ixbeza.app.EXPIRED_EVENT")) {
                        int liveTaskId = intent.getIntExtra("liveTaskId", 0);
                        // An expired live task exits straight back through the superclass handler,
                        // without leaving the realtime task or showing a dialog.
                        if (liveTaskId == mCurrentTask.getServerId()) {
                            // Exit back to map
                            TaskActivity.super.onBackPressed();
                        }
                    }
                }
            }
        };

        // Register to receive messages.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("uk.co.ixbeza.app.SESSION_STATUS");
        intentFilter.addAction("uk.co.ixbeza.app.CONNECTION_STATUS");
        intentFilter.addAction("uk.co.ixbeza.app.RECEIVED_JOIN_EVENT_FOR_UNKNOWN_PLAYER");
        intentFilter.addAction("uk.co.ixbeza.app.RECEIVED_JOIN_EVENT");
        intentFilter.addAction("uk.co.ixbeza.app.RECEIVED_HOST_REASSIGN_EVENT");
        intentFilter.addAction("uk.co.ixbeza.app.RECEIVED_PROGRESS_EVENT");
        intentFilter.addAction("uk.co.ixbeza.app.RECEIVED_RESPONSE_EVENT");
        intentFilter.addAction("uk.co.ixbeza.app.HOST_LEFT_EVENT");
        intentFilter.addAction("uk.co.ixbeza.app.EXPIRED_EVENT");
        // Registered with LocalBroadcastManager, so only broadcasts from inside the app arrive.
        // The matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);

        // Post so the view is laid out before the stage and background load
        backgroundContainer.post(new Runnable() {
            @Override
            public void run() {
                // args has no RESULT, so loadNextStage takes its default branch, or shows the live
                // prompt when showLive is set.
                loadNextStage(args);

                // Set background. Use try catch to catch out of memory errors. If error, use primary colour.
                boolean showLive = mGameManager.getCurrentGame().getLiveGameplay() && mCurrentStep.getTask().getLiveGameplay();
                // Live host-driven tasks and non-live tasks use the secondary background, while
                // live tasks in automatic mode use the secondary alternative. With no image
                // configured, the view keeps its layout default.
                if (showLive) {
                    if (mCurrentStep.getTask().isHostDriven()) {
                        if (mGameManager.currentTheme.getSecondaryBackground() != null) {
                            try {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPurgeable = true;
                                // Theme images are read from the themes folder under the app's
                                // external cache directory, named by the asset's storage key.
                                Bitmap bm = BitmapFactory.decodeFile(getExternalCacheDir().getAbsolutePath() + "/themes/" + mGameManager.currentTheme.getSecondaryBackground().getS3Key(), options);
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bm);
                                bitmapDrawable.setGravity(Gravity.FILL);
                                background.setImageDrawable(bitmapDrawable);
                            } catch (OutOfMemoryError e) {
                                // Running out of memory while decoding falls back to a flat fill
                                // in the theme's primary colour, parsed from its colour string.
                                background.setBackgroundColor(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()));
                                Log.d(TAG, "Out of memory when decoding secondary background");
                            }
                        }
                    } else {
                        if (mGameManager.currentTheme.getSecondaryAlternativeBackground() != null) {
                            try {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPurgeable = true;
                                Bitmap bm = BitmapFactory.decodeFile(getExternalCacheDir().getAbsolutePath() + "/themes/" + mGameManager.currentTheme.getSecondaryAlternativeBackground().getS3Key(), options);
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bm);
                                bitmapDrawable.setGravity(Gravity.FILL);
                                background.setImageDrawable(bitmapDrawable);
                            } catch (OutOfMemoryError e) {
                                background.setBackgroundColor(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()));
                                Log.d(TAG, "Out of memory when decoding secondary background");
                            }
                        }
                    }
                } else {
                    if (mGameManager.currentTheme.getSecondaryBackground() != null) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPurgeable = true;
                            Bitmap bm = BitmapFactory.decodeFile(getExternalCacheDir().getAbsolutePath() + "/themes/" + mGameManager.currentTheme.getSecondaryBackground().getS3Key(), options);
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bm);
                            bitmapDrawable.setGravity(Gravity.FILL);
                            background.setImageDrawable(bitmapDrawable);
                        } catch (OutOfMemoryError e) {
                            background.setBackgroundColor(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()));
                            Log.d(TAG, "Out of memory when decoding secondary background");
                        }
                    }
                }
            }
        });
    }

    /**
     * Created and started in onCreate and stopped in onDestroy.
     */
    private ShakeDetector shakeDetector;

    /**
     * Five-second handover countdown from the host-reassign broadcast. It is cancelled and
     * replaced on each new reassignment and in onDestroy.
     */
    public CountDownTimer hostAlertTimer;
    public AlertDialog hostAlertDialog;
    /**
     * Shared between the reassign handler and the countdown's ticks, so each tick rebuilds the
     * same heading above the changing seconds line.
     */
    private String hostPrefixString;
    /**
     * Stored so onDestroy can close it if the activity ends while the dialog is open.
     */
    private AlertDialog hostLeftAlertDialog;

    public AlertDialog connectingAlertDialog;
    /**
     * Kept so onDestroy can dismiss it. shownShake tracks whether it is open.
     */
    private AlertDialog shakeAlertDialog;

    /**
     * The device has been shaken by the user, request a reset
     */
    private void respondToShake() {
        // Shaking does nothing unless the task itself is live. The game's live flag is not checked
        // here.
        boolean live = mCurrentTask.getLiveGameplay();
        if (!live) {
            return;
        }

        if (!shownShake) {
            shownShake = true;
            shakeAlertDialog = new AlertDialog.Builder(this)
                    .setTitle(StringTranslator.getInstance(this).localizedStringForKey(R.string.live_gameplay_error_stuck_title, "live_gameplay_error_stuck_title", (Object[]) null))
                    .setMessage(StringTranslator.getInstance(this).localizedStringForKey(R.string.live_gameplay_error_stuck_reset_message, "live_gameplay_error_stuck_reset_message", (Object[]) null))
                    .setNegativeButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_cancel, "button_cancel", (Object[]) null), null)
                    .setPositiveButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.live_gameplay_error_stuck_exit, "live_gameplay_error_stuck_exit", (Object[]) null), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Exiting clears the flag before finish, so a new activity instance
                            // starts with its own fresh state anyway.
                            shownShake = false;
                            if (mRealtimeManager != null) {
                                // Clear task, stop, start
                                mRealtimeManager.clearTask();
                                mRealtimeManager.stop();
                                mRealtimeManager.join(TaskActivity.this, mGameManager.getCurrentPlayer());
                            }
                            finish();
                        }
                    })
                    .create();
            shakeAlertDialog
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Fires for both cancel and exit, so a later shake can open the dialog again.
                    shownShake = false;
                }
            });
            shakeAlertDialog.show();
        }
    }

    /**
     * Load the LivePromptFragment into the centre of the view
     */
    void loadLivePrompt(Bundle bundle) {
        // Each load* helper replaces whatever is in step_container and adds no back-stack entry,
        // so back leaves the activity instead of stepping through earlier screens.
        Fragment fragment = new LivePromptFragment();
        fragment.setArguments(bundle);
        // commitAllowingStateLoss lets this run even after the activity's state was saved, for
        // example from a broadcast while in the background. The transaction is then not kept
        // across a restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.step_container, fragment)
                .disallowAddToBackStack().commitAllowingStateLoss();
    }

    /**
     * Load the QuestionTimedPromptFragment into the centre of the view
     * @param timeLimit the size of the timer
     * @param bundle further state
     */
    void loadTimedPrompt(int timeLimit, Bundle bundle) {
        Fragment fragment = new QuestionTimedPromptFragment();

        // Writes into the caller's bundle, so the time limit in seconds and the step ID reach the
        // fragment along with any flags the caller set.
        bundle.putInt("QUESTION_TIME", timeLimit);
        // The step is read from the list at the current index, which is the same step as
        // mCurrentStep whenever both were set together.
        bundle.putInt("STEP", mCurrentTask.getSteps().get(mCurrentStepIndex).getServerId());
        fragment.setArguments(bundle);


        getSupportFragmentManager().beginTransaction().disallowAddToBackStack()
                .replace(R.id.step_container, fragment).commitAllowingStateLoss();
    }

    /**
     * Load the question prompt into the centre of the view using
     * {@link uk.co.ixbeza.app.ui.steps.QuestionFragment}
     * @param args the state for the fragment
     */
    void loadQuestion(Bundle args) {
        QuestionFragment questionFragment = new QuestionFragment();
        questionFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.step_container, questionFragment)
                .disallowAddToBackStack().commitAllowingStateLoss();
    }

    /**
     * Load the correct answer prompt into the centre of the view using
     * {@link CorrectFragment}
     * @param bundle the state for the fragment
     */
    void loadCorrect(Bundle bundle) {
        CorrectFragment fragment = new CorrectFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.step_container, fragment)
                .disallowAddToBackStack().commitAllowingStateLoss();
    }

    /**
     * Load the incorrect answer prompt into the centre of the view using
     * {@link IncorrectFragment}
     * @param bundle state for the fragment
     */
    void loadIncorrect(Bundle bundle) {
        IncorrectFragment fragment = new IncorrectFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.step_container, fragment)
                .disallowAddToBackStack().commitAllowingStateLoss();
    }

    /**
     * Load the points feedback prompt into the centre of the view using
     * {@link PointsFeedbackFragment}
     * @param bundle the state for the fragment
     */
    void loadPointsFeedback(Bundle bundle) {
        PointsFeedbackFragment fragment = new PointsFeedbackFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.step_container, fragment)
                .disallowAddToBackStack().commitAllowingStateLoss();
    }

    /**
     * Load the challenge prompt into the centre of the view using
     * {@link ChallengeFragment}
     * @param bundle the state for the fragment
     */
    void loadChallenge(Bundle bundle) {
        Fragment fragment = new ChallengeFragment();
        // If a ChallengeFragment is already showing, nothing is replaced and the given bundle is
        // ignored, so the screen in place keeps its state.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.step_container);
        if (!(currentFragment instanceof ChallengeFragment)) {
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.step_container, fragment)
                    .disallowAddToBackStack().commitAllowingStateLoss();
        }
    }

    /**
     * Load the challenge completion prompt into the centre of the view using
     * {@link ChallengeCompleteFragment}
     * @param bundle state for the fragment
     */
    void loadChallengeComplete(Bundle bundle) {
        Fragment fragment = new ChallengeCompleteFragment();
        // The step ID is written into the caller's bundle, overwriting any STEP value already
        // there.
        bundle.putInt("STEP", mCurrentStep.getServerId());
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.step_container, fragment)
                .disallowAddToBackStack().commitAllowingStateLoss();
    }

    /**
     * Load the presentation prompt into the centre of the view using
     * {@link PresentationFragment}
     * @param bundle state for the fragment
     */
    void loadPresentation(Bundle bundle) {
        Fragment fragment = new PresentationFragment();
        // Same pattern as loadChallengeComplete: the caller's bundle gets the current step ID
        // before being handed to the fragment.
        bundle.putInt("STEP", mCurrentStep.getServerId());
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.step_container, fragment)
                .disallowAddToBackStack().commitAllowingStateLoss();
    }

    /**
     * Load the feedback prompt into the centre of the view using
     * {@link FeedbackFragment}
     * @param bundle state for the fragment
     */
    void loadFeedback(Bundle bundle) {
        Fragment fragment = new FeedbackFragment();
        bundle.putInt("STEP", mCurrentStep.getServerId());
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.step_container, fragment)
                .disallowAddToBackStack().commit();
    }

    /**
     * Load the ar prompt into the centre of the view using
     * {@link ArPresentationFragment}
     * @param bundle state for the fragment
     */
    void loadArChallenge(Bundle bundle) {
        Fragment fragment = new ArPresentationFragment();
        bundle.putInt("STEP", mCurrentStep.getServerId());
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.step_container, fragment)
                .disallowAddToBackStack().commit();
    }

    /**
     * Load the location unlock prompt into the centre of the view using
     * {@link UnlockFragment}
     * @param bundle state for the fragment
     */
    void loadUnlock(Bundle bundle) {
        Fragment fragment = new UnlockFragment();
        bundle.putInt("STEP", mCurrentStep.getServerId());
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.step_container, fragment)
                .disallowAddToBackStack().commit();
    }

    /**
     * Load the time-up prompt into the centre of the view using
     * {@link TimeUpFragment}
     */
    void loadTimeUp() {
        // Logs the step ID each time the time-up screen is built.
        Log.i("TActivity loadTimeUp()",Integer.toString(mCurrentStep.getServerId()));
        Bundle bundle = new Bundle();
        Fragment fragment = new TimeUpFragment();
        // Uses the key constant that TimeUpFragment declares, rather than the STEP key the other
        // loaders use.
        bundle.putInt(TimeUpFragment.STEP_SERVER_ID, mCurrentStep.getServerId());
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.step_container, fragment)
                .disallowAddToBackStack().commitAllowingStateLoss();
    }

    /**
     * Live progress has been triggered, progress the step
     * @param bundle state to pass to the next fragment
     */
    public void liveProgress(Bundle bundle) {
        // Called when a player advances a live step. It sends progress to the session, records the
        // local player as progressed, refreshes a showing challenge screen, and moves to the next
        // stage once no one else is awaited.
        Player currentPlayer = mGameManager.getCurrentPlayer();
        if (mRealtimeManager == null || mRealtimeManager.getCurrentRealtimeTask() != null) {
            if (mRealtimeManager == null || mRealtimeManager.getCurrentRealtimeTask() == null || mRealtimeManager.getCurrentRealtimeTask().getTask() != null) {
                // In automatic mode any player may submit progress. In host-driven mode only the
                // host does, and other players wait for the host's progress broadcast.
                if (!mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() || (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() && mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(currentPlayer, mRealtimeManager))) {
                    /* Check step has not been submitted yet */
                    if (!submittedProgressForStep) {
                        // Set before the network call so a second call for this step, such as a
                        // double tap or a timer expiry, is ignored until loadNextStage clears it.
                        submittedProgressForStep = true;
                        mRealtimeManager.progressStep(TaskActivity.this, mCurrentStep, false);
                        // Builds a local echo of this player's progress so the same bookkeeping
                        // runs as for a received event: the player is added to progressedPlayerIds
                        // and the submit button is refreshed.
                        RealtimeResponse response = new RealtimeResponse();
                        response.setPlayerId(currentPlayer.getServerId());
                        response.setStepId(mCurrentStep.getServerId());
                        progressSubmitted(response);

                        if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof ChallengeFragment) {
                            ChallengeFragment challengeFragment = (ChallengeFragment) getSupportFragmentManager().findFragmentById(R.id.step_container);
                            if (challengeFragment != null) {
                                // An existing ChallengeFragment is told to show the submitted
                                // answer with the same bundle that goes on to loadNextStage.
                                challengeFragment.updateAnswerView(bundle);
                            } else {
                                challengeFragment = new ChallengeFragment();
                                bundle.putString("FRAGMENT_ACTION", "update_live_answer_view");
                                challengeFragment.setArguments(bundle);
                                getSupportFragmentManager().beginTransaction().replace(R.id.step_container, challengeFragment).disallowAddToBackStack().commit();
                            }
                        }

                        // In host-driven tasks isWaitingForOtherPlayers returns false, so the host
                        // advances at once. In automatic mode the stage changes only after every
                        // player in the session has progressed.
                        if (!isWaitingForOtherPlayers()) {
                            loadNextStage(bundle);
                        }
                    }

                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }


    /**
     * Proceed to the next step in line
     * @param bundle state to pass to the next fragment
     */
    public void proceed(Bundle bundle) {
        // Live gameplay
        boolean live = forceLiveProgression();
        // Live tasks go through the realtime progression in liveProgress, and others go straight
        // to loadNextStage with the fragment's result.
        if (live) {
            liveProgress(bundle);
        } else {
            loadNextStage(bundle);
        }
    }

    /**
     * Check if there are further steps to this task, if there are redirect them there, otherwise, return them to the map.
     */
    public void checkForAndLoadNextStage(boolean ignoreStepCompletion) {
        // The timer belongs to the step being left, so it is stopped and its controls hidden
        // before anything else happens.
        if (timer != null) {
            timer.cancel();
            timerControls.setVisibility(View.INVISIBLE);
            timer = null;
        }
        // Locked step collectables are handed out first and this call returns. checkCollectables
        // calls back into this method with false once its queue is empty.
        if (shouldAwardStepCollectables(mCurrentStep)) {
            ArrayList<Collectable> collectables = mCurrentStep.lockedCollectablesToAward(this);
            awardCollectables(collectables);
            return;
        }
        // True only for live play on the first step of one of the five live-screen step types.
        boolean live = shouldApplyLiveGameplayScreen();

        // Increment to next step unless the live prompt is still showing
        if (!live || !isShowingLivePrompt()) {
            // While the live prompt is still on screen for the first step, the index stays put so
            // the real first step loads next. Otherwise, with three steps, index 0 becomes 1 and
            // then 2, and a move from 2 to 3 reaches the end-of-task branch.
            mCurrentStepIndex++;
        }
        // Feedback is per step, so it is cleared before the next one starts.
        shownFeedback = false;
        if (mCurrentStepIndex < mCurrentTask.getSteps().size()) {
            // Load next step when user returns
            final Bundle args = new Bundle();
            args.putInt("STEP", mCurrentStep.getServerId());
            // Example with three steps: after moving to index 2, 2 + 1 == 3, so the step being
            // loaded is flagged as the last.
            if (mCurrentStepIndex + 1 == mCurrentTask.getSteps().size()) {
                Log.i(TAG, "isLastStep = true");
                args.putBoolean("LAST_STEP", true);
            }

            // mCurrentStep is moved only after the index check, so the index and the step never
            // point past the list.
            mCurrentStep = mCurrentTask.getSteps().get(mCurrentStepIndex);

            loadNextStage(args);
        } else {
            // In live play a normal end of the task first goes through progressFeedback with
            // STEP_COMPLETE. That marks the step complete and calls back here with true, which
            // skips this branch.
            boolean enforceLiveGameplay = forceLiveProgression();
            if (enforceLiveGameplay && !ignoreStepCompletion) {
                // We haven't completed the step, and we're doing live gameplay
                Bundle args = new Bundle();
                args.putString("RESULT", "STEP_COMPLETE");
                progressFeedback(args);
            } else {
                // Completed last step from task, now check task group
                TaskGroup taskGroup = mCurrentTask.getTaskGroup();
                // The group-completion rule below is the same one that
                // shouldAwardTaskGroupCollectables uses.
                boolean allTasksComplete = false;

                // With a choice of tasks, one completed step anywhere in the group counts as done.
                // The break only leaves the inner loop, and later tasks cannot turn the flag back
                // to false.
                if(taskGroup.getChoiceOfQuestions()) {
                    for (Task task : taskGroup.getTasks()) {
                        for (Step step : task.getSteps()) {
                            if (step.isCompleted()) {
                                allTasksComplete = true;
                                break;
                            }
                        }
                    }
                } else if (taskGroup.getTasks() != null && taskGroup.getTasks().size() > 0) {
                    // Without a choice, every task's last step must be complete. For example, with
                    // two tasks where only the first has its last step done, the result is false.
                    allTasksComplete = true;

                    for (Task task : taskGroup.getTasks()) {
                        int taskSize = task.getSteps().size();
                        Step lastStep = task.getSteps().get(taskSize - 1);
                        if (!lastStep.isCompleted()) {
                            allTasksComplete = false;
                        }
                    }
                } else {
                    // A group whose task list is null or empty counts as complete.
                    allTasksComplete = true;
                }

                // Task collectables take precedence over group collectables, and either one delays
                // the group update and finish until the award queue empties and this method runs
                // again.
                if (shouldAwardTaskCollectables(mCurrentTask)) {
                    awardCollectables(mCurrentTask.lockedCollectablesToAward(this));
                } else if (shouldAwardTaskGroupCollectables(taskGroup)) {
                    awardCollectables(taskGroup.lockedCollectablesToAward(this));
                } else {
                    if (allTasksComplete) {
                        // The group is saved as complete through GameManager before listeners hear
                        // about it through the broadcast below.
                        taskGroup.setComplete(true);
                        mGameManager.updateTaskGroup(taskGroup);
                        if (taskGroup.isVisibilityCriteriaEndOfGame() == null || taskGroup.isVisibilityCriteriaEndOfGame() == false) {
                            // Groups flagged as end-of-game content do not trigger the
                            // all-tasks-completed check. A null flag is treated the same as false.
                            displayFinishedMessageIfRequired();
                        }
                    }

                    // Leaves the live session's task, then clears the session's current task
                    // through the shared singleton.
                    if (mRealtimeManager != null) {
                        mRealtimeManager.leaveTask(this, mCurrentTask);
                        RealtimeSessionManager.getInstance(this).clearTask();
                    }

                    // Other screens listening locally refresh their task-group state from this
                    // broadcast.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("uk.co.ixbeza.app.TASK_GROUP_UPDATE"));

                    // Events were turned off in onCreate, so they are allowed again before
                    // returning to the map.
                    InGameEvents.setAllowedToShowEvents(true);
                    // Return back to map after completing tasks
                    finish();
                }
            }
        }
    }

    /**
     * Load the next stage for the current step based on the result in the bundle
     * @param bundle state to pass to the next fragment
     */
    public void loadNextStage(Bundle bundle) {
        // Builds the arguments for the next fragment from scratch. Only FIRST_STEP and LAST_STEP
        // carry over, plus whatever a branch adds.
        Bundle args = new Bundle();
        // Logs the incoming result, or an empty string when none was given.
        Log.i(TAG, bundle.getString("RESULT", ""));

        args.putBoolean("FIRST_STEP", bundle.getBoolean("FIRST_STEP", false));

        // If last step
        if (mCurrentStepIndex + 1 == mCurrentTask.getSteps().size()) {
            args.putBoolean("LAST_STEP", true);
        }

        // FILEPATH for when we return from taking picture on challenge fragment
        String filePath = prefs.getString("FILE_PATH", "");

        // Dismiss keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden only when a view has focus and the input service is
        // available.
        if (getCurrentFocus() != null && imm != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Reset progression
        progressedPlayerIds = new ArrayList<>();
        // Every new stage starts with no players marked as progressed and no progress sent for
        // this device.
        submittedProgressForStep = false;

        boolean live = shouldApplyLiveGameplayScreen();


        // If first step
        if (live && bundle.getBoolean("showLive")) {
            // The flag is cleared in the caller's bundle, so if the same bundle comes back the
            // step itself loads instead of the prompt.
            bundle.putBoolean("showLive", false);
            args.putInt("STEP", mCurrentStep.getServerId());
            loadLivePrompt(args);
            return;
        }

        // RESULT is set by the fragment that just finished. An absent key reads as an empty string
        // and falls to the default branch, which loads a step by its type.
        switch (bundle.getString("RESULT", "")) {
            // In live play every scored result goes to progressFeedback, which works out points
            // across players. The local scoring below runs only in single-player play.
            case "QUESTION_POINTS_FEEDBACK":
                if (forceLiveProgression()) {
                    progressFeedback(bundle);
                    return;
                } else {
                    // The step is reloaded from GameManager so the points and attempts written
                    // below start from its stored values.
                    mCurrentStep = mGameManager.getStepByServerId(mCurrentStep.getServerId());

                    // update points for step
                    mCurrentStep.assignPointsFeedback();
                    // Add points to the team
                    PlayerManager.addPointsToCurrentTeam(this, mCurrentStep.getAwardedPoints());

                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    // Hidden whether or not a timer was running, since the points screen has no
                    // countdown.
                    timerControls.setVisibility(View.INVISIBLE);

                    mGameManager.updateStep(mCurrentStep);

                    // POINTS and POINTS_TO_SHOW carry the same value on this path.
                    // progressFeedback can pass a different shown value in live play.
                    args.putInt("STEP", mCurrentStep.getServerId());
                    args.putInt("POINTS", mCurrentStep.getAwardedPoints());
                    args.putInt("POINTS_TO_SHOW", mCurrentStep.getAwardedPoints());
                    loadPointsFeedback(args);
                    break;
                }
            case "TIME_UP":
                // A non-live StepTimer expiry sends TIME_UP through the question fragment, which
                // arrives here and shows the time-up screen.
                loadTimeUp();
                break;
            case "QUESTION_CORRECT":
                if (forceLiveProgression()) {
                    progressFeedback(bundle);
                    return;
                } else {
                    mCurrentStep = mGameManager.getStepByServerId(mCurrentStep.getServerId());

                    // update points for step
                    mCurrentStep.answeredCorrectly();
                    // Add points to the team
                    PlayerManager.addPointsToCurrentTeam(this, mCurrentStep.getAwardedPoints());

                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    timerControls.setVisibility(View.INVISIBLE);

                    mGameManager.updateStep(mCurrentStep);

                    args.putInt("STEP", mCurrentStep.getServerId());
                    args.putInt("POINTS", mCurrentStep.getAwardedPoints());

                    // Steps with point feedback show the points screen, and the others show the
                    // plain correct screen.
                    if(mCurrentStep.isEnablePointFeedback()) {
                        args.putInt("POINTS_TO_SHOW", mCurrentStep.getAwardedPoints());
                        loadPointsFeedback(args);
                    } else {
                        loadCorrect(args);
                    }
                    break;
                }
            case "QUESTION_INCORRECT":
                if (forceLiveProgression()) {
                    progressFeedback(bundle);
                    return;
                } else {
                    mCurrentStep = mGameManager.getStepByServerId(mCurrentStep.getServerId());

                    int remainingAttempts;
                    // Update attempts
                    mCurrentStep.incrementAttempts();
                    remainingAttempts = mCurrentStep.getRemainingAttempts();

                    mGameManager.updateStep(mCurrentStep);

                    args.putInt("STEP", mCurrentStep.getServerId());
                    // A skip shows zero attempts left and stops the timer whatever the real
                    // remaining count is.
                    if (bundle.getBoolean("SKIPPED")) {
                        args.putInt("QUESTION_REMAINING_ATTEMPTS", 0);
                        args.putBoolean("SKIPPED", true);
                        // stop and hide timer
                        if (timer != null) {
                            timer.cancel();
                            timerControls.setVisibility(View.INVISIBLE);
                            timer = null;
                        }
                    } else {
                        // Example: a step allowing 3 attempts answered wrong once shows 2
                        // remaining and keeps the timer running for the retry. Only at 0 remaining
                        // is the timer stopped.
                        args.putInt("QUESTION_REMAINING_ATTEMPTS", remainingAttempts);
                        // stop and hide timer
                        if (remainingAttempts == 0) {
                            if (timer != null) {
                                timer.cancel();
                                timerControls.setVisibility(View.INVISIBLE);
                                timer = null;
                            }
                        }
                        // The checked boxes from the question move to the incorrect screen under a
                        // different key so it can show what was picked.
                        if(bundle.getIntegerArrayList("BUNDLE_INDEX_OF_CHECKED_BOXES") != null)
                            args.putIntegerArrayList("SELECTED_MULTIPLE_CHOICE_ANSWERS", bundle.getIntegerArrayList("BUNDLE_INDEX_OF_CHECKED_BOXES"));
                    }


                    if(!mCurrentStep.isEnablePointFeedback()) {

                        loadIncorrect(args);
                    } else {
                        // The points screen gets the step's current awarded points, even though
                        // the answer was wrong.
                        args.putInt("POINTS_TO_SHOW", mCurrentStep.getAwardedPoints());
                        loadPointsFeedback(args);
                    }
                    break;
                }


            case "STEP_COMPLETE":
                // The step is marked complete and saved before its result is queued, so the queued
                // answers, points and attempts are the step's final values.
                mCurrentStep = mGameManager.getStepByServerId(mCurrentStep.getServerId());
                mCurrentStep.setCompleted(true);

                mGameManager.updateStep(mCurrentStep);

                String type = mCurrentStep.getType();
                // Picture and video challenge results are not queued here. Every other type sends
                // its answers, points and attempts.
                if (!type.equals("PictureChallengeStep") &&
                        !type.equals("VideoChallengeStep")) {
                    ClientResponse clientResponse = new ClientResponse();
                    Result result = new Result();
                    result.setStepId(mCurrentStep.getServerId());
                    result.setAnswers(mCurrentStep.getSubmittedAnswers());
                    result.setPoints(mCurrentStep.getAwardedPoints());
                    result.setAttemptsMade(mCurrentStep.getAttemptsMade());
                    clientResponse.setResult(result);
                    mGameManager.queueResponse(clientResponse);
                }

                // true tells checkForAndLoadNextStage that completion is already recorded, so live
                // play does not loop back through progressFeedback at the end of the task.
                checkForAndLoadNextStage(true);
                break;

            case "UNLOCK_COMPLETE":
                // Result code 1 with the map's ID asks the caller to open that map after this
                // activity finishes.
                if (bundle.getBoolean("LOAD_MAP", false)) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("MAP", mCurrentStep.getMapId());
                    setResult(1, returnIntent);
                }

                // The unlock result is queued and the map unlocked only the first time, so a
                // revisited unlock step is not reported again.
                if (!mCurrentStep.isCompleted()) {
                    // Submit completed result
                    ClientResponse clientResponse = new ClientResponse();
                    Result result = new Result();
                    result.setStepId(mCurrentStep.getServerId());
                    clientResponse.setResult(result);
                    mGameManager.queueResponse(clientResponse);
                    mCurrentStep.setCompleted(true);
                    mGameManager.updateStep(mCurrentStep);

                    mGameManager.unlockMapByServerId(mCurrentStep.getMapId());
                }

                checkForAndLoadNextStage(false);
                break;

            case "CHALLENGE_COMPLETE":
                // In live play a finished challenge goes through progressFeedback, which also
                // shows ChallengeCompleteFragment but after the live bookkeeping.
                if (forceLiveProgression()) {
                    progressFeedback(bundle);
                    return;
                } else {
                    // The captured file path from the challenge fragment is passed through to the
                    // completion screen.
                    args.putString("FILE_PATH", bundle.getString("FILE_PATH"));
                    args.putInt("STEP", mCurrentStep.getServerId());
                    loadChallengeComplete(args);
                    break;
                }
            default:
                // If there are no more steps in the current task, return to map
                if (mCurrentStepIndex >= mCurrentTask.getSteps().size()) {
                    Log.d(TAG, "No more steps, calling finish()");
                    finish();
                } else {
                    // Check if step has timer
                    if (mCurrentStep.getTimeLimit() > 0 && !mCurrentStep.isCompleted()) {
                        // Timed, incomplete steps take this path. Presentations start their timer
                        // and show at once, while every other type first checks attempts and then
                        // goes through the timed intro prompt.
                        if (mCurrentStep.getType().equals("PresentationStep")) {
                            bundle.putInt("STEP", mCurrentStep.getServerId());
                            timerControls.setVisibility(View.VISIBLE);
                            if (timer == null) {
                                // The time limit is in seconds. For example, 30 gives
                                // StepTimer(30000, 1000), which ticks once a second. A timer left
                                // running is reused, so reloading the stage does not restart the
                                // countdown.
                                timer = new StepTimer(mCurrentStep.getTimeLimit() * 1000, 1000);
                                timer.start();
                            }
                            loadPresentation(bundle);
                            break;
                        } else {
                            // A timed step with no attempts left is skipped without showing
                            // anything.
                            if (mCurrentStep.getRemainingAttempts() <= 0) {
                                // Proceed to next question, user had no remaining attempts
                                checkForAndLoadNextStage(false);
                                break;
                            } else {
                                // Timed prompt already shown
                                if (bundle.getBoolean("TIMER_PROMPT_COMPLETE", false)) {
                                    // The step ID and the countdown are set up only after the
                                    // intro prompt reports back with TIMER_PROMPT_COMPLETE.
                                    bundle.putInt("STEP", mCurrentStep.getServerId());
                                    timerControls.setVisibility(View.VISIBLE);
                                    if (timer == null) {
                                        timer = new StepTimer(mCurrentStep.getTimeLimit() * 1000, 1000);
                                        timer.start();
                                    }
                                    loadQuestion(bundle);
                                    break;
                                } else {
                                    // The first pass shows the intro prompt with the limit in
                                    // seconds. The timer does not start until the prompt is done.
                                    loadTimedPrompt(mCurrentStep.getTimeLimit(), bundle);
                                    break;
                                }
                            }
                        }
                    }
                    // Skip a completed step unless it is an unlock step, the task is permanent or live gameplay is on
                    if (mCurrentStep.isCompleted() && !mCurrentStep.getType().equals("UnlockStep") && !mCurrentTask.isPermanent()) {
                        // In single-player play completed steps are skipped. In live play they are
                        // shown again so the player stays in step with the session.
                        if (!mGameManager.getCurrentGame().getLiveGameplay() || !mCurrentStep.getTask().getLiveGameplay()) {
                            checkForAndLoadNextStage(false);
                            return;
                        }
                    }

                    args.putInt("STEP", mCurrentStep.getServerId());

                    // Step types not listed here load no fragment, and the container keeps its
                    // previous screen.
                    switch (mCurrentStep.getType()) {
                        case "ChallengeStep":
                        case "VideoChallengeStep":
                        case "PictureChallengeStep":
                            // Hide countdown
                            timerControls.setVisibility(View.GONE);
                            // A saved file path plus the submitted flag means a capture for this
                            // challenge already exists, so the completion screen is shown instead
                            // of the challenge.
                            if (!filePath.equals("") && prefs.getBoolean("CHALLENGE_FILE_SUBMITTED",
                                    false)) {
                                args.putString("FILE_PATH", filePath);
                                args.putInt("STEP", mCurrentStep.getServerId());
                                loadChallengeComplete(args);
                            } else {
                                loadChallenge(args);
                            }
                            break;
                        case "PresentationStep":
                            loadPresentation(args);
                            break;
                        case "QuestionStep":
                            if (mCurrentStep.getRemainingAttempts() <= 0) {
                                // In live play a question with no attempts left is still shown so
                                // the player stays in step with the group. Outside live play it is
                                // skipped.
                                if (!mGameManager.getCurrentGame().getLiveGameplay() || !mCurrentStep.getTask().getLiveGameplay()) {
                                    // Proceed to next question, user had no remaining attempts
                                    checkForAndLoadNextStage(false);
                                    return;
                                }
                            }
                            loadQuestion(args);
                            break;
                        case "FeedbackStep":
                            loadFeedback(args);
                            break;
                        case "ARChallengeStep":
                            loadArChallenge(args);
                            break;
                        case "UnlockStep":
                            // The map is unlocked as soon as the unlock step is shown, before the
                            // player finishes the unlock screen.
                            mGameManager.unlockMapByServerId(mCurrentStep.getMapId());
                            loadUnlock(args);
                            break;
                    }
                }
        }
    }

    // Reassign host
    public void reassignHost() {
        // Asks the realtime session to pick a new host for the current step. The result comes back
        // as a RECEIVED_HOST_REASSIGN_EVENT broadcast.
        mRealtimeManager.reassignHost(this, mCurrentStep);
    }

    // Setter for back button availability
    public void setBackKeyEnabled(boolean enabled) {
        // Called by fragments to lock or unlock the back key around screens the player must not
        // leave.
        backKeyEnabled = enabled;
    }

    @Override
    public void onBackPressed() {
        // When the key is disabled, back presses are swallowed with no feedback.
        if (backKeyEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    public void hearShake() {
        // Shake callbacks are handed straight to respondToShake, which ignores them outside live
        // tasks.
        respondToShake();
    }

    /**
     * Broadcast that all TaskGroups are completed, if the user has completed them
     */
    protected void displayFinishedMessageIfRequired() {
        // Starts as true and turns false at the first group, skipping end-of-game groups, that
        // isTaskGroupCompleted rejects. With no such groups the broadcast is still sent.
        boolean allTasksCompleted = true;
        for (TaskGroup tg : GameManager.getInstance(this).getCurrentGame().getTaskGroups()) {
            if (tg.isVisibilityCriteriaEndOfGame() == null || tg.isVisibilityCriteriaEndOfGame() == false) {
                if(!isTaskGroupCompleted(tg)) {
                    allTasksCompleted = false;
                    break;
                }
            }
        }
        if (allTasksCompleted) {
            // Sent through the local broadcast manager, so only in-app listeners receive it.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("uk.co.ixbeza.app.ALL_TASKS_COMPLETED"));
        }
    }

    /**
     * True if the TaskGroup has been completed
     * @param taskGroup the TaskGroup to check
     * @return {boolean} True if all tasks/required tasks are completed
     */
    private boolean isTaskGroupCompleted(TaskGroup taskGroup) {
        // Counts tasks whose every step is complete.
        int completed = 0;

        for (Task task : taskGroup.getTasks()) {
            boolean taskCompleted = isTaskCompleted(task);
            if (taskCompleted) {
                completed++;
            }
        }
        // Example: three tasks with one complete passes when the group offers a choice and fails
        // otherwise. An empty group passes, because 0 tasks equals 0 completed.
        if (taskGroup.getTasks().size() == completed || (taskGroup.getChoiceOfQuestions() && completed > 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True if the task has been completed
     * @param task the task to check
     * @return true if all questions completed
     */
    private boolean isTaskCompleted(Task task) {
        // A task with no steps counts as completed.
        for (Step step : task.getSteps()) {
            if (!step.isCompleted()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stops everything this activity started so no timer tick, dialog or broadcast reaches it
     * after destruction.
     */
    @Override
    protected void onDestroy() {
        // Stop timer
        if (timer != null) {
            // Cancelling stops further ticks and prevents onFinish, which would otherwise write
            // step results and change fragments on a destroyed activity.
            timer.cancel();
        }
        // App being destroyed, dismiss any dialog
        if (hostAlertDialog != null) {
            hostAlertDialog.dismiss();
        }
        if (shakeAlertDialog != null) {
            shakeAlertDialog.dismiss();
        }
        if (connectingAlertDialog != null) {
            connectingAlertDialog.dismiss();
        }
        if (hostLeftAlertDialog != null) {
            hostLeftAlertDialog.dismiss();
        }
        // Nulled after cancelling so nothing later reuses a cancelled countdown.
        if (hostAlertTimer != null) {
            hostAlertTimer.cancel();
            hostAlertTimer = null;
        }

        if (shakeDetector != null) {
            shakeDetector.stop();
        }

        // Turns events back on, matching the call in onCreate that turned them off, in case the
        // activity ends without finishing its task.
        InGameEvents.setAllowedToShowEvents(true);

        // Unregister receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the step index is saved. Task, step and fragment state are rebuilt from it and from
        // the fragment manager.
        outState.putInt("currentStepIndex", mCurrentStepIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("currentStepIndex")) {
            mCurrentStepIndex = savedInstanceState.getInt("currentStepIndex");
            // Runs after onCreate, which loaded the first step, so the restored index replaces it
            // with the step that was showing.
            mCurrentStep = mCurrentTask.getSteps().get(mCurrentStepIndex);

            final Bundle args = new Bundle();
            args.putInt("STEP", mCurrentStep.getServerId());
            if (!mCurrentTask.getTaskGroup().getChoiceOfQuestions()) {
                args.putBoolean("FIRST_STEP", true);
            }
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results also go to the Wikitude architect view's permission manager, which
        // handles permissions requested for AR steps.
        ArchitectView.getPermissionManager().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Live-event receiver built in onCreate and registered with the local broadcast manager.
     */
    private BroadcastReceiver receiver;
    /**
     * Latest realtime response per player for this task, kept to one entry per player by
     * safeAddResponse. progressFeedback reads it to share points and to copy the host's answer.
     */
    public ArrayList<RealtimeResponse> realtimeResponses = new ArrayList<>();

    /**
     * If we are using step with live gameplay screen
     * @return {boolean} If this Step uses a live gameplay screen
     */
    private boolean shouldApplyLiveGameplayScreen() {
        // The task is read from the step held by GameManager, while the step type below comes from
        // mCurrentStep.
        Step step = mGameManager.getStepByServerId(mCurrentStep.getServerId());

        Task task = step.getTask();
        boolean liveGameplay = mGameManager.getCurrentGame().getLiveGameplay()
                && task.getLiveGameplay();

        if (!liveGameplay) {
            return false;
        }

        // Only the first step of a live task can show the live waiting screen.
        if (mCurrentStepIndex != 0) {
            return false;
        }
        // Only these five interactive step types use the live screen. Feedback, AR and unlock
        // steps never do.
        switch (mCurrentStep.getType()) {
            case "PictureChallengeStep":
            case "VideoChallengeStep":
            case "ChallengeStep":
            case "QuestionStep":
            case "PresentationStep":
                return true;
            default:
                return false;
        }
    }

    /**
     * Whether progression has to go through live gameplay
     * @return {boolean} if we should force live gameplay
     */
    public boolean forceLiveProgression() {
        // Both the game and the current step's task must be live. Either flag alone leaves the
        // single-player flow in place.
        boolean liveGameplay = mGameManager.getCurrentGame().getLiveGameplay()
                && mCurrentStep.getTask().getLiveGameplay();
        return liveGameplay;
    }

    /**
     * Update the current list of players we are doing live gameplay with
     */
    private void updateLivePlayerList() {
        // Refreshes whatever live screen is showing after a join or host change: the live prompt's
        // player list before the first step starts, otherwise the submit button and live view,
        // followed by a player-count check.
        if (mRealtimeManager == null) {
            return;
        }
        boolean live = mGameManager.getCurrentGame().getLiveGameplay()
                && mCurrentStep.getTask().getLiveGameplay();

        if (!live) {
            return;
        }

        if (mRealtimeManager.getCurrentRealtimeTask() == null) {
            return;
        }

        // The prompt is updated only while the container is empty or still shows the live prompt.
        // Once the step screen has replaced it, the else branch handles the refresh.
        if (shouldApplyLiveGameplayScreen()
                && (getSupportFragmentManager().findFragmentById(R.id.step_container) == null
                || isShowingLivePrompt())) {
            if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof
                    LivePromptFragment) {
                // Update live player
                LivePromptFragment fragment = (LivePromptFragment) getSupportFragmentManager().findFragmentById(R.id.step_container);
                if (fragment != null) {
                    fragment.updateLivePlayerList();
                } else {
                    fragment = new LivePromptFragment();
                    final Bundle args = new Bundle();
                    args.putInt("STEP", mCurrentStep.getServerId());
                    args.putString("FRAGMENT_ACTION", "update_player_list");
                    fragment.setArguments(args);
                    getSupportFragmentManager().beginTransaction().replace(R.id.step_container,
                            fragment).disallowAddToBackStack().commit();
                }
            }
        } else {
            /* Refresh interface to hide/show submit button depending if correct host */
            refreshSubmitButton();

            // Refresh live view
            refreshLiveView();

            // May advance the step or show the too-few-players dialog, so it runs last, after the
            // screen reflects the new player list.
            checkNumberOfPlayers();
        }
    }

    /**
     * Proceed from the live prompt once every active player has joined the task
     */
    private void checkToProceed() {
        // Leaves the live prompt once every active player has joined. It returns early without a
        // live session.
        if (mRealtimeManager == null) {
            return;
        }
        if (mRealtimeManager.getCurrentRealtimeTask() == null) {
            return;
        }

        Player currentPlayer = mGameManager.getCurrentPlayer();
        int currentlyActivePlayers;
        // A player in a tribe is compared against active players of that tribe only. Otherwise all
        // active players count.
        if (currentPlayer.getTribe() != null) {
            currentlyActivePlayers = PlayerManager.getActivePlayerCountForTribe(this, currentPlayer.getTribe().getServerId());
        } else {
            currentlyActivePlayers = PlayerManager.getActivePlayerCount(this);
        }
        // Players the realtime session reports as joined to this task.
        int numberOfPlayersInGame = mRealtimeManager.getCurrentRealtimeTask().getPlayers().size();

        // Example: three active tribe members and three joined players proceed, while two of three
        // wait. At least two players are needed, so a player alone never passes this check.
        if (currentlyActivePlayers == numberOfPlayersInGame && numberOfPlayersInGame >= 2) {
            if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof
                    LivePromptFragment) {
                LivePromptFragment fragment = (LivePromptFragment) getSupportFragmentManager().findFragmentById(R.id.step_container);
                if (fragment != null) {
                    // The live prompt carries out the move off itself, so its own waiting state
                    // ends there.
                    fragment.liveProgress(false);
                } else {
                    fragment = new LivePromptFragment();
                    final Bundle args = new Bundle();
                    args.putInt("STEP", mCurrentStep.getServerId());
                    args.putString("FRAGMENT_ACTION", "live_progress");
                    fragment.setArguments(args);
                    getSupportFragmentManager().beginTransaction().replace(R.id.step_container,
                            fragment).disallowAddToBackStack().commit();
                }
            }
        }
    }

    /**
     * Refresh the live view for the given step if it's live gameplay enabled
     */
    private void refreshLiveView() {
        // Asks a showing question or challenge screen to redraw its live information. Other
        // screens are left untouched.
        boolean liveGameplay = mGameManager.getCurrentGame().getLiveGameplay()
                && mCurrentStep.getTask().getLiveGameplay();

        if (!liveGameplay) {
            return;
        }

        // findFragmentById returns null when nothing is in the container, and instanceof is then
        // false, so an empty container gets no refresh.
        if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof
                QuestionFragment) {
            // Question fragment
            QuestionFragment fragment = (QuestionFragment) getSupportFragmentManager().findFragmentById(R.id.step_container);
            if (fragment != null) {
                fragment.refreshLiveView();
            } else {
                fragment = new QuestionFragment();
                final Bundle args = new Bundle();

                args.putString("FRAGMENT_ACTION", "refresh_live_view");
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().replace(R.id.step_container,
                        fragment).disallowAddToBackStack().commit();
            }
        } else if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof
                ChallengeFragment) {
            // Challenge fragment
            ChallengeFragment fragment = (ChallengeFragment) getSupportFragmentManager().findFragmentById(R.id.step_container);
            if (fragment != null) {
                fragment.refreshLiveView();
            } else {
                fragment = new ChallengeFragment();
                final Bundle args = new Bundle();

                args.putString("FRAGMENT_ACTION", "refresh_live_view");
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().replace(R.id.step_container,
                        fragment).disallowAddToBackStack().commit();
            }
        }
    }

    /**
     * Check how many players remain in the live task and progress or leave accordingly
     */
    private void checkNumberOfPlayers() {
        // Checks the session after players change: in automatic mode it advances once everyone has
        // progressed, then it handles the case of fewer than two players remaining.
        if (mRealtimeManager == null) {
            return;
        }
        final boolean live = mGameManager.getCurrentGame().getLiveGameplay()
                && mCurrentStep.getTask().getLiveGameplay();
        if (!live) {
            return;
        }

        // If auto mode
        if (!mCurrentStep.getTask().isHostDriven()) {

            // These three screens follow a submitted step, so reaching them means the step's own
            // result was already shown.
            boolean showingProgressScreen = getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof
                    IncorrectFragment ||
                    getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof
                            CorrectFragment ||
                    getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof
                            ChallengeCompleteFragment;

            // In automatic mode the step advances once every session player has progressed.
            if (!isWaitingForOtherPlayers()) {
                // From a result screen the step is first recorded as complete and its result
                // queued, so completion is not checked again. From any other screen it advances
                // with the normal checks.
                if (mCurrentStepIndex - 1 == mCurrentTask.getSteps().size() || showingProgressScreen) {

                    // Mark step completed
                    mCurrentStep = mGameManager.getStepByServerId(mCurrentStep.getServerId());
                    // Marked complete on the reloaded stored step before the result is queued.
                    mCurrentStep.setCompleted(true);

                    mGameManager.updateStep(mCurrentStep);

                    String type = mCurrentStep.getType();
                    if (!type.equals("PictureChallengeStep") &&
                            !type.equals("VideoChallengeStep")) {
                        ClientResponse clientResponse = new ClientResponse();
                        Result result = new Result();
                        result.setStepId(mCurrentStep.getServerId());
                        result.setAnswers(mCurrentStep.getSubmittedAnswers());
                        result.setPoints(mCurrentStep.getAwardedPoints());
                        result.setAttemptsMade(mCurrentStep.getAttemptsMade());
                        clientResponse.setResult(result);
                        mGameManager.queueResponse(clientResponse);
                    }
                    checkForAndLoadNextStage(true);
                } else {
                    checkForAndLoadNextStage(false);
                }
            }
        }

        // The player-count check below needs a live task. The automatic-mode block above may
        // already have moved on.
        if (mRealtimeManager.getCurrentRealtimeTask() == null) {
            return;
        }

        int numberOfPlayersInGame;
        // A null player list counts as zero players, which leads into the too-few-players
        // handling.
        if (mRealtimeManager.getCurrentRealtimeTask().getPlayers() != null) {
            numberOfPlayersInGame = mRealtimeManager.getCurrentRealtimeTask().getPlayers().size();
        } else {
            numberOfPlayersInGame = 0;
        }

        // Fewer than two players left cannot continue a live task.
        if (numberOfPlayersInGame < 2) {
            // Example: on step 1 of 3, 1 + 1 < 3, so more steps follow and the player is told and
            // sent out. On the last step the task finishes normally instead.
            if(mCurrentStepIndex + 1 < mCurrentTask.getSteps().size()) {
                // Too few players remain and more steps follow, so tell the player and leave the task
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(StringTranslator.getInstance(this).localizedStringForKey(R.string.live_gameplay_error_title, "live_gameplay_error_title", (Object[]) null));
                alertDialog.setMessage(StringTranslator.getInstance(this).localizedStringForKey(R.string.live_gameplay_error_players_message, "live_gameplay_error_players_message", (Object[]) null));
                alertDialog.setPositiveButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_ok, "button_ok", (Object[]) null), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mRealtimeManager != null) {
                            mRealtimeManager.leaveTask(TaskActivity.this, mCurrentStep.getTask());
                        }
                        // Leaves through the superclass handler even when the back key is
                        // disabled, then dismisses the dialog.
                        TaskActivity.super.onBackPressed();
                        dialog.dismiss();
                    }
                });
                alertDialog.setCancelable(false);
                alertDialog.show();
            } else {
                checkForAndLoadNextStage(true);
            }

        }
    }

    /**
     * Check if step should wait for other player results
     * @return {boolean} True if we are waiting for other players
     */
    public boolean isWaitingForOtherPlayers() {
        // Host-driven tasks follow the host's progress events, so they never wait for a player
        // count here.
        if(mCurrentStep.getTask().isHostDriven()) {
            return false;
        }

        if (mRealtimeManager == null) {
            return false;
        }
        if (mRealtimeManager.getCurrentRealtimeTask() == null) {
            return false;
        }

        // progressedPlayerIds holds each player at most once, so its size counts distinct players
        // who progressed.
        int numberOfPlayersInGame = mRealtimeManager.getCurrentRealtimeTask().getPlayers().size();
        int playersProgressedThroughStep = progressedPlayerIds.size();

        // Example: three players with two progressed keeps waiting, and three of three stops. With
        // fewer than two players the method reports waiting no matter how many progressed.
        if (numberOfPlayersInGame < 2 || playersProgressedThroughStep < numberOfPlayersInGame) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * An empty container reads as false, because instanceof on null is false.
     */
    private boolean isShowingLivePrompt() {
        return getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof LivePromptFragment;
    }

    /**
     * A player has submitted progression
     * @param response submission
     */
    public void progressSubmitted(RealtimeResponse response) {
        // Called by the receiver and by liveProgress, both after the realtime manager has been
        // checked. It records a player's progress for the current step and advances once everyone
        // has moved on.
        if (mRealtimeManager.getCurrentRealtimeTask() == null) {
            return;
        }

        boolean live = shouldApplyLiveGameplayScreen();

        // Before the first step starts, progress events belong to the live prompt, which tracks
        // who is ready.
        if (live && isShowingLivePrompt()) {
            LivePromptFragment fragment = (LivePromptFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.step_container);
            if (fragment != null) {
                fragment.progressSubmitted(response);
            } else {
                fragment = new LivePromptFragment();
                final Bundle args = new Bundle();
                args.putInt("STEP", mCurrentStep.getServerId());
                args.putString("FRAGMENT_ACTION", "progress_submitted");
                args.putParcelable("response", response);
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().replace(R.id.step_container,
                        fragment).disallowAddToBackStack().commit();
            }
        } else {
            // Duplicate events from the same player are counted once, which keeps
            // isWaitingForOtherPlayers' count correct.
            if (!progressedPlayerIds.contains(response.getPlayerId())) {
                progressedPlayerIds.add(response.getPlayerId());
            }

            // The submit button may change once more players have progressed.
            refreshSubmitButton();

            Player currentPlayer = mGameManager.getCurrentPlayer();
            // Progress received from another player
            if (!response.getPlayerId().equals(currentPlayer.getServerId())) {
                // If not until everyone has progressed
                if (!isWaitingForOtherPlayers()) {
                    // Logged once all players have progressed and this event came from another
                    // player.
                    Log.d("WG", "PROGRESS");

                    // Trigger score explanation
                    boolean triggered = false;
                    // If everyone moves on while the timed intro prompt is showing, the timer
                    // starts and the question loads directly.
                    if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof
                            QuestionTimedPromptFragment) {
                        if (mCurrentStep.getTimeLimit() > 0 && !mCurrentStep.isCompleted()) {
                            triggered = true;
                            final Bundle args = new Bundle();
                            args.putInt("STEP", mCurrentStep.getServerId());
                            timerControls.setVisibility(View.VISIBLE);
                            if (timer == null) {
                                timer = new StepTimer(mCurrentStep.getTimeLimit() * 1000, 1000);
                                timer.start();
                            }
                            loadQuestion(args);
                        }
                    }
                    if (!triggered) {
                        // shownFeedback set means this device already showed its result, so the
                        // step is closed and the flow continues. Otherwise the feedback for this
                        // step is shown first.
                        if (shownFeedback) {
                            mCurrentStep.setCompleted(true);
                            mGameManager.updateStep(mCurrentStep);

                            checkForAndLoadNextStage(false);
                        } else {
                            // With null details, progressFeedback takes correctness from the
                            // step's stored result.
                            progressFeedback(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handle a server progression response
     * @param details the response information
     */
    private void progressFeedback(Bundle details) {
        // Shows and records a live step's result. STEP_COMPLETE closes the step, questions get
        // points and a result screen, challenges get the completion screen, and other types close
        // and advance.
        if (mRealtimeManager == null) {
            return;
        }
        if (mRealtimeManager.getCurrentRealtimeTask() == null) {
            return;
        }

        // Stop timer
        if (timer != null) {
            // The countdown is stopped before any result screen appears.
            timer.cancel();
            timerControls.setVisibility(View.INVISIBLE);
            timer = null;
        }

        // An explicit STEP_COMPLETE skips scoring and closes the step through
        // checkForAndLoadNextStage with completion already recorded.
        if (details != null && details.getString("RESULT").equals("STEP_COMPLETE")) {
            mCurrentStep = mGameManager.getStepByServerId(mCurrentStep.getServerId());
            mCurrentStep.setCompleted(true);

            mGameManager.updateStep(mCurrentStep);

            checkForAndLoadNextStage(true);
        } else {
            Bundle args = new Bundle();
            timerControls.setVisibility(View.INVISIBLE);

            mCurrentStep = mGameManager.getStepByServerId(mCurrentStep.getServerId());

            boolean correct;
            // With details, correctness comes from the result string. With null, which is how the
            // progress-event path calls it, it comes from the step's stored value.
            if (details != null) {
                correct = details.getString("RESULT").equals("QUESTION_CORRECT");
            } else {
                correct = mCurrentStep.isCorrect();
            }

            int remainingAttempts = mCurrentStep.getRemainingAttempts();
            // A retry is allowed only for a wrong answer with attempts left, when the player did
            // not skip and time did not run out. Example: wrong with 2 attempts left can retry,
            // and wrong with 0 cannot.
            boolean canRetry = false;
            // Check if player has remaining attempts

            if (!(details != null && details.getBoolean("SKIPPED")) &&
                    !(details != null && details.getString("RESULT") != null && details.getString("RESULT").equals("TIME_UP")) &&
                    !correct && remainingAttempts > 0) {
                canRetry = true;
            }
            // Finished means no more attempts for this step, either because it is correct or
            // because a retry is not allowed.
            boolean finished = correct || !canRetry;

            if (mCurrentStepIndex + 1 == mCurrentTask.getSteps().size()) {
                args.putBoolean("LAST_STEP", true);
            }

            if (mCurrentStep.getType().equals("QuestionStep")) {
                // If replaying, refresh the submit button
                if (mRealtimeManager.getCurrentRealtimeTask().isReplaying()) {

                    // When the session is replaying a step, the progress counts start again so
                    // every player must progress once more.
                    progressedPlayerIds = new ArrayList<>();

                    refreshSubmitButton();
                }

                // Points shown on the feedback screen. The branches below may change it.
                int currentPoints = 0;

                // Check distribution of points
                if (finished && !mRealtimeManager.getCurrentRealtimeTask().isReplaying()
                        && mCurrentStep.isDistributedPoints(mGameManager)) {
                    // Example of shared points: a 10-point step with 3 players gives floor(10 / 3)
                    // = 3 per player. If 2 of 3 stored responses are correct, the group total
                    // shown becomes 2 × 3 = 6. If all are correct, the full 10 remains.
                    currentPoints = mCurrentStep.getMaximumPoints();
                    int pointsPerPlayer = (int) Math.floor(((float) currentPoints / (float) mRealtimeManager.getCurrentRealtimeTask().getPlayers().size()));

                    // Check how many players got the step correct
                    ArrayList<RealtimeResponse> realtimeResponsesForStep = realtimeResponses;
                    ArrayList<RealtimeResponse> correctResponsesForStep = new ArrayList<>();
                    for (RealtimeResponse r : realtimeResponsesForStep) {
                        if (r.getCorrect()) {
                            correctResponsesForStep.add(r);
                        }
                    }
                    // The per-player split replaces the maximum only when some stored responses
                    // are wrong.
                    if (realtimeResponses.size() != correctResponsesForStep.size()) {
                        currentPoints = correctResponsesForStep.size() * pointsPerPlayer;
                    }
                    // A correct answer earns one share, not the total, for this player's step.
                    if (correct) {
                        mCurrentStep.setAwardedPoints(pointsPerPlayer);
                        mGameManager.updateStep(mCurrentStep);
                    }
                }

                // Defaults taken from this device's own answer. A non-host in host-driven mode
                // overwrites them below.
                int attempts = mCurrentStep.getAttemptsMade();
                int pointsToAward = mCurrentStep.getAwardedPoints();


                // Take over the host's result when not the host
                Player currentPlayer = mGameManager.getCurrentPlayer();
                // In host-driven play non-hosts do not answer themselves. They copy the host's
                // stored response, including answers and attempts.
                if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven()
                        && !mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(currentPlayer, mRealtimeManager)) {

                    RealtimeResponse hostRealtimeResponse = null;
                    for (RealtimeResponse r : realtimeResponses) {
                        if (r.getPlayerId().equals(mRealtimeManager.getCurrentRealtimeTask().getHostPlayerID())) {
                            hostRealtimeResponse = r;
                            break;
                        }
                    }
                    // If the host's response has not arrived, a skipped response for this step is
                    // used in its place.
                    if (hostRealtimeResponse == null) {
                        hostRealtimeResponse = new RealtimeResponse();
                        hostRealtimeResponse.setStepId(mCurrentStep.getServerId());
                        hostRealtimeResponse.setSkipped(true);
                    }
                    correct = hostRealtimeResponse.getCorrect();

                    mCurrentStep.setCorrect(hostRealtimeResponse.getCorrect());
                    mCurrentStep.setSubmittedAnswers(hostRealtimeResponse.getAnswers());
                    mCurrentStep.setAttemptsMade(hostRealtimeResponse.getAttempts());

                    // Points are recalculated from the host's attempt count, so fewer attempts
                    // earn what the step's scoring gives for that count.
                    pointsToAward = mCurrentStep.calculatePointsToAwardForAttemptsMade(hostRealtimeResponse.getAttempts());

                    mCurrentStep.setAwardedPoints(pointsToAward);

                    // A skipped host answer makes the incorrect screen show zero attempts left.
                    // Otherwise the remaining attempts are read again after copying the host's
                    // count.
                    if (hostRealtimeResponse.getSkipped()) {
                        args.putBoolean("SKIPPED", hostRealtimeResponse.getSkipped());
                    } else {
                        remainingAttempts = mCurrentStep.getRemainingAttempts();
                    }
                }

                // With shared points, the first correct stored response supplies this step's
                // answer, attempts and points, so every device shows the same correct result.
                if (mCurrentStep.isDistributedPoints(mGameManager)) {
                    RealtimeResponse realtimeResponse = null;
                    for (RealtimeResponse r : realtimeResponses) {
                        if (r.getCorrect()) {
                            realtimeResponse = r;
                            break;
                        }
                    }
                    if (realtimeResponse != null) {
                        correct = realtimeResponse.getCorrect();

                        mCurrentStep.setCorrect(realtimeResponse.getCorrect());
                        mCurrentStep.setSubmittedAnswers(realtimeResponse.getAnswers());
                        mCurrentStep.setAttemptsMade(realtimeResponse.getAttempts());

                        pointsToAward = mCurrentStep.calculatePointsToAwardForAttemptsMade(realtimeResponse.getAttempts());

                        mCurrentStep.setAwardedPoints(pointsToAward);
                    }
                }

                if (mCurrentStep.isBooleanMultipleChoice()) {
                    // A wrong answer earns 0. A correct one earns what the step gives for the
                    // attempts made.
                    int pointsForAttempts = correct ? mCurrentStep.calculatePointsToAwardForAttemptsMade(mCurrentStep.getAttemptsMade()) : 0;
                    if(!mCurrentStep.isDistributedPoints(mGameManager)) {
                        // not distributed points, set so
                        if (!mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() || (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() && mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(currentPlayer, mRealtimeManager))) {
                            // Points are written only by players who answer for themselves: anyone
                            // in automatic mode, or the host in host-driven mode. Other players
                            // keep the points copied from the host.
                            mCurrentStep.setAwardedPoints(pointsForAttempts);
                        }
                        // Without shared points, the shown value is the attempt-based points even
                        // for a player who did not write them.
                        currentPoints = pointsForAttempts;
                    }
                } else {
                    // Other question kinds take their shown points from assignPointsFeedback's
                    // return value.
                    currentPoints = mCurrentStep.assignPointsFeedback();
                }

                mGameManager.updateStep(mCurrentStep);

                // Team points come from the step's final awarded points after all the adjustments
                // above, not from the shown value.
                PlayerManager.addPointsToCurrentTeam(this, mCurrentStep.getAwardedPoints());

                args.putInt("POINTS_TO_SHOW", currentPoints);
                args.putInt("STEP", mCurrentStep.getServerId());

                // Boolean multiple-choice steps show points only when enabled, and otherwise the
                // correct or incorrect screen. Other question kinds always show the points screen.
                if (mCurrentStep.isBooleanMultipleChoice()) {
                    if (mCurrentStep.isEnablePointFeedback()) {
                        loadPointsFeedback(args);
                    } else {
                        if (correct) {
                            loadCorrect(args);
                        } else {
                            // A skip counts whether this player pressed skip or the copied host
                            // response was a skip.
                            if (details != null && details.getBoolean("SKIPPED") || args.getBoolean("SKIPPED")) {
                                args.putInt("QUESTION_REMAINING_ATTEMPTS", 0);
                                args.putBoolean("SKIPPED", true);
                            } else {
                                args.putInt("QUESTION_REMAINING_ATTEMPTS", remainingAttempts);
                                if(details != null && details.getIntegerArrayList("BUNDLE_INDEX_OF_CHECKED_BOXES") != null)
                                    args.putIntegerArrayList("SELECTED_MULTIPLE_CHOICE_ANSWERS", details.getIntegerArrayList("BUNDLE_INDEX_OF_CHECKED_BOXES"));
                            }

                            loadIncorrect(args);
                        }
                    }
                } else {
                    loadPointsFeedback(args);
                }
            } else if (mCurrentStep.getType().equals("ChallengeStep") ||
                    mCurrentStep.getType().equals("PictureChallengeStep") ||
                    mCurrentStep.getType().equals("VideoChallengeStep")) {
                // A challenge step's file path comes from the finished fragment's bundle. When
                // details is null none is passed.
                if (details != null) {
                    args.putString("FILE_PATH", details.getString("FILE_PATH"));
                }
                args.putInt("STEP", mCurrentStep.getServerId());
                loadChallengeComplete(args);
            } else {
                // Non-question, non-challenge steps are closed and their result queued before
                // moving on with completion already recorded.
                mCurrentStep = mGameManager.getStepByServerId(mCurrentStep.getServerId());
                mCurrentStep.setCompleted(true);

                mGameManager.updateStep(mCurrentStep);

                String type = mCurrentStep.getType();
                if (!type.equals("PictureChallengeStep") &&
                        !type.equals("VideoChallengeStep")) {
                    ClientResponse clientResponse = new ClientResponse();
                    Result result = new Result();
                    result.setStepId(mCurrentStep.getServerId());
                    result.setAnswers(mCurrentStep.getSubmittedAnswers());
                    result.setPoints(mCurrentStep.getAwardedPoints());
                    result.setAttemptsMade(mCurrentStep.getAttemptsMade());
                    clientResponse.setResult(result);
                    mGameManager.queueResponse(clientResponse);
                }
                checkForAndLoadNextStage(true);

            }
        }
    }

    /**
     * An answer has been submitted.
     * @param response the answer collated
     */
    private void answerSubmitted(RealtimeResponse response){
        // Shows who just answered on a question or challenge screen: "You" for this player,
        // otherwise the name from the local player store.
        String name;
        Player currentPlayer = mGameManager.getCurrentPlayer();
        if (response.getPlayerId().equals(currentPlayer.getServerId())) {
            name = "You";
        } else {
            Player player = PlayerManager.getPlayerByServerId(this, response.getPlayerId());
            name = player.getName();
        }
        // Only question and challenge screens have the live name and action labels.
        if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof
                QuestionFragment) {
            // Question fragment
            QuestionFragment fragment = (QuestionFragment) getSupportFragmentManager().findFragmentById(R.id.step_container);
            if (fragment != null) {
                fragment.updateLiveNameLabel(name);
                fragment.updateLiveActionLabel("just submitted an answer!");
                fragment.refreshLiveView();
            } else {
                fragment = new QuestionFragment();
                final Bundle args = new Bundle();
                args.putString("liveName", name);
                args.putString("liveAction", "just submitted an answer!");
                // Show playerName: 'just submitted an answer!'
                args.putString("FRAGMENT_ACTION", "refresh_submit_button");
                args.putString("SECONDARY_FRAGMENT_ACTION", "refresh_live_view");
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().replace(R.id.step_container,
                        fragment).disallowAddToBackStack().commit();
            }
        } else if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof
                ChallengeFragment) {
            // Challenge fragment
            ChallengeFragment fragment = (ChallengeFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.step_container);
            if (fragment != null) {
                fragment.updateLiveNameLabel(name);
                fragment.updateLiveActionLabel("just submitted an answer!");
                fragment.refreshLiveView();
            } else {
                fragment = new ChallengeFragment();
                final Bundle args = new Bundle();
                args.putString("liveName", name);
                args.putString("liveAction", "just submitted an answer!");
                // Show playerName: 'just submitted an answer!'
                args.putString("FRAGMENT_ACTION", "refresh_submit_button");
                args.putString("SECONDARY_FRAGMENT_ACTION", "refresh_live_view");
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().replace(R.id.step_container,
                        fragment).disallowAddToBackStack().commit();
            }
        }
    }

    /**
     * Stores a response in realtimeResponses keyed by player ID. The loop does not break, so if a
     * player somehow appears twice, the last matching entry is the one replaced.
     */
    public void safeAddResponse(RealtimeResponse response) {
        // Add the response, replacing any earlier one from the same player
        int responseIndex = -1;
        int index = 0;
        for (RealtimeResponse r : realtimeResponses) {
            if (r.getPlayerId().equals(response.getPlayerId())) {
                responseIndex = index;
            }
            index++;
        }
        if (responseIndex == -1) {
            realtimeResponses.add(response);
        } else {
            realtimeResponses.set(responseIndex, response);
        }
    }

    /**
     * A host left the given task
     */
    private void hostLeft() {

        // Before the first step, the live prompt handles a departed host unless dismissing is set.
        if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof
                LivePromptFragment && !dismissing) {
            LivePromptFragment fragment = (LivePromptFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.step_container);
            if (fragment != null) {
                fragment.hostLeft();
            } else {
                fragment = new LivePromptFragment();
                final Bundle args = new Bundle();
                args.putInt("STEP", mCurrentStep.getServerId());
                args.putString("FRAGMENT_ACTION", "host_left");
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().replace(R.id.step_container,
                        fragment).disallowAddToBackStack().commit();
            }
        } else {
            // These three screens follow a submitted step.
            boolean showingProgressScreen = getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof
                    IncorrectFragment ||
                    getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof
                            CorrectFragment ||
                    getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof
                            ChallengeCompleteFragment;

            // On a result screen the task carries on with completion already recorded. In
            // host-driven mode elsewhere the player must leave, and in automatic mode nothing
            // happens.
            if (mCurrentStepIndex - 1 == mCurrentTask.getSteps().size() || showingProgressScreen) {
                checkForAndLoadNextStage(true);
            } else if (mCurrentTask.isHostDriven()) {
                // Only OK closes this dialog. It leaves the realtime task and exits through the
                // superclass handler, past backKeyEnabled.
                hostLeftAlertDialog = new AlertDialog.Builder(this)
                        .setTitle(StringTranslator.getInstance(this).localizedStringForKey(R.string.live_gameplay_error_title, "live_gameplay_error_title", (Object[]) null))
                        .setMessage(StringTranslator.getInstance(this).localizedStringForKey(R.string.live_gameplay_error_host_disconnected_message, "live_gameplay_error_host_disconnected_message", (Object[]) null))
                        .setPositiveButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_ok, "button_ok", (Object[]) null), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (mRealtimeManager != null) {
                                    mRealtimeManager.leaveTask(TaskActivity.this, mCurrentTask);
                                }
                                TaskActivity.super.onBackPressed();
                            }
                        })
                        .create();
                hostLeftAlertDialog.setCancelable(false);
                hostLeftAlertDialog.show();
            }
        }
    }

    /**
     * In live play, tells whichever of the eight supported screens fills the container to update
     * its submit button. Other screens and non-live play are left as they are.
     */
    public void refreshSubmitButton() {
        boolean live = forceLiveProgression();
        if (live) {
            if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof
                    LivePromptFragment) {
                // Live prompt fragment
                LivePromptFragment fragment = (LivePromptFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.step_container);
                if (fragment != null) {
                    fragment.refreshSubmitButtonForLiveGameplay();
                } else {
                    fragment = new LivePromptFragment();
                    final Bundle args = new Bundle();
                    args.putInt("STEP", mCurrentStep.getServerId());

                    args.putString("FRAGMENT_ACTION", "refresh_submit_button");
                    fragment.setArguments(args);
                    getSupportFragmentManager().beginTransaction().replace(R.id.step_container,
                            fragment).disallowAddToBackStack().commit();
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof
                    QuestionFragment) {
                // Question fragment
                QuestionFragment fragment = (QuestionFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.step_container);
                if (fragment != null) {
                    fragment.refreshSubmitButtonForLiveGameplay();
                } else {
                    fragment = new QuestionFragment();
                    final Bundle args = new Bundle();
                    args.putInt("STEP", mCurrentStep.getServerId());

                    args.putString("FRAGMENT_ACTION", "refresh_submit_button");
                    fragment.setArguments(args);
                    getSupportFragmentManager().beginTransaction().replace(R.id.step_container,
                            fragment).disallowAddToBackStack().commit();
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof
                    ChallengeFragment) {
                // Challenge fragment
                ChallengeFragment fragment = (ChallengeFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.step_container);
                if (fragment != null) {
                    fragment.refreshSubmitButtonForLiveGameplay();
                } else {
                    fragment = new ChallengeFragment();
                    final Bundle args = new Bundle();
                    args.putInt("STEP", mCurrentStep.getServerId());
                    args.putString("FRAGMENT_ACTION", "refresh_submit_button");
                    fragment.setArguments(args);
                    getSupportFragmentManager().beginTransaction().replace(R.id.step_container,
                            fragment).disallowAddToBackStack().commit();
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof
                    PresentationFragment) {
                // Presentation fragment
                PresentationFragment fragment = (PresentationFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.step_container);
                if (fragment != null) {
                    fragment.refreshSubmitButtonForLiveGameplay();
                } else {
                    fragment = new PresentationFragment();
                    final Bundle args = new Bundle();
                    args.putInt("STEP", mCurrentStep.getServerId());
                    args.putString("FRAGMENT_ACTION", "refresh_submit_button");
                    fragment.setArguments(args);
                    getSupportFragmentManager().beginTransaction().replace(R.id.step_container,
                            fragment).disallowAddToBackStack().commit();
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof
                    QuestionTimedPromptFragment) {
                // QuestionTimedPromptFragment fragment
                QuestionTimedPromptFragment fragment = (QuestionTimedPromptFragment)
                        getSupportFragmentManager().findFragmentById(R.id.step_container);
                if (fragment != null) {
                    fragment.refreshSubmitButtonForLiveGameplay();
                } else {
                    fragment = new QuestionTimedPromptFragment();
                    final Bundle args = new Bundle();
                    args.putInt("STEP", mCurrentStep.getServerId());
                    args.putString("FRAGMENT_ACTION", "refresh_submit_button");
                    fragment.setArguments(args);
                    getSupportFragmentManager().beginTransaction().replace(R.id.step_container,
                            fragment).disallowAddToBackStack().commit();
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof
                    CorrectFragment) {
                // CorrectFragment fragment
                CorrectFragment fragment = (CorrectFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.step_container);
                if (fragment != null) {
                    fragment.refreshSubmitButtonForLiveGameplay();
                } else {
                    fragment = new CorrectFragment();
                    final Bundle args = new Bundle();
                    args.putInt("STEP", mCurrentStep.getServerId());
                    // Awarded points are added so a rebuilt correct screen can show them.
                    args.putInt("POINTS", mCurrentStep.getAwardedPoints());
                    args.putString("FRAGMENT_ACTION", "refresh_submit_button");
                    fragment.setArguments(args);
                    getSupportFragmentManager().beginTransaction().replace(R.id.step_container,
                            fragment).disallowAddToBackStack().commit();
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof
                    IncorrectFragment) {
                // IncorrectFragment fragment
                IncorrectFragment fragment = (IncorrectFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.step_container);
                if (fragment != null) {
                    fragment.refreshSubmitButtonForLiveGameplay();
                } else {
                    fragment = new IncorrectFragment();
                    final Bundle args = new Bundle();
                    args.putInt("STEP", mCurrentStep.getServerId());
                    // Remaining attempts are added so a rebuilt incorrect screen can show the
                    // retry state.
                    args.putInt("QUESTION_REMAINING_ATTEMPTS", mCurrentStep
                            .getRemainingAttempts());
                    args.putString("FRAGMENT_ACTION", "refresh_submit_button");
                    fragment.setArguments(args);
                    getSupportFragmentManager().beginTransaction().replace(R.id.step_container,
                            fragment).disallowAddToBackStack().commit();
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof
                    ChallengeCompleteFragment) {
                // ChallengeCompleteFragment fragment
                ChallengeCompleteFragment fragment = (ChallengeCompleteFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.step_container);
                if (fragment != null) {
                    fragment.refreshSubmitButtonForLiveGameplay();
                } else {
                    fragment = new ChallengeCompleteFragment();
                    final Bundle args = new Bundle();
                    args.putInt("STEP", mCurrentStep.getServerId());
                    args.putString("FRAGMENT_ACTION", "refresh_submit_button");
                    fragment.setArguments(args);
                    getSupportFragmentManager().beginTransaction().replace(R.id.step_container,
                            fragment).disallowAddToBackStack().commit();
                }
            }
        }
    }

    /**
     * Server IDs of players who have progressed through the current step. loadNextStage resets it,
     * and so does a replay in progressFeedback.
     */
    public ArrayList<Integer> progressedPlayerIds = new ArrayList<>();

    // region Timer
    public StepTimer timer = null;
    /**
     * While true, hostLeft does not send host-left handling to the live prompt.
     */
    public boolean dismissing = false;
    /**
     * Countdown for timed steps that updates questionTimer each second and, when time runs out,
     * records the step as failed and moves the flow on.
     */
    private class StepTimer extends CountDownTimer {
        /**
         * Stops the countdown sound from replaying on each of the last few ticks. A new StepTimer
         * starts with it false.
         */
        boolean isPlayingSound = false;
        StepTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 125,000 ms gives 0 hours, 2 minutes and 5 seconds and shows 02:05. Hours
            // are subtracted before minutes are taken, so 1 h 2 min 5 s also shows 02:05.
            long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished - TimeUnit.HOURS.toMillis(hours));
            long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes));

            String string = String.format("%02d:%02d", minutes, seconds);
            questionTimer.setText(string);

            // In the last three seconds any open ContentViewerActivity is closed on every tick, so
            // the question is visible when time runs out.
            if (minutes == 0 && seconds <= 3) {
                if (ContentViewerActivity.getInstance() != null) {
                    ContentViewerActivity.getInstance().dismiss();
                }
                // The sound plays once per timer, for question steps only.
                if (!isPlayingSound) {
                    if (mCurrentStep.getType().equals("QuestionStep")) {
                        // Play a sound
                        mGameManager.playCountdownSound();
                        isPlayingSound = true;
                    }
                }
            }
        }

        @Override
        public void onFinish() {
            // Resets the display before deciding whether this device records the timeout.
            timerControls.setVisibility(View.INVISIBLE);
            // display finished view
            questionTimer.setText("00:00");

            Player currentPlayer = mGameManager.getCurrentPlayer();

            // Live gameplay: only the host handles the timeout in host driven tasks
            boolean live = forceLiveProgression();
            // In host-driven live play only the host records the timeout. Other players wait for
            // the host's progress.
            if (live) {
                if (mRealtimeManager != null && mRealtimeManager.getCurrentRealtimeTask() != null &&
                        mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() && !mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(currentPlayer, mRealtimeManager)) {
                    return;
                }
            }

            live = mGameManager.getCurrentGame().getLiveGameplay()
                    && mCurrentStep.getTask().getLiveGameplay();
            if (live) {
                // If this device already sent progress for the step, the timeout is not recorded
                // again.
                if (submittedProgressForStep) {
                    return;
                }
            }

            if (live) {
                // A live timeout uses up an attempt, and single-player play does not.
                mCurrentStep.incrementAttempts();
            }
            // The step is saved as complete and incorrect before any screen changes, so later
            // reads of the stored step see the timeout.
            mCurrentStep.setCompleted(true);
            mCurrentStep.setCorrect(false);

            mGameManager.updateStep(mCurrentStep);

            if (mCurrentStep.getType().equals("QuestionStep")
                    || mCurrentStep.getType().equals("PresentationStep")) {
                if (getSupportFragmentManager().findFragmentById(R.id.step_container) instanceof
                        QuestionFragment) {
                    final Bundle bundle = new Bundle();
                    // Non-live play gets the time-up screen. Live play treats the timeout as a
                    // wrong answer so it goes through progressFeedback with the others.
                    if (!live) {
                        bundle.putString("RESULT", "TIME_UP");
                    } else {
                        bundle.putString("RESULT", "QUESTION_INCORRECT");
                    }

                    QuestionFragment fragment = (QuestionFragment) getSupportFragmentManager().findFragmentById(R.id.step_container);
                    if (fragment != null) {
                        // The question fragment forwards the result through proceed, so live
                        // routing still applies.
                        fragment.proceed(bundle);
                    } else {
                        fragment = new QuestionFragment();
                        bundle.putString("FRAGMENT_ACTION", "proceed_live_view");
                        fragment.setArguments(bundle);
                        getSupportFragmentManager().beginTransaction().replace(R.id.step_container,
                                fragment).disallowAddToBackStack().commit();
                    }
                } else {
                    // A presentation, or a question whose screen is not showing, is closed as
                    // complete through proceed.
                    final Bundle bundle = new Bundle();
                    bundle.putString("RESULT", "STEP_COMPLETE");
                    proceed(bundle);
                }
            } else {
                // Other step types just continue from the current step.
                checkForAndLoadNextStage(false);
            }

        }
    }
    // endregion

    // region Collectables
    private boolean shouldAwardStepCollectables(Step step) {
        // True when the step has at least one locked collectable to award.
        return step.lockedCollectablesToAward(this).size() > 0;
    }

    private boolean shouldAwardTaskCollectables(Task task) {
        return (task.lockedCollectablesToAward(this).size() > 0);
    }

    private boolean shouldAwardTaskGroupCollectables(TaskGroup taskGroup) {
        // Same completion rule as checkForAndLoadNextStage. Group collectables are awarded only
        // when the group has locked ones and counts as complete.
        boolean allTasksComplete = false;
        if (taskGroup.getChoiceOfQuestions()) {
            allTasksComplete = false;
            for (Task task : taskGroup.getTasks()) {
                for (Step step : task.getSteps()) {
                    if (step.isCompleted()) {
                        allTasksComplete = true;
                        break;
                    }
                }
            }
        } else if (taskGroup.getTasks() != null && taskGroup.getTasks().size() > 0) {
            allTasksComplete = true;

            for (Task task : taskGroup.getTasks()) {
                int taskSize = task.getSteps().size();
                Step lastStep = task.getSteps().get(taskSize - 1);
                if (!lastStep.isCompleted()) {
                    allTasksComplete = false;
                }
            }
        } else {
            allTasksComplete = true;
        }

        return (taskGroup.lockedCollectablesToAward(this).size() > 0 && allTasksComplete);
    }

    /**
     * Queue of collectables to show, taken from the front one at a time.
     */
    private ArrayList<Collectable> collectablesToGiveOut = new ArrayList<>();

    private void awardCollectables(ArrayList<Collectable> collectables) {
        // The list is copied, so removing items from the queue does not change the caller's list.
        collectablesToGiveOut = new ArrayList<>(collectables);
        checkCollectables();
    }

    private void checkCollectables() {
        if (collectablesToGiveOut.size() > 0) {
            // Shows the first queued collectable and removes it. Once the queue is empty, the step
            // flow continues through checkForAndLoadNextStage.
            Collectable collectable = collectablesToGiveOut.get(0);
            collectablesToGiveOut.remove(0);

            // Push introduction on top and allow the player to interact before they proceed
            Fragment collectableFragment = new AwardCollectableFragment();
            Bundle args = new Bundle();
            args.putInt("collectableServerID", collectable.getServerId());
            collectableFragment.setArguments(args);

            // Replace fragment and give collectable to the player
            getSupportFragmentManager().beginTransaction().replace(R.id.step_container, collectableFragment).disallowAddToBackStack().commitAllowingStateLoss();
        } else {
            // An empty queue goes back into the step flow, which checks for step, task and group
            // collectables again before advancing.
            checkForAndLoadNextStage(false);
        }
    }
    // endregion
}
