/*
 * Drives the map-picking screen end to end. A shadow replaces Geocoder.getFromLocation so that
 * only one exact point resolves to an address. The test grants fine location, seeds a last-known
 * GPS fix and opens the screen with a LATITUDE/LONGITUDE intent. It checks the marker and zoom,
 * picks the single suggestion for typed text and reads the result intent the screen finishes with.
 * It then tears the screen down and checks that its API client is disconnected. A second launch
 * with the same intent checks that, after the adapter's own filter narrows the list, the row
 * clicked is the row returned.
 */
package com.selrinix.tellygo.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.google.android.gms.maps.model.LatLng;
import com.selrinix.tellygo.AppTestSupport;
import com.selrinix.tellygo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering the shadow at class level means every Geocoder the screen builds answers from
 * DeviceGeocoder instead of the platform.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapJobTest.DeviceGeocoder.class)
public class MapJobTest extends AppTestSupport {

    /** The device's geocoder: its address for the point of ION Orchard. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "2 Orchard Turn");
            address.setPostalCode("238801");
            address.setCountryName("Singapore");
            // This uses exact double equality, so only the literals 1.3040, 103.8318 resolve. That
            // is the point the chosen suggestion returns. The device fix and the intent point both
            // get an empty list.
            return latitude == 1.3040 && longitude == 103.8318 ? Collections.singletonList(address) : Collections.<Address>emptyList();
        }
    }

    /** The given point is marked; typing lists matching places; the chosen one is returned. */
    @Test
    public void mapMarksPointAndReturnsChosenPlace() throws Exception {
        // The grant must come before the screen starts, so that its location permission check
        // passes during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location device = new Location(LocationManager.GPS_PROVIDER);
        device.setLatitude(1.2950);
        device.setLongitude(103.8546);
        // The seeded fix (1.2950, 103.8546) differs from the intent point (1.2948, 103.8544). The
        // marker checks below therefore show that the intent's point is marked, not the device's.
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, device);

        Intent intent = new Intent(context(), MapActivity.class).putExtra("LATITUDE", 1.2948).putExtra("LONGITUDE", 103.8544);
        ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class, intent).setup();
        MapActivity activity = map.get();
        // Idling the main looper runs posted work, such as map callbacks, before the marker is
        // read.
        shadowOf(getMainLooper()).idle();
        // get(0) throws if no marker was added, so an empty map fails here rather than at the
        // coordinate checks.
        LatLng marked = activity.mGoogleMap.getMarkers().get(0).getPosition();
        assertEquals(1.2948, marked.latitude, 0);
        assertEquals(103.8544, marked.longitude, 0);
        // Zero tolerance means the camera zoom must be exactly 14.
        assertEquals(14, activity.mGoogleMap.getCameraPosition().zoom, 0);

        final AutoCompleteTextView placesET = (AutoCompleteTextView) activity.findViewById(R.id.placesET);
        placesET.setText("orchard");
        // Suggestions arrive after the text change, so the test waits for both an adapter and a
        // shown popup.
        waitFor(() -> placesET.getAdapter() != null && placesET.isPopupShowing());
        assertEquals(1, placesET.getAdapter().getCount());
        assertEquals("ION Orchard", placesET.getAdapter().getItem(0));
        placesET.setListSelection(0);
        // setListSelection followed by performCompletion chooses row 0 as a tap would. That choice
        // is what makes the screen finish with a result.
        placesET.performCompletion();
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The returned coordinates are the suggestion's, not the intent's, and they equal the
        // shadow's point. That is why the address extras below are filled.
        assertEquals(1.3040, result.getDoubleExtra("LATITUDE", 0), 0);
        assertEquals(103.8318, result.getDoubleExtra("LONGITUDE", 0), 0);
        // DATA's text joins the address line, postal code and country with ", ".
        assertEquals("2 Orchard Turn, 238801, Singapore", result.getSerializableExtra("DATA").toString());
        assertEquals("238801", result.getStringExtra("POSTAL_CODE"));
        // Running pause, stop and destroy lets the next check see what teardown does to the API
        // client.
        map.pause().stop().destroy();
        assertFalse(activity.mGoogleApiClient.isConnected());

        // In a list that the typed text has filtered, the place clicked is the place returned.
        MapActivity second = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        final AutoCompleteTextView field = (AutoCompleteTextView) second.findViewById(R.id.placesET);
        field.setText("gardens");
        // "gardens" must first give exactly two suggestions, so that the later filter has
        // something to narrow.
        waitFor(() -> field.getAdapter() != null && field.getAdapter().getCount() == 2 && field.isPopupShowing());
        ((ArrayAdapter<?>) field.getAdapter()).getFilter().filter("singapore");
        // Filtering the adapter directly with "singapore" must leave one row, still shown in the
        // popup.
        waitFor(() -> field.getAdapter().getCount() == 1 && field.isPopupShowing());
        field.setListSelection(0);
        field.performCompletion();
        waitFor(second::isFinishing);
        // The latitude of the one row left is what comes back. This shows that a filtered position
        // maps to the filtered item.
        assertEquals(1.3138, shadowOf(second).getResultIntent().getDoubleExtra("LATITUDE", 0), 0);
    }
}
