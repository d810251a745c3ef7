/*
 * Shows the end-of-game message rendered as markdown and records in the shared GameManager that
 * the game-over screen is up. It also reports a GAME_FINISHED event to UserLeap and presents a
 * survey when one is ready. Both screen buttons call close, which looks up task groups flagged for
 * the end of the game and starts TaskActivity for the first task of each such group. If no such
 * group exists, the game asks for a store review and none has been shown yet, a rating dialog
 * appears; otherwise the activity finishes.
 */
package uk.co.ixbeza.app.ui.main;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.userleap.UserLeap;

import java.sql.SQLException;
import java.util.List;

import ru.noties.markwon.Markwon;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.steps.TaskActivity;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.StringTranslator;

public class GameFinishedActivity extends AppCompatActivity {

    private static final String TAG = GameFinishedActivity.class.getSimpleName();

    RelativeLayout backgroundContainer;
    TextView txtGameFinishedMessage;

    TextView txtChallengeText;

    TextView openMapText;

    /**
     * Set once the user picks either rating dialog button, so close skips the dialog afterwards
     * and finishes.
     */
    boolean shownReview = false;

    GameManager mGameManager;

    public static final String GAME_FINISHED_MESSAGE = "game_finished";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate");

        // A touch outside the window does not finish this screen; with the transparent window
        // background, only the layout's own content is visible.
        this.setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_game_finished);
        backgroundContainer = findViewById(R.id.rl_background);
        CommonUtils.setViewWidth(this, backgroundContainer);

        mGameManager = GameManager.getInstance(getApplicationContext());
        mGameManager.isGameOverShown = true;
        mGameManager.isScreenLoading = false;

        txtGameFinishedMessage = findViewById(R.id.txtGameFinishedMessage);
        txtChallengeText = findViewById(R.id.txtChallengeText);
        openMapText = findViewById(R.id.openMapText);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (mGameManager.currentTheme != null && mGameManager.currentTheme.getSecondaryBackground() != null) {
            CommonUtils.setBackground(this, backgroundContainer, mGameManager, TAG);
        }

        String message = getIntent().getStringExtra(GAME_FINISHED_MESSAGE);
        // LinkMovementMethod makes links in the rendered markdown respond to taps.
        txtGameFinishedMessage.setMovementMethod(LinkMovementMethod.getInstance());
        message = CommonUtils.parseEncodedUrl(message);
        Markwon.setMarkdown(txtGameFinishedMessage, message);
        txtChallengeText.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.end_title, "end_title", (Object[]) null));
        openMapText.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.end_back_to_map, "end_back_to_map", (Object[]) null));
        // The callback must return a value; it returns null for every state and presents the
        // survey only when the state is READY.
        UserLeap.INSTANCE.track("GAME_FINISHED", userLeapSurveyState -> {
            switch(userLeapSurveyState){
                case READY:
                    UserLeap.INSTANCE.presentSurvey(this);
                    break;
            }
            return null;
        });

    }

    public void openMapClickGameFinished(View v) {
        close();
    }

    public void continueClickGameFinished(View v) {
        close();
    }

    void close() {
        Intent taskActivityIntent = new Intent(this, TaskActivity.class);
        List<TaskGroup> taskGroupList;
        boolean hasEndGameTask = false;

        try {
            // Selects task groups whose end-of-game visibility column is both non-null and true.
            taskGroupList = mGameManager.getDatabaseHelper().getTaskGroupDataDao().queryBuilder()
                    .where().isNotNull("visibility_criteria_end_of_game")
                    .and().eq("visibility_criteria_end_of_game", true)
                    .query();

            // hasEndGameTask depends only on the group count, so a matching group with no tasks
            // still keeps the rating dialog from appearing.
            if (taskGroupList != null && taskGroupList.size() > 0) {
                hasEndGameTask = true;
            } else {
                hasEndGameTask = false;
            }

            // Each group with at least one task starts TaskActivity with the server id of that
            // group's first task, so two such groups start it twice.
            for (TaskGroup group : taskGroupList) {
                if (group.getTasks().size() > 0) {
                    taskActivityIntent.putExtra("TASK", group.getTasks().get(0).getServerId());
                    taskActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(taskActivityIntent, 1);
                }
            }
        } catch (SQLException e) {
            // On a query failure hasEndGameTask stays false, so the rating dialog may still be
            // offered.
            Log.e(TAG, "Failed to get end game task groups");
            e.printStackTrace();
        }

        // Example: with no end-game groups, shownReview false and the game's review flag set, the
        // dialog is shown and the activity stays open behind it.
        if (!hasEndGameTask && !shownReview && mGameManager.getCurrentGame().isEndOfGameStoreReview()) {
            this.askUserToRateAppOnPlayStore();
        } else {
            finish();
        }
    }

    public void askUserToRateAppOnPlayStore() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(getResources().getString(R.string.enjoying_mobile_adventures));
        alertDialogBuilder.setMessage(getResources().getString(R.string.please_leave_us_a_review));
        alertDialogBuilder.setPositiveButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.rate_app, "rate_app", (Object[]) null),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // Opens the store listing through a market URI; if no app can handle
                            // it, only a log line is written.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=uk.co.ixbeza.app")));
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, "No app available to open the store listing");
                        }
                        // The positive button does not close the activity; a later click on either
                        // screen button calls close, which now finishes because shownReview is
                        // true.
                        shownReview = true;
                    }
                });

        alertDialogBuilder.setNegativeButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_not_now, "button_not_now", (Object[]) null),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // shownReview is set before calling close, so this second close call
                        // finishes instead of showing the dialog again.
                        shownReview = true;
                        close();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
