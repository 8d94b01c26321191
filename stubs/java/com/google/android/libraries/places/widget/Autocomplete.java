// Plain stand-in for the Places SDK's autocomplete widget (no served version has this API): the
// intent it builds names the mode and fields asked for; no activity here answers it. The place picked
// comes back in the result intent as the extras ADDRESS and LAT_LNG, which getPlaceFromIntent reads.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public class Autocomplete {

    private static final String ACTION = "com.google.android.libraries.places.widget.AUTOCOMPLETE";

    public static class IntentBuilder {

        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public Intent build(Context context) {
            ArrayList<String> names = new ArrayList<>();
            for (Place.Field field : fields) {
                names.add(field.name());
            }
            return new Intent(ACTION)
                    .putExtra("mode", mode.name())
                    .putStringArrayListExtra("fields", names);
        }
    }

    public static Place getPlaceFromIntent(Intent intent) {
        LatLng latLng = intent.getParcelableExtra(Place.Field.LAT_LNG.name());
        return new Place(intent.getStringExtra(Place.Field.ADDRESS.name()), latLng);
    }
}
