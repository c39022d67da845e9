/*
 * Drives the home screen's rank tab and its search screen through the real UI against a restarted
 * StarServer, reading what the user would see. Helpers find the rank pages by the pager's fragment
 * tags and turn each list into rows of texts. Each test seeds extra spending through
 * AppRunner.call before the tab opens, then checks ranks, totals and gift counts for the month,
 * week or day. The period is changed by replaying a start-for-result round trip to the picker by
 * hand. The search tests cover a hit, no hit with suggestions, and paging of ten results per pull.
 */
package cn.zalvalia.star.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvalia.star.AppRunner;
import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.HomeActivity;
import cn.zalvalia.star.actvity.RankTypeActivity;
import cn.zalvalia.star.actvity.SearchAcitivity;
import cn.zalvalia.star.actvity.StarInfoActivity;
import cn.zalvalia.star.app.Constants;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.server.StarServer;

import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rank tab (charm and rich ranks by period, the period picker) and the search that its button
 * opens, from the launcher against the server stand-in. The seed holds three gifts to 小雨: 香吻 (20)
 * from 阿杰 2 hours, 跑车 (500) from 星星 3 days and 跑车 from 阿杰 20 days before the start.
 */
@RunWith(RobolectricTestRunner.class)
public class TabRankFragmentTest {

	private StarServer server;

	@Before
	public void setUp() throws Exception {
		// Resets the app runner first, so no screen or message left by an earlier test reaches
		// this one.
		AppRunner.reset();
		// These statics outlive a single test in the same JVM; without the reset, a week picked or
		// the rich page chosen earlier would decide which label and list a later test sees first.
		XWApplication.CURRENT_RANK_TYPE = 0;
		XWApplication.RANK_FRAGMENT = 0;
		server = StarServer.restart();
	}

	/** From the launcher, a guest opens the rank tab; returns the home screen once the charm rank shows. */
	private static HomeActivity openRankTab() throws Exception {
		AppRunner.launch();
		HomeActivity home = (HomeActivity) AppRunner.follow(10000);
		home.findViewById(R.id.tab_rank).performClick();
		AppRunner.loop(15000, () -> shown(home, 0));
		return home;
	}

	/** The rank page i (0 charm, 1 rich) of the rank tab, or null before it shows. */
	private static View page(HomeActivity home, int i) {
		// Before the rank tab has been chosen or has built its view there is no fragment or view
		// to search, so this returns null and shown() waits instead of failing.
		Fragment rank = home.getSupportFragmentManager().findFragmentByTag("tab1");
		// The tag is the one FragmentPagerAdapter gives its pages: the pager's view id and the
		// page index.
		Fragment page = rank == null || rank.getView() == null ? null : rank.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.rank_viewpager + ":" + i);
		return page == null ? null : page.getView();
	}

	/** Whether the rank page i shows rows. */
	private static boolean shown(HomeActivity home, int i) {
		// The null check comes first, so rows() is never asked for a page that does not exist yet.
		return page(home, i) != null && !rows(home, i).isEmpty();
	}

	private static ListView list(View page, int id) {
		return ((PullToRefreshListView) page.findViewById(id)).getRefreshableView();
	}

	/** Each row of the list as the texts it shows. */
	private static List<List<String>> rows(ListView list) {
		// The pull-to-refresh list wraps its adapter with header and footer views; unwrapping
		// keeps only the data rows, so index 0 is the first ranked user.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row, so rows scrolled off screen
			// are read as well.
			rows.add(AppRunner.texts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	private static List<List<String>> rows(HomeActivity home, int page) {
		return rows(list(page(home, page), R.id.fragment_square_least_list));
	}

	/** The row's texts without the age ("27岁"), which moves with the date. */
	private static List<String> withoutAge(List<String> row) {
		List<String> texts = new ArrayList<String>(row);
		// Drops every text that is digits followed by 岁, e.g. "27岁", so the expected lists stay
		// the same as the birthdays age.
		texts.removeIf(t -> t.matches("\\d+岁"));
		return texts;
	}

	private static String label(HomeActivity home) {
		return ((TextView) home.findViewById(R.id.rank_charm_type_text)).getText().toString();
	}

	/** Picks a period on the picker and comes back to the home screen, as the system would hand on the result. */
	private static void pick(HomeActivity home, int image) throws Exception {
		home.findViewById(R.id.rank_charm_type_layout).performClick();
		// The period layout must start the picker for a result with request code 555, or the
		// result handed back below would not match.
		assertEquals(555, shadowOf(home).getNextStartedActivityForResult().requestCode);
		RankTypeActivity picker = (RankTypeActivity) AppRunner.follow(1000);
		// The picker is followed directly, so home is paused by hand, as the system would before
		// another screen covers it.
		Instrumentation system = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		system.callActivityOnPause(home);
		picker.findViewById(image).performClick();
		assertTrue(picker.isFinishing());
		// Tapping a period finishes the picker with result code 300, which is the code handed on
		// to home.
		assertEquals(300, shadowOf(picker).getResultCode());
		// The picker's own starting intent is passed as the request to match the recorded
		// start-for-result; no data intent goes back.
		shadowOf(home).receiveResult(picker.getIntent(), 300, null);
		// The resume after the result is what lets home reload the lists for the new period, which
		// the wait below then sees.
		system.callActivityOnResume(home);
		AppRunner.loop(15000, () -> shown(home, 0));
	}

	@Test
	public void theMonthIsShownFirstWithTheCrownOnTheFirstRowAndAHeadOpensTheProfile() throws Exception {
		// 阿杰 gives 星星 a 棒棒糖 (5).
		assertEquals(0, AppRunner.call("SendGift", "p0=100002&p1=100001&p2=2&p5=1").get("errorCode").getAsInt());
		HomeActivity home = openRankTab();

		// Month is what shows first after the reset of CURRENT_RANK_TYPE to 0.
		assertEquals("月榜", label(home));
		List<List<String>> charm = rows(home, 0);
		// Charm 1020 is the seed's three gifts to 100003, all inside a month: 20 + 500 + 500, with
		// gift count 3. The crowned first row shows no rank number, so its texts begin with the
		// nickname.
		assertEquals(Arrays.asList("小雨", "双鱼座", "魅力", "1020", "粉丝", "0", "礼物", "3"), withoutAge(charm.get(0)));
		// Only the 5 sent above counts for 100001, one gift.
		assertEquals(Arrays.asList("2", "星星", "金牛座", "魅力", "5", "粉丝", "1", "礼物", "1"), withoutAge(charm.get(1)));
		assertEquals(2, charm.size());
		ListView list = list(page(home, 0), R.id.fragment_square_least_list);
		View first = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, first.findViewById(R.id.item_rank_king_icon).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.item_rank_num).getVisibility());

		// The rank title's second tab switches the pager to page 1, the rich rank.
		home.findViewById(R.id.rank_title_attention_text).performClick();
		AppRunner.loop(15000, () -> shown(home, 1));
		List<List<String>> rich = rows(home, 1);
		// 100002 spent 20 from the seed plus the 5 sent above, and the 500 from 20 days ago also
		// falls in the month: 20 + 500 + 5 = 525.
		assertEquals(Arrays.asList("阿杰", "天蝎座", "消费", "525", "粉丝", "0"), withoutAge(rich.get(0)));
		assertEquals(Arrays.asList("2", "星星", "金牛座", "消费", "500", "粉丝", "1"), withoutAge(rich.get(1)));
		// Switching pages records the page index in the shared static.
		assertEquals(1, XWApplication.RANK_FRAGMENT);

		// The row was built off screen by getView, yet tapping its head still starts the profile
		// of that row's user, 100003.
		first.findViewById(R.id.item_rank_icon).performClick();
		Activity profile = AppRunner.follow(1000);
		assertTrue(profile instanceof StarInfoActivity);
		assertEquals(100003, profile.getIntent().getIntExtra("arch_id", 0));
	}

	@Test
	public void theWeekPickedShowsTheWeeksLabelAndLists() throws Exception {
		HomeActivity home = openRankTab();

		// The week image maps to rank type 2 and the label 周榜, as asserted below.
		pick(home, R.id.week_type_image);

		assertEquals(2, XWApplication.CURRENT_RANK_TYPE);
		assertEquals("周榜", label(home));
		List<List<String>> charm = rows(home, 0);
		assertEquals(1, charm.size());
		// The 20-day-old 跑车 falls outside the week, leaving 20 + 500 = 520 from two gifts.
		assertEquals(Arrays.asList("小雨", "双鱼座", "魅力", "520", "粉丝", "0", "礼物", "2"), withoutAge(charm.get(0)));
		// The rich page also fills in after the pick, without switching tabs, so both lists follow
		// the new period.
		AppRunner.loop(15000, () -> shown(home, 1));
		List<List<String>> rich = rows(home, 1);
		assertEquals(2, rich.size());
		assertEquals(Arrays.asList("星星", "金牛座", "消费", "500", "粉丝", "1"), withoutAge(rich.get(0)));
		// In the week, 100001's 500 outranks 100002's 20; the 500 from 20 days ago no longer
		// counts.
		assertEquals(Arrays.asList("2", "阿杰", "天蝎座", "消费", "20", "粉丝", "0"), withoutAge(rich.get(1)));
	}

	@Test
	public void theDayCountsTheGiftsAndCoinsOfTheLastDayAsOtherPhonesSpendThem() throws Exception {
		// 阿杰 gives 星星 three 棒棒糖 (5 each); 小雨 pulls popularity for 星星's room (10).
		assertEquals(0, AppRunner.call("SendGift", "p0=100002&p1=100001&p2=2&p5=3").get("errorCode").getAsInt());
		// Pulling popularity costs the caller 10, which appears below as 100003's spending on the
		// rich rank.
		assertEquals(0, AppRunner.call("PullPopularity", "p0=100003&p1=100001").get("errorCode").getAsInt());
		HomeActivity home = openRankTab();

		pick(home, R.id.day_type_image);

		assertEquals("日榜", label(home));
		List<List<String>> charm = rows(home, 0);
		assertEquals(2, charm.size());
		// Only the 2-hour-old 香吻 (20) falls inside the day, so charm is 20 from one gift.
		assertEquals(Arrays.asList("小雨", "双鱼座", "魅力", "20", "粉丝", "0", "礼物", "1"), withoutAge(charm.get(0)));
		// The three 棒棒糖 sent above give 100001 charm 3 × 5 = 15 from three gifts.
		assertEquals(Arrays.asList("2", "星星", "金牛座", "魅力", "15", "粉丝", "1", "礼物", "3"), withoutAge(charm.get(1)));
		home.findViewById(R.id.rank_title_attention_text).performClick();
		AppRunner.loop(15000, () -> shown(home, 1));
		List<List<String>> rich = rows(home, 1);
		// 100002 spent the seed's 20 plus 3 × 5 today: 20 + 15 = 35.
		assertEquals(Arrays.asList("阿杰", "天蝎座", "消费", "35", "粉丝", "0"), withoutAge(rich.get(0)));
		assertEquals(Arrays.asList("2", "小雨", "双鱼座", "消费", "10", "粉丝", "0"), withoutAge(rich.get(1)));
	}

	/** From the rank tab's search button, searches for the word; returns the search screen once it answered. */
	private static SearchAcitivity search(HomeActivity home, String word) throws Exception {
		home.findViewById(R.id.rank_search_ibutton).performClick();
		SearchAcitivity search = (SearchAcitivity) AppRunner.follow(1000);
		EditText input = search.findViewById(R.id.et_searchpage);
		input.setText(word);
		// Sending the search action, as the keyboard's search key would, starts the query.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Both hits and no hits fill the list, the latter with suggestions, so waiting for any row
		// works for every search test.
		AppRunner.loop(15000, () -> !results(search).isEmpty());
		return search;
	}

	private static List<List<String>> results(SearchAcitivity search) {
		return rows(((PullToRefreshListView) search.findViewById(R.id.lv_searchpage)).getRefreshableView());
	}

	private static boolean hintShown(SearchAcitivity search) {
		return search.findViewById(R.id.ll_searchpage_notfindhint).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aSearchListsTheUsersWhoseNicknameHoldsTheWord() throws Exception {
		SearchAcitivity search = search(openRankTab(), "星");

		List<List<String>> rows = results(search);
		assertEquals(1, rows.size());
		assertEquals("星星", rows.get(0).get(0));
		// Index 1 is skipped; the check covers the seven texts after it.
		assertEquals(Arrays.asList("金牛座", "北京", "星光小屋", "关注", "0", "粉丝", "1"), rows.get(0).subList(2, 9));
		assertEquals(false, hintShown(search));
	}

	@Test
	public void aSearchWithoutHitsShowsTheHintAndSuggestsTheOtherUsers() throws Exception {
		// Logs in as 13800000002 instead of a guest; the two suggestions below are the other two
		// seed users.
		HomeActivity home = (HomeActivity) AppRunner.login(server, "13800000002");
		home.findViewById(R.id.tab_rank).performClick();
		AppRunner.loop(15000, () -> shown(home, 0));

		SearchAcitivity search = search(home, "无此人");

		assertTrue(hintShown(search));
		List<List<String>> rows = results(search);
		assertEquals(2, rows.size());
		assertEquals("星星", rows.get(0).get(0));
		assertEquals("小雨", rows.get(1).get(0));
	}

	/** A new user with a completed profile, made through the server as another phone would. */
	private void newUser(String phone, String nick) throws Exception {
		// Asks for a code first so the server has one for this phone to hand back through
		// verifyCode.
		AppRunner.call("GetVerifyCode", "p0=" + phone);
		int id = AppRunner.call("Login", "p0=" + phone + "&p1=1&p2=" + server.verifyCode(phone)).get("userId")
				.getAsInt();
		// The nickname is URL-encoded because it is not ASCII and travels in the query string.
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.SERVER_URL + "CompleteUserInfo?p0=" + id + "&p1="
				+ URLEncoder.encode(nick, "UTF-8") + "&p2=1").openConnection();
		c.setDoOutput(true);
		// The body is written by hand as multipart with boundary "b": one file part named p3.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
		try (OutputStream out = c.getOutputStream()) {
			out.write("--b\r\nContent-Disposition: form-data; name=\"p3\"; filename=\"head.png\"\r\n\r\nhead\r\n--b--\r\n"
					.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
			// Reading the response is what sends the request; error code 0 means the profile was
			// completed.
			assertEquals(0, JsonParser.parseReader(in).getAsJsonObject().get("errorCode").getAsInt());
		}
	}

	/** Scrolls the list to its end and drags it up, as a finger pulls up for more. */
	private static void pullUp(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		// Selecting the second-to-last row scrolls the list to its end, so the drag below pulls
		// from the end rather than refreshing from the start.
		list.setSelection(list.getCount() - 2);
		// Waits 300 ms with no condition so the scroll can be laid out before the drag.
		AppRunner.loop(300, () -> false);
		// A negative distance drags up, starting 10 pixels above the bottom.
		AppRunner.drag(pull, pull.getHeight() - 10, -600);
	}

	@Test
	public void pullingUpLoadsTheNextPageUntilThereIsNoMore() throws Exception {
		for (int i = 1; i <= 12; i++) {
			// Pads i to two digits, e.g. 3 gives 13900000003 and 12 gives 13900000012, and names
			// the users 歌手01 to 歌手12 in the same way.
			newUser("139000000" + (i < 10 ? "0" : "") + i, String.format("歌手%02d", i));
		}
		SearchAcitivity search = search(openRankTab(), "歌手");
		PullToRefreshListView list = search.findViewById(R.id.lv_searchpage);
		// Results come ten to a page, so 2 of the 12 users are left for the pull.
		assertEquals(10, results(search).size());

		pullUp(list);
		AppRunner.loop(15000, () -> results(search).size() > 10);

		List<List<String>> rows = results(search);
		assertEquals(12, rows.size());
		assertEquals("歌手01", rows.get(0).get(0));
		// The next page is appended after the first ten, in name order.
		assertEquals("歌手11", rows.get(10).get(0));
		assertEquals("歌手12", rows.get(11).get(0));
		// Waits for the refresh to end so the second pull starts from an idle list.
		AppRunner.loop(15000, () -> !list.isRefreshing());
		// Clears earlier toasts, so the one awaited below can only come from the second pull.
		ShadowToast.reset();
		pullUp(list);
		AppRunner.loop(15000, () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		// With no more to load, the list keeps its 12 rows.
		assertEquals(12, results(search).size());
	}
}
