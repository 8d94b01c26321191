/*
 * Lets the user pick an address on a map and writes it straight into AddCitizenActivity's static
 * etAddress, latitude and longitude. onCreate seeds a position from GPSTracker, reverse-geocodes
 * it and then, through initViews, asks for the map asynchronously. onMapReady zooms and centers
 * the map, registers camera-idle handling and starts fused location updates when the location
 * permission is held. Each time the camera stops, onCameraIdle stores the center coordinates and
 * their first geocoded address line. Tapping the address field opens Places autocomplete, whose
 * result is written the same way and moves the camera.
 */
package com.app.gotv.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.gotv.R;
import com.app.gotv.sessionManagement.AppSession;
import com.app.gotv.utils.AppUtil;
import com.app.gotv.utils.GPSTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LocationActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks,
        View.OnClickListener, GoogleMap.OnCameraIdleListener {
    /**
     * Set to this at the start of onCreate, before anything reads it. The rationale dialog's
     * button and GeocoderTask use it as their context.
     */
    private  AppCompatActivity activity ;
    private Dialog progressDialog = null;
    private TextView tvTitle=null ;
    private ImageView ivBack=null;
    private TextView mAutocompleteTextView;
    private Button btnOk;
    /**
     * Created with the device's default locale in onCreate, and called on the main thread by
     * onCreate and onCameraIdle.
     */
    private Geocoder geocoder = null;
    private int request_code=1001;
    private ImageView im_close;
    /**
     * PLACE_AUTOCOMPLETE_REQUEST_CODE ties showLocation's startActivityForResult to the check in
     * onActivityResult, so both must see the same value.
     */
    private Marker resMarker;int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    private AppSession appSession = null;
    /**
     * Used by both permission requests in checkLocationPermission and matched in
     * onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    private static final String LOG_TAG = "Main";
    private static final int GOOGLE_API_CLIENT_ID = 0;
    private static final LatLngBounds BOUNDS_MOUNTAIN_VIEW = new LatLngBounds(
            new LatLng(37.398160, -122.180831), new LatLng(37.430610, -121.972090));
    private GoogleMap mMap;
    private LatLng latLng;
    private Button btncenter;

    /**
     * Starting position from GPSTracker. It is assigned in onCreate before initViews requests the
     * map, so onMapReady centers on it.
     */
    private LatLng userAddLatLng;

    private MarkerOptions markerOptions;
    private Location mLastLocation;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        appSession = AppSession.getInstance(activity);
        setContentView(R.layout.activity_location);
        GPSTracker gpsTracker=new GPSTracker(activity);
        geocoder = new Geocoder(this, Locale.getDefault());

        userAddLatLng = new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude());
        Log.e("lat",">>>>"+userAddLatLng.latitude);
        Log.e("lng",">>>>"+userAddLatLng.longitude);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        initViews();
        try {
            // At most one result is requested. With no result, or on an IOException, both address
            // views keep their text. Otherwise the first address line fills the local field and
            // AddCitizenActivity.etAddress, which must already hold a view.
            List<Address> addresses = geocoder.getFromLocation(userAddLatLng.latitude,userAddLatLng.longitude, 1);
            if(addresses != null && addresses.size()!=0) {
                String resultAddress = addresses.get(0).getAddressLine(0); // Only if available else return NULL,
                mAutocompleteTextView.setText(""+resultAddress);
                AddCitizenActivity.etAddress.setText(resultAddress);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("gecoder", "" + e);
        }
    }

    @Override
    public void onClick(View v) {
        // Back and OK both just close the screen. The chosen address and coordinates have already
        // been written to AddCitizenActivity as the camera moved or a place was picked, so there
        // is nothing left to save.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_ok:
                finish();
                break;
            case R.id.autocomplete:
                showLocation();
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setLangRecreate(String lang) {
        Configuration conf = getBaseContext().getResources().getConfiguration();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        conf.locale = locale;
        getBaseContext().getResources().updateConfiguration(conf,
                getBaseContext().getResources().getDisplayMetrics());
        if(lang.equalsIgnoreCase("hi")) {
            Log.e("hindi",lang);
        }else if(lang.equalsIgnoreCase("en")) {
            Log.e("ENGLISH",lang);
        }
    }

    private void initViews(){
        tvTitle=findViewById(R.id.tv_toolbar);
        tvTitle.setText(getResources().getText(R.string.location));
        ivBack=findViewById(R.id.iv_back);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        btnOk=findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        // Builds the loader from activity, so onCreate must set that field before calling
        // initViews.
        progressDialog = AppUtil.showLoaderDialog(activity, false);

        initilizeMap();
        mAutocompleteTextView = findViewById(R.id.autocomplete);
        mAutocompleteTextView.setOnClickListener(this);
        im_close=findViewById(R.id.act_loc_im_close);
        // Clearing only empties the field. The coordinates and AddCitizenActivity's address stay
        // as they were.
        im_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAutocompleteTextView.setText("");
            }
        });


    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Registered before the camera moves below, so the first positioning also ends in
        // onCameraIdle and writes its coordinates and address.
        mMap.setOnCameraIdleListener(this);

        // Zoom 16 is applied first. The later newLatLng update changes only the center, so the map
        // ends on that center at zoom 16.
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(16);
        mMap.moveCamera(zoom);
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(120000); // two minute interval
        // The fastest interval equals the normal one, so updates arrive no more often than every
        // two minutes.
        mLocationRequest.setFastestInterval(120000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // Fallback center, used only when no starting position was stored.
        if(userAddLatLng==null) {
            LatLng latLng = new LatLng(22.7196, 75.8577);
            CameraUpdate center = CameraUpdateFactory.newLatLng(latLng);
            mMap.moveCamera(center);
        }else {
            CameraUpdate center = CameraUpdateFactory.newLatLng(userAddLatLng);
            mMap.moveCamera(center);
        }
        // Below Android M the permission is granted at install, so updates start without asking.
        // From M on, a missing grant goes to checkLocationPermission, and the same two calls run
        // later from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback,
                        Looper.myLooper());
                mMap.setMyLocationEnabled(true);
            } else {
                checkLocationPermission();
            }
        } else {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback,
                    Looper.myLooper());
            mMap.setMyLocationEnabled(true);
        }
    }

    /**
     * A grant in the prompt that checkLocationPermission shows starts what onMapReady starts when
     * the permission is already held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because only fine location is requested. A denial
        // leaves the map without the my-location layer and without updates.
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback,
                    Looper.myLooper());
            mMap.setMyLocationEnabled(true);
        }
    }

    /**
     * The updates that onMapReady requested hold this activity's callback until they are removed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    /**
     * The Google API client callbacks below only report state; a failed connection also shows its
     * error code in a long toast.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(LOG_TAG, "Google Places API connected.");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.e(LOG_TAG, "Google Places API connection failed with error code: "
                + result.getErrorCode());

        Toast.makeText(this,
                "Google Places API connection failed with error code:" +
                        result.getErrorCode(),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e(LOG_TAG, "Google Places API connection suspended.");
    }

    /**
     * Requires R.id.map in the layout to be a SupportMapFragment. onMapReady is called back once
     * the map is ready.
     */
    private void initilizeMap() {
        SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Runs on the looper passed to requestLocationUpdates, which is the main one here. An empty
     * batch is ignored. Otherwise only the newest fix is kept in mLastLocation, and neither the
     * camera nor the AddCitizenActivity fields change.
     */
    LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {

            List<Location> locationList = locationResult.getLocations();
            if (locationList.size() > 0) {
                //The last location in the list is the newest
                Location location = locationList.get(locationList.size() - 1);
                Log.e("MapsActivity", "Location: " + location.getLatitude() + " " + location.getLongitude());
                mLastLocation = location;

                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.title("Current Position");
                markerOptions.icon(BitmapDescriptorFactory
                        .defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));



            }

        }
    };
    /**
     * Does nothing when the permission is already granted. Otherwise it asks at once, or first
     * shows a rationale dialog whose OK button asks. Either way the answer arrives in
     * onRequestPermissionsResult with MY_PERMISSIONS_REQUEST_LOCATION.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Asking user if explanation is needed
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                new AlertDialog.Builder(this)
                        .setTitle("Location Permission Needed")
                        .setMessage("This app needs the Location permission, please accept to use location functionality")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
    }
    private void showLocation() {
        // ADDRESS and LAT_LNG must stay in this list, since onActivityResult reads getAddress and
        // getLatLng from the returned place.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
        // Start the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.OVERLAY, fields)
                .build(this);
        startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);

    }

    /**
     * The picked place fills the form as a map move does; a cancel or an error leaves it as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE && resultCode == RESULT_OK) {
            Place place = Autocomplete.getPlaceFromIntent(data);
            mAutocompleteTextView.setText(""+place.getAddress());
            AddCitizenActivity.etAddress.setText(""+place.getAddress());
            AddCitizenActivity.latitude=place.getLatLng().latitude;
            AddCitizenActivity.longitude=place.getLatLng().longitude;
            // mMap stays null until onMapReady. The camera move then ends in onCameraIdle, which
            // rewrites the coordinates with the new center and replaces the address text with the
            // geocoder's line for it.
            if(mMap!=null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(place.getLatLng()));
            }
        }
    }

    @Override
    public void onCameraIdle() {
        // The coordinates are stored before geocoding. On an IOException or an empty result,
        // AddCitizenActivity therefore holds the new center alongside the previous address text.
        LatLng cameraTarget = mMap.getCameraPosition().target;
        Log.e("MapIdle",""+cameraTarget);
        AddCitizenActivity.latitude=cameraTarget.latitude;
        AddCitizenActivity.longitude=cameraTarget.longitude;
        try {
            List<Address> addresses = geocoder.getFromLocation(cameraTarget.latitude,cameraTarget.longitude, 1);
            if(addresses != null && addresses.size()!=0) {
                String resultAddress = addresses.get(0).getAddressLine(0); // Only if available else return NULL,
                Log.e("addressChange", "" + resultAddress );
                mAutocompleteTextView.setText(""+resultAddress);
                AddCitizenActivity.etAddress.setText(""+resultAddress);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("CameraIDelEx",""+e);
        }
    }


    /**
     * Forward-geocodes a place name off the main thread and marks up to three matches on the map.
     */
    private class GeocoderTask extends AsyncTask<String, Void, List<Address>> {

        @Override
        protected List<Address> doInBackground(String... locationName) {
            // Creating an instance of Geocoder class
            Geocoder geocoder = new Geocoder(activity);
            // Stays null when the lookup throws, and onPostExecute treats that the same as an
            // empty list.
            List<Address> addresses = null;

            try {
                // Getting a maximum of 3 Address that matches the input text
                addresses = geocoder.getFromLocationName(locationName[0], 3);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return addresses;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            // Null and empty lists both toast. The map is still cleared below, so old markers
            // disappear even when nothing matches.
            if(addresses==null || addresses.size()==0){
                Toast.makeText(activity, "No Location found", Toast.LENGTH_SHORT).show();
            }

            // Clears all the existing markers on the map
            mMap.clear();

            // Adding Markers on Google Map for each matching address
            for(int i=0;addresses!=null && i<addresses.size();i++){
                Address address = addresses.get(i);

                System.out.println("svsfssfjfjf "+address);

                // Creating a LatLng to display in Google Map
                latLng = new LatLng(address.getLatitude(), address.getLongitude());


                System.out.println("aadtetsetse "+address.getAddressLine(0));

                markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.title(address.getAddressLine(0));
                mMap.addMarker(markerOptions);


                // Locate the first location
                if(i==0)
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));

                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng)      // Sets the center of the map to the location
                        .zoom(17)            // Sets the zoom
                        .bearing(90)         // Sets the orientation of the camera to east
                        .tilt(30)            // Sets the tilt of the camera to 30 degrees
                        .build();                   // Creates a CameraPosition from the builder
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            }

        }

    }

}
