// Stand-in for Google Play services' Places (not served by any reachable registry): the places API entry points.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {

    public static final Api<Void> GEO_DATA_API = new Api<>();
    public static final Api<Void> PLACE_DETECTION_API = new Api<>();

    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }
}
