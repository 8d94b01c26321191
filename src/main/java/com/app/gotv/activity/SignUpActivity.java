/*
 * Registers a new member from four text fields plus a region, constituency, electoral area and
 * branch, each chosen from a list fetched from the server. A tap on one of the four selectors sets
 * picker and calls getList, and a successful response opens the picker dialog.
 * setIdRegionsConstituencyBranch then reads picker to store the chosen "_id" and show its "name"
 * in the matching field. The sign-up button runs checkValidation and, when every check passes,
 * signUp posts all eight values and closes the screen on status 200. One loader dialog, made in
 * initWidgets, is shown before each request and dismissed in both callbacks.
 */
package com.app.gotv.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.gotv.R;
import com.app.gotv.constant.KeyConstant;
import com.app.gotv.constant.UrlConstant;
import com.app.gotv.interfaces.VolleyResponseListener;
import com.app.gotv.utils.AppUtil;
import com.app.gotv.vollysinglton.VolleyUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sign up screen: a new member with the region, constituency, electoral area and branch picked
 * from the server's lists. After the server's answer the screen closes back to Login.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These codes say which selector opened the picker. 0 means none has been opened yet.
     */
    private static final int REGION = 1, CONSTITUENCY = 2, ELECTORAL = 3, BRANCH = 4;
    private Activity activity = this;
    private EditText etName = null, etUserName = null, etContact = null, etPassword = null;
    private TextView tvRegion = null, tvConstituency = null, tvElectoral = null, tvBranch = null;
    private Dialog progressDialog = null, dialogRegionConstituencyBranchName = null;
    /**
     * Each id stays empty until its picker row is chosen, and an empty id blocks sign up.
     */
    private String idRegion = "", idConstituency = "", idElectoral = "", idBranch = "";
    /* which list the open picker shows */
    private int picker = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        initWidgets();
    }

    private void initWidgets() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_toolbar)).setText(R.string.title_sign_up);
        etName = findViewById(R.id.et_sign_up_name);
        etUserName = findViewById(R.id.et_sign_up_user_name);
        etContact = findViewById(R.id.et_sign_up_contact);
        etPassword = findViewById(R.id.et_sign_up_password);
        tvRegion = findViewById(R.id.tv_sign_up_region);
        tvConstituency = findViewById(R.id.tv_sign_up_constituency);
        tvElectoral = findViewById(R.id.tv_sign_up_electoral);
        tvBranch = findViewById(R.id.tv_sign_up_branch);
        tvRegion.setOnClickListener(this);
        tvConstituency.setOnClickListener(this);
        tvElectoral.setOnClickListener(this);
        tvBranch.setOnClickListener(this);
        findViewById(R.id.btn_sign_up).setOnClickListener(this);
        // The loader is created once here and reused for every request.
        progressDialog = AppUtil.showLoaderDialog(activity, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sign_up_region:
                // Each selector has its own endpoint. The code passed with it tells
                // setIdRegionsConstituencyBranch which field to fill.
                getList(REGION, UrlConstant.URL_GET_REGIONS);
                break;
            case R.id.tv_sign_up_constituency:
                getList(CONSTITUENCY, UrlConstant.URL_GET_CONSTITUENCIES);
                break;
            case R.id.tv_sign_up_electoral:
                getList(ELECTORAL, UrlConstant.URL_GET_ELECTORAL);
                break;
            case R.id.tv_sign_up_branch:
                getList(BRANCH, UrlConstant.URL_GET_BRANCH_NAME);
                break;
            case R.id.btn_sign_up:
                if (checkValidation()) {
                    signUp();
                }
                break;
        }
    }

    /*
     * get one of the server's lists and show it in the picker
     * */
    private void getList(int which, String url) {
        // picker is set before the request so that the row chosen from the resulting dialog lands
        // in the matching field.
        picker = which;
        progressDialog.show();
        new VolleyUtils().GET_METHOD_WITH_REGION_CONSTITUENCY_BRANCH_NAME(activity, url, new VolleyResponseListener() {
            @Override
            public void onError(String message) {
                progressDialog.dismiss();
                AppUtil.showCommonPopup(activity, message);
            }

            @Override
            public void onResponse(Object response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    // Success is judged by "status" in the body. Only 200 opens the picker with
                    // the "response" array; otherwise the server's "message" is shown. Unparsable
                    // bodies show the exception text.
                    if (jsonObject.optInt("status") == 200) {
                        dialogRegionConstituencyBranchName = AppUtil.showPickerDialog(activity, jsonObject.optJSONArray("response"));
                    } else {
                        AppUtil.showCommonPopup(activity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    AppUtil.showCommonPopup(activity, "" + e);
                }
            }
        });
    }

    public void setIdRegionsConstituencyBranch(int pos, JSONArray jsonArray) {
        dialogRegionConstituencyBranchName.dismiss();
        JSONObject jsonObject = jsonArray.optJSONObject(pos);
        // Both values come from the one picked row. For example, {"_id":"r3","name":"North"}
        // stores "r3" and shows North.
        String id = jsonObject.optString("_id");
        String name = jsonObject.optString("name");
        // With picker 0 or an unknown code, the dialog is dismissed and nothing is stored.
        switch (picker) {
            case REGION:
                idRegion = id;
                tvRegion.setText(name);
                break;
            case CONSTITUENCY:
                idConstituency = id;
                tvConstituency.setText(name);
                break;
            case ELECTORAL:
                idElectoral = id;
                tvElectoral.setText(name);
                break;
            case BRANCH:
                idBranch = id;
                tvBranch.setText(name);
                break;
        }
    }

    private boolean checkValidation() {
        // The checks run in order and only the first failure is shown. message stays 0 only when
        // every check passes.
        int message = 0;
        if (etName.getText().toString().trim().isEmpty()) {
            message = R.string.please_enter_name;
        } else if (etUserName.getText().toString().trim().isEmpty()) {
            message = R.string.please_enter_user_name;
        } else if (etContact.getText().toString().trim().isEmpty()) {
            message = R.string.please_enter_contact;
        } else if (etPassword.getText().toString().trim().isEmpty()) {
            message = R.string.please_enter_password;
        } else if (etPassword.getText().length() < 3) {
            // the same rule as at login, so the new member can log in with it
            message = R.string.please_6_digit_password;
        } else if (idRegion.isEmpty()) {
            message = R.string.please_enter_region;
        } else if (idConstituency.isEmpty()) {
            message = R.string.please_enter_constituency;
        } else if (idElectoral.isEmpty()) {
            message = R.string.please_enter_electoral;
        } else if (idBranch.isEmpty()) {
            message = R.string.please_enter_branch_name;
        }
        if (message != 0) {
            AppUtil.showCommonPopup(activity, getResources().getString(message));
        }
        return message == 0;
    }

    /*
     * post the new member; on success the server's message is shown and Login comes back
     * */
    private void signUp() {
        // The text fields are sent trimmed, and the ids are sent exactly as the server gave them.
        Map<String, String> params = new HashMap<>();
        params.put(KeyConstant.KEY_NAME, etName.getText().toString().trim());
        params.put(KeyConstant.KEY_USER_NAME, etUserName.getText().toString().trim());
        params.put(KeyConstant.KEY_CONTACT, etContact.getText().toString().trim());
        params.put(KeyConstant.KEY_PASSWORD, etPassword.getText().toString().trim());
        params.put(KeyConstant.KEY_REGION_ID, idRegion);
        params.put(KeyConstant.KEY_CONSTITUENCY_ID, idConstituency);
        params.put(KeyConstant.KEY_ELECTORAL_ID, idElectoral);
        params.put(KeyConstant.KEY_BRANCH_ID, idBranch);

        // The loader is dismissed in both callbacks, so it never stays up after an answer or an
        // error.
        progressDialog.show();
        // false: this screen shows its own loader
        new VolleyUtils().POST_METHOD(activity, false, UrlConstant.URL_SIGN_UP, params, new VolleyResponseListener() {
            @Override
            public void onError(String message) {
                progressDialog.dismiss();
                AppUtil.showCommonPopup(activity, message);
            }

            @Override
            public void onResponse(Object response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    String msg = jsonObject.optString("message");
                    // On 200 the server's message is shown and finish returns to the previous
                    // screen. Any other status shows the message and leaves the form filled for
                    // another try.
                    if (jsonObject.optInt("status") == 200) {
                        Toast.makeText(activity, "" + msg, Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        AppUtil.showCommonPopup(activity, msg);
                    }
                } catch (Exception e) {
                    AppUtil.showCommonPopup(activity, "" + e);
                }
            }
        });
    }
}
