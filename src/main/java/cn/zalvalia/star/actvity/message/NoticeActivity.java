/*
 * Shows a paged list of notices about followed users' shares, ten per request from
 * GetAttentionShareNoticeList. lastId is the paging cursor: zero with get_type 2 loads the first
 * page and replaces the list, while pull-up sends get_type 1 with the last shown shareId and
 * appends. The largest first shareId seen is stored under "share_id" through XWApplication.
 */
package cn.zalvalia.star.actvity.message;

import android.os.Bundle;
import android.widget.ListView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.adapter.NoticeAdapter;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.bean.NoticeBean;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.XWHttpClient;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

public class NoticeActivity extends BaseActivity {

	/**
	 * Zero means the next reply replaces the list; after each non-empty page it holds that page's
	 * last shareId.
	 */
	private int lastId = 0;
	private PullToRefreshListView mListView;
	private NoticeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_system_msg);
		super.onCreate(savedInstanceState);
		setMTitle("好友动态");
		setDefaultLeftBtn();
		adapter = new NoticeAdapter(mContext);
		mListView = findView(R.id.listView);
		mListView.setAdapter(adapter);
		mListView.setMode(Mode.BOTH);
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				lastId = 0;
				// Re-enables pull-up, which a short page may have switched off.
				mListView.setMode(Mode.BOTH);
				getMsgFromNet(2);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getMsgFromNet(1);
			}
		});
		getMsgFromNet(2);
	}

	private void getMsgFromNet(int get_type) {
		RequestParams params = new RequestParams();
		params.add("user_id", String.valueOf(XWApplication.mUserData.userId));
		params.add("get_type", String.valueOf(get_type));
		params.add("last_id", String.valueOf(lastId));
		params.add("size", String.valueOf(10));
		XWHttpClient.newIntance().postResponseInfo(mContext, 1, "GetAttentionShareNoticeList", true, params, NoticeBean.class, new RequsetBackListener() {
			@Override
			public void onSuccess(BaseRequestBean data) {
				NoticeBean bean = (NoticeBean) data;
				if (bean != null && bean.list != null && bean.list.size() > 0) {
					if (lastId > 0) {
						adapter.addDataSource(bean.list);
					} else {
						adapter.setDataSource(bean.list, bean.imgDomain);
					}
					// Keeps the largest first shareId; e.g. stored 40 and a page starting at 45
					// stores 45, a page starting at 30 leaves 40.
					if (XWApplication.getValueByKey("share_id", 0) < bean.list.get(0).shareId) {
						XWApplication.putValueByKey("share_id", bean.list.get(0).shareId);
					}
					lastId = bean.list.get(bean.list.size() - 1).shareId;
					mListView.onRefreshComplete();
					
					// A page shorter than the requested 10 means no more to load, so only
					// pull-down stays enabled.
					if(bean.list.size()<10){
						mListView.setMode(Mode.PULL_FROM_START);
					}
					
				} else {
					mListView.onRefreshComplete();
				}
			}

			@Override
			public void onError(String msg) {
				mListView.onRefreshComplete();
				showToast(msg);
			}
		});
	}
}
