/*
 * Turns each location broadcast into an update of the current player. It checks the action and
 * that a result is present, takes the most recent location, and stores it in GameManager as the
 * previous best location. It then writes the latitude, longitude and fix time onto the Player and
 * queues a ClientResponse carrying that player. Nothing happens when there is no location or no
 * current player.
 */
package uk.co.ixbeza.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;

import java.util.Date;

import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.network.models.ClientResponse;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.utils.CommonUtils;

/**
 * Target of the fused location updates. Each update becomes the player's position and is queued for
 * the server (postPlayerLocation).
 */
public class LocationUpdatesReceiver extends BroadcastReceiver {
    public static final String ACTION_PROCESS_UPDATES =
            "com.google.android.gms.location.sample.backgroundlocationupdates.action.PROCESS_UPDATES";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_PROCESS_UPDATES.equals(intent.getAction()) || !LocationResult.hasResult(intent)) {
            return;
        }
        Location location = LocationResult.extractResult(intent).getLastLocation();
        GameManager gameManager = GameManager.getInstance(context);
        Player player = gameManager.getCurrentPlayer();
        if (location == null || player == null) {
            return;
        }
        gameManager.setPreviousBestLocation(location);
        player.setLatitude(String.valueOf(location.getLatitude()));
        player.setLongitude(String.valueOf(location.getLongitude()));
        // Uses the fix's own time rather than the time of receipt, so a batch delivered late still
        // reports when each location was measured.
        player.setLastLocatedAt(CommonUtils.dateToString(new Date(location.getTime())));

        ClientResponse response = new ClientResponse();
        response.setPlayer(player);
        gameManager.queueResponse(response);
    }
}
