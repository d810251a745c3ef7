// Stand-in for Google Maps' BitmapDescriptorFactory (play-services-maps), which can't run here because the maps SDK
// only draws through the Google Play services app, which no host here has. Wraps a marker image.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
