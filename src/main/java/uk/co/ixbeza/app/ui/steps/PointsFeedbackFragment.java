/*
 * Builds the screen shown after a step's question is finished. It takes the points from the
 * arguments or from the step's points list, then sets the title, the feedback text and the points
 * label. When no attempts remain, or the result is a time-up, it can reveal the correct
 * multiple-choice options and the correct image answer. For live tasks it lays out each player's
 * response in rows of three and runs a review countdown. onCreate resets progress fields on the
 * hosting TaskActivity, which setNextOrDoneBtnNext and refreshSubmitButtonForLiveGameplay read
 * later. Both the confirm button and the finished countdown call proceed with RESULT set to
 * STEP_COMPLETE.
 */
package uk.co.ixbeza.app.ui.steps;

import android.content.res.ColorStateList;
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
 * Fragment that shows the feedback for completed questions. Either positive or negative
 */
public class PointsFeedbackFragment extends Fragment {

    /**
     * setNextOrDoneBtnNext sets its text and visibility, and refreshSubmitButtonForLiveGameplay
     * sets whether it is enabled.
     */
    private Button btnConfirm;
    private GameManager mGameManager;
    /**
     * Stays null unless both the current game and this step's task use live gameplay; onCreateView
     * assigns it.
     */
    private RealtimeSessionManager mRealtimeManager = null;
    /**
     * Looked up by server id from the "STEP" argument, which defaults to 0 when absent.
     */
    private Step mStep;

    /**
     * Receives horizontal rows of up to three response views built by addPlayersResponsesToList.
     */
    private LinearLayout llLiveAnswer;
    /**
     * Receives a single ImageView of the correct image answer from showImageAnswer.
     */
    private LinearLayout llImageAnswers;

    /**
     * Holds the dialog opened by the latest tap on a response view, so onDestroy can dismiss it.
     */
    private AlertDialog liveAnswerDialog;

    /**
     * Set true when the step has more than one correct answer index; combined with no remaining
     * attempts, it turns on the correct-answer reveal.
     */
    private Boolean multipleChoiceMultipleAnswer = false;
    private LinearLayout timerControls;
    private TextView txtQuestionTimer;
    /**
     * Created only while null and cleared only in onDestroy, so at most one countdown runs per
     * fragment instance.
     */
    private CompleteTimer timer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((TaskActivity) getActivity()).progressedPlayerIds = new ArrayList<>();
        ((TaskActivity) getActivity()).submittedProgressForStep = false;

        ((TaskActivity) getActivity()).shownFeedback = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_points_feedback, container, false);

        btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        timerControls = view.findViewById(R.id.timerControls);
        txtQuestionTimer = view.findViewById(R.id.txtQuestionTimer);

        TextView txtTitle = (TextView) view.findViewById(R.id.titleCongratulations);
        TextView txtFeedback = (TextView) view.findViewById(R.id.txtQuestionCorrectFeedback);
        TextView txtPointsValue = (TextView) view.findViewById(R.id.txtPointsValue);
        TextView txtPoints = (TextView) view.findViewById(R.id.txtPoints);

        LinearLayout llCorrectArea = (LinearLayout) view.findViewById(R.id.llCorrectAnswerArea);
        LinearLayout llAnswerContainer = (LinearLayout) view.findViewById(R.id.llAnswerContainer);

        llLiveAnswer = (LinearLayout) view.findViewById(R.id.llLiveAnswer);
        llImageAnswers = (LinearLayout) view.findViewById(R.id.llImageAnswers);

        // Same outcome as CompleteTimer.onFinish: asks the activity to move on with RESULT set to
        // STEP_COMPLETE.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("RESULT", "STEP_COMPLETE");
                ((TaskActivity) getActivity()).proceed(bundle);
            }
        });

        // Gets a Game Manager object.
        mGameManager = GameManager.getInstance(getActivity().getApplicationContext());
        mStep = mGameManager.getStepByServerId(getArguments().getInt("STEP", 0));

        // Both the game and the step's task must be live; otherwise mRealtimeManager stays null.
        if (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay()) {
            mRealtimeManager = RealtimeSessionManager.getInstance(getActivity().getApplicationContext());
        }

        int pointsEarned;
        // -1 means "not supplied", so a caller cannot force -1 points through this argument.
        // Otherwise points are indexed by attempts made minus one: for points [10, 5, 2] and 2
        // attempts, the result is 5.
        if (getArguments().getInt("POINTS_TO_SHOW", -1) != -1) {
            pointsEarned = getArguments().getInt("POINTS_TO_SHOW");
        } else {
            try {
                // With 0 attempts the index is -1, and with more attempts than entries it runs
                // past the end; both throw and fall back to 0 points.
                pointsEarned = mStep.getPoints().get(mStep.getAttemptsMade() - 1);
            } catch (IndexOutOfBoundsException e) {
                pointsEarned = 0;
            }
        }

        // Feedback (optional)
        if (pointsEarned >= 0) {
            // Zero points counts as positive. A null or empty custom text uses the translated
            // default; anything else is rendered as markdown with clickable links.
            if(mStep.getPositivePointText() == null || mStep.getPositivePointText().equals("")) {
                String positiveFeedback = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_feedback_team_has_won_label, "question_feedback_team_has_won_label", null);
                txtFeedback.setText(positiveFeedback);
            } else {
                String feedback = CommonUtils.createCustomUrlMessageIfNecc(getActivity(), mStep.getPositivePointText());
                txtFeedback.setMovementMethod(LinkMovementMethod.getInstance());
                Markwon.setMarkdown(txtFeedback, CommonUtils.parseEncodedUrl(feedback));
            }
        } else {
            if(mStep.getNegativePointText() == null || mStep.getNegativePointText().equals("")) {
                String negativeFeedback = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_feedback_incorrect_title, "question_feedback_incorrect_title", null);
                txtFeedback.setText(negativeFeedback);
            } else {
                String feedback = CommonUtils.createCustomUrlMessageIfNecc(getActivity(), mStep.getNegativePointText());
                txtFeedback.setMovementMethod(LinkMovementMethod.getInstance());
                Markwon.setMarkdown(txtFeedback, CommonUtils.parseEncodedUrl(feedback));
            }
        }

        // More than one correct answer index marks the step as multiple choice with multiple
        // answers.
        if (mStep.getAnswers().size() > 1) {
            multipleChoiceMultipleAnswer = true;
        }

        txtPointsValue.setText(String.valueOf(pointsEarned));

        // Only exactly 1 uses the singular label; 0 and negative values use the plural.
        if (pointsEarned == 1) {
            txtPoints.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.feedback_points_singular, "feedback_points_singular", null));
        } else {
            txtPoints.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.feedback_points_plural, "feedback_points_plural", null));
        }

        // Play a cheer noise.
        mGameManager.playCheerSound();

        setNextOrDoneBtnNext();

        if (pointsEarned >= 0) {
            txtTitle.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.title_positive, "title_positive", null));
        } else {
            txtTitle.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.title_negative, "title_negative", null));
        }

        // The remaining-attempts argument defaults to 0, so a missing argument counts as no
        // attempts left.
        if (getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0) <= 0 &&
                multipleChoiceMultipleAnswer) {
            llCorrectArea.setVisibility(View.VISIBLE);
            // One read-only checkbox per possible answer. An index listed in the step's answers is
            // checked and shown green; every other index is unchecked, red and faded to 70%
            // opacity.
            for (int i = 0; i < mStep.getPossibleAnswers().size(); i++) {
                AppCompatCheckBox temp = new AppCompatCheckBox(getActivity());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Converts 15dp to pixels with +0.5 rounding; at density 2.0 this gives 30.5,
                // truncated to 30px.
                params.setMargins(0, 0, 0, (int) (15 * getResources().getDisplayMetrics().density + 0.5f));
                temp.setPadding((int) (8 * getResources().getDisplayMetrics().density + 0.5f), 0, 0, 0); // Padding to reposition text away from checkbox

                // Colour the checkbox buttons white
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_checked},  // Checked
                        new int[]{-android.R.attr.state_checked}  // Unchecked
                };
                // -1 is the ARGB int 0xFFFFFFFF, used for both the checked and the unchecked
                // state.
                int[] colors = new int[]{
                        -1,
                        -1,
                };
                ColorStateList colorStateList = new ColorStateList(states, colors);
                temp.setButtonTintList(colorStateList);

                if (mStep.getAnswers().contains(i)) {
                    temp.setTextColor(getResources().getColor(R.color.multi_correct_green));
                    temp.setBackgroundResource(R.drawable.multiplechoice_correct);
                    temp.setChecked(true);
                } else if (!mStep.getAnswers().contains(i)) {
                    temp.setTextColor(getResources().getColor(R.color.multi_incorrect_red));
                    temp.setBackgroundResource(R.drawable.mutiplechoice_incorrect);
                    temp.setChecked(false);
                    temp.setAlpha(0.7f);
                }

                temp.setLayoutParams(params);
                temp.setText(mStep.getPossibleAnswers().get(i));
                // Not clickable, so the reveal cannot be changed by the player.
                temp.setClickable(false);

                llCorrectArea.addView(temp);
            }
        } else {
            llCorrectArea.setVisibility(View.GONE);
        }

        // Hidden by default and shown only for live, non-host-driven tasks below.
        llAnswerContainer.setVisibility(View.GONE);

        // Show each player's response for live tasks that are not host driven
        if (mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay()) {
            if (!mStep.getTask().isHostDriven()) {
                addPlayersResponsesToList();
                llAnswerContainer.setVisibility(View.VISIBLE);
            }
        }

        showImageAnswer();

        // Same trigger as the image reveal: no attempts left or a TIME_UP result, but only when
        // both the game and the task are live.
        if ((getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0) <= 0 ||
                (getArguments().getString("RESULT") != null && getArguments().getString("RESULT").equals("TIME_UP")))
                && mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay()) {
            timerControls.setVisibility(View.VISIBLE);
            if (timer == null) {
                // The review countdown is in seconds and ticks once per second; a value of 15
                // gives 15000 ms.
                timer = new CompleteTimer(1000 * mStep.getLiveGameplayReviewCountdown(), 1000);
                timer.start();
            }
        }

        return view;
    }

    @Override
    public void onDestroy() {
        if (liveAnswerDialog != null) {
            liveAnswerDialog.dismiss();
        }

        // Cancelling stops onFinish from calling proceed after the fragment is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only the "refresh_submit_button" action is handled; a missing or different action does
        // nothing.
        if (getArguments() != null) {
            String action = getArguments().getString("FRAGMENT_ACTION");

            if (action != null)
                switch (action) {
                    case "refresh_submit_button":
                        refreshSubmitButtonForLiveGameplay();
                        break;
                }
        }
    }

    /**
     * Requires no attempts left or a TIME_UP result, plus a non-empty image answer list whose
     * first entry has a non-empty S3 key.
     */
    private void showImageAnswer() {
        if ((getArguments().getInt("QUESTION_REMAINING_ATTEMPTS", 0) <= 0 ||
                (getArguments().getString("RESULT") != null && getArguments().getString("RESULT").equals("TIME_UP")))
                && mStep.getPossibleImageAnswers() != null && mStep.getPossibleImageAnswers().size() > 0
                && !TextUtils.isEmpty(mStep.getPossibleImageAnswers().get(0).getS3Key())) {

            // The first correct answer index selects which image answer to show.
            int answerIndex = mStep.getAnswers().get(0);
            final ImageAnswer imageAnswer = mStep.getPossibleImageAnswers().get(answerIndex);

            llImageAnswers.setVisibility(View.VISIBLE);

            ImageView imgAnswer = new ImageView(getActivity());
            imgAnswer.setImageBitmap(ImageManager.getStepImage(getActivity(), imageAnswer.getS3Key()));

            float density = getActivity().getResources().getDisplayMetrics().density;
            // Phones use the full screen width in pixels; other devices use 540dp converted to
            // pixels.
            int width = CommonUtils.isPhone(getActivity()) ? getActivity().getResources().getDisplayMetrics().widthPixels : CommonUtils.dpToPx(getActivity(), 540);
            // Integer arithmetic: at density 2.0, (int)(5*2) is 10, 3*10/2 is 15, so a 1080px
            // width becomes 1065px.
            imgAnswer.setLayoutParams(new RelativeLayout.LayoutParams(width - 3 * (int)(5 * density) / 2, RelativeLayout.LayoutParams.WRAP_CONTENT));
            llImageAnswers.addView(imgAnswer);
        }
    }

    /**
     * Refreshes the submit button state for Live Gameplay
     */
    void refreshSubmitButtonForLiveGameplay() {
        // Disables the button once the current player's server id is in the activity's progressed
        // list, then re-derives the label and visibility.
        Player player = mGameManager.getCurrentPlayer();
        // if points already received, can't submit again
        if (((TaskActivity) getActivity()).progressedPlayerIds.contains(player.getServerId())) {
            btnConfirm.setEnabled(false);

        } else btnConfirm.setEnabled(true);

        // Update the button text and visibility
        setNextOrDoneBtnNext();
    }

    /**
     * Uses RealtimeResponseViews to add a feed of each player's
     * submitted answers, along with a small image representation of whether it
     * was correct or not
     */
    private void addPlayersResponsesToList() {

        // Placeholder only; the first pass of the row loop replaces it, so this instance is never
        // added to the layout.
        LinearLayout hlResponse = new LinearLayout(getActivity());

        // Copies the realtime task's players so the loop works on its own list.
        final ArrayList<Player> playersList = new ArrayList<>(mRealtimeManager.getCurrentRealtimeTask().getPlayers());

        // Current responses received from the players
        ArrayList<RealtimeResponse> responses =  ((TaskActivity) getActivity()).realtimeResponses;

        // Response views collected in prep for sorting
        ArrayList<RealtimeResponseView> responseViewList = new ArrayList<>();

        for (Player player : playersList) {

            // A player with no matching response keeps this fresh object, so its view and borders
            // show that object's default correctness.
            RealtimeResponse realtimeResponse = new RealtimeResponse();

            // Find the response for the player
            for (RealtimeResponse response : responses) {

                // Matches on server id, and the first matching response wins.
                if (player.getServerId().equals(response.getPlayerId())) {
                    realtimeResponse = response;
                    break;
                }
            }

            // Create a new response view to apply the coloured borders
            float scale = getActivity().getResources().getDisplayMetrics().density;

            RealtimeResponseView responseView = new RealtimeResponseView(getActivity());
            responseView.setResponse(realtimeResponse);
            responseView.setPlayer(player);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // 20dp right margin separates views within a row.
            layoutParams.setMargins(0, 0, (int) (20 * scale), 0);
            responseView.setLayoutParams(layoutParams);
            // Builds the message from the number of pretty answers. None gives the "none" text;
            // one gives correct/incorrect, "answered" and the quoted answer; two joins both quoted
            // answers with the translated "and"; three or more gives a comma-separated quoted
            // list.
            responseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RealtimeResponseView view = (RealtimeResponseView) v;
                    RealtimeResponse response = view.getResponse();
                    Player player = view.getPlayer();

                    String display = "";
                    ArrayList<String> prettyAnswers = response.getPrettyAnswers();
                    if (prettyAnswers.size() == 0) {
                        display = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_none, "live_results_none", null);
                    } else if (prettyAnswers.size() == 1) {
                        display = (response.getCorrect() ? StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_correct, "live_results_correct", null) : StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_incorrect, "live_results_incorrect", null)) +
                                " " + StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_answered, "live_results_answered", null) + " " + "\"" + prettyAnswers.get(0) + "\"";
                    } else if (prettyAnswers.size() == 2) {
                        display = (response.getCorrect() ? StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_correct, "live_results_correct", null) : StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_incorrect, "live_results_incorrect", null)) +
                                " " + StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_answered, "live_results_answered", null) + " " + "\"" + prettyAnswers.get(0) + "\" " +
                                StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_question_you_answered_and, "live_question_you_answered_and", null) + "\"" + prettyAnswers.get(1) + "\"";
                    } else {
                        String answers;

                        if (prettyAnswers.isEmpty()) {
                            answers = "";
                        } else {
                            Iterator<String> iter = prettyAnswers.iterator();

                            StringBuilder stringBuilder = new StringBuilder();
                            // The first answer goes in without a separator and each later one is
                            // prefixed with ", ", so A, B, C becomes "A", "B", "C".
                            stringBuilder.append('\"').append(iter.next()).append('\"');

                            while (iter.hasNext()) {
                                stringBuilder.append(", \"").append(iter.next()).append('\"');
                            }

                            answers = stringBuilder.toString();
                        }

                        display = (response.getCorrect() ? StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_correct, "live_results_correct", null) : StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_incorrect, "live_results_incorrect", null)) +
                                " " + StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_results_answered, "live_results_answered", null) + " " + answers;
                    }

                    // Titled with the player's name; the OK button only closes the dialog.
                    liveAnswerDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(player.getName())
                            .setMessage(display)
                            .setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_ok, "button_ok", null), null)
                            .create();
                    liveAnswerDialog.show();
                }
            });

            // Create Profile picture
            ImageView profilePicture = new ImageView(getActivity());
            profilePicture.setCropToPadding(true);
            // Square 74dp avatar.
            int imageDimen = (int) (74 * scale);
            ViewGroup.LayoutParams avatarParam = new ViewGroup.LayoutParams(imageDimen, imageDimen);
            // The avatar file is read from the external cache under "game" by the player's S3 key
            // and loaded by LeaderboardBitmapWorkerTask.
            String mFileName = getActivity().getExternalCacheDir().getAbsolutePath() + "/" + "game" + "/" + player.getS3Key();
            new LeaderboardBitmapWorkerTask(profilePicture).execute(mFileName);
            profilePicture.setLayoutParams(avatarParam);

            // Colour the profile pic border
            if (realtimeResponse.getCorrect()) {
                profilePicture.setBackground(getActivity().getResources().getDrawable(R.drawable.green_rounded_border));
            } else {
                profilePicture.setBackground(getActivity().getResources().getDrawable(R.drawable.red_rounded_border));
            }

            responseView.addView(profilePicture);

            // Create surrounding relative layout to house tick/cross
            RelativeLayout layout = new RelativeLayout(getActivity());

            // A 40dp badge offset 44dp from the top and left spans 44 to 84dp, so it overlaps the
            // 74dp avatar's lower-right corner and extends 10dp past it.
            int layoutWidth = (int) (40 * scale);
            RelativeLayout.LayoutParams surroundParam = new RelativeLayout.LayoutParams(layoutWidth, layoutWidth);
            int surroundMargin = (int) (44 * scale);
            surroundParam.setMargins(surroundMargin, surroundMargin, 0, 0);
            layout.setLayoutParams(surroundParam);

            // Colour the surrounding layout
            if (realtimeResponse.getCorrect()) {
                layout.setBackground(getActivity().getResources().getDrawable(R.drawable.green_rounded_border));
            } else {
                layout.setBackground(getActivity().getResources().getDrawable(R.drawable.red_rounded_border));
            }

            responseView.addView(layout);

            ImageView icon = new ImageView(getActivity());
            if (realtimeResponse.getCorrect()) {
                icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.answer_tick));
            } else {
                icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.answer_cross));
            }

            // 20dp tick or cross centred inside the badge.
            RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams((int) (20 * scale), (int) (20 * scale));
            iconParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            icon.setLayoutParams(iconParam);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

            layout.addView(icon);

            // Add created RealtimeResponseView to the responseViewList
            responseViewList.add(responseView);
        }

        // Sort the response views from correct to incorrect
        Collections.sort(responseViewList, new Comparator<RealtimeResponseView>() {
            @Override
            public int compare(RealtimeResponseView lhs, RealtimeResponseView rhs) {

                if (!lhs.getResponse().getCorrect() && rhs.getResponse().getCorrect()) {
                    return 1;
                }

                if (lhs.getResponse().getCorrect() && !rhs.getResponse().getCorrect()) {
                    return -1;
                }

                return 0;
            }
        });

        // Run through the list of response views and add to the layout, three per row
        int i = 0;
        for (RealtimeResponseView responseView : responseViewList) {

            // A new row starts at every multiple of three; seven views give rows of 3, 3 and 1.
            if ((i % 3) == 0) {

                hlResponse = new LinearLayout(getActivity());
                hlResponse.setOrientation(LinearLayout.HORIZONTAL);
                hlResponse.setGravity(Gravity.CENTER);
                hlResponse.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                llLiveAnswer.addView(hlResponse);
            }

            hlResponse.addView(responseView);

            i++;
        }
    }

    /**
     * Label is "Done" for the last step and "Next" otherwise. Under forced live progression it
     * returns early when there is no realtime task, and the host of a host-driven task keeps the
     * plain label. Non-hosts of host-driven tasks have the button hidden. Otherwise a progress
     * counter is appended.
     */
    private void setNextOrDoneBtnNext() {
        Player player = mGameManager.getCurrentPlayer();
        String next = "";
        // last step button
        if (getArguments().getBoolean("LAST_STEP", false)) {
            next = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_done, "button_done", null);

        } else {
            next = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_next, "button_next", null);
        }

        btnConfirm.setText(next);

        if (((TaskActivity) getActivity()).forceLiveProgression()) {

            if (mRealtimeManager.getCurrentRealtimeTask() == null) return;

            if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() && mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager)) {
                return;
            } else if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() && !mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager)) {
                btnConfirm.setVisibility(View.GONE);
            }

            int numberOfPlayers = mRealtimeManager.getCurrentRealtimeTask().getPlayers().size();
            // Both counts are at least 1 and progress is capped at the player count: 4 players
            // with 5 ids gives "(4/4)", and 0 players with no ids gives "(0/1)".
            btnConfirm.setText(next + " (" + Math.min(((TaskActivity) getActivity()).progressedPlayerIds.size(), Math.max(1, numberOfPlayers)) + "/" + Math.max(1, numberOfPlayers) + ")");
        }
    }

    /**
     * Used to display the auto progression to the next question in the Live Gameplay
     */
    private class CompleteTimer extends CountDownTimer {
        /**
         * Both arguments are in milliseconds; onCreateView passes the review length and a 1000 ms
         * interval.
         */
        CompleteTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            long hms = l;
            long hours = TimeUnit.MILLISECONDS.toHours(hms);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(hms - TimeUnit.HOURS.toMillis(hours));
            long seconds = TimeUnit.MILLISECONDS.toSeconds(hms - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes));

            txtQuestionTimer.setText(String.format("%02d:%02d", minutes, seconds));
        }

        @Override
        public void onFinish() {
            timerControls.setVisibility(View.INVISIBLE);
            txtQuestionTimer.setText("00:00");
            Bundle bundle = new Bundle();
            bundle.putString("RESULT", "STEP_COMPLETE");
            ((TaskActivity) getActivity()).proceed(bundle);
        }
    }
}
