// Plain stand-in for the Places SDK's Place (no served version has this API): only the fields
// LocationActivity asks the autocomplete for.
package com.google.android.libraries.places.api.model;

public class Place {

    public enum Field {
        ID, NAME, ADDRESS, LAT_LNG
    }
}
