/*
 * Shows a grid of hot chat rooms under an auto-scrolling ad banner, and one network request
 * refreshes both. Once the activity exists, the grid gets its adapter and the room list is fetched
 * with user id "0". A pull-down on the scroll view repeats that fetch. Each successful reply hands
 * the rooms to the grid's adapter and then rebuilds the banner from the ads in
 * XWApplication.mAppInfor. The banner pages, the dot buttons and the handler's index share
 * positions, so the dots, the pager and the three-second loop all point at the same page.
 */
package cn.zalvalia.star.fragment.tabone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.LoginActivity;
import cn.zalvalia.star.actvity.ShowStarActivity;
import cn.zalvalia.star.actvity.personal.AdActivity;
import cn.zalvalia.star.adapter.SquareHotAdapter;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseFragment;
import cn.zalvalia.star.bean.AppInfoBean;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.bean.HotChatList;
import cn.zalvalia.star.bean.HotChatRoomInfo;
import cn.zalvalia.star.util.ImageLoaderFactory;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.UIUtil;
import cn.zalvalia.star.util.XWHttpClient;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 热聊落地页
 */
@SuppressLint("NewApi")
public class HotFragment extends BaseFragment {

    public static final int PULL_DOWN_REQUEST = 1;
    public static final int PULL_UP_REQUEST = 2;
    /**
     * Number of rooms asked for in one request; only size and user id are sent, with no page
     * number, so each fetch replaces the whole list.
     */
    private final static int PAGE_SIZE = 100;

    boolean shanghua = true;
    private SquareHotAdapter mHotAdapter;
    private GridView vGridViews;
    public ArrayList<HotChatRoomInfo> hotLists;
    private PullToRefreshScrollView mPScrollView;
    private ViewPager mAdVp;
    private FrameLayout mGuanggao;
    private RadioGroup mTips;
    /**
     * Banner pages in ad order. It starts as the empty list from initAd, so a first showAd without
     * ads hides the banner.
     */
    private List<View> lists;
    /**
     * Dot buttons in page order; the handler checks entry index so the dots follow the pager.
     */
    private List<RadioButton> tipRb = new ArrayList<RadioButton>();
    /**
     * Set to "0" in onActivityCreated; the pull-down listener reads the field when the user pulls,
     * so it sends the same value.
     */
    private String userID;
    private AdViewPagerAdapter adAdapter;
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Kept because showAd inflates the ad pages later, when the network reply arrives.
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_square_hot, container, false);
        vGridViews = (GridView) view.findViewById(R.id.fragment_square_hot_gridview);
        mTips = (RadioGroup) view.findViewById(R.id.tips);
        mPScrollView = (PullToRefreshScrollView) view.findViewById(R.id.root);
        // Must run before any reply arrives, since showAd relies on mGuanggao, mAdVp and lists
        // being set here.
        initAd(view, inflater);
        mPScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                getHotListInfoFromNet(PAGE_SIZE, userID, PULL_DOWN_REQUEST);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hotLists = new ArrayList<HotChatRoomInfo>();
        mHotAdapter = new SquareHotAdapter(getActivity());
        vGridViews.setAdapter(mHotAdapter);
        initListView();
        // Assigned before the first request so that the request and every later pull-down send the
        // same id.
        userID = "0";
        getHotListInfoFromNet(PAGE_SIZE, userID, PULL_DOWN_REQUEST);
    }

    @Override
    public void onDestroyView() {
        // A new view loads the list again, and its showAd starts the auto-scroll anew.
        handler.removeMessages(0);
        super.onDestroyView();
    }

    private void initListView() {
        vGridViews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent intent = new Intent();
                // Without logged-in user data, a tap on a room opens the login screen instead of
                // the room.
                if (XWApplication.mUserData == null) {
                    intent.setClass(activity, LoginActivity.class);
                } else {
                    intent.setClass(activity, ShowStarActivity.class);
                    // Host id and room id come from the adapter's item at the tapped position, so
                    // the grid must show the adapter's own order.
                    intent.putExtra("room_host_id", mHotAdapter.getItem(position).userId);
                    intent.putExtra("room_id", mHotAdapter.getItem(position).roomId);
                }
                startActivity(intent);
            }
        });
        mTips.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Dot ids are 1000 plus the page position, so the id maps straight back to a page;
                // id 1002 selects page 2.
                mAdVp.setCurrentItem(checkedId - 1000);
            }
        });
    }

    private void initAd(View view, LayoutInflater inflater) {
        mGuanggao = (FrameLayout) view.findViewById(R.id.guanggao);
        // The banner height is 24% of the screen width; a 1080 px wide screen gives 259 px (259.2
        // truncated by the int cast).
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                (int) (UIUtil.getWidth(activity) * 0.24));
        int margin = UIUtil.dip2px(activity, 3);
        // A 3 dp margin on the left, top and right, with none at the bottom.
        p.setMargins(margin, margin, margin, 0);
        mGuanggao.setLayoutParams(p);
        lists = new ArrayList<View>();
        mAdVp = (ViewPager) view.findViewById(R.id.adVp);
    }

    private void showAd() {
        if (XWApplication.mAppInfor != null && XWApplication.mAppInfor.adList != null
                && XWApplication.mAppInfor.adList.size() > 0) {
            // All three collections are refilled together so that page i, tip i and ad i stay
            // aligned by position. The pages go into a new list: the banner's adapter keeps the old
            // one until it is replaced below, so checking the first tip finds it unchanged.
            mTips.removeAllViews();
            lists = new ArrayList<View>();
            tipRb.clear();
            for (int i = 0; i < XWApplication.mAppInfor.adList.size(); i++) {
                AppInfoBean.Ad ad = XWApplication.mAppInfor.adList.get(i);
                // Inflated with no parent; the pager attaches the page later in instantiateItem.
                View v = inflater.inflate(R.layout.item_ad_homepage, null);
                ImageView adImage = (ImageView) v.findViewById(R.id.adImg);
                ImageLoaderFactory.display(ad.adImgUrl, adImage);
                lists.add(v);
                RadioButton tip = new RadioButton(activity);
                // The id encodes the position for the dot listener in initListView, which
                // subtracts 1000.
                tip.setId(1000 + i);
                tipRb.add(tip);
                if (i == 0) {
                    tip.setChecked(true);
                }
                // Each dot is 12 dp square with 6 dp on each side, which leaves 12 dp between
                // neighbouring dots.
                int size = UIUtil.dip2px(activity, 12);
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                        size, size);
                params.setMargins(size / 2, 0, size / 2, 0);
                tip.setLayoutParams(params);
                tip.setBackgroundResource(R.drawable.selector_public_tip);
                // A transparent button drawable hides the radio circle, so only the selector
                // background shows as the dot.
                tip.setButtonDrawable(android.R.color.transparent);
                tip.setCompoundDrawables(null, null, null, null);
                mTips.addView(tip);
                // The tag carries this page's ad, so the click listener reads the ad from the
                // clicked view rather than from the loop.
                adImage.setTag(ad);
                adImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (XWApplication.mUserData == null) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            activity.startActivity(intent);
                        } else {
                            AppInfoBean.Ad ad = (AppInfoBean.Ad) v.getTag();
                            Intent intent = new Intent(activity, AdActivity.class);
                            // The user id is appended as text to the end of both the ad URL and
                            // the share URL.
                            intent.putExtra("url", ad.adUrl + XWApplication.mUserData.userId);
                            intent.putExtra("shareUrl",
                                    ad.shareUrl + XWApplication.mUserData.userId);
                            intent.putExtra("shareTitle", ad.shareTitle);
                            intent.putExtra("shareContent", ad.shareContent);
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        }
        // When there are no ads, lists keeps what an earlier fill left; on the first load that is
        // the empty list, and the banner stays hidden.
        if (lists.size() > 0) {
            mGuanggao.setVisibility(View.VISIBLE);
            // A new adapter is bound to each freshly built page list, so the pager never shows
            // pages from an older list.
            adAdapter = new AdViewPagerAdapter(lists);
            mAdVp.setAdapter(adAdapter);
            // A single page gets no dots and no auto-scroll.
            if (lists.size() > 1) {
                mTips.setVisibility(View.VISIBLE);
                // Keep a single auto-scroll loop running across refreshes
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 3000);
            } else {
                mTips.setVisibility(View.GONE);
            }
        } else {
            mGuanggao.setVisibility(View.GONE);
        }
    }

    /**
     * Serves the banner pages from a fixed list. Each page is added to the pager when shown and
     * removed by position when dropped.
     */
    class AdViewPagerAdapter extends PagerAdapter {
        List<View> viewLists;

        /**
         * The adapter holds the list of pages that showAd made for it.
         */
        public AdViewPagerAdapter(List<View> lists) {
            viewLists = lists;
        }

        @Override
        public int getCount() {
            return viewLists.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView(viewLists.get(position));
        }

        @Override
        public Object instantiateItem(View view, int position) {
            ((ViewPager) view).addView(viewLists.get(position), 0);
            // Returning the view that was just added makes it its own key object.
            return viewLists.get(position);
        }
    }

    private void getHotListInfoFromNet(int pageSize, String userId, final int flag) {
        RequestParams params = new RequestParams();
        params.put("size", pageSize);
        params.put("user_id", userId);
        // Asks the "GetHotRoomList" action for a HotChatList, and the reply comes back to the
        // listener below.
        XWHttpClient.newIntance().getRespondInfo(getActivity(),
                1,
                "GetHotRoomList", true, params, HotChatList.class,
                new RequsetBackListener() {

                    @Override
                    public void onSuccess(BaseRequestBean data) {
                        HotChatList lists = (HotChatList) data;
                        // With no list in the reply, the grid keeps its old rooms, but the banner
                        // is still rebuilt.
                        if (lists != null && lists.list != null) {
                            mHotAdapter.setDataSource(lists.list, lists.headDoamin);
                        }
                        // The banner is rebuilt after each successful reply, so it follows the
                        // current contents of mAppInfor.
                        showAd();
                    }

                    @Override
                    public void onError(String msg) {
                        showToast(msg);
                    }

                    @Override
                    public void finish() {
                        super.finish();
                        // Ends the pull-down indicator started by the scroll view.
                        mPScrollView.onRefreshComplete();
                    }
                });
    }

    /**
     * This handler drives the auto-scroll. Each message moves to the next ad and posts another
     * message 3000 ms later, so the loop keeps running until message 0 is removed, at the latest
     * when the view is destroyed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The index wraps to the first page; with 3 ads, index 2 becomes 3 and is reset to 0.
            index++;
            if (index >= XWApplication.mAppInfor.adList.size()) {
                index = 0;
            }
            // A second bound keeps the index inside the adapter that showAd last built, even if it
            // holds fewer pages than adList.
            if (index >= adAdapter.getCount()) {
                index = 0;
            }
            mAdVp.setCurrentItem(index);
            // Checking the dot also fires the group listener, which sets the same page again.
            tipRb.get(index).setChecked(true);
            // Reposting from inside the handler is what keeps the loop alive until message 0 is
            // removed.
            handler.sendEmptyMessageDelayed(0, 3000);
        }
    };
    /**
     * Position of the auto-scroll. It is not reset when the banner is rebuilt; the wrap checks
     * above bring it back into range.
     */
    private int index = 0;
}
