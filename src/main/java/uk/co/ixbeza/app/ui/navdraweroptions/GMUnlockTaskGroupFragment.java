/*
 * Shows one team's details and the task groups a game manager can activate or unlock for that
 * team. create stores the player's server id in the arguments, and onCreateView reads it back to
 * load the Player and fill the name, rejoin pin, score, last-seen time and image. In collaborative
 * games the task group list is first narrowed to the player's tribe. The adapter calls
 * activateTaskGroup or unlockTaskGroup, and each shows a progress dialog before running a server
 * request on the ThreadManager pool. On success the adapter is refreshed and a toast is shown; on
 * failure a failure toast is shown. A receiver registered in onStart and removed in onStop
 * refreshes only the score when a leaderboard update broadcast arrives.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;
import org.springframework.web.client.RestClientException;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.UnlockTaskGroupAdapter;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.ManagerResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.LeaderboardBitmapWorkerTask;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;

public class GMUnlockTaskGroupFragment extends Fragment
        implements UnlockTaskGroupAdapter.UnlockTaskGroupListener {

    UnlockTaskGroupAdapter adapter;
    ListView taskGroupList;
    ProgressDialog pd;
    ImageView teamImage;
    TextView teamName;
    TextView teamPin;
    TextView lastSeenAt;
    TextView score;
    Button activateTaskGroup;
    Button unlockTaskGroup;
    /**
     * Server id taken from the arguments; the receiver uses it to re-read the player on each
     * update.
     */
    int playerId;
    BroadcastReceiver receiver;
    /**
     * Replaced by the receiver on each broadcast and read by both background requests for the
     * player's and tribe's server ids.
     */
    Player player;
    GameManager mGameManager;

    private RESTService restService;

    /**
     * The id goes into the arguments bundle, which the system keeps when it recreates the
     * fragment.
     */
    public static GMUnlockTaskGroupFragment create(int playerId) {
        GMUnlockTaskGroupFragment fragment = new GMUnlockTaskGroupFragment();
        Bundle args = new Bundle();
        args.putInt("PLAYER_ID", playerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, which runs before onCreateView, so the proxy exists before any
        // action button can be pressed.
        restService = RESTClient.getClient().create(RESTService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gm_unlock_task_group, container, false);

        teamImage = rootView.findViewById(R.id.imgTeamImage);
        teamName = rootView.findViewById(R.id.txtTeamName);
        teamPin = rootView.findViewById(R.id.txtTeamPin);
        lastSeenAt = rootView.findViewById(R.id.txtLastSeen);
        taskGroupList = rootView.findViewById(R.id.taskGroupList);
        score = rootView.findViewById(R.id.txtScore);
        activateTaskGroup = rootView.findViewById(R.id.activateTaskGroup);
        unlockTaskGroup = rootView.findViewById(R.id.unlockTaskGroup);


        mGameManager = GameManager.getInstance(getActivity());

        // Expects the fragment to have been built by create(), which puts PLAYER_ID into the
        // arguments.
        playerId = getArguments().getInt("PLAYER_ID");
        // The header code below uses this player directly, so the player must already exist in the
        // local store.
        player = PlayerManager.getPlayerByServerId(getContext(), playerId);

        teamName.setText(player.getName());
        // The rejoin pin is passed as the format argument of the localized string.
        teamPin.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.team_info_rejoin_pin, "team_info_rejoin_pin", player.getRejoinPin()));
        score.setText(Integer.toString(player.getPoints()));
        PrettyTime p = new PrettyTime(Locale.getDefault());
        // The stored last-located string is parsed to a date, and PrettyTime renders it relative
        // to now in the default locale, e.g. "3 minutes ago".
        lastSeenAt.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.team_bubble_last_seen, "team_bubble_last_seen", p.format(CommonUtils.stringToDate(player.getLastLocatedAt()))));

        // With no S3 key the placeholder team image is used; otherwise the worker task is given
        // the path of the cache file at game/<key>.
        if (TextUtils.isEmpty(player.getS3Key())) {
            teamImage.setImageResource(R.drawable.image_team_rank);
        } else {
            LeaderboardBitmapWorkerTask task = new LeaderboardBitmapWorkerTask(teamImage);
            File imageCacheFile = FileUtils.sdCacheFile(getContext(), "game/" + player.getS3Key());
            task.execute(imageCacheFile.toString());
        }

        // Games that are not collaborative, and the case where there is no current game, keep this
        // full list unfiltered.
        List<TaskGroup> allTaskGroups =  TaskGroupManager.getAllTaskGroups(getActivity());

            // If the game is collaborative we need to split the task groups up into those only exposed to the players tribe
            if(mGameManager.getCurrentGame() != null && mGameManager.getCurrentGame().isCollaborative()) {
                allTaskGroups =  TaskGroupManager.getTribeTaskGroupsForPlayer(getContext(), player, allTaskGroups);
        }

        adapter = new UnlockTaskGroupAdapter(getActivity(), R.layout.unlock_task_group_item, allTaskGroups, this);

        adapter.setTaskGroupListener(this);
        taskGroupList.setAdapter(adapter);


        // Only the score is refreshed here; name, pin, last-seen time and image keep the values
        // set when the view was created.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                player = PlayerManager.getPlayerByServerId(getContext(), playerId);
                score.setText(Integer.toString(player.getPoints()));
            }
        };
        return rootView;
    }

    @Override
    public void onStart() {
        // Registered in onStart and unregistered in onStop, so score updates arrive only while the
        // fragment is started.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("uk.co.ixbeza.app.LEADERBOARD_UPDATE"));
        super.onStart();
    }

    /**
     * Returns true for every task group.
     */
    public boolean shouldShowActivationOptionForTaskGroup(TaskGroup tg) {
        return true;
    }

    /**
     * Returns true for every task group.
     */
    public boolean shouldShowUnlockOptionForTaskGroup(TaskGroup tg) {
        return true;
    }

    @Override
    public void activateTaskGroup(TaskGroup tg) {
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Activating Task Group");
        pd.setCancelable(false);
        pd.show();
        performUnlockTaskGroup(tg.getServerId());
    }

    @Override
    public void unlockTaskGroup(TaskGroup tg) {
        pd = new ProgressDialog(getActivity());
        pd.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.unlocking_task_group, "unlocking_task_group", null));
        pd.setCancelable(false);
        pd.show();
        performUnlockForPlayer(tg);
    }

    /** From the pool thread: the failure toast, unless the user has left the screen. */
    private void showVisibleFailure() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, StringTranslator.getInstance(activity).localizedStringForKey(R.string.gm_action_task_group_visible_failure, "gm_action_task_group_visible_failure", null), Toast.LENGTH_LONG).show();;
                }
            });
        }
    }

    void performUnlockForPlayer(final TaskGroup tg) {

        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The network call runs at background priority so it competes less with the UI
                // thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                boolean error = false;
                try {
                    // Only the ids of the player and the task group go into the request; nothing
                    // is changed locally afterwards.
                    final ManagerResponse response = new ManagerResponse();
                    ManagerResponse.UnlockForPlayer unlockForPlayer = new ManagerResponse.UnlockForPlayer();
                    unlockForPlayer.setGameUserId(player.getServerId());
                    unlockForPlayer.setTaskGroupId(tg.getServerId());
                    response.setUnlockForPlayer(unlockForPlayer);
                    mGameManager.performManagerAction(response, restService);
                } catch (RestClientException e) {
                    error = true;
                    // The toast is posted to the UI thread from inside the helper, because this
                    // code runs on a pool thread.
                    showVisibleFailure();
                } finally {
                    // The dialog is dismissed on both the success and failure paths.
                    pd.dismiss();
                }

                // The success toast and the adapter refresh happen only when there was no error
                // and the fragment is still attached, since getActivity returns null after
                // detachment.
                final Activity activity = getActivity();
                if (!error && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            Toast.makeText(activity, StringTranslator.getInstance(activity).localizedStringForKey(R.string.gm_action_task_group_visible_success, "gm_action_task_group_visible_success", null), Toast.LENGTH_LONG).show();
                        }
                    });

                }

            }
        });
    }

    void performUnlockTaskGroup(final Integer taskGroupId) {

        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                boolean error = false;
                final ManagerResponse response = new ManagerResponse();
                ArrayList<Integer> gameUserIds = new ArrayList<Integer>();
                ArrayList<Integer> tribeIds = new ArrayList<Integer>();

                ManagerResponse.TaskGroup taskGroup = new ManagerResponse.TaskGroup();
                taskGroup.setId(taskGroupId);
                // The group is read from the local store to put its name into the request next to
                // its id.
                TaskGroup tg = TaskGroupManager.getTaskGroupByServerId(getActivity(), taskGroupId);
                taskGroup.setName(tg.getName());

                if (player != null) {
                    gameUserIds.add(player.getServerId());
                }

                if(player.getTribe() != null) {
                    tribeIds.add(player.getTribe().getServerId());
                }

                // Both lists are sent even when empty; for example, a player with no tribe gives
                // an empty tribes list.
                taskGroup.setRecipients(gameUserIds);
                taskGroup.setTribes(tribeIds);
                response.setTaskGroup(taskGroup);
                try {
                    mGameManager.performManagerAction(response, restService);
                    // The local GM activation flag is set only after the server call returns
                    // without throwing.
                    TaskGroupManager.setTaskGroupGMActivation(getActivity(), taskGroupId, true);
                } catch (RestClientException e) {
                    error = true;
                    showVisibleFailure();
                } finally {
                    pd.dismiss();
                }

                final Activity activity = getActivity();
                if (!error && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Redraws the rows so they reflect the activation flag that was just
                            // stored.
                            adapter.notifyDataSetChanged();
                            Toast.makeText(activity, "Task Group activated", Toast.LENGTH_LONG).show();
                        }
                    });

                }

            }
        });
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onStart.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }
}
