/*
 * Shows a dialog-style list of the tasks in one task group, found by the server id in the
 * "TASK_GROUP" extra, and opens TaskActivity for the row the user taps. onCreate turns in-game
 * events off while the screen is open. The cancel button, back and the early exit for completed
 * work turn them back on. Tapping a task starts TaskActivity and finishes this screen without
 * touching that setting.
 */
package uk.co.ixbeza.app.ui.pre_step;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.ui.steps.TaskActivity;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.InGameEvents;
import uk.co.ixbeza.app.utils.StringTranslator;

public class ChooseTaskActivity extends AppCompatActivity {
    private static final String TAG = ChooseTaskActivity.class.getSimpleName();

    LinearLayout choiceList;
    RelativeLayout backgroundContainer;
    Button btnCancel;
    GameManager mGameManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside must not close this screen, because only cancel and back turn
        // in-game events back on.
        this.setFinishOnTouchOutside(false);
        this.setContentView(R.layout.activity_choose_task);
        this.choiceList = this.findViewById(R.id.llTaskChoice);
        this.backgroundContainer = this.findViewById(R.id.rl_background);
        this.btnCancel = this.findViewById(R.id.btnCancel);
        CommonUtils.setViewWidth(this, this.backgroundContainer);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Events stay off until one of the exit paths below sets them back to true.
        InGameEvents.setAllowedToShowEvents(false);

        mGameManager = GameManager.getInstance(this);

        // Clears the shared loading flag on the GameManager singleton now that this screen has
        // been created.
        mGameManager.isScreenLoading = false;

        this.btnCancel.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_cancel, "button_cancel", (Object[]) null));

        // The themed background is applied only when the current theme has a secondary background;
        // otherwise the layout's own background stays.
        if (mGameManager.currentTheme != null && mGameManager.currentTheme.getSecondaryBackground() != null) {
            CommonUtils.setBackground(this, this.backgroundContainer, mGameManager, TAG);
        }

        // Get tasks from task group
        TaskGroup taskGroup = TaskGroupManager.getTaskGroupByServerId(this, getIntent().getIntExtra("TASK_GROUP", -1));
        LayoutInflater inflater = this.getLayoutInflater();

        // A missing extra gives -1. If no group matches, the list stays empty and only the cancel
        // button is shown.
        if (taskGroup != null) {
            // Iterate each task
            for (final Task task: taskGroup.getTasks()) {
                LinearLayout choiceItem;

                // If any step of the task is already completed, tell the user and close this screen
                for (Step step: task.getSteps()) {
                    // The check runs task by task, so rows for earlier tasks may already be added
                    // when a later task closes the screen. The return leaves onCreate, so no
                    // further tasks are inflated.
                    if (step.isCompleted()) {
                        Toast.makeText(ChooseTaskActivity.this,
                                StringTranslator.getInstance(this).localizedStringForKey(R.string.already_completed, "already_completed", (Object[]) null),
                                Toast.LENGTH_LONG).show();
                        InGameEvents.setAllowedToShowEvents(true);
                        finish();
                        return;
                    }
                }

                // Inflate task view
                if (task.getDifficulty().equals(Task.DIFFICULTY.EASY)) {
                    choiceItem = (LinearLayout) inflater.inflate(R.layout.choose_task_easy, null);
                }
                else if (task.getDifficulty().equals(Task.DIFFICULTY.HARD)) {
                    choiceItem = (LinearLayout) inflater.inflate(R.layout.choose_task_hard, null);
                }
                else
                {
                    // Any difficulty other than EASY or HARD, including an unknown one, uses the
                    // medium layout.
                    choiceItem = (LinearLayout) inflater.inflate(R.layout.choose_task_medium, null);
                }

                // Add on click to start task
                choiceItem.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v) {
                        Intent activity = new Intent(ChooseTaskActivity.this, TaskActivity.class);
                        // Only the task's server id is passed on, not the task object.
                        activity.putExtra("TASK", task.getServerId());
                        startActivity(activity);
                        // Finishing here means pressing back in the task does not return to this
                        // chooser.
                        finish();
                    }
                });

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                float scale = this.getResources().getDisplayMetrics().density;
                // Converts 16 dp to pixels with rounding. At density 2.0 this is 16 × 2.0 + 0.5 =
                // 32.5, truncated to a 32 px bottom margin between rows.
                int dpHeightInPx = (int) (16 * scale + 0.5f);
                params.setMargins(0,0,0,dpHeightInPx);
                choiceItem.setLayoutParams(params);

                // Fill out text values
                TextView value = choiceItem.findViewById(R.id.txtCategory);
                // Only the first category is shown, with its first letter upper-cased and a
                // trailing space; for example "history" becomes "History ". A task with no
                // categories keeps the layout's default text.
                if (task.getCategoryList().size() > 0) {
                    String cat = task.getCategoryList().get(0);
                    value.setText(cat.substring(0, 1).toUpperCase() + cat.substring(1) + " ");
                }

                value = choiceItem.findViewById(R.id.txtPoints);
                int points = task.getMaximumPoints();
                // The singular label is used only for exactly one point, so 0 points, for example,
                // reads " 0" followed by the plural label.
                if (points == 1) {
                    value.setText(String.format(" %d %s", points, StringTranslator.getInstance(this).localizedStringForKey(R.string.feedback_points_singular, "feedback_points_singular", (Object[]) null)));
                }
                else
                {
                    value.setText(String.format(" %d %s", points, StringTranslator.getInstance(this).localizedStringForKey(R.string.feedback_points_plural, "feedback_points_plural", (Object[]) null)));
                }
                this.choiceList.addView(choiceItem);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Events are turned back on before the default back handling closes the activity.
        InGameEvents.setAllowedToShowEvents(true);
        super.onBackPressed();
    }

    public void btnCancelClickChooseTask(View v) {
        // Cancel turns events back on in the same way as back, then closes the screen without
        // starting a task.
        InGameEvents.setAllowedToShowEvents(true);
        finish();
    }
}
