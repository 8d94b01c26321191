/*
 * Shows a list of records in a RecyclerView, each given as JSON object text in one list with a
 * status string at the same index in a second list. onCreateViewHolder builds a DetailsViewHolder
 * tied to the activity. onBindViewHolder parses the entry at the bound position, loads its image
 * with Glide, and fills the name, branch, constituency, region and status texts. The status list
 * must be at least as long as the record list; a shorter one ends the bind before any view is set.
 */
package com.app.gotv.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.gotv.R;
import com.app.gotv.activity.DetailActivity;
import com.app.gotv.viewholder.DetailsViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import org.json.JSONObject;

public class AdapterDetails extends RecyclerView.Adapter<DetailsViewHolder> {

    /**
     * context and  activity data
     */
    private DetailActivity context;
    /**
     * One JSON object text per row. Its size sets the row count.
     */
    private ArrayList<String> mList;
    /**
     * Parallel to mList by index. "FALSE" in any letter case marks a row Pending; every other
     * value marks it Submitted.
     */
    private ArrayList<String> mStatusList;


    public AdapterDetails(DetailActivity context, ArrayList<String> mList, ArrayList<String> mStatusList) {

        this.context = context;
        this.mList = mList;
        this.mStatusList = mStatusList;
    }


    @NonNull
    @Override
    public DetailsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new DetailsViewHolder(LayoutInflater.from(viewGroup.getContext()),
                viewGroup, context);
    }


    @Override
    public void onBindViewHolder(@NonNull DetailsViewHolder viewHolder, int position) {

        try {
            // Each entry is parsed again on every bind. A malformed string ends the bind early
            // through the outer catch and leaves the remaining views unchanged. A missing
            // branchName, constituency or region object shows an empty text.
            JSONObject jsonObject = new JSONObject(mList.get(position));
            Log.e("Status", mStatusList.get(position));

            String stringImage = jsonObject.optString("image");

            try {
                // A missing "image" key gives an empty string from optString. The app icon shows
                // while loading and when the load fails.
                Glide.with(context).load(stringImage)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.appicon)
                        .error(R.drawable.appicon)
                        .into(viewHolder.ivImage);
            } catch (Exception e) {

            }
            viewHolder.tv_detail_name.setText(jsonObject.optString("name"));

            JSONObject jsonObject_branch = jsonObject.optJSONObject("branchName");
            viewHolder.tv_detail_branch.setText(jsonObject_branch == null ? "" : jsonObject_branch.optString("name"));

            JSONObject jsonObject_constituency = jsonObject.optJSONObject("constituency");
            viewHolder.tv_detail_constituency.setText(jsonObject_constituency == null ? "" : jsonObject_constituency.optString("name"));


            JSONObject jsonObject_regions = jsonObject.optJSONObject("region");
            viewHolder.tv_detail_regions.setText(jsonObject_regions == null ? "" : jsonObject_regions.optString("name"));

            // For example, "false" or "False" shows Pending, while "true" or an empty string shows
            // Submitted.
            if (mStatusList.get(position).equalsIgnoreCase("FALSE")) {
                viewHolder.tv_detail_status.setText("Pending");
            } else {
                viewHolder.tv_detail_status.setText("Submitted");
            }

        } catch (Exception e) {

        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public int getItemViewType(int position){
        // Returning the position gives each row its own view type. RecyclerView pools holders by
        // type, so a holder is never reused for a different position.
        return position;
    }
}
