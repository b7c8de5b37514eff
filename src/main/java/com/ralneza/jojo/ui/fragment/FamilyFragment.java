/*
 * Shows one of three family screens in the container v2_main_container, chosen from the user's
 * join state, and keeps that choice current. On each resume, getFamily draws a screen from the
 * cached info in FamilyHelper at once, asks the helper for fresh info, and redraws when the
 * request succeeds or fails. While the fragment is resumed, a receiver for four family-change
 * broadcasts repeats the same refresh. The chosen state is also kept in the static
 * FAMILYINFO_FLAG.
 */
package com.ralneza.jojo.ui.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneza.jojo.family.helper.FamilyHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.FamilyInfoResult;
import com.brinovel.JoJoStory.R;

public class FamilyFragment extends BaseFragment {

	public static final int NOFAMILY = 0X01;
	public static final int HASFAMILY_APPLY = 0X02;
	public static final int HASFAMILY = 0X03;
	public static final int FAMILY_FAIL = 0X05;
	public static final int FAMILY_ING = 0X06;

	/**
	 * Static and public, so the last computed state is shared by every instance and readable by
	 * other classes; this class writes it only in getFamilyInfo.
	 */
	public static int FAMILYINFO_FLAG = 1;

	private ProgressDialog dialog;
	private FamilyInfoResult familyinfo;
	private Fragment familyFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v2_normal_activity, container,
				false);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		getFamily();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralneza.jojotoy.family.applyhasbeenapproved");
		filter.addAction("com.ralneza.jojotoy.family.applyhasbeendenied");
		filter.addAction("com.ralneza.jojotoy.family.dissolved");
		filter.addAction("com.ralneza.jojotoy.family.kicked");
		// Registered here and unregistered in onPause, so broadcasts are handled only while the
		// fragment is resumed; the two calls must stay paired, because unregistering a receiver
		// that was never registered throws IllegalArgumentException.
		getActivity().registerReceiver(FamilyChangedBroadCastReceiver, filter, BaseActivity.BROADCAST_PERMISSION, null);
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(FamilyChangedBroadCastReceiver);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Maps a state flag to a new child fragment; any value other than HASFAMILY_APPLY or
	 * HASFAMILY, including FAMILY_FAIL and FAMILY_ING, gives the no-family screen.
	 */
	private Fragment familyFragment(int familyflag) {
		Fragment fragment = new FamilyNoFamilyFragment();
		switch (familyflag) {
		case NOFAMILY:// no_familys_menu
			fragment = new FamilyNoFamilyFragment();
			break;
		case HASFAMILY_APPLY:// waitting_menu
			fragment = new FamilyWaittingFragment();
			break;
		case HASFAMILY:// family_menu
			fragment = new FamilyListFragment();
			break;
		default:
			fragment = new FamilyNoFamilyFragment();
			break;
		}
		return fragment;
	}

	public void getFamily() {
		// Drawing from the cache first keeps the screen filled while the request runs; both
		// callbacks redraw, so a failed refresh still leaves a screen that matches the cached
		// info.
		getFamilyInfo();
		FamilyHelper.getInstance().familyInfo(
				new FamilyHelper.IBaseCallBack<FamilyInfoResult>() {
					@Override
					public void onSuccess(
							BaseResult<FamilyInfoResult> result) {
						getFamilyInfo();
					}

					@Override
					public void onFailure(int errorcode) {
						getFamilyInfo();
					}

				}, this);
	}

	private void getFamilyInfo() {
		familyinfo = FamilyHelper.getInstance().getFamilyInfo();
		// Example: null info gives NOFAMILY, hasJoinFamily 0 gives HASFAMILY_APPLY, 1 gives
		// HASFAMILY, and any other value, such as 2, falls back to NOFAMILY.
		if (familyinfo == null) {
			FAMILYINFO_FLAG = NOFAMILY;
		} else {
			if (familyinfo.getHasJoinFamily() == 0) {
				FAMILYINFO_FLAG = HASFAMILY_APPLY;
			} else if (familyinfo.getHasJoinFamily() == 1) {
				FAMILYINFO_FLAG = HASFAMILY;
			} else {
				FAMILYINFO_FLAG = NOFAMILY;
			}
		}
		familyFragment = familyFragment(FAMILYINFO_FLAG);

		// Only the HASFAMILY_APPLY screen is added under the tag "waiting", so it can later be
		// found by that tag; commitAllowingStateLoss lets the replace go through even when a
		// callback arrives after the activity has saved its state.
		if (FAMILYINFO_FLAG == HASFAMILY_APPLY) {
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.v2_main_container, familyFragment, "waiting")
					.commitAllowingStateLoss();
		} else {
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.v2_main_container, familyFragment)
					.commitAllowingStateLoss();
		}

	}

	private BroadcastReceiver FamilyChangedBroadCastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Each of the four actions triggers the same full refresh, so the state is read again
			// from the helper rather than taken from which action arrived.
			if (action.equals("com.ralneza.jojotoy.family.applyhasbeenapproved")) {
				getFamily();

			} else if (action.equals("com.ralneza.jojotoy.family.applyhasbeendenied")) {
				getFamily();

			} else if (action.equals("com.ralneza.jojotoy.family.dissolved")) {
				getFamily();

			} else if (action.equals("com.ralneza.jojotoy.family.kicked")) {
				getFamily();

			}
		}
	};

}
