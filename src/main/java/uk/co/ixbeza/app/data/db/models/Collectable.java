/*
 * Stores collectables for each game and reads them back by server id. Each lookup opens the shared
 * DatabaseHelper with OpenHelperManager and releases it in finally, so every getHelper is paired
 * with a releaseHelper, even on error. Unlocking takes two steps: the row is updated locally, and
 * then, if requested, an unlock response carrying the server id is queued on GameManager for
 * sending.
 */
package uk.co.ixbeza.app.data.db.models;

import android.content.Context;
import android.util.Log;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import uk.co.ixbeza.app.data.db.DatabaseHelper;
import uk.co.ixbeza.app.data.network.models.ClientResponse;
import uk.co.ixbeza.app.managers.GameManager;

/**
 * An item the team collects by completing steps, tasks or groups; some groups need items to open.
 */
@DatabaseTable(tableName = "collectables")
public class Collectable {

    /**
     * Local key assigned by the database on insert; serverId holds the server's id, which the
     * lookups below use.
     */
    @DatabaseField(generatedId = true)
    int id;

    @Expose
    @SerializedName("id")
    @DatabaseField(columnName = "server_id")
    int serverId;

    /**
     * Foreign without auto-refresh, so in a loaded collectable the game has only its id filled in.
     */
    @DatabaseField(columnName = "game_id", foreign = true)
    Game game;

    @Expose
    @SerializedName("name")
    @DatabaseField(columnName = "name")
    String name = "";

    /**
     * Local state, not read from JSON; it starts false.
     */
    @DatabaseField(columnName = "unlocked")
    boolean unlocked;

    @Expose
    @SerializedName("unlocked_title")
    @DatabaseField(columnName = "unlocked_title")
    String unlockedTitle = "";

    @Expose
    @SerializedName("unlocked_description")
    @DatabaseField(columnName = "unlocked_description")
    String unlockedDescription = "";

    @Expose
    @SerializedName("hint")
    @DatabaseField(columnName = "hint")
    String hint = "";

    /**
     * Auto-refresh loads the asset row together with the collectable, up to three levels of
     * nesting.
     */
    @Expose
    @SerializedName("locked_asset")
    @DatabaseField(columnName = "locked_asset_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset lockedAsset;

    @Expose
    @SerializedName("unlocked_asset")
    @DatabaseField(columnName = "unlocked_asset_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset unlockedAsset;

    public int getId() {
        return id;
    }

    public int getServerId() {
        return serverId;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public String getName() {
        return name;
    }

    public boolean getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public String getUnlockedTitle() {
        return unlockedTitle;
    }

    public String getUnlockedDescription() {
        return unlockedDescription;
    }

    public String getHint() {
        return hint;
    }

    public Asset getLockedAsset() {
        return lockedAsset;
    }

    public void setLockedAsset(Asset lockedAsset) {
        this.lockedAsset = lockedAsset;
    }

    public Asset getUnlockedAsset() {
        return unlockedAsset;
    }

    public void setUnlockedAsset(Asset unlockedAsset) {
        this.unlockedAsset = unlockedAsset;
    }

    /**
     * Returns the first matching row. It returns null when no row matches or when the query
     * throws, because the SQLException is swallowed.
     */
    public static Collectable getCollectableByServerId(Context context, int serverId) {
        try {
            return OpenHelperManager.getHelper(context, DatabaseHelper.class).getCollectableDao().queryBuilder()
                    .where().eq("server_id", serverId).queryForFirst();
        } catch (SQLException e) {
            return null;
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /** The collectables of these server ids that are still locked: what a step, task or group awards. */
    static ArrayList<Collectable> getLockedCollectablesByServerIds(Context context, List<Integer> serverIds) {
        ArrayList<Collectable> locked = new ArrayList<>();
        // Filters the ordered result of getCollectablesByServerIds, so order is kept. Example: ids
        // [4, 7, 9], where 7 is unlocked and 9 is unknown, give [4].
        for (Collectable collectable : getCollectablesByServerIds(context, serverIds)) {
            if (!collectable.getUnlocked()) {
                locked.add(collectable);
            }
        }
        return locked;
    }

    /**
     * The stored collectables with these server ids, in the same order; unknown ids are skipped.
     */
    static ArrayList<Collectable> getCollectablesByServerIds(Context context, List<Integer> serverIds) {
        ArrayList<Collectable> collectables = new ArrayList<>();
        // A null id list gives an empty result. Each id runs its own query, and an id listed twice
        // adds its collectable twice.
        if (serverIds != null) {
            for (Integer serverId : serverIds) {
                Collectable collectable = getCollectableByServerId(context, serverId);
                if (collectable != null) {
                    collectables.add(collectable);
                }
            }
        }
        return collectables;
    }

    /**
     * The player earned it here: unlock it and tell the server.
     */
    public void unlock(Context context) {
        unlockByCreatingResponse(context, GameManager.getInstance(context), true);
    }

    /**
     * Unlocks and stores it; with createResponse the unlock is queued for the server too.
     */
    public void unlockByCreatingResponse(Context context, GameManager gameManager, boolean createResponse) {
        // Set before saving, so the object in memory reads as unlocked even if the update below
        // fails.
        unlocked = true;
        try {
            // update() matches rows on the generated id, so this object must have been loaded from
            // the database with its id filled in; otherwise no stored row is changed.
            OpenHelperManager.getHelper(context, DatabaseHelper.class).getCollectableDao().update(this);
        } catch (SQLException e) {
            Log.e("Collectable", "Could not save unlocked collectable " + serverId, e);
        } finally {
            OpenHelperManager.releaseHelper();
        }
        // unlock() passes true; with false the unlock is only stored locally. The response is
        // queued even if the save above failed.
        if (createResponse) {
            ClientResponse response = new ClientResponse();
            response.getUnlock().setCollectableId(serverId);
            gameManager.queueResponse(response);
        }
    }

}
