/*
 * Holds one task group as read from server JSON by Gson, where only @Expose fields are read, and
 * as stored in the task_groups table by ORMLite. Its tasks come from three sources in priority
 * order: a list given through setTasks, the lazy stored rows ordered by position, then the JSON
 * list. Unlock rules sit in plain fields: visibilityType names a scan, passcode or collectables
 * gate, while the visibility_criteria fields, tested together by isCriteriaUnlock, mark groups
 * that open on a condition. Local play state such as locked, active, complete and the stored point
 * total has no @Expose, so only app code changes it. Identity for equals and hashCode is the local
 * row id.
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
import uk.co.ixbeza.app.managers.GameManager;

/**
 * A task group: a hotspot on a map (or a group without a location) holding tasks. It opens by
 * location, image scan, passcode, collectables or a criterion.
 */
@DatabaseTable(tableName = "task_groups")
public class TaskGroup {

    /**
     * Local key generated on insert and the sole basis of equals and hashCode; setId lets code
     * assign it directly.
     */
    @DatabaseField(generatedId = true)
    int id;

    @Expose
    @SerializedName("id")
    @DatabaseField(columnName = "server_id")
    int serverId;

    /**
     * Foreign without auto-refresh, so a loaded group carries a Game holding only its id until
     * refreshed; JSON never sets it, setGame does.
     */
    @DatabaseField(columnName = "game_id", foreign = true)
    Game game;

    @Expose
    @SerializedName("name")
    @DatabaseField(columnName = "name")
    String name;

    /**
     * Server order; the ordering of taskRows uses each Task's own position column, not this one.
     */
    @Expose
    @SerializedName("position")
    @DatabaseField(columnName = "position")
    int position;

    /**
     * "Start", "Finish" or null.
     */
    @Expose
    @SerializedName("event_type")
    @DatabaseField(columnName = "event_type")
    String eventType;

    /**
     * A start group the organiser chose as the starting hotspot.
     */
    @Expose
    @SerializedName("elected")
    @DatabaseField(columnName = "elected")
    boolean elected;

    @Expose
    @SerializedName("sequenced")
    @DatabaseField(columnName = "sequenced")
    boolean sequenced;

    /**
     * Server ids of the maps showing this group; 0 matches any map.
     */
    @Expose
    @SerializedName("map_ids")
    @DatabaseField(columnName = "map_ids", dataType = DataType.SERIALIZABLE)
    ArrayList<Integer> mapIds;

    /**
     * Server ids of the tribes the group is for; empty for all.
     */
    @Expose
    @SerializedName("tribes")
    @DatabaseField(columnName = "tribes", dataType = DataType.SERIALIZABLE)
    ArrayList<Integer> tribes = new ArrayList<>();

    /**
     * JSON-only list with no column; maximumPointsCalculation reads this field directly, so it
     * needs the group as parsed from JSON.
     */
    @Expose
    @SerializedName("tasks")
    List<Task> tasks;

    /**
     * Lazy foreign collection over the tasks table, ordered by each task's position column; a
     * group built from JSON has it null.
     */
    @ForeignCollectionField(eager = false, orderColumnName = "position")
    ForeignCollection<Task> taskRows;

    @DatabaseField(columnName = "locked")
    boolean locked;

    @DatabaseField(columnName = "active")
    boolean active;

    /**
     * Boxed and initialised to false, so getComplete on a freshly built group returns false rather
     * than null; setComplete always stores a non-null value.
     */
    @DatabaseField(columnName = "complete")
    Boolean complete = false;

    /**
     * Boxed with no default, so it stays null until setActivatedByGM is called; only the setter is
     * offered here.
     */
    @DatabaseField(columnName = "activated_by_gm")
    Boolean activatedByGM;

    /**
     * Stored total returned by getMaximumPoints and never recomputed here;
     * maximumPointsCalculation gives a figure that can be stored through setMaximumPoints.
     */
    @DatabaseField(columnName = "maximum_points")
    int maximumPoints;

    /**
     * "Image Recognition", "Passcode", "Collectables" or null.
     */
    @Expose
    @SerializedName("visibility_type")
    @DatabaseField(columnName = "visibility_type")
    String visibilityType;

    /**
     * Not among the conditions isCriteriaUnlock tests, so a scan-only group does not count as
     * opening on a criterion.
     */
    @Expose
    @SerializedName("visibility_criteria_ir")
    @DatabaseField(columnName = "visibility_criteria_ir")
    Boolean visibilityCriteriaIr = false;

    /**
     * Opened only when a GM activates it.
     */
    @Expose
    @SerializedName("visibility_criteria_manual")
    @DatabaseField(columnName = "visibility_criteria_manual")
    boolean visibilityCriteriaManual;

    /**
     * Opens when this many minutes of play remain.
     */
    @Expose
    @SerializedName("visibility_criteria_minutes")
    @DatabaseField(columnName = "visibility_criteria_minutes")
    Integer visibilityCriteriaMinutes;

    /**
     * A null here and in the other boxed criteria means the criterion is not set; any non-null
     * value, even 0, makes isCriteriaUnlock true.
     */
    @Expose
    @SerializedName("visibility_criteria_points")
    @DatabaseField(columnName = "visibility_criteria_points")
    Integer visibilityCriteriaPoints;

    @Expose
    @SerializedName("visibility_criteria_tribe_points")
    @DatabaseField(columnName = "visibility_criteria_tribe_points")
    Integer visibilityCriteriaTribePoints;

    @Expose
    @SerializedName("visibility_criteria_after_n_task_groups")
    @DatabaseField(columnName = "visibility_criteria_after_n_task_groups")
    Integer visibilityCriteriaAfterNTaskGroups;

    /**
     * Boxed, so JSON can leave it null; isCriteriaUnlock uses Boolean.TRUE.equals, which treats
     * null and false alike.
     */
    @Expose
    @SerializedName("visibility_criteria_end_of_game")
    @DatabaseField(columnName = "visibility_criteria_end_of_game")
    Boolean visibilityCriteriaEndOfGame;

    /**
     * Also left out of isCriteriaUnlock: an expiry time alone does not make that method return
     * true.
     */
    @Expose
    @SerializedName("expiration_criteria_minutes")
    @DatabaseField(columnName = "expiration_criteria_minutes")
    Integer expirationCriteriaMinutes;

    @Expose
    @SerializedName("exclude_from_visibility_criteria_counts")
    @DatabaseField(columnName = "exclude_from_visibility_criteria_counts")
    boolean excludeFromVisibilityCriteriaCounts;

    /**
     * Read through getters only; nothing in this class compares an entered passcode with this
     * value.
     */
    @Expose
    @SerializedName("visibility_passcode_value")
    @DatabaseField(columnName = "visibility_passcode_value")
    String visibilityPasscodeValue;

    @Expose
    @SerializedName("visibility_passcode_supporting_text")
    @DatabaseField(columnName = "visibility_passcode_supporting_text")
    String visibilityPasscodeSupportingText;

    /**
     * The team picks one of the tasks rather than playing them all.
     */
    @Expose
    @SerializedName("choice_of_questions")
    @DatabaseField(columnName = "choice_of_questions")
    boolean choiceOfQuestions;

    /**
     * Both read from JSON and stored as a foreign row, loaded with the group through auto-refresh.
     */
    @Expose
    @SerializedName("location")
    @DatabaseField(columnName = "location_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Location location;

    /**
     * Foreign without auto-refresh and never read from JSON; only setSequencedLocation sets it,
     * and loading fills just its id.
     */
    @DatabaseField(columnName = "sequenced_location_id", foreign = true)
    SequencedLocation sequencedLocation;

    /**
     * The three Asset fields each point to their own row and are loaded with the group through
     * auto-refresh, up to three levels deep.
     */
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

    @Expose
    @SerializedName("ir_text")
    @DatabaseField(columnName = "ir_text")
    String irText;

    @Expose
    @SerializedName("ir_package_file")
    @DatabaseField(columnName = "ir_package_file")
    String irPackageFile;

    @Expose
    @SerializedName("prerequisite")
    @DatabaseField(columnName = "prerequisite_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Prerequisite prerequisite;

    @Expose
    @SerializedName("informational_action_url")
    @DatabaseField(columnName = "informational_action_url")
    String informationalActionUrl;

    @Expose
    @SerializedName("informational_description_text")
    @DatabaseField(columnName = "informational_description_text")
    String informationalDescriptionText;

    /**
     * Java-serialized into one column, which needs Asset to be Serializable; each Asset is kept
     * inside that value rather than as a linked row.
     */
    @Expose
    @SerializedName("informational_images")
    @DatabaseField(columnName = "informational_images", dataType = DataType.SERIALIZABLE)
    ArrayList<Asset> informationalImages = new ArrayList<>();

    /**
     * Server ids of the collectables completing this group awards.
     */
    @Expose
    @SerializedName("collectable_ids")
    @DatabaseField(columnName = "collectable_ids", dataType = DataType.SERIALIZABLE)
    ArrayList<Integer> collectableIds = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public void setName(String name) {
        this.name = name;
    }

    public int getPosition() {
        return position;
    }

    public String getEventType() {
        return eventType;
    }

    public boolean isElected() {
        return elected;
    }

    public void setElected(boolean elected) {
        this.elected = elected;
    }

    public boolean isSequenced() {
        return sequenced;
    }

    public ArrayList<Integer> getMapIdArray() {
        return mapIds;
    }

    public ArrayList<Integer> getTribes() {
        return tribes;
    }

    public List<Task> getSerialisedTasks() {
        return tasks;
    }

    public boolean isLocked() {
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

    public Boolean getComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public void setActivatedByGM(Boolean activatedByGM) {
        this.activatedByGM = activatedByGM;
    }

    public int getMaximumPoints() {
        return maximumPoints;
    }

    public void setMaximumPoints(int maximumPoints) {
        this.maximumPoints = maximumPoints;
    }

    public String getVisibilityType() {
        return visibilityType;
    }

    public Boolean getVisibilityCriteriaIR() {
        return visibilityCriteriaIr;
    }

    public boolean getVisibilityCriteriaManual() {
        return visibilityCriteriaManual;
    }

    public Integer getVisibilityCriteriaMinutes() {
        return visibilityCriteriaMinutes;
    }

    public Boolean isVisibilityCriteriaEndOfGame() {
        return visibilityCriteriaEndOfGame;
    }

    public Integer getExpirationCriteriaMinutes() {
        return expirationCriteriaMinutes;
    }

    public boolean getExcludeFromVisibilityCriteriaCounts() {
        return excludeFromVisibilityCriteriaCounts;
    }

    public String getVisibilityPasscodeValue() {
        return visibilityPasscodeValue;
    }

    public String getVisibilityPasscodeSupportingText() {
        return visibilityPasscodeSupportingText;
    }

    public boolean getChoiceOfQuestions() {
        return choiceOfQuestions;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setSequencedLocation(SequencedLocation sequencedLocation) {
        this.sequencedLocation = sequencedLocation;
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

    public String getIrText() {
        return irText;
    }

    public String getIrPackageFile() {
        return irPackageFile;
    }

    public Prerequisite getPrerequisite() {
        return prerequisite;
    }

    public void setPrerequisite(Prerequisite prerequisite) {
        this.prerequisite = prerequisite;
    }

    public String getInformationalActionUrl() {
        return informationalActionUrl;
    }

    public String getInformationalDescriptionText() {
        return informationalDescriptionText;
    }

    public ArrayList<Asset> getInformationalImages() {
        return informationalImages;
    }

    /**
     * Tasks given in place of stored ones (the "shared with me" group is never stored).
     */
    private List<Task> taskList;

    /**
     * The stored tasks in order; before the group is stored, the ones read from JSON.
     */
    public List<Task> getTasks() {
        // A list from setTasks wins over everything, even stored rows; passing null to setTasks
        // falls back to the stored or JSON tasks.
        if (taskList != null) return taskList;
        // The copy iterates the lazy collection once and returns a plain list.
        return taskRows != null ? new ArrayList<>(taskRows) : tasks;
    }

    public void setTasks(List<Task> tasks) {
        this.taskList = tasks;
    }

    public boolean hasMultipleMaps() {
        // Null or a single id counts as one map; for example ids [3, 7] give true and [3] gives
        // false.
        return mapIds != null && mapIds.size() > 1;
    }

    /**
     * True when the group opens on a condition (GM, time, points, groups done, end of game) and so
     * starts inactive.
     */
    public boolean isCriteriaUnlock() {
        // Example: a group with only visibilityCriteriaMinutes = 30 returns true; one with only
        // visibilityType "Passcode" returns false, since visibilityType and the passcode fields
        // are not read here.
        return visibilityCriteriaManual || visibilityCriteriaMinutes != null || visibilityCriteriaPoints != null
                || visibilityCriteriaTribePoints != null || visibilityCriteriaAfterNTaskGroups != null
                || Boolean.TRUE.equals(visibilityCriteriaEndOfGame);
    }

    /**
     * The most a team can score in the group, over the tasks read from JSON.
     */
    public int maximumPointsCalculation() {
        int maximum = 0;
        // Needs the JSON list: it reads the field rather than getTasks, so stored rows and
        // setTasks lists are not counted; an empty list gives 0.
        for (Task task : tasks) {
            // With a choice only one task is played, so the best task sets the maximum: tasks
            // worth 10, 20 and 5 give 20 here and 35 without a choice.
            if (choiceOfQuestions) {
                maximum = Math.max(maximum, task.getMaximumPoints());
            } else {
                maximum += task.getMaximumPoints();
            }
        }
        return maximum;
    }

    /**
     * Two groups are equal when they are the same stored row.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TaskGroup)) return false;
        // Matches only on local id, so any two groups not yet stored, both with id 0, compare
        // equal; hashCode returns the same id to keep the two consistent.
        return id == ((TaskGroup) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        // Leaves out tasks and foreign fields, so printing never reads the lazy task rows.
        return "TaskGroup{id=" + id + ", serverId=" + serverId + ", name=" + name + "}";
    }

    /**
     * The collectables this group awards that the player has not unlocked yet.
     */
    public ArrayList<Collectable> lockedCollectablesToAward(Context context) {
        // Same lookup as in Task, keyed by this group's own collectable server ids rather than
        // those of its tasks.
        return Collectable.getLockedCollectablesByServerIds(context, collectableIds);
    }

    /**
     * Unlocks every collectable this group awards (the server already knows, so nothing is sent).
     */
    public void unlockCollectables(Context context) {
        for (Collectable collectable : lockedCollectablesToAward(context)) {
            // Ids already unlocked are absent from the list, so each pass unlocks only what is
            // still locked, through the shared GameManager instance.
            collectable.unlockByCreatingResponse(context, GameManager.getInstance(context), false);
        }
    }

}
