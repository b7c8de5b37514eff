/*
 * Hosts FamilyChatFragment inside the v2_main_container of a generic layout.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;

import com.brinovel.JoJoStory.R;

public class FamilyChatMainActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_normal_activity);
        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.v2_main_container, new FamilyChatFragment()).commit();
        }
    }
}
