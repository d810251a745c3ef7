/*
 * Reads and writes Player rows through the ORMLite DatabaseHelper and keeps the in-memory current
 * player held by GameManager in step with them. Point changes and server updates are persisted,
 * mirrored to the UserLeap "points" attribute, and passed to TaskGroupManager so point thresholds
 * can unlock task groups and sequenced locations. updateOrCreatePlayer merges a server copy into
 * an existing row by server_id or inserts it, and queues pin image downloads on the ThreadManager
 * pool. The remaining queries count and list active, non-manager players, optionally per tribe,
 * resolving a tribe server id through TribeManager to the tribe's local id.
 */
package uk.co.ixbeza.app.managers;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.userleap.UserLeap;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.co.ixbeza.app.data.db.DatabaseHelper;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Tribe;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.ThreadManager;

public class PlayerManager {

	private final static String TAG = "PlayerManager";

	private static GameManager getGameManager(Context c) {
		return GameManager.getInstance(c);
	}

	private static DatabaseHelper getDatabaseHelper(Context context) {
		return OpenHelperManager.getHelper(context, DatabaseHelper.class);
	}

	/**
	 * Mutates the GameManager's cached current player rather than a fresh row, so the new total
	 * holds in memory even if the update below fails; for example 120 points plus 30 stores 150.
	 */
	public static void addPointsToCurrentTeam(Context context, Integer points) {
		DatabaseHelper databaseHelper = getDatabaseHelper(context);
		Player currentTeam = getGameManager(context).getCurrentPlayer();

		int currentPoints = currentTeam.getPoints();
		int newPoints = currentPoints + points;

		currentTeam.setPoints(newPoints);

		try {
			// A failed write is ignored, and the attribute and threshold checks still run on the
			// in-memory total.
			databaseHelper.getPlayerDataDao().update(currentTeam);
		} catch(SQLException e) {
		}

		UserLeap.INSTANCE.setVisitorAttribute("points", currentTeam.getPoints());

		// Activate any task groups and sequenced locations unlocked by the new point total
		TaskGroupManager.activateTaskGroupsForPointThreshold(context, currentTeam);
		TaskGroupManager.activateSequencedLocationsForPointThreshold(context, currentTeam.getPoints());

	}

	public static void addPointsToSpecificTeam(Context context, Integer points, Integer serverId) {
		DatabaseHelper databaseHelper = getDatabaseHelper(context);

		try {
			// An unknown server id is silently ignored and nothing is created.
			Player player = getPlayerByServerId(context, serverId);
			if(player == null) {
				return;
			}
			player.addPoints(points);

			databaseHelper.getPlayerDataDao().update(player);
		} catch(SQLException e) {
		}

	}

	/**
	 * Returns the first row with the given server_id, or null when there is none or the query
	 * fails.
	 */
	public static Player getPlayerByServerId(Context context, Integer serverId) {
		DatabaseHelper databaseHelper = getDatabaseHelper(context);

		Player player = null;

		try {
			List<Player> players = databaseHelper.getPlayerDataDao().queryForEq("server_id", serverId);

			if(players.size() > 0) {
				player = players.get(0);

			}
		} catch(SQLException e) {
			Log.e(TAG, "Couldn't retrieve player: " + serverId + " " + e.getMessage());
		}

		return player;
	}

	public static void updateOrCreatePlayer(final Context context, final Player player) {

		DatabaseHelper databaseHelper = getDatabaseHelper(context);
		// Read before the merge so its server id can be compared with the incoming player's.
		final Player currentPlayer = GameManager.getInstance(context).getCurrentPlayer();

		try {
			List<Player> players = databaseHelper.getPlayerDataDao().queryForEq("server_id", player.getServerId());

			if(players.size() > 0) {
				// Update the player
				final Player playerToUpdate = players.get(0);

				// Update attributes that may change over the course of a game
				playerToUpdate.setLongitude(player.getLongitude());
				playerToUpdate.setLatitude(player.getLatitude());
				playerToUpdate.setPoints(player.getPoints());
				// getLastLocatedAt must be non-null here, since it is trimmed without a check.
				playerToUpdate.setLastLocatedAt(player.getLastLocatedAt().trim());
				playerToUpdate.setName(player.getName());
				playerToUpdate.setManager(player.isManager());
				playerToUpdate.setAdmin(player.isAdmin());
				playerToUpdate.setActive(player.getActive());
				playerToUpdate.setS3Key(player.getS3Key());
				playerToUpdate.setRejoinPin(player.getRejoinPin());
				playerToUpdate.setCaptain(player.isCaptain());

				if(player.getTribeId() != null) {
					// The tribe id arrives as a string; null or "0" leaves the stored tribe
					// unchanged, and other numbers are looked up by server id through
					// TribeManager.
					int tribeId = Integer.parseInt(player.getTribeId());
					if(tribeId != 0) {
						playerToUpdate.setTribe(TribeManager.getTribeForServerId(context, tribeId));
					}
				}

				//Check if player's pin has already been downloaded
				if(playerToUpdate.getS3Key() != null && !(new File(context.getExternalCacheDir().getAbsolutePath() + "/game/" + playerToUpdate.getS3Key())).exists()) {
					try {
						//Download the pin from S3 here
						ThreadManager.getThreadPoolInstance().execute(new Runnable() {
							@Override
							public void run() {
								try {
									Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
									FileUtils.downloadS3File(context, playerToUpdate.getS3Key(), "game");
								} catch(Exception e) {
									FirebaseUtils.crashLogMessage("Could not download player s3 file for player id: " + player.getServerId());
								}

							}
						});

						//As downloading takes place on a separate thread, it should require a redraw after the file has been downloaded
						playerToUpdate.setRequiresRedraw(true);
						// Because this update sits inside its own try, a failure here is only
						// reported to Firebase, and the unconditional update below still runs.
						databaseHelper.getPlayerDataDao().update(playerToUpdate);

					} catch(Exception e) {
						FirebaseUtils.crashLogMessage("Could not update the player data for player id: " + player.getServerId());
					}
				}

				databaseHelper.getPlayerDataDao().update(playerToUpdate);

				//If we have updated the CURRENT player, refresh that information
				if(player.getServerId().equals(currentPlayer.getServerId())) {
					// Reloads the cached current player's fields from the row just written, so
					// later reads through GameManager see the server values.
					databaseHelper.getPlayerDataDao().refresh(currentPlayer);
				}

				// If it's this player that has changed, check for more Task Groups
				if(player.getServerId().equals(currentPlayer.getServerId())) {
					//Activate any point-based task groups that we might be meeting the threshold for
					TaskGroupManager.activateTaskGroupsForPointThreshold(context, player);
					TaskGroupManager.activateSequencedLocationsForPointThreshold(context, player.getPoints());
				}

				// Runs for every updated player but sends the current player's points, which
				// change only when the update was for them.
				UserLeap.INSTANCE.setVisitorAttribute("points", currentPlayer.getPoints());

			} else {
				// Create the player
				if(player.getTribeId() != null) {
					int tribeId = Integer.parseInt(player.getTribeId());
					if(tribeId != 0) {
						player.setTribe(TribeManager.getTribeForServerId(context, tribeId));
					}
				}
				if(player.getS3Key() != null) {
					//Download the player's pin from S3
					ThreadManager.getThreadPoolInstance().execute(new Runnable() {
						@Override
						public void run() {
							try {
								Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
								FileUtils.downloadS3File(context, player.getS3Key(), "game");
							} catch(Exception e) {
								FirebaseUtils.crashLogMessage("Could not download player s3 file for player id: " + player.getServerId());
							}

						}
					});

					databaseHelper.getPlayerDataDao().create(player);

				} else {
					databaseHelper.getPlayerDataDao().create(player);
				}
			}
		} catch(SQLException e) {
			// SQL failures in either branch are only logged; other exceptions from the merge, such
			// as NumberFormatException from parseInt, reach the caller.
			Log.e(TAG, e.getMessage());
		}
	}

	public static int getGrandTotalPoints(Context context) {

		DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		int grandTotalPoints = 0;

		try {
			// SUM over an empty table yields NULL, which is mapped to 0 below; with two rows of 40
			// and 25 points the result is 65.
			GenericRawResults<String[]> rawResults = databaseHelper.getPlayerDataDao().queryRaw("SELECT SUM(points) FROM teams AS grand_total");
			String[] results = rawResults.getFirstResult();
			grandTotalPoints = results[0] != null ? Integer.valueOf(results[0]) : 0;
		} catch(SQLException e) {
			grandTotalPoints = 0;
		}

		return grandTotalPoints;
	}

	public static int getActivePlayerCount(Context context) {

		DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		long numPlayers;

		try {
			QueryBuilder<Player, Integer> builder = databaseHelper.getPlayerDataDao().queryBuilder();
			builder.where().eq("active", true)
					.and()
					.eq("manager", false);
			// Counts only rows that are both active and not managers; SQL errors give 0.
			numPlayers = builder.countOf();
		} catch(SQLException e) {
			Log.e(TAG, "Error getting active player count", e);
			return 0;
		}

		return (int) numPlayers;
	}

	public static int getActivePlayerCountForTribe(Context context, int tribeServerId) {

		Tribe tribe = TribeManager.getTribeForServerId(context, tribeServerId);
		if(tribe == null) {
			return 0;
		}
		DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		long numPlayers;

		try {
			QueryBuilder<Player, Integer> builder = databaseHelper.getPlayerDataDao().queryBuilder();
			builder.where().eq("active", true)
					.and()
					.eq("manager", false)
					.and()
					.eq("tribe_id", tribe.getId());
			numPlayers = builder.countOf();
		} catch(SQLException e) {
			Log.e(TAG, "Error getting active player count for tribe server id: " + tribeServerId, e);
			return 0;
		}

		return (int) numPlayers;
	}

	public static ArrayList<Player> getActivePlayersForTribe(Context context, int tribeServerId) {

		Tribe tribe = TribeManager.getTribeForServerId(context, tribeServerId);
		if(tribe == null) {
			return new ArrayList<>();
		}
		DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		ArrayList<Player> teams = null;

		try {
			GameManager gameManager = getGameManager(context);
			Player currentPlayer = gameManager.getCurrentPlayer();
			// Refreshes the cached current player so the manager, admin and tribe checks below use
			// stored values.
			databaseHelper.getPlayerDataDao().refresh(currentPlayer);
			QueryBuilder<Player, Integer> builder = databaseHelper.getPlayerDataDao().queryBuilder();
			builder.where().eq("active", true)
					.and()
					.eq("manager", false)
					.and()
					.eq("tribe_id", tribe.getId());
			// When scores are visible or the viewer is a manager or admin, rows sort by points
			// descending then name, or by name only when the game's scoreboard order is "name" in
			// any letter case.
			if(gameManager.isShowGameUserScores() || currentPlayer.isManager() || currentPlayer.isAdmin()) {
				// Sort by points first unless the game orders its scoreboard by name
				if(!(gameManager.getCurrentGame().getScoreboardSortingOrder() != null && gameManager.getCurrentGame().getScoreboardSortingOrder().equalsIgnoreCase("name"))) {
					builder.orderBy("points", false);
				}
				builder.orderBy("name", true);
				teams = new ArrayList<>(builder.query());
			} else {
				// Otherwise rows sort alphabetically, with the viewer moved to the front when they
				// belong to this tribe: [Ann, Bob, Cat] viewed by Bob becomes [Bob, Ann, Cat].
				builder.orderBy("name", true);
				teams = new ArrayList<>(builder.query());
				if(currentPlayer.getTribe().getServerId() == tribeServerId) {
					//Move the current player to the top / position 0 of the teams array
					Iterator<Player> iterator = teams.iterator();
					while(iterator.hasNext()) {
						Player p = iterator.next();
						if(p.getServerId().intValue() == currentPlayer.getServerId().intValue()) {
							iterator.remove();
							break;
						}
					}

					// The cached current player object is inserted, not the queried row, and it is
					// added even when the query did not return it, such as when it is inactive.
					teams.add(0, currentPlayer);
				}
			}

		} catch(SQLException e) {
			Log.e(TAG, "Error getting active player count for tribe server id: " + tribeServerId, e);
			return new ArrayList<Player>();
		}

		return teams;
	}

	public static Player getCaptainForTribe(Context context, int tribeServerId) {

		Tribe tribe = TribeManager.getTribeForServerId(context, tribeServerId);
		if(tribe != null) {
			DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			ArrayList<Player> teams = null;

			try {
				GameManager gameManager = getGameManager(context);
				Player currentPlayer = gameManager.getCurrentPlayer();
				databaseHelper.getPlayerDataDao().refresh(currentPlayer);
				QueryBuilder<Player, Integer> builder = databaseHelper.getPlayerDataDao().queryBuilder();
				builder.where().eq("active", true)
						.and()
						.eq("manager", false)
						.and()
						.eq("tribe_id", tribe.getId())
						.and()
						.eq("captain", true);
				teams = new ArrayList<>(builder.query());

				if(teams.size() > 0) {
					//Get the last one
					return teams.get(teams.size() - 1);
				}

			} catch(SQLException e) {
				Log.e(TAG, "Error getting active player count for tribe server id: " + tribeServerId, e);
				return null;
			}

		}

		return null;
	}
}
