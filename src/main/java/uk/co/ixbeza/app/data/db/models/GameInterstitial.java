/*
 * Maps server JSON for one interstitial card onto an ORMLite row and chooses the card to show.
 * Dismissal is recorded locally with setDismissedAt, and calculateActiveInterstitial returns the
 * lowest-id row whose dismissed_at is still null, so saving a dismissed card makes the next one
 * active.
 */
package uk.co.ixbeza.app.data.db.models;

import android.content.Context;
import android.text.TextUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.sql.SQLException;
import uk.co.ixbeza.app.data.db.DatabaseHelper;

/**
 * A card shown over the map with news from the organiser, until the player dismisses it.
 */
@DatabaseTable(tableName = "game_interstitials")
public class GameInterstitial {

    /**
     * Set by the database on insert and used as the sort key for the active card; serverId holds
     * the JSON "id".
     */
    @DatabaseField(generatedId = true)
    int id;

    @Expose
    @SerializedName("id")
    @DatabaseField(columnName = "server_id")
    int serverId;

    @Expose
    @SerializedName("title")
    @DatabaseField(columnName = "title")
    String title;

    @Expose
    @SerializedName("content")
    @DatabaseField(columnName = "content")
    String content;

    @Expose
    @SerializedName("action_url")
    @DatabaseField(columnName = "action_url")
    String actionUrl;

    /**
     * Reading a row also loads the linked Asset, following nested foreign fields up to three
     * levels.
     */
    @Expose
    @SerializedName("asset")
    @DatabaseField(columnName = "asset_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset asset;

    /**
     * When the player closed it, in milliseconds since the epoch; null while open.
     */
    @DatabaseField(columnName = "dismissed_at")
    Long dismissedAt;

    public int getId() {
        return id;
    }

    public int getServerId() {
        return serverId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public Asset getAsset() {
        return asset;
    }

    /**
     * Takes a primitive, so it can mark a card closed but can never set dismissedAt back to null.
     */
    public void setDismissedAt(long dismissedAt) {
        this.dismissedAt = dismissedAt;
    }

    public boolean hasTextContent() {
        // isEmpty treats null and "" alike, so a card with title null and content "Hi" gives true.
        return !TextUtils.isEmpty(title) || !TextUtils.isEmpty(content);
    }

    /**
     * The first interstitial the player has not dismissed yet, or null.
     */
    public static GameInterstitial calculateActiveInterstitial(Context context) {
        try {
            return OpenHelperManager.getHelper(context, DatabaseHelper.class).getGameInterstitialDao().queryBuilder()
                    .orderBy("id", true).where().isNull("dismissed_at").queryForFirst();
        } catch (SQLException e) {
            // A failed query is treated as having no active card.
            return null;
        } finally {
            // Runs on every path, so each getHelper call above is matched in OpenHelperManager's
            // use count.
            OpenHelperManager.releaseHelper();
        }
    }

}
