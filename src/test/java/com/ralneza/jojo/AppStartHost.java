/*
 * Starts the two stub servers, opens the first screen, and then replays every activity that each
 * screen starts, in order, until none is left. The last screen reached is the one it reports. It
 * prints every visible non-empty text in that screen's view tree, depth first. It then renders the
 * decor view into an ARGB bitmap and saves it as a PNG. The fixed qualifiers give the window a
 * known size and density, so the picture's pixel size is the same on every run.
 */
package com.ralneza.jojo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneza.jojo.ui.fragment.AppStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Plays the host's part for the README's start command: opens AppStartActivity with the manifest's
 * JojoApplication, follows the splash to the main screen, prints what it shows and writes
 * target/main-screen.png. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartHost {

	@Test
	public void start() throws Exception {
		// The stubs must be up before the activity is built, because setup() runs the app's start,
		// and that start already makes its calls.
		com.ralneza.stub.server.CloudServer.start();
		com.ralneza.stub.server.Broker.start(); // MQTT system messages reach a signed-in app through it
		Activity screen = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		// Each getNextStartedActivity() call removes one intent from the application's queue. The
		// loop therefore follows splash, then next screen, until the chain ends, and screen keeps
		// the last one built.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			// The target class is taken from the intent's component name, and the intent is passed
			// on so the new screen sees the same extras.
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			// Idling the main looper for four seconds runs delayed posts, such as a splash timer,
			// which may start the next activity in the chain.
			ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getName());
		printTexts(root);
		// createBitmap rejects a width or height of zero, so this relies on setup() having laid
		// out the decor view.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/main-screen.png");
	}

	private static void printTexts(View view) {
		// Views that are INVISIBLE or GONE are skipped together with their whole subtree, so only
		// what a user could see is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields extend TextView, so they are printed too. Empty texts are left
		// out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
