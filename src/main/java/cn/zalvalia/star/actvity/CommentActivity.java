/*
 * Shows the comments on one share, whose id comes from the "shareid" extra, and lets the user post
 * a new one. onCreate works out the current user id, 0 when nobody is logged in, attaches a
 * CommentListAdapter and loads comments through getComment. The send button validates the input
 * and posts "AddShareComment". On errorCode 0 that post reloads the list with the same arguments
 * used at startup and clears the input. Static helpers build string-valued parameter maps for
 * other callers.
 */
package cn.zalvalia.star.actvity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.adapter.CommentListAdapter;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.bean.CommentListBean;
import cn.zalvalia.star.bean.DynamicDetail;
import cn.zalvalia.star.bean.LoginBean;
import cn.zalvalia.star.util.MetricsUtil;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.ShowUtils;
import cn.zalvalia.star.util.UIUtil;
import cn.zalvalia.star.util.XWHttpClient;

import com.loopj.android.http.RequestParams;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class CommentActivity extends BaseActivity implements View.OnClickListener {
	private ImageView fasong;
	private EditText bianji;

	private ImageView backperson;
	RelativeLayout bottom_laut;
	private TextView isEmpty;

	/**
	 * 0 when XWApplication has no logged-in user; the value is still sent to the server as is.
	 */
	private int uid;
	/**
	 * Null when the "shareid" extra is absent.
	 */
	private String shareid;
	private LoginBean userData;
	LinearLayout layout_001, pinglunkuang;

	private ListView listview;

	private ImageView vImageImoge;
	private DynamicDetail detailsobj = null;
	private CommentListBean commentObj = null;
	FrameLayout shipinye;
	/**
	 * Screen size matching the current orientation; the two values are swapped in landscape by
	 * onConfigurationChanged.
	 */
	private float width, height;
	private CommentListAdapter mAdapter;
	private String neirong;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		initView();
		shareid = getIntent().getStringExtra("shareid");
		userData = XWApplication.mUserData;
		if (userData != null)
			uid = userData.userId;
		else
			uid = 0;
		commentObj = new CommentListBean();
		mAdapter = new CommentListAdapter(this);
		listview.setAdapter(mAdapter);
		// The same arguments (2, 0, 20) are reused after a successful post, so both paths load the
		// same first batch of up to 20 comments.
		getComment(shareid, uid, 2, 0, 20);
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.listView1);
		backperson = (ImageView) findViewById(R.id.back4person);
		fasong = (ImageView) findViewById(R.id.fasong);
		bianji = (EditText) findViewById(R.id.et_roomchat_inputbox);
		width = MetricsUtil.CURRENT_SCREEN_WIDTH;
		height = MetricsUtil.CURRENT_SCREEN_HEIGHT;
		pinglunkuang = (LinearLayout) findViewById(R.id.pinglunkuang);
		vImageImoge = (ImageView) findViewById(R.id.iv_roomchat_facepic);
		vImageImoge.setVisibility(View.INVISIBLE);
		// 18 dp converted to pixels; at density 2.0 this gives 36 px.
		threshold = UIUtil.dip2px(this, 18);
		pinglunkuang.setOnClickListener(this);
		fasong.setOnClickListener(this);
		backperson.setOnClickListener(this);
		isEmpty = findView(R.id.isEmpty);
	}

	private void getComment(String share_id, int user_id, int get_type, int last_id, int size) {
		RequestParams params = new RequestParams();
		params.put("share_id", share_id);
		// user_id goes out as an int here but as a string in getSendComment.
		params.put("user_id", user_id);
		params.put("get_type", get_type);
		params.put("last_id", last_id);
		params.put("size", size);
		XWHttpClient.newIntance().getRespondInfo(this, 1, "GetCommentList", true, params, CommentListBean.class, new RequsetBackListener() {

			@Override
			public void onSuccess(BaseRequestBean data) {
				CommentListBean lists = (CommentListBean) data;
				// A null result or a missing list leaves both the adapter and the empty label
				// unchanged. A zero-length list shows the empty label.
				if (lists != null && lists.list != null) {
					mAdapter.setDataResource(lists.list, lists.headDomain);
					if (lists.list.size() == 0)
						isEmpty.setVisibility(View.VISIBLE);
					else
						isEmpty.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(String msg) {
				showToast(msg);
			}

			@Override
			public void finish() {
				// This is the listener's own finish; the activity stays open.
				super.finish();
			}
		});
	}

	/**
	 * Every value is converted with String.valueOf, so share_id 7 becomes "7".
	 */
	public static HashMap<String, String> getCommentParm(int share_id, int user_id, int get_type, int last_id, int size) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("share_id", String.valueOf(share_id));
		map.put("user_id", String.valueOf(user_id));
		map.put("get_type", String.valueOf(get_type));
		map.put("last_id", String.valueOf(last_id));
		map.put("size", String.valueOf(size));
		return map;
	}

	// 请求参数
	public static HashMap<String, String> getDetailsParm(int shareid, int userid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("share_id", String.valueOf(shareid));
		map.put("user_id", String.valueOf(userid));
		return map;
	}

	private int playTime = 0;

	/**
	 * Opens ImagePagerActivity on the given URL array, starting at the given index.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// In landscape the stored width takes the screen height; with constants 1080 by 1920 this
		// gives a width of 1920 and a height of 1080.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = MetricsUtil.CURRENT_SCREEN_HEIGHT;
			height = MetricsUtil.CURRENT_SCREEN_WIDTH;
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = MetricsUtil.CURRENT_SCREEN_WIDTH;
			height = MetricsUtil.CURRENT_SCREEN_HEIGHT;
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeMessages(0);
		// Passing null removes every pending callback and message for the handler, so nothing runs
		// against a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void playVideo(String videoUrl) {
	}

	@SuppressLint("SimpleDateFormat")
	private String formatTime(long time) {
		// Milliseconds are shown as minutes and seconds, so 125000 becomes "02:05". Hours are not
		// printed, so an hour or more wraps around.
		DateFormat formatter = new SimpleDateFormat("mm:ss");
		return formatter.format(new Date(time));
	}

	private int startX;
	private int startY;
	private int threshold;
	private boolean isClick = true;
	private float mLastMotionX;// touch事件的X轴断点
	private float mLastMotionY;// touch事件的Y轴断点
	private AudioManager mAudioManager;

	@Override
	public void onClick(View v) {
		Intent intent = getIntent();
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		tm.getDeviceId();
		// Re-read on each click, so a login that happens while this screen is open is picked up.
		int uid = userData != null ? userData.userId : 0;
		switch (v.getId()) {
			case R.id.back4person :
				finish();
				break;
			case R.id.fasong :
				neirong = bianji.getText().toString();
				// TextUtils.isEmpty only catches null or zero-length text; input made only of
				// spaces is still posted.
				if (TextUtils.isEmpty(neirong)) {
					ShowUtils.showDialog(this, getResources().getString(R.string.input_null));
				} else {
					// The keyboard is closed before the request goes out.
					UIUtil.closeKeyboard(this, bianji);
					getSendComment(uid, shareid, neirong);
				}
				break;
			default :
				break;
		}
	}

	public static HashMap<String, String> getAttentionParms(int uid, int attentionUid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", String.valueOf(uid));
		map.put("attention_user_id", String.valueOf(attentionUid));
		return map;
	}

	private void getSendComment(int userid, String shareid, String content) {
		RequestParams params = new RequestParams();
		params.put("user_id", String.valueOf(userid));
		// String.valueOf on a null shareid produces the text "null".
		params.put("share_id", String.valueOf(shareid));
		params.put("content", String.valueOf(content));
		XWHttpClient.newIntance().postResponseInfo(this, 1, "AddShareComment", true, params, BaseRequestBean.class, new RequsetBackListener() {

			@Override
			public void onSuccess(BaseRequestBean data) {
				// A nonzero errorCode neither reloads nor clears, so the typed text stays for
				// another try.
				if (data.errorCode == 0) {
					getComment(String.valueOf(shareid), userid, 2, 0, 20);
					bianji.setText("");
				}
			}

			@Override
			public void onError(String msg) {
				// A network error shows a fixed "post failed" dialog instead of the error message
				// passed in.
				ShowUtils.showDialog(CommentActivity.this, "发表失败");
			}

			@Override
			public void finish() {
				super.finish();
			}
		});
	}

	private static final int HIDE_TIME = 5000;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// No message code has its own case, so every message falls into the default branch.
			switch (msg.what) {
				default :
					break;
			}
		}
	};
	/**
	 * Umeng social service obtained under the descriptor "com.umeng.share".
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
}
