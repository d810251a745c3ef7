package uk.co.ixbeza.app.data.db.models;

import android.graphics.PointF;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * A place: outdoor (latitude/longitude, with a geofence radius) or on an indoor map (pixels).
 */
@DatabaseTable(tableName = "locations")
public class Location implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    int id;

    @Expose
    @SerializedName("id")
    @DatabaseField(columnName = "server_id")
    int serverId;

    @Expose
    @SerializedName("latitude")
    @DatabaseField(columnName = "latitude")
    String latitude;

    @Expose
    @SerializedName("longitude")
    @DatabaseField(columnName = "longitude")
    String longitude;

    /**
     * Server id of the indoor (licensee) map; null for an outdoor location.
     */
    @Expose
    @SerializedName("licensee_map_id")
    @DatabaseField(columnName = "licensee_map_id")
    Integer licenseeMapId;

    /**
     * Position on the indoor map image, in image pixels.
     */
    @Expose
    @SerializedName("pixel_x")
    @DatabaseField(columnName = "pixel_x")
    Double pixelX;

    @Expose
    @SerializedName("pixel_y")
    @DatabaseField(columnName = "pixel_y")
    Double pixelY;

    /**
     * Geofence radius in metres.
     */
    @Expose
    @SerializedName("activation_range")
    @DatabaseField(columnName = "activation_range")
    float activationRange;

    public int getId() {
        return id;
    }

    public int getServerId() {
        return serverId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public Integer getLicenseeMapId() {
        return licenseeMapId;
    }

    public Double getPixelX() {
        return pixelX;
    }

    public Double getPixelY() {
        return pixelY;
    }

    public float getActivationRange() {
        return activationRange;
    }

    /**
     * Whether a tap at positionToDetect (image pixels) falls on this location's pin. The pin is
     * pinWidth x pinHeight screen pixels at the given zoom (screen pixels per image pixel); a
     * standard pin stands on its point, a custom pin is centred on it.
     */
    public boolean doesIntesectWith(PointF positionToDetect, int pinWidth, int pinHeight, int imageHeight, int imageWidth,
                                    int windowHeight, int windowWidth, float currentZoom, boolean pinIsCustom) {
        float width = pinWidth / currentZoom;
        float height = pinHeight / currentZoom;
        float x = pixelX.floatValue();
        float y = pixelY.floatValue();
        float top = pinIsCustom ? y - height / 2 : y - height;
        float bottom = pinIsCustom ? y + height / 2 : y;
        return positionToDetect.x >= x - width / 2 && positionToDetect.x <= x + width / 2
                && positionToDetect.y >= top && positionToDetect.y <= bottom;
    }

}
