/*
 * Robolectric tests for the gift list: server calls seed gifts first, then the list is opened
 * either from the personal tab or by starting MyGiftListActivity directly with a "hostGiftId"
 * extra. firstPage waits for the pager and returns the texts of its first page. Each test first
 * calls AppRunner.reset and StarServer.restart, so gifts seeded in one test are not seen by the
 * next.
 */
package cn.zalvalia.star.actvity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.zalvalia.star.AppRunner;
import cn.zalvalia.star.R;
import cn.zalvalia.star.fragment.TabPersonalFragmentTest;
import cn.zalvalia.star.server.StarServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My gifts: the gifts received, opened from the personal tab. */
@RunWith(RobolectricTestRunner.class)
public class MyGiftListActivityTest {

	private StarServer server;

	@Before
	public void setUp() throws Exception {
		AppRunner.reset();
		server = StarServer.restart();
	}

	/** The texts of the first page of gifts, once it shows. */
	private static String firstPage(Activity screen) {
		ViewPager pager = screen.findViewById(R.id.giftList);
		// The result of the wait is not checked here; if the pager never fills, the lookup below
		// fails instead.
		AppRunner.loop(15000, () -> pager.getAdapter() != null && pager.getChildCount() > 0);
		// Looks up the first page by the tag form FragmentPagerAdapter gives the item at position
		// 0, "android:switcher:<pager id>:0".
		View page = ((FragmentActivity) screen).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.giftList + ":0").getView();
		return AppRunner.texts(page).toString();
	}

	@Test
	public void theGiftsReceivedAreListedByKind() throws Exception {
		// Three gifts to 100001. The expected count of 4 is the sum of the p5 values (2+1+1), and
		// the two calls that share p2=1 show up as a single row with x3.
		AppRunner.call("SendGift", "p0=100002&p1=100001&p2=1&p3=2&p4=0&p5=2&p6=x");
		AppRunner.call("SendGift", "p0=100002&p1=100001&p2=3&p3=2&p4=0&p5=1&p6=x");
		AppRunner.call("SendGift", "p0=100003&p1=100001&p2=1&p3=2&p4=0&p5=1&p6=x");
		Activity home = TabPersonalFragmentTest.openTab(server, "13800000001");
		assertEquals("4", TabPersonalFragmentTest.text(home, R.id.giftCount));

		// The click goes through tab(home) because the other home tabs hold views with the same
		// ids.
		TabPersonalFragmentTest.tab(home).findViewById(R.id.gift).performClick();
		Activity gifts = AppRunner.follow(1000);

		assertEquals("[玫瑰, 1星币, x3, 香吻, 20星币, x1]", firstPage(gifts));
		// When the list has rows, the not-found hint stays hidden.
		assertEquals(View.GONE, gifts.findViewById(R.id.ll_gift_notfindhint).getVisibility());
	}

	@Test
	public void theGiftsOfTheUserInTheExtra() throws Exception {
		AppRunner.call("SendGift", "p0=100002&p1=100003&p2=2&p3=2&p4=0&p5=1&p6=x");
		// The logged-in user is not the host; the extra alone decides whose gifts are listed.
		AppRunner.login(server, "13800000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyGiftListActivity.class);
		intent.putExtra("hostGiftId", "100003");
		// 小雨 had two kinds of gifts before the start (seed.json)
		assertEquals("[香吻, 20星币, x1, 跑车, 500星币, x2, 棒棒糖, 5星币, x1]", firstPage(AppRunner.start(intent)));

		// The same intent is reused, and putExtra replaces the earlier id. The list for 100002 is
		// expected to be empty, so the test waits for the hint rather than reading a page.
		intent.putExtra("hostGiftId", "100002");
		Activity none = AppRunner.start(intent);
		assertTrue(AppRunner.loop(15000,
				() -> none.findViewById(R.id.ll_gift_notfindhint).getVisibility() == View.VISIBLE));
	}
}
