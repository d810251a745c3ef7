// Stand-in for Google Maps' SupportMapFragment (play-services-maps), which can't run here because the maps SDK only
// draws through the Google Play services app, which no host here has. A real Fragment with an empty view that
// holds one stand-in GoogleMap and hands it over at once.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap(null);

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        map.context = context.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }
}
