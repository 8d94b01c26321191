/*
 * Shows citizen records from parallel string lists as rows in a RecyclerView, each row reusing a
 * HomeAdapterViewHolder. Each bind parses the JSON text at the row's position in mList and fills
 * the name, contact, voter id, address, region, constituency, branch and photo views. It also
 * turns the matching status string into a label. Tapping the row opens DetailActivity with the
 * citizen's JSON, status and user id. The call and SMS icons pass the contact number to the owning
 * MyCitizenFragment. mList alone sets the row count, so every other list read by position must be
 * at least as long.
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
import com.app.gotv.constant.KeyConstant;
import com.app.gotv.fragment.citizentabfragment.MyCitizenFragment;
import com.app.gotv.viewholder.HomeAdapterViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import org.json.JSONObject;

public class MySqliteCitizenSubmmittedAdapter extends RecyclerView.Adapter<HomeAdapterViewHolder> {

    private Context context;
    /**
     * mStatusList and mUserIdList are read at the same position as mList, so each must hold at
     * least getItemCount() entries. Otherwise binding or a row tap throws
     * IndexOutOfBoundsException.
     */
    private ArrayList<String> mIdList, mStatusList, mSubmittedList, mUserIdList;
    /**
     * Each entry is one citizen serialized as JSON text, parsed again on every bind.
     */
    private ArrayList<String> mList;
    private MyCitizenFragment fragment;

    /**
     * The caller's lists are stored directly rather than copied, so later changes to them show up
     * on the next bind.
     */
    public MySqliteCitizenSubmmittedAdapter(Context context, ArrayList<String> getId, ArrayList<String> getUserId,
                                            ArrayList<String> getUserList, ArrayList<String> getSubmitOrNot,
                                            MyCitizenFragment myCitizenFragment, ArrayList<String> getStatus) {
        this.context = context;
        mIdList = getId;
        mUserIdList = getUserId;
        mList = getUserList;
        mSubmittedList = getSubmitOrNot;
        fragment = myCitizenFragment;
        mStatusList = getStatus;

    }

    @NonNull
    @Override
    public HomeAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HomeAdapterViewHolder(LayoutInflater.from(parent.getContext()), parent, context);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeAdapterViewHolder holder, final int position) {
        try {
            // Holders are recycled, so the visibility of the status, sync and call sections is
            // reset on every bind instead of being left from an earlier row.
            holder.llStatus.setVisibility(View.VISIBLE);
            holder.llSynch.setVisibility(View.GONE);
            holder.llCall.setVisibility(View.VISIBLE);
            // A malformed entry throws JSONException here and jumps to the outer catch, which
            // leaves the row partly filled.
            final JSONObject citizen = new JSONObject(mList.get(position));
            // optString returns an empty string for a missing key, so absent fields show as blank
            // text rather than failing.
            String img = citizen.optString(KeyConstant.KEY_IMAGE);
            final String familyname = citizen.optString(KeyConstant.KEY_NAME);
            final String gender = citizen.optString(KeyConstant.KEY_GENDER);
            final String age = citizen.optString(KeyConstant.KEY_DOB);
            final String occupation = citizen.optString(KeyConstant.KEY_OCCUPATION);
            final String number = citizen.optString(KeyConstant.KEY_CONTACT);
            final String voter_id = citizen.optString(KeyConstant.KEY_VOTER_ID);
            final String address = citizen.optString(KeyConstant.KEY_ADDRESS);

            // Cleared first so a recycled row never keeps another citizen's branch when this
            // record has no branch-name object. The KEY_BRANCH lookup further down may still
            // overwrite it.
            holder.tvBranch.setText("");
            JSONObject branch_name = citizen.optJSONObject(KeyConstant.KEY_BRANCH_NAME);
            if (branch_name != null) {
                String branch_names = branch_name.optString(KeyConstant.KEY_NAME);

                holder.tvBranch.setText(branch_names);
            }
            holder.tvFullName.setText("" + familyname);
            holder.tvGender.setText("G" + gender);
            holder.tvOccupation.setText("" + occupation);
            holder.tvPhone.setText("" + number);
            holder.tvVoterId.setText("" + voter_id);
            holder.tvAddress.setText("" + address);

            // "1" shows Stand By and "2" shows Voted, matching STAND_BY and VOTED in UrlConstant.
            // Any other value, including an empty string, shows nothing. For example, a status of
            // "2" displays Voted.
            if (mStatusList.get(position).equalsIgnoreCase("1")) {
                holder.tvStatus.setText("Stand By");
            } else if (mStatusList.get(position).equalsIgnoreCase("2")) {
                holder.tvStatus.setText("Voted");
            } else {
                holder.tvStatus.setText("");
            }

            JSONObject citizenRegion = citizen.optJSONObject(KeyConstant.KEY_REGION);
            if (citizenRegion != null) {
                String citizenRegionName = citizenRegion.optString(KeyConstant.KEY_NAME);
                String citizenRegionID = citizenRegion.optString(KeyConstant.KEY_ID);
                holder.tvRegions.setText("" + citizenRegionName);
            } else {
                holder.tvRegions.setText("");
            }

            JSONObject citizenConstituency = citizen.optJSONObject(KeyConstant.KEY_CONSTITUENCY);
            if (citizenConstituency != null) {
                String citizenConstituencyName = citizenConstituency.optString(KeyConstant.KEY_NAME);
                String citizenConstituencyID = citizenConstituency.optString(KeyConstant.KEY_ID);
                holder.tvConstituency.setText("" + citizenConstituencyName);
            } else {
                holder.tvConstituency.setText("");
            }

            // This runs after the branch-name lookup, so when a record has both objects the
            // KEY_BRANCH name is the one displayed.
            JSONObject citizenBranch = citizen.optJSONObject(KeyConstant.KEY_BRANCH);
            if (citizenBranch != null) {
                String citizenBranchName = citizenBranch.optString(KeyConstant.KEY_NAME);
                String citizenBranchID = citizenBranch.optString(KeyConstant.KEY_ID);
                holder.tvBranch.setText("" + citizenBranchName);
            }

            // A failed or empty image load falls back to the app icon. Any exception from Glide is
            // swallowed so the rest of the binding still runs.
            try {
                Glide.with(context)
                        .load(img)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.appicon)
                        .error(R.drawable.appicon)
                        .into(holder.ivImage);
            } catch (Exception e) {
            }

            // The listener captures the position and lists at bind time. Both the "id" and
            // "userId" extras carry the same mUserIdList entry.
            holder.llParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetailActivity.class);
                    intent.putExtra("voterid", voter_id);
                    intent.putExtra("id", mUserIdList.get(position));
                    intent.putExtra("citizenData", citizen.toString());
                    intent.putExtra("status", mStatusList.get(position));
                    intent.putExtra("userId", mUserIdList.get(position));
                    context.startActivity(intent);
                }
            });


            holder.ivCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number is read again from the parsed JSON when tapped, and the fragment
                    // handles the actual dialing.
                    fragment.callPhone(citizen.optString(KeyConstant.KEY_CONTACT));
                }
            });

            holder.ivSms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.doSms(citizen.optString(KeyConstant.KEY_CONTACT));
                }
            });

        } catch (Exception ex) {
            // On any failure the click listeners are removed so a recycled holder cannot act on
            // the previous citizen's data. Texts set before the failure stay as they are.
            holder.llParent.setOnClickListener(null);
            holder.ivCall.setOnClickListener(null);
            holder.ivSms.setOnClickListener(null);
            Log.e("Ex", ex.toString());
        }
    }

    @Override
    public int getItemCount() {
        // Only mList decides the count, so shorter parallel lists cause failures inside the bind
        // rather than here.
        return mList.size();
    }
}
