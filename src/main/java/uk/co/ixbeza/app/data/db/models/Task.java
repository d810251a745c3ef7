/*
 * Maps one task both from server JSON through Gson, where only @Expose fields are read, and to the
 * tasks table through ORMLite. Steps arrive in the JSON list and, once stored, come back as a lazy
 * foreign collection; getSteps picks whichever is present and getMaximumPoints sums over it. Live
 * play reads the current realtime task to tell whether a player is the host. The collectable
 * methods look up the still-locked collectables whose server ids the task lists, then unlock them.
 */
package uk.co.ixbeza.app.data.db.models;

import android.content.Context;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.ArrayList;
import java.util.List;
import uk.co.ixbeza.app.data.network.models.RealtimeTask;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.RealtimeSessionManager;

/**
 * A task: a series of steps inside a task group.
 */
@DatabaseTable(tableName = "tasks")
public class Task {

    /**
     * Local row key generated by ORMLite on insert; it is separate from serverId, which carries
     * the JSON id.
     */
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

    @Expose
    @SerializedName("code")
    @DatabaseField(columnName = "code")
    String code;

    /**
     * Filled only by Gson; it has no column, so a task read back from the database has this null
     * and its steps come from stepRows.
     */
    @Expose
    @SerializedName("steps")
    List<Step> steps;

    /**
     * Lazy: ORMLite fills it on query and reads rows from the database when iterated, in step id
     * order; a task built from JSON has it null.
     */
    @ForeignCollectionField(eager = false, orderColumnName = "id")
    ForeignCollection<Step> stepRows;

    /**
     * ORMLite loads the group's fields along with the task, following auto-refreshed foreign
     * fields up to three levels deep.
     */
    @DatabaseField(columnName = "task_group_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    TaskGroup taskGroup;

    @DatabaseField(columnName = "position")
    int position;

    @Expose
    @SerializedName("difficulty")
    @DatabaseField(columnName = "difficulty")
    DIFFICULTY difficulty;

    /**
     * Stored as one Java-serialized value in a single column rather than as rows.
     */
    @Expose
    @SerializedName("category_list")
    @DatabaseField(columnName = "category_list", dataType = DataType.SERIALIZABLE)
    ArrayList<String> categoryList;

    @Expose
    @SerializedName("live_gameplay")
    @DatabaseField(columnName = "live_gameplay")
    boolean liveGameplay;

    /**
     * In a live task only the host answers; the others follow.
     */
    @Expose
    @SerializedName("host_driven")
    @DatabaseField(columnName = "host_driven")
    boolean hostDriven;

    /**
     * In a captains game, players other than the captain may answer too.
     */
    @Expose
    @SerializedName("allow_player_answers")
    @DatabaseField(columnName = "allow_player_answers")
    boolean allowPlayerAnswers;

    @Expose
    @SerializedName("permanent")
    @DatabaseField(columnName = "permanent")
    boolean permanent;

    @Expose
    @SerializedName("shareable")
    @DatabaseField(columnName = "shareable")
    boolean shareable;

    @DatabaseField(columnName = "shared")
    boolean shared;

    @DatabaseField(columnName = "share_received")
    boolean shareReceived;

    /**
     * Server ids of the collectables completing this task awards.
     */
    @Expose
    @SerializedName("collectable_ids")
    @DatabaseField(columnName = "collectable_ids", dataType = DataType.SERIALIZABLE)
    ArrayList<Integer> collectableIds = new ArrayList<>();

    public int getId() {
        return id;
    }

    public int getServerId() {
        return serverId;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public List<Step> getSerialisedSteps() {
        return steps;
    }

    public TaskGroup getTaskGroup() {
        return taskGroup;
    }

    public void setTaskGroup(TaskGroup taskGroup) {
        this.taskGroup = taskGroup;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public DIFFICULTY getDifficulty() {
        return difficulty;
    }

    public ArrayList<String> getCategoryList() {
        return categoryList;
    }

    public boolean getLiveGameplay() {
        return liveGameplay;
    }

    public boolean isHostDriven() {
        return hostDriven;
    }

    public boolean isAllowPlayerAnswers() {
        return allowPlayerAnswers;
    }

    public boolean isPermanent() {
        return permanent;
    }

    public boolean isShareable() {
        return shareable;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public boolean isShareReceived() {
        return shareReceived;
    }

    public void setShareReceived(boolean shareReceived) {
        this.shareReceived = shareReceived;
    }

    /**
     * The stored steps in order; before the task is stored, the ones read from JSON.
     */
    public List<Step> getSteps() {
        // Copying walks the lazy collection once and hands callers a plain list rather than the
        // database-backed collection.
        return stepRows != null ? new ArrayList<>(stepRows) : steps;
    }

    public int getMaximumPoints() {
        // Either source must be present for the loop; a task with three steps worth 10, 5 and 0
        // gives 15.
        int maximum = 0;
        for (Step step : getSteps()) {
            maximum += step.getMaximumPoints();
        }
        return maximum;
    }

    /**
     * Whether the player hosts the live session of this task.
     */
    public boolean isHost(Player player, RealtimeSessionManager realtimeSessionManager) {
        RealtimeTask realtimeTask = realtimeSessionManager.getCurrentRealtimeTask();
        // False when no live session is running or the player has no server id; the null check
        // comes before equals so a missing id never throws.
        return realtimeTask != null && player.getServerId() != null
                && player.getServerId().equals(realtimeTask.getHostPlayerID());
    }

    /**
     * The collectables this task awards that the player has not unlocked yet.
     */
    public ArrayList<Collectable> lockedCollectablesToAward(Context context) {
        return Collectable.getLockedCollectablesByServerIds(context, collectableIds);
    }

    /**
     * Unlocks every collectable this task awards (the server already knows, so nothing is sent).
     */
    public void unlockCollectables(Context context) {
        for (Collectable collectable : lockedCollectablesToAward(context)) {
            // Each locked collectable is unlocked through the shared GameManager instance; ones
            // already unlocked are not in the list, so they are skipped.
            collectable.unlockByCreatingResponse(context, GameManager.getInstance(context), false);
        }
    }

    public enum DIFFICULTY {
        /**
         * The lowercase names are the JSON values Gson maps onto these constants, so a new level
         * needs both a constant and its serialized name.
         */
        @SerializedName("easy")
        EASY,
        @SerializedName("medium")
        MEDIUM,
        @SerializedName("hard")
        HARD
    }

}
