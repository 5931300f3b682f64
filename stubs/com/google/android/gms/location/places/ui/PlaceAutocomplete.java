// Stand-in for Google Play services' places.ui PlaceAutocomplete (not served by any reachable registry): the place search is a plain intent answered with the chosen place in its extras.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;
    public static final int RESULT_ERROR = 2;

    public static final String ACTION_PLACE_AUTOCOMPLETE = "com.google.android.gms.location.places.ui.PLACE_AUTOCOMPLETE";
    /** Request extras: the mode (int) and the bounds bias {south, west, north, east} (double[]). */
    public static final String EXTRA_MODE = "com.google.android.gms.location.places.ui.MODE";
    public static final String EXTRA_BOUNDS = "com.google.android.gms.location.places.ui.BOUNDS";
    /** Result extras: the chosen place (id, name, address as Strings; lat, lng as doubles), or an error message. */
    public static final String EXTRA_PLACE_ID = "com.google.android.gms.location.places.ui.PLACE_ID";
    public static final String EXTRA_PLACE_NAME = "com.google.android.gms.location.places.ui.PLACE_NAME";
    public static final String EXTRA_PLACE_ADDRESS = "com.google.android.gms.location.places.ui.PLACE_ADDRESS";
    public static final String EXTRA_PLACE_LAT = "com.google.android.gms.location.places.ui.PLACE_LAT";
    public static final String EXTRA_PLACE_LNG = "com.google.android.gms.location.places.ui.PLACE_LNG";
    public static final String EXTRA_STATUS_MESSAGE = "com.google.android.gms.location.places.ui.STATUS_MESSAGE";

    /**
     * The place the result intent carries, or null when it carries no place id.
     */
    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || intent.getStringExtra(EXTRA_PLACE_ID) == null) {
            return null;
        }
        return new Place(intent.getStringExtra(EXTRA_PLACE_ID), intent.getStringExtra(EXTRA_PLACE_NAME),
                intent.getStringExtra(EXTRA_PLACE_ADDRESS),
                new LatLng(intent.getDoubleExtra(EXTRA_PLACE_LAT, 0), intent.getDoubleExtra(EXTRA_PLACE_LNG, 0)));
    }

    /**
     * The error a RESULT_ERROR intent reports.
     */
    public static Status getStatus(Context context, Intent intent) {
        // Always ERROR here, whatever the intent holds, while Play services return the status the
        // result carries.
        return new Status(Status.ERROR, intent == null ? null : intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    public static class IntentBuilder {

        private final int mode;
        private LatLngBounds boundsBias;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public IntentBuilder setBoundsBias(LatLngBounds boundsBias) {
            this.boundsBias = boundsBias;
            return this;
        }

        /**
         * Never throws here, unlike Play services, which throws when Google Play services is
         * missing or needs an update.
         */
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(ACTION_PLACE_AUTOCOMPLETE);
            intent.putExtra(EXTRA_MODE, mode);
            if (boundsBias != null) {
                intent.putExtra(EXTRA_BOUNDS, new double[]{boundsBias.southwest.latitude, boundsBias.southwest.longitude,
                        boundsBias.northeast.latitude, boundsBias.northeast.longitude});
            }
            return intent;
        }
    }
}
