package uk.co.ixbeza.app.data.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.utils.CommonUtils;

/**
 * A route through the game's locations, chosen by the team; routes may be given per day.
 */
@DatabaseTable(tableName = "map_routes")
public class MapRoute implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    int id;

    @Expose
    @SerializedName("id")
    @DatabaseField(columnName = "server_id")
    Integer serverId;

    @Expose
    @SerializedName("name")
    @DatabaseField(columnName = "name")
    public String name;

    @Expose
    @SerializedName("description_text")
    @DatabaseField(columnName = "description_text")
    String descriptionText = "";

    /**
     * The day of the game (1 is the start day) the route is for; null for every day.
     */
    @Expose
    @SerializedName("day")
    @DatabaseField(columnName = "day")
    Integer day;

    @Expose
    @SerializedName("kml_asset")
    @DatabaseField(columnName = "kml_asset_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset kmlAsset;

    @Expose
    @SerializedName("map_route_locations")
    @DatabaseField(columnName = "map_route_locations", dataType = DataType.SERIALIZABLE)
    ArrayList<MapRouteLocation> mapRouteLocations = new ArrayList<>();

    public int getId() {
        return id;
    }

    public Integer getServerId() {
        return serverId;
    }

    public String getName() {
        return name;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public Integer getDay() {
        return day;
    }

    public Asset getKmlAsset() {
        return kmlAsset;
    }

    public ArrayList<MapRouteLocation> getMapRouteLocations() {
        return mapRouteLocations;
    }

    /**
     * Whether the route is for today's day of the game.
     */
    public boolean isActive(GameManager gameManager) {
        if (day == null) {
            return true;
        }
        long start = CommonUtils.stringToDate(gameManager.getCurrentGame().getStart()).getTime();
        long today = (System.currentTimeMillis() - start) / (1000 * 60 * 60 * 24) + 1;
        return day == Math.max(1, today);
    }

    /**
     * The name the route selector sorts by: the day, then the name.
     */
    public String descriptiveName() {
        return (day == null ? "" : String.format(Locale.ENGLISH, "%03d ", day)) + name;
    }

}
