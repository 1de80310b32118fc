// Stand-in for the legacy Places AutocompletePrediction: one suggested place of an autocomplete
// query.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public interface AutocompletePrediction {

    String getPlaceId();

    /** The full description, with the parts that match the query styled with matchStyle. */
    CharSequence getFullText(CharacterStyle matchStyle);
}
