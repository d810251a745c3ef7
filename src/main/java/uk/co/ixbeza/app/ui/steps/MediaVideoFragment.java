/*
 * Offers a single play button for a step video; pressing it starts VideoPlayerActivity with the
 * full path of the cached file under "VIDEO_FILE". The path is built at tap time from the external
 * cache directory and the "S3_KEY" argument, so playback happens in that activity, not in this
 * fragment.
 */
package uk.co.ixbeza.app.ui.steps;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.managers.GameManager;

public class MediaVideoFragment extends Fragment {
    GameManager mGameManager;
    ImageButton btnPlayVideo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_media_video, container, false);
        mGameManager = GameManager.getInstance(getActivity().getApplicationContext());
        btnPlayVideo = v.findViewById(R.id.btnPlayVideo);
        btnPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPlayVideoClick();
            }
        });
        return v;
    }

    //------------------------------------------------------------------------------------------
// Plays the cached video file for this step
//------------------------------------------------------------------------------------------
    public void btnPlayVideoClick() {
        Intent playVideo = new Intent(getActivity(), VideoPlayerActivity.class);
        // For S3 key "k" the path is <external cache>/game/k; a missing key leaves only the game
        // directory path.
        playVideo.putExtra("VIDEO_FILE", getActivity().getExternalCacheDir().getAbsolutePath() + "/game/" + getArguments().getString("S3_KEY", ""));
        startActivity(playVideo);
    }
}
