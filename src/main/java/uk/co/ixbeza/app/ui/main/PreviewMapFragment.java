/*
 * Shows a read-only preview of a game map, either as a Google map in a child SupportMapFragment or
 * as an image-based CustomMap drawn from a cached file. The map to show is read from the hosting
 * PreviewActivity after the view is created, and setMap picks which of the two views is visible.
 * For Google maps, gameMapFragmentInit configures the map once it is ready and then places pins
 * and task-group markers through the base class, framing the camera on the location markers. A
 * toggle switches between hybrid and normal map types.
 */
package uk.co.ixbeza.app.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.io.File;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.LicenseeMap;
import uk.co.ixbeza.app.ui.custom.CustomMap;
import uk.co.ixbeza.app.ui.join.PreviewActivity;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.StringTranslator;

public class PreviewMapFragment extends BaseMapFragment {
    private SupportMapFragment supportMapFragment;
    private GoogleMap googleMap;
    private LicenseeMap licenseeMap;

    private FragmentManager mFragmentManager;
    ToggleButton mapTypeToggle;
    CustomMap customMap;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentManager = getFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_map, container, false);

        // The map fragment is kept across view recreation and only created the first time.
        if (supportMapFragment == null) {
            supportMapFragment = SupportMapFragment.newInstance();
        }
        getChildFragmentManager().beginTransaction().replace(R.id.googleMapViewPMFragment, supportMapFragment).commit();

        mapTypeToggle = (ToggleButton) view.findViewById(R.id.mapTypeToggle);

        customMap = view.findViewById(R.id.custom_map);

        mapTypeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // The map is fetched again on each tap, and the type follows the toggle's checked
                // state at that moment.
                supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        if (((ToggleButton) view).isChecked()) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        } else {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }
                    }
                });
            }
        });

        return view;
    }

    /**
     * Needs onCreateView to have run, since it uses customMap, mapTypeToggle and the child map
     * fragment. The Google branch leaves the toggle's visibility unchanged, while the image branch
     * hides it.
     */
    public void setMap(LicenseeMap licenseeMap){
        this.licenseeMap = licenseeMap;
        if(licenseeMap.isGoogleMap()){
            getChildFragmentManager().beginTransaction().show(supportMapFragment).commit();
            customMap.setVisibility(View.GONE);
        } else {
            getChildFragmentManager().beginTransaction().hide(supportMapFragment).commit();
            customMap.setVisibility(View.VISIBLE);
            mapTypeToggle.setVisibility(View.GONE);
            customMap.setShowAll(true);
            customMap.invalidate();
            customMap.setCurrentMap(licenseeMap);

            // The image is loaded from the cache location for "game/" plus the map's S3 key.
            File file = new File(FileUtils.sdCacheFile(getActivity(), "game/" + licenseeMap.getMap().getS3Key()).getPath());
            customMap.setImage(ImageSource.uri(file.getPath()));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Activity activity = getActivity();

        // Posting to the toggle view defers this until after the current message, when the views
        // from onCreateView are in place.
        mapTypeToggle.post(new Runnable() {
            @Override
            public void run() {
                // Casting the host means this fragment only works inside PreviewActivity.
                setMap(((PreviewActivity)requireActivity()).mapToSet);
                // Only Google maps need the async setup; image maps are complete after setMap.
                if(licenseeMap != null && licenseeMap.isGoogleMap())
                    gameMapFragmentInit();
                Toast.makeText(activity, StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.preview_notice, "preview_notice", (Object[]) null), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void gameMapFragmentInit() {

        // Skips setup when the fragment is no longer attached, because the callback needs the host
        // activity and resources.
        if (!isAdded() || isDetached())
            return;

        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                // Checked again because the map arrives asynchronously and the fragment may have
                // been detached in the meantime.
                if (!isAdded() || getActivity() == null)
                    return;
                googleMap = map;
                final UiSettings mapUiSettings = googleMap.getUiSettings();
                mapUiSettings.setCompassEnabled(false);
                mapUiSettings.setRotateGesturesEnabled(true);
                mapUiSettings.setMyLocationButtonEnabled(false);
                mapUiSettings.setZoomControlsEnabled(false);
                mapUiSettings.setMapToolbarEnabled(false);
                float scale = getResources().getDisplayMetrics().density;
                // Converts 65dp of bottom padding to pixels with rounding; at density 2.0 this
                // gives 130.5, which becomes 130.
                googleMap.setPadding(0, 0, 0, (int) (65 * scale + 0.5f));
                googleMap.setIndoorEnabled(false);
                if (mGameManager.getCurrentGame().isHybridEnabled()) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    // Keeps the toggle's checked state matching the hybrid type set just above.
                    mapTypeToggle.setChecked(true);
                }

                setupPins();

                updateTaskGroupMarkers(googleMap, ((PreviewActivity)getActivity()).isGamesMaster());
                // LatLngBounds.Builder.build throws when no point was included, so the camera move
                // is skipped if there are no markers.
                if (!locationMarkersHash.isEmpty()) {
                    final LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (Marker marker : locationMarkersHash.values()) {
                        builder.include(marker.getPosition());
                    }
                    LatLngBounds bounds = builder.build();
                    // Fits all location markers with 25px of padding at the edges.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 25);
                    googleMap.animateCamera(cameraUpdate);
                }
            }
        });
    }


}
