/*
 * Drives the home screen's square tab, for a guest and for a logged-in user, against a restarted
 * StarServer. Helpers reach the square's pages by their pager fragment tags and read the activity
 * the app asked to start from the application shadow. The tests cover the hot room grid and
 * entering a room, guests being sent to login, the turning ad banner with refresh, ad page and
 * share text, the banner stopping once home is destroyed, the followed rooms list and the "+"
 * menu.
 */
package cn.zalvalia.star.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.zalvalia.star.AppRunner;
import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.HomeActivity;
import cn.zalvalia.star.actvity.ImplayGoodFriendsActivity;
import cn.zalvalia.star.actvity.LoginActivity;
import cn.zalvalia.star.actvity.ShowStarActivity;
import cn.zalvalia.star.actvity.personal.AdActivity;
import cn.zalvalia.star.actvity.personal.PayActivity;
import cn.zalvalia.star.bean.AttentionRoomList;
import cn.zalvalia.star.bean.HotChatRoomInfo;
import cn.zalvalia.star.server.StarServer;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The square tab (home tab 0): hot rooms with the ad banner, followed rooms, the "+" menu. */
@RunWith(RobolectricTestRunner.class)
public class TabSquareFragmentTest {

	private StarServer server;

	@Before
	public void setUp() throws Exception {
		AppRunner.reset();
		server = StarServer.restart();
	}

	/** The home screen of a guest, or of the user of the phone after logging in. */
	private HomeActivity home(String phone) throws Exception {
		// A null phone means a guest: the launcher is run and followed to home without logging in.
		if (phone == null) {
			AppRunner.launch();
			return (HomeActivity) AppRunner.follow(10000);
		}
		return (HomeActivity) AppRunner.login(server, phone);
	}

	/** Page i of the square: 0 hot, 1 followed, 2 the feed. */
	public static Fragment page(HomeActivity home, int i) {
		// "tab0" is the square's tag; this expects the square to have been added already and fails
		// otherwise.
		Fragment square = home.getSupportFragmentManager().findFragmentByTag("tab0");
		return square.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.square_viewpager + ":" + i);
	}

	private static Intent nextStarted() {
		// Reading from the application shadow catches a start made from any context, not only from
		// home.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void theHotRoomsAreListedAndATapEntersOne() throws Exception {
		HomeActivity home = home("13800000002");
		AdapterView<?> grid = page(home, 0).getView().findViewById(R.id.fragment_square_hot_gridview);
		// Waits until the server's three hot rooms are in the grid.
		assertTrue(AppRunner.loop(15000, () -> grid.getAdapter().getCount() == 3));

		// the home screen holds one square, however often its tab was chosen while starting
		assertEquals(1, home.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof TabSquareFragment).count());
		// The adapter items are the server's room objects, so the first is read directly rather
		// than from its view.
		HotChatRoomInfo first = (HotChatRoomInfo) grid.getAdapter().getItem(0);
		assertEquals("星光小屋", first.roomName);
		grid.performItemClick(null, 0, 0);
		Intent room = nextStarted();
		assertEquals(ShowStarActivity.class.getName(), room.getComponent().getClassName());
		// The room's host and room ids are passed on as strings.
		assertEquals("100001", room.getStringExtra("room_host_id"));
		assertEquals("20001", room.getStringExtra("room_id"));
	}

	@Test
	public void aGuestIsSentToLoginFromARoomAndFromTheFollowedPage() throws Exception {
		HomeActivity home = home(null);
		AdapterView<?> grid = page(home, 0).getView().findViewById(R.id.fragment_square_hot_gridview);
		AppRunner.loop(15000, () -> grid.getAdapter().getCount() == 3);

		// A guest tapping any room is sent to login instead of into the room.
		grid.performItemClick(null, 1, 0);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		home.findViewById(R.id.square_title_attention_text).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The pager stays on the hot page, since the followed page was refused.
		assertEquals(0, ((ViewPager) home.findViewById(R.id.square_viewpager)).getCurrentItem());
	}

	@Test
	public void theBannerOpensTheAdWithItsShareButton() throws Exception {
		HomeActivity home = home("13800000002");
		View banner = page(home, 0).getView().findViewById(R.id.guanggao);
		// The banner shows only once the ads have come from the server.
		assertTrue(AppRunner.loop(15000, () -> banner.getVisibility() == View.VISIBLE));

		ViewPager ads = banner.findViewById(R.id.adVp);
		assertEquals(2, ads.getAdapter().getCount());
		// a pull while the second ad shows refreshes the rooms and the banner
		banner.findViewById(R.id.tips).findViewById(1001).performClick();
		// The click turns the pager to item 1, the second ad, before the pull below.
		assertEquals(1, ads.getCurrentItem());
		PullToRefreshScrollView pull = page(home, 0).getView().findViewById(R.id.root);
		// the finger goes down on the rooms, below the banner, which is still turning to its second ad
		AppRunner.drag(pull, pull.getHeight() / 2f, 600);
		assertTrue(pull.isRefreshing());
		assertTrue(AppRunner.loop(15000, () -> !pull.isRefreshing()));
		// Refreshing reloads the banner without duplicating its ads: there are still two.
		assertEquals(2, ads.getAdapter().getCount());
		ads.findViewById(R.id.adImg).performClick();
		Activity ad = AppRunner.follow(1000);
		assertTrue(ad instanceof AdActivity);
		String url = shadowOf((WebView) ad.findViewById(R.id.wv)).getLastLoadedUrl();
		// The ad page's URL ends with the viewer's id, here 100002.
		assertTrue(url, url.startsWith(cn.zalvalia.star.app.Constants.SERVER_URL + "files/ad_")
				&& url.endsWith(".html?user_id=100002"));

		ad.findViewById(R.id.title_right).performClick();
		String shared = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Which share text is expected depends on which ad was showing when tapped, ad_1 or the
		// other.
		assertTrue(shared, shared.startsWith(url.contains("ad_1") ? "快来星光直播" : "新用户登录即送金币"));
	}

	@Test
	public void theBannerStopsTurningWhenTheHomeScreenIsDestroyed() throws Exception {
		AppRunner.launch();
		// Home is built through a controller from the launcher's intent, so its lifecycle can be
		// driven to destroy.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, AppRunner.next(10000)).setup();
		View banner = page(controller.get(), 0).getView().findViewById(R.id.guanggao);
		assertTrue(AppRunner.loop(15000, () -> banner.getVisibility() == View.VISIBLE));
		ViewPager ads = banner.findViewById(R.id.adVp);
		assertEquals(2, ads.getAdapter().getCount());

		controller.pause().stop().destroy();
		int shown = ads.getCurrentItem();
		// Waits 3.5 seconds with no condition; the banner must not have moved in that time.
		AppRunner.loop(3500, () -> false);
		assertEquals(shown, ads.getCurrentItem());
	}

	@Test
	public void theFollowedPageListsTheRoomsOfWhomTheUserFollows() throws Exception {
		HomeActivity home = home("13800000002");
		home.findViewById(R.id.square_title_attention_text).performClick();
		ListView list = ((PullToRefreshListView) page(home, 1).getView()
				.findViewById(R.id.fragment_square_attention_gridview)).getRefreshableView();
		// Waits for the three rooms of users 100002 follows.
		assertTrue(AppRunner.loop(15000, () -> list.getAdapter().getCount() == 3));

		assertEquals(1, ((ViewPager) home.findViewById(R.id.square_viewpager)).getCurrentItem());
		// The list's adapter holds the followed room objects directly.
		AttentionRoomList.AttentionRoom room = (AttentionRoomList.AttentionRoom) list.getAdapter().getItem(1);
		assertEquals("星光小屋", room.roomName);
		assertEquals("100001", room.userId);
	}

	@Test
	public void thePlusMenuInvitesFriendsAndTopsUp() throws Exception {
		HomeActivity home = home("13800000002");
		home.findViewById(R.id.square_add_ibutton).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		AdapterView<?> items = menu.getContentView().findViewById(R.id.view_list_id);

		// Item 1 of the popup menu starts the top-up screen.
		items.performItemClick(null, 1, 1);
		assertEquals(PayActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Item 0 opens the invite screen, whose button shows the share text.
		items.performItemClick(null, 0, 0);
		Activity invite = AppRunner.follow(1000);
		assertTrue(invite instanceof ImplayGoodFriendsActivity);
		invite.findViewById(R.id.invite).performClick();
		String shared = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The invite text ends with the server's base URL.
		assertTrue(shared, shared.endsWith(cn.zalvalia.star.app.Constants.SERVER_URL));
	}
}
