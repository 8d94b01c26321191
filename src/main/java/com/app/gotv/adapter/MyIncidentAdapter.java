/*
 * Binds incident records from a server JSON array into incident rows. Each row gets the media,
 * headline, description, first category, the nested region, electoral area, constituency and
 * branch names, and a converted update time. Each position is its own view type, so a holder is
 * only rebound at the position it was created for, and fields left unset when an object is missing
 * cannot show another row's data. The sync strip is always hidden here. A row tap opens
 * IncidentDetailActivity with only the record's "_id".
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
import com.app.gotv.activity.IncidentDetailActivity;
import com.app.gotv.utils.AppUtil;
import com.app.gotv.utils.DateConverter;
import com.app.gotv.viewholder.IncidentAdapterViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyIncidentAdapter extends RecyclerView.Adapter<IncidentAdapterViewHolder> {

    private JSONArray jsonArrayResponse;
    private Context con;

    public MyIncidentAdapter(Context con, JSONArray jsonArrayResponse) {

        this.con = con;
        this.jsonArrayResponse = jsonArrayResponse;
    }

    /**
     * Ids equal positions, so an item's id shifts whenever items are inserted or removed before
     * it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position makes every row a distinct view type. RecyclerView only reuses a
     * holder for the same type, so no holder carries text from a different position, and a new
     * holder is created for each position the first time it is shown.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @NonNull
    @Override
    public IncidentAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new IncidentAdapterViewHolder(LayoutInflater.from(parent.getContext()), parent, con);
    }


    @Override
    public void onBindViewHolder(@NonNull IncidentAdapterViewHolder holder, int position) {

        JSONObject object = jsonArrayResponse.optJSONObject(position);
        Log.e("Objec", object.toString());

        holder.llSync.setVisibility(View.GONE);

        // Precondition: each record carries a "media" object, because both image and video are
        // read from it.
        JSONObject media = object.optJSONObject("media");
        Log.e("MyInc Adap ", "onBindViewHolder: " + media);

        String image = media.optString("image");

        try {
            // The play frame is toggled only by whether a "video" key exists, whatever its value.
            if (media.has("video")) {
                String video = media.getString("video");
                holder.frameLayout.setVisibility(View.VISIBLE);
            } else {
                holder.frameLayout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            Glide.with(con).load(image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.appicon)
                    .error(R.drawable.appicon)
                    .into(holder.ivImage);
        } catch (Exception e) {
            Log.e("gghg", "onBindViewHolder: " + e);

        }
        String headline = object.optString("headline");
        String description = object.optString("description");
        String updatedAt = object.optString("updatedAt");


        holder.tvHeadline.setText("" + headline);
        holder.tvDescription.setText("" + description);

        // Precondition: "categories_id" is an array. Only the first element's name is shown, and
        // an empty array leaves the category text unchanged.
        JSONArray array = object.optJSONArray("categories_id");
        if (array.length() > 0) {
            JSONObject object_category = array.optJSONObject(0);
            holder.tvCategory.setText(object_category.optString("name"));
        }


        JSONObject data_Object = object.optJSONObject("region");
        if (data_Object != null) {
            String name_Region = data_Object.optString("name");
            String id_Region = data_Object.optString("_id");
            holder.tvRegions.setText("" + name_Region);
        }

        try {
            JSONObject data_Object5 = object.optJSONObject("electoral_area");
            if (data_Object5 != null) {
                String name_Region_electoral = data_Object5.optString("name");
                String id_Region_electoral = data_Object5.optString("_id");
                holder.tvElectorial.setText("" + name_Region_electoral);
            }
        } catch (Exception e) {

        }

        JSONObject data_Object2 = object.optJSONObject("constituency");
        if (data_Object2 != null) {
            String const_name = data_Object2.optString("name");
            String const_id = data_Object2.optString("_id");

            holder.tvConstituency.setText("" + const_name);
        }

        JSONObject data_Object3 = object.optJSONObject("branch");
        if (data_Object3 != null) {
            String name3 = data_Object3.optString("name");
            String branch_id = data_Object3.optString("_id");
            holder.tvBranch.setText("" + name3);
        }


        try {
            // tvDate is set only if the converted string has at least ten characters and those
            // characters parse as yyyy-MM-dd. For example, "2021-03-05 14:20" passes and is shown
            // as is. Any failure, such as a shorter string, is logged under "ExceptionDate" and
            // leaves the date text unchanged.
            String date2 = AppUtil.getDate(DateConverter.UTCToLocal(updatedAt));
            Log.e("dataNew", date2 + "");
            String substring = date2.substring(0, 10);

            SimpleDateFormat formatter5 = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat formatter6 = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            String outputText = formatter6.format(formatter5.parse(substring));

            holder.tvDate.setText("" + date2);

        } catch (Exception e) {
            Log.e("ExceptionDate", e + "");
        }
        holder.llParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the incident's "_id" is passed, so the detail screen gets the id rather
                // than the record.
                JSONObject jsonObject = jsonArrayResponse.optJSONObject(position);
                String incidentID = jsonObject.optString("_id");
                Intent intent = new Intent(con, IncidentDetailActivity.class);
                intent.putExtra("incidentID", incidentID);
                con.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return jsonArrayResponse.length();
    }


}
