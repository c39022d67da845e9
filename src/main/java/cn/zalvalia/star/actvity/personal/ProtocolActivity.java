/*
 * Shows the user agreement page in a web view, with a title and the default back button.
 */
package cn.zalvalia.star.actvity.personal;

import android.os.Bundle;

import cn.zalvalia.star.R;
import cn.zalvalia.star.app.Constants;
import cn.zalvalia.star.base.BaseWebActivity;

/***********************************************
 * 用户协议界面
 ***********************************************/
public class ProtocolActivity extends BaseWebActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_protocol);
		super.onCreate(savedInstanceState);
		setMTitle("用户协议");
		mWebView = initWebView(R.id.wv);
		setDefaultLeftBtn();
		// The current time as a query value makes each URL differ, so a cached copy of the page is
		// not reused.
		mWebView.loadUrl(Constants.PROTOCOLURL + "?t=" + System.currentTimeMillis() );
	}
	
}
