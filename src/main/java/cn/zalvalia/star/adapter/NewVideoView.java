/*
 * Builds a single hot-share item as a LinearLayout by inflating listview_video_item into itself
 * and filling it from one HotInfo. Image URLs use HotLists.imgDomain as their prefix. The
 * five-argument constructor stores its arguments, then init looks up the child views and
 * itemloading binds text, icons and click handlers; that order matters because itemloading reads
 * the fields init sets. Any touch on the view pauses the embedded video. getparms is a static
 * helper that builds a user/share/imei parameter map.
 */
package cn.zalvalia.star.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.bean.HotInfo;
import cn.zalvalia.star.bean.HotLists;
import cn.zalvalia.star.widget.NoScrollGridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.HashMap;

public class NewVideoView extends LinearLayout {

	int position;
	HotLists hotobj;
	HotInfo hot;
	int is = -1;
	String phone;
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	public ImageView avator,comment,play,mPlay,cover;
	ImageView ImageView_dengji;
	TextView times, description, cishu, title;
	LinearLayout fenxiang,jiemian,ll_comment;
	public TextView nickName,fansCount,commentCount,createTime;
	ImageView imageView1, imageView3, star;
	public ImageView attention;
	public ImageView online;
	LinearLayout ll_pinglun,ll_zan;
	VideoView VideoView1;
	NoScrollGridView gridView;
	RelativeLayout relativeLayout1,rls;
	Context context;
	boolean isfrist = true;
	VideoView mVideo;
	boolean bofanfou = false;

	/**
	 * Inflates no layout and binds nothing, so every view field stays null.
	 */
	public NewVideoView(Context context) {
		super(context);
	}

	public NewVideoView(Context context, HotInfo hot, HotLists hotobj,
			int position, int is) {
		super(context);
		// Passing this as the root attaches the inflated children to this layout, which lets the
		// findViewById calls in init reach them.
		LayoutInflater.from(context).inflate(R.layout.listview_video_item, this);
		this.hotobj =hotobj;
		this.hot = hot;
		this.position = position;
		this.is = is;
		this.context = context;
		// init has to run first, because itemloading dereferences every view field that init
		// assigns.
		init();
		itemloading();
	}

	public void init() {
		avator = (ImageView) findViewById(R.id.avator1);
		comment = (ImageView) findViewById(R.id.comment);
		play =  (ImageView) findViewById(R.id.play);
		mPlay =  (ImageView) findViewById(R.id.play_btn);
		ImageView_dengji = (ImageView) findViewById(R.id.ImageView_dengji);
		cover = (ImageView) findViewById(R.id.cover);
		nickName = (TextView) findViewById(R.id.nickName);
		description = (TextView) findViewById(R.id.description);
		online = (ImageView) findViewById(R.id.online);
		fansCount = (TextView) findViewById(R.id.fansCount);
		createTime = (TextView) findViewById(R.id.createTime);
		commentCount = (TextView) findViewById(R.id.commentCount);
		attention =(ImageView) findViewById(R.id.attention);
		gridView =(NoScrollGridView) findViewById(R.id.gridView);
		rls=(RelativeLayout) findViewById(R.id.rls);
		mVideo=(VideoView) findViewById(R.id.VideoView);
		ll_pinglun = (LinearLayout) findViewById(R.id.ll_pinglun);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		ll_zan = (LinearLayout) findViewById(R.id.ll_zan);
		jiemian = (LinearLayout) findViewById(R.id.layout_001);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch pauses mVideo before the normal LinearLayout touch handling, and the result
		// from super is returned unchanged.
		mVideo.pause();
		return super.onTouchEvent(event);
	}


	public void itemloading() {
		ll_comment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
			}
		});
		// Avatar and level URLs are the shared domain plus the item's relative paths.
		ImageLoader.getInstance().displayImage(hotobj.imgDomain+hot.headUrl, avator);
		ImageLoader.getInstance().displayImage(hotobj.imgDomain+hot.icon, ImageView_dengji);
		nickName.setText(hot.nickName);
		createTime.setText(hot.createTime);
		description.setText(hot.description);
		// This value is overwritten in both branches of the isZan check below.
		fansCount.setText(hot.zanCount+"");
		
		description.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});

		avator.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {		
			}
		});
		
		jiemian.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		// When isZan is 0, the view shows pirce_good and displays zanCount plus one, so 7 shows as
		// "8". Otherwise it shows pirce_bad with zanCount as it is.
		if (hot.isZan == 0) {
			attention.setImageResource(R.drawable.pirce_good);
			System.out.println("是否执行");
			fansCount.setText((hot.zanCount +1)+"");
		} else {
			attention.setImageResource(R.drawable.pirce_bad);
			fansCount.setText(hot.zanCount+"");
		}
	
		ll_pinglun.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});

		ll_zan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		
				
			}
		});
		
		
		commentCount.setText(hot.commentCount + "");
		// An online value of 0 shows the offline icon; any other value shows the online icon.
		if (hot.online == 0) {
			online.setImageResource(R.drawable.unline_status);
		} else {
			online.setImageResource(R.drawable.online_status);
		}
		// Only shareType 1 shows the single-cover container, hides the grid and loads imgList[0];
		// that needs at least one entry, or indexing throws. For other types both views keep their
		// layout-defined visibility.
		if(hot.shareType==1){
			rls.setVisibility(VISIBLE);
			gridView.setVisibility(GONE);
			ImageLoader.getInstance().displayImage(hotobj.imgDomain+hot.imgList[0], cover);
			cover.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			
		}
		

	}

	private void imageBrower(int position, String[] urls) {
	
	}
	
	/**
	 * Builds request parameters with ids sent as decimal strings; for example uid 5 and
	 * shareId 9 give user_id "5" and share_id "9".
	 */
	public static HashMap<String, String> getparms(int uid, int shareId,
			String phone) {
		// HashMap accepts a null value, so a null phone is stored under "imei" as null.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", uid + "");
		map.put("share_id", shareId + "");
		map.put("imei", phone);
		return map;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
}
