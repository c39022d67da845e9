/*
 * Drives the notice page of the message tab for user 100001 after logging in through the launcher
 * against a restarted StarServer. Tests seed gifts or follows through AppRunner.call, check each
 * notice row's badge and latest text, open its list screen and read the rows through the
 * pull-to-refresh list. Coming back from a list by pausing and resuming home makes it ask for the
 * counts again, which must then be cleared. One test checks that a gift arriving after reading
 * raises the count again, and another that lists page in tens.
 */
package cn.zalvalia.star.fragment.tab4;

import static cn.zalvalia.star.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvalia.star.AppRunner;
import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.StarInfoActivity;
import cn.zalvalia.star.actvity.message.NoticeActivity;
import cn.zalvalia.star.actvity.message.NoticeAttentionActivity;
import cn.zalvalia.star.actvity.message.NoticeGiftActivity;
import cn.zalvalia.star.actvity.message.SystemMsgActivity;
import cn.zalvalia.star.server.StarServer;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The notices of the message tab, reached from the launcher by a user who logs in. */
@RunWith(RobolectricTestRunner.class)
public class NotifyFragmentTest {

	private StarServer server;
	private Activity home;

	@Before
	public void setUp() throws Exception {
		AppRunner.reset();
		server = StarServer.restart();
	}

	/** Logs in as 星星 (100001) and opens the notices of the message tab, once their counts have come. */
	private void openMessages() throws Exception {
		home = AppRunner.login(server, "13800000001");
		home.findViewById(R.id.tab_message).performClick();
		AppRunner.loop(15000, () -> home.findViewById(R.id.message_title_notify) != null);
		home.findViewById(R.id.message_title_notify).performClick();
		// The system time being filled in marks the counts as loaded.
		assertTrue(AppRunner.loop(15000, () -> home.findViewById(R.id.system_time) != null
				&& !text(home, R.id.system_time).isEmpty()));
	}

	/** The badge of a notice row: its number, or "" when hidden. */
	private String count(int id) {
		TextView badge = home.findViewById(id);
		// A hidden badge reads as "", which is how a read notice is checked.
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	/** Taps a notice row and returns its list screen, once the list has come. */
	private Activity open(int row) throws Exception {
		home.findViewById(row).performClick();
		Activity list = AppRunner.follow(2000);
		AppRunner.loop(15000, () -> rows(list).getAdapter().getCount() > 0);
		return list;
	}

	private static PullToRefreshListView list(Activity activity) {
		return activity.findViewById(R.id.listView);
	}

	private static ListView rows(Activity activity) {
		return list(activity).getRefreshableView();
	}

	/** The texts of row i (the header of the pull-to-refresh list is row 0). */
	private static List<String> row(Activity activity, int i) {
		ListView rows = rows(activity);
		// Data row i sits at adapter position i + 1 because the header is at position 0.
		return AppRunner.texts(rows.getAdapter().getView(i + 1, null, rows));
	}

	/** Leaves the list screen and comes back to home, which asks for the counts again. */
	private void back(Activity list, int badge) {
		list.findViewById(R.id.title_left).performClick();
		assertTrue(list.isFinishing());
		// Pausing and resuming home is what makes it ask for the counts again.
		new Instrumentation().callActivityOnPause(home);
		new Instrumentation().callActivityOnResume(home);
		// Waits until the badge is gone, showing the opened list marked its notices as read.
		AppRunner.loop(15000, () -> count(badge).isEmpty());
	}

	@Test
	public void systemMessagesAreCountedListedAndThenRead() throws Exception {
		openMessages();
		assertEquals("2", count(R.id.system_msg_count));
		assertEquals("每天签到可以领取星币，快去赚星币看看吧。", text(home, R.id.system_msg));

		Activity list = open(R.id.msgRel);
		assertTrue(list instanceof SystemMsgActivity);
		assertEquals("系统通知", text(list, R.id.title_text));
		// The adapter holds two rows besides the data, the header among them, so 2 here means two
		// messages.
		assertEquals(2, rows(list).getAdapter().getCount() - 2);
		assertEquals("每天签到可以领取星币，快去赚星币看看吧。", row(list, 0).get(0));
		assertEquals("欢迎来到星光直播！完善资料后就可以开秀啦。", row(list, 1).get(0));

		back(list, R.id.system_msg_count);
		assertEquals("", count(R.id.system_msg_count));
	}

	@Test
	public void likesOnMyPostsAreCountedListedAndThenRead() throws Exception {
		openMessages();
		assertEquals("1", count(R.id.friend_attention_count));
		assertEquals("小雨 赞了你的动态：谢谢大家的礼物", text(home, R.id.friend_attention_msg));

		Activity list = open(R.id.noticeRel);
		assertTrue(list instanceof NoticeActivity);
		assertEquals("好友动态", text(list, R.id.title_text));
		// Tapping the liker's head opens the profile of 100003.
		assertEquals("小雨 赞了你的动态：谢谢大家的礼物", row(list, 0).get(0));
		rows(list).getAdapter().getView(1, null, rows(list)).findViewById(R.id.img).performClick();
		Intent profile = shadowOf(list).getNextStartedActivity();
		assertEquals(StarInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(100003, profile.getIntExtra("arch_id", 0));

		back(list, R.id.friend_attention_count);
		assertEquals("", count(R.id.friend_attention_count));
	}

	@Test
	public void giftsToMeAreCountedListedAndThenReadUntilTheNextOne() throws Exception {
		// Sends one gift, p5=1, from 100002 to 100001.
		AppRunner.call("SendGift", "p0=100002&p1=100001&p2=1&p5=1");
		openMessages();
		assertEquals("1", count(R.id.gift_count));
		assertEquals("阿杰 送给你1个玫瑰", text(home, R.id.gift_msg));

		Activity list = open(R.id.notice_gift_rel);
		assertTrue(list instanceof NoticeGiftActivity);
		assertEquals("送我礼物", text(list, R.id.title_text));
		View gift = rows(list).getAdapter().getView(1, null, rows(list));
		assertEquals("[阿杰, 送给你1个玫瑰]", AppRunner.texts(gift).subList(0, 2).toString());
		assertEquals(View.VISIBLE, gift.findViewById(R.id.gift_icon).getVisibility());

		back(list, R.id.gift_count);
		assertEquals("", count(R.id.gift_count));
		// A gift after reading counts from zero again, so the badge shows 1 and the newer sender's
		// text.
		AppRunner.call("SendGift", "p0=100003&p1=100001&p2=2&p5=1");
		new Instrumentation().callActivityOnPause(home);
		new Instrumentation().callActivityOnResume(home);
		assertTrue(AppRunner.loop(15000, () -> count(R.id.gift_count).equals("1")));
		assertEquals("小雨 送给你1个棒棒糖", text(home, R.id.gift_msg));
	}

	@Test
	public void newFollowersAreCountedListedAndThenRead() throws Exception {
		AppRunner.call("AttentionOthers", "user_id=100003&attention_user_id=100001");
		openMessages();
		// The count is 2: the follow made above and one already seeded; the newest is listed
		// first.
		assertEquals("2", count(R.id.attention_count));
		assertEquals("小雨 关注了你", text(home, R.id.attention_msg));

		Activity list = open(R.id.notice_attention_rel);
		assertTrue(list instanceof NoticeAttentionActivity);
		assertEquals("关注我", text(list, R.id.title_text));
		assertEquals(2, rows(list).getAdapter().getCount() - 2);
		assertEquals("[小雨, 关注了你]", row(list, 0).subList(0, 2).toString());
		assertEquals("[阿杰, 关注了你]", row(list, 1).subList(0, 2).toString());
		View newest = rows(list).getAdapter().getView(1, null, rows(list));
		// Follow rows hide the gift icon that gift rows show.
		assertEquals(View.GONE, newest.findViewById(R.id.gift_icon).getVisibility());
		newest.findViewById(R.id.img).performClick();
		assertEquals(100003, shadowOf(list).getNextStartedActivity().getIntExtra("arch_id", 0));

		back(list, R.id.attention_count);
		assertEquals("", count(R.id.attention_count));
	}

	@Test
	public void aLongListComesInPagesOfTenAndStopsAtItsEnd() throws Exception {
		// Twelve gifts, more than a page, so the list needs a second page.
		AppRunner.call("SendGift", "p0=100002&p1=100001&p2=1&p5=12");
		openMessages();
		assertEquals("12", count(R.id.gift_count));

		Activity list = open(R.id.notice_gift_rel);
		// The first page shows ten.
		assertEquals(10, rows(list).getAdapter().getCount() - 2);
		assertEquals(PullToRefreshBase.Mode.BOTH, list(list).getMode());
		// Pulls from the end to load the remaining two.
		AppRunner.pull(list(list), false);
		assertTrue(AppRunner.loop(15000, () -> rows(list).getAdapter().getCount() - 2 == 12));
		// Once the list reaches its end, pulling from the end is switched off and only a refresh
		// from the start is left.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list(list).getMode());
	}
}
