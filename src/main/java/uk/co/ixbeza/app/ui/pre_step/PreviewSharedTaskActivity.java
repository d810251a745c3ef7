/*
 * Reads a task's server id from the intent, looks the task up through GameManager and, on first
 * creation, shows its first step in a SharePresentationFragment inside a transparent window sized
 * like a card. The id is kept in a field so launchShare, called later by the fragment, can pass it
 * on to ShareTaskActivity.
 */
package uk.co.ixbeza.app.ui.pre_step;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.databinding.ActivityPreviewSharedTaskBinding;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.utils.CommonUtils;

/**
 * Previews a shareable task (extra taskServerId) by showing its first step in a
 * SharePresentationFragment. The fragment's share button calls launchShare.
 */
public class PreviewSharedTaskActivity extends AppCompatActivity {
    /**
     * Kept after onCreate so launchShare can forward it.
     */
    private int taskServerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tap outside the card does not close the preview.
        setFinishOnTouchOutside(false);
        ActivityPreviewSharedTaskBinding binding = ActivityPreviewSharedTaskBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        CommonUtils.setViewWidth(this, binding.rlBackground);
        // A transparent window background lets only the sized card show over the screen
        // underneath.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        taskServerId = getIntent().getIntExtra("taskServerId", 0);
        // The task must be found and have at least one step, since its first step is read without
        // a check.
        Task task = GameManager.getInstance(this).getTaskByServerId(taskServerId);
        // After recreation the restored fragment keeps its arguments, so it is not created again.
        if (savedInstanceState == null) {
            SharePresentationFragment fragment = new SharePresentationFragment();
            Bundle arguments = new Bundle();
            // The fragment finds its step by server id under the STEP key.
            arguments.putInt("STEP", task.getSteps().get(0).getServerId());
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.step_container, fragment).commit();
        }
    }

    /**
     * Opens ShareTaskActivity for the previewed task, where the recipients are chosen, and closes
     * the preview.
     */
    public void launchShare() {
        Intent intent = new Intent(this, ShareTaskActivity.class);
        intent.putExtra("taskServerId", taskServerId);
        startActivity(intent);
        // Closing the preview means that going back from sharing skips it.
        finish();
    }
}
