/*
 * Drives each account job through the real screens under Robolectric, against the local account
 * server that every test starts before signing out. A test creates an account or phone number,
 * opens the screen the More tab leads to (or builds the baby or rules screen directly), then types
 * and clicks through the AccountScreens helpers. waitFor polls until the replies land, because
 * Volley answers asynchronously. Results are checked on screen, in the AccountServer.Account
 * record the server updates, and in the UserLoginHelper and JojoConfig singletons that hold the
 * signed-in state. Those singletons and several static flags outlive a test, so the @Before step
 * resets them, and each open call must follow the click that queued its intent.
 */
package com.ralneza.jojo.ui.fragment;

import static com.ralneza.jojo.ui.fragment.AccountScreens.PASSWORD;
import static com.ralneza.jojo.ui.fragment.AccountScreens.click;
import static com.ralneza.jojo.ui.fragment.AccountScreens.moreTab;
import static com.ralneza.jojo.ui.fragment.AccountScreens.newAccount;
import static com.ralneza.jojo.ui.fragment.AccountScreens.newPhone;
import static com.ralneza.jojo.ui.fragment.AccountScreens.open;
import static com.ralneza.jojo.ui.fragment.AccountScreens.shown;
import static com.ralneza.jojo.ui.fragment.AccountScreens.signIn;
import static com.ralneza.jojo.ui.fragment.AccountScreens.text;
import static com.ralneza.jojo.ui.fragment.AccountScreens.type;
import static com.ralneza.jojo.ui.fragment.AccountScreens.typeCode;
import static com.ralneza.jojo.ui.fragment.AccountScreens.visible;
import static com.ralneza.jojo.ui.fragment.StoryJobs.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.app.message.mqtt.MqttMessageService;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.ui.dialog.SelectBirthDayDialog;
import com.ralneza.jojo.ui.dialog.UserMedalGetDialog;
import com.ralneza.stub.server.AccountServer;
import com.ralneza.stub.server.CloudServer;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The account jobs, each tried as a new user would from the screen the program opens it from. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void startSignedOut() {
		// The server must be running before signOut, because the app's logout call goes to it.
		CloudServer.start();
		AccountScreens.signOut();
		// The avatar screens pick their target by these flags; the screens that set them clear them on resume.
		BabyInfo_Activity.isBabyHeader = false;
		MainStoryOmnibusListFragment.isBabyHeader = false;
		FamilyMemberManagerFagment.currentToyID = null;
	}

	@Test
	public void logInWithAnEmailFromTheMoreTab() {
		// The email is built from a fresh phone number so it cannot collide with an account made
		// by another test.
		String email = "mum" + newPhone() + "@mail.example";
		AccountServer.Account account = AccountServer.addAccount(email, PASSWORD);
		MainToyControlActivity main = moreTab();
		click(main, R.id.view_user);
		UserLoginActivity login = open(UserLoginActivity.class);

		type(login, R.id.et_account, email);
		// The screen looks the account up first, and the password box appears only for a
		// registered login, with the button then labelled as login.
		waitFor(() -> visible(login, R.id.et_password));
		assertEquals(login.getString(R.string.login_register_btn_login), text(login, R.id.btn_login_register));
		type(login, R.id.et_password, PASSWORD);
		click(login, R.id.btn_login_register);

		// The account has no baby yet, so the reply carries no baby info.
		waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(UserLoginHelper.getInstance().isLogined());
		// Signing in is checked against the token the server issued for this account, not just a
		// logged-in flag.
		assertEquals(account.token, UserLoginHelper.getInstance().getUserToken());
		assertEquals(email, JojoConfig.getInstance().getUserName());
	}

	@Test
	public void registerWithAVerificationCode() {
		String phone = newPhone();
		MainToyControlActivity main = moreTab();
		click(main, R.id.view_signed);
		UserLoginActivity login = open(UserLoginActivity.class);

		type(login, R.id.et_account, phone);
		// For an unregistered number the button enables while the password box stays hidden, so
		// the same button starts registration instead of login.
		waitFor(() -> login.findViewById(R.id.btn_login_register).isEnabled());
		assertFalse(visible(login, R.id.et_password));
		click(login, R.id.btn_login_register);
		waitFor(() -> shown(login) instanceof UserRegisterVerifyFragment);
		// lastCode reads the code the server issued for this number, which stands in for reading
		// it from the phone.
		typeCode(login, AccountServer.lastCode(phone));
		click(login, R.id.btn_register);
		waitFor(() -> shown(login) instanceof UserRegisterSetPasswordFragment);
		type(login, R.id.et_password, "newpass1");
		click(login, R.id.btn_ok);

		waitFor(login::isFinishing);
		// Registration is proved by the server now holding an account for the number and the app
		// holding that account's token.
		AccountServer.Account account = AccountServer.byLogin(phone);
		assertNotNull(account);
		assertEquals(account.token, UserLoginHelper.getInstance().getUserToken());
	}

	@Test
	public void resetAForgottenPassword() {
		AccountServer.Account account = newAccount();
		MainToyControlActivity main = moreTab();
		// While signed out, the avatar entry leads to the login screen rather than the avatar
		// screen.
		click(main, R.id.view_avatar);
		UserLoginActivity login = open(UserLoginActivity.class);

		type(login, R.id.et_account, account.login);
		waitFor(() -> visible(login, R.id.btn_password_forget));
		click(login, R.id.btn_password_forget);
		// The reset flow carries over the account already typed on the login screen.
		assertEquals(account.login, text(login, R.id.et_account));
		click(login, R.id.btn_next);
		waitFor(() -> shown(login) instanceof UserResetPasswordVerifyFragment);
		typeCode(login, AccountServer.lastCode(account.login));
		click(login, R.id.btn_register);
		waitFor(() -> shown(login) instanceof UserReSetSetPasswordFragment);
		type(login, R.id.et_password, "another1");
		click(login, R.id.btn_ok);

		// The new password signs in at once.
		waitFor(login::isFinishing);
		assertEquals("another1", JojoConfig.getInstance().getPassword());
		assertEquals(account.token, UserLoginHelper.getInstance().getUserToken());
	}

	@Test
	public void changePasswordRefusesAWrongOldOne() {
		AccountServer.Account account = newAccount();
		signIn(account);
		MainToyControlActivity main = moreTab();
		click(main, R.id.view_user);
		UserMainInfoActivity info = open(UserMainInfoActivity.class);
		click(info, R.id.v2_view_changepasseord);
		UserChangePasswordActivity change = open(UserChangePasswordActivity.class);

		type(change, R.id.et_change_password_old, "wrong99");
		type(change, R.id.et_change_password_new_1, "changed1");
		click(change, R.id.btn_change_password);
		// A wrong old password is refused by the server with a toast, and the screen stays open so
		// the user can retry.
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(change.isFinishing());

		// The old token is kept so the test can tell when the app has signed in again after the
		// change.
		String before = account.token;
		// Only the old password is retyped; the new-password box still holds the earlier entry.
		type(change, R.id.et_change_password_old, PASSWORD);
		click(change, R.id.btn_change_password);
		waitFor(change::isFinishing);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		// The app signs in again with the new password.
		waitFor(() -> !account.token.equals(before) && account.token.equals(UserLoginHelper.getInstance().getUserToken()));
		assertEquals("changed1", JojoConfig.getInstance().getPassword());
	}

	@Test
	public void accountInfoShowsPointsRenamesAndLogsOut() {
		AccountServer.Account account = newAccount();
		account.points = 30;
		signIn(account);
		MainToyControlActivity main = moreTab();
		click(main, R.id.view_user);
		UserMainInfoActivity info = open(UserMainInfoActivity.class);
		assertEquals(account.login, text(info, R.id.v2_tv_user_account));
		// Points arrive from a later request, so the test waits rather than asserting at once.
		waitFor(() -> "30".equals(text(info, R.id.v2_tv_user_integral)));

		click(info, R.id.view_nick);
		Dialog nick = ShadowDialog.getLatestDialog();
		((EditText) nick.findViewById(R.id.et_input)).setText("Lily");
		nick.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "Lily".equals(text(info, R.id.v2_tv_user_nick)));
		assertEquals("Lily", account.nickname);

		click(info, R.id.view_integral);
		// The points entry opens the help screen, and its "helpuri" extra names the point rules
		// page.
		assertTrue(AccountScreens.nextStarted().getStringExtra("helpuri").contains("pointrule"));

		click(info, R.id.v2_view_logout);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitFor(info::isFinishing);
		assertFalse(UserLoginHelper.getInstance().isLogined());
		// On logout the server blanks the account's token.
		assertEquals("", account.token);
	}

	@Test
	public void changeOwnAvatarThroughTheImageListCropperAndUpload() throws Exception {
		AccountServer.Account account = newAccount();
		signIn(account);
		// The picture provider must be registered before the avatar screen lists its folders.
		AccountScreens.onePicture();
		MainToyControlActivity main = moreTab();
		click(main, R.id.view_avatar);
		byte[] saved = AccountScreens.pickCropAndSave(open(UserAvatarActivity.class));

		assertTrue(account.header, account.header.startsWith("http://cloud.example/upload/"));
		assertEquals(account.header, UserLoginHelper.getInstance().getUser_info().getHeader());
		// The uploaded file served back by the server must match, byte for byte, the file the
		// cropper saved.
		assertArrayEquals(saved, AccountScreens.fetch(account.header));
	}

	@Test
	public void changeTheBabysAvatar() throws Exception {
		AccountServer.Account account = newAccount();
		signIn(account);
		// Nothing in the app opens the baby screen; it is where the baby's avatar is changed from.
		AccountScreens.onePicture();
		// Building this screen marks the avatar flow as targeting the baby, so the upload updates
		// the baby's header.
		BabyInfo_Activity baby = Robolectric.buildActivity(BabyInfo_Activity.class).setup().get();
		click(baby, R.id.v2_img_user);
		byte[] saved = AccountScreens.pickCropAndSave(open(UserAvatarActivity.class));

		String header = account.baby.get("header");
		assertArrayEquals(saved, AccountScreens.fetch(header));
		assertEquals(header, UserLoginHelper.getInstance().getBaby_info().getHeader());
		// The user's own header stays empty, which shows the upload went only to the baby.
		assertEquals("", account.header);
	}

	@Test
	public void babyNicknameAndBirthday() {
		AccountServer.Account account = newAccount();
		signIn(account);
		BabyInfo_Activity baby = Robolectric.buildActivity(BabyInfo_Activity.class).setup().get();

		click(baby, R.id.view_user_account);
		Dialog nick = ShadowDialog.getLatestDialog();
		((EditText) nick.findViewById(R.id.et_input)).setText("Bobo");
		nick.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "Bobo".equals(text(baby, R.id.v2_tv_user_account)));
		assertEquals("Bobo", account.baby.get("nickname"));

		click(baby, R.id.view_birth);
		SelectBirthDayDialog birth = (SelectBirthDayDialog) ShadowDialog.getLatestDialog();
		// The dialog's preset day is read before confirming, so the check does not depend on
		// today's date.
		String day = birth.getBirthDay();
		birth.findViewById(R.id.tv_ok).performClick();
		waitFor(() -> day.equals(text(baby, R.id.v2_tv_user_birthday)));
		assertEquals(day, account.baby.get("birthday"));
		// Idling lets any later failure toast post before the final check.
		ShadowLooper.idleMainLooper();
		assertFalse("更新宝宝信息失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void medalListAndTheMedalDialog() throws Exception {
		AccountServer.Account account = newAccount();
		// Awarding one medal up front makes the wall read one of three once it loads.
		AccountServer.awardMedal(account, "2");
		signIn(account);
		// The medal wall is reached from the header of "my courses", which shows once the user has a course.
		boolean[] owned = new boolean[1];
		// Exchanging course "1" for 0 points gives the user a course, which makes the medal entry
		// in the "my courses" header appear. A one-element array is used as the flag because the
		// anonymous listener can only capture effectively final locals.
		V3FMHelper.getInstance().exchange("1", 0, new V3FMHelper.IBaseListener<Map<String, String>>() {
			@Override
			public void onSuccess(BaseResult<Map<String, String>> result) {
				owned[0] = true;
			}

			@Override
			public void onFailure(int errorCode) {
			}
		}, null);
		waitFor(() -> owned[0]);
		MainToyControlActivity main = moreTab();
		click(main, R.id.view_tab_course);
		((RadioButton) main.findViewById(R.id.rb_course_mine)).setChecked(true);
		waitFor(() -> main.findViewById(R.id.tv_user_medal) != null && main.findViewById(R.id.tv_user_medal).isShown());
		click(main, R.id.tv_user_medal);
		UserMedalListActivity medals = open(UserMedalListActivity.class);
		waitFor(() -> medals.findViewById(R.id.tv_tips) != null);
		assertEquals("已收集1/3", text(medals, R.id.tv_tips));

		// A medal arrives as an MQTT system message (cmd 1000); the screen in front shows it.
		String message = "{\"message_type\":1,\"header\":{\"sender_client_id\":\"cloud\"},\"body\":{\"sub_message_type\":1,"
				+ "\"sub_message_data\":{\"type\":1,\"cmd\":1000,\"data\":{\"medal_id\":\"3\",\"medal_name\":\"Star medal\","
				+ "\"other_name\":\"Counting Stars\"}}}}";
		// The message goes straight to messageArrived as if the broker had delivered it on the
		// system topic. Cmd 1000 in the payload selects the medal dialog.
		MqttMessageService.getInstance().messageArrived("ralneza/message/system/YOUR_APP_ID/android/1.0",
				new MqttMessage(message.getBytes("UTF-8")));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof UserMedalGetDialog);
		Dialog got = ShadowDialog.getLatestDialog();
		// The dialog builds its two lines from medal_name and other_name in the message's data.
		assertEquals("恭喜获得\nStar medal", ((TextView) got.findViewById(R.id.tv_medal_name)).getText().toString());
		assertEquals("已学完《Counting Stars》", ((TextView) got.findViewById(R.id.tv_medal_other_name)).getText().toString());
	}

	@Test
	public void pointRulesList() {
		// Nothing in the app opens this screen.
		UserPointRulesActivity rules = Robolectric.buildActivity(UserPointRulesActivity.class).setup().get();
		ListView list = (ListView) rules.findViewById(R.id.listview_course_type);
		// The adapter fills from a server reply, so the test waits for all three rules.
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Passing null as the convert view makes the adapter inflate fresh rows to read.
		View first = list.getAdapter().getView(0, null, list), spend = list.getAdapter().getView(2, null, list);
		assertEquals("Daily check-in", ((TextView) first.findViewById(R.id.tv_rule_name)).getText().toString());
		assertEquals("+5", ((TextView) first.findViewById(R.id.tv_rule_point)).getText().toString());
		assertEquals("-100", ((TextView) spend.findViewById(R.id.tv_rule_point)).getText().toString());
	}

	@Test
	public void moreTabSignedInShowsTheUserAndChecksInOncePerDay() {
		AccountServer.Account account = newAccount();
		account.points = 20;
		signIn(account);
		MainToyControlActivity main = moreTab();
		waitFor(() -> account.nickname.equals(text(main, R.id.tv_user_name)));
		waitFor(() -> "积分：20".equals(text(main, R.id.tv_user_integral)));

		click(main, R.id.view_signed);
		// A check-in adds 5 points, so 20 becomes 25 on both the screen and the server.
		waitFor(() -> "积分：25".equals(text(main, R.id.tv_user_integral)));
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已签到1天", text(main, R.id.tv_siged));
		assertEquals(25, account.points);

		// A second check-in on the same day is refused and leaves the points at 25.
		click(main, R.id.view_signed);
		waitFor(() -> "您已签过到啦~~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(25, account.points);
	}

	@Test
	public void eachMoreEntryOpensItsScreen() {
		signIn(newAccount());
		MainToyControlActivity main = moreTab();
		// The entries and screens arrays pair up by index, and three entries share the help
		// screen.
		int[] entries = { R.id.view_avatar, R.id.view_user, R.id.view_family, R.id.view_setting, R.id.view_statistics,
				R.id.view_message, R.id.view_help, R.id.view_app, R.id.view_about };
		Class<?>[] screens = { UserAvatarActivity.class, UserMainInfoActivity.class, FamilyMainActivity.class,
				MainSettingActicity.class, JojoHelpActivity.class, JojoHelpActivity.class, JojoHelpActivity.class,
				com.zenririo.moreapp.RecommendAppActivity.class, MainRalnezaAboutActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(main, entries[i]);
			Intent started = AccountScreens.nextStarted();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Each started screen is also built from its intent, so a screen that crashes on start
			// fails the test.
			Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), started).setup();
		}
		click(main, R.id.view_shop);
		// The shop entry starts an intent identified by its data string rather than by a screen
		// class.
		assertEquals("http://shop.example", AccountScreens.nextStarted().getDataString());
		click(main, R.id.view_share_app);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
