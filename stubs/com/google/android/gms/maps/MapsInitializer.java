// Stand-in for Google Maps' MapsInitializer (play-services-maps), which can't run here because the maps SDK only
// draws through the Google Play services app, which no host here has. Nothing to set up for the stand-in map.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Returns 0, Play services' SUCCESS code. */
    public static int initialize(Context context) {
        return 0;
    }
}
