// Stand-in for Google Maps' PolylineOptions (play-services-maps), which can't run here because the maps SDK only
// draws through the Google Play services app, which no host here has. The points of a line (nothing is drawn, so width and colour are not kept).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng p : points) {
            this.points.add(p);
        }
        return this;
    }
}
