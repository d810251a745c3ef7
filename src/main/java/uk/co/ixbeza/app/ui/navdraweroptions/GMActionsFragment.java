/*
 * onCreateView builds the list from SettingsAdapter in game-manager mode, passing 2 for
 * collaborative games and 1 otherwise; each tap comes back to settingClicked. A tap either starts
 * another screen or builds a ManagerResponse holding only the changed section and hands it to
 * perform. perform sends it on a pool thread, applies it to GameManager when accepted, and refresh
 * redraws the list on the UI thread. A local broadcast receiver, registered only between onStart
 * and onStop, also calls refresh after each processed stream.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import org.springframework.web.client.RestClientException;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.SettingsAdapter;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.ManagerResponse;
import uk.co.ixbeza.app.databinding.FragmentGmActionsBinding;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.custom.DividerItemDecoration;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;

/**
 * The game manager's actions, opened from the drawer for admins: the game manager rows of
 * SettingsAdapter. Toggles are sent to the server and then applied locally; the other rows open
 * their screens.
 */
public class GMActionsFragment extends Fragment implements SettingsAdapter.SettingsListener {

    /**
     * Set in onCreateView; refresh checks it for null because it may run from a pool thread or a
     * broadcast.
     */
    private FragmentGmActionsBinding binding;
    private GameManager mGameManager;
    /**
     * Built once per view creation and used from pool threads by perform.
     */
    private RESTService restService;
    private BroadcastReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentGmActionsBinding.inflate(inflater, container, false);
        mGameManager = GameManager.getInstance(getActivity());
        restService = RESTClient.getClient().create(RESTService.class);

        binding.title.setText(StringTranslator.getInstance(getActivity())
                .localizedStringForKey(R.string.menu_gm_settings, "menu_gm_settings", (Object[]) null));
        binding.gmActionsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.gmActionsList.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.recycler_view_divider, null)));
        binding.gmActionsList.setAdapter(new SettingsAdapter(getActivity(), this, SettingsAdapter.MODE_GAME_MANAGER,
                mGameManager.getCurrentGame().isCollaborative() ? 2 : 1));

        // The stream echoes every action (and other managers' actions), so the labels and the
        // score tasks count are redrawn after each processed stream.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver made in onCreateView is registered only while started, so streams processed
        // while stopped cause no redraw; onStop unregisters it before calling super.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter("uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED"));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    @Override
    public void settingClicked(int identifier, SettingsAdapter.ViewHolder holder) {
        // A fresh response for each tap; only the tapped toggle's section is filled, the rest stay
        // unset. Identifiers not handled by the switch do nothing.
        ManagerResponse response = new ManagerResponse();
        ManagerResponse.Game game = new ManagerResponse.Game();
        switch (identifier) {
            case SettingsAdapter.GM_PAUSE_GAME_TOGGLE: {
                // Each toggle sends the opposite of GameManager's current state at tap time and
                // applies that same value locally if the server accepts it.
                final boolean paused = !mGameManager.isGamePaused();
                game.setPaused(paused);
                response.setGame(game);
                perform(response, () -> mGameManager.setGamePaused(paused));
                break;
            }
            case SettingsAdapter.GM_SCOREBOARD_TOGGLE: {
                final boolean visible = !mGameManager.isShowGameUserScores();
                ManagerResponse.Scoreboard scoreboard = new ManagerResponse.Scoreboard();
                scoreboard.setVisibility(visible);
                response.setScoreboard(scoreboard);
                perform(response, () -> mGameManager.setScoreboardVisibilityForGameUsers(visible));
                break;
            }
            case SettingsAdapter.GM_ADJUST_FINISH_TIME:
                startActivity(new Intent(getActivity(), GMAdjustTimeActivity.class));
                break;
            case SettingsAdapter.GM_SCORE_TASKS:
                // The submissions waiting to be marked; tapping one opens GMMarkChallengeActivity.
                ((MainMenuActivity) getActivity()).loadScoreTasks();
                break;
            case SettingsAdapter.GM_SKIP_HOTSPOTS_TOGGLE: {
                final boolean allowed = !mGameManager.isSkipHotspotsAllowed();
                game.setSequencedHotspotsPermitSkip(allowed);
                response.setGame(game);
                perform(response, () -> mGameManager.setSkipHotspotsAllowed(allowed));
                break;
            }
            case SettingsAdapter.GM_ACTIVATE_GAME_VIDEO:
                startActivity(new Intent(getActivity(), GMUnlockGameVideoActivity.class));
                break;
            case SettingsAdapter.GM_TOTALIZER: {
                final boolean visible = !mGameManager.isGrandTotal();
                ManagerResponse.GrandTotal grandTotal = new ManagerResponse.GrandTotal();
                grandTotal.setVisibility(visible);
                response.setGrandTotal(grandTotal);
                perform(response, () -> mGameManager.setGrandTotalAllowed(visible));
                break;
            }
            case SettingsAdapter.GM_ENABLE_TEAM_MESSAGING:
                // Both messaging flags are always sent together: the tapped one flipped, the other
                // kept as it is.
                setMessaging(response, !mGameManager.isTeamMessagingEnabled(), mGameManager.isGmMessagingEnabled());
                break;
            case SettingsAdapter.GM_ENABLE_GM_MESSAGING:
                setMessaging(response, mGameManager.isTeamMessagingEnabled(), !mGameManager.isGmMessagingEnabled());
                break;
        }
    }

    private void setMessaging(ManagerResponse response, boolean team, boolean gm) {
        ManagerResponse.MessagingOptions options = new ManagerResponse.MessagingOptions();
        options.setTeamMessaging(team);
        options.setGMMessaging(gm);
        response.setMessagingOptions(options);
        // For example team true and gm false gives "team_only", and both false gives "disabled".
        final String option = team && gm ? "all" : team ? "team_only" : gm ? "gm_only" : "disabled";
        perform(response, () -> mGameManager.setMessagingOption(option, false));
    }

    /**
     * Sends the action on a pool thread, then applies it locally (only if the server took it) and
     * redraws the list.
     */
    private void perform(final ManagerResponse response, final Runnable applyLocally) {
        ThreadManager.getThreadPoolInstance().execute(() -> {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            try {
                // A RestClientException skips the local change and is only logged; refresh still
                // runs, so the list keeps showing the unchanged state.
                mGameManager.performManagerAction(response, restService);
                // Runs on the pool thread, not the UI thread, right after the server call returns.
                applyLocally.run();
            } catch (RestClientException e) {
                Log.i("GMActionsFragment", "GM action refused: " + e.getMessage());
            }
            refresh();
        });
    }

    private void refresh() {
        // After the fragment is detached getActivity is null and no redraw is posted.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (binding != null && binding.gmActionsList.getAdapter() != null) {
                    binding.gmActionsList.getAdapter().notifyDataSetChanged();
                }
            });
        }
    }
}
