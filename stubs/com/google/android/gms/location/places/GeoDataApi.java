// Stand-in for Google Play services' places GeoDataApi (not served by any reachable registry): asks the place autocomplete and details web endpoints under the tallygo.maps address.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class GeoDataApi {

    /**
     * GET /maps/api/place/autocomplete/json?input=..[&components=country:xx]. The bounds are not
     * sent.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, final String query,
                                                                                   LatLngBounds bounds, final AutocompleteFilter filter) {
        return new PendingResult<>(new Callable<AutocompletePredictionBuffer>() {
            @Override
            public AutocompletePredictionBuffer call() {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                try {
                    String path = "/maps/api/place/autocomplete/json?input=" + URLEncoder.encode(query, "UTF-8");
                    // Only the country is sent: the filter's type filter is dropped, whereas the
                    // library's filter also limits the kinds of places returned.
                    if (filter != null && filter.getCountry() != null) {
                        path += "&components=country:" + filter.getCountry().toLowerCase(Locale.US);
                    }
                    JSONObject response = get(path);
                    JSONArray array = response.optJSONArray("predictions");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject prediction = array.getJSONObject(i);
                        JSONObject formatting = prediction.optJSONObject("structured_formatting");
                        String mainText = formatting != null ? formatting.optString("main_text") : prediction.optString("description");
                        predictions.add(new AutocompletePrediction(prediction.optString("place_id"), mainText, query));
                    }
                    return new AutocompletePredictionBuffer(statusOf(response), predictions);
                } catch (IOException | JSONException e) {
                    return new AutocompletePredictionBuffer(new Status(Status.NETWORK_ERROR, e.toString()), new ArrayList<AutocompletePrediction>());
                }
            }
        });
    }

    /**
     * GET /maps/api/place/details/json?placeid=.. for each id; the buffer holds the places found.
     */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, final String... placeIds) {
        return new PendingResult<>(new Callable<PlaceBuffer>() {
            @Override
            public PlaceBuffer call() {
                List<Place> places = new ArrayList<>();
                Status status = new Status(Status.SUCCESS, null);
                try {
                    for (String placeId : placeIds) {
                        JSONObject response = get("/maps/api/place/details/json?placeid=" + URLEncoder.encode(placeId, "UTF-8"));
                        status = statusOf(response);
                        JSONObject result = response.optJSONObject("result");
                        if (!status.isSuccess() || result == null) {
                            break;
                        }
                        JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                        places.add(new Place(result.optString("place_id", placeId), result.optString("name"),
                                result.optString("formatted_address"), new LatLng(location.getDouble("lat"), location.getDouble("lng"))));
                    }
                    return new PlaceBuffer(status, status.isSuccess() ? places : new ArrayList<Place>());
                } catch (IOException | JSONException e) {
                    return new PlaceBuffer(new Status(Status.NETWORK_ERROR, e.toString()), new ArrayList<Place>());
                }
            }
        });
    }

    private static Status statusOf(JSONObject response) {
        String status = response.optString("status");
        boolean success = "OK".equals(status) || "ZERO_RESULTS".equals(status);
        return new Status(success ? Status.SUCCESS : Status.ERROR, status);
    }

    private static JSONObject get(String path) throws IOException, JSONException {
        // The base address comes from the tallygo.maps system property, with Google's public web
        // host as the default.
        URL url = new URL(System.getProperty("tallygo.maps", "http://maps.googleapis.com") + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line).append('\n');
            }
            reader.close();
            return new JSONObject(body.toString());
        } finally {
            connection.disconnect();
        }
    }
}
