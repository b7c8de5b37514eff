package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;

import com.brinovel.JoJoStory.R;

/**
 * Login / register screen. Only hosts UserLoginRegisterFragment in v2_main_container; the
 * register and reset-password steps replace it there, and a successful login finishes this
 * activity from inside the fragments. No extras, no result.
 */
public class UserLoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_normal_activity);
		// After a re-creation the fragment manager restores the fragments itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.v2_main_container, new UserLoginRegisterFragment()).commit();
		}
	}
}
