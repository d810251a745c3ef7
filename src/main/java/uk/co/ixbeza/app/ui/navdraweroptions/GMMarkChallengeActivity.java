/*
 * Lets the game manager mark one player's submitted challenge. The player, step, notification id,
 * sharing flag and optional media key come from the launching Intent, and the screen shows the
 * step text and a points field capped at the step's maximum. When a media key is present, a
 * blocking dialog stays up while the file downloads on a pool thread, and the media is then shown
 * in a video or picture fragment. Submitting checks the points and then, on a pool thread, sends
 * the result through GameManager, marks the notification finished and adds the points to the
 * player's team before closing.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.springframework.web.client.RestClientException;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.ManagerResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.ui.steps.MediaPictureFragment;
import uk.co.ixbeza.app.ui.steps.MediaVideoFragment;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;

public class GMMarkChallengeActivity extends AppCompatActivity {

    private RESTService restService;
    GameManager mGameManager;
    String mS3key;

    TextView submittedBy;
    TextView stepText;
    ProgressDialog pd;
    EditText etPoints;
    Button btnContinue;
    RelativeLayout backgroundContainer;

    Step mStep;
    Player player;
    /**
     * Defaults to 0 when the extra is absent; passed to markNotificationAsFinished after a
     * successful mark.
     */
    Integer notificationId;
    /**
     * When true, the step's sharing points are added on top of the typed points before sending.
     */
    boolean stepShared = false;

    private static final String TAG = GMMarkChallengeActivity.class.getSimpleName();

    /**
     * Set on the pool thread once the download returns without an exception; read by the UI-thread
     * callback and by onResume to decide whether to show the media.
     */
    boolean downloaded = false;
    /**
     * True between onPause and onResume; loadAsset returns early while it is set, and onResume
     * calls it again.
     */
    boolean paused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside the window does not finish the activity, so marking is ended only
        // through the buttons.
        this.setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_gm_mark_challenge);

        restService = RESTClient.getClient().create(RESTService.class);
        submittedBy = findViewById(R.id.txtSubmittedBy);
        stepText = findViewById(R.id.txtStepText);
        etPoints = findViewById(R.id.etPoints);
        btnContinue = findViewById(R.id.btnContinue);
        backgroundContainer = findViewById(R.id.rl_background);

        // Continue is disabled whenever the points field is empty, so an empty string is not
        // handed to parseInt on submit.
        etPoints.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (etPoints.getText().toString().isEmpty()) {
                    btnContinue.setEnabled(false);
                } else {
                    btnContinue.setEnabled(true);
                }
            }
        });

        notificationId = getIntent().getIntExtra("NOTIFICATION_ID", 0);
        stepShared = getIntent().getBooleanExtra("STEP_SHARED", false);

        mGameManager = GameManager.getInstance(getApplicationContext());
        mGameManager.isScreenLoading = false;
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mGameManager = GameManager.getInstance(this);

        // -1 is the missing-extra sentinel; the toast, finish and return stop the rest of onCreate
        // from running without a player.
        Integer playerId = getIntent().getIntExtra("PLAYER_ID", -1);
        if (playerId == -1) {
            Toast.makeText(this, "Sorry there was a problem loading the player", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        player = PlayerManager.getPlayerByServerId(this, playerId);
        submittedBy.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.question_submitting_by, "question_submitting_by", player.getName()));

        // Same sentinel handling as the player id, here for the step.
        Integer stepId = getIntent().getIntExtra("STEP", -1);
        if (stepId == -1) {
            Toast.makeText(this, "Sorry there was a problem loading the step", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        mStep = mGameManager.getStepByServerId(stepId);
        stepText.setText(mStep.getText());

        stepText.setKeepScreenOn(true);

        // The hint shows the step's maximum, the same limit that submit enforces.
        etPoints.setHint(StringTranslator.getInstance(this).localizedStringForKey(R.string.gm_assign_points_x, "gm_assign_points_x", mStep.getMaximumPoints()));

        // The media key is optional; without it no dialog is shown, nothing is downloaded and no
        // media fragment is added.
        mS3key = getIntent().getStringExtra("S3_KEY");
        if (mS3key != null) {
            pd = new ProgressDialog(this);
            pd.setMessage(StringTranslator.getInstance(this).localizedStringForKey(R.string.msg_loading_challenge_asset, "msg_loading_challenge_asset", (Object[]) null));
            // The dialog cannot be cancelled by the user; downloadFile's UI callback dismisses it
            // after success or failure.
            pd.show(); pd.setCancelable(false);

            downloadFile();
        }

        // The themed background is applied only when the current theme defines a secondary
        // background.
        if (mGameManager.currentTheme.getSecondaryBackground() != null) {
            CommonUtils.setBackground(this, backgroundContainer, mGameManager, TAG);
        }
    }

    /**
     * Checks the limit on the UI thread before starting the request: with a maximum of 10, typing
     * 12 shows the points-too-large toast and nothing is sent.
     */
    public void submitClickedGMMarkChallenge(View view) {
        if (Integer.parseInt(etPoints.getText().toString()) > mStep.getMaximumPoints()) {
            Toast.makeText(GMMarkChallengeActivity.this, StringTranslator.getInstance(this).localizedStringForKey(R.string.msg_points_too_large, "msg_points_too_large", mStep.getMaximumPoints()), Toast.LENGTH_LONG).show();
        } else {
            pd = new ProgressDialog(this);
            pd.setMessage(StringTranslator.getInstance(GMMarkChallengeActivity.this).localizedStringForKey(R.string.msg_assigning_points, "msg_assigning_points", (Object[]) null));
            pd.setCancelable(false);
            pd.show();
            requestMarkingUpdate();
        }
    }

    /**
     * Closes without sending anything or marking the notification.
     */
    public void cancelGMMarkChallenge(View view) {
        finish();
    }

    /**
     * Runs on a pool thread. A download exception leaves downloaded false, so loadAsset is skipped
     * and a toast is shown, but the dialog is still dismissed, so the screen is never left blocked.
     */
    void downloadFile() {
        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    FileUtils.downloadS3File(GMMarkChallengeActivity.this, mS3key, "game");
                    downloaded = true;
                } catch (Exception e) {

                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloaded) {
                            loadAsset();
                        } else {
                            Toast.makeText(GMMarkChallengeActivity.this, "Sorry there was a problem loading the challenge media", Toast.LENGTH_LONG).show();
                        }
                        pd.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Shows the media again on return, and also covers a download that finished while the
        // screen was paused.
        if (downloaded) {
            loadAsset();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Picks the fragment by extension: a key ending in ".mp4" gets the video fragment and any
     * other key gets the picture fragment. Both receive the key in their arguments. replace swaps
     * out whatever is already in the container, and each call adds a back-stack entry.
     */
    void loadAsset() {
        if (paused) {
            return;
        }

        Fragment fragment;

        if (mS3key.endsWith(".mp4") ) {
            fragment = new MediaVideoFragment();
        } else {
            fragment = new MediaPictureFragment();
        }

        Bundle args = new Bundle();
        args.putString("S3_KEY", mS3key);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.flChallengeMediaContainer, fragment).addToBackStack(null).commit();
    }

    void requestMarkingUpdate() {
        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                boolean failed = false;
                try {

                    // The text is parsed again on the pool thread, so the value sent is whatever
                    // the field holds at this moment.
                    Integer points = Integer.parseInt(etPoints.getText().toString());

                    if (points > mStep.getMaximumPoints()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(GMMarkChallengeActivity.this, StringTranslator.getInstance(GMMarkChallengeActivity.this).localizedStringForKey(R.string.msg_points_too_large, "msg_points_too_large", mStep.getMaximumPoints()), Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        if (stepShared) {
                            // The bonus is added after the maximum check, so the total can exceed
                            // the maximum: maximum 10, typed 10, sharing 5 sends 15.
                            points = points + mStep.getSharingPoints();
                        }

                        // The Result carries the player's server id, the final points and the
                        // step's server id.
                        ManagerResponse managerResponse = new ManagerResponse();
                        ManagerResponse.Result result = new ManagerResponse.Result();
                        result.setGameUserId(player.getServerId());
                        result.setPoints(points);
                        result.setStepId(mStep.getServerId());

                        managerResponse.setResult(result);
                        // The server call comes first; if it throws RestClientException, the
                        // notification is not marked and the team points are not added.
                        mGameManager.performManagerAction(managerResponse, restService);
                        mGameManager.markNotificationAsFinished(notificationId);
                        // The same final points, bonus included, are added to the player's team
                        // locally.
                        PlayerManager.addPointsToSpecificTeam(GMMarkChallengeActivity.this, points, player.getServerId());
                    }
                } catch (RestClientException e) {
                    failed = true;
                    showAdjustFailure();
                } finally {
                    // In finally, so the stream-processed broadcast goes out and the dialog is
                    // dismissed on success and on failure alike.
                    LocalBroadcastManager.getInstance(GMMarkChallengeActivity.this).sendBroadcast(new Intent("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));
                    pd.dismiss();
                }
                // The screen closes only on success; after a failure it stays open with the typed
                // points so the manager can retry.
                if (!failed) {
                    finish();
                }
            }
        });
    }

    /**
     * Called from the pool thread, so the failure toast is posted to the UI thread and built with
     * the application context.
     */
    void showAdjustFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplication(), StringTranslator.getInstance(GMMarkChallengeActivity.this).localizedStringForKey(R.string.gm_action_edit_points_failure, "gm_action_edit_points_failure", (Object[]) null), Toast.LENGTH_LONG).show();
            }
        });
    }
}
