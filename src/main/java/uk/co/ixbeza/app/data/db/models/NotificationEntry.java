/*
 * Maps one row of the notifications table through ORMLite, with getters and setters for most
 * columns. No field carries a Gson annotation. The player, step and task group an entry refers to
 * are stored as foreign-key ids and loaded with the entry, each up to three levels deep, while the
 * list of game users is kept as one serialized column.
 */
package uk.co.ixbeza.app.data.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.ArrayList;

/**
 * An entry of the game's message and activity list.
 */
@DatabaseTable(tableName = "notifications")
public class NotificationEntry {

    /**
     * Local key that ORMLite assigns on insert; an entry not yet created keeps 0 here and in
     * getId.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    int id;

    @DatabaseField(columnName = "verb")
    String verb;

    @DatabaseField(columnName = "message")
    String message;

    @DatabaseField(columnName = "marked")
    boolean marked;

    /**
     * Held as text rather than as a date column, so any SQL ordering on it compares strings, not
     * instants.
     */
    @DatabaseField(columnName = "time")
    String time;

    /**
     * Written through setLocal and saved with the row; this class has no getter for it.
     */
    @DatabaseField(columnName = "local")
    boolean local;

    /**
     * The stream event's activity unique id.
     */
    @DatabaseField(columnName = "serverUniqueId")
    String serverUniqueId;

    /**
     * Only the player's row id is written to actor_id. On read, foreignAutoRefresh loads the whole
     * player, and that player's own foreign fields, down to three levels.
     */
    @DatabaseField(columnName = "actor_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Player actor;

    /**
     * Loaded the same way as actor, so the step's task and assets come with the entry within the
     * three-level limit.
     */
    @DatabaseField(columnName = "step_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Step step;

    @DatabaseField(columnName = "step_shared")
    boolean stepShared;

    /**
     * Boxed, so null (nothing set) is kept apart from a score of 0.
     */
    @DatabaseField(columnName = "points_won")
    Integer pointsWon;

    @DatabaseField(columnName = "s3_key")
    String s3Key;

    /**
     * Loaded with the entry like actor and step; null when setTaskGroup was never called.
     */
    @DatabaseField(columnName = "task_group_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    TaskGroup taskGroup;

    /**
     * Server ids of the players an activation is for, or "all".
     */
    @DatabaseField(columnName = "game_users", dataType = DataType.SERIALIZABLE)
    ArrayList<String> gameUsers;

    @DatabaseField(columnName = "game_name")
    String gameName;

    public int getId() {
        return id;
    }

    public String getVerb() {
        return verb;
    }

    public void setVerb(String verb) {
        this.verb = verb;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean getMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setServerUniqueId(String serverUniqueId) {
        this.serverUniqueId = serverUniqueId;
    }

    public Player getActor() {
        return actor;
    }

    public void setActor(Player actor) {
        this.actor = actor;
    }

    public Step getStep() {
        return step;
    }

    public void setStep(Step step) {
        this.step = step;
    }

    public void setStepShared(boolean stepShared) {
        this.stepShared = stepShared;
    }

    public Integer getPointsWon() {
        return pointsWon;
    }

    public void setPointsWon(Integer pointsWon) {
        this.pointsWon = pointsWon;
    }

    public String getS3Key() {
        return s3Key;
    }

    public void setS3Key(String s3Key) {
        this.s3Key = s3Key;
    }

    public TaskGroup getTaskGroup() {
        return taskGroup;
    }

    public void setTaskGroup(TaskGroup taskGroup) {
        this.taskGroup = taskGroup;
    }

    /**
     * Returns the stored list itself, so changes made to it alter this entry and are written with
     * its next update.
     */
    public ArrayList<String> getGameUsers() {
        return gameUsers;
    }

    /**
     * Keeps the caller's list rather than a copy. ORMLite writes it with Java serialization, so
     * its contents must stay serializable.
     */
    public void setGameUsers(ArrayList<String> gameUsers) {
        this.gameUsers = gameUsers;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

}
