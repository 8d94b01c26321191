/*
 * Holds the views of activity_detail, each found once by id in the constructor and kept in final
 * public fields for DetailActivity. The layout has no variables or observed fields. The
 * constructor therefore passes 0 as the count of observed fields, and the ViewDataBinding
 * overrides accept no variables, run no bindings and report no pending work.
 */
package com.app.gotv.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.app.gotv.R;

/**
 * Class : ActivityDetailBinding
 * Binding of layout activity_detail (a plain layout, no binding variables): the views
 * DetailActivity reads through its binding, found by id in the root view.
 */
public class ActivityDetailBinding extends ViewDataBinding {

    public final LinearLayout llDetailParent;
    public final LinearLayout llDetails;
    public final ImageView btnAddRefferal;
    public final RecyclerView rv;
    public final TextView tvDetailName;
    public final TextView tvDetailRegions;
    public final TextView tvDetailConstituency;
    public final TextView tvDetailBranch;
    public final TextView tvDetailStatus;

    public ActivityDetailBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Each lookup happens once. An id missing from the inflated layout leaves its field null.
        llDetailParent = root.findViewById(R.id.ll_detail_parent);
        llDetails = root.findViewById(R.id.ll_details);
        btnAddRefferal = root.findViewById(R.id.btn_add_refferal);
        rv = root.findViewById(R.id.rv);
        tvDetailName = root.findViewById(R.id.tv_detail_name);
        tvDetailRegions = root.findViewById(R.id.tv_detail_regions);
        tvDetailConstituency = root.findViewById(R.id.tv_detail_constituency);
        tvDetailBranch = root.findViewById(R.id.tv_detail_branch);
        tvDetailStatus = root.findViewById(R.id.tv_detail_status);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields exist, so no change is ever handled.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returning false tells the caller that no variable of that id exists in this layout.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
