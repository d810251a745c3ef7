/*
 * Shows one question step of a task and grades the player's answer. onCreateView loads the step by
 * the server ID in the arguments and decides, from captain and live-host rules, whether this
 * player may answer. It then builds one of four answer inputs (free-text fields, image grid,
 * checkboxes or radio buttons) and wires up the scroll hint and the live player strip.
 * confirmClicked moves a non-answering player on, grades a filled-in answer through
 * calculateResult, or asks before a pass; proceed then hands the result bundle to the activity, or
 * in live play to liveProgress, which reports to the realtime manager and may replay the step. The
 * mode flags, checked-box state and filledIn are shared between the input listeners, the button
 * label and grading, while TaskActivity fields hold the per-stage progression state that onCreate
 * resets.
 */
package uk.co.ixbeza.app.ui.steps;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import ru.noties.markwon.Markwon;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.ImageAnswerAdapter;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.network.models.RealtimeResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.utils.AssetHelper;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.LeaderboardBitmapWorkerTask;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.constants.TestingConsts;
import uk.co.ixbeza.app.zzunused.FontHelper;

/**
 * Fragment including the question text and answer area.
 */
public class QuestionFragment extends Fragment implements View.OnTouchListener, ImageAnswerAdapter.ImageSelectedListener {

    private static final String TAG = "QuestionFragment";
    // Core attributes
    private Step mStep;
    /**
     * Heights in pixels, measured once after the first layout; the scroll listener compares the
     * scroll position against them.
     */
    private int scrollviewHeight, scrollContentHeight;
    /**
     * True while content lies below the visible area; showHideScrollHint turns it into the hint
     * image's visibility.
     */
    private boolean showScrollHint;
    private ScrollView quesScrollview;
    private LinearLayout quesScrollableContent;
    /**
     * The five response images are fixed slots for the live player strip, filled in order by
     * refreshLiveView; the host image is separate from them.
     */
    private ImageView scrollDownHintImg, hostImageView, realtimeResponseImage1, realtimeResponseImage2, realtimeResponseImage3, realtimeResponseImage4, realtimeResponseImage5;
    /**
     * Kept so onStop can dismiss the pass confirmation if it is still showing.
     */
    private AlertDialog skipDialog;
    private LinearLayout answerArea, imageContainer;
    private Button btnConfirm;
    private TextView attemptsLeft, liveActionLabel, liveNameLabel,txtAnswerText;
    private GameManager mGameManager;
    /**
     * Assigned only when both the current game and this step's task use live gameplay, and null
     * otherwise; refreshLiveView returns early when it is null.
     */
    private RealtimeSessionManager mRealtimeManager = null;

    /**
     * Count of ticked boxes in the multiple-answer mode; when it reaches the number of expected
     * answers, the checkbox listener locks every unticked box.
     */
    private Integer numberOfCheckedBoxes = 0;
    /**
     * Indexes into possibleAnswers of the ticked boxes, in tick order; calculateResult grades them
     * and confirmClicked puts them in the result bundle when the answer is wrong.
     */
    private final ArrayList<Integer> indexesOfCheckedBoxes = new ArrayList<>();
    /**
     * At most one of these is set by setupAnswerFields to pick the answer mode; when all stay
     * false the step is free text, which is calculateResult's final branch.
     */
    private Boolean multipleChoiceSingleAnswer = false, multipleChoiceMultipleAnswer = false, imageAnswers = false;
    /**
     * Stays -1 until an image is tapped, then holds the adapter position of the chosen image.
     */
    private int imageSelected = -1;
    /**
     * Set once the player has given any answer; it decides between grading and the pass dialog and
     * enables the confirm button. Nothing in this class sets it back to false.
     */
    private boolean filledIn = false;
    private RecyclerView imageRecyclerView;

    /**
     * Runs before onCreateView, so the reset activity state is in place when setConfirmButtonText
     * reads progressedPlayerIds for its (n/total) label.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset the list now because we are starting a new task stage.
        ((TaskActivity)requireActivity()).progressedPlayerIds = new ArrayList<>();
        ((TaskActivity)requireActivity()).submittedProgressForStep = false;
    }

    /**
     * Builds the screen in a fixed order: find views, read the step, set cancel visibility, decide
     * who may answer, build the inputs, render the text, set the attempts text and scroll hint,
     * then the live panels.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_question, container, false);

        FrameLayout flQuestionMediaContainer = root.findViewById(R.id.flQuestionMediaContainer);
        answerArea = root.findViewById(R.id.llAnswerArea);
        imageContainer = root.findViewById(R.id.llImageContainer);
        imageRecyclerView = root.findViewById(R.id.imageRecyclerView);
        quesScrollview = root.findViewById(R.id.questionScrollview);
        quesScrollableContent = root.findViewById(R.id.quesScrollableContent);
        scrollDownHintImg = root.findViewById(R.id.ques_scroll_down_hint);
        TextView quesText = root.findViewById(R.id.txtQuestionText);
        Button btnCancel = root.findViewById(R.id.btnCancel);
        LinearLayout splitterHairLine = root.findViewById(R.id.splitter_hairline);
        btnConfirm = root.findViewById(R.id.btnConfirm);
        attemptsLeft = root.findViewById(R.id.txtAttemptsLeft);
        RelativeLayout liveTaskTypeView  = root.findViewById(R.id.liveTaskTypeView);
        TextView liveTaskTypeLabel  = root.findViewById(R.id.liveTaskTypeLabel);
        RelativeLayout liveView = root.findViewById(R.id.liveView);
        hostImageView = root.findViewById(R.id.hostImageView);
        liveNameLabel  = root.findViewById(R.id.liveNameLabel);
        liveActionLabel  = root.findViewById(R.id.liveActionLabel);
        txtAnswerText = root.findViewById(R.id.txtAnswerText);
        realtimeResponseImage1  = root.findViewById(R.id.realtimeResponseImage1);
        realtimeResponseImage2  = root.findViewById(R.id.realtimeResponseImage2);
        realtimeResponseImage3  = root.findViewById(R.id.realtimeResponseImage3);
        realtimeResponseImage4  = root.findViewById(R.id.realtimeResponseImage4);
        realtimeResponseImage5  = root.findViewById(R.id.realtimeResponseImage5);
        // GameManager supplies the current game, player and step, and the activity's back key is
        // disabled while this question is shown.
        mGameManager = GameManager.getInstance(requireActivity().getApplicationContext());
        ((TaskActivity)requireActivity()).setBackKeyEnabled(false);

        // Set on click listeners
        btnConfirm.setOnClickListener(view -> confirmClicked());

        // Setup cancel button
        btnCancel.setOnClickListener(view -> {
            // In live play the realtime session is told the player left this task before the
            // activity closes; the null check skips this for non-live steps.
            if (mRealtimeManager != null) mRealtimeManager.leaveTask(getActivity(), mStep.getTask());
            requireActivity().finish();
        });

        // STEP holds the step's server ID; getInt gives 0 when the key is absent. The step itself
        // is looked up from GameManager rather than passed in.
        Bundle args = requireArguments();
        int stepServerId = args.getInt("STEP");
        mStep = mGameManager.getStepByServerId(stepServerId);

        //Setup real time gameplay
        if (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay()) {
            // This is the only place mRealtimeManager is assigned, so it stays null in every
            // non-live step.
            mRealtimeManager = RealtimeSessionManager.getInstance(requireActivity().getApplicationContext());
        }


        //Load the question media if applicable
        if (!mStep.getAssetType().equals("None")) {
            // Any asset type other than the literal "None" makes the media frame visible and loads
            // its child fragment.
            flQuestionMediaContainer.setVisibility(View.VISIBLE);
            loadQuestionAsset();
        }

        // Hide the cancel button if time limit exists (timer in toolbar remains)
        int timeLimit = mStep.getTimeLimit();
        // A timed step makes the cancel button INVISIBLE rather than GONE, so it still takes up
        // its space while the hairline stays shown.
        if (timeLimit>0){
            btnCancel.setVisibility(View.INVISIBLE);
            splitterHairLine.setVisibility(View.VISIBLE);
        } else if ((!mStep.getPermitLater() | mStep.getTask().getTaskGroup().getChoiceOfQuestions())|| (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay())) {
            //Hide button if user can't choose to do this task later
            btnCancel.setVisibility(View.GONE);
            splitterHairLine.setVisibility(View.GONE);
        } else {
            btnCancel.setVisibility(View.VISIBLE);
            splitterHairLine.setVisibility(View.VISIBLE);
        }

        // Determine if the user should get an answer button or not
        boolean showLiveView = false;
        // showAnswers decides whether answer inputs are added or tappable, and showLiveView marks
        // a watcher who gets the player-only text. In the live branch only a non-host of a
        // host-driven task is a watcher; otherwise a player is a watcher only when captains are
        // enabled, they aren't their tribe's captain and the task doesn't allow player answers.
        boolean showAnswers = true;
        Player currentPlayer = mGameManager.getCurrentPlayer();
        // forceLiveProgression is read from the activity; until a realtime task has arrived, the
        // captain rules in the else branch apply instead.
        if (((TaskActivity)requireActivity()).forceLiveProgression() && mRealtimeManager.getCurrentRealtimeTask() != null){
            if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() && mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(currentPlayer, mRealtimeManager)) {
                //The player is the host of a host driven task, show the answers
                showAnswers = true;
            } else if (!mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven()){
                //The player is not in a host driven task, show answers
                showAnswers = true;
            } else {
                showAnswers = false;
                showLiveView = true;
            }
        } else {
            // Without a tribe or server ID there is no captain to compare against, so the player
            // may answer.
            if (currentPlayer.getTribe()!=null && currentPlayer.getServerId()!=null) {
                Player captain = PlayerManager.getCaptainForTribe(getActivity(), currentPlayer.getTribe().getServerId());
                // Server IDs are compared with equals, so a missing captain and a mismatched ID
                // both mean the player isn't captain.
                boolean isCaptain = captain != null && currentPlayer.getServerId().equals(captain.getServerId());
                if (mGameManager.getCurrentGame().isCaptainsEnabled() && isCaptain) {
                    //Team captains are enabled in this game and the player is a team captain, show answers
                    showAnswers = true;
                } else if (mGameManager.getCurrentGame().isCaptainsEnabled() && mStep.getTask().isAllowPlayerAnswers()) {
                    //Team captains are enabled in this game but the task allows all players to submit task answers, show answers
                    showAnswers = true;
                } else if (!mGameManager.getCurrentGame().isCaptainsEnabled() || mStep.getTask().isAllowPlayerAnswers()) {
                    //Team captains are not enabled in this game or the task allows all players to submit task answers, show answers
                    showAnswers = true;
                } else {
                    showAnswers = false;
                    showLiveView = true;
                }
            } else {
                //The player has no tribe or server id, show answers
                showAnswers = true;
            }
        }

        // Must run before the attempts text, which reads multipleChoiceMultipleAnswer set here,
        // and before setConfirmButtonText, which reads the mode and filledIn.
        setupAnswerFields(showAnswers);
        setConfirmButtonText();

        //Players who can't answer see the player only text if there is one
        String finalQuestionText = mStep.getText();

        // Blank or whitespace-only player text is ignored and the normal text is kept.
        if (showLiveView && mStep.getPlayerOnlyText() != null && mStep.getPlayerOnlyText().trim().length() > 0) {
            finalQuestionText = mStep.getPlayerOnlyText();
        }

        // The text goes through the custom URL helper, then parseEncodedUrl, and Markwon then
        // renders it as markdown; LinkMovementMethod makes the links in it tappable.
        finalQuestionText = CommonUtils.createCustomUrlMessageIfNecc( getActivity(), finalQuestionText);

        //Sets movement method to deal with various links
        quesText.setMovementMethod(LinkMovementMethod.getInstance());
        //Sets the text
        Markwon.setMarkdown(quesText, CommonUtils.parseEncodedUrl(finalQuestionText));

        //Sets the alignment
        quesText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        //Sets the background to be null
        quesText.setBackground(null);

        //Extra set up needed for hypertext
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Full width with zero margins; the black background set afterwards replaces the null
        // background set just above.
        layoutParams.setMargins(0, 0, 0, 0);
        quesText.setLayoutParams(layoutParams);
        quesText.setBackgroundColor(getActivity().getResources().getColor(R.color.black));

        // Set number of attempts text
        String AttemptsText;
        // On a first attempt (zero made) the "x attempts" wording is used, singular when one
        // remains. After that, more than one remaining uses the plural "remaining" form, and
        // anything else, including zero, uses the singular one. Example: 1 made and 3 remaining
        // gives the plural remaining text with 3.
        if (mStep.getAttemptsMade() != null && mStep.getAttemptsMade() == 0) {
            if (mStep.getRemainingAttempts() == 1){
                AttemptsText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_1_attempts_singular, "question_1_attempts_singular", (Object[]) null);
            } else {
                AttemptsText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_x_attempts_plural, "question_x_attempts_plural", mStep.getRemainingAttempts());
            }
        } else if (mStep.getRemainingAttempts() > 1) {
            AttemptsText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_x_attempts_remaining_plural, "question_x_attempts_remaining_plural", mStep.getRemainingAttempts());
        } else {
            AttemptsText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_1_attempts_remaining_singular, "question_1_attempts_remaining_singular", (Object[]) null);
        }
        // Prefix the text with the number of expected answers if the question has more than 1 answer
        if (multipleChoiceMultipleAnswer && mStep.getAnswers() != null) {
            // Example: with two expected answers the label reads the translated expected-answers
            // text for 2, a dash, then the attempts text.
            String expectedAnswerString = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_x_answers_expected, "question_x_answers_expected", mStep.getAnswers().size());
            attemptsLeft.setText(expectedAnswerString + " - " + AttemptsText);
        } else {
            attemptsLeft.setText(AttemptsText);
        }


        // Show scroll 'down hint' if scrolling is required
        scrollDownHintImg.setOnClickListener(v -> quesScrollview.smoothScrollTo(0, quesScrollableContent.getBottom()));
        // Heights are known only after layout, so a one-shot global layout listener measures them
        // and removes itself at once instead of running on every later layout.
        ViewTreeObserver vto = quesScrollview.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (quesScrollview != null) {
                    quesScrollview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    scrollviewHeight = quesScrollview.getMeasuredHeight();
                    scrollContentHeight = quesScrollableContent.getMeasuredHeight();
                    // The hint shows only when the content is taller than the scroll viewport.
                    showScrollHint = scrollContentHeight > scrollviewHeight;
                    showHideScrollHint();
                }
            }
        });

        // OnScrollChangeListener on View needs API 23; on older devices the hint keeps whatever
        // state the first layout gave it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            quesScrollview.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                // The hint stays while the viewport's bottom is more than 100 px above the
                // content's bottom. Example: viewport 800 and content 1500; at scrollY 500, 1300 <
                // 1400 shows it, and at 600, 1400 < 1400 hides it.
                showScrollHint = (scrollviewHeight + scrollY) < (scrollContentHeight - 100);
                showHideScrollHint();
            });
        }

        // In the live block, non-hosts of host-driven tasks lose the confirm button, the label
        // says who drives the task, and the player strip is drawn.
        if (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay()) {
            if (mStep.getTask().isHostDriven() && !mStep.getTask().isHost(mGameManager.getCurrentPlayer(), mRealtimeManager)) {
                //Hide the submit button if this is a task for the host only and the player is not the host
                btnConfirm.setVisibility(View.GONE);
            }

            liveTaskTypeView.setVisibility(View.VISIBLE);
            if (mStep.getTask().isHostDriven()) {
                if (mStep.getTask().isHost(currentPlayer, mRealtimeManager)) {
                    liveTaskTypeLabel.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_host_is_you, "live_gameplay_host_is_you", (Object[]) null));
                } else {
                    liveTaskTypeLabel.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_task_host_warning, "live_task_host_warning", (Object[]) null));
                }
            } else {
                liveTaskTypeLabel.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_task_all_warning, "live_task_all_warning", (Object[]) null));
            }

            refreshLiveView();
        } else {
            // Outside live play both live panels are removed from the layout.
            liveView.setVisibility(View.GONE);
            liveTaskTypeView.setVisibility(View.GONE);
        }

        return root;
    }

    /**
     * Method to check if the task is finished and move on to next task using the correct progression method.
     */
    public void proceed(Bundle data) {
        // Live tasks go through liveProgress, which may return early or replay the step; otherwise
        // the activity moves on with the same bundle.
        if (((TaskActivity)requireActivity()).forceLiveProgression()) {
            liveProgress(data);

        } else {
            ((TaskActivity)requireActivity()).loadNextStage(data);
        }
    }

    /**
     * If live progression for task is enabled then we wait for the server to give us the go ahead.
     */
    private void liveProgress(Bundle data) {
        Player currentPlayer = mGameManager.getCurrentPlayer();
        // SKIPPED is false when absent, and a RESULT of TIME_UP marks a timeout; both count as not
        // complete without any grading.
        boolean skipped = data.getBoolean("SKIPPED");
        boolean timeup = false;

        if (data.getString("RESULT") != null) {
            if (data.getString("RESULT").equals("TIME_UP")) timeup = true;
        }

        // Nothing is reported until the realtime task exists, and a watcher in a host-driven task
        // never reports.
        if (mRealtimeManager.getCurrentRealtimeTask() == null) {
            // RealtimeTask not ready yet so do nothing right now.
            return;
        } else if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() && !mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(currentPlayer, mRealtimeManager)) {
            //If this is a host driven task and I'm not the host I should never be allowed here
            return;
        }

        // Grading also stores the submitted answers on the step, and the response built below
        // reads them from there.
        boolean complete = skipped || timeup ? false :  calculateResult();

        // The activity flag, reset in onCreate, stops a second report for the same stage when
        // proceed runs again, for example through an onStart action.
        if (((TaskActivity)requireActivity()).submittedProgressForStep) {
            // Already submitted progress.
            return;
        }

        ((TaskActivity)requireActivity()).submittedProgressForStep = true;

        // Call to signify that we have answered the task / step.
        mRealtimeManager.answerStep(getActivity(), mStep, complete, skipped);

        // A replay needs an answered, wrong attempt with attempts left; a pass never replays.
        // Example: a wrong answer with 2 remaining reloads the stage and passes 2 on as
        // QUESTION_REMAINING_ATTEMPTS.
        boolean replay = false;
        Integer remainingAttempts = mStep.getRemainingAttempts();
        if (!data.getBoolean("SKIPPED") && !complete) {
            // Check if the challenge wants answers to be submitted multiple times.
            if (remainingAttempts > 0) {
                // There are still attempts remaining. So repeat the challenge.
                replay = true;
            }
        }

        if (!complete && replay) {
            // Start a new task stage with the same step.
            mRealtimeManager.getCurrentRealtimeTask().setReplaying(true);
            data.putInt("QUESTION_REMAINING_ATTEMPTS", remainingAttempts);
            ((TaskActivity)requireActivity()).loadNextStage(data);
        } else {
            // Signify that the step is finished.
            mRealtimeManager.progressStep(getActivity(), mStep, false);

            // The response mirrors what was reported: the same submitted answers in the pretty and
            // raw fields, the attempts made, correctness and the pass flag. It is handed to the
            // activity both as progress and as a stored response.
            RealtimeResponse response = new RealtimeResponse();
            response.setPlayerId(currentPlayer.getServerId());
            response.setStepId(mStep.getServerId());
            response.setPrettyAnswers(mStep.getSubmittedAnswers());
            response.setAnswers(mStep.getSubmittedAnswers());
            response.setAttempts(mStep.getAttemptsMade());
            response.setCorrect(complete);
            response.setSkipped(skipped);

            ((TaskActivity)this.requireActivity()).progressSubmitted(response);
            ((TaskActivity)this.requireActivity()).safeAddResponse(response);

            mRealtimeManager.getCurrentRealtimeTask().setReplaying(false);

            // The answer summary replaces the inputs before any move on, so a player left waiting
            // for others sees it.
            updateAnswerView(data);

            // While others are still answering, the next stage is not loaded here and the summary
            // stays on screen.
            if (!((TaskActivity)requireActivity()).isWaitingForOtherPlayers()) {
                ((TaskActivity)requireActivity()).loadNextStage(data);
            }
        }
    }

    /**
     * Show some information regarding the answer that the user answered
     */
    private void updateAnswerView(Bundle data) {
        // A pass takes priority over a timeout, and a timeout over the step's own answer.
        boolean skipped = data.getBoolean("SKIPPED");

        String answerText = "";
        if (skipped) {
            answerText =  StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_question_skipped, "live_question_skipped", (Object[]) null);
        } else if (data.getString("RESULT") != null && data.getString("RESULT").equals("TIME_UP")) {
            answerText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_question_timeout, "live_question_timeout", (Object[]) null);
        } else {
            switch (mStep.getType()) {
                case "QuestionStep":
                    // One answer gives the prefix then "A"; two give "A", the and-word, then "B";
                    // three or more are joined inside one pair of outer quotes, giving "A", "B",
                    // "C". An empty list falls through to an empty pair of quotes.
                    ArrayList<String> prettyAnswers = new ArrayList<String>(mStep.getSubmittedAnswers());
                    String quotedAnswers = "";
                    if (prettyAnswers.size() == 1) {
                        answerText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_question_you_answered, "live_question_you_answered", (Object[]) null)
                                + " \"" + prettyAnswers.get(0) + "\"\n";
                        break;
                    } else if (prettyAnswers.size() == 2) {
                        answerText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_question_you_answered, "live_question_you_answered", (Object[]) null)
                                + " \"" + prettyAnswers.get(0)
                                + "\" " + StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_question_you_answered_and, "live_question_you_answered_and", (Object[]) null)
                                + " \"" + prettyAnswers.get(1) + "\"\n";
                        break;
                    } else if (!prettyAnswers.isEmpty()) {
                        Iterator<String> it = prettyAnswers.iterator();
                        StringBuilder sb = new StringBuilder();
                        sb.append(it.next());
                        while (it.hasNext()) {
                            sb.append("\", \"").append(it.next());
                        }
                        quotedAnswers = sb.toString();
                    }

                    answerText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_question_you_answered, "live_question_you_answered", (Object[]) null)
                            + " \"" + quotedAnswers + "\"\n";

                    break;
                // All challenge step types share one generic responded line; any other type adds
                // nothing before the waiting text.
                case "PictureChallengeStep":
                case "VideoChallengeStep":
                case "ChallengeStep":
                    answerText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_question_you_responded, "live_question_you_responded", (Object[]) null) + "\n";
                    break;
            }
        }
        // The waiting text is always appended, and the attempts, answer and image areas are hidden
        // so only this summary remains.
        answerText+=StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_question_waiting, "live_question_waiting", (Object[]) null);
        txtAnswerText.setText(answerText);
        txtAnswerText.setVisibility(View.VISIBLE);
        attemptsLeft.setVisibility(View.GONE);
        answerArea.setVisibility(View.GONE);
        imageContainer.setVisibility(View.GONE);
    }

    private void setConfirmButtonText(){
        //Set text on button to be submit (normal logic calls for next)
        boolean forceLiveProgression = false;
        // This is the same live test as in onCreateView; here it only decides whether the captain
        // rule applies.
        if (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay()){
            forceLiveProgression = true;
        }
        Player currentPlayer = mGameManager.getCurrentPlayer();
        Player captain = null;
        if (currentPlayer.getTribe()!=null) {
            captain = PlayerManager.getCaptainForTribe(getActivity(),currentPlayer.getTribe().getServerId());
        }
        boolean isCaptain  = captain!=null && currentPlayer.getServerId().equals(captain.getServerId());



        // For a non-live step with captains enabled, a captain-only task and a player who isn't
        // captain, the button only advances: it reads Done when LAST_STEP is set and Next
        // otherwise.
        if (!forceLiveProgression && !mStep.getTask().isAllowPlayerAnswers() && mGameManager.getCurrentGame().isCaptainsEnabled() && !isCaptain) {

            String nextOrDone = requireArguments().getBoolean("LAST_STEP", false) ? StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_done, "button_done", (Object[]) null) :
                    StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_next, "button_next", (Object[]) null);
            btnConfirm.setText(nextOrDone);
        } else {
            Player player = mGameManager.getCurrentPlayer();
            String submitOrPass;
            // The label is Submit once something is entered, Pass when passing is allowed and
            // nothing is entered, and Submit otherwise.
            if (filledIn){
                submitOrPass = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_submit, "button_submit", (Object[]) null);
            } else if (mStep.isPermitPass()) {
                submitOrPass= StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_pass, "button_pass", (Object[]) null);
            } else {
                submitOrPass = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_submit, "button_submit", (Object[]) null);
            }
            btnConfirm.setText(submitOrPass);
            // The button is clickable whenever passing is allowed or an answer is present;
            // otherwise it is dimmed to half opacity and not clickable until filledIn changes.
            if (mStep.isPermitPass()) {
                btnConfirm.setAlpha(1.0f);
                btnConfirm.setClickable(true);
            } else if (filledIn) {
                 btnConfirm.setAlpha(1.0f);
                 btnConfirm.setClickable(true);
            } else {
                btnConfirm.setAlpha(0.5f);
                btnConfirm.setClickable(false);
            }

            // Live players who aren't the host see how many players have progressed out of the
            // task's players.
            if (((TaskActivity)requireActivity()).forceLiveProgression() && mRealtimeManager.getCurrentRealtimeTask() != null) {
                if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() && mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager)) {
                    // The player is the host so should not see the buttons anyway.
                    return;
                } else {
                    //  Work out number of players we are waiting for.
                    Integer numPlayersWaitingFor;
                    Integer totalPlayers;
                    ArrayList playersList = mRealtimeManager.getCurrentRealtimeTask().getPlayers();
                    totalPlayers = playersList.size();
                    // The total is at least 1 and the count never exceeds it. Example: 4 players
                    // with 1 progressed gives "Submit (1/4)", and an empty player list gives
                    // "(0/1)".
                    if (totalPlayers < 1) {
                        totalPlayers = 1;
                    }
                    numPlayersWaitingFor = ((TaskActivity)requireActivity()).progressedPlayerIds.size();
                    if (numPlayersWaitingFor > totalPlayers) {
                        numPlayersWaitingFor = totalPlayers;
                    }
                    btnConfirm.setText(submitOrPass + " (" + numPlayersWaitingFor + "/" + totalPlayers + ")");
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the stored hint state when the fragment becomes visible again.
        showHideScrollHint();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The arguments carry an optional action that lets the activity drive this fragment when
        // it is started again.
        if (getArguments() != null) {
            String action = getArguments().getString("FRAGMENT_ACTION");
            if (action != null) {
                // Cases without a break run on into those below. refresh_submit_button also
                // updates the labels, refreshes the live view and proceeds; refresh_live_text also
                // refreshes and proceeds; refresh_live_view refreshes then proceeds;
                // proceed_live_view only proceeds. An unknown action does nothing.
                switch (action) {
                    case "refresh_submit_button":
                        refreshSubmitButtonForLiveGameplay();
                    case "refresh_live_text":
                        // getString returns null for an absent key, so either label may be set to
                        // null.
                        String liveName = getArguments().getString("liveName");
                        String liveAction = getArguments().getString("liveAction");
                        updateLiveNameLabel(liveName);
                        updateLiveActionLabel(liveAction);
                    case "refresh_live_view":
                        refreshLiveView();
                        // proceed receives the fragment's own arguments, so RESULT and SKIPPED are
                        // read from them.
                        proceed(getArguments());
                        break;
                    case "proceed_live_view":
                        proceed(getArguments());
                        break;
                }
            }

            // The secondary action is checked on its own, so refresh_live_view can run after any
            // primary action.
            String secondary_action = getArguments().getString("SECONDARY_FRAGMENT_ACTION");
            if (secondary_action != null) {
                //The second action to run on the fragment.
                if ("refresh_live_view".equals(secondary_action)) {
                    refreshLiveView();
                }
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false lets the touch carry on to the view's own handling.
        showHideScrollHint();
        return false;
    }

    private void showHideScrollHint() {
        if (showScrollHint) {
            scrollDownHintImg.setVisibility(View.VISIBLE);
        } else {
            scrollDownHintImg.setVisibility(View.GONE);
        }
    }


    @Override
    public void imageSelected(int pos) {
        Log.i(TAG, "imageSelected: " + pos);
        imageSelected = pos;
        mGameManager.playCompleteSound();
        // Picking an image counts as answering, so the button label switches to Submit.
        filledIn = true;

        setConfirmButtonText();

        //If an image is selected, make all other images transparent
        for(int i = 0; i < imageRecyclerView.getChildCount(); i++){
            // Only child views currently attached are dimmed. The cast expects the adapter's item
            // root to be a ConstraintLayout.
            ConstraintLayout view = (ConstraintLayout) imageRecyclerView.getChildAt(i);
            if(view!= null) {
                view.setAlpha(0.4f);
            }
        }
        // findViewByPosition returns null when the chosen item isn't laid out, and the null check
        // skips it.
        ConstraintLayout view = (ConstraintLayout) imageRecyclerView.getLayoutManager().findViewByPosition(pos);
        if(view!= null) {
            view.setAlpha(1.0f);
        }
    }

    private void setupAnswerFields(boolean showAnswers) {
        // Branch order picks the mode. No single answer index (null or -1) means free text;
        // otherwise image answers when the first image has a non-empty S3 key; otherwise
        // checkboxes when more than one answer is expected; otherwise radio buttons.
        if (mStep.getAnswer() == null || mStep.getAnswer() == -1) {
            //User is required to submit a free text response. Could be 1 or more answers

            for (int i=0; i<mStep.getExpectedAnswerCount(); i++){
                EditText answerTypefaceBase = (EditText) LayoutInflater.from(getActivity())
                        .inflate(R.layout.edit_text_box, answerArea, false);
                // A height of 40 dp and a bottom margin of 15 dp are converted to pixels with +0.5
                // rounding; at density 2.0 that gives 80 px and 30 px.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) (40 * requireActivity().getResources().getDisplayMetrics().density + 0.5f));
                params.bottomMargin = (int) (15*requireActivity().getResources().getDisplayMetrics().density + 0.5f);
                answerTypefaceBase.setLayoutParams(params);

                EditText answerTypeface = (EditText) LayoutInflater.from(getActivity())
                        .inflate(R.layout.edit_text_box, answerArea, false);
                if (answerTypeface != null) {
                    // Every field gets the same fixed ID constant, so calculateResult reads the
                    // fields by child position rather than by ID.
                    answerTypeface.setId(TestingConsts.ANSWER_EDIT_TEXT_ID);
                    answerTypeface.setLayoutParams(params);
                    // Filter out typographic quotes, dashes and wide spaces
                    answerTypeface.setFilters(new InputFilter[] { filter });

                    // Only afterTextChanged acts: the first non-blank text sets filledIn and
                    // relabels the button. Clearing the field later leaves filledIn set.
                    answerTypeface.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (s.toString().trim().length() > 0) {
                                filledIn = true;
                                setConfirmButtonText();
                            }

                        }
                    });
                    // The keyboard shows a Done action instead of a new-line key.
                    answerTypeface.setImeOptions(EditorInfo.IME_ACTION_DONE);

                    // Hints are numbered from 1, so field i shows the placeholder for i+1.
                    String hint = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.answer_x_placeholder, "answer_x_placeholder", Integer.valueOf(i+1));
                    answerTypeface.setHint(hint);
                    answerTypeface.setTypeface(FontHelper.getMiniRegularTypeFace(requireActivity()));
                    // Watchers get no fields added to the answer area, although the loop still
                    // creates them.
                    if (showAnswers) {
                        answerArea.addView(answerTypeface);
                    }
                }
            }
        } else if (mStep.getPossibleImageAnswers() != null && mStep.getPossibleImageAnswers().size() > 0 && !TextUtils.isEmpty(mStep.getPossibleImageAnswers().get(0).getS3Key()) ) {
            //Singular multipleChoice images
            imageAnswers = true;

            // Image mode swaps the text answer area for a two-column grid. The adapter gets the S3
            // keys in list order, so its positions match the indexes of possibleImageAnswers, and
            // showAnswers is passed on to it.
            answerArea.setVisibility(View.GONE);
            imageContainer.setVisibility(View.VISIBLE);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(requireActivity().getApplicationContext(), 2);

            imageRecyclerView.setLayoutManager(gridLayoutManager);
            // Create an ArrayList of image paths.
            ArrayList<String> transpImages = new ArrayList<>();

            for(int i = 0; i < mStep.getPossibleImageAnswers().size(); i++){
                String imageS3Key = mStep.getPossibleImageAnswers().get(i).getS3Key();
                Log.i(TAG, "s3Key of picture in multipicture: :"+imageS3Key);
                String s3 = imageS3Key;
                transpImages.add(s3);

            }
            ImageAnswerAdapter imageAnswerAdapter = new ImageAnswerAdapter(getActivity(), transpImages, QuestionFragment.this, showAnswers);
            imageRecyclerView.setAdapter(imageAnswerAdapter);



        } else if (mStep.getAnswers().size() > 1) {
            // Checkbox mode builds one box per possible answer, and the expected answer count caps
            // how many boxes can be ticked.
            multipleChoiceMultipleAnswer = true;
            // Create new ArrayList to hold the multiple choice checkboxes
            ArrayList<CheckBox> allCheckBoxes = new ArrayList<CheckBox>();
            // Add a checkbox for each possible answer
            for (int i = 0; i < mStep.getPossibleAnswers().size(); i ++) {
                AppCompatCheckBox box = new AppCompatCheckBox(requireActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins and padding use the same dp-to-pixel rounding, but the left margin of 8
                // is in raw pixels.
                int bottomMargin = (int) (15 * getResources().getDisplayMetrics().density + 0.5f);
                params.bottomMargin = bottomMargin;
                params.leftMargin = 8;
                int padding = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
                box.setPadding(padding, 0, 0, 0);
                box.setTextColor(getResources().getColor(R.color.black));
                box.setTypeface(FontHelper.getMiniRegularTypeFace(requireActivity()));
                //checkbox colors white
                int[][] states = new int[][]{new int[] {android.R.attr.state_checked}, // checked
                        new int[] {-android.R.attr.state_checked} // unchecked
                };
                // Both the checked and unchecked states map to white, so the tick box stays white
                // either way.
                int[] colors = new int[] {
                        Color.WHITE,
                        Color.WHITE
                };
                ColorStateList myList = new ColorStateList(states, colors);

                box.setButtonTintList(myList);
                box.setBackgroundResource(R.drawable.multiplechoice_background);
                box.setLayoutParams(params);
                box.setText(mStep.getPossibleAnswers().get(i));
                allCheckBoxes.add(box);
                // Watchers see the boxes but can't tap them.
                if (!showAnswers) {
                    box.setClickable(false);
                }
                // finalI captures this box's index for the lambda, because i keeps changing in the
                // loop.
                int finalI = i;
                box.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    mGameManager.playCompleteSound();
                    if (isChecked) {
                        // Ticking while below the expected count adds one. Once the count equals
                        // the expected number, every unticked box is dimmed to 0.7 and made
                        // unclickable, so a further tick is normally blocked before it can happen.
                        if (numberOfCheckedBoxes == mStep.getAnswers().size() - 1)
                            numberOfCheckedBoxes++;
                        else if (numberOfCheckedBoxes < mStep.getAnswers().size())
                            numberOfCheckedBoxes++;
                        else box.setChecked(false);
                        indexesOfCheckedBoxes.add(finalI);
                        Log.i(TAG, "numberOfCheckedBoxes++ " + numberOfCheckedBoxes);
                    } else {
                        // Unticking lowers the count and removes this box's index by value, not by
                        // position.
                        numberOfCheckedBoxes--;
                        indexesOfCheckedBoxes.remove(Integer.valueOf(finalI));
                        Log.i(TAG, "numberOfCheckedBoxes-- " + numberOfCheckedBoxes);
                    }

                    // Set the correct visual states
                    for (CheckBox b : allCheckBoxes) {
                        // Below the limit every box is fully opaque and clickable again, which
                        // undoes the lock after an untick.
                        if (numberOfCheckedBoxes == mStep.getAnswers().size()) {
                            if (!b.isChecked()) {
                                b.setAlpha(0.7f);
                                b.setClickable(false);
                            }
                        } else {
                            b.setAlpha(1f);
                            b.setClickable(true);
                        }
                    }
                    // A full count enables the button and sets filledIn. With zero ticks the
                    // button is re-enabled and setConfirmButtonText then settles its final state.
                    // A partial count disables it; for example, 3 expected and 2 ticked gives a
                    // half-opaque button that can't be clicked.
                    if (numberOfCheckedBoxes == mStep.getAnswers().size()) {
                        btnConfirm.setAlpha((float) 1.0);
                        btnConfirm.setClickable(true);
                        filledIn = true;
                        setConfirmButtonText();
                    } else if (numberOfCheckedBoxes == 0) {
                        btnConfirm.setAlpha((float) 1.0);
                        btnConfirm.setClickable(true);
                        setConfirmButtonText();
                    } else {
                        btnConfirm.setAlpha(0.5f);
                        btnConfirm.setClickable(false);
                    }
                });
                answerArea.addView(box);
            }
        } else {
            //Singular multiple choice
            multipleChoiceSingleAnswer = true;

            RadioGroup answerGroup = (RadioGroup) LayoutInflater.from(getActivity())
                    .inflate(R.layout.answer_multiple_choice_container, answerArea, false);
            RadioGroup.LayoutParams radioGroupLayout = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            //distance from options
            int bottomMargin = (int) (15*getResources().getDisplayMetrics().density + 0.5f);
            radioGroupLayout.bottomMargin = bottomMargin;

            for (int i=0; i<mStep.getPossibleAnswers().size(); i++) {
                RadioButton radioButton = new RadioButton(getActivity());
                // IDs are a fixed base plus the option index, so each button is unique within the
                // group, and calculateResult maps the checked ID back to its position.
                radioButton.setId(TestingConsts.RADIO_BUTTON_ID + i);
                //seem to have padding on left.
                int leftPadding = (int) -(getResources().getDisplayMetrics().density * 20+0.5f);
                radioButton.setPadding(leftPadding, 0, 0, 0);
                radioButton.setTextColor(getResources().getColor(R.color.black));

                radioButton.setLayoutParams(radioGroupLayout);
                radioButton.setBackgroundResource(R.drawable.multiplechoice_background);
                radioButton.setButtonDrawable(R.drawable.multiplechoice_radio);
                radioButton.setTypeface(FontHelper.getMiniRegularTypeFace(requireActivity()));
                // Watchers get no radio drawable and a 50 dp indent, so the options read as plain
                // text, though they are still part of the group.
                if (!showAnswers) {
                    int left = (int)(50 * getResources().getDisplayMetrics().density + 0.5f);
                    radioButton.setPadding(left, 0, 0, 0);
                    radioButton.setButtonDrawable(null);
                }
                radioButton.setText(mStep.getPossibleAnswers().get(i));
                radioButton.setTextSize(18f);
                answerGroup.addView(radioButton);
            }
            // Only answering players set filledIn; a watcher's check change is ignored.
            answerGroup.setOnCheckedChangeListener((group, checkedId) -> {
                if (showAnswers) {
                    mGameManager.playCompleteSound();
                    filledIn = true;
                    setConfirmButtonText();
                }
            });
            answerArea.addView(answerGroup);
        }
    }

    void refreshSubmitButtonForLiveGameplay() {
        // If the current player's ID is already in progressedPlayerIds they have progressed, so
        // the button is disabled; setConfirmButtonText then updates the (n/total) count.
        Player player = mGameManager.getCurrentPlayer();
        btnConfirm.setEnabled(!((TaskActivity)requireActivity()).progressedPlayerIds.contains(player.getServerId()));

        //Change name of button depending on how progressed players are
        setConfirmButtonText();
    }

    void updateLiveNameLabel(String name) {
        liveNameLabel.setText(name);
    }

    void updateLiveActionLabel(String action) {
        liveActionLabel.setText(action);
    }

    /**
     * Calculate whether the challenge is complete or not by comparing the result to the expected step answer.
     */
    private Boolean calculateResult() {
        // Put strings into a string arraylist based on what input the user used
        if (multipleChoiceSingleAnswer) {
            // Multiple choice question
            RadioGroup answerGroup = answerArea.findViewById(R.id.mc_radio_group);
            // The checked button's ID is mapped back to its child index, which is also its index
            // into possibleAnswers. This runs only after filledIn, which the group listener sets
            // once a button is checked.
            int selectedOption = answerGroup.indexOfChild(
                    answerGroup.findViewById(answerGroup.getCheckedRadioButtonId()));
            ArrayList<String> userAnswers = new ArrayList<>();
            userAnswers.add(mStep.getPossibleAnswers().get(selectedOption));

            // Every branch stores the submitted answers on the step and saves it through
            // GameManager before returning the verdict.
            mStep.setSubmittedAnswers(userAnswers);
            mGameManager.updateStep(mStep);

            // Correct when the chosen index equals the step's single answer index.
            return selectedOption == mStep.getAnswer();
        } else if (multipleChoiceMultipleAnswer) {
            // Set user's answers based on how many boxes were checked
            ArrayList<Integer> expectedAnswers = new ArrayList<>(mStep.getAnswers());
            // Correct when every expected index was ticked. Answers are listed with the expected
            // ones first, in expected order, then any extra ticks. Example: expected [1,3] and
            // ticked [3,1] gives texts 1 then 3 and true; ticked [1,2] leaves 3 unmatched and
            // gives false.
            ArrayList<Integer> listToRemove = new ArrayList<>();

            ArrayList<String> userAnswers = new ArrayList<>();
            for (int i = 0; i < expectedAnswers.size(); i++) {
                if (indexesOfCheckedBoxes.contains(expectedAnswers.get(i))) {
                    String text = mStep.getPossibleAnswers().get(expectedAnswers.get(i));
                    userAnswers.add(text);
                    listToRemove.add(expectedAnswers.get(i));
                }
            }
            for (Integer index : indexesOfCheckedBoxes) {
                if (!expectedAnswers.contains(index)) {
                    userAnswers.add(mStep.getPossibleAnswers().get(index));
                }
            }
            expectedAnswers.removeAll(listToRemove);

            mStep.setSubmittedAnswers(userAnswers);
            mGameManager.updateStep(mStep);

            return expectedAnswers.size() == 0;
        } else if (imageAnswers) {
            // Multiple choice question with image answers
            Integer selectedImage = mStep.getAnswer();
            // The answer text is taken from possibleAnswers at the image's position, so both lists
            // share indexes; in image mode filledIn comes only from imageSelected, so a position
            // is set by the time this runs.
            ArrayList<String> userAnswers = new ArrayList<>();
            userAnswers.add(mStep.getPossibleAnswers().get(imageSelected));

            mStep.setSubmittedAnswers(userAnswers);
            mGameManager.updateStep(mStep);

            return imageSelected == selectedImage;
        } else {
            ArrayList<EditText> listOfInputFields = new ArrayList<>();
            ArrayList<String> userAnswers = new ArrayList<>();

            for (int i=0; i<mStep.getExpectedAnswerCount(); i++){
                // The fields are read as the first expectedAnswerCount children of answerArea, in
                // the order they were added.
                listOfInputFields.add((EditText) answerArea.getChildAt(i));
            }

            // Free text question
            int numberOfCorrectAnswers = 0;
            // The options are copied and normalised once: trimmed, lower-cased and with that
            // escape character replaced by an apostrophe, so matching ignores case and surrounding
            // spaces.
            ArrayList<String> remainingAnswersToCheck = new ArrayList<>(mStep.getPossibleAnswers());
            //Turns everything to lower case
            ListIterator<String> iterator = remainingAnswersToCheck.listIterator();
            while (iterator.hasNext()){
                String current = iterator.next();
                current = current.trim().toLowerCase();
                current = current.replace("\u2019", "'");
                iterator.set(current);
            }

            for (EditText field : listOfInputFields) {
                if (field.getText() != null) {
                    // Not null - somethings inputted
                    //Save user input in the step to send to server later
                    userAnswers.add(field.getText().toString().trim());
                    // In exact mode the whole trimmed, lower-cased input must equal a remaining
                    // option, and a matched option is removed so the same answer typed twice
                    // counts once. Example: options london and paris with 2 expected, and Paris
                    // typed twice, gives 1 match, so the result is false.
                    if (mStep.getAnswerMatchType().equals("exact")) {
                        // Exact case - full text must match (not case sensitive)
                        String userInput = field.getText().toString();
                        // User input has both escape characters replaced, while the options have
                        // only the first.
                        userInput = userInput.replace("\u2019", "'");
                        userInput = userInput.replace("\u2018", "'");

                        if (remainingAnswersToCheck.contains(userInput.trim().toLowerCase())) {
                            // The input field answer equals the step answer - marked correct.
                            numberOfCorrectAnswers++;

                            // Remove the answer found from the options to check
                            remainingAnswersToCheck.remove(userInput.trim().toLowerCase());
                        }
                    } else if (mStep.getAnswerMatchType().equals("keyword")) {
                        // Keyword case - user is marked correct if their answer contains one of the keywords expected
                        for (int i = 0; i < remainingAnswersToCheck.size(); i++) {
                            // In keyword mode an option counts when any of its words equals any
                            // word of the input. Matched options are removed and i is stepped
                            // back, so one field may match several options. Example: options "red
                            // apple" and "blue" with input "Red Blue" gives 2.
                            String option = remainingAnswersToCheck.get(i);
                            for (String keywordPart : option.split("\\s+")) {
                                // Check if the user's answer contains this string of the answer.
                                for (String answerWord : field.getText().toString().trim().toLowerCase().split("\\s+")) {
                                    if (keywordPart.equals(answerWord)) {
                                        numberOfCorrectAnswers++;
                                        remainingAnswersToCheck.remove(option);
                                        // Step back after removing the option.
                                        i--;
                                        break;
                                    }
                                }
                                // Stops checking this option's words once it has been removed.
                                if (!remainingAnswersToCheck.contains(option)) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            mStep.setSubmittedAnswers(userAnswers);
            mGameManager.updateStep(mStep);
            // Correct once the matches reach the expected count; matches beyond that don't change
            // the result.
            return numberOfCorrectAnswers >= mStep.getExpectedAnswerCount();
        }
    }

    private void confirmClicked() {

        // Required to send data between fragments
        Bundle data = new Bundle();

        boolean forceLiveProgression = false;
        if (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay()){
            forceLiveProgression = true;
        }

        Player captain = null;
        if (mGameManager.getCurrentPlayer().getTribe() != null) {
            captain = PlayerManager.getCaptainForTribe(getActivity(), mGameManager.getCurrentPlayer().getTribe().getServerId());
        }
        boolean isCaptain  = captain!=null && mGameManager.getCurrentPlayer().getServerId().equals(captain.getServerId());

        // On the captain-only path, a non-captain's press proceeds with STEP_COMPLETE, without
        // grading or storing any answers.
        if (!forceLiveProgression && !mStep.getTask().isAllowPlayerAnswers() && mGameManager.getCurrentGame().isCaptainsEnabled() && !isCaptain){
            //If you are not a captain and this is a captain only question advance to next stage
            data.putString("RESULT", "STEP_COMPLETE");
            proceed(data);
        }else if (filledIn){
            // Grading runs before the result key is chosen, because isCorrect reads what
            // setCorrect stores here.
            mStep.setCorrect(calculateResult());

            // Set the result bundle variable
            if (mStep.isBooleanMultipleChoice()) {
                // Boolean challenge, the answer is either correct or incorrect
                if (mStep.isCorrect()) {
                    // Question is correct.
                    data.putString("RESULT", "QUESTION_CORRECT");
                } else {
                    // Question is incorrect.
                    data.putString("RESULT", "QUESTION_INCORRECT");
                    // The ticked indexes go into the bundle only with a wrong boolean answer.
                    data.putIntegerArrayList("BUNDLE_INDEX_OF_CHECKED_BOXES", indexesOfCheckedBoxes);
                }
            } else {
               //Score question
               data.putString("RESULT", "QUESTION_POINTS_FEEDBACK");
            }

            // The timer sound is stopped on every submit.
            mGameManager.stopTimerSound();

            if (forceLiveProgression) {
                // Tell the server we answered.
                mStep.incrementAttempts();
                // In live play the attempt is counted and saved before proceed, so the step that
                // liveProgress reads already includes it.
                mGameManager.updateStep(mStep);
            }

            proceed(data);

        } else { // Skipping

                // With nothing entered the player must confirm the pass first; No closes the
                // dialog and leaves everything unchanged.
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                builder.setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_pass_confirm_title, "question_pass_confirm_title", (Object[]) null))
                        .setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_pass_confirm_message, "question_pass_confirm_message", (Object[]) null))
                        .setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_yes, "button_yes", (Object[]) null),
                                (dialog, which) -> {
                                    // confirm end task
                                    if (isAdded()) {

                                        // The isAdded check above skips this if the fragment was
                                        // removed while the dialog was open, since proceed calls
                                        // requireActivity. A pass is recorded as
                                        // QUESTION_INCORRECT with SKIPPED set, which liveProgress
                                        // reports without grading and never replays.
                                        data.putString("RESULT", "QUESTION_INCORRECT");
                                        data.putBoolean("SKIPPED", true);
                                        // Stop the timer if there is one.
                                        mGameManager.stopTimerSound();

                                        // If we are doing a live game and a live task then we record we tried the challenge so if we come back we don't get stuck in an achieve again loop.
                                        boolean forceLevelProgression = mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay();
                                        // Live play counts the attempt here in the same way as for
                                        // a submitted answer.
                                        if (forceLevelProgression) {
                                            // Tell the server we answered.
                                            mStep.incrementAttempts();
                                            mGameManager.updateStep(mStep);
                                        }

                                        proceed(data);
                                    }
                                })
                        .setNegativeButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_no, "button_no", (Object[]) null),
                                (dialog, which) -> {
                                    // Do nothing
                                });

        // The dialog is kept in a field so onStop can dismiss it.
        skipDialog = builder.create();
        skipDialog.show();
        }
    }

    /**
     * Method to load the media content element into the frame on the question
     */
    private void loadQuestionAsset() {
        // Work out which fragment to load
        Fragment assetFragment = AssetHelper.getFragmentForAssetType(mStep.getAssetType());

        // With no asset the frame stays visible but empty; otherwise the S3 key is handed to the
        // asset-type fragment as S3_KEY.
        Bundle args = new Bundle();
        if(mStep.getAsset() != null) {
            args.putString("S3_KEY", mStep.getAsset().getS3Key());
            Log.i(TAG, "s3Key of picture in question: :"+mStep.getAsset().getS3Key());
            // replace swaps out any earlier media fragment in the frame, and addToBackStack(null)
            // records the change on the child manager's back stack.
            assetFragment.setArguments(args);
            // Load the correct fragment into the frame
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.flQuestionMediaContainer, assetFragment)
                    .addToBackStack(null)
                    .commit();
        }

    }

    @Override
    public void onStop() {
        // Dismissing here stops the pass dialog outliving the visible fragment; the Yes handler
        // also checks isAdded.
        if (skipDialog != null) skipDialog.dismiss();

        super.onStop();
    }

    // In order to reuse the live view between the host and player modes we have this method here.
    void refreshLiveView() {
        // Returns early outside live play or before the realtime task exists, so calls from
        // onCreateView and onStart do nothing until then.
        if (mRealtimeManager == null) {
            return;
        }
        if (mRealtimeManager.getCurrentRealtimeTask() == null) {
            return;
        }

        // The host is looked up only for host-driven tasks, so a task that isn't host-driven shows
        // every player in the strip.
        Integer hostPlayerID = mRealtimeManager.getCurrentRealtimeTask().getHostPlayerID();
        Player hostPlayer = null;
        if (mStep.getTask().isHostDriven()  && hostPlayerID != null) {
            hostPlayer = PlayerManager.getPlayerByServerId(getActivity(), hostPlayerID);
        }

        Player currentPlayer = mGameManager.getCurrentPlayer();

        // Copy the players of the current task.
        ArrayList otherPlayers = new ArrayList<>(mRealtimeManager.getCurrentRealtimeTask().getPlayers());
        // The host is removed by server ID; matches are collected first so the list isn't changed
        // while it is being iterated.
        if (hostPlayer != null) {
            // Remove the host from the players list.
            List playerToRemove = new ArrayList();
            for (Player player : (ArrayList<Player>)otherPlayers){
                if (player.getServerId().equals(hostPlayer.getServerId())) {
                    playerToRemove.add(player);
                }
            }
            otherPlayers.removeAll(playerToRemove);
        }

        // Sort the players so the current player comes first.
        Collections.sort(otherPlayers, (lhs, rhs) -> {
            // The comparator puts the current player ahead of everyone and returns 0 for any other
            // pair; Collections.sort is stable, so the others keep their order.
            boolean lhsIsMe = currentPlayer.getServerId().equals(((Player)lhs).getServerId());
            boolean rhsIsMe = currentPlayer.getServerId().equals(((Player)rhs).getServerId());

            if (!lhsIsMe && rhsIsMe) {
                // Me first.
                return 1;
            } else if (lhsIsMe && !rhsIsMe) {
                // Me first.
                return -1;
            }

            return 0;
        });

        // The first five after sorting are shown, then reversed: players A, Me, B sort to Me, A, B
        // and reverse to B, A, Me, filling images 1 to 3. With five or more players the current
        // player lands in the fifth slot.
        List<Player> topPlayers = otherPlayers.subList(0, Math.min(5, otherPlayers.size()));
        // subList is a view, so reversing it also reorders those entries in otherPlayers.
        Collections.reverse(topPlayers);

        // Update the player images.
        ArrayList<RealtimeResponse> thisTaskResponses = ((TaskActivity)requireActivity()).realtimeResponses;
        // Each slot repeats the same steps for its index: find this player's response among the
        // activity's realtime responses by player ID, load the avatar by S3 key, and fade it to
        // 0.5 when the task isn't host-driven and no response has arrived.
        if (topPlayers.size() >= 1) {
            Player player = topPlayers.get(0);
            if (player != null) {
                RealtimeResponse playerResponse = null;
                for (RealtimeResponse response : thisTaskResponses) {
                    if (response.getPlayerId().equals(player.getServerId())) {
                        playerResponse = response;
                        break;
                    }
                }
                // The avatar path is the external cache directory plus "/game/" plus the player's
                // S3 key.
                String basePictureURL = requireActivity().getExternalCacheDir().getAbsolutePath()+"/game/";
                String imgString = player.getS3Key();
                new LeaderboardBitmapWorkerTask(realtimeResponseImage1).execute(basePictureURL + imgString);
                float alpha = 1f;
                // In host-driven tasks the avatars always stay fully opaque.
                if (!mStep.getTask().isHostDriven() && playerResponse == null) {
                    alpha = .5f;
                }
                realtimeResponseImage1.setAlpha(alpha);
                realtimeResponseImage1.setVisibility(View.VISIBLE);
            } else {
                // A null entry hides the slot, just as a list too short for this slot does.
                realtimeResponseImage1.setVisibility(View.GONE);
            }
        } else {
            realtimeResponseImage1.setVisibility(View.GONE);
        }
        // Slot 2 follows the same steps as slot 1.
        if (topPlayers.size() >= 2) {
            Player player = topPlayers.get(1);
            if (player != null) {
                RealtimeResponse playerResponse = null;
                for (RealtimeResponse response : thisTaskResponses) {
                    if (response.getPlayerId().equals(player.getServerId())) {
                        playerResponse = response;
                        break;
                    }
                }
                String basePictureURL = requireActivity().getExternalCacheDir().getAbsolutePath()+"/game/";
                String imgString = player.getS3Key();
                new LeaderboardBitmapWorkerTask(realtimeResponseImage2).execute(basePictureURL + imgString);
                float alpha = 1f;
                if (!mStep.getTask().isHostDriven() && playerResponse == null) {
                    alpha = .5f;
                }
                realtimeResponseImage2.setAlpha(alpha);
                realtimeResponseImage2.setVisibility(View.VISIBLE);
            } else {
                realtimeResponseImage2.setVisibility(View.GONE);
            }
        } else {
            realtimeResponseImage2.setVisibility(View.GONE);
        }
        // Slots 3 to 5 follow the same pattern, and a list with fewer players hides the remaining
        // slots.
        if (topPlayers.size() >= 3) {
            Player player = topPlayers.get(2);
            if (player != null) {
                RealtimeResponse playerResponse = null;
                for (RealtimeResponse response : thisTaskResponses) {
                    if (response.getPlayerId().equals(player.getServerId())) {
                        playerResponse = response;
                        break;
                    }
                }
                String basePictureURL = requireActivity().getExternalCacheDir().getAbsolutePath()+"/game/";
                String imgString = player.getS3Key();
                new LeaderboardBitmapWorkerTask(realtimeResponseImage3).execute(basePictureURL + imgString);
                float alpha = 1f;
                if (!mStep.getTask().isHostDriven() && playerResponse == null) {
                    alpha = .5f;
                }
                realtimeResponseImage3.setAlpha(alpha);
                realtimeResponseImage3.setVisibility(View.VISIBLE);
            } else {
                realtimeResponseImage3.setVisibility(View.GONE);
            }
        } else {
            realtimeResponseImage3.setVisibility(View.GONE);
        }
        if (topPlayers.size() >= 4) {
            Player player = topPlayers.get(3);
            if (player != null) {
                RealtimeResponse playerResponse = null;
                for (RealtimeResponse response : thisTaskResponses) {
                    if (response.getPlayerId().equals(player.getServerId())) {
                        playerResponse = response;
                        break;
                    }
                }
                String basePictureURL = requireActivity().getExternalCacheDir().getAbsolutePath()+"/game/";
                String imgString = player.getS3Key();
                new LeaderboardBitmapWorkerTask(realtimeResponseImage4).execute(basePictureURL + imgString);
                float alpha = 1f;
                if (!mStep.getTask().isHostDriven() && playerResponse == null) {
                    alpha = .5f;
                }
                realtimeResponseImage4.setAlpha(alpha);
                realtimeResponseImage4.setVisibility(View.VISIBLE);
            } else {
                realtimeResponseImage4.setVisibility(View.GONE);
            }
        } else {
            realtimeResponseImage4.setVisibility(View.GONE);
        }
        if (topPlayers.size() >= 5) {
            Player player = topPlayers.get(4);
            if (player != null) {
                RealtimeResponse playerResponse = null;
                for (RealtimeResponse response : thisTaskResponses) {
                    if (response.getPlayerId().equals(player.getServerId())) {
                        playerResponse = response;
                        break;
                    }
                }
                String basePictureURL = requireActivity().getExternalCacheDir().getAbsolutePath()+"/game/";
                String imgString = player.getS3Key();
                new LeaderboardBitmapWorkerTask(realtimeResponseImage5).execute(basePictureURL + imgString);
                float alpha = 1f;
                if (!mStep.getTask().isHostDriven() && playerResponse == null) {
                    alpha = .5f;
                }
                realtimeResponseImage5.setAlpha(alpha);
                realtimeResponseImage5.setVisibility(View.VISIBLE);
            } else {
                realtimeResponseImage5.setVisibility(View.GONE);
            }
        } else {
            realtimeResponseImage5.setVisibility(View.GONE);
        }
        // With a host, the host's avatar replaces the name and action labels; otherwise the labels
        // are shown, filled in by updateLiveNameLabel and updateLiveActionLabel.
        if (hostPlayer != null) {
            String basePictureURL = requireActivity().getExternalCacheDir().getAbsolutePath()+"/game/";
            String imgString = hostPlayer.getS3Key();
            new LeaderboardBitmapWorkerTask(hostImageView).execute(basePictureURL + imgString);

            liveNameLabel.setVisibility(View.GONE);
            liveActionLabel.setVisibility(View.GONE);
            hostImageView.setVisibility(View.VISIBLE);
        } else {
            liveNameLabel.setVisibility(View.VISIBLE);
            liveActionLabel.setVisibility(View.VISIBLE);
            hostImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Rejects typed typographic quotes, dashes and wide spaces.
     */
    private final InputFilter filter = (source, start, end, dest, dstart, dend) -> {
        // Returning an empty string drops the typed text, and null keeps it. The test is whether
        // the typed chunk occurs within the listed character string, so any single listed
        // character is rejected while ordinary text passes; a longer paste is dropped only if it
        // appears there as a whole. A deletion's empty source also returns an empty string, which
        // matches what it would insert anyway.
        if (source != null && "`\u2018\u2019\u2032\u0301\u201c\u201d\u2033\u3003\u2010\u2013\u2014\u2212\u2011\u2043\u2002\u2003".contains("" + source)) {
            return "";
        }
        return null;
    };
}
