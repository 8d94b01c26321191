/*
 * Decides which screen opens after the splash. It deletes citizen rows marked submitted, ignoring
 * any error, and then reads every stored voter ID. If any voters exist, HomeActivity opens at once
 * without checking the network. Otherwise, when online, it waits 5 seconds, checks the network
 * again and opens HomeActivity or LoginActivity according to the session's login flag. Being
 * offline at either check shows a retry dialog, and onDestroy clears the pending delayed task.
 */
package com.app.gotv.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.gotv.R;
import com.app.gotv.database.SQLiteHelper;
import com.app.gotv.sessionManagement.AppSession;
import com.app.gotv.utils.AppUtil;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

/**
 * <h1>Splash Activity</h1>
 * This class is showing Splash screen.
 */
public class SplashActivity extends AppCompatActivity {

    /*activity instance*/
    private Activity activity = SplashActivity.this;
    /*handler instance*/
    private Handler mWaitHandler = new Handler();
    /*AppSession instance*/
    private AppSession appSession = null;
    /*Database Instance*/
    SQLiteHelper SQLITEHELPER;
    SQLiteDatabase SQLITEDATABASE;
    Cursor cursor;
    /**
     * Collects the voter IDs read in onCreate; only its size is used to choose the next screen.
     */
    ArrayList<String> mList = new ArrayList<>();

    /**
     * {@inheritDoc}
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);
        appSession = AppSession.getInstance(activity);
        SQLITEHELPER = new SQLiteHelper(this);
        SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();

        SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();

        // The delete runs through rawQuery, and moveToFirst makes the statement actually run,
        // since that cursor executes lazily. Any failure, such as a missing citizen table, is
        // swallowed.
        try {
            SQLITEHELPER = new SQLiteHelper(this);
            SQLITEDATABASE = SQLITEHELPER.getWritableDatabase();
            cursor = SQLITEDATABASE.rawQuery("DELETE FROM citizen WHERE submitted = 'true'", null);
            cursor.moveToFirst();
            cursor.close();
        }catch (Exception e){

        }
        // This read is outside the try block, so a failure here is not caught.
        cursor = SQLITEDATABASE.rawQuery("SELECT * FROM voters", null);

        mList.clear();
        if (cursor.moveToFirst()) {
            do {

                // Reads the column named by SQLiteHelper.KEY_VOTER_ID from each row.
                mList.add(cursor.getString(cursor.getColumnIndex(SQLiteHelper.KEY_VOTER_ID)));
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Stored voters are enough to skip the login check and the network check entirely.
        if (mList.size() > 0) {
            startActivity(new Intent(activity, HomeActivity.class));
            finish();
        } else {

            // The network is checked now and again when the delayed task runs, because the
            // connection can drop during the 5-second wait.
            if (AppUtil.isNetworkAvailable(activity)) {
                mWaitHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        // Move to home activity if the user is logged in, otherwise to the login screen
                        if (AppUtil.isNetworkAvailable(activity)) {
                            try {
                                // The flag is set by LoginActivity only after a normal login or a
                                // successful first-login password reset.
                                if (appSession.getUserLogin()) {
                                    Intent intent = new Intent(activity, HomeActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("Exception", "" + e);
                            }
                        } else {
                            showOfflineDialog();
                        }

                    }
                }, 5000L);
            } else {
                // Offline at start, the dialog appears right away and no timer is scheduled.
                showOfflineDialog();
            }

        }

    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void onDestroy() {
        // Clearing the callbacks stops the delayed task from opening a screen after this activity
        // has been destroyed.
        super.onDestroy();
        // stop handler when activity is destroyed
        mWaitHandler.removeCallbacksAndMessages(null);
    }


    public void showOfflineDialog() {

        // Non-cancelable dialog that offers only "Try Again".
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.common_dialog);
        TextView tvContent = dialog.findViewById(R.id.popup_content);
        TextView tvDescription = dialog.findViewById(R.id.popup_content_description);
        // The description is shown and the second button hidden, so the only way out is the retry
        // button.
        tvDescription.setVisibility(View.VISIBLE);
        TextView tvDeleteBtn = dialog.findViewById(R.id.popup_no_btn);
        TextView tvSubmetBtn = dialog.findViewById(R.id.popup_yes_btn);
        tvDeleteBtn.setVisibility(View.GONE);
        tvSubmetBtn.setVisibility(View.VISIBLE);
        tvContent.setText("You're offline");
        tvDescription.setText("Check your internet connection and try again");
        tvSubmetBtn.setText("Try Again");


        tvSubmetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Online, a new SplashActivity is started and this one finishes, so the whole
                // routing runs again; offline, a toast appears and the dialog stays open.
                if (AppUtil.isNetworkAvailable(activity)) {


                    // Restart the splash screen
                    try {

                        Intent intent = new Intent(activity, SplashActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(activity, "" + getResources().getString(R.string.please_check_internet), Toast.LENGTH_LONG).show();

                }

            }

        });

        dialog.show();

    }

}
