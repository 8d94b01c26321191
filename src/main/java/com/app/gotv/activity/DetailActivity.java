/*
 * Shows one citizen record and lets the user mark that citizen as stand-by or voted. The citizen's
 * JSON comes in through the launching intent, and its referrals come from the local SQLite table
 * citizen. onCreate wires the views, opens the database and hands the parsed record to showData,
 * which fills the labels and picks which referral widgets to show. A status button opens a yes/no
 * dialog whose Yes sends a PUT. On success, getMyCitizenValue refetches every citizen, rewrites
 * the synced rows of the local table and closes the screen. The writable database, the loader
 * dialog and citizenId are shared by all of these steps.
 */
package com.app.gotv.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.gotv.R;
import com.app.gotv.constant.UrlConstant;
import com.app.gotv.adapter.AdapterDetails;
import com.app.gotv.database.SQLiteHelper;
import com.app.gotv.databinding.ActivityDetailBinding;
import com.app.gotv.interfaces.VolleyResponseListener;
import com.app.gotv.utils.AppUtil;
import com.app.gotv.vollysinglton.VolleyUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the back icon, both status buttons, the add-referral button
 * and the referrer panel.
 */
public class DetailActivity extends AppCompatActivity implements View.OnClickListener {

    private Activity activity = this;
    public TextView tvToolbar = null;
    public ImageView ivBack =null;
    public TextView tvAddress = null;
    public TextView tvFullName = null;
    public TextView tvGender = null;
    public TextView tvOccupation = null;
    ImageView btn_add_refferal;
    public TextView tvPhone = null;
    public TextView tvStatus = null;
    public TextView tvRegions = null;
    public TextView tvConstituency = null;
    public TextView tvBranch = null;
    public TextView tvHasRefferal = null;
    public TextView tvRefferedThrough = null;
    public ImageView ivImage=null;
    public ImageView ivAddRefferal=null;
    private Button btnStandBy=null;
    private Button btnVoted=null;
    private LinearLayout llReffered= null;
    private JSONObject jsonObj =null;
    private JSONObject objectReferredBy=null;
    private JSONObject objectReferredTo=null;
    private Dialog progressDialog = null;
    /**
     * Id of the citizen shown, from the "id" extra; it is matched against each stored record's
     * referred_by and sent as the citizenId query parameter of the status update.
     */
    private String citizenId = null;
    private VolleyUtils volleyUtils = null;
    ImageView iv_detail_image;

    private TextView tvAdvocationFor= null;
    private TextView tvPositionStatus= null;
    private String vId= "";
    /**
     * Status code from the "status" extra: "1" shows Stand By and "2" shows Voted; any other value
     * leaves the status label as laid out.
     */
    String isVoted="";
    /**
     * Forwarded to AddCitizenActivity when a referral is added; it stays empty when the extra is
     * absent.
     */
    String userId = "";

    public TextView tv_referred,tvElectoral;
    RecyclerView rv;
    public TextView tvGenderRefffered,tvFullNameRefffered,tvVoterIdRefffered,tvHasRefferalRefffered,tvOccupationRefffered,tvPhoneRefffered,tvRegionsRefffered,tvStatusRefffered,tvConstituencyRefffered,tvBranchRefffered,tvAddressRefffered;
    public TextView tvRefferedByTo,tvRefferedThroughRefffered;
    public TextView tvBranchVerifiaction,tvVoterIDVerification,tvcitizenBranchVerification;
    public ImageView ivImageRefffered;
    ActivityDetailBinding binding;
    AdapterDetails adap;
    /**
     * One cursor field is reused by every query here, so each query closes it before the next
     * reassignment.
     */
    Cursor cursor;
    SQLiteDatabase SQLITEDATABASE;
    SQLiteHelper SQLITEHELPER;
    /**
     * Records which status button was pressed last: true for stand-by, false for voted.
     */
    boolean isStandby = true;
    LinearLayout ll_detail_parent;
    /**
     * Holds the JSON text of the referrer object once the referrer panel is filled.
     */
    String refeered = "";

    ArrayList<String> mIdList = new ArrayList<String>();
    ArrayList<String> mList = new ArrayList<String>();
    /**
     * Stored JSON of every row in the citizen table, filled by showData.
     */
    ArrayList<String> mDetailsList = new ArrayList<String>();
    /**
     * Stored JSON of the rows whose referrer is this citizen; this list is what the referral
     * RecyclerView shows.
     */
    ArrayList<String> mSubList = new ArrayList<String>();

    /**
     * Submitted flags looked up by voter id for each matched referral, passed to the adapter
     * together with mSubList.
     */
    ArrayList<String> mStatusList = new ArrayList<String>();

    /**
     * Referrer object from referred_by, kept once the referrer panel is shown.
     */
    JSONObject objChild;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding is set before initWidgets because initWidgets registers a listener on
        // binding.llDetailParent.
        binding = DataBindingUtil.setContentView(DetailActivity.this, R.layout.activity_detail);
        initWidgets();

        volleyUtils = new VolleyUtils();

        SQLITEHELPER = new SQLiteHelper(this);
        SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();

        // Any exception from parsing the citizenData extra or from showData is caught below and
        // shown as a toast, so the screen stays open with partly filled views.
        try {
            jsonObj = new JSONObject(getIntent().getStringExtra("citizenData"));
            isVoted = getIntent().getStringExtra("status");
            citizenId = getIntent().getStringExtra("id");

            // userId is optional; a failure reading it is ignored and the field keeps its empty
            // default.
            try {
                userId = getIntent().getStringExtra("userId");

            }catch (Exception e){

            }

            showData(jsonObj);

        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(activity, ""+e, Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_add_stand_by:
                // Builds the request body {"status": STAND_BY}; nothing is sent until the user
                // confirms in the dialog.
                JSONObject object = new JSONObject();
                try {
                    object.put("status", UrlConstant.STAND_BY);
                    isStandby = true;

                    // Without a network the toast is shown and no dialog opens; the return ends
                    // onClick at once.
                    if (!AppUtil.isNetworkAvailable(DetailActivity.this)) {
                        Toast.makeText(DetailActivity.this, "No Internet", Toast.LENGTH_SHORT).show();
                        return;
                    }else {
                        showMobileStatusDialog(activity, getResources().getString(R.string.change_status), object);
                        Log.e("StandBy",""+object);
                    }



                }catch (Exception e){
                    Toast.makeText(activity, ""+e, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btn_add_voted:
                // Same flow as stand-by, but the body carries UrlConstant.VOTED.
                JSONObject object1 = new JSONObject();
                try {
                    object1.put("status", UrlConstant.VOTED);
                    isStandby = false;

                    if (!AppUtil.isNetworkAvailable(DetailActivity.this)) {
                        Toast.makeText(DetailActivity.this, "No Internet", Toast.LENGTH_SHORT).show();
                        return;
                    }else {
                        showMobileStatusDialog(activity, getResources().getString(R.string.change_status), object1);
                        Log.e("VotedObject",""+object1);
                    }


                }catch (Exception e){
                    Toast.makeText(activity, ""+e, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btn_add_refferal:
                // Disabling the button blocks a second tap from starting a second
                // AddCitizenActivity before this screen finishes.
                btn_add_refferal.setEnabled(false);
                // Opens the add-citizen form with type "1" and the current userId, then closes
                // this detail screen.
                startActivity(new Intent(DetailActivity.this, AddCitizenActivity.class).putExtra("userId", userId).putExtra("type","1").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
                break;
        }

    }

    /* method to initialise widgets */
    private void initWidgets() {
        tvToolbar = findViewById(R.id.tv_toolbar);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setVisibility(View.VISIBLE);
        rv = findViewById(R.id.rv);
        ivBack.setOnClickListener(this);
        tvFullName = findViewById(R.id.tv_home_name);
        iv_detail_image = findViewById(R.id.iv_detail_image);
        ll_detail_parent = findViewById(R.id.ll_detail_parent);
        tv_referred = findViewById(R.id.tv_referred);
        tvGender = findViewById(R.id.tv_home_gender);
        btn_add_refferal = findViewById(R.id.btn_add_refferal);
        tvOccupation = findViewById(R.id.tv_home_occupation);
        tvPhone = findViewById(R.id.tv_home_phone);
        tvVoterId = findViewById(R.id.tv_home_voter_id);
        tvAddress = findViewById(R.id.tv_home_address);
        tvStatus = findViewById(R.id.tv_home_status);
        tvRegions = findViewById(R.id.tv_home_regions);
        tvConstituency = findViewById(R.id.tv_home_constituency);
        tvBranch = findViewById(R.id.tv_home_branch);
        tvHasRefferal = findViewById(R.id.tv_home__has_referral);
        tvRefferedThrough = findViewById(R.id.tv_home_reffered_through);
        ivImage = findViewById(R.id.iv_home_image);
        tvAdvocationFor = findViewById(R.id.tv_home_advocating);
        tvPositionStatus = findViewById(R.id.tv_home_position_status);
        tvElectoral = findViewById(R.id.tv_home_electrol);
        btnStandBy = findViewById(R.id.btn_add_stand_by);
        btnVoted = findViewById(R.id.btn_add_voted);
        btnStandBy.setOnClickListener(this);
        btnVoted.setOnClickListener(this);
        btn_add_refferal.setOnClickListener(this);
        binding.llDetailParent.setOnClickListener(this);

        // Created here but only shown by setUserVotedOrstandBy; the callbacks later dismiss this
        // same instance.
        progressDialog = AppUtil.showLoaderDialog(activity, false);

        tvBranchVerifiaction=findViewById(R.id.tv_branch_verification);
        tvVoterIDVerification=findViewById(R.id.tv_voterId_verification);
        tvcitizenBranchVerification=findViewById(R.id.tv_citizrn_branch_verification);



    }

    public TextView tvVoterId;

    /**
     * Fills the labels from the citizen JSON, then builds the referral list from the local table
     * and chooses between the referral list, the referrer panel and the Add Referral button.
     * optString returns an empty string for absent keys, so missing fields show as blank text
     * rather than failing.
     */
    private void showData(JSONObject homeCitizenObj) {
        Log.e("Test",""+homeCitizenObj);
        String image = homeCitizenObj.optString("image");
        String name = homeCitizenObj.optString("name");
        String gender = homeCitizenObj.optString("gender");
        String dob = homeCitizenObj.optString("DOB");
        String occupation = homeCitizenObj.optString("occupation");
        String phone = homeCitizenObj.optString("contact");
        vId  = homeCitizenObj.optString("voter_id");
        String address = homeCitizenObj.optString("address");
        String status = homeCitizenObj.optString("status");


        // position_status arrives either as a plain id string or as an object with an _id; a
        // leading "{" in its text means the object form.
        String positionStatus = homeCitizenObj.optString("position_status");

        // Ids map to labels, for example {"_id":"2"} gives MEMBER and "3" gives SYMPATISER; any
        // other id leaves the label untouched.
        if(positionStatus.startsWith("{")){
            JSONObject positionObj =  homeCitizenObj.optJSONObject("position_status");
            if(positionObj.optString("_id").equalsIgnoreCase("1")){
                tvPositionStatus.setText("EXECUTIVE");
            }else if (positionObj.optString("_id").equalsIgnoreCase("2")){
                tvPositionStatus.setText("MEMBER");
            }else if (positionObj.optString("_id").equalsIgnoreCase("3")){
                tvPositionStatus.setText("SYMPATISER");
            }
        }else {
            if(positionStatus.equalsIgnoreCase("1")){
                tvPositionStatus.setText("EXECUTIVE");
            }else if (positionStatus.equalsIgnoreCase("2")){
                tvPositionStatus.setText("MEMBER");
            }else if (positionStatus.equalsIgnoreCase("3")){
                tvPositionStatus.setText("SYMPATISER");
            }
        }



        // optBoolean yields false when a flag is absent, so a missing flag shows as not verified
        // in red.
        boolean branchVarification = homeCitizenObj.optBoolean("branch_varification");

        boolean voterIdVarification = homeCitizenObj.optBoolean("voter_id_varification");
        Log.e("Branch",""+branchVarification);
        Log.e("Sss",isVoted);
        boolean citizenBranchVarification = homeCitizenObj.optBoolean("citizen_branch_varification");


        // The status label comes from the intent extra, not from the JSON's own status field.
        if(isVoted.equalsIgnoreCase("1")){
            tvStatus.setText("Stand By");
        }else if (isVoted.equalsIgnoreCase("2")){
            tvStatus.setText("Voted");
        }

        if(branchVarification){
            tvBranchVerifiaction.setText(""+getResources().getText(R.string.verified));
            tvBranchVerifiaction.setTextColor(getResources().getColor(R.color.colorGreen));
        }else {
            tvBranchVerifiaction.setText(""+getResources().getText(R.string.not_verified));
            tvBranchVerifiaction.setTextColor(getResources().getColor(R.color.colorRed));
        }

        if(voterIdVarification){
            tvVoterIDVerification.setText(""+getResources().getText(R.string.verified));
            tvVoterIDVerification.setTextColor(getResources().getColor(R.color.colorGreen));
        }else {
            tvVoterIDVerification.setText(""+getResources().getText(R.string.not_verified));
            tvVoterIDVerification.setTextColor(getResources().getColor(R.color.colorRed));
        }

        if(citizenBranchVarification){
            tvcitizenBranchVerification.setText(""+getResources().getText(R.string.verified));
            tvcitizenBranchVerification.setTextColor(getResources().getColor(R.color.colorGreen));
        }else {
            tvcitizenBranchVerification.setText(""+getResources().getText(R.string.not_verified));
            tvcitizenBranchVerification.setTextColor(getResources().getColor(R.color.colorRed));
        }



        // The advocation, region, constituency, electoral area and branch blocks are each skipped
        // when their nested object is absent, which leaves those labels as laid out.
        JSONObject advocationObj =  homeCitizenObj.optJSONObject("advocation");
        if(advocationObj!=null) {
            String advocationDescription = advocationObj.optString("description");
            tvAdvocationFor.setText(advocationDescription);
        }

        tvToolbar.setText(""+activity.getResources().getString(R.string.citizen_detail));
        tvFullName.setText(""+name);

        // The match ignores case, so "m" also shows Male; any other value, such as an empty
        // string, is shown as it is.
        if(gender.equalsIgnoreCase("M")){
            tvGender.setText("Male");
        }else if(gender.equalsIgnoreCase("F")){
            tvGender.setText("Female");
        }else {
            tvGender.setText(""+gender);
        }

        tvOccupation.setText(""+occupation);
        tvPhone.setText(""+phone);
        tvVoterId.setText(""+vId);
        tvAddress.setText(""+address);


        JSONObject regionObj =  homeCitizenObj.optJSONObject("region");

        if(regionObj!=null) {
            String region_name = regionObj.optString("name");
            String regionID = regionObj.optString("_id");
            tvRegions.setText("" + region_name);
        }


        JSONObject constituencyObj =  homeCitizenObj.optJSONObject("constituency");

        if(constituencyObj!=null) {
            String consituency_name = constituencyObj.optString("name");
            String consituencyId = constituencyObj.optString("_id");

            tvConstituency.setText("" + consituency_name);
        }


        JSONObject electralObj =  homeCitizenObj.optJSONObject("electoral_area");

        if(electralObj!=null) {
            String electralName = electralObj.optString("name");

            tvElectoral.setText("" + electralName);
        }



        JSONObject branchObj =  homeCitizenObj.optJSONObject("branchName");

        if(branchObj!=null) {
            String branch_name = branchObj.optString("name");
            String branch_id = branchObj.optString("_id");

            tvBranch.setText("" + branch_name);
        }



        // Glide shows the app icon while the image loads and also when loading fails; any
        // exception from the request is ignored so the rest of the screen still fills.
        try{
            Glide.with(this)
                    .load(image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.appicon)
                    .error(R.drawable.appicon)
                    .into(ivImage);
        }catch (Exception e){

        }

        objectReferredBy = homeCitizenObj.optJSONObject("referred_by");
        objectReferredTo =homeCitizenObj.optJSONObject("referred_to");

        if (!homeCitizenObj.optString("referred_to").equals(null)) {

            // optJSONArray returns null when referred_to is absent or is not an array; the null is
            // checked before the length is used below.
            JSONArray referedtoArr = homeCitizenObj.optJSONArray("referred_to");
            // Reads every row of the local citizen table and collects the stored record JSON;
            // mDetailsList is cleared only when at least one row exists.
            cursor = SQLITEDATABASE.rawQuery("SELECT * FROM citizen", null);
            if (cursor.moveToFirst()) {
                mDetailsList.clear();
                do {
                    mDetailsList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_INCIDENCE_LIST)));
                    mStatusList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_SUBMITTED_OR_NOT)));

                } while (cursor.moveToNext());
            }
            cursor.close();

            // Statuses gathered in the full scan above are dropped here, so mStatusList ends up
            // with only the statuses added below for matched referrals.
            mStatusList.clear();

            // Each stored record is tested twice, once for each shape referred_by can take; an
            // exception on a record, such as bad JSON or a missing nested object, skips only that
            // test.
            for (int i =0 ; i<mDetailsList.size() ; i++){
                try {

                    JSONObject jsonObject = new JSONObject(mDetailsList.get(i));
                    // This test matches records whose referred_by is a plain id string equal to
                    // citizenId, ignoring case.
                    if (jsonObject.optString("referred_by").equalsIgnoreCase(citizenId)) {

                        mSubList.add(mDetailsList.get(i));

                        JSONObject json = new JSONObject(mDetailsList.get(i));
                        Log.e("voterId", json.optString("voter_id"));
                        // The voter id is bound as a parameter. Every row sharing that voter id
                        // adds one submitted flag, so one referral can add several statuses.
                        cursor = SQLITEDATABASE.rawQuery("SELECT * FROM citizen WHERE voterid = ?", new String[]{json.optString("voter_id")});
                        if (cursor.moveToFirst()) {
                            do {
                                mStatusList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_SUBMITTED_OR_NOT)));
                            } while (cursor.moveToNext());
                        }
                        cursor.close();

                    }
                } catch (Exception e) {

                }
                try {

                    JSONObject jsonObject = new JSONObject(mDetailsList.get(i));

                    // This test matches records whose referred_by is an object with an _id equal
                    // to citizenId; if referred_by is not an object, optJSONObject returns null
                    // and the catch below skips the test.
                    if (jsonObject.has("referred_by")&&jsonObject.optJSONObject("referred_by").optString("_id").equalsIgnoreCase(citizenId)) {

                        mSubList.add(mDetailsList.get(i));

                        JSONObject json = new JSONObject(mDetailsList.get(i));
                        Log.e("List", json.optString("voter_id"));
                        cursor = SQLITEDATABASE.rawQuery("SELECT * FROM citizen WHERE voterid = ?", new String[]{json.optString("voter_id")});
                        if (cursor.moveToFirst()) {
                            do {
                                mStatusList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_SUBMITTED_OR_NOT)));
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }

                } catch (Exception e) {

                }

            }
            // The adapter is attached only when at least one referral matched; otherwise the
            // RecyclerView keeps no adapter and shows nothing.
            if (mSubList.size()>0) {
                adap = new AdapterDetails(DetailActivity.this, mSubList, mStatusList);
                rv.setLayoutManager(new LinearLayoutManager(DetailActivity.this, RecyclerView.VERTICAL, false));
                rv.setAdapter(adap);
                adap.notifyDataSetChanged();
            }
            // Exactly five referrals found locally hides the add button and the referrer panel and
            // leaves only the list; with four, the branches below decide.
            if (mSubList.size() == 5) {
                    binding.llDetails.setVisibility(View.GONE);
                    binding.btnAddRefferal.setVisibility(View.GONE);
                    binding.llDetails.setVisibility(View.GONE);
                    tv_referred.setText("");
                    btn_add_refferal.setVisibility(View.GONE);
                    ll_detail_parent.setVisibility(View.GONE);
                    rv.setVisibility(View.VISIBLE);
            } else {
                if (homeCitizenObj.optString("referred_by") != null) {
                    // Entered when the server's referred_to array has five or more entries, or
                    // when the record has a referred_by key at all; otherwise the final else shows
                    // Add Referral.
                    if ((referedtoArr != null && referedtoArr.length() >= 5)||homeCitizenObj.has("referred_by")) {
                        // A JSON null referrer comes back from optString as the text "null"; in
                        // that case the Add Referral controls are shown instead of a referrer
                        // panel.
                        if (homeCitizenObj.optString("referred_by").equalsIgnoreCase("null")) {
                            btn_add_refferal.setVisibility(View.VISIBLE);
                            binding.btnAddRefferal.setVisibility(View.VISIBLE);
                            tv_referred.setText("Add Referral");
                            ll_detail_parent.setVisibility(View.GONE);
                            binding.llDetails.setVisibility(View.VISIBLE);
                            rv.setVisibility(View.VISIBLE);
                        } else {
                            // The referrer panel is filled only when referred_by is a real object;
                            // a referrer given as a plain string falls to the Add Referral layout
                            // below.
                            if (homeCitizenObj.has("referred_by") && homeCitizenObj.optJSONObject("referred_by") != null) {
                                btn_add_refferal.setVisibility(View.GONE);
                                tv_referred.setText("Referred By");
                                binding.llDetails.setVisibility(View.VISIBLE);
                                ll_detail_parent.setVisibility(View.VISIBLE);
                                if (ll_detail_parent.getVisibility() == View.VISIBLE) {
                                    objChild = homeCitizenObj.optJSONObject("referred_by");
                                    refeered = objChild.toString();


                                    try {
                                        Glide.with(DetailActivity.this)
                                                .load(objChild.optString("image"))
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .placeholder(R.drawable.appicon)
                                                .error(R.drawable.appicon)
                                                .into(iv_detail_image);
                                    } catch (Exception e) {

                                    }
                                    binding.tvDetailName.setText(objChild.optString("name"));
                                    // The referrer's region, constituency and branch are read as
                                    // nested objects and shown by their name fields.
                                    JSONObject regionObj1 = objChild.optJSONObject("region");
                                    binding.tvDetailRegions.setText(regionObj1.optString("name"));
                                    JSONObject constituency = objChild.optJSONObject("constituency");
                                    binding.tvDetailConstituency.setText(constituency.optString("name"));
                                    JSONObject branchObj1 = objChild.optJSONObject("branchName");
                                    binding.tvDetailBranch.setText(branchObj1.optString("name"));

                                    // A referrer status of "1" reads Stand By; any other value,
                                    // including a missing one, reads Voted.
                                    if (objChild.optString("status").equalsIgnoreCase("1")) {
                                        binding.tvDetailStatus.setText("Stand By");
                                    } else {
                                        binding.tvDetailStatus.setText("Voted");
                                    }

                                }
                            } else {
                                tv_referred.setText("Add Referral");
                                binding.btnAddRefferal.setVisibility(View.VISIBLE);
                                binding.llDetails.setVisibility(View.VISIBLE);
                                binding.rv.setVisibility(View.GONE);
                                btn_add_refferal.setVisibility(View.VISIBLE);
                                ll_detail_parent.setVisibility(View.GONE);
                            }
                        }
                    } else{
                        binding.llDetails.setVisibility(View.VISIBLE);
                        binding.btnAddRefferal.setVisibility(View.VISIBLE);
                        binding.llDetails.setVisibility(View.VISIBLE);
                        tv_referred.setText("Add Referral");
                        btn_add_refferal.setVisibility(View.VISIBLE);
                        ll_detail_parent.setVisibility(View.GONE);
                        rv.setVisibility(View.VISIBLE);
                    }
                }

            }

            // Collects the stored JSON of rows still marked submitted = 'false', that is, local
            // entries not yet sent to the server.
            cursor = SQLITEDATABASE.rawQuery("SELECT * FROM citizen WHERE submitted = 'false'",null);
            mList.clear();
            if (cursor.moveToFirst()){
                mList.clear();
                do{
                    mList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_INCIDENCE_LIST)));}while (cursor.moveToNext());
            }
            cursor.close();


        }




    }



    /**
     * Shows the loader and PUTs the status body to the update URL with citizenId as a query
     * parameter. A 200 reply passes the server's message to getMyCitizenValue, which shows it once
     * the refresh succeeds; any other status shows the message and closes the screen.
     */
    private void setUserVotedOrstandBy(JSONObject object) {

        progressDialog.show();

        volleyUtils.PUT_METHOD_WITH_JSON(activity, UrlConstant.URL_PUT_VOTED_OR_STAND_BY_CITIZEN + "?citizenId="+citizenId, object,new VolleyResponseListener() {
            @Override
            public void onError(String message) {
                // On a network or server error the loader is dismissed and the message is shown in
                // the app's common popup; the screen stays open so the user can retry.
                progressDialog.dismiss();
                AppUtil.showCommonPopup(activity,message);

            }

            @Override
            public void onResponse(Object response) {
                Log.e("AddVotedStandResponse", ""+response);
                try {
                    JSONObject obj = new JSONObject(String.valueOf(response));
                    int status = obj.optInt("status");
                    String msg = obj.optString("message");
                    if(status==200){
                        // The writable database is fetched again before the refresh callback
                        // writes to it.
                        SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();

                        getMyCitizenValue(msg);

                    }else {
                        Toast.makeText(activity, ""+msg, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }catch (Exception e){
                    // A reply that is not valid JSON dismisses the loader and shows the exception
                    // as a toast.
                    progressDialog.dismiss();
                    Toast.makeText(activity, ""+e, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Fetches the full citizen list after a status change and rewrites the locally synced rows.
     * userCmsg is the message from the status update, shown once the list arrives; the loader
     * dismissals in this method end the wait started in setUserVotedOrstandBy.
     */
    private void getMyCitizenValue(String userCmsg) {
        VolleyUtils volleyUtil = new VolleyUtils();

            volleyUtil.GET_METHOD(activity, UrlConstant.URL_GET_ALL_CITIZEN, new VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    Log.e("Message", message);
                    progressDialog.dismiss();

                }

                @Override
                public void onResponse(Object response) {
                    Log.e("MyCitizenData", ""+response);
                    try {
                        JSONObject mainObj = new JSONObject(String.valueOf(response));
                        int status = mainObj.optInt("status");
                        String messageCitizen = mainObj.optString("message");
                        if (status == 200) {
                            JSONArray mArray = mainObj.optJSONArray("response");
                            if (mArray != null) {
                                // The toast is shown whenever the response array is present, even
                                // when it is empty.
                                Toast.makeText(activity, ""+userCmsg, Toast.LENGTH_SHORT).show();
                                if (mArray.length() > 0) {
                                    // Only rows marked submitted = 'true' are deleted, so local
                                    // entries not yet sent survive the refresh; the delete runs
                                    // only when the server returned at least one citizen, so an
                                    // empty list leaves the cache intact.
                                    SQLITEDATABASE.execSQL("DELETE FROM citizen  WHERE submitted = 'true'");
                                    for (int i = 0; i < mArray.length(); i++) {
                                        JSONObject userDetailsObj = mArray.optJSONObject(i);
                                        String iId = userDetailsObj.optString("_id");
                                        String name = userDetailsObj.optString("name");
                                        String gender = userDetailsObj.optString("gender");
                                        String dob = userDetailsObj.optString("DOB");

                                        String occupation = userDetailsObj.optString("occupation");
                                        String phone = userDetailsObj.optString("contact");
                                        String address = userDetailsObj.optString("address");
                                        String voterId = userDetailsObj.optString("voter_id");

                                        JSONObject advocationObj = userDetailsObj.optJSONObject("advocation");
                                        // Missing nested objects are replaced with empty ones so
                                        // the optString reads below yield empty strings instead of
                                        // throwing.
                                        if (advocationObj == null) advocationObj = new JSONObject();
                                        String advocationId = advocationObj.optString("_id");
                                        String advocationDescription = advocationObj.optString("description");

                                        JSONObject regionObj = userDetailsObj.optJSONObject("region");
                                        if (regionObj == null) regionObj = new JSONObject();
                                        String region_id = regionObj.optString("_id");
                                        String region_name = regionObj.optString("name");


                                        JSONObject electoralAreaObj = userDetailsObj.optJSONObject("electoral_area");
                                        if (electoralAreaObj == null) electoralAreaObj = new JSONObject();
                                        String electralArea_id = electoralAreaObj.optString("_id");
                                        String electralArea_name = electoralAreaObj.optString("name");

                                        JSONObject constituencyObj = userDetailsObj.optJSONObject("constituency");
                                        if (constituencyObj == null) constituencyObj = new JSONObject();
                                        String constituency_id = constituencyObj.optString("_id");
                                        String constituency_name = constituencyObj.optString("name");

                                        JSONObject branchObj = userDetailsObj.optJSONObject("branchName");
                                        if (branchObj == null) branchObj = new JSONObject();
                                        String branchName_id = branchObj.optString("_id");
                                        String branchName_name = branchObj.optString("name");

                                        String image = userDetailsObj.optString("image");


                                        String statusChanged = userDetailsObj.optString("status");


                                        // Each server record is stored whole in userList with
                                        // submitted 'true', its status and voter id; INSERT OR
                                        // REPLACE overwrites any existing row that conflicts on
                                        // the table's unique constraint.
                                        String City_DB = "INSERT OR REPLACE INTO citizen(inc_id,userList,submitted,status,voterid) "
                                                + "VALUES(?,?,'true',?,?);";
                                        Log.e("SQlite", City_DB);
                                        SQLITEDATABASE.execSQL(City_DB, new Object[]{iId, userDetailsObj.toString(), statusChanged, voterId});

                                        try {progressDialog.dismiss();
                                        }catch (Exception e){

                                        }
                                        // finish only schedules the activity to close, so the loop
                                        // still writes every row before the screen goes away.
                                        finish();

                                    }
                                }
                            }
                        } else {
                            // A non-200 reply shows the server's message in the common popup and
                            // dismisses the loader; the screen stays open.
                            AppUtil.showCommonPopup(activity,messageCitizen);

                            try {
                                progressDialog.dismiss();
                            }catch (Exception e){
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, ""+e, Toast.LENGTH_SHORT).show();


                        try {
                            progressDialog.dismiss();
                        }catch (Exception r){
                        }

                    }
                }
            });
        }

    /**
     * Shows a titleless yes/no dialog with the given text; only Yes sends the status body passed
     * in, and No or a cancel tap outside discards it.
     */
    private void showMobileStatusDialog(Context context, String content, JSONObject object) {

        final Dialog dialogAlert = new Dialog(context);
        dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAlert.setCancelable(true);
        dialogAlert.setContentView(R.layout.common_dialog);

        TextView tvContent = dialogAlert.findViewById(R.id.popup_content);
        TextView btnNo = dialogAlert.findViewById(R.id.popup_no_btn);
        TextView btnYes = dialogAlert.findViewById(R.id.popup_yes_btn);
        tvContent.setText(""+content);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network is checked again because it may drop while the dialog is open; without
                // it the dialog stays up so the user can retry.
                if (!AppUtil.isNetworkAvailable(DetailActivity.this)) {
                    Toast.makeText(DetailActivity.this, "No Internet", Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    // The request starts before the dialog closes; the loader shown by
                    // setUserVotedOrstandBy takes over from here.
                    setUserVotedOrstandBy(object);
                    dialogAlert.cancel();
                }


            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogAlert.cancel();
            }
        });


        dialogAlert.show();
    }
}
