/*
 * Checks the refusals the account jobs depend on. The server rejects a wrong password, a new
 * password equal to the old one, a wrong code and a reset for an unregistered number. The screens
 * also check their own fields before sending any request. Tests build the login screen directly
 * and swap a step's fragment into v2_main_container with commitNow, so a later step can be reached
 * without replaying the earlier ones. The last test checks that the timed token refresh signs in
 * again without any screen or toast.
 */
package com.ralneza.jojo.ui.fragment;

import static com.ralneza.jojo.ui.fragment.AccountScreens.PASSWORD;
import static com.ralneza.jojo.ui.fragment.AccountScreens.click;
import static com.ralneza.jojo.ui.fragment.AccountScreens.newAccount;
import static com.ralneza.jojo.ui.fragment.AccountScreens.newPhone;
import static com.ralneza.jojo.ui.fragment.AccountScreens.shown;
import static com.ralneza.jojo.ui.fragment.AccountScreens.signIn;
import static com.ralneza.jojo.ui.fragment.AccountScreens.text;
import static com.ralneza.jojo.ui.fragment.AccountScreens.type;
import static com.ralneza.jojo.ui.fragment.AccountScreens.typeCode;
import static com.ralneza.jojo.ui.fragment.AccountScreens.visible;
import static com.ralneza.jojo.ui.fragment.StoryJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.brinovel.JoJoStory.R;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.stub.server.AccountServer;
import com.ralneza.stub.server.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The rules the account jobs rest on: the stand-in's password and code checks as the app meets them, and the
 *  screens' own field checks. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@Before
	public void startSignedOut() {
		// The server is started before signOut because the app's logout call goes to it.
		CloudServer.start();
		AccountScreens.signOut();
	}

	private static UserLoginActivity loginScreen() {
		// Each call builds a fresh login screen, so tests do not share one screen's field state.
		return Robolectric.buildActivity(UserLoginActivity.class).setup().get();
	}

	@Test
	public void passwordsAreChecked() {
		AccountServer.Account account = newAccount();
		UserLoginActivity login = loginScreen();
		type(login, R.id.et_account, account.login);
		waitFor(() -> visible(login, R.id.et_password));
		type(login, R.id.et_password, "wrong99");
		click(login, R.id.btn_login_register);
		// A wrong password is reported in the screen's error line, not as a toast, and leaves the
		// app signed out.
		waitFor(() -> visible(login, R.id.tv_error_tips));
		assertEquals("帐号或者密码错误", text(login, R.id.tv_error_tips));
		assertFalse(UserLoginHelper.getInstance().isLogined());

		// A new password must differ from the old one.
		signIn(account);
		UserChangePasswordActivity change = Robolectric.buildActivity(UserChangePasswordActivity.class).setup().get();
		type(change, R.id.et_change_password_old, PASSWORD);
		type(change, R.id.et_change_password_new_1, PASSWORD);
		click(change, R.id.btn_change_password);
		// The same-password check happens only after sign-in, which is why signIn comes first.
		waitFor(() -> "新密码不能与旧密码相同".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(change.isFinishing());
	}

	@Test
	public void verificationCodesAreChecked() {
		String phone = newPhone();
		UserLoginActivity login = loginScreen();
		type(login, R.id.et_account, phone);
		waitFor(() -> login.findViewById(R.id.btn_login_register).isEnabled());
		click(login, R.id.btn_login_register);
		waitFor(() -> shown(login) instanceof UserRegisterVerifyFragment);
		String code = AccountServer.lastCode(phone);
		// The typed code is chosen to differ from the issued one: "1111" if the server issued
		// "0000", otherwise "0000".
		typeCode(login, code.equals("0000") ? "1111" : "0000");
		click(login, R.id.btn_register);
		waitFor(() -> "验证码错误".equals(text(login, R.id.tv_error_tips)));
		assertTrue(visible(login, R.id.tv_error_tips));
		// A refused code keeps the verify step showing.
		assertTrue(shown(login) instanceof UserRegisterVerifyFragment);

		// A password reset needs a registered account.
		String unknown = newPhone();
		UserLoginActivity reset = loginScreen();
		// commitNow runs the transaction at once, so the fragment's fields exist for the next type
		// call.
		reset.getSupportFragmentManager().beginTransaction()
				.replace(R.id.v2_main_container, new UserResetPasswordSetAccountFragment()).commitNow();
		type(reset, R.id.et_account, unknown);
		click(reset, R.id.btn_next);
		waitFor(() -> "该手机号码尚未注册".equals(text(reset, R.id.tv_error_tips)));
		// No code is issued for an unregistered number.
		assertNull(AccountServer.lastCode(unknown));
	}

	@Test
	public void theScreensCheckTheirFieldsBeforeAsking() {
		UserLoginActivity login = loginScreen();
		// The button stays disabled for account text that is neither a phone number nor an
		// accepted email, and no password box appears.
		type(login, R.id.et_account, "12345");
		assertFalse(login.findViewById(R.id.btn_login_register).isEnabled());
		type(login, R.id.et_account, "mum@mail");
		assertFalse(login.findViewById(R.id.btn_login_register).isEnabled());
		assertFalse(visible(login, R.id.et_password));

		login.getSupportFragmentManager().beginTransaction()
				.replace(R.id.v2_main_container, new UserResetPasswordSetAccountFragment()).commitNow();
		click(login, R.id.btn_next);
		// An empty account is caught before any request is sent.
		assertEquals("账户不能为空", text(login, R.id.tv_error_tips));
		type(login, R.id.et_account, "mum@mail");
		click(login, R.id.btn_next);
		assertEquals("请输入正确的手机号码或电子邮箱", text(login, R.id.tv_error_tips));

		Bundle args = new Bundle();
		args.putString("user_name", newPhone());
		// These arguments are what the previous step would pass to the verify and password
		// fragments.
		args.putString("verify_code", "1234");
		UserRegisterVerifyFragment verify = new UserRegisterVerifyFragment();
		verify.setArguments(args);
		login.getSupportFragmentManager().beginTransaction().replace(R.id.v2_main_container, verify).commitNow();
		type(login, R.id.et_register_verify_1, "1");
		type(login, R.id.et_register_verify_2, "2");
		// The third box is left empty, so the four-box code is incomplete and is refused before it
		// is sent.
		type(login, R.id.et_register_verify_4, "4");
		click(login, R.id.btn_register);
		assertEquals("验证码格式错误", text(login, R.id.tv_error_tips));

		UserRegisterSetPasswordFragment password = new UserRegisterSetPasswordFragment();
		password.setArguments(args);
		login.getSupportFragmentManager().beginTransaction().replace(R.id.v2_main_container, password).commitNow();
		// A five-character password is refused on screen, and no account is created for the
		// number.
		type(login, R.id.et_password, "12345");
		click(login, R.id.btn_ok);
		assertEquals("密码长度不少于6位", text(login, R.id.tv_error_tips));
		assertNull(AccountServer.byLogin(args.getString("user_name")));
	}

	@Test
	public void theTokenRefreshSignsInAgainWithoutReplayingTheLoginScreen() {
		AccountServer.Account account = newAccount();
		UserLoginActivity login = loginScreen();
		type(login, R.id.et_account, account.login);
		waitFor(() -> visible(login, R.id.et_password));
		type(login, R.id.et_password, PASSWORD);
		click(login, R.id.btn_login_register);
		waitFor(login::isFinishing);
		// Clearing the toasts leaves the final check with only toasts raised by the refresh.
		ShadowToast.reset();

		// The token runs out on the server; the refresh five minutes after logging in finds that out.
		String old = account.token;
		// Blanking the token on the server makes it expire, which the refresh then meets.
		account.token = "";
		// Advancing the looper clock by five minutes runs the refresh scheduled after login.
		ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
		waitFor(() -> !account.token.isEmpty() && account.token.equals(UserLoginHelper.getInstance().getUserToken()));
		assertNotEquals(old, account.token);
		assertTrue(UserLoginHelper.getInstance().isLogined());
		// The silent re-login raises no toast.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
