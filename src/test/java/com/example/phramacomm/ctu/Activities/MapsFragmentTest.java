/*
 * Robolectric checks of the Routes tab, where places become map markers and a pager of cards.
 * openMap builds the landing screen, opens the ROUTES tab and waits for the map fragment to hand
 * over its map. It stores the activity and the fragment in fields that the helpers and assertions
 * read later, so each test must call it first. The tests vary the location permission, whether
 * location is enabled and a simulated fix. They then compare marker titles and card order: nearest
 * first with a fix, server order without one.
 */
package com.example.phramacomm.ctu.Activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;

import com.example.phramacomm.ctu.Fragments.MapsFragment;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.ItemDetailActivity;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Screens;
import com.example.phramacomm.ctu.TestSupport;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MapsFragmentTest {

    /**
     * Set only by openMap and null until then, so cards() and the landing-based calls below depend
     * on openMap having run.
     */
    private LandingActivity landing;
    private MapsFragment maps;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.signIn();
    }

    /** Opens the Maps tab and returns the map stand-in behind it. */
    private GoogleMap openMap() {
        landing = Screens.landing();
        maps = Screens.tab(landing, "ROUTES", MapsFragment.class);
        // A one-element array lets the anonymous callback store the map, because a local captured
        // by an inner class must be effectively final.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // getMapAsync may deliver the map later, so this waits until the callback has filled the
        // slot before returning it.
        TestSupport.waitFor("the map", () -> map[0] != null);
        return map[0];
    }

    /**
     * Marker titles in the list order of map.markers, which the tests compare with the expected
     * order of places.
     */
    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.markers) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /**
     * Looks up the card pager afresh on each call; it needs maps to have been set by openMap.
     */
    private ViewPager cards() {
        return maps.getView().findViewById(R.id.view_pager);
    }

    @Test
    public void placesBecomeMarkersAndCardsNearestFirstAndACardOpensItsDetail() throws Exception {
        // The permission is granted before the map opens here, whereas the next test grants it
        // afterwards through onRequestPermissionsResult.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GoogleMap map = openMap();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-25.7500);
        here.setLongitude(28.2265);
        // With the fix at -25.7500, 28.2265, the expected order is Sports grounds, Main campus,
        // Welcome to test, Open day, unlike the server order seen in the location-off test.
        Shadows.shadowOf((LocationManager) landing.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Markers appear asynchronously after the fix; four matches the four places that MapModel
        // held in LandingActivityTest.
        TestSupport.waitFor("the markers", () -> map.markers.size() == 4);

        assertEquals(Arrays.asList("Sports grounds", "Main campus", "Welcome to test", "Open day"), titles(map));
        ViewPager cards = cards();
        assertEquals(4, cards.getAdapter().getCount());
        // The nearest place is card 0 and the current item, and tapping its image passes its
        // article id, 1041, to the detail screen.
        assertEquals(0, cards.getCurrentItem());
        assertEquals("Sports grounds", Screens.text(cards.getChildAt(0), R.id.article_title));
        cards.getChildAt(0).findViewById(R.id.article_image).performClick();
        Intent detail = TestSupport.nextStarted(landing);
        assertEquals(ItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1041", detail.getStringExtra(FrameworkActivity.ARTICLE_ID));
    }

    @Test
    public void grantingLocationThenAFixLeavesOneMarkerPerPlace() throws Exception {
        GoogleMap map = openMap();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Calls the activity's permission callback directly with request code 1 and a granted
        // result; the fine permission was granted on the application just before, so a permission
        // check made from this callback passes.
        landing.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-25.7500);
        here.setLongitude(28.2265);
        Shadows.shadowOf((LocationManager) landing.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Waiting on the first card's title shows that the re-sort has happened; the assertion
        // after it then requires exactly four markers in nearest order, with no duplicates from
        // both the grant and the fix.
        TestSupport.waitFor("the cards nearest first", () -> cards().getChildCount() > 0
                && "Sports grounds".equals(Screens.text(cards().getChildAt(0), R.id.article_title)));
        assertEquals(Arrays.asList("Sports grounds", "Main campus", "Welcome to test", "Open day"), titles(map));
    }

    @Test
    public void withLocationOffBackShowsThePlacesInServerOrderAndAMarkerTapSelectsItsCard() throws Exception {
        // Location is switched off on the shadow before openMap, so the screen finds it off from
        // the start.
        Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLocationEnabled(false);
        GoogleMap map = openMap();
        // Presses the negative button of the dialog now showing; after a 100 ms advance the
        // markers stay in server order: Welcome to test, Open day, Main campus, Sports grounds.
        Screens.press(DialogInterface.BUTTON_NEGATIVE);
        TestSupport.advance(100);
        assertEquals(Arrays.asList("Welcome to test", "Open day", "Main campus", "Sports grounds"), titles(map));

        // Marker 2 in server order is Main campus; clicking it must move the pager to card 2 and
        // centre the camera on it, so marker and card indexes share one order.
        map.clickMarker(map.markers.get(2));
        assertEquals(2, cards().getCurrentItem());
        assertEquals(map.markers.get(2).getPosition(), map.getCameraPosition().target);
        // the selected marker gets the larger selected icon, the others the plain one
        assertEquals(110, map.markers.get(2).getIcon().getBitmap().getWidth());
        assertEquals(65, map.markers.get(1).getIcon().getBitmap().getWidth());
    }
}
