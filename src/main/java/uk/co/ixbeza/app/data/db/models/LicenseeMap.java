/*
 * ORMLite row for one game map, filled from JSON with the server id, name and map image, then
 * linked to its Game and given a locally kept unlocked flag. isGoogleMap splits maps by serverId.
 */
package uk.co.ixbeza.app.data.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A map of the game: the outdoor Google map or an indoor (licensee) map image.
 */
@DatabaseTable(tableName = "licensee_maps")
public class LicenseeMap {

    @DatabaseField(generatedId = true)
    int id;

    /**
     * A boxed Integer, so it is null when the JSON omits id.
     */
    @Expose
    @SerializedName("id")
    @DatabaseField(columnName = "server_id")
    Integer serverId;

    /**
     * Not auto-refreshed, so a row read back holds a Game with only its id set.
     */
    @DatabaseField(columnName = "game_id", foreign = true)
    Game game;

    @Expose
    @SerializedName("name")
    @DatabaseField(columnName = "name")
    String name;

    /**
     * The map image.
     */
    @Expose
    @SerializedName("map")
    @DatabaseField(columnName = "map_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset map;

    @DatabaseField(columnName = "unlocked")
    boolean unlocked;

    public int getId() {
        return id;
    }

    public Integer getServerId() {
        return serverId;
    }

    /**
     * Setting null or 0 makes isGoogleMap return true.
     */
    public void setServerId(Integer serverId) {
        this.serverId = serverId;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Asset getMap() {
        return map;
    }

    public void setMap(Asset map) {
        this.map = map;
    }

    public boolean getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    /**
     * The outdoor map (server id 0) is drawn by Google Maps; the others are images.
     */
    public boolean isGoogleMap() {
        // The null test must come first: comparing a null Integer with 0 unboxes it and throws
        // NullPointerException. Example: null or 0 gives true, 5 gives false.
        return serverId == null || serverId == 0;
    }

}
