package cn.zalvalia.star.actvity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.bean.AttentionBean;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.bean.MeInfoBean;
import cn.zalvalia.star.util.ImageLoaderFactory;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.XWHttpClient;
import cn.zalvalia.star.widget.RoundImageView;

import com.loopj.android.http.RequestParams;

/**
 * 主页: the user "arch_id"; another user can be followed, and his room entered when he has one
 */
public class StarInfoActivity extends BaseActivity implements View.OnClickListener {

	private int mUserId;
	private MeInfoBean mBean;
	/** 1: 已关注 */
	private int mAttentionStatus;
	private int mFansCount;
	private RoundImageView mHead;
	private TextView mNickName, mId, mFans, mAttention, mGift;
	private Button mFollow, mRoom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_star_info);
		super.onCreate(savedInstanceState);
		setMTitle(R.string.star_info);
		setDefaultLeftBtn();
		mUserId = getIntent().getIntExtra("arch_id", 0);
		mHead = findView(R.id.star_info_head);
		mNickName = findView(R.id.star_info_name);
		mId = findView(R.id.star_info_id);
		mFans = findView(R.id.star_info_fans);
		mAttention = findView(R.id.star_info_attention);
		mGift = findView(R.id.star_info_gift);
		mFollow = findView(R.id.star_info_follow);
		mRoom = findView(R.id.star_info_room);
		mFollow.setOnClickListener(this);
		mRoom.setOnClickListener(this);
		getInfo();
		getAttentionStatus();
	}

	private boolean isSelf() {
		return XWApplication.mUserData != null && XWApplication.mUserData.userId == mUserId;
	}

	private void getInfo() {
		RequestParams params = new RequestParams();
		params.add("user_id", String.valueOf(mUserId));
		XWHttpClient.newIntance().postResponseInfo(mContext, 1, "GetMeInfo", true, params, MeInfoBean.class,
				new RequsetBackListener() {
					@Override
					public void onSuccess(BaseRequestBean data) {
						mBean = (MeInfoBean) data;
						mFansCount = Integer.parseInt(mBean.fansCount);
						mNickName.setText(mBean.nickName);
						mId.setText("ID:" + mBean.userId);
						mFans.setText(mBean.fansCount);
						mAttention.setText(mBean.attentionCount);
						mGift.setText(mBean.giftCount);
						ImageLoaderFactory.display(mContext, mBean.headUrl, mHead, R.drawable.default_head);
						mHead.setOutSideColor(getResources().getColor(
								mBean.gender == 0 ? R.color.color_boy_icon_outside : R.color.color_gril_icon_outside));
						mRoom.setVisibility(!"0".equals(mBean.roomId) ? View.VISIBLE : View.GONE);
						mFollow.setVisibility(isSelf() ? View.GONE : View.VISIBLE);
					}

					@Override
					public void onError(String msg) {
						showToast(msg);
					}
				});
	}

	/** 是否已关注: whether the user is among those whom the logged-in user follows */
	private void getAttentionStatus() {
		if (XWApplication.mUserData == null || isSelf()) {
			return;
		}
		RequestParams params = new RequestParams();
		params.add("user_id", String.valueOf(XWApplication.mUserData.userId));
		params.add("page", "1");
		params.add("page_size", String.valueOf(Integer.MAX_VALUE));
		XWHttpClient.newIntance().postResponseInfo(mContext, 1, "GetAttentionList", false, params,
				AttentionBean.class, new RequsetBackListener() {
					@Override
					public void onSuccess(BaseRequestBean data) {
						for (AttentionBean.Attention a : ((AttentionBean) data).list) {
							if (a.userId == mUserId) {
								setAttentionStatus(1);
							}
						}
					}

					@Override
					public void onError(String msg) {
					}
				});
	}

	private void setAttentionStatus(int status) {
		mAttentionStatus = status;
		mFollow.setText(status == 1 ? R.string.cancel_attention : R.string.attention);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.star_info_follow) {
			if (XWApplication.mUserData == null) {
				start2Activity(LoginActivity.class);
			} else {
				follow(mAttentionStatus == 1 ? "CancelAttention" : "AttentionOthers");
			}
		} else if (v.getId() == R.id.star_info_room) {
			Intent intent = new Intent(mContext, XWApplication.mUserData == null ? LoginActivity.class
					: ShowStarActivity.class);
			intent.putExtra("room_host_id", String.valueOf(mUserId));
			intent.putExtra("room_id", mBean.roomId);
			startActivity(intent);
		}
	}

	/** 关注 (AttentionOthers) 或取消关注 (CancelAttention) */
	private void follow(final String action) {
		RequestParams params = new RequestParams();
		params.put("user_id", XWApplication.mUserData.userId + "");
		params.put("attention_user_id", mUserId + "");
		XWHttpClient.newIntance().getRespondInfo(this, 1, action, true, params, BaseRequestBean.class,
				new RequsetBackListener() {
					@Override
					public void onSuccess(BaseRequestBean data) {
						boolean follow = action.equals("AttentionOthers");
						mFansCount += follow ? 1 : -1;
						mFans.setText(String.valueOf(mFansCount));
						setAttentionStatus(follow ? 1 : 0);
						showToast(follow ? "关注成功" : "取消成功");
					}

					@Override
					public void onError(String msg) {
						showToast(msg);
					}
				});
	}
}
