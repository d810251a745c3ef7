/*
 * Ties one location of a sequenced game to the device's progress on it. The server's data (map id,
 * location, pin and image assets, visibility criteria) arrive through Gson. The game, the task
 * group and the locked, active, completed and deleted flags have no @SerializedName and are kept
 * for the device. The location, the assets and the task group are foreign rows that ORMLite loads
 * along with the entry, but the game link is not auto-refreshed.
 */
package uk.co.ixbeza.app.data.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A place in a sequenced game: reaching it opens the next sequenced task group.
 */
@DatabaseTable(tableName = "sequenced_locations")
public class SequencedLocation {

    @DatabaseField(generatedId = true)
    int id;

    @Expose
    @SerializedName("id")
    @DatabaseField(columnName = "server_id")
    int serverId;

    /**
     * Without foreignAutoRefresh, a location read back from the table has a Game that holds only
     * its id. Refresh it through its DAO before reading any other field.
     */
    @DatabaseField(columnName = "game_id", foreign = true)
    Game game;

    @Expose
    @SerializedName("map_id")
    @DatabaseField(columnName = "map_id")
    Integer mapId;

    /**
     * Loaded with the entry, down to three levels, so getLocation gives the full Location with its
     * pixel or latitude and longitude position.
     */
    @Expose
    @SerializedName("location")
    @DatabaseField(columnName = "location_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Location location;

    /**
     * The sequenced group this location was given when the team reached it.
     */
    @DatabaseField(columnName = "task_group_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    TaskGroup taskGroup;

    @Expose
    @SerializedName("custom_pin")
    @DatabaseField(columnName = "custom_pin_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset customPin;

    @Expose
    @SerializedName("asset")
    @DatabaseField(columnName = "asset_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset asset;

    @Expose
    @SerializedName("ir_asset")
    @DatabaseField(columnName = "ir_asset_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset irAsset;

    /**
     * These four flags have no JSON name and start false on a new object.
     */
    @DatabaseField(columnName = "locked")
    boolean locked;

    @DatabaseField(columnName = "active")
    boolean active;

    @DatabaseField(columnName = "completed")
    boolean completed;

    @DatabaseField(columnName = "deleted")
    boolean deleted;

    /**
     * Boxed with a false default, which stays when the key is missing. An explicit JSON null
     * replaces it, so getVisibilityCriteriaIR may return null.
     */
    @Expose
    @SerializedName("visibility_criteria_ir")
    @DatabaseField(columnName = "visibility_criteria_ir")
    Boolean visibilityCriteriaIr = false;

    @Expose
    @SerializedName("visibility_type")
    @DatabaseField(columnName = "visibility_type")
    String visibilityType;

    /**
     * Nullable. isCriteriaUnlock only tests whether this value or the points value is present.
     */
    @Expose
    @SerializedName("visibility_criteria_minutes")
    @DatabaseField(columnName = "visibility_criteria_minutes")
    Integer visibilityCriteriaMinutes;

    @Expose
    @SerializedName("visibility_criteria_points")
    @DatabaseField(columnName = "visibility_criteria_points")
    Integer visibilityCriteriaPoints;

    public int getId() {
        return id;
    }

    public int getServerId() {
        return serverId;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public Integer getMapId() {
        return mapId;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public TaskGroup getTaskGroup() {
        return taskGroup;
    }

    public void setTaskGroup(TaskGroup taskGroup) {
        this.taskGroup = taskGroup;
    }

    public Asset getCustomPin() {
        return customPin;
    }

    public void setCustomPin(Asset customPin) {
        this.customPin = customPin;
    }

    public Asset getAsset() {
        return asset;
    }

    public Asset getIrAsset() {
        return irAsset;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * There is no setter for completed, so it changes only through ORMLite or direct field access
     * within the package.
     */
    public boolean getCompleted() {
        return completed;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getVisibilityCriteriaIR() {
        return visibilityCriteriaIr;
    }

    public String getVisibilityType() {
        return visibilityType;
    }

    public Integer getVisibilityCriteriaMinutes() {
        return visibilityCriteriaMinutes;
    }

    public Integer getVisibilityCriteriaPoints() {
        return visibilityCriteriaPoints;
    }

    /**
     * True when the location opens on a condition (time or points) and so starts inactive.
     */
    public boolean isCriteriaUnlock() {
        // Presence alone decides the result: a minutes value of 0 still counts, and visibilityType
        // and visibilityCriteriaIr play no part. Example: minutes null and points 50 gives true;
        // both null gives false.
        return visibilityCriteriaMinutes != null || visibilityCriteriaPoints != null;
    }

}
