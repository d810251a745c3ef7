package uk.co.ixbeza.app.managers;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.List;

import uk.co.ixbeza.app.data.db.DatabaseHelper;
import uk.co.ixbeza.app.data.db.models.Tribe;

/**
 * Static lookups of the stored tribes (table "tribes").
 */
public class TribeManager {
    private static final String TAG = "TribeManager";

    /** Null when no tribe has this server id or the query fails. */
    public static Tribe getTribeForServerId(Context context, int serverId) {
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            List<Tribe> tribes = dbHelper.getTribeDataDao().queryForEq("server_id", serverId);
            return tribes.isEmpty() ? null : tribes.get(0);
        } catch (SQLException e) {
            Log.e(TAG, "Couldn't retrieve tribe " + serverId, e);
            return null;
        }
    }

    /** Null when no tribe has this local id or the query fails. */
    public static Tribe getTribeForLocalId(Context context, int id) {
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            return dbHelper.getTribeDataDao().queryForId(id);
        } catch (SQLException e) {
            Log.e(TAG, "Couldn't retrieve tribe " + id, e);
            return null;
        }
    }

    /** The points of every player of the tribe added up; 0 for an unknown tribe or on error. */
    public static int getScoreForTribeServerId(Context context, int tribeServerId) {
        Tribe tribe = getTribeForServerId(context, tribeServerId);
        if (tribe == null) {
            return 0;
        }
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            String[] result = dbHelper.getPlayerDataDao()
                    .queryRaw("SELECT SUM(points) FROM teams WHERE tribe_id = ?", String.valueOf(tribe.getId()))
                    .getFirstResult();
            return result == null || result[0] == null ? 0 : Integer.parseInt(result[0]);
        } catch (SQLException e) {
            Log.e(TAG, "Couldn't add up the points of tribe " + tribeServerId, e);
            return 0;
        }
    }
}
