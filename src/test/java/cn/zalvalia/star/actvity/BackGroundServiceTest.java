/*
 * Drives the app's chat background service under Robolectric against StarServer, with a ChatPhone
 * sending private messages as user 100003. Each test logs in by phone and replays the service
 * start intents the app queued into one ServiceController. It then checks one outcome: a
 * notification only once the app's process is reported as cached, the lock-screen list grouped by
 * sender, or a second login of the same user that logs this one out. setUp must run first: it
 * clears AppRunner state, restarts the server and gives the default notification sound media info
 * so a MediaPlayer can be prepared on it.
 */
package cn.zalvalia.star.actvity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;

import cn.zalvalia.star.AppRunner;
import cn.zalvalia.star.ChatPhone;
import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.message.PrivateChatActivity;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.server.StarServer;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;
import java.util.List;

/** The chat service that the app starts after login: notifications, the lock-screen list and the kick. */
@RunWith(RobolectricTestRunner.class)
public class BackGroundServiceTest {

	private StarServer server;
	private Application app;
	/**
	 * Created only after the service has taken the login command, so messages from user 100003 are
	 * sent once this user is in chat.
	 */
	private ChatPhone rain;

	@Before
	public void setUp() throws Exception {
		AppRunner.reset();
		server = StarServer.restart();
		// The application's shadow is where started services and activities, and the shadows of
		// system services, are read from.
		app = RuntimeEnvironment.getApplication();
		// the phone has a notification sound
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
				new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	/**
	 * Logs in as 阿杰 (100002) and runs the chat service with the commands that the app gave it;
	 * returns the home screen.
	 */
	private Activity loginWithTheService() throws Exception {
		// Logs in as the user of this phone number and returns the home screen; the services the
		// app started stay queued in the application's shadow.
		Activity home = AppRunner.login(server, "13800000002");
		// A one-element array lets the lambda store the intent it polled, since a lambda may only
		// capture effectively final locals.
		Intent[] started = new Intent[1];
		// Built lazily from the first started intent and then reused, so every command reaches the
		// same service instance, as on a device where the service stays running.
		ServiceController<BackGroundService> service = null;
		int id = 0;
		// Each pass waits up to 3000 ms for the next started service; loop returns false when none
		// comes, which ends the replay. Example: INIT then LOGIN queued gives create plus
		// startCommand(0, 1) with INIT, then startCommand(0, 2) with LOGIN and a break.
		while (AppRunner.loop(3000, () -> (started[0] = shadowOf(app).getNextStartedService()) != null)) {
			if (service == null) {
				service = Robolectric.buildService(BackGroundService.class, started[0]).create();
			}
			service.withIntent(started[0]).startCommand(0, ++id);
			// Once the login command is in, the loop stops rather than wait another 3 s for an
			// intent that may never come.
			if (BackGroundService.ACTION_LOGIN.equals(started[0].getAction())) {
				break;
			}
		}
		rain = new ChatPhone("100003");
		return home;
	}

	/** Waits until the app has the private message of that text from the user. */
	private static void received(String from, String text) {
		// Polls for up to 15 s the last message of the private chat with the sender, as GotyeAPI
		// holds it; the test fails if its text never matches.
		assertTrue(AppRunner.loop(15000, () -> {
			com.gotye.api.GotyeMessage last = GotyeAPI.getInstance().getLastMessage(new GotyeUser(from));
			return last != null && text.equals(last.getText());
		}));
		// A further 200 ms lets the app's own handling of the message run before the caller checks
		// notifications or screens.
		AppRunner.loop(200, () -> false);
	}

	/**
	 * Lists only the app's process, as IMPORTANCE_CACHED, so code that asks ActivityManager for
	 * running processes sees the app as not in front.
	 */
	private static void background() {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = RuntimeEnvironment.getApplication().getPackageName();
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
	}

	@Test
	public void aPrivateMessageRaisesANotificationOnlyInTheBackground() throws Exception {
		loginWithTheService();
		NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		rain.send("user:100002", "在吗", null);
		received("100003", "在吗");
		// The first message arrives while the app is in front, so no notification is expected.
		assertEquals(0, shadowOf(notes).getAllNotifications().size());

		background();
		rain.send("user:100002", "睡了吗", null);
		received("100003", "睡了吗");
		List<Notification> shown = shadowOf(notes).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("睡了吗", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Star", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// In the background the message gives a notification and no screen is started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The lock-screen page that the service starts next. */
	private Intent lockScreenPage() {
		// Waits up to 15 s for the next started activity and requires it to be the lock-screen
		// page.
		Intent next = AppRunner.next(15000);
		assertEquals(LockedMsgActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Row i of the lock-screen list: nickname, content and count. */
	private static String row(ListView list, int i) {
		// The row's texts in view order; the regexes below read them as sender nickname, count,
		// one more text, then the last message.
		return AppRunner.texts(list.getChildAt(i)).toString();
	}

	@Test
	public void overTheLockScreenMessagesAreListedBySenderAndATapOpensTheChat() throws Exception {
		loginWithTheService();
		// Restricted input mode makes the keyguard report a locked screen, so a message leads to
		// the lock-screen page rather than a notification.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);

		rain.send("user:100002", "睡了吗", null);
		ActivityController<LockedMsgActivity> page = Robolectric.buildActivity(LockedMsgActivity.class, lockScreenPage())
				.setup();
		ListView list = page.get().findViewById(R.id.msgList);
		assertTrue(AppRunner.loop(15000, () -> list.getChildCount() == 1));
		assertTrue(row(list, 0), row(list, 0).matches("\\[小雨, 1, .*, 睡了吗\\]"));

		new ChatPhone("100001").send("user:100002", "在吗", null);
		// newIntent hands each later lock-screen intent to the page already open, as for an
		// activity on top.
		page.newIntent(lockScreenPage());
		assertTrue(AppRunner.loop(15000, () -> list.getChildCount() == 2));
		rain.send("user:100002", "晚安", null);
		page.newIntent(lockScreenPage());
		// The second message from 100003 moves that sender to row 0 with count 2, while 100001
		// keeps count 1 in row 1.
		assertTrue(AppRunner.loop(15000, () -> row(list, 0).contains("晚安")));
		assertTrue(row(list, 0), row(list, 0).matches("\\[小雨, 2, .*, 晚安\\]"));
		assertTrue(row(list, 1), row(list, 1).matches("\\[星星, 1, .*, 在吗\\]"));

		// Tapping a row opens the private chat with that sender, carrying id and nickname, and
		// finishes the lock-screen page.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent chat = shadowOf(page.get()).getNextStartedActivity();
		assertEquals(PrivateChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("100003 小雨", chat.getStringExtra("id") + " " + chat.getStringExtra("name"));
		assertTrue(page.get().isFinishing());
	}

	@Test
	public void aLoginElsewhereEndsThisOneAndGoesHome() throws Exception {
		loginWithTheService().findViewById(R.id.tab_message).performClick();

		ShadowToast.reset();
		// A chat login as 100002 from another phone is the login elsewhere that ends this session.
		new ChatPhone("100002");
		assertTrue(AppRunner.loop(15000, () -> ShadowToast.getTextOfLatestToast() != null));

		assertEquals("账号在别处登陆,您被迫下线!", ShadowToast.getTextOfLatestToast());
		// Both the app's user data and the chat login are cleared by the kick.
		assertNull(XWApplication.mUserData);
		assertNull(GotyeAPI.getInstance().getLoginUser());
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// FLAG_ACTIVITY_NEW_TASK is the flag Android requires when an activity is started from
		// outside an activity.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// as after a logout: the home screen asks for no login, and the next login hears the chat
		Activity guestHome = AppRunner.start(home);
		AppRunner.loop(500, () -> false);
		// After 500 ms the guest home screen has started no login screen.
		assertNull(shadowOf(app).getNextStartedActivity());
		guestHome.findViewById(R.id.tab_personal).performClick();
		// Logging in again through the personal tab must leave the service hearing the chat, which
		// the final message checks.
		LoginActivityTest.loginByPhone((LoginActivity) AppRunner.follow(1000), server, "13800000002");
		AppRunner.loop(15000, () -> GotyeAPI.getInstance().getLoginUser() != null);
		rain.send("user:100002", "回来了吗", null);
		received("100003", "回来了吗");
	}
}
