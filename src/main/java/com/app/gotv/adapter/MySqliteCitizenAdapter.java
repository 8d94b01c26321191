/*
 * Lists citizen records held as JSON strings in mList and lets each one be synced or deleted
 * through the owning MyCitizenPendingragment. Binding hides the status strip and shows the sync
 * strip. It then parses the string at the position and fills the same citizen fields as the server
 * citizen list. Sync and delete taps read mList and mIdList at the bound position, so those two
 * lists must stay index-aligned.
 */
package com.app.gotv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.gotv.R;
import com.app.gotv.fragment.citizentabfragment.MyCitizenPendingragment;
import com.app.gotv.utils.AppUtil;
import com.app.gotv.viewholder.HomeAdapterViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import org.json.JSONObject;

public class MySqliteCitizenAdapter extends RecyclerView.Adapter<HomeAdapterViewHolder> {

    private Context context;
    /**
     * One JSON object string per row; its size is the item count.
     */
    private ArrayList<String> mList;
    /**
     * Local ids, index-aligned with mList; sync and delete both read the entry at the same
     * position.
     */
    private ArrayList<String> mIdList;
    private ArrayList<String> mIncIdList;
    private ArrayList<String> mSubmittedList;

    private MyCitizenPendingragment fragment;

    public MySqliteCitizenAdapter(Context con, ArrayList<String> mIdList, ArrayList<String> mIncIdList, ArrayList<String> list,
                                  ArrayList<String> mSubmittedList, MyCitizenPendingragment fragment) {

        this.context = con;
        this.mIdList = mIdList;
        this.mIncIdList = mIncIdList;


        this.mList = list;
        this.mSubmittedList = mSubmittedList;
        this.fragment = fragment;

    }

    /**
     * Without a view type override, holders are recycled across positions. Region, constituency
     * and branch are set when present and emptied otherwise.
     */
    @NonNull
    @Override
    public HomeAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HomeAdapterViewHolder(LayoutInflater.from(parent.getContext()), parent, context);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeAdapterViewHolder holder, int position) {

        try {

            // The strips are set before parsing, so even a row whose string fails to parse keeps
            // the sync layout.
            holder.llStatus.setVisibility(View.GONE);
            holder.llSynch.setVisibility(View.VISIBLE);

            final JSONObject record = new JSONObject(mList.get(position));

            String image = record.optString("image");
            String name = record.optString("name");
            String gender = record.optString("gender");
            String DOB = record.optString("DOB");
            String occupation = record.optString("occupation");
            String contact = record.optString("contact");
            String voter_id = record.optString("voter_id");
            String address = record.optString("address");

            holder.tvFullName.setText("" + name);
            // The same "G" prefix as the server list, so gender "F" shows as "GF".
            holder.tvGender.setText("G" + gender);
            holder.tvOccupation.setText("" + occupation);
            holder.tvPhone.setText("" + contact);
            holder.tvVoterId.setText("" + voter_id);
            holder.tvAddress.setText("" + address);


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

            // As in the server citizen list, the branch is read from "branchName".
            JSONObject data_Object1 = record.optJSONObject("branchName");
            if (data_Object1 != null) {
                String name3 = data_Object1.optString("name");
                String branch_id = data_Object1.optString("_id");

                holder.tvBranch.setText("" + name3);

            } else {
                holder.tvBranch.setText("");
            }
            try {
                Glide.with(context).load(image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.appicon)
                        .error(R.drawable.appicon)
                        .into(holder.ivImage);
            } catch (Exception e) {
            }

            // Listeners are attached only after parsing and binding succeed. A record that fails
            // gets none, so no tap acts on the row that the holder showed before.
            holder.llSynch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Unlike the incident sync button, this one is not disabled on tap, so each
                    // repeated tap calls submitData again.
                    if (AppUtil.isNetworkAvailable(context)) {

                        // The record string, its local id, the list and the bound position are
                        // passed to the fragment, all read at tap time.
                        fragment.submitData(mList.get(position), mIdList.get(position), mList, position);

                    } else {

                        Toast.makeText(context, "No  Internet", Toast.LENGTH_SHORT).show();

                    }


                }
            });

            holder.llDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Delete is routed through the fragment's showDelete with the local id.
                    fragment.showDelete(mIdList.get(position));

                }
            });
        } catch (Exception e) {
            holder.llSynch.setOnClickListener(null);
            holder.llDelete.setOnClickListener(null);
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
