/*
 * Shows the shares of followed anchors for the user whose id arrives in the "userID" intent extra,
 * loaded once from the "GetAnchorShareList" request. onCreate builds an empty ListVideoAdapter,
 * then reads the id and fires the request, and the success callback fills that adapter.
 * Pull-to-refresh is switched off, so the list is filled by this single request only.
 */
package cn.zalvalia.star.actvity;

import android.os.Bundle;

import cn.zalvalia.star.R;
import cn.zalvalia.star.adapter.ListVideoAdapter;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.bean.HotLists;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.XWHttpClient;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

public class AllShareAttentionActivity extends BaseActivity {
	private PullToRefreshListView vListViews;
	private ListVideoAdapter shareAdapter;

	public static final int TYPE_LEAST = 1;
	public static final int TYPE_MORE = 2;

	public static final int PAGE_SIZE = 20;
	public static final int PULL_DOWN_REQUEST = 1;
	public static final int PULL_UP_REQUEST = 2;

	public String mLastHotId;
	private String userID;
	boolean shanghua = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_all_attention);
		super.onCreate(savedInstanceState);

		// initView must run before initData, because the request callback started there writes
		// into shareAdapter, which initView creates.
		initView();
		initData();
		addListener();
	}

	private void initView() {
		vListViews = findView(R.id.all_attention_list);
		// DISABLED turns off both pull gestures, so no refresh or next-page load can be triggered
		// from the list.
		vListViews.setMode(PullToRefreshBase.Mode.DISABLED);
		shareAdapter = new ListVideoAdapter(mContext, null, 0);
		vListViews.setAdapter(shareAdapter);
	}

	private void initData() {
		// The starting intent must carry extras; getExtras() returns null otherwise and this line
		// throws a NullPointerException.
		userID = getIntent().getExtras().getString("userID");
		setMTitle("动态");
		getAttentionFromNet();
	}

	private void addListener() {
		setDefaultLeftBtn();
	}

	/**
	 * 网络获取关注的主播信息
	 */
	private void getAttentionFromNet() {
		RequestParams params = new RequestParams();
		params.put("user_id", userID);
		params.put("page", "1");
		// One request for page 1 with page_size 100, so at most 100 shares are shown and there is
		// no paging.
		params.put("page_size", "100");

		XWHttpClient.newIntance().getRespondInfo(mContext, 1, "GetAnchorShareList", true, params, HotLists.class, new RequsetBackListener() {

			@Override
			public void onSuccess(BaseRequestBean data) {
				HotLists bean = (HotLists) data;
				// A null, list-less or empty result leaves the adapter untouched, so the list
				// simply stays empty.
				if (bean != null && bean.list != null && bean.list.size() > 0) {
					shareAdapter.setDataSource(bean.list, bean);
				}
			}

			@Override
			public void onError(String msg) {
				showToast(msg);
			}

			@Override
			public void finish() {
				// Inside the anonymous listener, super.finish() calls RequsetBackListener's
				// finish, not the activity's, so the screen stays open.
				super.finish();

			}
		});
	}

}
