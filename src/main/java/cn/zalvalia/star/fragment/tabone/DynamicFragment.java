/*
 * Shows the latest shared videos from GetLastList, paging by a cursor rather than a page number.
 * Each request sends last_id, which is either "0" to start from the top or the shareId of the last
 * loaded row. Rows build up in hotLists, and the adapter receives that whole list after each
 * non-empty response. currentPage is used only to decide when to clear the rows and how many to
 * reload on resume. Both pull directions stay enabled throughout.
 */
package cn.zalvalia.star.fragment.tabone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.adapter.ListVideoAdapter;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseFragment;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.bean.HotInfo;
import cn.zalvalia.star.bean.HotLists;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.XWHttpClient;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class DynamicFragment extends BaseFragment {

	/** 下拉加载 */
	public static final int PULL_DOWN_REQUEST = 1;
	/** 上拉加载 */
	public static final int PULL_UP_REQUEST = 2;
	/** 最新 */
	public static final int TYPE_LEAST = 1;
	/** 更多热门 */
	public static final int TYPE_MORE = 2;
	/** 每页加载多少条数据 **/
	public static final int PAGE_SIZE = 10;
	
	
	private PullToRefreshListView vListViews;
	
	private ListVideoAdapter mHotAdapter;
	
	/**
	 * Rows gathered across loads. This same list is passed to the adapter after every successful
	 * response.
	 */
	public ArrayList<HotInfo> hotLists;
	/**
	 * The cursor sent as last_id on pull-up. It is "0" to start from the top, otherwise the
	 * shareId of the last gathered row.
	 */
	public String mLastHotId;
	private String userID;
	
	/**
	 * One more than the number of successful loads since the last reset. onResume uses it to size
	 * a single reload that covers the rows already shown.
	 */
	private int currentPage = 1;
	
	boolean shanghua=true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		
		View v = inflater.inflate(R.layout.fragment_square_least, container, false);
		vListViews = (PullToRefreshListView) v.findViewById(R.id.fragment_square_least_list);
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		hotLists = new ArrayList<HotInfo>();
		mHotAdapter = new ListVideoAdapter(getActivity(), null, 0);
		vListViews.setAdapter(mHotAdapter);
		
		if (XWApplication.mUserData == null) {
			userID = "0";
		}else{
			userID = String.valueOf(XWApplication.mUserData.userId);
		}
		
		mLastHotId = "0";
		
		initListView();
	}
	
	@Override
	public void onResume() {
		mLastHotId = "0";
		if(currentPage > 1){
			currentPage--;
		}
		// Reloads every row shown so far in one request. For example, after two successful loads
		// currentPage is 3. It drops to 2 here, so 20 rows are requested from cursor "0" and
		// currentPage then returns to 3.
		getLeastListInfoFromNet(TYPE_LEAST, mLastHotId, currentPage * PAGE_SIZE, userID, PULL_DOWN_REQUEST);
		super.onResume();
	}


	private void initListView() {

		vListViews.setMode(PullToRefreshBase.Mode.BOTH);
		vListViews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				currentPage = 1;
				// Resets to page 1 and asks from the top with cursor "0". The success callback then
				// clears the rows and resets the cursor because the page is 1.
				getLeastListInfoFromNet(TYPE_LEAST, "0", PAGE_SIZE, userID, PULL_DOWN_REQUEST);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-up sends no page number, so the cursor alone decides where the next batch
				// starts.
				getLeastListInfoFromNet(TYPE_MORE, mLastHotId, PAGE_SIZE, userID, PULL_UP_REQUEST);
			}

		});
	}
	
	
	private void getLeastListInfoFromNet(int get_type ,String last_id, int pageSize,String userId, final int flag) {
		RequestParams params = new RequestParams();
		params.put("get_type", get_type);
		params.put("last_id", last_id);
		params.put("size", pageSize);
		params.put("user_id", userId);
		
		XWHttpClient.newIntance().getRespondInfo(getActivity(), 1, "GetLastList", 
				true, params, HotLists.class, new RequsetBackListener() {
					
					@Override
					public void onSuccess(BaseRequestBean data) {
						
						HotLists lists = (HotLists) data;
						
						if (lists != null && lists.list != null && lists.list.size() > 0) {
							 
							if (currentPage == 1) {
								hotLists.clear();
								mLastHotId = "0";
							}
							
							// This covers the onResume reload, where currentPage is above 1 but
							// the cursor was reset to "0", so old rows are cleared rather than
							// duplicated. Every shareId must parse as an integer for this check.
							if (Integer.parseInt(mLastHotId) == 0) {
								hotLists.clear();
							}
							
							hotLists.addAll(lists.list);
							
							int length = hotLists.size();
							// The new cursor is the shareId of the last gathered row, so the next
							// pull-up continues after it.
							mLastHotId = hotLists.get(length - 1).shareId;
							
							mHotAdapter.setDataSource(hotLists,lists);
							
							// Counts this load, which onResume later uses to size its reload.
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
						
						// The refresh indicator is stopped in finish rather than in onSuccess or
						// onError.
						vListViews.onRefreshComplete();
					}
				});
	}
}
