/*
 * Caches the views of an adapter_home2 row, a shorter voter entry with name, sex, age, polling
 * station, voter id and status, so an adapter can set these public fields on bind without repeated
 * lookups.
 */
package com.app.gotv.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.gotv.R;

public class HomeAdapterViewHolder2 extends RecyclerView.ViewHolder {

    public TextView tvFullName;
    public TextView tvSex;
    public TextView tvAge;
    public TextView tvPollingStation;
    public TextView tvVoterId;
    public TextView tvStatus;

    public LinearLayout llParent;


    private Context context;

    public HomeAdapterViewHolder2(LayoutInflater inflater, ViewGroup parent, Context context) {
        super(inflater.inflate(R.layout.adapter_home2, parent, false));
        this.context = context;

        // Reuses the ll_adapter_home_parent, tv_home_name, tv_home_voter_id and tv_home_status ids
        // from adapter_home, but each lookup searches only this adapter_home2 row.
        llParent = itemView.findViewById(R.id.ll_adapter_home_parent);
        tvFullName = itemView.findViewById(R.id.tv_home_name);
        tvSex = itemView.findViewById(R.id.tv_home_sex);
        tvVoterId = itemView.findViewById(R.id.tv_home_voter_id);
        tvStatus = itemView.findViewById(R.id.tv_home_status);
        tvAge = itemView.findViewById(R.id.tv_home_age);
        tvPollingStation = itemView.findViewById(R.id.tv_home_polling_station);


    }
}
