/*
 * Lets the user write a game message, pick its recipients from one ListView and queue it for the
 * server. onCreate builds two row lists, a tribe list and a player list, each optionally headed by
 * an all-managers row, with the player list also able to hold an all-players row; the showTeams
 * checkbox swaps which adapter the ListView shows. A click listener keeps a checked header row
 * from staying checked alongside other rows. submitClicked shows a progress dialog, and
 * requestSendMessage, on a pool thread, turns checked row positions back into server ids using the
 * same header offsets onCreate used, queues the message and closes the screen. Both places derive
 * those offsets from the GM-messaging and admin flags, so row building and index mapping must
 * change together.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.web.client.RestClientException;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.PlayerTribeAdapter;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Tribe;
import uk.co.ixbeza.app.data.network.models.BaseResponse;
import uk.co.ixbeza.app.data.network.models.ClientResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.services.queues.ServerResponseTask;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;
import uk.co.ixbeza.app.zzunused.FontHelper;

public class SendMessageActivity extends AppCompatActivity {

    private static final String TAG = "SendMessageActivity";
    ImageView cancelButton;
    EditText etMessage;
    ImageView buttonSendMessage;
    private GameManager gameManager;
    ProgressDialog pd;
    RelativeLayout backgroundContainer;
    ListView listView;
    private PlayerTribeAdapter recipientTribeAdapter;
    private PlayerTribeAdapter recipientPlayerAdapter;
    CheckBox showTeams;
    Switch acknowledgeRequired;
    /**
     * Set from the REPLY_TO_GM extra; onCreate checks row 0 for it and then sets it back to false.
     */
    private boolean replyingToGM = false;
    /**
     * Server id of the player being replied to, from the REPLY_SENDER_ID extra; 0 means there is
     * no reply target.
     */
    private int playerIDforReply = 0;
    /**
     * Tribes of the current game in the same order as the tribe rows after any header row, so
     * requestSendMessage can turn a row position back into a tribe id.
     */
    private ArrayList<Tribe> tribeList;
    /**
     * Players with neither the admin nor the manager flag, in the same order as the player rows; a
     * player's row is its index plus the number of header rows.
     */
    private ArrayList<Player> playerList;
    /**
     * Players that are both admin and manager; every one of them is added as a recipient when the
     * all-managers row is checked in player view.
     */
    private ArrayList<Player> managerList;
    TextView title;
    TextView messagingInstructions;
    View titleContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A touch outside the window does not close the screen; only cancelClick or a successful
        // send finishes it.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_send_message);

        etMessage = findViewById(R.id.edit_message);
        buttonSendMessage = findViewById(R.id.button_send_message);
        backgroundContainer = findViewById(R.id.rl_background);
        cancelButton = findViewById(R.id.button_cancel);
        titleContainer = findViewById(R.id.titleContainer);
        acknowledgeRequired = findViewById(R.id.acknowledgeRequired);
        listView = findViewById(R.id.middle);
        showTeams = findViewById(R.id.showTeams);
        title = findViewById(R.id.title);
        messagingInstructions = findViewById(R.id.messagingInstructions);
        showTeams.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the per-player list, unchecked shows the tribe list;
                // requestSendMessage reads the same checkbox to decide how positions map to ids.
                if (isChecked) {
                    listView.setAdapter(recipientPlayerAdapter);
                } else {
                    listView.setAdapter(recipientTribeAdapter);
                }
            }
        });
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only while there is text, though requestSendMessage
                // still checks for empty text itself.
                buttonSendMessage.setEnabled(!TextUtils.isEmpty(etMessage.getText()));
            }
        });
        if (getIntent().getExtras() != null) {
            // REPLY_TO_GM wins over REPLY_SENDER_ID when both are present.
            if (getIntent().getExtras().getBoolean("REPLY_TO_GM")) {
                replyingToGM = true;
            } else if (getIntent().getExtras().getInt("REPLY_SENDER_ID") != 0) {
                playerIDforReply = getIntent().getExtras().getInt("REPLY_SENDER_ID");
            }
            Log.i(TAG, "Replying to GM: " + replyingToGM);
        }
        gameManager = GameManager.getInstance(getApplicationContext());
        CommonUtils.setViewWidth(this, backgroundContainer);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        title.setTypeface(FontHelper.getMiniRegularTypeFace(this));
        messagingInstructions.setTypeface(FontHelper.getMiniRegularTypeFace(this));
        showTeams.setTypeface(FontHelper.getMiniRegularTypeFace(this));
        acknowledgeRequired.setTypeface(FontHelper.getMiniRegularTypeFace(this));
        etMessage.setTypeface(FontHelper.getMiniRegularTypeFace(this));

        messagingInstructions.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.message_hint_label, "message_hint_label", (Object[]) null));

        // The title bar takes the theme's primary colour; when isColorDark reports it as light,
        // the title text and cancel icon are turned black.
        titleContainer.setBackgroundColor(android.graphics.Color.parseColor(gameManager.currentTheme.getPrimaryColour()));
        if (!CommonUtils.isColorDark(android.graphics.Color.parseColor(gameManager.currentTheme.getPrimaryColour()))) {
            title.setTextColor(getResources().getColor(R.color.black));
            cancelButton.setColorFilter(ContextCompat.getColor(this, R.color.black), android.graphics.PorterDuff.Mode.MULTIPLY);
        }

        // These two flags, together with the current player's admin flag, decide which header rows
        // exist in each list.
        boolean gmMessagingEnabled = gameManager.isGmMessagingEnabled();
        boolean teamMessagingEnabled = gameManager.isTeamMessagingEnabled();

        Game currentGame = gameManager.getCurrentGame();
        playerList = gameManager.getAllMappedPlayersRaw();
        ArrayList<PlayerTribeAdapter.Team> teamList = new ArrayList<>();
        tribeList = currentGame.getTribes();
        ArrayList<PlayerTribeAdapter.Team> tribes = new ArrayList<>();
        // All-managers header row; when GM messaging is on or the user is admin it becomes row 0
        // of both lists, otherwise neither list has it, since remove on the still-empty lists
        // leaves them unchanged.
        PlayerTribeAdapter.Team allManagers = new PlayerTribeAdapter.Team();
        allManagers.name = StringTranslator.getInstance(this).localizedStringForKey(R.string.team_all_managers, "team_all_managers", (Object[]) null);
        allManagers.s3Key = "SHOW_AS_MANAGER";
        if (!gmMessagingEnabled && !gameManager.getCurrentPlayer().isAdmin()) {
            teamList.remove(allManagers);
            tribes.remove(allManagers);
        } else {
            teamList.add(allManagers);
            tribes.add(allManagers);
        }
        PlayerTribeAdapter.Team allPlayers = new PlayerTribeAdapter.Team();
        allPlayers.name = StringTranslator.getInstance(this).localizedStringForKey(R.string.team_all, "team_all", (Object[]) null);
        allPlayers.s3Key = "SHOW_AS_ALL";
        // All-players header row, only in the player list, right after the all-managers row when
        // that exists.
        if (!teamMessagingEnabled && !gameManager.getCurrentPlayer().isAdmin()) {
            teamList.remove(allPlayers);
        } else {
            teamList.add(allPlayers);
        }
        // Keeps only players that are both admin and manager; anyone missing either flag is
        // removed.
        managerList = gameManager.getAllMappedPlayersRaw();
        for (Iterator<Player> iterator = managerList.iterator(); iterator.hasNext(); ) {
            Player player = iterator.next();
            if (!player.isAdmin() || !player.isManager()) {
                iterator.remove();
            }
        }
        // Admins and managers never get a player row. When team messaging is off and the user is
        // not admin, the second test is true for every remaining player, so the player list ends
        // up holding only header rows.
        for (Iterator<Player> iterator = playerList.iterator(); iterator.hasNext(); ) {
            Player player = iterator.next();
            if (player.isAdmin() || player.isManager()){
                iterator.remove();
                continue;
            }
            if (!teamMessagingEnabled && !gameManager.getCurrentPlayer().isAdmin() && (!player.isAdmin() || !player.isManager())) {
                iterator.remove();
                continue;
            }
            PlayerTribeAdapter.Team team = new PlayerTribeAdapter.Team();
            team.name = player.getName();
            Tribe tribe = player.getTribe();
            if (tribe != null) {
                team.tribeColour = tribe.getHexColour();
            }
            team.s3Key = player.getS3Key();
            // A player with no s3Key falls back to the same key the all-managers row uses.
            if (team.s3Key == null) {
                team.s3Key = "SHOW_AS_MANAGER";
            }
            teamList.add(team);
        }

        recipientPlayerAdapter = new PlayerTribeAdapter(this, R.layout.player_tribe_item, teamList);

        // Tribe rows are added only in collaborative games, and only when team messaging is on or
        // the user is admin; otherwise the tribe list holds at most the all-managers row.
        if (currentGame.isCollaborative()) {
            for (Tribe tribe : tribeList) {
                PlayerTribeAdapter.Team team = new PlayerTribeAdapter.Team();
                team.name = tribe.getName();
                team.tribeColour = tribe.getHexColour();
                if (!teamMessagingEnabled && !gameManager.getCurrentPlayer().isAdmin()) {
                    continue;
                }
                tribes.add(team);
            }
        }

        recipientTribeAdapter = new PlayerTribeAdapter(this, R.layout.player_tribe_item, tribes);

        if (currentGame.isCollaborative()) {
            listView.setAdapter(recipientTribeAdapter);
        } else {
            // Non-collaborative games always use the player list; the checkbox is forced checked
            // and hidden so the user cannot switch and the send code maps positions as players.
            listView.setAdapter(recipientPlayerAdapter);
            showTeams.setChecked(true);
            showTeams.setVisibility(View.GONE);
        }

        if (replyingToGM) {
            // Row 0 is the all-managers row whenever that row exists, so a GM reply preselects all
            // managers.
            listView.setItemChecked(0, true);
            replyingToGM = false;
        } else if (playerIDforReply != 0) {
            // Finds the reply target by server id and switches to player view so the row offset
            // below applies.
            for (Player player : playerList) {
                if (player.getServerId() == playerIDforReply) {
                    showTeams.setChecked(true);
                    if (gmMessagingEnabled || gameManager.getCurrentPlayer().isAdmin()) {
                        // Player rows sit after the header rows, so +2 skips the all-managers and
                        // all-players rows. For example, the player at index 3 in playerList is
                        // row 5. The manager row exists when GM messaging is on or the user is
                        // admin; otherwise the offset is +1.
                        listView.setItemChecked(playerList.indexOf(player) + 2, true);
                        listView.smoothScrollToPosition(playerList.indexOf(player) + 2);
                    } else {
                        listView.setItemChecked(playerList.indexOf(player) + 1, true);
                        listView.smoothScrollToPosition(playerList.indexOf(player) + 1);
                    }
                }
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The flag is read again on each click rather than reusing the value from
                // onCreate.
                boolean gmMessagingEnabled = gameManager.isGmMessagingEnabled();

                // Tapping row 0 (in player view always, in tribe view only when the managers row
                // exists) clears every other choice and restores row 0's new state, so row 0 ends
                // up checked alone or the list ends up empty.
                if (showTeams.isChecked() && position == 0 ||
                        !showTeams.isChecked() && gmMessagingEnabled && position == 0 ||
                        !showTeams.isChecked() && gameManager.getCurrentPlayer().isAdmin() && position == 0) {
                    boolean valueToSet = listView.getCheckedItemPositions().valueAt(0);
                    listView.clearChoices();
                    listView.setItemChecked(0, valueToSet);
                } else if (showTeams.isChecked() && gmMessagingEnabled && position == 1 ||
                        showTeams.isChecked() && gameManager.getCurrentPlayer().isAdmin() && position == 1) {
                    boolean valueToSet = listView.getCheckedItemPositions().get(1);
                    listView.clearChoices();
                    listView.setItemChecked(1, valueToSet);
                }
                // Once a header row is checked, tapping any other row unchecks it. Any
                // ArrayIndexOutOfBoundsException is recorded to Crashlytics instead of crashing the click.
                try {
                    if (showTeams.isChecked() && position != 0 && listView.getCheckedItemPositions().get(0) ||
                            !showTeams.isChecked() && position != 0 && gmMessagingEnabled && listView.getCheckedItemPositions().get(0) ||
                            !showTeams.isChecked() && position != 0 && gameManager.getCurrentPlayer().isAdmin() && listView.getCheckedItemPositions().get(0)) {
                        listView.setItemChecked(0, false);
                    } else if (showTeams.isChecked() && gmMessagingEnabled && position != 1 && listView.getCheckedItemPositions().get(1) ||
                            showTeams.isChecked() && gameManager.getCurrentPlayer().isAdmin() && position != 1 && listView.getCheckedItemPositions().get(1)) {
                        listView.setItemChecked(1, false);
                    }
                } catch (ArrayIndexOutOfBoundsException AIOOBE) {
                    FirebaseCrashlytics.getInstance().recordException(AIOOBE);
                }

            }
        });
    }

    public void submitClicked(View view) {
        // The dialog is not cancelable, so it stays up until the worker thread's finally block
        // dismisses it.
        pd = new ProgressDialog(this);
        pd.setMessage(StringTranslator.getInstance(this).localizedStringForKey(R.string.msg_sending_message, "msg_sending_message", (Object[]) null));
        pd.setCancelable(false);
        pd.show();
        requestSendMessage();
    }

    public void cancelClick(View view) {
        finish();
    }

    void requestSendMessage() {
        // Runs on a pool thread at background priority; every error toast is posted back with
        // runOnUiThread.
        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                // Stays true on both early returns and on RestClientException, so finish runs only
                // after a message was queued; the finally block dismisses the dialog in every one
                // of those cases.
                boolean error = true;
                try {
                    SparseBooleanArray checked = listView.getCheckedItemPositions();
                    // With nothing checked, an error is shown and the method returns before
                    // anything is built.
                    if (listView.getCheckedItemCount() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showError(StringTranslator.getInstance(SendMessageActivity.this).localizedStringForKey(R.string.message_error_no_recipients, "message_error_no_recipients", (Object[]) null));
                            }
                        });
                        return;
                    }
                    ArrayList<Integer> recipients = new ArrayList<>();
                    if (TextUtils.isEmpty(etMessage.getText())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showError(StringTranslator.getInstance(SendMessageActivity.this).localizedStringForKey(R.string.message_error_no_message, "message_error_no_message", (Object[]) null));
                            }
                        });
                        return;
                    }
                    boolean gmMessagingEnabled = gameManager.isGmMessagingEnabled();

                    ClientResponse clientResponse = new ClientResponse();
                    BaseResponse.Message message = new BaseResponse.Message();
                    boolean hasManagerSelected = false;
                    // The all-managers row only exists under this condition, so only then does a
                    // checked row 0 mean all managers.
                    if (gameManager.getCurrentPlayer().isAdmin() || gmMessagingEnabled) {
                        if (checked.get(0, false)) {
                            hasManagerSelected = true;
                            // Their player ids go only into a player list; in tribe view the
                            // managers flag alone addresses them.
                            if (showTeams.isChecked() && listView.getCount() > 0) {
                                for (int i = 0; i < managerList.size(); i++) {
                                    //send to it as a manager
                                    recipients.add(managerList.get(i).getServerId());
                                }
                            }
                        }
                    }
                    // Player view: the header layout decides where player rows start.
                    if (showTeams.isChecked()) {
                        if (!gameManager.getCurrentPlayer().isAdmin() && !gmMessagingEnabled) {

                        } else {
                            // The all-players row adds no individual ids, so the recipients list
                            // then holds only manager ids, if any.
                            if (checked.get(1, false)) {
                                //ALL PLAYERS
                            } else {
                                if (listView.getCount() > 0) {
                                    for (int i = 0; i < playerList.size(); i++) {
                                        // Example, admin user with rows All managers, All players,
                                        // Alice, Bob: row 3 checked gives i = 1, so Bob's server
                                        // id is added.
                                        if (checked.get(i + 2, false)) {

                                            recipients.add(playerList.get(i).getServerId());
                                        }
                                    }
                                }
                            }
                        }
                        // Without a managers row, row 0 is the all-players row when it exists and
                        // players start at row 1; a checked row 0 adds no ids.
                        if (!gameManager.getCurrentPlayer().isAdmin() && !gmMessagingEnabled) {
                            if (checked.get(0, false)) {
                            } else {
                                if (listView.getCount() > 0) {
                                    for (int i = 0; i < playerList.size(); i++) {
                                        if (checked.get(i + 1, false)) {
                                            recipients.add(playerList.get(i).getServerId());
                                        }
                                    }
                                }
                            }
                        }
                    } else if (!gameManager.getCurrentPlayer().isAdmin() && !gmMessagingEnabled) {
                        // Tribe view without a managers row: tribe i sits at row i.
                        for (int i = 0; i < tribeList.size(); i++) {
                            if (checked.get(i, false)) {
                                recipients.add(tribeList.get(i).getServerId());

                            }
                        }
                    } else {
                        // Tribe view with a managers row first: tribe i sits at row i + 1, so with
                        // rows All managers, Red, Blue a checked row 2 gives Blue's id.
                        for (int i = 0; i < tribeList.size(); i++) {
                            if (checked.get(i + 1, false)) {
                                recipients.add(tribeList.get(i).getServerId());
                            }
                        }
                    }
                    // The same id list is sent as player recipients in player view or as tribe ids
                    // in tribe view.
                    if (showTeams.isChecked()) {
                        message.setRecipients(recipients);
                    } else {
                        message.setTribes(recipients);
                    }
                    // The managers flag is only set, never cleared; it is true when row 0 was the
                    // checked all-managers row.
                    if (hasManagerSelected) {
                        message.setManagers(true);
                    }
                    message.setAcknowledgement(acknowledgeRequired.isChecked());
                    // The sender's server id is sent as a string.
                    message.setSentGameUserID(String.valueOf(gameManager.getCurrentPlayer().getServerId()));
                    message.setText(etMessage.getText().toString());
                    clientResponse.setMessage(message);
                    // The message is only queued here; the queue task delivers it later, and after
                    // this line the send counts as successful.
                    gameManager.getServerResponseQueue().add(new ServerResponseTask(clientResponse));
                    error = false;
                } catch (RestClientException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError(StringTranslator.getInstance(SendMessageActivity.this).localizedStringForKey(R.string.message_send_error, "message_send_error", (Object[]) null));
                        }
                    });
                } finally {
                    // Also runs after the early returns above, so the dialog never stays up when
                    // validation fails.
                    pd.dismiss();
                }
                if (!error) {
                    finish();
                }
            }
        });
    }

    void showError(String error) {

        // Called on the UI thread through runOnUiThread from the worker; the toast uses the
        // application context and shows for the long duration.
        Toast.makeText(getApplication(), error, Toast.LENGTH_LONG).show();
    }
}
