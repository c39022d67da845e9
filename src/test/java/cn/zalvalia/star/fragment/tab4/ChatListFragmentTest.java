/*
 * Drives the message tab's conversation list for user 100002 after logging in through the launcher
 * against a restarted StarServer. ChatPhone instances send hall and private messages as other
 * phones before or during the test. row() flattens each visible row into name, unread count, last
 * message and hall sender, which the tests compare as strings. The tests cover the order and live
 * unread counts of rows, opening them, deleting a conversation for good, and edit marks on a
 * scrolled list.
 */
package cn.zalvalia.star.fragment.tab4;

import static cn.zalvalia.star.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvalia.star.AppRunner;
import cn.zalvalia.star.ChatPhone;
import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.message.ChatRoomActivity;
import cn.zalvalia.star.actvity.message.PrivateChatActivity;
import cn.zalvalia.star.server.StarServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The conversations of the message tab, reached from the launcher by a user who logs in. */
@RunWith(RobolectricTestRunner.class)
public class ChatListFragmentTest {

	private StarServer server;
	private Activity home;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		AppRunner.reset();
		server = StarServer.restart();
	}

	/** Logs in as 阿杰 (100002) and opens the message tab, once its rows are there. */
	private void openConversations(int rows) throws Exception {
		// Clears toasts left by the run before a re-login in the same test.
		ShadowToast.reset();
		home = AppRunner.login(server, "13800000002");
		home.findViewById(R.id.tab_message).performClick();
		AppRunner.loop(15000, () -> home.findViewById(R.id.chatList) != null);
		list = home.findViewById(R.id.chatList);
		// getChildCount counts only rows laid out on screen, which is every row for these short
		// lists.
		assertTrue(AppRunner.loop(15000, () -> list.getChildCount() == rows));
	}

	/** Row i's name, unread count (or ""), last message and, for the hall, its sender. */
	private String row(int i) {
		View row = list.getChildAt(i);
		TextView unread = row.findViewById(R.id.noRead);
		// Hidden badges and hidden senders become empty strings, so a private row ends with a
		// space, e.g. "星星 1 谢谢你的礼物 ".
		return text(row, R.id.name) + " " + (unread.getVisibility() == View.VISIBLE ? unread.getText() : "") + " "
				+ text(row, R.id.msg) + " " + (row.findViewById(R.id.from).getVisibility() == View.VISIBLE ? text(row, R.id.from) : "");
	}

	private String right() {
		TextView right = home.findViewById(R.id.message_title_right);
		// An empty string means the edit button is hidden.
		return right.getVisibility() == View.VISIBLE ? right.getText().toString() : "";
	}

	@Test
	public void theHallComesFirstThenPrivateChatsWithUnreadCountsAndRowsOpenThem() throws Exception {
		// 100003 enters hall 10001 before speaking there, so its hall message has a sender card.
		ChatPhone rain = new ChatPhone("100003").enter(10001);
		rain.send("room:10001", "大家好", ChatPhone.card("小雨", 1, 0));
		rain.send("user:100002", "在吗", null);
		rain.send("user:100002", "晚上一起看秀吧", null);
		new ChatPhone("100001").send("user:100002", "谢谢你的礼物", null);
		openConversations(3);

		// Waits for the hall's last message, which may arrive after the rows themselves.
		assertTrue(AppRunner.loop(15000, () -> row(0).contains("大家好")));
		assertEquals("大厅  大家好 小雨", row(0));
		// The hall row shows no unread badge, while each private row counts its unread messages.
		assertEquals("星星 1 谢谢你的礼物 ", row(1));
		assertEquals("小雨 2 晚上一起看秀吧 ", row(2));

		rain.send("user:100002", "人呢", null);
		// A message sent while the tab is open updates that row's text and count in place.
		assertTrue(AppRunner.loop(15000, () -> row(2).equals("小雨 3 人呢 ")));

		// Taps row 2 to open the private chat with 100003.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent chat = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(PrivateChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("100003", chat.getStringExtra("id"));
		assertEquals("小雨", chat.getStringExtra("name"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent hall = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(ChatRoomActivity.class.getName(), hall.getComponent().getClassName());
		assertEquals("10001", hall.getStringExtra("id"));
	}

	@Test
	public void editingDeletesAConversationForGoodAndEndsWithNothingToEdit() throws Exception {
		new ChatPhone("100003").send("user:100002", "在吗", null);
		openConversations(2);
		// The edit button reads 编辑 while there is something to delete.
		assertEquals("编辑", right());

		home.findViewById(R.id.message_title_right).performClick();
		assertEquals("取消", right());
		// The hall row, at position 0, never gets a delete button.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.del).getVisibility());
		View del = list.getChildAt(1).findViewById(R.id.del);
		assertEquals(View.VISIBLE, del.getVisibility());
		// Tapping the delete button reveals the confirm text; tapping that deletes the row.
		del.performClick();
		list.getChildAt(1).findViewById(R.id.delTxt).performClick();

		assertTrue(AppRunner.loop(15000, () -> list.getChildCount() == 1));
		// Only the hall is left, so the edit button disappears.
		assertEquals("", right());
		// the relay forgets it too: the next login has only the hall
		AppRunner.loop(1000, () -> false);
		AppRunner.reset();
		openConversations(1);
		// Waits a further second before counting, so a conversation arriving late would still be
		// seen.
		AppRunner.loop(1000, () -> false);
		assertEquals(1, list.getChildCount());
	}

	@Test
	public void editingAScrolledListMarksEachConversationOnScreen() throws Exception {
		for (int i = 1; i <= 12; i++) {
			// Ids run from 200011 to 200022, each a new private chat.
			new ChatPhone("2000" + (10 + i)).send("user:100002", "你好" + i, null);
		}
		home = AppRunner.login(server, "13800000002");
		home.findViewById(R.id.tab_message).performClick();
		AppRunner.loop(15000, () -> home.findViewById(R.id.chatList) != null);
		list = home.findViewById(R.id.chatList);
		// The adapter is counted rather than the children, since 13 rows, the hall among them, do
		// not all fit on screen.
		assertTrue(AppRunner.loop(15000, () -> list.getAdapter().getCount() == 13));
		list.setSelection(12);
		assertTrue(AppRunner.loop(15000, () -> list.getFirstVisiblePosition() > 0));

		home.findViewById(R.id.message_title_right).performClick();
		// After the scroll, each row laid out on screen must show its delete button, not only
		// those built before scrolling.
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.del).getVisibility());
		}
	}
}
