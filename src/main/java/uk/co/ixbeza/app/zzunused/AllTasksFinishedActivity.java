/*
 * Shows the end-of-game message, rendered as Markdown with clickable links, inside a window with a
 * transparent background. Each of the four click handlers calls close(). close() looks up task
 * groups marked for the end of the game and starts TaskActivity on the first task of each group.
 * When no such group is started, close() either offers a store review or finishes.
 * GameManager.isGameOverShown is set in onCreate and cleared at the start of close().
 */
package uk.co.ixbeza.app.zzunused;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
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

import java.sql.SQLException;
import java.util.List;

import ru.noties.markwon.Markwon;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.steps.TaskActivity;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.StringTranslator;

public class AllTasksFinishedActivity extends AppCompatActivity {
    private static final String TAG = "AllTasksFinishedActivity";

    public static final String GAME_FINISHED_MESSAGE = "tasks_finished";

    RelativeLayout backgroundContainer;
    TextView txtGameFinishedMessage, txtChallengeText, openMapText;
    GameManager mGameManager;
    /**
     * Set once the user picks Rate in the review dialog, so the next close() finishes instead of
     * offering the review again.
     */
    boolean reviewLeft = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        // Touching outside the window does not finish the activity.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_game_finished);

        backgroundContainer = (RelativeLayout) findViewById(R.id.rl_background);
        CommonUtils.setViewWidth(this, backgroundContainer);

        mGameManager = GameManager.getInstance(getApplicationContext());

        mGameManager.isGameOverShown = true;
        mGameManager.isScreenLoading = false;

        txtGameFinishedMessage = (TextView) findViewById(R.id.txtGameFinishedMessage);
        txtChallengeText = (TextView) findViewById(R.id.txtChallengeText);
        openMapText = (TextView) findViewById(R.id.openMapText);

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); //sets the background of the activity behind the content to a transparent image

        // The themed background is applied only when the current theme defines a secondary
        // background.
        if (mGameManager.currentTheme.getSecondaryBackground() != null) {
            CommonUtils.setBackground(this,backgroundContainer, mGameManager,TAG);
        }

        // The message arrives in the GAME_FINISHED_MESSAGE extra and goes through
        // CommonUtils.parseEncodedUrl before it is rendered as Markdown.
        String alertMessage = getIntent().getStringExtra(GAME_FINISHED_MESSAGE);
        txtGameFinishedMessage.setMovementMethod(LinkMovementMethod.getInstance()); //enables the links in the text view
        alertMessage = CommonUtils.parseEncodedUrl(alertMessage);
        Markwon.setMarkdown(txtGameFinishedMessage, alertMessage);

        // The cast to Object[] passes an empty varargs array instead of an array holding one null
        // argument.
        txtChallengeText.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.end_title, "end_title", (Object[]) null));
        openMapText.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.end_back_to_map, "end_back_to_map", (Object[]) null));
    }

    @SuppressWarnings("unused")
    public void continueClick(View view) {
        Log.i(TAG, "continueClick");

        close();
    }

    @SuppressWarnings("unused")
    public void openMapClick(View view) {
        Log.i(TAG, "openMapClick");

        close();
    }

    void close() {
        Log.i(TAG, "close");
        mGameManager.isGameOverShown = false;

        // open the first task of each end of game task group, if any are defined
        boolean showEndOfGameTaskGroups = false;
        Intent i = new Intent(this, TaskActivity.class);
        try {
            // Selects task groups whose visibility_criteria_end_of_game column is both non-null
            // and true.
            List<TaskGroup> endOfGameTaskGroups = mGameManager.getDatabaseHelper().getTaskGroupDataDao().queryBuilder().where().isNotNull("visibility_criteria_end_of_game").and().eq("visibility_criteria_end_of_game", true).query();

            for (TaskGroup currentTaskGroup: endOfGameTaskGroups) {
                List<Task> myTasks = currentTaskGroup.getTasks();

                // Groups with no tasks are skipped. The same Intent is reused, so the TASK extra
                // is overwritten for each group before it is started with request code 1.
                if (myTasks.size() > 0) {
                    i.putExtra("TASK", myTasks.get(0).getServerId());

                    //clear the task activity stack
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivityForResult(i, 1);
                    showEndOfGameTaskGroups = true;
                }
            }
        } catch (SQLException sqlexception) {
            Log.e(TAG, "Failed to get end game task groups");
            sqlexception.printStackTrace();
        }

        // The review is offered only when no end-of-game task was started, no review was chosen
        // yet, and the current game enables the end-of-game store review. In every other case the
        // activity finishes.
        if (!showEndOfGameTaskGroups && !reviewLeft && mGameManager.getCurrentGame().isEndOfGameStoreReview()) {
            //ask the user to provide store review
            askUserToRateAppOnPlayStore();
        } else {
            finish();
        }
    }

    @SuppressWarnings("unused")
    public void openMapClickGameFinished(View view) {
        close();
    }

    @SuppressWarnings("unused")
    public void continueClickGameFinished(View view) {
        close();
    }

    /**
     * Offer the user the chance to review the app on Google Play. Redirects to Google Play.
     */
    public void askUserToRateAppOnPlayStore() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getResources().getString(R.string.enjoying_mobile_adventures));
        builder.setMessage(getResources().getString(R.string.please_leave_us_a_review));
        //Rate Now button
        builder.setPositiveButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.rate_app, "rate_app", (Object[]) null), (dialog, which) -> {
            // Opens the app's store listing through the market: scheme. If no app can handle it,
            // the failure is only logged, and reviewLeft is still set.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=uk.co.ixbeza.app"));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "No app available to open the store listing");
            }
            reviewLeft = true;
        });
        //Not Now button
        builder.setNegativeButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_not_now, "button_not_now", (Object[]) null), (dialog, which) -> {
            // Choosing Not Now closes the activity directly. Choosing Rate leaves it open until
            // close() runs again.
            dialog.dismiss();
            finish();
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
