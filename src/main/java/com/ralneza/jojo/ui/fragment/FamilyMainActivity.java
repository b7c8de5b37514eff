package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;

import com.brinovel.JoJoStory.R;

/**
 * Family circle entry (MainMoreFragment "家庭圈"). Hosts FamilyFragment, which picks the screen
 * for the stored family state (none / waiting / joined) and reloads it on family broadcasts.
 */
public class FamilyMainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_main);
		// FamilyFragment's own view is the v2_main_container that it and all family screens
		// replace into, so it must sit in a container with another id: otherwise its first
		// replace would remove FamilyFragment itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.family_main_container, new FamilyFragment()).commit();
		}
	}
}
