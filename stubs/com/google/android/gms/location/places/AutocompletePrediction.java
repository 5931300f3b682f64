// Stand-in for Google Play services' places AutocompletePrediction (not served by any reachable registry): one place suggestion for the typed text.
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

import java.util.Locale;

public class AutocompletePrediction {

    private final String placeId;
    private final String primaryText;
    private final String query;

    public AutocompletePrediction(String placeId, String primaryText, String query) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.query = query;
    }

    public String getPlaceId() {
        return placeId;
    }

    /**
     * The place's main text, with the given style over the part that matches the typed text.
     */
    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        SpannableString text = new SpannableString(primaryText);
        // Styles only the query's first occurrence, unlike Play services, which styles each
        // matched range.
        int start = query == null || query.isEmpty() ? -1
                : primaryText.toLowerCase(Locale.US).indexOf(query.toLowerCase(Locale.US));
        if (matchStyle != null && start >= 0) {
            text.setSpan(CharacterStyle.wrap(matchStyle), start, start + query.length(), 0);
        }
        return text;
    }
}
