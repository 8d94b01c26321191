/*
 * Shows the voter list for the home screen from a local SQLite table named voters, which is filled
 * from a paged remote voters request. When the view is created, the fragment makes sure its tables
 * exist, reads the cached category rows, and loads the first `limits` voter rows into six
 * index-aligned string lists that back HomeAdapter2Sqlite. If the table is empty and the device is
 * online, getAllCitizen downloads a page, writes every doc into voters and then re-reads the
 * table. Scrolling to the end grows `limits` by 30 and appends the next slice. Clearing the search
 * box reloads from the start, and the search icon runs a LIKE query. Advocacy and category arrays
 * are fetched one after the other and each is stored as a single JSON-text row.
 */
package com.app.gotv.fragment;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.gotv.R;
import com.app.gotv.constant.KeyConstant;
import com.app.gotv.abstractPackage.EndlessParentScrollListener;
import com.app.gotv.activity.HomeActivity;
import com.app.gotv.adapter.HomeAdapter2;
import com.app.gotv.adapter.HomeAdapter2Sqlite;
import com.app.gotv.database.SQLiteHelper;
import com.app.gotv.interfaces.VolleyResponseListener;
import com.app.gotv.model.AllCitizenModel;
import com.app.gotv.sessionManagement.AppSession;
import com.app.gotv.utils.AppUtil;
import com.app.gotv.vollysinglton.VolleyUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that clicks on the search icon, registered in initWidgets, reach
 * onClick.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    /*
     * widgets
     * */
    private TextView tvToolbar = null, tvBatch = null, tvNoCitizen = null;
    /**
     * Context captured in onCreate, before onCreateView runs, and used for every Volley call,
     * toast, popup and resource lookup.
     */
    private Context activity = null;
    private ImageView ivSearch=null;
    private RecyclerView rvHome = null;
    private Dialog progressDialog = null;
    private AppSession appSession = null;
    private CircleImageView circleImageView = null;
    private NestedScrollView nestedScrollView = null;
    /**
     * Holds the last array pulled from any network callback, either "response" or "docs". Each
     * callback overwrites it.
     */
    private JSONArray jsonArrayResponse = null;
    /**
     * Models built from remote "docs" arrays for the HomeAdapter2 path. getAllCitizen clears it on
     * every response, and the load-more and search methods append to it.
     */
    private ArrayList<AllCitizenModel> modelArrayList = null;
    private HomeAdapter2 adapter = null;
    /**
     * page starts at 0, which is the value sent by the first getAllCitizen call from onCreateView;
     * onResume later sets it to 1. limit is the page size put in every remote voters URL.
     */
    private int page = 0, limit = 300;
    private EditText etGlobalSearch = null;
    private LinearLayout llQuerySearch = null;
    /**
     * Shared database handle that most methods reassign before use. The DBCREATE methods close the
     * raw handle they opened themselves.
     */
    SQLiteDatabase SQLITEDATABASE;
    /**
     * Shared cursor. Each query closes it before the next query replaces it.
     */
    Cursor cursor;
    private LinearLayoutManager layoutManager = null;
    /**
     * Rows of the cat table read in onCreateView. getCategories keeps that table at one row
     * holding a JSON array as text.
     */
    ArrayList<String> mList=new ArrayList<>();
    /**
     * mIdList through mSexLIst get one entry each per voters row, in the same order. Every load
     * clears all six before refilling them, so index i refers to the same row in each list.
     */
    ArrayList<String> mIdList=new ArrayList<>();
    ArrayList<String> mPollingList=new ArrayList<>();
    ArrayList<String> mVoterIdList=new ArrayList<>();
    ArrayList<String> mNameList=new ArrayList<>();
    ArrayList<String> mAgeList=new ArrayList<>();
    ArrayList<String> mSexLIst=new ArrayList<>();
    /**
     * Adapter over the six voter lists. A new one is built each time the list is reloaded from the
     * table or from a search.
     */
    HomeAdapter2Sqlite adapter2Sqlite;
    SQLiteHelper SQLITEHELPER;
    /**
     * Number of voter rows shown from the local table. It starts at 30, grows by 30 per load-more,
     * and is reset to 30 when the fragment or its view is destroyed.
     */
    int limits=30;
    /**
     * True while the list shows unfiltered local rows. onLoadMore pages only in that state; a
     * search sets it to false so scrolling does not append to the search results.
     */
    boolean isSqlite=false;
    /*
     * nested scrollView scroller
     * */
    private EndlessParentScrollListener scrollListener = null;
    private Gson gson = null;
    /**
     * Set to the length of the citizens response array in DBCREATE_VOTERS.
     */
    public static int citizenCount ;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here because onCreateView and the network helpers use `activity` as soon as the
        // view is built.
        activity = getContext();
    }

    /**
     * Creates the advocate table with one text column if it is missing, closes the raw handle,
     * then builds a fresh SQLiteHelper for later writes.
     */
    private void DBCREATEADVOCATE(){
        SQLITEDATABASE = getActivity().openOrCreateDatabase(KeyConstant.KEY_DATABASE_NAME, Context.MODE_PRIVATE, null);
        SQLITEDATABASE.execSQL("CREATE TABLE IF NOT EXISTS advocate(subcat VARCHAR);");
        SQLITEDATABASE.close();
        SQLITEHELPER = new SQLiteHelper(getActivity());

    }
    /**
     * Same pattern as DBCREATEADVOCATE, applied to the cat table that getCategories fills.
     */
    public void DBCREATE(){
        SQLITEDATABASE = getActivity().openOrCreateDatabase(KeyConstant.KEY_DATABASE_NAME, Context.MODE_PRIVATE, null);
        SQLITEDATABASE.execSQL("CREATE TABLE IF NOT EXISTS cat(subcat VARCHAR);");
        SQLITEDATABASE.close();
        SQLITEHELPER = new SQLiteHelper(getActivity());

    }
    /**
     * Creates the voters table, where votersid is UNIQUE, and the citizen table, where voterid is
     * UNIQUE. When online, it then fetches the citizen list and keeps its size in citizenCount.
     */
    public void DBCREATE_VOTERS(){
        SQLITEDATABASE = getActivity().openOrCreateDatabase(KeyConstant.KEY_DATABASE_NAME, Context.MODE_PRIVATE, null);
        // The UNIQUE constraint on votersid is what makes the later INSERT OR REPLACE in
        // getAllCitizen replace rows that share a voter number instead of adding duplicates.
        SQLITEDATABASE.execSQL("CREATE TABLE IF NOT EXISTS voters(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,voterid VARCHAR,polling_station VARCHAR,votersid VARCHAR UNIQUE,name VARCHAR,age VARCHAR,sex VARCHAR);");
        SQLITEHELPER = new SQLiteHelper(getActivity());
        SQLITEDATABASE.execSQL("CREATE TABLE IF NOT EXISTS citizen(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,inc_id VARCHAR,userList VARCHAR,submitted VARCHAR,status VARCHAR,voterid VARCHAR UNIQUE);");
        SQLITEDATABASE.close();
        SQLITEHELPER = new SQLiteHelper(getActivity());
        // Without a network the tables are still created; only the citizens request is skipped.
        if (AppUtil.isNetworkAvailable(getActivity())) {
            VolleyUtils volleyUtils = new VolleyUtils();
            volleyUtils.GET_METHOD(activity, "http://203.0.113.1:8956/citizens", new VolleyResponseListener() {
            @Override
            public void onError(String message) {
                // A failed request stores nothing and just closes the shared loader.
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(Object response) {
                Log.e("MyCitizenData", "" + response);
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    // optInt gives 0 when "status" is missing or not numeric, so such a response
                    // skips the 200 branch.
                    int statusCode = jsonObject.optInt("status");
                    if (statusCode == 200) {
                        jsonArrayResponse = jsonObject.optJSONArray("response");
                        Log.e("Leng", "" + jsonArrayResponse.length());
                        // Only the array length is kept, in a static field. The array itself stays
                        // in jsonArrayResponse until another callback overwrites it.
                        citizenCount = jsonArrayResponse.length();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    // A body that is not a JSON object ends here and is shown as a toast.
                    Toast.makeText(activity, "" + e, Toast.LENGTH_SHORT).show();
                }
            }
        });

        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initWidgets(view);
        appSession = AppSession.getInstance(activity);
        gson = new Gson();
        DBCREATE_VOTERS();
        DBCREATE();
        DBCREATEADVOCATE();
        // A fresh helper supplies the writable handle used by the queries that follow and by the
        // scroll, search and network callbacks.
        SQLITEHELPER = new SQLiteHelper(getActivity());
        SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();
        // Reads the stored category rows into mList. Before getCategories has ever succeeded, the
        // table is empty and mList stays empty.
        cursor = SQLITEDATABASE.rawQuery("SELECT * FROM cat", null);
        mList.clear();
        if (cursor.moveToFirst()) {
            mList.clear();


            do {
                mList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_SUB_CAT)));
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Toolbar shows the user's name from the session. setUserImage then loads the profile
        // picture URL stored in the same session.
        tvToolbar.setText("" + appSession.getMyName());
        setUserImage(appSession.getUserImage());
        modelArrayList = new ArrayList<>();
        // The same layout manager is handed to the endless scroll listener, which reads item
        // positions from it.
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        rvHome.setLayoutManager(layoutManager);
        rvHome.setHasFixedSize(false);
        // Nested scrolling is disabled so that the outer NestedScrollView does the scrolling and
        // its listener drives load-more.
        rvHome.setNestedScrollingEnabled(false);
        scrollListener = new EndlessParentScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int pageNumber, int totalItemsCount) {
                // Runs only in local mode. For example, after the first load of 30 rows, limits
                // becomes 60 and the query is LIMIT 30,'30', which appends rows 31 to 60. If the
                // table had only 45 rows, 15 are appended; next time limits is 90 and the query is
                // LIMIT 45,'45'.
                if (isSqlite==true){
                    Log.e("1","1");
                    progressDialog.show();
                    limits=limits+30;
                    SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();
                    // While search text is present, no rows are appended, but the loader is still
                    // shown and dismissed.
                    if (etGlobalSearch.getText().toString().length() == 0) {
                        // Uses SQLite's "LIMIT offset,count" form. The offset is the number of
                        // rows already held, so nothing is read twice.
                        cursor = SQLITEDATABASE.rawQuery("SELECT * FROM voters LIMIT " + mIdList.size() + ",'" + (limits - mIdList.size()) + "'", null);
                        if (cursor.moveToFirst()) {
                            do {
                                mIdList.add(cursor.getString(cursor.getColumnIndex("voterid")));
                                mPollingList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_POLLLING_STATION)));
                                mVoterIdList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_voter_id)));

                                mNameList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_NAME)));
                                mSexLIst.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_SEX)));
                                mAgeList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_AGE)));

                            } while (cursor.moveToNext());
                        }
                        // The cursor is closed before the adapter is told that the lists grew.
                        cursor.close();
                        adapter2Sqlite.notifyDataSetChanged();
                    }
                    progressDialog.dismiss();
                }
                else if (isSqlite==true){
                    Log.e("1","2");
                }
            }
        };
        nestedScrollView.setOnScrollChangeListener(scrollListener);
        // Only afterTextChanged does any work. Typing text alone never filters; filtering happens
        // on the search icon.
        etGlobalSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                s.toString().toUpperCase().trim();
                // An emptied box restores the unfiltered list: it hides the keyboard and reloads
                // rows 0 to limits from the table. Because limits is not reset here, as many rows
                // come back as had been paged in before.
                if (s.length() == 0) {
                    AppUtil.hideSoftKeyboard(getActivity());
                    nestedScrollView.setEnabled(true);
                    SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();
                    cursor = SQLITEDATABASE.rawQuery("SELECT * FROM voters LIMIT 0,'" + limits + "'", null);
                    // All six lists are cleared before refilling so they stay aligned row by row.
                    mVoterIdList.clear();

                    mNameList.clear();
                    mSexLIst.clear();
                    mAgeList.clear();
                    mPollingList.clear();
                    mIdList.clear();
                    mPollingList.clear();

                    if (cursor.moveToFirst()) {
                        do {
                            mIdList.add(cursor.getString(cursor.getColumnIndex("voterid")));

                            mPollingList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_POLLLING_STATION)));
                            mVoterIdList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_voter_id)));
                            mNameList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_NAME)));
                            mSexLIst.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_SEX)));
                            mAgeList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_AGE)));

                        } while (cursor.moveToNext());

                    }
                    cursor.close();
                    // Publishes the number of loaded rows through HomeActivity.goldValue.
                    HomeActivity.goldValue = mNameList.size();
                    // When rows exist, it switches back to local mode and binds a new adapter.
                    // This re-enables paging after a search.
                    if (mIdList.size() > 0){

                        isSqlite=true;
                        adapter2Sqlite = new HomeAdapter2Sqlite(getActivity(), mIdList, mPollingList, mVoterIdList, mNameList, mAgeList, mSexLIst);
                        rvHome.setAdapter(adapter2Sqlite);
                        adapter2Sqlite.notifyDataSetChanged();
                        if (progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                    else if (mIdList.isEmpty()){
                        isSqlite=false;
                        if (AppUtil.isNetworkAvailable(getActivity())) {
                            getAllCitizen(page);
                        }else {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (mIdList.size() == 0){
                        if (AppUtil.isNetworkAvailable(getActivity())) {
                            nestedScrollView.setEnabled(true);
                            getAllCitizen(page);
                        }else {
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        }
                    }

                }

            }
        });





        // Initial fill of the list, using the same steps as the emptied-search path above: read
        // rows 0 to limits, fill the six lists, then pick local mode or a remote fetch.
        SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();
        cursor = SQLITEDATABASE.rawQuery("SELECT * FROM voters LIMIT 0,'" + limits + "'", null);
        mVoterIdList.clear();

        mNameList.clear();
        mSexLIst.clear();
        mAgeList.clear();
        mPollingList.clear();
        mIdList.clear();
        mPollingList.clear();
        if (cursor.moveToFirst()) {
            do {
                mIdList.add(cursor.getString(cursor.getColumnIndex("voterid")));

                mPollingList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_POLLLING_STATION)));
                mVoterIdList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_voter_id)));
                mNameList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_NAME)));
                mSexLIst.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_SEX)));
                mAgeList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_AGE)));

            } while (cursor.moveToNext());

        }
        cursor.close();
        HomeActivity.goldValue = mNameList.size();
        // Logs every loaded name.
        for (int i = 0; i < mNameList.size(); i++) {
            Log.e("Nas", mNameList.get(i));
        }
        if (mIdList.size() > 0){

            isSqlite=true;
            adapter2Sqlite = new HomeAdapter2Sqlite(getActivity(), mIdList, mPollingList, mVoterIdList, mNameList, mAgeList, mSexLIst);
            rvHome.setAdapter(adapter2Sqlite);
            adapter2Sqlite.notifyDataSetChanged();
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
        else if (mIdList.isEmpty()){
            isSqlite=false;
            if (AppUtil.isNetworkAvailable(getActivity())) {
                getAllCitizen(page);
            }else {
                Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
            }
        }
        else if (mIdList.size() == 0){
            if (AppUtil.isNetworkAvailable(getActivity())) {
                getAllCitizen(page);
            }else {
                Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
            }
        }

        // Starts the advocacy request, which in turn triggers getCategories when it gets a
        // response.
        getAdvocatingData();
        return view;

    }
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * page becomes 1 for any later remote request. If the box held text, clearing it fires
     * afterTextChanged with an empty value and reloads the unfiltered list.
     */
    @Override
    public void onResume() {
        super.onResume();
        page = 1;
        etGlobalSearch.getText().clear();
    }
    /**
     * Fetches the advocacy list through the region, constituency and branch variant of the GET
     * helper. On status 200 it replaces the advocate table's contents with one row holding the
     * whole array as JSON text. It then calls getCategories.
     */
    private void getAdvocatingData() {

        VolleyUtils volleyUtils = new VolleyUtils();
        volleyUtils.GET_METHOD_WITH_REGION_CONSTITUENCY_BRANCH_NAME(activity, "http://203.0.113.1:8956/advocations", new VolleyResponseListener() {
            @Override
            public void onError(String message) {
                // Network errors show a popup, and getCategories is not called in this case.
                AppUtil.showCommonPopup(activity, message);
            }

            @Override
            public void onResponse(Object response) {
                try {

                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    int statusCode = jsonObject.optInt("status");
                    String msg = jsonObject.optString("message");

                    if (statusCode == 200) {
                        JSONArray jsonArray = jsonObject.optJSONArray("response");

                        SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();
                        // DELETE followed by a single INSERT keeps the table at exactly one row
                        // per successful fetch.
                        SQLITEDATABASE.execSQL("DELETE FROM advocate");
                        String sqlite = "INSERT INTO advocate(subcat) VALUES(?);";
                        Log.e("SQlite", sqlite);
                        // String.valueOf on the array stores its JSON text. If "response" is not
                        // an array, the stored text is "null".
                        SQLITEDATABASE.execSQL(sqlite, new Object[]{String.valueOf(jsonArray)});

                    } else {
                        AppUtil.showCommonPopup(activity, msg);
                    }
                    // Called after both the 200 branch and the non-200 branch, so categories are
                    // still fetched when the advocacy status is not 200. A JSONException skips it.
                    getCategories();

                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtil.showCommonPopup(activity, "" + e);
                }

            }
        });
    }
    /**
     * Same replace-with-one-row pattern as getAdvocatingData, applied to the cat table that
     * onCreateView reads into mList.
     */
    private void getCategories() {

        VolleyUtils volleyUtils = new VolleyUtils();
        volleyUtils.GET_METHOD(activity, "http://203.0.113.1:8956/categories", new VolleyResponseListener() {
            @Override
            public void onError(String message) {
                // This callback dismisses the shared loader even though this method never showed
                // it.
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(Object response) {
                Log.e("IncidentCategory", "" + response);
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    int statusCode = jsonObject.optInt("status");
                    String msg = jsonObject.optString("message");
                    if (statusCode == 200) {
                        JSONArray jsonArray = jsonObject.optJSONArray("response");
                        SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();
                        SQLITEDATABASE.execSQL("DELETE FROM cat");
                        String sqlite = "INSERT INTO cat(subcat) VALUES(?);";
                        Log.e("SQlite", sqlite);
                        SQLITEDATABASE.execSQL(sqlite, new Object[]{String.valueOf(jsonArray)});
                    } else {
                        AppUtil.showCommonPopup(activity, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(activity, "" + e, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Search icon handler. It works only when the trimmed text is non-empty, and it queries the
     * local voters table, not the server.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_search_global){
            if (!etGlobalSearch.getText().toString().trim().equalsIgnoreCase("")) {
                etGlobalSearch.getText().toString().trim();
                if (etGlobalSearch.getText().toString().length() > 0) {
                    SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();
                    // The pattern is built from the untrimmed text, so " AB " becomes "% AB %",
                    // while "AB" matches any name or votersid containing AB.
                    String searchPattern = "%" + etGlobalSearch.getText().toString() + "%";
                    // Both placeholders receive the same pattern, so a row matches on either its
                    // name or its voter number.
                    cursor = SQLITEDATABASE.rawQuery("SELECT * FROM voters WHERE name LIKE ?" + " OR votersid LIKE ? " , new String[]{searchPattern, searchPattern});
                    Log.e("sss","SELECT * FROM voters WHERE name LIKE '" + etGlobalSearch.getText().toString() + "'OR votersid LIKE '%" + etGlobalSearch.getText().toString() + "%'");
                    // Results replace the current list contents, so a search starts from an empty
                    // set rather than narrowing the paged rows.
                    mVoterIdList.clear();

                    mNameList.clear();
                    mSexLIst.clear();
                    mAgeList.clear();
                    mPollingList.clear();
                    mIdList.clear();
                    mPollingList.clear();
                    if (cursor.moveToFirst()) {
                        do {
                            mIdList.add(cursor.getString(cursor.getColumnIndex("voterid")));

                            mPollingList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_POLLLING_STATION)));
                            mVoterIdList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_voter_id)));
                            mNameList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_NAME)));
                            mSexLIst.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_SEX)));
                            mAgeList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_AGE)));

                        } while (cursor.moveToNext());

                    }
                    cursor.close();
                    // isSqlite is set to false in both branches, so scroll paging stays off over
                    // search results until the box is emptied.
                    if (mIdList.size() > 0) {
                        isSqlite = false;

                        adapter2Sqlite = new HomeAdapter2Sqlite(getActivity(), mIdList, mPollingList, mVoterIdList, mNameList, mAgeList, mSexLIst);
                        rvHome.setAdapter(adapter2Sqlite);
                        adapter2Sqlite.notifyDataSetChanged();

                    } else {
                        isSqlite = false;
                        // The lists were already cleared above, so notifying the existing adapter,
                        // when there is one, updates the display after no match was found.
                        if (adapter2Sqlite != null) adapter2Sqlite.notifyDataSetChanged();
                        Toast.makeText(getActivity(), "No Data found", Toast.LENGTH_SHORT).show();

                    }


                }
            }
        }

    }
    /*
     * widgets initialization
     * */
    private void initWidgets(View view) {
        // Must run before any other step in onCreateView, because every later step uses these
        // views or progressDialog.
        tvToolbar =  view.findViewById(R.id.tv_toolbar);
        rvHome =  view.findViewById(R.id.rv_home);
        llQuerySearch = view.findViewById(R.id.ll_query_search);
        // Makes the search bar visible on this screen.
        llQuerySearch.setVisibility(View.VISIBLE);
        circleImageView =  view.findViewById(R.id.iv_profile);
        tvBatch =  view.findViewById(R.id.tv_bach);
        tvNoCitizen= view.findViewById(R.id.tv_no_citizen);
        nestedScrollView =  view.findViewById(R.id.nestedScroll);
        etGlobalSearch =  view.findViewById(R.id.et_global_search);
        ivSearch=view.findViewById(R.id.iv_search_global);
        // Routes icon clicks to this fragment's onClick.
        ivSearch.setOnClickListener(this);


        /*
         * progressDialog loader
         * */
        progressDialog = AppUtil.showLoaderDialog(getActivity(), false);
    }

    /*
     * setting user profile image
     * */
    private void setUserImage(String imageUrl) {
        // Glide shows the app icon until the image loads. Any exception during the call is
        // swallowed, leaving the image view as it was.
        try {
            Glide.with(getActivity())
                    .load(imageUrl)
                    .placeholder(R.drawable.appicon)
                    .into(circleImageView);
        } catch (Exception e) {
        }
    }

    /*
     * get all citizen
     * */
    private void getAllCitizen(int pageCount) {
        // Downloads page pageCount with `limit` rows per page. On status 200 with a docs array, it
        // writes every doc into voters, then re-reads rows 0 to limits and rebinds the list.
        progressDialog.show();
        VolleyUtils volleyUtils = new VolleyUtils();
        String url = "http://203.0.113.1:8956/voters?&page=" + pageCount + "&limit=" + limit;
        volleyUtils.GET_METHOD(activity, url, new VolleyResponseListener() {
            @Override
            public void onError(String message) {
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(Object response) {
                Log.e("AllCitizenHome", "" + response);
                // Cleared on every response, including error statuses, before parsing.
                modelArrayList.clear();
                try {
                    //setting response json object
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));

                    //initialize response key's
                    int statusCode = jsonObject.optInt("status");
                    // Shown in a popup when the status is not 200.
                    String msg = jsonObject.optString("message");

                    //check status code
                    if (statusCode == 200) {
                        //initialize main response object and object's
                        JSONObject jsonObjectResponse = jsonObject.optJSONObject("response");
                        jsonArrayResponse = jsonObjectResponse.optJSONArray("docs");
                        if (jsonArrayResponse != null) {
                            Log.e("length", "" + jsonArrayResponse.length());
                            // Zero docs hides the list and shows the no-citizen text. One or more
                            // docs shows the list again.
                            if (jsonArrayResponse.length() == 0) {
                                String noCitizenText = activity.getResources().getText(R.string.no_citizen).toString();
                                progressDialog.dismiss();
                                tvNoCitizen.setText(noCitizenText);
                                rvHome.setVisibility(View.GONE);
                                tvNoCitizen.setVisibility(View.VISIBLE);
                            } else if (jsonArrayResponse.length() > 0) {
                                rvHome.setVisibility(View.VISIBLE);
                                tvNoCitizen.setVisibility(View.GONE);
                            }
                            for (int i = 0; i < jsonArrayResponse.length(); i++) {
                                JSONObject jsonObjectCitizen = jsonArrayResponse.optJSONObject(i);
                                AllCitizenModel allCitizenModel = gson.fromJson(jsonObjectCitizen.toString(), AllCitizenModel.class);
                                    modelArrayList.add(allCitizenModel);
                                    // CREATE TABLE IF NOT EXISTS does nothing when voters already
                                    // exists, so the UNIQUE votersid definition from
                                    // DBCREATE_VOTERS stays in force.
                                    SQLITEDATABASE.execSQL("CREATE TABLE IF NOT EXISTS voters(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,voterid VARCHAR,polling_station VARCHAR,votersid VARCHAR,name VARCHAR,age VARCHAR,sex VARCHAR);");
                                    SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();
                                    // Maps _id to voterid and voter_id to votersid. optString
                                    // gives "" for absent keys. Two docs with the same voter_id
                                    // leave a single row, holding the later doc, because REPLACE
                                    // removes the earlier row.
                                    String sqlite = "INSERT OR REPLACE INTO voters(voterid,polling_station,votersid,name,age,sex) VALUES(?,?,?,?,?,?);";
                                    Log.e("SQlite", sqlite);
                                    SQLITEDATABASE.execSQL(sqlite, new Object[]{jsonObjectCitizen.optString("_id"), jsonObjectCitizen.optString("polling_station"), jsonObjectCitizen.optString("voter_id"), jsonObjectCitizen.optString("name"), jsonObjectCitizen.optString("age"), jsonObjectCitizen.optString("sex")});
                                    // The loader closes after the last row is written. An empty
                                    // docs array already closed it in the branch above.
                                    if (i == jsonArrayResponse.length()-1){
                                        Log.e("1", "" + (jsonArrayResponse.length()-1));
                                        progressDialog.dismiss();
                                    }
                            }
                            SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();
                            // Re-reads from the table rather than from the docs array, so the list
                            // shows what is stored, capped at limits rows.
                            cursor = SQLITEDATABASE.rawQuery("SELECT * FROM voters LIMIT 0,'" + limits + "'", null);
                            mVoterIdList.clear();

                            mNameList.clear();
                            mSexLIst.clear();
                            mAgeList.clear();
                            mPollingList.clear();
                            mIdList.clear();
                            mPollingList.clear();
                            if (cursor.moveToFirst()) {
                                do {
                                    mIdList.add(cursor.getString(cursor.getColumnIndex("voterid")));

                                    mPollingList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_POLLLING_STATION)));
                                    mVoterIdList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_voter_id)));
                                    mNameList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_NAME)));
                                    mSexLIst.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_SEX)));
                                    mAgeList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_AGE)));

                                } while (cursor.moveToNext());

                            }
                            cursor.close();
                            for (int i = 0; i < mNameList.size(); i++) {
                                Log.e("Nas", mNameList.get(i));
                            }
                            // When the table is still empty after the writes, nothing is rebound.
                            if (mIdList.size() > 0){

                                isSqlite=true;
                                adapter2Sqlite = new HomeAdapter2Sqlite(getActivity(), mIdList, mPollingList, mVoterIdList, mNameList, mAgeList, mSexLIst);
                                rvHome.setAdapter(adapter2Sqlite);
                                adapter2Sqlite.notifyDataSetChanged();
                                if (progressDialog.isShowing()){
                                    progressDialog.dismiss();
                                }
                            }
                        } else {
                            // With no docs array, the same no-citizen state is shown as for an
                            // empty array.
                            progressDialog.dismiss();
                            String noCitizenText = activity.getResources().getText(R.string.no_citizen).toString();
                            tvNoCitizen.setText(noCitizenText);
                            rvHome.setVisibility(View.GONE);
                            tvNoCitizen.setVisibility(View.VISIBLE);
                        }
                    } else {
                        progressDialog.dismiss();
                        AppUtil.showCommonPopup(activity, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "" + e, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /*
     * get all citizen with scroll load more
     * */
    private void getAllCitizenWithLoadMore(int pageCount) {
        progressDialog.show();
        VolleyUtils volleyUtils = new VolleyUtils();
        String url = "http://203.0.113.1:8956/voters?&page=" + pageCount + "&limit=" + limit;
        volleyUtils.GET_METHOD(activity, url, new VolleyResponseListener() {
            @Override
            public void onError(String message) {
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(Object response) {
                // Dismissed as soon as any response arrives, before parsing begins.
                progressDialog.dismiss();
                Log.e("AllCitizenHomeLoad", "" + response);
                try {
                    //setting response json object
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));

                    //initialize response key's
                    int statusCode = jsonObject.optInt("status");
                    String msg = jsonObject.optString("message");

                    //check status code
                    if (statusCode == 200) {
                        //initialize main response object and object's
                        JSONObject jsonObjectResponse = jsonObject.optJSONObject("response");
                        jsonArrayResponse = jsonObjectResponse.optJSONArray("docs");

                        if (jsonArrayResponse != null) {
                            Log.e("length", "" + jsonArrayResponse.length());
                            // Size before appending, used as the first inserted position.
                            int sizeInit = modelArrayList.size();
                            for (int i = 0; i < jsonArrayResponse.length(); i++) {
                                JSONObject jsonObjectCitizen = jsonArrayResponse.optJSONObject(i);
                                AllCitizenModel allCitizenModel = gson.fromJson(jsonObjectCitizen.toString(), AllCitizenModel.class);
                                modelArrayList.add(allCitizenModel);
                            }
                            if (!modelArrayList.isEmpty()) {
                                adapter.notifyItemRangeInserted(sizeInit, modelArrayList.size());
                                progressDialog.dismiss();
                            }
                        }
                    } else {
                        AppUtil.showCommonPopup(activity, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "" + e, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /*
     * get all citizen search with search text
     * */
    private void getAllCitizenWithSearch(String searchText, int pageCount) {
        // Requests voters matching searchText, with the text appended to the query string as
        // given. Matching docs are appended to modelArrayList and not written to SQLite.
        progressDialog.show();
        VolleyUtils volleyUtils = new VolleyUtils();
        String url = "http://203.0.113.1:8956/voters?search=" + searchText + "&page=" + pageCount + "&limit=" + limit;
        volleyUtils.GET_METHOD(activity, url, new VolleyResponseListener() {
            @Override
            public void onError(String message) {
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(Object response) {
                progressDialog.dismiss();
                Log.e("AllCitizenHome", "" + response);
                try {
                    //setting response json object
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));

                    //initialize response key's
                    int statusCode = jsonObject.optInt("status");
                    String msg = jsonObject.optString("message");

                    //check status code
                    if (statusCode == 200) {
                        //initialize main response object and object's
                        JSONObject jsonObjectResponse = jsonObject.optJSONObject("response");
                        jsonArrayResponse = jsonObjectResponse.optJSONArray("docs");

                        if (jsonArrayResponse != null) {
                            Log.e("length", "" + jsonArrayResponse.length());
                            // An empty result shows the server's message as a toast.
                            if (jsonArrayResponse.length() == 0) {
                                Toast.makeText(activity, "" + msg, Toast.LENGTH_SHORT).show();
                            } else if (jsonArrayResponse.length() > 0) {
                                for (int i = 0; i < jsonArrayResponse.length(); i++) {
                                    JSONObject jsonObjectCitizen = jsonArrayResponse.optJSONObject(i);
                                    AllCitizenModel allCitizenModel = gson.fromJson(jsonObjectCitizen.toString(), AllCitizenModel.class);
                                    modelArrayList.add(allCitizenModel);
                                }
                                if (!modelArrayList.isEmpty()) {
                                    // Notifies the adapter at position modelArrayList.size() after
                                    // the append.
                                    adapter.notifyItemInserted(modelArrayList.size());
                                    progressDialog.dismiss();
                                }
                            }
                        } else {
                            Toast.makeText(activity, "" + msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "" + msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "" + e, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /*
     * get all citizen search with search text
     * */
    private void getAllCitizenWithTextSorting(String searchText, int pageCount) {
        // Like getAllCitizenWithSearch, but on status 200 it replaces modelArrayList and binds a
        // new HomeAdapter2 instead of appending. It never shows the loader, although onError
        // dismisses it.
        VolleyUtils volleyUtils = new VolleyUtils();
        String url = "http://203.0.113.1:8956/voters?search=" + searchText + "&page=" + pageCount + "&limit=" + limit;
        volleyUtils.GET_METHOD(activity, url, new VolleyResponseListener() {
            @Override
            public void onError(String message) {
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(Object response) {
                Log.e("AllCitizenSearch", "" + response);
                try {
                    //setting response json object
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));

                    //initialize response key's
                    int statusCode = jsonObject.optInt("status");
                    String msg = jsonObject.optString("message");

                    //check status code
                    if (statusCode == 200) {
                        // Clearing happens before parsing, so a 200 response with zero docs leaves
                        // an empty model list. The adapter is not rebound in that case.
                        modelArrayList.clear();
                        // Called on every status-200 response, before the list is rebuilt.
                        scrollListener.resetState();
                        //initialize main response object and object's
                        JSONObject jsonObjectResponse = jsonObject.optJSONObject("response");
                        jsonArrayResponse = jsonObjectResponse.optJSONArray("docs");

                        if (jsonArrayResponse != null) {
                            Log.e("length", "" + jsonArrayResponse.length());
                            if (jsonArrayResponse.length() == 0) {
                                Toast.makeText(activity, "Data Not Found", Toast.LENGTH_SHORT).show();
                            } else if (jsonArrayResponse.length() > 0) {
                                for (int i = 0; i < jsonArrayResponse.length(); i++) {
                                    JSONObject jsonObjectCitizen = jsonArrayResponse.optJSONObject(i);
                                    AllCitizenModel allCitizenModel = gson.fromJson(jsonObjectCitizen.toString(), AllCitizenModel.class);
                                    modelArrayList.add(allCitizenModel);
                                }
                                adapter = new HomeAdapter2(activity, modelArrayList);
                                rvHome.setAdapter(adapter);
                            }
                        } else {
                            Toast.makeText(activity, "" + msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "" + msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "" + e, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /*
     * image task load image of async
     * */
    public class ImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                return bitmap;
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure, such as a malformed URL, a connection error or undecodable bytes,
                // yields null.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            Log.e("BItmap", "" + bitmap);
            // A null bitmap clears the profile image.
            circleImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onDestroy() {
        // limits goes back to 30, so a recreated fragment starts with the first 30 rows.
        super.onDestroy();
        limits=30;

    }

    @Override
    public void onDestroyView() {
        // Also reset here because the fragment instance can outlive its view. A new view then
        // starts again from the first 30 rows.
        super.onDestroyView();
        limits=30;


    }
}
