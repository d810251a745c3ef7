/*
 * Plays one cached audio file for a step and draws playback progress as a two-slice pie chart. The
 * file path is built from the external cache directory and the "S3_KEY" argument, and the
 * MediaPlayer is prepared synchronously in onCreateView. While playing, a Handler runnable redraws
 * the chart once per second; pausing, completion, stopAudio and onPause each remove its pending
 * callbacks so the loop ends. onDestroyView releases the player and nulls it, which the null
 * checks in updateProgress and stopAudio rely on.
 */
package uk.co.ixbeza.app.ui.steps;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import java.io.IOException;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.ui.custom.PieChartView;

public class MediaAudioFragment extends Fragment {
    private ImageButton btnPlayAudio;
    private MediaPlayer mMediaPlayer;
    private PieChartView progressView;
    private Handler mHandler;
    private Runnable mStatusChecker;
    private static final String TAG = "MediaAudioFragment";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_media_audio, container, false);

        btnPlayAudio = v.findViewById(R.id.btnPlayAudio);
        progressView = v.findViewById(R.id.chart);

        btnPlayAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPlayAudioClick();
            }
        });

        mMediaPlayer = new MediaPlayer();

        // For S3 key "k" the file read is <external cache>/game/k, the same layout the video
        // fragment uses.
        String filePath = getActivity().getExternalCacheDir().getAbsolutePath() + "/game/" + getArguments().getString("S3_KEY", "");

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Rewinding on completion makes the next press replay from the start, and the
                // chart redraw below shows position 0 against the full duration.
                mMediaPlayer.seekTo(0);
                btnPlayAudio.setKeepScreenOn(false);
                if (getActivity() != null)
                    btnPlayAudio.setBackground(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.audio_btn2x, null));

                updateProgress();
                // removeCallbacksAndMessages(null) drops every pending post on this handler,
                // ending the one-second redraw loop.
                mHandler.removeCallbacksAndMessages(null);
            }
        });

        // Preparation is synchronous. If the file is absent the error is logged, the player stays
        // unprepared and the play button is disabled.
        try {
            mMediaPlayer.setDataSource(filePath);
            mMediaPlayer.prepare();
            // Draws the chart once after a successful prepare so the full duration shows before
            // playback; on failure this line is skipped.
            updateProgress();
        } catch (IOException e) {
            Log.d(TAG, "Couldn't load audio file. May not exist: " + e.getMessage());
            btnPlayAudio.setEnabled(false);
        }

        // The handler is created after the completion listener is set; that listener only fires
        // after playback has started, by which time the handler exists.
        mHandler = new Handler();
        mStatusChecker = new Runnable() {
            @Override
            public void run() {
                updateProgress();
                // The runnable reposts itself every 1000 ms until its callbacks are removed.
                mHandler.postDelayed(this, 1000);	/* Our loop will execute after 1 second */
            }
        };

        return v;
    }

    //------------------------------------------------------------------------------------------
    // Update UI to reflect how much media has been played
    //------------------------------------------------------------------------------------------
    private void updateProgress() {
        if (mMediaPlayer != null) {
            // Slices are played time and remaining time in milliseconds, e.g. 30000 played of
            // 120000 gives {30000, 90000}, a quarter drawn black and the rest white.
            float[] values = new float[]{mMediaPlayer.getCurrentPosition(), mMediaPlayer.getDuration() - mMediaPlayer.getCurrentPosition()};
            progressView.setDataPoints(values);

            int[] sliceColor = new int[2];
            sliceColor[0] = Color.parseColor("#000000");
            sliceColor[1] = Color.parseColor("#ffffff");
            progressView.setSliceColor(sliceColor);
        }
    }


    //------------------------------------------------------------------------------------------
    // Play audio
    //------------------------------------------------------------------------------------------
    private void btnPlayAudioClick() {
        // Toggles playback: pausing keeps the position, swaps in the play icon and stops the
        // redraw loop; starting keeps the screen on, shows the pause icon and calls run() directly
        // so the chart updates at once and the loop begins.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            btnPlayAudio.setKeepScreenOn(false);
            if (getActivity() != null)
                btnPlayAudio.setBackground(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.audio_btn2x, null));
            mHandler.removeCallbacksAndMessages(null);
        } else {
            mMediaPlayer.start();
            btnPlayAudio.setKeepScreenOn(true);
            if (getActivity() != null)
                btnPlayAudio.setBackground(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.audio_pause_btn2x, null));
            mStatusChecker.run();
        }
    }

    /**
     * Unlike a pause, stopping rewinds to 0; it acts only while audio is playing and is public so
     * other code can silence this fragment.
     */
    public void stopAudio() {
        if ((mMediaPlayer != null) && (mMediaPlayer.isPlaying())) {
            mMediaPlayer.pause();
            mMediaPlayer.seekTo(0);
            btnPlayAudio.setKeepScreenOn(false);
            if (getActivity() != null)
                btnPlayAudio.setBackground(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.audio_btn2x, null));
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen pauses without rewinding, so a later press resumes from the same
        // point.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            btnPlayAudio.setKeepScreenOn(false);
            if (getActivity() != null)
                btnPlayAudio.setBackground(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.audio_btn2x, null));
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

}
