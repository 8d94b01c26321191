/*
 * Builds the incidents screen: it inflates the layout, fills the view pager with two child pages
 * for submitted and pending incidents, and attaches the tab strip to that pager. It then shows the
 * worker's stored name and picture in the toolbar. Both are read from AppSession once per created
 * view, so later session changes show only when the view is built again.
 */
package com.app.gotv.fragment.incidencetabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.app.gotv.R;
import com.app.gotv.fragment.citizentabfragment.CitizenMainTabFragment;
import com.app.gotv.sessionManagement.AppSession;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * My Incident tab: the submitted and the pending incidents, each in its own page.
 */
public class IncidenceTabFragment extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView tvToolbar = null;
    private CircleImageView circleImageView = null;
    private AppSession appSession = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.incidenceactivity, container, false);
        appSession = AppSession.getInstance(getActivity());

        viewPager = view.findViewById(R.id.viewpager);
        // The adapter is set before the tab strip is attached, so the tabs are built from the two
        // pages straight away.
        setupViewPager(viewPager);
        tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        tvToolbar = view.findViewById(R.id.tv_toolbar);
        circleImageView = view.findViewById(R.id.iv_profile);
        // With no name stored, the session gives an empty string, so the toolbar stays blank.
        tvToolbar.setText(appSession.getMyName() + "");
        setUserImage(appSession.getUserImage());
        return view;
    }

    private void setUserImage(String profile) {
        // Any exception while starting the Glide load is dropped and the view is left as it was.
        // While the load runs, the app icon is shown, and DiskCacheStrategy.ALL keeps both the
        // fetched image and its resized copy on disk.
        try {
            Glide.with(getActivity()).load(profile)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.appicon).into(circleImageView);
        } catch (Exception e) {

        }
    }

    // The pages are children of this fragment, so they go when the tab is replaced
    private void setupViewPager(ViewPager viewPager) {
        CitizenMainTabFragment.ViewPagerAdapter adapter = new CitizenMainTabFragment.ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new MyIncidentSubmittedFragment(), "Submitted");
        adapter.addFragment(new MyIncidentPendingragment(), "Pending");
        viewPager.setAdapter(adapter);
    }
}
