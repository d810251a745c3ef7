/*
 * Exercises the map screens under Robolectric: the outdoor hotspot pins on the Google map, a tap
 * opening a hotspot card, and another team's pin arriving over the stream. It also covers
 * switching the map screen to an unlocked image map and the preview screen for a Google map (id 0)
 * and for an image map (id 501). Each test starts the host and joins through
 * MainMenuActivityTest.joinWithLocation before touching the UI. The helpers googleMap and titles
 * find the GoogleMap inside a fragment and list its marker titles in the map's own order, so the
 * assertions depend on that order.
 */
package uk.co.ixbeza.app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static uk.co.ixbeza.app.Journeys.texts;
import static uk.co.ixbeza.app.Journeys.waitUntil;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.services.QueueDriver;
import uk.co.ixbeza.app.ui.join.PreviewActivity;

/** Job 9: the game map (Google map stand-in) with the hotspot pins, the licensee image map and the map preview. */
@RunWith(RobolectricTestRunner.class)
public class GameMapFragmentTest {

    @Test
    public void mapShowsTheHotspotsAndTheOtherTeams() throws Exception {
        AppHost.start();
        MainMenuActivity main = MainMenuActivityTest.joinWithLocation();
        GameMapFragment mapFragment = (GameMapFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
        GoogleMap map = googleMap(mapFragment);
        // The active hotspots with an outdoor location have a pin there.
        assertEquals("[Start point, Old oak, Finish line]", titles(map).toString());
        // Index 1 is "Old oak" because getMarkers keeps the order that the titles assertion above
        // checks.
        Marker oak = map.getMarkers().get(1);
        // The tolerance of 1e-9 means the pin must sit at the hotspot's stored coordinates, not
        // just near them.
        assertEquals(51.5081, oak.getPosition().latitude, 1e-9);
        assertEquals(-0.164, oak.getPosition().longitude, 1e-9);

        // A tap opens the hotspot's card (routes are on).
        map.clickMarker(oak);
        // Runs the marker click's queued work so that the card is in the view tree before its text
        // is read.
        ShadowLooper.idleMainLooper();
        String card = texts(mapFragment.getView());
        assertTrue(card, card.contains("Old oak"));

        // Another team with a position on the server gets a team pin once the stream brings it.
        String token = Journeys.joinTeam("Blue team", "2").token;
        // The location is posted directly to the server with the second team's token; the map
        // learns of it only when runStream delivers the update, hence the polling waitUntil below.
        Journeys.post("/api/location", "{\"auth_token\":\"" + token
                + "\",\"player\":{\"latitude\":\"51.5075\",\"longitude\":\"-0.1650\"}}");
        QueueDriver.runStream();
        waitUntil(() -> titles(map).contains("Blue team"), "no team pin: " + titles(map));
    }

    @Test
    public void unlockedImageMapReplacesTheGoogleMap() throws Exception {
        Context context = AppHost.start();
        MainMenuActivity main = MainMenuActivityTest.joinWithLocation();
        GameMapFragment mapFragment = (GameMapFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_MAP_FRAGMENT");
        // The park map is unlocked by an unlock step; the switcher then lists it.
        GameManager.getInstance(context).unlockMapByServerId(501);
        mapFragment.updateUnlockedMapsList();
        RecyclerView switcher = mapFragment.getView().findViewById(R.id.mapCycleRv);
        waitUntil(() -> switcher.getAdapter().getItemCount() == 2, "the park map is not listed");
        mapFragment.getView().findViewById(R.id.mapCycleToggle).performClick();
        // Without a layout pass, findViewHolderForAdapterPosition returns null and the click below
        // would throw.
        switcher.measure(0, 0);
        switcher.layout(0, 0, 1000, 1000);
        switcher.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cycleMapWrapper).performClick();
        ShadowLooper.idleMainLooper();

        // The image-map fragment must both have been asked to load 501 and hold a current map
        // whose server id is 501.
        LicenseeMapFragment park = (LicenseeMapFragment) main.getSupportFragmentManager().findFragmentByTag("LICENSEE_MAP");
        assertEquals(501, park.mapIdToLoad);
        assertTrue(park.isVisible());
        assertEquals(Integer.valueOf(501), park.currentMap.getServerId());
        // The Google-only controls go.
        assertEquals(View.GONE, mapFragment.getView().findViewById(R.id.mapTypeToggle).getVisibility());
        assertEquals(View.GONE, mapFragment.getView().findViewById(R.id.btnGoToMyLocation).getVisibility());
    }

    @Test
    public void previewShowsTheChosenMap() throws Exception {
        AppHost.start();
        MainMenuActivityTest.joinWithLocation();
        // Map id 0 selects the Google map, so the preview shows the same three pins and warns in a
        // toast that progress is not saved.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class).putExtra("mapIdToLoad", 0)).setup().get();
        ShadowLooper.idleMainLooper();
        PreviewMapFragment fragment = (PreviewMapFragment) preview.getSupportFragmentManager().findFragmentById(R.id.preview_map_fragment);
        GoogleMap map = googleMap(fragment);
        assertEquals("[Start point, Old oak, Finish line]", titles(map).toString());
        assertEquals("Preview: progress is not saved.", ShadowToast.getTextOfLatestToast());
        preview.findViewById(R.id.doneButton).performClick();
        assertTrue(preview.isFinishing());

        // An image map hides the Google map and its type toggle.
        preview = Robolectric.buildActivity(PreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class).putExtra("mapIdToLoad", 501)).setup().get();
        ShadowLooper.idleMainLooper();
        fragment = (PreviewMapFragment) preview.getSupportFragmentManager().findFragmentById(R.id.preview_map_fragment);
        assertEquals(View.VISIBLE, fragment.customMap.getVisibility());
        assertEquals(View.GONE, fragment.mapTypeToggle.getVisibility());
        assertTrue(fragment.getChildFragmentManager().findFragmentById(R.id.googleMapViewPMFragment).isHidden());
    }

    /**
     * The one-element array holds the map handed to each SupportMapFragment's getMapAsync
     * callback. The result is null if no child is a SupportMapFragment or if no callback has run
     * by the time the loop ends. With several such children, the last callback to run wins.
     */
    static GoogleMap googleMap(androidx.fragment.app.Fragment fragment) {
        GoogleMap[] map = new GoogleMap[1];
        for (androidx.fragment.app.Fragment child : fragment.getChildFragmentManager().getFragments()) {
            if (child instanceof SupportMapFragment) {
                ((SupportMapFragment) child).getMapAsync(m -> map[0] = m);
            }
        }
        return map[0];
    }

    /**
     * Titles are collected in getMarkers order, so a changed pin order fails the string
     * comparisons in the tests.
     */
    static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            titles.add(m.getTitle());
        }
        return titles;
    }
}
