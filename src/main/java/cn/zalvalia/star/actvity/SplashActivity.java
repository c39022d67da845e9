/*
 * Shows the splash layout while fetching app info, then opens HomeActivity about one second after
 * the response. getAppInfo posts GetAppInfo as user "0". On success it stores the result in
 * XWApplication.mAppInfor and sets up ChatManager when user data is also present. Success and
 * error both set num to 1 and start the runnable, so the home screen opens even when the request
 * fails.
 */
package cn.zalvalia.star.actvity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.zalvalia.star.R;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.bean.AppInfoBean;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.util.ChatManager;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.XWHttpClient;

import com.loopj.android.http.RequestParams;

/**
 * app 欢迎页
 *
 */
public class SplashActivity extends BaseActivity {

	private int num = 0;
	/**
	 * Created only when the request returns, so the runnable never runs before then.
	 */
	private Handler handler = null;
	Intent i = new Intent();

	private Runnable r = new Runnable() {
		public void run() {
			// a splash that the user has left opens nothing
			if (isFinishing()) {
				return;
			}
			// Trace: num starts at 1 from the callback, the first run raises it to 2 and reposts
			// after 1000 ms, and the second run opens HomeActivity.
			if (num < 2) {
				num++;
				System.out.println(num);
				handler.postDelayed(r, 1000);
			} else {
				Intent i = new Intent();
				i.setClass(mContext, HomeActivity.class);
				startActivity(i);
				// Removes any pending copy of this runnable so it cannot run again after the
				// splash finishes.
				handler.removeCallbacks(r);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_splash);
		super.onCreate(savedInstanceState);
		getAppInfo();
	}
	
	private void getAppInfo() {
		RequestParams params = new RequestParams();
		params.put("user_id", "0");
		XWHttpClient.newIntance().postResponseInfo(mContext, 1, "GetAppInfo",
				false, params, AppInfoBean.class, new RequsetBackListener() {
					@Override
					public void onSuccess(BaseRequestBean data) {
						XWApplication.mAppInfor = (AppInfoBean) data;
						if(XWApplication.mAppInfor != null &&  XWApplication.mUserData != null){
							ChatManager.newIntance(mContext);
						}
						num = 1;
						handler = new Handler();
						handler.post(r);
					}

					@Override
					public void onError(String msg) {
						num = 1;
						handler = new Handler();
						handler.post(r);
					}
		});
	}
}
