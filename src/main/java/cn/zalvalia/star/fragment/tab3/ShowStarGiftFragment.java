/*
 * Shows the gifts a host has received in a pull-to-refresh grid. The host id arrives in the
 * fragment arguments, is read in onAttach and is sent as user_id by initGift. initGift runs once
 * when the activity is created and again on every pull. A successful reply with a non-empty list
 * replaces the adapter's data, and the request's finish callback clears the refresh indicator.
 */
package cn.zalvalia.star.fragment.tab3;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.adapter.ShowStarGiftlistAdapter;
import cn.zalvalia.star.base.BaseFragment;
import cn.zalvalia.star.bean.AnchorGift;
import cn.zalvalia.star.bean.AnchorGiftListBean;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.bean.HotChatRoomInfo;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.XWHttpClient;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class ShowStarGiftFragment extends BaseFragment {

    private PullToRefreshGridView vGridViews;

    private String mRoomHostId;

    private ShowStarGiftlistAdapter mGiftAdapter;

    private int currentPage = 1;

    private static final int PAGE_SIZE = 10;
    public static final int PULL_DOWN_REQUEST = 1;
    public static final int PULL_UP_REQUEST = 2;
    boolean shanghua = true;

    public ArrayList<HotChatRoomInfo> hotLists;
    public ArrayList<AnchorGiftListBean> giftList;

    private int userID;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_star_show_gift, container, false);
        vGridViews = (PullToRefreshGridView) view.findViewById(R.id.fragment_show_star_gridview);
        // Registered as soon as the grid is inflated. Each pull reloads page 1 instead of
        // requesting a next page.
        vGridViews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                initGift();
            }
        });
        return view;
    }

    /**
     * Stores the host id in the arguments so it survives re-creation of the fragment; onAttach
     * expects to find it there.
     */
    public static ShowStarGiftFragment getIntance(String roomHostId) {
        Bundle bundle = new Bundle();
        bundle.putString("mRoomHostId", roomHostId);
        ShowStarGiftFragment intance = new ShowStarGiftFragment();
        intance.setArguments(bundle);
        return intance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mRoomHostId = getArguments().getString("mRoomHostId");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hotLists = new ArrayList<HotChatRoomInfo>();
        // Starts with no data; initGift fills it when the first non-empty reply arrives.
        mGiftAdapter = new ShowStarGiftlistAdapter(getActivity(),null);
        vGridViews.setAdapter(mGiftAdapter);
        initListView();
        initGift();
    }

    private void initListView() {

        vGridViews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            }
        });
    }

    /**
     * Requests page 1 with up to 100 gifts, sending the numbers as strings. The result replaces
     * what is shown rather than being appended to it.
     */
    public void initGift() {
        RequestParams params = new RequestParams();
        params.put("user_id", mRoomHostId);
        params.put("page", "1");
        params.put("page_size", "100");
        XWHttpClient.newIntance().getRespondInfo(getActivity(), 1, "GetAnchorGiftList", false, params,
                AnchorGift.class, new RequsetBackListener() {
                    @Override
                    public void onSuccess(BaseRequestBean data) {
                        AnchorGift anchorGift = (AnchorGift) data;
                        // An empty or missing list leaves the previous grid contents in place, so
                        // a pull that returns nothing does not clear the view. giftList still
                        // takes the reply's list even when that list is empty.
                        if(anchorGift!=null){
                        	giftList = anchorGift.list;
                        	if(giftList!=null&&giftList.size()>0)
                        		mGiftAdapter.setdata(anchorGift);
                        }
                    }

                    @Override
                    public void onError(String error) {
                    }

                    @Override
                    public void finish() {
                        super.finish();
                        // Ends the pull-to-refresh state once the request finishes. Without this
                        // call the grid keeps showing that it is refreshing.
                        vGridViews.onRefreshComplete();
                    }
                });
    }
}
