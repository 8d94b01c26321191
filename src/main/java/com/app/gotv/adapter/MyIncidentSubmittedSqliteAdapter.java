/*
 * Shows incident records held as JSON strings in mList, using the same incident row as the other
 * incident lists but with the sync strip and date hidden. Binding parses each string and fills the
 * media, headline, description, category and location names. The category may arrive as one
 * object, or as an array whose entries may wrap the category under "category_id". A row tap opens
 * IncidentDetailActivity with the full JSON string under "json" rather than an id. Each position
 * is its own view type, so a holder never moves between rows.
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
import com.app.gotv.fragment.incidencetabs.MyIncidentSubmittedFragment;
import com.app.gotv.viewholder.IncidentAdapterViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyIncidentSubmittedSqliteAdapter extends RecyclerView.Adapter<IncidentAdapterViewHolder> {

    private Context context;
    /**
     * The row source: its size is the item count, and each entry must be a JSON object string.
     */
    private ArrayList<String> mList;
    private ArrayList<String> mIdList;
    private ArrayList<String> mIncIdList;
    private ArrayList<String> mSubmittedList;

    private MyIncidentSubmittedFragment fragment;

    public MyIncidentSubmittedSqliteAdapter(Context con, ArrayList<String> mIdList, ArrayList<String> mIncIdList, ArrayList<String> list,
                                            ArrayList<String> mSubmittedList, MyIncidentSubmittedFragment fragment) {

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
        // A per-position view type, so a holder is only ever rebound at its own position.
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

            // A parse failure, or a record lacking "media", throws into the outer catch and leaves
            // the rest of the row as it was last bound.
            JSONObject object1 = new JSONObject(mList.get(position));
            Log.e("Icncidencee", object1 + "");

            holder.llSync.setVisibility(View.GONE);

            JSONObject media = object1.optJSONObject("media");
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

            String headline = object1.optString("headline");
            String description = object1.optString("description");

            holder.tvDate.setVisibility(View.GONE);
            holder.tvHeadline.setText(headline);
            holder.tvDescription.setText(description);

            // "categories_id" is either a single object or an array of categories
            JSONObject object_c = object1.optJSONObject("categories_id");
            if (object_c != null) {
                String name_category = object_c.optString("name");
                String id_c = object_c.optString("_id");
                holder.tvCategory.setText("" + name_category);
            } else {

                // If "categories_id" is neither an object nor an array, array is null here and the
                // loop throws into the outer catch. Region, electoral area, constituency and
                // branch are then not set for the row.
                JSONArray array = object1.optJSONArray("categories_id");
                // Every element sets the text in turn, so the last one shows. For example, with
                // [{"category_id":{"name":"A"}},{"name":"B"}] the row displays "B". An empty array
                // leaves the category unchanged.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object_category = array.optJSONObject(i);
                    // An element either wraps the category under "category_id" or is the category
                    // itself.
                    if (object_category.has("category_id")) {
                        JSONObject object_category1 = object_category.optJSONObject("category_id");
                        String name = object_category1.optString("name");
                        String id2 = object_category1.optString("_id");

                        holder.tvCategory.setText("" + name);


                    } else {
                        String name = object_category.optString("name");
                        String id2 = object_category.optString("_id");

                        holder.tvCategory.setText("" + name);
                    }
                }


            }


            JSONObject data_Object = object1.optJSONObject("region");
            if (data_Object != null) {
                String name_Region = data_Object.optString("name");
                String id_Region = data_Object.optString("_id");

                holder.tvRegions.setText("" + name_Region);
            }

            JSONObject data_Object5 = object1.optJSONObject("electoral_area");
            if (data_Object5 != null) {
                String name_Region_electoral = data_Object5.optString("name");
                String id_Region_electoral = data_Object5.optString("_id");

                holder.tvElectorial.setText("" + name_Region_electoral);
            }

            JSONObject data_Object2 = object1.optJSONObject("constituency");
            if (data_Object2 != null) {
                String const_name = data_Object2.optString("name");
                String const_id = data_Object2.optString("_id");

                holder.tvConstituency.setText(const_name);
            }

            JSONObject data_Object3 = object1.optJSONObject("branch");
            if (data_Object3 != null) {
                String name3 = data_Object3.optString("name");
                String branch_id = data_Object3.optString("_id");

                holder.tvBranch.setText(name3);
            }


        } catch (Exception e) {

        }

        holder.llParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener is set outside the try, so even a row that failed to bind opens the
                // detail screen with its raw string. That string is sent under "json", not the
                // "incidentID" key that the server list sends.
                Intent i = new Intent(context, IncidentDetailActivity.class);
                i.putExtra("json", mList.get(position));
                context.startActivity(i);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

}
