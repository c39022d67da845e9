/*
 * Searches users by keyword and shows the results in a pull-to-refresh list that loads further
 * pages when pulled from the end. Pressing the keyboard's search key stores the word, hides the
 * keyboard and requests page 1. Each pull-up asks the SearchUser service for currentPage with the
 * same word and the user id, which is "0" when nobody is logged in. The success handler clears the
 * list on page 1, appends the new items, hands everything to the adapter and advances currentPage,
 * and the listener's finish hook ends the refresh indicator. The search text view closes the
 * screen rather than searching.
 */
package cn.zalvalia.star.actvity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.adapter.SearchAdapter;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.bean.SearchBean;
import cn.zalvalia.star.bean.SearchListBean;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.UIUtil;
import cn.zalvalia.star.util.XWHttpClient;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

/**
 * 搜索用户界面
 */
public class SearchAcitivity extends BaseActivity implements View.OnClickListener {

	private EditText mEtInput;
	
	private TextView mTvSearch;
	private SearchAdapter adapter;
	/**
	 * Fixed in onCreate and sent with every search request.
	 */
	private String userID;
	/**
	 * Null until the first keyboard search.
	 */
	private String searchWord;
	private PullToRefreshListView mLvContent;
	private LinearLayout mLlNotFindHint;

	private ArrayList<SearchBean> searchList;
	// 下拉刷新
	public final static int PULL_DOWN_REQUEST = 1;
	public final static int PULL_UP_REQUEST = PULL_DOWN_REQUEST + 1;
	// 搜索接口固定值
	private int currentPage;
	/**
	 * Every request asks for 10 results per page.
	 */
	private final int pageSize = 10;
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		/* 判断用户是否登陆 */
		if (XWApplication.mUserData == null) {
			// Without user data the search is sent as user id "0".
			userID = "0";
		} else
			userID = XWApplication.mUserData.userId + "";


		searchList = new ArrayList<SearchBean>();

		initView();
		initListView();
	}

	private void initView() {
		mEtInput = (EditText) findViewById(R.id.et_searchpage);
		mTvSearch = (TextView) findViewById(R.id.tv_searchpage_search);
		mLlNotFindHint = (LinearLayout) findViewById(R.id.ll_searchpage_notfindhint);

		mTvSearch.setOnClickListener(this);
	}

	/** 初始化View及数据 */
	private void initListView() {
		
		mLvContent = (PullToRefreshListView) findViewById(R.id.lv_searchpage);

		adapter = new SearchAdapter(this);
		mLvContent.setAdapter(adapter);
		// Only pulling from the end is enabled, so onPullUpToRefresh is the refresh path that runs
		// here.
		mLvContent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		mLvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resets paging the way a new search does; with the mode set above, this runs only
				// if pulling from the start is enabled.
				currentPage = 1;
				search(currentPage, pageSize, searchWord, userID);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Asks for the page after the last one loaded, reusing the stored word.
				search(currentPage, pageSize, searchWord, userID);
			}
		});
		mLvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});

		// 软键盘搜索键触发搜索
		mEtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The search text is kept in searchWord so that later pull-up loads ask for more of
					// the same query.
					searchWord = mEtInput.getText().toString();
					UIUtil.closeKeyboard(SearchAcitivity.this, mEtInput);
					// A new search starts again from page 1, so the success handler clears the old
					// results.
					currentPage = 1;
					search(currentPage, pageSize, searchWord, userID);
				}
				// Returning false lets the editor still run its default handling for the action.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_searchpage_search:
			finish();
			break;

		default:
			break;
		}
	}

	// 请求搜索数据
	private void search(int page, int pageSize, String content, String userId) {
		
		RequestParams params = new RequestParams();
		// The parameters shadow the page and pageSize fields, so the values passed in are the ones
		// sent.
		params.put("page", page);
		params.put("page_size", pageSize);
		params.put("word", content);
		params.put("user_id", userId);
		
		XWHttpClient.newIntance().postResponseInfo(this, 1, "SearchUser",
				true, params, SearchListBean.class, new RequsetBackListener(){

					@Override
					public void onSuccess(BaseRequestBean data) {
						SearchListBean lists = (SearchListBean) data;
						// A response without a list shows the no-more-data toast and leaves
						// currentPage and the shown results unchanged.
						if(lists != null && lists.list != null){
							// A first-page response clears the old results. Incrementing below
							// leaves currentPage at 2.
							if(currentPage == 1){
								searchList.clear();							
							}
							searchList.addAll(lists.list);
							// The whole accumulated list is handed to the adapter each time,
							// together with this response's image domain.
							adapter.setDataSource(searchList, lists.imgDomain);
							// Example: a new search sets 1, its success clears the list and leaves
							// 2, a pull-up then requests page 2, appends the results and leaves 3.
							currentPage++;
							// An isRecommend value of 1 shows the not-found hint, and any other
							// value hides it.
							if (lists.isRecommend == 1) {
								mLlNotFindHint.setVisibility(View.VISIBLE);
							}else
								mLlNotFindHint.setVisibility(View.GONE);
						}else
							showToast("没有更多数据了");
					}

					@Override
					public void onError(String msg) {
						// The page counter is only advanced on success, so a failed page is asked
						// for again on the next pull.
					}

					@Override
					public void finish() {
						super.finish();
						// Stops the list's refresh indicator when the listener's finish hook runs,
						// after the base handling.
						mLvContent.onRefreshComplete();
					}

		});
	}
}
