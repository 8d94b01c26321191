/*
 * Lists the citizen records stored locally as submitted and derives a badge label from how many of
 * them name a referrer. onResume and setUserVisibleHint both query the local citizen table and
 * refill five parallel string lists. The adapter built in onResume holds those lists, and
 * setUserVisibleHint only tells it the data changed. Public methods let callers dial or text a
 * number and handle the CALL_PHONE permission result. A popup menu offers logout, which clears the
 * session and the local database and restarts at the splash screen.
 */
package com.app.gotv.fragment.citizentabfragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.gotv.R;
import com.app.gotv.constant.KeyConstant;
import com.app.gotv.constant.UrlConstant;
import com.app.gotv.activity.SplashActivity;
import com.app.gotv.adapter.MySqliteCitizenSubmmittedAdapter;
import com.app.gotv.database.SQLiteHelper;
import com.app.gotv.interfaces.VolleyResponseListener;
import com.app.gotv.model.AllCitizenModel;
import com.app.gotv.sessionManagement.AppSession;
import com.app.gotv.utils.AppUtil;
import com.app.gotv.vollysinglton.VolleyUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCitizenFragment extends Fragment implements View.OnClickListener {

    private TextView tvToolbar = null, tvBatch = null, tvNoCitizen = null;
    /**
     * Filled from getContext(); the logout flow casts it to Activity, so it must be the hosting
     * activity.
     */
    private Context activity = null;
    private ImageView ivOptionMenu = null;
    private RecyclerView rvHome = null;
    private Dialog progressDialog = null;
    private AppSession appSession = null;
    private CircleImageView circleImageView = null;
    private NestedScrollView nestedScrollView = null;
    private JSONArray jsonArrayResponse = null;
    private ArrayList<AllCitizenModel> modelArrayList = null;
    private Gson gson;
    SQLiteHelper SQLITEHELPER;
    SQLiteDatabase SQLITEDATABASE;
    Cursor cursor;
    /**
     * Parallel lists: index i in each holds a column of the same cursor row, and all five go to
     * the adapter together.
     */
    ArrayList<String> mList = new ArrayList<>();
    ArrayList<String> mUserIdList = new ArrayList<>();
    ArrayList<String> mIdList = new ArrayList<>();
    ArrayList<String> mSubmittedList = new ArrayList<>();
    ArrayList<String> mStatusList = new ArrayList<>();
    /**
     * Last number passed to callPhone, kept so onRequestPermissionsResult can dial it after
     * CALL_PHONE is granted.
     */
    String number = "";
    public static int goldValue;
    /**
     * total counts submitted rows whose stored JSON names a referrer, and subTotal counts the
     * rest.
     */
    int total = 0, subTotal = 0;
    private MySqliteCitizenSubmmittedAdapter adap;
    private LinearLayout header_linear;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getContext();
        appSession = AppSession.getInstance(activity);
        modelArrayList = new ArrayList<>();
        gson = new Gson();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Created here so onResume can open the database; setUserVisibleHint creates it too if it
        // runs before this point.
        SQLITEHELPER = new SQLiteHelper(getActivity());
        initWidgets(view);
        // Permits every thread-policy operation, so the SQLite queries made on the main thread in
        // onResume and setUserVisibleHint raise no strict-mode penalty.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        tvToolbar.setText("" + appSession.getMyName());
        setUserImage(appSession.getUserImage());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();
        // Returns every column of the rows whose submitted column holds the text 'true'.
        cursor = SQLITEDATABASE.rawQuery("SELECT * FROM citizen WHERE submitted = 'true'", null);
        // The lists are cleared before refilling so repeated resumes do not pile up duplicate
        // rows.
        mUserIdList.clear();
        mIdList.clear();
        mList.clear();
        mSubmittedList.clear();
        mStatusList.clear();
        if (cursor.moveToFirst()) {
            mIdList.clear();
            mUserIdList.clear();
            mList.clear();
            mSubmittedList.clear();
            do {

                // The KEY_INCIDENT_ID column fills mUserIdList, while KEY_ID fills mIdList.
                mUserIdList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_INCIDENT_ID)));
                mIdList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_ID)));
                mList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_INCIDENCE_LIST)));
                mSubmittedList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_SUBMITTED_OR_NOT)));
                mStatusList.add(cursor.getString(cursor.getColumnIndex("status")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        total = 0;
        subTotal = 0;
        try {
            total = 0;
            subTotal = 0;
            // ArrayList.toString joins elements as "[a, b]", so each stored JSON object string
            // becomes one element of a JSON array. For example, rows {"referred_by":"x"} and {}
            // parse to two objects, and no rows gives "[]" with both counts at zero. If any row is
            // not valid JSON, the catch leaves the counts at whatever the loop reached.
            JSONArray jsonArray = new JSONArray(mList.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsob = jsonArray.getJSONObject(i);
                // optString returns "" for a missing key and "null" for a JSON null. So a missing
                // key or a null value adds to subTotal, while any other value, even an empty
                // string, adds to total.
                if (jsob.optString("referred_by") == null || !(jsob.has("referred_by")) || jsob.optString("referred_by").equalsIgnoreCase("null")) {
                    subTotal = subTotal + 1;
                } else {
                    total = total + 1;
                }
            }
        } catch (Exception e) {
        }

        try {
            Log.e("toala", "Total" + total + "\n" + "SubTotal" + subTotal);
            // With subTotal 5 and total 3, the sum 8 is under 30, so the label is Gold. A sum of
            // exactly 30 gives Platinum. subTotal 6 gives an empty label. tvGold is a static view
            // on another fragment; if it is not yet set, the exception is swallowed.
            if (subTotal == 5 && (total + subTotal) < 30) {
                CitizenMainTabFragment.tvGold.setVisibility(View.VISIBLE);
                CitizenMainTabFragment.tvGold.setText("Gold");
            } else if ((total + subTotal) == 30) {
                CitizenMainTabFragment.tvGold.setVisibility(View.VISIBLE);
                CitizenMainTabFragment.tvGold.setText("Platinum");
            } else {
                CitizenMainTabFragment.tvGold.setVisibility(View.VISIBLE);
                CitizenMainTabFragment.tvGold.setText("");
            }
        } catch (Exception e) {
        }
        try {
            // Static, so it holds the submitted-row count from the last reload of any instance.
            goldValue = mIdList.size();
        } catch (Exception e) {
        }
        // The adapter keeps these list references, so refills done in setUserVisibleHint show up
        // once it is notified.
        adap = new MySqliteCitizenSubmmittedAdapter(getActivity(), mIdList, mUserIdList, mList, mSubmittedList, this, mStatusList);
        // Fixed size plus a 20-item view cache and a high-quality drawing cache reduce rebinding
        // while scrolling.
        rvHome.setHasFixedSize(true);
        rvHome.setItemViewCacheSize(20);
        rvHome.setDrawingCacheEnabled(true);
        rvHome.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        rvHome.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rvHome.setAdapter(adap);
        adap.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the option-menu icon registers this listener, so other ids fall through.
        switch (v.getId()) {
            case R.id.iv_option_menu:
                showPopupMenu(v);
                break;
        }
    }

    /* Init all widget here*/
    private void initWidgets(View view) {
        tvToolbar = view.findViewById(R.id.tv_toolbar);
        ivOptionMenu = view.findViewById(R.id.iv_option_menu);
        ivOptionMenu.setVisibility(View.VISIBLE);
        rvHome = view.findViewById(R.id.rv_home);
        circleImageView = view.findViewById(R.id.iv_profile);
        tvBatch = view.findViewById(R.id.tv_bach);
        tvNoCitizen = view.findViewById(R.id.tv_no_citizen);
        nestedScrollView = view.findViewById(R.id.nestedScroll);
        //set Click listener
        ivOptionMenu.setOnClickListener(this);
        // The loader dialog is built once here and then shown and dismissed by getAllCitizen.
        progressDialog = AppUtil.showLoaderDialog(activity, false);
        header_linear = view.findViewById(R.id.header_linear);
        header_linear.setVisibility(View.GONE);
    }

    /* Set User Image Here, with the app icon as placeholder*/
    private void setUserImage(String userImage) {
        try {
            // DiskCacheStrategy.ALL caches both the source and the resized image; the catch
            // absorbs failures such as a detached fragment.
            Glide.with(getActivity()).load(userImage).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.appicon).into(circleImageView);
        } catch (Exception e) {
        }
    }


    /*Show Popup menu */
    public void showPopupMenu(View v) {
        final PopupMenu popupMenu = new PopupMenu(activity, v);
        // Only the logout item is handled; any other item returns false, so the menu treats it as
        // not consumed.
        popupMenu.getMenuInflater().inflate(R.menu.bottom_nav_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case (R.id.logout):
                        showLogoutDialog(activity);
                        return true;
                    default:
                        return false;
                }
            }
        });

        popupMenu.show();
    }

    /* Logout User Manually here after clicking logout button*/
    private void showLogoutDialog(final Context activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.common_dialog);
        TextView popup_content = dialog.findViewById(R.id.popup_content);
        TextView popup_no_btn = dialog.findViewById(R.id.popup_no_btn);
        TextView popup_yes_btn = dialog.findViewById(R.id.popup_yes_btn);
        popup_content.setText("" + getResources().getString(R.string.logout_app));
        popup_yes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // logoutUser reports success as a boolean. On success the named local database is
                // deleted, the splash screen starts, and finishAffinity closes this task's
                // activities so Back cannot return here. If deleteDatabase throws, only the toast
                // is skipped.
                if (appSession.logoutUser()) {
                    try {
                        getActivity().deleteDatabase(KeyConstant.KEY_DATABASE_NAME);
                        Toast.makeText(activity, "Logout Successfully", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                    Intent intent = new Intent(activity, SplashActivity.class);
                    activity.startActivity(intent);
                    ((Activity) activity).finishAffinity();
                } else
                    Toast.makeText(activity, "User is not logout", Toast.LENGTH_SHORT).show();
                // The dialog is closed whether or not logout succeeded.
                dialog.cancel();
            }
        });
        popup_no_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /* Get All Citizen List Here */
    private void getAllCitizen() {
        // The loader is dismissed on both callbacks; onError does nothing else.
        progressDialog.show();
        new VolleyUtils().GET_METHOD(activity, UrlConstant.URL_GET_ALL_CITIZEN, new VolleyResponseListener() {
            @Override
            public void onError(String message) {
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(Object response) {
                progressDialog.dismiss();
                Log.e("MyCitizenData", "" + response);
                try {
                    JSONObject jsonobject = new JSONObject(String.valueOf(response));
                    // optInt yields 0 when status is missing, so only an explicit 200 replaces
                    // jsonArrayResponse. Otherwise the earlier array is kept.
                    int status = jsonobject.optInt("status");
                    jsonobject.optString("message");

                    if (status == 200) {
                        jsonArrayResponse = jsonobject.optJSONArray("response");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure is shown to the user as the exception text.
                    Toast.makeText(activity, "" + e, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can change before the fragment is attached, so getActivity() is checked before
        // touching the database.
        if (isVisibleToUser && getActivity() != null) {
            //reload the data
            if (SQLITEHELPER == null) SQLITEHELPER = new SQLiteHelper(getActivity());
            SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();
            cursor = SQLITEDATABASE.rawQuery("SELECT * FROM citizen WHERE submitted = 'true'", null);
            mUserIdList.clear();
            mIdList.clear();
            mList.clear();
            mSubmittedList.clear();
            mStatusList.clear();
            if (cursor.moveToFirst()) {
                mIdList.clear();
                mUserIdList.clear();
                mList.clear();
                mSubmittedList.clear();
                do {

                    mUserIdList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_INCIDENT_ID)));
                    mIdList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_ID)));
                    mList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_INCIDENCE_LIST)));
                    mSubmittedList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_SUBMITTED_OR_NOT)));
                    mStatusList.add(cursor.getString(cursor.getColumnIndex("status")));
                } while (cursor.moveToNext());
            }
            cursor.close();
            // goldValue changes only when rows exist, so with zero rows it keeps its previous
            // value. adap is null until onResume has run, and the catch then absorbs the failed
            // notify.
            if (mUserIdList.size() > 0) {
                goldValue = mIdList.size();
                try {
                    adap.notifyDataSetChanged();
                } catch (Exception ex) {

                }
            } else {
                Log.e("sis", "1");
            }
            try {
                Log.e("sis", "" + mIdList.size());

            } catch (Exception e) {
            }
        }
    }

    public void callPhone(String mobile) {
        // The number is stored before dialing so a later permission grant can reuse it.
        number = mobile;
        call_action(mobile);
    }

    public void doSms(String mobile) {
        try {
            // The smsto: URI opens a messaging app addressed to the number, with an empty
            // prefilled body; a missing handler is only logged.
            Uri smsUri = Uri.parse("smsto:" + mobile);
            Intent intent = new Intent(Intent.ACTION_VIEW, smsUri);
            intent.putExtra("sms_body", "");
            startActivity(intent);
        } catch (Exception e) {
            Log.e("SMms", e.toString());
        }

    }

    public void call_action(String mob) {
        // ACTION_DIAL only opens the dialer with the number filled in, so it does not itself need
        // CALL_PHONE.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + mob));
        startActivity(intent);
    }


    public boolean isPermissionGranted() {
        // On API 23 and later, CALL_PHONE is checked at runtime and requested with code 1 if
        // missing. The method then returns false, and the answer arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("TAG", "Permission is granted");
                return true;
            } else {

                Log.v("TAG", "Permission is revoked");
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 1 matches the request made in isPermissionGranted; on a grant, the number saved by
        // callPhone is dialed.
        switch (requestCode) {
            case 1: {

                // On denial, the request is not repeated.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //resume tasks needing this permission
                    call_action(number);
                } else if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                    Log.v("TAG", "Permission is revoked");
                }

                break;
            }
        }
    }

}
