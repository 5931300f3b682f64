/*
 * Shows a map and lets the user search for a place, returning the chosen place's coordinates,
 * geocoded address and postal code to the caller as an OK result. Typed text feeds an autocomplete
 * request; its predictions fill locationList and the dropdown, and a click turns the picked name
 * back into a place id that is looked up for coordinates. One Google client gives location
 * services for the starting marker, and a second, auto-managed one serves the Places requests.
 * Coordinates passed in as LATITUDE and LONGITUDE extras put the starting marker on the map once
 * the location client connects.
 */
package com.selrinix.tellygo.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selrinix.tellygo.R;
import com.selrinix.tellygo.dto.Location;

import in.nortavan.utils.NortavanUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as map, connection, text and dropdown listener, so the whole search flow runs through its
 * own callbacks.
 */
public class MapActivity extends FragmentActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
   LocationListener, GoogleApiClient.OnConnectionFailedListener, TextWatcher, AdapterView.OnItemClickListener {


    private static final int PERMISSION_REQUEST_CODE = 2;
    /**
     * Starting coordinates from the intent; -1 means none was passed.
     */
    private double lat;
    private double lng;
    private Double currentLat;
    private Double currentLng;
    private boolean isFromEdit,isFromSubCategory;
    LatLng latLng;
    private double destinationLng;
    private double destinationLat;
    private String locationName;
    private Marker marker;
    private LatLng markerLoc;
    private AutoCompleteTextView placesET;
    private boolean isSelected;
    private LinearLayout searchLinearLayout;
    private String postalCode;
    /**
     * The in-flight prediction request, kept so the next keystroke can cancel it.
     */
    private PendingResult<AutocompletePredictionBuffer> results;

    /**
     * Holds the latest predictions. onItemClick finds the clicked name in it, so it must stay in
     * step with the adapter built from it.
     */
    private List<Location> locationList=new ArrayList<>();
    private String TAG = "MapActivity";

    GoogleMap mGoogleMap;
    /**
     * mGoogleApiClient gives location services and is connected by hand in onMapReady;
     * placesGoogleClient serves the Places calls and is auto-managed.
     */
    GoogleApiClient mGoogleApiClient,placesGoogleClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_layout);
        placesET=(AutoCompleteTextView)findViewById(R.id.placesET);
        searchLinearLayout=(LinearLayout)findViewById(R.id.searchLinearLayout);
        placesET.addTextChangedListener(this);

        // A real coordinate of exactly -1 is treated the same as a missing one.
        lat = getIntent().getDoubleExtra("LATITUDE",-1);
        lng = getIntent().getDoubleExtra("LONGITUDE",-1);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Not connected here; onMapReady connects it once the map exists, so onConnected can
        // always place a marker on mGoogleMap.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // enableAutoManage ties this client's connection to the activity's lifecycle, so onDestroy
        // only disconnects the other one.
        placesGoogleClient = new GoogleApiClient
                .Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(this, this)
                .build();

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mGoogleMap = googleMap;
        // Only warns; whether the location layer and client are turned on depends on
        // giveMapPermission.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Please allow the location permission.", Toast.LENGTH_SHORT).show();
        }

        // Connecting here means onConnected always runs after mGoogleMap is set.
        if (NortavanUtils.getInstance().giveMapPermission(this)){
            mGoogleMap.setMyLocationEnabled(true);
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Please allow the location permission.", Toast.LENGTH_SHORT).show();
        }

        if (NortavanUtils.getInstance().giveMapPermission(this)) {

            android.location.Location mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            // The starting marker is drawn only when a last known device location exists, yet it
            // is placed at the coordinates passed in, not at the device.
            if (mLocation != null) {

                // Draws the marker and moves the camera to zoom level 14 on the passed point.
                if (lat != -1 && lng != -1) {
                    LatLng latLng = new LatLng(lat, lng);
                    Marker currentLatLngMarker = mGoogleMap.addMarker(new MarkerOptions().position(latLng));
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));

                }
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Every keystroke starts a new prediction request and cancels the one before, so only the reply
     * for the latest text replaces the list.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (results != null) {
            results.cancel();
        }

        // Predictions are limited to country code SG with the TYPE_COUNTRY type filter and no
        // bounds; the reply goes to mUpdatePlaceDetailsCallback.
        AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                .setTypeFilter(Place.TYPE_COUNTRY)
                .setCountry("SG")
                .build();
        // Request place predictions for the typed text
        results = Places.GeoDataApi.getAutocompletePredictions(placesGoogleClient, s.toString(), null, typeFilter);

        results.setResultCallback(mUpdatePlaceDetailsCallback);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Rebuilds the dropdown from names only: the adapter holds the name strings of locationList
     * themselves.
     */
    private void setPlaces(List<Location> placeModelList) {
        // Keeps the same order as the list passed in, so each dropdown entry is the name string of
        // the matching place.
        List<String> selectionList=new ArrayList<>();
        for (Location l:placeModelList)
        {
           selectionList.add(l.getName());
        }

        // Replaces the adapter on each update and opens the dropdown right away, without waiting
        // for the threshold.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, selectionList);
        placesET.setAdapter(dataAdapter);
        placesET.setOnItemClickListener(this);
        placesET.showDropDown();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The dropdown may be filtered by the typed text, so the clicked name, the very string that
        // its place holds, finds the place, not the position.
        Object clickedName = parent.getItemAtPosition(position);
        // When several places share the clicked string, the last one in the list wins.
        Location locationModel=null;
        for (Location l : locationList) {
            if (l.getName() == clickedName) {
                locationModel = l;
            }
        }
        // From here on, setLatLng finishes the flow asynchronously.
        isSelected=true;
        locationName = locationModel.getName();
        setLatLng(locationModel.getId());
    }

    /**
     * Looks the place id up and, once the reply arrives, returns its coordinates to the caller and
     * closes this screen.
     */
    private boolean setLatLng(String id) {

        Places.GeoDataApi.getPlaceById(placesGoogleClient, String.valueOf(id))
                .setResultCallback(new ResultCallback<PlaceBuffer>() {
                    @Override
                    public void onResult(PlaceBuffer places) {
                        // A failed lookup or an empty buffer is only logged, and the activity
                        // stays open.
                        if (places.getStatus().isSuccess() && places.getCount() > 0) {
                            final Place myPlace = places.get(0);
                            final LatLng queriedLocation = myPlace.getLatLng();
                            markerLoc = new LatLng(queriedLocation.latitude, queriedLocation.longitude);
                            destinationLat = queriedLocation.latitude;
                            destinationLng = queriedLocation.longitude;

                            placesET.dismissDropDown();

                            // A place whose latitude or longitude is exactly 0 is not returned.
                            if (destinationLat!=0&&destinationLng!=0){
                                Intent dataIntent=new Intent();
                                dataIntent.putExtra("LATITUDE",destinationLat);
                                dataIntent.putExtra("LONGITUDE",destinationLng);
                                StringBuilder locationBuilder = getLocation(destinationLat, destinationLng);
                                // The cast works because StringBuilder is Serializable; the extra
                                // is null when geocoding fails or finds no address.
                                dataIntent.putExtra("DATA",(Serializable) locationBuilder);

                                    // getLocation sets the postalCode field, so it has to run
                                    // first; a value from an earlier lookup stays if the new
                                    // address has none.
                                    if(postalCode!=null)
                                    dataIntent.putExtra("POSTAL_CODE",postalCode);
                                setResult(RESULT_OK,dataIntent);
                                finish();
                            }
                            Log.i(TAG, "Place found: " + myPlace.getName());
                        } else {

                            Log.e(TAG, "Place not found");
                        }
                        // Releases the buffer on both branches once the place has been read.
                        places.release();
                    }
                });
        return destinationLng!=0&&destinationLat!=0;

    }

    /**
     * Turns each prediction reply into locationList and the dropdown.
     */
    private final ResultCallback<AutocompletePredictionBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<AutocompletePredictionBuffer>() {
        @Override
        public void onResult(AutocompletePredictionBuffer places) {
            // A failed reply is released and leaves the earlier suggestions in place.
            if (!places.getStatus().isSuccess()) {
                places.release();
            } else {

                // Copies the predictions into a plain list and closes the buffer, so no release is
                // needed on this branch.
                ArrayList<AutocompletePrediction> predictionList = DataBufferUtils.freezeAndClose(places);

                // An empty reply also keeps the earlier suggestions, since the list is cleared
                // only when there are new ones.
                if(predictionList!=null&&predictionList.size()>0) {
                    locationList.clear();
                    for (int i = 0; i < predictionList.size(); i++) {
                        AutocompletePrediction placePrediction = predictionList.get(i);
                        Location placeModel = new Location();
                        placeModel.setId(placePrediction.getPlaceId());
                        //For style Bold
                        CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);
                        // Only the primary text is kept; toString drops the bold span.
                        placeModel.setName(placePrediction.getPrimaryText(STYLE_BOLD).toString());
                        locationList.add(placeModel);
                    }
                    setPlaces(locationList);
                }
            }
        }
    };

    /**
     * Reverse-geocodes a point into one comma-joined line, for example address lines "A" and "B",
     * postal code "P" and country "C" give "A, B, P, C".
     */
    private StringBuilder getLocation(double latitude, double longitude) {
        StringBuilder addressLine = null;
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses;
        try {
            // Asks for at most one address, and only the first is used.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);

            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                addressLine = new StringBuilder();
                // The maximum index is inclusive, so the bound uses <= to take every address line.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    addressLine.append(address.getAddressLine(i)).append(", ");
                }
                // Besides being appended, the postal code is stored in the field that setLatLng
                // sends back as POSTAL_CODE.
                String postalCode=address.getPostalCode();
                if(postalCode!=null) {
                    this.postalCode = postalCode;
                    addressLine.append(postalCode+", ");
                }
                addressLine.append(address.getCountryName());
            }
        } catch (IOException e) {
            Log.e(TAG, "Unable connect to Geocoder", e);
        }
        // Null when the geocoder throws an IOException or returns no address.
        return addressLine;
    }

    @Override
    protected void onDestroy() {
        // Only the location client is disconnected by hand, since the Places client is
        // auto-managed.
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(android.location.Location location) {

    }

}
