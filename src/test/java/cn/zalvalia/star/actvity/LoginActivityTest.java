/*
 * Tests the phone login screen against StarServer: a new number goes to the profile screen, a
 * known one goes home and is logged in again from saved data after the app restarts, refused
 * inputs show their messages, and a third-party sign-in without a uid shows the authorisation
 * error. loginByPhone is shared with other test classes; it reads back the verify code the server
 * issued for the number, so the code request must have been answered first.
 */
package cn.zalvalia.star.actvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cn.zalvalia.star.AppRunner;
import cn.zalvalia.star.R;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.server.StarServer;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeUserGender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private StarServer server;

	@Before
	public void setUp() throws Exception {
		AppRunner.reset();
		server = StarServer.start();
	}

	/** From the launcher to the login screen, as a guest who opens the personal tab. */
	private LoginActivity openLogin() throws Exception {
		// Launcher, then home within 10 s, then the personal tab, which opens the login screen for
		// a guest.
		AppRunner.launch();
		Activity home = AppRunner.follow(10000);
		home.findViewById(R.id.tab_personal).performClick();
		Activity login = AppRunner.follow(1000);
		// Opening the login leaves the current fragment index at 0.
		assertEquals(0, XWApplication.mCurrentFragment);
		return (LoginActivity) login;
	}

	/** Asks for a verify code and logs in with it; returns the next screen. */
	public static Activity loginByPhone(LoginActivity login, StarServer server, String phone) throws Exception {
		((TextView) login.findViewById(R.id.phone)).setText(phone);
		login.findViewById(R.id.getVerifyCode).performClick();
		// The toast that the code was sent means the server has issued one, so reading it next
		// finds that code.
		AppRunner.loop(15000, () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) login.findViewById(R.id.verifyCode)).setText(server.verifyCode(phone));
		login.findViewById(R.id.login).performClick();
		// The screen the login leads to, waited for up to 5 s.
		return AppRunner.follow(5000);
	}

	private String toastAfterClick(Activity activity, int button) {
		// Clearing toasts first makes sure the text returned comes from this click and not an
		// earlier one.
		ShadowToast.reset();
		activity.findViewById(button).performClick();
		AppRunner.loop(15000, () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void newUserLogsInByPhoneAndGoesToTheProfile() throws Exception {
		LoginActivity login = openLogin();

		Activity next = loginByPhone(login, server, "13912345678");

		assertTrue(next instanceof ImproveDataActivity);
		assertTrue(login.isFinishing());
		String userId = String.valueOf(XWApplication.mUserData.userId);
		// The saved login_data in the "star" preferences holds the user id as a JSON field.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("star", Context.MODE_PRIVATE)
				.getString("login_data", "").contains("\"userId\":" + userId));
		// Behind the login, chat logs in as the user, with the profile of his account.
		AppRunner.loop(15000, () -> GotyeAPI.getInstance().getLoginUser() != null
				&& GotyeAPI.getInstance().getLoginUser().getGender() != null);
		// Chat logs in under the app user id as a string, and takes gender Male.
		assertEquals(userId, GotyeAPI.getInstance().getLoginUser().getName());
		assertEquals(GotyeUserGender.Male, GotyeAPI.getInstance().getLoginUser().getGender());
		assertEquals(0, XWApplication.mUserData.isFirst);
	}

	@Test
	public void knownUserGoesHomeAndIsLoggedInAgainAfterARestart() throws Exception {
		LoginActivity login = openLogin();

		Activity next = loginByPhone(login, server, "13800000001");

		assertTrue(next instanceof HomeActivity);
		assertEquals(100001, XWApplication.mUserData.userId);
		assertEquals("星星", XWApplication.mUserData.nickName);

		// Clearing state and calling onCreate again stands for a restart; the user data comes back
		// from the saved login.
		AppRunner.reset();
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(100001, XWApplication.mUserData.userId);
		// The chat service that the app starts may come up before the app info has arrived.
		Intent init = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(BackGroundService.ACTION_INIT, init.getAction());
		// The INIT command is run by hand before the launch, the order the comment above
		// describes.
		Robolectric.buildService(BackGroundService.class, init).create().startCommand(0, 1);
		AppRunner.launch();
		AppRunner.follow(10000);
		AppRunner.loop(15000, () -> GotyeAPI.getInstance().getLoginUser() != null);
		assertEquals("100001", GotyeAPI.getInstance().getLoginUser().getName());
	}

	@Test
	public void refusedInputsShowTheirMessages() throws Exception {
		LoginActivity login = openLogin();
		TextView phone = login.findViewById(R.id.phone);

		// Each step fills one more field: empty phone, phone of wrong format, missing verify code,
		// then the wrong code 0000.
		assertEquals(login.getString(R.string.error_empty_phone), toastAfterClick(login, R.id.getVerifyCode));
		phone.setText("2391234567");
		assertEquals(login.getString(R.string.error_formate_phone), toastAfterClick(login, R.id.getVerifyCode));
		phone.setText("13912340000");
		assertEquals(login.getString(R.string.error_formate_verify_code), toastAfterClick(login, R.id.login));
		((TextView) login.findViewById(R.id.verifyCode)).setText("0000");
		assertEquals("验证码错误", toastAfterClick(login, R.id.login));
		assertNull(XWApplication.mUserData);
		// After a refused login no user is kept and the login button is enabled again.
		assertTrue(login.findViewById(R.id.login).isEnabled());
	}

	@Test
	public void signInWithoutAUidShowsTheAuthorisationError() throws Exception {
		LoginActivity login = openLogin();

		// The qq sign-in button, pressed without a uid.
		assertEquals(login.getString(R.string.error_aouth), toastAfterClick(login, R.id.qq));
		assertNull(XWApplication.mUserData);
	}
}
