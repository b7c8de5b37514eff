/*
 * Shares a story, an album and a user folder through the share menus and checks what the WeChat
 * and Weibo SDK classes recorded. Both apps are first installed into Robolectric's package
 * manager, and a user is signed in through StoryJobs. Each share is checked by reading the last
 * request WXAPIFactory recorded, or the one WeiboShareSDK added. The After hook signs out again,
 * so the next test starts without a user.
 */
package com.ralneza.jojo.ui.fragment;

import static com.ralneza.jojo.ui.fragment.StoryJobs.album;
import static com.ralneza.jojo.ui.fragment.StoryJobs.menu;
import static com.ralneza.jojo.ui.fragment.StoryJobs.rowMenu;
import static com.ralneza.jojo.ui.fragment.StoryJobs.signIn;
import static com.ralneza.jojo.ui.fragment.StoryJobs.storyList;
import static com.ralneza.jojo.ui.fragment.StoryJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.UserOmnibus;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.ui.adapter.DialogItem.DialogItemType;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** A story, an album and a baby album shared to WeChat and Weibo (their stand-ins keep what is sent). */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

	@After
	public void signOut() {
		StoryJobs.signOut();
	}


	/**
	 * Adds a package with this name to Robolectric's package manager, so a lookup for it finds it
	 * installed.
	 */
	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * Reads the last request WXAPIFactory recorded and casts it to a send-message request.
	 */
	private static SendMessageToWX.Req lastWeChat() {
		List<Object> sent = WXAPIFactory.getSentRequests();
		return (SendMessageToWX.Req) sent.get(sent.size() - 1);
	}

	@Test
	public void aStoryAnAlbumAndABabyAlbumAreShared() {
		// Both sharing apps are installed before anything is shared.
		install(WXAPIFactory.WECHAT_PACKAGE);
		install(WeiboShareSDK.WEIBO_PACKAGE);
		signIn();
		StoryBaseActivity fox = album(21);
		// Waits for two stories in album 21, then opens the share item of the menu for the row of
		// story 104.
		rowMenu(storyList(fox, 2), 104, DialogItemType.SHARE);
		// Item 2 of the share sheet must send the story to a WeChat chat (the session scene) as a
		// music object carrying the story page link for id 104.
		ShadowDialog.getLatestDialog().findViewById(R.id.v2_view_item_2).performClick();
		SendMessageToWX.Req story = lastWeChat();
		assertEquals(SendMessageToWX.Req.WXSceneSession, story.scene);
		assertEquals("Little Fox Leaves Home", story.message.title);
		assertEquals("http://web.share.example/static/share/v2/story.html?id=104", ((WXMusicObject) story.message.mediaObject).musicLowBandUrl);

		fox.findViewById(R.id.v2_btn_share_album).performClick();
		menu(DialogItemType.SHARE);
		// Item 3 must send the album to the WeChat timeline as a web page object carrying the
		// collection page link for id 21.
		ShadowDialog.getLatestDialog().findViewById(R.id.v2_view_item_3).performClick();
		SendMessageToWX.Req album = lastWeChat();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, album.scene);
		assertEquals("http://web.share.example/static/share/v2/coll.html?id=21", ((WXWebpageObject) album.message.mediaObject).webpageUrl);

		// a baby album with a story in it, shared to Weibo from its own menu
		AtomicReference<UserOmnibus.UserFolder> made = new AtomicReference<>();
		// Creates a folder named Sunny and, once that succeeds, adds story 106 to it; entry 1 of
		// the returned folder list is taken as the new folder.
		V3FMHelper.getInstance().userKeepCreateFolder("Sunny", new V3FMHelper.IBaseListener<UserOmnibus>() {
			@Override
			public void onSuccess(BaseResult<UserOmnibus> result) {
				made.set(result.getData().getFolderList().get(1));
				V3FMHelper.getInstance().userKeepAddStory("106", made.get().getId(), null, null);
			}

			@Override
			public void onFailure(int errorcode) {
			}
		}, null);
		// Only the folder is awaited; the story list below waits until the folder shows one story.
		waitFor(() -> made.get() != null);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), StoryBaseActivity.class).putExtra("flag", "omnibus_story_list")
				.putExtra(StartMode.OMNIBUS_INFO, made.get());
		StoryBaseActivity sunny = Robolectric.buildActivity(StoryBaseActivity.class, open).setup().get();
		storyList(sunny, 1);
		// Counts Weibo requests before the tap, so the new request sits at index before.
		int before = WeiboShareSDK.getSentRequests().size();
		sunny.findViewById(R.id.v2_btn_share_album).performClick();
		menu(DialogItemType.SHARE);
		// Item 1 must send one Weibo request titled with the folder name, whose link ends with the
		// folder's id.
		ShadowDialog.getLatestDialog().findViewById(R.id.v2_view_item_1).performClick();
		assertEquals(before + 1, WeiboShareSDK.getSentRequests().size());
		WebpageObject page = (WebpageObject) WeiboShareSDK.getSentRequests().get(before).message.mediaObject;
		assertEquals("Sunny", page.title);
		assertEquals("http://web.storyshare.example/static/share/v2/folder.html?id=" + made.get().getId(), page.actionUrl);
	}
}
