package uk.co.ixbeza.app.data;

import uk.co.ixbeza.app.data.db.models.Location;

/**
 * A location paired with its distance from the player, for sorting by nearness.
 */
public class LocationDistance {

    private final Location location;
    private final double distance;

    public LocationDistance(Location location, double distance) {
        this.location = location;
        this.distance = distance;
    }

    public Location getLocation() {
        return location;
    }

    public double getDistance() {
        return distance;
    }
}
