/*
 * Holds one row of adapter_data_regions_constituency_branch: a text view for a single region,
 * constituency or branch value, and a divider line view. Both are public, so an adapter can set
 * the text and the divider for each position.
 */
package com.app.gotv.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.gotv.R;

public class RegionsConstituencyBranchAdapterViewHolder extends RecyclerView.ViewHolder {

    public TextView tvdata;
    public View viewLine;

    private Context context;

    public RegionsConstituencyBranchAdapterViewHolder(LayoutInflater inflater, ViewGroup parent, Context context) {
        super(inflater.inflate(R.layout.adapter_data_regions_constituency_branch, parent, false));
        this.context = context;

        tvdata = itemView.findViewById(R.id.tv_data);
        viewLine = itemView.findViewById(R.id.view_line);
    }
}
