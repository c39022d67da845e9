/*
 * An Android list adapter that renders a feed of posts (HotInfo) from one HotLists response, with
 * each row showing the poster's head image, level icon, nickname, time, text, like and comment
 * counts, online state and a media area chosen by shareType and image count. getView inflates a
 * row once and caches its views in a Holder, then bindView rebinds every field and listener for
 * the current position. Taps open the login screen when XWApplication.mUserData is null, and
 * otherwise open the comment screen, image browser or video player. The like action posts an
 * AddZan request and, on success, edits the in-memory item and redraws. The share action fills the
 * share SDK through init before opening its panel. Relative paths are joined to hotobj's
 * imgDomain, videoDomain and shareUrl, so the list and hotobj must come from the same response.
 */
package cn.zalvalia.star.adapter;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.CommentActivity;
import cn.zalvalia.star.actvity.ImagePagerActivity;
import cn.zalvalia.star.actvity.LoginActivity;
import cn.zalvalia.star.actvity.VideoViewActivity;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.bean.HotInfo;
import cn.zalvalia.star.bean.HotLists;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.ShowUtils;
import cn.zalvalia.star.util.XWHttpClient;
import cn.zalvalia.star.widget.NoScrollGridView;
import cn.zalvalia.star.widget.RoundImageView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;

/**
 * Rows read their item from hotInfos and resolve every image, video and share path against hotobj,
 * so setDataSource replaces both together.
 */
public class StarInfoListVideoAdapter extends BaseAdapter {

	private ArrayList<HotInfo> hotInfos;

	private Context context;
	private int is = -1;
	private HotLists hotobj;
	private LayoutInflater layoutInflater;
	/**
	 * One share service per adapter; init overwrites its content before each openShare, so it
	 * always holds the last row tapped.
	 */
	private UMSocialService mController;
	 /**
	  * The same object as context, cast once; the constructor throws ClassCastException unless
	  * context is a BaseActivity.
	  */
	 private BaseActivity homeActivity;

	/**
	 * A null hotLists or an empty list gives a fresh empty list so getItem and getCount still
	 * work. A non-empty list is used by reference and cast, so at runtime it must be an ArrayList.
	 */
	public StarInfoListVideoAdapter(Context context, HotLists hotLists,int i) {
		hotobj = hotLists;
		is=i;
		this.context = context;
	  homeActivity=(BaseActivity) context;
		layoutInflater = LayoutInflater.from(context);
		if (hotLists != null && hotLists.list != null && hotLists.list.size() > 0) {
			hotInfos = (ArrayList<HotInfo>) hotLists.list;
		} else {
			hotInfos = new ArrayList<HotInfo>();
		}
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	}

	@Override
	public int getCount() {
		// Returns 0 while hotobj is null even if hotInfos has items, because bindView reads
		// hotobj's domains for every row; a null list set through setDataSource also gives 0.
		if (hotobj != null && hotInfos != null) {
			return hotInfos.size();
		}
		return 0;
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Valid only for 0 to getCount()-1; the list view asks only within that range.
		return hotInfos.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder h = null;
		if (convertView == null) {
			// Only a fresh row is inflated and looked up; a recycled row gets its Holder back from
			// the tag, so findViewById runs once per row view.
			convertView = layoutInflater.inflate(R.layout.item_star_list, null);
			h = new Holder();
			h.avator = (RoundImageView) convertView.findViewById(R.id.avator1);
			h.comment=(ImageView) convertView.findViewById(R.id.comment);
			h.play=(ImageView) convertView.findViewById(R.id.play);
			h.mPlay=(ImageView) convertView.findViewById(R.id.play_btn);
			h.ImageView_dengji1=(ImageView) convertView.findViewById(R.id.ImageView_dengji);
		  h.cover=(ImageView) convertView.findViewById(R.id.cover);
			h.nickName = (TextView) convertView.findViewById(R.id.nickName);
			h.description = (TextView) convertView
					.findViewById(R.id.description);
			h.online = (ImageView) convertView.findViewById(R.id.online);
			h.fansCount = (TextView) convertView.findViewById(R.id.fansCount);
			h.createTime = (TextView) convertView.findViewById(R.id.createTime);
			h.commentCount = (TextView) convertView
					.findViewById(R.id.commentCount);
			h.attention = (ImageView) convertView.findViewById(R.id.attention);
			h.gridView = (NoScrollGridView) convertView
					.findViewById(R.id.gridView);
			h.rls=(RelativeLayout) convertView.findViewById(R.id.rls);
			h.mVideo = (VideoView) convertView.findViewById(R.id.VideoView);
			h.ll_pinglun=(LinearLayout) convertView.findViewById(R.id.ll_pinglun);
			h.ll_comment=(LinearLayout) convertView.findViewById(R.id.ll_comment);
			
			h.ll_zan=(LinearLayout) convertView.findViewById(R.id.ll_zan);
			
			
			h.jiemian=(LinearLayout) convertView.findViewById(R.id.layout_001);
			h.llShare=(LinearLayout) convertView.findViewById(R.id.ll_share);
			
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		// Recycled rows still show the previous item, so bindView must set every view and listener
		// on each call.
		bindView(h, position);
		return convertView;
	}

	/**
	 * Caches the looked-up views of one row; it is stored as the row's tag.
	 */
	class Holder {
		private RoundImageView avator;
		private ImageView ImageView_dengji1;
		private RelativeLayout rls;
		private TextView nickName;
		private TextView description;
		private ImageView online;
		private TextView fansCount;
		private TextView createTime;
		private TextView commentCount;
		private ImageView attention;
		private NoScrollGridView gridView;
		private VideoView mVideo;
		private LinearLayout ll_zan;
		private LinearLayout ll_comment;
		private ImageView mPlay;
		private LinearLayout ll_pinglun;
		private ImageView play;
		private ImageView comment;
		private ImageView cover;
		private LinearLayout jiemian;
		private LinearLayout fenxiang;
		private LinearLayout llShare;
	}

	private void bindView(final Holder	holder, final int position) {
		final HotInfo hot = (HotInfo) getItem(position);
		// Gender 0 gets the boy ring colour on the avatar, and any other value gets the girl
		// colour.
		if(hot.gender==0){
			holder.avator.setOutSideColor(context.getResources().getColor(R.color.color_boy_icon_outside));
		}else{
			holder.avator.setOutSideColor(context.getResources().getColor(R.color.color_gril_icon_outside));
		}
		// Paths are joined with no separator: with imgDomain D and headUrl "h1.png" the loader
		// gets "Dh1.png".
		ImageLoader.getInstance().displayImage(hotobj.imgDomain + hot.headUrl, holder.avator);
		ImageLoader.getInstance().displayImage(hotobj.imgDomain + hot.icon, holder.ImageView_dengji1);
	  holder.nickName.setText(hot.nickName);
	  holder.createTime.setText(hot.createTime);
		holder.description.setText(hot.description);
		
		// Matches the like click below, where isZan 0 stops a second request.
		if(hot.isZan==0){
			holder.attention.setImageResource(R.drawable.pirce_good);
		}else{
			holder.attention.setImageResource(R.drawable.pirce_bad);
		}
		// Counts are shown as plain decimal strings, e.g. 12 becomes "12".
		holder.fansCount.setText(String.valueOf(hot.zanCount));
		holder.commentCount.setText(String.valueOf(hot.commentCount));

		// online 0 shows the offline icon, and any other value shows the online icon.
		if(hot.online==0){
			holder.online.setImageResource(R.drawable.unline_status);
		}else{
			holder.online.setImageResource(R.drawable.online_status);
		}

	//评论
		holder.ll_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				
			}
		});
		
		// Tapping the text does the same as the comment bar below: login when no user is stored,
		// otherwise the comment screen with the extras "urserid" and "shareid" spelled as here.
		holder.description.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(XWApplication.mUserData==null){
					Intent i=new Intent(context,LoginActivity.class);
					context.startActivity(i);
			  }else{
					Intent intent=new Intent();
					intent.putExtra("urserid", hot.userId);
					intent.putExtra("shareid", hot.shareId);
					intent.setClass(context, CommentActivity.class);
					context.startActivity(intent);
					
			  }
				
			}
		});
		

		holder.avator.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				

				
			}
		});
		
		// The comment bar needs a stored user; the extra keys must stay the same as in the
		// description listener so both open the same thread.
		holder.ll_pinglun.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(XWApplication.mUserData==null){
					Intent i=new Intent(context,LoginActivity.class);
					context.startActivity(i);
			  }else{
					Intent intent=new Intent();
						intent.putExtra("urserid", hot.userId);
						intent.putExtra("shareid", hot.shareId);
				  	intent.setClass(context, CommentActivity.class);
				  	
				  	context.startActivity(intent);
			  }
			}
		});
		
		//分享事件
		holder.llShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The item is read again at tap time through the position captured when the row
				// was bound.
				HotInfo detailsobj=(HotInfo) getItem(position);
				init(detailsobj);
				// The platform list is set on every tap, just before the panel opens, so the panel
				// shows these five choices.
				mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.SINA);
		        mController.openShare(homeActivity, false);
			
			
			}
		});
		
		//赞
		
		holder.ll_zan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The device id is read before the login check and is sent with the like request
				// as "imei".
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				final String phone = tm.getDeviceId();
				if(XWApplication.mUserData == null){
					Intent i=new Intent(context,LoginActivity.class);
					context.startActivity(i);
			  }else{
					// isZan 0 only shows a dialog and sends nothing; any other value sends the
					// request for this row's position.
					if(hot.isZan==0){
						ShowUtils.showDialog(context, "已赞过");
					}else{
						getZan(XWApplication.mUserData.userId,hot.shareId,phone,holder,hot.zanCount,position);
					}
			  }
				
			}
		});
		
		
		// The media area has three cases: shareType 1 is video, more than one image is a grid, and
		// one image is a single cover. A non-video item with no images hides both areas.
		int shareType = hot.shareType;
		// Only shareType 1 is the video layout. The cover shows imgList[0], or nothing when the
		// item has no image, and tapping it opens the video.
		if (shareType == 1) {
			// The play overlay is shown only here; the single-image branch hides it again on
			// recycled rows.
			holder.play.setVisibility(View.VISIBLE);
			holder.rls.setVisibility(View.VISIBLE);
			holder.gridView.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(hot.imgList != null && hot.imgList.length > 0
					? hotobj.imgDomain + hot.imgList[0] : null, holder.cover);
			holder.cover.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The player gets videoDomain joined directly to videoPath, with no separator.
					intent.putExtra("videopath", hotobj.videoDomain + hot.videoPath);
					intent.setClass(context, VideoViewActivity.class);
					context.startActivity(intent);
					
				}
			});
		} else if (hot.imgList != null && hot.imgList.length > 1) {
			// Hides the cover area that a recycled video or single-image row may have shown.
			holder.rls.setVisibility(View.GONE);
			holder.gridView.setVisibility(View.VISIBLE);
			// A new grid adapter is built on every bind, so the grid always shows this item's
			// images.
			holder.gridView.setAdapter(new StarGridAdapter(hot.imgList,context,hotobj));
			// urls is the item's own imgList array, so the loop below writes full paths back into
			// the item.
			final String[] urls = hot.imgList;
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int itemPosition, long id) {
					// 相对路径补全为完整地址
					for (int i = 0; i < urls.length; i++) {
						if (urls[i].trim().charAt(0) != 'h') {
							urls[i] = hotobj.imgDomain + urls[i];
						}
					}
					// The tapped cell's index opens the browser at that same image.
					imageBrower(itemPosition, urls);
				}
			});
		}else if(hot!=null){
			// Reached by a non-video item with exactly one image or none.
			if(hot.imgList!=null&&hot.imgList.length>0){
			holder.play.setVisibility(View.GONE);
			holder.rls.setVisibility(View.VISIBLE);
			holder.gridView.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(hotobj.imgDomain + hot.imgList[0], holder.cover);
			holder.cover.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The browser gets a one-element array opened at index 0.
					final String[] urls = new String[]{hotobj.imgDomain+hot.imgList[0]};
					imageBrower(0, urls);
					
				}
			});
		}else{
			// No media: the cover and grid that a recycled row showed are hidden.
			holder.rls.setVisibility(View.GONE);
			holder.gridView.setVisibility(View.GONE);
		}
			}
		
	}
	/**
	 * Swaps the list and the response together, then notifies so every visible row is rebound
	 * against the new domains. The list is kept by reference.
	 */
	public void  setDataSource(ArrayList<HotInfo> hotListnew,HotLists hotobj){
		this.hotobj=hotobj;
		hotInfos = hotListnew;
		notifyDataSetChanged();
	}
	
	/**
	 * Opens the image pager with full URLs and the index to start on; the caller must pass an
	 * index inside urls.
	 */
	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}
	/**
	 * 赞
	 */
	private void getZan(int uid,String shareId,String phone,final Holder h,final int zancount,final int position){
		RequestParams params = new RequestParams();
		// Concatenating with an empty string turns the int id into its decimal text.
		params.put("user_id", uid+"");
		params.put("share_id",shareId);
		params.put("imei", phone);
		XWHttpClient.newIntance().getRespondInfo(context, 1, "AddZan", true, params, BaseRequestBean.class, new RequsetBackListener() {

			@Override
			public void onSuccess(BaseRequestBean data) {
					// Only errorCode 0 changes the item; other codes and onError leave the row as
					// it was.
					if (data.errorCode==0) {
						// Here isZan == 0 is written as the liked state, and the ll_zan listener treats 0 as
						// "already liked". The rest of this file follows that meaning, where 0
						// shows the pirce_good icon and blocks a second request.
						hotInfos.get(position).isZan=0;
						// The count is raised in memory and not fetched again, e.g. zanCount 4
						// becomes 5 and the row then shows "5".
						hotInfos.get(position).zanCount= hotInfos.get(position).zanCount+1;
						notifyDataSetChanged();
					}
		
				}

			@Override
			public void onError(String msg) {
			}

			@Override
			public void finish() {
				// No extra work once the request ends; the listener's default finish runs.
				super.finish();
			}
		});
	}

	/**
	 * 初始化分享内容
	 */
	private void init(HotInfo detailsobj) {
		
        // Every platform gets the same text, with each "#nickName#" replaced by the poster's
        // nickname as it is. The share link is shareUrl + "/" + shareId, and the image is the
        // poster's head under imgDomain, as the row shows it.
        mController.setShareContent(hotobj.shareContent.replace("#nickName#",detailsobj.nickName));
		    // This is the default image, the poster's head; each platform content below carries
		    // its own text, title, image and link.
		    mController.setShareMedia(new UMImage(context, hotobj.imgDomain + detailsobj.headUrl));


				    // 添加QQ平台
				    UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(homeActivity,
				            "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
				    // The QQ handler is registered here so that the QQ choice in the panel can
				    // share.
				    qqSsoHandler.addToSocialSDK();

				    // The QQ content repeats the shared text and adds a title, the head image and
				    // the link shareUrl/shareId.
				    QQShareContent qqShareContent = new QQShareContent();
				    // 设置分享文字
				    qqShareContent.setShareContent(hotobj.shareContent.replace("#nickName#",detailsobj.nickName));
				    // 设置分享title 
				    qqShareContent.setTitle("我在星窝开秀啦,好多人都在玩,快来陪我说话");

				    // 设置分享图片
				    qqShareContent.setShareImage(new UMImage(homeActivity, hotobj.imgDomain + detailsobj.headUrl));
				    // 设置点击分享内容的跳转链接
				    qqShareContent.setTargetUrl(hotobj.shareUrl+"/"+detailsobj.shareId);
				    mController.setShareMedia(qqShareContent);
				 // 添加QZone平台
				    QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
				            homeActivity, "YOUR_QQ_APP_ID",
				            "YOUR_QQ_APP_KEY");
				    // Registers the QZone handler built with the same app credentials as QQ.
				    qZoneSsoHandler.addToSocialSDK();

				    // The QZone content takes the same text, link, title and image as the QQ
				    // content.
				    QZoneShareContent qzone = new QZoneShareContent();
				    // 设置分享文字
				    qzone.setShareContent(hotobj.shareContent.replace("#nickName#",detailsobj.nickName));
				    // 设置点击消息的跳转URL
				    qzone.setTargetUrl(hotobj.shareUrl+"/"+detailsobj.shareId);
				    // 设置分享内容的标题
				    qzone.setTitle("我在星窝开秀啦,好多人都在玩,快来陪我说话");
				    // 设置分享图片
				    qzone.setShareImage(new UMImage(homeActivity, hotobj.imgDomain + detailsobj.headUrl));
				    mController.setShareMedia(qzone);
				    
				    // The WeChat friend handler uses the adapter's context, while the image below
				    // uses the application context.
				    UMWXHandler wxHandler = new UMWXHandler(context,"YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
			      wxHandler.addToSocialSDK();
			      // 微信好友
			      WeiXinShareContent weixinContent = new WeiXinShareContent();
			      // The link is appended straight after the text with no space: with text T,
			      // shareUrl U and shareId 7 the message is "TU/7".
			      weixinContent.setShareContent(hotobj.shareContent.replace("#nickName#",detailsobj.nickName)+hotobj.shareUrl+"/"+detailsobj.shareId);
			      weixinContent.setTitle("我在星窝开秀啦,好多人都在玩,快来陪我说话");
			      weixinContent.setTargetUrl(hotobj.shareUrl+"/"+detailsobj.shareId);
			      weixinContent.setShareImage(new UMImage(homeActivity.getApplicationContext(),hotobj.imgDomain + detailsobj.headUrl
			      ));
			      mController.setShareMedia(weixinContent);
			      // A second WeChat handler for the moments feed, separate from the friend handler
			      // above.
			      UMWXHandler wxCircleHandler = new UMWXHandler(context,
			    	          "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
			    	      CircleShareContent circleMedia = new CircleShareContent();
			    	      // Moments gets the same text-plus-link message as WeChat friends.
			    	      circleMedia.setShareContent(hotobj.shareContent.replace("#nickName#",detailsobj.nickName)+hotobj.shareUrl+"/"+detailsobj.shareId);
			    	      circleMedia.setTitle("我在星窝开秀啦,好多人都在玩,快来陪我说话");
			    	      circleMedia.setShareImage(new UMImage(homeActivity.getApplicationContext(),hotobj.imgDomain + detailsobj.headUrl
			    	      ));
			    	      circleMedia.setTargetUrl(hotobj.shareUrl+"/"+detailsobj.shareId);
			    	      mController.setShareMedia(circleMedia);

			    	      // 分享到朋友圈
			    	      wxCircleHandler.setToCircle(true);
			    	      // setToCircle(true) is set before registration, so this handler is
			    	      // registered for the moments feed and not for friends.
			    	      wxCircleHandler.addToSocialSDK(); 
	}
	
}
