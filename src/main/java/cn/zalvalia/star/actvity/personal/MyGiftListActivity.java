/*
 * Loads one user's gift list from the server and shows it in a ViewPager, sixteen gifts to a page.
 * onCreate picks the user from the "hostGiftId" extra if present; otherwise it passes an empty id,
 * which getGiftList turns into the signed-in user's id. The response is kept in mBean, and the
 * inner pager adapter slices mBean.list as each page is needed. For that reason the adapter is
 * only built once mBean holds a non-empty list.
 */
package cn.zalvalia.star.actvity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import cn.zalvalia.star.R;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.bean.MyGiftListBean;
import cn.zalvalia.star.fragment.tab5.GiftListFragment;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.StringUtil;
import cn.zalvalia.star.util.XWHttpClient;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物列表
 * 
 */
public class MyGiftListActivity extends BaseActivity {
	/** 用于存储礼物信息 **/
	private MyGiftListBean mBean;
	/** 礼物列表 **/
	private ViewPager mGiftListVp;
	private String hostId;
	/**
	 * 每页显示的礼物数量
	 */
	private static final int GIFT_TOTAL_COUNT = 16;
	
	private LinearLayout vShowNoGiftLayout;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_gift_list);
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		initView();
		addLinstener();
		if(intent.hasExtra("hostGiftId")){
			hostId = intent.getStringExtra("hostGiftId");
			this.getGiftList(hostId);
		}else{
			this.getGiftList("");
		}

	}

	private void initView() {
		setMTitle("礼物");
		mGiftListVp = findView(R.id.giftList);
		vShowNoGiftLayout = findView(R.id.ll_gift_notfindhint);

	}

	private void addLinstener() {
		this.setDefaultLeftBtn();
	}

	/**
	 * 根据星沃号获取数据
	 * 
	 */
	private void getGiftList(final String hostId) {
		RequestParams params = new RequestParams();
		if (StringUtil.isEmpty(hostId)) {
			params.add("user_id",
					String.valueOf(XWApplication.mUserData.userId));
		} else {
			params.add("user_id", hostId);
		}
		// All gifts are asked for in one page of up to 500, so the pager splits them locally
		// rather than requesting further pages.
		params.add("page", "1");
		params.add("page_size", "500");
		XWHttpClient.newIntance().postResponseInfo(mContext, 1,
				"GetAnchorGiftList", true, params, MyGiftListBean.class,
				new RequsetBackListener() {

					@Override
					public void onSuccess(BaseRequestBean data) {
						mBean = (MyGiftListBean) data;
						if (mBean != null && mBean.list != null
								&& mBean.list.size() > 0) {
							vShowNoGiftLayout.setVisibility(View.GONE);
							GiftFragmentPagerAdapter adapter = new GiftFragmentPagerAdapter(
									getSupportFragmentManager());
							mGiftListVp.setAdapter(adapter);
						} else {
							// The empty-list hint is made visible unless hostId is the signed-in
							// user's id in text form. An empty hostId never matches, so the hint
							// shows in that case too, and with no user data the hint is left as it
							// was.
							if (XWApplication.mUserData != null
									&& !hostId.equals(XWApplication.mUserData.userId
											+ "")) {
								vShowNoGiftLayout.setVisibility(View.VISIBLE);
							}
							
						}
					}

					@Override
					public void onError(String msg) {

					}
				});
	}

	/**
	 * 礼物列表
	 * 
	 */
	class GiftFragmentPagerAdapter extends FragmentPagerAdapter {
		public GiftFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// Page position covers indexes from position*16 up to, but not including, the smaller
			// of (position+1)*16 and the list size; with 35 gifts, page 2 is subList(32, 35),
			// three gifts.
			List<MyGiftListBean.MyGift> pageGifts = mBean.list.subList(position
					* GIFT_TOTAL_COUNT, mBean.list.size() < ((position + 1)
					* GIFT_TOTAL_COUNT) ? mBean.list.size()
					: ((position + 1) * GIFT_TOTAL_COUNT));
			// A subList is only a view over mBean.list, so the gifts are copied into an ArrayList
			// of their own for the fragment.
			ArrayList<MyGiftListBean.MyGift> gifts = new ArrayList<MyGiftListBean.MyGift>();
			for (MyGiftListBean.MyGift g : pageGifts) {
				gifts.add(g);
			}
			return GiftListFragment.newInstance(mBean.imgDomain, gifts);
		}

		@Override
		public int getCount() {
			// Float division rounded up gives the page count: 35 gifts make 35/16 = 2.19, so 3
			// pages; 32 gifts make exactly 2; an empty list gives 0.
			return (int) Math.ceil(mBean.list.size() * 1.0f / GIFT_TOTAL_COUNT);
		}
	}
}
