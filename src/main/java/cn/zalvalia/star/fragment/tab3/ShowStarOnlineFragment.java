/*
 * Lists the users currently in a host's room and shows how many there are. The room id comes from
 * the fragment arguments. The list is loaded once when the activity is created, again on every
 * pull, and whenever the hosting ShowStarActivity signals a change through onlineCountChange. Each
 * reply clears the shared onlineLists, refills it and hands it to the adapter together with the
 * image domain, so the list holds only the latest reply's entries.
 */
package cn.zalvalia.star.fragment.tab3;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.ShowStarActivity;
import cn.zalvalia.star.adapter.ShowOnlineAdapter;
import cn.zalvalia.star.base.BaseFragment;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.bean.RoomOnlineBean;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.XWHttpClient;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class ShowStarOnlineFragment extends BaseFragment implements ShowStarActivity.SetOnlineChangeListener {

    private PullToRefreshListView vListViews;

    private ShowOnlineAdapter showOnlineAdapter;

    private String mHostRoomId;

    private int currentPage = 1;

    /**
     * The host activity, kept so this fragment can register as its online-change listener.
     */
    private ShowStarActivity mActivity;

    /**
     * Owned by this fragment and passed to the adapter. Each reply clears and refills this same
     * list instead of replacing it.
     */
    public ArrayList<RoomOnlineBean.OnlineBean> onlineLists;

    private static final int PAGE_SIZE = 10;

    boolean shanghua = true;

    private TextView onlineCount;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_online, container, false);
        vListViews = (PullToRefreshListView) view.findViewById(R.id.fragment_show_online_list);
        onlineCount = (TextView) view.findViewById(R.id.online_count);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be ShowStarActivity; any other activity throws
        // ClassCastException here.
        mActivity = (ShowStarActivity) activity;
        onlineLists = new ArrayList<RoomOnlineBean.OnlineBean>();
        showOnlineAdapter = new ShowOnlineAdapter(getActivity());
        vListViews.setAdapter(showOnlineAdapter);
        // After this registration the activity can call onlineCountChange to trigger a reload.
        mActivity.setOnlineChangeListener(this);
        initListView();
        // mHostRoomId was already set in onAttach, which runs earlier in the lifecycle.
        getHotListInfoFromNet(mHostRoomId);
    }

    public static ShowStarOnlineFragment getIntance(String roomHostId) {
        Bundle bundle = new Bundle();
        bundle.putString("mRoomHostId", roomHostId);
        ShowStarOnlineFragment intance = new ShowStarOnlineFragment();
        intance.setArguments(bundle);
        return intance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mHostRoomId = getArguments().getString("mRoomHostId");
    }

    private void initListView() {
        vListViews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull reloads the whole list; no next-page request is made.
                getHotListInfoFromNet(mHostRoomId);
            }
        });

        vListViews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            }
        });
    }

    /**
     * Called by ShowStarActivity when the room's users change; it simply fetches the list again.
     */
    @Override
    public void onlineCountChange() {
        getHotListInfoFromNet(mHostRoomId);
    }

    private void getHotListInfoFromNet(String room_id) {
        RequestParams params = new RequestParams();
        params.put("room_id", room_id);
        XWHttpClient.newIntance().getRespondInfo(getActivity(), 1, "GetRoomUserList", false, params,
                RoomOnlineBean.class, new RequsetBackListener() {
                    @Override
                    public void onSuccess(BaseRequestBean data) {
                        // The list is cleared before the reply is checked, so a reply without a
                        // list leaves onlineLists empty.
                        onlineLists.clear();
                        RoomOnlineBean lists = (RoomOnlineBean) data;
                        if (lists != null && lists.list != null) {
                            // The count shown is the size of the returned list: a reply with 7
                            // users sets the text to "7". Concatenating an empty string turns the
                            // int into text.
                            onlineCount.setText(lists.list.size() + "");
                            onlineLists.addAll(lists.list);
                            showOnlineAdapter.setDataSource(lists.imageDomain, onlineLists);
                        }
                    }

                    @Override
                    public void onError(String error) {
                    }

                    @Override
                    public void finish() {
                        super.finish();
                        // Stops the pull indicator that onRefresh started.
                        vListViews.onRefreshComplete();
                    }
                });
    }
}
