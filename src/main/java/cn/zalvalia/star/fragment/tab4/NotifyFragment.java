/*
 * Shows four notification categories (system messages, likes, gifts and follows), each with an
 * unread badge, the latest text and a time. Every resume posts a GetMsgList request with the user
 * id and four stored ids, and the success callback fills the twelve text views from the returned
 * NotifyBean. Each category row opens its own detail screen. Failed requests change nothing, so
 * the views keep their previous contents.
 */
package cn.zalvalia.star.fragment.tab4;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.message.NoticeActivity;
import cn.zalvalia.star.actvity.message.NoticeAttentionActivity;
import cn.zalvalia.star.actvity.message.NoticeGiftActivity;
import cn.zalvalia.star.actvity.message.SystemMsgActivity;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseFragment;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.bean.NotifyBean;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.XWHttpClient;

import com.loopj.android.http.RequestParams;

public class NotifyFragment extends BaseFragment{
	private TextView mSystemMsgCountTxt;     //未读系统消息数量
	private TextView mSystemMsgTxt;          //系统消息
	private TextView mSystemTimeTxt;         //系统消息时间
	
	private TextView mFriendAttentionCountTxt;   //赞我的未读标记
	private TextView mFriendAttentionMsgTxt;     //赞我的消息
	private TextView mFrienAttentionTimeTxt;     //赞我的时间
	
	private TextView mGiftCountTxt;       //收到礼物
	private TextView mGiftMsgTxt;
	private TextView mGiftTime;
	
	private TextView mAttentionCountTxt;  //关注我
	private TextView mAttentionMsgTxt;
	private TextView mAttentionTimeTxt;
	
	private RelativeLayout mMsgRel;      //系统消息条目
	private RelativeLayout mNoticeRel;   //赞我条目
	private RelativeLayout mNoticeGiftRel;    //礼物条目
	private RelativeLayout mNoticeAttentionRel; //关注我的条目
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_notify, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		addListener();
	}
	
	/**
	 * Views are looked up once per created view. They are used both by the click listeners and by
	 * the request callback.
	 */
	private void initView(View view){
		mSystemMsgCountTxt  = (TextView)findView(view, R.id.system_msg_count);
		mSystemMsgTxt       = (TextView)findView(view, R.id.system_msg);
		mSystemTimeTxt      = (TextView)findView(view, R.id.system_time);
		
		mFriendAttentionCountTxt  = (TextView)findView(view, R.id.friend_attention_count);
		mFriendAttentionMsgTxt    = (TextView)findView(view, R.id.friend_attention_msg);
		mFrienAttentionTimeTxt    = (TextView)findView(view, R.id.friend_attention_time);
		
		mGiftCountTxt = (TextView)findView(view, R.id.gift_count);
		mGiftMsgTxt   = (TextView)findView(view, R.id.gift_msg);
		mGiftTime     = (TextView)findView(view, R.id.gift_time);
		
		mAttentionCountTxt = (TextView)findView(view, R.id.attention_count);
		mAttentionMsgTxt   = (TextView)findView(view, R.id.attention_msg);
		mAttentionTimeTxt  = (TextView)findView(view, R.id.attention_time);
		
		mMsgRel = (RelativeLayout)findView(view, R.id.msgRel);
		mNoticeRel = (RelativeLayout)findView(view, R.id.noticeRel);
		mNoticeGiftRel = (RelativeLayout)findView(view, R.id.notice_gift_rel);
		mNoticeAttentionRel = (RelativeLayout)findView(view, R.id.notice_attention_rel);
	}
	
	@Override
	public void onResume() {
		// The list is refreshed on every resume, including when the user returns from one of the
		// detail screens.
		getMsgList();
		super.onResume();
	}
	
	private void addListener(){
		mMsgRel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, SystemMsgActivity.class));
			}
		});
		
		mNoticeRel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, NoticeActivity.class));
			}
		});
		
		mNoticeGiftRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity,NoticeGiftActivity.class));
			}
		});
		
		mNoticeAttentionRel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, NoticeAttentionActivity.class));
			}
		});
		
	}
	
	private void getMsgList(){
		RequestParams params = new RequestParams();
		params.add("user_id", String.valueOf(XWApplication.mUserData.userId));
		// Each stored id defaults to 0 when no value is saved, and is sent as a string.
		params.add("sys_msg_id", String.valueOf(XWApplication.getValueByKey("sys_msg_id", 0)));
		params.add("share_id", String.valueOf(XWApplication.getValueByKey("share_id", 0)));
		params.add("gift_id", String.valueOf(XWApplication.getValueByKey("gift_id", 0)));
		params.add("att_id", String.valueOf(XWApplication.getValueByKey("att_id", 0)));
		XWHttpClient.newIntance().postResponseInfo(activity,
				1, "GetMsgList", false, params,NotifyBean.class, 
				new RequsetBackListener() {
					@Override
					public void onSuccess(BaseRequestBean data) {
						// The cast works because NotifyBean.class is passed as the response type
						// of the request.
						NotifyBean bean = (NotifyBean)data;
						// A positive count shows the badge with that number, for example 3 shows
						// "3". A count of zero or less hides the badge.
						if(bean.sysIdCount > 0) {
							mSystemMsgCountTxt.setText(String.valueOf(bean.sysIdCount));
							mSystemMsgCountTxt.setVisibility(View.VISIBLE);
						} else
							mSystemMsgCountTxt.setVisibility(View.GONE);
						// System text is set as plain text. The other three categories go through
						// Html.fromHtml, so any markup in them is shown as styled text.
						mSystemMsgTxt.setText(bean.sysContent);
						mSystemTimeTxt.setText(bean.sysTime);
						
						// The same badge rule applies to the likes row.
						if(bean.shareIdCount > 0) {
							mFriendAttentionCountTxt.setText(String.valueOf(bean.shareIdCount));
							mFriendAttentionCountTxt.setVisibility(View.VISIBLE);
						} else
							mFriendAttentionCountTxt.setVisibility(View.GONE);
						mFriendAttentionMsgTxt.setText(Html.fromHtml(bean.shareContent));
						mFrienAttentionTimeTxt.setText(bean.shareTime);
						
						// The same badge rule applies to the gifts row.
						if(bean.giftIdCount > 0) {
							mGiftCountTxt.setText(String.valueOf(bean.giftIdCount));
							mGiftCountTxt.setVisibility(View.VISIBLE);
						} else
							mGiftCountTxt.setVisibility(View.GONE);
						mGiftMsgTxt.setText(Html.fromHtml(bean.giftContent));
						mGiftTime.setText(bean.giftTime);
						
						// The same badge rule applies to the follows row.
						if(bean.attIdCount > 0) {
							mAttentionCountTxt.setText(String.valueOf(bean.attIdCount));
							mAttentionCountTxt.setVisibility(View.VISIBLE);
						} else
							mAttentionCountTxt.setVisibility(View.GONE);
						mAttentionMsgTxt.setText(Html.fromHtml(bean.attContent));
						mAttentionTimeTxt.setText(bean.attTime);
					}
					
					@Override
					public void onError(String msg) {}
				});
	}
	
}
