/*
 * Exercises the square hall chat screen from both ends. The app logs in and opens the hall from
 * the message tab, while a ChatPhone for a second user sits in room 10001 and sends or hears
 * messages. enterHall sets the shared fields hall and rows, so every test calls openHall or
 * enterHall before it uses row, count or input. Each outgoing message is checked twice: on screen
 * through the list adapter, and on the wire through what the second phone hears, including the
 * Base64 extra that carries the sender's card. The tests cover plain text, emoticons with
 * mentions, voice clips, and cards for posts, videos and live shows.
 */
package cn.zalvalia.star.actvity.message;

import static cn.zalvalia.star.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvalia.star.AppRunner;
import cn.zalvalia.star.ChatPhone;
import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.ImagePagerActivity;
import cn.zalvalia.star.actvity.ShowStarActivity;
import cn.zalvalia.star.actvity.StarInfoActivity;
import cn.zalvalia.star.actvity.VideoViewActivity;
import cn.zalvalia.star.app.Constants;
import cn.zalvalia.star.fragment.TabPersonalFragmentTest;
import cn.zalvalia.star.server.StarServer;
import cn.zalvalia.star.util.GotyeVoicePlayClickPlayListener;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The square hall, opened from the message tab by a user who logs in, with 小雨 on a second phone. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomActivityTest {

	/**
	 * Restarted per test; also used to drop a named request and to fetch uploaded files by key.
	 */
	private StarServer server;
	/**
	 * Enters room 10001 before the app logs in, so anything it sends before the hall opens becomes
	 * the hall's history.
	 */
	private ChatPhone rain;
	private ChatRoomActivity hall;
	private ListView rows;

	@Before
	public void setUp() throws Exception {
		AppRunner.reset();
		server = StarServer.restart();
		rain = new ChatPhone("100003").enter(10001);
	}

	/** Logs in as 阿杰 (100002) and opens the hall from the message tab, once its history has come. */
	private void openHall(int messages) throws Exception {
		enterHall(conversations());
		hallShows(messages);
	}

	/** Logs in as 阿杰 (100002) and shows the message tab's conversations. */
	private ListView conversations() throws Exception {
		Activity home = AppRunner.login(server, "13800000002");
		home.findViewById(R.id.tab_message).performClick();
		// The chat list exists only once the message tab's fragment is shown, so it is awaited
		// before its rows are.
		AppRunner.loop(15000, () -> home.findViewById(R.id.chatList) != null);
		ListView conversations = home.findViewById(R.id.chatList);
		AppRunner.loop(15000, () -> conversations.getChildCount() > 0);
		return conversations;
	}

	private void enterHall(ListView conversations) throws Exception {
		// The hall is the first conversation; follow returns the ChatRoomActivity that the click
		// opens.
		conversations.performItemClick(conversations.getChildAt(0), 0, 0);
		hall = (ChatRoomActivity) AppRunner.follow(2000);
		rows = ((PullToRefreshListView) hall.findViewById(R.id.msg)).getRefreshableView();
	}

	private void hallShows(int messages) {
		// Waits for exactly the expected number of messages and fails if that count is not reached
		// within the limit.
		assertTrue(AppRunner.loop(15000, () -> count() == messages));
		// the sender's card (GetSquareInfo) comes with the history
		AppRunner.loop(300, () -> false);
	}

	/** The messages shown (the pull-to-refresh list adds a header and a footer). */
	private int count() {
		// For example, a hall with one message has an adapter count of 3.
		return rows.getAdapter().getCount() - 2;
	}

	/** The view of message i. */
	private View row(int i) {
		// Shifted by one past the header, so message 0 is adapter position 1; a fresh view is
		// built on each call, so it reflects the current data.
		return rows.getAdapter().getView(i + 1, null, rows);
	}

	/** The input field (the rows have views of the same id). */
	private EditText input() {
		// Searched from the send button's parent, since a row's message text uses the same content
		// id.
		return ((View) hall.findViewById(R.id.send).getParent()).findViewById(R.id.content);
	}

	/** The message that 小雨's phone hears next. */
	private JsonObject heard() throws Exception {
		// Only the first of the messages returned by hear is used.
		return rain.hear().get(0).getAsJsonObject();
	}

	private static String extra(JsonObject message) {
		// The extra is Base64 of UTF-8 text; a message sent without a card decodes to the text
		// null.
		return new String(Base64.getDecoder().decode(message.get("extra").getAsString()), StandardCharsets.UTF_8);
	}

	@Test
	public void theHallShowsItsHistoryAndTextGoesBothWays() throws Exception {
		// Sent before the hall opens, so it arrives as history, and openHall(1) waits for that one
		// row.
		rain.send("room:10001", "早上好", ChatPhone.card("小雨", 1, 0));
		openHall(1);

		assertEquals("大厅", text(hall.getWindow().getDecorView(), R.id.title_text));
		View first = row(0);
		// Fields are joined with spaces; age and constellation come from the card that
		// ChatPhone.card builds.
		assertEquals("小雨 25岁 双鱼座 早上好", text(first, R.id.nickName) + " " + text(first, R.id.age) + " "
				+ text(first, R.id.constellation) + " " + text(first, R.id.content));

		input().setText("大家好");
		hall.findViewById(R.id.send).performClick();
		assertTrue(AppRunner.loop(15000, () -> count() == 2));
		assertEquals("阿杰 大家好", text(row(1), R.id.nickName) + " " + text(row(1), R.id.content));
		// Sending clears the input, and the copy the other phone hears carries the sender's id
		// 100002 and his nickname in the extra.
		assertEquals("", input().getText().toString());
		JsonObject sent = heard();
		assertEquals("100002 大家好", sent.get("from").getAsString() + " " + sent.get("text").getAsString());
		assertTrue(extra(sent), extra(sent).contains("\"nickName\":\"阿杰\""));

		rain.send("room:10001", "欢迎阿杰", ChatPhone.card("小雨", 1, 0));
		assertTrue(AppRunner.loop(15000, () -> count() == 3));
		assertEquals("欢迎阿杰", text(row(2), R.id.content));

		// a private chat from 小雨's page, over the hall; back in the hall, it hears again and its
		// emoticons come from the set it shows
		hall.findViewById(R.id.addBiaoqing).performClick();
		hall.findViewById(R.id.ex2).performClick();
		row(0).findViewById(R.id.head).performClick();
		Activity page = AppRunner.follow(1000);
		AppRunner.loop(15000, () -> text(page, R.id.star_info_name).length() > 0);
		page.findViewById(R.id.star_info_chat).performClick();
		assertTrue(AppRunner.follow(1000) instanceof PrivateChatActivity);
		// Returns to the hall over the screens opened since; the next message checks that the hall
		// still receives.
		TabPersonalFragmentTest.comeBack(hall);
		rain.send("room:10001", "还在吗", ChatPhone.card("小雨", 1, 0));
		assertTrue(AppRunner.loop(15000, () -> count() == 4));
		GridView faces = hall.findViewById(R.id.showBiaoqing);
		faces.performItemClick(null, 0, 0);
		assertEquals("face1_00.png", input().getText().toString());

		// a text without the sender's card is shown with no name
		rain.send("room:10001", "没有名片", null);
		// A message with no card leaves the name empty, so the joined text starts with a space.
		assertTrue(AppRunner.loop(15000, () -> count() == 5));
		assertEquals(" 没有名片", text(row(4), R.id.nickName) + " " + text(row(4), R.id.content));
	}

	@Test
	public void withoutTheSendersCardATextIsStillSent() throws Exception {
		ListView conversations = conversations();
		// Dropped after the conversations load but before the hall opens, so only the hall's card
		// request fails.
		AppRunner.drop(server, "GetSquareInfo"); // the card's request fails
		enterHall(conversations);
		// Gives the failed card request time to settle before the send.
		AppRunner.loop(1000, () -> false);

		input().setText("大家好");
		hall.findViewById(R.id.send).performClick();
		assertTrue(AppRunner.loop(15000, () -> count() == 1));
		// Without a card the extra is the JSON literal null, yet the message is still delivered.
		assertEquals("null", extra(heard()));
	}

	@Test
	public void emoticonsAndMentionsGoInAndComeOutWhole() throws Exception {
		rain.send("room:10001", "早上好", ChatPhone.card("小雨", 1, 0));
		openHall(1);
		hall.findViewById(R.id.addBiaoqing).performClick();
		assertEquals(View.VISIBLE, hall.findViewById(R.id.biaoqing).getVisibility());
		GridView faces = hall.findViewById(R.id.showBiaoqing);
		// The last cell of the emoticon grid acts as the delete key.
		int delete = faces.getAdapter().getCount() - 1;

		faces.performItemClick(null, 0, 0);
		assertEquals("face1_00.png", input().getText().toString());
		// A face is stored as its file name, 12 characters here, under a single ImageSpan, so it
		// goes in and comes out whole.
		assertEquals(1, input().getText().getSpans(0, 12, ImageSpan.class).length);
		// Clicking a nickname appends an @mention; each delete then removes the last whole token,
		// first the mention and then the face.
		row(0).findViewById(R.id.nickName).performClick();
		assertEquals("face1_00.png@小雨", input().getText().toString());
		faces.performItemClick(null, delete, delete);
		assertEquals("face1_00.png", input().getText().toString());
		faces.performItemClick(null, delete, delete);
		assertEquals("", input().getText().toString());

		row(0).findViewById(R.id.nickName).performClick();
		hall.findViewById(R.id.ex2).performClick();
		faces.performItemClick(null, 0, 0);
		// A mention followed by a face from the second set goes out in one message.
		assertEquals("@小雨face2_00.png", input().getText().toString());
		hall.findViewById(R.id.send).performClick();
		assertTrue(AppRunner.loop(15000, () -> count() == 2));

		Spanned shown = (Spanned) ((TextView) row(1).findViewById(R.id.content)).getText();
		assertEquals("@小雨face2_00.png", shown.toString());
		// On screen the mention, offsets 0 to 3, is coloured and the face after it is an image;
		// the heard extra records that range as 0,3 in nicks.
		assertEquals(1, shown.getSpans(0, 3, ForegroundColorSpan.class).length);
		assertEquals(1, shown.getSpans(3, shown.length(), ImageSpan.class).length);
		assertTrue(extra(heard()).contains("\"nicks\":[\"0,3\"]"));
	}

	@Test
	public void voiceIsRecordedSentHeardAndPlayed() throws Exception {
		openHall(0);
		// Switches the input from text to the hold-to-record button.
		hall.findViewById(R.id.changeMsgType).performClick();
		assertEquals(View.VISIBLE, hall.findViewById(R.id.recorder).getVisibility());

		ShadowToast.reset();
		// A hold of 300 is too short, so it yields a toast and no message.
		AppRunner.hold(hall.findViewById(R.id.recorder), 300);
		AppRunner.loop(15000, () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("时间太短...", ShadowToast.getTextOfLatestToast());
		// one cancelled by sliding up that ends too short leaves the next one to be sent
		ShadowToast.reset();
		// Dragging upward cancels; waiting for its toast makes sure the cancel is handled before
		// the next recording starts.
		AppRunner.drag(hall.findViewById(R.id.recorder), 10, -100);
		AppRunner.loop(15000, () -> ShadowToast.getTextOfLatestToast() != null);
		AppRunner.hold(hall.findViewById(R.id.recorder), 1200);
		// The shown lengths pair a hold of 1200 with 1" here and a sent length of 1500 with 2"
		// below.
		assertTrue(AppRunner.loop(15000, () -> count() == 1));
		assertEquals("1\"", text(row(0), R.id.tv_length));
		JsonObject clip = heard();
		assertEquals("GotyeMessageTypeAudio", clip.get("type").getAsString());
		// The uploaded clip is fetched by its media key and must begin with the RIFF header of a
		// WAV file.
		byte[] wav = server.file(clip.get("media").getAsString());
		assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));

		// The second phone sends the same bytes back with a length of 1500 and its card.
		rain.sendFile("room:10001", "Audio", wav, "talk.wav", 1500, ChatPhone.card("小雨", 1, 0));
		assertTrue(AppRunner.loop(15000, () -> count() == 2));
		assertEquals("小雨 2\"", text(row(1), R.id.nickName) + " " + text(row(1), R.id.tv_length));
		row(1).findViewById(R.id.content_bg).performClick();
		// Playback starts on the click, and the static isPlaying flag drops again once the clip
		// has played.
		assertTrue(GotyeVoicePlayClickPlayListener.isPlaying);
		assertTrue(AppRunner.loop(15000, () -> !GotyeVoicePlayClickPlayListener.isPlaying));
	}

	@Test
	public void postedPicturesVideosAndPopularityCardsOpenTheirScreens() throws Exception {
		// Card kinds 3, 4 and 5 are built by inserting extra JSON fields before the card's closing
		// brace.
		String files = Constants.SERVER_URL + "files/";
		rain.send("room:10001", "更新了动态", ChatPhone.card("小雨", 1, 3).replace("}",
				",\"doMain\":\"" + files + "\",\"imgs\":[{\"path\":\"post_2_1.png\"}]}"));
		rain.send("room:10001", "更新了视频", ChatPhone.card("小雨", 1, 4).replace("}",
				",\"coverImg\":\"" + files + "post_2_1.png\",\"playUrl\":\"" + files + "clip.mp4\"}"));
		rain.send("room:10001", "小雨开始秀啦\n大家快来捧场", ChatPhone.card("小雨", 1, 5).replace("}",
				",\"mRoomHostId\":\"100003\",\"roomId\":\"20003\",\"anchorUrl\":\"\"}"));
		openHall(3);

		// A post card shows one thumbnail per imgs entry, and its URL is doMain followed by the
		// path.
		LinearLayout thumbnails = row(0).findViewById(R.id.imgs);
		assertEquals(1, thumbnails.getChildCount());
		thumbnails.getChildAt(0).performClick();
		Intent pager = shadowOf(hall).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(files + "post_2_1.png", pager.getStringArrayExtra("image_urls")[0]);

		row(1).findViewById(R.id.img).performClick();
		Intent video = shadowOf(hall).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(files + "clip.mp4", video.getStringExtra("videopath"));

		// A show card keeps the line break in its text and opens the room given by mRoomHostId and
		// roomId.
		View card = row(2);
		assertEquals("小雨开始秀啦\n大家快来捧场", text(card, R.id.content));
		card.findViewById(R.id.la).performClick();
		Intent room = shadowOf(hall).getNextStartedActivity();
		assertEquals(ShowStarActivity.class.getName(), room.getComponent().getClassName());
		assertEquals("100003 20003", room.getStringExtra("room_host_id") + " " + room.getStringExtra("room_id"));

		// The avatar opens the sender's page, passing arch_id as an int.
		card.findViewById(R.id.head).performClick();
		Intent profile = shadowOf(hall).getNextStartedActivity();
		assertEquals(StarInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(100003, profile.getIntExtra("arch_id", 0));
	}
}
