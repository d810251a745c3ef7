// Stand-in for Google Maps' Marker (play-services-maps), which can't run here because the maps SDK only draws
// through the Google Play services app, which no host here has. A pin kept on the stand-in map until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private LatLng position;
    private String title;
    private String snippet;
    private Object tag;

    /** Made by GoogleMap.addMarker, which passes the map's list of markers. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        owner.add(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Nothing is drawn, so there is no window to open. */
    public void showInfoWindow() {
    }

    public void remove() {
        owner.remove(this);
    }
}
