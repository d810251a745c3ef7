/*
 * Game-manager panel for one player, identified by the server id that create stores in the
 * arguments. It can raise or lower that player's points and send them a text message. Each button
 * is enabled only while its field has text, and a click shows a non-cancellable dialog and starts
 * a pool-thread request through GameManager.performManagerAction. Results and cleanup come back
 * through onUiThread, which drops the UI work once the fragment has no activity. A successful
 * point change also updates the team's points locally and broadcasts a leaderboard update.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import org.springframework.web.client.RestClientException;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.BaseResponse;
import uk.co.ixbeza.app.data.network.models.ManagerResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;

public class GMMessagePointsFragment extends Fragment {

    ToggleButton toggleAdd;
    EditText editPoints;
    EditText editMessage;
    CheckBox chkRequireAcknowledgement;
    Button submitPoints;
    Button sendMessage;
    GameManager mGameManager;
    ProgressDialog pd;

    private RESTService restService;

    Player player;
    /**
     * Cached from the loaded player in onCreateView and read by requestAdjustPoints on the pool
     * thread.
     */
    Integer playerServerId;
    /**
     * Signed amount of the pending adjustment, set by setSubmitPoints and read by
     * requestAdjustPoints.
     */
    Integer points;

    /**
     * Factory that stores the server id under PLAYER_ID, the key onCreateView reads; a fragment
     * built without these arguments has no id for that read.
     */
    public static GMMessagePointsFragment create(int serverId) {
        GMMessagePointsFragment fragment = new GMMessagePointsFragment();
        Bundle args = new Bundle();
        args.putInt("PLAYER_ID", serverId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The REST service is built once per fragment instance and reused for both points and
        // message requests.
        restService = RESTClient.getClient().create(RESTService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gm_message_points, container, false);

        editPoints = view.findViewById(R.id.etPoints);
        toggleAdd = view.findViewById(R.id.btn_add_toggle);
        submitPoints = view.findViewById(R.id.submitPoints);
        editMessage = view.findViewById(R.id.editMessage);
        sendMessage = view.findViewById(R.id.buttonSendMessage);
        chkRequireAcknowledgement = view.findViewById(R.id.chkAcknowledgeRequired);

        submitPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSubmitPoints();
            }
        });

        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        // Send is enabled only while the message has at least one character.
        editMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (editMessage.getText().toString().length() <= 0) {
                    sendMessage.setEnabled(false);
                } else {
                    sendMessage.setEnabled(true);
                }
            }
        });

        // Submit is enabled only while the points field has text, so a click always finds some
        // text to parse.
        editPoints.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (editPoints.getText().toString().length() <= 0) {
                    submitPoints.setEnabled(false);
                } else {
                    submitPoints.setEnabled(true);
                }
            }
        });

        mGameManager = GameManager.getInstance(getActivity());

        // The player is looked up locally from the argument set by create.
        player = PlayerManager.getPlayerByServerId(getActivity(), getArguments().getInt("PLAYER_ID"));
        playerServerId = player.getServerId();

        toggleAdd.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_add, "button_add", (Object[]) null));

        FirebaseUtils.analyticsLogActivityOpened(this.getClass().getSimpleName() + " opened", FirebaseAnalytics.getInstance(getActivity()));

        return view;
    }

    void setSubmitPoints() {
        // Checked means add and unchecked means subtract; the sign is applied after parsing.
        boolean add = toggleAdd.isChecked();

        points = Integer.valueOf(editPoints.getText().toString());

        pd = new ProgressDialog(getActivity());
        pd.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.msg_assigning_points, "msg_assigning_points", (Object[]) null));
        pd.setCancelable(false);
        pd.show();

        if (!add) {
            // Example: toggle unchecked with 5 entered gives -5, which is then sent as the
            // increment.
            points = -points;
        }

        requestAdjustPoints();
    }

    void sendMessage() {
        Boolean acknowledgementRequired = chkRequireAcknowledgement.isChecked();
        String message = editMessage.getText().toString();

        pd = new ProgressDialog(getActivity());
        pd.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.msg_sending_message, "msg_sending_message", (Object[]) null));
        pd.setCancelable(false);
        pd.show();

        requestSendMessage(message, acknowledgementRequired);
    }

    void requestSendMessage(String message, boolean acknowledgementRequired) {
        // The message goes to exactly one recipient, this player.
        ArrayList<Integer> recipientList = new ArrayList<Integer>();
        recipientList.add(player.getServerId());

        final ManagerResponse response = new ManagerResponse();
        BaseResponse.Message messageObject = new BaseResponse.Message();
        messageObject.setRecipients(recipientList);
        messageObject.setText(message);
        // When set, the message is sent with the acknowledgement flag on.
        messageObject.setAcknowledgement(acknowledgementRequired);
        response.setMessage(messageObject);

        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                boolean failed = false;
                try {
                    mGameManager.performManagerAction(response, restService);
                } catch (RestClientException e) {
                    failed = true;
                    // Only RestClientException is caught here; the error toast is posted through
                    // onUiThread.
                    onUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.message_send_error, "message_send_error", (Object[]) null), Toast.LENGTH_LONG).show();
                        }
                    });
                } finally {
                    // Runs after success or failure, so the dialog is always closed and the
                    // keyboard hidden.
                    onUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            hideSoftKeyboard();
                        }
                    });
                }
                // Only on success is the message field cleared and the success toast shown; after
                // a failure the text stays for a retry.
                if (!failed) {
                    onUiThread(new Runnable() {
                        @Override
                        public void run() {
                            editMessage.setText("");
                            Toast.makeText(getActivity(), StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.message_send_success, "message_send_success", (Object[]) null), Toast.LENGTH_LONG).show();
                        }
                    });
                }            }
        });
    }

    void requestAdjustPoints() {
        final ManagerResponse response = new ManagerResponse();
        // A local Player that hides the field: only the server id and an increment are set, so the
        // request carries a change to apply rather than a new total.
        Player player = new Player();
        player.setServerId(playerServerId);
        player.setIncrementPointsBy(points);
        response.setPlayer(player);
        // The team's points and the scoreboard change even if the manager leaves meanwhile.
        final Context context = getActivity().getApplicationContext();

        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                boolean failed = false;
                try {
                    mGameManager.performManagerAction(response, restService);
                    // Local team points change only after the server call returns without
                    // throwing.
                    PlayerManager.addPointsToSpecificTeam(context, points, playerServerId);
                } catch (RestClientException e) {
                    failed = true;
                    onUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.gm_action_edit_points_failure, "gm_action_edit_points_failure", (Object[]) null), Toast.LENGTH_LONG).show();
                        }
                    });
                } finally {
                    onUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            // The points field is cleared after success and after failure alike.
                            editPoints.setText("");
                            hideSoftKeyboard();
                        }
                    });
                }
                if (!failed) {
                    // Sent only after success. Leaderboard listeners never see a failed adjustment.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uk.co.ixbeza.app.LEADERBOARD_UPDATE"));

                    onUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.gm_action_edit_points_success, "gm_action_edit_points_success", (Object[]) null), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * From the pool thread: runs the action on the UI thread, unless the user has left the screen,
     * whether before it is posted or before it runs.
     */
    private void onUiThread(final Runnable action) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        action.run();
                    }
                }
            });
        }
    }

    /**
     * Hides the keyboard only when some view has focus, using that view's window token.
     */
    public void hideSoftKeyboard() {
        if(getActivity().getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }
}
