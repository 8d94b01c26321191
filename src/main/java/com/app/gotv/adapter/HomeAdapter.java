/*
 * Binds citizen records from a JSONArray into rows with text fields, a status label, region,
 * constituency and branch names, and a photo loaded with Glide. The array is read by index both
 * when a row is bound and again when it is tapped, so the caller's array is state that the adapter
 * and its click listeners share. Tapping a row starts DetailActivity with that record's JSON text
 * under the "citizenData" extra.
 */
package com.app.gotv.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.gotv.R;
import com.app.gotv.activity.DetailActivity;
import com.app.gotv.utils.AppUtil;
import com.app.gotv.utils.DateConverter;
import com.app.gotv.viewholder.HomeAdapterViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapterViewHolder> {

    /**
     * context and  activity data
     */
    private Context context;
    private JSONArray jsonArrayResponse;

    /**
     * Every row is read from jsonArrayResponse, the citizen records as the server gives them.
     */
    public HomeAdapter(Context context, JSONArray jsonArrayResponse) {

        this.context = context;
        this.jsonArrayResponse = jsonArrayResponse;

    }

    @NonNull
    @Override
    public HomeAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new HomeAdapterViewHolder(LayoutInflater.from(viewGroup.getContext()),
                viewGroup, context);
    }


    @Override
    public void onBindViewHolder(@NonNull HomeAdapterViewHolder holder, int position) {


        JSONObject jsonObject = jsonArrayResponse.optJSONObject(position);


        // The sync indicator is hidden on every row of this adapter.
        holder.llSynched.setVisibility(View.GONE);


        // optString returns an empty string for any absent key, so a missing field shows empty
        // text.
        String image_ = jsonObject.optString("image");
        String name = jsonObject.optString("name");
        String sex = jsonObject.optString("gender");
        String dob = jsonObject.optString("DOB");
        String occupation = jsonObject.optString("occupation");
        String mobile = jsonObject.optString("contact");
        String voterId = jsonObject.optString("voter_id");
        String address = jsonObject.optString("address");
        String status = jsonObject.optString("status");


        holder.tvFullName.setText("" + name);
        // The gender text is prefixed with "G", so "male" displays as "Gmale".
        holder.tvGender.setText("G" + sex);

        holder.tvOccupation.setText("" + occupation);
        holder.tvPhone.setText("" + mobile);
        holder.tvVoterId.setText("" + voterId);
        holder.tvAddress.setText("" + address);


        // Status "1" shows Stand By and "2" shows Voted. Any other value shows no status.
        if (status.equalsIgnoreCase("1")) {
            holder.tvStatus.setText("Stand By");
        } else if (status.equalsIgnoreCase("2")) {
            holder.tvStatus.setText("Voted");
        } else {
            holder.tvStatus.setText("");
        }


        JSONObject jsonObject_regions = jsonObject.optJSONObject("region");
        // Region, constituency and branch are each optional. When one is absent, its text view
        // is emptied.
        if (jsonObject_regions != null) {

            String tvRegions = jsonObject_regions.optString("name");
            String regionId = jsonObject_regions.optString("_id");
            holder.tvRegions.setText("" + tvRegions);
        } else {
            holder.tvRegions.setText("");
        }


        JSONObject jsonObject_constituency = jsonObject.optJSONObject("constituency");
        if (jsonObject_constituency != null) {
            String tvConstituency = jsonObject_constituency.optString("name");
            String constituencyId = jsonObject_constituency.optString("_id");
            holder.tvConstituency.setText("" + tvConstituency);
        } else {
            holder.tvConstituency.setText("");
        }


        JSONObject jsonObject_branch = jsonObject.optJSONObject("branchName");
        if (jsonObject_branch != null) {

            String tvBranch = jsonObject_branch.optString("name");
            String branchId = jsonObject_branch.optString("_id");
            holder.tvBranch.setText("" + tvBranch);
        } else {
            holder.tvBranch.setText("");
        }


        // The DOB value is converted from UTC to local time, formatted by AppUtil.getDate, cut to
        // its first 10 characters, then parsed as yyyy-MM-dd and reformatted. For example,
        // 2000-03-05 becomes "05 Mar 2000". A string shorter than 10 characters or an unparsable
        // date lands in the catch, which only logs it so the rest of the bind continues.
        try {

            String date1 = DateConverter.UTCToLocal(dob);

            String dateString = AppUtil.getDate(date1);
            String dateString1 = dateString.substring(0, 10);
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
            Date dateObj = s.parse(dateString1);
            DateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

            String newDateStr = format.format(dateObj);

        } catch (Exception e) {
            Log.e("ExceptionDate", "" + e);
        }

        // DiskCacheStrategy.ALL keeps both the original download and the resized result on disk.
        // The app icon is the placeholder and the error image.
        Glide.with(context)
                .load(image_)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.appicon)
                .error(R.drawable.appicon)
                .into(holder.ivImage);

        holder.llParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The record is read again from the array at tap time using the position captured
                // at bind. It is passed on as JSON text because an Intent extra cannot carry a
                // JSONObject.
                JSONObject jsonObject = jsonArrayResponse.optJSONObject(position);

                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("citizenData", jsonObject.toString());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the array length.
        return jsonArrayResponse.length();
    }

}
