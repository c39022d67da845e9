/*
 * Shows the charm ranking as a paged list that loads more on pull-up and starts over on pull-down.
 * Both pulls and the first load call one fetch method with currentPage and the shared rank type. A
 * successful reply with a list appends it, or replaces the list when it is page 1, and only then
 * advances currentPage. This keeps the page counter in step with what is actually shown.
 */
package cn.zalvalia.star.fragment.tabtwo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zalvalia.star.R;
import cn.zalvalia.star.adapter.RankCharmAdapter;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseFragment;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.bean.CharmInfoBean;
import cn.zalvalia.star.bean.RankCharmList;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.XWHttpClient;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

/**
 * 
 * @类功能说明：排行榜_魅力值
 *
 */
public class CharmRankFragment extends BaseFragment {

    public static final int PULL_DOWN_REQUEST = 1;
    public static final int PULL_UP_REQUEST = 2;
    /**
     * Static, so every instance shares it; onActivityCreated overwrites it with
     * XWApplication.CURRENT_RANK_TYPE each time.
     */
    public static int SHOW_TYPE = 0;
    public static final int TYPE_DAY = 1;
    public static final int TYPE_WEEK = 2;
    public static final int TYPE_MONTH = 2;
    public static final int PAGE_SIZE = 20;

    boolean shanghua = true;
    public RankCharmAdapter rankCharmAdapter;

    private PullToRefreshListView vListViews;
    /**
     * Accumulates every page loaded since the last reset to page 1; the adapter always receives
     * this whole list.
     */
    public ArrayList<CharmInfoBean> CharmList;
    /**
     * Next page to request. After the first load it is 2, so a pull-up asks for page 2 and, on
     * success, moves to 3.
     */
    private int currentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_square_least, container, false);
        vListViews = (PullToRefreshListView) view.findViewById(R.id.fragment_square_least_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CharmList = new ArrayList<CharmInfoBean>();
        rankCharmAdapter = new RankCharmAdapter(getActivity());
        vListViews.setAdapter(rankCharmAdapter);
        // The rank type is read once here, so a later change to CURRENT_RANK_TYPE is only used
        // after the activity is created again.
        SHOW_TYPE = XWApplication.CURRENT_RANK_TYPE;
        initListView();
        getCharmListInfoFromNet(currentPage, PAGE_SIZE, SHOW_TYPE);
    }

    private void initListView() {
        // BOTH enables the pull-down reset and the pull-up for the next page.
        vListViews.setMode(PullToRefreshBase.Mode.BOTH);
        vListViews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Resetting to 1 makes the success handler clear the old rows before appending,
                // instead of adding the first page again.
                currentPage = 1;
                getCharmListInfoFromNet(currentPage, PAGE_SIZE, SHOW_TYPE);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                getCharmListInfoFromNet(currentPage, PAGE_SIZE, SHOW_TYPE);
            }
        });

    }

    private void getCharmListInfoFromNet(int page, int page_size, int type) {
        RequestParams params = new RequestParams();
        // All three values are sent as strings through concatenation.
        params.put("page", page + "");
        params.put("page_size", page_size + "");
        params.put("type", type + "");
        XWHttpClient.newIntance().getRespondInfo(getActivity(),
                1, "GetCharmRank", true, params,
                RankCharmList.class, new RequsetBackListener() {

                    @Override
                    public void onSuccess(BaseRequestBean data) {
                        RankCharmList lists = (RankCharmList) data;
                        if (lists != null && lists.list != null) {
                            // This checks the counter when the reply arrives, not the page that
                            // was requested, so page 1 clears the list only while currentPage is
                            // still 1.
                            if (currentPage == 1) {
                                CharmList.clear();
                            }
                            CharmList.addAll(lists.list);
                            rankCharmAdapter.setDataSource(lists.headDomain,
                                    CharmList);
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
                        // Ends whichever pull indicator started this request.
                        vListViews.onRefreshComplete();
                    }
                });
    }
}
