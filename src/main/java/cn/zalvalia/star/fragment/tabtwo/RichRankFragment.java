/*
 * Shows the rich ranking as a paged list: pull-down reloads from page 1 and pull-up requests
 * currentPage. Each successful reply that has a list appends its rows, after clearing them when it
 * is page 1, hands the whole list to the adapter and advances the page.
 */
package cn.zalvalia.star.fragment.tabtwo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zalvalia.star.R;
import cn.zalvalia.star.adapter.RankRichAdapter;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseFragment;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.bean.RankRichList;
import cn.zalvalia.star.bean.RichInfoBean;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.XWHttpClient;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

/**
 * 
 * @类功能说明：排行榜_土豪榜
 *
 */
public class RichRankFragment extends BaseFragment {

	public static final int PULL_DOWN_REQUEST = 1;
	public static final int PULL_UP_REQUEST = 2;
	/**
	 * Static and shared by every instance; onActivityCreated copies
	 * XWApplication.CURRENT_RANK_TYPE into it before the first request.
	 */
	public static int SHOW_TYPE = 0;
	public static final int PAGE_SIZE = 20;

	boolean shanghua = true;
	public RankRichAdapter rankRichAdapter;

	private PullToRefreshListView vListViews;
	/**
	 * Holds all rows loaded since the last reset; it is passed whole to the adapter on every
	 * success.
	 */
	public ArrayList<RichInfoBean> RichList;
	/**
	 * Page to ask for next; a pull-up after the first load requests page 2.
	 */
	private int currentPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_square_least, container,
				false);
		vListViews = (PullToRefreshListView) view
				.findViewById(R.id.fragment_square_least_list);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		RichList = new ArrayList<RichInfoBean>();
		rankRichAdapter = new RankRichAdapter(getActivity());
		vListViews.setAdapter(rankRichAdapter);
		SHOW_TYPE = XWApplication.CURRENT_RANK_TYPE;
		initListView();
		getRichListInfoFromNet(currentPage, PAGE_SIZE, SHOW_TYPE);
	}

	private void initListView() {
		// BOTH allows the pull-down reset as well as the pull-up for the next page.
		vListViews.setMode(PullToRefreshBase.Mode.BOTH);
		vListViews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// With the counter back at 1, the reply clears the old rows instead of appending a
				// second copy of page 1.
				currentPage = 1;
				getRichListInfoFromNet(currentPage, PAGE_SIZE, SHOW_TYPE);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				getRichListInfoFromNet(currentPage, PAGE_SIZE, SHOW_TYPE);
			}
		});

	}

	private void getRichListInfoFromNet(int page, int page_size, int type) {
		RequestParams params = new RequestParams();
		params.put("page", page + "");
		params.put("page_size", page_size + "");
		params.put("type", type + "");
		// Queries the "GetRegalRank" action with the page, page size and type, all sent as text,
		// and expects a RankRichList.
		XWHttpClient
				.newIntance()
				.getRespondInfo(getActivity(), 1,
						"GetRegalRank", true, params,
						RankRichList.class, new RequsetBackListener() {

							@Override
							public void onSuccess(BaseRequestBean data) {
								RankRichList lists = (RankRichList) data;
								if (lists != null && lists.list != null) {
									if (currentPage == 1) {
										RichList.clear();
									}
									RichList.addAll(lists.list);
									rankRichAdapter.setDataSource(
											lists.headDomain, RichList);
									// The counter advances only after rows were added, so the next
									// pull-up asks for the following page.
									currentPage++;
								}
							}

							@Override
							public void onError(String msg) {
								// currentPage advances only on success, so the failed page is asked for again.
							}

							@Override
							public void finish() {
								super.finish();
								// Stops the pull indicator of the request that just ended.
								vListViews.onRefreshComplete();
							}
						});
	}
}
