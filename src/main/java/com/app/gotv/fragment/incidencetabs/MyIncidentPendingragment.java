/*
 * Lists locally stored incident reports that are not yet submitted, and sends a chosen one to the
 * server. onResume and the visibility hint both read rows with submitted = 'false' from the SQLite
 * table incidence into four parallel lists that back a MyIncidentSqliteAdapter. submitData takes
 * an incident as a JSON string plus its row id and uploads its media to S3 through
 * TransferUtility: a video thumbnail and then the video, or just the image. Each completed upload
 * starts the next step, ending in createRequest, which posts the incident with Volley. On a status
 * 200 reply the row is marked submitted and the lists are reloaded; showDelete removes a row after
 * confirmation and reloads the same way.
 */
package com.app.gotv.fragment.incidencetabs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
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
import com.app.gotv.constant.UrlConstant;
import com.app.gotv.adapter.MyIncidentSqliteAdapter;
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
import org.json.JSONObject;

/**
 * The fields SQLITEHELPER, SQLITEDATABASE, cursor and adapter are reassigned by every load, update
 * and delete. createRequest and showDelete use SQLITEHELPER and adapter as the last onResume or
 * visible hint left them, so one of those must have run first or the calls hit null.
 */
public class MyIncidentPendingragment extends Fragment implements View.OnClickListener {


    private TextView tvToolbar = null;
    private TextView tvBatch = null;
    private TextView tvNoIncident = null;
    /**
     * Set from getContext() in onCreateView before initWidgets runs, because initWidgets needs it
     * for AppSession and the loader dialog; toasts and popups use it too.
     */
    private Context activity = null;
    private RecyclerView rvIncident = null;
    /**
     * Created once in initWidgets and replaced on each submitData call; upload errors, server
     * replies and caught exceptions all dismiss it.
     */
    private Dialog progressDialog = null;
    private AppSession appSession = null;
    private CircleImageView circleImageView = null;
    private NestedScrollView nestedScrollView = null;
    private JSONArray jsonArrayDocs = null;
    VolleyUtils volleyUtils;

    private LinearLayoutManager layoutManager = null;

    SQLiteDatabase SQLITEDATABASE;
    SQLiteHelper SQLITEHELPER;
    MyIncidentSqliteAdapter adapter;

    Cursor cursor;

    /**
     * The four lists run in parallel: index i in each holds a column of the same table row,
     * because every load loop appends one value to each list per row.
     */
    ArrayList<String> mIncIdList = new ArrayList<String>();
    ArrayList<String> mIdList = new ArrayList<String>();
    ArrayList<String> mList = new ArrayList<String>();
    ArrayList<String> mSubmittedList = new ArrayList<String>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_incident, container, false);
        activity = getContext();
        initWidgets(view);
        // permitAll turns off StrictMode checks for this thread, so disk or network work on the
        // main thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        tvToolbar.setText("" + getContext().getResources().getString(R.string.my_incident));
        setUserImage(appSession.getUserImage());

        volleyUtils = new VolleyUtils();
        // Sets up the AWS client whose configuration and credentials provider every
        // TransferUtility below is built from, so it has to run before any upload.
        AWSMobileClient.getInstance().initialize(getActivity()).execute();

        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        rvIncident.setLayoutManager(layoutManager);
        rvIncident.setHasFixedSize(false);

        return view;
    }

    int page = 1;

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onResume() {
        super.onResume();


        page = 1;
        // A new helper and database handle are opened on each resume and closed again at the end
        // of the load.
        SQLITEHELPER = new SQLiteHelper(getActivity());


        SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();

        cursor = SQLITEDATABASE.rawQuery("SELECT * FROM incidence WHERE submitted = 'false'", null);


        // Clearing before moveToFirst ensures an empty result leaves all four lists empty instead
        // of keeping rows from the last load.
        mIdList.clear();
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

            }
            while (cursor.moveToNext());

        }
        // The lists hold copied strings, so the cursor and database can be closed right after the
        // loop.
        cursor.close();
        SQLITEDATABASE.close();


        // Example: three pending rows build a new adapter over the lists. Zero rows with an
        // adapter from an earlier load only call notifyDataSetChanged; zero rows with no adapter
        // leave the RecyclerView without one.
        if (mSubmittedList.size() > 0) {


            rvIncident.setHasFixedSize(true);
            rvIncident.setItemViewCacheSize(20);
            rvIncident.setDrawingCacheEnabled(true);
            rvIncident.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            adapter = new MyIncidentSqliteAdapter(getActivity(), mIdList, mIncIdList, mList, mSubmittedList, MyIncidentPendingragment.this);

            rvIncident.setAdapter(adapter);

            adapter.notifyDataSetChanged();

        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Repeats the onResume load whenever the fragment becomes visible to the user, for example
        // when it is selected as a tab.
        if (isVisibleToUser) {


            // The hint can arrive while the fragment is not attached; with no activity no helper
            // can be built, so nothing is loaded.
            if (getActivity() != null) {


                SQLITEHELPER = new SQLiteHelper(getActivity());

                SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();

                cursor = SQLITEDATABASE.rawQuery("SELECT * FROM incidence WHERE submitted = 'false'", null);


                mIdList.clear();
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

                    }
                    while (cursor.moveToNext());

                }
                cursor.close();
                SQLITEDATABASE.close();


                // Logs the KEY_ID value of each loaded row.
                for (int i = 0; i < mIdList.size(); i++) {
                    Log.e("Inccccc", "" + mIdList.get(i));
                }


                if (mSubmittedList.size() > 0) {


                    rvIncident.setHasFixedSize(true);
                    rvIncident.setItemViewCacheSize(20);
                    rvIncident.setDrawingCacheEnabled(true);
                    rvIncident.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

                    adapter = new MyIncidentSqliteAdapter(getActivity(), mIdList, mIncIdList, mList, mSubmittedList, MyIncidentPendingragment.this);

                    rvIncident.setAdapter(adapter);

                    adapter.notifyDataSetChanged();

                } else if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * Looks up the views from the inflated layout and sets up the session and a loader dialog; the
     * dialog is built here but not shown.
     */
    private void initWidgets(View view) {
        tvToolbar = view.findViewById(R.id.tv_toolbar);
        rvIncident = view.findViewById(R.id.rv_incident);
        circleImageView = view.findViewById(R.id.iv_profile);
        tvBatch = view.findViewById(R.id.tv_bach);
        tvNoIncident = view.findViewById(R.id.tv_no_incident);
        nestedScrollView = view.findViewById(R.id.nestedScroll);

        appSession = AppSession.getInstance(activity);
        progressDialog = AppUtil.showLoaderDialog(activity, false);
    }

    /**
     * Glide shows the app icon while the URL loads; the ALL strategy caches both the source and
     * the resized image on disk.
     */
    private void setUserImage(String imgUrl) {
        Glide.with(getActivity())
                .load(imgUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.appicon)
                .into(circleImageView);
    }

    @Override
    public void onClick(View view) {

    }


    /**
     * Starts the submit chain for one incident. If media.video is empty the image is uploaded and
     * createRequest gets only its key; otherwise a thumbnail is made from the video, uploaded,
     * then the video itself is uploaded. The mIdList parameter here shadows the field and is
     * passed through to createRequest.
     */
    public void submitData(String data, String id, ArrayList<String> mIdList, int position) {


        Log.e("Data", data);
        Log.e("MIdList", "" + id);


        try {

            progressDialog = AppUtil.showLoaderDialog(activity, false);

            progressDialog.show();


            JSONObject obj = new JSONObject(data);

            // If data has no media object, media is null; the NullPointerException on the next
            // line is caught below and shown as a toast.
            JSONObject media = obj.optJSONObject("media");


            // Example: media {"image":"/sdcard/a.jpg","video":""} takes this branch and uploads
            // the image under the key gotv-test/a.jpg.
            if (media.optString("video").equalsIgnoreCase("") || TextUtils.isEmpty(media.optString("video"))) {


                uploadWithTransferUtilityForImage(new File(media.optString("image")), data, id, mIdList, position);

            } else {

                Log.e("video", obj.optString("video"));


                // Builds a full-screen thumbnail bitmap from the video file, and AppUtil stores it
                // as an image and returns the path that is uploaded next.
                String imagePath = AppUtil.createImageFromBitmap(ThumbnailUtils.createVideoThumbnail(media.optString("video"), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND));

                Log.e("imagePath", imagePath);
                Log.e("video", media.optString("video"));

                uploadWithTransferUtilityForVideothumbnail(new File(imagePath), data, id, mIdList, position, new File(media.optString("video")));

            }

        } catch (Exception ex) {
            // Any failure before the uploads start, such as bad JSON, missing media or a failed
            // thumbnail, closes the loader and shows the exception text.
            progressDialog.dismiss();
            Toast.makeText(activity, ex + "", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * f is the video file; it is only uploaded after the thumbnail upload reaches COMPLETED, so
     * the video never goes up alone.
     */
    private void uploadWithTransferUtilityForVideothumbnail(File file, String data, String id, ArrayList<String> mIdList, int position, File f) {

        // The S3 key is a fixed prefix plus the file name only, so two files with the same name
        // map to the same key.
        String imageKey = "gotv-test/" + file.getName();
        Log.e("imageKey", imageKey);


        // A new TransferUtility and S3 client are built on each call from the AWS client set up in
        // onCreateView.
        TransferUtility transferUtility =
                TransferUtility.builder()
                        .context(getActivity())
                        .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                        .s3Client(new AmazonS3Client(AWSMobileClient.getInstance().getCredentialsProvider()))
                        .build();

        TransferObserver uploadObserver =
                transferUtility.upload(imageKey,
                        file);

        // Attach a listener to the observer to get state update and progress notifications
        uploadObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int transferId, TransferState state) {

                // Only COMPLETED moves the chain on; all other states are ignored here, and
                // failures reach the user only through onError.
                if (TransferState.COMPLETED == state) {

                    Log.e("Success", "Succss");

                    // thumbnail is up, now upload the video itself
                    uploadVideoonAWS(f, imageKey, data, id, mIdList, position);

                }
            }

            @Override
            public void onProgressChanged(int id, long current, long total) {
                // Percent done as a float ratio. Example: 512 of 2048 bytes gives 0.25 × 100 = 25.
                // With total 0 the float division yields NaN or Infinity, which the int cast turns
                // into 0 or Integer.MAX_VALUE.
                int done = (int) ((float) current / total * 100.0F);
                Log.e("YourActivity", "ID:" + id + " bytesCurrent: " + current
                        + " bytesTotal: " + total + " " + done + "%");
            }

            @Override
            public void onError(int id, Exception ex) {
                // A failed upload ends the chain: the loader is dismissed and createRequest is
                // never called, so the row stays pending.
                Toast.makeText(activity, "Error in uploading media", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                try {
                    Log.e("iddd", id + ex.toString());
                } catch (Exception ec) {
                }
            }

        });

    }

    /**
     * imageKey is the thumbnail key already uploaded; imageKeys is built here for the video, and
     * both are handed to createRequest.
     */
    private void uploadVideoonAWS(File f, String imageKey, String data, String id, ArrayList<String> mIdList, int position) {

        String imageKeys = "gotv-test/" + f.getName();
        Log.e("imageKeyVideo", imageKeys);


        TransferUtility transferUtility =
                TransferUtility.builder()
                        .context(getActivity())
                        .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                        .s3Client(new AmazonS3Client(AWSMobileClient.getInstance().getCredentialsProvider()))
                        .build();

        TransferObserver uploadObserver =
                transferUtility.upload(imageKeys,
                        f);

        // Attach a listener to the observer to get state update and progress notifications
        uploadObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int transferId, TransferState state) {

                if (TransferState.COMPLETED == state) {

                    Log.e("Success", "Succss");

                    // Both keys go to createRequest, and because videokey is non-empty the payload
                    // media gets an image and a video entry.
                    createRequest(imageKey, data, id, mIdList, position, imageKeys);

                }
            }

            @Override
            public void onProgressChanged(int id, long current, long total) {
                int done = (int) ((float) current / total * 100.0F);
                Log.e("YourActivity", "ID:" + id + " bytesCurrent: " + current
                        + " bytesTotal: " + total + " " + done + "%");
            }

            @Override
            public void onError(int id, Exception ex) {
                Toast.makeText(activity, "Error in uploading media", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();

            }

        });

    }


    /**
     * Image-only path of submitData: one upload, then createRequest.
     */
    private void uploadWithTransferUtilityForImage(File file, String data, String id, ArrayList<String> mIdList, int position) {

        String imageKey = "gotv-test/" + file.getName();
        Log.e("imageKey", imageKey);


        TransferUtility transferUtility =
                TransferUtility.builder()
                        .context(getActivity())
                        .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                        .s3Client(new AmazonS3Client(AWSMobileClient.getInstance().getCredentialsProvider()))
                        .build();

        TransferObserver uploadObserver =
                transferUtility.upload(imageKey,
                        file);

        // Attach a listener to the observer to get state update and progress notifications
        uploadObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int transferId, TransferState state) {

                if (TransferState.COMPLETED == state) {

                    Log.e("Success", "Succss");

                    // Passing an empty videokey makes createRequest put only the image key in
                    // media.
                    createRequest(imageKey, data, id, mIdList, position, "");

                }
            }

            @Override
            public void onProgressChanged(int id, long current, long total) {
                int done = (int) ((float) current / total * 100.0F);
                Log.e("YourActivity", "ID:" + id + " bytesCurrent: " + current
                        + " bytesTotal: " + total + " " + done + "%");
            }

            @Override
            public void onError(int id, Exception ex) {
                Toast.makeText(activity, "Error in uploading media", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();

            }

        });

    }

    /**
     * The list parameter is named mList, so inside this method and its listener mList means that
     * parameter, the list the caller passed down, not the field; mIdList, mIncIdList and
     * mSubmittedList still refer to the fields.
     */
    public void createRequest(String imageKey, String data, String id, ArrayList<String> mList, int position, String videokey) {

        try {


            JSONObject object = new JSONObject(data);


            Log.e("Ob", "" + object);


            // A new payload is built with only the selected fields. Region, electoral area,
            // constituency and branch are sent as their nested id strings; media holds S3 keys,
            // not local paths.
            JSONObject obj = new JSONObject();
            obj.put("description", object.optString("description"));
            obj.put("headline", object.optString("headline"));

            JSONObject category = object.optJSONObject("category");

            JSONArray jsonArray = new JSONArray();


            JSONObject cate = new JSONObject();
            cate.put("name", category.optString("id"));
            cate.put("id", category.optString("id"));


            jsonArray.put(cate);


            obj.put("categories_id", object.optJSONArray("categories_id"));
            // If any of these nested objects is missing, optJSONObject returns null and the
            // chained call throws; the outer catch then dismisses the loader and shows the error.
            obj.put("region", object.optJSONObject("region").optString("id"));
            obj.put("electoral_area", object.optJSONObject("electoral_area").optString("id"));
            obj.put("constituency", object.optJSONObject("constituency").optString("id"));
            obj.put("branch", object.optJSONObject("branch").optString("id"));

            // Example: videokey "gotv-test/v.mp4" gives media
            // {"image":...,"video":"gotv-test/v.mp4"}; an empty videokey gives media {"image":...}
            // only.
            if (!TextUtils.isEmpty(videokey) && !videokey.equalsIgnoreCase("")) {


                JSONObject med = new JSONObject();
                med.put("image", imageKey);
                med.put("video", videokey);

                obj.put("media", med);

            } else {

                JSONObject med = new JSONObject();
                med.put("image", imageKey);

                obj.put("media", med);

            }

            Log.e("objNew", "" + obj);


            // The reply arrives later through the listener; the loader stays up until onError or
            // onResponse dismisses it.
            volleyUtils.POST_METHOD_WITH_JSON(activity, UrlConstant.URL_POST_ADD_INCIDENT, obj, new VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    // A network or server error shows a popup and leaves the local row unchanged,
                    // so it stays pending.
                    progressDialog.dismiss();
                    AppUtil.showCommonPopup(activity, message);
                }

                @Override
                public void onResponse(Object response) {
                    Log.e("AddCitizenResponse", "" + response);
                    progressDialog.dismiss();
                    try {
                        JSONObject myObj = new JSONObject(String.valueOf(response));

                        // Success is decided by the status field in the reply body, not by the
                        // HTTP code; any other value only shows the message.
                        int status = myObj.optInt("status");
                        String message = myObj.optString("message");

                        if (status == 200) {

                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

                            // resp holds the created incident; its _id and its full JSON text are
                            // written to the local row below.
                            JSONObject resp = myObj.optJSONObject("response");


                            // Relies on SQLITEHELPER from the last onResume or visible hint, since
                            // this fragment creates it nowhere else.
                            SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();

                            Log.e("Id", id);


                            // Bound arguments fill the placeholders in order: inc_id gets
                            // resp._id, userList gets the whole resp JSON, and the row is matched
                            // on the local id passed into submitData.
                            cursor = SQLITEDATABASE.rawQuery("UPDATE incidence set inc_id = ?,submitted = 'true',userList = ? WHERE id = ?",
                                    new String[]{resp.optString("_id"), resp.toString(), id});

                            Log.e("ccccc", "UPDATE incidence set inc_id = '" + resp.optString("_id") + "' AND submitted = 'true' WHERE id = '" + id + "' ");

                            // The mList cleared here is the method parameter, not the field.
                            mIncIdList.clear();
                            mIdList.clear();
                            mList.clear();
                            mSubmittedList.clear();


                            // moving the cursor is what runs the update
                            if (cursor.moveToFirst()) {

                                do {
                                    mIncIdList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_INCIDENT_ID)));
                                    mIdList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_ID)));
                                    mList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_INCIDENCE_LIST)));
                                    mSubmittedList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_SUBMITTED_OR_NOT)));

                                }
                                while (cursor.moveToNext());

                            }

                            Toast.makeText(getActivity(), "Updated successfullly", Toast.LENGTH_SHORT).show();


                            // Tells the current adapter its data changed before the pending rows
                            // are read again below.
                            adapter.notifyDataSetChanged();
                            cursor.close();
                            // Reloads only the rows still pending, so the row just marked
                            // submitted drops out of the list.
                            SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();
                            cursor = SQLITEDATABASE.rawQuery("SELECT * FROM incidence WHERE submitted = 'false'", null);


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

                                }
                                while (cursor.moveToNext());

                            }
                            cursor.close();

                            // A new adapter is built only when rows remain; with none left the
                            // adapter from the earlier call stays set.
                            if (mSubmittedList.size() > 0) {


                                adapter = new MyIncidentSqliteAdapter(getActivity(), mIdList, mIncIdList, mList, mSubmittedList, MyIncidentPendingragment.this);

                                rvIncident.setAdapter(adapter);

                                adapter.notifyDataSetChanged();

                            }


                        } else
                            Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                }
            });

        } catch (Exception ex) {
            // Catches failures while building the payload, for example bad JSON in data or a
            // missing nested object, before any request is sent.
            progressDialog.dismiss();
            Toast.makeText(activity, ex + "", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Asks for confirmation in a dialog that cannot be cancelled by tapping outside; only Yes
     * deletes, and No just closes the dialog.
     */
    public void showDelete(String id) {


        new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                .setMessage("Are you sure you want to Delete?")
                .setCancelable(false)

                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // Uses SQLITEHELPER from the last load, so onResume or a visible
                                // hint must have run first.
                                SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();

                                Log.e("Ids", String.valueOf(id));

                                // The row is matched on the local id column through a bound
                                // argument.
                                cursor = SQLITEDATABASE.rawQuery("DELETE FROM incidence WHERE id = ?", new String[]{id});

                                // moving the cursor is what runs the delete
                                cursor.moveToFirst();
                                cursor.close();

                                SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();

                                // After the delete, the pending rows are read again into the same
                                // four field lists.
                                cursor = SQLITEDATABASE.rawQuery("SELECT * FROM incidence WHERE submitted = 'false'", null);


                                mIdList.clear();
                                mIncIdList.clear();
                                mList.clear();
                                mSubmittedList.clear();


                                if (cursor.moveToFirst()) {
                                    do {
                                        mIncIdList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_INCIDENT_ID)));
                                        mIdList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_ID)));
                                        mList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_INCIDENCE_LIST)));
                                        mSubmittedList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_SUBMITTED_OR_NOT)));

                                    }
                                    while (cursor.moveToNext());

                                }
                                cursor.close();

                                // The existing adapter is notified and no new adapter is built, so
                                // adapter must already be set by an earlier load.
                                adapter.notifyDataSetChanged();


                            }

                        })

                .setNegativeButton("No", null)

                .show();


    }

}
