/*
 * Lets the player share one task, named by the "taskServerId" intent extra, with other players or
 * with whole tribes, then posts that share to the server. onCreate builds two recipient adapters
 * from the game manager's data, one for individual players and one for tribes, and the checkbox
 * swaps between them. shareClickedShareTask maps checked rows back to server ids and asks for
 * confirmation. On confirm it stores the share in the response field and calls postShare, which
 * sends it on a pool thread and then closes the screen whether or not it succeeded.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import uk.co.ixbeza.app.data.db.models.Tribe;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.ClientResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.TaskManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.InGameEvents;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;
import uk.co.ixbeza.app.zzunused.FontHelper;

public class ShareTaskActivity extends AppCompatActivity {

    /**
     * Created once and reused: the confirm handler puts the Share into it on the UI thread before
     * postShare reads it on a worker thread.
     */
    private ClientResponse response = new ClientResponse();
    private RESTService restService;
    private GameManager gameManager;

    /**
     * Filtered in onCreate so each index matches the row at the same position in
     * recipientPlayerAdapter; shareClickedShareTask relies on that to turn checked positions into
     * player server ids.
     */
    private ArrayList<Player> playerList;
    /**
     * Copied from the current game; in a collaborative game the current player's tribe is removed
     * so the indexes line up with the tribe adapter's rows.
     */
    private ArrayList<Tribe> tribeList;
    private ProgressDialog sharingDialog;

    private PlayerTribeAdapter recipientPlayerAdapter;
    private ArrayAdapter recipientTribeAdapter;
    private static final String TAG = "ShareTaskActivity";

    RelativeLayout backgroundContainer;
    Button share;
    Button cancel;
    CheckBox individualTeams;
    TextView sharingInstructions;
    ListView listView;

    /**
     * Server id of the task being shared; stays 0 when the intent has no such extra.
     */
    int taskServerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops a touch outside this dialog-like window from closing it while recipients are being
        // chosen.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_share_task);
        restService = RESTClient.getClient().create(RESTService.class);

        Intent intent = getIntent();
        if(intent != null) {
            taskServerId = intent.getIntExtra("taskServerId",0);
        }

        backgroundContainer = (RelativeLayout) findViewById(R.id.background);
        share = (Button) findViewById(R.id.share);
        cancel = (Button) findViewById(R.id.cancel);
        individualTeams = (CheckBox) findViewById(R.id.individualTeams);
        listView = (ListView) findViewById(R.id.middle);
        sharingInstructions = (TextView) findViewById(R.id.sharingInstructions);

        CommonUtils.setViewWidth(this, backgroundContainer);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Checked shows individual players, unchecked shows tribes; checked positions are indexes
        // into whichever adapter is on screen, which is why the share click reads this same
        // checkbox to choose between playerList and tribeList.
        individualTeams.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    listView.setAdapter(recipientPlayerAdapter);
                } else {
                    listView.setAdapter(recipientTribeAdapter);
                }
                listView.setEnabled(true);
            }
        });


            gameManager = GameManager.getInstance(this);
            gameManager.isScreenLoading = false;


            individualTeams.setTypeface(FontHelper.getMiniRegularTypeFace(this));
            sharingInstructions.setTypeface(FontHelper.getMiniRegularTypeFace(this));

            individualTeams.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.message_teams_title, "message_teams_title", (Object[]) null));

            sharingInstructions.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.sharing_instructions, "sharing_instructions", (Object[]) null));


            // Removal goes through the iterator so excluded players drop out of playerList itself,
            // keeping it aligned with the adapter list built alongside.
            playerList = gameManager.getAllMappedPlayers();
            Player currentPlayer = gameManager.getCurrentPlayer();
            Iterator<Player> iterator = playerList.iterator();
            // turn the list into an array adapter for the list view
            ArrayList<PlayerTribeAdapter.Team> list = new ArrayList<PlayerTribeAdapter.Team>();
            while (iterator.hasNext()) {
                Player player = iterator.next();
                // The exclusion test runs only when both the player and the current player have a
                // tribe, so a tribeless player is always listed, even an admin or a manager.
                if (player.getTribe() != null && currentPlayer.getTribe() != null) {
                    // do not show current player, admin, or manager to share to
                    if (player.isAdmin() || player.isManager() || player.getTribe().getId() == currentPlayer.getTribe().getId()) {
                        iterator.remove();
                        continue;
                    }
                }
                PlayerTribeAdapter.Team team = new PlayerTribeAdapter.Team();
                team.name = player.getName();
                Tribe tribe = player.getTribe();
                if (tribe != null) {
                    team.tribeColour = tribe.getHexColour();
                }
                team.s3Key = player.getS3Key();
                // Players with no image key get this marker string, so the adapter never receives
                // a null key.
                if (team.s3Key == null) {
                    team.s3Key = "SHOW_AS_MANAGER";
                }
                list.add(team);
            }
            recipientPlayerAdapter = new PlayerTribeAdapter(this, R.layout.player_tribe_item, list);

            // tribes
            Game currentGame = gameManager.getCurrentGame();
            // A new list, so the removals below do not change the game's own tribe collection.
            tribeList = new ArrayList<>(currentGame.getTribes());
            list = new ArrayList<PlayerTribeAdapter.Team>();
            // In a game that is not collaborative the tribe adapter gets an empty list, so the
            // tribe view shows no rows.
            if (currentGame.isCollaborative()) {
                Iterator<Tribe> tribeIterator = tribeList.iterator();
                while (tribeIterator.hasNext()) {
                    Tribe tribe = tribeIterator.next();
                    // A current player without a tribe excludes no tribe. Removing from tribeList
                    // keeps its positions aligned with the tribe adapter list.
                    if (currentPlayer.getTribe() != null && tribe.getId() == currentPlayer.getTribe().getId()) {
                        tribeIterator.remove();
                        continue;
                    }
                    PlayerTribeAdapter.Team team = new PlayerTribeAdapter.Team();
                    team.name = tribe.getName();
                    team.tribeColour = tribe.getHexColour();
                    list.add(team);
                }
            }
            recipientTribeAdapter = new PlayerTribeAdapter(this, R.layout.player_tribe_item, list);
            ListView lv = listView;
            // The tribe view is shown first; the checkbox listener swaps adapters when it is
            // toggled.
            lv.setAdapter(recipientTribeAdapter);
    }

    /**
     * Collects recipient server ids from the checked rows and asks for confirmation before
     * anything is sent. Example: with individualTeams checked and rows 0 and 2 ticked, recipients
     * holds the server ids of playerList.get(0) and playerList.get(2), which later go into the
     * share's game users rather than its tribes.
     */
    public void shareClickedShareTask(View v) {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        // make sure we send at least one recipient
        if (listView.getCheckedItemCount() == 0) {
            showError(StringTranslator.getInstance(this).localizedStringForKey(R.string.message_error_no_recipients, "message_error_no_recipients", (Object[]) null));
            return;
        }
        // Final so the confirmation listener can read it; it holds server ids of either players or
        // tribes, depending on the checkbox.
        final List recipients = new ArrayList<>();
        if (individualTeams.isChecked()) {
            if (listView.getCount() > 0) {
                for (int i = 0; i < playerList.size(); i++) {
                    if (checked.get(i, false)) {
                        recipients.add(playerList.get(i).getServerId());
                    }
                }
            }
        } else {
            for (int i = 0; i < tribeList.size(); i++) {
                if (checked.get(i, false)) {
                    recipients.add(tribeList.get(i).getServerId());
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(StringTranslator.getInstance(this).localizedStringForKey(R.string.share_task_confirm_message, "share_task_confirm_message", (Object[]) null));
        builder.setPositiveButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_ok, "button_ok", (Object[]) null),new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                        ClientResponse.Share share = new ClientResponse.Share();
                        share.setTaskId(taskServerId);
                        // The checkbox is read again on confirm, so the ids are filed as game
                        // users or tribes according to its state at that moment.
                        if (individualTeams.isChecked()) {
                            share.getGameUsers().addAll(recipients);
                        } else {
                            share.getTribes().addAll(recipients);
                        }

                        response.setShare(share);

                        sharingDialog = new ProgressDialog(ShareTaskActivity.this);
                        sharingDialog.setTitle(StringTranslator.getInstance(ShareTaskActivity.this).localizedStringForKey(R.string.sharing, "sharing", (Object[]) null));
                        // Not cancelable, so the user cannot dismiss it while the request runs;
                        // postShare dismisses it.
                        sharingDialog.setCancelable(false);
                        sharingDialog.show();

                        postShare();
                    }
        });

        // A null listener means cancel just closes the dialog: nothing is sent and the screen
        // stays open.
        builder.setNegativeButton(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_cancel, "button_cancel", (Object[]) null), null);


        builder.show();
    }

    /**
     * Runs the network call off the UI thread, using the response the confirm handler filled in;
     * it must only be called after response holds a share.
     */
    protected void postShare() {
        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
            @Override
            public void run () {

                // 10 = Thread.THREAD_PRIORITY_BACKGROUND
                android.os.Process.setThreadPriority(10);

                try {
                    gameManager.performPlayerAction(response,restService);
                    // The task is marked as shared locally only after performPlayerAction returns
                    // without throwing.
                    TaskManager.setTaskShared(ShareTaskActivity.this,taskServerId);
                } catch(RestClientException ex) {
                    // A toast has to be shown from the UI thread, so the failure message is posted
                    // there.
                    ShareTaskActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError(StringTranslator.getInstance(ShareTaskActivity.this).localizedStringForKey(R.string.share_task_failure, "share_task_failure", (Object[]) null));
                        }
                    });
                } finally {
                    // Reached after success and after a RestClientException alike, so a failed
                    // share also closes the progress dialog, re-enables events and leaves the
                    // screen.
                    sharingDialog.dismiss();

                    InGameEvents.setAllowedToShowEvents(true);
                    ShareTaskActivity.this.finish();

                }
            }
        });
    }

    protected void showError(String error) {
        Toast.makeText(ShareTaskActivity.this, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Re-enables in-game events before closing, as postShare does after a share.
     */
    public void cancelShareTask(View view) {
        InGameEvents.setAllowedToShowEvents(true);
        this.finish();
    }
}
