// Plain stand-in for the Places SDK's Place (no served version has this API): only the fields
// LocationActivity asks the autocomplete for, and the getters it reads of the picked place.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public class Place {

    public enum Field {
        ID, NAME, ADDRESS, LAT_LNG
    }

    private final String address;
    private final LatLng latLng;

    public Place(String address, LatLng latLng) {
        this.address = address;
        this.latLng = latLng;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
