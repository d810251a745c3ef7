/*
 * Shows the end-of-challenge screen after a picture or video step and moves the player on to the
 * next step. When the game and step allow sharing and the step carries sharing points, it offers
 * Facebook, Twitter and Instagram buttons plus a skip button. Otherwise it runs a countdown that
 * advances on its own. Every exit path calls queueFile, then resetFilePath, then
 * TaskActivity.proceed with RESULT=STEP_COMPLETE. The captured file travels two ways: the
 * FILE_PATH argument held in `file` for queueing, and the FILE_PATH preference read when building
 * share content. In live gameplay, RealtimeSessionManager decides whether the player may share and
 * what the confirm button shows.
 */
package uk.co.ixbeza.app.ui.steps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.StringTranslator;

public class ChallengeCompleteFragment extends Fragment {
    private static final String TAG = "ChallengeCompleteFragment";

    /**
     * Request codes for startActivityForResult, so onActivityResult can tell a return from Twitter
     * or Instagram apart from results it forwards to the Facebook callback manager.
     */
    private static final int TWITTER = 1000;
    private static final int INSTAGRAM = 2000;

    /**
     * Receives the activity results that onActivityResult forwards, so the ShareDialog callback
     * registered in btnShareFacebook can fire.
     */
    private CallbackManager callbackManager;

    /**
     * Opened on "WG_PREFS" in onCreate; resetFilePath reuses this one editor to clear FILE_PATH
     * and CHALLENGE_FILE_SUBMITTED.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    /**
     * Set only when both the current game and the step's task use live gameplay. Code guarded by
     * forceLiveProgression() reads it without a null check, so those paths expect it to have been
     * set here.
     */
    private RealtimeSessionManager mRealtimeManager = null;
    private GameManager mGameManager;

    private Button btnConfirm;
    private Button btnSkipSharing;
    /**
     * Path from the FILE_PATH argument. queueFile sets it to null once queued, so the timer, the
     * buttons and the share callbacks queue the file at most once between them.
     */
    private String file;
    /**
     * Passed to the step and to GameManager.queueFile. Set by a successful Facebook share, by any
     * Twitter or Instagram return, and right after launching Twitter.
     */
    private boolean shared = false;
    private boolean autoScoring = false;
    private LinearLayout timerControls;
    private TextView txtQuestionTimer;
    /**
     * Created only on the no-sharing path in onCreateView, and cancelled and cleared in onDestroy.
     */
    private CompleteTimer timer = null;

    /**
     * One-second countdown that shows the time left as mm:ss and, on finishing, runs the same
     * sequence as the confirm button.
     */
    private class CompleteTimer extends CountDownTimer {
        CompleteTimer(final long millisInFuture, final long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            timerControls.setVisibility(View.INVISIBLE);
            txtQuestionTimer.setText("00:00");

            // Queues the file before the prefs are cleared and the activity is told to proceed,
            // matching btnConfirmClick.
            queueFile();
            final Bundle bundle = new Bundle();
            bundle.putString("RESULT", "STEP_COMPLETE");
            resetFilePath();
            ((TaskActivity) getActivity()).proceed(bundle);
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            // Hours are computed only so they can be subtracted, and the format drops them. For
            // example, 3,725,000 ms gives hours=1, minutes=2 and seconds=5, shown as "02:05".
            // 9,500 ms truncates to "00:09".
            final long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
            final long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished - TimeUnit.HOURS.toMillis(hours));
            final long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes));

            txtQuestionTimer.setText(String.format("%02d:%02d", minutes, seconds));
        }
    }

    /**
     * Besides the game manager, callback manager and prefs, onCreate resets the host
     * TaskActivity's per-step live state: an empty progressedPlayerIds list (read by
     * refreshSubmitButtonForLiveGameplay and setNextOrDoneBtnNext), progress not yet submitted,
     * and feedback marked as shown.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGameManager = GameManager.getInstance(getActivity().getApplicationContext());

        callbackManager = CallbackManager.Factory.create();

        // MODE_PRIVATE preferences holding FILE_PATH, which getFile and getFilePath read to build
        // share content.
        prefs = getActivity().getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
        editor = prefs.edit();


        ((TaskActivity) getActivity()).progressedPlayerIds = new ArrayList<>();
        ((TaskActivity) getActivity()).submittedProgressForStep = false;
        ((TaskActivity) getActivity()).shownFeedback = true;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout, wires each button to its handler, then chooses between the sharing
        // layout and the auto-advance countdown.
        View view = inflater.inflate(R.layout.fragment_challenge_complete, container, false);

        final LinearLayout shareLayout = view.findViewById(R.id.shareLayout);
        final TextView socialChallenge = view.findViewById(R.id.completeShareForPointsMsg);
        final TextView review = view.findViewById(R.id.challengeCompleteSubtitle);
        final TextView answer = view.findViewById(R.id.challengeCompleteSharePoints);
        timerControls = view.findViewById(R.id.timerControls);
        txtQuestionTimer = view.findViewById(R.id.txtQuestionTimer);
        btnSkipSharing = view.findViewById(R.id.btnSkipSharing);
        btnConfirm = view.findViewById(R.id.btnConfirm);
        final ImageButton shareFacebook = view.findViewById(R.id.btnShareFacebook);
        final ImageButton shareTwitter = view.findViewById(R.id.btnShareTwitter);
        final ImageButton shareInstagram = view.findViewById(R.id.btnShareInstagram);
        final TextView question = view.findViewById(R.id.txtQuestionText);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnConfirmClick();
            }
        });

        btnSkipSharing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSkipSharing();
            }
        });

        shareFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnShareFacebook();
            }
        });

        shareTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnShareTwitter();
            }
        });

        shareInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnShareInstagram();
            }
        });

        // The arguments must be present. They supply FILE_PATH, the step's server id under STEP
        // (default 0) and, in setNextOrDoneBtnNext, LAST_STEP.
        final Bundle bundle = getArguments();
        final Game game = mGameManager.getCurrentGame();

        file = bundle.getString("FILE_PATH");

        final Step step = mGameManager.getStepByServerId(bundle.getInt("STEP", 0));

        // The realtime manager is fetched only when both the game and the step's task are live.
        if (mGameManager.getCurrentGame().getLiveGameplay() && step.getTask().getLiveGameplay()) {
            mRealtimeManager = RealtimeSessionManager.getInstance(getActivity().getApplicationContext());
        }

        autoScoring = game.isAutoScoring();

        // A missing step counts as zero sharing points, which feeds the hint text below.
        final Integer sharingPoints = step == null ? 0 : step.getSharingPoints();

        // Sets the button label first; in forced live progression this may also hide the confirm
        // button for a non-host.
        setNextOrDoneBtnNext();

        // Sharing replaces the countdown entirely. When sharing is enabled but the player may not
        // share (a live non-host), neither the share layout nor a timer is started, and the screen
        // waits for refreshSubmitButtonForLiveGameplay.
        if (hasSocialEnabledForStep(game, step)) {
            final Player player = mGameManager.getCurrentPlayer();

            // Sharing is offered outside forced live progression, or inside it only to the host of
            // a host-driven realtime task.
            if (((TaskActivity) getActivity()).forceLiveProgression() == false || (((TaskActivity) getActivity()).forceLiveProgression() && mRealtimeManager.getCurrentRealtimeTask() != null && mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() && mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager))) {
                // The skip button stands in for confirm until a share completes; onActivityResult
                // and the Facebook onSuccess swap them back.
                shareLayout.setVisibility(View.VISIBLE);
                btnSkipSharing.setVisibility(View.VISIBLE);
                btnConfirm.setVisibility(View.GONE);
                timerControls.setVisibility(View.GONE);
                review.setVisibility(View.GONE);

                // The hint is formatted with the step's sharing points.
                socialChallenge.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.challenge_feedback_share_hint_label, "challenge_feedback_share_hint_label", sharingPoints));

                // Each service is hidden on its own by the game's per-service flag; the type and
                // points checks repeat those already passed in hasSocialEnabledForStep.
                if (!hasFacebookEnabledForStep(game, step)) {
                    shareFacebook.setVisibility(View.GONE);
                }

                if (!hasTwitterEnabledForStep(game, step)) {
                    shareTwitter.setVisibility(View.GONE);
                }

                if (!hasInstagramEnabledForStep(game, step)) {
                    shareInstagram.setVisibility(View.GONE);
                }
            }
        } else {
            timerControls.setVisibility(View.VISIBLE);
            // The null check stops a recreated view from starting a second countdown while the
            // fragment instance survives.
            if (timer == null) {
                if (mGameManager.getCurrentGame() != null && mGameManager.getCurrentGame().getLiveGameplay() && step.getTask().getLiveGameplay()) {
                    // The live review countdown is in seconds: for example, 15 becomes 15000 ms
                    // with a tick each second. Otherwise the screen advances after 10 seconds.
                    timer = new CompleteTimer(1000 * (step.getLiveGameplayReviewCountdown()), 1000);
                } else {
                    timer = new CompleteTimer(10000, 1000);
                }
                timer.start();
            }
        }

        if (autoScoring) {
            review.setVisibility(View.VISIBLE);
            // Shows the points for one attempt more than attemptsMade records. The cast passes the
            // value as a single format argument.
            review.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.challenge_feedback_auto_scoring_label, "challenge_feedback_auto_scoring_label", (Integer) step.calculatePointsToAwardForAttemptsMade(step.getAttemptsMade() + 1)));
            answer.setVisibility(View.GONE);
        }

        // The answer text is set even when auto scoring has hidden it.
        answer.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.challenge_feedback_alert_message, "challenge_feedback_alert_message"));
        btnSkipSharing.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.challenge_share_pass, "challenge_share_pass", (Object[]) null));
        question.setVisibility(View.GONE);
        // Combined with the branch above, the review subtitle ends up visible only when auto
        // scoring, whichever layout branch ran.
        if (!autoScoring) {
            review.setVisibility(View.GONE);
        }

        socialChallenge.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

        // Makes the share hint full width with no margins, so the centred alignment spans the
        // screen.
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.setMargins(0, 0, 0, 0);
        socialChallenge.setLayoutParams(textViewParams);

        return view;
    }

    /**
     * Any return carrying the Twitter or Instagram request code counts as shared, whatever the
     * resultCode. All other results go to the Facebook callback manager.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == TWITTER || requestCode == INSTAGRAM) {
            shared = true;
            btnSkipSharing.setVisibility(View.GONE);
            btnConfirm.setVisibility(View.VISIBLE);
            // Queues the file now, so a later confirm click finds `file` null and only clears
            // prefs and proceeds.
            queueFile();
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each time onStart runs with FRAGMENT_ACTION set to "refresh_submit_button", the live button
     * state is recomputed; other actions are ignored.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (getArguments() != null) {
            final String fragmentAction = getArguments().getString("FRAGMENT_ACTION");

            if (fragmentAction != null) {
                switch (fragmentAction) {
                    case "refresh_submit_button":
                        refreshSubmitButtonForLiveGameplay();
                        break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {

        // Cancelling stops onFinish from calling getActivity and proceed after the fragment is
        // gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        super.onDestroy();
    }

    /**
     * Disables confirm once the current player's server id is in TaskActivity.progressedPlayerIds,
     * then rebuilds the label and the progress count.
     */
    void refreshSubmitButtonForLiveGameplay() {
        final Player player = mGameManager.getCurrentPlayer();

        if (((TaskActivity) getActivity()).progressedPlayerIds.contains(player.getServerId())) {
            btnConfirm.setEnabled(false);
        } else {
            btnConfirm.setEnabled(true);
        }

        setNextOrDoneBtnNext();
    }

    /**
     * This is called when a user hits the button to move onto the next step
     */
    private void btnConfirmClick() {
        // Queues any pending file, clears the share prefs, then reports the step complete to the
        // activity.
        queueFile();
        final Bundle bundle = new Bundle();
        bundle.putString("RESULT", "STEP_COMPLETE");
        resetFilePath();
        ((TaskActivity) getActivity()).proceed(bundle);
    }

    /**
     * Follows the same sequence as confirm; `shared` keeps whatever value earlier share attempts
     * gave it.
     */
    private void btnSkipSharing() {
        queueFile();
        final Bundle bundle = new Bundle();
        bundle.putString("RESULT", "STEP_COMPLETE");
        resetFilePath();
        ((TaskActivity) getActivity()).proceed(bundle);
    }

    /**
     * This is just clearing out the prefs
     */
    private void resetFilePath() {
        // commit() writes synchronously, so FILE_PATH is cleared before proceed runs.
        editor.putString("FILE_PATH", null);
        editor.putBoolean("CHALLENGE_FILE_SUBMITTED", false);
        editor.commit();
    }

    /**
     * Chooses "Done" for the last step and "Next" otherwise. Under forced live progression it
     * appends progress, except for the host of a host-driven task, who keeps the plain label.
     */
    private void setNextOrDoneBtnNext() {
        final Player player = mGameManager.getCurrentPlayer();
        final Bundle bundle = getArguments();
        String buttonText;

        if (bundle.getBoolean("LAST_STEP", false)) {
            buttonText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_done, "button_done", (Object[]) null);
        } else {
            buttonText = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_next, "button_next", (Object[]) null);
        }

        btnConfirm.setText(buttonText);

        if (((TaskActivity) getActivity()).forceLiveProgression()) {
            // With no current realtime task, the plain label stays.
            if (mRealtimeManager.getCurrentRealtimeTask() == null) {
                return;
            }

            if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() && mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager)) {
                return;
            }

            if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() && !mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager)) {
                // A non-host in a host-driven task loses the button, but the count is still
                // written into its text below.
                btnConfirm.setVisibility(View.GONE);
            }

            final int activePlayerCount = mRealtimeManager.getCurrentRealtimeTask().getPlayers().size();

            // The count is capped by the player total, which is at least 1. For example: 1
            // progressed of 3 gives "Next (1/3)"; 5 of 3 gives "(3/3)"; none with no players gives
            // "(0/1)".
            buttonText += " (" + Math.min(((TaskActivity) getActivity()).progressedPlayerIds.size(), Math.max(1, activePlayerCount)) + "/" + Math.max(1, activePlayerCount) + ")";

            btnConfirm.setText(buttonText);
        }
    }

    /**
     * Shares through the Facebook ShareDialog when it can show media content; otherwise it shows a
     * hint and opens the store listing.
     */
    private void btnShareFacebook() {
        final Game game = mGameManager.getCurrentGame();

        final Bundle bundle = getArguments();
        final Step step = mGameManager.getStepByServerId(bundle.getInt("STEP", 0));

        if (ShareDialog.canShow(ShareMediaContent.class)) {
            // Takes everything from the last '.', so "/a/clip.mp4" gives ".mp4". The comparison
            // below is case-sensitive, so ".MP4" takes the photo branch.
            final String ext = getFilePath().substring(getFilePath().lastIndexOf("."));

            final ShareDialog shareDialog = new ShareDialog(this);

            // The hashtag text comes from facebookShareTextForStep.
            final ShareHashtag shareHashtag = new ShareHashtag.Builder()
                    .setHashtag(facebookShareTextForStep(game, step))
                    .build();

            if (ext.equals(".mp4")) {
                // Videos are shared unchanged through a FileProvider URI; photos go through
                // createWatermarkUri first.
                final ShareVideo shareVideo = new ShareVideo.Builder()
                        .setLocalUrl(createVideoUri())
                        .build();
                final ShareVideoContent shareVideoContent = new ShareVideoContent.Builder()
                        .setVideo(shareVideo)
                        .setShareHashtag(shareHashtag)
                        .build();

                shareDialog.show(shareVideoContent);
            } else {
                final SharePhoto photo = new SharePhoto.Builder()
                        .setImageUrl(createWatermarkUri())
                        .build();

                final SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .setShareHashtag(shareHashtag)
                        .build();

                shareDialog.show(content);
            }

            // The callback is registered on the dialog just shown. onSuccess marks the share,
            // swaps skip for confirm and queues the file; a cancel leaves the screen unchanged.
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    shared = true;
                    btnSkipSharing.setVisibility(View.GONE);
                    btnConfirm.setVisibility(View.VISIBLE);
                    queueFile();
                }

                @Override
                public void onCancel() { }

                @Override
                public void onError(FacebookException error) {
                    Log.i(TAG, "FacebookException: " + error.getMessage());
                    // Errors show the setup hint and are logged both locally and to crash
                    // reporting.
                    Toast.makeText(getActivity(), StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.challenge_feedback_share_facebook_setup, "challenge_feedback_share_facebook_setup", (Object[]) null), Toast.LENGTH_LONG).show();
                    Log.e(TAG, "FacebookException: " + error.toString());
                    FirebaseUtils.crashLogMessage("FacebookException: " + error.toString());
                    FirebaseUtils.crashLogException(error);
                }
            });
        } else {
            // The Facebook app probably isn't installed so open its Play Store page

            Toast.makeText(getActivity(), StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.challenge_feedback_share_facebook_setup, "challenge_feedback_share_facebook_setup", (Object[]) null), Toast.LENGTH_LONG).show();

            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana"));
            // Restricting the intent to the Play Store package means a device without it hits
            // ActivityNotFoundException, which is only logged.
            intent.setPackage("com.android.vending");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "No app available to open the store listing");
            }
        }
    }

    public static Intent newFacebookIntent(final PackageManager pm, final String url) {
        Uri uri = Uri.parse(url);

        try {
            final ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);

            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Launches Twitter with the media and step text when its launch intent exists; otherwise it
     * shows a hint and opens the market listing.
     */
    private void btnShareTwitter() {
        final Game game = mGameManager.getCurrentGame();

        final Bundle bundle = getArguments();
        final Step step = mGameManager.getStepByServerId(bundle.getInt("STEP", 0));

        if (getActivity().getPackageManager().getLaunchIntentForPackage("com.twitter.android") != null) {
            // Twitter is installed
            final Intent share = new Intent(Intent.ACTION_SEND);
            final String ext = getFilePath().substring(getFilePath().lastIndexOf("."));

            if (ext.equals(".mp4")) {
                // If file is a video
                share.setType("video/*");
                share.putExtra(Intent.EXTRA_STREAM, createVideoUri());
            } else {
                // If file is a photo
                share.setType("image/*");
                // Photos are shared as the watermarked copy, videos as the original file.
                share.putExtra(Intent.EXTRA_STREAM, createWatermarkUri());
            }

            share.setPackage("com.twitter.android");
            // The text comes from twitterShareTextForStep.
            share.putExtra(Intent.EXTRA_TEXT, twitterShareTextForStep(game, step));
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(share, TWITTER);
            // `shared` is set as soon as Twitter is launched, before any result returns.
            shared = true;
        } else {
            // Twitter is not installed
            Toast.makeText(getActivity().getApplicationContext(), StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.challenge_feedback_share_twitter_setup, "challenge_feedback_share_twitter_setup", (Object[]) null), Toast.LENGTH_LONG).show();

            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.twitter.android"));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "No app available to open the store listing");
            }
        }
    }

    /**
     * Launches Instagram with the game's photo sharing text and the media. Here `shared` is set
     * only when onActivityResult sees the INSTAGRAM code.
     */
    private void btnShareInstagram() {
        if (getActivity().getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null) {
            // Instagram is installed
            final Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setPackage("com.instagram.android");
            share.putExtra(Intent.EXTRA_TEXT, mGameManager.getCurrentGame().getPhotoSharingText());
            final String ext = getFilePath().substring(getFilePath().lastIndexOf("."));

            if (ext.equals(".mp4")) {
                // If file is a video
                share.setType("video/*");
                share.putExtra(Intent.EXTRA_STREAM, createVideoUri());
            } else {
                // If file is a photo
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, createWatermarkUri());
            }

            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(share, INSTAGRAM);
        } else {
            // Instagram is not installed
            Toast.makeText(getActivity().getApplicationContext(), StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.challenge_feedback_share_instagram_setup, "challenge_feedback_share_instagram_setup", (Object[]) null), Toast.LENGTH_LONG).show();

            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.instagram.android"));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "No app available to open the store listing");
            }
        }
    }

    /**
     * Does nothing once `file` is null. Otherwise it records sharing on the step and, under auto
     * scoring, marks the step correct and adds its awarded points to the current team. It then
     * persists the step before handing the file to GameManager.
     */
    private void queueFile() {
        if (file != null) {
            // Reads STEP without a default here, unlike the other readers, which pass 0.
            final int step = getArguments().getInt("STEP");
            final Step s = mGameManager.getStepByServerId(step);

            if (shared) {
                s.setShared(true);
            }

            if (autoScoring) {
                s.answeredCorrectly();
                PlayerManager.addPointsToCurrentTeam(getActivity(), s.getAwardedPoints());
            }

            // The step is saved before the file is queued with the same shared and autoScoring
            // flags.
            mGameManager.updateStep(s);
            mGameManager.queueFile(new File(file), file, step, shared, autoScoring);
            // Clearing the path makes later calls from the timer, buttons or share callbacks
            // no-ops.
            file = null;
        }
    }

    /**
     * Reads the path from prefs rather than from `file`, so it still works after queueFile has
     * cleared the field. An unset key falls back to the empty default.
     */
    private File getFile() {
        return new File(prefs.getString("FILE_PATH", ""));
    }

    private String getFilePath() {
        return prefs.getString("FILE_PATH", "");
    }

    /**
     * Decodes the photo, copies it into a new bitmap of the same size and config, and, when the
     * theme has a logo, draws the cached logo bottom-right with 20px margins at alpha 127 of 255.
     */
    private Bitmap createWatermark() {
        try {
            final Bitmap original = BitmapFactory.decodeFile(getFile().getAbsolutePath(), null);
            final int w = original.getWidth();
            final int h = original.getHeight();
            final Bitmap watermarked = Bitmap.createBitmap(w, h, original.getConfig());
            final Canvas c = new Canvas(watermarked);

            c.drawBitmap(original, 0.0f, 0.0f, null);

            if (mGameManager.currentTheme.getLogo() != null) {
                final Bitmap watermark = BitmapFactory.decodeFile(getActivity().getExternalCacheDir().getAbsolutePath() + "/themes/" + mGameManager.currentTheme.getLogo().getS3Key());
                final int marginhoriz = 20;
                final int marginvert = 20;
                // For example, a 1080x1920 photo and a 200x100 logo give x=860 and y=1800.
                final int x = w - watermark.getWidth() - marginhoriz;
                final int y = h - watermark.getHeight() - marginvert;
                final Paint p = new Paint();

                p.setAlpha(127);
                c.drawBitmap(watermark, x, y, p);
            }

            return watermarked;
        } catch (final RuntimeException rt) {
            // Any runtime failure is rethrown with the file's absolute path as the message.
            throw new RuntimeException(getFile().getAbsolutePath(), rt);
        }
    }

    private Uri createWatermarkUri() {
        final File original = getFile();
        // The watermarked copy sits beside the original as "<base>.watermarked.png", so
        // "/d/IMG_1.jpg" becomes "/d/IMG_1.watermarked.png".
        final File watermarked = new File(original.getParentFile(), FilenameUtils.getBaseName(original.getName()) + ".watermarked.png");

        // An existing copy is reused, so the watermark is drawn once per photo.
        if (!watermarked.exists()) {
            BufferedOutputStream out = null;
            try {
                out = new BufferedOutputStream(new FileOutputStream(watermarked));

                // PNG is lossless, so the quality value of 90 has no effect.
                createWatermark().compress(Bitmap.CompressFormat.PNG, 90, out);
            } catch (final FileNotFoundException e) {
                Log.e(TAG, "Watermark writing", e);
            } catch (final RuntimeException e) {
                // On a runtime failure the partial file is deleted and the error logged, but the
                // URI below is still returned.
                watermarked.delete();
                FirebaseUtils.crashLogException(e);
                FirebaseUtils.crashLogMessage(e.getMessage());
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Watermarking", e);
                    }
                }
            }
        }

        // The authority is the package name plus ".provider"; FileProvider needs a provider
        // declared under that authority for this to resolve.
        return FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", watermarked);
    }

    private Uri createVideoUri() {
        return FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", getFile());
    }

    /**
     * Sharing needs three things together: the game's photo-sharing flag, a picture or video
     * challenge step, and more than zero sharing points. The null check keeps a missing points
     * value from unboxing.
     */
    private boolean hasSocialEnabledForStep(final Game game, final Step step) {
        final Integer sharingPoints = step == null ? 0 : step.getSharingPoints();

        return game.isPhotoSharing() && ("PictureChallengeStep".equals(step.getType()) || "VideoChallengeStep".equals(step.getType())) && sharingPoints != null && sharingPoints > 0;
    }

    /**
     * Uses the same rule with the game's Facebook flag, as the Twitter and Instagram checks below
     * do with theirs.
     */
    private boolean hasFacebookEnabledForStep(final Game game, final Step step) {
        final Integer sharingPoints = step == null ? 0 : step.getSharingPoints();

        return game.getFacebookSharingEnabled() && ("PictureChallengeStep".equals(step.getType()) || "VideoChallengeStep".equals(step.getType())) && sharingPoints != null && sharingPoints > 0;
    }

    private boolean hasTwitterEnabledForStep(final Game game, final Step step) {
        final Integer sharingPoints = step == null ? 0 : step.getSharingPoints();

        return game.getTwitterSharingEnabled() && ("PictureChallengeStep".equals(step.getType()) || "VideoChallengeStep".equals(step.getType())) && sharingPoints != null && sharingPoints > 0;
    }

    private boolean hasInstagramEnabledForStep(final Game game, final Step step) {
        final Integer sharingPoints = step == null ? 0 : step.getSharingPoints();

        return game.getInstagramSharingEnabled() && ("PictureChallengeStep".equals(step.getType()) || "VideoChallengeStep".equals(step.getType())) && sharingPoints != null && sharingPoints > 0;
    }

    /**
     * Uses the step's Facebook text when it is non-empty, otherwise the game's Twitter sharing
     * text.
     */
    private String facebookShareTextForStep(final Game game, final Step step) {
        if (step.getFacebookSharingText() != null && step.getFacebookSharingText().length() > 0) {
            return step.getFacebookSharingText();
        }

        return game.getTwitterSharingText();
    }

    /**
     * Uses the step's Twitter text when it is non-empty, otherwise the game's.
     */
    private String twitterShareTextForStep(final Game game, final Step step) {
        if (step.getTwitterSharingText() != null && step.getTwitterSharingText().length() > 0) {
            return step.getTwitterSharingText();
        }

        return game.getTwitterSharingText();
    }
}
