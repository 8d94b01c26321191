package com.app.gotv.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.gotv.R;
import com.app.gotv.adapter.AdapterRegionsConstituencyBranch;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Class : AppUtil
 * Common helpers: network check, popups, loader, keyboard, image file and date text.
 */
public class AppUtil {

    /**
     * @return true when the device has a connected network
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows the message in the common dialog with one button that closes it.
     */
    public static void showCommonPopup(Context context, String message) {
        final Dialog dialog = createCommonDialog(context, message);
        TextView tvOkBtn = dialog.findViewById(R.id.popup_yes_btn);
        dialog.findViewById(R.id.popup_no_btn).setVisibility(View.GONE);
        tvOkBtn.setText("Ok");
        tvOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Asks whether to close the app: yes closes every screen of the app, no keeps it open.
     */
    public static void showCloseAppDialog(final Activity activity) {
        final Dialog dialog = createCommonDialog(activity, "Do you want to close the app?");
        TextView tvNoBtn = dialog.findViewById(R.id.popup_no_btn);
        TextView tvYesBtn = dialog.findViewById(R.id.popup_yes_btn);
        tvNoBtn.setVisibility(View.VISIBLE);
        tvNoBtn.setText("No");
        tvYesBtn.setText("Yes");
        tvNoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvYesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finishAffinity();
            }
        });
        dialog.show();
    }

    /* common_dialog with the given message and no description */
    private static Dialog createCommonDialog(Context context, String message) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.common_dialog);
        TextView tvContent = dialog.findViewById(R.id.popup_content);
        dialog.findViewById(R.id.popup_content_description).setVisibility(View.GONE);
        tvContent.setText("" + message);
        return dialog;
    }

    /**
     * Creates the loader dialog; the caller shows and dismisses it.
     *
     * @param cancelable whether Back closes the loader
     */
    public static Dialog showLoaderDialog(Context context, boolean cancelable) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loader);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Writes the bitmap to a new JPEG file in the temporary folder (the app's cache on a device).
     *
     * @return the path of the file
     */
    public static String createImageFromBitmap(Bitmap bitmap) throws IOException {
        File file = File.createTempFile("IMG_", ".jpg");
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        } finally {
            outputStream.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * @param localTime local time text as DateConverter.UTCToLocal gives it
     * @return the date and time to show, starting with yyyy-MM-dd, e.g. 2020-01-31 06:30 PM
     */
    public static String getDate(String localTime) throws ParseException {
        SimpleDateFormat inputFormat = new SimpleDateFormat(DateConverter.LOCAL_FORMAT, Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH);
        return outputFormat.format(inputFormat.parse(localTime));
    }

    /* the picker (dialog_regions_constituency_branch) over a server list; a tap on a row reaches the activity */
    public static Dialog showPickerDialog(Activity activity, JSONArray jsonArray) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_regions_constituency_branch);

        RecyclerView recyclerView = dialog.findViewById(R.id.rv_regions);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new AdapterRegionsConstituencyBranch(activity, jsonArray));

        dialog.show();
        return dialog;
    }
}
