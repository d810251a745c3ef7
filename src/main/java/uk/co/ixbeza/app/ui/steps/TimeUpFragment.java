package uk.co.ixbeza.app.ui.steps;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.databinding.FragmentTimeUpBinding;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.utils.StringTranslator;

/**
 * Shown in a TaskActivity when a timed question runs out. It shows the correct answer and the
 * points won, and its button completes the step. The step is read from STEP_SERVER_ID.
 */
public class TimeUpFragment extends Fragment {
    public static final String STEP_SERVER_ID = "STEP_SERVER_ID";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentTimeUpBinding binding = FragmentTimeUpBinding.inflate(inflater, container, false);
        GameManager gameManager = GameManager.getInstance(getActivity().getApplicationContext());
        Step step = gameManager.getStepByServerId(getArguments().getInt(STEP_SERVER_ID, 0));
        StringTranslator translator = StringTranslator.getInstance(getActivity());

        gameManager.playBooSound();

        binding.timeUpFeedbackTitle.setText(translator.localizedStringForKey(R.string.question_feedback_title_label, "question_feedback_title_label", null));
        binding.answerTimeout.setText(translator.localizedStringForKey(R.string.live_question_timeout, "live_question_timeout", null));
        binding.timeUpFeedbackTeamHasWon.setText(translator.localizedStringForKey(R.string.question_feedback_team_has_won_label, "question_feedback_team_has_won_label", null));
        int points = step.getAwardedPoints();
        binding.txtPointsValue.setText(String.valueOf(points));
        if (points == 1) {
            binding.timeUpTxtPoints.setText(translator.localizedStringForKey(R.string.feedback_points_singular, "feedback_points_singular", null));
        } else {
            binding.timeUpTxtPoints.setText(translator.localizedStringForKey(R.string.feedback_points_plural, "feedback_points_plural", null));
        }

        // The correct answer in words: every accepted text for a free-text question, the correct
        // options for a choice question. Image choices have no text, so nothing is shown.
        ArrayList<String> correct = new ArrayList<>();
        if (step.getAnswer() == null || step.getAnswer() == -1) {
            correct.addAll(step.getPossibleAnswers());
        } else if (step.getPossibleImageAnswers() == null || step.getPossibleImageAnswers().isEmpty()
                || TextUtils.isEmpty(step.getPossibleImageAnswers().get(0).getS3Key())) {
            // As in QuestionFragment: several indexes make checkboxes, otherwise the single answer.
            List<Integer> indexes = step.getAnswers().size() > 1 ? step.getAnswers() : Collections.singletonList(step.getAnswer());
            for (Integer index : indexes) {
                correct.add(step.getPossibleAnswers().get(index));
            }
        }
        binding.correctAnswer.setText(TextUtils.join(", ", correct));
        binding.correctAnswer.setVisibility(correct.isEmpty() ? View.GONE : View.VISIBLE);

        binding.btnConfirm.setText(translator.localizedStringForKey(R.string.button_ok, "button_ok", null));
        binding.btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("RESULT", "STEP_COMPLETE");
                ((TaskActivity) getActivity()).proceed(bundle);
            }
        });
        return binding.getRoot();
    }
}
