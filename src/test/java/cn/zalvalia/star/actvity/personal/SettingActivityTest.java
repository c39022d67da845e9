/*
 * Robolectric tests of the settings screen reached from the personal tab's setting row: the cache
 * size and clearing it, the update check, feedback, the about and protocol pages, and logout
 * followed by a login as another user. openSettings keeps the home activity in a field, so the
 * logout test can check that it closes too.
 */
package cn.zalvalia.star.actvity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import cn.zalvalia.star.AppRunner;
import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.HomeActivity;
import cn.zalvalia.star.actvity.LoginActivity;
import cn.zalvalia.star.actvity.LoginActivityTest;
import cn.zalvalia.star.app.Constants;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.fragment.TabPersonalFragmentTest;
import cn.zalvalia.star.server.StarServer;
import cn.zalvalia.star.util.FileUtil;

import com.gotye.api.GotyeAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Settings, opened from the personal tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private StarServer server;
	/**
	 * Set by openSettings and read only by the logout test.
	 */
	private Activity home;

	@Before
	public void setUp() throws Exception {
		AppRunner.reset();
		server = StarServer.restart();
	}

	private Activity openSettings(String phone) throws Exception {
		home = TabPersonalFragmentTest.openTab(server, phone);
		home.findViewById(R.id.setting_rl).performClick();
		return AppRunner.follow(1000);
	}

	/**
	 * For an activity that is not HomeActivity, this reads the id under the content view.
	 */
	private static String text(Activity activity, int id) {
		return TabPersonalFragmentTest.text(activity, id);
	}

	@Test
	public void theCacheIsShownAndCleared() throws Exception {
		File picture = new File(FileUtil.getSdPath(), "pictures/a.jpg");
		// the chat's cache folder, as settings named it when the class was loaded
		Field cache = SettingActivity.class.getDeclaredField("GOTYE_CACHE");
		cache.setAccessible(true);
		File chat = new File((String) cache.get(null), "b.amr");
		picture.getParentFile().mkdirs();
		chat.getParentFile().mkdirs();
		// 2048 bytes here and 1024 in the chat cache make 3072 bytes. The screen shows that as
		// 3.00KB (3072 / 1024).
		Files.write(picture.toPath(), new byte[2048]);
		Files.write(chat.toPath(), new byte[1024]);
		Activity settings = openSettings("13800000002");
		assertEquals("3.00KB", text(settings, R.id.size));

		settings.findViewById(R.id.clearBuffer).performClick();
		assertEquals("是否清理缓存？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The positive button confirms the clearing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Work posted by the click runs before the size is read again.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("0B", text(settings, R.id.size));
		assertFalse(picture.exists());
		assertFalse(chat.exists());
		// The files go, but the sd folder itself stays.
		assertTrue(new File(FileUtil.getSdPath()).isDirectory());
	}

	@Test
	public void theUpdateCheckAnswersThatThereIsNone() throws Exception {
		Activity settings = openSettings("13800000002");
		// The condition is never true, so the update check gets 500 ms to answer.
		AppRunner.loop(500, () -> false);

		// The new-version mark stays hidden when there is no update.
		assertEquals(View.GONE, settings.findViewById(R.id.isHaveNew).getVisibility());
		assertEquals("已经是最新版本!", AppRunner.toastAfterClick(settings.findViewById(R.id.checkUpdate)));
	}

	@Test
	public void feedbackIsSentAndEmptyTextRefused() throws Exception {
		openSettings("13800000002").findViewById(R.id.feedback).performClick();
		Activity feedback = AppRunner.follow(1000);
		View send = feedback.findViewById(R.id.person_feedback_confirm);
		EditText content = feedback.findViewById(R.id.person_feedback_edit);

		assertEquals("内容不能为空", AppRunner.toastAfterClick(send));
		content.setText("希望多一些礼物");
		assertEquals("谢谢您的反馈!", AppRunner.toastAfterClick(send));
		// After a send is accepted, the text field is emptied.
		assertEquals("", content.getText().toString());
	}

	@Test
	public void aboutShowsTheVersionAndTheProtocolItsPage() throws Exception {
		Activity settings = openSettings("13800000002");
		settings.findViewById(R.id.aboutmeRel).performClick();
		assertEquals("StarV1.0", text(AppRunner.follow(1000), R.id.version));

		settings.findViewById(R.id.protocolRel).performClick();
		Activity protocol = AppRunner.follow(1000);
		assertEquals("用户协议", text(protocol, R.id.title_text));
		String url = shadowOf((WebView) protocol.findViewById(R.id.wv)).getLastLoadedUrl();
		// Only the prefix is checked, because the value after t= is not fixed.
		assertTrue(url, url.startsWith(Constants.PROTOCOLURL + "?t="));
		try (InputStream in = new URL(url).openStream()) {
			// The page is fetched from the server and checked for its heading.
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>用户协议</h3>"));
		}
	}

	@Test
	public void logoutLeavesAGuestAndTheNextLoginIsTheNewUsers() throws Exception {
		Activity settings = openSettings("13800000002");
		// Before logout, the chat login name is the user id.
		assertEquals("100002", GotyeAPI.getInstance().getLoginUser().getName());

		settings.findViewById(R.id.exit).performClick();
		Activity guestHome = AppRunner.follow(1000);

		assertTrue(guestHome instanceof HomeActivity);
		assertTrue(settings.isFinishing());
		// home is the activity from openSettings. Logout closes it along with the settings screen.
		assertTrue(home.isFinishing());
		assertNull(XWApplication.mUserData);
		// The saved login is cleared from the "star" preferences as well as from memory and from
		// chat.
		assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("star", Context.MODE_PRIVATE)
				.getString("login_data", null));
		assertNull(GotyeAPI.getInstance().getLoginUser());

		// A guest tapping the personal tab is sent to login.
		guestHome.findViewById(R.id.tab_personal).performClick();
		// The toasts are cleared before the new login.
		ShadowToast.reset();
		LoginActivityTest.loginByPhone((LoginActivity) AppRunner.follow(1000), server, "13800000003");
		// The chat login arrives after the app login, so the test waits for it.
		assertTrue(AppRunner.loop(15000, () -> GotyeAPI.getInstance().getLoginUser() != null));
		assertEquals("100003", GotyeAPI.getInstance().getLoginUser().getName());
	}
}
