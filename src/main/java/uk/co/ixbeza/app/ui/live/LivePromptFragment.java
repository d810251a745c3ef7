/*
 * Runs the waiting screen shown before a live multiplayer step. It lists the players in the
 * realtime session, lets the current player mark themselves ready, and once everyone is present
 * (or progression is forced) shows a five-second countdown dialog before asking the hosting
 * TaskActivity to load the next stage. onCreate resolves the step and obtains the realtime manager
 * only when both the game and the task are live. onStart dispatches on a FRAGMENT_ACTION argument
 * and replays progress or reassign responses the manager kept, and onDestroy dismisses dialogs,
 * cancels timers and clears those stored responses. Progress state (progressedPlayerIds,
 * submittedProgressForStep) lives on the TaskActivity, and every cast of getActivity() assumes the
 * fragment is hosted there.
 */
package uk.co.ixbeza.app.ui.live;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.network.models.RealtimeResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;
import uk.co.ixbeza.app.ui.steps.TaskActivity;
import uk.co.ixbeza.app.utils.LeaderboardBitmapWorkerTask;
import uk.co.ixbeza.app.utils.StringTranslator;

public class LivePromptFragment extends Fragment
{
	/**
	 * Set in onCreate only when both the game and the step's task are live, otherwise null;
	 * updateLivePlayerList, didPressSubmitButton and allPlayersInSession return early when it is
	 * null.
	 */
	private RealtimeSessionManager mRealtimeManager;
	private GameManager            mGameManager;
	private Step                   mStep;

	private boolean            startedCountdown          = false;
	/**
	 * The countdown dialog and its timer are shared by every path that starts a step; a new dialog
	 * is built only when none is showing, so repeated progress events do not stack dialogs.
	 */
	private CountDownTimer     startingAlertTimer        = null;
	private AlertDialog        startingAlertDialog       = null;
	/**
	 * Confirmation shown when the session lacks some active players; dismissed once progression
	 * starts, or when the player is alone in the session.
	 */
	private AlertDialog        continueAlertDialog;
	/**
	 * Start out holding the QUESTION_TIME argument, then are overwritten by updateLivePlayerList
	 * with the player count and its singular or plural label.
	 */
	private TextView           secondsValue;
	private TextView           seconds;
	private LinearLayout       playerListView;
	/**
	 * Rows currently added to playerListView; kept so the next refresh can remove them, and so its
	 * size can be compared to detect a change in player count.
	 */
	private ArrayList<LinearLayout>           livePlayerViews;
	private Button             btnOkay;
	/**
	 * Read inside the countdown timers' onTick, so it has to be assigned before the timer starts.
	 */
	private String hostPrefixString;

	public LivePromptFragment()
	{
		mRealtimeManager = null;
		// Starts empty, so the first updateLivePlayerList has nothing to remove and sees an old
		// count of 0.
		livePlayerViews = new ArrayList<>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Get required managers
		mGameManager = GameManager.getInstance(getActivity());

		// The STEP argument carries the step's server id, defaulting to 0 when absent; mStep is
		// used without a null check afterwards.
		mStep = mGameManager.getStepByServerId(getArguments().getInt("STEP", 0));
		// A realtime session is used only when both the game and the task flags are true;
		// otherwise the screen runs without a manager and the live-task notice is hidden.
		if((mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay()))
		{
			mRealtimeManager = RealtimeSessionManager.getInstance(
					getActivity().getApplicationContext());
		}

		// Reset task progress tracker
		((TaskActivity) getActivity()).progressedPlayerIds = new ArrayList<>();
		((TaskActivity) getActivity()).submittedProgressForStep = false;
	}

	/**
	 * Inflates the layout and wires the buttons; the seconds labels, the player list and the okay
	 * button are kept as fields because later refreshes update them.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View rootView = inflater.inflate(R.layout.fragment_live_prompt, container, false);

		// Get UI components
		TextView     getReadyHeaderView      = (TextView) rootView.findViewById(R.id.getReadyHeader);
		TextView     getReadySubtitleView    = (TextView) rootView.findViewById(R.id.getReadySubtitle);
		TextView     headerView              = (TextView) rootView.findViewById(R.id.header);
		TextView     playersHeaderLabelView  = (TextView) rootView.findViewById(R.id.playersHeaderLabel);
				     secondsValue            = (TextView) rootView.findViewById(R.id.txtSecondsValue);
				     seconds                 = (TextView) rootView.findViewById(R.id.txtSeconds);
		Button       cancelButton            = (Button) rootView.findViewById(R.id.btnCancel);
					 btnOkay                 = (Button) rootView.findViewById(R.id.btnOkay);
		LinearLayout splitterHairline        = (LinearLayout) rootView.findViewById(R.id.splitter_hairline);
		      	     playerListView          = (LinearLayout) rootView.findViewById(R.id.playerListView);
		RelativeLayout liveTaskTypeView      = (RelativeLayout) rootView.findViewById(R.id.liveTaskTypeView);
		TextView       liveTaskTypeLabelView = (TextView) rootView.findViewById(R.id.liveTaskTypeLabel);

		// Set listeners
		btnOkay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				didPressSubmitButton();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Finish game activity and leave live session
				if(mRealtimeManager != null)
				{
					// Leaves the realtime task before finishing the activity; skipped when the
					// step is not live.
					mRealtimeManager.leaveTask(getActivity(), mStep.getTask());
				}
				((TaskActivity) getActivity()).dismissing = true;
				getActivity().finish();
			}
		});

		((TaskActivity) getActivity()).setBackKeyEnabled(false);

		// Initialise UI values
		secondsValue.setText("" + getArguments().getInt("QUESTION_TIME"));
		// Each label is looked up through StringTranslator using both the resource id and its key
		// name, with no format arguments.
		getReadyHeaderView.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_prepare_header, "live_prepare_header", (Object[]) null));
		getReadySubtitleView.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_prepare_subtitle, "live_prepare_subtitle", (Object[]) null));
		headerView.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_prepare_session_header, "live_prepare_session_header", (Object[]) null));
		playersHeaderLabelView.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_prepare_players_header, "live_prepare_players_header", (Object[]) null));

		// Don't let host quit task if it is in progress
		if(getArguments().getBoolean("FIRST_STEP", false))
		{
			// Cancel and its hairline are made visible only for the first step; on other steps
			// they keep the layout's own visibility.
			cancelButton.setVisibility(View.VISIBLE);
			splitterHairline.setVisibility(View.VISIBLE);
		}

		// When a realtime task exists, this replaces the QUESTION_TIME value in secondsValue with
		// the session's player count.
		updateLivePlayerList();

		// Customise notice based on whether the task is host-driven
		if(mGameManager.getCurrentGame().getLiveGameplay() && mStep.getTask().getLiveGameplay())
		{
			liveTaskTypeView.setVisibility(View.VISIBLE);
			if(mStep.getTask().isHostDriven())
			{
				// The notice differs for host-driven tasks and for tasks every player drives.
				liveTaskTypeLabelView.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_task_host_warning, "live_task_host_warning", (Object[]) null));
			}
			else
			{
				liveTaskTypeLabelView.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_task_all_warning, "live_task_all_warning", (Object[]) null));
			}
		}
		else
		{
			liveTaskTypeView.setVisibility(View.GONE);
		}

		return rootView;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// The arguments persist across restarts, so the chosen action runs again on every onStart,
		// not only the first.
		if(getArguments() != null)
		{
			String fragmentAction = getArguments().getString("FRAGMENT_ACTION");
			if(fragmentAction != null)
				switch (fragmentAction)
				{
					case "live_progress":
						// The button path is not taken here, so progression is never forced from
						// this action.
						liveProgress(false);
						break;
					case "progress_submitted":
						// The response is read as a parcelable stored under the "response" key.
						progressSubmitted((RealtimeResponse) getArguments().getParcelable
								("response"));
						break;
					case "update_player_list":
						updateLivePlayerList();
						break;
					case "refresh_submit_button":
						refreshSubmitButtonForLiveGameplay();
						break;
					case "host_left":
						// Rejoins the session first, then attempts unforced progression.
						hostLeft();
						liveProgress(false);
						break;
				}
		}

		// Check for lingering/backgrounded progression responses
		if(mRealtimeManager != null && mRealtimeManager.lastProgressResponse != null)
		{
			// Stored responses are cleared only in onDestroy, so they are replayed on every
			// onStart; progressSubmitted adds a player id only once, so a repeat does not
			// double-count.
			progressSubmitted(mRealtimeManager.lastProgressResponse);
		}
		if(mRealtimeManager != null && mRealtimeManager.lastReassignResponsePlayerId != null &&
				mRealtimeManager.lastReassignResponseLiveTaskId != null)
		{
			// A reassignment is replayed only when both its player id and its live task id were
			// stored.
			reassignSubmitted(mRealtimeManager.lastReassignResponsePlayerId,
					mRealtimeManager.lastReassignResponseLiveTaskId);
		}
	}

	@Override
	public void onStop()
	{
		// Dismiss popups
		if(startingAlertDialog != null)
			startingAlertDialog.dismiss();
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		// Dismiss popups if showing
		if(startingAlertDialog != null)
			startingAlertDialog.dismiss();
		if(continueAlertDialog != null)
			continueAlertDialog.dismiss();

		// Cancel display timers if active
		if(startingAlertTimer != null)
			startingAlertTimer.cancel();

		if(getActivity() != null)
		{
			// The host alert and its timer belong to TaskActivity; the timer reference is nulled
			// so the activity does not later cancel or reuse a stale timer.
			if (((TaskActivity) getActivity()).hostAlertDialog != null)
			{
				((TaskActivity) getActivity()).hostAlertDialog.dismiss();
			}
			if (((TaskActivity) getActivity()).hostAlertTimer != null)
			{
				((TaskActivity) getActivity()).hostAlertTimer.cancel();
				((TaskActivity) getActivity()).hostAlertTimer = null;
			}
		}

		// Reset lingering/backgrounded progression responses
		if(mRealtimeManager != null && mRealtimeManager.lastProgressResponse != null)
		{
			// Cleared so a later instance of this fragment does not replay this step's responses.
			mRealtimeManager.lastProgressResponse = null;
		}
		if(mRealtimeManager != null && mRealtimeManager.lastReassignResponsePlayerId != null &&
				mRealtimeManager.lastReassignResponseLiveTaskId != null)
		{
			mRealtimeManager.lastReassignResponsePlayerId = null;
			mRealtimeManager.lastReassignResponseLiveTaskId = null;
		}

		super.onDestroy();
	}

	/**
	 * Rebuilds the player rows from the realtime task's player list, hosts first, and resets ready
	 * tracking whenever the number of rows changes.
	 */
	public void updateLivePlayerList()
	{
		if(mRealtimeManager == null)
			return;
		if(mRealtimeManager.getCurrentRealtimeTask() == null)
			return;

		((TaskActivity) getActivity()).refreshSubmitButton();

		// Remove old player views
		int oldCount = livePlayerViews.size();
		// Each old row is detached from the list and emptied before the rows are rebuilt.
		for(LinearLayout view : livePlayerViews)
		{
			playerListView.removeView(view);
			view.removeAllViews();
		}

		// Get player list
		ArrayList activePlayers = new ArrayList<>(
				mRealtimeManager.getCurrentRealtimeTask().getPlayers());

		// Add views for players currently in session
		Collections.sort(activePlayers, new HostComparator());
		// A fresh list, so the count after rebuilding can be compared with oldCount.
		livePlayerViews = new ArrayList<>();
		for(Object player : new ArrayList<>(activePlayers))
		{
			addPlayerToList((Player) player);
		}

		// Update progression state if player count has changed
		if(oldCount != livePlayerViews.size())
		{
			((TaskActivity) getActivity()).progressedPlayerIds = new ArrayList<>();
			((TaskActivity) getActivity()).submittedProgressForStep = false;
			// For example, 3 rows before and 2 now discards every ready mark and recalculates the
			// button; this also fires on the first fill from 0, unless the session is empty.
			refreshSubmitButtonForLiveGameplay();
		}

		// Update plural text
		int playerNo = Math.max(1, activePlayers.size());
		// Clamped to at least 1, so an empty session shows "1" with the singular label rather than
		// 0.
		secondsValue.setText(String.valueOf(playerNo));
		seconds.setText(playerNo == 1 ? StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_task_count_player, "live_task_count_player", (Object[]) null) : StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_task_count_players, "live_task_count_players", (Object[]) null));
	}

	/**
	 * Orders the host before non-hosts and returns 0 otherwise; Collections.sort is stable, so
	 * non-hosts keep the order returned by getPlayers.
	 */
	private class HostComparator implements Comparator<Player>
	{
		public int compare(Player p1, Player p2)
		{
			boolean p1IsHost = mRealtimeManager.getCurrentRealtimeTask().getTask()
					.isHost(p1, mRealtimeManager);
			boolean p2IsHost = mRealtimeManager.getCurrentRealtimeTask().getTask()
					.isHost(p2, mRealtimeManager);

			if(!p1IsHost && p2IsHost)
			{
				return 1;
			}
			else if(p1IsHost && !p2IsHost)
			{
				return -1;
			}
			else
			{
				return 0;
			}
		}
	}

	/**
	 * Sends progress directly when the active player count matches the session size, otherwise
	 * asks the player whether to go on without the missing players.
	 */
	private void didPressSubmitButton()
	{
		// Null checks
		if(mRealtimeManager == null)
			return;
		if(mRealtimeManager.getCurrentRealtimeTask() == null)
			return;

		// Get player info
		mGameManager.getCurrentGame();
		Player currentPlayer = mGameManager.getCurrentPlayer();

		// Get active player count for current player's tribe
		int playerCount = 0;
		// The count is scoped to the player's tribe when they have one, otherwise it covers all
		// active players.
		if(currentPlayer.getTribe() != null)
		{
			playerCount = PlayerManager.getActivePlayerCountForTribe(getActivity(),
					currentPlayer.getTribe().getServerId());
		}
		else
		{
			playerCount = PlayerManager.getActivePlayerCount(getActivity());
		}

		// Check player count
		if(playerCount != mRealtimeManager.getCurrentRealtimeTask().getPlayers().size())
		{
			// Alert player and let them continue if they wish
			continueAlertDialog = new AlertDialog.Builder(getActivity())
					.setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_confirm_missing_players_title, "live_confirm_missing_players_title", (Object[]) null))
					.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_confirm_missing_players_message, "live_confirm_missing_players_message", (Object[]) null))
					.setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_confirm_missing_players_continue, "live_confirm_missing_players_continue", (Object[]) null), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// Choosing continue forces progression; cancel only closes the dialog.
							liveProgress(true);
						}
					})
					.setNegativeButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_cancel, "button_cancel", (Object[]) null), null)
					.setCancelable(false)
					.create();

			// For example, 4 active tribe members but 3 in the session shows this dialog.
			continueAlertDialog.show();
		}
		else
		{
			liveProgress(false);
		}
	}

	/**
	 * Records which player reported progress and refreshes the list; a response from another
	 * player then starts the step when everyone is present or progression was forced.
	 */
	public void progressSubmitted(RealtimeResponse response)
	{
		// Update progress tracking state
		if(!((TaskActivity) getActivity()).progressedPlayerIds.contains(response.getPlayerId()))
		{
			((TaskActivity) getActivity()).progressedPlayerIds.add(response.getPlayerId());
		}

		updateLivePlayerList();
		((TaskActivity) getActivity()).refreshSubmitButton();

		Player currentPlayer = mGameManager.getCurrentPlayer();
		// The current player's own response, built in liveProgress, only updates tracking here,
		// because liveProgress continues on its own.
		if(!response.getPlayerId().equals(currentPlayer.getServerId()) &&
				(allPlayersInSession() || response.getForceProgression()))
		{
			if(continueAlertDialog != null)
				continueAlertDialog.dismiss();

			if(mRealtimeManager.getCurrentRealtimeTask().getTask()
					.isHost(currentPlayer, mRealtimeManager))
			{
				// Only the host tells the session that the step has started.
				mRealtimeManager.stepStarted(getActivity(), mStep);
			}

			// In host-driven tasks the host reassigns the host role and other players wait for the
			// reassignment, which reassignSubmitted handles.
			if(mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven())
			{
				if(mRealtimeManager.getCurrentRealtimeTask()
						.getTask().isHost(currentPlayer, mRealtimeManager))
				{
					((TaskActivity) getActivity()).reassignHost();
					Log.d("WG", "liveProgress - reassignHost");
				}
				else
				{
					Log.d("WG", "liveProgress - awaiting reassignHost");
				}
			}
			else
			{
				// Clears the manager's timer before this fragment's own countdown begins.
				mRealtimeManager.clearTimer();
				if(!mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven())
				{
					// Show a nice countdown widget and go to the question
					if(startingAlertDialog == null ||
							!startingAlertDialog.isShowing())
					{
						startingAlertDialog = new AlertDialog.Builder(getActivity()).create();
						startingAlertDialog.setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_host_title, "live_gameplay_host_title", (Object[]) null));
						startingAlertDialog.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_host_starting_in, "live_gameplay_host_starting_in", 5));
						startingAlertDialog.setCancelable(false);
						startingAlertDialog.show();
						// Cancels any earlier timer so that two timers cannot both call
						// checkForAndLoadNextStage.
						if(startingAlertTimer != null)
							startingAlertTimer.cancel();
						// Ticks every second for five seconds; secondsRemaining truncates, so 3400
						// ms left shows 3, and under 1000 ms shows the starting-now text.
						startingAlertTimer = new CountDownTimer(5000, 1000)
						{
							@Override
							public void onTick(long millisUntilFinished)
							{
								long secondsRemaining = millisUntilFinished / 1000;
								if(secondsRemaining == 0)
								{
									startingAlertDialog.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_host_starting_now, "live_gameplay_host_starting_now", (Object[]) null));
								}
								else
								{
									startingAlertDialog.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_host_starting_in, "live_gameplay_host_starting_in", secondsRemaining));
								}
							}

							@Override
							public void onFinish()
							{
								// When the countdown ends the dialog is dismissed and the activity
								// loads the next stage.
								if(startingAlertDialog != null)
									startingAlertDialog.dismiss();
								((TaskActivity) getActivity()).checkForAndLoadNextStage(false);
								Log.d("WG", "liveProgress - progress");
							}
						}.start();
					}
				}
			}
		}
	}

	/**
	 * Sends the current player's progress once per step and feeds a locally built response through
	 * progressSubmitted, so the player's own id is recorded the same way as remote ones; then
	 * starts the step if everyone is present or force is true.
	 */
	public void liveProgress(boolean force)
	{
		Player currentPlayer = mGameManager.getCurrentPlayer();

		// Update progress
		if(!((TaskActivity) getActivity()).submittedProgressForStep)
		{
			// Guarded by submittedProgressForStep, so the button and the live_progress action send
			// only once; updateLivePlayerList clears the flag when the player count changes.
			mRealtimeManager.progressStep(getActivity(), mStep, force);
			RealtimeResponse response = new RealtimeResponse();
			response.setPlayerId(currentPlayer.getServerId());
			response.setStepId(mStep.getServerId());
			response.setForceProgression(force);
			progressSubmitted(response);
		}
		((TaskActivity) getActivity()).submittedProgressForStep = true;

		// Wait unless every active player is in the session or progression is forced
		if(!allPlayersInSession() && !force)
		{
			// Waiting: nothing more happens until another player's response arrives through
			// progressSubmitted.
			Log.d("WG", "liveProgress - isWaitingForOtherPlayers");
		}
		else
		{
			if(continueAlertDialog != null)
				continueAlertDialog.dismiss();

			if(mRealtimeManager.getCurrentRealtimeTask()
					.getTask().isHost(currentPlayer, mRealtimeManager))
			{
				mRealtimeManager.stepStarted(getActivity(), mStep);
			}

			if(mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven())
			{
				if(mRealtimeManager.getCurrentRealtimeTask()
						.getTask().isHost(currentPlayer, mRealtimeManager))
				{
					((TaskActivity) getActivity()).reassignHost();
					Log.d("WG", "liveProgress - reassignHost");
				}
				else
				{
					Log.d("WG", "liveProgress - awaiting reassignHost");
				}
			}
			else
			{
				// Clears the manager's timer before this fragment's own countdown begins.
				mRealtimeManager.clearTimer();
				if(mRealtimeManager.getCurrentRealtimeTask().getTask().isHostDriven())
				{
					// Get host
					Player host = PlayerManager.getPlayerByServerId(getActivity(),
							mRealtimeManager.getCurrentRealtimeTask().getHostPlayerID());
					currentPlayer = mGameManager.getCurrentPlayer();

					// Set intro
					if(!host.getServerId().equals(currentPlayer.getServerId()))
					{
						this.hostPrefixString = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_host_is, "live_gameplay_host_is", host.getName());
					}
					else
					{
						this.hostPrefixString = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_host_is_you, "live_gameplay_host_is_you", (Object[]) null);
					}

					if(startingAlertDialog == null ||
							!startingAlertDialog.isShowing())
					{
						// Show a nice countdown widget and go to the question
						startingAlertDialog = new AlertDialog.Builder(getActivity()).create();
						startingAlertDialog.setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_host_title, "live_gameplay_host_title", (Object[]) null));
						startingAlertDialog.setMessage(hostPrefixString + "\n\n" + StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_host_starting_in, "live_gameplay_host_starting_in", 5));
						startingAlertDialog.setCancelable(false);
						startingAlertDialog.show();
						startingAlertTimer = new CountDownTimer(5000, 1000)
						{
							@Override
							public void onTick(long millisUntilFinished)
							{
								long secondsRemaining = millisUntilFinished / 1000;
								if(secondsRemaining == 0)
								{
									startingAlertDialog.setMessage(hostPrefixString + "\n\n" + StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_host_starting_now, "live_gameplay_host_starting_now", (Object[]) null));
								}
								else
								{
									startingAlertDialog.setMessage(hostPrefixString + "\n\n" + StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_host_starting_in, "live_gameplay_host_starting_in", secondsRemaining));
								}
							}

							@Override
							public void onFinish()
							{
								if(startingAlertDialog != null)
									startingAlertDialog.dismiss();
								((TaskActivity) getActivity()).checkForAndLoadNextStage(false);
								Log.d("WG", "liveProgress - progress");
							}
						}.start();
					}
				}
				else
				{
					// Show a nice countdown widget and go to the question
					if(startingAlertDialog == null ||
							!startingAlertDialog.isShowing())
					{
						// The same five-second countdown as in progressSubmitted, ending with
						// checkForAndLoadNextStage.
						startingAlertDialog = new AlertDialog.Builder(getActivity()).create();
						startingAlertDialog.setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_host_title, "live_gameplay_host_title", (Object[]) null));
						startingAlertDialog.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_host_starting_in, "live_gameplay_host_starting_in", 5));
						startingAlertDialog.setCancelable(false);
						startingAlertDialog.show();
						startingAlertTimer = new CountDownTimer(5000, 1000)
						{
							@Override
							public void onTick(long millisUntilFinished)
							{
								long secondsRemaining = millisUntilFinished / 1000;
								if(secondsRemaining == 0)
								{
									startingAlertDialog.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_host_starting_now, "live_gameplay_host_starting_now", (Object[]) null));
								}
								else
								{
									startingAlertDialog.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_host_starting_in, "live_gameplay_host_starting_in", secondsRemaining));
								}
							}

							@Override
							public void onFinish()
							{
								if(startingAlertDialog != null)
									startingAlertDialog.dismiss();
								((TaskActivity) getActivity()).checkForAndLoadNextStage(false);
								Log.d("WG", "liveProgress - progress");
							}
						}.start();
					}
				}
			}
		}
	}

	/**
	 * Builds one row with an avatar and a name, adds it to playerListView and tracks it in
	 * livePlayerViews for removal.
	 */
	private void addPlayerToList(Player player)
	{
		Log.d("WG", "addPlayerToList " + player.getName());

		LinearLayout playerContainer = new LinearLayout(getActivity());
		playerContainer.setBackgroundColor(getResources().getColor(R.color.alpha_65_white));
		playerContainer.setGravity(Gravity.CENTER);
		// The padding and the name margin below are raw pixels, not dp.
		playerContainer.setPadding(0, 10, 0, 10);

		ImageView avatarContainer = new ImageView(getActivity());

		// 50dp square avatar
		final float scale = getActivity().getResources().getDisplayMetrics().density;
		// Converts 50 dp to pixels; at density 2.0 the avatar becomes 100 by 100 pixels.
		int pixels = (int)(50 * scale);
		ViewGroup.LayoutParams avatarParameters = new ViewGroup.LayoutParams(pixels,pixels);

		// Add asset
		LeaderboardBitmapWorkerTask mLeaderboardBitmapWorkerTask = new LeaderboardBitmapWorkerTask(avatarContainer);
		// The avatar bitmap loads in the background from the external cache dir path plus "/game/"
		// and the player's S3 key.
		mLeaderboardBitmapWorkerTask.execute(getActivity().getExternalCacheDir().getAbsolutePath() + "/game/" + player.getS3Key());

		avatarContainer.setLayoutParams(avatarParameters);

		TextView nameContainer = new TextView(getActivity());
		nameContainer.setText(player.getName());
		nameContainer.setTextSize(16);
		nameContainer.setTextColor(Color.BLACK);

		// Add padding to name
		LinearLayout.LayoutParams playerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		playerParams.setMargins(20, 0, 0, 0);
		nameContainer.setLayoutParams(playerParams);

		// Players are shown fully opaque whether or not they have progressed
		((TaskActivity) getActivity()).progressedPlayerIds.contains(player.getServerId());
		avatarContainer.setAlpha(1.0f);
		nameContainer.setAlpha(1.0f);

		// Add nodes
		playerContainer.addView(avatarContainer);
		playerContainer.addView(nameContainer);

		playerListView.addView(playerContainer);
		livePlayerViews.add(playerContainer);
	}

	/**
	 * Called when the host leaves; onStart follows it with an unforced liveProgress.
	 */
	public void hostLeft()
	{
		// Start or rejoin the current live task
		mRealtimeManager.startOrJoinLiveTask(mStep.getTask());
	}

	/**
	 * Disables the ready button once the current player has progressed; otherwise enables it only
	 * when the session has at least two players.
	 */
	public void refreshSubmitButtonForLiveGameplay()
	{
		if(mRealtimeManager.getCurrentRealtimeTask() == null)
			return;

		int activePlayerCount = mRealtimeManager.getCurrentRealtimeTask().getPlayers().size();
		Player currentPlayer = mGameManager.getCurrentPlayer();
		if(((TaskActivity) getActivity()).progressedPlayerIds.contains(currentPlayer.getServerId()))
		{
			// Player has already progressed. Disable button
			btnOkay.setEnabled(false);
			btnOkay.setTextColor(getActivity().getResources().getColor(R.color.alpha_65_white));
			btnOkay.setClickable(false);
		}
		else
		{
			// For example, with 1 player the button is disabled and greyed, and the
			// missing-players prompt is closed below.
			btnOkay.setEnabled(activePlayerCount > 1);
			btnOkay.setTextColor(activePlayerCount > 1 ? getActivity().getResources().getColor(R.color.white) : getActivity().getResources().getColor(R.color.alpha_65_white));
			btnOkay.setClickable(activePlayerCount > 1);

			// Dismiss the missing-players prompt when alone in the session
			if(activePlayerCount < 2)
			{
				if(continueAlertDialog != null)
					continueAlertDialog.dismiss();
			}
		}

		// Update button text
		btnOkay.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_ready, "button_ready", (Object[]) null));
	}

	/**
	 * Handles a host reassignment: refreshes the list, then shows a countdown that names the new
	 * host, or tells the player they are the host.
	 */
	private void reassignSubmitted(int playerID, int liveTaskID)
	{
		// Reassignments for any live task other than the activity's current task are ignored.
		if(liveTaskID == ((TaskActivity) getActivity()).mCurrentTask.getServerId())
		{
			updateLivePlayerList();
			mRealtimeManager.clearTimer();

			// Get host
			Player host = PlayerManager.getPlayerByServerId(getActivity(), playerID);
			Player currentPlayer = mGameManager.getCurrentPlayer();

			// Set intro
			if(!host.getServerId().equals(currentPlayer.getServerId()))
			{
				this.hostPrefixString = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_host_is, "live_gameplay_host_is", host.getName());
			}
			else
			{
				this.hostPrefixString = StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_host_is_you, "live_gameplay_host_is_you", (Object[]) null);
			}

			if(startingAlertDialog == null ||
					!startingAlertDialog.isShowing())
			{
				// Show a nice countdown widget and go to the question
				startingAlertDialog = new AlertDialog.Builder(getActivity()).create();
				startingAlertDialog.setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_host_title, "live_gameplay_host_title", (Object[]) null));
				startingAlertDialog.setMessage(hostPrefixString + "\n\n" + StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_host_starting_in, "live_gameplay_host_starting_in", 5));
				startingAlertDialog.setCancelable(false);
				startingAlertDialog.show();
				if(startingAlertTimer != null)
					startingAlertTimer.cancel();
				startingAlertTimer = new CountDownTimer(5000, 1000)
				{
					@Override
					public void onTick(long millisUntilFinished)
					{
						long secondsRemaining = millisUntilFinished / 1000;
						if(secondsRemaining == 0)
						{
							startingAlertDialog.setMessage(hostPrefixString + "\n\n" + StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_host_starting_now, "live_gameplay_host_starting_now", (Object[]) null));
						}
						else
						{
							startingAlertDialog.setMessage(hostPrefixString + "\n\n" + StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.live_gameplay_host_starting_in, "live_gameplay_host_starting_in", secondsRemaining));
						}
					}

					@Override
					public void onFinish()
					{
						if(startingAlertDialog != null)
							startingAlertDialog.dismiss();
						((TaskActivity) getActivity()).checkForAndLoadNextStage(false);
					}
				}.start();
			}
		}
	}

	/**
	 * True when fewer than two players are in the session, or when the number who progressed
	 * differs from the session size; for example, 3 players with 2 progressed gives true.
	 */
	private boolean isWaitingForOtherPlayers()
	{
		// Check that all realtime players are on this step
		int playerCount = mRealtimeManager.getCurrentRealtimeTask().getPlayers().size();
		int submitPlayersCount = ((TaskActivity) getActivity()).progressedPlayerIds.size();

		Log.d("WG", "players - " + mRealtimeManager.getCurrentRealtimeTask().getPlayers());
		Log.d("WG", "count - " + mRealtimeManager.getCurrentRealtimeTask().getPlayers().size());
		Log.d("WG", "responded - " + ((TaskActivity) getActivity()).progressedPlayerIds);
		Log.d("WG", "count - " + ((TaskActivity) getActivity()).progressedPlayerIds.size());

		return (playerCount < 2 || playerCount != submitPlayersCount);
	}

	/**
	 * False without a manager or a current realtime task; otherwise compares the active player
	 * count (tribe-scoped when the player has a tribe) with the session size, so 4 active and 4 in
	 * the session gives true.
	 */
	private boolean allPlayersInSession()
	{
		if(mRealtimeManager == null)
			return false;
		if(mRealtimeManager.getCurrentRealtimeTask() == null)
			return false;

		// Get player info
		Player currentPlayer = mGameManager.getCurrentPlayer();

		// Get active player count for current player's tribe
		int playerCount = 0;
		if(currentPlayer.getTribe() != null)
		{
			playerCount = PlayerManager.getActivePlayerCountForTribe(getActivity(),
					currentPlayer.getTribe().getServerId());
		}
		else
		{
			playerCount = PlayerManager.getActivePlayerCount(getActivity());
		}

		// Check player count
		return (playerCount == mRealtimeManager.getCurrentRealtimeTask().getPlayers().size());
	}
}
