/*
 * Shows the user's coin balance and a list of recharge options, and turns a tapped option into a
 * payment order. getRechargeListFromNet fills in the balance and a SimpleAdapter whose rows are
 * maps built by getData. The item listener reads the same "count" and "money" keys back from the
 * tapped row and hands them to getOrderFromNet. That method signs the request and opens
 * AlipayActivity with the returned order number.
 */
package cn.zalvalia.star.actvity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.bean.OrderBean;
import cn.zalvalia.star.bean.RechargeBean;
import cn.zalvalia.star.util.MD5Util;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.XWHttpClient;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***********************************************
 * 个人充值界面
 ***********************************************/
public class PayActivity extends BaseActivity {
	private SimpleAdapter mAdapter;
	private ListView mPayListView;
	private TextView mXingBi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_person_pay);
		super.onCreate(savedInstanceState);
		initView();
		addListener();
	}

	private void initView() {
		setMTitle("星币充值");
		setDefaultLeftBtn();
		mPayListView = findView(R.id.payListView);
		mXingBi = findView(R.id.xingbi);
	}

	private void addListener() {
		mPayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row is one of the maps made by getData, holding "count" (coins) and "money"
				// (price).
				Map<String, Object> map = (Map<String, Object>) mAdapter
						.getItem(position);
				getOrderFromNet(map);
			}
		});
	}

	@Override
	protected void onStart() {
		// Runs in onStart rather than onCreate, so the balance and options reload each time the
		// screen becomes visible again, such as on return from the payment screen.
		getRechargeListFromNet();
		super.onStart();
	}

	private void getRechargeListFromNet() {
		RequestParams params = new RequestParams();
		params.put("user_id", XWApplication.mUserData.userId);
		XWHttpClient.newIntance().getRespondInfo(mContext, 1,
				"GetRechargeList", true, params, RechargeBean.class,
				new RequsetBackListener() {

					@Override
					public void onSuccess(BaseRequestBean data) {
						RechargeBean bean = (RechargeBean) data;
						mXingBi.setText(String.valueOf(bean.coin));
						if (bean != null && bean.coinList != null
								&& bean.coinList.size() > 0) {
							// These from-keys must match the keys put by getData; each row shows
							// count in R.id.count and money in R.id.money.
							mAdapter = new SimpleAdapter(mContext,
									getData(bean.coinList),
									R.layout.item_pay, new String[] { "count",
											"money" }, new int[] { R.id.count,
											R.id.money });
							mPayListView.setAdapter(mAdapter);
						}
					}

					@Override
					public void onError(String msg) {
					}
				});
	}

	private void getOrderFromNet(Map<String, Object> recharge) {
		int uid = XWApplication.mUserData.userId;
		String MD5KEY = XWApplication.mUserData.md5Key;
		String mTitle = "星窝1.5.2Android";
		// The signature is the MD5 of title, price, user id, coin count and the user's md5Key run
		// together with no separator. For price 6, user 100 and 60 coins the middle part reads
		// "610060". The params below send the same values the hash was made from.
		String mSign = MD5Util.getMD5String(mTitle
				+ recharge.get("money").toString() + uid
				+ recharge.get("count").toString() + MD5KEY);
		RequestParams params = new RequestParams();
		params.put("title", mTitle);
		params.put("price", recharge.get("money").toString());
		params.put("user_id", XWApplication.mUserData.userId);
		params.put("coin", recharge.get("count").toString());
		params.put("sign", mSign);
		XWHttpClient.newIntance().getRespondInfo(mContext, 1, "GetAlipayOrder",
				true, params, OrderBean.class, new RequsetBackListener() {

					@Override
					public void onSuccess(BaseRequestBean data) {
						OrderBean bean = (OrderBean) data;
						if (bean != null) {
							// The order number, user id and md5Key go to the payment screen as
							// extras.
							Intent i = new Intent(mContext,
									AlipayActivity.class);
							i.putExtra("order", bean.orderSn);
							i.putExtra("uid", XWApplication.mUserData.userId);
							i.putExtra("md5", XWApplication.mUserData.md5Key);
							startActivity(i);
						}
					}

					@Override
					public void onError(String msg) {
					}
				});
	}

	private List<Map<String, Object>> getData(
			ArrayList<RechargeBean.RechargeList> list) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (RechargeBean.RechargeList r : list) {
			Map<String, Object> map = new HashMap<String, Object>();
			// These keys are the ones the adapter binds and the click handler reads back.
			map.put("count", r.coin);
			map.put("money", r.rmb);
			items.add(map);
		}
		return items;
	}
}
