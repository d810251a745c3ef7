/*
 * Shows the feedback screen after a wrong or skipped answer to a step. Its inputs are the fragment
 * arguments: step server id, remaining attempts, selected choices, skipped flag, points and
 * result. onCreate resets progress-tracking fields on the host TaskActivity, and onCreateView then
 * picks the final or not-final layout. It fills in multiple-choice review boxes, feedback
 * markdown, a live grid of player responses, the correct image answer and a review countdown. The
 * confirm button and the countdown's finish both build a result Bundle and pass it to proceed,
 * which hands it to TaskActivity's liveProgress or loadNextStage. setNextOrDoneBtnNext labels the
 * button, and in forced live progression it appends a finished/total player count taken from the
 * activity's progressedPlayerIds.
 */
package uk.co.ixbeza.app.ui.steps;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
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

/**
 * Hosted only by TaskActivity: getActivity() is cast to TaskActivity in many places, so attaching
 * this fragment to any other activity throws ClassCastException at the first cast in onCreate.
 */
public class IncorrectFragment extends Fragment {
    // Plain link text in feedback, and the markdown link it is turned into
    private static final String FEEDBACK_LINK = "fundraiser.example/campaign/appeal";
    private static final String FEEDBACK_LINK_MARKDOWN = "[fundraiser.example/campaign/appeal](https://fundraiser.example/campaign/appeal)";

    private GameManager mGameManager;
    /**
     * Set only when both the current game and the step's task have live gameplay on, and null
     * otherwise; the code below that dereferences it relies on live mode being active.
     */
    private RealtimeSessionManager mRealtimeManager = null;
    private Button btnConfirm;
    /**
     * True when the step has more than one correct answer index. That selects the checkbox review
     * branches, while single-answer steps only toggle panel visibility.
     */
    private Boolean multipleChoiceMultipleAnswer = false;
    private Step mStep;
    /**
     * Read once from QUESTION_REMAINING_ATTEMPTS with default 0. Zero selects the Done label on
     * the last step and routes proceed to liveProgress under forced live progression.
     */
    private int attemptsRemainingInt;


    private TextView txtQuestionTimer;
    private LinearLayout timerControls;
    private LinearLayout llAnswerContainer;
    private LinearLayout llLiveAnswer;
    private LinearLayout llImageAnswers;
    boolean isLastStep = false;

    /**
     * Created at most once per fragment instance, guarded by the null check in onCreateView. It is
     * cancelled and nulled in onDestroy so onFinish cannot call proceed afterwards.
     */
    private CompleteTimer timer = null;
    /**
     * Holds only the most recently shown player-answer dialog. Each tap on a response view
     * replaces it, so onDestroy dismisses only that last one.
     */
    private AlertDialog liveAnswerDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resets shared state on the host activity before any view is built. progressedPlayerIds
        // starts empty, so the finished count in the button begins at 0 for this screen; progress
        // is marked unsubmitted and feedback is marked as shown.
        super.onCreate(savedInstanceState);
        ((TaskActivity) getActivity()).progressedPlayerIds = new ArrayList<>();
        ((TaskActivity) getActivity()).submittedProgressForStep = false;
        ((TaskActivity) getActivity()).shownFeedback = true;

    }

    /**
     * The order matters here. Views are looked up first, then the manager, step, last-step flag
     * and attempts are read from arguments. Only after that can setNextOrDoneBtnNext run, because
     * it reads btnConfirm, isLastStep, attemptsRemainingInt and possibly mRealtimeManager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_incorrect, container, false);


        TextView tvUhOh = view.findViewById(R.id.uh_oh);
        TextView txtFinalFeedback = view.findViewById(R.id.txtQuestionFinalIncorrectFeedback);
        TextView txtFeedbackHasWon = view.findViewById(R.id.questionFeedbackHasWon);
        TextView txtPointsValue = view.findViewById(R.id.txtPointsValue);
        TextView txtPoints = view.findViewById(R.id.txtPoints);
        TextView txtFeedbackTitle = view.findViewById(R.id.quesitonFeedbackTitle);
        TextView txtIncorrectFeedback = view.findViewById(R.id.txtQuestionIncorrectFeedback);
        TextView txtAttemptsTeamHas = view.findViewById(R.id.questionAtemptsTeamHas);

        // Assigned to a field rather than a local because setNextOrDoneBtnNext,
        // refreshSubmitButtonForLiveGameplay and the click listener all use it later.
        btnConfirm = view.findViewById(R.id.btnConfirm);
        TextView txtRemainingAttempts = view.findViewById(R.id.txtRemainingAttempts);
        LinearLayout llSplitterHairline = view.findViewById(R.id.splitter_hairline);
        Button btnCancel = view.findViewById(R.id.btnCancel);

        LinearLayout llIncorrectFinal = view.findViewById(R.id.IncorrectFinal);
        LinearLayout llCorrectAnswerArea = view.findViewById(R.id.llCorrectAnswerArea);
        LinearLayout llCorrectNotFinalAnswerArea = view.findViewById(R.id.llCorrectNotFinalAnswerArea);
        ScrollView scrollIncorrectNotFinal = view.findViewById(R.id.incorrectNotFinal);
        TextView txtAttemptsRemaining = view.findViewById(R.id.attemptsRemaining);
        LinearLayout llPointsStar = view.findViewById(R.id.points_star);
        LinearLayout llRemainingAttempts = view.findViewById(R.id.llRemainingAttempts);
        LinearLayout llFeedbackStar = view.findViewById(R.id.llFeedbackStar);

        timerControls = view.findViewById(R.id.timerControls);
        txtQuestionTimer = view.findViewById(R.id.txtQuestionTimer);


        llAnswerContainer = view.findViewById(R.id.llAnswerContainer);
        llLiveAnswer = view.findViewById(R.id.llLiveAnswer);
        llImageAnswers = view.findViewById(R.id.llImageAnswers);

        // GameManager is a singleton obtained with the application context. The boo sound plays
        // every time the view is created, including recreation after a configuration change.
        mGameManager = GameManager.getInstance(getActivity().getApplicationContext());
        mGameManager.playBooSound();
        // getArguments() must not be null here. STEP holds the step's server id, and a missing key
        // makes getInt return 0 for the lookup.
        mStep = mGameManager.getStepByServerId(getArguments().getInt("STEP"));
        isLastStep = getArguments().getBoolean("LAST_STEP", false);
        attemptsRemainingInt = getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0);

        // The realtime manager is fetched only when the game and the step's task are both live;
        // every later live check repeats this same pair of flags.
        if (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay()) {
            mRealtimeManager = RealtimeSessionManager.getInstance(getActivity().getApplicationContext());
        }

        // Sets the first label. The not-final multiple-choice branch below overwrites it with the
        // try-again text, and onStart may overwrite that again through
        // refreshSubmitButtonForLiveGameplay.
        setNextOrDoneBtnNext();

        txtAttemptsTeamHas.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_attempts_team_has_label, "question_attempts_team_has_label", null));


        if (mStep.getAnswers().size() > 1) {
            multipleChoiceMultipleAnswer = true;
        }


        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClick();
            }
        });

        // Defaults to an empty list so the contains() checks in the checkbox loops work when no
        // selection was passed.
        ArrayList<Integer> selectedMCAnswers = new ArrayList<>();
        if (getArguments().getIntegerArrayList("SELECTED_MULTIPLE_CHOICE_ANSWERS") != null) {
            selectedMCAnswers = getArguments().getIntegerArrayList("SELECTED_MULTIPLE_CHOICE_ANSWERS");
        }


        // Final Attempt (attempts remaining = 0)
        if (getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0) <= 0 && multipleChoiceMultipleAnswer) {
            // One read-only checkbox per possible answer, in list order. The loop index i is the
            // answer index that is compared against the step's correct answers and the player's
            // selection.
            for (int i = 0; i < mStep.getPossibleAnswers().size(); i++) {
                AppCompatCheckBox checkBox = new AppCompatCheckBox(getActivity());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Converts dp to pixels with +0.5 rounding before truncation. At density 2.0, the
                // 15dp bottom margin gives 30.5, stored as 30, and the 8dp left padding gives
                // 16.5, stored as 16.
                params.bottomMargin = (int) ((15 * getResources().getDisplayMetrics().density) + 0.5f);
                checkBox.setPadding((int) (8 * getResources().getDisplayMetrics().density + 0.5f), 0, 0, 0);

                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_checked}, // checked
                        new int[]{-android.R.attr.state_checked} // unchecked
                };
                int[] colors = new int[]{
                        Color.WHITE,
                        Color.WHITE
                };
                // Both the checked and unchecked states map to white, so the box tint stays the
                // same whatever the checked state; only text colour and background show
                // correctness.
                ColorStateList myList = new ColorStateList(states, colors);
                checkBox.setButtonTintList(myList);

                // On the final attempt every option is coloured by correctness, whether selected
                // or not, which reveals the full answer. The else-if condition is the exact
                // complement, so exactly one style is applied.
                if (mStep.getAnswers().contains(i)) {
                    checkBox.setTextColor(getResources().getColor(R.color.multi_correct_green));
                    checkBox.setBackgroundResource(R.drawable.multiplechoice_correct);
                } else if (!mStep.getAnswers().contains(i)) {
                    checkBox.setTextColor(getResources().getColor(R.color.multi_incorrect_red));
                    checkBox.setBackgroundResource(R.drawable.mutiplechoice_incorrect);
                }

                // Shows the player's own picks as ticked; options they did not pick are dimmed to
                // 70% opacity.
                if (selectedMCAnswers.contains(i)) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                    checkBox.setAlpha(0.7f);
                }


                checkBox.setLayoutParams(params);
                checkBox.setText(mStep.getPossibleAnswers().get(i));
                // Makes the review boxes display-only so the player cannot change the shown
                // selection.
                checkBox.setClickable(false);

                llCorrectAnswerArea.addView(checkBox);
            }

            llIncorrectFinal.setVisibility(View.VISIBLE);
            scrollIncorrectNotFinal.setVisibility(View.GONE);

            setNextOrDoneBtnNext();


            // Still trys left (attempts remaining > 0)
        } else if (getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0) > 0 && multipleChoiceMultipleAnswer) {
            // With attempts left, only the options the player picked are coloured by correctness;
            // every unpicked option gets the neutral off style, so unpicked correct answers stay
            // hidden. Example: correct [0,2] and selected [0,1] give 0 green, 1 red, and 2 and 3
            // grey.
            for (int i = 0; i < mStep.getPossibleAnswers().size(); i++) {
                AppCompatCheckBox checkBox = new AppCompatCheckBox(getActivity());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = (int) ((15 * getResources().getDisplayMetrics().density) + 0.5f);
                checkBox.setPadding((int) (8 * getResources().getDisplayMetrics().density + 0.5f), 0, 0, 0);

                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_checked}, // checked
                        new int[]{-android.R.attr.state_checked} // unchecked
                };
                int[] colors = new int[]{
                        Color.WHITE,
                        Color.WHITE
                };
                ColorStateList myList = new ColorStateList(states, colors);
                checkBox.setButtonTintList(myList);

                if (!selectedMCAnswers.contains(i)) {
                    checkBox.setTextColor(getResources().getColor(R.color.dark_grey_text));
                    checkBox.setBackgroundResource(R.drawable.multiplechoice_off);
                } else if (mStep.getAnswers().contains(i)) {
                    checkBox.setTextColor(getResources().getColor(R.color.multi_correct_green));
                    checkBox.setBackgroundResource(R.drawable.multiplechoice_correct);
                } else if (!mStep.getAnswers().contains(i)) {
                    checkBox.setTextColor(getResources().getColor(R.color.multi_incorrect_red));
                    checkBox.setBackgroundResource(R.drawable.mutiplechoice_incorrect);
                }



                if (selectedMCAnswers.contains(i)) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                    checkBox.setAlpha(0.7f);
                }

                checkBox.setLayoutParams(params);
                checkBox.setText(mStep.getPossibleAnswers().get(i));
                checkBox.setClickable(false);

                llCorrectNotFinalAnswerArea.addView(checkBox);
            }

            llIncorrectFinal.setVisibility(View.GONE);
            scrollIncorrectNotFinal.setVisibility(View.VISIBLE);
            // Overwrites the Next label set earlier, because this path returns the player to the
            // question rather than moving on.
            btnConfirm.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.try_again, "try_again", null));

        } else if (getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0) <= 0) {
            llIncorrectFinal.setVisibility(View.VISIBLE);
            scrollIncorrectNotFinal.setVisibility(View.GONE);
            setNextOrDoneBtnNext();

        } else {
            setNextOrDoneBtnNext();
        }


        // Uses the step's own remaining-attempts count, not the argument. Only exactly 1 takes the
        // singular string, so 0 and 2 both take the plural.
        int remainingInt = mStep.getRemainingAttempts();
        txtRemainingAttempts.setText(String.valueOf(remainingInt));
        if (remainingInt == 1) {
            txtAttemptsRemaining.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_attempts_remaining_singular, "question_attempts_remaining_singular", null));
        } else {
            txtAttemptsRemaining.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_attempts_remaining_plural, "question_attempts_remaining_plural", null));
        }

        // Only timed steps change the cancel button. INVISIBLE keeps its space, while GONE also
        // removes its space and the hairline when no attempts are left, answering later is not
        // permitted, or the game and task are live.
        if (mStep.getTimeLimit() > 0) {
            btnCancel.setVisibility(View.INVISIBLE);
            llSplitterHairline.setVisibility(View.VISIBLE);

            if (getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0) == 0 ||
                    !mStep.getPermitLater() ||
                    (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay())) {
                btnCancel.setVisibility(View.GONE);
                llSplitterHairline.setVisibility(View.GONE);
            }
        }

        // Feedback entries are indexed by attempts made minus one, so attempt 1 uses entry 0. With
        // three entries, attemptsMade 2 uses entry 1, while attemptsMade 3 or more goes to the
        // else branch and reuses the last entry.
        if (mStep.getFeedbacks().size() > 0) {

            if (mStep.getAttemptsMade() < mStep.getFeedbacks().size()) {
                try {
                    // If this lookup throws ArrayIndexOutOfBoundsException, the catch below falls
                    // back to the last feedback entry. An empty entry shows the localized generic
                    // incorrect title instead.
                    if (!mStep.getFeedbacks().get(mStep.getAttemptsMade() - 1).isEmpty()) {
                        // The text passes through the custom-URL helper, then the link
                        // replacement, then parseEncodedUrl, and Markwon renders the result. Both
                        // panels get the same text, so whichever panel is visible shows it.
                        String feedbackText = CommonUtils.createCustomUrlMessageIfNecc(getActivity(), mStep.getFeedbacks().get(mStep.getAttemptsMade() - 1));
                        txtIncorrectFeedback.setMovementMethod(LinkMovementMethod.getInstance());
                        Markwon.setMarkdown(txtIncorrectFeedback, CommonUtils.parseEncodedUrl(feedbackText.contains(FEEDBACK_LINK) ? feedbackText.replace(FEEDBACK_LINK, FEEDBACK_LINK_MARKDOWN) : feedbackText));


                        String finalFeedbackText = CommonUtils.createCustomUrlMessageIfNecc(getActivity(), mStep.getFeedbacks().get(mStep.getAttemptsMade() - 1));
                        txtFinalFeedback.setMovementMethod(LinkMovementMethod.getInstance());
                        Markwon.setMarkdown(txtFinalFeedback, CommonUtils.parseEncodedUrl(finalFeedbackText.contains(FEEDBACK_LINK) ? finalFeedbackText.replace(FEEDBACK_LINK, FEEDBACK_LINK_MARKDOWN) : finalFeedbackText));
                    } else {
                        txtIncorrectFeedback.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_feedback_incorrect_title, "question_feedback_incorrect_title", null));
                        txtFinalFeedback.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_feedback_incorrect_title, "question_feedback_incorrect_title", null));
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                    // The fallback path uses the last feedback entry, with the same rendering and
                    // empty-text handling as the normal path.
                    if (!mStep.getFeedbacks().get(mStep.getFeedbacks().size() - 1).isEmpty()) {
                        String feedbackText = CommonUtils.createCustomUrlMessageIfNecc(getActivity(), mStep.getFeedbacks().get(mStep.getFeedbacks().size() - 1));
                        Log.i("IncorrectFragment", "formattedFeedback" + feedbackText);
                        txtIncorrectFeedback.setMovementMethod(LinkMovementMethod.getInstance());
                        Markwon.setMarkdown(txtIncorrectFeedback, CommonUtils.parseEncodedUrl(feedbackText.contains(FEEDBACK_LINK) ? feedbackText.replace(FEEDBACK_LINK, FEEDBACK_LINK_MARKDOWN) : feedbackText));


                        String finalFeedbackText = CommonUtils.createCustomUrlMessageIfNecc(getActivity(), mStep.getFeedbacks().get(mStep.getFeedbacks().size() - 1));
                        Log.i("IncorrectFragment", "formattedFinalFeedback" + finalFeedbackText);
                        txtFinalFeedback.setMovementMethod(LinkMovementMethod.getInstance());
                        Markwon.setMarkdown(txtFinalFeedback, CommonUtils.parseEncodedUrl(finalFeedbackText.contains(FEEDBACK_LINK) ? finalFeedbackText.replace(FEEDBACK_LINK, FEEDBACK_LINK_MARKDOWN) : finalFeedbackText));
                    } else {
                        txtIncorrectFeedback.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_feedback_incorrect_title, "question_feedback_incorrect_title", null));
                        txtFinalFeedback.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_feedback_incorrect_title, "question_feedback_incorrect_title", null));
                    }
                }

            } else {
                // Once attempts made reach or pass the number of entries, the last entry is
                // repeated for every further attempt.
                if (!mStep.getFeedbacks().get(mStep.getFeedbacks().size() - 1).isEmpty()) {
                    String feedbackText = CommonUtils.createCustomUrlMessageIfNecc(getActivity(), mStep.getFeedbacks().get(mStep.getFeedbacks().size() - 1));
                    Log.i("IncorrectFragment", "formattedFeedback" + feedbackText);
                    txtIncorrectFeedback.setMovementMethod(LinkMovementMethod.getInstance());
                    Markwon.setMarkdown(txtIncorrectFeedback, CommonUtils.parseEncodedUrl(feedbackText.contains(FEEDBACK_LINK) ? feedbackText.replace(FEEDBACK_LINK, FEEDBACK_LINK_MARKDOWN) : feedbackText));


                    String finalFeedbackText = CommonUtils.createCustomUrlMessageIfNecc(getActivity(), mStep.getFeedbacks().get(mStep.getFeedbacks().size() - 1));
                    Log.i("IncorrectFragment", "formattedFinalFeedback" + finalFeedbackText);
                    txtFinalFeedback.setMovementMethod(LinkMovementMethod.getInstance());
                    Markwon.setMarkdown(txtFinalFeedback, CommonUtils.parseEncodedUrl(finalFeedbackText.contains(FEEDBACK_LINK) ? finalFeedbackText.replace(FEEDBACK_LINK, FEEDBACK_LINK_MARKDOWN) : finalFeedbackText));
                } else {
                    txtIncorrectFeedback.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_feedback_incorrect_title, "question_feedback_incorrect_title", null));
                    txtFinalFeedback.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_feedback_incorrect_title, "question_feedback_incorrect_title", null));
                }
            }
        }

        // A skipped question replaces only the final-panel feedback, with the step's
        // passed-question text or the localized skipped title. It also hides the "team has won"
        // line and the points star; the incorrect-feedback text set above is kept.
        if (getArguments().getBoolean("SKIPPED", false)) {
            if (mStep.getPassedQuestionText() != null && !TextUtils.isEmpty(mStep.getPassedQuestionText())) {
                String feedbackText = CommonUtils.createCustomUrlMessageIfNecc(getActivity(), mStep.getPassedQuestionText());
                txtFinalFeedback.setMovementMethod(LinkMovementMethod.getInstance());
                Markwon.setMarkdown(txtFinalFeedback, CommonUtils.parseEncodedUrl(feedbackText.contains(FEEDBACK_LINK) ? feedbackText.replace(FEEDBACK_LINK, FEEDBACK_LINK_MARKDOWN) : feedbackText));
            } else {
                String skipText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_feedback_skipped_title, "question_feedback_skipped_title", null);
                txtFinalFeedback.setMovementMethod(LinkMovementMethod.getInstance());
                // The localized skipped title goes through the same link replacement and URL
                // parsing, so a translation containing the link text also renders it as a link.
                Markwon.setMarkdown(txtFinalFeedback, CommonUtils.parseEncodedUrl(skipText.contains(FEEDBACK_LINK) ? skipText.replace(FEEDBACK_LINK, FEEDBACK_LINK_MARKDOWN) : skipText));
            }
            txtFeedbackHasWon.setVisibility(View.GONE);
            llPointsStar.setVisibility(View.GONE);

        } else {
            txtFeedbackHasWon.setVisibility(View.VISIBLE);
            llPointsStar.setVisibility(View.VISIBLE);
        }

        tvUhOh.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_feedback_title_label, "question_feedback_title_label", null));
        txtFeedbackHasWon.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_feedback_team_has_won_label, "question_feedback_team_has_won_label", null));
        // -1 is the sentinel and also the default when the key is missing, and it shows 0. For
        // example, POINTS_TO_SHOW of 10 shows "10", while an absent key shows "0".
        txtPointsValue.setText(String.valueOf(getArguments().getInt("POINTS_TO_SHOW", -1) != -1 ? getArguments().getInt("POINTS_TO_SHOW") : 0));
        txtPoints.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.feedback_points_plural, "feedback_points_plural", null));
        btnCancel.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_cancel, "button_cancel", null));
        txtFeedbackTitle.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_feedback_title_label, "question_feedback_title_label", null));
        txtAttemptsTeamHas.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_attempts_team_has_label, "question_attempts_team_has_label", null));


        // Hidden by default and made visible only after the response grid has been built for a
        // live, non-host-driven task.
        llAnswerContainer.setVisibility(View.GONE);

        if (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay() && !mStep.getTask().isHostDriven()) {
            addPlayersResponsesToList();
            llAnswerContainer.setVisibility(View.VISIBLE);
        }

        showImageAnswer();


        // The review countdown runs only in live mode, and only when no attempts remain or the
        // result is TIME_UP. The step's countdown is in seconds, so 10 becomes 10000 ms with a
        // tick every 1000 ms.
        if ((getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0) <= 0 || (getArguments().getString("RESULT") != null && getArguments().getString("RESULT").equals("TIME_UP"))) && mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay()) {
            timerControls.setVisibility(View.VISIBLE);

            // The null check stops a second timer from starting if the view is recreated while
            // this fragment instance and its timer still exist.
            if (timer == null) {
                timer = new CompleteTimer(mStep.getLiveGameplayReviewCountdown() * 1000, 1000);
                timer.start();
            }

        }



        // centre the title and feedback texts
        txtFeedbackTitle.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        // The layout's background and margins are cleared and the title gets full-width params, so
        // centred text spans the whole row; a black background is then set explicitly.
        txtFeedbackTitle.setBackground(null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        txtFeedbackTitle.setLayoutParams(lp);
        txtFeedbackTitle.setBackgroundColor(getActivity().getResources().getColor(R.color.black));

        txtIncorrectFeedback.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp1.setMargins(0, 0, 0, 0);
        txtIncorrectFeedback.setLayoutParams(lp1);

        txtFinalFeedback.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.setMargins(0, 0, 0, 0);
        txtFinalFeedback.setLayoutParams(lp2);

        tvUhOh.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp3.setMargins(0, 0, 0, 0);
        tvUhOh.setLayoutParams(lp3);
        tvUhOh.setBackgroundColor(getActivity().getResources().getColor(R.color.black));

        // These two rows are always hidden on this screen, whatever the layout or earlier code set
        // on them.
        llRemainingAttempts.setVisibility(View.GONE);
        llFeedbackStar.setVisibility(View.GONE);


        return view;
    }

    /**
     * Runs after onCreateView each time the fragment starts. Only the "refresh_submit_button"
     * action is handled, and any other value or a missing value leaves the button unchanged.
     */
    @Override
    public void onStart() {
        super.onStart();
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
     * The open dialog is dismissed so it does not outlive the fragment. The timer is cancelled so
     * its onFinish, which reads arguments and the activity, cannot fire after destruction.
     */
    @Override
    public void onDestroy() {
        if (liveAnswerDialog != null) {
            liveAnswerDialog.dismiss();
        }

        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

        super.onDestroy();
    }

    /**
     * Shows the correct image answer under the same final-or-time-up condition as the countdown,
     * but in any game mode. An image step is recognised by a non-empty S3 key on the first
     * possible image answer.
     */
    private void showImageAnswer() {
        if ((getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0) <= 0 || (getArguments().getString("RESULT") != null && getArguments().getString("RESULT").equals("TIME_UP"))) && mStep.getPossibleImageAnswers() != null && mStep.getPossibleImageAnswers().size() > 0 && !TextUtils.isEmpty(mStep.getPossibleImageAnswers().get(0).getS3Key())) {
            // The step must have at least one answer; its first answer index selects which image
            // answer is shown.
            int correct = (int) mStep.getAnswers().get(0);
            ImageAnswer imageAnswer = mStep.getPossibleImageAnswers().get(correct);
            llImageAnswers.setVisibility(View.VISIBLE);
            ImageView imgAnswer = new ImageView(getActivity());
            imgAnswer.setImageBitmap(ImageManager.getStepImage(getActivity(), imageAnswer.getS3Key()));
            float density = getActivity().getResources().getDisplayMetrics().density;
            int screenWidth;
            if (CommonUtils.isPhone(getActivity())) {
                screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
            } else {
                screenWidth = CommonUtils.dpToPx(getActivity(), 540);
            }
            // (int)(density*5) is truncated first and then multiplied by 3/2 in integer
            // arithmetic. At density 3.0 that is 15*3/2 = 22, so a 1080px phone gives 1058px.
            // Tablets start from 540dp converted to pixels.
            int newWidth = screenWidth - ((int) (density * 5)) * 3 / 2;
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(newWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            imgAnswer.setLayoutParams(rlp);
            llImageAnswers.addView(imgAnswer);
        }
    }

    /**
     * Disables confirm when the current player's server id is already in the activity's
     * progressedPlayerIds, so a player cannot submit progress twice, then refreshes the label and
     * count.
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
     * Builds one response tile per player in the current realtime task, sorts them correct-first,
     * then lays them out in centred rows of three inside llLiveAnswer.
     */
    private void addPlayersResponsesToList() {
        final ArrayList<Player> players = new ArrayList<>(mRealtimeManager.getCurrentRealtimeTask().getPlayers());
        ArrayList<RealtimeResponseView> responseViews = new ArrayList<>();
        LinearLayout currentLL = new LinearLayout(getActivity());
        ArrayList<RealtimeResponse> realtimeResponses = ((TaskActivity) getActivity()).realtimeResponses;

        for (Player player : players) {
            // Players with no matching response, compared by server id against each response's
            // player id, get a newly constructed RealtimeResponse.
            RealtimeResponse response = new RealtimeResponse();
            for (RealtimeResponse r : realtimeResponses) {
                if (player.getServerId().equals(r.getPlayerId())) {
                    response = r;
                    break;
                }
            }

            float density = getActivity().getResources().getDisplayMetrics().density;
            final RealtimeResponseView rrv = new RealtimeResponseView(getActivity());
            rrv.setResponse(response);
            rrv.setPlayer(player);
            final RelativeLayout.LayoutParams rrvLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            int margin = (int) (20 * density);
            rrvLP.setMargins(0, 0, margin, 0);
            rrv.setLayoutParams(rrvLP);
            // The handler reads the response and player back from the clicked view rather than
            // capturing loop variables, so each tile shows its own data.
            rrv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    RealtimeResponseView rrv = (RealtimeResponseView) v;
                    RealtimeResponse response = rrv.getResponse();
                    Player player = rrv.getPlayer();
                    ArrayList<String> answers = response.getPrettyAnswers();
                    String message;
                    // The message depends on answer count. 0 uses the none text, 1 quotes the
                    // single answer, 2 joins two quoted answers with the localized "and", and 3 or
                    // more become a comma list such as "A", "B", "C" followed by a newline.
                    if (answers.size() == 0) {
                        message = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_none, "live_results_none", null);
                    } else if (answers.size() == 1) {
                        message = (response.getCorrect() ? StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_correct, "live_results_correct", null) : StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_incorrect, "live_results_incorrect", null)) +
                                " " + StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_answered, "live_results_answered", null) +
                                " \"" + answers.get(0) + "\"";
                    } else if (answers.size() == 2) {
                        message = (response.getCorrect() ? StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_correct, "live_results_correct", null) : StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_incorrect, "live_results_incorrect", null)) +
                                " " +
                                StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_answered, "live_results_answered", null) +
                                " \"" + answers.get(0) + "\"" +
                                " " + StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_question_you_answered_and, "live_question_you_answered_and", null) +
                                "\"" + answers.get(1) + "\"";
                    } else {
                        String jt = "";
                        if (!answers.isEmpty()) {
                            StringBuilder sb = new StringBuilder();
                            Iterator<String> it = answers.iterator();
                            sb.append('"');
                            sb.append(it.next());
                            sb.append('"');
                            while (it.hasNext()) {
                                sb.append(", \"");
                                sb.append(it.next());
                                sb.append('"');
                            }
                            jt = sb.toString();
                        }

                        message = (response.getCorrect() ? StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_correct, "live_results_correct", null) : StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_incorrect, "live_results_incorrect", null)) + " " +
                                StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_answered, "live_results_answered", null) +
                                " " + jt + "\n";
                    }

                    // Stored in the field so onDestroy can dismiss it; the positive button has no
                    // listener and only closes the dialog.
                    liveAnswerDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(player.getName())
                            .setMessage(message)
                            .setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_ok, "button_ok", null), null).create();
                    liveAnswerDialog.show();
                }
            });

            ImageView leaderImageView = new ImageView(getActivity());
            leaderImageView.setCropToPadding(true);
            int w = (int) (74 * density);
            final ViewGroup.LayoutParams leaderImageViewLayoutParams = new ViewGroup.LayoutParams(w, w);
            // The avatar bitmap loads asynchronously from the game folder in the external cache,
            // keyed by the player's S3 key, into a 74dp square view.
            LeaderboardBitmapWorkerTask task = new LeaderboardBitmapWorkerTask(leaderImageView);
            task.execute(getActivity().getExternalCacheDir().getAbsolutePath() + "/game/" + player.getS3Key());
            leaderImageView.setLayoutParams(leaderImageViewLayoutParams);

            if (response.getCorrect()) {
                leaderImageView.setBackground(getActivity().getResources().getDrawable(R.drawable.green_rounded_border));
            } else {
                leaderImageView.setBackground(getActivity().getResources().getDrawable(R.drawable.red_rounded_border));
            }
            rrv.addView(leaderImageView);

            RelativeLayout answerLayout = new RelativeLayout(getActivity());
            // A 40dp badge offset 44dp from top and left sits over the avatar's lower-right
            // corner, extending 10dp beyond the 74dp avatar.
            final int h = (int) (40 * density);
            RelativeLayout.LayoutParams answerLayoutLayoutParams = new RelativeLayout.LayoutParams(h, h);
            int m = (int) (44 * density);
            answerLayoutLayoutParams.setMargins(m, m, 0, 0);
            answerLayout.setLayoutParams(answerLayoutLayoutParams);

            if (response.getCorrect()) {
                answerLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.green_rounded_border));
            } else {
                answerLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.red_rounded_border));
            }
            rrv.addView(answerLayout);

            ImageView image = new ImageView(getActivity());
            if(response.getCorrect()) {
                image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.answer_tick));
            } else {
                image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.answer_cross));
            }
            // The tick or cross icon reuses the 20dp margin value as its size and is centred in
            // the badge.
            RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(margin, margin);
            imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            image.setLayoutParams(imageLayoutParams);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            answerLayout.addView(image);
            responseViews.add(rrv);
        }

        // Collections.sort is stable, so correct responses come first and players keep their
        // original order within each group.
        Collections.sort(responseViews, new Comparator<RealtimeResponseView>() {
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

        // A new centred horizontal row starts at every multiple of three, so seven players give
        // rows of 3, 3 and 1. The row created before the loop is replaced on the first pass.
        int i = 0;
        for (RealtimeResponseView rrv : responseViews) {
            if (i % 3 == 0) {
                currentLL = new LinearLayout(getActivity());
                currentLL.setOrientation(LinearLayout.HORIZONTAL);
                currentLL.setGravity(Gravity.CENTER);
                final LinearLayout.LayoutParams llChildLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                currentLL.setLayoutParams(llChildLayoutParams);
                llLiveAnswer.addView(currentLL);
            }

            currentLL.addView(rrv);
            i++;
        }
    }

    /**
     * The label is Done only on the last step with zero attempts left, and Next otherwise. Under
     * forced live progression it may also hide the button and append a finished/total count.
     */
    private void setNextOrDoneBtnNext(){
        Player currentPlayer = mGameManager.getCurrentPlayer();
        String newString;

        if(isLastStep && attemptsRemainingInt == 0){
            newString = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_done, "button_done", null);

        } else {
            newString = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_next, "button_next", null);
        }

        btnConfirm.setText(newString);

        if (((TaskActivity) getActivity()).forceLiveProgression()) {

            // With no current realtime task the plain label is kept and no count is shown.
            if (mRealtimeManager.getCurrentRealtimeTask() == null) {
                return;
            }
            // The host of a host-driven task keeps a plain label with no count. Non-hosts have the
            // button hidden but still get the count written into its text.
            if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() &&
                    mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(currentPlayer, mRealtimeManager)) {
                return;
            } else if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() &&
                    !mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(currentPlayer, mRealtimeManager)) {
                btnConfirm.setVisibility(View.GONE);
            }

            int totalPlayerCount = mRealtimeManager.getCurrentRealtimeTask().getPlayers().size();
            int numberPlayeredFinished = ((TaskActivity) getActivity()).progressedPlayerIds.size();
            // Both numbers are clamped so the count never goes below 1/1 or exceeds the total. For
            // example, 4 players with 2 progressed give "(2/4)", and 0 players with 2 progressed
            // give "(1/1)".
            numberPlayeredFinished = Math.min(numberPlayeredFinished, Math.max(1, totalPlayerCount));
            totalPlayerCount = Math.max(1, totalPlayerCount);
            btnConfirm.setText(newString + " (" + numberPlayeredFinished + "/" + totalPlayerCount + ")");
        }
    }

    /**
     * Uses the same rule as the timer's onFinish: no attempts left means STEP_COMPLETE, otherwise
     * TIMER_PROMPT_COMPLETE marks a return to the question.
     */
    private void confirmClick() {
        Bundle result = new Bundle();
        if (getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0) <= 0) {
            result.putString("RESULT", "STEP_COMPLETE");
        } else {
            result.putBoolean("TIMER_PROMPT_COMPLETE", true);
        }
        proceed(result);
    }

    private void proceed(Bundle result) {
        // liveProgress runs only under forced live progression when no attempts remain; every
        // other case, including live mode with attempts left, goes to loadNextStage.
        if (((TaskActivity) getActivity()).forceLiveProgression() && attemptsRemainingInt == 0) {
            ((TaskActivity) getActivity()).liveProgress(result);
        } else {
            ((TaskActivity) getActivity()).loadNextStage(result);
        }
    }

    /**
     * An inner class, so it reads the fragment's timer views and arguments directly; onDestroy
     * must cancel it before these go away.
     */
    private class CompleteTimer extends CountDownTimer {
        CompleteTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Hours are subtracted before minutes and seconds are derived, but only minutes and
            // seconds are formatted. For example, 95000 ms shows "01:35".
            long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished - TimeUnit.HOURS.toMillis(hours));
            long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes));
            txtQuestionTimer.setText(String.format("%02d:%02d", minutes, seconds));
        }

        @Override
        public void onFinish() {
            // On expiry the controls are hidden but keep their space, the label is forced to
            // 00:00, and the same result as a confirm tap is sent automatically.
            timerControls.setVisibility(View.INVISIBLE);
            txtQuestionTimer.setText("00:00");
            Bundle result = new Bundle();
            if (getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0) <= 0) {
                result.putString("RESULT", "STEP_COMPLETE");
            } else {
                result.putBoolean("TIMER_PROMPT_COMPLETE", true);
            }
            proceed(result);
        }
    }

}
