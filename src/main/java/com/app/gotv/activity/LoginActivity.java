/*
 * Runs the sign-in screen. It checks the typed username and password and posts them as a
 * password-grant form to the login endpoint. It then stores the returned tokens, name, image and
 * the region, constituency, electoral area and branch objects in AppSession. If the server flags a
 * first login, a non-cancelable dialog posts a new password before HomeActivity opens. Otherwise
 * the session is marked logged in and, when online, page 1 of URL_GET_ALL_MY_INCIDENT is fetched
 * and each returned item is inserted into the local incidence table before HomeActivity opens.
 * onCreate has to create that table through DBCreate before any insert, and one shared loader
 * dialog is shown before each request and dismissed in its callbacks.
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.app.gotv.R;
import com.app.gotv.constant.KeyConstant;
import com.app.gotv.constant.UrlConstant;
import com.app.gotv.database.SQLiteHelper;
import com.app.gotv.interfaces.VolleyResponseListener;
import com.app.gotv.sessionManagement.AppSession;
import com.app.gotv.utils.AppUtil;
import com.app.gotv.vollysinglton.VolleyUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>Login Activity</h1>
 * This class is showing Login screen,Process userlogin API and after
 * getting response login user.
 */

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /*activity instance*/
    private Activity activity = LoginActivity.this;
    /*card view instance*/
    private CardView cdLogin = null;
    /*email instance*/
    private EditText etEmail = null;
    /*password instance*/
    private EditText etPassword = null;
    /*dialog instance*/
    private Dialog progressDialog = null;
    /*AppSession instance*/
    private AppSession appSession = null;
    /*LinearLayout instance*/
    private LinearLayout llSignUp = null;
    /*Database Instance*/
    SQLiteHelper SQLITEHELPER;
    /**
     * Holds several handles over time: DBCreate opens and closes one, and getMyIncident replaces
     * it with the helper's writable database on every inserted row.
     */
    SQLiteDatabase SQLITEDATABASE;
    Cursor cursor;

    /**{@inheritDoc}*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Must run before any click arrives, because onClick reads the two EditText fields and the
        // requests show the loader dialog built here.
        initWidgets();
        // The session object has to exist before the Firebase callback below can store the device
        // token in it.
        appSession = AppSession.getInstance(activity);
        SQLITEHELPER = new SQLiteHelper(this);

        // Creates the incidence table if it is absent, so the inserts in getMyIncident have a
        // table to write to; it also replaces the SQLITEHELPER created just above with a new
        // instance.
        DBCreate();
        FirebaseApp.initializeApp(this);

        // The token arrives asynchronously; on failure the callback only logs a warning and
        // returns, so the stored device token keeps whatever value it had before.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("slish", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        // Log and store
                        Log.e("Token",token);
                        appSession.setDeviceToken(token);
                        Log.e("slish", token);
                    }
                });

    }

    /**{@inheritDoc}*/

    @Override
    protected void onResume() {
        super.onResume();


    }

    /**{@inheritDoc}*/

    @Override
    public void onClick(View view) {
        // Only the login card and the sign-up row are registered with this listener in
        // initWidgets, so these two IDs are the only cases.
        switch (view.getId()) {
            case R.id.card_view_btn_login:
                // Checks run in order and the first failure shows a popup and stops: empty
                // username (not trimmed), empty trimmed password, then raw password length under
                // 3. For example, "ab" fails the length check and "abc" goes on to userLogin with
                // both values trimmed.
                if (etEmail.getText().toString().equalsIgnoreCase("")) {
                    AppUtil.showCommonPopup(activity, activity.getResources().getString(R.string.please_enter_user_name));
                } else if (etPassword.getText().toString().trim().equalsIgnoreCase("")) {
                    AppUtil.showCommonPopup(activity, activity.getResources().getString(R.string.please_enter_password));
                } else if (etPassword.getText().length() < 3) {
                    AppUtil.showCommonPopup(activity, activity.getResources().getString(R.string.please_6_digit_password));
                } else {
                    userLogin(etEmail.getText().toString().trim(), etPassword.getText().toString().trim());
                }
                break;

            case R.id.ll_not_a_member_signUp:
                try {
                    // Clears the form so it is empty when the user comes back from sign-up; any
                    // exception here is ignored, and the sign-up screen still opens.
                    etEmail.setText("");
                    etPassword.setText("");

                } catch (Exception e) {

                }
                startActivity(new Intent(activity, SignUpActivity.class));
                break;
        }
    }
    private void initWidgets() {

            /* Initialize all widgets */
        this.etEmail = findViewById(R.id.et_email_login);
        this.etPassword = findViewById(R.id.et_password_login);
        this.llSignUp = findViewById(R.id.ll_not_a_member_signUp);
        this.llSignUp.setOnClickListener(this);
        // One loader dialog is built here and reused by userLogin, getMyIncident and setPassword,
        // so this must run before any of them.
        progressDialog = AppUtil.showLoaderDialog(activity, false);
        this.cdLogin = findViewById(R.id.card_view_btn_login);
        this.cdLogin.setOnClickListener(this);


    }

    /**
     * This Method called  Login API
     */

    private void userLogin(String username,String passwordLogin) {
        // The loader stays visible until a callback dismisses it.
        progressDialog.show();
               /* Volley code here */

        new VolleyUtils().POST_METHOD(activity,true, UrlConstant.URL_LOGIN, getParams(username,passwordLogin), new VolleyResponseListener() {
            @Override
            public void onError(String message) {
                // The body is parsed for its message field, but the toast below always shows the
                // raw message string, whether or not it parses as JSON.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(message));
                    String data = jsonObject.optString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast.makeText(activity, ""+message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Object response) {
                // Only a non-null response is processed.
                if (response != null) {
                    progressDialog.dismiss();
                    // The response carries access and refresh tokens, so it is not logged
                    Log.e("LoginResponse", "received");
                    try {
                        // Tokens are saved first, so they are already in the session even if a
                        // later step in this block throws; optString yields an empty string for a
                        // missing key.
                        JSONObject jsonObject = new JSONObject(String.valueOf(response));
                        String token = jsonObject.optString("accessToken");
                        String refreshToken= jsonObject.optString("refreshToken");
                        appSession.setToken(token,refreshToken);
                        // If the response has no user object, this is null and the next call
                        // throws; the catch at the end turns that into a "Login" toast with the
                        // exception text.
                        JSONObject userData = jsonObject.optJSONObject("user");
                        String userName = userData.optString("name");
                        String userImage = userData.optString("image");
                        String isApproved = String.valueOf(userData.optBoolean("isApproved"));
                        // optBoolean gives false when first_login is absent, so such a user takes
                        // the normal route below.
                        boolean firstLogin = userData.optBoolean("first_login");
                        appSession.setMyName(userName);
                        appSession.setUserImage(userImage);
                        JSONObject regionObject = userData.optJSONObject("region_id");
                        String _regionId = regionObject.optString("_id");
                        String regionName = regionObject.optString("name");
                        // The whole nested region object is handed to the session, not just the id
                        // and name read above; the three blocks below do the same for
                        // constituency, electoral area and branch.
                        appSession.saveRegionData(regionObject);

                        JSONObject constituencyObject = userData.optJSONObject("constituency_id");
                        String _constituencyId = constituencyObject.optString("_id");
                        String constituencyName = constituencyObject.optString("name");
                        appSession.saveConstituencyData(constituencyObject);

                        JSONObject electrolArea = userData.optJSONObject("electoral_area_id");
                        String electoralAreaId = electrolArea.optString("_id");
                        String electrolAreaName = electrolArea.optString("name");
                        appSession.saveElectorailData(electrolArea);

                        JSONObject branchNameArea = userData.optJSONObject("branch_name_id");
                        String branchNameID = branchNameArea.optString("_id");
                        String branchName = branchNameArea.optString("name");
                        appSession.saveBranchData(branchNameArea);

                        // On a first login the session is not marked logged in here; that happens
                        // only after setPassword succeeds, so leaving the dialog unfinished keeps
                        // the user logged out.
                        if (firstLogin) {
                            setUserPassword();
                        } else {
                            appSession.setUserLogin(true);
                            // Offline, the user stays on this screen with only a toast, although
                            // the session is already marked logged in.
                            if (!AppUtil.isNetworkAvailable(LoginActivity.this)) {
                                Toast.makeText(LoginActivity.this, "No Internet", Toast.LENGTH_SHORT).show();
                            } else {
                                getMyIncident(1);
                            }


                        }

                    } catch (Exception e) {
                        // Any exception from parsing or saving ends here: the loader closes and
                        // the exception text is shown.
                        progressDialog.dismiss();
                        Toast.makeText(activity, "Login " + e, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    /**
     * lastCount is used as the page number; the only call passes 1.
     */
    private void getMyIncident(int lastCount) {
        progressDialog.show();
               /* Volley code here */

        VolleyUtils volley = new VolleyUtils();
        // With lastCount 1 the query is "?page=1&limit=1000", so at most one page of 1000 items is
        // requested.
        String url = UrlConstant.URL_GET_ALL_MY_INCIDENT + "?page="+lastCount+"&limit="+1000;
        volley.GET_METHOD(activity, url, new VolleyResponseListener() {
            @Override
            public void onError(String message) {
                // On error the loader closes and the user stays on the login screen with no
                // message.
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(Object response) {
                Log.e("MyIncidentData", "" + response.toString());
                try {
                    JSONObject resObj = new JSONObject(String.valueOf(response));
                    // The success check reads status from the JSON body, not the HTTP code; any
                    // other value shows the body's message in a popup.
                    int status = resObj.optInt("status");
                    String message = resObj.optString("message");
                    if (status == 200) {
                        JSONObject respObj = resObj.optJSONObject("response");
                        JSONArray respArray = respObj.optJSONArray("docs");
                        // An empty docs array inserts nothing but still falls through to open
                        // HomeActivity below.
                        if (respArray != null) {
                            if (respArray.length() == 0) {
                                activity.getResources().getText(R.string.no_incident);

                            } else if (respArray.length() > 0) {

                                for (int i = 0; i < respArray.length(); i++) {

                                    JSONObject mObject = respArray.optJSONObject(i);
                                    String incidentID = mObject.optString("_id");
                                    // The writable database is fetched from the helper once per
                                    // item, inside the loop.
                                    SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();

                                    // Bound parameters supply inc_id (the item's _id) and userList
                                    // (the item's full JSON text), and submitted is always the
                                    // literal 'true'. inc_id is not unique in the table schema, so
                                    // an _id already stored gets another row.
                                    String TableQuery = "INSERT INTO incidence(inc_id,userList,submitted) VALUES(?,?,'true');";

                                    Log.e("SQlite", TableQuery);
                                    SQLITEDATABASE.execSQL(TableQuery, new Object[]{incidentID, mObject.toString()});

                                }
                            }
                            // finish removes the login screen, so Back from HomeActivity does not
                            // return here.
                            Intent intent = new Intent(activity, HomeActivity.class);
                            startActivity(intent);
                            finish();
                            progressDialog.dismiss();

                        } else {
                            // When the response has no docs array, no rows are written but
                            // HomeActivity still opens.
                            activity.getResources().getText(R.string.no_citizen).toString();
                            startActivity(new Intent(activity, HomeActivity.class));
                            finish();
                            progressDialog.dismiss();

                        }
                    } else {
                        progressDialog.dismiss();
                        AppUtil.showCommonPopup(activity, message);

                    }

                } catch (JSONException e) {
                    // A malformed body closes the loader and shows the exception text in a toast.
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(activity, "hh " + e, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * This Method use define params which is send in UserLogin API
     */
    public Map<String, String> getParams(String username,String passwordLogin) {
        // Builds the form fields for the login POST: a password grant with the given username and
        // password and a fixed scope value.
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "password");
        params.put("username", username);
        params.put("password", passwordLogin);
        params.put("scope", "2");

        // Only the keys are logged so the password stays out of the log
        Log.e("Params", "" + params.keySet());
        return params;
    }

    /**
     * This Method use define params which is send in ResetPassword API
     */
    public Map<String, String> getParamsResetPassword(String password) {
        // The reset request sends only the new password field.
        Map<String, String> params = new HashMap<>();
        params.put("password", password);
        // Only the keys are logged so the password stays out of the log
        Log.e("ParamsReset", "" + params.keySet());
        return params;
    }

    /**
     * This Method use for opening Update password dialog
     */

    private void setUserPassword() {


        // Builds the first-login password dialog, stretched to full width.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.reset_password_dialog);
        // Non-cancelable, so Back cannot close it; only a successful setPassword dismisses it.
        dialog.setCancelable(false);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The window attributes are copied first so only width and height change.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        EditText newPasswordEt = dialog.findViewById(R.id.et_new_password);
        EditText confirmPasswordEt = dialog.findViewById(R.id.et_confirm_password);
        TextView yesBtnTv = dialog.findViewById(R.id.popup_yes_btn);

        yesBtnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: new password empty, new password under 3 characters,
                // confirm empty, confirm under 3 characters, then mismatch. All are trimmed and
                // compared case-sensitively, so "abc" and "abC" are reported as not matching.
                if (newPasswordEt.getText().toString().trim().equalsIgnoreCase("")) {

                    Toast.makeText(activity, "" + activity.getResources().getString(R.string.please_enter_new_password), Toast.LENGTH_SHORT).show();

                } else if (newPasswordEt.getText().toString().trim().length()<3 ) {

                    Toast.makeText(activity, "Enter minimum 3 digits password", Toast.LENGTH_SHORT).show();

                } else if (confirmPasswordEt.getText().toString().trim().equalsIgnoreCase("")) {

                    Toast.makeText(activity, "" + activity.getResources().getString(R.string.please_enter_confirm), Toast.LENGTH_SHORT).show();
                } else if (confirmPasswordEt.getText().toString().trim().length() < 3) {

                    Toast.makeText(activity, "Enter minimum 3 digits password", Toast.LENGTH_SHORT).show();
                } else if (!newPasswordEt.getText().toString().trim().equals(confirmPasswordEt.getText().toString().trim())) {

                    Toast.makeText(activity, "" + activity.getResources().getString(R.string.password_does_not_match), Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog is passed along so setPassword can close it only after the server
                    // responds.
                    setPassword(newPasswordEt.getText().toString().trim(), dialog);

                }
            }

        });

        dialog.show();


    }

    /**
     * This Method  is used setPassword API
     */

    private void setPassword(String password, Dialog dialog) {

        // Shows the shared loader while the reset request runs.
        progressDialog.show();
               /* Volley code here */

        new VolleyUtils().POST_METHOD(activity,false, UrlConstant.URL_POST_RESET_PASSWORD, getParamsResetPassword(password), new VolleyResponseListener() {
            @Override
            public void onError(String message) {
                // On error the password dialog stays open, so the user can correct the input and
                // submit again.
                progressDialog.dismiss();
                Toast.makeText(activity, ""+message, Toast.LENGTH_LONG).show();

            }

            @Override
            public void onResponse(Object response) {
                // Any non-null response counts as success; the body is logged but not checked.
                if (response != null) {
                    progressDialog.dismiss();
                    Log.e("resetResponse", "" + response);
                    try {

                        dialog.dismiss();
                        // Marks the first-login user as logged in only at this point, just before
                        // HomeActivity opens.
                        appSession.setUserLogin(true);

                        Intent intent = new Intent(activity, HomeActivity.class);

                        startActivity(intent);
                        finish();

                    } catch (Exception e) {
                        progressDialog.dismiss();
                        Toast.makeText(activity, "Reset Password " + e, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Opens the app database by KeyConstant.KEY_DATABASE_NAME and creates the incidence table if
     * it is missing. It closes that handle and then builds a new SQLiteHelper, which later inserts
     * use.
     */
    public void DBCreate() {

        SQLITEDATABASE = openOrCreateDatabase(KeyConstant.KEY_DATABASE_NAME, Context.MODE_PRIVATE, null);
        // The table has an auto-increment id plus three text columns; IF NOT EXISTS makes repeated
        // calls harmless and keeps any rows already stored.
        SQLITEDATABASE.execSQL("CREATE TABLE IF NOT EXISTS incidence(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,inc_id VARCHAR,userList VARCHAR,submitted VARCHAR);");
        SQLITEDATABASE.close();

        SQLITEHELPER = new SQLiteHelper(this);

    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

}
