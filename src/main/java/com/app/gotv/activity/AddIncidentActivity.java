/*
 * Collects an incident report (headline, description, category, sub-category and one image or
 * video) and submits it together with the region, constituency, electoral area and branch stored
 * in the session. Media comes from the gallery or the camera; onActivityResult sets the shared
 * mediaFilePath, imageBitmap and mediaType fields that later steps read. On submit, createRequest
 * builds one JSON record. Online, the media is uploaded to S3 first (video thumbnail then video,
 * or the image alone), and each upload's completion callback starts the next step, ending in
 * createRequestOnLine, which posts ids and S3 keys and stores the server's copy in the local
 * incidence table. Offline, the built record is stored in the same table with submitted set to
 * "false".
 */
package com.app.gotv.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.app.gotv.R;
import com.app.gotv.constant.UrlConstant;
import com.app.gotv.database.SQLiteHelper;
import com.app.gotv.interfaces.VolleyResponseListener;
import com.app.gotv.runtimepermission.PermissionsManager;
import com.app.gotv.runtimepermission.PermissionsResultAction;
import com.app.gotv.sessionManagement.AppSession;
import com.app.gotv.utils.AppUtil;
import com.app.gotv.vollysinglton.VolleyUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddIncidentActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes let onActivityResult tell the four media sources apart; mediaIntent picks one
     * of them from the chooser position.
     */
    private static final int REQUEST_CODE_SELECT_IMAGE = 10;
    private static final int REQUEST_CODE_SELECT_VIDEO = 11;
    private static final int REQUEST_CODE_TAKE_IMAGE = 12;
    private static final int REQUEST_CODE_TAKE_VIDEO = 13;
    /**
     * Index of the item checked in the media chooser dialog; mediaIntent maps 0 to gallery image,
     * 1 to gallery video, 2 to camera photo and 3 to camera video.
     */
    private int selectedPosition = 0;
    /**
     * Database handle that is replaced by getWritableDatabase before each query or insert, so no
     * earlier handle is relied on.
     */
    SQLiteDatabase SQLITEDATABASE;
    SQLiteHelper SQLITEHELPER;
    Cursor cursor;

    private Activity activity = this;
    private EditText etDescription = null, etHeadline = null, etRegion = null, etConstituency = null,
            etElectoral = null, etBranchName = null;
    private TextView tvToolBar = null, tvSubCategory = null, tvCategory = null;
    private ImageView ivBack = null, ivIncidentImage = null, ivPlayVideo = null;
    private FrameLayout flSelectImVideo = null;
    /**
     * mediaIntent runs only after all three of these are granted, either at once or through the
     * permission request callback.
     */
    public String[] mPermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private PermissionsManager permissionsManager;
    private VolleyUtils volleyUtils = null;
    private AppSession appSession = null;
    private Button btnAddIncident = null;
    /**
     * An empty string means "not chosen"; checkValidation blocks submit while any of the six ids
     * it checks is empty. updateUI fills the place ids from the session, and the category ids come
     * from picker choices.
     */
    private String idRegions = "", idConstituency = "", idElectoral = "", idBranchName = "",
            branchCode = "", idCategory = "", idSubcategory = "";
    /**
     * Preview of the chosen media, a sampled photo or a video thumbnail; it stays null until a
     * pick succeeds, and checkValidation uses it as the sign that media was chosen.
     */
    private Bitmap imageBitmap;
    /**
     * MAX_WIDTH and MAX_HEIGHT bound the preview decode through calculateInSampleSize; mediaType
     * is 0 until media is picked, then IMAGE or VIDEO.
     */
    private int selectedItemPosition = -1, MAX_HEIGHT = 256, MAX_WIDTH = 256, mediaType = 0;
    private Dialog progressDialog = null, dialogRegionConstituencyBranchName = null;
    /**
     * Tells setIdRegionsConstituencyBranch which field a picker choice fills; onClick sets exactly
     * one of them to true before it opens a picker.
     */
    private boolean isCategory = false, isSubCategory = false;
    private LinearLayout llSubCategory = null;
    /**
     * Sub-categories of the chosen category; null until a category that has a sub_category_id
     * array is picked, so a tap on the sub-category field does nothing before then.
     */
    private JSONArray jsonArraySub = null;
    private int IMAGE=1,VIDEO=2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_incident);
        // Widgets must exist before updateUI, because updateUI writes the session values into
        // these EditTexts.
        initWidgets();
        SQLITEHELPER = new SQLiteHelper(this);
        permissionsManager = PermissionsManager.getInstance();
        // Initialising the mobile client here makes its configuration and credentials provider
        // available when the upload methods later build a TransferUtility.
        AWSMobileClient.getInstance().initialize(this).execute();
        volleyUtils = new VolleyUtils();
        // updateUI reads the stored places from this session, so it has to be set first.
        appSession = AppSession.getInstance(activity);
        updateUI();
    }

    private void initWidgets() {
        ivBack = findViewById(R.id.iv_back);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);

        tvToolBar = findViewById(R.id.tv_toolbar);
        // The empty-string prefix turns the resource text into a plain String before it is set.
        tvToolBar.setText("" + activity.getResources().getString(R.string.add_incident));

        etHeadline = findViewById(R.id.et_incident_headline);
        etDescription = findViewById(R.id.et_incident_description);
        tvCategory = findViewById(R.id.et_incident_category);
        tvSubCategory = findViewById(R.id.et_incident_sub_category);
        // Only the category, sub-category, media frame, submit and back views get this listener;
        // the place fields are filled from the session rather than by clicks here.
        tvSubCategory.setOnClickListener(this);
        etRegion = findViewById(R.id.et_add_region);
        etConstituency = findViewById(R.id.et_add_constituency);
        etElectoral = findViewById(R.id.et_add_electoral);
        etBranchName = findViewById(R.id.et_add_brance_name);
        ivIncidentImage = findViewById(R.id.act_repo_inc_im);
        ivPlayVideo = findViewById(R.id.act_repo_inc_im_play);
        flSelectImVideo = findViewById(R.id.act_repo_inc_fl);
        btnAddIncident = findViewById(R.id.btn_add_incident);
        llSubCategory = findViewById(R.id.ll_incident_subCategory);

        btnAddIncident.setOnClickListener(this);
        flSelectImVideo.setOnClickListener(this);
        tvCategory.setOnClickListener(this);

        // The loader is only created here, not shown; createRequest replaces it with a fresh one
        // before showing it.
        progressDialog = AppUtil.showLoaderDialog(activity, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.act_repo_inc_fl:
                // The order of these labels fixes the positions that mediaIntent checks, so
                // reordering them changes which intent each label opens.
                String[] listItems = {"Select Image", "Select Video", "Take Image", "Record Video"};
                // The list has no item listener and starts with position 0 checked, so the choice
                // is read only when OK is pressed.
                new AlertDialog.Builder(activity, R.style.MyDialogTheme)
                        .setSingleChoiceItems(listItems, 0, null)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The checked position is read from the dialog's list view; it
                                // still works after dismiss because the dialog object keeps its
                                // views.
                                selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                if (permissionsManager.hasAllPermissions(activity, mPermission)) {
                                    mediaIntent();
                                } else {
                                    // When permissions are missing they are requested, and the
                                    // media intent starts from onGranted; onDenied does nothing,
                                    // so no media is picked and no message is shown.
                                    permissionsManager.requestPermissionsIfNecessaryForResult(activity, mPermission, new PermissionsResultAction() {
                                        @Override
                                        public void onGranted() {
                                            mediaIntent();
                                        }

                                        @Override
                                        public void onDenied(String permission) {

                                        }
                                    });
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.btn_add_incident:
                if (checkValidation()) {
                    // The button is disabled so one tap makes one submission. It is enabled again
                    // by the upload error handlers and on the video and post steps; the offline
                    // branch closes the activity instead.
                    btnAddIncident.setEnabled(false);
                    createRequest("","");
                }
                break;

            case R.id.et_incident_category:
                // Set before opening the picker so that setIdRegionsConstituencyBranch treats the
                // choice as a category.
                isCategory = true;
                isSubCategory = false;
                getCategory();
                break;
            case R.id.et_incident_sub_category:
                // The sub-category picker opens only after a category with a sub-category array
                // was chosen.
                if (jsonArraySub != null) {
                    isCategory = false;
                    isSubCategory = true;
                    showDataRegionsConstituenctBranchName(jsonArraySub);
                }
                break;
        }
    }

    private void mediaIntent() {
        // Gallery picks return a content Uri in onActivityResult, where the file path is looked up
        // from the media store.
        if (selectedPosition == 0) {
            Intent photoPickerIntent = new Intent();
            photoPickerIntent.setType("image/*");
            photoPickerIntent.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture From Gallery"), REQUEST_CODE_SELECT_IMAGE);
        } else if (selectedPosition == 1) {
            Intent photoPickerIntent = new Intent();
            photoPickerIntent.setType("video/*");
            photoPickerIntent.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Video From Gallery"), REQUEST_CODE_SELECT_VIDEO);
        } else if (selectedPosition == 2) {
            // For camera capture the target file is created first; getOutputMediaFileUri stores
            // its path in mediaFilePath, which the result handler reads because the camera returns
            // no data Uri.
            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            fileUri = getOutputMediaFileUri(1); // create a file to save the image
            // A null Uri means the file or folder could not be created; a toast was already shown,
            // so no intent is started.
            if (fileUri == null) return;
            takePicture.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);  // set the image file name
            startActivityForResult(takePicture, REQUEST_CODE_TAKE_IMAGE);
        } else if (selectedPosition == 3) {
            Intent takeVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            fileUri = getOutputMediaFileUri(3); // create a file to save the video
            if (fileUri == null) return;
            // A quality extra of 0 asks the recorder for low quality, which keeps the file smaller
            // for upload.
            takeVideo.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);  // set the video quality to low
            takeVideo.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the video file name
            startActivityForResult(takeVideo, REQUEST_CODE_TAKE_VIDEO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The shared PermissionsManager is passed the result so that it can call the onGranted or
        // onDenied action given in onClick.
        permissionsManager.notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so any earlier selection and preview stay as
        // they were.
        if (resultCode == RESULT_OK) {
            // Only the DATA column is used, which gives the file path needed for the S3 upload,
            // the video thumbnail and EXIF reading; both entries name that same column.
            String filePathColumn[] = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATA};
            switch (requestCode) {
                case REQUEST_CODE_SELECT_IMAGE:
                    Uri selectedImage = data.getData();
                    // The first row's path becomes mediaFilePath, which rotateImageIfRequired
                    // reads in the next step, so it has to be set before the decode.
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    mediaFilePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                    cursor.close();
                    Log.e("PATH", "" + mediaFilePath);
                    try {
                        // If decoding throws, the assignment is skipped and imageBitmap keeps its
                        // previous value, while the image view is still made visible and mediaType
                        // is still set to IMAGE.
                        imageBitmap = handleSamplingAndRotationBitmap(activity,selectedImage);
                        ivIncidentImage.setImageBitmap(imageBitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    ivIncidentImage.setVisibility(View.VISIBLE);
                    ivPlayVideo.setVisibility(View.GONE);
                    mediaType =  IMAGE;
                    break;

                case REQUEST_CODE_SELECT_VIDEO:
                    selectedImage = data.getData();
                    // Writing DATA again leaves the projection unchanged; the path is then read
                    // from the second entry, which names the same column.
                    filePathColumn[0] = MediaStore.Images.Media.DATA;
                    cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    mediaFilePath = cursor.getString(cursor.getColumnIndex(filePathColumn[1]));
                    cursor.close();

                    Log.e("PATH", "" + mediaFilePath);

                    // The thumbnail serves as the preview and also sets imageBitmap, which is what
                    // lets checkValidation pass for a video.
                    imageBitmap = ThumbnailUtils.createVideoThumbnail(mediaFilePath,
                            MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    mediaType =  VIDEO;
                    ivIncidentImage.setImageBitmap(imageBitmap);
                    ivIncidentImage.setVisibility(View.VISIBLE);
                    ivPlayVideo.setVisibility(View.VISIBLE);
                    break;
                case REQUEST_CODE_TAKE_IMAGE:
                    // mediaFilePath was set when the capture file was created, or restored by
                    // onRestoreInstanceState if the activity was recreated. A FileProvider Uri is
                    // built for it so the decode goes through the content resolver like a gallery
                    // pick.
                    selectedImage = FileProvider.getUriForFile(activity,
                            getApplicationContext().getPackageName() + ".provider",new File(mediaFilePath));

                    try {
                        imageBitmap = handleSamplingAndRotationBitmap(activity,selectedImage);
                        ivIncidentImage.setImageBitmap(imageBitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    ivIncidentImage.setVisibility(View.VISIBLE);
                    ivPlayVideo.setVisibility(View.GONE);
                    mediaType =  IMAGE;
                    break;

                case REQUEST_CODE_TAKE_VIDEO:
                    // The recorded video was written to the file prepared in mediaIntent, so its
                    // saved path is used directly for the thumbnail.
                    imageBitmap = ThumbnailUtils.createVideoThumbnail(mediaFilePath,
                            MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    ivIncidentImage.setImageBitmap(imageBitmap);
                    mediaType =  VIDEO;
                    ivIncidentImage.setVisibility(View.VISIBLE);
                    ivPlayVideo.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    private void updateUI() {
        // Each stored place is a JSON string with "_id" and "name"; the id goes into a field used
        // by validation and the request, and the name goes into the visible field.
        String regionsSession = appSession.getRegionData();
        String electoralSession = appSession.getElectorailData();
        String constituencySession = appSession.getConstituencyData();
        String branchSession = appSession.getBranchData();

        // All four parses share one try block, so if one throws, the places after it are not read,
        // their ids stay empty and checkValidation will block submit.
        try {
            JSONObject jsonObjectRegion = new JSONObject(regionsSession);
            idRegions = jsonObjectRegion.optString("_id");
            String name = jsonObjectRegion.optString("name");
            etRegion.setText(name);

            JSONObject jsonObjectElectoral = new JSONObject(electoralSession);
            idElectoral = jsonObjectElectoral.optString("_id");
            String constituency_code = jsonObjectElectoral.optString("name");
            etElectoral.setText(constituency_code);

            JSONObject jsonObjectConstituency = new JSONObject(constituencySession);
            idConstituency = jsonObjectConstituency.optString("_id");
            String name_C = jsonObjectConstituency.optString("name");
            etConstituency.setText(name_C);

            JSONObject jsonObjectBranch = new JSONObject(branchSession);
            idBranchName = jsonObjectBranch.optString("_id");
            String name_B = jsonObjectBranch.optString("name");
            etBranchName.setText(name_B);

        } catch (Exception e) {
            Toast.makeText(activity, "" + e, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * catName is set when a category is picked; mArrayList collects rows read by getCategory.
     */
    String imagePath = "";
    String catName = "";
    ArrayList<String> mArrayList = new ArrayList<>();

    private void createRequest(String imageKey,String videoKey) {

        try {
            // This full record, with names, ids and local file paths, is either stored as-is when
            // offline or parsed again to drive the uploads when online.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("description", etDescription.getText().toString());
            jsonObject.put("headline", etHeadline.getText().toString());


            JSONArray jsonArray = new JSONArray();
            jsonArray.put(idSubcategory);
            JSONArray jsonArray1 = new JSONArray();
            // categories_id carries only the sub-category id; the parent category goes separately
            // in the "category" object below.
            jsonArray1.put(idSubcategory);

            jsonObject.put("categories_id", jsonArray1);

            JSONObject jsonObjectCategory = new JSONObject();
            jsonObjectCategory.put("name", "" + catName);
            jsonObjectCategory.put("id", "" + idCategory);

            jsonObject.put("category", jsonObjectCategory);

            JSONObject jsonObjectRegions = new JSONObject();
            jsonObjectRegions.put("name", "" + etRegion.getText().toString());
            jsonObjectRegions.put("id", "" + idRegions);

            jsonObject.put("region", jsonObjectRegions);

            JSONObject jsonObjectElectoral = new JSONObject();
            jsonObjectElectoral.put("name", "" + etElectoral.getText().toString());
            jsonObjectElectoral.put("id", "" + idElectoral);

            jsonObject.put("electoral_area", jsonObjectElectoral);

            JSONObject jsonObjectConstituency = new JSONObject();
            jsonObjectConstituency.put("name", "" + etConstituency.getText().toString());
            jsonObjectConstituency.put("id", "" + idConstituency);

            jsonObject.put("constituency", jsonObjectConstituency);

            JSONObject jsonObjectBranch = new JSONObject();
            jsonObjectBranch.put("id", "" + idBranchName);
            jsonObjectBranch.put("name",""+ etBranchName.getText().toString());

            jsonObject.put("branch", jsonObjectBranch);
            Log.e("Mediaaa",mediaFilePath);
            // For a video both media entries hold the local video path, and the video path later
            // decides the upload route. For an image only "image" is set, and the empty "video" is
            // put at the top level, not inside media.
            if (mediaType ==  VIDEO){
                JSONObject jsonObjectMedia = new JSONObject();
                jsonObjectMedia.put("image", mediaFilePath);
                jsonObjectMedia.put("video", mediaFilePath);
                jsonObject.put("media", jsonObjectMedia);
            }
            else{
                JSONObject jsonObjectMedia = new JSONObject();
                jsonObjectMedia.put("image", mediaFilePath);
                jsonObject.put("video", "");
                jsonObject.put("media", jsonObjectMedia);
            }
            String paramObject = jsonObject.toString();
            Log.e("Object", paramObject);

            // Network availability alone chooses between the upload path and the offline insert.
            if (AppUtil.isNetworkAvailable(this)) {
                try {

                // A new loader replaces the field so the upload and post callbacks dismiss this
                // one; it is dismissed on errors or when the post answers.
                progressDialog = AppUtil.showLoaderDialog(activity, false);
                progressDialog.show();

                    JSONObject jsonObject1 = new JSONObject(paramObject);
                    JSONObject jsonObjectMedia = jsonObject1.optJSONObject("media");
                    // For image records, media has no "video" key, so optString returns "" and the
                    // image upload path is taken.
                    if (jsonObjectMedia.optString("video").equalsIgnoreCase("") ||
                            TextUtils.isEmpty(jsonObjectMedia.optString("video"))){
                        uploadWithTransferUtilityForImage(new File(jsonObjectMedia.optString("image")),jsonObject1.toString());
                    }
                    else {
                        Log.e("video",jsonObject1.optString("video"));

                        // Upload a thumbnail of the video first, then the video itself
                        Bitmap  bitmap = ThumbnailUtils.createVideoThumbnail(jsonObjectMedia.optString("video"), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                        // The thumbnail is written to a file by AppUtil and uploaded first; its
                        // key becomes the record's media image.
                        String imagePath =  AppUtil.createImageFromBitmap(bitmap);
                        Log.e("imagePath",imagePath);
                        Log.e("video",jsonObjectMedia.optString("video"));
                        uploadWithTransferUtilityForVideothumbnail(new File(imagePath),jsonObject1.toString(),new File(jsonObjectMedia.optString("video")));
                    }
                } catch (Exception e){
                    Toast.makeText(activity, "" + e, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Offline: keep the incident locally as not yet submitted
                String sql = "";
                // Offline rows have an empty inc_id, the whole built record in userList and the
                // text "false" in submitted, which tells them apart from posted rows stored as
                // "true".
                SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();
                sql = "INSERT INTO incidence(inc_id,userList,submitted) VALUES(?,?,?);";
                Log.e("SQlite", sql);
                // The toast is shown before the insert runs, so it also appears if execSQL then
                // throws into the outer catch.
                Toast.makeText(this, "Saved Successfully",Toast.LENGTH_SHORT).show();
                SQLITEDATABASE.execSQL(sql, new Object[]{"", paramObject, "false"});
                finish();
            }

        }catch (Exception e) {
            Toast.makeText(activity, "" + e, Toast.LENGTH_SHORT).show();
        }

    }


    private void uploadWithTransferUtilityForVideothumbnail(File upLoadImage, String requestData,File video) {

        // The S3 key is a fixed folder plus the local file name, so two files with the same name
        // map to the same key.
        String imageKey = "gotv-test" + "/" +upLoadImage.getName();

        Log.e("imageKey",imageKey);

        // The utility is built from the configuration and credentials of the client initialised in
        // onCreate.
        TransferUtility transferUtility = TransferUtility.builder()
                .context(this)
                .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                .s3Client(new AmazonS3Client(AWSMobileClient.getInstance().getCredentialsProvider()))
                .build();

        TransferObserver uploadObserver =
                transferUtility.upload(
                        imageKey,
                        upLoadImage);

        // Only the COMPLETED state moves on; other states such as IN_PROGRESS are ignored here.
        uploadObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {

                if (TransferState.COMPLETED == state) {
                    // Handle a completed upload.
                    Log.e("Success","Succss");
                    // The video upload starts only after the thumbnail has finished, and the
                    // thumbnail key is passed on so the post can carry both keys.
                    uploadVideoonAWS(video,imageKey, requestData);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Progress is only logged; for example 512 of 2048 bytes gives 25.0, which is cast
                // to 25.
                float percentDonef = ((float) bytesCurrent / (float) bytesTotal) * 100;
                int percentDone = (int)percentDonef;

                Log.e("YourActivity", "ID:" + id + " bytesCurrent: " + bytesCurrent
                        + " bytesTotal: " + bytesTotal + " " + percentDone + "%");
            }

            // On error no post is made; the loader is closed and the button is enabled again so
            // the user can retry.
            @Override
            public void onError(int id, Exception ex) {
                // Handle errors
                Toast.makeText(activity, "Error in uploading media", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                btnAddIncident.setEnabled(true);
            }

        });
    }

    private void uploadVideoonAWS(File video,String imageKey, String requestData) {
        // The video key uses the same folder prefix as the thumbnail key.
        String imageKeyVideo = "gotv-test" + "/" + video.getName();
        Log.e("imageKeyVideo",imageKeyVideo);

        TransferUtility transferUtility = TransferUtility.builder()
                .context(this)
                .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                .s3Client(new AmazonS3Client(AWSMobileClient.getInstance().getCredentialsProvider()))
                .build();

        TransferObserver uploadObserver =
                transferUtility.upload(
                        imageKeyVideo,
                        video);

        uploadObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {

                if (TransferState.COMPLETED == state) {
                    // Handle a completed upload.
                    Log.e("Success","Succss");
                    // The button is enabled again here as the last upload has finished.
                    btnAddIncident.setEnabled(true);
                    // The post receives the thumbnail key as image and this video key as video.
                    createRequestOnLine(imageKey,requestData,imageKeyVideo);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                float percentDonef = ((float) bytesCurrent / (float) bytesTotal) * 100;
                int percentDone = (int)percentDonef;

                Log.e("YourActivity", "ID:" + id + " bytesCurrent: " + bytesCurrent
                        + " bytesTotal: " + bytesTotal + " " + percentDone + "%");
                // If the network drops during the transfer, the loader is closed and a message is
                // shown; the transfer itself is not cancelled here.
                if (!AppUtil.isNetworkAvailable(activity)){
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(activity, "No Internet", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                // Handle errors

                Toast.makeText(activity, "Error in uploading media", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                btnAddIncident.setEnabled(true);
            }

        });
    }

    /**
     * Turns the full record into the server's shape: each place becomes just its id string, the
     * category object is left out while categories_id is kept, and media holds S3 keys instead of
     * local paths.
     */
    private void createRequestOnLine(String imageKey, String requestData, String imageKeyVideo) {
            try {
            JSONObject jsonObject = new JSONObject(requestData);
            Log.e("Pus",""+jsonObject);
            JSONObject jsonObjectPush = new JSONObject();
            jsonObjectPush.put("description",jsonObject.optString("description"));
            jsonObjectPush.put("headline",jsonObject.optString("headline"));

            JSONObject jsonObjectCategory = jsonObject.optJSONObject("category");
            jsonObjectPush.put("categories_id",jsonObject.optJSONArray("categories_id"));

            JSONObject jsonObjectRegions = jsonObject.optJSONObject("region");
            jsonObjectPush.put("region",jsonObjectRegions.optString("id"));

            JSONObject jsonObjectElectoral = jsonObject.optJSONObject("electoral_area");
            jsonObjectPush.put("electoral_area",jsonObjectElectoral.optString("id"));

            JSONObject jsonObjectConstituency = jsonObject.optJSONObject("constituency");
            jsonObjectPush.put("constituency",jsonObjectConstituency.optString("id"));

            JSONObject jsonObjectBranch = jsonObject.optJSONObject("branch");
            jsonObjectPush.put("branch",jsonObjectBranch.optString("id"));

            // An empty video key, which the image path always passes, gives a media object with
            // the image key only.
            if (TextUtils.isEmpty(imageKeyVideo) || imageKeyVideo.equalsIgnoreCase("")){
                JSONObject jsonObjectMedia = new JSONObject();
                jsonObjectMedia.put("image", imageKey);
                jsonObjectPush.put("media", jsonObjectMedia);
            }
            else{
                JSONObject jsonObjectMedia = new JSONObject();
                jsonObjectMedia.put("image", imageKey);
                jsonObjectMedia.put("video", imageKeyVideo);
                jsonObjectPush.put("media", jsonObjectMedia);
            }
            Log.e("objNew",""+jsonObjectPush);

            // The button is enabled again before the server replies.
            btnAddIncident.setEnabled(true);
            volleyUtils.POST_METHOD_WITH_JSON(activity, UrlConstant.URL_POST_ADD_INCIDENT,jsonObjectPush, new VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    // On a failed request the loader closes and the message is shown, while the
                    // activity stays open with the form as it was.
                    progressDialog.dismiss();

                    AppUtil.showCommonPopup(activity, message);
                }

                @Override
                public void onResponse(Object response) {
                    Log.e("AAincidence", "" + response);
                    progressDialog.dismiss();

                    try {
                        JSONObject jsonObject1 = new JSONObject(String.valueOf(response));
                        // Success is read from the "status" field in the body, not from the HTTP
                        // layer; only 200 counts.
                        int status = jsonObject1.optInt("status");
                        String msg = jsonObject1.optString("message");

                        if (status == 200) {

                            JSONObject jsonObject = jsonObject1.optJSONObject("response");
                            try {
                                // The popup is wrapped in its own try so that a failure there does
                                // not stop the local insert below.
                                AppUtil.showCommonPopup(AddIncidentActivity.this, msg);
                            } catch (Exception e){

                            }
                            // Store the submitted incident locally
                            String sql = "";
                            // The stored row uses the server's "_id" as inc_id and its "response"
                            // object as userList, marked "true".
                            SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();
                            sql = "INSERT INTO incidence(inc_id,userList,submitted) VALUES(?,?,?);";
                            Log.e("SQliteAddIncindece", sql);
                            SQLITEDATABASE.execSQL(sql, new Object[]{jsonObject.optString("_id"),
                                    jsonObject.toString(), "true"});
                            finish();
                            finish();

                        } else {
                            AppUtil.showCommonPopup(AddIncidentActivity.this, msg);
                        }

                    } catch (Exception e) {
                        Toast.makeText(activity, "" + e, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e){

        }

    }

    /**
     * Uploads one image under the same key scheme; when it completes, it posts the incident with
     * an empty video key.
     */
    private void uploadWithTransferUtilityForImage(File upLoadImage, String requestData) {

        String imageKey = "gotv-test" + "/" + upLoadImage.getName();

        Log.e("imageKey",imageKey);

        TransferUtility transferUtility = TransferUtility.builder()
                .context(this)
                .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                .s3Client(new AmazonS3Client(AWSMobileClient.getInstance().getCredentialsProvider()))
                .build();

        TransferObserver uploadObserver =
                transferUtility.upload(
                        imageKey,
                        upLoadImage);

        uploadObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {

                if (TransferState.COMPLETED == state) {
                    // Handle a completed upload.
                    Log.e("Success","Succss");
                    createRequestOnLine(imageKey, requestData,"");
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                float percentDonef = ((float) bytesCurrent / (float) bytesTotal) * 100;
                int percentDone = (int)percentDonef;

                Log.e("YourActivity", "ID:" + id + " bytesCurrent: " + bytesCurrent
                        + " bytesTotal: " + bytesTotal + " " + percentDone + "%");
            }

            @Override
            public void onError(int id, Exception ex) {
                // Handle errors
                Toast.makeText(activity, "Error in uploading media", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                btnAddIncident.setEnabled(true);
            }

        });
    }

    private void getCategory() {
        // The helper and database are opened again each time the category picker is requested.
        SQLITEHELPER = new SQLiteHelper(this);
        SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();
        String count = "SELECT * FROM cat";
        cursor = SQLITEDATABASE.rawQuery(count, null);
        mArrayList.clear();
        if (cursor.moveToFirst()) {
            mArrayList.clear();
            do {
                // Every row's sub-category column is collected, but only the first row is used
                // below.
                mArrayList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_SUB_CAT)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The first row holds the whole category list as a JSON array string; with no rows, "[]"
        // opens a picker with no items.
        String array = mArrayList.isEmpty() ? "[]" : mArrayList.get(0);
        try {
            // If that text is not a valid JSON array, the exception is swallowed and no picker
            // opens.
            JSONArray jsonArray = new JSONArray(array);
            showDataRegionsConstituenctBranchName(jsonArray);
        } catch (Exception e){

        }

    }

    private void showDataRegionsConstituenctBranchName(JSONArray jsonArray) {
        Log.e("array",""+jsonArray);
        // The returned dialog is kept so that setIdRegionsConstituencyBranch can dismiss it after
        // a choice.
        dialogRegionConstituencyBranchName = AppUtil.showPickerDialog(activity, jsonArray);
    }

    /**
     * Applies the item at pos from the array the picker showed; the isCategory and isSubCategory
     * flags set in onClick decide which field it fills.
     */
    public void setIdRegionsConstituencyBranch(int pos, JSONArray jsonArray) {
        dialogRegionConstituencyBranchName.dismiss();
        JSONObject jsonObject = jsonArray.optJSONObject(pos);
        if (isCategory) {
            // The chosen category's sub-categories decide whether the sub-category row is shown:
            // visible only for a non-empty array.
            jsonArraySub = jsonObject.optJSONArray("sub_category_id");
            if (jsonArraySub != null) {
                if (jsonArraySub.length() > 0) {
                    llSubCategory.setVisibility(View.VISIBLE);
                } else{
                    llSubCategory.setVisibility(View.GONE);
                }
            } else {
                llSubCategory.setVisibility(View.GONE);
            }
            idCategory = jsonObject.optString("_id");
            // The sub-category is cleared on every category pick, so one from a previous category
            // cannot be submitted; validation then asks for a new one.
            idSubcategory = "";
            tvSubCategory.setText("");

            catName = jsonObject.optString("name");
            tvCategory.setText("" + catName);

            Log.e("idCategory", "" + idCategory);
            Log.e("CategoryName", "" + catName);
        } else if (isSubCategory) {
            idSubcategory = jsonObject.optString("_id");
            String name = jsonObject.optString("name");
            tvSubCategory.setText("" + name);
            Log.e("idSubcategory", "" + idSubcategory);
            Log.e("SubCategoryName", "" + name);
        }
    }

    private boolean checkValidation() {
        // Checks run in a fixed order and only the first failure is shown. Headline and
        // description are trimmed, so text made only of spaces fails.
        if (etHeadline.getText().toString().trim().equalsIgnoreCase("")) {
            AppUtil.showCommonPopup(activity, activity.getResources().getString(R.string.please_enter_headline));
            return false;

        } else if (etDescription.getText().toString().trim().equalsIgnoreCase("")) {
            AppUtil.showCommonPopup(activity, activity.getResources().getString(R.string.please_enter_description));
            return false;

        } else if (idCategory.equalsIgnoreCase("")) {
            AppUtil.showCommonPopup(activity, activity.getResources().getString(R.string.please_enter_category));
            return false;

        } else if (idSubcategory.equalsIgnoreCase("")) {
            AppUtil.showCommonPopup(activity, activity.getResources().getString(R.string.please_enter_subcategory));
            return false;

        } else if (idRegions.equalsIgnoreCase("")) {
            AppUtil.showCommonPopup(activity, activity.getResources().getString(R.string.please_enter_region));
            return false;
        } else if (idConstituency.equalsIgnoreCase("")) {
            AppUtil.showCommonPopup(activity, activity.getResources().getString(R.string.please_enter_constituency));
            return false;
        } else if (idElectoral.equalsIgnoreCase("")) {
            AppUtil.showCommonPopup(activity, activity.getResources().getString(R.string.please_enter_electoral));
            return false;
        } else if (idBranchName.equalsIgnoreCase("")) {
            AppUtil.showCommonPopup(activity, activity.getResources().getString(R.string.please_enter_branch_name));
            return false;
        } else if (imageBitmap==null) {
            AppUtil.showCommonPopup(activity, activity.getResources().getString(R.string.please_select_image_video));
            return false;
        }
        return true;
    }

    /**
     * Decodes in two passes: first only the bounds, to pick a sample size, then the sampled
     * pixels; the result is then rotated by the file's EXIF orientation.
     */
    public Bitmap handleSamplingAndRotationBitmap(Context context, Uri selectedImage)
            throws IOException {

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options originalOptions = new BitmapFactory.Options();
        originalOptions.inJustDecodeBounds = true;
        // The first stream is closed after the bounds pass, so a new stream is opened for the real
        // decode.
        InputStream inputStreamOriginal = context.getContentResolver().openInputStream(selectedImage);
        BitmapFactory.decodeStream(inputStreamOriginal, null, originalOptions);
        inputStreamOriginal.close();

        // Calculate inSampleSize
        originalOptions.inSampleSize = calculateInSampleSize(originalOptions, MAX_WIDTH, MAX_HEIGHT);
        // Turning inJustDecodeBounds off makes the second decode return pixels, using the sample
        // size just worked out.
        originalOptions.inJustDecodeBounds = false;
        InputStream inputStream = context.getContentResolver().openInputStream(selectedImage);
        Bitmap img = BitmapFactory.decodeStream(inputStream, null, originalOptions);

        img = rotateImageIfRequired(context,img, selectedImage);

        return img;
    }

    /**
     * Starts from the smaller rounded ratio, then raises the factor until the pixel count is at
     * most twice the requested area. For 4000x3000 at 256x256, the ratios are 16 and 12, so 12 is
     * tried; 12,000,000 divided by 144 is 83,333, which is within 131,072, so 12 is returned.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                             int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = Math.min(heightRatio, widthRatio);
            // The loop matters for long thin images: 1000x300 gives ratios 4 and 1, so it starts
            // at 1; 300,000 exceeds 131,072, so 2 is tried, and 75,000 fits, giving 2.
            final float totalPixels = width * height;
            // Anything more than 2x the requested pixels we'll sample down further
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        // BitmapFactory rounds a sample size down to a power of two, so the 12 above decodes at 8,
        // which gives 500x375.
        return inSampleSize;
    }

    private Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri selectedImage) throws IOException {
        // EXIF is read from mediaFilePath, not from the Uri, so that field must already hold the
        // path of the same image.
        ExifInterface ei = new ExifInterface(mediaFilePath);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            // Undefined, normal and mirrored orientations leave the bitmap unchanged.
            default:
                return img;
        }
    }


    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        // The source bitmap is recycled, so callers must use only the returned bitmap afterwards.
        img.recycle();
        return rotatedImg;
    }

    /**
     * mediaFilePath is shared by the camera file setup, the gallery lookup, EXIF reading,
     * thumbnails and request building; both fields survive activity recreation through the
     * instance state.
     */
    private Uri fileUri;
    private String mediaFilePath;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the file_uri and its path in the bundle in case the activity needs to be destroyed
        outState.putParcelable("file_uri", fileUri);
        outState.putString("file_path", mediaFilePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Retrieve the file_uri and its path from the bundle after activity is killed and recreated
        fileUri = savedInstanceState.getParcelable("file_uri");
        // These are restored before onActivityResult delivers the capture result, so the
        // TAKE_IMAGE and TAKE_VIDEO cases get the right path back.
        mediaFilePath = savedInstanceState.getString("file_path");
    }

    /**
     * Type 1 makes an image file and 3 a video file; for any other type getOutputMediaFile returns
     * null, a toast is shown and null is returned.
     */
    public Uri getOutputMediaFileUri(int type) {
        Uri photoURI;
            File image = getOutputMediaFile(type);
            if (image == null) {
                Toast.makeText(activity, "Unable to create media file", Toast.LENGTH_SHORT).show();
                return null;
            }
            // The raw path is stored here, before the capture starts, because the camera result
            // gives no path back.
            mediaFilePath = image.getPath();
            Log.e("fileUriPath", mediaFilePath);
        // The camera app receives a content Uri under this package's ".provider" authority instead
        // of the raw file path.
        photoURI = FileProvider.getUriForFile(activity,
                    getApplicationContext().getPackageName() + ".provider",image);

        return photoURI;
    }

    private static File getOutputMediaFile(int type) {
        // Files go in a "Gotv" folder at the external storage root, which is created when missing;
        // if it cannot be created, null is returned.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "/Gotv");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("Hello Camera", "Oops! Failed create " + "Hello Camera" + " directory");
                return null;
            }
        }


        // Create a media file name
        File mediaFile = null;
        // Names use a timestamp down to the second, in the form IMG_yyyyMMdd_HHmmss.jpg, so two
        // captures in the same second get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else if (type == 3) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        }
        return mediaFile;
    }
}
