/*
 * Exercises the course jobs on Robolectric after CloudServer.start() runs once for the class. It
 * covers catalog lists, my courses, detail screens, praise, buying with points and WeChat,
 * exchange codes and the phone player. Tests sign in through the app's own login helper when they
 * need an account, and reach screens by clicking as a user would. Every started activity is opened
 * through screen(), which records it so teardown can pause and destroy the screens newest first.
 * The application object outlives tests, so setup clears its login, seen-course list, switch flag
 * and listeners, and teardown stops its play manager.
 */
package com.ralneza.jojo.ui.fragment;

import static com.ralneza.jojo.resource.helper.V3FMHelperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.LoginResult;
import com.ralneza.jojo.play.helper.IPlayLocalManager;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.helper.V3FMHelperTest.Reply;
import com.ralneza.jojo.resource.model.CourseCatalog;
import com.ralneza.stub.server.AccountServer;
import com.ralneza.stub.server.CloudServer;
import com.ralneza.stub.server.ContentServer;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** The course jobs, each from the screen the program opens it from, against the content and accounts stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {

	@BeforeClass
	public static void startServers() {
		CloudServer.start();
	}

	/**
	 * Every controller screen() builds, in opening order. JUnit makes a new instance for each
	 * test, so the list starts empty every time.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();
	/**
	 * The main screen from the last courseTab() call, kept so a test can pause and resume it
	 * around the screens it opens.
	 */
	private ActivityController<MainToyControlActivity> mainScreen;

	/** Each test starts as a new user: signed out, no course seen, nothing playing. */
	@Before
	public void signedOut() {
		UserLoginHelper.getInstance().setLogined(false);
		// Clears the token with the logged-in flag, so nothing of the previous test's account is
		// left.
		JojoConfig.getInstance().setAuthToken("");
		// With the seen list empty every catalog starts unseen; the store test shows a catalog's
		// id joining this list once it is opened.
		JojoConfig.getInstance().setNewCourseList("");
		JojoApplication.isNeedSwitchToMyCourse = false;
		// JojoApplication.getInstance() keeps the first Application of the JVM, and with it the screens earlier test
		// classes left resumed: they would hear "turn to my courses" too.
		JojoApplication.getInstance().getTurnToMyCourseListenerList().clear();
	}

	/** The screens a test opened, left as the user leaves them, so no screen of one test listens to the players in the next. */
	@After
	public void leaveTheScreens() {
		// Newest first, so a screen opened over another is taken down before the one under it.
		Collections.reverse(screens);
		for (ActivityController<?> screen : screens)
			screen.pause().destroy(); // (BaseActivity.onStop needs a task list Robolectric does not keep)
		// Stops whatever the player tests started, so it cannot carry on into the next test.
		JojoApplication.getInstance().getPlayManager().stop();
	}

	@Test
	public void theStoreListsTheCatalogsWithBannerAndNewBadge() {
		ListView list = store(courseTab());
		assertEquals(2, list.getHeaderViewsCount()); // the banner and the exchange-code row
		// Positions count the two header rows, so the two catalogs sit at 2 and 3.
		View free = row(list, 2), counting = row(list, 3);
		assertEquals("Magic Words", text(free, R.id.tv_title));
		assertEquals("免费", text(free, R.id.tv_price));
		assertEquals("￥9.90", text(counting, R.id.tv_price));
		assertEquals(View.GONE, free.findViewById(R.id.img_new_tips).getVisibility());
		assertEquals(View.VISIBLE, counting.findViewById(R.id.img_new_tips).getVisibility());

		// Clicking passes a freshly built row; a row built after the click shows the new badge
		// gone, and the catalog's id 2 is recorded as seen.
		list.performItemClick(counting, 3, 3);
		Intent detail = nextStarted(CourseBaseActivity.class);
		assertEquals("Counting Fun", ((CourseCatalog) detail.getSerializableExtra("CourseCatalog")).getTitle());
		assertEquals(View.GONE, row(list, 3).findViewById(R.id.img_new_tips).getVisibility());
		assertTrue(JojoConfig.getInstance().getNewCourseList().contains("2"));

		ViewPager banner = (ViewPager) list.findViewById(R.id.v2_main_fragment_playlist_ad_viewpager);
		// The banner's first page opens the help screen, with the help address as its extra.
		banner.getChildAt(0).performClick();
		assertEquals("http://web.example/helpcenter/index.html", nextStarted(JojoHelpActivity.class).getStringExtra("helpuri"));
	}

	@Test
	public void myCoursesSignedOutOffersTheLogIn() {
		MainToyControlActivity main = courseTab();
		main.findViewById(R.id.rb_course_mine).performClick();
		// My courses loads asynchronously, so the log-in button is polled for rather than checked
		// once.
		waitFor(() -> shown(main, R.id.btn_login));
		main.findViewById(R.id.btn_login).performClick();
		nextStarted(UserLoginActivity.class);
	}

	@Test
	public void myCoursesShowTheOwnedCatalogWithMedalAndWeChatHeader() {
		AccountServer.Account me = signIn(0);
		// Owns catalog 1, Magic Words, whose two courses then get play logs.
		own(1);
		studied(1001, 107);
		studied(1002, 108); // every course of the catalog learnt: its medal
		MainToyControlActivity main = courseTab();
		main.findViewById(R.id.rb_course_mine).performClick();
		View mine = mine(main).getView();
		// Waits for the list and for a medal count of 1, the medal coming from both courses of the
		// owned catalog having play logs.
		waitFor(() -> mine.findViewById(R.id.listview_course_type) != null && shown(main, R.id.tv_user_medal)
				&& text(main, R.id.tv_user_medal).equals("魔法勋章：1"));
		assertEquals(me.login, text(main, R.id.tv_user_name));
		// The fresh account has no WeChat binding, so the unbound view shows.
		assertTrue(shown(main, R.id.view_wechat_unbouned));
		assertFalse(shown(main, R.id.view_wechat_bouned));
		ListView list = (ListView) mine.findViewById(R.id.listview_course_type);
		View magic = row(list, 1);
		assertEquals("Magic Words", text(magic, R.id.tv_title));
		// 2/2 because both courses of the catalog have a play log.
		assertEquals("2/2", text(magic, R.id.tv_course_number));
		list.performItemClick(magic, 1, 1);
		nextStarted(CourseBaseActivity.class);
	}

	@Test
	public void aCatalogOpensAsOwnedOrForSale() {
		signIn(0);
		own(1);
		ListView list = store(courseTab());
		list.performItemClick(row(list, 2), 2, 2);
		CourseBaseActivity owned = open(CourseBaseActivity.class);
		// 已完成0/2: the catalog is owned, but neither of its two courses has been studied in this
		// test.
		waitFor(() -> shown(owned, R.id.tv_finished) && text(owned, R.id.tv_finished).equals("已完成0/2"));
		assertTrue(shown(owned, R.id.view_has_no_device));

		list.performItemClick(row(list, 3), 3, 3);
		CourseBaseActivity forSale = open(CourseBaseActivity.class);
		waitFor(() -> loaded(forSale));
		assertEquals("Counting Fun", text(forSale, R.id.tv_title));
		assertEquals("课程价格：￥9.90", text(forSale, R.id.tv_price));
		ListView courses = (ListView) forSale.findViewById(R.id.listview_course_detail);
		// One header row plus the three courses of Counting Fun.
		assertEquals(1 + 3, courses.getCount());
		// Only the first course is marked as an audition; the second has an empty tip.
		assertEquals("试听", text(row(courses, 1), R.id.tv_tips));
		assertEquals("", text(row(courses, 2), R.id.tv_tips));
	}

	@Test
	public void praisingACatalogCountsOnce() {
		signIn(0);
		ListView list = store(courseTab());
		list.performItemClick(row(list, 3), 3, 3);
		CourseBaseActivity detail = open(CourseBaseActivity.class);
		waitFor(() -> loaded(detail));
		int before = Integer.parseInt(text(detail, R.id.tv_praise));
		detail.findViewById(R.id.tv_praise).performClick();
		// Praising disables the button once the answer arrives, so waiting for that puts the count
		// check after the reply.
		waitFor(() -> !detail.findViewById(R.id.tv_praise).isEnabled());
		assertEquals(String.valueOf(before + 1), text(detail, R.id.tv_praise));

		// the stand-in keeps it: the catalog opens praised again
		list.performItemClick(row(list, 3), 3, 3);
		CourseBaseActivity again = open(CourseBaseActivity.class);
		// Opened anew, the detail screen reads the praised state from the server: the count stays
		// at before + 1 and the button stays disabled, so a second praise cannot be sent.
		waitFor(() -> loaded(again) && !again.findViewById(R.id.tv_praise).isEnabled());
		assertEquals(String.valueOf(before + 1), text(again, R.id.tv_praise));
	}

	@Test
	public void aFreeCatalogIsBoughtAndJoinsMyCourses() {
		signIn(0);
		MainToyControlActivity main = courseTab();
		ListView list = store(main);
		list.performItemClick(row(list, 2), 2, 2);
		mainScreen.pause(); // under the screens that follow
		CourseBaseActivity detail = open(CourseBaseActivity.class);
		waitFor(() -> loaded(detail));
		detail.findViewById(R.id.btn_buy).performClick();
		// Buying a free catalog finishes the detail screen and starts the success screen with no
		// pay step.
		waitFor(() -> detail.isFinishing());
		CoursePaySuccessActivity success = open(CoursePaySuccessActivity.class);
		assertEquals("《Magic Words》\n已添加至你的课程", text(success, R.id.tv_course_name));
		success.findViewById(R.id.btn_to_mycourse).performClick();
		// The my-courses button only finishes the success screen; the tab turns when the paused
		// main screen resumes.
		assertTrue(success.isFinishing());
		mainScreen.resume(); // back on top: the course tab turns to my courses
		View mine = mine(main).getView();
		// The my-courses fragment is looked up again after the turn, then polled until it is shown
		// with its list.
		waitFor(() -> mine.isShown() && mine.findViewById(R.id.listview_course_type) != null);
		assertEquals("Magic Words", text(row((ListView) mine.findViewById(R.id.listview_course_type), 1), R.id.tv_title));
	}

	@Test
	public void aWeChatOrderStaysUnpaidUntilTheBillingMarksIt() {
		AccountServer.Account me = signIn(300);
		installWeChat();
		ListView list = store(courseTab());
		list.performItemClick(row(list, 3), 3, 3);
		CourseBaseActivity detail = open(CourseBaseActivity.class);
		waitFor(() -> loaded(detail));
		detail.findViewById(R.id.btn_buy).performClick();
		// The buy button's pay panel is filled by posted work, so the looper is idled before its
		// texts are read.
		ShadowLooper.idleMainLooper();
		// 300 points give 3.00 off, i.e. 100 points a yuan as the text shows; while unticked, the
		// price stays 9.90.
		assertEquals("使用300积分抵扣3.00元", text(detail, R.id.tv_deduction_price));
		assertEquals("需支付：￥9.90", text(detail, R.id.tv_value_pay));
		detail.findViewById(R.id.chk_deduction).performClick();
		// Ticking the deduction takes the 3.00 off: 9.90 - 3.00 = 6.90.
		assertEquals("需支付：￥6.90", text(detail, R.id.tv_value_pay));
		detail.findViewById(R.id.btn_pay).performClick();

		CoursePaySelectWayActivity pay = open(CoursePaySelectWayActivity.class);
		assertEquals("￥6.90", text(pay, R.id.tv_pay_value));
		pay.findViewById(R.id.view_wechat).performClick();
		waitFor(() -> shown(pay, R.id.view_paying));
		assertEquals(0, me.points); // the points are taken with the order
		// The last request the WeChat API recorded is the pay request; its prepay id is the order
		// number with a "wx" prefix.
		PayReq sent = (PayReq) WXAPIFactory.getSentRequests().get(WXAPIFactory.getSentRequests().size() - 1);
		assertEquals("wx" + CoursePaySelectWayActivity.orderNO, sent.prepayId);
		// Two seconds of clock let the pay screen check the order twice while it is still unpaid,
		// so the screen must stay open and paying.
		for (int poll = 0; poll < 2; poll++)
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitFor(() -> true);
		assertFalse(pay.isFinishing());
		assertTrue(shown(pay, R.id.view_paying));

		// Once the server marks the order paid, each poll moves the clock one second until a check
		// sees the payment and the pay screen finishes.
		assertTrue(ContentServer.markPaid(CoursePaySelectWayActivity.orderNO));
		waitFor(() -> {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return pay.isFinishing();
		});
		CoursePaySuccessActivity success = open(CoursePaySuccessActivity.class);
		assertEquals("《Counting Fun》\n已添加至你的课程", text(success, R.id.tv_course_name));
	}

	@Test
	public void withoutWeChatTheOrderIsCancelledAndThePointsReturn() {
		AccountServer.Account me = signIn(300);
		ListView list = store(courseTab());
		list.performItemClick(row(list, 3), 3, 3);
		CourseBaseActivity detail = open(CourseBaseActivity.class);
		waitFor(() -> loaded(detail));
		detail.findViewById(R.id.btn_buy).performClick();
		ShadowLooper.idleMainLooper();
		detail.findViewById(R.id.chk_deduction).performClick();
		detail.findViewById(R.id.btn_pay).performClick();
		CoursePaySelectWayActivity pay = open(CoursePaySelectWayActivity.class);
		// No WeChat package is installed in this test, so choosing WeChat shows a dialog, although
		// the points are already taken with the order.
		pay.findViewById(R.id.view_wechat).performClick();
		waitFor(() -> shown(pay, R.id.view_paying));
		assertEquals(0, me.points);

		AlertDialog noWeChat = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("您的手机还未安装微信客户端。", shadowOf(noWeChat).getMessage().toString());
		// Confirming the dialog cancels the order; the clock is moved until the paying view goes,
		// and the 300 points are back on the account.
		noWeChat.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return !shown(pay, R.id.view_paying);
		});
		assertEquals(300, me.points);
	}

	@Test
	public void anExchangeCodeGrantsItsCatalog() {
		signIn(0);
		// A fresh code each time, so no code from an earlier test can clash; the server grants
		// catalog 2 for it.
		String code = code();
		ContentServer.addExchangeCode(code, 2);
		ListView list = store(courseTab());
		// The exchange-code row is the second header, at position 1, so its view is taken from the
		// list's laid-out children.
		list.performItemClick(list.getChildAt(1), 1, 1); // the exchange-code row
		CourseExchangeCodeActivity exchange = open(CourseExchangeCodeActivity.class);
		((EditText) exchange.findViewById(R.id.et_code)).setText(" " + code + " ");
		// The code was typed with spaces around it and still goes through.
		exchange.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> exchange.isFinishing());
		CourseExchangeCodeSuccessActivity success = open(CourseExchangeCodeSuccessActivity.class);
		ListView granted = (ListView) success.findViewById(R.id.listview_course_catalog);
		// Two rows, with the granted catalog at position 1.
		waitFor(() -> granted.getCount() == 2);
		View counting = row(granted, 1);
		assertEquals("Counting Fun", text(counting, R.id.tv_title));
		assertEquals("已拥有", text(counting, R.id.tv_price));
		granted.performItemClick(counting, 1, 1);
		// The catalog handed to the detail screen comes marked as bought.
		assertTrue(((CourseCatalog) open(CourseBaseActivity.class).getIntent().getSerializableExtra("CourseCatalog")).isBuy());
	}

	@Test
	public void exchangeCodesAreRefusedWithTheirOwnMessages() {
		signIn(0);
		own(1);
		String used = code(), forOwned = code();
		ContentServer.addExchangeCode(used, 2);
		ContentServer.addExchangeCode(forOwned, 1);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), CourseExchangeCodeActivity.class);
		CourseExchangeCodeActivity exchange = screen(CourseExchangeCodeActivity.class, start).get();
		// A five-character code and an unregistered six-character code get the same message.
		assertEquals("抵扣券有误请检查", redeem(exchange, "ABC12"));
		assertEquals("抵扣券有误请检查", redeem(exchange, code()));
		// A code for catalog 1, which this user already owns, gets its own message.
		assertEquals("您已拥有此套课程，无需兑换", redeem(exchange, forOwned));
		// The valid code succeeds, which finishes the screen instead of showing a tip.
		redeem(exchange, used);
		assertTrue(exchange.isFinishing());
		// A new screen is built from the same intent because the first one finished; the code now
		// counts as used.
		CourseExchangeCodeActivity again = screen(CourseExchangeCodeActivity.class, start).get();
		assertEquals("兑换码已经使用过了", redeem(again, used));
	}

	@Test
	public void anAuditionCoursePlaysOnThePhoneAndOthersDoNot() {
		playableAudio();
		// Signed out: only an audition course may play.
		ListView list = store(courseTab());
		list.performItemClick(row(list, 3), 3, 3);
		CourseBaseActivity detail = open(CourseBaseActivity.class);
		ListView courses = (ListView) detail.findViewById(R.id.listview_course_detail);
		waitFor(() -> courses.getCount() == 4);
		courses.performItemClick(row(courses, 2), 2, 2); // not an audition
		// Nothing was started for the course that is not an audition.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		courses.performItemClick(row(courses, 1), 1, 1);
		PlayActivity player = open(PlayActivity.class);
		waitFor(() -> shown(player, R.id.tv_course_story_name) && text(player, R.id.tv_course_story_name).equals("One to Five"));
		assertEquals("Counting Fun\n第1课", text(player, R.id.tv_course_name));
		// The audition switches the play manager to course playback.
		assertEquals(IPlayLocalManager.PLAYTYPE.COURSE, JojoApplication.getInstance().getPlayManager().getPlayType());
	}

	@Test
	public void anOwnedCoursePlaysOnThePhoneWithNoToyBound() {
		playableAudio();
		signIn(0);
		own(1);
		ListView list = store(courseTab());
		list.performItemClick(row(list, 2), 2, 2);
		CourseBaseActivity detail = open(CourseBaseActivity.class);
		ListView courses = (ListView) detail.findViewById(R.id.listview_course_detail);
		// The count reaches four only once the two courses of Magic Words are listed.
		waitFor(() -> courses.getCount() == 1 + 2 + 1);
		courses.performItemClick(row(courses, 2), 2, 2);
		PlayActivity player = open(PlayActivity.class);
		waitFor(() -> shown(player, R.id.tv_course_story_name) && text(player, R.id.tv_course_story_name).equals("Please and Thank You"));
		assertEquals("Magic Words\n第2课", text(player, R.id.tv_course_name));
	}

	@Test
	public void thePhoneCoursePlayerPausesSkipsLoopsAndPicksFromItsList() {
		playableAudio();
		signIn(0);
		own(1);
		ListView list = store(courseTab());
		list.performItemClick(row(list, 2), 2, 2);
		CourseBaseActivity detail = open(CourseBaseActivity.class);
		ListView courses = (ListView) detail.findViewById(R.id.listview_course_detail);
		waitFor(() -> courses.getCount() == 4);
		courses.performItemClick(row(courses, 1), 1, 1);
		// The manager is read once and checked through every step below.
		IPlayLocalManager<?> manager = JojoApplication.getInstance().getPlayManager();
		PlayActivity player = open(PlayActivity.class);
		waitFor(() -> text(player, R.id.tv_course_story_name).equals("Hello and Goodbye"));
		// A second of clock lets the prepared player start before its status is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(IPlayLocalManager.PLAYSTATUS.PLAYING, manager.getPlayStatus());

		// The same button toggles; this first press pauses.
		player.findViewById(R.id.btn_resum_pause).performClick();
		assertEquals(IPlayLocalManager.PLAYSTATUS.PAUSE, manager.getPlayStatus());
		assertEquals("已暂停", text(player, R.id.tv_play_status));

		player.findViewById(R.id.btn_next).performClick();
		waitFor(() -> text(player, R.id.tv_course_story_name).equals("Please and Thank You"));

		// The mode button cycles from list to single loop, then back to list.
		player.findViewById(R.id.view_mode).performClick();
		assertEquals(IPlayLocalManager.PLAY_COURSE_MODE.LOOG_SINGLE, manager.getPlayCourseMode());
		player.findViewById(R.id.view_mode).performClick();
		assertEquals(IPlayLocalManager.PLAY_COURSE_MODE.LIST, manager.getPlayCourseMode());

		player.findViewById(R.id.view_play_course_list).performClick();
		Dialog courseList = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) courseList.findViewById(R.id.gridview);
		// The first tile of the course-list dialog goes back to course 1.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		waitFor(() -> text(player, R.id.tv_course_story_name).equals("Hello and Goodbye"));
		assertEquals("Magic Words\n第1课", text(player, R.id.tv_course_name));
	}

	@Test
	public void seekingTheCourseBarLandsInTheStoryThatHoldsThatTime() {
		playableAudio();
		signIn(0);
		String code = code();
		ContentServer.addExchangeCode(code, 2);
		// Redeems the code directly through V3FMHelper, making catalog 2, Counting Fun, owned so
		// that its second course, which is not an audition, will play.
		Reply<Object> redeemed = new Reply<Object>();
		V3FMHelper.getInstance().setExchangeCourseCatalog(code, redeemed, new Object());
		redeemed.data();
		ListView list = store(courseTab());
		list.performItemClick(row(list, 3), 3, 3);
		CourseBaseActivity detail = open(CourseBaseActivity.class);
		waitFor(() -> loaded(detail));
		ListView courses = (ListView) detail.findViewById(R.id.listview_course_detail);
		courses.performItemClick(row(courses, 2), 2, 2); // "Six to Ten": stories of 45 s and 35 s
		PlayActivity player = open(PlayActivity.class);
		SeekBar bar = (SeekBar) player.findViewById(R.id.v2_seekbar_play);
		// The clock is moved until the bar spans both stories of the course: 45000 + 35000 = 80000
		// ms.
		waitFor(() -> {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return bar.getMax() == 80000;
		});
		// 50000 ms is past the first story's 45000, so the seek lands in the second story, index
		// 1, 5000 ms in.
		bar.setProgress(50000);
		// setProgress does not call onStopTrackingTouch, so it is called by hand as the user
		// letting go of the bar.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		ShadowLooper.idleMainLooper(); // prepared: the player seeks 5 s into it
		IPlayLocalManager<?> manager = JojoApplication.getInstance().getPlayManager();
		assertEquals(1, manager.getCurrentIndex());
		// Story 107 is that second story.
		assertEquals(107L, manager.getCurrentPlayStory().getId());
	}

	// --- the rules the buying rests on ---

	@Test
	public void buyingSignedOutAsksToLogInFirst() {
		ListView list = store(courseTab());
		list.performItemClick(row(list, 2), 2, 2);
		CourseBaseActivity detail = open(CourseBaseActivity.class);
		waitFor(() -> loaded(detail));
		// Buying while signed out starts the log-in screen.
		detail.findViewById(R.id.btn_buy).performClick();
		nextStarted(UserLoginActivity.class);
	}

	@Test
	public void pointsTakeAtMostTheCatalogsMaximumOffThePrice() {
		signIn(800);
		ListView list = store(courseTab());
		list.performItemClick(row(list, 3), 3, 3);
		CourseBaseActivity detail = open(CourseBaseActivity.class);
		waitFor(() -> loaded(detail));
		detail.findViewById(R.id.btn_buy).performClick();
		ShadowLooper.idleMainLooper();
		// The catalog caps the deduction at 500 points, 5.00 off, although the account holds 800.
		assertEquals("使用500积分抵扣5.00元", text(detail, R.id.tv_deduction_price));
		detail.findViewById(R.id.chk_deduction).performClick();
		// 9.90 - 5.00 = 4.90.
		assertEquals("需支付：￥4.90", text(detail, R.id.tv_value_pay));
		detail.findViewById(R.id.chk_deduction).performClick();
		assertEquals("需支付：￥9.90", text(detail, R.id.tv_value_pay));
		// Unticked again, the pay screen gets no points and the full 9.90.
		detail.findViewById(R.id.btn_pay).performClick();
		Intent pay = nextStarted(CoursePaySelectWayActivity.class);
		assertEquals(0, pay.getIntExtra("payPoint", -1));
		assertEquals(9.9f, pay.getFloatExtra("payFee", 0), 0.001f);
	}

	// --- the program's own ways in ---

	/** The main screen as at a first start, past its two guide pages, on the course tab. */
	MainToyControlActivity courseTab() {
		// Resets mainScreen to this new main screen, for the tests that pause and resume it.
		mainScreen = screen(MainToyControlActivity.class, null);
		MainToyControlActivity main = mainScreen.get();
		main.findViewById(R.id.view_tab_story).performClick();
		main.findViewById(R.id.view_tab_story).performClick();
		main.findViewById(R.id.view_tab_course).performClick();
		// Runs the work posted by the tab switch, so callers find the tab's views.
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** The WeChat client on the phone, at a version that takes payments. */
	static void installWeChat() {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = WXAPIFactory.WECHAT_PACKAGE;
		wechat.setLongVersionCode(0x22000001);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
	}

	/** The phone's media player can load every audio file the content stand-in names (each an hour long: the
	 *  player's spinning cover moves Robolectric's clock on while the looper idles). */
	static void playableAudio() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
	}

	static String code() {
		// Six upper-case hex digits from a random UUID: a UUID starting "a3f09c12" gives "A3F09C".
		return UUID.randomUUID().toString().substring(0, 6).toUpperCase();
	}

	/** Types the code, sends it, and reads the tip the screen shows once the answer is in. */
	static String redeem(CourseExchangeCodeActivity screen, String code) {
		TextView tips = (TextView) screen.findViewById(R.id.tv_error_tips);
		// Cleared first, so a tip left from an earlier try cannot end the wait.
		tips.setText("");
		((EditText) screen.findViewById(R.id.et_code)).setText(code);
		screen.findViewById(R.id.btn_ok).performClick();
		// A success shows no tip but finishes the screen, in which case the result is an empty
		// string.
		waitFor(() -> tips.getText().length() > 0 || screen.isFinishing());
		return tips.getText().toString();
	}

	static CourseTypeMineListFragment mine(MainToyControlActivity main) {
		// Walks the main screen's fragments to the course fragment and then through its child
		// fragments; fails when my courses is not among them.
		for (Fragment tab : main.getSupportFragmentManager().getFragments())
			if (tab instanceof MainCourseFragment)
				for (Fragment f : tab.getChildFragmentManager().getFragments())
					if (f instanceof CourseTypeMineListFragment)
						return (CourseTypeMineListFragment) f;
		throw new AssertionError("my courses are not open");
	}

	/** The store list once its catalogs, banner and exchange-code row are in. */
	static ListView store(Activity main) {
		// A one-element array because the lambda cannot assign a local variable; the wait ends
		// once the list exists with two headers and two catalogs.
		ListView[] list = new ListView[1];
		waitFor(() -> (list[0] = (ListView) main.findViewById(R.id.listview_course_type)) != null
				&& list[0].getHeaderViewsCount() == 2 && list[0].getCount() == 4);
		return list[0];
	}

	/** A new account with these points, signed in through the app's log-in helper. */
	static AccountServer.Account signIn(int points) {
		// An eleven-digit login: 139 followed by 10000000 + nextInt(89999999), which is 10000000
		// to 99999998; a draw of 0 gives 13910000000.
		AccountServer.Account a = AccountServer.addAccount("139" + (10000000 + new Random().nextInt(89999999)), "secret1");
		a.points = points;
		// Either callback fills the slot, the result on success or the error code on failure,
		// which the assertion message then shows.
		Object[] result = new Object[1];
		UserLoginHelper.getInstance().doLogin(a.login, "secret1", new UserLoginHelper.IUserLoginCallBack() {
			@Override
			public void onSuccess(BaseResult<LoginResult> r) {
				result[0] = r;
			}

			@Override
			public void onFaile(int errorcode, String message) {
				result[0] = errorcode;
			}
		}, new Object());
		waitFor(() -> result[0] != null);
		assertTrue("log-in failed: " + result[0], UserLoginHelper.getInstance().isLogined());
		return a;
	}

	/** The signed-in user takes a free catalog as the detail screen's buy button does. */
	static void own(int catalogId) {
		Reply<Map<String, String>> owned = new Reply<Map<String, String>>();
		V3FMHelper.getInstance().exchange(String.valueOf(catalogId), 0, owned, new Object());
		owned.data();
	}

	/** The play log the phone player sends when a course's story has played. */
	static void studied(int courseId, long storyId) {
		Reply<Object> logged = new Reply<Object>();
		V3FMHelper.getInstance().setCoursePlayLog(courseId, storyId, 60, logged, new Object());
		logged.data();
	}

	static Intent nextStarted(Class<? extends Activity> expected) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Each call takes the intent off Robolectric's queue of started activities; with nothing
		// started, the assertion fails naming the expected class instead of throwing on null.
		assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
		return next;
	}

	/** Opens the screen the program has just started. */
	<T extends Activity> T open(Class<T> expected) {
		// Built from the intent the app started, so the screen sees the same extras; idling runs
		// work posted during start-up.
		T activity = screen(expected, nextStarted(expected)).get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	<T extends Activity> ActivityController<T> screen(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume; recording the controller
		// lets teardown close it.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen;
	}

	static View row(ListView list, int position) {
		// Builds a fresh, unattached row view; positions include header rows because the adapter
		// of a list with headers wraps them.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A catalog's screen once its courses are in. */
	static boolean loaded(CourseBaseActivity detail) {
		ListView courses = (ListView) detail.findViewById(R.id.listview_course_detail);
		// Loaded once there are rows beyond the headers and footers.
		return courses.getCount() > courses.getHeaderViewsCount() + courses.getFooterViewsCount();
	}

	static boolean shown(Activity activity, int id) {
		View v = activity.findViewById(id);
		// False for views not inflated yet as well as for hidden ones, so it can be polled before
		// a screen has loaded.
		return v != null && v.isShown();
	}

}
