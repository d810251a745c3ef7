// Stand-in for Google Maps' BitmapDescriptor (play-services-maps), which can't run here because the maps SDK only
// draws through the Google Play services app, which no host here has. Holds the marker image it was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
