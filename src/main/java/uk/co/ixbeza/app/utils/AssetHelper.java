package uk.co.ixbeza.app.utils;

import androidx.fragment.app.Fragment;

import uk.co.ixbeza.app.ui.steps.MediaAudioFragment;
import uk.co.ixbeza.app.ui.steps.MediaPictureFragment;
import uk.co.ixbeza.app.ui.steps.MediaVideoFragment;

public class AssetHelper {

    /**
     * "Picture" and "Audio" get their own fragment; any other asset type is shown as a video.
     */
    public static Fragment getFragmentForAssetType(String assetType) {
        switch (assetType) {
            case "Picture":
                return new MediaPictureFragment();
            case "Audio":
                return new MediaAudioFragment();
            default:
                return new MediaVideoFragment();
        }
    }
}
