/*
 * Collects a new citizen's details, a photo and two picked values (advocation and position
 * status), joins them with the region, electoral area, constituency and branch stored in
 * AppSession, and inserts the result as one JSON row in the local citizen table. onCreate wires
 * the views, restores the camera file path, reads the session objects, and then showVoter
 * pre-fills name, sex, voter id and age from the launching intent. Taps on the photo, date,
 * address and picker fields lead to mediaIntent, a DatePickerDialog, LocationActivity or
 * AppUtil.showPickerDialog. setIdRegionsConstituencyBranch takes the chosen picker row and uses
 * isAdvocation to decide which field it fills. The save button runs checkValidation and then
 * saveCitizen, which closes the screen only when the insert succeeds.
 */
package com.app.gotv.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.app.gotv.R;
import com.app.gotv.database.SQLiteHelper;
import com.app.gotv.model.AllCitizenModel;
import com.app.gotv.runtimepermission.PermissionsManager;
import com.app.gotv.runtimepermission.PermissionsResultAction;
import com.app.gotv.sessionManagement.AppSession;
import com.app.gotv.utils.AppUtil;
import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form for a new citizen. It is saved as a pending row of the citizen table, in the form that
 * MyCitizenPendingragment.createRequest reads back when the Pending tab submits it.
 */
public class AddCitizenActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * These request codes let onActivityResult tell a gallery pick from a camera capture.
     */
    private static final int REQUEST_CODE_SELECT_IMAGE = 10;
    private static final int REQUEST_CODE_TAKE_IMAGE = 12;

    /* written by LocationActivity */
    public static EditText etAddress;
    public static double latitude, longitude;

    /**
     * This is kept as a field so the anonymous listeners below can pass the activity as a Context,
     * since inside them `this` means the listener.
     */
    private Activity activity = this;
    private EditText etName = null, etDob = null, etOccupation = null, etContact = null, etVoterId = null;
    private TextView tvAdvocation = null, tvPosition = null;
    private RadioButton rbMale = null, rbFemale = null;
    private ImageView ivImage = null;
    private Dialog dialogRegionConstituencyBranchName = null;
    /**
     * mediaIntent runs only once every one of these three is granted, for the gallery as well as
     * the camera.
     */
    public String[] mPermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private PermissionsManager permissionsManager;
    /**
     * advocation and positionStatus are set by the pickers on this screen, and the other four come
     * from the session in onCreate. checkValidation refuses to save while any of them is null.
     */
    private JSONObject advocation = null, positionStatus = null, region = null, electoral = null,
            constituency = null, branch = null;
    /* true while the picker shows advocations, false for position status */
    private boolean isAdvocation = false;
    /**
     * selectedPosition is the index tapped in the image dialog: 0 is the gallery and anything else
     * is the camera. age stays 0 unless the intent supplies one, and it shifts the year the date
     * picker opens on.
     */
    private int selectedPosition = 0, age = 0;
    /* imagePath: the chosen photo; mediaFilePath: where the camera writes */
    private String userId = "", imagePath = "", mediaFilePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_citizen);
        permissionsManager = PermissionsManager.getInstance();
        initWidgets();
        // The path written by onSaveInstanceState is read back here, so a camera result that
        // arrives after the activity was recreated still finds its file.
        if (savedInstanceState != null) {
            mediaFilePath = savedInstanceState.getString("file_path", "");
        }
        AppSession appSession = AppSession.getInstance(activity);
        // sessionObject gives null for anything that fails to parse. The user cannot set these
        // four on this screen, so a null here blocks saving.
        region = sessionObject(appSession.getRegionData());
        electoral = sessionObject(appSession.getElectorailData());
        constituency = sessionObject(appSession.getConstituencyData());
        branch = sessionObject(appSession.getBranchData());
        // This runs after initWidgets because it writes into the fields found there.
        showVoter();
    }

    private void initWidgets() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_toolbar)).setText(R.string.title_add_citizen);
        ivImage = findViewById(R.id.iv_citizen_image);
        etName = findViewById(R.id.et_citizen_name);
        rbMale = findViewById(R.id.rb_male);
        rbFemale = findViewById(R.id.rb_female);
        etDob = findViewById(R.id.et_citizen_dob);
        etOccupation = findViewById(R.id.et_citizen_occupation);
        etContact = findViewById(R.id.et_citizen_contact);
        etAddress = findViewById(R.id.et_citizen_address);
        etVoterId = findViewById(R.id.et_citizen_voter_id);
        tvAdvocation = findViewById(R.id.tv_citizen_advocation);
        tvPosition = findViewById(R.id.tv_citizen_position);
        ivImage.setOnClickListener(this);
        etDob.setOnClickListener(this);
        etAddress.setOnClickListener(this);
        tvAdvocation.setOnClickListener(this);
        tvPosition.setOnClickListener(this);
        findViewById(R.id.btn_add_citizen).setOnClickListener(this);
    }

    /*
     * fill the form from the voter the screen was opened for, if any
     * */
    private void showVoter() {
        Intent intent = getIntent();
        // This may be null when the extra is absent. saveCitizen adds referred_by only when it is
        // non-empty.
        userId = intent.getStringExtra("userId");
        String name = "", sex = "", voterId = "";
        // For type "2" the voter arrives as separate string extras. Otherwise an AllCitizenModel
        // may arrive serialized under "data". When neither is present, the fields start empty.
        if ("2".equals(intent.getStringExtra("type"))) {
            name = intent.getStringExtra("name");
            sex = intent.getStringExtra("sex");
            // "voterid" comes empty for a voter already saved, whose id is then in "isnew"
            voterId = intent.getStringExtra("voterid");
            if (TextUtils.isEmpty(voterId)) {
                voterId = intent.getStringExtra("isnew");
            }
            try {
                // A missing or non-numeric age makes parseInt throw, and age stays 0, so the date
                // picker opens on the current year.
                age = Integer.parseInt(intent.getStringExtra("age"));
            } catch (Exception e) {

            }
        } else if (intent.getSerializableExtra("data") != null) {
            AllCitizenModel model = (AllCitizenModel) intent.getSerializableExtra("data");
            name = model.getName();
            sex = model.getSex();
            voterId = model.getVoter_id();
            age = model.getAge();
        }
        etName.setText(name);
        etVoterId.setText(voterId);
        // Sex is matched ignoring case. Any value other than M or F leaves both buttons unchecked,
        // and checkValidation then asks for a gender.
        rbMale.setChecked("M".equalsIgnoreCase(sex));
        rbFemale.setChecked("F".equalsIgnoreCase(sex));
    }

    /**
     * Any parse failure, such as a malformed string, returns null instead of throwing.
     */
    private JSONObject sessionObject(String data) {
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_citizen_image:
                // Index 0 is the gallery and 1 the camera. The index is stored before the
                // permission check because mediaIntent may run later, from onGranted.
                String[] listItems = {"Select Image", "Take Image"};
                new AlertDialog.Builder(activity, R.style.MyDialogTheme)
                        .setItems(listItems, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectedPosition = which;
                                // A denial runs the empty onDenied, so the photo stays unchanged.
                                if (permissionsManager.hasAllPermissions(activity, mPermission)) {
                                    mediaIntent();
                                } else {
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
                        .show();
                break;
            case R.id.et_citizen_dob:
                // the picker opens on the year the voter's age gives
                Calendar calendar = Calendar.getInstance();
                // The start year is the current year minus age. For example, an age of 30 opens
                // the picker thirty years back, on today's month and day.
                new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker's month is zero-based, hence month + 1. For example, year,
                        // month 2 and day 5 become year-03-05. Locale.US keeps the digits ASCII.
                        etDob.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
                    }
                }, calendar.get(Calendar.YEAR) - age, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.et_citizen_address:
                // LocationActivity fills the address by writing into the static etAddress.
                startActivity(new Intent(activity, LocationActivity.class));
                break;
            case R.id.tv_citizen_advocation:
                isAdvocation = true;
                getAdvocation();
                break;
            case R.id.tv_citizen_position:
                isAdvocation = false;
                // Unlike advocations, the position list is built in memory and needs no database
                // read.
                dialogRegionConstituencyBranchName = AppUtil.showPickerDialog(activity, getPositionStatus());
                break;
            case R.id.btn_add_citizen:
                if (checkValidation()) {
                    saveCitizen();
                }
                break;
        }
    }

    private void mediaIntent() {
        // Gallery picks go through a chooser. The camera is instead given a file of its own to
        // write to.
        if (selectedPosition == 0) {
            Intent photoPickerIntent = new Intent();
            photoPickerIntent.setType("image/*");
            photoPickerIntent.setAction(Intent.ACTION_PICK);
            startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture From Gallery"), REQUEST_CODE_SELECT_IMAGE);
        } else {
            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full image to this file through a content URI. Per the
            // FileProvider library, the authority packageName + ".provider" must match a provider
            // the app declares.
            File image = getOutputMediaFile();
            // onActivityResult reads the captured photo from this path rather than from the result
            // intent.
            mediaFilePath = image.getPath();
            takePicture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
                    getApplicationContext().getPackageName() + ".provider", image));
            startActivityForResult(takePicture, REQUEST_CODE_TAKE_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture returns here and keeps any earlier photo.
        if (resultCode != RESULT_OK) {
            return;
        }
        String path = null;
        if (requestCode == REQUEST_CODE_SELECT_IMAGE) {
            try {
                // The gallery's content URI is turned into a file path through the DATA column.
                // Any failure, such as no row or no column, shows a toast and leaves path null.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
                cursor.moveToFirst();
                path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                cursor.close();
            } catch (Exception e) {
                Toast.makeText(activity, "" + e, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_CODE_TAKE_IMAGE) {
            path = mediaFilePath;
        }
        // An empty or null path keeps the previous imagePath, so a failed pick does not clear a
        // photo already chosen.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        imagePath = path;
        Log.e("PATH", "" + imagePath);
        // The photo is shown from the file path itself; saveCitizen stores that same path.
        Glide.with(activity).load(new File(imagePath)).placeholder(R.drawable.appicon).into(ivImage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The results are handed to PermissionsManager, which the request made in onClick waits on
        // for onGranted or onDenied.
        permissionsManager.notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // the camera may outlive this activity
        outState.putString("file_path", mediaFilePath);
    }

    /*
     * advocations as HomeFragment keeps them in the advocate table
     * */
    private void getAdvocation() {
        // Only the first row of the advocate table is read. Its KEY_SUB_CAT column holds the JSON
        // array the picker shows. An empty table shows a toast, and a bad array is reported
        // through the catch. The cursor is closed on both paths.
        Cursor cursor = new SQLiteHelper(activity).getWritableDatabase().rawQuery("SELECT * FROM advocate", null);
        try {
            if (cursor.moveToFirst()) {
                dialogRegionConstituencyBranchName = AppUtil.showPickerDialog(activity, new JSONArray(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_SUB_CAT))));
            } else {
                Toast.makeText(activity, "No Data found", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(activity, "" + e, Toast.LENGTH_SHORT).show();
        }
        cursor.close();
    }

    /* the positions with the ids DetailActivity names */
    private JSONArray getPositionStatus() {
        // Ids are the position in this array plus one, so EXECUTIVE is "1", MEMBER "2" and
        // SYMPATISER "3".
        String[] names = {"EXECUTIVE", "MEMBER", "SYMPATISER"};
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < names.length; i++) {
                jsonArray.put(new JSONObject().put("_id", "" + (i + 1)).put("description", names[i]));
            }
        } catch (Exception e) {

        }
        return jsonArray;
    }

    /**
     * pos indexes the array the picker showed. The whole row object is kept, so its "_id" and
     * "description" both end up in the saved JSON.
     */
    public void setIdRegionsConstituencyBranch(int pos, JSONArray jsonArray) {
        dialogRegionConstituencyBranchName.dismiss();
        JSONObject jsonObject = jsonArray.optJSONObject(pos);
        if (isAdvocation) {
            advocation = jsonObject;
            tvAdvocation.setText(jsonObject.optString("description"));
        } else {
            positionStatus = jsonObject;
            tvPosition.setText(jsonObject.optString("description"));
        }
    }

    private boolean checkValidation() {
        // The checks run in order and only the first failure is shown. message stays 0 only when
        // every check passes.
        int message = 0;
        if (etName.getText().toString().trim().isEmpty()) {
            message = R.string.please_enter_name;
        } else if (!rbMale.isChecked() && !rbFemale.isChecked()) {
            message = R.string.please_select_gender;
        } else if (etDob.getText().toString().trim().isEmpty()) {
            message = R.string.please_enter_dob;
        } else if (etOccupation.getText().toString().trim().isEmpty()) {
            message = R.string.please_enter_occupation;
        } else if (etContact.getText().toString().trim().isEmpty()) {
            message = R.string.please_enter_contact;
        } else if (etAddress.getText().toString().trim().isEmpty()) {
            message = R.string.please_enter_address;
        } else if (etVoterId.getText().toString().trim().isEmpty()) {
            message = R.string.please_enter_voter_id;
        } else if (advocation == null) {
            message = R.string.please_select_advocation;
        } else if (positionStatus == null) {
            message = R.string.please_select_position;
        } else if (region == null) {
            message = R.string.please_enter_region;
        } else if (constituency == null) {
            message = R.string.please_enter_constituency;
        } else if (electoral == null) {
            message = R.string.please_enter_electoral;
        } else if (branch == null) {
            message = R.string.please_enter_branch_name;
        } else if (imagePath.isEmpty()) {
            message = R.string.please_select_photo;
        }
        if (message != 0) {
            AppUtil.showCommonPopup(activity, getResources().getString(message));
        }
        return message == 0;
    }

    /*
     * store the citizen as a pending row: submitted 'false', status 1 (Stand By)
     * */
    private void saveCitizen() {
        // This one trimmed voter id fills voter_id in the JSON, inc_id and the voter id column.
        String voterId = etVoterId.getText().toString().trim();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", etName.getText().toString().trim());
            jsonObject.put("gender", rbMale.isChecked() ? "M" : "F");
            jsonObject.put("DOB", etDob.getText().toString().trim());
            jsonObject.put("occupation", etOccupation.getText().toString().trim());
            jsonObject.put("contact", etContact.getText().toString().trim());
            jsonObject.put("address", etAddress.getText().toString().trim());
            jsonObject.put("voter_id", voterId);
            // The picked rows are stored as nested objects, not just their ids.
            jsonObject.put("advocation", advocation);
            jsonObject.put("position_status", positionStatus);
            jsonObject.put("region", region);
            jsonObject.put("electoral_area", electoral);
            jsonObject.put("constituency", constituency);

            // createRequest sends branchName's "_id" as branch_code and its "branchId" as branchName
            JSONObject branchName = new JSONObject();
            // The session branch's keys are swapped. For example, {"_id":"b7","branch_code":"017"}
            // becomes {"_id":"017","branchId":"b7"} here.
            branchName.put("_id", branch.optString("branch_code"));
            branchName.put("branchId", branch.optString("_id"));
            branchName.put("name", branch.optString("name"));
            jsonObject.put("branchName", branchName);

            // left out when nobody refers: the limit of five counts citizens without it
            if (!TextUtils.isEmpty(userId)) {
                jsonObject.put("referred_by", userId);
            }
            // The photo is stored only as its local file path.
            jsonObject.put("image", imagePath);

            // inc_id holds the voter id, as HomeAdapter2Sqlite looks saved voters up by it
            ContentValues values = new ContentValues();
            values.put(SQLiteHelper.KEY_INCIDENT_ID, voterId);
            values.put(SQLiteHelper.KEY_USERLIST, jsonObject.toString());
            // The submitted flag is the text "false", not a boolean column value. The pending list
            // is found by this flag.
            values.put(SQLiteHelper.KEY_SUBMITTED_OR_NOT, "false");
            values.put(SQLiteHelper.KEY_STATUS, "1");
            values.put(SQLiteHelper.KEY_VOTER_ID, voterId);
            // voterid is unique, so a voter already saved gives -1
            long id = new SQLiteHelper(activity).getWritableDatabase().insert(SQLiteHelper.TABLE_NAME, null, values);
            // SQLiteDatabase.insert returns -1 for any failed insert, and each such case shows
            // this popup.
            if (id == -1) {
                AppUtil.showCommonPopup(activity, getResources().getString(R.string.voter_already_added));
            } else {
                Toast.makeText(activity, "Saved Successfully", Toast.LENGTH_SHORT).show();
                // The screen closes only after a successful insert, so after a duplicate the user
                // can correct the voter id and try again.
                finish();
            }
        } catch (Exception e) {
            Toast.makeText(activity, "" + e, Toast.LENGTH_SHORT).show();
        }
    }

    private static File getOutputMediaFile() {
        // Photos go in a Gotv folder at the external storage root, which is created on first use.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "/Gotv");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        // The file name comes from the current time to the second, in the form
        // IMG_yyyyMMdd_HHmmss.jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }
}
