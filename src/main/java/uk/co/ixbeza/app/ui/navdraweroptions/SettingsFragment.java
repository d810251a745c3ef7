/*
 * Shows the in-game settings list and carries out the action the user picks from it. Each time the
 * view is created or the fragment is shown again, updateUI builds a new SettingsAdapter. Its
 * listener switches on an integer action code and calls the matching handler: a dialog, a child
 * fragment, a new activity or a state toggle. State changes go through the shared GameManager
 * singleton. List refreshes go through updateComplete, which a local broadcast also triggers, but
 * only between onStart and onStop. The captain request runs its network call on a pooled
 * background thread and reports back on the UI thread through the shared ProgressDialog field pd.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.springframework.web.client.RestClientException;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.SettingsAdapter;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.ClientResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.custom.DividerItemDecoration;
import uk.co.ixbeza.app.ui.join.TaskCodesFragment;
import uk.co.ixbeza.app.ui.join.TribeCodeFragment;
import uk.co.ixbeza.app.ui.main.LowBattTransferActivity;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;

/**
 * Shows a fragment with a list of settings the user may click
 */
public class SettingsFragment extends Fragment {

    private static final String TAG = SettingsFragment.class.getSimpleName();
    /**
     * Set by updateUI and read by every handler, so onCreateView must have run before any setting
     * click is handled.
     */
    private GameManager mGameManager;

    /**
     * Tags under which the two child fragments are added, so that showTeamCode and showCheckpoints
     * can find an existing instance and avoid adding a duplicate.
     */
    private static final String TAG_TASK_CODE = "TAG_TASK_CODE";
    private static final String TAG_TRIBE_CODE = "TAG_TRIBE_CODE";
    /**
     * Created fresh for each captain request in showRequestCaptain and dismissed from
     * requestCaptain, which is why it is a field rather than a local.
     */
    ProgressDialog pd;
    /**
     * Built once in onCreate so the same instance is registered in onStart and unregistered in
     * onStop.
     */
    private BroadcastReceiver receiver;
    private RecyclerView list;
    /**
     * Cached references used by the dismiss methods; they stay null until the matching fragment is
     * first shown, so dismissing before then does nothing.
     */
    private TribeCodeFragment tribeCodeFragment;
    private TaskCodesFragment taskCodesFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is checked again even though the filter in onStart only admits this
                // action; the null checks skip intents that carry no action.
                if (intent != null && intent.getAction() != null && intent.getAction().equals("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED")) {
                    updateComplete();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        TextView title = (TextView) v.findViewById(R.id.title);

        // The list must be assigned before updateUI runs, because updateUI configures it and sets
        // its adapter.
        list = (RecyclerView) v.findViewById(R.id.settings_list);

        updateUI();

        return v;
    }

    private void updateUI() {
        // Fetched again on every rebuild, so the handlers always use the instance current at the
        // last rebuild.
        mGameManager = GameManager.getInstance(getActivity());

        list.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(mLayoutManager);

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getResources().getDrawable(R.drawable.recycler_view_divider, null));
        // updateUI runs again each time the fragment is un-hidden, so the divider is added only
        // when the list has none; without this check, dividers would stack up on every rebuild.
        if (list.getItemDecorationCount() == 0) {
            list.addItemDecoration(itemDecoration);
        }

        // Each click hands the adapter's action code to the switch, which calls the matching
        // handler. The final constructor argument is 2 when the current game is collaborative and
        // 1 otherwise, so getCurrentGame() must return a game here.
        SettingsAdapter adapter = new SettingsAdapter(getActivity(), new SettingsAdapter.SettingsListener() {
            @Override
            public void settingClicked(int action, SettingsAdapter.ViewHolder holder) {
                switch (action) {
                    case 12:
                        toggleMapPins();
                        break;
                    case 16:
                        showRequestCaptain();
                        break;
                    case 2:
                        showRejoinPin();
                        break;
                    case 4:
                        showLeaveGame();
                        break;
                    case 3:
                        Intent intent = new Intent(getActivity(), DiagnosticsActivity.class);
                        getActivity().startActivity(intent);
                        break;
                    case 14:
                        showTeamCode();
                        break;
                    case 15:
                        showCheckpoints();
                        break;
                    case 1:
                        toggleSound();
                        // Runs after toggleSounds, so it reads the new value: a sounds value of
                        // "active" gives the clicked row the disable label, and any other value
                        // gives the enable label. Only this row is relabelled; the adapter is not
                        // notified.
                        Game g = GameManager.getInstance(getActivity()).getCurrentGame();
                        holder.name.setText(g.getSounds().equals("active") ?
                                StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.action_disable_sounds,"action_disable_sounds", (Object[]) null) :
                                StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.action_enable_sounds,"action_enable_sounds", (Object[]) null));
                        break;
                    case 13:
                        Intent transferIntent = new Intent(getActivity(), LowBattTransferActivity.class);
                        startActivity(transferIntent);
                        break;

                }
            }
        }, 1, mGameManager.getCurrentGame().isCollaborative() ? 2 : 1);
        // Replaces the adapter from the previous rebuild, so every row is bound again from the
        // current game state.
        list.setAdapter(adapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Every time this fragment is re-displayed, rebuild the settings list.
        if (!hidden) {
            updateUI();
        }
    }

    @Override
    public void onStart() {
        IntentFilter filter = new IntentFilter();
        // Matches the action string that the receiver checks for in onReceive.
        filter.addAction("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED");

        // LocalBroadcastManager delivers only broadcasts sent within this app's process. Each
        // registration here is undone in onStop, so updateComplete is never triggered while the
        // fragment is stopped.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((receiver),
                filter
        );
        super.onStart();
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    private void toggleMapPins() {
        // Flips the stored setting before the dialog appears, and the message is chosen from the
        // new value. For example, if pins were allowed, setAllowed becomes false and the dialog
        // shows the pins-hidden message.
        boolean setAllowed = !mGameManager.isTeamPinsAllowed();
        mGameManager.setTeamPinsAllowed(setAllowed);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.toggled_team_map_pins,"toggled_team_map_pins", (Object[]) null))
                .setMessage(setAllowed ?
                        StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.pins_now_visible,"pins_now_visible", (Object[]) null) :
                        StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.pins_now_hidden,"pins_now_hidden", (Object[]) null))
                .setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_ok,"button_ok", (Object[]) null), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing OK refreshes the list so the rows reflect the new pin setting.
                        updateComplete();
                    }
                }).show();
    }

    private void showLeaveGame() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A player with a rejoin PIN gets one confirmation that shows the PIN. In every other
        // case, including a null player, two confirmations are needed before leaving.
        if (mGameManager.getCurrentPlayer() != null && mGameManager.getCurrentPlayer().getRejoinPin() != null) {
            // There was a previous connection, give warning and check before leaving.
            builder.setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.action_leave_confirm_title,"action_leave_confirm_title", (Object[]) null));
            builder.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.action_leave_confirm_pin,"action_leave_confirm_pin", mGameManager.getCurrentPlayer().getRejoinPin()));
            // exitGame is reached through a cast, so the host activity must be a MainMenuActivity.
            builder.setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_title_leave_game,"alert_title_leave_game", (Object[]) null), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ((MainMenuActivity) getActivity()).exitGame(true);
                }
            });
            // A null listener makes Cancel simply close the dialog without leaving.
            builder.setNegativeButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_cancel,"button_cancel", (Object[]) null), null);
        } else {
            // They have not successfully joined the game. Check if they REALLY want to do this.
            builder.setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.action_leave_confirm_title,"action_leave_confirm_title", (Object[]) null));
            builder.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.action_leave_confirm_before_join,"action_leave_confirm_before_join", (Object[]) null));
            builder.setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_yes,"button_yes", (Object[]) null), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Display a second confirmation
                    AlertDialog.Builder secondBuilder = new AlertDialog.Builder(getActivity());
                    secondBuilder.setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.action_leave_confirm_title,"action_leave_confirm_title", (Object[]) null));
                    // This second dialog appears only after Yes is pressed on the first one.
                    secondBuilder.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.action_leave_confirm_no_pin,"action_leave_confirm_no_pin", (Object[]) null));
                    secondBuilder.setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_title_leave_game,"alert_title_leave_game", (Object[]) null), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ((MainMenuActivity) getActivity()).exitGame(true);
                        }
                    });
                    secondBuilder.setNegativeButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_cancel,"button_cancel", (Object[]) null), null);
                    // Leaving happens only if the user confirms in this second dialog as well.
                    secondBuilder.show();
                }
            });
            builder.setNegativeButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_no,"button_no", (Object[]) null), null);
        }
        builder.show();
    }

    private void showRejoinPin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_rejoin_title,"alert_rejoin_title", (Object[]) null));
        // The branch depends on whether the access token is empty, not on the PIN itself. A
        // non-empty token puts the rejoin PIN into the message; a null or empty token shows the
        // no-PIN message. getCurrentPlayer() must return a player here.
        if (!TextUtils.isEmpty(mGameManager.getCurrentPlayer().getAccessToken())) {
            builder.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_rejoin_message,"alert_rejoin_message", mGameManager.getCurrentPlayer().getRejoinPin()));
        } else {
            builder.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.alert_rejoin_message_no_pin,"alert_rejoin_message_no_pin", (Object[]) null));
        }
        builder.setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_ok,"button_ok", (Object[]) null), null);
        builder.show();
    }

    private void showRequestCaptain() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.action_request_captain_title,"action_request_captain_title", (Object[]) null));
        builder.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.action_request_captain_message,"action_request_captain_message", (Object[]) null));
        builder.setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.confirm_captain_action_confirm,"confirm_captain_action_confirm", (Object[]) null), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The dialog is created before requestCaptain is called, so requestCaptain can
                // dismiss it on every path. Making it non-cancelable keeps the user waiting for
                // the result.
                pd = new ProgressDialog(getActivity());
                pd.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.action_request_captain_waiting,"action_request_captain_waiting", (Object[]) null));
                pd.setCancelable(false);
                pd.show();
                requestCaptain();
            }
        });
        builder.setNegativeButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_cancel,"button_cancel", (Object[]) null), null);
        builder.show();
    }

    private void showTeamCode() {

        // Looks up by tag first, so an instance already held by the child fragment manager is
        // reused rather than a second one being placed in the container.
        tribeCodeFragment = (TribeCodeFragment) getChildFragmentManager().findFragmentByTag(TAG_TRIBE_CODE);

        if (tribeCodeFragment == null) {
            tribeCodeFragment = new TribeCodeFragment();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // Adding it under TAG_TRIBE_CODE is what lets the lookup above find it the next time.
            transaction.add(R.id.child_fragment_container, tribeCodeFragment, TAG_TRIBE_CODE);
            transaction.show(tribeCodeFragment);
            transaction.commit();
        } else {
            // Shows the existing instance again, for example after dismissTribeCodeDisplay has
            // hidden it.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.show(tribeCodeFragment);
            transaction.commit();
        }
    }

    private void showCheckpoints() {
        // Follows the same find-or-add pattern as showTeamCode, this time under TAG_TASK_CODE.
        taskCodesFragment = (TaskCodesFragment) getChildFragmentManager().findFragmentByTag(TAG_TASK_CODE);

        if (taskCodesFragment == null) {
            taskCodesFragment = new TaskCodesFragment();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.child_fragment_container, taskCodesFragment, TAG_TASK_CODE);
            transaction.show(taskCodesFragment);
            transaction.commit();
        } else {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.show(taskCodesFragment);
            transaction.commit();
        }
    }

    /**
     * This only hides the child fragment and leaves it attached, so the next showTeamCode finds it
     * by tag and shows it again.
     */
    public void dismissTribeCodeDisplay() {

        if (tribeCodeFragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.hide(tribeCodeFragment);
            transaction.commit();
        }

    }

    /**
     * Hides the checkpoint codes fragment and leaves it attached, for reuse by showCheckpoints.
     */
    public void dismissTaskCodeDisplay() {

        if (taskCodesFragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.hide(taskCodesFragment);
            transaction.commit();
        }

    }

    private void toggleSound() {
        // The visible label for this setting is updated by the click listener in updateUI, not
        // here.
        mGameManager.toggleSounds();
    }

    private void updateComplete() {
        // Posts to the UI thread because callers include the broadcast receiver as well as dialog
        // buttons. notifyDataSetChanged makes the adapter rebind every row from the current state.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                list.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * Performs a request on the API to make this player the captain
     */
    private void requestCaptain() {
        // Without a player or server id there is nothing to send. The caller has already shown pd,
        // so it is dismissed here before returning.
        if (mGameManager.getCurrentPlayer() == null || mGameManager.getCurrentPlayer().getServerId() == null) {
            // Current player's information is null. Just close the progress dialog.
            pd.dismiss();
            return;
        }

        // The request body carries only a captain entry holding this player's server id.
        final ClientResponse response = new ClientResponse();
        ClientResponse.Captain captain = new ClientResponse.Captain();
        captain.setServerId(mGameManager.getCurrentPlayer().getServerId());
        response.setCaptain(captain);

        final RESTService restService = RESTClient.getClient().create(RESTService.class);
        // The activity is captured on the UI thread so the background runnable does not depend on
        // getActivity(), which can return null once the fragment is detached.
        final Activity activity = getActivity();
        ThreadManager.getThreadPoolInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Lower this thread's priority so that it doesn't make the app laggy.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // Set only when a RestClientException is caught; it decides whether the success
                // toast is posted after the finally block.
                boolean failed = false;

                try {
                    // Register this player as captain and wait for a response.
                    mGameManager.performPlayerAction(response, restService);
                } catch (RestClientException e) {
                    // Assume the request was unsuccessful
                    failed = true;
                    // UI work from this worker thread must be posted back to the UI thread, so the
                    // failure toast goes through runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, StringTranslator.getInstance(activity).localizedStringForKey(R.string.action_request_captain_failure,"action_request_captain_failure", (Object[]) null), Toast.LENGTH_LONG).show();
                            pd.dismiss();
                        }
                    });
                } finally {
                    // Dismiss the progress dialog now that we have a response
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                        }
                    });
                }
                // Posted only when no RestClientException was caught, and queued after the dismiss
                // posted in the finally block.
                if (!failed) {
                    // The request was successful - display information to the user
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, StringTranslator.getInstance(activity).localizedStringForKey(R.string.action_request_captain_success,"action_request_captain_success", (Object[]) null), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }
}
