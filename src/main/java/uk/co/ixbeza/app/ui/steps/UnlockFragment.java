/*
 * Looks up the step named by the STEP argument and shows its text as Markdown, with the player and
 * game placeholders filled in and %-escapes decoded. Both buttons report UNLOCK_COMPLETE to the
 * host through complete, and they differ only in the LOAD_MAP flag. The host must be a
 * TaskActivity, since complete casts the activity to that class.
 */
package uk.co.ixbeza.app.ui.steps;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ru.noties.markwon.Markwon;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.databinding.FragmentUnlockBinding;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.StringTranslator;

/**
 * An "UnlockStep" in a TaskActivity: TaskActivity has already unlocked the step's map. The map
 * button completes the step and asks the caller to switch to that map (LOAD_MAP); Later completes
 * it without switching. The step is read from STEP.
 */
public class UnlockFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentUnlockBinding binding = FragmentUnlockBinding.inflate(inflater, container, false);
        GameManager gameManager = GameManager.getInstance(getActivity().getApplicationContext());
        // A missing argument gives id 0. The step must exist, because its text is read straight
        // away.
        Step step = gameManager.getStepByServerId(getArguments().getInt("STEP", 0));

        // With null text the text view keeps whatever the layout gives it.
        if (step.getText() != null) {
            // Makes the links in the rendered Markdown tappable.
            binding.txtChallengeText.setMovementMethod(LinkMovementMethod.getInstance());
            // Placeholders are filled before decoding, so only placeholders written with literal
            // braces are replaced, not percent-encoded ones.
            Markwon.setMarkdown(binding.txtChallengeText, CommonUtils.parseEncodedUrl(CommonUtils.createCustomUrlMessageIfNecc(getActivity(), step.getText())));
        }
        // Only the Later label is localised here; the map button keeps the text from the layout.
        binding.btnLater.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_later, "button_later", (Object[]) null));

        binding.btnOpenMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete(true);
            }
        });
        binding.btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete(false);
            }
        });
        return binding.getRoot();
    }

    /**
     * loadMap is true from the map button and false from Later; TaskActivity.proceed decides what
     * follows.
     */
    private void complete(boolean loadMap) {
        Bundle bundle = new Bundle();
        bundle.putString("RESULT", "UNLOCK_COMPLETE");
        bundle.putBoolean("LOAD_MAP", loadMap);
        ((TaskActivity) getActivity()).proceed(bundle);
    }
}
