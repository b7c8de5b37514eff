/*
 * Robolectric tests that drive the story screens through the StoryJobs helpers against the stub
 * CloudServer, with each test checking one rule the server or the phone enforces. The tests share
 * static state: the sign-in session, the local story table in JojoApplication.mStoryDao, the stub
 * server's share-request counters and the prompt field of HandleNetWorkResponseUtil. Each test
 * sets its session first, then acts, then waits for the asynchronous outcome with waitFor before
 * asserting. Story ids 103 to 105 and albums 21 and 22 are the fixtures these paths rely on.
 */
package com.ralneza.jojo.ui.fragment;

import static com.ralneza.jojo.ui.fragment.StoryJobs.album;
import static com.ralneza.jojo.ui.fragment.StoryJobs.albumTab;
import static com.ralneza.jojo.ui.fragment.StoryJobs.follow;
import static com.ralneza.jojo.ui.fragment.StoryJobs.fragmentView;
import static com.ralneza.jojo.ui.fragment.StoryJobs.nextStarted;
import static com.ralneza.jojo.ui.fragment.StoryJobs.rowMenu;
import static com.ralneza.jojo.ui.fragment.StoryJobs.signIn;
import static com.ralneza.jojo.ui.fragment.StoryJobs.signOut;
import static com.ralneza.jojo.ui.fragment.StoryJobs.storyList;
import static com.ralneza.jojo.ui.fragment.StoryJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.ui.adapter.DialogItem.DialogItemType;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.ralneza.stub.server.CloudServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** The rules the story jobs rest on: signed out, refusals, the phone's own copy, and no share app. */
@RunWith(RobolectricTestRunner.class)
public class StoryRulesTest {

	/**
	 * Runs after every test, so a session one test opens does not carry into the next.
	 */
	@After
	public void signedOut() {
		signOut();
	}

	@Test
	public void signedOutTheCodesOwnWaysLeadToTheLoginScreen() throws ReflectiveOperationException {
		CloudServer.start();
		// The refusals below depend on the request carrying no token, so the session is cleared
		// even though the server was just started.
		signOut();
		// the app shows one such prompt at a time: close one an earlier test's screen left up
		java.lang.reflect.Field prompt = com.ralneza.jojo.app.util.HandleNetWorkResponseUtil.class.getDeclaredField("currentDialog");
		// setAccessible lets the static field be read whatever its declared access; a null value
		// means no prompt is up.
		prompt.setAccessible(true);
		if (prompt.get(null) != null)
			((android.app.Dialog) prompt.get(null)).dismiss();
		// a favourite: the server refuses the missing token, the app offers to sign in again
		ListView list = storyList(album(21), 2);
		rowMenu(list, 104, DialogItemType.FAVORITE);
		// The refusal comes back from the server asynchronously, so the test polls until the
		// prompt is actually showing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("用户登录信息失效", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The negative button is the one that leads to the sign-in screen, as the next assertion
		// checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the work that the click posted, so the activity start is recorded before it is
		// read.
		ShadowLooper.idleMainLooper();
		assertEquals(UserLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The refused favourite must not be flagged in the phone's own table.
		assertTrue(!JojoApplication.mStoryDao.load(104L).getIsFavorited());

		// a new baby album, and a story into one
		fragmentView(albumTab(), MainStoryOmnibusListFragment.class).findViewById(R.id.right_button).performClick();
		assertEquals(UserLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Reuses the row list of album 21 from above; story 105 goes through the add-to-album path
		// instead of favourites.
		rowMenu(list, 105, DialogItemType.ADD_OMNIBUS);
		assertEquals(UserLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void favouritesTheServerWillNotListComeFromThePhone() {
		signIn();
		rowMenu(storyList(album(22), 2), 103, DialogItemType.FAVORITE);
		// The favourite is first written to the local table, and the test waits for that write.
		waitFor(() -> JojoApplication.mStoryDao.load(103L).getIsFavorited());
		signOut();
		// Opened only after sign-out, so the favourites screen cannot get its rows from the server
		// and must read the phone's copy.
		StoryBaseActivity favourites = Robolectric.buildActivity(StoryBaseActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StoryBaseActivity.class).putExtra("flag", "favorite")).setup().get();
		ListView list = storyList(favourites, 1);
		// The first data row sits after any header views.
		assertEquals(103L, ((Story) list.getItemAtPosition(list.getHeaderViewsCount())).getId());
	}

	@Test
	public void aBabyAlbumRefusesAStoryItHasAndANameTheServerRefuses() {
		signIn();
		// Story 104 is favourited first, so the favourites list can offer it to the album later.
		rowMenu(storyList(album(21), 2), 104, DialogItemType.FAVORITE);
		rowMenu(storyList(album(21), 2), 104, DialogItemType.ADD_OMNIBUS);
		StoryBaseActivity picker = follow(StoryBaseActivity.class);
		fragmentView(picker, MainStoryOmnibusListFragment.class).findViewById(R.id.right_button).performClick();
		StoryJobs.enterName("Nap");
		// The picker finishes once the new album named "Nap" is created.
		waitFor(picker::isFinishing);

		ListView folders = fragmentView(albumTab(), MainStoryOmnibusListFragment.class).findViewById(R.id.v2_list_omnibus_list);
		// Waits until exactly one album row appears beyond the headers, then opens it.
		waitFor(() -> folders.getCount() == folders.getHeaderViewsCount() + 1);
		folders.performItemClick(null, folders.getHeaderViewsCount(), 0);
		StoryBaseActivity nap = follow(StoryBaseActivity.class);
		storyList(nap, 1);
		// the favourite is in the album already
		nap.findViewById(R.id.right_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_add).performClick();
		StorySelectResourseActivity select = follow(StorySelectResourseActivity.class);
		select.findViewById(R.id.view_fav).performClick();
		StoryBaseActivity favourites = follow(StoryBaseActivity.class);
		ListView favList = storyList(favourites, 1);
		favList.performItemClick(null, favList.getHeaderViewsCount(), 0);
		// Clears earlier toasts, so only the toast this add produces can satisfy the wait.
		ShadowToast.reset();
		favourites.findViewById(R.id.right_button).performClick();
		waitFor(() -> "该宝宝专辑已包含所选内容".equals(ShadowToast.getTextOfLatestToast()));

		// "DEFAULT" passes the screen's own check on a rename but not the server's
		nap.findViewById(R.id.right_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_rename).performClick();
		StoryJobs.enterName("DEFAULT");
		waitFor(() -> "修改宝宝专辑失败".equals(ShadowToast.getTextOfLatestToast()));
		// The failed rename must leave the album's title unchanged.
		assertEquals("Nap", ((TextView) nap.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void withoutWeChatOrWeiboNothingIsSentAndThePhoneSaysSo() {
		CloudServer.start();
		StoryBaseActivity fox = album(21);
		// Takes a baseline of sent requests, so requests from earlier tests do not affect the
		// comparison.
		int wechat = WXAPIFactory.getSentRequests().size(), weibo = WeiboShareSDK.getSentRequests().size();
		// Both share targets in the share dialog are tried in turn; each must show an alert
		// instead of sending.
		for (int item : new int[] { R.id.v2_view_item_1, R.id.v2_view_item_2 }) {
			rowMenu(storyList(fox, 2), 104, DialogItemType.SHARE);
			ShadowDialog.getLatestDialog().findViewById(item).performClick();
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		assertEquals(wechat, WXAPIFactory.getSentRequests().size());
		assertEquals(weibo, WeiboShareSDK.getSentRequests().size());
	}

	@Test
	public void aChannelOfAToyThatIsNotTheUsersIsNotBound() {
		signIn();
		// A random device UUID guarantees the toy is not one the account owns; the channel is
		// requested for album 21.
		Intent bind = new Intent(RuntimeEnvironment.getApplication(), ToyChannelActivity.class)
				.putExtra("deviceUUID", "toy-" + UUID.randomUUID()).putExtra("flag", StartMode.ALBUM_INFO).putExtra(StartMode.ALBUM_ID, 21L);
		ToyChannelActivity channels = Robolectric.buildActivity(ToyChannelActivity.class, bind).setup().get();
		// showedToast matches any toast since the reset, not only the latest one.
		ShadowToast.reset();
		channels.findViewById(R.id.view_channel_1).performClick();
		waitFor(() -> ShadowToast.showedToast("绑定失败"));
	}
}
