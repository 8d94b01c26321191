/*
 * Holds the views of one row built from the adapdetails layout, so a RecyclerView adapter can fill
 * in name, region, constituency, branch, status and image on each bind without looking the views
 * up again.
 */
package com.app.gotv.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.gotv.R;

public class DetailsViewHolder extends RecyclerView.ViewHolder {

    public TextView tv_detail_name;
    public TextView tv_detail_regions;
    public TextView tv_detail_constituency;
    public TextView tv_detail_branch;
    public TextView tv_detail_status;
    public ImageView ivImage;

    private Context context;

    public DetailsViewHolder(LayoutInflater inflater, ViewGroup parent, Context context){
        // Passing parent with attachToRoot false gives the row the parent's layout params, while
        // RecyclerView still does the attaching itself.
        super(inflater.inflate(R.layout.adapdetails, parent, false));
        this.context = context;
        ivImage=itemView.findViewById(R.id.iv_detail_image);
        tv_detail_name = itemView.findViewById(R.id.tv_detail_name);
        tv_detail_regions=itemView.findViewById(R.id.tv_detail_regions);
        tv_detail_constituency=itemView.findViewById(R.id.tv_detail_constituency);
        tv_detail_branch=itemView.findViewById(R.id.tv_detail_branch);
        tv_detail_status=itemView.findViewById(R.id.tv_detail_status);
    }
}
