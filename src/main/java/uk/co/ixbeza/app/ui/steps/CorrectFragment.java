/*
 * Shows the feedback screen for a finished step: a congratulations title, the step's custom or
 * default correct message, the points earned and a cheer sound. Depending on the fragment
 * arguments and the game's live-gameplay flags, it also reveals the correct multiple-choice
 * options, the correct image answer and a grid of each player's live response. Both the confirm
 * button and the optional review countdown end the step the same way, by handing a STEP_COMPLETE
 * result to the hosting TaskActivity's proceed. The fragment reads and resets per-step fields on
 * that activity, such as the list of progressed player ids, which also drives the live progress
 * count on the button.
 */
package uk.co.ixbeza.app.ui.steps;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.noties.markwon.Markwon;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.ImageAnswer;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.network.models.RealtimeResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.ImageManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.ui.live.RealtimeResponseView;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.LeaderboardBitmapWorkerTask;
import uk.co.ixbeza.app.utils.StringTranslator;

public class CorrectFragment extends Fragment {
    private GameManager mGameManager;
    private Step mStep;
    private Button btnConfirm;
    private RealtimeSessionManager mRealtimeManager = null;
    private LinearLayout timerControls;
    private LinearLayout llImageAnswers;
    private LinearLayout llLiveAnswer;
    /**
     * True when the step has more than one correct answer index; only then can the full option
     * list with correct answers marked be shown.
     */
    private Boolean multipleChoiceMultipleAnswer = false;

    /**
     * Review countdown for live gameplay; it stays null outside that case, and onDestroy cancels
     * it.
     */
    private CompleteTimer timer = null;
    private TextView txtQuestionTimer;

    /**
     * Holds only the most recently opened player-response dialog, so onDestroy can dismiss it.
     */
    private AlertDialog liveAnswerDialog;

    public CorrectFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resets the activity's per-step live state each time this fragment is created: no players
        // have progressed yet, no progress has been submitted, and feedback counts as shown.
        super.onCreate(savedInstanceState);
        ((TaskActivity) getActivity()).progressedPlayerIds = new ArrayList<>();
        ((TaskActivity) getActivity()).submittedProgressForStep = false;
        ((TaskActivity) getActivity()).shownFeedback = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_correct, container, false);

        btnConfirm = (Button) rootView.findViewById(R.id.btnConfirm);
        timerControls = (LinearLayout) rootView.findViewById(R.id.timerControls);
        txtQuestionTimer = (TextView) rootView.findViewById(R.id.txtQuestionTimer);
        TextView txtTitle = (TextView) rootView.findViewById(R.id.titleCongratulations);
        TextView txtFeedback = (TextView) rootView.findViewById(R.id.txtQuestionCorrectFeedback);
        TextView txtTeamHasWon = (TextView) rootView.findViewById(R.id.questionFeedbackTeamHasWon);
        TextView txtPointsValue = (TextView) rootView.findViewById(R.id.txtPointsValue);
        TextView txtPoints = (TextView) rootView.findViewById(R.id.txtPoints);
        LinearLayout correctAnswerArea = (LinearLayout) rootView.findViewById(R.id.llCorrectAnswerArea);
        LinearLayout remainingAttemptsArea = (LinearLayout) rootView.findViewById(R.id.llRemainingAttempts);
        LinearLayout llAnswerContainer =(LinearLayout) rootView.findViewById(R.id.llAnswerContainer);
        llLiveAnswer = (LinearLayout) rootView.findViewById(R.id.llLiveAnswer);
        llImageAnswers = (LinearLayout) rootView.findViewById(R.id.llImageAnswers);
        // Confirming sends the same STEP_COMPLETE result that the review countdown sends when it
        // runs out.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("RESULT", "STEP_COMPLETE");

                ((TaskActivity) getActivity()).proceed(bundle);
            }
        });

        mGameManager = GameManager.getInstance(getActivity().getApplicationContext());
        // The step is looked up by the server id passed in the STEP argument; a missing argument
        // looks up id 0.
        mStep = mGameManager.getStepByServerId(getArguments().getInt("STEP", 0));

        // The realtime manager is only fetched when both the game and this step's task use live
        // gameplay; otherwise it stays null.
        if (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay()) {
            mRealtimeManager = RealtimeSessionManager.getInstance(getActivity().getApplicationContext());
        }

        // A null or empty correct message falls back to the localized default text. A non-empty
        // one is rendered as markdown with clickable links.
        if (mStep.getCorrectMessage() == null || mStep.getCorrectMessage().equals("")) {
            txtFeedback.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_feedback_correct_title, "question_feedback_correct_title", null));
        } else {
            String correctMessage = CommonUtils.createCustomUrlMessageIfNecc(getActivity(), mStep.getCorrectMessage());
            txtFeedback.setMovementMethod(LinkMovementMethod.getInstance());

            // One fixed campaign address, if it appears in plain text, is wrapped in markdown link
            // syntax so Markwon renders it as a tappable link.
            if(correctMessage.contains("donate.example/campaign/sampleappeal")){
                correctMessage = correctMessage.replace("donate.example/campaign/sampleappeal", "[donate.example/campaign/sampleappeal](https://donate.example/campaign/sampleappeal)");
            }
            Markwon.setMarkdown(txtFeedback, CommonUtils.parseEncodedUrl(correctMessage));
        }

        if(mStep.getAnswers().size()>1)
            multipleChoiceMultipleAnswer = true;

        // points
        int points = getArguments().getInt("POINTS_TO_SHOW", -1);
        if(points != -1){
            points = getArguments().getInt("POINTS_TO_SHOW");
        }
        else {
            // Zero attempts gives index -1, and too many attempts runs past the list; both throw,
            // and the catch shows 0 points.
            try {
                points = mStep.getPoints().get(mStep.getAttemptsMade() - 1);
            } catch (IndexOutOfBoundsException e) {
                // no points
                points = 0;
            }
        }

        txtPointsValue.setText(String.valueOf(points));

        // Only exactly 1 point takes the singular label; 0 and every other value take the plural.
        if (points == 1) {
            txtPoints.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.feedback_points_singular, "feedback_points_singular", null));
        } else {
            txtPoints.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.feedback_points_plural, "feedback_points_plural", null));
        }

        mGameManager.playCheerSound();

        // Sets the button's Next or Done text, plus the live progress count when it applies.
        setNextOrDoneBtnNext();

        txtTeamHasWon.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_feedback_team_has_won_label, "question_feedback_team_has_won_label", null));
        txtTitle.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.title_congratulations, "title_congratulations", null));

        // Show correct answer
        if (getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0) > 0 || !multipleChoiceMultipleAnswer) {
            correctAnswerArea.setVisibility(View.GONE);
        } else {
            correctAnswerArea.setVisibility(View.VISIBLE);
            // Builds one read-only checkbox per possible answer, in list order, so position i
            // matches the answer indexes stored in the step's answers.
            for (int i = 0; i < mStep.getPossibleAnswers().size(); i++) {
                AppCompatCheckBox checkBox = new AppCompatCheckBox(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Converts 15dp to pixels, rounded to nearest; for example, density 2.0 gives
                // 30.5, which truncates to 30px.
                int bottom = (int) ((15 * getResources().getDisplayMetrics().density) + 0.5f);

                params.bottomMargin = bottom;
                int left = (int) ((8 * getResources().getDisplayMetrics().density) + 0.5f);
                checkBox.setPadding(left, 0, 0, 0);

                // Both the checked and unchecked states map to white, so the box tint stays white
                // whatever the checked state.
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_checked}, // checked
                        new int[]{-android.R.attr.state_checked}  // not checked
                };

                int[] colors = new int[]{
                        Color.WHITE,
                        Color.WHITE
                };
                ColorStateList myColorStateList = new ColorStateList(states, colors);
                checkBox.setButtonTintList(myColorStateList);

                // An option whose index is in the correct-answer list is drawn green and checked.
                // The rest are drawn red, unchecked and faded to 70% opacity.
                if (mStep.getAnswers().contains(i)) {
                    checkBox.setTextColor(getResources().getColor(R.color.multi_correct_green));
                    checkBox.setBackgroundResource(R.drawable.multiplechoice_correct);
                    checkBox.setChecked(true);
                } else if (!mStep.getAnswers().contains(i)) {
                    checkBox.setTextColor(getResources().getColor(R.color.multi_incorrect_red));
                    checkBox.setBackgroundResource(R.drawable.mutiplechoice_incorrect);
                    checkBox.setChecked(false);
                    checkBox.setAlpha(0.7f);
                }

                checkBox.setLayoutParams(params);
                checkBox.setText(mStep.getPossibleAnswers().get(i));
                // Not clickable, so the player cannot change the revealed answers.
                checkBox.setClickable(false);
                correctAnswerArea.addView(checkBox);
            }
        }

        // show add players responses to list if live gameplay
        llAnswerContainer.setVisibility(View.GONE);
        // The response grid is only built for live tasks that are not host-driven. It relies on
        // mRealtimeManager, which is only set when live gameplay is on.
        if (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay() && !mStep.getTask().isHostDriven()){
            addPlayersResponsesToList();
            llAnswerContainer.setVisibility(View.VISIBLE);
        }

        showImageAnswer();

        // start the review countdown when no attempts remain or time is up in live gameplay
        if ((getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0) <= 0 || (getArguments().getString("RESULT") != null && getArguments().getString("RESULT").equals("TIME_UP"))) && mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay()) {
            timerControls.setVisibility(View.VISIBLE);
            if (timer == null) {
                // The review countdown setting is in seconds, so it is converted to milliseconds,
                // with a one-second tick.
                timer = new CompleteTimer(mStep.getLiveGameplayReviewCountdown() * 1000, 1000);
                timer.start();
            }
        }

        // Restyles the title as a centered, full-width, margin-free bar on a black background,
        // replacing its layout styling.
        txtTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        txtTitle.setBackground(null);
        LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpTitle.setMargins(0, 0, 0, 0);
        txtTitle.setLayoutParams(lpTitle);
        txtTitle.setBackgroundColor(getActivity().getResources().getColor(R.color.black));

        // Centers the feedback text across the full width.
        txtFeedback.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        LinearLayout.LayoutParams lpFeedback = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpTitle.setMargins(0, 0, 0, 0);
        txtFeedback.setLayoutParams(lpFeedback);


        // Remaining attempts are always hidden on this screen.
        remainingAttemptsArea.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Dismisses any open response dialog and cancels the countdown, so onFinish cannot call
        // proceed after the fragment is destroyed.
        if(liveAnswerDialog != null)
            liveAnswerDialog.dismiss();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The caller can pass FRAGMENT_ACTION to ask for work on each start; refresh_submit_button
        // is the only action handled, and any other value is ignored.
        if (getArguments() != null) {
            String fragmentAction = getArguments().getString("FRAGMENT_ACTION");
            if (fragmentAction != null) {
                switch (fragmentAction) {
                    case "refresh_submit_button":
                        refreshSubmitButtonForLiveGameplay();
                        break;
                }
            }
        }
    }

    /**
     * Counts down the live review period, showing mm:ss each second, and ends the step when time
     * runs out.
     */
    private class CompleteTimer extends CountDownTimer {

        CompleteTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Strips whole hours first, so only minutes and seconds remain. For example, 3,725,000
            // ms loses 1 hour, leaving 125,000 ms, which is 2 minutes and 5 seconds, shown as
            // "02:05".
            long hms = millisUntilFinished;
            hms -= TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(hms));
            long minutes = TimeUnit.MILLISECONDS.toMinutes(hms);
            hms -= TimeUnit.MINUTES.toMillis(minutes);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(hms);

            String timerText = String.format("%02d:%02d", minutes, seconds);

            txtQuestionTimer.setText(timerText);
        }

        @Override
        public void onFinish() {
            // Hides the timer row, shows zero, and proceeds with the same STEP_COMPLETE result as
            // the confirm button.
            timerControls.setVisibility(View.INVISIBLE);
            txtQuestionTimer.setText("00:00");
            Bundle bundle = new Bundle();
            bundle.putString("RESULT", "STEP_COMPLETE");

            ((TaskActivity) getActivity()).proceed(bundle);
        }

    }

    private void showImageAnswer() {
        // Shows the correct image only after the final attempt or a time-up. It also needs at
        // least one possible image answer, and the first one must have a non-empty storage key.
        if ((getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0) <= 0 || (getArguments().getString("RESULT") != null && getArguments().getString("RESULT").equals("TIME_UP"))) && mStep.getPossibleImageAnswers() != null && mStep.getPossibleImageAnswers().size() > 0 && !TextUtils.isEmpty(mStep.getPossibleImageAnswers().get(0).getS3Key())) {
            // Only the first correct answer index is used, as a position in the possible image
            // answers list.
            int correctAnswerIndex = mStep.getAnswers().get(0);
            ImageAnswer correctAnswer = mStep.getPossibleImageAnswers().get(correctAnswerIndex);

            llImageAnswers.setVisibility(View.VISIBLE);
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageBitmap(ImageManager.getStepImage(getActivity(), correctAnswer.getS3Key()));

            float scale = getActivity().getResources().getDisplayMetrics().density;
            // Phones use the full screen width in pixels; other devices use a fixed 540dp
            // converted to pixels.
            int deviceWidthDp = CommonUtils.isPhone(getActivity()) ? getActivity().getResources().getDisplayMetrics().widthPixels : CommonUtils.dpToPx(getActivity(), 540);

            // The cast applies to 5*scale before the integer *3/2. At density 2.0 that gives
            // 10*3/2 = 15, so a 1080px phone gets a 1065px wide image.
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(deviceWidthDp - (int) (5 * scale) * 3 / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);

            imageView.setLayoutParams(imageParams);

            llImageAnswers.addView(imageView);
        }
    }

    /**
     * Disables confirm once the current player's server id is in the activity's progressed list,
     * then refreshes the button text and live count.
     */
    void refreshSubmitButtonForLiveGameplay() {
        Player player = mGameManager.getCurrentPlayer();
        if (((TaskActivity) getActivity()).progressedPlayerIds.contains(player.getServerId())) {
            btnConfirm.setEnabled(false);
        } else {
            btnConfirm.setEnabled(true);
        }
        setNextOrDoneBtnNext();
    }

    /**
     * Builds a tappable portrait for each player in the current realtime task. Each portrait has a
     * green or red border and a tick or cross badge. Correct players come first, and the portraits
     * are laid out three per row in llLiveAnswer.
     */
    private void addPlayersResponsesToList() {
        LinearLayout rowLayout = new LinearLayout(getActivity());
        // Copies the player list so later changes to the realtime task's list do not affect this
        // loop.
        List<Player> players = new ArrayList<>(mRealtimeManager.getCurrentRealtimeTask().getPlayers());
        ArrayList<RealtimeResponse> realtimeResponses = ((TaskActivity) getActivity()).realtimeResponses;
        List<RealtimeResponseView> realtimeResponseViews = new ArrayList<RealtimeResponseView>();
        for (Player player: players) {
            // A player with no matching response gets a fresh empty RealtimeResponse. When several
            // responses match, the first one in the activity's list is used.
            RealtimeResponse correctResponse = new RealtimeResponse();
            for (RealtimeResponse realtimeResponse: realtimeResponses) {
                if (player.getServerId().equals(realtimeResponse.getPlayerId())) {
                    correctResponse = realtimeResponse;
                    break;
                }
            }
            float scale = getActivity().getResources().getDisplayMetrics().density;

            RealtimeResponseView responseView = new RealtimeResponseView(getActivity());
            responseView.setResponse(correctResponse);
            responseView.setPlayer(player);
            RelativeLayout.LayoutParams responseParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            responseParams.setMargins(0, 0, (int) (20 * scale), 0);
            responseView.setLayoutParams(responseParams);

            // The click handler reads the response and player back from the clicked view rather
            // than from loop variables. This lets one listener class serve every portrait.
            responseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RealtimeResponseView responseView = (RealtimeResponseView) v;
                    RealtimeResponse correctResponse = responseView.getResponse();
                    Player player = responseView.getPlayer();

                    String message;
                    ArrayList<String> prettyAnswers = correctResponse.getPrettyAnswers();
                    // The message depends on how many answers the player gave. None gives the
                    // no-results text. One or two are quoted inline, with two joined by the
                    // localized "and" text.
                    if (prettyAnswers.size() == 0) {
                        message = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_none, "live_results_none", null);
                    } else if (prettyAnswers.size() == 1) {
                        message = (correctResponse.getCorrect() ? StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_correct, "live_results_correct", null) : StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_incorrect, "live_results_incorrect", null))+ " " + StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_answered, "live_results_answered", null) + " \"" + prettyAnswers.get(0) + "\"";
                    } else if (prettyAnswers.size() == 2) {
                        message = (correctResponse.getCorrect() ? StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_correct, "live_results_correct", null) : StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_incorrect, "live_results_incorrect", null))+ " " + StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_answered, "live_results_answered", null) + " \"" + prettyAnswers.get(0) + "\" " + StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_question_you_answered_and, "live_question_you_answered_and", null) + "\"" + prettyAnswers.get(1) + "\"";
                    } else  {
                        String middle;
                        if ( prettyAnswers.isEmpty() ) {
                            middle = "";
                        } else  {
                            final Iterator<String> iterator = prettyAnswers.iterator();
                            final StringBuilder buffer = new StringBuilder();
                            buffer.append( '"' ).append( iterator.next() ).append( '"' );
                            while ( iterator.hasNext() )
                            {
                                buffer.append( ", \"" ).append( iterator.next() ).append( '"' );
                            }
                            middle = buffer.toString();
                        }
                        message = (correctResponse.getCorrect() ? StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_correct, "live_results_correct", null) : StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_incorrect, "live_results_incorrect", null))+ " "+ StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_answered, "live_results_answered", null) +" " + middle + "\n";
                    }

                    liveAnswerDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(player.getName())
                            .setMessage(message)
                            .setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_ok, "button_ok", null), null)
                            .create();
                    liveAnswerDialog.show();
                }
            });

            ImageView playerImageView = new ImageView(getActivity());
            playerImageView.setCropToPadding(true);
            // Portraits are 74dp squares at the current screen density.
            int dim = (int) (74 * scale);
            ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(dim, dim);

            // Portrait images are decoded off the main thread by LeaderboardBitmapWorkerTask. It
            // reads the file under the external cache's game folder named by the player's storage
            // key.
            String cachePath = getActivity().getExternalCacheDir().getAbsolutePath() + "/game/";
            new LeaderboardBitmapWorkerTask(playerImageView).execute(cachePath + player.getS3Key());
            playerImageView.setLayoutParams(viewParams);
            if (correctResponse.getCorrect()) {
                playerImageView.setBackground(getActivity().getResources().getDrawable(R.drawable.green_rounded_border));
            } else {
                playerImageView.setBackground(getActivity().getResources().getDrawable(R.drawable.red_rounded_border));
            }
            responseView.addView(playerImageView);

            RelativeLayout iconView = new RelativeLayout(getActivity());
            // The badge is 40dp square, and 44dp top and left margins push it toward the
            // lower-right of the 74dp portrait.
            int iconScale = (int) (40 * scale);
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconScale, iconScale);

            int iconMargins = (int) (44 * scale);
            iconParams.setMargins(iconMargins, iconMargins, 0, 0);
            iconView.setLayoutParams(iconParams);
            if (correctResponse.getCorrect()){
                iconView.setBackground(getActivity().getResources().getDrawable(R.drawable.green_rounded_border));
            } else  {
                iconView.setBackground(getActivity().getResources().getDrawable(R.drawable.red_rounded_border));
            }
            responseView.addView(iconView);

            ImageView icon = new ImageView(getActivity());
            if (correctResponse.getCorrect()) {
                icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.answer_tick));
            } else {
                icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.answer_cross));
            }
            int tick = (int) (20 * scale);
            RelativeLayout.LayoutParams tickParams = new RelativeLayout.LayoutParams(tick, tick);
            // -1 is RelativeLayout.TRUE, which centers the 20dp tick or cross inside the badge.
            tickParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            icon.setLayoutParams(tickParams);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iconView.addView(icon);

            realtimeResponseViews.add(responseView);
        }

        // sort to show correct responses first
        Collections.sort(realtimeResponseViews, new Comparator<RealtimeResponseView>() {
            @Override
            public int compare(RealtimeResponseView o1, RealtimeResponseView o2) {
                if (!o1.getResponse().getCorrect() && o2.getResponse().getCorrect()) {
                    return 1;
                } else if (o1.getResponse().getCorrect() && !o2.getResponse().getCorrect()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        // draw all views, three per row
        int i = 0;
        // A new centered horizontal row starts at every third view; for example, 7 players give
        // rows of 3, 3 and 1.
        for (RealtimeResponseView realtimeResponseView: realtimeResponseViews) {
            if (i % 3 == 0) {
                rowLayout = new LinearLayout(getActivity());
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setGravity(Gravity.CENTER);
                rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                llLiveAnswer.addView(rowLayout);
            }
            rowLayout.addView(realtimeResponseView);
            i++;
        }
    }

    /**
     * Sets the confirm button to Done on the last step and Next otherwise. When live progression
     * is forced, it adds a progressed-of-total player count.
     */
    private void setNextOrDoneBtnNext() {
        Player player = mGameManager.getCurrentPlayer();

        String correctBtnText;
        if (getArguments().getBoolean("LAST_STEP", false)) {
            correctBtnText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_done, "button_done", null);
        } else {
            correctBtnText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_next, "button_next", null);
        }
        btnConfirm.setText(correctBtnText);

        // live gameplay
        if (((TaskActivity) getActivity()).forceLiveProgression()) {
            // With no current realtime task, or for the host of a host-driven task, the plain Next
            // or Done text is kept without a count.
            if (mRealtimeManager.getCurrentRealtimeTask() == null) {
                return;
            } else if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() && mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager)) {
                return;
            } else if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() && !mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager)) {
                // Non-host players in a host-driven task have the button hidden, but they still
                // fall through to the count text below.
                btnConfirm.setVisibility(View.GONE);
            }

            // The total is at least 1 and the progressed count never exceeds it. For example, 0
            // players with 2 progressed ids shows "(1/1)".
            int playerCount =  mRealtimeManager.getCurrentRealtimeTask().getPlayers().size();
            playerCount = Math.max(1, playerCount);
            int progressedIds = ((TaskActivity) getActivity()).progressedPlayerIds.size();
            progressedIds = Math.min(progressedIds, playerCount);
            btnConfirm.setText(correctBtnText + " (" + progressedIds + "/" + playerCount + ")");

        }
    }
}
