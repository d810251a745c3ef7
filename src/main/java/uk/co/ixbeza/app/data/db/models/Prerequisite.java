/*
 * Describes what gates a task group: the server ids of the collectables it requires and, for each
 * of the locked, unlocked and incorrect states, an asset, a title and a description. It also holds
 * an optional number of unlock attempts and a flag about hiding them. It is built from server JSON
 * by Gson and kept in the prerequisites table by ORMLite, with the three assets stored as foreign
 * rows that load with it. getCollectables turns the stored ids into Collectable objects by handing
 * them to Collectable.getCollectablesByServerIds on each call.
 */
package uk.co.ixbeza.app.data.db.models;

import android.content.Context;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.ArrayList;

/**
 * The collectables a task group needs before it opens, and what the unlock screen shows.
 */
@DatabaseTable(tableName = "prerequisites")
public class Prerequisite {

    /**
     * Local key from ORMLite. No server id is kept, so this is the only key a stored prerequisite
     * has.
     */
    @DatabaseField(generatedId = true)
    int id;

    /**
     * Server ids of the collectables needed.
     */
    @Expose
    @SerializedName("collectable_ids")
    @DatabaseField(columnName = "collectable_ids", dataType = DataType.SERIALIZABLE)
    ArrayList<Integer> collectableIds = new ArrayList<>();

    /**
     * Each of the three assets is its own foreign column holding an asset row id.
     * foreignAutoRefresh loads them with the prerequisite, up to three levels down.
     */
    @Expose
    @SerializedName("locked_asset")
    @DatabaseField(columnName = "locked_asset_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset lockedAsset;

    @Expose
    @SerializedName("unlocked_asset")
    @DatabaseField(columnName = "unlocked_asset_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset unlockedAsset;

    @Expose
    @SerializedName("incorrect_asset")
    @DatabaseField(columnName = "incorrect_asset_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset incorrectAsset;

    @Expose
    @SerializedName("locked_title")
    @DatabaseField(columnName = "locked_title")
    String lockedTitle;

    @Expose
    @SerializedName("locked_description")
    @DatabaseField(columnName = "locked_description")
    String lockedDescription;

    @Expose
    @SerializedName("unlocked_title")
    @DatabaseField(columnName = "unlocked_title")
    String unlockedTitle;

    @Expose
    @SerializedName("unlocked_description")
    @DatabaseField(columnName = "unlocked_description")
    String unlockedDescription;

    @Expose
    @SerializedName("incorrect_title")
    @DatabaseField(columnName = "incorrect_title")
    String incorrectTitle;

    @Expose
    @SerializedName("incorrect_description")
    @DatabaseField(columnName = "incorrect_description")
    String incorrectDescription;

    /**
     * Boxed, so a value absent from the JSON stays null rather than 0. Callers of the getter must
     * check for null before using it as a count.
     */
    @Expose
    @SerializedName("number_of_unlock_attempts")
    @DatabaseField(columnName = "number_of_unlock_attempts")
    Integer numberOfUnlockAttempts;

    /**
     * Boxed like the attempt count. isHideUnlockAttempts returns it as a Boolean, so testing it
     * directly in a condition throws NullPointerException when it is null.
     */
    @Expose
    @SerializedName("hide_unlock_attempts")
    @DatabaseField(columnName = "hide_unlock_attempts")
    Boolean hideUnlockAttempts;

    public int getId() {
        return id;
    }

    public Asset getLockedAsset() {
        return lockedAsset;
    }

    /**
     * Only the three assets have setters, so code can swap in stored Asset rows while the texts,
     * ids and attempt values stay as read.
     */
    public void setLockedAsset(Asset lockedAsset) {
        this.lockedAsset = lockedAsset;
    }

    public Asset getUnlockedAsset() {
        return unlockedAsset;
    }

    public void setUnlockedAsset(Asset unlockedAsset) {
        this.unlockedAsset = unlockedAsset;
    }

    public Asset getIncorrectAsset() {
        return incorrectAsset;
    }

    public void setIncorrectAsset(Asset incorrectAsset) {
        this.incorrectAsset = incorrectAsset;
    }

    public String getLockedTitle() {
        return lockedTitle;
    }

    public String getLockedDescription() {
        return lockedDescription;
    }

    public String getUnlockedTitle() {
        return unlockedTitle;
    }

    public String getUnlockedDescription() {
        return unlockedDescription;
    }

    public String getIncorrectTitle() {
        return incorrectTitle;
    }

    public String getIncorrectDescription() {
        return incorrectDescription;
    }

    public Integer getNumberOfUnlockAttempts() {
        return numberOfUnlockAttempts;
    }

    public Boolean isHideUnlockAttempts() {
        return hideUnlockAttempts;
    }

    /**
     * Builds the list afresh on every call from the stored ids. When the JSON had no
     * collectable_ids key, Gson keeps the initial empty list, so an empty list rather than null is
     * passed.
     */
    public ArrayList<Collectable> getCollectables(Context context) {
        return Collectable.getCollectablesByServerIds(context, collectableIds);
    }

}
