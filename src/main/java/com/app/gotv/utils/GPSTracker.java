/*
 * Takes one location reading when constructed: the last fix cached by the GPS provider, or by the
 * network provider when GPS is off or has none. It does not listen for updates, so a newer reading
 * needs a new tracker. canGetLocation reports whether either provider is on. Latitude and
 * longitude stay 0.0 when no fix was found or location permission is missing. showSettingsAlert
 * offers to open the location settings screen.
 */
package com.app.gotv.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

/**
 * Class : GPSTracker
 * Reads the last location fix of the GPS or network provider from the LocationManager.
 */
public class GPSTracker {

    private final Context context;
    /* true when the GPS or the network provider is on */
    private boolean canGetLocation = false;
    private double latitude = 0.0;
    private double longitude = 0.0;

    public GPSTracker(Context context) {
        this.context = context;
        getLocation();
    }

    private void getLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        // GPS is tried first and the first non-null fix wins. For example, with GPS on but holding
        // no fix and the network provider holding one, the network coordinates are used.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                // Set before the fix is read, so it is true even when no fix comes back.
                canGetLocation = true;
                try {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        // Returning here keeps a later provider from overwriting the GPS fix.
                        return;
                    }
                } catch (SecurityException e) {
                    // location permission not granted yet: no fix
                }
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Tells that location is off and offers to open the location settings.
     */
    public void showSettingsAlert() {
        // The context must be an activity with an AppCompat theme for this builder to show a
        // dialog.
        new AlertDialog.Builder(context)
                .setTitle("GPS settings")
                .setMessage("GPS is not enabled. Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
