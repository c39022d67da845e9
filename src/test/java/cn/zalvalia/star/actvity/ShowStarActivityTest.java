package cn.zalvalia.star.actvity;

import static cn.zalvalia.star.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalvalia.star.AppRunner;
import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.personal.PayActivity;
import cn.zalvalia.star.bean.RoomOnlineBean;
import cn.zalvalia.star.fragment.tab3.ShowStarOnlineFragment;
import cn.zalvalia.star.server.StarServer;
import cn.zalvalia.star.util.FileUtil;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeRoom;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The show room, entered as the hot list and the profile enter it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShowStarActivityTest {

	private StarServer server;

	@Before
	public void setUp() throws Exception {
		AppRunner.reset();
		// A restarted server for each test, as the counts asserted below start from the same
		// numbers in every test.
		server = StarServer.restart();
	}

	/** Logs in by phone and enters the room; returns once the room socket has counted the viewer. */
	private ShowStarActivity enter(String phone, String hostId, String roomId) throws Exception {
		AppRunner.login(server, phone);
		// The intent carries the host and room ids as strings, as the hot list sends them.
		ShowStarActivity room = (ShowStarActivity) AppRunner.start(roomIntent(hostId, roomId));
		// The loop's result is not checked; a room that never opens fails on the first assertion
		// after.
		AppRunner.loop(15000, () -> opened(room) && room.getInfo() != null);
		return room;
	}

	/** The intent that opens the room, as the hot list sends it. */
	private static Intent roomIntent(String hostId, String roomId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowStarActivity.class);
		intent.putExtra("room_host_id", hostId);
		intent.putExtra("room_id", roomId);
		return intent;
	}

	/** Whether the room shows its name and the room socket's count, and its loading dialog is gone with the chat history's answer. */
	private static boolean opened(ShowStarActivity room) {
		// Open means the room name is shown, the online count holds a slash, as in 在线(1/50), and
		// the latest dialog, the loading one, is no longer showing.
		return text(room, R.id.tv_roomchat_nickname).length() > 0 && text(room, R.id.share_table_online).contains("/")
				&& !ShadowDialog.getLatestDialog().isShowing();
	}

	/** The view of the room's bottom page i: 0 chat, 1 gifts, 2 pictures and videos, 3 online. */
	private static View page(ShowStarActivity room, int i) {
		// FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position, so
		// page i is found by that tag; getView is read from the fragment found.
		Fragment page = room.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.show_star_bottom_viewpager + ":" + i);
		return page.getView();
	}

	/** The texts of the last row of a pull-to-refresh list. */
	private static List<String> lastRow(ListView list) {
		// The row read is at count - 2; after one new message the tests expect a count of 3, so
		// its row is index 1.
		return AppRunner.texts(list.getAdapter().getView(list.getAdapter().getCount() - 2, null, list));
	}

	/** The chat page's input field. */
	private static EditText input(View chat) {
		// The input field is found through the send button's parent, the layout they share.
		return ((View) chat.findViewById(R.id.send).getParent()).findViewById(R.id.content);
	}

	/** Presses the positive button of the latest dialog. */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The 100 ms loop lets the work posted by the confirm click run before the test goes on.
		AppRunner.loop(100, () -> false);
	}

	/** Who the online page lists. */
	private static List<RoomOnlineBean.OnlineBean> online(ShowStarActivity room) {
		// Page 3 is the online page; its onlineLists field is what the page lists.
		ShowStarOnlineFragment page = (ShowStarOnlineFragment) room.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.show_star_bottom_viewpager + ":3");
		return page.onlineLists;
	}

	/** A second phone in the room, over the room socket. */
	private static Socket joinOverSocket(int userId, String name, String roomId) throws Exception {
		Socket socket = new Socket("127.0.0.1", 18091);
		// Command 2 with isOwner 0 joins the room as a viewer with that name.
		send(socket, "{\"cmd\":2,\"userId\":" + userId + ",\"roomId\":\"" + roomId
				+ "\",\"isOwner\":0,\"data\":{\"username\":\"" + name + "\",\"headUrl\":\"\"}}");
		return socket;
	}

	private static void send(Socket socket, String line) throws Exception {
		OutputStream out = socket.getOutputStream();
		// Each command is one UTF-8 line; the newline ends it.
		out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	@Test
	public void enteringShowsTheRoomAndTheSocketCountsWhoIsIn() throws Exception {
		ShowStarActivity room = enter("13800000002", "100001", "20001");

		assertEquals("星光小屋", text(room, R.id.tv_roomchat_nickname));
		assertEquals("12", text(room, R.id.show_star_zan_count));
		assertEquals("1", text(room, R.id.show_star_attention_count));
		// The count from the room socket: one viewer of at most 50.
		assertEquals("在线(1/50)", text(room, R.id.share_table_online));
		assertTrue(AppRunner.loop(15000, () -> text(room, R.id.online_count).equals("1")));
		assertEquals("阿杰", online(room).get(0).nickname);

		Socket second = joinOverSocket(100003, "小雨", "20001");
		// A second viewer over the socket raises the count to 2, and closing that socket lowers it
		// to 1 again.
		assertTrue(AppRunner.loop(15000, () -> text(room, R.id.share_table_online).equals("在线(2/50)")));
		second.close();
		assertTrue(AppRunner.loop(15000, () -> text(room, R.id.share_table_online).equals("在线(1/50)")));
	}

	@Test
	public void aFullRoomSaysSoAndCloses() throws Exception {
		AppRunner.call("GetRoomInfo", "user_id=100001&room_id=20003");
		// Room info for users 100001 and 100002 is asked first; the third user is then refused
		// with the full-room dialog.
		AppRunner.call("GetRoomInfo", "user_id=100002&room_id=20003");
		AppRunner.login(server, "13900000011");
		ShowStarActivity room = (ShowStarActivity) AppRunner.start(roomIntent("100003", "20003"));
		AppRunner.loop(15000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你来晚一步,秀场已满.",
				((TextView) dialog.findViewById(R.id.xw_alert_message)).getText().toString());
		// The dialog's positive button closes the room.
		dialog.findViewById(R.id.xw_alert_positive).performClick();
		assertTrue(room.isFinishing());
	}

	@Test
	public void chatTextIsSentAndKeptAsHistory() throws Exception {
		ShowStarActivity room = enter("13800000002", "100001", "20001");
		View chat = page(room, 0);
		ListView messages = ((PullToRefreshListView) chat.findViewById(R.id.msg)).getRefreshableView();

		input(chat).setText("大家好");
		chat.findViewById(R.id.send).performClick();
		AppRunner.loop(15000, () -> messages.getAdapter().getCount() == 3);

		assertEquals("[阿杰 大家好]", lastRow(messages).toString());
		assertEquals("", input(chat).getText().toString());
		// The chat API keeps the sent text as the latest message of room 20001.
		List<GotyeMessage> kept = GotyeAPI.getInstance().getMessageList(new GotyeRoom(20001), false);
		assertEquals("大家好", kept.get(kept.size() - 1).getText());

		Intent again = new Intent(room.getIntent());
		// Reopening the room with the same intent loads the history, where the sent text is again
		// the last row.
		ShowStarActivity back = (ShowStarActivity) AppRunner.start(again);
		ListView history = ((PullToRefreshListView) page(back, 0).findViewById(R.id.msg)).getRefreshableView();
		AppRunner.loop(15000, () -> history.getAdapter().getCount() == 3);
		assertEquals("[阿杰 大家好]", lastRow(history).toString());
	}

	@Test
	public void theHostIsFollowedAndUnfollowedButNotByHimself() throws Exception {
		ShowStarActivity room = enter("13800000003", "100001", "20001");
		View follow = room.findViewById(R.id.iv_roomchat_privatechat);

		// Each click toggles following, and the follower count goes 1 to 2 and back to 1.
		assertEquals("关注成功", AppRunner.toastAfterClick(follow));
		assertEquals("2", text(room, R.id.show_star_attention_count));
		assertEquals("取消成功", AppRunner.toastAfterClick(follow));
		assertEquals("1", text(room, R.id.show_star_attention_count));

		AppRunner.reset();
		ShowStarActivity own = enter("13800000001", "100001", "20001");
		// The host entering his own room is refused following.
		assertEquals("不能关注自己~！", AppRunner.toastAfterClick(own.findViewById(R.id.iv_roomchat_privatechat)));
	}

	@Test
	public void theRoomIsLikedOnceAMinute() throws Exception {
		ShowStarActivity room = enter("13800000002", "100001", "20001");
		View like = room.findViewById(R.id.iv_roomchat_redbag);

		like.performClick();
		AppRunner.loop(15000, () -> text(room, R.id.show_star_zan_count).equals("13"));

		assertEquals("13", text(room, R.id.show_star_zan_count));
		// After a like, the count goes from 12 to 13, a countdown shows, and both the button and a
		// direct AddRoomZan call for the same user are refused.
		assertEquals(View.VISIBLE, room.findViewById(R.id.countDown).getVisibility());
		assertEquals("您已经赞过~！", AppRunner.toastAfterClick(like));
		assertEquals("您已经赞过~！", AppRunner.call("AddRoomZan", "user_id=100002&room_id=20001").get("msg").getAsString());
	}

	/** Opens the room's menu and returns it. */
	private static View menu(ShowStarActivity room) {
		// Each call opens the menu again, since choosing an item may close it.
		room.findViewById(R.id.iv_roomchat_showpop).performClick();
		PopupWindow menu = shadowOf(room.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		return menu.getContentView();
	}

	@Test
	public void theMenuReportsTheHostSharesTheRoomAndOpensTheHostsPage() throws Exception {
		ShowStarActivity room = enter("13800000002", "100001", "20001");

		assertEquals("举报成功", AppRunner.toastAfterClick(menu(room).findViewById(R.id.tv_roomchatpop_jubao)));

		menu(room).findViewById(R.id.tv_roomchatpop_share).performClick();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		// Sharing shows a dialog whose message begins with the host's text and id.
		assertTrue(shadowOf(share).getMessage().toString().startsWith("星星正在秀场开秀(ID:100001)"));

		menu(room).findViewById(R.id.tv_roomchatpop_zhuboziliao).performClick();
		Intent profile = shadowOf(room).getNextStartedActivity();
		assertEquals(StarInfoActivity.class.getName(), profile.getComponent().getClassName());
		// The host's page is opened with the host's id as the int extra arch_id.
		assertEquals(100001, profile.getIntExtra("arch_id", 0));
	}

	/** Taps the gift button and the first gift of the menu. */
	private static void sendFirstGift(ShowStarActivity room) {
		// the menu opens once the gift catalogue has come
		AppRunner.loop(15000, () -> {
			// The gift button is clicked on every pass until a popup with the gift pager appears.
			room.findViewById(R.id.iv_roomchat_gift).performClick();
			PopupWindow menu = shadowOf(room.getApplication()).getLatestPopupWindow();
			return menu != null && menu.getContentView().findViewById(R.id.viewPagerw) != null;
		});
		ViewGroup pages = shadowOf(room.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.viewPagerw);
		// Waits until the pager has pages, then clicks position 0 of each page whose grid has
		// items.
		AppRunner.loop(15000, () -> pages.getChildCount() > 0);
		for (int i = 0; i < pages.getChildCount(); i++) {
			GridView grid = (GridView) pages.getChildAt(i);
			if (grid.getAdapter().getCount() > 0) {
				grid.performItemClick(null, 0, 0);
			}
		}
	}

	@Test
	public void aGiftIsSentWithCoinsAndShownToTheRoom() throws Exception {
		ShowStarActivity room = enter("13800000002", "100001", "20001");
		View chat = page(room, 0);
		ListView messages = ((PullToRefreshListView) chat.findViewById(R.id.msg)).getRefreshableView();

		sendFirstGift(room);
		AppRunner.loop(15000, () -> messages.getAdapter().getCount() == 3);

		// The gift shows as a chat row, the room's gift counter becomes 1, and the host's gift
		// list on the server counts it once.
		assertEquals("[阿杰 送一个 玫瑰 给 星星]", lastRow(messages).toString());
		assertEquals("1", text(room, R.id.tv_roomchat_center_giftcount));
		assertEquals("1", AppRunner.call("GetAnchorGiftList", "user_id=100001").getAsJsonArray("list")
				.get(0).getAsJsonObject().get("count").getAsString());
	}

	@Test
	public void aGiftWithoutCoinsOpensTopUp() throws Exception {
		// The user of this number has no coins, so the gift leads to a top-up toast and
		// PayActivity.
		ShowStarActivity room = enter("13900000012", "100001", "20001");

		sendFirstGift(room);
		// peekNextStartedActivity waits without taking the intent, so getNextStartedActivity below
		// still returns it.
		AppRunner.loop(15000, () -> shadowOf(room).peekNextStartedActivity() != null);

		assertEquals("余额不足,仅剩余0星币", ShadowToast.getTextOfLatestToast());
		assertEquals(PayActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pullingPopularityPostsTheRoomToTheSquare() throws Exception {
		ShowStarActivity room = enter("13800000002", "100001", "20001");

		room.findViewById(R.id.larenqi).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Pulling popularity asks to spend 10 coins before posting.
		assertEquals("去大厅帮这个秀场拉人气消费星币10 \n确定发送?",
				((TextView) dialog.findViewById(R.id.xw_alert_message)).getText().toString());
		assertEquals("发送成功", AppRunner.toastAfterClick(dialog.findViewById(R.id.xw_alert_positive)));

		AppRunner.loop(15000, () -> !GotyeAPI.getInstance().getMessageList(new GotyeRoom(10001), false).isEmpty());
		List<GotyeMessage> square = GotyeAPI.getInstance().getMessageList(new GotyeRoom(10001), false);
		GotyeMessage card = square.get(square.size() - 1);
		// The card posted to square room 10001 carries the host's text, and its extra data holds
		// type 5 and room id 20001.
		assertEquals("星星开始秀啦\n大家快来捧场", card.getText());
		String extra = new String(card.getExtraData());
		assertTrue(extra, extra.contains("\"type\":5") && extra.contains("\"roomId\":\"20001\""));
		assertEquals(2, AppRunner.call("SendGift", "p0=100002&p1=100001&p2=4&p5=2").get("errorCode").getAsInt());
	}

	@Test
	public void theTabsShowTheHostsGiftsPicturesAndVideos() throws Exception {
		// A SendGift call before entering gives the host the gift the present tab later lists with
		// count 3.
		AppRunner.call("SendGift", "p0=100002&p1=100001&p2=2&p5=3");
		ShowStarActivity room = enter("13800000003", "100001", "20001");

		room.findViewById(R.id.share_tab_present).performClick();
		AppRunner.loop(15000, () -> AppRunner.texts(page(room, 1)).contains("棒棒糖"));
		assertEquals("[棒棒糖, 3]", AppRunner.texts(page(room, 1)).toString());

		View shares = page(room, 2);
		GridView grid = ((PullToRefreshGridView) shares.findViewById(R.id.fragment_show_star_video_gridview))
				.getRefreshableView();
		// The host's shares show 6 pictures; tapping index 1 opens the pager at index 1 with all 6
		// URLs.
		assertEquals(6, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		Intent pager = shadowOf(room).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(1, pager.getIntExtra("image_index", 0));
		String[] urls = pager.getStringArrayExtra("image_urls");
		assertEquals(6, urls.length);
		assertTrue(urls[0], urls[0].endsWith("files/post_12_1.png"));
		// The server holds the file behind the second picture URL.
		assertNotNull(server.file(urls[1]));

		shares.findViewById(R.id.show_share_video).performClick();
		// Switching to videos empties the grid and shows the empty-video prompt.
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals("暂无视频", ((TextView) shares.findViewById(R.id.promp)).getText().toString());
	}

	/** Finds the seat of the user in the seat grid, or -1. */
	private static int seat(ShowStarActivity room, int userId) {
		// The seat grid's items are online entries; the first seat holding the user id is
		// returned.
		AdapterView<?> seats = room.findViewById(R.id.share_vip_grid);
		for (int i = 0; i < seats.getAdapter().getCount(); i++) {
			if (((RoomOnlineBean.OnlineBean) seats.getAdapter().getItem(i)).userId == userId) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void aGuestTakesASeatSendsAPictureAndLeavesTheSeat() throws Exception {
		ShowStarActivity room = enter("13800000002", "100001", "20001");
		View chat = page(room, 0);
		GridView seats = room.findViewById(R.id.share_vip_grid);

		// Before taking a seat a guest's photo button only shows a toast.
		assertEquals("点击上面成为嘉宾就可以发图片啦！", AppRunner.toastAfterClick(chat.findViewById(R.id.addPhoto)));
		// Tapping seat 0 and confirming puts user 100002 in seat 0.
		seats.performItemClick(null, 0, 0);
		confirm();
		assertTrue(AppRunner.loop(15000, () -> seat(room, 100002) == 0));

		chat.findViewById(R.id.addPhoto).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.photo).getVisibility());
		chat.findViewById(R.id.select_photo).performClick();
		Intent gallery = shadowOf(room).getNextStartedActivityForResult().intent;
		// A 40 x 40 PNG is written under the SD path and returned in the all_path extra, the form
		// the gallery result is read in.
		File picture = new File(FileUtil.getSdPath(), "seat.png");
		picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(room).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().putExtra("all_path", new String[] { picture.getPath() }));
		ListView vip = ((PullToRefreshListView) room.findViewById(R.id.lv_roomchat_vip)).getRefreshableView();
		// The guest list count reaching 3 shows the picture was sent.
		assertTrue(AppRunner.loop(15000, () -> vip.getAdapter().getCount() == 3));

		// Tapping the same seat again and confirming leaves it.
		seats.performItemClick(null, 0, 0);
		confirm();
		AppRunner.loop(15000, () -> "退出嘉宾！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("退出嘉宾！", ShadowToast.getTextOfLatestToast());
		assertTrue(AppRunner.loop(15000, () -> seat(room, 100002) == -1));
	}

	@Test
	public void theHostTalksAndPutsAGuestDown() throws Exception {
		ShowStarActivity room = enter("13800000001", "100001", "20001");
		View chat = page(room, 0);
		// For the host the message-type box becomes checked, the voice mode the recorder below is
		// used in.
		assertTrue(AppRunner.loop(15000, () -> ((android.widget.CheckBox) chat.findViewById(R.id.changeMsgType)).isChecked()));

		// Holding the recorder for 1200 ms records a voice clip, which appears in the guest list
		// and plays on a tap.
		AppRunner.hold(chat.findViewById(R.id.recorder), 1200);
		ListView vip = ((PullToRefreshListView) room.findViewById(R.id.lv_roomchat_vip)).getRefreshableView();
		assertTrue(AppRunner.loop(15000, () -> vip.getAdapter().getCount() == 3));
		View voice = vip.getAdapter().getView(1, null, vip).findViewById(R.id.vip_msg_voice);
		voice.performClick();
		assertTrue(cn.zalvalia.star.util.GotyeVoicePlayClickPlayListener.isPlaying);

		Socket guest = joinOverSocket(100003, "小雨", "20001");
		// Command 4 with bUserId over the socket puts user 100003 in seat 0.
		send(guest, "{\"cmd\":4,\"bUserId\":\"100003\",\"time\":108000,\"roomId\":\"20001\"}");
		assertTrue(AppRunner.loop(15000, () -> seat(room, 100003) == 0));
		GridView seats = room.findViewById(R.id.share_vip_grid);
		seats.performItemClick(null, 0, 0);
		confirm();
		BufferedReader in = new BufferedReader(new InputStreamReader(guest.getInputStream(), StandardCharsets.UTF_8));
		// With a 3 s read timeout, a missing put-down command ends the test with
		// SocketTimeoutException instead of a hang.
		guest.setSoTimeout(3000);
		String line;
		// Lines are skipped until the bare command 4 arrives; every other line must also be a
		// command.
		while (!(line = in.readLine()).equals("{\"cmd\":4}")) {
			assertTrue(line, line.startsWith("{\"cmd\""));
		}
		assertTrue(AppRunner.loop(15000, () -> seat(room, 100003) == -1));
		guest.close();
	}

	@Test
	public void aRoomOpenedWithoutALoginSaysSoAndCloses() throws Exception {
		// Without a login after reset, the room shows a damaged-data toast and finishes.
		ActivityController<ShowStarActivity> room = Robolectric.buildActivity(ShowStarActivity.class,
				roomIntent("100001", "20001")).setup();

		assertEquals("数据损坏,请重新登陆!", ShadowToast.getTextOfLatestToast());
		assertTrue(room.get().isFinishing());
		// The room is taken through pause, stop and destroy to end its lifecycle.
		room.pause().stop().destroy();
	}

	@Test
	public void withoutTheSendersCardTextGiftsAndTheSquareCardAreStillSent() throws Exception {
		AppRunner.login(server, "13800000002");
		// Requests to GetSquareInfo fail from here on, so the sender's card never arrives.
		AppRunner.drop(server, "GetSquareInfo"); // the card's request fails
		ShowStarActivity room = (ShowStarActivity) AppRunner.start(roomIntent("100001", "20001"));
		AppRunner.loop(15000, () -> opened(room));
		View chat = page(room, 0);
		ListView messages = ((PullToRefreshListView) chat.findViewById(R.id.msg)).getRefreshableView();

		input(chat).setText("大家好");
		chat.findViewById(R.id.send).performClick();
		assertTrue(AppRunner.loop(15000, () -> messages.getAdapter().getCount() == 3));
		sendFirstGift(room);
		assertTrue(AppRunner.loop(15000, () -> messages.getAdapter().getCount() == 4));
		// Text and gift are still sent, the gift row ending with the gift and host.
		assertTrue(lastRow(messages).toString(), lastRow(messages).get(0).endsWith("送一个 玫瑰 给 星星"));

		room.findViewById(R.id.larenqi).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.xw_alert_positive).performClick();
		assertTrue(AppRunner.loop(15000,
				() -> !GotyeAPI.getInstance().getMessageList(new GotyeRoom(10001), false).isEmpty()));
		GotyeMessage card = GotyeAPI.getInstance().getMessageList(new GotyeRoom(10001), false).get(0);
		// The square card is still posted with room id 20001.
		assertTrue(new String(card.getExtraData()).contains("\"roomId\":\"20001\""));
	}

	@Test
	public void aTurnedRoomKeepsItsChatAndSendsThePhotoTakenMeanwhile() throws Exception {
		AppRunner.login(server, "13800000002");
		// A controller is kept so the activity can be recreated below.
		ActivityController<ShowStarActivity> controller = Robolectric.buildActivity(ShowStarActivity.class,
				roomIntent("100001", "20001")).setup();
		ShowStarActivity room = controller.get();
		AppRunner.loop(15000, () -> opened(room) && room.getInfo() != null);
		((GridView) room.findViewById(R.id.share_vip_grid)).performItemClick(null, 0, 0);
		confirm();
		assertTrue(AppRunner.loop(15000, () -> seat(room, 100002) == 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		page(room, 0).findViewById(R.id.addPhoto).performClick();
		page(room, 0).findViewById(R.id.take_photo).performClick();
		Intent camera = shadowOf(room).getNextStartedActivityForResult().intent;

		// recreate destroys and rebuilds the activity as a rotation does; controller.get returns
		// the new instance.
		controller.recreate(); // the phone is turned while the camera is in front
		ShowStarActivity turned = controller.get();
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo is written to the path of the output URI the camera request named, as a camera
		// would.
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result goes to the new instance; the guest list count reaching 3 shows it still sent
		// the photo.
		shadowOf(turned).receiveResult(camera, Activity.RESULT_OK, new Intent());
		ListView vip = ((PullToRefreshListView) turned.findViewById(R.id.lv_roomchat_vip)).getRefreshableView();
		assertTrue(AppRunner.loop(15000, () -> vip.getAdapter().getCount() == 3));

		View chat = page(turned, 0);
		ListView messages = ((PullToRefreshListView) chat.findViewById(R.id.msg)).getRefreshableView();
		input(chat).setText("转过来了");
		chat.findViewById(R.id.send).performClick();
		assertTrue(AppRunner.loop(15000, () -> messages.getAdapter().getCount() == 3));
		// Chat keeps working on the recreated room.
		assertEquals("[阿杰 转过来了]", lastRow(messages).toString());
	}
}
