/*
 * Binds citizen records from a JSON array into RecyclerView rows, one row per array element, and
 * reads the array length on every getItemCount call. onBindViewHolder fills the holder with the
 * flat citizen fields, a status label, the names of the nested region, constituency and branchName
 * objects, and an image loaded through Glide. It then sets a row tap that opens DetailActivity
 * with the whole record serialised under "citizenData". The array is kept as passed in, so its
 * contents at bind time and at tap time decide what is shown and what is sent.
 */
package com.app.gotv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.gotv.R;
import com.app.gotv.activity.DetailActivity;
import com.app.gotv.viewholder.HomeAdapterViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCitizenAdapter extends RecyclerView.Adapter<HomeAdapterViewHolder> {

    private JSONArray jsonArrayResponse;

    private Context context;

    public MyCitizenAdapter(Context con, JSONArray jsonArrayResponse) {
        this.context = con;
        this.jsonArrayResponse = jsonArrayResponse;
    }

    @NonNull
    @Override
    public HomeAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HomeAdapterViewHolder(LayoutInflater.from(parent.getContext()), parent, context);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeAdapterViewHolder holder, int position) {

        // Precondition: every element is a JSON object, because the result is read directly below.
        // A missing key reads as an empty string through optString.
        final JSONObject record = jsonArrayResponse.optJSONObject(position);

        String image = record.optString("image");
        String name = record.optString("name");
        String gender = record.optString("gender");
        String DOB = record.optString("DOB");
        String occupation = record.optString("occupation");
        String contact = record.optString("contact");
        String voter_id = record.optString("voter_id");
        String address = record.optString("address");
        String status = record.optString("status");

        holder.tvFullName.setText("" + name);
        // The gender is shown after a literal "G", so a gender of "M" displays as "GM" and a
        // missing one displays as just "G".
        holder.tvGender.setText("G" + gender);
        holder.tvOccupation.setText("" + occupation);
        holder.tvPhone.setText("" + contact);
        holder.tvVoterId.setText("" + voter_id);
        holder.tvAddress.setText("" + address);

        // Only "1" and "2" are mapped. Any other status shows no status.
        if (status.equalsIgnoreCase("1")) {
            holder.tvStatus.setText("Stand By");
        } else if (status.equalsIgnoreCase("2")) {
            holder.tvStatus.setText("Voted");
        } else {
            holder.tvStatus.setText("");
        }


        // There is no view type override, so holders are reused across positions. Each nested name
        // is therefore cleared when its object is absent, or a recycled row would keep the
        // previous citizen's region.
        JSONObject data_Object = record.optJSONObject("region");
        if (data_Object != null) {
            String name_Region = data_Object.optString("name");
            String id_Region = data_Object.optString("_id");
            holder.tvRegions.setText("" + name_Region);
        } else {
            holder.tvRegions.setText("");
        }

        JSONObject data_Object2 = record.optJSONObject("constituency");
        if (data_Object2 != null) {
            String const_name = data_Object2.optString("name");
            String const_id = data_Object2.optString("_id");
            holder.tvConstituency.setText("" + const_name);
        } else {
            holder.tvConstituency.setText("");
        }

        // The branch is read from the key "branchName", not "branch".
        JSONObject data_Object1 = record.optJSONObject("branchName");
        if (data_Object1 != null) {
            String name3 = data_Object1.optString("name");
            String branch_id = data_Object1.optString("_id");
            holder.tvBranch.setText("" + name3);
        } else {
            holder.tvBranch.setText("");
        }
        try {
            // The app icon is used both while the image loads and when loading fails.
            Glide.with(context).load(image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.appicon)
                    .error(R.drawable.appicon)
                    .into(holder.ivImage);
        } catch (Exception e) {
        }

        holder.llParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record is looked up again at tap time, using the position captured when the
                // row was bound. If the array changes without a rebind, the tap sends whatever
                // object now sits at that index.
                JSONObject jsonObject = jsonArrayResponse.optJSONObject(position);
                Intent intent = new Intent(context, DetailActivity.class);

                intent.putExtra("citizenData", jsonObject.toString());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return jsonArrayResponse.length();
    }


}
