/*
 * Lists the game videos that are not yet active and lets the user activate one on the server.
 * onCreate loads the non-active videos once and either fills a RecyclerView or shows an
 * empty-state text. The adapter calls onItemClick with a row position, which shows a blocking
 * progress dialog, stores the video's server id in videoServerId and starts
 * requestActivateGameVideo. That method sends a ManagerResponse carrying only that id through
 * GameManager on a pool thread. On success it marks the video active locally and closes the
 * activity; on a RestClientException it shows a toast and stays open.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import org.springframework.web.client.RestClientException;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.GameVideoListAdapter;
import uk.co.ixbeza.app.data.db.models.GameVideo;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.ManagerResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.GameVideoManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;

public class GMUnlockGameVideoActivity extends AppCompatActivity implements GameVideoListAdapter.OnVideoClickedListener {

    RelativeLayout backgroundContainer;
    ArrayList<GameVideo> gameVideos;
    RecyclerView recyclerView;
    TextView noVideos;
    ProgressDialog pd;
    /**
     * Server id of the tapped video, written on the UI thread in onItemClick just before the
     * background request reads it.
     */
    Integer videoServerId;
    GameManager mGameManager;
    private RESTService restService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Touches outside the window do not finish the activity, so an activation in progress is
        // not abandoned by a stray tap.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_gm_unlock_game_video);

        restService = RESTClient.getClient().create(RESTService.class);

        backgroundContainer = findViewById(R.id.rl_background);
        recyclerView = findViewById(R.id.recyclerView);
        noVideos = findViewById(R.id.txtNoGameVideos);
        CommonUtils.setViewWidth(this, backgroundContainer);
        // A transparent window background leaves the layout's own container as the only visible
        // surface.
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        getWindow().setBackgroundDrawable(cd);


        String msg = String.format("%s opened", "GMUnlockGameVideoActivity");
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        FirebaseUtils.analyticsLogActivityOpened(msg, mFirebaseAnalytics);

        mGameManager = GameManager.getInstance(this);

        // Loaded once; the positions passed to onItemClick index into this same list, which is
        // also handed to the adapter.
        gameVideos = GameVideoManager.getAllNonActiveGameVideos(this);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);


        // A null or empty result hides the list and shows the "no videos" text instead, so no
        // adapter is created.
        if (gameVideos == null || gameVideos.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            noVideos.setVisibility(View.VISIBLE);
        } else {
            GameVideoListAdapter mAdapter = new GameVideoListAdapter(gameVideos, R.layout.game_video_list_item, this);
            recyclerView.setAdapter(mAdapter);
            recyclerView.setVisibility(View.VISIBLE);
            noVideos.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(int position) {
        GameVideo selectedVideo = gameVideos.get(position);
        pd = new ProgressDialog(this);
        pd.setMessage(StringTranslator.getInstance(this).localizedStringForKey(R.string.activating_game_video, "activating_game_video", null));
        // Not cancelable, so the dialog stays up until the worker's finally block dismisses it.
        pd.setCancelable(false);
        pd.show();

        videoServerId = selectedVideo.getServerId();
        requestActivateGameVideo();
    }

    void requestActivateGameVideo() {
        // The request is a ManagerResponse with only the game video id filled in.
        final ManagerResponse response = new ManagerResponse();
        ManagerResponse.GameVideo gameVideo = new ManagerResponse.GameVideo();
        gameVideo.setId(videoServerId);
        response.setGameVideo(gameVideo);

        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                boolean error = false;

                try {
                    // The local active flag is set only after performManagerAction returns without
                    // throwing, so a failed request leaves the video non-active locally.
                    mGameManager.performManagerAction(response, restService);
                    GameVideoManager.setGameVideoAsActive(GMUnlockGameVideoActivity.this, videoServerId);
                } catch (RestClientException e) {
                    error = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showFailure();
                        }
                    });
                } finally {
                    // Runs on both the success and failure paths, so the dialog is dismissed
                    // either way.
                    pd.dismiss();
                }

                // The activity closes only on success; after a failure it stays open with the same
                // list.
                if (!error) {
                    finish();
                }
            }
        });
    }

    void showFailure() {
        Toast.makeText(getApplication(), StringTranslator.getInstance(this).localizedStringForKey(R.string.msg_activating_game_video_failed, "msg_activating_game_video_failed", null), Toast.LENGTH_LONG).show();
    }
}
