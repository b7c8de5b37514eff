package com.ralneza.jojo.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.ralneza.jojo.ui.fragment.StoryJobs.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.LoginResult;
import com.ralneza.stub.server.AccountServer;
import com.ralneza.stub.server.CloudServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

/** What the account tests share: new accounts, signing in, waiting while Volley works, the screens' own steps. */
final class AccountScreens {

	static final String PASSWORD = "secret1";
	private static final Random RANDOM = new Random();

	private AccountScreens() {
	}

	/** A phone number no other test uses. */
	static String newPhone() {
		return "139" + String.format("%08d", RANDOM.nextInt(100_000_000));
	}

	static AccountServer.Account newAccount() {
		CloudServer.start();
		return AccountServer.addAccount(newPhone(), PASSWORD);
	}

	/** Signs in through the app's own call, as the login screen does. */
	static void signIn(AccountServer.Account a) {
		boolean[] done = new boolean[1];
		UserLoginHelper.getInstance().doLogin(a.login, PASSWORD, new UserLoginHelper.IUserLoginCallBack() {
			@Override
			public void onSuccess(BaseResult<LoginResult> result) {
				done[0] = true;
			}

			@Override
			public void onFaile(int errorcode, String message) {
				throw new AssertionError("login failed: " + errorcode);
			}
		}, null);
		waitFor(() -> done[0]);
	}

	/** Starts signed out, whatever an earlier test left: the app's own log-out. */
	static void signOut() {
		boolean[] done = new boolean[1];
		UserLoginHelper.getInstance().logout(true, new UserLoginHelper.IBaseCallBack<Object>() {
			@Override
			public void onSuccess(BaseResult<Object> result) {
				done[0] = true;
			}

			@Override
			public void onFailure(int errorCode) {
				done[0] = true;
			}
		}, null);
		waitFor(() -> done[0]);
		// A reply still on its way to the ended session is refused (401), and the app then logs in with the
		// account it just forgot, which fails and marks it logged out: both land here, not after the next sign-in.
		long settled = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > settled);
	}


	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the activity that the last click started, after checking its class. */
	static <T extends Activity> T open(Class<T> type) {
		Intent started = nextStarted();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** The main screen with its More tab showing (a first start turns two guide pages over first). */
	static MainToyControlActivity moreTab() {
		MainToyControlActivity main = Robolectric.buildActivity(MainToyControlActivity.class).setup().get();
		main.findViewById(R.id.view_tab_story).performClick();
		main.findViewById(R.id.view_tab_story).performClick();
		main.findViewById(R.id.view_tab_more).performClick();
		ShadowLooper.idleMainLooper();
		return main;
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
		ShadowLooper.idleMainLooper();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
		ShadowLooper.idleMainLooper();
	}

	static Fragment shown(Activity activity) {
		return ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.v2_main_container);
	}

	/** Types a code into the four boxes of a verify step. */
	static void typeCode(Activity activity, String code) {
		int[] boxes = { R.id.et_register_verify_1, R.id.et_register_verify_2, R.id.et_register_verify_3, R.id.et_register_verify_4 };
		for (int i = 0; i < boxes.length; i++)
			type(activity, boxes[i], code.substring(i, i + 1));
	}

	/** The device's picture store: one folder with one picture. */
	public static final class Pictures extends ContentProvider {
		static File picture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.ImageColumns.DATA });
			cursor.addRow(new Object[] { picture.getPath() });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The device holds one picture, in its Camera folder. */
	static void onePicture() throws IOException {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Camera");
		dir.mkdirs();
		Pictures.picture = new File(dir, "garden.png");
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		image.setRGB(5, 5, 0xff8800);
		ImageIO.write(image, "png", Pictures.picture);
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
	}

	/**
	 * On the avatar screen: opens the only folder, picks its picture, crops it and saves it; waits until the
	 * screen closes and returns what the cropper saved (the file the app uploads).
	 */
	static byte[] pickCropAndSave(UserAvatarActivity avatar) throws IOException {
		ListView folders = (ListView) avatar.findViewById(R.id.main_list);
		waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getCount() == 1);
		shadowOf(folders).performItemClick(0);
		ShadowLooper.idleMainLooper();
		GridView pictures = (GridView) shown(avatar).getView().findViewById(R.id.child_grid);
		pictures.performItemClick(pictures, 0, 0);
		ShadowLooper.idleMainLooper();
		View cropper = shown(avatar).getView();
		waitFor(() -> ((ImageView) cropper.findViewById(R.id.CropImageView)).getDrawable() != null);
		assertTrue(cropper.findViewById(R.id.right_button).performClick());
		ShadowLooper.idleMainLooper();
		assertTrue(shown(avatar).getView().findViewById(R.id.btn_save_avatar).performClick());
		waitFor(avatar::isFinishing);
		return Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "ralneza/jojotoy/avatar/test.png").toPath());
	}

	static byte[] fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	static boolean visible(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
