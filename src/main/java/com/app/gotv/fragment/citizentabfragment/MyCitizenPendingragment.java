/*
 * Lists the citizen records saved on the device with submitted = 'false' and sends them to the
 * server on request. The SQLite table citizen is read into four parallel ArrayLists (row id,
 * inc_id, stored JSON, submitted flag), and a new MySqliteCitizenAdapter is built from them. This
 * reload runs on resume, when the tab becomes visible, after a confirmed delete and after a
 * successful send. Sending runs in a fixed order: submitData parses the stored JSON,
 * uploadWithTransferUtilityForImage pushes its image file to S3, and on COMPLETED createRequest
 * posts the citizen fields with the S3 key. On a 200 reply the local row is deleted,
 * getMyCitizenValue refetches the server list as submitted = 'true' rows, and the pending list is
 * reloaded; progressDialog is shared by all these callbacks.
 */
package com.app.gotv.fragment.citizentabfragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.app.gotv.R;
import com.app.gotv.constant.KeyConstant;
import com.app.gotv.constant.UrlConstant;
import com.app.gotv.activity.HomeActivity;
import com.app.gotv.adapter.MyIncidentAdapter;
import com.app.gotv.adapter.MySqliteCitizenAdapter;
import com.app.gotv.database.SQLiteHelper;
import com.app.gotv.interfaces.VolleyResponseListener;
import com.app.gotv.sessionManagement.AppSession;
import com.app.gotv.utils.AppUtil;
import com.app.gotv.vollysinglton.VolleyUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener with an empty onClick. The public methods submitData and
 * showDelete are not called inside this class, and the fragment itself is passed to every
 * MySqliteCitizenAdapter it creates.
 */
public class MyCitizenPendingragment extends Fragment  implements View.OnClickListener {

    private TextView tvToolbar = null;
    private TextView tvBatch = null;
    private TextView tvNoIncident = null;
    private Context activity = null;
    private RecyclerView rvIncident = null;
    /**
     * Replaced by a new loader in each submitData call. The upload and request callbacks dismiss
     * whichever dialog the field holds when they run.
     */
    private Dialog progressDialog = null;
    private AppSession appSession = null;
    private CircleImageView circleImageView = null;
    private NestedScrollView nestedScrollView = null;
    private JSONArray jsonArrayDocs = null;
    private MyIncidentAdapter incidentAdapter = null;
    private LinearLayoutManager layoutManager = null;
    /**
     * Parallel lists filled in step by the reload loops, so index i in each one describes the same
     * citizen row: its inc_id, its id, its stored JSON text and its submitted flag.
     */
    ArrayList <String> mIncIdList=new ArrayList<String>();
    ArrayList <String> mIdList=new ArrayList<String>();
    ArrayList <String> mList=new ArrayList<String>();
    ArrayList <String> mSubmittedList=new ArrayList<String>();

    /**
     * Shared by every query in this class. It is reassigned for each query and closed once that
     * query's rows are read.
     */
    Cursor cursor;
    SQLiteHelper SQLITEHELPER;
    SQLiteDatabase SQLITEDATABASE;
    MySqliteCitizenAdapter adapter;

    int page = 1;
    /**
     * Created in onCreateView and used by createRequest, so a request can only be sent after the
     * view has been created.
     */
    VolleyUtils volleyUtils;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_incident, container, false);
        // Kept as a plain Context and used for Toasts, popups, the loader and the Volley calls. It
        // must be set before initWidgets, which passes it to AppSession and the loader builder.
        activity = getContext();
        initWidgets(view);
        // Must run before onResume or setUserVisibleHint, because both read through SQLITEHELPER,
        // which is created here.
        DBCreate();
        // Relaxes the main-thread policy so disk and network calls made on the UI thread raise no
        // StrictMode penalty.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        tvToolbar.setText("" + getContext().getResources().getString(R.string.my_incident));
        setUserImage(appSession.getUserImage());

        volleyUtils = new VolleyUtils();
        // Initialises the AWS client whose configuration and credentials provider
        // uploadWithTransferUtilityForImage reads later.
        AWSMobileClient.getInstance().initialize(getActivity()).execute();

        // Only the layout manager is set here. An adapter is attached later, and only when a
        // reload finds at least one pending row.
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        rvIncident.setLayoutManager(layoutManager);
        rvIncident.setHasFixedSize(false);

        return view;

    }
    /**
     * The voterid UNIQUE constraint is what lets the INSERT OR REPLACE in getMyCitizenValue
     * overwrite a row with the same voter id instead of adding a second one. submitted holds the
     * text 'true' or 'false', and the queries compare that text literally. Later queries go
     * through SQLITEHELPER rather than the handle opened here.
     */
    public void DBCreate()
    {
        SQLITEDATABASE = getActivity().openOrCreateDatabase(KeyConstant.KEY_DATABASE_NAME, Context.MODE_PRIVATE, null);
        SQLITEDATABASE.execSQL("CREATE TABLE IF NOT EXISTS citizen(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,inc_id VARCHAR,userList VARCHAR,submitted VARCHAR, status VARCHAR,voterid VARCHAR UNIQUE);");
        SQLITEHELPER = new SQLiteHelper(getActivity());

    }

    @Override
    public void onStart() {
        super.onStart();


    }

    /**
     * Reloads the pending rows each time the fragment resumes. For example, two rows with
     * submitted = 'false' give each list two entries and a new adapter of size two. With no such
     * rows, the adapter already attached is left in place.
     */
    @Override
    public void onResume() {
        super.onResume();
        // page is reset to 1 on every resume.
        page=1;
        SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();
        cursor = SQLITEDATABASE.rawQuery("SELECT * FROM citizen WHERE submitted = 'false'", null);
        mIncIdList.clear();
        mList.clear();
        mSubmittedList.clear();
        if (cursor.moveToFirst()) {
            mIdList.clear();
            mIncIdList.clear();
            mList.clear();
            mSubmittedList.clear();
            do {
                mIncIdList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_INCIDENT_ID)));
                mIdList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_ID)));
                mList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_INCIDENCE_LIST)));
                mSubmittedList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_SUBMITTED_OR_NOT)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        if (mSubmittedList.size() > 0) {


            adapter = new MySqliteCitizenAdapter(getActivity(), mIdList, mIncIdList,mList,mSubmittedList, this);
            rvIncident.setAdapter(adapter);

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Repeats the onResume reload when a pager reports this tab as visible. The getActivity check
     * skips the reload while the fragment is not attached.
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser & getActivity() != null) {
            SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();

            cursor = SQLITEDATABASE.rawQuery("SELECT * FROM citizen WHERE submitted = 'false'", null);
            mIncIdList.clear();
            mList.clear();
            mSubmittedList.clear();
            if (cursor.moveToFirst()) {
                mIdList.clear();
                mIncIdList.clear();
                mList.clear();
                mSubmittedList.clear();
                do {
                    mIncIdList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_INCIDENT_ID)));
                    mIdList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_ID)));
                    mList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_INCIDENCE_LIST)));
                    mSubmittedList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_SUBMITTED_OR_NOT)));
                } while (cursor.moveToNext());
            }
            cursor.close();

            if (mSubmittedList.size() > 0) {


                // Keeps up to 20 off-screen row views cached. This is only applied on this path,
                // when the tab is shown with rows present.
                rvIncident.setHasFixedSize(true);
                rvIncident.setItemViewCacheSize(20);
                rvIncident.setDrawingCacheEnabled(true);
                rvIncident.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

                adapter = new MySqliteCitizenAdapter(getActivity(), mIdList, mIncIdList,mList,mSubmittedList, this);
                rvIncident.setAdapter(adapter);

                adapter.notifyDataSetChanged();




            }



        }

    }


    /**
     * Looks up the views from the inflated layout. It relies on activity already being set by
     * onCreateView.
     */
    private void initWidgets(View view) {
        tvToolbar = view.findViewById(R.id.tv_toolbar);
        rvIncident = view.findViewById(R.id.rv_incident);
        circleImageView = view.findViewById(R.id.iv_profile);
        tvBatch = view.findViewById(R.id.tv_bach);
        tvNoIncident = view.findViewById(R.id.tv_no_incident);
        nestedScrollView = view.findViewById(R.id.nestedScroll);

        appSession = AppSession.getInstance(activity);
        // Creates the loader without showing it. submitData replaces it with a fresh one before
        // each send.
        progressDialog = AppUtil.showLoaderDialog(activity, false);
    }


    @Override
    public void onClick(View v) {

    }
    /**
     * Loads the profile picture into the round image view. The appicon drawable is shown while it
     * loads, and DiskCacheStrategy.ALL keeps both the source and the resized image on disk. Any
     * exception from Glide is swallowed, leaving the view as it was.
     */
    private void setUserImage(String url) {
        try {
            Glide.with(getActivity()).load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.appicon)
                    .into(circleImageView);
        } catch (Exception e) {


        }
    }


    /**
     * data is the stored JSON text of one pending citizen, and rowId is its citizen.id. The only
     * field read here is "image", taken as a local file path, and the rest of the JSON travels on
     * to createRequest unchanged. A parse error is reported as a Toast of the exception text.
     */
    public void submitData(final String data, final String rowId, final ArrayList<String> mList, final int position) {
        Log.e("Data", data);
        Log.e("MIdList", "" + rowId);
        try {
            progressDialog = AppUtil.showLoaderDialog(activity, false);
            progressDialog.show();
            JSONObject objData = new JSONObject(data);

            File file = new File(objData.optString("image"));
            uploadWithTransferUtilityForImage(file, data, rowId, mList,position);
        } catch (Exception e) {
            Toast.makeText(activity, ""+e, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * The object key is the fixed prefix plus the file's name only. For example, a file at a path
     * ending in /a.jpg becomes gotv-test/a.jpg, so files with the same name in different folders
     * share one key. That key, not a URL, is what createRequest sends as "image". A new
     * TransferUtility is built on every call from the AWSMobileClient configuration.
     */
    private void uploadWithTransferUtilityForImage(File file, final String data, final String rowId, final ArrayList<String> mList,final int position) {
        final String imageKey = "gotv-test/" + file.getName();
        Log.e("imageKey", imageKey);
        TransferUtility transferUtility = TransferUtility.builder()
                .context(getActivity())
                .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                .s3Client(new AmazonS3Client(AWSMobileClient.getInstance().getCredentialsProvider()))
                .build();

        TransferObserver uploadObserver =
                transferUtility.upload(imageKey, file);


        uploadObserver.setTransferListener(new TransferListener() {


            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED moves on to createRequest; all other transfer states are ignored
                // here.
                if (TransferState.COMPLETED == state) {
                    Log.e("Success", "Succss");
                    createRequest(imageKey, data, rowId, mList,position,"");
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Used for logging only. For example, 250000 of 1000000 bytes gives 25.0, which is
                // cast to 25. With bytesTotal 0, 0/0 in float is NaN, which casts to 0.
                float percentDonef = ((float) bytesCurrent / (float) bytesTotal) * 100;
                int percentDone = (int) percentDonef;
                Log.e("YourActivity", "ID:" + id + " bytesCurrent: " + bytesCurrent
                        + " bytesTotal: " + bytesTotal + " " + percentDone + "%");
            }

            @Override
            public void onError(int id, Exception ex) {
                // On failure the loader is dismissed and createRequest never runs, so the row
                // stays in the pending list.
                Toast.makeText(activity, "Error in uploading media", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();

            }

        });
    }
    /**
     * Rebuilds the server request from the stored JSON. Plain fields are copied with optString, so
     * a missing key is sent as an empty string. advocation, position_status, region,
     * electoral_area, constituency and branchName must each be a nested object. If one is absent,
     * optJSONObject returns null, the next optString throws, and the outer catch dismisses the
     * loader and shows the exception.
     */
    public void createRequest(final String image, final String data, final String rowId, final ArrayList<String> mList, final int position,final String image_extra) {
        try {
            JSONObject objCitizen = new JSONObject(data);
            Log.e("objCitizen", "" + objCitizen);
            final JSONObject objNew = new JSONObject();
            objNew.put("name",objCitizen.optString("name"));
            objNew.put("gender",objCitizen.optString("gender"));
            objNew.put("DOB",objCitizen.optString("DOB"));
            objNew.put("occupation",objCitizen.optString("occupation"));
            objNew.put("contact",objCitizen.optString("contact"));
            objNew.put("address",objCitizen.optString("address"));
            objNew.put("voter_id",objCitizen.optString("voter_id"));
            // referred_by is only sent when it holds text. Otherwise the key is left out of the
            // request.
            if (!TextUtils.isEmpty(objCitizen.optString("referred_by"))) {
                objNew.put("referred_by", objCitizen.optString("referred_by"));
            }

            objNew.put("advocation", objCitizen.optJSONObject("advocation").optString("_id"));
            objNew.put("position_status", objCitizen.optJSONObject("position_status").optString("_id"));
            objNew.put("region", objCitizen.optJSONObject("region").optString("_id"));
            objNew.put("electoral_area",objCitizen.optJSONObject("electoral_area").optString("_id"));
            objNew.put("constituency", objCitizen.optJSONObject("constituency").optString("_id"));
            // branch_code takes the branch object's _id, while branchName takes its branchId
            // field.
            final JSONObject objBranch = objCitizen.optJSONObject("branchName");
            objNew.put("branch_code", objBranch.optString("_id"));

            objNew.put("branchName", objBranch.optString("branchId"));
            objNew.put("image", image);
            Log.e("objNew", "" + objNew);
            volleyUtils.POST_METHOD_WITH_JSON(activity, UrlConstant.URL_POST_ADD_CITIZEN, objNew, new VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    progressDialog.dismiss();
                    AppUtil.showCommonPopup(activity, message);
                }

                @Override
                public void onResponse(Object response) {
                    Log.e("AddCitizenResponse", "" + response);
                    progressDialog.dismiss();
                    try {
                        JSONObject object = new JSONObject(String.valueOf(response));
                        int status = object.optInt("status");
                        String message = object.optString("message");
                        // The outcome is read from the status field of the JSON body. A body
                        // without status gives optInt 0 and takes the else branch.
                        if (status == 200) {
                            JSONObject objResponse = object.optJSONObject("response");
                            Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                            SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();
                            try {
                            // Removes every row already marked submitted before the server list is
                            // fetched again by getMyCitizenValue. Any exception in this block is
                            // ignored.
                            SQLITEDATABASE.execSQL("DELETE FROM citizen WHERE submitted = 'true' ");

                            SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();
                            // Removes the row that was just sent, by its primary key. The delete
                            // only takes effect once the cursor is moved below.
                            cursor = SQLITEDATABASE.rawQuery("DELETE FROM citizen WHERE id = ?", new String[]{String.valueOf(rowId)});
                            cursor.moveToFirst();
                            } catch (Exception e) {

                            }
                            cursor.close();
                            SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();
                            cursor = SQLITEDATABASE.rawQuery("SELECT * FROM citizen WHERE submitted = 'true'", null);
                            // mList here is the method parameter, which shadows the field of the
                            // same name. These clears and adds therefore change the list the
                            // caller passed in, and so do the later uses of mList in this
                            // callback.
                            mList.clear();
                            if (cursor.moveToFirst()) {
                                mList.clear();
                                do {

                                    String mVoerId=cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_VOTER_ID));
                                    mList.add(mVoerId);

                                } while (cursor.moveToNext());


                            }
                            cursor.close();
                            try{
                            // Removes the entry for this voter_id from the voters table. A failure
                            // is only logged.
                            cursor = SQLITEDATABASE.rawQuery("DELETE FROM voters WHERE voterid = ?", new String[]{objCitizen.optString("voter_id")});
                            cursor.moveToFirst();
                            cursor.close();
                            } catch (Exception e) {
                                Log.e("CITIZENDELE", e.toString());

                            }
                            // The GET is asynchronous, so its rows are written after the reload
                            // below has run. They are stored as submitted = 'true' and so never
                            // appear in this pending list.
                            getMyCitizenValue();
                            SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();
                            // Reloads the pending rows now that the sent row is gone. A new
                            // adapter is attached only if some rows remain.
                            cursor = SQLITEDATABASE.rawQuery("SELECT * FROM citizen WHERE submitted = 'false'", null);
                            mIncIdList.clear();
                            mList.clear();
                            mSubmittedList.clear();
                            if (cursor.moveToFirst()) {
                                mIdList.clear();
                                mIncIdList.clear();
                                mList.clear();
                                mSubmittedList.clear();
                                do {
                                    mIncIdList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_INCIDENT_ID)));
                                    mIdList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_ID)));
                                    mList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_INCIDENCE_LIST)));
                                    mSubmittedList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_SUBMITTED_OR_NOT)));
                                } while (cursor.moveToNext());
                            }
                            cursor.close();
                            if (mSubmittedList.size() > 0) {


                                adapter = new MySqliteCitizenAdapter(getActivity(), mIdList, mIncIdList,mList,mSubmittedList, MyCitizenPendingragment.this);
                                rvIncident.setAdapter(adapter);

                                adapter.notifyDataSetChanged();
                            }
                            adapter.notifyDataSetChanged();
                            SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();
                            cursor = SQLITEDATABASE.rawQuery("DELETE FROM voters WHERE votersid = ?", new String[]{objNew.optString("voter_id")});
                            cursor.moveToFirst();
                            cursor.close();
                            mList.remove(data);
                            adapter.notifyDataSetChanged();
                            SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();
                            // Runs the same pending-row reload a second time after the voters
                            // delete and list removal above.
                            cursor = SQLITEDATABASE.rawQuery("SELECT * FROM citizen WHERE submitted = 'false'", null);
                            mIncIdList.clear();
                            mList.clear();
                            mSubmittedList.clear();
                            if (cursor.moveToFirst()) {
                                mIdList.clear();
                                mIncIdList.clear();
                                mList.clear();
                                mSubmittedList.clear();
                                do {
                                    mIncIdList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_INCIDENT_ID)));
                                    mIdList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_ID)));
                                    mList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_INCIDENCE_LIST)));
                                    mSubmittedList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_SUBMITTED_OR_NOT)));
                                } while (cursor.moveToNext());
                            }
                            cursor.close();
                            if (mSubmittedList.size() > 0) {


                                adapter = new MySqliteCitizenAdapter(getActivity(), mIdList, mIncIdList,mList,mSubmittedList, MyCitizenPendingragment.this);
                                rvIncident.setAdapter(adapter);

                                adapter.notifyDataSetChanged();




                            }
                        } else {
                            // For any status other than 200, the server message is shown and
                            // HomeActivity is opened. The local row is not deleted, so it stays
                            // pending.
                            Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(activity, HomeActivity.class);
                            startActivity(i);
                        }
                    } catch (Exception e) {
                        Toast.makeText(activity, "" + e, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (
                Exception e) {
            // Reached when building the request fails, for example on invalid stored JSON or a
            // missing nested object.
            progressDialog.dismiss();
            Toast.makeText(activity, "" + e, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches every citizen from the server and caches each one as a submitted row. inc_id gets
     * _id, userList gets the object's full JSON text, and status and voterid are copied across.
     * Because voterid is UNIQUE and the insert is OR REPLACE, fetching two citizens twice still
     * leaves two rows, each replaced with a new id. Writes go through whatever handle
     * SQLITEDATABASE holds when the reply arrives.
     */
    private void getMyCitizenValue() {
        VolleyUtils volleyUtils = new VolleyUtils();
        volleyUtils.GET_METHOD(activity, UrlConstant.URL_GET_ALL_CITIZEN, new VolleyResponseListener() {
            @Override
            public void onError(String message) {
                Log.e("Message", message);
                // A failed fetch also dismisses the shared loader.
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(Object response) {
                Log.e("MyCitizenData", "" + response);
                try {
                    JSONObject object = new JSONObject(String.valueOf(response));
                    int status = object.optInt("status");
                    String message = object.optString("message");
                    if (status == 200) {
                        JSONArray arrayResponse = object.optJSONArray("response");
                        if (arrayResponse != null && arrayResponse.length() > 0) {
                            for (int i = 0; i < arrayResponse.length(); i++) {
                                JSONObject objUser = arrayResponse.optJSONObject(i);
                                String userId = objUser.optString("_id");
                                String mVoterId = objUser.optString("voter_id");
                                String mStatus = objUser.optString("status");
                                String mInsertQuery = "INSERT OR REPLACE INTO citizen(inc_id,userList,submitted,status,voterid) VALUES(?,?,'true',?,?);";
                                Log.e("SQlite", mInsertQuery);

                                // The values are passed as bind arguments, so quotes inside the
                                // JSON text need no escaping in the SQL string.
                                SQLITEDATABASE.execSQL(mInsertQuery, new Object[]{userId, objUser.toString(), mStatus, mVoterId});

                            }
                        }
                    } else {
                        AppUtil.showCommonPopup(activity, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, ""+e, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Asks for confirmation before removing one local row by its citizen.id. Choosing No does
     * nothing.
     */
    public void showDelete(final String Id) {
        new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                .setMessage("Are you sure you want to Delete?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();

                        SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();
                        Log.e("Id", Id);
                        // the DELETE only runs once the cursor is moved
                        cursor = SQLITEDATABASE.rawQuery("DELETE FROM citizen WHERE id = ?", new String[]{String.valueOf(Id)});
                        cursor.moveToFirst();
                        cursor.close();


                        // Reloads the pending rows after the delete. If the last row was removed,
                        // the lists cleared just above stay empty.
                        cursor = SQLITEDATABASE.rawQuery("SELECT * FROM citizen WHERE submitted = 'false' ", null);
                        mIncIdList.clear();
                        mList.clear();
                        mSubmittedList.clear();
                        if (cursor.moveToFirst()) {
                            mIdList.clear();
                            mIncIdList.clear();
                            mList.clear();
                            mSubmittedList.clear();
                            do {
                                mIncIdList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_INCIDENT_ID)));
                                mIdList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_ID)));
                                mList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_INCIDENCE_LIST)));
                                mSubmittedList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_SUBMITTED_OR_NOT)));
                            } while (cursor.moveToNext());


                        }
                        cursor.close();
                        // Notifies the adapter already attached instead of building a new one,
                        // unlike the other reload paths.
                        adapter.notifyDataSetChanged();




                    }
                })
                .setNegativeButton("No", null)
                .show();
    }
}
