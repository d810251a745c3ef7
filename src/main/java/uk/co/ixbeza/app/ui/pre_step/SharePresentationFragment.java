/*
 * Builds a preview of a step before it is shared. The step's text is rendered as Markdown with
 * clickable links and, when the step has an asset, a matching child fragment is shown in the media
 * container. The step comes from the STEP argument through GameManager. The share button hands
 * control to the host PreviewSharedTaskActivity, and cancel finishes the host.
 */
package uk.co.ixbeza.app.ui.pre_step;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.noties.markwon.Markwon;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.steps.WebViewerActivity;
import uk.co.ixbeza.app.utils.AssetHelper;
import uk.co.ixbeza.app.utils.CommonUtils;

public class SharePresentationFragment extends Fragment {

    TextView presentationText;
    FrameLayout mediaContainer;
    View hairline;
    Button cancel;
    Button share;

    Step mStep;
    GameManager mGameManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_presentation, container, false);

        presentationText = view.findViewById(R.id.txtPresentationText);
        mediaContainer = view.findViewById(R.id.flMediaContainer);
        hairline = view.findViewById(R.id.splitter_hairline);
        cancel = view.findViewById(R.id.btnCancel);
        share = view.findViewById(R.id.btnContinue);

        mGameManager = GameManager.getInstance(getActivity());
        // Arguments must contain STEP, and the code below reads mStep without a null check, so the
        // id must resolve to a step.
        int stepId = getArguments().getInt("STEP");
        mStep = mGameManager.getStepByServerId(stepId);

        // The cast means a tap works only when the host is PreviewSharedTaskActivity; any other
        // host throws ClassCastException.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PreviewSharedTaskActivity)getActivity()).launchShare();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        String body = mStep.getText();

        // The body passes through two CommonUtils transforms before Markwon renders it.
        // LinkMovementMethod makes links in the rendered text respond to taps.
        String processedMessage = CommonUtils.createCustomUrlMessageIfNecc(getActivity(), body);

        presentationText.setMovementMethod(LinkMovementMethod.getInstance());
        String encodedURL = CommonUtils.parseEncodedUrl(processedMessage);
        Markwon.setMarkdown(presentationText, encodedURL);

        // Any asset type other than exactly "None" shows the container and loads the asset.
        if (!mStep.getAssetType().equals("None"))
        {
            mediaContainer.setVisibility(View.VISIBLE);
            loadAsset();
        }

        return view;
    }

    /**
     * Builds the child fragment for the step's asset type and passes it the asset's S3 key under
     * S3_KEY. With no asset attached nothing is added, although the container is already visible.
     * The transaction replaces the container's content and is added to the child back stack.
     */
    void loadAsset()
    {
        Fragment assetFragment = AssetHelper.getFragmentForAssetType(mStep.getAssetType());
        Bundle bundle = new Bundle();

        if (mStep.getAsset() != null)
        {
            bundle.putString("S3_KEY", mStep.getAsset().getS3Key());
            assetFragment.setArguments(bundle);

            getChildFragmentManager().beginTransaction()
                    .replace(R.id.flMediaContainer, assetFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    private class LinkSpan extends URLSpan {

        private LinkSpan(final String url) {
            super(url);
        }

        /**
         * Opens the URL in WebViewerActivity under LOAD_URL instead of using URLSpan's default
         * handling; a null URL does nothing.
         */
        @Override
        public void onClick(final View widget) {
            final String urlString = getURL();
            if (urlString != null) {
                final Intent intent = new Intent(getActivity(), WebViewerActivity.class);
                intent.putExtra("LOAD_URL", urlString);
                startActivity(intent);
            }
        }
    }
}
