/*
 * Shows a game's scoreboard, as an expandable list of tribes for collaborative games or as a flat
 * list of teams backed by a database cursor otherwise. onCreateView binds the views and calls
 * setUpTribeOrPlayerList, which picks the list, installs its adapter and, for managers only, a
 * click handler that opens team controls. redrawScores then refreshes totals, visibility and list
 * data on resume, on each local leaderboard-update broadcast received between onStart and onStop,
 * and after a launched activity returns. For the flat list, updateLeaderboard runs
 * getLeaderboardCursor on a pool thread and swaps the result into the adapter on the UI thread,
 * closing the cursor it replaces.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.LeaderboardCursorAdapter;
import uk.co.ixbeza.app.adapters.LeaderboardTribeAdapter;
import uk.co.ixbeza.app.data.db.models.Tribe;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;

public class LeaderboardFragment extends Fragment {

	TextView title;
	TextView total;
	TextView totalPoints;
	TextView txtScoreboardDisabled;
	ListView lvLeaderboard;
	ExpandableListView tribeScores;
	TextView numberOfPlayers;
	GameManager mGameManager;
	BroadcastReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_leaderboard, container, false);
		txtScoreboardDisabled = (TextView) view.findViewById(R.id.txtScoreboardDisabledFromStart);
		lvLeaderboard = (ListView) view.findViewById(R.id.lvLeaderboard);
		title = (TextView) view.findViewById(R.id.title);
		total = (TextView) view.findViewById(R.id.total);
		totalPoints = (TextView) view.findViewById(R.id.totalPoints);
		tribeScores = (ExpandableListView) view.findViewById(R.id.tribeScores);
		numberOfPlayers = (TextView) view.findViewById(R.id.numberOfPlayersScoreboard);
		title.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(
				R.string.scoreboard_title, "scoreboard_title", (Object[]) null));

		mGameManager = GameManager.getInstance(getActivity());
		setUpTribeOrPlayerList();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The receiver is built here, before onStart registers it, so it already exists when
		// registration happens; redrawScores does its own isAdded check.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				redrawScores();
			}
		};
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		redrawScores();
	}

	@Override
	public void onPause() {
		// Only the flat list holds a cursor. swapCursor(null) detaches it from the adapter before
		// it is closed, so the list never reads a closed cursor; onResume then queries a fresh
		// one.
		if ((mGameManager.getCurrentGame() != null)
				&& !mGameManager.getCurrentGame().isCollaborative()) {
			if (lvLeaderboard != null) {
				CursorAdapter curA = (CursorAdapter) lvLeaderboard.getAdapter();
				Cursor c = curA.swapCursor(null);
				if ((c != null) && !c.isClosed()) {
					c.close();
				}
			}
		}

		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration in onStart and removal in onStop mean broadcasts redraw the scores only
		// while the fragment is started.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
				new IntentFilter("uk.co.ixbeza.app.LEADERBOARD_UPDATE"));
	}

	@Override
	public void onStop() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onStop();
	}

	public void setUpTribeOrPlayerList() {
		// A current game must exist here, since its collaborative flag chooses which of the two
		// lists is shown and the other is hidden.
		if (mGameManager.getCurrentGame().isCollaborative()) {
			final LeaderboardTribeAdapter adapter = new LeaderboardTribeAdapter(getActivity()
					.getApplicationContext());
			tribeScores.setAdapter(adapter);
			tribeScores.setVisibility(View.VISIBLE);
			lvLeaderboard.setVisibility(View.GONE);

			// A null flag counts as disabled. redrawScores later sets totalPoints to VISIBLE or
			// GONE again, so this is only the starting state.
			Boolean grandTotalEnabled = mGameManager.getCurrentGame().getGrandTotalEnabled();

			if ((grandTotalEnabled != null) && grandTotalEnabled
					&& mGameManager.getCurrentGame().isCollaborative()) {
				totalPoints.setVisibility(View.VISIBLE);
			} else {
				totalPoints.setVisibility(View.INVISIBLE);
			}
			// Only managers get the click handler and the active-player count; for everyone else
			// the tribe list is display only.
			if (mGameManager.getCurrentPlayer().isManager()) {

				tribeScores.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
						int childPosition, long id) {
						Intent i = new Intent(getActivity(), GMTeamControlsActivity.class);
						if (getResources().getBoolean(R.bool.small_screen)) {
							i = new Intent(getActivity(), PhoneGMTeamControlsActivity.class);
						}
						// The tapped child's server id is sent as PLAYER_ID. Request code 0 is not
						// checked later, since onActivityResult redraws for any result.
						i.putExtra("PLAYER_ID", adapter.getChild(groupPosition, childPosition).getServerId());
						startActivityForResult(i, 0);
						return true;
					}
				});

				// Counts are summed over all tribes, e.g. tribes with 3 and 2 active players give
				// 5.
				int activePlayerCount = 0;

				for (Tribe tribe : mGameManager.getTribesForCurrentGameInScoreboardOrder()) {
					activePlayerCount += PlayerManager.getActivePlayerCountForTribe(getActivity(), tribe.getServerId());
				}

				numberOfPlayers.setText(StringTranslator.getInstance(getActivity())
						.localizedStringForKey(R.string.active_teams_count, "active_teams",
								activePlayerCount));
			}

		} else {

			// The adapter starts with no cursor; redrawScores fills it asynchronously through
			// updateLeaderboard.
			LeaderboardCursorAdapter cursorAdapter = new LeaderboardCursorAdapter(getActivity(),
					null, false);
			lvLeaderboard.setAdapter(cursorAdapter);

			redrawScores();

			if (mGameManager.getCurrentPlayer().isManager()) {

				lvLeaderboard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						Intent i = new Intent(getActivity(), GMTeamControlsActivity.class);
						if (getResources().getBoolean(R.bool.small_screen)) {
							i = new Intent(getActivity(), PhoneGMTeamControlsActivity.class);
						}
						// For a CursorAdapter, getItem returns the cursor moved to the tapped row,
						// so server_id is read from that row.
						Cursor curse = (Cursor) lvLeaderboard.getAdapter().getItem(pos);
						i.putExtra("PLAYER_ID", CommonUtils.getInteger(curse, "server_id"));
						startActivityForResult(i, 0);
					}
				});

				int activePlayerCount = PlayerManager.getActivePlayerCount(getActivity());

				numberOfPlayers.setText(StringTranslator.getInstance(getActivity())
						.localizedStringForKey(R.string.active_teams_count, "active_teams",
								activePlayerCount));
			} else {
				// Non-managers get no click handler, and a transparent selector keeps taps from
				// showing a highlight.
				lvLeaderboard.setSelector(android.R.color.transparent);
			}
		}

		txtScoreboardDisabled.setText(StringTranslator.getInstance(getActivity())
				.localizedStringForKey(R.string.empty_scoreboard_label,
						"empty_scoreboard_label"));
	}

	private void redrawScores() {

		// Broadcasts and activity results can arrive when the fragment is not attached, and the
		// views and activity are then unusable.
		if (isAdded() && !isDetached()) {
			// Boolean.TRUE.equals treats a null grand-total flag as disabled without unboxing it.
			if (Boolean.TRUE.equals(mGameManager.getCurrentGame().getGrandTotalEnabled())
					&& mGameManager.getCurrentGame().isCollaborative()) {
				int grandTotalPoints = PlayerManager.getGrandTotalPoints(getActivity());
				totalPoints.setText(StringTranslator.getInstance(getActivity())
						.localizedStringForKey(R.string.points_plural_int, "points_plural_int",
								grandTotalPoints));
				total.setVisibility(View.VISIBLE);
				totalPoints.setVisibility(View.VISIBLE);
			} else {
				total.setVisibility(View.GONE);
				totalPoints.setVisibility(View.GONE);
			}

			// With no current player, the totals are still updated but the list refresh and the
			// player-count visibility are skipped.
			if (mGameManager.getCurrentPlayer() == null) {
				return;
			}
			if (!mGameManager.getCurrentPlayer().isManager()) {
				// The disabled-scoreboard label is only ever made visible here, and only for
				// non-managers.
				if (mGameManager.getCurrentGame().getDisableScoreboard()) {
					txtScoreboardDisabled.setVisibility(View.VISIBLE);
				}
			}
			// The tribe adapter is told to re-read its data in place, while the flat list needs a
			// new query on a background thread.
			if (mGameManager.getCurrentGame().isCollaborative()) {
				final LeaderboardTribeAdapter adapter = (LeaderboardTribeAdapter) tribeScores
						.getExpandableListAdapter();
				adapter.notifyDataSetChanged();
			} else {
				updateLeaderboard();
			}

			if (mGameManager.getCurrentPlayer().isManager()) {
				numberOfPlayers.setVisibility(View.VISIBLE);
			} else {
				numberOfPlayers.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Each branch selects the same first eight columns in the same order, so
	 * LeaderboardCursorAdapter can bind any of them. It is called from a pool thread in
	 * updateLeaderboard.
	 */
	public Cursor getLeaderboardCursor() {
		SQLiteDatabase db = GameManager.getInstance(getActivity()).getDatabaseHelper()
				.getReadableDatabase();
		Cursor c;
		// With the scoreboard disabled, the query returns only the current player's own row; a
		// null server id is bound as "0".
		if (mGameManager.getCurrentGame().getDisableScoreboard()) {
			Integer serverId = mGameManager.getCurrentPlayer().getServerId();
			String getTeamsSQL = "SELECT _id, " + " local, " + " name, " + " points, "
					+ " s3_key, " + " server_id, " + " rejoin_pin, " + " device_battery "
					+ " FROM teams WHERE server_id = ? ";
			c = db.rawQuery(getTeamsSQL,
					new String[] { (serverId == null) ? "0" : Integer.toString(serverId) });
		} else if (mGameManager.isShowGameUserScores()
				|| mGameManager.getCurrentPlayer().isManager()) {

			// By default the most points come first, ties broken by local descending then name. A
			// sorting order of "name", in any case, drops points from the order.
			String order = " ORDER BY points DESC, local DESC, name ASC";
			if ((mGameManager.getCurrentGame().getScoreboardSortingOrder() != null)
					&& mGameManager.getCurrentGame().getScoreboardSortingOrder()
							.equalsIgnoreCase("name")) {
				order = " ORDER BY local DESC, name ASC";
			}

			String getTeamsSQL = "SELECT _id, local, name, points, s3_key, server_id, "
					+ "rejoin_pin, device_battery FROM teams "
					+ "WHERE manager = 0 AND active = 1"
					+ order;
			c = db.rawQuery(getTeamsSQL, new String[] {});
		} else {
			// The current player comes first (NULL sorts lowest), then the other active teams by name
			Integer playerServerId = mGameManager.getCurrentPlayer().getServerId();
			// The same id string fills both placeholders: the first SELECT keeps the player's row,
			// the second excludes it.
			String serverId = (playerServerId == null) ? "0" : Integer.toString(playerServerId);
			String getTeamsSQL = "SELECT _id, local, name, points, s3_key, server_id, "
					+ "rejoin_pin, device_battery, NULL theorder FROM teams "
					+ "where server_id = ?  "
					+ "UNION SELECT _id, local, name, points, s3_key, server_id, "
					+ "rejoin_pin, device_battery, name theorder FROM teams "
					+ "where server_id <> ? AND manager = 0 AND active = 1 "
					+ "ORDER BY theorder";
			c = db.rawQuery(getTeamsSQL, new String[] { serverId, serverId });
		}
		return c;
	}

	public void updateLeaderboard() {

		ThreadManager.getThreadPoolInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Lowers this pool thread's priority so the query competes less with the UI
				// thread.
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

				// The fragment may have been detached before the task ran; then no query is made.
				final Activity activity = getActivity();
				if (activity == null) {
					return;
				}

				final Cursor cursor = getLeaderboardCursor();

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// If the fragment was detached while the query ran, no adapter takes the
						// cursor, so it is closed here.
						if (isAdded()) {
							updateLeaderboardWithCursor(cursor);
						} else if (cursor != null) {
							cursor.close();
						}

					}
				});
			}
		});
	}

	/**
	 * Must run on the UI thread; the adapter takes over the new cursor and closes it at the next
	 * swap or in onPause.
	 */
	void updateLeaderboardWithCursor(Cursor cursor) {

		final CursorAdapter curA = (CursorAdapter) lvLeaderboard.getAdapter();
		// The previous cursor is returned and closed here.
		Cursor oldCursor = curA.swapCursor(cursor);
		if ((oldCursor != null) && !oldCursor.isClosed()) {
			oldCursor.close();
		}

		// After each refresh the list is scrolled back to the top.
		if (lvLeaderboard != null) {
			curA.notifyDataSetChanged();
			lvLeaderboard.scrollTo(0, 0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The team controls screen may change scores, so any returning activity triggers a redraw
		// whatever its request or result code.
		redrawScores();
	}
}
