/*
 * Lists incident records held as JSON strings in mList, alongside index-aligned id lists, and lets
 * each one be synced or deleted through the owning MyIncidentPendingragment. Binding parses the
 * string at the position and fills the media, headline, description, category and location names.
 * The sync strip is shown and the date is hidden. A sync tap, when the network is up, hands the
 * JSON, its local id, the list and the position to the fragment's submitData, and a delete tap
 * passes the local id to showDelete. As in the server incident list, each position is its own view
 * type.
 */
package com.app.gotv.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.gotv.R;
import com.app.gotv.fragment.incidencetabs.MyIncidentPendingragment;
import com.app.gotv.utils.AppUtil;
import com.app.gotv.viewholder.IncidentAdapterViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyIncidentSqliteAdapter extends RecyclerView.Adapter<IncidentAdapterViewHolder> {

    private Context context;
    /**
     * One JSON string per row. Its size sets the item count, and mIdList must hold the matching
     * local id at the same index.
     */
    private ArrayList<String> mList;
    private ArrayList<String> mIdList;
    private ArrayList<String> mIncIdList;
    private ArrayList<String> mSubmittedList;

    /**
     * The owning screen that performs submit and delete; this adapter only forwards row actions to
     * it.
     */
    private MyIncidentPendingragment fragment;

    public MyIncidentSqliteAdapter(Context con, ArrayList<String> mIdList, ArrayList<String> mIncIdList, ArrayList<String> list,
                                   ArrayList<String> mSubmittedList, MyIncidentPendingragment fragment) {

        this.context = con;
        this.mIdList = mIdList;
        this.mIncIdList = mIncIdList;


        this.mList = list;
        this.mSubmittedList = mSubmittedList;
        this.fragment = fragment;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @NonNull
    @Override
    public IncidentAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new IncidentAdapterViewHolder(LayoutInflater.from(parent.getContext()), parent, context);
    }

    @Override
    public void onBindViewHolder(@NonNull IncidentAdapterViewHolder holder, int position) {

        try {

            // The whole bind runs in one try. A string that fails to parse, or a record without
            // "media", stops binding at that point and leaves the remaining views as the holder
            // last had them.
            JSONObject object = new JSONObject(mList.get(position));
            holder.llSync.setVisibility(View.VISIBLE);
            JSONObject media = object.optJSONObject("media");
            Log.e("Media", media + "");
            String image = media.optString("image");
            if (media.has("video")) {
                holder.frame_play.setVisibility(View.VISIBLE);
            } else {
                holder.frame_play.setVisibility(View.GONE);
            }
            try {
                Glide.with(context).load(image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.appicon)
                        .error(R.drawable.appicon)
                        .into(holder.ivImage);
            } catch (Exception e) {
            }

            String headline = object.optString("headline");
            String description = object.optString("description");

            holder.tvDate.setVisibility(View.GONE);
            holder.tvHeadline.setText(headline);
            holder.tvDescription.setText(description);
            // Here the category comes from a single "category" object, while the server incident
            // list reads a "categories_id" array.
            JSONObject object_c = object.optJSONObject("category");
            if (object_c != null) {
                String name_category = object_c.optString("name");
                String id_c = object_c.optString("_id");
                holder.tvCategory.setText("" + name_category);
            }

            JSONObject data_Object = object.optJSONObject("region");
            if (data_Object != null) {
                String name_Region = data_Object.optString("name");
                String id_Region = data_Object.optString("_id");

                holder.tvRegions.setText("" + name_Region);
            }

            JSONObject data_Object5 = object.optJSONObject("electoral_area");
            if (data_Object5 != null) {
                String name_Region_electoral = data_Object5.optString("name");
                String id_Region_electoral = data_Object5.optString("_id");

                holder.tvElectorial.setText("" + name_Region_electoral);
            }

            JSONObject data_Object2 = object.optJSONObject("constituency");
            if (data_Object2 != null) {
                String const_name = data_Object2.optString("name");
                String const_id = data_Object2.optString("_id");

                holder.tvConstituency.setText(const_name);
            }

            JSONObject data_Object3 = object.optJSONObject("branch");
            if (data_Object3 != null) {
                String name3 = data_Object3.optString("name");
                String branch_id = data_Object3.optString("_id");

                holder.tvBranch.setText(name3);
            }
        } catch (Exception e) {

        }


        // This read sits outside the try, so mIdList must have an entry for every position that
        // mList has.
        Log.e("MIdwwww", mIdList.get(position) + "");

        // The row body gets a listener that does nothing, which replaces any earlier one.
        holder.llParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        holder.llSynched.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppUtil.isNetworkAvailable(context)) {

                    // The button is disabled before submitting, so further taps on this row do
                    // nothing. Nothing in this adapter enables it again.
                    holder.llSynched.setEnabled(false);
                    // All four arguments are read at tap time using the position captured at bind:
                    // the record's JSON string, its local id, the whole list and the position.
                    fragment.submitData(mList.get(position), mIdList.get(position), mList, position);

                } else {

                    Toast.makeText(context, "No  Internet", Toast.LENGTH_SHORT).show();

                }

            }
        });

        holder.llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletion needs only the local id at this position.
                fragment.showDelete(mIdList.get(position));

            }
        });


    }

    @Override
    public int getItemCount() {

        return mList.size();
    }


}
