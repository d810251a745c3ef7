/*
 * Static helpers that read and update GameVideo rows through the shared ORMLite DatabaseHelper,
 * keyed by the server_id column, plus a query for rows whose activated flag is false. Each method
 * fetches the helper from OpenHelperManager itself, so calls need no setup order. Database errors
 * are logged and turned into a null result or a no-op.
 */
package uk.co.ixbeza.app.managers;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import uk.co.ixbeza.app.data.db.DatabaseHelper;
import uk.co.ixbeza.app.data.db.models.GameVideo;

public class GameVideoManager {

	private static final String TAG = "GameVideoManager";

	public static GameVideo getGameVideoByServerId(Context context, int id) {
		DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

		try {
			// Only the first row matching server_id is used; if none match, get(0) throws
			// IndexOutOfBoundsException, which is not a SQLException and so reaches the caller.
			List<GameVideo> gameVideoDataList = databaseHelper.getGameVideoDataDao().queryForEq("server_id", id);
			return gameVideoDataList.get(0);
		} catch(SQLException e) {
			Log.e(TAG, "Unable to get the Game video by server id: " + id, e);
			return null;
		}
	}

	public static void setGameVideoAsCompleted(Context context, int id) {
		DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

		try {
			List<GameVideo> gameVideoDataList = databaseHelper.getGameVideoDataDao().queryForEq("server_id", id);
			// The flag change is written back with update, so the row must already exist; the same
			// first-match rule as the lookup above applies.
			GameVideo gameVideo = gameVideoDataList.get(0);
			gameVideo.setCompleted(true);
			databaseHelper.getGameVideoDataDao().update(gameVideo);
		} catch(SQLException e) {
			Log.e(TAG, "Unable to set completed on GameVideo server id: " + id, e);
		}
	}

	public static void setGameVideoAsActive(Context context, int id) {
		DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);

		try {
			List<GameVideo> gameVideoDataList = databaseHelper.getGameVideoDataDao().queryForEq("server_id", id);
			GameVideo gameVideo = gameVideoDataList.get(0);
			gameVideo.setActivated(true);
			databaseHelper.getGameVideoDataDao().update(gameVideo);
		} catch(SQLException e) {
			Log.e(TAG, "Unable to set completed on GameVideo server id: " + id, e);
		}
	}

	public static ArrayList<GameVideo> getAllNonActiveGameVideos(Context context) {
		DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		ArrayList<GameVideo> gameVideos = null;

		try {
			gameVideos = (ArrayList<GameVideo>) databaseHelper.getGameVideoDataDao().queryForEq("activated", false);
		} catch(SQLException e) {
			Log.e(TAG, "getAllGameVideos: failed to retrieve from database", e);
		}

		// Null when the query failed, otherwise the matching rows, possibly an empty list.
		return gameVideos;
	}

}
