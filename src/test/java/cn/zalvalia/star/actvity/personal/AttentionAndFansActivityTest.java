/*
 * Robolectric tests for the following and fans screen, whose ViewPager holds one pull-to-refresh
 * list per page. Users are made on the restarted server with newUser and linked with
 * AttentionOthers. The screen is reached from the personal tab or started directly with extras.
 * page finds a page's list through the fragment tag that FragmentPagerAdapter gives each position.
 * rows reads the nickname of every data row. The tests check ten-row pages with no repeated rows,
 * retry after an offline failure, clearing the list on an empty refresh, and opening a profile
 * from a row's head.
 */
package cn.zalvalia.star.actvity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvalia.star.AppRunner;
import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.StarInfoActivity;
import cn.zalvalia.star.fragment.TabPersonalFragmentTest;
import cn.zalvalia.star.server.StarServer;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Following and fans, opened from the personal tab. */
@RunWith(RobolectricTestRunner.class)
public class AttentionAndFansActivityTest {

	private StarServer server;

	@Before
	public void setUp() throws Exception {
		AppRunner.reset();
		// A fresh server per test, so follow links made in one test never show in another.
		server = StarServer.restart();
	}

	/** A user made by another phone: logged in by phone, with a nickname. */
	private int newUser(String phone, String nick) throws IOException {
		// Login needs the code the server issued for this phone, which is read back from the
		// server.
		AppRunner.call("GetVerifyCode", "p0=" + phone);
		int id = AppRunner.call("Login", "p0=" + phone + "&p1=1&p2=" + server.verifyCode(phone)).get("userId")
				.getAsInt();
		// The nickname is URL-encoded because it is Chinese text inside a form-style parameter
		// string.
		AppRunner.call("EditUserInfo1", "p0=" + id + "&p2=" + URLEncoder.encode(nick, StandardCharsets.UTF_8) + "&p4=0");
		return id;
	}

	/** The list of page i (0 following, 1 fans). */
	private static PullToRefreshListView page(Activity screen, int i) {
		// "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter uses, so
		// position 0 is following and 1 is fans.
		return ((FragmentActivity) screen).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i).getView()
				.findViewById(R.id.fragment_personal_attention_listview);
	}

	/** The nicknames of the list's rows. */
	private static List<String> rows(PullToRefreshListView list) {
		ListView view = list.getRefreshableView();
		// The wrapped adapter leaves out the pull-to-refresh header and footer, so only data rows
		// are counted.
		ListAdapter rows = ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			// A fresh view per position reads each row's nickname as the adapter binds it now.
			names.add(((TextView) rows.getView(i, null, view).findViewById(R.id.nickname)).getText().toString());
		}
		return names;
	}

	@Test
	public void followingAndFansArePagedWithoutRepeatedRows() throws Exception {
		for (int i = 1; i <= 12; i++) {
			// Phones 13700001011 to 13700001022 make twelve distinct new users.
			int id = newUser("137000010" + (10 + i), "朋友" + i);
			AppRunner.call("AttentionOthers", "user_id=" + id + "&attention_user_id=100002");
			// Each new user both follows 100002 and is followed by him, so he gains 12 fans and 12
			// followings.
			AppRunner.call("AttentionOthers", "user_id=100002&attention_user_id=" + id);
		}
		Activity home = TabPersonalFragmentTest.openTab(server, "13800000002");
		assertEquals("13", TabPersonalFragmentTest.text(home, R.id.attentionCount));
		TabPersonalFragmentTest.tab(home).findViewById(R.id.attention).performClick();
		Activity screen = AppRunner.follow(1000);
		PullToRefreshListView following = page(screen, 0);

		// The first load shows ten rows, with the most recently followed user first.
		assertTrue(AppRunner.loop(15000, () -> rows(following).size() == 10));
		assertEquals("朋友12", rows(following).get(0));
		// Pulling up loads the next page; the three remaining rows bring the list to 13.
		AppRunner.pull(following, false);
		assertTrue(AppRunner.loop(15000, () -> rows(following).size() == 13));
		assertEquals("星星", rows(following).get(12));
		// A set of the nicknames must also have 13 entries, so no row was added twice.
		assertEquals(13, new HashSet<String>(rows(following)).size());

		// coming back reloads from the first page instead of adding the last page again
		TabPersonalFragmentTest.comeBack(screen);
		AppRunner.loop(1000, () -> false);
		assertEquals(rows(following).size(), new HashSet<String>(rows(following)).size());

		screen.findViewById(R.id.fans).performClick();
		// The fans page has 12 rows, which fill one full page and then 2 more.
		PullToRefreshListView fans = page(screen, 1);
		assertTrue(AppRunner.loop(15000, () -> rows(fans).size() == 10));
		AppRunner.pull(fans, false);
		assertTrue(AppRunner.loop(15000, () -> rows(fans).size() == 12));
		assertEquals(12, new HashSet<String>(rows(fans)).size());
	}

	@Test
	public void aFailedPageIsAskedForAgainAndAnEmptyFirstPageClearsTheRows() throws Exception {
		List<Integer> friends = new ArrayList<Integer>();
		for (int i = 1; i <= 12; i++) {
			// Phones 13700002011 upward, different from the other test's users.
			friends.add(newUser("137000020" + (10 + i), "朋友" + i));
			AppRunner.call("AttentionOthers", "user_id=100002&attention_user_id=" + friends.get(i - 1));
		}
		Activity home = TabPersonalFragmentTest.openTab(server, "13800000002");
		TabPersonalFragmentTest.tab(home).findViewById(R.id.attention).performClick();
		PullToRefreshListView following = page(AppRunner.follow(1000), 0);
		assertTrue(AppRunner.loop(15000, () -> rows(following).size() == 10));

		// The page request fails while offline; the wait lets the refresh finish before the
		// network returns.
		AppRunner.offline(() -> {
			AppRunner.pull(following, false);
			AppRunner.loop(15000, () -> !following.isRefreshing());
		});
		// The next pull asks again for the page that failed, so all 13 rows arrive with none
		// skipped.
		AppRunner.pull(following, false);
		assertTrue(AppRunner.loop(15000, () -> rows(following).size() == 13));

		// after unfollowing everyone elsewhere, a pull-down shows no rows
		AppRunner.call("CancelAttention", "user_id=100002&attention_user_id=100001");
		for (int id : friends) {
			AppRunner.call("CancelAttention", "user_id=100002&attention_user_id=" + id);
		}
		AppRunner.pull(following, true);
		// A pull-down refresh whose first page is empty must clear the rows left over from
		// earlier.
		assertTrue(AppRunner.loop(15000, () -> rows(following).isEmpty()));
	}

	@Test
	public void theListsOfTheUserInTheExtraAndAHeadOpensTheProfile() throws Exception {
		// 13800000003 is logged in, yet the lists shown belong to the user in the extras.
		AppRunner.login(server, "13800000003");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttentionAndFansActivity.class);
		// item 1 opens the fans page, and userid picks whose lists load.
		intent.putExtra("item", 1);
		intent.putExtra("userid", "100001");
		Activity screen = AppRunner.start(intent);
		PullToRefreshListView fans = page(screen, 1);
		assertTrue(AppRunner.loop(15000, () -> rows(fans).size() == 1));
		// 100001's only fan is 阿杰.
		assertEquals("[阿杰]", rows(fans).toString());

		ListView view = fans.getRefreshableView();
		// Position getHeaderViewsCount() is the first data row in the full adapter.
		View row = view.getAdapter().getView(view.getHeaderViewsCount(), null, view);
		row.findViewById(R.id.item_personal_attention_head).performClick();
		Intent profile = TabPersonalFragmentTest.started();
		assertEquals(StarInfoActivity.class.getName(), profile.getComponent().getClassName());
		// The profile opens with the row user's id as an int extra.
		assertEquals(100002, profile.getIntExtra("arch_id", 0));
	}
}
