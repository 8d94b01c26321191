/*
 * Caches the views of an adapter_incident row: headline, description, category, date, region,
 * constituency, branch and electoral labels, an image, a play frame, and containers for sync
 * state, sync and delete. An adapter fills these public fields on each bind. The lookups run once,
 * when the holder is created, and are reused as RecyclerView recycles the row.
 */
package com.app.gotv.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.gotv.R;

public class IncidentAdapterViewHolder extends RecyclerView.ViewHolder {

    public TextView tvHeadline;
    public TextView tvDescription;
    public TextView tvRegions;
    public TextView tvConstituency;
    public TextView tvBranch;
    public TextView tvElectorial;
    public TextView tvCategory;
    public TextView tvDate;
    public ImageView ivImage;
    public LinearLayout llParent,llSynched,llSync,llDelete;

    public FrameLayout frameLayout,frame_play;

    private Context context;

    public IncidentAdapterViewHolder(LayoutInflater inflater, ViewGroup parent, Context context) {
        super(inflater.inflate(R.layout.adapter_incident, parent, false));
        this.context = context;

        llParent = itemView.findViewById(R.id.ll_adapter_home_parent);
        tvHeadline = itemView.findViewById(R.id.tv_incident_headline);
        tvDescription = itemView.findViewById(R.id.tv_incident_description);
        tvRegions = itemView.findViewById(R.id.tv_home_regions);
        tvConstituency = itemView.findViewById(R.id.tv_home_constituency);
        tvBranch = itemView.findViewById(R.id.tv_home_branch);
        tvElectorial = itemView.findViewById(R.id.tv_home_electorial);
        ivImage=itemView.findViewById(R.id.iv_incident_image);
        // frameLayout and frame_play are both looked up from R.id.frame_play, so both fields point
        // at the same FrameLayout, and a change through either one affects that single view.
        frameLayout=itemView.findViewById(R.id.frame_play);
        tvCategory=itemView.findViewById(R.id.tv_incident_category);
        tvDate=itemView.findViewById(R.id.tv_home_Date);

        llSynched=itemView.findViewById(R.id.llSynched);
        llSync=itemView.findViewById(R.id.llSync);
        llDelete=itemView.findViewById(R.id.llDelete);
        frame_play=itemView.findViewById(R.id.frame_play);
    }
}
