/*
 * Drives one player journey through the route screens under Robolectric. The app is started,
 * location is granted and a Google Maps package is installed, the player joins, and the test then
 * finds fragments by tag in MainMenuActivity's support FragmentManager. It checks three things in
 * order: the map's route button opens no selector while a route is chosen; a selector added by
 * hand shows route details and sets the route on a row tap; and directions from a map marker start
 * a maps view intent. Each click is followed by idling the main looper, so committed transactions
 * run before the next lookup.
 */
package uk.co.ixbeza.app.ui.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.main.GameMapFragment;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;

/** Job 16: the route is chosen, its details shown, and directions to a task group follow it. */
@RunWith(RobolectricTestRunner.class)
public class RouteSelectorFragmentTest {

    @Test
    public void routeIsChosenAndDirectionsFollowIt() throws Exception {
        Context context = AppHost.start();
        Journeys.grantLocation();
        // Registering a package with this name in the shadow PackageManager makes the Google Maps
        // app appear installed to any PackageManager lookup in this run.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(context.getPackageManager()).installPackage(maps);
        MainMenuActivity main = Journeys.joinAsPlayer();
        GameManager gm = GameManager.getInstance(context);
        FragmentManager fm = main.getSupportFragmentManager();

        // The sample game has one route for today: the app chooses it, and the map's route button keeps it.
        assertEquals("Main trail", gm.getCurrentRoute().getName());
        GameMapFragment map = (GameMapFragment) fm.findFragmentByTag("TAG_MAP_FRAGMENT");
        // With a route already chosen, a tap on the route button is expected to add no selector;
        // idling first lets any transaction the click commits run, so the null lookup means
        // something.
        map.requireView().findViewById(R.id.routeSelector).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(fm.findFragmentByTag("TAG_ROUTE_SELECTOR"));

        // With more routes, showRouteSelection opens the selector like this: its row's info shows the details,
        // a tap on the row chooses the route and closes the selector.
        gm.setCurrentRoute(null);
        // commit() is asynchronous, so the looper is idled before the fragment is looked up by the
        // same tag.
        fm.beginTransaction().replace(R.id.modal_container, new RouteSelectorFragment(), "TAG_ROUTE_SELECTOR").commit();
        ShadowLooper.idleMainLooper();
        RouteSelectorFragment selector = (RouteSelectorFragment) fm.findFragmentByTag("TAG_ROUTE_SELECTOR");
        assertEquals(View.GONE, selector.dismissButton.getVisibility());
        View row = firstRow(selector.recyclerView);
        assertTrue(Journeys.texts(row).contains("Main trail"));
        // The row's info button, not the row itself, opens RouteDetailFragment under its own tag;
        // the later row tap is what chooses the route.
        row.findViewById(R.id.infoButton).performClick();
        ShadowLooper.idleMainLooper();
        RouteDetailFragment detail = (RouteDetailFragment) fm.findFragmentByTag("TAG_ROUTE_DETAIL");
        assertTrue(Journeys.texts(detail.requireView()).contains("The full loop of the park."));
        row.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Main trail", gm.getCurrentRoute().getName());
        assertNull(fm.findFragmentByTag("TAG_ROUTE_SELECTOR"));

        // At the start, the team asks the old oak's card for directions: they run through the route's next pin to the oak.
        Journeys.moveTo(context, 51.5073, -0.1657);
        // A one-element array lets the lambda store the map, since a lambda captures only
        // effectively final locals; the next line reads it at once, so the callback must have run
        // inside getMapAsync.
        GoogleMap[] google = new GoogleMap[1];
        ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.googleMapViewGMFragment)).getMapAsync(m -> google[0] = m);
        google[0].clickMarker(markerAt(google[0], 51.5081, -0.164));
        ShadowLooper.idleMainLooper();
        map.requireView().findViewById(R.id.locationSecondaryButton).performClick();
        ShadowLooper.idleMainLooper();
        RouteDirectionsFragment directions = (RouteDirectionsFragment) fm.findFragmentByTag("TAG_ROUTE_DIRECTIONS");
        assertTrue(Journeys.texts(directions.requireView()), Journeys.texts(directions.requireView()).contains("Old oak"));
        directions.requireView().findViewById(R.id.navigateButton).performClick();
        ShadowLooper.idleMainLooper();
        Intent navigation = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // saddr is the position set by moveTo; daddr lists the route's next pin (51.509,-0.162)
        // and then the oak (51.5081,-0.164), each followed by %20to%3A, the URL encoding of "
        // to:".
        assertEquals("http://maps.google.com/maps?saddr=(51.5073,-0.1657)&daddr=51.509,-0.162%20to%3A51.5081,-0.164%20to%3A&dirflg=d",
                navigation.getDataString());
        assertNull(fm.findFragmentByTag("TAG_ROUTE_DIRECTIONS"));
    }

    /**
     * RecyclerView creates row views only in a layout pass, so the list is measured at exactly
     * 1080 px wide and at most 1920 px high, then laid out; without this getChildAt(0) would be
     * null.
     */
    private static View firstRow(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.getChildAt(0);
    }

    /**
     * Positions are doubles, so a marker matches when both latitude and longitude lie within 1e-6
     * degrees; the first match wins and no match fails the test.
     */
    private static Marker markerAt(GoogleMap map, double latitude, double longitude) {
        for (Marker m : map.getMarkers()) {
            if (Math.abs(m.getPosition().latitude - latitude) < 1e-6 && Math.abs(m.getPosition().longitude - longitude) < 1e-6) {
                return m;
            }
        }
        throw new AssertionError("no marker at " + latitude + "," + longitude);
    }
}
