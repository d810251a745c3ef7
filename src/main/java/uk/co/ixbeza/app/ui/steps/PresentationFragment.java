/*
 * Shows one step's presentation text, rendered as Markdown, with optional media and buttons to
 * continue or leave the task. onCreate finds the Step from the "STEP" argument and resets
 * TaskActivity's per-step progress state. It also gets a realtime manager, but only when both the
 * current game and the step's task use live gameplay. onCreateView chooses between the normal and
 * player-only text, wires the buttons, and sets up a scroll-down hint. The hint is shown while
 * content lies below the visible area. In live progression the continue label also shows how many
 * players have progressed, which refreshSubmitButtonForLiveGameplay updates when the
 * "refresh_submit_button" action is set.
 */
package uk.co.ixbeza.app.ui.steps;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.noties.markwon.Markwon;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.utils.AssetHelper;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.StringTranslator;

public class PresentationFragment extends Fragment implements View.OnTouchListener {
    private Step mStep;
    private GameManager mGameManager;
    private static final String TAG = "PresentationFragment";
    private ImageView scrollDownHintImg;
    private ScrollView presScrollview;
    private LinearLayout presScrollableContent;
    /**
     * Heights measured once, on the first layout pass; the scroll listener compares against them
     * later.
     */
    private int scrollviewHeight;
    private int scrollContentHeight;
    /**
     * Drives the hint's visibility; showHideScrollHint only reads this flag, so it must be updated
     * first.
     */
    private boolean showScrollHint;
    private Button btnContinue;

    /**
     * Stays null unless the game and the task are both live; callers that reach it only through
     * forceLiveProgression() depend on that check.
     */
    private RealtimeSessionManager mRealtimeManager = null;

    public PresentationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is passed so the manager does not hold this fragment's activity.
        mGameManager = GameManager.getInstance(getActivity().getApplicationContext());

        mStep = mGameManager.getStepByServerId(getArguments().getInt("STEP"));
        // Live handling needs a current game that is live and a task that is live; if either is
        // missing or not live, the manager stays null. After this, the activity's
        // progressed-player list is emptied, its submitted flag cleared and shownFeedback set to
        // true.
        if (mGameManager.getCurrentGame() == null ||
                !mGameManager.getCurrentGame().getLiveGameplay() ||
                !mStep.getTask().getLiveGameplay()) {
            // not live
        } else {
            this.mRealtimeManager = RealtimeSessionManager.getInstance(getActivity());
        }

        ((TaskActivity)getActivity()).progressedPlayerIds = new ArrayList<>();
        ((TaskActivity)getActivity()).submittedProgressForStep = false;
        ((TaskActivity)getActivity()).shownFeedback = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_presentation, container, false);
        TextView txtPresentationText;
        Button btnCancel;
        FrameLayout flMediaContainer;
        LinearLayout splitterHairline;

        txtPresentationText = (TextView) v.findViewById(R.id.txtPresentationText);

        presScrollview = (ScrollView)v.findViewById(R.id.presScrollview);
        presScrollableContent = (LinearLayout)v.findViewById(R.id.presScrollContent);
        scrollDownHintImg = (ImageView)v.findViewById(R.id.pres_scroll_down_hint);

        splitterHairline = (LinearLayout) v.findViewById(R.id.splitter_hairline);
        flMediaContainer = (FrameLayout) v.findViewById(R.id.flMediaContainer);
        btnCancel = (Button) v.findViewById(R.id.btnCancel);
        btnContinue = (Button) v.findViewById(R.id.btnContinue);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a live session is told the player left the task; the activity is closed in
                // every case.
                if (mRealtimeManager != null) {
                    mRealtimeManager.leaveTask(getActivity(), mStep.getTask());
                }
                getActivity().finish();
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extras = new Bundle();
                // The activity's proceed receives this marker to advance past the step.
                extras.putString("RESULT", "STEP_COMPLETE");
                ((TaskActivity)getActivity()).proceed(extras);
            }
        });

        // The third argument is an explicit null varargs array, so no format arguments are passed.
        btnCancel.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_later, "button_later", (Object[]) null));
        Log.i(TAG, "onCreate() getArguments().getBoolean(Extras.LAST_STEP)" + getArguments().getBoolean("LAST_STEP"));
        // This must run after btnContinue is assigned above, since it sets that button's text and
        // may hide it.
        setNextOrDoneBtnNext();

        Player player = mGameManager.getCurrentPlayer();

        // Players who can't progress or answer for the team are shown the player-only text
        boolean forceSolo = false;
        // In live progression the solo text is forced only for a host-driven task whose current
        // player is not the host. A task that is not host-driven, or a host, sees the normal text.
        if (((TaskActivity)getActivity()).forceLiveProgression() && mRealtimeManager.getCurrentRealtimeTask() != null) {
            if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() &&
                    mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager)) {
                forceSolo = false;
            } else if (!mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven()) {
                forceSolo = false;
            } else {
                forceSolo = true;
            }
        } else {
            // Outside live play, forceSolo becomes true only when captains are enabled, the player
            // is not the tribe captain and player answers are not allowed. If the player has no
            // tribe or server id, or there is no current game, it stays false.
            if (player.getTribe() != null && player.getServerId() != null && mGameManager.getCurrentGame() != null) {
                Player captain = PlayerManager.getCaptainForTribe(getActivity(), player.getTribe().getServerId());
                boolean isCaptain = captain != null && player.getServerId().equals(captain.getServerId());

                if (mGameManager.getCurrentGame().isCaptainsEnabled() && isCaptain) {
                    forceSolo = false;
                } else if (mGameManager.getCurrentGame().isCaptainsEnabled() && mStep.getTask().isAllowPlayerAnswers()) {
                    forceSolo = false;
                } else if (!mGameManager.getCurrentGame().isCaptainsEnabled() || mStep.getTask().isAllowPlayerAnswers()) {
                    forceSolo = false;
                } else {
                    forceSolo = true;
                }
            }
        }

        String message = mStep.getText();
        // The player-only text is used only when it holds something other than whitespace;
        // otherwise even a forced-solo player sees the normal step text.
        if (forceSolo && mStep.getPlayerOnlyText() != null && mStep.getPlayerOnlyText().trim().length() > 0) {
            message = mStep.getPlayerOnlyText();
        }

        message = CommonUtils.createCustomUrlMessageIfNecc(getActivity(), message);
        txtPresentationText.setMovementMethod(LinkMovementMethod.getInstance());

        // The lookbehind skips occurrences already preceded by a word character, dot, slash or
        // '[', so an address already inside a link or Markdown label is not wrapped twice.
        if (message.contains("donate.example/campaign/sample-event")) {
            message = message.replaceAll("(?<![\\w./\\[])donate\\.example/campaign/sample-event", "[donate.example/campaign/sample-event](https://donate.example/campaign/sample-event)");
        }

        Markwon.setMarkdown(txtPresentationText, CommonUtils.parseEncodedUrl(message));

        txtPresentationText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        txtPresentationText.setBackground(null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0,0,0,0);
        txtPresentationText.setLayoutParams(lp);

        txtPresentationText.setBackgroundColor(getActivity().getResources().getColor(R.color.black));

        // Any asset type other than "None" makes the media frame visible before loadAsset tries to
        // fill it.
        if (!mStep.getAssetType().equals("None")) {
            flMediaContainer.setVisibility(View.VISIBLE);

            loadAsset();
        }

        // A timed step keeps the cancel button's space but hides it, while the hairline stays
        // visible. Choice-of-questions groups, steps that don't permit "later" and live tasks
        // remove the button entirely. Every other step shows it.
        if (mStep.getTimeLimit() > 0) {
            btnCancel.setVisibility(View.INVISIBLE);
            splitterHairline.setVisibility(View.VISIBLE);
        } else if (mStep.getTask().getTaskGroup().getChoiceOfQuestions() | !mStep.getPermitLater() ||
                   (mGameManager.getCurrentGame() != null && mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay())) {
            btnCancel.setVisibility(View.GONE);
            splitterHairline.setVisibility(View.GONE);
        } else {
            btnCancel.setVisibility(View.VISIBLE);
            splitterHairline.setVisibility(View.VISIBLE);
        }

        scrollDownHintImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls to the content's bottom edge, revealing the end of the text and buttons.
                presScrollview.smoothScrollTo(0, presScrollableContent.getBottom());
            }
        });

        presScrollview.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (presScrollview == null) return;

                        // The listener removes itself after its first call, so heights are
                        // measured only once per view creation.
                        presScrollview.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        scrollviewHeight = presScrollview.getMeasuredHeight();
                        scrollContentHeight = presScrollableContent.getMeasuredHeight();

                        // Example: content of 1500 and a viewport of 800 shows the hint; content
                        // of 600 hides it.
                        showScrollHint = scrollContentHeight > scrollviewHeight;

                        showHideScrollHint();
                    }
                });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            presScrollview.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                    // The second scroll argument is the vertical offset, and the hint hides once
                    // the viewport reaches within 100 px of the content's end. Example: viewport
                    // 800, content 1500. At offset 500, 1300 < 1400, so the hint is shown; at
                    // offset 650, 1450 is not below 1400, so it is hidden. This listener is
                    // registered only on API 23 and above, so older devices keep the first-layout
                    // result.
                    showScrollHint = (scrollviewHeight + i1) < (scrollContentHeight - 100);

                    showHideScrollHint();
                }
            });
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Arguments carry an optional action that tells the fragment to refresh its continue
        // button when it starts.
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
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch event unconsumed, so scrolling still works.
        showHideScrollHint();

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        showHideScrollHint();
    }

    /**
     * A player already in the activity's progressed list cannot press continue again until the
     * list changes.
     */
    void refreshSubmitButtonForLiveGameplay() {
        Player player = mGameManager.getCurrentPlayer();
        if (((TaskActivity) getActivity()).progressedPlayerIds.contains(player.getServerId())) {
            btnContinue.setEnabled(false);
        } else {
            btnContinue.setEnabled(true);
        }

        // refresh button msg too
        setNextOrDoneBtnNext();
    }

    private void setNextOrDoneBtnNext() {
        Player player = mGameManager.getCurrentPlayer();

        String label;
        // The last step reads "Done" and others read "Next"; a missing flag counts as not last.
        if (getArguments().getBoolean("LAST_STEP", false)) {
            label = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_done, "button_done", (Object[]) null);
        } else {
            label = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_next, "button_next", (Object[]) null);
        }
        btnContinue.setText(label);

        // If there is no current realtime task, the plain label stays. A host of a host-driven
        // task keeps the plain, visible button. Other players of a host-driven task lose the
        // button but still get the counted label.
        if (((TaskActivity)getActivity()).forceLiveProgression()) {
            if (mRealtimeManager.getCurrentRealtimeTask() == null) {
                return;
            } else if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() &&
                    mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager)) {
                // host in control
                return;
            } else if (mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven() &&
                    !mRealtimeManager.getCurrentRealtimeTask().getTask().isHost(player, mRealtimeManager)) {
                btnContinue.setVisibility(View.GONE);
            }

            int playerCount = mRealtimeManager.getCurrentRealtimeTask().getPlayers().size();
            // Both numbers are capped at max(1, playerCount), so the count never exceeds the total
            // and never shows "/0". Example: 3 progressed, 2 players gives "Next (2/2)"; no
            // players gives "(0/1)".
            btnContinue.setText(label + " (" + Math.min(((TaskActivity) getActivity()).progressedPlayerIds.size(), Math.max(1, playerCount)) + "/" + Math.max(1, playerCount) + ")");
        }
    }

    private void showHideScrollHint() {
        if (showScrollHint) {
            scrollDownHintImg.setVisibility(View.VISIBLE);
        } else {
            scrollDownHintImg.setVisibility(View.GONE);
        }
    }

    private void loadAsset() {
        // The child fragment type depends only on the step's asset type string.
        Fragment fragment = AssetHelper.getFragmentForAssetType(mStep.getAssetType());

        Bundle bundle = new Bundle();

        // With no asset record, nothing is added and the frame made visible earlier stays empty.
        // The child manager nests the media fragment in this fragment, and the transaction is put
        // on the child back stack.
        if (mStep.getAsset() != null) {

            bundle.putString("S3_KEY", mStep.getAsset().getS3Key());
            fragment.setArguments(bundle);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.flMediaContainer, fragment)
                    .addToBackStack(null).commit();

        }
    }

    /**
     * Link span whose click opens its URL inside the app's WebViewerActivity through the
     * "LOAD_URL" extra; a null URL does nothing.
     */
    private class LinkSpan extends URLSpan {
        private LinkSpan(final String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            final String url = getURL();

            if (url != null) {
                final Intent intent = new Intent(getActivity(), WebViewerActivity.class);
                intent.putExtra("LOAD_URL", url);

                startActivity(intent);
            }
        }
    }

}
