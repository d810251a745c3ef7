package uk.co.ixbeza.app.data.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import java.io.Serializable;

/**
 * A location along a map route; kept inside its route.
 */
public class MapRouteLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Also the order of the location along the route.
     */
    @Expose
    @SerializedName("id")
    @DatabaseField(columnName = "server_id")
    int serverId;

    @Expose
    @SerializedName("location")
    Location location;

    /**
     * False for a waypoint that only shapes the directions.
     */
    @Expose
    @SerializedName("on_route")
    boolean onRoute;

    public int getServerId() {
        return serverId;
    }

    public Location getLocation() {
        return location;
    }

    public boolean getOnRoute() {
        return onRoute;
    }

}
