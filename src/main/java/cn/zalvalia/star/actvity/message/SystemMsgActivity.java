/*
 * Shows system notices in a pull-to-refresh list, fetched ten at a time through the "GetSysMsg"
 * request. The field lastId is the paging cursor shared by both pull directions. When it is 0 a
 * result replaces the adapter's rows; otherwise the result is appended. Pulling down resets the
 * cursor and turns pulling up back on, pulling up asks for the next page, and a page shorter than
 * ten turns pulling up off. The first message id of each page is saved under "sys_msg_id" whenever
 * it is larger than the value already stored.
 */
package cn.zalvalia.star.actvity.message;

import android.os.Bundle;
import android.widget.ListView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.adapter.MsgAdapter;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.bean.MsgBean;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.XWHttpClient;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

public class SystemMsgActivity extends BaseActivity {

	private PullToRefreshListView mListView;

	private MsgAdapter adapter;
	/**
	 * Id of the last message shown, sent as last_id; 0 asks for the list from its start.
	 */
	private int lastId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_system_msg);
		super.onCreate(savedInstanceState);
		setMTitle("系统通知");
		setDefaultLeftBtn();
		mListView = this.findView(R.id.listView);
		// Both directions start enabled; a short page later limits the list to pull-down only.
		mListView.setMode(Mode.BOTH);
		adapter = new MsgAdapter(mContext);
		mListView.setAdapter(adapter);
		addListener();
		getMsgFromNet(2);
	}

	private void addListener() {
		mListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Reset before the request so the server gets last_id 0 and onSuccess
						// replaces the rows instead of appending.
						lastId = 0;
						mListView.setMode(Mode.BOTH);
						getMsgFromNet(2);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getMsgFromNet(1);
					}
				});
	}

	/**
	 * The value of get_type goes to the server unchanged; this screen sends 2 for a fresh load and
	 * 1 for the next page.
	 */
	private void getMsgFromNet(final int get_type) {
		RequestParams params = new RequestParams();
		params.add("user_id", String.valueOf(XWApplication.mUserData.userId));
		params.add("get_type", String.valueOf(get_type));
		params.add("last_id", String.valueOf(lastId));
		params.add("size", String.valueOf(10));
		XWHttpClient.newIntance().postResponseInfo(mContext,
				1, "GetSysMsg", true, params,
				MsgBean.class, new RequsetBackListener() {
					@Override
					public void onSuccess(BaseRequestBean data) {
						MsgBean bean = (MsgBean) data;
						if (bean != null && bean.list != null
								&& bean.list.size() > 0) {
							// The old cursor is still in place here because it is only moved
							// further down, so it tells whether this page continues the list.
							if (lastId > 0) {
								adapter.addDataSource(bean.list);
							} else {
								adapter.setDataSource(bean.list,
										bean.headDomain);
							}
							// For example, with 40 stored and a first id of 57 the stored value
							// becomes 57; a first id of 30 leaves 40 in place.
							if (XWApplication.getValueByKey(
									"sys_msg_id", 0) < bean.list
									.get(0).messageId) {
								XWApplication.putValueByKey(
										"sys_msg_id",
										bean.list.get(0).messageId);
							}
							// The cursor moves to the last row, so a page holding ids 57 down to
							// 48 makes the next pull-up send last_id=48.
							lastId = bean.list.get(bean.list.size() - 1).messageId;
							mListView.onRefreshComplete();
							// A page of fewer than the 10 requested, for example 7, means no more
							// pages, so only pull-down stays enabled.
							if (bean.list.size() < 10) {
								mListView.setMode(Mode.PULL_FROM_START);
							}
						} else {
							// An empty or null result leaves the rows, the cursor and the mode
							// unchanged and only stops the spinner.
							mListView.onRefreshComplete();
						}
					}

					@Override
					public void onError(String msg) {
						// The cursor is not touched on error, so pulling again asks for the same
						// page.
						mListView.onRefreshComplete();
						showToast(msg);
					}
				});
	}
}
