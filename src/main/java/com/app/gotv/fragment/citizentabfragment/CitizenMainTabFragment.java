/*
 * Citizen tab screen. It shows the signed-in user's name and photo, a two-page pager with
 * "Submitted" and "Pending" citizen lists, and an options button that leads to logout. On creation
 * it reads every submitted row of the local citizen table, deletes the matching rows from the
 * voters table, and counts the submitted incident lists by whether they carry a non-empty
 * "referred_to" array. Logout calls the server's logout endpoint. On a response it deletes the
 * local database, clears the login flag and restarts from SplashActivity with the task's other
 * activities finished.
 */
package com.app.gotv.fragment.citizentabfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.gotv.R;
import com.app.gotv.constant.KeyConstant;
import com.app.gotv.constant.UrlConstant;
import com.app.gotv.activity.SplashActivity;
import com.app.gotv.database.SQLiteHelper;
import com.app.gotv.interfaces.VolleyResponseListener;
import com.app.gotv.sessionManagement.AppSession;
import com.app.gotv.utils.AppUtil;
import com.app.gotv.vollysinglton.VolleyUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CitizenMainTabFragment extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    LinearLayout header_linear;
    private ImageView iv_option_menu;
    private TextView tvToolbar = null;
    private TextView tvBatch = null;
    private TextView tvNoIncident = null;
    private CircleImageView circleImageView = null;
    private AppSession appSession = null;
    /**
     * Static, so it is reachable without an instance of this fragment and points at the label from
     * the most recent onCreateView.
     */
    public static TextView tvGold;
    ArrayList<String> mList = new ArrayList<>();
    ArrayList<String> mVoterList = new ArrayList<>();
    SQLiteHelper SQLITEHELPER;
    SQLiteDatabase SQLITEDATABASE;
    Cursor cursor;

    /**
     * Recomputed in onCreateView: total counts submitted records without any referral, subTotal
     * those with at least one.
     */
    int total = 0, subTotal = 0;

    private Dialog progressDialog = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.incidenceactivity, container, false);
        appSession = AppSession.getInstance(getActivity());
        progressDialog = AppUtil.showLoaderDialog(getActivity(), false);
        iv_option_menu = view.findViewById(R.id.iv_option_menu);
        iv_option_menu.setVisibility(View.VISIBLE);

        viewPager = view.findViewById(R.id.viewpager);
        tvGold = view.findViewById(R.id.tvGold);
        tvGold.setVisibility(View.VISIBLE);

        setupViewPager(viewPager);

        tabLayout = view.findViewById(R.id.tabs);
        header_linear = view.findViewById(R.id.header_linear);
        tabLayout.setupWithViewPager(viewPager);

        tvToolbar = view.findViewById(R.id.tv_toolbar);
        circleImageView = view.findViewById(R.id.iv_profile);
        appSession = AppSession.getInstance(getActivity());
        // ViewPager raises a limit below 1 to 1, so with two pages both stay created.
        viewPager.setOffscreenPageLimit(0);
        tvToolbar.setText(appSession.getMyName() + "");
        setUserImage(appSession.getUserImage());
        tabLayout.setupWithViewPager(viewPager);

        iv_option_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutDialog(getActivity());
            }
        });


        SQLITEHELPER = new SQLiteHelper(getActivity());
        SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();
        // Matches only rows whose submitted column holds the text 'true'.
        cursor = SQLITEDATABASE.rawQuery("SELECT * FROM citizen WHERE submitted = 'true'", null);
        mList.clear();
        mVoterList.clear();
        if (cursor.moveToFirst()) {
            mList.clear();
            do {
                // Each row's incidence list is expected to be the text of one JSON object, joined
                // into an array further down for counting.
                mList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_INCIDENCE_LIST)));
                // Read in its own try, so a missing voter-id column (getColumnIndex gives -1, and
                // getString then throws) skips only the voter id and still collects the incidence
                // list.
                try {
                    mVoterList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_VOTER_ID)));
                } catch (Exception e) {

                }

            } while (cursor.moveToNext());
        }
        cursor.close();

        // Voters whose citizen record was already submitted are removed from the local voters table
        for (int i = 0; i < mVoterList.size(); i++) {
            try {
                SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();
                // rawQuery only compiles the DELETE; it runs when the cursor is first stepped,
                // which the moveToFirst call below does. A failure for one voter is swallowed and
                // the loop moves on to the next id.
                cursor = SQLITEDATABASE.rawQuery("DELETE FROM voters WHERE votersid = ? ", new String[]{mVoterList.get(i)});
                Log.e("ssss", "DELETE FROM voters WHERE votersid = '" + mVoterList.get(i) + "' ", null);
                cursor.moveToFirst();
                cursor.close();
            } catch (Exception e) {

            }

        }
        SQLITEDATABASE.close();

        try {
            total = 0;
            subTotal = 0;
            // ArrayList.toString gives "[a, b]", so object strings become a JSON array. For
            // example, entries {"referred_to":[5]} and {} give subTotal 1 and total 1. An empty
            // list gives "[]" and both stay 0. If any entry is not valid JSON, parsing fails
            // before the loop and both counts stay 0.
            JSONArray jsonArray = new JSONArray(mList.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                // A missing key, a value that is not an array, or an empty array all count toward
                // total.
                if (jsonArray.getJSONObject(i).optJSONArray("referred_to") != null && jsonArray.getJSONObject(i).optJSONArray("referred_to").length() > 0) {
                    subTotal += 1;
                } else {
                    total += 1;
                }
            }
        } catch (Exception e) {

        }
        Log.e("totalM", "" + total);

        return view;
    }

    /**
     * Confirmation dialog. Only the yes button starts the logout request; no, or a tap outside
     * (the dialog is cancelable), just closes it.
     */
    private void showLogoutDialog(final Context activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.common_dialog);
        final TextView et_title = dialog.findViewById(R.id.popup_content);

        final TextView noBtn = dialog.findViewById(R.id.popup_no_btn);
        final TextView yes_btn = dialog.findViewById(R.id.popup_yes_btn);
        et_title.setText(getResources().getString(R.string.logout_app) + "");
        yes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The loader stays up until either callback dismisses it.
                    progressDialog.show();
                    VolleyUtils volleyUtils = new VolleyUtils();
                    volleyUtils.PUT_METHOD(getActivity(), true, UrlConstant.URL_LOGOUT, new VolleyResponseListener() {
                        @Override
                        public void onError(String message) {
                            progressDialog.dismiss();
                            Toast.makeText(activity, "" + message, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onResponse(Object response) {
                            progressDialog.dismiss();
                            Log.e("resetResponse", "" + response);
                            try {
                                dialog.dismiss();
                                // Removes the whole local database, including the citizen and
                                // voters tables read in onCreateView.
                                getActivity().deleteDatabase(KeyConstant.KEY_DATABASE_NAME);
                                appSession.setUserLogin(false);
                                // Starting SplashActivity and then finishing every activity in
                                // this task's affinity leaves the splash as the only screen.
                                Intent intent = new Intent(activity, SplashActivity.class);
                                activity.startActivity(intent);
                                ((Activity) activity).finishAffinity();
                            } catch (Exception e) {
                                progressDialog.dismiss();
                                Toast.makeText(activity, "Sorry " + e, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // Shown as soon as the request is queued, before the server answers.
                    Toast.makeText(activity, "Logout Successfully", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
                // Closes the confirmation right away; the request's callbacks still run
                // afterwards.
                dialog.cancel();
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    private void setUserImage(String profile) {

        try {
            // Caches both the original and resized images on disk and shows the app icon while
            // loading. A failure such as a detached fragment (null activity) is swallowed, leaving
            // the view unchanged.
            Glide.with(getActivity()).load(profile)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.appicon).into(circleImageView);

        } catch (Exception e) {

        }

    }

    /**
     * The order of addFragment calls sets tab order: position 0 is Submitted and position 1 is
     * Pending. The child fragment manager ties the page fragments to this fragment's lifecycle.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new MyCitizenFragment(), "Submitted");
        adapter.addFragment(new MyCitizenPendingragment(), "Pending");
        viewPager.setAdapter(adapter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter so the pager no longer references it or the page fragments it
        // holds.
        viewPager.setAdapter(null);
    }

    /**
     * Keeps two parallel lists whose indexes line up, so getPageTitle(i) names getItem(i). Pages
     * must be added before the adapter is set, because addFragment does not notify the pager of
     * changes.
     */
    public static class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
