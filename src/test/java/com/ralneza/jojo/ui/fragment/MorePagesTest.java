/*
 * Drives the More tab of the main screen under Robolectric against a stub cloud server and checks
 * each page it opens: settings with cache clearing and the default play device, the refusal of
 * requests over mobile data, sharing to Weibo and WeChat, the help and stats web pages with their
 * script bridge, the recommended-apps page with its app download, the about banner, and the
 * birthday picker. Most tests go through moreTab and open. These build a fresh main screen, tap a
 * row, read the intent that row started and build the page from it. Settings live in the
 * JojoConfig singleton, so tests that turn off mobile network use set it back in a finally block.
 */
package com.ralneza.jojo.ui.fragment;

import static com.ralneza.jojo.resource.helper.V3FMHelperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;
import com.brinovel.JoJoStory.wbapi.WBEntryActivity;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.ui.dialog.SelectBirthDayDialog;
import com.ralneza.stub.server.CloudServer;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenririo.moreapp.RecommendAppActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

/** The pages the More tab opens: settings, sharing the app, help and web pages, more apps, about; and the birthday picker. */
@RunWith(RobolectricTestRunner.class)
public class MorePagesTest {

	/**
	 * Starts the stub server once for the whole class, before any page is built, since the pages
	 * and helpers here send requests as they open.
	 */
	@BeforeClass
	public static void startServers() {
		CloudServer.start();
	}

	private static Intent nextStarted() {
		// Takes the oldest started-activity intent not yet read, or null when none is left; each
		// call consumes one, so reading twice gives different intents.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The main screen (no guide pages) with its More tab shown. */
	private static MainToyControlActivity moreTab() {
		// Set before the activity is built, so the screen is set up as after a first start.
		JojoConfig.getInstance().setIsFirst(false);
		MainToyControlActivity main = Robolectric.buildActivity(MainToyControlActivity.class).setup().get();
		main.findViewById(R.id.view_tab_more).performClick();
		// Runs the work the tab click posted to the main looper, so the More tab's rows exist
		// before a caller looks one up.
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** Taps a row of the More tab and opens the page it starts. */
	private static <T extends Activity> T open(int row, Class<T> page) {
		moreTab().findViewById(row).performClick();
		Intent intent = nextStarted();
		// Compares class names so a row that starts the wrong page fails here with both names,
		// rather than as a cast error later.
		assertEquals(page.getName(), intent.getComponent().getClassName());
		// Builds the page from the very intent the row started, so the page sees the extras and
		// component the app gave it.
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	private static String title(Activity page, int titleWidget) {
		// Looks for title_text inside the given title widget, so another view with the same id
		// elsewhere on the page is not picked.
		return ((TextView) page.findViewById(titleWidget).findViewById(R.id.title_text)).getText().toString();
	}

	/** Calls a method of a page's bridge object as the page's script would. */
	private static void bridgeCall(Object bridge, String name, String a, String b) {
		try {
			// getMethod finds only public methods taking two strings; setAccessible lets the call
			// through even when the bridge class itself is not public.
			Method m = bridge.getClass().getMethod(name, String.class, String.class);
			m.setAccessible(true);
			m.invoke(bridge, a, b);
		} catch (ReflectiveOperationException e) {
			// A missing method, or an exception thrown inside the bridge, becomes a test failure
			// that carries the cause.
			throw new AssertionError(e);
		}
	}

	@Test
	public void settingsKeepTheChoicesAndClearTheCache() throws Exception {
		// With the card mounted, the cache folder gets one file of 1024 * 1024 bytes, which the
		// page must show as 1.0M.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File cache = new File(Environment.getExternalStorageDirectory(), "jojostory/imagecache");
		cache.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(cache, "cover.png"))) {
			out.write(new byte[1024 * 1024]);
		}
		JojoConfig.getInstance().setCanAcceptPush(true);
		JojoConfig.getInstance().setCanUseMobelNetwork(true);
		try {
			MainSettingActicity settings = open(R.id.view_setting, MainSettingActicity.class);
			TextView size = settings.findViewById(R.id.tv_cache_size);
			// The size label fills in after the page is built, so the test polls until it ends in
			// M before reading it.
			waitFor(() -> size.getText().toString().endsWith("M"));
			assertEquals("1.0M", size.getText().toString());
			((CheckBox) settings.findViewById(R.id.chk_accept_push)).performClick();
			((CheckBox) settings.findViewById(R.id.chk_accept_mobile_network)).performClick();
			// Both switches were set to true above, so each checkbox click must write its new,
			// false state straight to JojoConfig.
			assertFalse(JojoConfig.getInstance().canAcceptPush());
			assertFalse(JojoConfig.getInstance().canUseMobelNetwork());

			// Clearing first asks for confirmation; its OK button starts the deletion, and the
			// label settling at 0.00M marks it done.
			settings.findViewById(R.id.view_clear_cache).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
			waitFor(() -> "0.00M".equals(size.getText().toString()));
			// The card's jojostory folder must be empty afterwards, so imagecache itself goes
			// along with the file in it.
			assertEquals(0, cache.getParentFile().list().length);

			settings.findViewById(R.id.view_select_default_device).performClick();
			// The default-device page is built from the intent its row started; each row click
			// updates isPhoneDefault at once.
			Activity device = Robolectric.buildActivity(MainSettingPlayDeviceActivity.class, nextStarted()).setup().get();
			device.findViewById(R.id.view_toy).performClick();
			assertFalse(JojoConfig.getInstance().isPhoneDefault());
			device.findViewById(R.id.view_phone).performClick();
			assertTrue(JojoConfig.getInstance().isPhoneDefault());
			assertTrue(((CheckBox) device.findViewById(R.id.chk_phone)).isChecked());
		} finally {
			// JojoConfig outlives this test, so the mobile-network switch is put back on even when
			// an assertion fails.
			JojoConfig.getInstance().setCanUseMobelNetwork(true);
		}
	}

	@Test
	public void withMobileDataRefusedARequestOnAMobileNetworkIsNotSent() {
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Makes the active network a connected LTE mobile connection, so the request helper sees
		// mobile data in use.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		JojoConfig.getInstance().setCanUseMobelNetwork(false);
		try {
			// A one-element array lets the anonymous listener hand back a result; 0 means no
			// callback yet, which waitFor polls for.
			int[] failure = { 0 };
			V3FMHelper.getInstance().getCollInfo(21, new V3FMHelper.IBaseListener<Coll>() {
				@Override
				public void onSuccess(BaseResult<Coll> result) {
					// A reply would write 200 here, so a request that did go out shows up as a
					// mismatch against -2001.
					failure[0] = 200;
				}

				@Override
				public void onFailure(int errorCode) {
					failure[0] = errorCode;
				}
			}, this);
			waitFor(() -> failure[0] != 0);
			assertEquals(-2001, failure[0]);
		} finally {
			JojoConfig.getInstance().setCanUseMobelNetwork(true);
		}
	}

	@Test
	public void theAppIsSharedThroughWeiboAndWeChatAndWeiboReportsTheResult() {
		for (String client : new String[] { WeiboShareSDK.WEIBO_PACKAGE, WXAPIFactory.WECHAT_PACKAGE }) {
			PackageInfo installed = new PackageInfo();
			installed.packageName = client;
			// Installing both clients in the shadow package manager makes the share sheet treat
			// Weibo and WeChat as present.
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		}
		MainToyControlActivity main = moreTab();
		main.findViewById(R.id.view_share_app).performClick();
		// Sheet item 1 shares to Weibo; the last request the SDK recorded must carry the app's QR
		// page link as its action URL.
		ShadowDialog.getLatestDialog().findViewById(R.id.v2_view_item_1).performClick();
		List<SendMessageToWeiboRequest> weibo = WeiboShareSDK.getSentRequests();
		assertEquals("http://www.storyshare.example/marketing/qr?id=3", weibo.get(weibo.size() - 1).message.mediaObject.actionUrl);
		// Sheet item 3 shares to WeChat Moments, the timeline scene, with the app's name as the
		// title and a webpage link.
		ShadowDialog.getLatestDialog().findViewById(R.id.v2_view_item_3).performClick();
		List<Object> wechat = WXAPIFactory.getSentRequests();
		SendMessageToWX.Req moments = (SendMessageToWX.Req) wechat.get(wechat.size() - 1);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
		assertEquals("叫叫讲故事", moments.message.title);
		assertEquals("http://www.share.example/marketing/qr?id=3", ((WXWebpageObject) moments.message.mediaObject).webpageUrl);

		// Weibo reports back by starting WBEntryActivity with an error code; code 0 must make it
		// toast success and finish itself.
		Intent result = new Intent().putExtra(WeiboShareSDK.EXTRA_ERR_CODE, 0);
		WBEntryActivity back = Robolectric.buildActivity(WBEntryActivity.class, result).setup().get();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(back.isFinishing());
	}

	@Test
	public void helpLoadsTheHelpCentreAndItsPageRenamesTheTitle() throws Exception {
		JojoHelpActivity help = open(R.id.view_help, JojoHelpActivity.class);
		WebView web = help.findViewById(R.id.web_view_help);
		assertEquals("http://web.example/helpcenter/index.html", shadowOf(web).getLastLoadedUrl());
		// The bridge is registered on the WebView under RalnezaBridgeAndroid, the name the page's
		// script uses.
		Object bridge = shadowOf(web).getJavascriptInterface("RalnezaBridgeAndroid");
		// the page calls the bridge on the WebView's own thread, not the main one
		Thread page = new Thread(() -> bridgeCall(bridge, "changeTitle", "%E5%B8%B8%E8%A7%81%E9%97%AE%E9%A2%98", "1"));
		page.start();
		page.join();
		// The title comes in percent-encoded and must show decoded; the change is posted to the
		// main thread, so it appears only once the looper idles.
		ShadowLooper.idleMainLooper();
		assertEquals("常见问题", title(help, R.id.jojo_help_title));
	}

	@Test
	public void theListeningStatsPageIsToldTheUserAndDevice() {
		// The token set here must come back inside the info pushed to the page once it has loaded.
		JojoConfig.getInstance().setAuthToken("stats-token");
		JojoHelpActivity stats = open(R.id.view_statistics, JojoHelpActivity.class);
		WebView web = stats.findViewById(R.id.web_view_help);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("file:///android_asset/ralneza-jojostory-html/stats.html", shadow.getLastLoadedUrl());
		assertEquals("收听统计", title(stats, R.id.jojo_help_title));
		// Robolectric's WebView loads nothing, so the test calls onPageFinished itself to make the
		// page's client push the user and device info.
		shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
		String js = shadow.getLastEvaluatedJavascript();
		// The pushed script calls the page bridge's uuidInfo with a JSON object holding the token;
		// the message shows the whole script on failure.
		assertTrue(js, js.startsWith("javascript:_ralnezaBridge.call('uuidInfo','{") && js.contains("\"token\":\"stats-token\""));
	}

	@Test
	public void moreAppsShowsItsPageAndDownloadsAnAppItOffers() throws Exception {
		// The download saves the apk on the card, so the card must read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RecommendAppActivity apps = open(R.id.view_app, RecommendAppActivity.class);
		WebView web = apps.findViewById(R.id.web);
		assertEquals("http://apps.example/marketing/page?platform=android&package=com.example.app", shadowOf(web).getLastLoadedUrl());
		Object bridge = shadowOf(web).getJavascriptInterface("RalnezaBridgeAndroid");
		// appschemes asks whether a package is installed; the app's own package is, so the answer
		// reaches the page through the callback named installed as 'true' once the looper runs.
		bridgeCall(bridge, "appschemes", "com.brinovel.JoJoStory", "installed");
		ShadowLooper.idleMainLooper();
		assertEquals("javascript:window.RalnezaBridgeJS.AndroidChannel.fire('installed','true')", shadowOf(web).getLastEvaluatedJavascript());
		// an app the page offers to open that is not installed opens nothing
		bridgeCall(bridge, "openApp", "com.example.app", "opened");
		assertNull(nextStarted());

		// The argument holds a percent-encoded download URL, then {} and the package name.
		String offered = "http%3A%2F%2Fads.example%2FAppVersionV1%2Fdownload%2Fcom.example.app-1.0.0.apk{}com.example.app";
		bridgeCall(bridge, "downloadApp", offered, "progress");
		Intent[] install = new Intent[1];
		// The download runs in the background; the poll keeps the first started intent in the
		// array, since nextStarted consumes it.
		waitFor(() -> install[0] != null || (install[0] = nextStarted()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		assertTrue(apk.getName().endsWith(".apk.apk"));
		assertTrue(apk.length() > 0);
		ShadowLooper.idleMainLooper();
		// Progress reaches the page through the progress callback with the package and a percent;
		// 100 is the report after the file is done.
		assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("'progress','com.example.app','100'"));
	}

	@Test
	public void aboutShowsItsBannerAtItsProportions() {
		MainRalnezaAboutActivity about = open(R.id.view_about, MainRalnezaAboutActivity.class);
		assertEquals("关于我们", title(about, R.id.v2_about_ralneza_title));
		View banner = about.findViewById(R.id.v2_img_ralneza_about);
		int width = about.getWindowManager().getDefaultDisplay().getWidth();
		// The banner keeps a 640 by 260 shape across the screen width: for 480 pixels wide its
		// height is 480 * 260 / 640 = 195, with integer division rounding down.
		assertEquals(width * 260 / 640, banner.getLayoutParams().height);
	}

	@Test
	public void theBirthdayPickerStartsThreeYearsBackAndGivesTheDate() {
		BabyInfo_Activity baby = Robolectric.buildActivity(BabyInfo_Activity.class).setup().get();
		baby.findViewById(R.id.view_birth).performClick();
		SelectBirthDayDialog picker = (SelectBirthDayDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		Calendar today = Calendar.getInstance();
		// Calendar months count from 0, hence the + 1; month index 2 gives 03, since the picker
		// pads month and day to two digits.
		String expected = String.format("%d-%02d-%02d", today.get(Calendar.YEAR) - 3, today.get(Calendar.MONTH) + 1,
				today.get(Calendar.DAY_OF_MONTH));
		assertEquals(expected, picker.getBirthDay());
	}
}
