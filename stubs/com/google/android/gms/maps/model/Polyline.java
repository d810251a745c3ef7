// Stand-in for Google Maps' Polyline (play-services-maps), which can't run here because the maps SDK only draws
// through the Google Play services app, which no host here has. A line kept on the stand-in map until removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private List<LatLng> points;

    /** Made by GoogleMap.addPolyline, which passes the map's list of lines. */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
        this.points = new ArrayList<>(options.points);
        owner.add(this);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        owner.remove(this);
    }
}
