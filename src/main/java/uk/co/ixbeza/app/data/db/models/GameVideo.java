/*
 * ORMLite row for a video, filled from JSON with the server id, name, linked Asset and activated
 * flag. completed has no Gson annotations and changes only through setCompleted, separately from
 * the server fields.
 */
package uk.co.ixbeza.app.data.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A video a GM can play to the teams.
 */
@DatabaseTable(tableName = "game_videos")
public class GameVideo {

    @DatabaseField(generatedId = true)
    int id;

    @Expose
    @SerializedName("id")
    @DatabaseField(columnName = "server_id")
    int serverId;

    @Expose
    @SerializedName("name")
    @DatabaseField(columnName = "name")
    String name;

    /**
     * Reading a row also loads the linked Asset, up to three nested levels.
     */
    @Expose
    @SerializedName("asset")
    @DatabaseField(columnName = "asset_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset asset;

    @Expose
    @SerializedName("activated")
    @DatabaseField(columnName = "activated")
    boolean activated;

    @DatabaseField(columnName = "completed")
    boolean completed;

    public int getId() {
        return id;
    }

    public int getServerId() {
        return serverId;
    }

    public String getName() {
        return name;
    }

    public Asset getAsset() {
        return asset;
    }

    /**
     * Replaces the value read from JSON in memory; the table changes only when the row is saved
     * through its DAO.
     */
    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

}
