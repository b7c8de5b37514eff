/*
 * Hosts the toy tab: it inflates a container layout, puts a ToyListFragment into it, and times how
 * long the tab is on screen with the analytics event "Toys_Staytime". Timing begins on resume or
 * when the fragment is shown, and ends on pause or when it is hidden.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

public class ToyFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_toy_base_fragment, container, false);
        initView(view);
        // A ToyListFragment is added into main_toy_container unless one is there already, as after
        // the activity is recreated.
        if (getFragmentManager().findFragmentById(R.id.main_toy_container) == null) {
            ToyListFragment mFragment = new ToyListFragment();
            getFragmentManager().beginTransaction().add(R.id.main_toy_container, mFragment, null).commit();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView(View view) {
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Switching tabs with show and hide does not pause or resume a fragment, so the timed
        // event is also started and ended here.
        if (hidden) {
            MobclickAgent.onEventEnd(this.getActivity(), "Toys_Staytime");
        } else {
            MobclickAgent.onEventBegin(this.getActivity(), "Toys_Staytime");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the timed event when the screen comes back, which onHiddenChanged does not
        // report.
        MobclickAgent.onEventBegin(this.getActivity(), "Toys_Staytime");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the timed event when the activity leaves the foreground while this tab is showing.
        MobclickAgent.onEventEnd(this.getActivity(), "Toys_Staytime");

    }

}
