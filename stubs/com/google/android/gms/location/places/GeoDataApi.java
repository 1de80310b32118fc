// Stand-in for the legacy Places GeoDataApi (Places.GeoDataApi). There is no Places service
// behind it: an autocomplete query succeeds with no predictions, and a place id is never found.
// Results come back as already completed PendingResults, so callbacks are delivered on the main
// thread as usual.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Collections;

public class GeoDataApi {

    GeoDataApi() {
    }

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
            String query, LatLngBounds bounds, AutocompleteFilter filter) {
        return PendingResults.immediatePendingResult(
                new AutocompletePredictionBuffer(Status.RESULT_SUCCESS,
                        Collections.<AutocompletePrediction>emptyList()));
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String placeId) {
        Status notFound = new Status(CommonStatusCodes.ERROR, "Place not found: " + placeId);
        return PendingResults.immediatePendingResult(
                new PlaceBuffer(notFound, Collections.<Place>emptyList()));
    }
}
