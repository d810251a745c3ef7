/*
 * Creates and opens the SQLite file through OrmLite and hands out one Dao per model class. The
 * TABLES array is the single list that onCreate, onUpgrade and reset walk, so a model left out of
 * it gets no table and is never cleared. Any SQLException during schema work is rethrown as an
 * unchecked exception, and each loop stops at the first table that fails. The Dao getters pass
 * SQLException on to their callers. Callers such as the model classes get this helper with
 * OpenHelperManager.getHelper and release it with releaseHelper.
 */
package uk.co.ixbeza.app.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import uk.co.ixbeza.app.data.db.models.Asset;
import uk.co.ixbeza.app.data.db.models.Collectable;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.db.models.GameInterstitial;
import uk.co.ixbeza.app.data.db.models.GameVideo;
import uk.co.ixbeza.app.data.db.models.ImageAnswer;
import uk.co.ixbeza.app.data.db.models.LicenseeMap;
import uk.co.ixbeza.app.data.db.models.Location;
import uk.co.ixbeza.app.data.db.models.MapRoute;
import uk.co.ixbeza.app.data.db.models.NotificationEntry;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.Prerequisite;
import uk.co.ixbeza.app.data.db.models.ScheduledMessage;
import uk.co.ixbeza.app.data.db.models.SequencedLocation;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.db.models.Task;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.data.db.models.Theme;
import uk.co.ixbeza.app.data.db.models.Tribe;
import uk.co.ixbeza.app.data.db.models.TutorialAsset;
import uk.co.ixbeza.app.data.db.models.TutorialObject;

/**
 * The app's one SQLite database. Every model table is created here; reset() empties them all.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "ixbeza.db";
    /**
     * Raising this number makes Android call onUpgrade on existing installs the next time the
     * database is opened.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Twenty-one model classes. Tables are created, dropped and cleared in this order.
     */
    private static final Class<?>[] TABLES = {
            Asset.class, Collectable.class, Game.class, GameInterstitial.class, GameVideo.class,
            ImageAnswer.class, LicenseeMap.class, Location.class, MapRoute.class, NotificationEntry.class,
            Player.class, Prerequisite.class, ScheduledMessage.class, SequencedLocation.class, Step.class,
            Task.class, TaskGroup.class, Theme.class, Tribe.class, TutorialAsset.class, TutorialObject.class
    };

    public DatabaseHelper(Context context) {
        // A null CursorFactory gives SQLite's default cursors; the file itself is created or
        // opened on first use, not in this constructor.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Android calls this once, when the database file is first created. createTable fails on a
     * table that already exists, so calling it again on an existing schema throws.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Drops every table and builds the schema again. The true flag ignores errors, so a missing
     * table does not stop the loop. Stored data is lost rather than migrated whenever the version
     * rises.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // This runs outside the try, so tables are only recreated after every drop has succeeded;
        // a failed drop throws before this line is reached.
        onCreate(database, connectionSource);
    }

    /**
     * Empties every table, leaving the schema in place.
     */
    public void reset() {
        // Uses the helper's own connection source, so it works on the open database. Rows are
        // deleted but tables stay; if one table fails, the loop stops and later tables keep their
        // rows.
        try {
            for (Class<?> table : TABLES) {
                TableUtils.clearTable(getConnectionSource(), table);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * OrmLite caches the Dao it creates for each class, so repeated calls to these getters return
     * the same Dao rather than building a new one.
     */
    public Dao<Asset, Integer> getAssetDataDao() throws SQLException {
        return getDao(Asset.class);
    }

    public Dao<Collectable, Integer> getCollectableDao() throws SQLException {
        return getDao(Collectable.class);
    }

    public Dao<Game, Integer> getGameDataDao() throws SQLException {
        return getDao(Game.class);
    }

    public Dao<GameInterstitial, Integer> getGameInterstitialDao() throws SQLException {
        return getDao(GameInterstitial.class);
    }

    public Dao<GameVideo, Integer> getGameVideoDataDao() throws SQLException {
        return getDao(GameVideo.class);
    }

    public Dao<ImageAnswer, Integer> getImageAnswerDataDao() throws SQLException {
        return getDao(ImageAnswer.class);
    }

    public Dao<LicenseeMap, Integer> getLicenseeMapDataDao() throws SQLException {
        return getDao(LicenseeMap.class);
    }

    public Dao<Location, Integer> getLocationDataDao() throws SQLException {
        return getDao(Location.class);
    }

    public Dao<MapRoute, Integer> getMapRouteDao() throws SQLException {
        return getDao(MapRoute.class);
    }

    public Dao<NotificationEntry, Integer> getNotificationEntryDataDao() throws SQLException {
        return getDao(NotificationEntry.class);
    }

    public Dao<Player, Integer> getPlayerDataDao() throws SQLException {
        return getDao(Player.class);
    }

    public Dao<Prerequisite, Integer> getPrerequisitesDao() throws SQLException {
        return getDao(Prerequisite.class);
    }

    public Dao<ScheduledMessage, Integer> getScheduledMessageDao() throws SQLException {
        return getDao(ScheduledMessage.class);
    }

    public Dao<SequencedLocation, Integer> getSequencedLocationDao() throws SQLException {
        return getDao(SequencedLocation.class);
    }

    public Dao<Step, Integer> getStepDataDao() throws SQLException {
        return getDao(Step.class);
    }

    public Dao<Task, Integer> getTaskDataDao() throws SQLException {
        return getDao(Task.class);
    }

    public Dao<TaskGroup, Integer> getTaskGroupDataDao() throws SQLException {
        return getDao(TaskGroup.class);
    }

    public Dao<Theme, Integer> getThemeDataDao() throws SQLException {
        return getDao(Theme.class);
    }

    public Dao<Tribe, Integer> getTribeDataDao() throws SQLException {
        return getDao(Tribe.class);
    }

    public Dao<TutorialAsset, Integer> getTutorialAssetDao() throws SQLException {
        return getDao(TutorialAsset.class);
    }
}
