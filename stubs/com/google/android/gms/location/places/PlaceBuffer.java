// Stand-in for the legacy Places PlaceBuffer: the status of a place lookup and the places it
// found, to be read and then released.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.List;

public class PlaceBuffer implements Result {

    private final Status status;
    private List<Place> places;

    PlaceBuffer(Status status, List<Place> places) {
        this.status = status;
        this.places = places;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public Place get(int position) {
        return places.get(position);
    }

    /** Drops the places; the buffer is empty afterwards. */
    public void release() {
        places = Collections.emptyList();
    }
}
