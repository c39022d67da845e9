/*
 * Shows a paged list of the fans of a given user, fetched ten at a time from GetAnchorFansList
 * with type 4. It reuses the follow-list layout and list view id. onStart and pull-down restart
 * from page 1, and pull-up moves currentPage forward before the request. The callback replaces
 * rows on page 1, appends them on later pages and moves currentPage back when a later page fails
 * or is empty. Once a page holds fewer than ten rows, only pull-down stays enabled.
 */
package cn.zalvalia.star.fragment.tab5;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.adapter.MyFansAdapter;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseFragment;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.bean.MyFansBean;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.XWHttpClient;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

/**
 * 我的粉丝
 */
public class MyFansListFragment extends BaseFragment {

    /**
     * Sent as play_user_id. It is taken from the arguments, or from the signed-in user's id when
     * the argument is missing or null.
     */
    private String userid;

    /**
     * The page being requested. The success and error callbacks rely on it still naming that page
     * when they run.
     */
    private int currentPage = 1;
    private PullToRefreshListView mListView;
    private MyFansAdapter mAdapter;

    public static Fragment newInstance(String userid) {
        Fragment fragment = new MyFansListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userid", userid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint("NewApi")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The fallback id is computed before getString, so XWApplication.mUserData must be
    	// non-null even if a userid argument exists.
    	userid = getArguments().getString("userid", String.valueOf(XWApplication.mUserData.userId));
        return inflater.inflate(R.layout.fragment_attention, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (PullToRefreshListView) findView(view, R.id.fragment_personal_attention_listview);
        mAdapter = new MyFansAdapter(activity);
        mListView.setAdapter(mAdapter);
        // Both pull directions start enabled. The callback drops pull-up after a page shorter than
        // ten rows.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			    currentPage = 1;
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
				getFansListFromNet();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// Moved forward first so the callback knows a later page was asked for. An empty
				// or failed result moves it back.
				currentPage++;
				getFansListFromNet();
			}
		});

    }

    @Override
    public void onStart() {
        // Runs on every start and reloads from the first page, so the rows already shown are
        // replaced rather than appended again.
        currentPage = 1;
        // Restores pull-up, which a previous short page may have disabled.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        getFansListFromNet();
        super.onStart();
    }

   /**
    *  get all fans
    */
    private void getFansListFromNet() {
        RequestParams params = new RequestParams();
        params.add("play_user_id", userid);
	    params.add("page", String.valueOf(currentPage));
	    params.add("page_size", "10");
	    params.add("type", "4");
	    
	    XWHttpClient.newIntance().postResponseInfo(activity, 1, "GetAnchorFansList", true, params, MyFansBean.class, new RequsetBackListener() {
			@Override
			public void onSuccess(BaseRequestBean data) {

				MyFansBean bean = (MyFansBean) data;
				// An empty first page is still taken so setData empties the list. For a later
				// page, an empty list falls to the rollback branch instead. For example, if page 4
				// returns nothing, currentPage goes back to 3.
				if (bean != null && bean.list != null && (bean.list.size() > 0 || currentPage == 1)) {
				    if (currentPage > 1) {
					    mAdapter.addData(bean.list);
				    } else {
					    // Only page 1 passes headDomain to the adapter. Appended pages keep the
					    // domain set here.
					    mAdapter.setData(bean.headDomain, bean.list);
				    }
				
				    // Fewer than 10 rows marks the last page. For example, 3 rows on page 1 leaves
				    // pull-down as the only gesture.
				    if (bean.list.size() < 10) {
					    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				    }
				} else if (currentPage > 1) {
				    // an empty later page is asked for again on the next pull-up
				    currentPage--;
				}
				// Stops the refresh indicator whichever branch ran above.
				mListView.onRefreshComplete();
			}
			
			@Override
			public void onError(String msg) {
			    // the failed page is asked for again on the next pull-up
			    if (currentPage > 1) {
				    currentPage--;
			    }
			    mListView.onRefreshComplete();
				showToast(msg);
			}
		});
    }

}
