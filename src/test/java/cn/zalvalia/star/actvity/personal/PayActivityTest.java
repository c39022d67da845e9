/*
 * Robolectric test of topping up from the personal tab. It reads the price rows, orders the second
 * one, and checks the signed URL that AlipayActivity loads in its WebView. It then fetches that
 * page from the test server to see the order marked unpaid. Finally it backs out and checks that
 * both the shown balance and the server's coin count are still 1000.
 */
package cn.zalvalia.star.actvity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;

import cn.zalvalia.star.AppRunner;
import cn.zalvalia.star.R;
import cn.zalvalia.star.app.Constants;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.fragment.TabPersonalFragmentTest;
import cn.zalvalia.star.server.StarServer;
import cn.zalvalia.star.util.MD5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Topping up: the price list, an order and the pay page, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

	private StarServer server;

	@Before
	public void setUp() throws Exception {
		AppRunner.reset();
		server = StarServer.restart();
	}

	@Test
	public void anOrderGoesToThePayPageAndAnUnpaidPaymentLeavesTheBalance() throws Exception {
		Activity home = TabPersonalFragmentTest.openTab(server, "13800000002");
		home.findViewById(R.id.recharge).performClick();
		Activity pay = AppRunner.follow(1000);
		ListView prices = pay.findViewById(R.id.payListView);
		// The price rows are read only after the adapter is set.
		assertTrue(AppRunner.loop(15000, () -> prices.getAdapter() != null));
		assertEquals("1000", TabPersonalFragmentTest.text(pay, R.id.xingbi));
		List<String> rows = new ArrayList<String>();
		// Each row is built through getView with a null convertView, so every row is read,
		// including rows not laid out on screen.
		for (int i = 0; i < prices.getAdapter().getCount(); i++) {
			rows.add(AppRunner.texts(prices.getAdapter().getView(i, null, prices)).toString());
		}
		assertEquals("[[60, 6], [300, 30], [980, 98], [1980, 198]]", rows.toString());

		// Position 1 is the second row, [300, 30]. The pay page later states the order as 300星币,
		// 30元.
		prices.performItemClick(null, 1, 1);
		Activity alipay = AppRunner.follow(5000);
		assertTrue(alipay instanceof AlipayActivity);
		String order = alipay.getIntent().getStringExtra("order");
		String url = shadowOf((WebView) alipay.findViewById(R.id.person_pay_wv)).getLastLoadedUrl();
		// The expected URL is rebuilt the same way: sign is the MD5 of the user id, the order
		// number and the user's md5Key, concatenated in that order.
		assertEquals(Constants.ALIPAYURL + "?user_id=100002&order_sn=" + order + "&sign="
				+ MD5Util.getMD5String("100002" + order + XWApplication.mUserData.md5Key), url);
		String page;
		// The page is fetched over HTTP from wherever the URL points, so its text comes from the
		// server and not from the WebView.
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The page is passed as the failure message, so a mismatch shows what the server answered.
		assertTrue(page, page.contains("订单 " + order + "：300星币，30元。状态：未支付。"));

		// the user leaves the pay page with BACK: the balance is as it was
		alipay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A key-down followed by a key-up makes a full BACK press.
		alipay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(alipay.isFinishing());
		// The pay screen goes through stop and start again, so any refresh on returning runs.
		TabPersonalFragmentTest.comeBack(pay);
		// The condition is never true, so the loop runs the full second and lets a refresh land
		// before the balance is read.
		AppRunner.loop(1000, () -> false);
		assertEquals("1000", TabPersonalFragmentTest.text(pay, R.id.xingbi));
		// The server is checked too, not only the screen.
		assertEquals(1000, AppRunner.call("GetMeInfo", "user_id=100002").get("coin").getAsInt());
	}
}
