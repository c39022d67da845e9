/*
 * Tests the user page StarInfoActivity against a freshly restarted StarServer, reaching it the
 * ways a user does: from the square's followed-rooms list, from the personal tab's own-page entry,
 * or as a guest by a direct intent carrying arch_id. Clicks on the page are checked through the
 * intents the application shadow records, read one at a time by started().
 * openFromTheFollowedRooms is shared setup: it logs in as a follower and returns only once the
 * follow label and the name have loaded. Each test gets a new server from setUp, so a follow
 * toggled in one test does not carry into another.
 */
package cn.zalvalia.star.actvity;

import static cn.zalvalia.star.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.zalvalia.star.AppRunner;
import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.message.PrivateChatActivity;
import cn.zalvalia.star.actvity.personal.EditPersonalDataActivity;
import cn.zalvalia.star.bean.HotInfo;
import cn.zalvalia.star.fragment.TabPersonalFragmentTest;
import cn.zalvalia.star.fragment.TabSquareFragmentTest;
import cn.zalvalia.star.server.StarServer;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

/** A user's page, opened from the followed rooms and from the personal tab. */
@RunWith(RobolectricTestRunner.class)
public class StarInfoActivityTest {

	/**
	 * Set anew in setUp by restart; logins and the shared helpers go through this instance.
	 */
	private StarServer server;

	@Before
	public void setUp() throws Exception {
		AppRunner.reset();
		server = StarServer.restart();
	}

	/**
	 * Pops the oldest activity start the shadow has recorded, or null if none is left, so each
	 * click should be read back before the next one or an older intent is returned.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** 阿杰 opens the page of 星星, whom he follows, from the square's followed rooms. */
	private StarInfoActivity openFromTheFollowedRooms() throws Exception {
		// Logs in as the follower; the attention title then switches the square to its
		// followed-rooms page, index 1 of the paged fragment.
		HomeActivity home = (HomeActivity) AppRunner.login(server, "13800000002");
		home.findViewById(R.id.square_title_attention_text).performClick();
		ListView rooms = ((PullToRefreshListView) TabSquareFragmentTest.page(home, 1).getView()
				.findViewById(R.id.fragment_square_attention_gridview)).getRefreshableView();
		// The list fills asynchronously; adapter position 1 of the three is the followed user's
		// room, whose image opens the page.
		AppRunner.loop(15000, () -> rooms.getAdapter().getCount() == 3);
		rooms.getAdapter().getView(1, null, rooms).findViewById(R.id.iv).performClick();
		StarInfoActivity page = (StarInfoActivity) AppRunner.follow(1000);
		// Waits until the page knows the viewer already follows this user (the button shows the
		// unfollow label) and has loaded the name, so callers start from a loaded page.
		assertTrue(AppRunner.loop(15000, () -> text(page, R.id.star_info_follow).equals("取消关注")
				&& text(page, R.id.star_info_name).length() > 0));
		return page;
	}

	@Test
	public void anotherUsersPageFollowsChatsAndEntersHisRoom() throws Exception {
		StarInfoActivity page = openFromTheFollowedRooms();

		// On another user's page the own-profile controls are hidden, and the fan count moves with
		// each click: from 1, unfollowing gives 0 and following again gives 1.
		assertEquals("星星", text(page, R.id.star_info_name));
		assertEquals("1", text(page, R.id.star_info_fans));
		assertEquals(View.GONE, page.findViewById(R.id.star_info_own).getVisibility());
		assertEquals("取消成功", AppRunner.toastAfterClick(page.findViewById(R.id.star_info_follow)));
		assertEquals("0", text(page, R.id.star_info_fans));
		assertEquals("关注成功", AppRunner.toastAfterClick(page.findViewById(R.id.star_info_follow)));
		assertEquals("1", text(page, R.id.star_info_fans));

		// Chat, room, fans and gift each start a screen keyed by this user's id 100001 or his room
		// 20001, and each intent is read right after its click.
		page.findViewById(R.id.star_info_chat).performClick();
		Intent chat = started();
		assertEquals(PrivateChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("100001", chat.getStringExtra("id"));
		assertEquals("星星", chat.getStringExtra("name"));
		page.findViewById(R.id.star_info_room).performClick();
		Intent room = started();
		assertEquals(ShowStarActivity.class.getName(), room.getComponent().getClassName());
		assertEquals("20001", room.getStringExtra("room_id"));
		page.findViewById(R.id.star_info_fans_lin).performClick();
		Intent fans = started();
		// The fans entry sends item 1 together with the user id.
		assertEquals(1, fans.getIntExtra("item", 0));
		assertEquals("100001", fans.getStringExtra("userid"));
		page.findViewById(R.id.star_info_gift_lin).performClick();
		assertEquals("100001", started().getStringExtra("hostGiftId"));
	}

	@Test
	public void aGuestIsSentToLoginToFollow() throws Exception {
		// The app is launched and let past the splash without a login, so the page is opened as a
		// guest with only arch_id set.
		AppRunner.launch();
		AppRunner.follow(10000);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StarInfoActivity.class);
		intent.putExtra("arch_id", 100001);
		StarInfoActivity page = (StarInfoActivity) AppRunner.start(intent);
		AppRunner.loop(15000, () -> text(page, R.id.star_info_name).length() > 0);

		// For a guest the follow button opens LoginActivity instead of sending a follow.
		page.findViewById(R.id.star_info_follow).performClick();
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void onesOwnPageEditsPublishesAndPicksAPhoto() throws Exception {
		// The owner reaches his own page from the personal tab, where the controls meant for other
		// users are hidden.
		Activity home = TabPersonalFragmentTest.openTab(server, "13800000001");
		TabPersonalFragmentTest.tab(home).findViewById(R.id.myhome).performClick();
		StarInfoActivity page = (StarInfoActivity) AppRunner.follow(1000);
		AppRunner.loop(15000, () -> text(page, R.id.star_info_name).length() > 0);

		assertEquals(View.GONE, page.findViewById(R.id.star_info_others).getVisibility());
		page.findViewById(R.id.star_info_edit).performClick();
		assertEquals(EditPersonalDataActivity.class.getName(), started().getComponent().getClassName());
		page.findViewById(R.id.star_info_publish).performClick();
		assertEquals(cn.zalvalia.star.actvity.personal.PublishPopUpActivity.class.getName(),
				started().getComponent().getClassName());

		// The photo list works as a picker: clicking the first of six photos finishes it with
		// result code 20 and that photo's id as the id extra.
		page.findViewById(R.id.star_info_my_photos).performClick();
		Activity photos = AppRunner.follow(1000);
		AdapterView<?> grid = photos.findViewById(R.id.gv_photo);
		assertTrue(AppRunner.loop(15000, () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6));
		grid.performItemClick(null, 0, 0);
		assertTrue(photos.isFinishing());
		assertEquals(20, shadowOf(photos).getResultCode());
		assertEquals("1200", shadowOf(photos).getResultIntent().getStringExtra("id"));

		// a list that can't be had says so
		AppRunner.offline(() -> {
			// Toasts are cleared first, so the wait below ends only on a toast raised by this
			// failed load.
			ShadowToast.reset();
			page.findViewById(R.id.star_info_my_photos).performClick();
			AppRunner.follow(1000);
			AppRunner.loop(15000, () -> ShadowToast.getTextOfLatestToast() != null);
		});
		// Read after offline returns; the last toast recorded inside the block is still the latest
		// one.
		assertEquals("网络连接失败,请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePageShowsTheLatestPostsAndMoreShowsAll() throws Exception {
		StarInfoActivity page = openFromTheFollowedRooms();
		ListView posts = page.findViewById(R.id.star_info_list);
		// The page shows four posts; the more link opens a separate list holding all six.
		assertTrue(AppRunner.loop(15000, () -> posts.getAdapter().getCount() == 4));

		// Items are read from the adapter as HotInfo, so indexes 1 and 3 are positions in the
		// adapter's own order.
		assertEquals("直播预告", ((HotInfo) posts.getAdapter().getItem(1)).description);
		assertEquals("谢谢大家的礼物", ((HotInfo) posts.getAdapter().getItem(3)).description);
		page.findViewById(R.id.star_info_more).performClick();
		Activity all = AppRunner.follow(1000);
		// The pull-to-refresh wrapper is unwrapped to its inner ListView before the adapter is
		// read.
		ListView list = ((PullToRefreshListView) all.findViewById(R.id.all_attention_list)).getRefreshableView();
		assertTrue(AppRunner.loop(15000, () -> list.getAdapter().getCount() == 6));
		assertEquals("今晚八点开秀，不见不散", ((HotInfo) list.getAdapter().getItem(4)).description);
	}

	@Test
	public void thePhotoWallOpensThePictures() throws Exception {
		StarInfoActivity page = openFromTheFollowedRooms();
		AdapterView<?> wall = page.findViewById(R.id.star_info_photos);
		assertTrue(AppRunner.loop(15000, () -> wall.getAdapter() != null && wall.getAdapter().getCount() == 6));

		// Position 2 on the wall is passed on as image_index 2, and image_urls holds every photo,
		// with entry 2 pointing at that photo's file.
		wall.performItemClick(null, 2, 2);
		Intent pager = started();
		assertEquals(2, pager.getIntExtra("image_index", 0));
		assertTrue(pager.getStringArrayExtra("image_urls")[2].endsWith("files/post_7_2.png"));
	}
}
