package com.app.gotv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.app.gotv.R;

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
 * Job 13: the address of the GPS fix filled into Add citizen's form. The map never calls back without Play
 * services, so its moves are not followed here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationActivityTest.StreetOfTheFix.class)
public class LocationActivityTest {

    /** A geocoder that names the coordinates it is asked for. */
    @Implements(Geocoder.class)
    public static class StreetOfTheFix {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, String.format(Locale.US, "%.4f, %.4f Harbour Road", latitude, longitude));
            return Collections.singletonList(address);
        }
    }

    @Test
    public void theAddressOfTheGpsFixIsFilledIntoTheForm() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(5.6037);
        fix.setLongitude(-0.187);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        AddCitizenActivity form = Robolectric.buildActivity(AddCitizenActivity.class,
                new Intent(app, AddCitizenActivity.class).putExtra("type", "1")).setup().get();
        form.findViewById(R.id.et_citizen_address).performClick();
        LocationActivity picker = Robolectric.buildActivity(LocationActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        TextView address = form.findViewById(R.id.et_citizen_address);
        TextView shown = picker.findViewById(R.id.autocomplete);
        assertEquals("5.6037, -0.1870 Harbour Road", address.getText().toString());
        assertEquals(address.getText().toString(), shown.getText().toString());

        // the cross clears only the picker's text; OK keeps the form's address
        picker.findViewById(R.id.act_loc_im_close).performClick();
        assertEquals("", shown.getText().toString());
        picker.findViewById(R.id.btn_ok).performClick();
        assertTrue(picker.isFinishing());
        assertEquals("5.6037, -0.1870 Harbour Road", address.getText().toString());
    }
}
