/*
 * Plays a locally cached video, either a game video looked up by its server id or a tutorial video
 * whose key arrives in the intent, from the "game" folder of the external cache directory. When
 * playback ends, or the user leaves through back or the up arrow, finishVideo decides what happens
 * next. A game video is marked completed and the screen closes. A tutorial shown on joining a game
 * opens the main menu and, on a first join rather than a rejoin, may record the rolling game's
 * start time. The intent extras read in onCreate set the flags that every later branch depends on.
 */
package uk.co.ixbeza.app.ui.pre_step;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Date;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.GameVideo;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.GameVideoManager;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.StringTranslator;

public class VideoPopupActivity extends AppCompatActivity {

    /**
     * Intent extra key for the joined flag; if the extra is absent, gameJoined defaults to true.
     */
    public static final String ON_JOIN = "ON_JOIN";

    VideoView videoView;
    MediaController mediaController;
    String s3Key;

    /**
     * Set from the LOADING_TUTORIAL_VIDEO extra. It decides where s3Key comes from, whether the
     * toolbar is visible from the start, and whether leaving asks for confirmation.
     */
    boolean loadingTutorialVid = false;
    private boolean isRejoin;
    private boolean gameJoined;
    private GameManager mGameManager;

    Toolbar toolbar;

    /**
     * Stays 0 when the intent carries no gameVideoServerId extra.
     */
    int gameVideoServerId;
    GameVideo gameVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_popup);


        videoView = findViewById(R.id.videoView);

        toolbar = findViewById(R.id.toolbar);

        Intent intent = getIntent();
        if (intent != null) {
            gameVideoServerId = intent.getIntExtra("gameVideoServerId", 0);
            loadingTutorialVid = intent.getBooleanExtra("LOADING_TUTORIAL_VIDEO", false);
            isRejoin = intent.getBooleanExtra("IS_REJOIN", false);
        }
        // Read outside the null check with a default of true, so a tutorial launched without
        // ON_JOIN follows the joined-game path in finishVideo.
        gameJoined = getIntent().getBooleanExtra(ON_JOIN, true);

        // Game video path: the stored GameVideo's asset supplies the S3 key that names the cached
        // file.
        if (!loadingTutorialVid) {
            gameVideo = GameVideoManager.getGameVideoByServerId(this, gameVideoServerId);
            s3Key = gameVideo.getAsset().getS3Key();
        }
        else {
            s3Key = intent.getStringExtra("TUTORIAL_VID_S3");
        }

        // For the back key this controller returns false instead of passing the event to the base
        // class, so it does not consume that key.
        mediaController = new MediaController(this) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    return false;
                }

                return super.dispatchKeyEvent(event);
            }
        };
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // For example, an s3Key of "intro.mp4" plays from "<external cache dir>/game/intro.mp4".
        videoView.setVideoPath(getExternalCacheDir().getAbsolutePath() + "/game/" + s3Key);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Shows the controls before playback starts if they are not already on screen.
                if (!mediaController.isShowing()) {
                    mediaController.show();
                }
                videoView.start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (mediaController != null) {
                    try {
                        // show(0) keeps the controls visible with no timeout.
                        mediaController.show(0);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }
                }
                toolbar.setVisibility(View.VISIBLE);
                // Reaching the end of the video has the same effect as confirming exit, so a game
                // video counts as completed.
                finishVideo();
            }
        });

        if (loadingTutorialVid) {
            toolbar.setVisibility(View.VISIBLE);
        }

        toolbar.setTitle("");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        mGameManager = GameManager.getInstance(getApplicationContext());
    }

    @Override
    public void onBackPressed() {
        showExitAlert();
    }

    private void showExitAlert() {
        // Game videos ask for confirmation first, and the null cancel listener only closes the
        // dialog. Tutorials finish without asking.
        if (!loadingTutorialVid) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(StringTranslator.getInstance(this).localizedStringForKey(R.string.alert_dismiss_video_title, "alert_dismiss_video_title", (Object[]) null))
                    .setMessage(StringTranslator.getInstance(this).localizedStringForKey(R.string.alert_dismiss_video_message, "alert_dismiss_video_message", (Object[]) null))
                    .setPositiveButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_ok, "button_ok", (Object[]) null), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishVideo();
                        }
                    })
                    .setNegativeButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_cancel, "button_cancel", (Object[]) null), null)
                    .show();
        } else {
            finishVideo();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through the same confirmation as the back key, then still
        // falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            showExitAlert();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Game video: marks it completed and closes. Tutorial: if the game was just joined, opens the
     * main menu and closes; otherwise it only closes.
     */
    public void finishVideo() {
        if (!loadingTutorialVid) {
            GameVideoManager.setGameVideoAsCompleted(this, gameVideoServerId);
            finish();


        }
        else {
            if (gameJoined) {
                startActivity(new Intent(this, MainMenuActivity.class));
                // Only a first join sets the rolling start time, so a rejoin keeps the time
                // already stored.
                if (!isRejoin) {
                    setRollingStartTimeToNow();
                }
                finish();

            }
            else {
                finish();
            }
        }
    }

    /**
     * A game counts as rolling when its play duration in minutes is above 0. For example, 90
     * stores the current time formatted by CommonUtils.dateToString, while 0 leaves the stored
     * time unchanged.
     */
    public void setRollingStartTimeToNow() {
        boolean currentGameIsRolling = mGameManager.getCurrentGame().getGamePlayDurationMinutes() > 0;

        if (currentGameIsRolling) {
            mGameManager.setRollingGameStartTime(CommonUtils.dateToString(new Date()));
        }
    }
}
