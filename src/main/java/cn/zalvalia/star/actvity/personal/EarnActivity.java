/*
 * Runs the coin-earning screen. Each time it starts, it asks the server for the sign-in state, the
 * completion flag and the task list (GetEarnInfo), and separately loads the user's profile
 * (GetMeInfo) into mBean. Tapping the check box posts SignIn, and tapping the open-show button
 * posts OpenUserRoom. Tapping a list row either opens profile editing with mBean or closes the
 * screen. The user id and room id come from the shared XWApplication.mUserData. A successful room
 * opening writes that object back as JSON under "login_data".
 */
package cn.zalvalia.star.actvity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.adapter.EarnAdapter;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.bean.EarnBean;
import cn.zalvalia.star.bean.MeInfoBean;
import cn.zalvalia.star.bean.OpenRoomBean;
import cn.zalvalia.star.bean.SignInBean;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.XWHttpClient;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

public class EarnActivity extends BaseActivity {
	private ListView mEarnLv;
	private CheckBox mGet;
	private TextView mDesc;
	private Button mOpenShow;
	/**
	 * Profile from the latest GetMeInfo answer. It stays null until that request succeeds and is
	 * replaced on every onStart.
	 */
	private MeInfoBean mBean;

	private EarnAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_earn);
		super.onCreate(savedInstanceState);
		setMTitle("赚星币");
		setDefaultLeftBtn();
		mEarnLv = findView(R.id.earnListView);
		mGet = findView(R.id.get);
		mDesc = findView(R.id.desc);
		mOpenShow = findView(R.id.openshow);

		initData();
		mGet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signIn();
			}
		});

		mOpenShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserRoom();
			}
		});
		
		mEarnLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The first two rows open profile editing with mBean, which is whatever GetMeInfo
				// last returned; nothing opens until that request has answered.
				if(position<2){
					if (mBean == null) {
						return;
					}
					Intent intent = new Intent(mContext, EditPersonalDataActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", mBean);
					intent.putExtras(bundle );
					startActivity(intent);
				}
				else{
					// Any row from the third on resets the shared mCurrentFragment to 0 before
					// closing this screen.
					XWApplication.mCurrentFragment = 0 ;
					finish();
				}
				
			}
		});

	}

	/**
	 * Disables the button up front when the cached user data already holds a nonzero roomId.
	 * OpenUserRoom's success handler repeats the same check after it stores the new id.
	 */
	private void initData() {
		if (XWApplication.mUserData.roomId != 0) {
			mOpenShow.setEnabled(false);
			mOpenShow.setText("秀场已开通");
		}
	}

	@Override
	protected void onStart() {
		// Runs on every onStart, so returning from profile editing reloads both the earn info and
		// mBean.
		getEarnInfoFromNet();
		super.onStart();
	}

	/**
	 * 获取赚星币信息及个人信息
	 */
	private void getEarnInfoFromNet() {
		RequestParams params = new RequestParams();
		params.add("user_id", String.valueOf(XWApplication.mUserData.userId));
		XWHttpClient.newIntance().postResponseInfo(mContext, 1,
				"GetEarnInfo", true, params, EarnBean.class,
				new RequsetBackListener() {

					@Override
					public void onSuccess(BaseRequestBean data) {
						EarnBean bean = (EarnBean) data;
						if (bean != null) {
							// isSign 0 means not yet signed in, so the box stays unchecked and
							// tappable. Any other value checks the box and disables it.
							if (bean.isSign == 0) {
								mGet.setChecked(false);
								mGet.setText("未完成");
								mGet.setEnabled(true);
							} else {
								mGet.setChecked(true);
								mGet.setText("已完成");
								mGet.setEnabled(false);
							}
							mDesc.setText(bean.signDesc);

							// compelete 0 hides the open-show button entirely. Any other value
							// shows it, even if initData has already disabled it because a room
							// exists.
							if (bean.compelete == 0) {
								mOpenShow.setVisibility(View.GONE);
							} else {
								mOpenShow.setVisibility(View.VISIBLE);
							}

						}

						// The adapter is replaced only for a non-empty showList, so a null or
						// empty list keeps any rows shown earlier.
						if (bean != null && bean.showList != null
								&& bean.showList.size() > 0) {
							mAdapter = new EarnAdapter(mContext, bean.showList);
							mEarnLv.setAdapter(mAdapter);
						}

					}

					// A failed GetEarnInfo changes no view and shows no message.
					@Override
					public void onError(String msg) {

					}
				});

		RequestParams meParams = new RequestParams();
		meParams.add("user_id", String.valueOf(XWApplication.mUserData.userId));
		XWHttpClient.newIntance().postResponseInfo(mContext,
				1, "GetMeInfo", true, meParams,
				MeInfoBean.class, new RequsetBackListener() {
					@Override
					public void onSuccess(BaseRequestBean data) {
						mBean = (MeInfoBean) data;
					}

					@Override
					public void onError(String msg) {
						showToast(msg);
					}
				});
	}

	/**
	 * 开秀场
	 */
	private void openUserRoom() {
		RequestParams params = new RequestParams();
		params.add("user_id", String.valueOf(XWApplication.mUserData.userId));
		XWHttpClient.newIntance().postResponseInfo(mContext, 1,
				"OpenUserRoom", true, params, OpenRoomBean.class,
				new RequsetBackListener() {
					@Override
					public void onSuccess(BaseRequestBean data) {
						OpenRoomBean bean = (OpenRoomBean) data;
						// The server sends roomId as a string, so it is parsed here. A non-numeric
						// value throws NumberFormatException before the cache is written.
						XWApplication.mUserData.roomId = Integer
								.parseInt(bean.roomId);
						Gson gson = new Gson();
						// Stores the whole user object as JSON under login_data, the same key
						// EditPersonalDataActivity writes after a profile save.
						XWApplication.putValueByKey("login_data",
								gson.toJson(XWApplication.mUserData));
						if (XWApplication.mUserData.roomId != 0) {
							mOpenShow.setEnabled(false);
							mOpenShow.setText("秀场已开通");
						}
					}

					@Override
					public void onError(String msg) {
						showToast(msg);
					}
				});
	}

	/**
	 * 签到
	 */
	private void signIn() {
		RequestParams params = new RequestParams();
		params.add("user_id", String.valueOf(XWApplication.mUserData.userId));
		XWHttpClient.newIntance().postResponseInfo(mContext, 1,
				"SignIn", true, params, SignInBean.class,
				new RequsetBackListener() {
					@Override
					public void onSuccess(BaseRequestBean data) {
						SignInBean bean = (SignInBean) data;
						// After a sign-in the box reads 已领取, not the 已完成 a reload shows, and the
						// server's desc replaces the description text.
						if (bean != null) {
							mGet.setChecked(true);
							mGet.setText("已领取");
							mDesc.setText(bean.desc);
							mGet.setEnabled(false);
						}
					}

					@Override
					public void onError(String msg) {
						// the box checked itself on the tap; a refused sign-in unchecks it
						mGet.setChecked(false);
						showToast(msg);
					}
				});
	}
}
