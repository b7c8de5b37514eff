/*
 * Entry screen that shows the start layout, fetches the JojoConfig instance, then immediately
 * opens AppLanucherImageActivity and finishes itself, so it never stays on the back stack.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.ralneza.jojo.app.JojoConfig;
import com.brinovel.JoJoStory.R;

public class AppStartActivity extends BaseActivity{
	
	private JojoConfig jConfig;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
		jConfig = JojoConfig.getInstance();
		Intent intent = new Intent(this,AppLanucherImageActivity.class);
		startActivity(intent);
		finish();
	}
}
