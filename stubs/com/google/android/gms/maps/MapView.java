// Stand-in for Google Maps' MapView (play-services-maps), which can't run here because the maps SDK only draws
// through the Google Play services app, which no host here has. A plain FrameLayout that holds one stand-in
// GoogleMap and hands it over at once.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new GoogleMap(context.getApplicationContext());
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }
}
