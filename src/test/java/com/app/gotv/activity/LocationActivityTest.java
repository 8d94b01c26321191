/*
 * Tests LocationActivity as opened from AddCitizenActivity's address field. Geocoder is replaced
 * by a shadow that turns coordinates into an address line, so the expected text follows from the
 * fix. The fix is set as the last known GPS location before the form is built. The picker's field
 * and the form's field then both show that address. Search results arrive through receiveResult
 * with ADDRESS and LAT_LNG extras, and their coordinates land in AddCitizenActivity's static
 * latitude and longitude.
 */
package com.app.gotv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.app.gotv.R;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The address of the GPS fix, or of a place picked in the search, filled into Add citizen's form. The
 * map never calls back without Play services, so its moves are not followed here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationActivityTest.StreetOfTheFix.class)
public class LocationActivityTest {

    /** A geocoder that names the coordinates it is asked for. */
    @Implements(Geocoder.class)
    public static class StreetOfTheFix {
        /**
         * maxResults is ignored and one address is always returned, with coordinates rounded to
         * four places; 5.6037, -0.187 gives "5.6037, -0.1870 Harbour Road".
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, String.format(Locale.US, "%.4f, %.4f Harbour Road", latitude, longitude));
            return Collections.singletonList(address);
        }
    }

    /**
     * Kept in a field so that tests can read the form's address after the picker acts on it.
     */
    private AddCitizenActivity form;

    /** Add citizen at a GPS fix in Accra opens the picker from its address field. */
    private LocationActivity openPickerFromTheForm() {
        Context app = RuntimeEnvironment.getApplication();
        // The permission and the last known fix are set before the form is built, so they are
        // already in place when it looks for a location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(5.6037);
        fix.setLongitude(-0.187);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        form = Robolectric.buildActivity(AddCitizenActivity.class,
                new Intent(app, AddCitizenActivity.class).putExtra("type", "1")).setup().get();
        form.findViewById(R.id.et_citizen_address).performClick();
        // Clicking the address field starts the picker; that recorded intent builds
        // LocationActivity.
        return Robolectric.buildActivity(LocationActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theAddressOfTheGpsFixIsFilledIntoTheForm() {
        LocationActivity picker = openPickerFromTheForm();
        TextView address = form.findViewById(R.id.et_citizen_address);
        TextView shown = picker.findViewById(R.id.autocomplete);
        assertEquals("5.6037, -0.1870 Harbour Road", address.getText().toString());
        assertEquals(address.getText().toString(), shown.getText().toString());

        // the cross clears only the picker's text; OK keeps the form's address
        picker.findViewById(R.id.act_loc_im_close).performClick();
        // The cross empties the picker's field, while OK afterwards finishes the picker without
        // changing the form.
        assertEquals("", shown.getText().toString());
        picker.findViewById(R.id.btn_ok).performClick();
        assertTrue(picker.isFinishing());
        assertEquals("5.6037, -0.1870 Harbour Road", address.getText().toString());
    }

    @Test
    public void aPlacePickedInTheSearchFillsTheFormAndACancelKeepsIt() {
        LocationActivity picker = openPickerFromTheForm();
        TextView address = form.findViewById(R.id.et_citizen_address);
        picker.findViewById(R.id.autocomplete).performClick();
        // The search click starts an activity for a result; its intent is reused to deliver the
        // cancel and the OK.
        Intent search = shadowOf(picker).getNextStartedActivityForResult().intent;

        // A cancelled search changes nothing in the form.
        shadowOf(picker).receiveResult(search, Activity.RESULT_CANCELED, null);
        assertEquals("5.6037, -0.1870 Harbour Road", address.getText().toString());

        // An OK result carrying an address and a LatLng replaces the form's address and sets its
        // static coordinates.
        shadowOf(picker).receiveResult(search, Activity.RESULT_OK, new Intent()
                .putExtra("ADDRESS", "12 Independence Avenue, Kumasi")
                .putExtra("LAT_LNG", new LatLng(6.6885, -1.6244)));
        assertEquals("12 Independence Avenue, Kumasi", address.getText().toString());
        assertEquals("12 Independence Avenue, Kumasi", ((TextView) picker.findViewById(R.id.autocomplete)).getText().toString());
        // A tolerance of 1e-9 compares the doubles as exact for four-decimal inputs.
        assertEquals(6.6885, AddCitizenActivity.latitude, 1e-9);
        assertEquals(-1.6244, AddCitizenActivity.longitude, 1e-9);
    }
}
