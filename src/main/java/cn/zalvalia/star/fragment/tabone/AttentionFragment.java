/*
 * Shows the rooms that the signed-in user follows, fetched twenty at a time from
 * GetAttentionRoomList in a pull-to-refresh list. onResume and pull-down request page 1, and
 * pull-up requests currentPage as it stands. currentPage always holds the next page to fetch,
 * because the success callback raises it only after a non-empty page arrives. An empty or failed
 * response leaves both the shown rows and currentPage unchanged. Both pull directions stay enabled
 * throughout.
 */
package cn.zalvalia.star.fragment.tabone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.adapter.AttentionRoomAdapter;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseFragment;
import cn.zalvalia.star.bean.AttentionRoomList;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.XWHttpClient;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

public class AttentionFragment extends BaseFragment {

	private PullToRefreshListView vListViews;
	private AttentionRoomAdapter mAdapter;
	/**
	 * The signed-in user's id, or 0 when no user data is set. It is sent as a string.
	 */
	private int userID;

	public static final int PULL_DOWN_REQUEST = 1;
	public static final int PULL_UP_REQUEST = 2;
	private static final int PAGE_SIZE = 20;
	
	/**
	 * Holds the next page to load. It is 1 before the first load, and each non-empty response
	 * moves it up by one.
	 */
	private int currentPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_square_attention, container, false);
		
		vListViews = (PullToRefreshListView) v.findViewById(R.id.fragment_square_attention_gridview);
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mAdapter = new AttentionRoomAdapter(getActivity());
		vListViews.setAdapter(mAdapter);
		
		if (XWApplication.mUserData != null) {
			userID = XWApplication.mUserData.userId;
		} else {
			userID = 0;
		}
		
		initListView();
	}
	
	@Override
	public void onResume() {
		
		// Reloads from page 1 each time the fragment resumes.
		currentPage = 1;
		getAttentionRoomListFromNet(currentPage, PAGE_SIZE, userID+"", PULL_DOWN_REQUEST);
		
		
		super.onResume();
	}
	

	private void initListView() {
		vListViews.setMode(PullToRefreshBase.Mode.BOTH);
		vListViews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				currentPage = 1;
				getAttentionRoomListFromNet(currentPage, PAGE_SIZE, userID+"", PULL_DOWN_REQUEST);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// currentPage is sent as it stands, because the last successful response already
				// moved it past the loaded page.
				getAttentionRoomListFromNet(currentPage, PAGE_SIZE, userID+"", PULL_UP_REQUEST);
				
			}

		});
	}
	
	
	private void getAttentionRoomListFromNet(int page, int pageSize, String userID, final int flag) {
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("page_size", pageSize);
		params.put("user_id", userID);
		
		XWHttpClient.newIntance().getRespondInfo(getActivity(), 1, "GetAttentionRoomList", 
				true, params, AttentionRoomList.class, new RequsetBackListener() {
					
					@Override
					public void onSuccess(BaseRequestBean data) {
						
						AttentionRoomList bean = (AttentionRoomList) data;
						// The image base URL is set on the adapter for every response, including
						// empty ones.
						mAdapter.setBaseUrl(bean.imgDomain);
						
						
						if (bean != null && bean.list != null && bean.list.size() > 0) {
							
							// On a refresh currentPage is still 1, so rows are replaced. For
							// example, after pages 1 and 2 have loaded, currentPage is 3 and page
							// 3's rows are appended.
							if (currentPage == 1) {
								mAdapter.setDataSource(bean.list);
							} else {
								mAdapter.addDataSource(bean.list);
							}
							
							currentPage++;
						}
					}
					
					@Override
					public void onError(String msg) {
						// currentPage is still the page that failed, so the next pull-up asks for
						// it again.
					}
					
					@Override
					public void finish() {

						super.finish();
						
						// The refresh indicator is stopped here, in finish, rather than in
						// onSuccess or onError.
						vListViews.onRefreshComplete();
					}
				});
	}

}
