package uk.co.ixbeza.app.ui.join;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.managers.ImageManager;

/**
 * Shows the single tutorial image at the position passed in the arguments.
 */
public class TutorialFragment extends Fragment {

    public static final String ARG_OBJECT = "count";
    public static final String S3_KEYS_LIST = "keys_list";

    ImageView tutorialImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        tutorialImage = view.findViewById(R.id.tutorialImage);

        Bundle args = getArguments();
        // The key list may hold no entry at index i, in which case no image is shown. The position
        // comes from the adapter, which counts pages with numberOfImages.
        int i = args.getInt(ARG_OBJECT);
        ArrayList<String> s3Keys = args.getStringArrayList(S3_KEYS_LIST);

        if (i < s3Keys.size()) {
            Bitmap bitmap = ImageManager.getStepImage(getActivity(), s3Keys.get(i));

            tutorialImage.setImageBitmap(bitmap);
        }

        return view;
    }


}
