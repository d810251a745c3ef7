/*
 * Shows a prompt before a timed question, giving the number of seconds allowed (from the
 * "QUESTION_TIME" argument) and, in live play, who controls the task. Pressing Okay calls
 * TaskActivity.proceed with the step id and "TIMER_PROMPT_COMPLETE". When the game and task are
 * both live, a ten-second countdown is started and finishing it sends the same extras, so the step
 * advances without a tap. The back key is disabled while this prompt is shown, and onDestroy
 * cancels any running countdown.
 */
package uk.co.ixbeza.app.ui.steps;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.utils.StringTranslator;

public class QuestionTimedPromptFragment extends Fragment {
    private GameManager mGameManager;
    private Step mStep;
    /**
     * One countdown per fragment instance; null means none is running, and onDestroy puts it back
     * to null.
     */
    private CompleteTimer timer;
    private LinearLayout timerControls;
    private TextView txtQuestionTimer;
    private Button btnOkay;
    /**
     * Set only for live game and task; setNextOrDoneBtnNext dereferences it when the activity
     * forces live progression.
     */
    private RealtimeSessionManager mRealtimeManager = null;

    public QuestionTimedPromptFragment() {
        // Required empty public constructor
        timer = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGameManager = GameManager.getInstance(getActivity());
        mStep = mGameManager.getStepByServerId(getArguments().getInt("STEP", 0));
        // Unlike the presentation screen, shownFeedback is reset to false here after the live
        // check, along with the progressed list and submitted flag.
        if (!mGameManager.getCurrentGame().getLiveGameplay() || !mStep.getTask().getLiveGameplay()) {

        } else {
            this.mRealtimeManager = RealtimeSessionManager.getInstance(getActivity());
        }

        ((TaskActivity)getActivity()).progressedPlayerIds = new ArrayList<>();
        ((TaskActivity)getActivity()).submittedProgressForStep = false;
        ((TaskActivity)getActivity()).shownFeedback = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_question_timed_prompt, container, false);
        TextView txtSecondsValue, txtSeconds;
        Button btnCancel;
        LinearLayout splitterHairline;

        txtSecondsValue = (TextView) v.findViewById(R.id.txtSecondsValue);
        txtSeconds = (TextView) v.findViewById(R.id.txtSeconds);

        btnCancel = (Button) v.findViewById(R.id.btnCancel);
        btnOkay = (Button) v.findViewById(R.id.btnOkay);
        splitterHairline = (LinearLayout) v.findViewById(R.id.splitter_hairline);

        timerControls = (LinearLayout) v.findViewById(R.id.timerControls);
        txtQuestionTimer = (TextView) v.findViewById(R.id.txtQuestionTimer);

        RelativeLayout liveTaskTypeView = (RelativeLayout) v.findViewById(R.id.liveTaskTypeView);
        TextView liveTaskTypeLabel = (TextView) v.findViewById(R.id.liveTaskTypeLabel);

        btnOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                // The same step id is passed back so the activity knows which step's prompt
                // finished.
                extras.putInt("STEP", getArguments().getInt("STEP"));
                extras.putBoolean("TIMER_PROMPT_COMPLETE", true);
                ((TaskActivity)getActivity()).proceed(extras);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRealtimeManager != null) {
                    mRealtimeManager.leaveTask(getActivity(), mStep.getTask());
                }
                getActivity().finish();
            }
        });

        ((TaskActivity)getActivity()).setBackKeyEnabled(false);

        // Shows the time limit as plain digits from the arguments, defaulting to 0 when absent.
        txtSecondsValue.setText("" + getArguments().getInt("QUESTION_TIME"));

        // Only the first step sets cancel and its hairline visible; other steps keep the layout's
        // own visibility.
        if (getArguments().getBoolean("FIRST_STEP", false)) {
            btnCancel.setVisibility(View.VISIBLE);
            splitterHairline.setVisibility(View.VISIBLE);
        }

        setNextOrDoneBtnNext();

        if (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay()) {
            liveTaskTypeView.setVisibility(View.VISIBLE);

            // Host-driven tasks tell the host they are in control and warn the other players;
            // tasks that are not host-driven show a warning that applies to all players.
            if (mStep.getTask().isHostDriven()) {
                Player player = mGameManager.getCurrentPlayer();
                if (mStep.getTask().isHost(player, mRealtimeManager)) {
                    liveTaskTypeLabel.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_host_is_you, "live_gameplay_host_is_you", (Object[]) null));
                } else {
                    liveTaskTypeLabel.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_task_host_warning, "live_task_host_warning", (Object[]) null));
                }
            } else {
                liveTaskTypeLabel.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_task_all_warning, "live_task_all_warning", (Object[]) null));
            }
        } else {
            liveTaskTypeView.setVisibility(View.GONE);
        }

        if (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay()) {
            timerControls.setVisibility(View.VISIBLE);

            // The null check stops a second countdown from starting when the view is recreated,
            // since the field outlives the view. Ten seconds at one-second ticks is fixed here,
            // independent of QUESTION_TIME.
            if (timer == null) {
                timer = new CompleteTimer(10000, 1000);
                timer.start();
            }
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Same "refresh_submit_button" hook as the presentation step, run each time the fragment
        // starts.
        if (getArguments() == null) return;
        String fragmentTaskAction = getArguments().getString("FRAGMENT_ACTION");
        if (fragmentTaskAction != null) {
            switch (fragmentTaskAction) {

                case "refresh_submit_button": {
                    refreshSubmitButtonForLiveGameplay();
                    break;
                }

            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops a pending onFinish from calling proceed after this fragment is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        super.onDestroy();
    }

    /**
     * Disables Okay for a player already recorded as progressed, then recomputes the label.
     */
    void refreshSubmitButtonForLiveGameplay() {
        Player player = mGameManager.getCurrentPlayer();
        if (((TaskActivity) getActivity()).progressedPlayerIds.contains(player.getServerId())) {
            btnOkay.setEnabled(false);
        } else {
            btnOkay.setEnabled(true);
        }

        // refresh button msg too
        setNextOrDoneBtnNext();
    }

    private void setNextOrDoneBtnNext() {
        Player player = mGameManager.getCurrentPlayer();

        // This prompt always reads "Next", with no done variant.
        String label = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_next, "button_next", (Object[]) null);
        btnOkay.setText(label);

        // live task gameplay is in play
        if (((TaskActivity)getActivity()).forceLiveProgression()) {
            if (mRealtimeManager.getCurrentRealtimeTask() == null) {
                return;
            } else if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() &&
                    mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager)) {
                // host in control
                return;
            } else if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() &&
                    !mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager)) {
                btnOkay.setVisibility(View.GONE);
            }

            int playerCount = mRealtimeManager.getCurrentRealtimeTask().getPlayers().size();
            // Count capped as in the presentation step. Example: 1 progressed of 4 players gives
            // "Next (1/4)"; an empty player list shows "/1".
            btnOkay.setText(label + " (" + Math.min(((TaskActivity) getActivity()).progressedPlayerIds.size(), Math.max(1, playerCount)) + "/" + Math.max(1, playerCount) + ")");
        }
    }

    private class CompleteTimer extends CountDownTimer {

        CompleteTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining time into parts, but only minutes and seconds are shown.
            // Example: 9000 ms gives 0 h, 0 min, 9 s, so "00:09". The first tick arrives near
            // 10000 ms, as "00:10" or "00:09" depending on timing.
            long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished - TimeUnit.HOURS.toMillis(hours));
            long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished - TimeUnit.HOURS.toMillis(hours) -
                    TimeUnit.MINUTES.toMillis(minutes));
            txtQuestionTimer.setText(String.format("%02d:%02d", minutes, seconds));
        }

        @Override
        public void onFinish() {
            // Controls are hidden rather than removed so the layout does not shift, and "00:00" is
            // set because the last tick may have shown a higher value.
            timerControls.setVisibility(View.INVISIBLE);
            txtQuestionTimer.setText("00:00");

            Bundle extras = new Bundle();
            extras.putInt("STEP", getArguments().getInt("STEP"));
            extras.putBoolean("TIMER_PROMPT_COMPLETE", true);
            ((TaskActivity)getActivity()).proceed(extras);
        }
    }

}
