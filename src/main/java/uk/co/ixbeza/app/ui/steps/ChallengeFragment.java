package uk.co.ixbeza.app.ui.steps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import ru.noties.markwon.Markwon;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.network.models.RealtimeResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.LeaderboardBitmapWorkerTask;
import uk.co.ixbeza.app.utils.StringTranslator;

/**
 * Must be hosted by TaskActivity, because many methods cast getActivity() to it without a check.
 * Its arguments must hold the step's server id under STEP, and may also hold LAST_STEP and the
 * FRAGMENT_ACTION and SECONDARY_FRAGMENT_ACTION keys that onStart reads.
 */
public class ChallengeFragment extends Fragment implements View.OnTouchListener {
    /**
     * Request code for the video camera intent. beginClick also uses it as the request code for
     * the camera permission, so onRequestPermissionsResult treats code 1 as the camera-permission
     * case.
     */
    private static final int REQUEST_VIDEO_CAPTURED = 1;
    /**
     * Request code for the photo camera intent. beginClick also uses it as the request code for
     * the storage permission, so code 2 is the storage case in onRequestPermissionsResult.
     */
    private static final int REQUEST_IMAGE_CAPTURED = 2;

    private static final String TAG = "ChallengeFragment";
    /**
     * Type selectors for getOutputMediaFile: 1 gives a .jpg path, 2 gives an .mp4 path, and any
     * other value gives null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    private Uri expectedUri = null;

    private FrameLayout mediaContainer;
    private Button btnBegin, btnContinue, btnCancel;
    private LinearLayout videoPreview, chalScrollableContent;
    private ImageView photoPreview;
    private ScrollView chalScrollview;
    private ImageView scrollDownHintImg;
    /**
     * Filled in onCreateView by looking up the STEP argument and the current game through
     * GameManager. Most later methods assume both are non-null.
     */
    private Step mStep;
    private Game mGame;
    private GameManager mGameManager;

    /**
     * Opened in onCreate from the WG_PREFS file. The one editor is reused for every write and
     * always committed synchronously, so a path written just before the camera launches is on disk
     * by the time the camera returns.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * Absolute path of the current capture file, or null. It is kept in three places: this field,
     * the FILE_PATH preference and the saved-instance bundle. onActivityResult and onResume
     * overwrite the field from the preference.
     */
    private String filePath = null;
    /**
     * Set while one of the permission dialogs is on screen. onRequestPermissionsResult checks it
     * so that a second denial does not stack another dialog on top. Each dialog button and cancel
     * listener clears it again.
     */
    boolean cameraPermissionsShowing = false;
    boolean storagePermissionsShowing = false;
    /**
     * Pixel heights measured once, in the first global layout pass. The scroll listener compares
     * them with scrollY to decide whether the hint arrow is shown.
     */
    private int scrollviewHeight;
    private int scrollContentHeight;
    private  boolean showScrollHint;


    /**
     * Stays null unless both the game and the step's task are live. refreshLiveView returns early
     * when it is null.
     */
    private RealtimeSessionManager mRealtimeManager = null;

    private TextView liveNameLabel;
    private TextView liveActionLabel;
    private ImageView hostImageView;
    private TextView txtAnswerText;

    /**
     * Five avatar slots for the live view. refreshLiveView fills them from a reversed list, so the
     * current player, when present, lands in the highest-numbered slot in use.
     */
    private ImageView realtimeResponseImage1;
    private ImageView realtimeResponseImage2;
    private ImageView realtimeResponseImage3;
    private ImageView realtimeResponseImage4;
    private ImageView realtimeResponseImage5;


    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // A saved bundle means the fragment is being recreated, so the capture path from before is
        // restored. A fresh fragment starts with no path.
        if (savedState != null) {
            filePath = savedState.getString("filePath", filePath);

        } else {
            filePath = null;
        }

        // The calls below reset TaskActivity's per-step live progress (progressedPlayerIds and
        // submittedProgressForStep), so every new challenge fragment starts with no players
        // counted as progressed.
        prefs = getActivity().getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
        editor = prefs.edit();

        ((TaskActivity)getActivity()).progressedPlayerIds = new ArrayList<>();
        ((TaskActivity)getActivity()).submittedProgressForStep = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_challenge, container, false);

        mediaContainer = (FrameLayout) view.findViewById(R.id.flChallengeMediaContainer);
        TextView challengeText = (TextView) view.findViewById(R.id.txtChallengeText);

        btnBegin = (Button) view.findViewById(R.id.btnBegin);
        btnContinue = (Button) view.findViewById(R.id.btnContinue);
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        LinearLayout splitterHairline = (LinearLayout) view.findViewById(R.id.splitter_hairline);
        videoPreview = (LinearLayout) view.findViewById(R.id.videoPreview);
        photoPreview = (ImageView) view.findViewById(R.id.photoPreview);

        chalScrollview = (ScrollView)view.findViewById(R.id.challengeScrollview);
        chalScrollableContent = (LinearLayout) view.findViewById(R.id.challengeScrollviewContent);
        scrollDownHintImg = (ImageView)view.findViewById(R.id.chal_scroll_down_hint);

        ImageButton playVideoButton = (ImageButton) view.findViewById(R.id.btnPreviewPlayVideo);

        // Live Gameplay UI stuff
        RelativeLayout liveTaskTypeView = (RelativeLayout)view.findViewById(R.id.liveTaskTypeView);
        TextView liveTaskTypeLabel = (TextView)view.findViewById(R.id.liveTaskTypeLabel);

        RelativeLayout liveView = (RelativeLayout)view.findViewById(R.id.liveView);
        hostImageView = (ImageView)view.findViewById(R.id.hostImageView);
        liveNameLabel = (TextView)view.findViewById(R.id.liveNameLabel);
        liveActionLabel = (TextView)view.findViewById(R.id.liveActionLabel);
        txtAnswerText = (TextView)view.findViewById(R.id.txtAnswerText);

        realtimeResponseImage1 = (ImageView)view.findViewById(R.id.realtimeResponseImage1);
        realtimeResponseImage2 = (ImageView)view.findViewById(R.id.realtimeResponseImage2);
        realtimeResponseImage3 = (ImageView)view.findViewById(R.id.realtimeResponseImage3);
        realtimeResponseImage4 = (ImageView)view.findViewById(R.id.realtimeResponseImage4);
        realtimeResponseImage5 = (ImageView)view.findViewById(R.id.realtimeResponseImage5);

        // GameManager is taken from the application context. The next statement turns off the
        // activity's back key while the challenge is shown.
        mGameManager = GameManager.getInstance(getActivity().getApplicationContext());
        ((TaskActivity) getActivity()).setBackKeyEnabled(false);
        // The step comes from the STEP argument and the game is the manager's current one. A
        // missing argument makes getInt return 0, and the lookup then decides what mStep becomes.
        mStep = mGameManager.getStepByServerId(getArguments().getInt("STEP"));
        mGame = mGameManager.getCurrentGame();

        // The realtime manager is obtained only when both the game and this task use live
        // gameplay; otherwise it stays null.
        if (mGame.getLiveGameplay() && mStep.getTask().getLiveGameplay()) {
            mRealtimeManager = RealtimeSessionManager.getInstance(getActivity().getApplicationContext());
        }

        btnBegin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                beginClick();
            }

        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnContinueClick();
            }
        });

        // Tapping the photo preview opens a full viewer for the file at filePath as it is at the
        // moment of the tap.
        photoPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open image viewer activity with path to file
                Intent intent = new Intent(getActivity(), ContentViewerActivity.class);
                intent.putExtra("FILE_PATH", filePath);
                startActivity(intent);
            }
        });

        // Cancel first clears the stored path, so a later onResume does not bring back an
        // abandoned capture. It then tells the realtime session that the player left the live
        // task, and closes the activity.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetFilePath();

                if (mRealtimeManager != null) {
                    mRealtimeManager.leaveTask(getActivity(), mStep.getTask());
                }

                getActivity().finish();
            }
        });

        // Plays the recorded video from filePath in a separate player activity.
        playVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                intent.putExtra("VIDEO_FILE", filePath);
                startActivity(intent);
            }
        });

        Player currentPlayer = mGameManager.getCurrentPlayer();

        // Decides whether the player sees the player-only wording instead of the full step text.
        // This only happens for someone who cannot act on the step: a non-host in a host-driven
        // live task, or a non-captain who is not allowed to answer.
        boolean showTaskTextOnly = false;
        if (((TaskActivity) getActivity()).forceLiveProgression()
                && mRealtimeManager.getCurrentRealtimeTask() != null) {

            if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven()
                    && !mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(currentPlayer, mRealtimeManager)) {
                showTaskTextOnly = true;
            }

        } else if(currentPlayer.getTribe() != null) {

            Player captain = PlayerManager.getCaptainForTribe(getActivity(), currentPlayer.getTribe().getServerId());
            boolean isCurrentPlayerACaptain = (captain
                    != null) && currentPlayer.getServerId() != null && currentPlayer.getServerId().equals(captain.getServerId());

            // Taken together, the three clauses hold only when captains are enabled, the current
            // player is not the captain, and the task does not allow player answers. For example,
            // a non-captain in a captain game whose task allows player answers fails the second
            // clause and keeps the full text.
            if(!(mGameManager.getCurrentGame().isCaptainsEnabled() && isCurrentPlayerACaptain)
                    && !(mGameManager.getCurrentGame().isCaptainsEnabled() && mStep.getTask().isAllowPlayerAnswers())
                    && (mGameManager.getCurrentGame().isCaptainsEnabled() && !mStep.getTask().isAllowPlayerAnswers())) {
                showTaskTextOnly = true;
            }

        }

        String challengeStr = mStep.getText();

        // The alternate text is used only when it has content after trimming; a null or blank
        // value falls back to the main step text.
        if (showTaskTextOnly && mStep.getPlayerOnlyText() != null && mStep.getPlayerOnlyText().trim().length() > 0) {
            challengeStr = mStep.getPlayerOnlyText();
        }

        // Custom links are rewritten before the text reaches Markwon. LinkMovementMethod makes the
        // links in the rendered text respond to taps.
        String challengeStrWithCustomLinks = CommonUtils.createCustomUrlMessageIfNecc(getActivity(), challengeStr);
        challengeText.setMovementMethod(LinkMovementMethod.getInstance());

        challengeText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        challengeText.setBackground(null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,0,0,0);
        challengeText.setLayoutParams(params);
        challengeText.setBackgroundColor(getActivity().getResources().getColor(R.color.black));

        // The encoded URLs are decoded first, and the result is then rendered as markdown into the
        // text view.
        Markwon.setMarkdown(challengeText, CommonUtils.parseEncodedUrl(challengeStrWithCustomLinks));
        // The asset slot is revealed, and an asset fragment is loaded, only when the asset type is
        // anything other than "None".
        if(!mStep.getAssetType().equals("None")) {
            mediaContainer.setVisibility(View.VISIBLE);
            loadAsset();
        }

        // Sets the Continue label before the Begin rules below run, so the label already reflects
        // captain and live state.
        setConfirmButtonText();

        // The Begin label depends on the step type: "take" for photo steps and "record" for video
        // steps. Any other type keeps the label from the layout.
        if(mStep.getType().equals("PictureChallengeStep")) {

            btnBegin.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_button_take, "question_button_take", null));
        }

        if(mStep.getType().equals("VideoChallengeStep")) {
            btnBegin.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_button_record, "question_button_record", null));
        }

        // show Begin button if current player can advance
        btnBegin.setVisibility(View.GONE);

        // Begin starts hidden and is revealed only for players who may act. In forced live
        // progression that means the host of a host-driven task, or every player when the task is
        // not host-driven.
        if (((TaskActivity) getActivity()).forceLiveProgression()
                && mRealtimeManager.getCurrentRealtimeTask() != null) {

            if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven()
                    && mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(currentPlayer, mRealtimeManager)) {
                btnBegin.setVisibility(View.VISIBLE);

            } else if (!mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven()) {
                btnBegin.setVisibility(View.VISIBLE);
            }

        } else if(currentPlayer.getTribe() != null) {

            Player captain = PlayerManager.getCaptainForTribe(getActivity(), currentPlayer.getTribe().getServerId());
            boolean isCurrentPlayerACaptain = (captain != null)
                    && currentPlayer.getServerId().equals(captain.getServerId());

            // The captain branches are checked in order: a captain sees Begin, then anyone sees it
            // if player answers are allowed, and a non-captain is hidden when they are not. A game
            // without captains falls through to the final else and shows the button.
            if (mGameManager.getCurrentGame().isCaptainsEnabled() && isCurrentPlayerACaptain) {
                btnBegin.setVisibility(View.VISIBLE);

            } else if (mGameManager.getCurrentGame().isCaptainsEnabled() && mStep.getTask().isAllowPlayerAnswers()) {
                btnBegin.setVisibility(View.VISIBLE);

            } else if (mGameManager.getCurrentGame().isCaptainsEnabled() && !mStep.getTask().isAllowPlayerAnswers()) {
                btnBegin.setVisibility(View.GONE);

            } else {
                btnBegin.setVisibility(View.VISIBLE);
            }

        } else {
            btnBegin.setVisibility(View.VISIBLE);
        }


        // validate whether cancel button should be visible
        if(mStep.getTimeLimit() > 0){
            // With a time limit, Cancel becomes INVISIBLE rather than GONE, so it keeps its layout
            // space while the hairline stays shown.
            btnCancel.setVisibility(View.INVISIBLE);
            splitterHairline.setVisibility(View.VISIBLE);

        } else if (mStep.getTask().getTaskGroup().getChoiceOfQuestions() | !mStep.getPermitLater() || mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay()) {
            // The condition groups as (choice of questions | not permit-later) || (live game &&
            // live task). Any of these hides both Cancel and its hairline completely.
            btnCancel.setVisibility(View.GONE);
            splitterHairline.setVisibility(View.GONE);

        } else {
            btnCancel.setVisibility(View.VISIBLE);
            splitterHairline.setVisibility(View.VISIBLE);
        }

        // Tapping the hint arrow scrolls smoothly to the bottom edge of the scrollable content.
        scrollDownHintImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chalScrollview.smoothScrollTo(0, chalScrollableContent.getBottom());
            }
        });

        // The listener removes itself on its first call, so the heights are measured once, after
        // the first layout, when measured sizes are real. The hint appears only if the content is
        // taller than the viewport.
        chalScrollview.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if(chalScrollview != null ) {
                            chalScrollview.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            scrollviewHeight = chalScrollview.getMeasuredHeight();
                            scrollContentHeight = chalScrollableContent.getMeasuredHeight();

                            showScrollHint = scrollContentHeight > scrollviewHeight;

                            showHideScrollHint();
                        }
                    }
                });

        // View.OnScrollChangeListener needs API 23. On older devices the hint keeps whatever state
        // the first layout gave it.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            chalScrollview.setOnScrollChangeListener (new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The hint stays on until the bottom of the viewport is within 100 pixels of
                    // the end of the content. With a viewport of 800 and content of 1500, scrollY
                    // 500 gives 1300 < 1400, so the hint shows; scrollY 650 gives 1450, so it
                    // hides.
                    showScrollHint = (scrollviewHeight + scrollY) < scrollContentHeight - 100;
                    showHideScrollHint();
                }
            });
        }

        // The same live-task test appears in setConfirmButtonText and btnContinueClick: both the
        // game flag and the task flag must be set.
        boolean isStepOnLiveTask = mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay() ? true : false;

        if (isStepOnLiveTask) {

            // In a host-driven live task only the host gets Continue; other players only watch.
            if (mStep.getTask().isHostDriven() && !mStep.getTask().isHost(currentPlayer, mRealtimeManager)) {
                btnContinue.setVisibility(View.GONE);
            }

            // The warning label tells the player who drives the task: someone else as host, the
            // player themselves as host, or every player.
            liveTaskTypeView.setVisibility(View.VISIBLE);

            if (mStep.getTask().isHostDriven()) {
                if (!mStep.getTask().isHost(currentPlayer, mRealtimeManager)) {
                    liveTaskTypeLabel.setText(StringTranslator.getInstance(getActivity())
                            .localizedStringForKey(R.string.live_task_host_warning, "live_task_host_warning", null));

                } else {
                    liveTaskTypeLabel.setText(StringTranslator.getInstance(getActivity())
                            .localizedStringForKey(R.string.live_gameplay_host_is_you, "live_gameplay_host_is_you", null));
                }

            } else {
                liveTaskTypeLabel.setText(StringTranslator.getInstance(getActivity())
                        .localizedStringForKey(R.string.live_task_all_warning, "live_task_all_warning", null));

            }

            // Fills the avatars and host area now. onStart may call it again when the activity
            // passes a refresh action.
            refreshLiveView();

        } else {
            liveView.setVisibility(View.GONE);
            liveTaskTypeView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Applies the current showScrollHint flag to the arrow. The flag itself is computed by the
     * layout and scroll listeners.
     */
    private void showHideScrollHint() {
        if(showScrollHint) {
            scrollDownHintImg.setVisibility(View.VISIBLE);

        } else {
            scrollDownHintImg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Actions arrive through the fragment arguments. Nothing here clears these keys, so the
        // same actions run again on every later onStart.
        if (getArguments() != null) {
            String fragmentAction = getArguments().getString("FRAGMENT_ACTION");

            if (fragmentAction != null) {
                // each refresh action runs on its own
                switch (fragmentAction) {
                    case "refresh_submit_button":
                        refreshSubmitButtonForLiveGameplay();
                        break;
                    case "refresh_live_text":
                        updateLiveNameLabel(getArguments().getString("liveName"));
                        updateLiveActionLabel(getArguments().getString("liveAction"));
                        break;
                    case "refresh_live_view":
                        refreshLiveView();
                        break;
                    case "update_live_answer_view":
                        updateAnswerView(getArguments());
                        // Updating the answer view also ends by calling proceed with the
                        // fragment arguments.
                        proceed(getArguments());
                        break;
                    case "proceed_live_view":
                        proceed(getArguments());
                        break;
                    default:
                        break;
                }
            }

            // The secondary action runs after the primary one, so a refresh can follow an
            // answer-view update or a proceed in the same onStart.
            String secondaryFragmentAction = getArguments().getString("SECONDARY_FRAGMENT_ACTION");

            if (secondaryFragmentAction != null) {

                switch (secondaryFragmentAction) {
                    case "refresh_live_view":
                        refreshLiveView();
                        break;
                    default:
                        break;
                }

            }
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        showHideScrollHint();
        return false;
    }

    /**
     * Replaces the capture controls with a text summary of the player's live answer followed by
     * the waiting text. SKIPPED takes priority over a TIME_UP result, and both come before any
     * per-type summary.
     */
    void updateAnswerView(Bundle extras) {

        String message = "";

        if (extras.getBoolean("SKIPPED")) {
            message = StringTranslator.getInstance(getActivity())
                    .localizedStringForKey(R.string.live_question_skipped, "live_question_skipped", null);

        } else if (extras.getString("RESULT") != null && extras.getString("RESULT").equals("TIME_UP")) {
            message = StringTranslator.getInstance(getActivity())
                    .localizedStringForKey(R.string.live_question_timeout, "live_question_timeout", null);

        } else {

            // Only question steps list the submitted answers. The three challenge step types share
            // a generic "you responded" line, and any other type adds nothing before the waiting
            // text.
            switch(mStep.getType()) {
                case "QuestionStep":
                    // Copied into a list so the answers can be counted and read by index.
                    ArrayList<String> answer = new ArrayList<>(mStep.getSubmittedAnswers());

                    // One answer gives: label "A". Two answers use the localized "and" word: label
                    // "A" and "B".
                    if (answer.size() == 1) {

                        message = StringTranslator.getInstance(getActivity())
                                .localizedStringForKey(R.string.live_question_you_answered, "live_question_you_answered", null)
                                + " " + "\"" + answer.get(0) + "\"" + "\n";

                    } else if (answer.size() == 2) {
                        message = StringTranslator.getInstance(getActivity())
                                .localizedStringForKey(R.string.live_question_you_answered, "live_question_you_answered", null)
                                + " \"" + answer.get(0) + "\" "
                                + StringTranslator.getInstance(getActivity())
                                    .localizedStringForKey(R.string.live_question_you_answered_and, "live_question_you_answered_and", null)
                                + " \"" + answer.get(1) + "\"" + "\n";

                    } else {
                        // With three or more answers the builder produces a comma-separated,
                        // quoted list, for example "A", "B", "C". With no answers, message stays
                        // empty and only the label, a space and a newline remain.
                        if (!answer.isEmpty()) {
                            StringBuilder builder =  new StringBuilder();
                            Iterator<String> iter = answer.iterator();

                            // Char 34 is the double-quote character, so each answer is wrapped in
                            // quotes just like the one- and two-answer forms.
                            builder.append((char)34).append(iter.next()).append((char)34);

                            while (iter.hasNext())
                            {
                                builder.append(", \"").append(iter.next()).append((char)34);
                            }

                            message = builder.toString();
                        }

                        message =
                                StringTranslator.getInstance(getActivity())
                                        .localizedStringForKey(R.string.live_question_you_answered, "live_question_you_answered", null)
                                        + " " + message + "\n";
                    }

                    break;
                case "PictureChallengeStep":
                case "VideoChallengeStep":
                case "ChallengeStep":
                    message = StringTranslator.getInstance(getActivity())
                            .localizedStringForKey(R.string.live_question_you_responded, "live_question_you_responded", null) + "\n";

                    break;
                default:
                    break;
            }

        }

        // The waiting text is always appended, so a skipped or timed-out answer gives the reason
        // followed directly by the waiting text.
        message += StringTranslator.getInstance(getActivity())
                .localizedStringForKey(R.string.live_question_waiting, "live_question_waiting", null);

        txtAnswerText.setText(message);
        txtAnswerText.setVisibility(View.VISIBLE);
        videoPreview.setVisibility(View.GONE);
        photoPreview.setVisibility(View.GONE);

        // Begin and the media slot are hidden so the player cannot start another capture after
        // answering.
        btnBegin.setVisibility(View.GONE);
        mediaContainer.setVisibility(View.GONE);
    }

    /**
     * Chooses the child fragment by asset type: Picture and Audio have their own fragments, and
     * any other value, unknown ones included, gets the video fragment.
     */
    private void loadAsset() {

        Fragment frag;
        switch(mStep.getAssetType()) {
            case "Picture":
                frag = new MediaPictureFragment();
                break;
            case "Audio":
                frag = new MediaAudioFragment();
                break;
            default:
                frag = new MediaVideoFragment();
                break;
        }

        Bundle bundle = new Bundle();

        // A fragment is attached only when an asset record exists; it receives the asset's S3 key
        // under S3_KEY. With no asset the container stays visible but empty.
        if(mStep.getAsset() != null) {
            bundle.putString("S3_KEY", mStep.getAsset().getS3Key());
            frag.setArguments(bundle);

            // Uses the child fragment manager, so the asset fragment lives inside this fragment's
            // container and goes away with it.
            getChildFragmentManager().beginTransaction().replace(R.id.flChallengeMediaContainer, frag).addToBackStack(null).commit();
        }
    }

    /**
     * Writes filePath to FILE_PATH with a synchronous commit. onActivityResult and onResume depend
     * on this value rather than on the field.
     */
    private void saveFileLocation() {
        editor.putString("FILE_PATH", filePath);
        editor.commit();
    }

    /**
     * Putting a null string into SharedPreferences removes the key, so later reads get their
     * default instead of an old path.
     */
    private void resetFilePath() {
        filePath = null;
        saveFileLocation();
    }

    /**
     * Builds a video capture intent limited to the step's recording length. The path is saved
     * before launching because the result handlers read the path back from preferences.
     */
    private void startVideoCapture() {

        Intent intent = (new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, mStep.getRecordingTimeLimit());

        // Asks for the back camera through an extra key that camera apps may or may not honour.
        intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_BACK);

        if("low".equals(mGame.getMediaQuality())) {
            // Low quality also caps the recording at 1024 × 1024 × 5 = 5,242,880 bytes.
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024L * 1024 * 5);
        }

        // If the output directory cannot be created, the method returns without launching the
        // camera or changing the saved path.
        Uri output = getOutputMediaFileUri(MEDIA_TYPE_VIDEO);
        if (output == null) {
            return;
        }
        filePath = output.getPath();
        saveFileLocation();

        // Below API 24 a plain file URI is passed. From API 24 on, passing file URIs to other apps
        // is blocked, so a FileProvider content URI under the package name plus ".provider" is
        // used instead.
        if(Build.VERSION.SDK_INT < 24) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        } else {
            File newFile = new File(filePath);
            Uri videoURI = FileProvider.getUriForFile(getActivity(),
                    getActivity().getPackageName() + ".provider", newFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, videoURI);
        }

        startActivityForResult(intent, REQUEST_VIDEO_CAPTURED);

    }

    /**
     * The photo version of startVideoCapture: same path saving and same URI choice by API level,
     * but with no size or duration limits.
     */
    private void startPhotoCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_BACK);
        Uri output = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        if (output == null) {
            return;
        }
        filePath = output.getPath();
        saveFileLocation();

        if(Build.VERSION.SDK_INT < 24){
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);

        }else {
            File newFile = new File(filePath);
            Uri fileURI = FileProvider.getUriForFile(getActivity(),
                    getActivity().getPackageName() + ".provider", newFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileURI);
        }

        startActivityForResult(intent, REQUEST_IMAGE_CAPTURED);
    }

    /**
     * Checks the camera permission first and then storage, asking for one at a time. Each grant
     * goes back through onRequestPermissionsResult into beginClick, so a full grant chain runs
     * three times and only the last call opens the camera.
     */
    private void beginClick() {
        int permissionCheck = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);

        if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Below API 23 nothing is requested and the click simply does nothing while the
                // permission is missing.
                requestPermissions(new String[] {Manifest.permission.CAMERA}, REQUEST_VIDEO_CAPTURED);
            }
            return;
        }

        permissionCheck = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_IMAGE_CAPTURED);
            }
            return;
        }

        // Only photo and video steps launch the camera; other step types pass the checks and stop
        // here.
        if(mStep.getType().equals("PictureChallengeStep")) {
            startPhotoCapture();
        }

        if(mStep.getType().equals("VideoChallengeStep")) {
            startVideoCapture();
        }

    }

    /**
     * Only the first result is checked, since each request asks for a single permission. Code 1 is
     * the camera permission and code 2 is storage, matching the requests in beginClick.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_VIDEO_CAPTURED: {
                // A grant re-runs beginClick, which moves on to the next missing permission or to
                // the capture itself.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    beginClick();

                } else {
                    if(!cameraPermissionsShowing) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                            //if they clickd deny and don't ask aain then give them the option of enabling it
                            if(!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)){
                                // When no rationale should be shown after a denial, the app cannot
                                // ask again, so the dialog offers the app's settings page instead.
                                cameraDeniedNoRationaleDialog();
                            } else {
                                //if they clicked deny offer the option of enabling it
                                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    // A rationale is expected here, so the dialog explains the
                                    // need and can ask for the camera permission again.
                                    cameraDeniedShowRationaleDialog();
                                }
                            }
                        }
                    }
                }
                break;
            }

            case REQUEST_IMAGE_CAPTURED: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    beginClick();

                } else {
                    if(!storagePermissionsShowing) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                            //if they clickd deny and don't ask aain then give them the option of enabling it
                            if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                storageDeniedNoRationaleDialog();
                            } else {
                                //if they clicked deny offer the option of enabling it
                                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    storageDeniedShowRationaleDialog();
                                }
                            }
                        }
                    }
                }
                break;
            }

        }
    }

    /**
     * Disables Continue once the current player's id is among the players recorded as progressed,
     * so they cannot press it again, then recomputes the label.
     */
    void refreshSubmitButtonForLiveGameplay() {
        Player currentPlayer = mGameManager.getCurrentPlayer();

        if(((TaskActivity) getActivity()).progressedPlayerIds.contains(currentPlayer.getServerId())) {
            btnContinue.setEnabled(false);

        } else {
            btnContinue.setEnabled(true);
        }

        setConfirmButtonText();
    }

    /**
     * Used by onStart for the refresh_live_text action with the liveName argument; a null name
     * clears the label.
     */
    void updateLiveNameLabel(String name) {
        liveNameLabel.setText(name);
    }

    void updateLiveActionLabel(String name) {
        liveActionLabel.setText(name);
    }

    /**
     * Chooses the Continue label. Players who can act get "Next", with a live counter in forced
     * live progression. A non-captain who cannot answer gets "Done" on the last step and "Next"
     * otherwise.
     */
    void setConfirmButtonText() {
        Player currentPlayer = mGameManager.getCurrentPlayer();

        boolean isStepOnLiveTask = mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay() ? true : false;
        Player captain = (mGameManager.getCurrentPlayer().getTribe() != null)
                ? PlayerManager.getCaptainForTribe(getActivity(), mGameManager.getCurrentPlayer().getTribe().getServerId())
                : null;
        boolean isCurrentPlayerACaptain = (captain !=null) && mGameManager.getCurrentPlayer().getServerId().equals(captain.getServerId());

        // The label is "Next" for any of: a live task, a task that allows player answers, a game
        // without captains, or the captain.
        if(isStepOnLiveTask
                || (mStep.getTask().isAllowPlayerAnswers())
                || !mGameManager.getCurrentGame().isCaptainsEnabled()
                || isCurrentPlayerACaptain) {

            String stringToDisplay = StringTranslator.getInstance(getActivity())
                    .localizedStringForKey(R.string.button_next, "button_next", null);
            btnContinue.setText(stringToDisplay);

            if (((TaskActivity) getActivity()).forceLiveProgression()
                    && mRealtimeManager.getCurrentRealtimeTask() != null) {

                // The host of a host-driven task keeps a plain "Next" with no counter.
                if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven()
                        && mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(currentPlayer, mRealtimeManager)) {
                    return;
                }

                // Counter example: 3 players with 1 progressed gives "Next (1/3)". With no players
                // the total is raised to 1, giving "(0/1)". With 4 progressed ids and 3 players,
                // the count is capped at 3.
                int progressablePlayersCount = mRealtimeManager.getCurrentRealtimeTask()
                        .getPlayers().size();

                progressablePlayersCount = Math.max(1, progressablePlayersCount);
                int currentCompletionCount = Math.min(((TaskActivity) getActivity()).progressedPlayerIds.size(), progressablePlayersCount);

                stringToDisplay += " (" + currentCompletionCount
                        + "/" + progressablePlayersCount + ")";
                btnContinue.setText(stringToDisplay);
            }

        } else {
            // Only this branch re-enables Continue and checks LAST_STEP; the live branch leaves
            // the enabled state to refreshSubmitButtonForLiveGameplay.
            boolean last = getArguments().getBoolean("LAST_STEP", false);
            String stringToDisplayDone = StringTranslator.getInstance(getActivity())
                    .localizedStringForKey(R.string.button_done, "button_done", null);

            String stringToDisplayNext = StringTranslator.getInstance(getActivity())
                    .localizedStringForKey(R.string.button_next, "button_next", null);

            btnContinue.setEnabled(true);
            btnContinue.setText(last ? stringToDisplayDone : stringToDisplayNext);
        }

    }

    /**
     * Draws the live player row and host area from the realtime task's players and the activity's
     * realtimeResponses. It does nothing when the task is not live or no realtime task is active.
     */
    void refreshLiveView() {

        if (mRealtimeManager == null) {
            return;
        }

        if (mRealtimeManager.getCurrentRealtimeTask() == null) {
            return;
        }

        // A host is looked up only for host-driven tasks that report a host id; otherwise the host
        // area falls back to the name and action labels.
        Integer hostPlayerId = mRealtimeManager.getCurrentRealtimeTask().getHostPlayerID();
        Player hostPlayer = null;

        if (mStep.getTask().isHostDriven() && hostPlayerId != null) {
            hostPlayer = PlayerManager.getPlayerByServerId(getActivity(), hostPlayerId);
        }

        Player currentPlayer = mGameManager.getCurrentPlayer();

        // get all players and sort them with current player on top
        ArrayList<Player> players = new ArrayList(mRealtimeManager.getCurrentRealtimeTask().getPlayers());

        // Every entry with the host's server id is removed, so the host appears only in the host
        // image and never in the avatar row.
        if (hostPlayer != null) {
            List<Player> hostPlayers = new ArrayList<>();

            for (Player player: players) {
                if (player.getServerId().equals(hostPlayer.getServerId())) {
                    hostPlayers.add(player);
                }
            }

            players.removeAll(hostPlayers);
        }

        // Only the current player is ordered first; all others compare equal. Collections.sort is
        // stable, so they keep their order from the realtime task.
        Collections.sort(players, new Comparator<Player>() {
            @Override
            public int compare(Player player1, Player player2) {
                boolean isCurrentPlayer1 = currentPlayer.getServerId().equals(player1.getServerId());
                boolean isCurrentPlayer2 = currentPlayer.getServerId().equals(player2.getServerId());

                if (!isCurrentPlayer1 && isCurrentPlayer2) {
                    return 1;

                } else if (isCurrentPlayer1 && !isCurrentPlayer2) {
                    return -1;
                }

                return 0;
            }
        });

        // Takes at most five players and reverses that sublist in place. For example, sorted A
        // (current), B, C, D, E, F gives A to E, then E, D, C, B, A, so slot 1 shows E and slot 5
        // shows A.
        List<Player> mostRelevantplayers = players.subList(0, Math.min(5, players.size()));

        // reverse to render order at smallest first
        Collections.reverse(mostRelevantplayers);

        // The activity's list of responses received so far; a player counts as having answered if
        // any entry has their id.
        ArrayList<RealtimeResponse> realtimeResponses = (
                (TaskActivity) getActivity()).realtimeResponses;

        // Each of the five slots below repeats one pattern: hide the slot if the list is too
        // short, otherwise find the player's response, load their avatar, set its opacity and show
        // it.
        if (mostRelevantplayers.size() >= 1) {
            Player realtimePlayer1 = mostRelevantplayers.get(0);

            if (realtimePlayer1 != null) {
                RealtimeResponse realtimeResponse1 = null;

                for (RealtimeResponse response: realtimeResponses) {
                    if (response.getPlayerId().equals(realtimePlayer1.getServerId())) {
                        realtimeResponse1 = response;
                        break;
                    }
                }
                // Avatars load in the background from the game folder in the external cache, named
                // by the player's S3 key.
                new LeaderboardBitmapWorkerTask(realtimeResponseImage1)
                        .execute(getActivity().getExternalCacheDir().getAbsolutePath() + "/game/"
                                + realtimePlayer1.getS3Key());

                // In host-driven tasks every avatar is fully opaque. Otherwise a player who has
                // not responded yet is drawn at half opacity.
                realtimeResponseImage1.setAlpha(((mStep.getTask().isHostDriven())
                        || (!mStep.getTask().isHostDriven() && realtimeResponse1 != null)) ? 1.0f : 0.5f);

                realtimeResponseImage1.setVisibility(View.VISIBLE);

            } else {
                realtimeResponseImage1.setVisibility(View.GONE);
            }

        } else {
            realtimeResponseImage1.setVisibility(View.GONE);
        }

        if (mostRelevantplayers.size() >= 2) {
            Player realtimePlayer2 = mostRelevantplayers.get(1);

            if (realtimePlayer2 != null) {
                RealtimeResponse realtimeResponse2 = null;

                for (RealtimeResponse response: realtimeResponses) {
                    if (response.getPlayerId().equals(realtimePlayer2.getServerId())) {
                        realtimeResponse2 = response;
                        break;
                    }
                }
                new LeaderboardBitmapWorkerTask(realtimeResponseImage2)
                        .execute(getActivity().getExternalCacheDir().getAbsolutePath() + "/game/"
                                + realtimePlayer2.getS3Key());

                realtimeResponseImage2.setAlpha(((mStep.getTask().isHostDriven())
                        || (!mStep.getTask().isHostDriven() && realtimeResponse2 != null)) ? 1.0f : 0.5f);

                realtimeResponseImage2.setVisibility(View.VISIBLE);

            } else {
                realtimeResponseImage2.setVisibility(View.GONE);
            }

        } else {
            realtimeResponseImage2.setVisibility(View.GONE);
        }

        if (mostRelevantplayers.size() >= 3) {
            Player realtimePlayer3 = mostRelevantplayers.get(2);

            if (realtimePlayer3 != null) {
                RealtimeResponse realtimeResponse3 = null;

                for (RealtimeResponse response: realtimeResponses) {
                    if (response.getPlayerId().equals(realtimePlayer3.getServerId())) {
                        realtimeResponse3 = response;
                        break;
                    }
                }
                new LeaderboardBitmapWorkerTask(realtimeResponseImage3)
                        .execute(getActivity().getExternalCacheDir().getAbsolutePath() + "/game/"
                                + realtimePlayer3.getS3Key());

                realtimeResponseImage3.setAlpha(((mStep.getTask().isHostDriven())
                        || (!mStep.getTask().isHostDriven() && realtimeResponse3 != null)) ? 1.0f : 0.5f);

                realtimeResponseImage3.setVisibility(View.VISIBLE);

            } else {
                realtimeResponseImage3.setVisibility(View.GONE);
            }

        } else {
            realtimeResponseImage3.setVisibility(View.GONE);
        }

        if (mostRelevantplayers.size() >= 4) {
            Player realtimePlayer4 = mostRelevantplayers.get(3);

            if (realtimePlayer4 != null) {
                RealtimeResponse realtimeResponse4 = null;

                for (RealtimeResponse response: realtimeResponses) {
                    if (response.getPlayerId().equals(realtimePlayer4.getServerId())) {
                        realtimeResponse4 = response;
                        break;
                    }
                }
                new LeaderboardBitmapWorkerTask(realtimeResponseImage4)
                        .execute(getActivity().getExternalCacheDir().getAbsolutePath() + "/game/"
                                + realtimePlayer4.getS3Key());

                realtimeResponseImage4.setAlpha(((mStep.getTask().isHostDriven())
                        || (!mStep.getTask().isHostDriven() && realtimeResponse4 != null)) ? 1.0f : 0.5f);

                realtimeResponseImage4.setVisibility(View.VISIBLE);

            } else {
                realtimeResponseImage4.setVisibility(View.GONE);
            }

        } else {
            realtimeResponseImage4.setVisibility(View.GONE);
        }

        if (mostRelevantplayers.size() >= 5) {
            Player realtimePlayer5 = mostRelevantplayers.get(4);

            if (realtimePlayer5 != null) {
                RealtimeResponse realtimeResponse5 = null;

                for (RealtimeResponse response: realtimeResponses) {
                    if (response.getPlayerId().equals(realtimePlayer5.getServerId())) {
                        realtimeResponse5 = response;
                        break;
                    }
                }
                new LeaderboardBitmapWorkerTask(realtimeResponseImage5)
                        .execute(getActivity().getExternalCacheDir().getAbsolutePath() + "/game/"
                                + realtimePlayer5.getS3Key());

                realtimeResponseImage5.setAlpha(((mStep.getTask().isHostDriven())
                        || (!mStep.getTask().isHostDriven() && realtimeResponse5 != null)) ? 1.0f : 0.5f);

                realtimeResponseImage5.setVisibility(View.VISIBLE);

            } else {
                realtimeResponseImage5.setVisibility(View.GONE);
            }

        } else {
            realtimeResponseImage5.setVisibility(View.GONE);
        }

        // With a host, the host's picture replaces the name and action labels; without one the
        // labels are shown and the host image is hidden.
        if (hostPlayer != null) {
            new LeaderboardBitmapWorkerTask(hostImageView).execute(
                    getActivity().getExternalCacheDir().getAbsolutePath() + "/game/"
                            + hostPlayer.getS3Key());

            liveNameLabel.setVisibility(View.GONE);
            liveActionLabel.setVisibility(View.GONE);
            hostImageView.setVisibility(View.VISIBLE);

        } else {
            liveNameLabel.setVisibility(View.VISIBLE);
            liveActionLabel.setVisibility(View.VISIBLE);
            hostImageView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The path is re-read from preferences, since the field may have been lost if the activity
        // was recreated while the camera app was open. A missing key gives "".
        filePath = prefs.getString("FILE_PATH", "");

        if (filePath == null) {
            Log.e(TAG, "Challenge file path empty");
        }

        // The two request codes are handled differently: video also needs non-null data to count
        // as success, while the photo branch never reads data and relies only on the file at
        // filePath. Other codes, such as the settings return code 10, change only filePath.
        if (requestCode == REQUEST_VIDEO_CAPTURED) {

            if (data != null && resultCode == Activity.RESULT_OK) {
                btnContinue.setEnabled(true);
                btnBegin.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_button_rerecord, "question_button_rerecord", null));
                videoPreview.setVisibility(View.VISIBLE);

                btnCancel.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_cancel, "button_cancel", null));

            }

        } else if (requestCode == REQUEST_IMAGE_CAPTURED && resultCode == Activity.RESULT_OK) {
            // A successful photo enables Continue, switches Begin to "retake", shows the preview
            // and resets Cancel's label.
            btnContinue.setEnabled(true);
            btnBegin.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_button_retake, "question_button_retake", null));

            photoPreview.setVisibility(View.VISIBLE);

            btnCancel.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_cancel, "button_cancel", null));


            // inSampleSize 2 halves each dimension, so a 4000×3000 photo decodes to 2000×1500, a
            // quarter of the pixels, which lowers the memory needed for the preview.
            BitmapFactory.Options options=new BitmapFactory.Options();
            options.inPurgeable=true;
            options.inSampleSize=2;

            try {
                Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

                // Reads the EXIF orientation and maps the three rotation constants to 90, 180 or
                // 270 degrees. A missing tag or any other value means no rotation.
                ExifInterface ei = new ExifInterface(filePath);
                int orientation = ei.getAttribute(ExifInterface.TAG_ORIENTATION) != null
                        ? Integer.parseInt(ei.getAttribute(ExifInterface.TAG_ORIENTATION))
                        : ExifInterface.ORIENTATION_NORMAL;

                int rotationAngle = 0;

                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    rotationAngle = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    rotationAngle = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotationAngle = 270;
                }

                Matrix matrix = new Matrix();
                // Rotates about the bitmap's centre. createBitmap with the matrix produces the
                // turned image, so a 90-degree turn of 2000×1500 gives 1500×2000.
                matrix.setRotate(rotationAngle, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);

                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                photoPreview.setImageBitmap(rotatedBitmap);

                // The capture file is overwritten with the rotated, downsampled pixels, so later
                // readers of filePath get the upright, smaller image rather than the camera's
                // original.
                FileOutputStream fileOutputStream = new FileOutputStream(new File(filePath));

                // JPEG quality follows the game's media quality: 90 for "high", 30 for "low", and
                // 60 for any other value, null included.
                if("high".equals(mGame.getMediaQuality())) {
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                } else if("low".equals(mGame.getMediaQuality())) {
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 30, fileOutputStream);
                } else {
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);
                }

                fileOutputStream.close();

            } catch (FileNotFoundException exception) {
                Log.e(TAG, "File not found for compression");
                FirebaseUtils.crashLogMessage("File not found for compression");
                FirebaseUtils.crashLogException(exception);

            } catch (IOException exception) {
                Log.e(TAG, "File output stream could not be closed during compression");
                FirebaseUtils.crashLogMessage("File output stream could not be closed during compression");
                FirebaseUtils.crashLogException(exception);

            } catch (OutOfMemoryError memoryError) {
                Toast.makeText(getActivity(), "Insufficient memory to render preview", Toast.LENGTH_LONG).show();

            } catch (RuntimeException nullError ) {
                // Also catches a null bitmap when the file cannot be decoded, and a
                // NumberFormatException from a non-numeric orientation tag, since both are
                // RuntimeExceptions.
                Log.e(TAG, "Preview file is null" + nullError.getMessage());
                FirebaseUtils.crashLogMessage("Preview file is null");
                FirebaseUtils.crashLogException(nullError);
            }
        }
    }

    /**
     * Builds the result bundle for the next stage. A non-captain who cannot answer only completes
     * the step; everyone else completes the challenge, with the file attached when there is one.
     */
    private void btnContinueClick() {
        Bundle extras = new Bundle();

        boolean isStepOnLiveTask = mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay() ? true : false;
        Player captain = (mGameManager.getCurrentPlayer().getTribe() != null)
                ? PlayerManager.getCaptainForTribe(getActivity(), mGameManager.getCurrentPlayer().getTribe().getServerId())
                : null;

        boolean isCurrentPlayerACaptain = (captain !=null) && mGameManager.getCurrentPlayer().getServerId().equals(captain.getServerId());

        // Mirrors the "else" branch of setConfirmButtonText: not a live task, no player answers,
        // captains enabled and not the captain.
        if (!isStepOnLiveTask
                && !mStep.getTask().isAllowPlayerAnswers()
                && mGameManager.getCurrentGame().isCaptainsEnabled()
                && !isCurrentPlayerACaptain) {
            extras.putString("RESULT", "STEP_COMPLETE");
            proceed(extras);

        } else {
            extras.putString("RESULT", "CHALLENGE_COMPLETE");

            // An empty path, as read back from preferences, counts the same as null, and then no
            // file is attached.
            if(filePath != null && !filePath.isEmpty()) {
                // Asks the media scanner to index the capture so it appears in gallery apps.
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
                extras.putString("FILE_PATH", filePath);
                // Records in preferences that a challenge file went out with this step, committed
                // synchronously.
                editor.putBoolean("CHALLENGE_FILE_SUBMITTED", true);
                editor.commit();
            }

            proceed(extras);
        }
    }

    /**
     * Chooses the route for the result: the realtime path when the activity forces live
     * progression, otherwise the activity's normal next stage.
     */
    public void proceed(Bundle bundle) {

        if (((TaskActivity) getActivity()).forceLiveProgression()) {
            liveProgress(bundle);

        } else {
            ((TaskActivity) getActivity()).loadNextStage(bundle);
        }

    }

    /**
     * Marks the step answered with the realtime manager before handing the bundle to the activity,
     * so the session records the answer before the activity moves on.
     */
    private void liveProgress(Bundle bundle) {
        mRealtimeManager.answerStep(getActivity(), mStep, true, false);
        ((TaskActivity) getActivity()).liveProgress(bundle);
    }

    /**
     * Turns the chosen file into a file URI; the capture methods treat a null here as a reason not
     * to launch the camera.
     */
    private Uri getOutputMediaFileUri(int type) {
        File file = getOutputMediaFile(type);
        return file != null ? Uri.fromFile(file) : null;
    }

    /**
     * Builds the capture path in a fixed subfolder, created on demand. On API 30 and later it is
     * under the public Pictures folder; earlier it is under the external storage root.
     */
    private File getOutputMediaFile(int type) {

        File mediaStorageDir;

        if (Build.VERSION.SDK_INT >= 30) {
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Wildgoose");
        } else {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "Wildgoose");
        }

        if (!mediaStorageDir.exists()) {

            // mkdirs failing means nothing can be written, so null is returned and no capture
            // starts.
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "failed to create camera output directory");
                return null;
            }

        }

        File mediaFile;
        // The name is player name, task name with non-word characters removed, and step server id;
        // "Blue", "Find the Oak!" and 42 give Blue-FindtheOak-42.jpg. The name is the same for
        // every attempt at a step, so a retake writes over the earlier file.
        String namePrefix = String.format("%s-%s-%d", mGameManager.getCurrentPlayer().getName(), mStep.getTask().getName().replaceAll("\\W+", ""), mStep.getServerId());

        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + namePrefix + ".jpg");

        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + namePrefix + ".mp4");

        } else {
            return null;
        }

        return mediaFile;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "Challenge fragment onResume");

        super.onResume();

        showHideScrollHint();

        // Reading the saved path here restores a finished video capture after the activity was
        // recreated, without relying on onActivityResult.
        filePath = prefs.getString("FILE_PATH", "");

        if (filePath == null) {
            Log.e(TAG, "Challenge take photo File path empty");

        } else if (!filePath.isEmpty() && (mStep.getType().equals("VideoChallengeStep"))) {
            File file = new File(filePath);

            // A non-empty file means a recording exists; File.length() returns 0 for a missing
            // file, so an abandoned capture leaves the buttons unchanged. Photo steps are not
            // restored here.
            if (file.length() > 0) {
                btnContinue.setEnabled(true);
                btnBegin.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_button_rerecord, "question_button_rerecord", null));
                videoPreview.setVisibility(View.VISIBLE);

                btnCancel.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_cancel, "button_cancel", null));
            }
        }
    }

    /**
     * Saves the field into the bundle that onCreate and onViewStateRestored read back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putString("filePath", filePath);
    }

    /**
     * Restores the path before the view state is applied, and only when the bundle actually has
     * the key, so a bundle without it keeps the current value.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {

        if (savedInstanceState != null && savedInstanceState.containsKey("filePath")){
            filePath = savedInstanceState.getString("filePath");
        }

        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Shown when the camera permission can no longer be requested from the app. "Not now" closes
     * the activity if the permission is still missing; OK opens the app's system settings page.
     */
    private void cameraDeniedNoRationaleDialog(){
        final Context context = getActivity();
        new AlertDialog.Builder(getActivity())
                .setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.msg_global_permissions_title, "msg_global_permissions_title", null))
                .setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.msg_camera_permissions, "msg_camera_permissions", null))
                .setNegativeButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_not_now, "button_not_now", null),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Checked again at click time, since the permission may have
                                // changed while the dialog was open.
                                if(ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    getActivity().finish();
                                }

                                cameraPermissionsShowing = false;
                            }
                        })
                .setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_ok, "button_ok", null), new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if(ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            intent.setData(uri);
                            // Request code 10 matches neither capture branch in onActivityResult,
                            // so returning from settings only re-reads filePath there.
                            startActivityForResult(intent, 10);
                        }

                        cameraPermissionsShowing = false;
                    }
                })
                .setOnCancelListener(dialog -> cameraPermissionsShowing = false)
                .show();

        // show() does not block, so the flag is set straight after the dialog appears and is
        // cleared by whichever button or cancel ends it.
        cameraPermissionsShowing = true;
    }

    /**
     * Rationale version of the camera dialog: it has a single OK button that asks for the
     * permission again when it is still missing.
     */
    private void cameraDeniedShowRationaleDialog(){
        final Context context = getActivity();

        new AlertDialog.Builder(getActivity())
                .setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.msg_global_permissions_title, "msg_global_permissions_title", null))
                .setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.msg_camera_permissions, "msg_camera_permissions", null))
                .setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_ok, "button_ok", null), new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                            // The request goes through the activity with code 1, not through the
                            // fragment's requestPermissions as in beginClick.
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 1);
                        }

                        cameraPermissionsShowing = false;
                    }
                })
                .setOnCancelListener(dialog -> cameraPermissionsShowing = false)
                .show();

        cameraPermissionsShowing = true;
    }

    /**
     * Storage version of cameraDeniedNoRationaleDialog: same buttons and flag handling, but it
     * checks WRITE_EXTERNAL_STORAGE and uses the external-permissions message.
     */
    private void storageDeniedNoRationaleDialog(){
        final Context context = getActivity();
        new AlertDialog.Builder(getActivity())
                .setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.msg_global_permissions_title, "msg_global_permissions_title", null))
                .setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.msg_external_permissions, "msg_external_permissions", null))
                .setNegativeButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_not_now, "button_not_now", null),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closes the activity only if storage access is still denied when
                                // "Not now" is pressed.
                                if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    getActivity().finish();
                                }

                                storagePermissionsShowing = false;
                            }
                        })
                .setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_ok, "button_ok", null), new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 10);
                        }

                        storagePermissionsShowing = false;
                    }
                })
                .setOnCancelListener(dialog -> storagePermissionsShowing = false)
                .show();

        storagePermissionsShowing = true;
    }

    /**
     * Storage version of the rationale dialog; OK asks for WRITE_EXTERNAL_STORAGE again through
     * the activity with code 2.
     */
    private void storageDeniedShowRationaleDialog(){
        final Context context = getActivity();

        new AlertDialog.Builder(getActivity())
                .setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.msg_global_permissions_title, "msg_global_permissions_title", null))
                .setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.msg_external_permissions, "msg_external_permissions", null))
                .setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_ok, "button_ok", null), new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }

                        storagePermissionsShowing = false;
                    }
                })
                .setOnCancelListener( dialog -> storagePermissionsShowing = false)
                .show();

        storagePermissionsShowing = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A link span whose click opens its URL inside the app's WebViewerActivity instead of an
     * outside browser.
     */
    private class LinkSpan extends URLSpan {

        private LinkSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View view) {

            // A null URL does nothing; any other value is passed unchanged as LOAD_URL.
            String url = getURL();

            if (url != null) {
                Intent intent = new Intent(getActivity(), WebViewerActivity.class);
                intent.putExtra("LOAD_URL", url);
                startActivity(intent);
            }

        }
    }

}
