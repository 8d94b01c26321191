/*
 * Hosts the main screen: a three-tab bar (home, citizens, incidents) that swaps fragments into one
 * container, plus a floating button whose action depends on the current tab. On start it asks for
 * fine location, creates the local citizen table, and fetches every citizen from the server,
 * caching each record's JSON in that table and setting goldValue to the count. onClick and
 * onBackPressed set the three boolean tab flags together. The floating button reads those flags
 * and a count of cached citizens without a referrer, then opens AddCitizenActivity or
 * AddIncidentActivity, or shows a limit popup.
 */
package com.app.gotv.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.app.gotv.R;
import com.app.gotv.constant.KeyConstant;
import com.app.gotv.constant.UrlConstant;
import com.app.gotv.database.SQLiteHelper;
import com.app.gotv.fragment.HomeFragment;
import com.app.gotv.fragment.citizentabfragment.CitizenMainTabFragment;
import com.app.gotv.fragment.citizentabfragment.MyCitizenFragment;
import com.app.gotv.fragment.incidencetabs.IncidenceTabFragment;
import com.app.gotv.interfaces.VolleyResponseListener;
import com.app.gotv.runtimepermission.PermissionsManager;
import com.app.gotv.runtimepermission.PermissionsResultAction;
import com.app.gotv.utils.AppUtil;
import com.app.gotv.utils.GPSTracker;
import com.app.gotv.vollysinglton.VolleyUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    private Activity activity = HomeActivity.this;
    private TextView tvBatch = null, tvNoCitizen = null;
    private LinearLayout llHome = null;
    private LinearLayout llMyCitizen = null;
    private LinearLayout llMyIncident = null;
    private Fragment homeFragment = null;
    private Fragment myCitizenFragment = null;
    private Fragment myIncidentFragment = null;
    private FloatingActionButton actionButton = null;
    private ImageView ivHome, ivMyCitizen, ivMyIncident;
    private Dialog progressDialog = null;
    /**
     * Last citizen array received by getMyCitizenValue; null until a status 200 reply carrying a
     * response array arrives.
     */
    private JSONArray jsonArrayResponse = null;
    /**
     * Static so other classes can read it; reset to 0 on every server reply, then set to the
     * number of citizens returned.
     */
    public static int goldValue = 0;
    public PermissionsManager permissionsManager;
    public String[] mPermission = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Tab flags: after any tab click exactly one of them is true, and the floating button's
     * branches rely on that.
     */
    boolean isIncident = false, isMyVerifiend = false, isHome = false;
    /**
     * Shared handle: opened in onCreate, reassigned by the floating button click, and used by the
     * server callback for its inserts.
     */
    SQLiteDatabase SQLITEDATABASE;
    SQLiteHelper SQLITEHELPER;
    Cursor cursor;
    /**
     * Per-click buffers filled from the citizen table: voter ids here, each row's stored JSON text
     * in mList.
     */
    ArrayList<String> mVoterList = new ArrayList<>();
    ArrayList<String> mList = new ArrayList<>();
    /**
     * Number of cached citizens without a referrer, recomputed on each floating button click.
     */
    int total = 0;
    JSONObject objNew;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Widgets must exist before permission(), which may set tab backgrounds straight away.
        initWidgets();
        permissionsManager = PermissionsManager.getInstance();
        permission();
        isHome = true;
        isMyVerifiend = false;
        isIncident = false;
        // The citizen table must exist before getMyCitizenValue inserts into it; voterid is
        // UNIQUE, so the INSERT OR REPLACE there keeps one row per voter id.
        SQLITEDATABASE = openOrCreateDatabase(KeyConstant.KEY_DATABASE_NAME, MODE_PRIVATE, null);
        SQLITEDATABASE.execSQL("CREATE TABLE IF NOT EXISTS citizen(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,inc_id VARCHAR,userList VARCHAR,submitted VARCHAR,status VARCHAR,voterid VARCHAR UNIQUE);");
        SQLITEHELPER = new SQLiteHelper(HomeActivity.this);
        getHTTPSPermission();
        // Home is shown first, matching the isHome flag set above.
        loadFragment(homeFragment = new HomeFragment());
        getMyCitizenValue();

    }

    /**
     * Replaces the process-wide default socket factory for HttpsURLConnection with one from a new
     * SSL context, initialised with null key and trust managers and a fresh SecureRandom; any
     * failure is swallowed and the previous default stays.
     */
    private void getHTTPSPermission() {

        // Default HTTPS socket factory backed by the platform's trusted certificates
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
        }

    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onClick(View v) {
        // The button and all three tabs share this listener; the view id tells them apart.
        int clickedViewId = v.getId();

        switch (clickedViewId) {

            // Each tab case highlights its own tab, sets only its own flag and loads a new
            // fragment instance, so the field always points at the fragment last shown for that
            // tab.
            case R.id.act_home_ll_home:
                llHome.setBackground(getResources().getDrawable(R.drawable.round_corner_status));
                llMyCitizen.setBackground(getResources().getDrawable(R.drawable.round_corner_grey_line));
                llMyIncident.setBackground(getResources().getDrawable(R.drawable.round_corner_grey_line));
                ivHome.setColorFilter(getResources().getColor(R.color.colorMainBackground));
                actionButton.setVisibility(View.VISIBLE);
                isIncident = false;
                isMyVerifiend = false;
                isHome = true;
                homeFragment = new HomeFragment();
                loadFragment(homeFragment);
                break;

            case R.id.act_home_ll_my_citizen:
                llHome.setBackground(getResources().getDrawable(R.drawable.round_corner_grey_line));
                llMyCitizen.setBackground(getResources().getDrawable(R.drawable.round_corner_status));
                llMyIncident.setBackground(getResources().getDrawable(R.drawable.round_corner_grey_line));
                isIncident = false;
                isMyVerifiend = true;
                isHome = false;
                actionButton.setVisibility(View.VISIBLE);
                myCitizenFragment = new CitizenMainTabFragment();
                loadFragment(myCitizenFragment);
                break;

            case R.id.act_home_ll_my_incident:
                llHome.setBackground(getResources().getDrawable(R.drawable.round_corner_grey_line));
                llMyCitizen.setBackground(getResources().getDrawable(R.drawable.round_corner_grey_line));
                llMyIncident.setBackground(getResources().getDrawable(R.drawable.round_corner_status));
                actionButton.setVisibility(View.VISIBLE);
                isIncident = true;
                isMyVerifiend = false;
                isHome = false;
                myIncidentFragment = new IncidenceTabFragment();
                loadFragment(myIncidentFragment);
                break;


            // Counts cached citizens against a limit of five before another can be added.
            case R.id.fab:

                Log.e("Isss", "" + getSupportFragmentManager().findFragmentById(R.id.change_fragment));
                // Reassigns the shared database field, so later inserts from the server callback
                // go through this helper's handle.
                SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();
                cursor = SQLITEDATABASE.rawQuery("SELECT * FROM citizen", null);
                total = 0;
                mVoterList.clear();
                mList.clear();

                if (cursor.moveToFirst()) {
                    mVoterList.clear();
                    do {
                        // Column names come from SQLiteHelper constants; the second list keeps the
                        // order of the first.
                        mVoterList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_VOTER_ID)));
                        mList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_INCIDENCE_LIST)));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                Log.e("!", "1");

                try {
                    // ArrayList.toString joins the stored texts as "[a, b]", which parses as a
                    // JSON array of the cached objects. If parsing fails, total stays 0. If an
                    // element is not an object, counting stops at the value reached so far.
                    JSONArray jsonArray = new JSONArray(mList.toString());
                    total = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Example: stored rows {"referred_by":"abc"}, {"referred_by":null} and {}
                        // give total 2, since a missing key and a null value both count.
                        JSONObject objNew = jsonArray.getJSONObject(i);
                        // Only citizens without a referrer count towards the limit
                        if (objNew.has("referred_by") && !objNew.optString("referred_by").equalsIgnoreCase("null")) {

                        } else {
                            total++;
                            Log.e("totalssss", "" + total);
                        }

                    }
                    Log.e("total", "" + total);
                } catch (Exception e) {

                }
                // Home and citizen tabs share one rule: five or more unreferred citizens shows a
                // popup, and fewer opens AddCitizenActivity with type "1". Any flag combination
                // other than exactly one set starts nothing.
                if (isHome && !isMyVerifiend && !isIncident) {
                    if (total >= 5) {
                        AppUtil.showCommonPopup(activity, activity.getResources().getString(R.string.not_Add_citizen));
                    } else {
                        Intent in = new Intent(activity, AddCitizenActivity.class);
                        in.putExtra("type", "1");
                        activity.startActivity(in);
                    }

                } else if (isMyVerifiend && !isHome && !isIncident) {
                    Log.e("Goldd", "" + MyCitizenFragment.goldValue);

                    if (total >= 5) {
                        AppUtil.showCommonPopup(activity, activity.getResources().getString(R.string.not_Add_citizen));
                    } else {
                        Intent in = new Intent(activity, AddCitizenActivity.class);
                        in.putExtra("type", "1");
                        activity.startActivity(in);
                    }


                } else if (isIncident && !isHome && !isMyVerifiend) {
                    // Incidents are not limited by the count.
                    Intent in = new Intent(activity, AddIncidentActivity.class);
                    in.putExtra("type", "1");
                    activity.startActivity(in);
                }

                break;

        }
    }

    @SuppressLint("RestrictedApi")
    private void initWidgets() {

        llHome = findViewById(R.id.act_home_ll_home);
        llMyCitizen = findViewById(R.id.act_home_ll_my_citizen);
        llMyIncident = findViewById(R.id.act_home_ll_my_incident);
        actionButton = findViewById(R.id.fab);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(this);
        ivHome = findViewById(R.id.act_home_iv_home);
        ivHome.setColorFilter(getResources().getColor(R.color.colorMainBackground));
        ivMyCitizen = findViewById(R.id.act_home_iv_citizen);
        ivMyCitizen.setColorFilter(getResources().getColor(R.color.colorMainBackground));
        ivMyIncident = findViewById(R.id.act_home_iv_incident);
        ivMyIncident.setColorFilter(getResources().getColor(R.color.colorMainBackground));
        // Created once here; the error path in getMyCitizenValue dismisses it.
        progressDialog = AppUtil.showLoaderDialog(activity, false);
        llHome.setOnClickListener(this);
        llMyCitizen.setOnClickListener(this);
        llMyIncident.setOnClickListener(this);

    }

    /**
     * If fine location is granted and a location is available, logs the coordinates and highlights
     * the home tab; otherwise shows the GPS settings alert. If not yet granted, it asks, and the
     * answer reaches the action below through onRequestPermissionsResult.
     */
    private void permission() {
        if (permissionsManager.hasAllPermissions(activity, mPermission)) {
            GPSTracker gpsTracker = new GPSTracker(activity);
            if (gpsTracker.canGetLocation()) {
                double latitude = gpsTracker.getLatitude();
                double longitude = gpsTracker.getLongitude();
                Log.e("Latitude", latitude + "");
                Log.e("longitude", longitude + "");
                llHome.setBackground(getResources().getDrawable(R.drawable.round_corner_status));
                llMyCitizen.setBackground(getResources().getDrawable(R.drawable.round_corner_grey_line));
                isMyVerifiend = true;
            } else {

                gpsTracker.showSettingsAlert();
            }

        } else {
            permissionsManager.requestPermissionsIfNecessaryForResult(activity, mPermission, new PermissionsResultAction() {
                @Override
                public void onGranted() {

                    GPSTracker gpsTracker = new GPSTracker(activity);
                    if (gpsTracker.canGetLocation()) {
                        double latitude = gpsTracker.getLatitude();
                        double longitude = gpsTracker.getLongitude();
                        Log.e("Latitude", latitude + "");
                        Log.e("longitude", longitude + "");
                        llHome.setBackground(getResources().getDrawable(R.drawable.round_corner_status));
                        llMyCitizen.setBackground(getResources().getDrawable(R.drawable.round_corner_grey_line));
                    } else {

                        gpsTracker.showSettingsAlert();
                    }

                }

                // A denial leaves the screen unchanged.
                @Override
                public void onDenied(String permission) {

                }
            });

        }
    }

    /**
     * Swaps the fragment in the change_fragment container and records it on the back stack; commit
     * is asynchronous, so isVisible checks stay false until the transaction runs.
     */
    private void loadFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.change_fragment, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Fetches all citizens over Volley. On status 200, each element is stored as its full JSON
     * text with submitted "true", plus its status and voter id. Other statuses show the server
     * message in a popup, and malformed JSON shows the exception in a toast.
     */
    private void getMyCitizenValue() {
        new VolleyUtils().GET_METHOD(activity, UrlConstant.URL_GET_ALL_CITIZEN, new VolleyResponseListener() {
            @Override
            public void onError(String message) {
                Log.e("Message", message);
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(Object response) {
                Log.e("MyCitizenData", "" + response);
                // Reset before parsing, so a non-200, empty or unparsable reply leaves 0.
                goldValue = 0;
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    int status = jsonObject.optInt("status");
                    String message = jsonObject.optString("message");
                    if (status == 200) {
                        jsonArrayResponse = jsonObject.optJSONArray("response");
                        if (jsonArrayResponse != null) {
                            if (jsonArrayResponse.length() > 0) {
                                for (int i = 0; i < jsonArrayResponse.length(); i++) {
                                    JSONObject jsonCitizenDataObject = jsonArrayResponse.optJSONObject(i);
                                    String _id = jsonCitizenDataObject.optString("_id");
                                    String name = jsonCitizenDataObject.optString("name");
                                    String gender = jsonCitizenDataObject.optString("gender");
                                    String DOB = jsonCitizenDataObject.optString("DOB");
                                    String occupation = jsonCitizenDataObject.optString("occupation");
                                    String contact = jsonCitizenDataObject.optString("contact");
                                    String address = jsonCitizenDataObject.optString("address");
                                    String voter_id = jsonCitizenDataObject.optString("voter_id");
                                    JSONObject objadvocation = jsonCitizenDataObject.optJSONObject("advocation");
                                    // Missing nested objects become empty ones, so the optString
                                    // calls below return empty strings rather than dereferencing
                                    // null.
                                    if (objadvocation == null) objadvocation = new JSONObject();
                                    String adv_id = objadvocation.optString("_id");
                                    String adv_name = objadvocation.optString("description");
                                    JSONObject objregion = jsonCitizenDataObject.optJSONObject("region");
                                    if (objregion == null) objregion = new JSONObject();
                                    String reg_id = objregion.optString("_id");
                                    String reg_name = objregion.optString("name");
                                    JSONObject objelect = jsonCitizenDataObject.optJSONObject("electoral_area");
                                    if (objelect == null) objelect = new JSONObject();
                                    String elect_id = objelect.optString("_id");
                                    String elect_name = objelect.optString("name");
                                    JSONObject objconstituency = jsonCitizenDataObject.optJSONObject("constituency");
                                    if (objconstituency == null) objconstituency = new JSONObject();
                                    String consti_id = objconstituency.optString("_id");
                                    String consti_name = objconstituency.optString("name");
                                    JSONObject objBranch = jsonCitizenDataObject.optJSONObject("branchName");
                                    if (objBranch == null) objBranch = new JSONObject();
                                    String branch_id = objBranch.optString("_id");
                                    String branch_name = objBranch.optString("name");
                                    String image = jsonCitizenDataObject.optString("image");
                                    String cStatus = jsonCitizenDataObject.optString("status");

                                    // A repeated voter id replaces the earlier row, which gets a
                                    // new id. A citizen without voter_id stores an empty string,
                                    // so all such citizens collide on the UNIQUE column and only
                                    // the last one is kept.
                                    String INSERT_TABLE = "INSERT OR REPLACE INTO citizen(inc_id,userList,submitted,status,voterid) VALUES(?,?,?,?,?);";
                                    Log.e("SQlite", INSERT_TABLE);
                                    SQLITEDATABASE.execSQL(INSERT_TABLE, new Object[]{_id,
                                            jsonCitizenDataObject.toString(), "true", cStatus, voter_id});

                                    // Set on each pass to the full array length, for example 3 for
                                    // a three-element array; an empty array leaves it at 0.
                                    goldValue = jsonArrayResponse.length();
                                    Log.e("isMain", "" + jsonCitizenDataObject.optBoolean("isMain"));

                                }
                            }
                            Log.e("goldValue", "" + goldValue);

                        }
                    } else {

                        AppUtil.showCommonPopup(activity, message);


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "" + e, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    /**
     * Forwards results to PermissionsManager so the action passed in permission() receives
     * onGranted or onDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionsManager.notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * Back on home asks to close the app. Back on the citizen or incident tab loads a new home
     * fragment and hides the floating button until a tab click shows it again. super is never
     * called, so back stack entries are not popped, and when no tracked fragment is visible
     * nothing happens.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onBackPressed() {
        if (homeFragment != null && homeFragment.isVisible()) {
            AppUtil.showCloseAppDialog(activity);
        } else if (myCitizenFragment != null && myCitizenFragment.isVisible()) {
            llHome.setBackground(getResources().getDrawable(R.drawable.round_corner_status));
            llMyCitizen.setBackground(getResources().getDrawable(R.drawable.round_corner_grey_line));
            ivHome.setColorFilter(getResources().getColor(R.color.colorMainBackground));
            actionButton.setVisibility(View.GONE);
            isIncident = false;
            isMyVerifiend = false;
            isHome = true;
            homeFragment = new HomeFragment();
            loadFragment(homeFragment);
        } else if (myIncidentFragment != null && myIncidentFragment.isVisible()) {
            llHome.setBackground(getResources().getDrawable(R.drawable.round_corner_status));
            llMyCitizen.setBackground(getResources().getDrawable(R.drawable.round_corner_grey_line));
            llMyIncident.setBackground(getResources().getDrawable(R.drawable.round_corner_grey_line));
            isIncident = false;
            isMyVerifiend = false;
            isHome = true;
            ivHome.setColorFilter(getResources().getColor(R.color.colorMainBackground));
            actionButton.setVisibility(View.GONE);
            homeFragment = new HomeFragment();
            loadFragment(homeFragment);
        }

    }
}
