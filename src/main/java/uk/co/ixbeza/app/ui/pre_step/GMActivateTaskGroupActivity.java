/*
 * Lets a game manager choose who should receive a task group, then asks the server to activate it
 * for them. onCreate splits players and tribes into those still waiting and those that already
 * have the task group, and builds one list adapter for each kind. Collaborative games show tribes,
 * with a checkbox to switch to individual players; other games show players. Row clicks and the
 * "all" control are kept mutually exclusive through the allSelected flag and the list's checked
 * positions. The share handler maps checked positions back to server IDs through playerList and
 * tribeList, asks for confirmation, then hands off to one of two background requests that close
 * the activity when done.
 */
package uk.co.ixbeza.app.ui.pre_step;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.web.client.RestClientException;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.PlayerTribeAdapter;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.data.db.models.Tribe;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.ManagerResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;
import uk.co.ixbeza.app.zzunused.FontHelper;

public class GMActivateTaskGroupActivity extends AppCompatActivity {

    private static final String TAG = "GMActivateTaskGroupActivity";

    Button share, cancel;
    CheckBox individualTeams;
    ListView listView;
    TextView activatingInstructions;
    LinearLayout allTeams;
    ImageView selectedTick;

    RelativeLayout backgroundContainer;

    int taskGroupServerId;

    private ProgressDialog activateDialog;
    private RESTService restService;
    /**
     * True while the "all" option is ticked. It decides whether confirming sends the
     * all-recipients request or the per-ID one, and any row click resets it.
     */
    private boolean allSelected = false;
    private GameManager gameManager;
    /**
     * Players in the same order as the rows of recipientPlayerAdapter, so a checked list position
     * is also an index into this list when the request is built.
     */
    private ArrayList<Player> playerList;
    /**
     * Tribes in the row order of the tribe adapter, used the same way for tribe positions.
     */
    private ArrayList<Tribe> tribeList;
    private PlayerTribeAdapter recipientPlayerAdapter;
    /**
     * Declared as a raw ArrayAdapter but always assigned a PlayerTribeAdapter, which is why the
     * code casts it to reach getTeams and getItem.
     */
    private ArrayAdapter recipientTribeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stray touch outside the window does not dismiss the picker.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_gm_activate_task_group);

        restService = RESTClient.getClient().create(RESTService.class);

        Intent startingIntent = getIntent();
        if (startingIntent != null) {
            // Passing the field itself as the default keeps 0 when the extra is missing.
            taskGroupServerId = startingIntent.getIntExtra("taskGroupServerId", taskGroupServerId);
        }

        share = findViewById(R.id.share);
        cancel = findViewById(R.id.cancel);
        individualTeams = findViewById(R.id.individualTeams);
        listView = findViewById(R.id.middle);
        activatingInstructions = findViewById(R.id.activatingInstructions);
        allTeams = findViewById(R.id.allTeams);
        selectedTick = findViewById(R.id.selected_tick);
        backgroundContainer = findViewById(R.id.background);

        CommonUtils.setViewWidth(this, backgroundContainer);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        gameManager = GameManager.getInstance(this);
        gameManager.isScreenLoading = false;

        // Switching between tribes and individual players drops every selection in both adapters
        // and in the list's checked state. Without this, positions checked in one list would carry
        // over as indices into the other.
        individualTeams.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (PlayerTribeAdapter.Team team : recipientPlayerAdapter.getTeams()) {
                    team.setSelected(false);
                }

                for (PlayerTribeAdapter.Team team : ((PlayerTribeAdapter) recipientTribeAdapter).getTeams()) {
                    team.setSelected(false);
                }

                recipientPlayerAdapter.notifyDataSetChanged();
                recipientTribeAdapter.notifyDataSetChanged();

                // Checked shows one row per player; unchecked shows one row per tribe.
                if (isChecked) {
                    listView.setAdapter(recipientPlayerAdapter);
                } else {
                    listView.setAdapter(recipientTribeAdapter);
                }

                listView.clearChoices();
                listView.requestLayout();
                listView.setEnabled(true);
            }
        });

        individualTeams.setTypeface(FontHelper.getMiniRegularTypeFace(this));
        activatingInstructions.setTypeface(FontHelper.getMiniRegularTypeFace(this));
        individualTeams.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.message_teams_title, "message_teams_title", (Object[]) null));

        // Players still awaiting the task group are listed first, followed by those who already have it
        List<Player> activatedPlayers = playersForTaskGroupActivated();
        List<Player> unactivatedPlayers = playersForTaskGroupActivation();

        playerList = new ArrayList<>();

        playerList.addAll(activatedPlayers);
        // Adding the activated players first and then inserting the unactivated ones at index 0
        // puts the waiting players ahead. For example, activated [A,B] and unactivated [C] give
        // [C,A,B].
        playerList.addAll(0, unactivatedPlayers);

        Iterator<Player> playerIterator = playerList.iterator();
        ArrayList<PlayerTribeAdapter.Team> playerTeamAdapterList = new ArrayList<>();

        // Builds one Team row per player. Removing admins and managers through the iterator keeps
        // playerList aligned index for index with playerTeamAdapterList, which
        // shareClickedGMActivateTG depends on.
        while (playerIterator.hasNext()) {
            Player currentPlayer = playerIterator.next();

            if (currentPlayer.isAdmin() || currentPlayer.isManager()) {
                playerIterator.remove();
                continue;
            }

            PlayerTribeAdapter.Team currentPlayerTeam = new PlayerTribeAdapter.Team();

            currentPlayerTeam.name = currentPlayer.getName();

            Tribe playerTribe = currentPlayer.getTribe();
            if (playerTribe != null) {
                currentPlayerTeam.tribeColour = playerTribe.getHexColour();
            }

            currentPlayerTeam.s3Key = currentPlayer.getS3Key();
            // A player without an S3 key gets the marker string "SHOW_AS_MANAGER" instead of null.
            if (currentPlayerTeam.s3Key == null) {
                currentPlayerTeam.s3Key = "SHOW_AS_MANAGER";
            }

            // Players who already have the task group stay in the list, but their row is flagged
            // disabled.
            if (activatedPlayers.contains(currentPlayer)) {
                currentPlayerTeam.disabled = true;
            }

            playerTeamAdapterList.add(currentPlayerTeam);
        }

        recipientPlayerAdapter = new PlayerTribeAdapter(this, R.layout.player_tribe_item, playerTeamAdapterList);

        final Game currentGame = gameManager.getCurrentGame();
        // The two helper lists split the game's tribes with no overlap: a tribe counts as
        // activated only when none of its eligible players is still waiting.
        List<Tribe> activatedTribes = new ArrayList<>(tribesForTaskGroupActivated(currentGame));
        List<Tribe> unactivatedTribes = new ArrayList<>(tribesForTaskGroupActivation(currentGame));

        tribeList = new ArrayList<>();
        tribeList.addAll(activatedTribes);
        tribeList.addAll(0, unactivatedTribes);

        ArrayList<PlayerTribeAdapter.Team> tribeTeamAdapterList = new ArrayList<>();

        // Tribe rows are built only for collaborative games. Otherwise the tribe adapter is
        // created empty and the checkbox keeps the visibility the layout gives it.
        if (currentGame.isCollaborative()) {
            individualTeams.setVisibility(View.VISIBLE);

            for (Tribe tribe : tribeList) {
                PlayerTribeAdapter.Team tribeTeam = new PlayerTribeAdapter.Team();

                tribeTeam.name = tribe.getName();
                tribeTeam.tribeColour = tribe.getHexColour();

                if (activatedTribes.contains(tribe)) {
                    tribeTeam.disabled = true;
                }

                tribeTeamAdapterList.add(tribeTeam);
            }
        }

        recipientTribeAdapter = new PlayerTribeAdapter(this, R.layout.player_tribe_item, tribeTeamAdapterList);

        // Collaborative games open on the tribe list and other games on the player list, each with
        // its own instruction text.
        if (currentGame.isCollaborative()) {
            listView.setAdapter(recipientTribeAdapter);
            activatingInstructions.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.activating_instructions_collab, "activating_instructions_collab", (Object[]) null));
        } else {
            listView.setAdapter(recipientPlayerAdapter);
            activatingInstructions.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.activating_instructions, "activating_instructions", (Object[]) null));
        }

        // When no player and no tribe is left waiting, the switch and the "all" control are hidden
        // and the none variant of the instructions is shown. The list still holds the disabled
        // rows.
        if (unactivatedTribes.size() < 1 && unactivatedPlayers.size() < 1) {
            individualTeams.setVisibility(View.GONE);
            allTeams.setVisibility(View.GONE);
            activatingInstructions.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.activating_instructions_none, "activating_instructions_none", (Object[]) null));
        }

        // A row click copies the list's own checked state for that position onto the Team and the
        // row's tick image, so the tick follows whatever the ListView recorded.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ImageView tick = view.findViewById(R.id.selected_tick);
                SparseBooleanArray checkedPositions = listView.getCheckedItemPositions();

                // Picks the adapter currently shown: player rows when the game is not
                // collaborative or the switch is on, tribe rows otherwise.
                if (currentGame.isCollaborative()) {
                    if (individualTeams.isChecked()) {
                        PlayerTribeAdapter.Team team = recipientPlayerAdapter.getItem(position);
                        if (team != null) {
                            boolean selected = checkedPositions.get(position, false);
                            if (!selected) {
                                tick.setVisibility(View.GONE);
                                team.setSelected(false);
                            } else {
                                tick.setVisibility(View.VISIBLE);
                                team.setSelected(true);
                            }
                        }
                    } else {
                        PlayerTribeAdapter.Team team = ((PlayerTribeAdapter) recipientTribeAdapter).getItem(position);
                        if (team != null) {
                            boolean selected = checkedPositions.get(position, false);
                            if (!selected) {
                                tick.setVisibility(View.GONE);
                                team.setSelected(false);
                            } else {
                                tick.setVisibility(View.VISIBLE);
                                team.setSelected(true);
                            }
                        }
                    }
                } else {
                    PlayerTribeAdapter.Team team = recipientPlayerAdapter.getItem(position);
                    if (team != null) {
                        boolean selected = checkedPositions.get(position, false);
                        if (!selected) {
                            tick.setVisibility(View.GONE);
                            team.setSelected(false);
                        } else {
                            tick.setVisibility(View.VISIBLE);
                            team.setSelected(true);
                        }
                    }
                }

                // Any row choice cancels the "all" option, so the two ways of choosing never apply
                // together.
                selectedTick.setVisibility(View.GONE);
                allSelected = false;
            }
        });
    }


    /**
     * Toggles the "all" option. Either way, every individual selection is cleared in both adapters
     * and in the list, so after a tap only one mode is in effect. The View parameter lets it serve
     * as a click handler; it is not read.
     */
    public void allTeamsSelectedGMActivateTG(View view) {
        if (!allSelected) {
            selectedTick.setVisibility(View.VISIBLE);
            allSelected = true;
        } else {
            selectedTick.setVisibility(View.GONE);
            allSelected = false;
        }

        for (PlayerTribeAdapter.Team team : recipientPlayerAdapter.getTeams()) {
            team.setSelected(false);
        }

        for (PlayerTribeAdapter.Team team : ((PlayerTribeAdapter) recipientTribeAdapter).getTeams()) {
            team.setSelected(false);
        }

        recipientPlayerAdapter.notifyDataSetChanged();
        recipientTribeAdapter.notifyDataSetChanged();

        // Leaves no row checked, so the list agrees with the flag just set.
        listView.clearChoices();
        listView.requestLayout();
    }


    /**
     * Builds the recipient IDs from the checked positions and asks for confirmation before
     * anything is sent.
     */
    public void shareClickedGMActivateTG(View view) {
        SparseBooleanArray checkedPositions = listView.getCheckedItemPositions();

        // Stops with a toast when "all" is off and no row is checked.
        if (!allSelected && listView.getCheckedItemCount() == 0) {
            showError(StringTranslator.getInstance(this).localizedStringForKey(R.string.message_error_no_recipients, "message_error_no_recipients", (Object[]) null));
            return;
        }

        // Declared final so the confirm listener can capture them.
        final ArrayList<Integer> players = new ArrayList<>();
        final ArrayList<Integer> tribes = new ArrayList<>();

        // Positions map to indices in playerList or tribeList depending on which adapter is shown,
        // so only one of players and tribes gets filled. For example, checked positions 0 and 2 in
        // the tribe list send the server IDs of tribeList[0] and tribeList[2].
        if (gameManager.getCurrentGame().isCollaborative()) {
            if (individualTeams.isChecked()) {
                for (int i = 0; i < playerList.size(); i++) {
                    if (checkedPositions.get(i, false)) {
                        Player p = playerList.get(i);
                        players.add(p.getServerId());
                    }
                }
            } else {
                for (int i = 0; i < tribeList.size(); i++) {
                    if (checkedPositions.get(i, false)) {
                        Tribe t = tribeList.get(i);
                        tribes.add(t.getServerId());
                    }
                }
            }
        } else {
            for (int i = 0; i < playerList.size(); i++) {
                if (checkedPositions.get(i, false)) {
                    Player p = playerList.get(i);
                    players.add(p.getServerId());
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(StringTranslator.getInstance(this).localizedStringForKey(R.string.gm_action_task_group_visible, "gm_action_task_group_visible", (Object[]) null));
        builder.setPositiveButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_ok, "button_ok", (Object[]) null), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The progress dialog cannot be cancelled by the user; the background request
                // dismisses it when it ends.
                activateDialog = new ProgressDialog(GMActivateTaskGroupActivity.this);
                activateDialog.setTitle(StringTranslator.getInstance(GMActivateTaskGroupActivity.this).localizedStringForKey(R.string.releasing, "releasing", (Object[]) null));
                activateDialog.setCancelable(false);
                activateDialog.show();

                // With "all" chosen, the collected ID lists are ignored.
                if (allSelected) {
                    performUnlockToAllTaskGroup();
                } else {
                    postActivate(players, tribes);
                }
            }
        });
        // Cancel only closes the dialog; nothing is sent.
        builder.setNegativeButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_cancel, "button_cancel", (Object[]) null), null);
        builder.show();
    }

    /**
     * Returns tribes with at least one active player, other than admins and managers, for whom the
     * task group is not yet activated. The scan of a tribe stops at the first such player.
     */
    private ArrayList<Tribe> tribesForTaskGroupActivation(Game game) {
        ArrayList<Tribe> tribes = new ArrayList<>(game.getTribes());
        ArrayList<Tribe> availableTribes = new ArrayList<>();
        TaskGroup tg = TaskGroupManager.getTaskGroupByServerId(this, taskGroupServerId);

        for (Tribe tribe : tribes) {
            boolean hasSendPlayer = false;
            List<Player> players = PlayerManager.getActivePlayersForTribe(this, tribe.getServerId());
            for (Player player : players) {
                if (!player.getActive() || player.isAdmin() || player.isManager()) {
                    continue;
                }
                if (!gameManager.hasActivatedForPlayer(tg, player)) {
                    hasSendPlayer = true;
                    break;
                }
            }
            if (hasSendPlayer) {
                availableTribes.add(tribe);
            }
        }
        return availableTribes;
    }

    /**
     * Complement of tribesForTaskGroupActivation: keeps tribes where every eligible player already
     * has the task group. A tribe with no eligible players lands here too, because the flag starts
     * true and nothing clears it.
     */
    private ArrayList<Tribe> tribesForTaskGroupActivated(Game game) {
        ArrayList<Tribe> tribes = new ArrayList<>(game.getTribes());
        ArrayList<Tribe> unavailableTribes = new ArrayList<>();
        TaskGroup tg = TaskGroupManager.getTaskGroupByServerId(this, taskGroupServerId);

        for (Tribe tribe : tribes) {
            boolean hasSendPlayer = true;
            List<Player> players = PlayerManager.getActivePlayersForTribe(this, tribe.getServerId());
            for (Player player : players) {
                if (!player.getActive() || player.isAdmin() || player.isManager()) {
                    continue;
                }
                if (!gameManager.hasActivatedForPlayer(tg, player)) {
                    hasSendPlayer = false;
                    break;
                }
            }
            if (hasSendPlayer) {
                unavailableTribes.add(tribe);
            }
        }
        return unavailableTribes;
    }

    /**
     * Mapped players, other than admins and managers, for whom the task group is not yet
     * activated.
     */
    private ArrayList<Player> playersForTaskGroupActivation() {
        final ArrayList<Player> allPlayers = gameManager.getAllMappedPlayers();
        ArrayList<Player> availablePlayers = new ArrayList<>();
        TaskGroup tg = TaskGroupManager.getTaskGroupByServerId(this, taskGroupServerId);

        for (Player player : allPlayers) {
            if (player.isAdmin() || player.isManager() || gameManager.hasActivatedForPlayer(tg, player)) {
                continue;
            }
            availablePlayers.add(player);
        }
        return availablePlayers;
    }

    /**
     * The other side of that split: mapped non-admin, non-manager players who already have the
     * task group. The two conditions are exact opposites, so each such player lands in one list or
     * the other.
     */
    private ArrayList<Player> playersForTaskGroupActivated() {
        ArrayList<Player> allPlayers = gameManager.getAllMappedPlayers();
        ArrayList<Player> unavailablePlayers = new ArrayList<>();
        TaskGroup tg = TaskGroupManager.getTaskGroupByServerId(this, taskGroupServerId);

        for (Player player : allPlayers) {
            if (player.isAdmin() || player.isManager()) {
                continue;
            }
            if (gameManager.hasActivatedForPlayer(tg, player)) {
                unavailablePlayers.add(player);
            }
        }
        return unavailablePlayers;
    }

    /**
     * Sends a manager action naming the task group, with explicit player and tribe server IDs; the
     * name comes from the local copy of the task group.
     */
    protected void postActivate(final ArrayList<Integer> recipientIds, final ArrayList<Integer> tribeIds) {
        final ManagerResponse response = new ManagerResponse();
        ManagerResponse.TaskGroup tg = new ManagerResponse.TaskGroup();

        tg.setId(taskGroupServerId);
        tg.setName(TaskGroupManager.getTaskGroupByServerId(this, taskGroupServerId).getName());
        tg.setRecipients(recipientIds);
        tg.setTribes(tribeIds);
        response.setTaskGroup(tg);

        // Runs the network call on the shared thread pool at background priority, off the UI
        // thread.
        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                try {
                    gameManager.performManagerAction(response, restService);
                    // Reached only when the call returns without throwing, so the local task group
                    // is marked GM-activated only after the server request completes.
                    TaskGroupManager.setTaskGroupGMActivation(GMActivateTaskGroupActivity.this, taskGroupServerId, true);
                } catch (RestClientException e) {
                    // A RestClientException is reported by a toast posted back to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError(StringTranslator.getInstance(GMActivateTaskGroupActivity.this).localizedStringForKey(R.string.gm_action_task_group_visible_failure, "gm_action_task_group_visible_failure", (Object[]) null));
                        }
                    });
                } finally {
                    // In every outcome the progress dialog is dismissed and the activity finishes,
                    // so a failed request also closes the screen.
                    activateDialog.dismiss();
                    GMActivateTaskGroupActivity.this.finish();
                }
            }
        });
    }

    /**
     * Same flow as postActivate, but the task group carries only its ID and name, with no
     * recipients or tribes set.
     */
    public void performUnlockToAllTaskGroup() {
        final ManagerResponse response = new ManagerResponse();
        ManagerResponse.TaskGroup tg = new ManagerResponse.TaskGroup();

        tg.setId(taskGroupServerId);
        tg.setName(TaskGroupManager.getTaskGroupByServerId(this, taskGroupServerId).getName());
        response.setTaskGroup(tg);

        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                try {
                    gameManager.performManagerAction(response, restService);
                    TaskGroupManager.setTaskGroupGMActivation(GMActivateTaskGroupActivity.this, taskGroupServerId, true);
                } catch (RestClientException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError(StringTranslator.getInstance(GMActivateTaskGroupActivity.this).localizedStringForKey(R.string.gm_action_task_group_visible_failure, "gm_action_task_group_visible_failure", (Object[]) null));
                        }
                    });
                } finally {
                    activateDialog.dismiss();
                    GMActivateTaskGroupActivity.this.finish();
                }
            }
        });
    }

    /**
     * Short toast used both for the missing-recipient check and for request failures.
     */
    protected void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Closes the screen without sending anything.
     */
    public void cancelGMActivateTG(View view) {
        finish();
    }
}
