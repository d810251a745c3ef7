/*
 * Serves a team both as a row of the teams table through ORMLite and as server JSON through the
 * fields named with @SerializedName. Some fields have only a database column, such as local, the
 * access token, the redraw flag, the realtime token and the tribe link. Others have only a JSON
 * name: tribeId, start time, language, the authentication values, the starting task group and the
 * points increment. The long constructor rebuilds a player from raw query columns. equals and
 * hashCode rest on the local row id, so a player only equals another copy after it has been
 * stored.
 */
package uk.co.ixbeza.app.data.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A team (player device) in the game; the local one is the current player. Table teams: raw SQL
 * reads its columns by name.
 */
@DatabaseTable(tableName = "teams")
public class Player {

    /**
     * ORMLite needs a no-argument constructor to build rows. Declaring the long constructor
     * removes the implicit one, so this one has to stay.
     */
    public Player() {
    }

    /**
     * A player read back from a raw query of the teams table.
     */
    public Player(int id, String name, int points, boolean local, String latitude, String longitude,
                  String lastLocatedAt, String accessToken, boolean manager, Integer serverId, String s3Key,
                  boolean admin, boolean active, boolean requiresRedraw, String rejoinPin,
                  String realtimeAuthTokenString, String tribeId, String deviceBattery) {
        // This is the local row id that equals and hashCode compare, so two players built from the
        // same row are equal.
        this.id = id;
        this.name = name;
        this.points = points;
        this.local = local;
        this.latitude = latitude;
        this.longitude = longitude;
        this.lastLocatedAt = lastLocatedAt;
        this.accessToken = accessToken;
        this.manager = manager;
        this.serverId = serverId;
        this.s3Key = s3Key;
        this.admin = admin;
        this.active = active;
        this.requiresRedraw = requiresRedraw;
        this.rejoinPin = rejoinPin;
        this.realtimeAuthTokenString = realtimeAuthTokenString;
        // Only the tribeId string is filled from the query. The tribe foreign field is left null,
        // and captain and the JSON-only fields stay at their defaults.
        this.tribeId = tribeId;
        this.deviceBattery = deviceBattery;
    }

    // transient: the queues' JSON (plain Gson) carries only the server's "id"
    @DatabaseField(generatedId = true, columnName = "_id")
    transient int id;

    @Expose
    @SerializedName("id")
    @DatabaseField(columnName = "server_id")
    Integer serverId;

    @Expose
    @SerializedName("name")
    @DatabaseField(columnName = "name")
    String name;

    @Expose
    @SerializedName("points")
    @DatabaseField(columnName = "points")
    int points;

    @DatabaseField(columnName = "local")
    boolean local;

    @Expose
    @SerializedName("latitude")
    @DatabaseField(columnName = "latitude")
    String latitude;

    @Expose
    @SerializedName("longitude")
    @DatabaseField(columnName = "longitude")
    String longitude;

    /**
     * The column name is camel case, unlike the snake case of the other columns, so raw SQL on the
     * teams table must use lastLocatedAt.
     */
    @Expose
    @SerializedName("last_located_at")
    @DatabaseField(columnName = "lastLocatedAt")
    String lastLocatedAt;

    /**
     * Stored with no JSON name, unlike authToken further down, which has a JSON name and no
     * column.
     */
    @DatabaseField(columnName = "access_token")
    String accessToken;

    @Expose
    @SerializedName("manager")
    @DatabaseField(columnName = "manager")
    boolean manager;

    @Expose
    @SerializedName("s3_key")
    @DatabaseField(columnName = "s3_key")
    String s3Key;

    @Expose
    @SerializedName("admin")
    @DatabaseField(columnName = "admin")
    boolean admin;

    @Expose
    @SerializedName("active")
    @DatabaseField(columnName = "active")
    boolean active;

    @DatabaseField(columnName = "requires_redraw")
    boolean requiresRedraw;

    @Expose
    @SerializedName("rejoin_pin")
    @DatabaseField(columnName = "rejoin_pin")
    String rejoinPin;

    @DatabaseField(columnName = "realtime_auth_token_string")
    String realtimeAuthTokenString;

    /**
     * Stored as the tribe's row id in tribe_id. The JSON key tribe_id goes to the tribeId string,
     * not to this field, so this link is set with setTribe or by ORMLite on read.
     */
    @DatabaseField(columnName = "tribe_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Tribe tribe;

    /**
     * Join and stream form of the tribe: its code, its server id or "c" (a captain without a tribe).
     */
    @Expose
    @SerializedName("tribe_id")
    String tribeId;

    @Expose
    @SerializedName("device_battery")
    @DatabaseField(columnName = "device_battery")
    String deviceBattery;

    @Expose
    @SerializedName("captain")
    @DatabaseField(columnName = "captain")
    boolean captain;

    /**
     * Has a JSON name but no column, as do the five fields after it, so its value is not kept when
     * the player is read back from the database.
     */
    @Expose
    @SerializedName("start_time")
    String startTime;

    @Expose
    @SerializedName("language")
    String language;

    @Expose
    @SerializedName("authentication_identifier")
    String authenticationIdentifier;

    @Expose
    @SerializedName("auth_token")
    String authToken;

    @Expose
    @SerializedName("starting_task_group_id")
    String startingTaskGroupId;

    /**
     * Sent in a GM points action: points to add (negative to remove).
     */
    @Expose
    @SerializedName("increment_points_by")
    Integer incrementPointsBy;

    public int getId() {
        return id;
    }

    public Integer getServerId() {
        return serverId;
    }

    public void setServerId(Integer serverId) {
        this.serverId = serverId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLastLocatedAt() {
        return lastLocatedAt;
    }

    public void setLastLocatedAt(String lastLocatedAt) {
        this.lastLocatedAt = lastLocatedAt;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isManager() {
        return manager;
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    public String getS3Key() {
        return s3Key;
    }

    public void setS3Key(String s3Key) {
        this.s3Key = s3Key;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isRequiresRedraw() {
        return requiresRedraw;
    }

    public void setRequiresRedraw(boolean requiresRedraw) {
        this.requiresRedraw = requiresRedraw;
    }

    public String getRejoinPin() {
        return rejoinPin;
    }

    public void setRejoinPin(String rejoinPin) {
        this.rejoinPin = rejoinPin;
    }

    public Tribe getTribe() {
        return tribe;
    }

    public void setTribe(Tribe tribe) {
        this.tribe = tribe;
    }

    public String getTribeId() {
        return tribeId;
    }

    public void setTribeId(String tribeId) {
        this.tribeId = tribeId;
    }

    public String getDeviceBattery() {
        return deviceBattery;
    }

    public boolean isCaptain() {
        return captain;
    }

    public void setCaptain(boolean captain) {
        this.captain = captain;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setAuthenticationIdentifier(String authenticationIdentifier) {
        this.authenticationIdentifier = authenticationIdentifier;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setStartingTaskGroupId(String startingTaskGroupId) {
        this.startingTaskGroupId = startingTaskGroupId;
    }

    public Integer getIncrementPointsBy() {
        return incrementPointsBy;
    }

    public void setIncrementPointsBy(Integer incrementPointsBy) {
        this.incrementPointsBy = incrementPointsBy;
    }

    /**
     * Changes only the in-memory total, which is saved when the player is next written. A null
     * argument throws NullPointerException when unboxed. Example: 40 points plus -15 gives 25.
     */
    public void addPoints(Integer points) {
        this.points += points;
    }

    /**
     * Two stored players are equal when they are the same row (same local id).
     */
    @Override
    public boolean equals(Object o) {
        // The same object is equal to itself even before storage, while id is still 0.
        if (this == o) return true;
        if (!(o instanceof Player)) return false;
        // An unsaved player (id 0) equals no other object. Two stored players with the same id are
        // equal whatever their other fields hold, such as two reads of row 7 taken before and
        // after a points change.
        return id != 0 && id == ((Player) o).id;
    }

    @Override
    public int hashCode() {
        // Agrees with equals, since equal players share one id. The hash changes when insertion
        // assigns the id, so store a player before using it in a hash-based set or as a map key.
        return id;
    }

}
