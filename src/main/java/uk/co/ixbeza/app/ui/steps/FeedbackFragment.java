/*
 * Shows one feedback step: it renders the step's markdown text, optional media and either a
 * free-text box or a set of radio options, then saves the chosen answer on Continue. onCreateView
 * loads the Step by the server id in the "STEP" argument and decides from game, task and player
 * state whether Cancel shows and whether the player may answer at all. Continue stays disabled
 * until a non-empty text or an option is picked, or is enabled at once when answering is not
 * allowed. continueClick stores the answer through GameManager and tells the host TaskActivity
 * that the step is complete.
 */
package uk.co.ixbeza.app.ui.steps;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.noties.markwon.Markwon;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.utils.AssetHelper;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.StringTranslator;

public class FeedbackFragment extends Fragment {
    TextView feedbackText;
    EditText feedbackEntry;
    Button btnContinue;
    FrameLayout feedbackMediaContainer;
    Step mStep;
    Button btnCancel;
    GameManager mGameManager;
    View hairline;
    RadioGroup feedbackOptions;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_feedback, container, false);
        feedbackText = v.findViewById(R.id.txtFeedbackText);
        feedbackEntry = v.findViewById(R.id.etFeedback);
        btnContinue = v.findViewById(R.id.btnContinue);
        feedbackMediaContainer = v.findViewById(R.id.flFeedbackMediaContainer);
        btnCancel = v.findViewById(R.id.btnCancel);
        hairline=v.findViewById(R.id.splitter_hairline);
        feedbackOptions = v.findViewById(R.id.feedbackOptions);

        mGameManager = GameManager.getInstance(getActivity());
        // getArguments() must be non-null and carry the step's server id under "STEP"; every later
        // use of mStep depends on this lookup.
        mStep = mGameManager.getStepByServerId(getArguments().getInt("STEP"));

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueClick();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // "LAST_STEP" defaults to false, so a missing flag labels the button as Next rather than
        // Done.
        if (getArguments().getBoolean("LAST_STEP",false)) {
            btnContinue.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_done, "button_done",(Object[]) null));
        }
        else {
            btnContinue.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_next, "button_next",(Object[]) null));
        }

        feedbackEntry.setHint(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_feedback_placeholder, "question_feedback_placeholder",(Object[]) null));

        // Step text goes through the custom-URL rewrite, then the encoded-URL parse, then markdown
        // rendering; the movement method set here is what makes the resulting links respond to
        // taps.
        String msg = mStep.getText();
        String newMsg = CommonUtils.createCustomUrlMessageIfNecc(getActivity(), msg);
        feedbackText.setMovementMethod(LinkMovementMethod.getInstance());
        newMsg = CommonUtils.parseEncodedUrl(newMsg);
        Markwon.setMarkdown(feedbackText, newMsg);
        feedbackText.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        feedbackText.setBackground(null);
        feedbackText.setBackgroundColor(getActivity().getResources().getColor(R.color.black));

        //Testing if is a bespoke activity
        if (mStep.getTask().getName().equalsIgnoreCase("NAME GAME.")) {
            feedbackEntry.setHint("Enter your trail name here...");
        } else if (mStep.getTask().getName().equalsIgnoreCase("KITTY NAME.")) {
            feedbackEntry.setHint("Enter your name here...");
        } else {
            feedbackEntry.setHint(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.question_feedback_placeholder, "question_feedback_placeholder",(Object[]) null));
        }

        // Asset type "None" means no media; any other type fills the container through
        // loadFeedbackAsset.
        if (!mStep.getAssetType().equals("None")) {
            feedbackMediaContainer.setVisibility(View.VISIBLE);
            loadFeedbackAsset();
        }


        // A timed step keeps Cancel INVISIBLE rather than GONE, so its space in the layout is kept
        // while the hairline still shows.
        if (mStep.getTimeLimit() > 0) { //This step has a time limit
            btnCancel.setVisibility(View.INVISIBLE);
            hairline.setVisibility(View.VISIBLE);
        } else {
            // Cancel is removed when the task group offers a choice of questions, when the step
            // may not be answered later, or when both the current game and the task use live
            // gameplay; otherwise the player may leave.
            if ((mStep.getTask().getTaskGroup().getChoiceOfQuestions()|(mStep.getPermitLater()==false))||((mGameManager.getCurrentGame().getLiveGameplay()&&(mStep.getTask().getLiveGameplay()))))  //Tasks that are part of a group are required.    - DO NOT ALLOW THEM TO CANCEL
            {
                btnCancel.setVisibility(View.GONE);
                hairline.setVisibility(View.GONE);
            } else {
                btnCancel.setVisibility(View.VISIBLE);
                hairline.setVisibility(View.VISIBLE);
            }
        }

        btnContinue.setEnabled(false);

        // Answering is allowed unless captains are enabled, the task disallows player answers and
        // this player is not the tribe captain; a player with no tribe or no server id may always
        // answer.
        int allowAnswer = 0;
//There may be no tribe set if not played in a tribe

        Player player=mGameManager.getCurrentPlayer();
        if ((player.getTribe()==null) || (player.getServerId()==null)) {
            allowAnswer = 1;
        } else {
            Player captain = PlayerManager.getCaptainForTribe(getActivity(), player.getTribe().getServerId());
            boolean isCaptain = false;
            if ((captain != null) && (player.getServerId().equals(captain.getServerId()))) {
                isCaptain = true;
            }
            if ((mGameManager.getCurrentGame().isCaptainsEnabled() && isCaptain == true) || (mGameManager.getCurrentGame().isCaptainsEnabled() && mStep.getTask().isAllowPlayerAnswers())) {
                allowAnswer = 1;
            }

            if ((mGameManager.getCurrentGame().isCaptainsEnabled() == false) || (mStep.getTask().isAllowPlayerAnswers() == true)) {
                allowAnswer = 1;
            }
        }

        if (allowAnswer!=0) {
            if (mStep.isEnhanced()) {
                feedbackEntry.setVisibility(View.GONE);

                RadioGroup.LayoutParams rprms = new

                        RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Converts 15dp to pixels with rounding, e.g. density 2.0 gives 30.5, cast to 30.
                rprms.setMargins(0, 0, 0, (int) (15.0f * getResources().getDisplayMetrics().density + 0.5f));

                // One RadioButton per possible answer, added in list order, so a button's child
                // index matches its answer's index for continueClick.
                for (int kk = 0; kk < mStep.getPossibleAnswers().size(); kk++) {
                    RadioButton btn = new RadioButton(getActivity());
                    // Left padding of 8dp in pixels, e.g. density 1.5 gives 12.5, cast to 12.
                    btn.setPadding((int) (8.0f * getResources().getDisplayMetrics().density + 0.5f), 0, 0, 0);
                    btn.setTextColor(getResources().getColor(R.color.black));
                    btn.setLayoutParams(rprms);
                    btn.setBackgroundResource(R.drawable.multiplechoice_background);
                    btn.setButtonDrawable(R.drawable.multiplechoice_radio);
                    btn.setText(mStep.getPossibleAnswers().get(kk));
                    feedbackOptions.addView(btn);
                }
                // Any change of selection enables Continue; once a button is checked a RadioGroup
                // cannot be cleared by the user, so it stays enabled.
                feedbackOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        btnContinue.setEnabled(true);
                        mGameManager.playCompleteSound();
                    }
                });
            } else {
                feedbackEntry.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Continue follows the text: enabled for any non-empty entry, spaces
                        // included, and disabled again if the text is cleared.
                        if ((editable.toString() != null) && (editable.toString().length() > 0)) {
                            btnContinue.setEnabled(true);
                        } else {
                            btnContinue.setEnabled(false);
                        }
                    }
                });
            }
        }
        else
         {
             // A player who may not answer can still move on; the text box is hidden and Continue
             // works straight away.
             feedbackEntry.setVisibility(View.GONE);
             btnContinue.setEnabled(true);
          }
        return v;
    }

    /**
     * Builds a one-item answer list, saves it on the step, persists the step and hands a
     * "STEP_COMPLETE" result to the host, which must be a TaskActivity for the cast to succeed.
     */
    void continueClick() {
        ArrayList<String> captures = new ArrayList<>();

        if (mStep.isEnhanced()) {
            // Turns the checked button id back into its child index; when nothing is found the
            // index is -1 and an empty answer is stored instead of indexing the list.
            int selectedID = feedbackOptions.indexOfChild(feedbackOptions.findViewById(feedbackOptions.getCheckedRadioButtonId()));
            captures.add(selectedID >= 0 ? mStep.getPossibleAnswers().get(selectedID) : "");
        } else {
            captures.add(feedbackEntry.getText().toString());
        }
        mStep.setSubmittedAnswers(captures);
        mGameManager.updateStep(mStep);

        Bundle result = new Bundle();
        result.putString("RESULT", "STEP_COMPLETE");
        ((TaskActivity) getActivity()).proceed(result);
    }

    /**
     * Picks a child fragment for the step's asset type and passes the asset's S3 key under
     * "S3_KEY"; when the step has no asset nothing is added and the container stays empty.
     */
    void loadFeedbackAsset() {
        Fragment assetFragment = AssetHelper.getFragmentForAssetType(mStep.getAssetType());
        Bundle args = new Bundle();
        if (mStep.getAsset() != null) {
            args.putString("S3_KEY", mStep.getAsset().getS3Key());
            assetFragment.setArguments(args);
            getChildFragmentManager().beginTransaction().replace(R.id.flFeedbackMediaContainer, assetFragment).addToBackStack(null).commit();
        }
    }

    /**
     * URL span whose tap opens the link inside WebViewerActivity under "LOAD_URL"; a null URL does
     * nothing.
     */
    private class LinkSpan extends URLSpan {

        private LinkSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            String url = getURL();
            if (url != null) {
                Intent intent = new Intent(getActivity(), WebViewerActivity.class);
                intent.putExtra("LOAD_URL", url);
                startActivity(intent);
            }
        }
    }

}
