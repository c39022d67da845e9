package cn.zalvalia.star.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.zalvalia.star.actvity.BackGroundService;
import cn.zalvalia.star.bean.AppInfoBean;
import cn.zalvalia.star.bean.LoginBean;
import cn.zalvalia.star.util.MetricsUtil;

import com.google.gson.Gson;
import com.gotye.api.GotyeAPI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 全局状态: the app info, the logged-in user, the chat API and the saved preferences.
 */
public class XWApplication extends Application {

	/** app 信息, from GetAppInfo */
	public static AppInfoBean mAppInfor;
	/** 当前登录用户; null for a guest */
	public static LoginBean mUserData;
	public static GotyeAPI mGotyeApi;
	/** 首页当前显示的 tab */
	public static int mCurrentFragment = 0;
	/** 排行榜的类型: 1 日榜, 2 周榜, 3 月榜; 0 (none picked yet) shows and counts as 月榜 */
	public static int CURRENT_RANK_TYPE;
	/** 排行 tab 的当前页: 0 魅力榜, 1 土豪榜 */
	public static int RANK_FRAGMENT;

	private static SharedPreferences mPreferences;

	@Override
	public void onCreate() {
		super.onCreate();
		// The static helpers below read mPreferences, so they work only after this onCreate.
		mPreferences = getSharedPreferences("star", Context.MODE_PRIVATE);
		// The last login is restored from its JSON. With no saved login, mUserData stays null,
		// which means a guest.
		String loginData = mPreferences.getString("login_data", null);
		if (loginData != null) {
			mUserData = new Gson().fromJson(loginData, LoginBean.class);
		}
		// This must happen before any ImageLoaderFactory.display call.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		MetricsUtil.getCurrentWindowMetrics(this);
		mGotyeApi = GotyeAPI.getInstance();
		Intent init = new Intent(this, BackGroundService.class);
		init.setAction(BackGroundService.ACTION_INIT);
		startService(init);
	}

	public static void putValueByKey(String key, String value) {
		// commit writes synchronously and blocks the calling thread until done.
		mPreferences.edit().putString(key, value).commit();
	}

	public static void putValueByKey(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	public static int getValueByKey(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public static void clearSharePreference() {
		// This also removes "login_data", so the next start restores no user. mUserData itself is
		// left as is.
		mPreferences.edit().clear().commit();
	}
}
