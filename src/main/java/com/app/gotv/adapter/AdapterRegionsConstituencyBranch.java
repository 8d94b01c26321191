/*
 * Lists the entries of a JSONArray as tappable text rows in a picker that several activities
 * share. The label comes from the "description" key when the host is AddCitizenActivity and from
 * "name" otherwise. Tapping a row passes the row position and the whole array to
 * setIdRegionsConstituencyBranch on whichever of four activity types hosts the list, and that
 * activity reads the chosen entry itself. A tap in any other host does nothing.
 */
package com.app.gotv.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.gotv.activity.AddCitizenActivity;
import com.app.gotv.activity.AddIncidentActivity;
import com.app.gotv.activity.AddRefferalActivity;
import com.app.gotv.activity.SignUpActivity;
import com.app.gotv.viewholder.RegionsConstituencyBranchAdapterViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterRegionsConstituencyBranch extends RecyclerView.Adapter<RegionsConstituencyBranchAdapterViewHolder> {

    private JSONArray jsonArray;
    private String language;

    //Context
    private Activity mActivity;

    public AdapterRegionsConstituencyBranch(Activity mActivity, JSONArray jsonArray) {

        this.mActivity = mActivity;
        this.jsonArray = jsonArray;

    }

    @NonNull
    @Override
    public RegionsConstituencyBranchAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RegionsConstituencyBranchAdapterViewHolder(LayoutInflater.from(parent.getContext()),
                parent, mActivity);
    }

    @Override
    public void onBindViewHolder(@NonNull RegionsConstituencyBranchAdapterViewHolder holder, int position) {

        // The position indexes the array directly, so rows stay in array order.
        JSONObject jsonObject = jsonArray.optJSONObject(position);

        if (mActivity instanceof AddCitizenActivity) {

            String nameData = jsonObject.optString("description");
            holder.tvdata.setText("" + nameData);

        } else {

            String nameData = jsonObject.optString("name");
            holder.tvdata.setText("" + nameData);

        }


        // The listener is set again on every bind, replacing the one a recycled holder carried for
        // its previous position.
        holder.tvdata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same check order applies on every tap. AddCitizenActivity uses the
                // "description" label but receives the same array and position as the other hosts.
                if (mActivity instanceof AddCitizenActivity) {
                    ((AddCitizenActivity)mActivity).setIdRegionsConstituencyBranch(position, jsonArray);
                } else if (mActivity instanceof AddRefferalActivity) {
                    ((AddRefferalActivity)mActivity).setIdRegionsConstituencyBranch(position, jsonArray);

                } else if (mActivity instanceof SignUpActivity) {
                    ((SignUpActivity)mActivity).setIdRegionsConstituencyBranch(position, jsonArray);

                } else if (mActivity instanceof AddIncidentActivity) {
                    ((AddIncidentActivity)mActivity).setIdRegionsConstituencyBranch(position, jsonArray);

                }
            }
        });

        // hide the divider below the last row only
        if (position == jsonArray.length() - 1) {
            // Both branches set visibility because holders are recycled. A holder hidden while
            // showing the last row would otherwise keep its divider hidden at other positions.
            holder.viewLine.setVisibility(View.GONE);
        } else {
            holder.viewLine.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public int getItemCount() {

        // One row per array element; an empty array shows no rows.
        return jsonArray.length();
    }
}
