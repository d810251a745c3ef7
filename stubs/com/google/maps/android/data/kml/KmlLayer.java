// Stand-in for android-maps-utils' KmlLayer, which can't run here because it draws on the Google Maps SDK, which
// only works through the Google Play services app (no host here has it; the map is the stand-in in
// com.google.android.gms.maps). Reads the KML's coordinates: lines and rings become polylines, points markers.
package com.google.maps.android.data.kml;

import android.content.Context;
import android.util.Xml;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class KmlLayer {
    private final GoogleMap map;
    private final List<List<LatLng>> lines = new ArrayList<>();
    private final List<LatLng> points = new ArrayList<>();
    private final List<Polyline> drawnLines = new ArrayList<>();
    private final List<Marker> drawnMarkers = new ArrayList<>();

    public KmlLayer(GoogleMap map, InputStream stream, Context context) throws XmlPullParserException, IOException {
        if (stream == null) {
            throw new IllegalArgumentException("KML InputStream cannot be null");
        }
        this.map = map;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, null);
            String geometry = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("Point") || name.equals("LineString") || name.equals("LinearRing")) {
                    geometry = name;
                } else if (name.equals("coordinates")) {
                    List<LatLng> coords = new ArrayList<>();
                    for (String tuple : parser.nextText().trim().split("\\s+")) {
                        String[] parts = tuple.split(",");
                        if (parts.length >= 2) {
                            coords.add(new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[0])));
                        }
                    }
                    if ("Point".equals(geometry)) {
                        points.addAll(coords);
                    } else {
                        lines.add(coords);
                    }
                }
            }
        } finally {
            stream.close();
        }
    }

    public void addLayerToMap() {
        for (List<LatLng> line : lines) {
            drawnLines.add(map.addPolyline(new PolylineOptions().addAll(line)));
        }
        for (LatLng point : points) {
            drawnMarkers.add(map.addMarker(new MarkerOptions().position(point)));
        }
    }

    public void removeLayerFromMap() {
        for (Polyline line : drawnLines) {
            line.remove();
        }
        for (Marker marker : drawnMarkers) {
            marker.remove();
        }
        drawnLines.clear();
        drawnMarkers.clear();
    }
}
