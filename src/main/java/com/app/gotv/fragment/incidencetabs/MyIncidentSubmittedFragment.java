/*
 * Lists the incident rows in the local SQLite table incidence whose submitted column holds the
 * text 'true'. onCreateView inflates the layout, looks up the widgets, sets the toolbar title and
 * profile image, and sets up the vertical RecyclerView. setUserVisibleHint (when the fragment
 * becomes visible while attached) and onResume each run the same reload. The reload fills four
 * parallel lists from the query and, when at least one row is found, builds a new adapter over
 * those lists. initWidgets must run before setUserImage, and rvIncident must exist before either
 * reload, because both reloads use the widgets it finds.
 */
package com.app.gotv.fragment.incidencetabs;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.app.gotv.R;
import com.app.gotv.adapter.MyIncidentSubmittedSqliteAdapter;
import com.app.gotv.database.SQLiteHelper;
import com.app.gotv.sessionManagement.AppSession;
import com.app.gotv.utils.AppUtil;
import com.app.gotv.vollysinglton.VolleyUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;

public class MyIncidentSubmittedFragment extends Fragment implements View.OnClickListener
{

    private TextView tvToolbar = null;

    private TextView tvBatch = null;

    private TextView tvNoIncident = null;

    /**
     * Context captured from getContext in onCreateView and used for AppSession and the layout
     * manager.
     */
    private Context activity = null;

    private RecyclerView rvIncident = null;

    private Dialog progressDialog = null;

    private AppSession appSession = null;

    private CircleImageView circleImageView = null;

    private NestedScrollView nestedScrollView = null;

    private JSONArray jsonArrayDocs = null;

    private LinearLayoutManager layoutManager = null;

    MyIncidentSubmittedSqliteAdapter adapter;

    VolleyUtils volleyUtils;


    /**
     * Reset to 1 each time the view is created.
     */
    int page = 1;
    View viewFrag;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)

    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)

    {

        viewFrag = inflater.inflate(R.layout.fragment_my_incident, container, false);

        // Assigned before initWidgets because initWidgets passes it to AppSession.getInstance.
        activity = getContext();
        initWidgets(viewFrag);

        page = 1;

        // permitAll lifts every StrictMode check for the calling thread, so disk or network work
        // done on it later is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        volleyUtils = new VolleyUtils();

        progressDialog = AppUtil.showLoaderDialog(getActivity(), false);

        tvToolbar.setText("" + getContext().getResources().getString(R.string.my_incident));
        setUserImage(appSession.getUserImage());

        // Starts AWS mobile client initialization with the host activity; execute runs the
        // prepared call.
        AWSMobileClient.getInstance().initialize(getActivity()).execute();

        rvIncident.setHasFixedSize(true);
        rvIncident.setItemViewCacheSize(20);
        rvIncident.setDrawingCacheEnabled(true);
        rvIncident.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        rvIncident.setLayoutManager(layoutManager);
        // Overrides the earlier true, so the list is not assumed to keep a fixed size as its
        // content changes.
        rvIncident.setHasFixedSize(false);


        return viewFrag;
    }


    SQLiteHelper SQLITEHELPER;

    SQLiteDatabase SQLITEDATABASE;


    Cursor cursor;

    /**
     * Parallel lists where index i in each refers to the same database row; the same list objects
     * are handed to every adapter built here.
     */
    ArrayList<String> mIncIdList = new ArrayList<String>();
    ArrayList<String> mIdList = new ArrayList<String>();
    ArrayList<String> mList = new ArrayList<String>();
    ArrayList<String> mSubmittedList = new ArrayList<String>();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {

            // Skips the reload when the fragment is not attached, since the helper needs an
            // activity context.
            if (getActivity() != null) {

                SQLITEHELPER = new SQLiteHelper(getActivity());

                SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();

                // Reads all columns of rows flagged submitted; each value is read by the
                // column-name constants of SQLiteHelper.
                cursor = SQLITEDATABASE.rawQuery("SELECT * FROM incidence WHERE submitted = 'true'", null);

                mIncIdList.clear();
                mList.clear();
                mSubmittedList.clear();

                // An empty result makes moveToFirst return false, so the loop body never runs.
                if (cursor.moveToFirst()) {
                    mIdList.clear();
                    mIncIdList.clear();
                    mList.clear();
                    mSubmittedList.clear();
                    do {
                        // Adding incident to list
                        mIncIdList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_INCIDENT_ID)));
                        mIdList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_ID)));
                        mList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_INCIDENCE_LIST)));
                        mSubmittedList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_SUBMITTED_OR_NOT)));

                    } while (cursor.moveToNext());
                }
                // The cursor and database are closed before the adapter is built; the adapter
                // receives only the filled lists.
                cursor.close();
                SQLITEDATABASE.close();

                // A new adapter is attached only when at least one row was read; with zero rows,
                // whatever adapter is already set stays in place.
                if (mSubmittedList.size() > 0) {

                    rvIncident.setHasFixedSize(true);
                    rvIncident.setItemViewCacheSize(20);
                    rvIncident.setDrawingCacheEnabled(true);
                    rvIncident.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                    adapter = new MyIncidentSubmittedSqliteAdapter(getActivity(), mIdList, mIncIdList, mList, mSubmittedList, this);
                    rvIncident.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onStart()

    {

        super.onStart();

    }

    @Override
    public void onResume()

    {

        super.onResume();

        // Repeats the reload from setUserVisibleHint, so the list is rebuilt each time the
        // fragment resumes, for example after returning from another screen.
        SQLITEHELPER = new SQLiteHelper(getActivity());

        SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();

        cursor = SQLITEDATABASE.rawQuery("SELECT * FROM incidence WHERE submitted = 'true'", null);

        mIncIdList.clear();
        mList.clear();
        mSubmittedList.clear();

        if (cursor.moveToFirst()) {
            mIdList.clear();
            mIncIdList.clear();
            mList.clear();
            mSubmittedList.clear();
            do {
                // Adding incident to list
                mIdList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_ID)));
                mIncIdList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_INCIDENT_ID)));
                mList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_INCIDENCE_LIST)));
                mSubmittedList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_SUBMITTED_OR_NOT)));

            } while (cursor.moveToNext());
        }
        cursor.close();
        SQLITEDATABASE.close();

        if (mSubmittedList.size() > 0) {

            adapter = new MyIncidentSubmittedSqliteAdapter(getActivity(), mIdList, mIncIdList, mList, mSubmittedList, this);
            rvIncident.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Looks up the views by id from the inflated layout and fetches the session singleton; needs
     * activity already set.
     */
    private void initWidgets(View view)

    {

        tvToolbar = view.findViewById(R.id.tv_toolbar);
        rvIncident = view.findViewById(R.id.rv_incident);
        circleImageView = view.findViewById(R.id.iv_profile);
        tvBatch = view.findViewById(R.id.tv_bach);
        tvNoIncident = view.findViewById(R.id.tv_no_incident);
        nestedScrollView = view.findViewById(R.id.nestedScroll);
        appSession = AppSession.getInstance(activity);


    }

    @Override
    public void onClick(View v)

    {

    }

    /**
     * Glide loads the URL into the round profile view, caching on disk under DiskCacheStrategy.ALL
     * and showing appicon while loading and when loading fails; any exception thrown while setting
     * up the request is caught and ignored, so a bad image cannot stop view creation.
     */
    private void setUserImage(String imageUrl) {
        try {       Glide.with(getActivity())

                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)

                .placeholder(R.drawable.appicon)
                .error(R.drawable.appicon)
                .into(circleImageView);
        } catch (Exception e) {

        }
    }

}
