/*
 * Robolectric tests for the earn-coins screen, reached from the personal tab: its task rows, the
 * daily sign-in checkbox and the button that opens the user's own room. tasks waits for the task
 * adapter and flattens every row's texts. doneMarks takes every third text from that list, which
 * is each row's claim status. One test signs in, then checks that an earlier copy of the screen is
 * refused by the server and that a new copy shows the sign-in done. The other test registers a new
 * user through completeProfile and finishes the tasks by direct server calls. Only then can the
 * room be opened.
 */
package cn.zalvalia.star.actvity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.zalvalia.star.AppRunner;
import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.ImproveDataActivity;
import cn.zalvalia.star.actvity.LoginActivity;
import cn.zalvalia.star.actvity.LoginActivityTest;
import cn.zalvalia.star.actvity.ShowStarActivity;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.fragment.TabPersonalFragmentTest;
import cn.zalvalia.star.server.StarServer;
import cn.zalvalia.star.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Earning coins: the tasks, the daily sign-in and opening one's own room. */
@RunWith(RobolectricTestRunner.class)
public class EarnActivityTest {

	private StarServer server;

	@Before
	public void setUp() throws Exception {
		AppRunner.reset();
		server = StarServer.restart();
	}

	/**
	 * Same reading as the personal-tab test, so both files read views the same way.
	 */
	private static String text(Activity activity, int id) {
		return TabPersonalFragmentTest.text(activity, id);
	}

	/** The texts of the task rows, once they show. */
	private static List<String> tasks(Activity earn) {
		ListView list = earn.findViewById(R.id.earnListView);
		// The adapter is only set once the tasks have loaded, so reading it earlier would hit
		// null.
		AppRunner.loop(15000, () -> list.getAdapter() != null);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row gives three texts in order: title, description, claim status.
			rows.addAll(AppRunner.texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	@Test
	public void theTasksShowAndTheSignInIsOnceADay() throws Exception {
		Activity home = TabPersonalFragmentTest.openTab(server, "13800000001");
		home.findViewById(R.id.earnRel).performClick();
		Activity earn = AppRunner.follow(1000);
		// A second copy of the screen from the same intent, opened before the sign-in, holding the
		// state it loaded then.
		Activity stale = AppRunner.start(new Intent(earn.getIntent()));

		// For 100001 the head and profile tasks are already claimed and the follow task is not.
		assertEquals("[上传头像, 设置一张自己的头像, 已领取, 完善资料, 填写生日和所在城市, 已领取, "
				+ "关注主播, 在广场关注一位喜欢的主播, 未领取]", tasks(earn).toString());
		CheckBox get = earn.findViewById(R.id.get);
		assertEquals("未完成", get.getText().toString());
		assertEquals("每天签到领10星币", text(earn, R.id.desc));
		// The room button stays hidden while any task is unclaimed.
		assertEquals(View.GONE, earn.findViewById(R.id.openshow).getVisibility());

		get.performClick();
		assertTrue(AppRunner.loop(15000, () -> "已领取".equals(get.getText().toString())));
		assertFalse(get.isEnabled());
		assertEquals("签到成功，获得10星币", text(earn, R.id.desc));
		// The server's coin total must include the 10 coins just awarded.
		assertEquals(60, AppRunner.call("GetMeInfo", "user_id=100001").get("coin").getAsInt());

		// a screen opened before the sign-in still offers it; the server refuses the second one
		CheckBox staleGet = stale.findViewById(R.id.get);
		// Waits until the stale screen has loaded, so the click below acts on its old state.
		tasks(stale);
		assertEquals("今天已经签到过了", AppRunner.toastAfterClick(staleGet));
		// After the refusal the checkbox goes back to unchecked and the coins stay at 60.
		assertFalse(staleGet.isChecked());
		assertEquals(60, AppRunner.call("GetMeInfo", "user_id=100001").get("coin").getAsInt());

		Activity again = AppRunner.start(new Intent(earn.getIntent()));
		tasks(again);
		// A screen opened after the sign-in shows it as done and cannot be clicked.
		assertEquals("已完成", text(again, R.id.get));
		assertFalse(again.findViewById(R.id.get).isEnabled());
	}

	@Test
	public void aNewUserOpensHisRoomOnceTheTasksAreDone() throws Exception {
		AppRunner.launch();
		// The app starts logged out; the personal tab then leads to the login screen.
		Activity home = AppRunner.follow(10000);
		home.findViewById(R.id.tab_personal).performClick();
		ImproveDataActivity profile = (ImproveDataActivity) LoginActivityTest
				.loginByPhone((LoginActivity) AppRunner.follow(1000), server, "13700008888");
		completeProfile(profile);
		home.findViewById(R.id.tab_personal).performClick();
		// The tab is filled in once the user id text is non-empty.
		AppRunner.loop(15000, () -> text(home, R.id.usrid).length() > 0);
		home.findViewById(R.id.earnRel).performClick();
		Activity earn = AppRunner.follow(1000);
		// Only the head task counts as claimed right after the profile with a head picture.
		assertEquals("[已领取, 未领取, 未领取]", doneMarks(earn));
		assertEquals(View.GONE, earn.findViewById(R.id.openshow).getVisibility());

		int id = XWApplication.mUserData.userId;
		AppRunner.call("EditUserInfo1", "p0=" + id + "&p2=" + URLEncoder.encode("新星", StandardCharsets.UTF_8)
				+ "&p4=1&p5=2001-03-04&p6=" + URLEncoder.encode("成都", StandardCharsets.UTF_8));
		AppRunner.call("AttentionOthers", "user_id=" + id + "&attention_user_id=100001");
		// Coming back reloads the tasks, so all three marks turn claimed.
		TabPersonalFragmentTest.comeBack(earn);
		assertTrue(AppRunner.loop(15000, () -> "[已领取, 已领取, 已领取]".equals(doneMarks(earn))));
		View open = earn.findViewById(R.id.openshow);
		assertEquals(View.VISIBLE, open.getVisibility());

		// A failed request shows the network toast and leaves the button enabled for another try.
		AppRunner.offline(() -> assertEquals("网络连接失败,请稍后再试", AppRunner.toastAfterClick(open)));
		assertTrue(open.isEnabled());
		open.performClick();
		assertTrue(AppRunner.loop(15000, () -> "秀场已开通".equals(text(earn, R.id.openshow))));
		assertFalse(open.isEnabled());
		int roomId = XWApplication.mUserData.roomId;
		// The room id kept by the app must equal the one the server now reports.
		assertEquals(String.valueOf(roomId), AppRunner.call("GetMeInfo", "user_id=" + id).get("roomId").getAsString());

		home.findViewById(R.id.onlineShowSquare).performClick();
		Intent room = TabPersonalFragmentTest.started();
		assertEquals(ShowStarActivity.class.getName(), room.getComponent().getClassName());
		// The room entry on the home screen opens the new room by that id.
		assertEquals(String.valueOf(roomId), room.getStringExtra("room_id"));
	}

	/** The done marks of the task rows. */
	private static String doneMarks(Activity earn) {
		List<String> marks = new ArrayList<String>();
		List<String> rows = tasks(earn);
		// With three texts per row, indexes 2, 5 and 8 are the status of rows 0, 1 and 2.
		for (int i = 2; i < rows.size(); i += 3) {
			marks.add(rows.get(i));
		}
		return marks.toString();
	}

	/** The first-login profile with a head picture from the gallery. */
	private static void completeProfile(ImproveDataActivity profile) {
		profile.findViewById(R.id.add_photo).performClick();
		// The head button shows a popup, and its choose-photo button starts the gallery request.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_choose_photo).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/9")));
		// Choosing a picture leads to a crop request, whose result carries the cropped bitmap as
		// data.
		ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		File head = new File(FileUtil.getSdPath(), "xingwohead.png");
		// The head is saved as xingwohead.png on the SD path, and that must happen before the
		// profile is submitted.
		AppRunner.loop(15000, head::exists);
		((EditText) profile.findViewById(R.id.nick)).setText("新星");
		profile.findViewById(R.id.go).performClick();
		// The profile screen finishes once the submission succeeds.
		AppRunner.loop(15000, profile::isFinishing);
		// Clears the profile's toasts so later checks only see new ones.
		ShadowToast.reset();
	}
}
