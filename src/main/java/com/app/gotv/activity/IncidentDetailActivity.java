/*
 * Shows one incident's details from the JSON text passed in the launching intent under "json".
 * onCreate binds the views through initWidgets, parses the extra and hands it to updateUI.
 * updateUI fills the text views, loads the picture with Glide and stores the image and video
 * addresses in fields. onClick later reads those fields to open the full-screen image or video
 * screen, so it depends on updateUI having run first. getIncidentDeatil fetches an incident from
 * the server and ends in the same updateUI, and imageDialog builds a stretched image popup.
 */
package com.app.gotv.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.gotv.R;
import com.app.gotv.constant.UrlConstant;
import com.app.gotv.interfaces.VolleyResponseListener;
import com.app.gotv.utils.AppUtil;
import com.app.gotv.utils.DateConverter;
import com.app.gotv.vollysinglton.VolleyUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class IncidentDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Held as an Activity so that the toasts, the popup calls and the intents in this class can
     * use this screen as their context.
     */
    private Activity activity = IncidentDetailActivity.this;
    public TextView tvToolbar = null, tvHeadline, tvDescription, tvCategory, tvSubCategory,tvRegions,tvConstituency,tvBranch,tvElectoral,tvDate ;
    public TextView tvBranchCode = null;
    public ImageView ivBack = null, ivImage;
    private Dialog progressDialog = null;
    /**
     * Raw text of the intent extra "json". getIncidentDeatil also appends this same text to its
     * request URL as the last path segment.
     */
    private String incidentJson = null;
    /**
     * Set by updateUI only when media has a "video" key, and null otherwise, so a tap on the play
     * frame then does nothing.
     */
    private String imageUrlVideoURl = null;
    /**
     * Filled from media.image with optString, which yields an empty string rather than null for a
     * missing key. After updateUI has read media, the null check in onClick passes even when there
     * is no image.
     */
    private  String imageUrl = null;
    private FrameLayout framePlayIcon = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incident_detail);
        initWidgets();
        try {
            incidentJson = getIntent().getStringExtra("json");
            // A parse or fill failure is shown as a toast. Any views filled before the failure keep
            // their values, and the rest keep their layout defaults.
            try {
                JSONObject detailDaa = new JSONObject(incidentJson);
                updateUI(detailDaa);
            } catch (Exception e) {
                Toast.makeText(activity, "" + e, Toast.LENGTH_SHORT).show();
            }
             // Logs the raw extra whether or not parsing succeeded.
             Log.e("incidentId",""+incidentJson);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_home_image:
                // imageUrl is null only when updateUI never got as far as reading the media
                // object, and a short toast then reports it.
                if(imageUrl!=null) {
                    // The network check comes before the launch, so an offline tap shows a popup
                    // and starts nothing.
                    if (!AppUtil.isNetworkAvailable(this)) {
                        AppUtil.showCommonPopup(this, "No Internet");
                        return;
                    }
                    Intent playVideo = new Intent(activity, ImageFullScreenActivity.class);
                    playVideo.putExtra("imageUrl", imageUrl);
                    startActivity(playVideo);
                }else{
                    Toast.makeText(activity,"null",Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.frame_play:
                // With no video key in the incident this stays null, and the tap is ignored
                // without any feedback.
                if(imageUrlVideoURl!=null) {
                    if (!AppUtil.isNetworkAvailable(this)) {
                        AppUtil.showCommonPopup(this, "No Internet");
                        return;
                    }
                    Log.e("Urlss", imageUrlVideoURl);
                    Intent video = new Intent(activity, VideoActivity.class);
                    video.putExtra("videoUrl", imageUrlVideoURl);
                    startActivity(video);
                }
                break;
        }
    }

    /**
     * Must run right after setContentView and before updateUI, because updateUI writes to every
     * view field bound here.
     */
    private void initWidgets() {
        tvToolbar = findViewById(R.id.tv_toolbar);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);

        tvToolbar.setText(activity.getResources().getText(R.string.incident_detail));

        tvHeadline = findViewById(R.id.act_inc_detail_headline);
        tvDescription = findViewById(R.id.act_inc_detail_description);
        tvCategory = findViewById(R.id.act_inc_detail_category);
        tvSubCategory = findViewById(R.id.act_inc_detail_sub_category);


        tvRegions = findViewById(R.id.tv_home_regions);
        tvConstituency = findViewById(R.id.tv_home_constituency);
        tvBranch = findViewById(R.id.tv_home_branch);
        ivImage = findViewById(R.id.iv_home_image);
        ivImage.setOnClickListener(this);


        tvElectoral = findViewById(R.id.tv_home_electrol);
        tvDate = findViewById(R.id.tv_home_date);
        framePlayIcon=findViewById(R.id.frame_play);
        tvBranchCode=findViewById(R.id.tv_home_branch_code);
        framePlayIcon.setOnClickListener(this);

        // The loader is only created here, not shown. getIncidentDeatil shows it, and both of its
        // callbacks dismiss it.
        progressDialog = AppUtil.showLoaderDialog(activity, false);
    }

    /*
     * Loads the incident details from the server
     * */
    private void getIncidentDeatil() {
        progressDialog.show();
        VolleyUtils volleyUtil = new VolleyUtils();
        // The URL is the base constant, a slash, and incidentJson; for example, an extra of "abc"
        // requests base + "/abc".
        String url = UrlConstant.URL_GET_ALL_MY_INCIDENT + "/" + incidentJson;
        volleyUtil.GET_METHOD(activity, url, new VolleyResponseListener() {
            @Override
            public void onError(String message) {
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(Object response) {
                progressDialog.dismiss();
                Log.e("IncidentData", "" + response);
                try {
                    JSONObject json = new JSONObject(String.valueOf(response));
                    // optInt gives 0 when "status" is absent, which leads to the popup branch with
                    // the server message, or an empty message if that is absent too.
                    int responseCode = json.optInt("status");
                    String message = json.optString("message");
                    if (responseCode == 200) {
                        JSONObject detailDaa = json.optJSONObject("response");
                        if (detailDaa != null) {
                            updateUI(detailDaa);
                        } else {
                            activity.getResources().getText(R.string.no_citizen).toString();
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
     * Needs a "media" object and a non-empty "categories_id" array. Without either one the method
     * throws, and onCreate's catch shows the error as a toast; views set before that point keep
     * their new text. The region, electoral_area, constituency and branch objects are optional.
     */
    private void updateUI(JSONObject jsonObject) {
        JSONObject media = jsonObject.optJSONObject("media");
        imageUrl = media.optString("image");
        try{
            // The play overlay is visible only when media has a video key, so its visibility
            // follows each incident shown.
            if(media.has("video")) {
                imageUrlVideoURl = media.getString("video");
                framePlayIcon.setVisibility(View.VISIBLE);
            }else {
                framePlayIcon.setVisibility(View.GONE);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
        // A missing or failing image shows the app icon both as the placeholder and as the error
        // picture, and exceptions from the load call are swallowed.
        try {
            Glide.with(this)
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.appicon)
                    .error(R.drawable.appicon)
                    .into(ivImage);
        }catch (Exception e){}

        String headline  =  jsonObject.optString("headline");
        String description =  jsonObject.optString("description");
        String up_date =  jsonObject.optString("updatedAt");

        tvHeadline.setText(""+headline);
        tvDescription.setText(""+description);

        // Only the first category is shown. Its own name becomes the sub-category, and the name
        // inside its category_id becomes the category. Example: [{name:"A",
        // category_id:{name:"B"}}] shows sub-category A and category B.
        JSONObject firstCategory=jsonObject.optJSONArray("categories_id").optJSONObject(0);
        String subCategories =  firstCategory.optString("name");
        tvSubCategory.setText(""+subCategories);

        JSONObject jsonobj = firstCategory.optJSONObject("category_id");
        String category =  jsonobj.optString("name");
        tvCategory.setText(""+category);

        // Each optional block below leaves its view at its layout text when the key is absent or
        // is not an object.
        JSONObject jsonRegion = jsonObject.optJSONObject("region");
        if(jsonRegion!=null) {
            String regionName =  jsonRegion.optString("name");
            String region_id =  jsonRegion.optString("_id");
            tvRegions.setText(""+regionName);

        }

        JSONObject jsonElectoral = jsonObject.optJSONObject("electoral_area");
        if(jsonElectoral!=null) {
            String electoralName =  jsonElectoral.optString("name");
            String electoral_id=  jsonElectoral.optString("_id");
            tvElectoral.setText(""+electoralName);

        }

        JSONObject jsonConstituency=jsonObject.optJSONObject("constituency");
        if(jsonConstituency!=null) {
            String constituencyName =  jsonConstituency.optString("name");
            String constituency_id =  jsonConstituency.optString("_id");
            tvConstituency.setText(""+constituencyName);

        }

        JSONObject jsonBranch = jsonObject.optJSONObject("branch");
        if(jsonBranch!=null) {
            String branchName =  jsonBranch.optString("name");
            String branch_id =  jsonBranch.optString("_id");
            // optString gives an empty string when branch_code is absent, so the code view is then
            // cleared.
            String branchCod =  jsonBranch.optString("branch_code");
            tvBranch.setText(""+branchName);
            tvBranchCode.setText(""+branchCod);

        }

        // Any failure here only logs and leaves the date view unchanged, including a converted
        // string shorter than ten characters, which makes substring throw.
        try {
            String getDate= AppUtil.getDate(DateConverter.UTCToLocal(up_date));
            // The first ten characters are parsed as yyyy-MM-dd and reformatted as dd MMM yyyy
            // with English month names. The view itself receives the full converted string.
            String date=getDate.substring(0,10);
            SimpleDateFormat inputSdf = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat outputSdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            String  getDateDay= outputSdf.format(inputSdf.parse(date));
            tvDate.setText(""+getDate);
        }catch(Exception e){
            Log.e("ExceptionDate",""+e);
        }
    }
    /*
     *Dialog for images
     */
    private void imageDialog(String imageURL){
        final Dialog dialog1 = new Dialog(activity);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is not cancelable, so neither the back key nor a tap outside closes it.
        dialog1.setCancelable(false);
        dialog1.setContentView(R.layout.custom_dialog_play_video);

        ImageView dialog_img= dialog1.findViewById(R.id.image_dialog);
        dialog_img.setImageURI(Uri.parse(imageURL));

        // These flags and the hidden action bar apply to the activity's own window, not to the
        // dialog, and nothing here restores them when the dialog closes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        // The image view is forced to match its parent, and FIT_XY with adjustViewBounds off
        // stretches the picture to that size instead of keeping its aspect ratio.
        android.view.ViewGroup.LayoutParams layoutParams =  dialog_img.getLayoutParams();
        layoutParams.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;

        dialog_img.setAdjustViewBounds(false);
        dialog_img.setScaleType(ImageView.ScaleType.FIT_XY);
        dialog1.show();
    }
}
