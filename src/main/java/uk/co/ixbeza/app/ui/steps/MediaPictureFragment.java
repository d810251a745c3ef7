/*
 * Shows the step's image, loaded by ImageManager from the "S3_KEY" argument, and opens it in
 * ContentViewerActivity under the same key when tapped. With "IS_AR" set, the image is scaled to
 * fit wholly inside the view.
 */
package uk.co.ixbeza.app.ui.steps;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.ImageManager;

public class MediaPictureFragment extends Fragment {
    GameManager mGameManager;
    ImageView questionImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_media_picture, container, false);

        questionImage = v.findViewById(R.id.imgQuesitonImage);
        questionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is read again from the arguments at tap time rather than kept from
                // onCreateView.
                String imgS3Path = getArguments().getString("S3_KEY");
                Intent displayImgIntent = new Intent(getActivity(), ContentViewerActivity.class);
                displayImgIntent.putExtra("S3_KEY", imgS3Path);
                startActivity(displayImgIntent);
            }
        });

        mGameManager = GameManager.getInstance(getActivity().getApplicationContext());

        String imgS3Path = getArguments().getString("S3_KEY");
        // CENTER_INSIDE with view bounds left unadjusted keeps the whole image visible inside the
        // view's fixed size; without "IS_AR" the layout's own scale settings apply.
        if (getArguments().getBoolean("IS_AR",false)) { // Scale the whole image inside the view for AR
            questionImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            questionImage.setAdjustViewBounds(false);
        }
        questionImage.setImageBitmap(ImageManager.getStepImage(getActivity(),imgS3Path));

        return v;
    }

}
