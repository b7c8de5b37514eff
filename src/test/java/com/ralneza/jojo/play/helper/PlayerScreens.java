package com.ralneza.jojo.play.helper;

import android.app.Activity;
import android.content.Intent;

import com.ralneza.jojo.app.JojoApplication;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens a player test opened: they close after the test and the phone player stops and is the current one
 * again, so no screen of one test listens to the players in the next.
 */
public final class PlayerScreens extends ExternalResource {

	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	public <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	@Override
	protected void after() {
		for (ActivityController<?> screen : screens) {
			screen.destroy();
		}
		PlayLocalManagerImp.getInstance().stop();
		JojoApplication.getInstance().setCurrentPlayManager(PlayLocalManagerImp.getInstance());
	}
}
