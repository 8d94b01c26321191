/*
 * Caches every view of an adapter_home row: text fields for a person's details, status, sync,
 * delete and call containers, and call and SMS icons. The adapter that binds each position then
 * only sets text, images and listeners on these public fields. The lookups run once per holder,
 * and RecyclerView reuses the holder for other positions.
 */
package com.app.gotv.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.gotv.R;

public class HomeAdapterViewHolder extends RecyclerView.ViewHolder {

    public TextView tvFullName;
    public TextView tvGender;
    public TextView tvOccupation;
    public TextView tvPhone;
    public TextView tvVoterId;
    public TextView tvAddress;
    public TextView tvStatus;
    public TextView tvRegions;
    public TextView tvConstituency;
    public TextView tvBranch;
    public TextView tvHasRefferal;
    public TextView tvRefferedThrough;
    public ImageView ivImage;
    public View view;
    public LinearLayout llParent;
    public LinearLayout llStatus,llSynched,llSynch,llDelete,llCall;
    public ImageView ivCall,ivSms;

    private Context context;

    public HomeAdapterViewHolder(LayoutInflater inflater, ViewGroup parent, Context context) {
        // Inflating against parent without attaching gives the row correct layout params, and
        // RecyclerView attaches the row when it is shown.
        super(inflater.inflate(R.layout.adapter_home, parent, false));
        this.context = context;

        llParent = itemView.findViewById(R.id.ll_adapter_home_parent);
        tvFullName = itemView.findViewById(R.id.tv_home_name);
        tvGender = itemView.findViewById(R.id.tv_home_gender);
        tvOccupation = itemView.findViewById(R.id.tv_home_occupation);
        tvPhone = itemView.findViewById(R.id.tv_home_phone);
        tvVoterId = itemView.findViewById(R.id.tv_home_voter_id);
        tvAddress = itemView.findViewById(R.id.tv_home_address);
        tvStatus = itemView.findViewById(R.id.tv_home_status);

        tvRegions = itemView.findViewById(R.id.tv_home_regions);
        tvConstituency = itemView.findViewById(R.id.tv_home_constituency);
        tvBranch = itemView.findViewById(R.id.tv_home_branch);
        // Each id must exist in adapter_home, because findViewById returns null for an id that is
        // not in the inflated row, and a later setText on that field would then throw.
        tvHasRefferal = itemView.findViewById(R.id.tv_home__has_referral);
        tvRefferedThrough = itemView.findViewById(R.id.tv_home_reffered_through);
        ivImage=itemView.findViewById(R.id.iv_home_image);
        view=itemView.findViewById(R.id.view);
        llStatus=itemView.findViewById(R.id.llStatus);
        llSynched=itemView.findViewById(R.id.llSynched);
        // The field llSynch is bound to the view whose id is llSync, not to an id named llSynch.
        llSynch=itemView.findViewById(R.id.llSync);
        llDelete=itemView.findViewById(R.id.llDelete);
        llCall=itemView.findViewById(R.id.llCall);
        ivCall=itemView.findViewById(R.id.ivCall);
        ivSms=itemView.findViewById(R.id.ivSms);
    }
}
