/*
 * Builds a user's profile page inside the header of a posts list. It fires four independent
 * requests: profile info, whether the logged-in user follows this user, up to 8 photos, and the 3
 * latest posts. Each request fills its own views when it succeeds, in any order. The profile bean,
 * follow state and fan count are shared fields that the header's click handler reads. Actions that
 * need a login send the user to LoginActivity when mUserData is null. Following and unfollowing
 * update the shown fan count locally, with no refetch.
 */
package cn.zalvalia.star.actvity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.message.PrivateChatActivity;
import cn.zalvalia.star.actvity.personal.AttentionAndFansActivity;
import cn.zalvalia.star.actvity.personal.EditPersonalDataActivity;
import cn.zalvalia.star.actvity.personal.MyGiftListActivity;
import cn.zalvalia.star.actvity.personal.PublishPopUpActivity;
import cn.zalvalia.star.adapter.MyGirdViewAdapter;
import cn.zalvalia.star.adapter.StarInfoListVideoAdapter;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.bean.AnchorImgBean;
import cn.zalvalia.star.bean.AttentionBean;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.bean.HotInfo;
import cn.zalvalia.star.bean.HotLists;
import cn.zalvalia.star.bean.MeInfoBean;
import cn.zalvalia.star.util.ImageLoaderFactory;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.XWHttpClient;
import cn.zalvalia.star.widget.RoundImageView;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

/**
 * 主页: the user "arch_id" with his counts, photos and latest posts. Another user can be followed,
 * chatted with, and his room entered; one's own page edits the profile and publishes.
 */
public class StarInfoActivity extends BaseActivity implements View.OnClickListener {

	/** 主页显示的动态条数; "更多" shows all */
	private static final int POSTS = 3;
	/** 照片墙的照片数 */
	private static final int PHOTOS = 8;

	private int mUserId;
	/**
	 * Null until GetMeInfo succeeds; the edit and chat clicks check for that.
	 */
	private MeInfoBean mBean;
	/** 1: 已关注 */
	private int mAttentionStatus;
	/**
	 * Kept as a number so a follow or unfollow can move it by one without a new request.
	 */
	private int mFansCount;
	private RoundImageView mHead;
	private TextView mNickName, mId, mFans, mAttention, mGift;
	private Button mFollow, mRoom;
	private GridView mPhotos;
	private StarInfoListVideoAdapter mPostsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_star_info);
		super.onCreate(savedInstanceState);
		setMTitle(R.string.star_info);
		setDefaultLeftBtn();
		mUserId = getIntent().getIntExtra("arch_id", 0);
		ListView posts = findView(R.id.star_info_list);
		// Inflated against the list for layout params but not attached (false), because
		// addHeaderView attaches it.
		View header = getLayoutInflater().inflate(R.layout.view_star_info_header, posts, false);
		posts.addHeaderView(header);
		// Starts empty; getPosts fills it once the post list arrives.
		mPostsAdapter = new StarInfoListVideoAdapter(this, null, 0);
		posts.setAdapter(mPostsAdapter);
		mHead = (RoundImageView) header.findViewById(R.id.star_info_head);
		mNickName = (TextView) header.findViewById(R.id.star_info_name);
		mId = (TextView) header.findViewById(R.id.star_info_id);
		mFans = (TextView) header.findViewById(R.id.star_info_fans);
		mAttention = (TextView) header.findViewById(R.id.star_info_attention);
		mGift = (TextView) header.findViewById(R.id.star_info_gift);
		mFollow = (Button) header.findViewById(R.id.star_info_follow);
		mRoom = (Button) header.findViewById(R.id.star_info_room);
		mPhotos = (GridView) header.findViewById(R.id.star_info_photos);
		int[] clickable = { R.id.star_info_follow, R.id.star_info_room, R.id.star_info_chat, R.id.star_info_edit,
				R.id.star_info_publish, R.id.star_info_my_photos, R.id.star_info_attention_lin,
				R.id.star_info_fans_lin, R.id.star_info_gift_lin, R.id.star_info_more };
		for (int id : clickable) {
			header.findViewById(id).setOnClickListener(this);
		}
		// The page has two action groups, and the one that does not fit is hidden: your own page
		// hides the "others" group, anyone else's hides the "own" group.
		header.findViewById(isSelf() ? R.id.star_info_others : R.id.star_info_own).setVisibility(View.GONE);
		getInfo();
		getAttentionStatus();
		getPhotos();
		getPosts();
	}

	private boolean isSelf() {
		// A logged-out viewer is never "self", even when arch_id is 0.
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
						// fansCount arrives as a string and is parsed once, so later follows can
						// add or subtract from it.
						mFansCount = Integer.parseInt(mBean.fansCount);
						mNickName.setText(mBean.nickName);
						mId.setText("ID:" + mBean.userId);
						mFans.setText(mBean.fansCount);
						mAttention.setText(mBean.attentionCount);
						mGift.setText(mBean.giftCount);
						ImageLoaderFactory.display(mContext, mBean.headUrl, mHead, R.drawable.default_head);
						mHead.setOutSideColor(getResources().getColor(
								mBean.gender == 0 ? R.color.color_boy_icon_outside : R.color.color_gril_icon_outside));
						// A roomId of "0" means no room, so the enter-room button is hidden.
						mRoom.setVisibility(!"0".equals(mBean.roomId) ? View.VISIBLE : View.GONE);
					}

					@Override
					public void onError(String msg) {
						showToast(msg);
					}
				});
	}

	/** 是否已关注: whether the user is among those whom the logged-in user follows */
	private void getAttentionStatus() {
		// There is no follow state to load without a login or on one's own page.
		if (XWApplication.mUserData == null || isSelf()) {
			return;
		}
		RequestParams params = new RequestParams();
		params.add("user_id", String.valueOf(XWApplication.mUserData.userId));
		params.add("page", "1");
		// Asks for the whole follow list in one page so a single scan can find this user.
		params.add("page_size", String.valueOf(Integer.MAX_VALUE));
		XWHttpClient.newIntance().postResponseInfo(mContext, 1, "GetAttentionList", false, params,
				AttentionBean.class, new RequsetBackListener() {
					@Override
					public void onSuccess(BaseRequestBean data) {
						for (AttentionBean.Attention a : ((AttentionBean) data).list) {
							if (a.userId == mUserId) {
								// Only ever sets 1; if the user is not in the list, the field
								// keeps its default 0 ("not followed").
								setAttentionStatus(1);
							}
						}
					}

					@Override
					public void onError(String msg) {
					}
				});
	}

	/** 照片墙 */
	private void getPhotos() {
		RequestParams params = new RequestParams();
		params.put("user_id", mUserId);
		params.put("page", "1");
		// At most PHOTOS (8) photos, the size of the photo wall.
		params.put("page_size", String.valueOf(PHOTOS));
		params.put("content", "");
		XWHttpClient.newIntance().postResponseInfo(mContext, 1, "GetAnchorImgList", false, params,
				AnchorImgBean.class, new RequsetBackListener() {
					@Override
					public void onSuccess(BaseRequestBean data) {
						final AnchorImgBean bean = (AnchorImgBean) data;
						mPhotos.setAdapter(new MyGirdViewAdapter(mContext, bean.list, bean.imgDomain));
						mPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Builds full URLs the same way the grid does (imgDomain + path),
								// so the pager opens on the photo that was tapped at the same
								// position.
								String[] urls = new String[bean.list.size()];
								for (int i = 0; i < urls.length; i++) {
									urls[i] = bean.imgDomain + bean.list.get(i).getPath();
								}
								Intent intent = new Intent(mContext, ImagePagerActivity.class);
								intent.putExtra("image_urls", urls);
								intent.putExtra("image_index", position);
								startActivity(intent);
							}
						});
					}

					@Override
					public void onError(String msg) {
					}
				});
	}

	/** 最新动态 */
	private void getPosts() {
		RequestParams params = new RequestParams();
		params.put("user_id", String.valueOf(mUserId));
		params.put("page", "1");
		params.put("page_size", String.valueOf(POSTS));
		XWHttpClient.newIntance().getRespondInfo(mContext, 1, "GetAnchorShareList", false, params, HotLists.class,
				new RequsetBackListener() {
					@Override
					public void onSuccess(BaseRequestBean data) {
						HotLists bean = (HotLists) data;
						// At most POSTS (3) items; the "more" button opens the full list.
						mPostsAdapter.setDataSource((ArrayList<HotInfo>) bean.list, bean);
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
		Intent intent = new Intent();
		int id = v.getId();
		if (id == R.id.star_info_follow) {
			if (XWApplication.mUserData == null) {
				start2Activity(LoginActivity.class);
			} else {
				// The current state picks the server action: status 1 sends CancelAttention,
				// anything else sends AttentionOthers.
				follow(mAttentionStatus == 1 ? "CancelAttention" : "AttentionOthers");
			}
			return;
		} else if (id == R.id.star_info_room) {
			// Without a login the same extras go to LoginActivity instead of the room.
			intent.setClass(mContext, XWApplication.mUserData == null ? LoginActivity.class : ShowStarActivity.class);
			intent.putExtra("room_host_id", String.valueOf(mUserId));
			intent.putExtra("room_id", mBean.roomId);
		} else if (id == R.id.star_info_chat) {
			intent.setClass(mContext, XWApplication.mUserData == null ? LoginActivity.class : PrivateChatActivity.class);
			intent.putExtra("id", String.valueOf(mUserId));
			intent.putExtra("name", mBean == null ? "" : mBean.nickName);
		} else if (id == R.id.star_info_edit) {
			if (mBean == null) {
				return;
			}
			intent.setClass(mContext, EditPersonalDataActivity.class);
			intent.putExtra("data", mBean);
		} else if (id == R.id.star_info_publish) {
			intent.setClass(mContext, PublishPopUpActivity.class);
		} else if (id == R.id.star_info_my_photos) {
			// Opened for a result with request code 1; it is the only branch that does not fall
			// through to startActivity below.
			startActivityForResult(new Intent(mContext, PhotoActivity.class), 1);
			return;
		} else if (id == R.id.star_info_attention_lin || id == R.id.star_info_fans_lin) {
			intent.setClass(mContext, AttentionAndFansActivity.class);
			// AttentionAndFansActivity opens on the following tab (0) or the fans tab (1),
			// depending on which counter was tapped.
			intent.putExtra("item", id == R.id.star_info_attention_lin ? 0 : 1);
			intent.putExtra("userid", String.valueOf(mUserId));
		} else if (id == R.id.star_info_gift_lin) {
			intent.setClass(mContext, MyGiftListActivity.class);
			intent.putExtra("hostGiftId", String.valueOf(mUserId));
		} else if (id == R.id.star_info_more) {
			intent.setClass(mContext, AllShareAttentionActivity.class);
			intent.putExtra("userID", String.valueOf(mUserId));
		}
		// Every branch that did not return ends here. An id matched by no branch would start an
		// Intent that has no target class.
		startActivity(intent);
	}

	/** 关注 (AttentionOthers) 或取消关注 (CancelAttention) */
	private void follow(final String action) {
		RequestParams params = new RequestParams();
		// Only reached with a login, because onClick sends logged-out users to LoginActivity
		// first.
		params.put("user_id", XWApplication.mUserData.userId + "");
		params.put("attention_user_id", mUserId + "");
		XWHttpClient.newIntance().getRespondInfo(this, 1, action, true, params, BaseRequestBean.class,
				new RequsetBackListener() {
					@Override
					public void onSuccess(BaseRequestBean data) {
						// The action string decides the update: a follow that succeeds turns fans
						// 10 into 11 and sets status 1, and an unfollow turns 11 into 10 and sets
						// status 0.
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
