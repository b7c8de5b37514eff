package com.ralneza.jojo.ui.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.ui.fragment.StartMode;
import com.ralneza.jojo.resource.helper.V3FMHelperTest;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.ui.adapter.DialogItem;
import com.ralneza.stub.server.AccountServer;
import com.ralneza.stub.server.CloudServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;
import java.util.function.BooleanSupplier;

/** What the story-job tests share: a new user signed in through the app, waiting on the main looper, and taps. */
final class StoryJobs {

	private StoryJobs() {
	}

	/** A new account, signed in through the app's own log-in; returns its login. */
	static String signIn() {
		CloudServer.start();
		String login = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
		AccountServer.addAccount(login, "secret1");
		UserLoginHelper.getInstance().doLogin(login, "secret1", null, null);
		waitFor(() -> UserLoginHelper.getInstance().isLogined() && login.equals(UserLoginHelper.getInstance().getCurrentUser()));
		return login;
	}

	/** Signs the user out through the app, as the settings screen does. */
	static void signOut() {
		UserLoginHelper.getInstance().logout(true, null, null);
		waitFor(() -> !UserLoginHelper.getInstance().isLogined());
	}

	/** Idles the main looper, where Volley and AsyncTask deliver, until the condition holds or 8 s have passed. */
	static void waitFor(BooleanSupplier done) {
		V3FMHelperTest.waitFor(8000, done);
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The story list of a StoryListFragment screen, once it shows at least this many stories. */
	static ListView storyList(Activity activity, int stories) {
		ListView list = activity.findViewById(R.id.listview);
		waitFor(() -> {
			list.measure(0, 0);
			list.layout(0, 0, 480, 4000);
			return list.getAdapter() != null && list.getCount() - list.getHeaderViewsCount() >= stories
					&& list.getChildCount() > list.getHeaderViewsCount();
		});
		return list;
	}

	/** Taps the "more" button of the row showing this story, then the menu item of this type. */
	static void rowMenu(ListView list, long storyId, DialogItem.DialogItemType type) {
		for (int i = 0; i < list.getChildCount(); i++) {
			Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
			if (item instanceof Story && ((Story) item).getId() == storyId) {
				list.getChildAt(i).findViewById(R.id.btn_share).performClick();
				menu(type);
				return;
			}
		}
		throw new AssertionError("no row for story " + storyId);
	}

	/** Taps the item of this type in the menu sheet that is showing. */
	static void menu(DialogItem.DialogItemType type) {
		Dialog sheet = ShadowDialog.getLatestDialog();
		AdapterView<?> grid = sheet.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((DialogItem) grid.getAdapter().getItem(i)).getType() == type) {
				View row = grid.getAdapter().getView(i, null, grid);
				grid.performItemClick(row, i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		throw new AssertionError("no menu item " + type);
	}

	/** Taps a button (R.id.btn_ok, R.id.btn_cancel) of the dialog that is showing. */
	static void dialogButton(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Opens the "My albums" tab of the main screen, past the two guide pages of a first start. */
	static MainToyControlActivity albumTab() {
		MainToyControlActivity main = Robolectric.buildActivity(MainToyControlActivity.class).setup().get();
		main.findViewById(R.id.view_tab_story).performClick();
		main.findViewById(R.id.view_tab_story).performClick();
		main.findViewById(R.id.view_tab_album).performClick();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** The album screen the program opens for an album id. */
	static StoryBaseActivity album(long id) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), StoryBaseActivity.class).putExtra("flag", "album")
				.putExtra(StartMode.ALBUM_ID, id);
		return Robolectric.buildActivity(StoryBaseActivity.class, open).setup().get();
	}

	/** Starts the activity the last tap started. */
	static <T extends Activity> T follow(Class<T> type) {
		Intent next = nextStarted();
		org.junit.Assert.assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** The view of the fragment of this type that the activity shows. */
	static View fragmentView(android.support.v4.app.FragmentActivity activity, Class<?> type) {
		for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return f.getView();
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Types a name into the input dialog that is showing and taps its OK; returns the toast, if any. */
	static String enterName(String name) {
		org.robolectric.shadows.ShadowToast.reset();
		((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText(name);
		dialogButton(R.id.btn_ok);
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}
}
