/*
 * Loads the recharge payment page in a WebView for an order passed in the intent extras. The page
 * URL carries user_id, order_sn and sign, where sign is the MD5 of uid, order and the user's
 * md5Key joined in that order. BACK walks back through the WebView history before it closes the
 * screen.
 */
package cn.zalvalia.star.actvity.personal;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.zalvalia.star.R;
import cn.zalvalia.star.app.Constants;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.util.MD5Util;

import java.util.HashMap;

public class AlipayActivity extends BaseActivity {
	private WebView wv_pay;
	String order;
	int uid;
	String md5;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_alipay);
		super.onCreate(savedInstanceState);
		this.setMTitle("充值");
		// Requires extras holding order; if uid is missing, getInt yields 0 and that 0 is sent and
		// signed.
		order = (String) this.getIntent().getExtras().get("order");
		uid = this.getIntent().getExtras().getInt("uid");
		md5 = (String) this.getIntent().getExtras().get("md5");
		wv_pay = (WebView) this.findViewById(R.id.person_pay_wv);
		wv_pay.getSettings().setJavaScriptEnabled(true);
		// Lets the payment page's scripts use web storage.
		wv_pay.getSettings().setDomStorageEnabled(true);
		wv_pay.requestFocus();
		wv_pay.setFocusable(true);
		wv_pay.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads inside this WebView, so the whole payment flow stays on this
				// screen.
				view.loadUrl(url);
				return true;
			}

			@SuppressLint("NewApi")
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				return super.shouldInterceptRequest(view, url);
			}

			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				return super.shouldOverrideKeyEvent(view, event);
			}
		});
		String MD5KEY = XWApplication.mUserData.md5Key;
		// The parts are joined as plain strings, for example uid 12, order "A9" and key K give the
		// MD5 of "12A9K"; reordering them changes the sign.
		String mSign = MD5Util.getMD5String(uid + order + MD5KEY);
		wv_pay.loadUrl(Constants.ALIPAYURL + "?user_id=" + uid + "&order_sn="
				+ order + "&sign=" + mSign);
		this.setDefaultLeftBtn();
	}

	/**
	 * Builds the same three parameters the page URL carries as a map, storing each value exactly
	 * as given.
	 */
	public static HashMap<String, String> getAliparms(String uid, String coin,
			String sign) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", uid);
		map.put("order_sn", coin);
		map.put("sign", sign);
		return map;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isback = false;
		// Only a BACK press with history to go back to is consumed; other keys fall through to the
		// default handling.
		if (wv_pay.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			wv_pay.goBack();
			isback = true;
		}
		// with no page to go back to, BACK closes the screen as usual
		return isback || super.onKeyDown(keyCode, event);
	}
}
