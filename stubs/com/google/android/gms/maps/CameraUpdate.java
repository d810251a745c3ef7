// Stand-in for Google Maps' CameraUpdate (play-services-maps), which can't run here because the maps SDK only draws
// through the Google Play services app, which no host here has. A camera move, applied by the stand-in map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move {
        CameraPosition apply(CameraPosition from);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
