/*
 * Robolectric tests that drive the private chat screen against a freshly restarted StarServer,
 * with a ChatPhone for user 100003 playing the other side. Each test sends its first messages from
 * that phone before openChat logs in and walks from the message tab into the conversation.
 * openChat sets the chat and rows fields that count, message and row read, so those helpers only
 * work after it. Messages go into the list through rain.send or sendFile. What the screen sends
 * comes back through heard, and the bytes it uploads come back through server.file.
 */
package cn.zalvalia.star.actvity.message;

import static cn.zalvalia.star.AppRunner.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.zalvalia.star.AppRunner;
import cn.zalvalia.star.ChatPhone;
import cn.zalvalia.star.R;
import cn.zalvalia.star.fragment.TabPersonalFragmentTest;
import cn.zalvalia.star.imagepick.CustomGalleryActivity;
import cn.zalvalia.star.server.StarServer;
import cn.zalvalia.star.util.FileUtil;
import cn.zalvalia.star.util.GotyeVoicePlayClickPlayListener;

import com.google.gson.JsonObject;
import com.gotye.api.GotyeMessage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** A private chat of 阿杰 (logged in on the app) with 小雨 (on a second phone), opened from the message tab. */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatActivityTest {

	/**
	 * Restarted in setUp, so each test begins with the server's initial users and no earlier
	 * messages.
	 */
	private StarServer server;
	private ChatPhone rain;
	private PrivateChatActivity chat;
	/**
	 * The list inside the pull-to-refresh view; its adapter also holds a header and a footer row.
	 */
	private ListView rows;

	@Before
	public void setUp() throws Exception {
		// App state is reset before the server restarts, so no login or screen carries over from
		// the previous test.
		AppRunner.reset();
		server = StarServer.restart();
		rain = new ChatPhone("100003");
		// the phone has a notification sound
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	/** Logs in as 阿杰 (100002) and opens his chat with 小雨, the latest conversation, from the message tab. */
	private void openChat() throws Exception {
		// The phone number 13800000002 is the account that openChat's comment names as 阿杰.
		Activity home = AppRunner.login(server, "13800000002");
		home.findViewById(R.id.tab_message).performClick();
		// The tab's chat list is created after the click, so a reference taken right away would be
		// null.
		AppRunner.loop(15000, () -> home.findViewById(R.id.chatList) != null);
		ListView conversations = home.findViewById(R.id.chatList);
		// Position 1 is clicked as the latest conversation, so at least two children must be laid
		// out before it can be clicked.
		AppRunner.loop(15000, () -> conversations.getChildCount() > 1);
		conversations.performItemClick(conversations.getChildAt(1), 1, 1);
		// The cast fails the test if the click opened any other screen.
		chat = (PrivateChatActivity) AppRunner.follow(2000);
		rows = ((PullToRefreshListView) chat.findViewById(R.id.msg)).getRefreshableView();
	}

	/** The messages shown (the pull-to-refresh list adds a header and a footer). */
	private int count() {
		// With 12 messages loaded, the adapter reports 14 items and this returns 12.
		return rows.getAdapter().getCount() - 2;
	}

	private GotyeMessage message(int i) {
		// Index 0 is the oldest shown message; the +1 skips the header row.
		return (GotyeMessage) rows.getAdapter().getItem(i + 1);
	}

	private View row(int i) {
		// A null convertView makes the adapter build a fresh row, so the texts read reflect the
		// item as it is now.
		return rows.getAdapter().getView(i + 1, null, rows);
	}

	/** The message that 小雨's phone hears next. */
	private JsonObject heard() throws Exception {
		// Only the first item of what hear returns is used, so each call checks one sent message.
		return rain.hear().get(0).getAsJsonObject();
	}

	@Test
	public void textGoesBothWaysAndOlderHistoryComesOnPullDown() throws Exception {
		// Twelve messages exist before the screen opens, so the first load cannot show all of
		// them.
		for (int i = 1; i <= 12; i++) {
			rain.send("user:100002", "第" + i + "条", null);
		}
		openChat();
		assertEquals("小雨", text(chat.getWindow().getDecorView(), R.id.title_text));
		// Only ten show at first, the newest ones: 第3条 to 第12条.
		assertEquals(10, count());
		assertEquals("第3条", message(0).getText());
		assertEquals("第12条", message(9).getText());

		// Pulling down loads the two older ones, so 第1条 moves to the top and the count reaches 12.
		AppRunner.pull(chat.findViewById(R.id.msg), true);
		assertEquals(12, count());
		assertEquals("第1条", message(0).getText());

		// the second emoticon set, then away and back: a tap inserts from the set shown
		EditText input = chat.findViewById(R.id.content);
		chat.findViewById(R.id.addBiaoqing).performClick();
		chat.findViewById(R.id.ex2).performClick();
		TabPersonalFragmentTest.comeBack(chat);
		((GridView) chat.findViewById(R.id.showBiaoqing)).performItemClick(null, 0, 0);
		// The inserted text is checked against the shown set's first cell after the screen was
		// left and reopened.
		assertEquals("face1_00.png", input.getText().toString());

		input.setText("你好");
		chat.findViewById(R.id.send).performClick();
		// The new message is the 13th, so it sits at row index 12.
		assertTrue(AppRunner.loop(15000, () -> count() == 13));
		assertEquals("你好", text(row(12), R.id.tv_chatcontent));
		assertEquals("", input.getText().toString());
		JsonObject sent = heard();
		// The other phone must see the message as coming from 100002.
		assertEquals("100002 你好", sent.get("from").getAsString() + " " + sent.get("text").getAsString());

		// A message from a third user, 100001, goes to the same account but must not show in this
		// conversation.
		new ChatPhone("100001").send("user:100002", "我是星星", null);
		rain.send("user:100002", "在吗", null);
		// Only 小雨's 在吗 should be added, which brings the count to 14.
		assertTrue(AppRunner.loop(15000, () -> count() == 14));
		assertEquals("在吗", text(row(13), R.id.tv_chatcontent));
		// After half a second the count is still 14, so no late row from 100001 and no duplicate
		// appeared.
		AppRunner.loop(500, () -> false);
		assertEquals(14, count());
	}

	@Test
	public void picturesAndVoiceGoBothWays() throws Exception {
		// One message is sent first so the conversation exists in the message tab for openChat to
		// click.
		rain.send("user:100002", "在吗", null);
		openChat();
		AppRunner.loop(15000, () -> count() == 1);

		chat.findViewById(R.id.addPhoto).performClick();
		chat.findViewById(R.id.select_photo).performClick();
		// Choosing a photo must start the gallery screen for a result; the test answers that
		// request itself.
		ShadowActivity.IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(CustomGalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
		// A real 40 by 40 PNG is written so the upload has bytes to compare.
		File picture = new File(FileUtil.getSdPath(), "chat.png");
		picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The gallery hands back its choice as a String array under all_path.
		shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().putExtra("all_path", new String[] { picture.getPath() }));
		assertTrue(AppRunner.loop(15000, () -> count() == 2));
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.iv_chatcontent).getVisibility());
		JsonObject sent = heard();
		assertEquals("GotyeMessageTypeImage", sent.get("type").getAsString());
		byte[] bytes = Files.readAllBytes(picture.toPath());
		// The uploaded file must match the local picture byte for byte.
		assertArrayEquals(bytes, server.file(sent.get("media").getAsString()));

		// The same bytes are sent back from the other phone; the received media file must be
		// identical.
		rain.sendFile("user:100002", "Image", bytes, "back.png", 0, null);
		assertTrue(AppRunner.loop(15000, () -> count() == 3));
		assertEquals(View.VISIBLE, row(2).findViewById(R.id.iv_chatcontent).getVisibility());
		assertArrayEquals(bytes, Files.readAllBytes(new File(message(2).getMedia().getPath()).toPath()));

		// Switches the input from text to the hold-to-record button.
		chat.findViewById(R.id.changeMsgType).performClick();
		// one cancelled by sliding up that ends too short leaves the next one to be sent
		ShadowToast.reset();
		AppRunner.drag(chat.findViewById(R.id.recorder), 10, -100);
		AppRunner.loop(15000, () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("时间太短...", ShadowToast.getTextOfLatestToast());
		// A 1.2 second hold gives a clip that the row shows as 1".
		AppRunner.hold(chat.findViewById(R.id.recorder), 1200);
		assertTrue(AppRunner.loop(15000, () -> count() == 4));
		assertEquals("1\"", text(row(3), R.id.tv_length));
		JsonObject clip = heard();
		assertEquals("GotyeMessageTypeAudio", clip.get("type").getAsString());

		// The recorded clip is fetched from the server and sent back with a length of 1200.
		rain.sendFile("user:100002", "Audio", server.file(clip.get("media").getAsString()), "talk.wav", 1200, null);
		assertTrue(AppRunner.loop(15000, () -> count() == 5));
		row(4).findViewById(R.id.ll_voice).performClick();
		assertTrue(GotyeVoicePlayClickPlayListener.isPlaying);
		// Playback sets the static isPlaying flag, and the flag clears again when the clip ends.
		assertTrue(AppRunner.loop(15000, () -> !GotyeVoicePlayClickPlayListener.isPlaying));
	}
}
