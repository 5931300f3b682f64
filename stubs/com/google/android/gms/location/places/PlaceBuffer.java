// Stand-in for Google Play services' places PlaceBuffer (not served by any reachable registry): the places found and the request's status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public class PlaceBuffer extends DataBuffer<Place> {

    private final Status status;

    public PlaceBuffer(Status status, List<Place> places) {
        super(places);
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
