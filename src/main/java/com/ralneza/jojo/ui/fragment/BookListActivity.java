/*
 * Shows the empty base layout and adds a BookListFragment to its container on first creation only;
 * after recreation the fragment manager restores the existing fragment.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;

import com.brinovel.JoJoStory.R;

public class BookListActivity extends BaseActivity{
	
	 protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_base_empty);
	        if (savedInstanceState == null) {
	            getSupportFragmentManager().beginTransaction()
	                    .add(R.id.container, new BookListFragment(),null)
	                    .commit();
	        }
	    }
}
