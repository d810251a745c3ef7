/*
 * Write-only request body for joining a game: the game's id, the player as a nested object, and
 * details of the device and app version. Gson serialises the whole Player under "player", so the
 * exposed fields of Player decide that part of the JSON. The ids and version are all Strings, and
 * nothing here checks or fills them.
 */
package uk.co.ixbeza.app.data.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import uk.co.ixbeza.app.data.db.models.Player;

public class RequestGameJoin {

    /**
     * The game's server id.
     */
    @Expose
    @SerializedName("id")
    String id;

    /**
     * Held by reference, so changes made to the Player after setPlayer and before serialisation
     * are sent too.
     */
    @Expose
    @SerializedName("player")
    Player player;

    @Expose
    @SerializedName("device_identifier")
    String deviceIdentifier;

    @Expose
    @SerializedName("starting_hotspot_id")
    String startingHotspotId;

    @Expose
    @SerializedName("android_app_version")
    String androidAppVersion;

    @Expose
    @SerializedName("device_details")
    String deviceDetails;

    public void setId(String id) {
        this.id = id;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public void setStartingHotspotId(String startingHotspotId) {
        this.startingHotspotId = startingHotspotId;
    }

    public void setAndroidAppVersion(String androidAppVersion) {
        this.androidAppVersion = androidAppVersion;
    }

    public void setDeviceDetails(String deviceDetails) {
        this.deviceDetails = deviceDetails;
    }
}
