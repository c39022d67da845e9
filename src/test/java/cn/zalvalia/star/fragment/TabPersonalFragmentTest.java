/*
 * Robolectric tests of HomeActivity's personal tab, plus static helpers the other tests reuse.
 * openTab logs in and waits until the user id text is filled in. tab returns the view of the
 * fragment tagged "tab4", or null if it is not there. text reads a TextView under that tab, or
 * under the content view for other activities, and returns "" when there is none. started pops the
 * next started intent, and comeBack drives pause, stop, restart, start and resume in that order.
 */
package cn.zalvalia.star.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import cn.zalvalia.star.AppRunner;
import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.HomeActivity;
import cn.zalvalia.star.actvity.ImproveDataActivity;
import cn.zalvalia.star.actvity.LoginActivity;
import cn.zalvalia.star.actvity.LoginActivityTest;
import cn.zalvalia.star.actvity.ShowStarActivity;
import cn.zalvalia.star.actvity.StarInfoActivity;
import cn.zalvalia.star.actvity.personal.EarnActivity;
import cn.zalvalia.star.actvity.personal.EditPersonalDataActivity;
import cn.zalvalia.star.actvity.personal.PublishPopUpActivity;
import cn.zalvalia.star.bean.MeInfoBean;
import cn.zalvalia.star.server.StarServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** The personal tab (home tab 4), opened after logging in from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class TabPersonalFragmentTest {

	private StarServer server;

	@Before
	public void setUp() throws Exception {
		AppRunner.reset();
		server = StarServer.restart();
	}

	/** Logs in by phone from the launcher, opens the personal tab and waits for its data. */
	public static Activity openTab(StarServer server, String phone) throws Exception {
		Activity home = AppRunner.login(server, phone);
		home.findViewById(R.id.tab_personal).performClick();
		// A non-empty user id is taken as the sign that the tab's data has arrived; the wait is up
		// to 15 s.
		AppRunner.loop(15000, () -> text(home, R.id.usrid).length() > 0);
		return home;
	}

	/** The personal tab's view (the other tabs hold views of the same ids). */
	public static View tab(Activity home) {
		android.support.v4.app.Fragment tab = ((HomeActivity) home).getSupportFragmentManager().findFragmentByTag("tab4");
		// Null before the tab's fragment has been added.
		return tab == null ? null : tab.getView();
	}

	public static String text(Activity activity, int id) {
		// On HomeActivity only the tab's view is searched, because the other tabs reuse the same
		// ids.
		View root = activity instanceof HomeActivity ? tab(activity) : activity.findViewById(android.R.id.content);
		TextView view = root == null ? null : root.findViewById(id);
		// Returning "" rather than null lets callers call length() inside wait conditions.
		return view == null ? "" : view.getText().toString();
	}

	/** The next activity that the app started, or null. */
	public static Intent started() {
		// Each call takes the intent off Robolectric's queue, so a second call returns the next
		// one or null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The user comes back to the screen: it stops and starts again. */
	public static void comeBack(Activity activity) {
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnStop(activity);
		// onRestart comes between stop and start, as it does when a stopped activity comes back.
		instrumentation.callActivityOnRestart(activity);
		instrumentation.callActivityOnStart(activity);
		instrumentation.callActivityOnResume(activity);
	}

	@Test
	public void theTabShowsTheUsersCountsAndOpensHisScreens() throws Exception {
		// Seeds the counts: a gift with p5=3 shows as giftCount 3, a follow from 100001 as one
		// fan, and a visit to room 20002 by 100003 as the 1 in 1/50.
		AppRunner.call("SendGift", "p0=100003&p1=100002&p2=2&p3=2&p4=0&p5=3&p6=x");
		AppRunner.call("AttentionOthers", "user_id=100001&attention_user_id=100002");
		AppRunner.call("GetRoomInfo", "user_id=100003&room_id=20002");
		Activity home = AppRunner.login(server, "13800000002");
		home.findViewById(R.id.tab_personal).performClick();
		((FragmentActivity) home).getSupportFragmentManager().executePendingTransactions();

		// a tap before the data came opens nothing
		tab(home).findViewById(R.id.edit_rel).performClick();
		// The fragment's view exists after the pending transactions run but before the data
		// arrives, so a tap at this point shows that nothing starts without data.
		assertNull(started());

		AppRunner.loop(15000, () -> text(home, R.id.usrid).length() > 0);
		assertEquals("阿杰", text(home, R.id.nickname));
		assertEquals("100002", text(home, R.id.usrid));
		assertEquals("3", text(home, R.id.giftCount));
		assertEquals("1", text(home, R.id.fansCount));
		assertEquals("1", text(home, R.id.attentionCount));
		assertEquals("1000", text(home, R.id.coin));
		assertEquals("1/50", text(home, R.id.percent_of_online));

		tab(home).findViewById(R.id.edit_rel).performClick();
		Intent edit = started();
		assertEquals(EditPersonalDataActivity.class.getName(), edit.getComponent().getClassName());
		// The edit screen gets the loaded user object in the "data" extra.
		assertEquals("阿杰", ((MeInfoBean) edit.getSerializableExtra("data")).nickName);

		tab(home).findViewById(R.id.myhome).performClick();
		Intent profile = started();
		assertEquals(StarInfoActivity.class.getName(), profile.getComponent().getClassName());
		// The profile screen gets the id as an int, unlike the room screen, which gets strings.
		assertEquals(100002, profile.getIntExtra("arch_id", 0));

		tab(home).findViewById(R.id.onlineShowSquare).performClick();
		Intent room = started();
		assertEquals(ShowStarActivity.class.getName(), room.getComponent().getClassName());
		assertEquals("100002", room.getStringExtra("room_host_id"));
		assertEquals("20002", room.getStringExtra("room_id"));

		// publish is found on the home activity, not in the tab's view.
		home.findViewById(R.id.publish).performClick();
		assertEquals(PublishPopUpActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void aNewUserWithoutARoomIsSentToTheTasks() throws Exception {
		AppRunner.launch();
		// The launcher may take up to 10 s to lead to home.
		Activity home = AppRunner.follow(10000);
		home.findViewById(R.id.tab_personal).performClick();
		// A phone with no account goes through login and ends on ImproveDataActivity instead of
		// home.
		Activity profile = LoginActivityTest.loginByPhone((LoginActivity) AppRunner.follow(1000), server,
				"13700009999");
		assertTrue(profile instanceof ImproveDataActivity);
		profile.onBackPressed();
		home.findViewById(R.id.tab_personal).performClick();
		AppRunner.loop(15000, () -> text(home, R.id.usrid).length() > 0);
		// A user with no room shows 0/0.
		assertEquals("0/0", text(home, R.id.percent_of_online));

		tab(home).findViewById(R.id.onlineShowSquare).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("完成新手任务才能开秀", shadowOf(dialog).getMessage().toString());
		// The negative button of the dialog is the one that leads to EarnActivity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The start of EarnActivity is posted, so the looper runs before the next intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(EarnActivity.class.getName(), started().getComponent().getClassName());
	}
}
