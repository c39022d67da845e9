/*
 * Shows a paged list of notices from the "GetAttentionNoticeList" endpoint, ten items per page. A
 * pull-down resets the cursor and reloads from the top with get_type 2. A pull-up fetches the page
 * after the cursor with get_type 1, and both go through getMsgFromNet. On success the callback
 * replaces or appends adapter data, saves the newest id under "att_id", moves the cursor forward
 * and turns off pull-up once a short page arrives.
 */
package cn.zalvalia.star.actvity.message;

import android.os.Bundle;

import cn.zalvalia.star.R;
import cn.zalvalia.star.adapter.NoticeGiftAdapter;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.bean.NoticeGiftBean;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.XWHttpClient;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

public class NoticeAttentionActivity extends BaseActivity {
	private PullToRefreshListView mListView;
	private NoticeGiftAdapter adapter;
	/**
	 * Cursor sent as last_id. A value of 0 requests the first page; otherwise it holds the id of
	 * the last item received.
	 */
	private int lastId=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_system_msg);
		super.onCreate(savedInstanceState);
		setMTitle("关注我");
		setDefaultLeftBtn();
		mListView = findView(R.id.listView);
		adapter = new NoticeGiftAdapter(mContext);
		mListView.setAdapter(adapter);
		mListView.setMode(Mode.BOTH);
		mListView.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Resetting the cursor makes the next response replace the list. Restoring BOTH
				// turns pull-up back on after a short page had disabled it.
				lastId = 0;
				mListView.setMode(Mode.BOTH);
				getMsgFromNet(2);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				getMsgFromNet(1);
			}
		});
		getMsgFromNet(2);

	}
	private void getMsgFromNet(final int get_type) {
		RequestParams params = new RequestParams();
		params.add("user_id", String.valueOf(XWApplication.mUserData.userId));
		params.add("get_type", String.valueOf(get_type));
		params.add("last_id", String.valueOf(lastId));
		params.add("size", String.valueOf(10));
		XWHttpClient.newIntance().postResponseInfo(mContext, 1, "GetAttentionNoticeList", true, params,
				NoticeGiftBean.class, new RequsetBackListener() {

					@Override
					public void onSuccess(BaseRequestBean data) {
						NoticeGiftBean bean = (NoticeGiftBean) data;
						if (bean != null && bean.list != null && bean.list.size() > 0) {
							// Only a zero cursor replaces the data and passes imgDomain; later
							// pages are appended.
							if(lastId>0){
								adapter.addDataSource(bean.list);
							}else{
								adapter.setDataSource(bean.list, bean.imgDomain);
							}	
							// Saves the first item's id under "att_id" only when it exceeds the
							// stored value, so the stored number never goes down.
							if(XWApplication.getValueByKey("att_id", 0)<bean.list.get(0).id){
								XWApplication.putValueByKey("att_id", bean.list.get(0).id);
							}
							// Example: a page whose items run from id 50 down to 41 sets the
							// cursor to 41 for the next pull-up.
							lastId = bean.list.get(bean.list.size() - 1).id;
							mListView.onRefreshComplete();
							// A page of fewer than ten items is treated as the end of the list, so
							// only pull-down stays enabled.
							if (bean.list.size() < 10) {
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
