/*
 * Lets a game master add points to or take points from one team, chosen by the PLAYER_ID intent
 * extra. The user types an amount and sets the add toggle. submitClicked turns that into a signed
 * value in the points field, shows a blocking progress dialog and calls requestAdjustPoints. That
 * method sends the change on a pool thread through GameManager.performManagerAction, then applies
 * the same change to the local team, closes the dialog and finishes the screen. A
 * RestClientException instead shows a failure toast and leaves the screen open for another try.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.springframework.web.client.RestClientException;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.ManagerResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;

/**
 * GMAdjustPointsActivity
 *
 * <p>
 *
 * Activity for the Game Master "adjust points" feature.
 */
public class GMAdjustPointsActivity extends AppCompatActivity {
    private static final String TAG = "GMAdjustPointsActivity";

    TextView teamName;
    Button btnContinue;
    EditText etPoints;
    RelativeLayout backgroundContainer;

    GameManager mGameManager;
    Player player;
    /**
     * Signed amount from the last submit, written on the UI thread before requestAdjustPoints and
     * read by its worker thread.
     */
    Integer points;
    ToggleButton btnAddToggle;
    private RESTService restService;
    ProgressDialog pd;

    /**
     * onCreate for the Activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_gm_adjust_points);

        restService = RESTClient.getClient().create(RESTService.class);
        mGameManager = GameManager.getInstance(getApplicationContext());
        // Clears the shared loading flag on the game manager as this screen opens.
        mGameManager.isScreenLoading = false;

        FirebaseUtils.analyticsLogActivityOpened("GMAdjustPointsActivity_opened",
                FirebaseAnalytics.getInstance(this));

        teamName = findViewById(R.id.txtTeamName);
        etPoints = findViewById(R.id.etPoints);
        btnContinue = findViewById(R.id.btnContinue);
        btnAddToggle = findViewById(R.id.btn_add_toggle);
        backgroundContainer = findViewById(R.id.rl_background);


        // Continue is enabled only while the points field holds text.
        etPoints.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etPoints.getText().toString() == null || etPoints.getText().toString().isEmpty()) {
                    btnContinue.setEnabled(false);
                } else {
                    btnContinue.setEnabled(true);
                }
            }
        });

        //Get playerId from intent extra
        int playerId;
        mGameManager = GameManager.getInstance(this);
        // -1 is the fallback when the extra is missing. The player lookup must still return a
        // player, since its name is read without a null check.
        playerId = getIntent().getIntExtra("PLAYER_ID", -1);
        player = PlayerManager.getPlayerByServerId(this, playerId);
        teamName.setText(player.getName());
        // Sets the toggle's label from the translator; its checked state decides between adding
        // and subtracting in submitClicked.
        btnAddToggle.setText(StringTranslator.getInstance(this)
                .localizedStringForKey(R.string.button_add, "button_add", (Object[]) null));

        // A themed background is applied only when the current theme defines a secondary
        // background.
        if (mGameManager.currentTheme.getSecondaryBackground() != null) {
            CommonUtils.setBackground(this, backgroundContainer,
                    mGameManager, TAG);
        }
    }

    /**
     * Click for the submit button.
     * @param view the button view
     */
    public void submitClicked(View view) {
        boolean wantToAdd = btnAddToggle.isChecked();
        // parseInt reads the typed amount. If the add toggle is off, the amount is negated, e.g.
        // 25 becomes -25.
        points = Integer.parseInt(etPoints.getText().toString());
        if (!wantToAdd) {
            points = 0 - points;
        }
        pd = new ProgressDialog(this);
        pd.setMessage(StringTranslator.getInstance(this)
                .localizedStringForKey(R.string.msg_assigning_points,
                        "msg_assigning_points", (Object[]) null));
        // The dialog cannot be cancelled, so the screen stays blocked until the worker dismisses
        // it.
        pd.setCancelable(false);
        pd.show();
        requestAdjustPoints();
    }



    /**
     * Click for the Cancel button.
     * @param view the button view
     */
    public void cancel(View view) {
        finish();
    }

    /**
     * Sets up the REST call to adjust team points.
     */
    void requestAdjustPoints() {
        // Copies the server id into a final local so the worker sends it for the team shown at
        // submit time.
        final int playerId = player.getServerId();
        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Lowers the pool thread's priority to background so the network call yields to
                // the UI thread.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                boolean hasError = false;
                try {
                    ManagerResponse managerResponse = new ManagerResponse();
                    Player adjustPointsPlayer = new Player();
                    adjustPointsPlayer.setServerId(playerId);
                    // Only the server id and the signed increment are set on the request player; a
                    // negative value subtracts.
                    adjustPointsPlayer.setIncrementPointsBy(points);
                    managerResponse.setPlayer(adjustPointsPlayer);
                    mGameManager.performManagerAction(
                            managerResponse, restService);
                    //Update points on client too
                    PlayerManager.addPointsToSpecificTeam(
                            GMAdjustPointsActivity.this, points, playerId);
                } catch (RestClientException e) {
                    hasError = true;
                    showAdjustFailure();
                } finally {
                    // The finally block closes the dialog both after success and after a
                    // RestClientException.
                    pd.dismiss();
                }
                // The screen closes only on success. On failure it stays open behind the toast so
                // the user can retry.
                if (!hasError) {
                    GMAdjustPointsActivity.this.finish();
                }
            }
        });
    }

    /**
     * Shows an adjust failure toast.
     */
    void showAdjustFailure() {
        // Called from the worker thread, so the toast is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplication(),
                        StringTranslator.getInstance(GMAdjustPointsActivity.this)
                                .localizedStringForKey(R.string.gm_action_edit_points_failure,
                                        "gm_action_edit_points_failure", (Object[]) null), Toast.LENGTH_LONG).show();
            }
        });
    }
}
