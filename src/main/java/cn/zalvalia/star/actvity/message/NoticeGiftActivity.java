/*
 * Lists gift notices from the "GetUserGiftNoticeList" endpoint in pages of ten. A pull-down clears
 * the cursor and reloads with get_type 2. A pull-up asks for the next page with get_type 1, and
 * both go through getMsgFromNet. Each successful page either replaces or extends the adapter data,
 * keeps the highest first-item id under "gift_id", moves the cursor to the page's last id and
 * disables pull-up after a page shorter than ten.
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

public class NoticeGiftActivity extends BaseActivity {
	private PullToRefreshListView mListView;
	private NoticeGiftAdapter adapter;
	/**
	 * Paging cursor passed as last_id. Zero asks for the first page; after a load it holds the id
	 * of the last item shown.
	 */
	private int lastId=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_system_msg);
		super.onCreate(savedInstanceState);
		setMTitle("送我礼物");
		setDefaultLeftBtn();
		mListView = findView(R.id.listView);
		adapter = new NoticeGiftAdapter(mContext);
		mListView.setAdapter(adapter);
		mListView.setMode(Mode.BOTH);
		mListView.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// A zero cursor makes the reply overwrite the list. Setting BOTH again undoes the
				// pull-from-start-only mode left by an earlier short page.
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
		XWHttpClient.newIntance().postResponseInfo(mContext, 1, "GetUserGiftNoticeList", true, params,
				NoticeGiftBean.class, new RequsetBackListener() {

					@Override
					public void onSuccess(BaseRequestBean data) {
						NoticeGiftBean bean = (NoticeGiftBean) data;
						if (bean != null && bean.list != null && bean.list.size() > 0) {
							// A nonzero cursor means a later page, so items are appended; only the
							// first page also sets imgDomain.
							if(lastId>0){
								adapter.addDataSource(bean.list);
							}else{
								adapter.setDataSource(bean.list, bean.imgDomain);
							}	
							// "gift_id" is raised to the first item's id when that id is larger,
							// and is never lowered.
							if(XWApplication.getValueByKey("gift_id", 0)<bean.list.get(0).id){
								XWApplication.putValueByKey("gift_id", bean.list.get(0).id);
							}
							// For items with ids 30 through 21, the cursor becomes 21 and the next
							// pull-up sends last_id 21.
							lastId = bean.list.get(bean.list.size() - 1).id;
							mListView.onRefreshComplete();
							// Fewer than ten results ends paging, leaving only pull-down refresh.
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
