/*
 * Runs one live show room: a Gotye chat room for text, image and voice messages, plus a socket
 * channel that carries guest seats, mute notices and online counts. onCreate reads the room and
 * host ids from the intent, installs the ChatManager callback and builds the views. It then checks
 * the logged-in user, enters the Gotye room and starts the GetRoomInfo, GetGiftList and
 * GetSquareInfo requests. Only a successful GetRoomInfo stores mRoomInfo, opens the socket and
 * sets up sharing, so handlers that read mRoomInfo or mySocket depend on it having answered.
 * Socket text reaches setDataForServerRespond through socketListener or the
 * "cn.zalvalia.star.socket" broadcast. The chat callback sends text messages to the ChatFragment
 * page and other message types to the VIP list.
 */
package cn.zalvalia.star.actvity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.personal.PayActivity;
import cn.zalvalia.star.adapter.PagerFragmentAdapter;
import cn.zalvalia.star.adapter.ShowVipAdapter;
import cn.zalvalia.star.adapter.VipMessageAdapter;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.bean.Gift;
import cn.zalvalia.star.bean.GiftBean;
import cn.zalvalia.star.bean.GiftDataBean;
import cn.zalvalia.star.bean.LoginBean;
import cn.zalvalia.star.bean.RoomInfo;
import cn.zalvalia.star.bean.RoomOnlineBean;
import cn.zalvalia.star.bean.SendGift;
import cn.zalvalia.star.bean.SquarInfoBean;
import cn.zalvalia.star.bean.ZanCountBean;
import cn.zalvalia.star.fragment.tab3.ChatFragment;
import cn.zalvalia.star.fragment.tab3.ShowStarDynamicFragment;
import cn.zalvalia.star.fragment.tab3.ShowStarGiftFragment;
import cn.zalvalia.star.fragment.tab3.ShowStarOnlineFragment;
import cn.zalvalia.star.fragment.tab3.ShowUserInfoListener;
import cn.zalvalia.star.iml.ISocketListener;
import cn.zalvalia.star.iml.MySocket;
import cn.zalvalia.star.iml.SocketSendUtil;
import cn.zalvalia.star.util.AndroidUtils;
import cn.zalvalia.star.util.ChatManager;
import cn.zalvalia.star.util.IChatCallBack;
import cn.zalvalia.star.util.ImageLoaderFactory;
import cn.zalvalia.star.util.MetricsUtil;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.ShowUtils;
import cn.zalvalia.star.util.StringUtil;
import cn.zalvalia.star.util.UIUtil;
import cn.zalvalia.star.util.XWHttpClient;
import cn.zalvalia.star.widget.CustomFramLayout;
import cn.zalvalia.star.widget.PopMenu;
import cn.zalvalia.star.widget.XWAlertDialog;

import com.ab.bitmap.AbImageDownloader;
import com.google.gson.Gson;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageType;
import com.gotye.api.GotyeRoom;
import com.gotye.api.WhineMode;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区聊天室
 * 
 */
public class ShowStarActivity extends BaseActivity implements View.OnClickListener, ShowUserInfoListener {

	/**
	 * Request codes for startActivityForResult: pickPhoto uses REQUEST_PIC and takePhoto uses
	 * REQUEST_CAMERA; SELECT_PIC_BY_PICK_PHOTO has the same value as REQUEST_CAMERA.
	 */
	private static final int REQUEST_PIC = 1;
	private static final int REQUEST_CAMERA = 2;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2; // 相册选择照片请求码
	public static boolean autoPlayAudio = false;
	private ChatFragment normalChatFm;
	private String roomId;
	private String mRoomHostId;
	private ImageButton mIBtnBack;
	private TextView mTvNickName, mTvShutup;
	private ImageView mIvShowPop, mIvSendPic, mIvInputLayoutPic, mIvInputLayoutShoot;
	private ImageView mIvZan, mIvGift, mIvFollow,mIvViplayoutBg;
	private ImageButton mIBtnSendVoice;
	private LinearLayout mLlytInputBottomLayout, mLlytOnlineList;
	private PullToRefreshListView mLvVip;
	private TextView mTvVoice, mTvGiftCount;
	private GridView vipGrid;
	private RelativeLayout vipLayout;
	
	private Boolean isShowInputLayout = false;
	private int isShowVoiceLayout = 0; // 语音按钮是否显示 0：隐藏 ，1 ：显示但未点击, 2: 文本状态
	private Boolean isMute = false;// 是否被禁言
	private VipMessageAdapter vipMessageAdapter;
	private PopupWindow mPopListName;
	private AbImageDownloader mAbImageDownloader = null;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Umeng share service; init fills in its content and platform handlers once room info arrives,
	 * and the pop menu's share item opens it.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	private TextView tabOne, tabTwo, tabThree, tabFour;
	private TextView vZanCount, vGiftCount, vFanCount;
	private LinearLayout vShowStarStatusLayout;
	private ImageView vCursorImage;

	private ViewPager vBottomPager;
	private PagerFragmentAdapter squareAdapter;

	private ShowVipAdapter showVipAdapter;
	/**
	 * User ids of the current guests, cleared and refilled on each cmd 1 socket message and used
	 * only to check whether the current user is among them.
	 */
	private ArrayList<Integer> ids = new ArrayList<Integer>();
	/**
	 * A quarter of the screen width, one step per tab; the cursor for tab n sits at offset * n,
	 * e.g. a 1080 px screen gives 270 and tab 2 at 540.
	 */
	private int offset = 0;// 动画图片偏移量

	private Gift mGiftListBean;
	private ArrayList<GiftBean> gift = new ArrayList<GiftBean>();
	private PopMenu popMenu;

	private LayoutInflater mInflater;
	private View userOperationView;

	private ImageView mIvGiftAnim;
	private SquarInfoBean mBean;

	public int diosPosition = -1; // Dios位于哪个Item

	private TextView dialogTvShutup, dialogUserInfo, dialogTvCancel;

	private ImageView vLaRenQi;
	TextView countDown;

	private GotyeMessage message;

	/**
	 * Hands raw socket text to the same parser the "cn.zalvalia.star.socket" broadcast uses, so
	 * both paths update the room identically.
	 */
	ISocketListener socketListener = new ISocketListener() {
		@Override
		public void onReceiveMessage(String response) {
			setDataForServerRespond(response);
		}
	};
	private MySocket mySocket;
	private CustomFramLayout root;

	/**
	 * setDataForServerRespond calls this on cmd 1 with 1 when the current user is in the guest
	 * list, 0 when the room is the user's own, and 2 otherwise.
	 */
	public static interface ShowJiabinVisible {
		/**
		 * flag=1:显示, flag=2:不显示, flag=0:关闭
		 * 
		 * @param flag
		 */
		public abstract void showJiaBinVisible(int flag);
	}

	/**
	 * Fired on cmd 5 when a listener is set, and on cmd 1 when the current user is found among the
	 * guests.
	 */
	public static interface SetOnlineChangeListener {
		/**
		 * 在线人数变化
		 */
		public abstract void onlineCountChange();
	}

	/**
	 * Set by the pages through the setters below; cmd 1 calls showJiabinVisible without a null
	 * check, so it must be set before the first guest list arrives.
	 */
	private ShowJiabinVisible showJiabinVisible;
	private SetOnlineChangeListener setOnlineChangeListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_show_room);
		// getExtras() must not be null and room_id must be numeric, because it is parsed with
		// Long.parseLong just below and a bad value throws here.
		roomId = getIntent().getExtras().getString("room_id");
		mRoomHostId = getIntent().getExtras().getString("room_host_id");
		
		mRoom = new GotyeRoom(Long.parseLong(roomId));
		addChatListener();
		initView();
		setViewListener();
		mUserData = XWApplication.mUserData;
		if (mUserData == null) {
			showToast("数据损坏,请重新登陆!");
			finish();
			return;
		}
		// This loading dialog is closed by onGetMessageList, onSendMessage or GetRoomInfo's
		// onError, whichever runs first.
		ShowUtils.showLoadingDialog(mContext, null);
		getRoomInfo(mUserData.userId, roomId);
		enterRoom();
		initGiftList();
		initData();
		getSquareInfoFormNet();

	}

	@Override
	protected void onResume() {
		// A new wake lock is built and acquired on each resume and released in onPause, so each
		// acquire has exactly one release while the room is in front.
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();
		super.onResume();
		// ChatManager keeps one callback: the room takes it back when it comes to the front
		addChatListener();
	}

	@Override
	protected void onPause() {
		// onPause always follows an onResume, so mWakeLock is set by the time this runs.
		mWakeLock.release();
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Stops any voice message still playing once the room is no longer visible.
		XWApplication.mGotyeApi.stopPlay();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		//退出房间
		XWApplication.mGotyeApi.leaveRoom(mRoom);
		// Leaves the Gotye room and closes the shared MySocket instance, so the next room has to
		// connect again.
		MySocket.getInstance().closeSocket();
		// a room closed for want of a user never registered its receiver
		if (reciver != null) {
			unregisterReceiver(reciver);
		}
		mIvGiftAnim = null;
		mAbImageDownloader = null;
		super.onDestroy();
	}

	private void initData() {
		// Clears the like lock before the receiver and tab cursor are set up; sendZanToStar sets
		// it to 1 and its countdown sets it back to 0.
		ToStarZan = 0;
		initReceiver();
		InitImageView();
	}

	private MyBroadcastReciver reciver;

	private void initReceiver() {
		// Four actions reach this room: socket text, a chosen gift, a socket timeout and a
		// completed socket connection.
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.zalvalia.star.socket");
		filter.addAction("cn.zalvalia.star.socket.gift");
		filter.addAction("cn.zalvalia.star.socket.timeout");
		filter.addAction("cn.zalvalia.star.socket.connect");
		reciver = new MyBroadcastReciver();
		registerReceiver(reciver, filter);
	}

	/**
	 * Dispatches on the action string; a broadcast without an action would make the String switch
	 * throw a NullPointerException.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "cn.zalvalia.star.socket":
				String message = intent.getStringExtra("message");
				setDataForServerRespond(message);
				break;
			case "cn.zalvalia.star.socket.gift":
				GiftBean mGiftBean = (GiftBean) intent.getSerializableExtra("giftlist");
				try {
					// sendGift parses the gift id and owner id and reads mRoomInfo, so a bad id or
					// room info that has not loaded yet throws and is only printed here.
					sendGift(mGiftBean);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "cn.zalvalia.star.socket.timeout":
				// In this dialog 确定 reconnects the shared socket and 取消 leaves the room.
				final XWAlertDialog dialog = new XWAlertDialog(mContext);
				dialog.setTitle("提示");
				dialog.setMessage("网络异常,是否重连?");
				dialog.setNegativeButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MySocket.getInstance().connectSocket(mContext);
						dialog.dismiss();
					}
				});
				dialog.setPositiveButton("取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});
				break;
			case "cn.zalvalia.star.socket.connect":
				// The connect broadcast follows connectSocket in GetRoomInfo's success, after
				// mRoomInfo and mySocket have been set, which enteryRoomBySocket reads.
				enteryRoomBySocket();
				break;

			default:
				break;
			}
		}
	}

	private void initView() {
		root = findView(R.id.root);
		vLaRenQi=findView(R.id.larenqi);
		// Image downloader limited to 550 by 550 with type 1; it is cleared in onDestroy.
		mAbImageDownloader = new AbImageDownloader(this);
		mAbImageDownloader.setWidth(550);
		mAbImageDownloader.setHeight(550);
		mAbImageDownloader.setType(1);

		mInflater = LayoutInflater.from(this);
		// Inflated once and reused: its three items click into onClick, and showUserInfo shows it
		// as dialog 1.
		userOperationView = mInflater.inflate(R.layout.view_user_operation, null);
		mIBtnBack = (ImageButton) findViewById(R.id.ibtn_roomchat_back);
		mIvSendPic = (ImageView) findViewById(R.id.iv_roomchat_sendpic);
		mIvInputLayoutPic = (ImageView) findViewById(R.id.iv_roomchat_inputlayout_pic);
		mIvInputLayoutShoot = (ImageView) findViewById(R.id.iv_roomchat_inputlayout_shoot);

		mIvViplayoutBg = (ImageView) findViewById(R.id.iv_roomchat_viplayout_bg);//设置背景图
		mIvGift = (ImageView) findViewById(R.id.iv_roomchat_gift);
		mIvZan = (ImageView) findViewById(R.id.iv_roomchat_redbag);
		countDown=findView(R.id.countDown);
		mIvFollow = (ImageView) findViewById(R.id.iv_roomchat_privatechat);
		mIBtnSendVoice = (ImageButton) findViewById(R.id.ibtn_roomchat_sendvoice);
		mIvGiftAnim = (ImageView) findViewById(R.id.iv_roomchat_gift_anim);
		mIvShowPop = (ImageView) findViewById(R.id.iv_roomchat_showpop);

		mTvVoice = (TextView) findViewById(R.id.tv_roomchat_voice);
		mTvGiftCount = (TextView) findViewById(R.id.tv_roomchat_center_giftcount);
		mTvNickName = (TextView) findViewById(R.id.tv_roomchat_nickname);
		dialogTvShutup = (TextView) userOperationView.findViewById(R.id.tv_dialog_useroperation_shutup);
		dialogUserInfo = (TextView) userOperationView.findViewById(R.id.tv_dialog_user_info);
		dialogTvCancel = (TextView) userOperationView.findViewById(R.id.tv_dialog_useroperation_cancel);
		mTvShutup = (TextView) findViewById(R.id.tv_roomchat_shutup);
		
		// ---------------顶部明星或演戏圈内容-------------------//
		vZanCount = (TextView) findViewById(R.id.show_star_zan_count);
		vGiftCount = (TextView) findViewById(R.id.show_star_gift_count);
		vFanCount = (TextView) findViewById(R.id.show_star_attention_count);
		vCursorImage = (ImageView) findViewById(R.id.show_tab_image);
		vipGrid = findView(R.id.share_vip_grid);
		vipLayout = findView(R.id.vip_layout);
		vShowStarStatusLayout = findView(R.id.show_star_online_status);
		// Fixes the guest area height to 160 through MetricsUtil before the list and grid are set
		// up.
		MetricsUtil.setLayoutParamsHeight(vipLayout, 160);

		mLlytInputBottomLayout = (LinearLayout) findViewById(R.id.llyt_roomchat_input_bottomlayout);
		mLlytOnlineList = (LinearLayout) findViewById(R.id.llyt_roomchat_center_onlinelist);

		vipMessageAdapter = new VipMessageAdapter(this);
		mLvVip = (PullToRefreshListView) findViewById(R.id.lv_roomchat_vip);
		// Pulling is turned off, so this list only shows the non-text messages added by the chat
		// callback.
		mLvVip.setMode(PullToRefreshBase.Mode.DISABLED);
		mLvVip.setAdapter(vipMessageAdapter);
		
		
		// 处理vip
		vipBean = new ArrayList<RoomOnlineBean.OnlineBean>();
		showVipAdapter = new ShowVipAdapter(this);
		vipGrid.setAdapter(showVipAdapter);
		RoomOnlineBean.OnlineBean one=(new RoomOnlineBean()).new OnlineBean();
		one.headUrl="vip";
		one.userId=0;
		vipBean.add(one);
		showVipAdapter.setDataSource(vipBean);
		
		vipGrid.setVisibility(View.VISIBLE);
		// 处理vip

		// ---------------底部圈子内容-------------------//
		vBottomPager = (ViewPager) findViewById(R.id.show_star_bottom_viewpager);
		// With four pages, a limit of 4 keeps every page alive, so the chat page and its input
		// keep their state while the user switches tabs.
		vBottomPager.setOffscreenPageLimit(4);
		ArrayList<Fragment> squareLists = new ArrayList<Fragment>();
		// a recreated room (the phone turned) gets its chat page back from the fragment manager,
		// under the pager's tag, and talks to that one
		normalChatFm = (ChatFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.show_star_bottom_viewpager + ":0");
		if (normalChatFm == null) {
			normalChatFm = ChatFragment.newIntance(roomId);
		}
		// 设置用户信息回调
		normalChatFm.setShowUserListener(this);
		// List order sets the page indices: 0 chat, 1 gifts, 2 dynamic, 3 online; the tab clicks
		// and MyOnPageChangeListener use the same numbers.
		squareLists.add(normalChatFm);
		squareLists.add(ShowStarGiftFragment.getIntance(mRoomHostId));
		squareLists.add(ShowStarDynamicFragment.getIntance(mRoomHostId));
		squareLists.add(ShowStarOnlineFragment.getIntance(roomId));
		squareAdapter = new PagerFragmentAdapter(getSupportFragmentManager(), ShowStarActivity.this, squareLists);
		vBottomPager.setAdapter(squareAdapter);
		tabOne = (TextView) findViewById(R.id.share_tab_chat);
		tabTwo = (TextView) findViewById(R.id.share_tab_present);
		tabThree = (TextView) findViewById(R.id.share_tab_share);
		tabFour = (TextView) findViewById(R.id.share_table_online);
		
		// 初次加入GridView弹出提示框
		if (XWApplication.getValueByKey("is_first", 0) == 0) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					initPopWindow();
					showPopWindow(vipGrid);
					XWApplication.putValueByKey("is_first", 1);
				}
			}, 1500);
		}
	}

	// GridView
	private ArrayList<RoomOnlineBean.OnlineBean> vipBean;
	/**
	 * Follow state and fan count, copied from GetRoomInfo and then changed locally by initFollow
	 * and cancelFollow instead of being fetched again.
	 */
	private int mAttentionStatus;
	private int mAttentionCount;
	private BaseRequestBean mResult;
	/**
	 * Built in onCreate from roomId and used for entering, leaving, history and voice talk.
	 */
	private GotyeRoom mRoom;
	private LoginBean mUserData;

	private void setViewListener() {
		mIBtnBack.setOnClickListener(this);
		mIvSendPic.setOnClickListener(this);
		mIvInputLayoutPic.setOnClickListener(this);
		mIvInputLayoutShoot.setOnClickListener(this);
		mIBtnSendVoice.setOnClickListener(this);
		mLlytOnlineList.setOnClickListener(this);
		mIvGift.setOnClickListener(this);
		mIvZan.setOnClickListener(this);
		mIvFollow.setOnClickListener(this);
		dialogTvShutup.setOnClickListener(this);
		dialogUserInfo.setOnClickListener(this);
		dialogTvCancel.setOnClickListener(this);
		vLaRenQi.setOnClickListener(this);
		mIvShowPop.setOnClickListener(this);
		vBottomPager.setOnPageChangeListener(new MyOnPageChangeListener());
		tabOne.setOnClickListener(this);
		tabTwo.setOnClickListener(this);
		tabThree.setOnClickListener(this);
		tabFour.setOnClickListener(this);

		vipGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, final int position, long id) {
				int length = showVipAdapter.getCount();
				// 最后一个是排队的
				if (position == length - 1) {
					// 自己是本场的明星？
					if (mUserData.userId == Integer.parseInt(mRoomHostId)) {
						showToast("你是秀主，无法入座嘉宾席.");
					} else {
						// 自己是嘉宾
						if (showVipAdapter.checkIsInVip(mUserData.userId)) {
							showToast("你已是嘉宾!");
						} else {
							new AlertDialog.Builder(mContext).setMessage("是否上麦成为嘉宾???").setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									becomeVip(XWApplication.mUserData.userId + "");
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
						}
					}
				} else {// 我是主播？ |? 我已经在麦上了 |? 位置已经排满了
					if (mUserData.userId == Integer.parseInt(mRoomHostId)) {
						new AlertDialog.Builder(mContext).setMessage("是否强制下麦?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								quiteVip(String.valueOf(showVipAdapter.getItem(position).userId));
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
					} else if (showVipAdapter.getItem(position).userId == mUserData.userId) {
						new AlertDialog.Builder(mContext).setMessage("退出嘉宾?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								quiteVip(String.valueOf(mUserData.userId));
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
					} else {
						// Six tiles with a real user last means six guests: the seats are full.
						// Five guests plus the placeholder also count 6, but the last userId is 0,
						// so no toast appears.
						if (showVipAdapter.getCount() == 6 && showVipAdapter.getItem(showVipAdapter.getCount() - 1).userId != 0) {
							showToast("嘉宾席位已满,请排队上麦.");
						}
					}
				}
			}
		});
	}

	private void addChatListener() {
		// ChatManager holds a single callback; this one sends each Gotye event to the chat page,
		// the VIP list or the gift animation.
		ChatManager.newIntance(mContext).setListener(new IChatCallBack() {
			@Override
			public void onReceiveMessage(GotyeMessage message) {
				super.onReceiveMessage(message);
				// Text messages always go to the chat page; extra data is read only to decide
				// whether to play a gift animation.
				if (message.getType() == GotyeMessageType.GotyeMessageTypeText) {
					String extraData = null;
					if (message.getExtraData() != null) {
						extraData = new String(message.getExtraData());
					}
					if (extraData != null) {
						try {
							Gson gson = new Gson();
							// Gift messages built by sendGiftMsg carry an http imgPath and get the
							// floating animation; voice extra data has no imgPath, and a parse
							// failure still lets the message be added.
							GiftDataBean dataBean = gson.fromJson(extraData, GiftDataBean.class);
							String imgPath = dataBean.imgPath;
							if (!TextUtils.isEmpty(imgPath) && imgPath.startsWith("http")) {
								alpha(imgPath);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					normalChatFm.addAdapterItem(message);
				} else {
					if (message.getType() == GotyeMessageType.GotyeMessageTypeImage) {
						// Images are downloaded first; onDownloadMediaInMessage then passes the
						// message to playMessage.
						XWApplication.mGotyeApi.downloadMediaInMessage(message);
					}
					vipMessageAdapter.addMsgToBottom(message);
					// Keeps the VIP list scrolled to the index the adapter reports as first
					// unread.
					mLvVip.getRefreshableView().setSelection(vipMessageAdapter.getUnReadIndex());
				}
			}

			@Override
			public void onSendMessage(int code, GotyeMessage message) {
				super.onSendMessage(code, message);
				// The user's own sent messages are added to the same lists whatever the code;
				// clearing isSending lets the chat page send again.
				if (message.getType() == GotyeMessageType.GotyeMessageTypeText) {
					normalChatFm.addAdapterItem(message);
					normalChatFm.setInputTextEmpty();
					normalChatFm.isSending = false;
				} else {

					vipMessageAdapter.addMsgToBottom(message);
					mLvVip.getRefreshableView().setSelection(vipMessageAdapter.getUnReadIndex());
				}
				ShowUtils.hideLoadingDialog(mContext);
				AndroidUtils.hideSoftKeyboard(mContext);
			}

			@Override
			public void onGetMessageList(int code, int totalCount) {
				super.onGetMessageList(code, totalCount);
				List<GotyeMessage> normal = new ArrayList<GotyeMessage>();
				List<GotyeMessage> vip = new ArrayList<GotyeMessage>();
				List<GotyeMessage> list = XWApplication.mGotyeApi.getMessageList(new GotyeRoom(Long.parseLong(roomId)), false);
				if (list != null && list.size() > 0) {
					// 获取历史消息，文本消息与其他消息分开
					for (GotyeMessage msg : list) {
						if (msg.getType() == GotyeMessageType.GotyeMessageTypeText) {
							normal.add(msg);
						} else {
							vip.add(msg);
						}
					}
					normalChatFm.setAdapterDatas(normal, false);
					if (vipMessageAdapter.getCount() < 1) {
						vipMessageAdapter.refreshData(vip);
						mLvVip.getRefreshableView().setSelection(vipMessageAdapter.getUnReadIndex());
					}
				}
				// Runs even when the list is empty, so the loading dialog from onCreate is always
				// closed here.
				ShowUtils.hideLoadingDialog(mContext);
			}

			@Override
			public void onEnterRoom(int code, GotyeRoom room) {
				super.onEnterRoom(code, room);
				XWApplication.mGotyeApi.activeSession(new GotyeRoom(Long.parseLong(roomId)));
				XWApplication.mGotyeApi.getMessageList(mRoom, true);
			}

			@Override
			public void onStopTalk(int code, GotyeMessage message, boolean isVoiceReal) {
				super.onStopTalk(code, message, isVoiceReal);
				setRecorderStatus(false);
				if (!normalChatFm.voiceIsCanceled()) {
					if (code != 0) {
						showToast("时间太短...");
					} else if (message == null) {
						showToast("时间太短...");
					} else {
						try {
							JSONObject extraData = new JSONObject();
							try {
								if (mBean != null) {
									extraData.put("headUrl", mBean.headUrl);
									extraData.put("nickName", mBean.nickName);
									extraData.put("gender", mBean.gender);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							message.putExtraData(extraData.toString().getBytes());
							XWApplication.mGotyeApi.sendMessage(message);
						} catch (Exception e) {
							showToast("发送失败!");
						}
						// When the chat page reports recorder status 0, talking starts again in
						// the same room right after the send.
						if (normalChatFm.getRecorderStatus() == 0) {
							XWApplication.mGotyeApi.startTalk(mRoom, WhineMode.DEFAULT, false, 60000);
						}
					}
				}
			}

			@Override
			public void onPlayStop(int code) {
				// Playback has ended: no row is marked playing, and the list goes back to the
				// first unread message.
				vipMessageAdapter.setPlayIndex(-1);
				vipMessageAdapter.setPlayStatus(false);
				vipMessageAdapter.notifyDataSetChanged();
				mLvVip.getRefreshableView().setSelection(vipMessageAdapter.getUnReadIndex());
				super.onPlayStop(code);
			}

			@Override
			public void onPlayStart(int code, GotyeMessage message) {
				// Remembers which row is playing and scrolls the list to it.
				animIndex = vipMessageAdapter.getItemPosition(message);
				mLvVip.getRefreshableView().setSelection(animIndex);
				super.onPlayStart(code, message);
			}

			@Override
			public void onDownloadMediaInMessage(int code, GotyeMessage message) {
				// Any downloaded media, including the images from onReceiveMessage, is handed to
				// playMessage.
				XWApplication.mGotyeApi.playMessage(message);
				super.onDownloadMediaInMessage(code, message);
			}
		});
	}

	private PopupWindow popupWindow;

	private void initPopWindow() {
		// Tip popup holding one image on a transparent background, shown below the seat grid on
		// first use.
		ImageView tip = new ImageView(mContext);
		tip.setImageResource(R.drawable.yuyintishi);
		popupWindow = new PopupWindow(tip, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private void showPopWindow(View v) {
		popupWindow.showAsDropDown(v);
		popupWindow.setOutsideTouchable(true);
	}

	public void setRecorderStatus(boolean status) {
		vipMessageAdapter.setRecorderStatus(status);
	}

	private int animIndex = -1;

	/**
	 * Socket command 2 announces the user (id, head url, creator flag, nickname) in this room; it
	 * reads mRoomInfo, so it can only run after GetRoomInfo has succeeded.
	 */
	public void enteryRoomBySocket() {
		mySocket.sendMessage(SocketSendUtil.sendMessage(2, roomId, XWApplication.mUserData.userId, XWApplication.mUserData.getHeadUrl(), mRoomInfo.isCreater, XWApplication.mUserData.nickName));
	}

	/**
	 * Sends {"bUserId": "<id>", "cmd": "9"}; the same call removes the user's own seat or lets the
	 * host force another guest off.
	 */
	public void quiteVip(String userid) {
		JSONObject json = new JSONObject();
		try {
			json.put("bUserId", userid);
			json.put("cmd", "9");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mySocket.sendMessage(json.toString());
	}

	/**
	 * A room with isOnline 0 hides the live status bar; the follow icon depends on attentionStatus
	 * 1.
	 */
	private void setViewData(RoomInfo mRoomInfo) {
		System.out.println("-----mRoomInfo0---->" + mRoomInfo);
		if (mRoomInfo.isOnline == 0) {
			vShowStarStatusLayout.setVisibility(View.GONE);
		} else {
			vShowStarStatusLayout.setVisibility(View.VISIBLE);
		}
		if (mRoomInfo.attentionStatus == 1) {
			mIvFollow.setImageResource(R.drawable.show_guanzhu);
		}else{
			mIvFollow.setImageResource(R.drawable.weiguanzhu);
		}
		vZanCount.setText(mRoomInfo.zanCount);
		vGiftCount.setText(mRoomInfo.giftCount+"");
		vFanCount.setText(mRoomInfo.fansCount + "");
		mTvNickName.setText(mRoomInfo.roomName);
		mTvGiftCount.setText(mRoomInfo.giftCount + "");
		String imgUrl = mRoomInfo.backgroundUrl;
		ImageLoader.getInstance().displayImage(imgUrl, mIvViplayoutBg);
	}

	/**
	 * 初始化动画
	 */
	private void InitImageView() {

		// 默认显示第一个Fragment
		currentFragment = 0;
		int bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.move_bar).getWidth();// 获取图片宽度
		int screenW = (int) MetricsUtil.CURRENT_SCREEN_WIDTH;// 获取分辨率宽度
		offset = screenW / 4;// 获取图片偏移量
		int offset_temp = (offset - bmpW) / 2;
		// imageView设置平移
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset * 0 + offset_temp, 0);
		vCursorImage.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * A new menu is built each time it opens; its five items are handled in onClick.
	 */
	private void initPopWondow() {
		View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.pop_roomchat_page, null);
		popupWindow_view.findViewById(R.id.tv_roomchatpop_exit).setOnClickListener(this);
		popupWindow_view.findViewById(R.id.tv_roomchatpop_zhuboziliao).setOnClickListener(this);
		popupWindow_view.findViewById(R.id.tv_roomchatpop_jubao).setOnClickListener(this);
		popupWindow_view.findViewById(R.id.tv_roomchatpop_share).setOnClickListener(this);
		popupWindow_view.findViewById(R.id.tv_roomchatpop_canel).setOnClickListener(this);
		// 宽度为屏幕的三分之一，高度自适应
		mPopListName = new PopupWindow(popupWindow_view, (int) MetricsUtil.CURRENT_SCREEN_WIDTH / 3, LayoutParams.WRAP_CONTENT, false);
		mPopListName.setBackgroundDrawable(new BitmapDrawable());
		mPopListName.setOutsideTouchable(true);
		mPopListName.setFocusable(true);
	}

	/**
	 * Builds "送一个 <gift> 给 <receiver>" and records each name as "start,length". "送一个 " is 4 chars,
	 * so a 2-char gift gives "4,2"; the text then reaches 4 + 2 + 3 = 9 chars, so a 3-char
	 * receiver name gives "9,3".
	 */
	private void sendGiftMsg(String gift_name, String imgPath) {
		String giftNameRange = "";
		String receiverNameRange = "";
		String msg = "送一个 ";
		giftNameRange = giftNameRange + msg.length() + "," + gift_name.length();
		msg += gift_name + " 给 ";
		receiverNameRange = receiverNameRange + msg.length() + "," + mRoomInfo.name.length();
		msg += mRoomInfo.name;
		GotyeMessage textMessage = GotyeMessage.createTextMessage(new GotyeRoom(Long.parseLong(roomId)), msg);
		JSONObject extraData = new JSONObject();
		try {
			extraData.put("imgPath", imgPath);
			extraData.put("giftNameRange", giftNameRange);
			extraData.put("receiverNameRange", receiverNameRange);
			// a message goes without the sender's card while GetSquareInfo has not answered it
			if (mBean != null) {
				extraData.put("headUrl", mBean.headUrl);
				extraData.put("nickName", mBean.nickName);
				extraData.put("gender", mBean.gender);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		textMessage.putExtraData(extraData.toString().getBytes());
		XWApplication.mGotyeApi.sendMessage(textMessage);
		// The gift count is raised locally by one instead of being fetched again, and only the
		// center count label is refreshed.
		mRoomInfo.giftCount = mRoomInfo.giftCount + 1;
		mTvGiftCount.setText(mRoomInfo.giftCount + "");
	}

	/**
	 * 调用相机
	 */
	private void takePhoto() {
		// The camera writes into one fixed file under the zalvalia folder, which each shot
		// replaces; the input layout closes whether or not the camera starts.
		File father = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zalvalia/");
		father.mkdirs();
		File cameraTmp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zalvalia/" + "xingwocamera");
		try {
			cameraTmp.createNewFile();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraTmp));
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mLlytInputBottomLayout.setVisibility(View.GONE);
		isShowInputLayout = false;
	}

	/**
	 * 进入相册选取 照片
	 */
	private void pickPhoto() {
		// Opens any app that can return an image; unlike takePhoto, the input layout stays open.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PIC);
	}

	/**
	 * @Description:渐隐动画
	 */
	@SuppressLint("NewApi")
	public void alpha(String imgPath) {
		final ImageView giftImageView = new ImageView(mContext);
		// 大小60dp
		int size = UIUtil.dip2px(mContext, 60);
		// 屏幕底部水平居中
		final LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER);
		giftImageView.setLayoutParams(params);
		ImageLoaderFactory.display(this, imgPath, giftImageView, R.drawable.empty_photo);
		root.addView(giftImageView);

		int w = UIUtil.getWidth(this);
		int h = UIUtil.getHeight(this);
		final double rw = Math.random() * (w - size) - w * 0.5;
		final double rh = Math.random() * (h - size) * 0.5 + h * 0.5;
		// 向上随机移动
		final TranslateAnimation trans = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, (float) rw, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -(float) rh);
		final AlphaAnimation alpha = new AlphaAnimation(0.2f, 1.0f);
		final ScaleAnimation scale = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		final AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(alpha);
		animationSet.addAnimation(trans);
		animationSet.addAnimation(scale);
		animationSet.setFillAfter(true);
		animationSet.setFillBefore(false);
		animationSet.setDuration(2000);
		giftImageView.postOnAnimationDelayed(new Runnable() {
			@Override
			public void run() {
				giftImageView.startAnimation(animationSet);
				giftImageView.postDelayed(new Runnable() {
					@Override
					public void run() {
						root.removeView(giftImageView);
					}
				}, 2300);
			}
		}, 50);
	}

	/**
	 * 房间用户禁言
	 */
	private void shutUp(String userId) {
		System.out.println("----用户禁言---->" + SocketSendUtil.sendMessage(3, userId, mRoomInfo.shieldTime));
		mySocket.sendMessage(SocketSendUtil.sendMessage(3, userId, mRoomInfo.shieldTime));
		mySocket.sendMessage(SocketSendUtil.sendMessage(3, userId, 30L));
	}

	/**
	 * 上麦成为嘉宾
	 */
	private void becomeVip(String userId) {
		mySocket.sendMessage(SocketSendUtil.sendMessage(4, userId, 108000L, roomId));
	}

	/**
	 * Dispatches on the integer "cmd": 1 guest list, 2 mute, 3 unmute, 4 guest removed, 5 online
	 * count, 6 someone entered; bad JSON or a missing key drops the whole message.
	 */
	private void setDataForServerRespond(String response) {
		try {
			JSONObject jsonObj = new JSONObject(response);
			int cmd = jsonObj.getInt("cmd");
			switch (cmd) {
			case 4:
				// 退出嘉宾
				type = 1;
				mTvVoice.setOnTouchListener(null);
				showToast("退出嘉宾！");
				mTvVoice.setVisibility(View.GONE);
				mIBtnSendVoice.setImageResource(R.drawable.icon_roomchat_voice);
				isShowVoiceLayout = 0;
				break;
			case 3:
				// 解除禁言
				System.out.println("----skt msg通知解除用户禁言---->" + response);
				// Only the user named in the message changes state; isMute then blocks the voice
				// button in onClick.
				if (jsonObj.getInt("userId") == mUserData.userId) {
					// 对用户
					mTvShutup.setVisibility(View.GONE);
					showToast("禁言解除！");
					isMute = false;
				}
				break;
			case 2:
				// 用户禁言接口
				System.out.println("----skt msg通知用户被禁言---->" + response);
				if (jsonObj.getInt("userId") == mUserData.userId) {
					// 对用户
					mTvShutup.setVisibility(View.VISIBLE);
					showToast("你已被禁言！");
					isMute = true;
				}
				break;
			case 5:
				// 通知在线人数
				tabFour.setText(getResources().getString(R.string.online_people) + "(" + jsonObj.getInt("count") + "/" + mRoomInfo.limit + ")");
				if (setOnlineChangeListener != null) {
					setOnlineChangeListener.onlineCountChange();
				}
				// 更新在线人数
				break;
			case 1:
				// 通知上麦：服务器发送嘉宾列表
				JSONArray array = jsonObj.getJSONArray("arr");
				// Both lists are rebuilt from scratch, so a guest missing from "arr" loses their
				// tile.
				vipBean.clear();
				ids.clear();
				for (int i = 0; i < array.length(); i++) {
					JSONObject tempObj = array.getJSONObject(i);
					ids.add(tempObj.getInt("userId"));
					JSONObject userInfo = tempObj.getJSONObject("data");
					RoomOnlineBean.OnlineBean ones=(new RoomOnlineBean()).new OnlineBean();
					ones.userId=tempObj.getInt("userId");
					ones.headUrl=userInfo.getString("headUrl");
					ones.nickname=userInfo.getString("username");
					vipBean.add(ones);
				}
				if (ids.contains(XWApplication.mUserData.userId)) {
					// 自己是嘉宾
					showJiabinVisible.showJiaBinVisible(1);
					setOnlineChangeListener.onlineCountChange();
				} else {
					// 不是嘉宾?自己是明星? 否则自己是观众
					if (roomId.equals(mUserData.roomId+"")) {
						//自己是本场明星
						showJiabinVisible.showJiaBinVisible(0);
					} else {
						showJiabinVisible.showJiaBinVisible(2);
					}
				}
				// The placeholder is added only while fewer than six guests sit: 3 guests give 4
				// tiles, the last being the join slot, and 6 guests give 6 tiles and none.
				if (array.length() < 6) {
					RoomOnlineBean.OnlineBean one=(new RoomOnlineBean()).new OnlineBean();
					one.headUrl="vip";
					one.userId=0;
					vipBean.add(one);
				}
				showVipAdapter.setDataSource(vipBean);
				break;
			case 6:
				// "data" holds a nested JSON string, so it is parsed a second time; the toast is
				// posted to the UI thread.
				final String data = jsonObj.getString("data");
				final JSONObject tempObj = new JSONObject(data);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							showToast(tempObj.getString("username") + "进入了聊天室");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setFristTabStyle(boolean isHost) {
		Animation mAnimation;
		// Moves the cursor to tab 0, sliding from tab 1 at x = offset, otherwise from 0; with
		// offset 270, leaving tab 1 animates 270 to 0 over 300 ms.
		if (currentFragment == 1) {
			mAnimation = new TranslateAnimation(offset * 1, offset * 0, 0, 0);
		} else {
			mAnimation = new TranslateAnimation(offset * 0, offset * 0, 0, 0);
		}
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(300);
		vCursorImage.startAnimation(mAnimation);
		currentFragment = 0;
	}

	/**
	 * Moves the cursor to tab 1, from tab 2 at 2 * offset, otherwise from 0.
	 */
	public void setSecondTabStyle() {
		Animation mAnimation;
		if (currentFragment == 2) {
			mAnimation = new TranslateAnimation(offset * 2, offset * 1, 0, 0);
		} else {
			mAnimation = new TranslateAnimation(offset * 0, offset * 1, 0, 0);
		}
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(300);
		vCursorImage.startAnimation(mAnimation);
		currentFragment = 1;
	}

	/**
	 * Moves the cursor to tab 2, from tab 3 at 3 * offset, otherwise from offset; with offset 270,
	 * leaving tab 3 animates 810 to 540.
	 */
	public void setThirdTabStyle() {
		Animation mAnimation;
		if (currentFragment == 3) {
			mAnimation = new TranslateAnimation(offset * 3, offset * 2, 0, 0);
		} else {
			mAnimation = new TranslateAnimation(offset * 1, offset * 2, 0, 0);
		}
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(300);
		vCursorImage.startAnimation(mAnimation);
		currentFragment = 2;
	}

	/**
	 * Moves the cursor to tab 3, always starting from 2 * offset.
	 */
	public void setFourTabStyle() {
		Animation mAnimation = new TranslateAnimation(offset * 2, offset * 3, 0, 0);
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(300);
		vCursorImage.startAnimation(mAnimation);
		currentFragment = 3;
	}

	/**
	 * Sets the send button state from the text: empty text gives state 0 and the voice icon, any
	 * text gives state 2 and the send icon; temp is set in onTextChanged, which runs before
	 * afterTextChanged.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp; // 变化后的文本

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (temp.length() == 0) {
				isShowVoiceLayout = 0;
				mIBtnSendVoice.setImageResource(R.drawable.icon_roomchat_voice);
			} else {
				isShowVoiceLayout = 2;
				mIBtnSendVoice.setImageResource(R.drawable.send);
			}
		}

	};
	/**
	 * Assigned on any GetRoomInfo success, including a non-zero errorCode, and null until then.
	 */
	private RoomInfo mRoomInfo;
	private int currentFragment;
	/**
	 * ToStarZan is the like lock (1 while waiting); type must equal 2 for the voice button to show
	 * the voice bar.
	 */
	private int ToStarZan;
	private int type;

	/**
	 * Of the branches that read mRoomInfo, only the gift branch checks it for null; the others
	 * assume GetRoomInfo has already answered.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 主播 粉丝
		case R.id.llyt_roomchat_center_onlinelist:
			vBottomPager.setCurrentItem(3);
			break;
		case R.id.share_tab_chat:
			vBottomPager.setCurrentItem(0);
			break;
		case R.id.share_tab_present:
			vBottomPager.setCurrentItem(1);
			break;
		case R.id.share_tab_share:
			vBottomPager.setCurrentItem(2);
			break;
		case R.id.share_table_online:
			vBottomPager.setCurrentItem(3);
			break;
		case R.id.ibtn_roomchat_back:
			finish();
			break;
		case R.id.iv_roomchat_showpop:
			// Tapping while the menu shows closes it; otherwise a new menu is built and shown
			// below the button.
			if (mPopListName == null) {
				initPopWondow();
				mPopListName.showAsDropDown(v);
			} else if (mPopListName.isShowing()) {
				mPopListName.dismiss();
			} else {
				initPopWondow();
				mPopListName.showAsDropDown(v);
			}
			break;
		// 离开直播间
		case R.id.tv_roomchatpop_exit:
			mPopListName.dismiss();

			// Before leaving, broadcasts flag 0 with the host's head url and the room id, then
			// finishes.
			Intent backIntent = new Intent();
			backIntent.setAction("com.mafei.starsgathered.activity.orderheadurl");
			backIntent.putExtra("flag", 0);
			backIntent.putExtra("headurl", mRoomInfo.playHeadUrl);
			backIntent.putExtra("room_id", roomId);
			sendBroadcast(backIntent);
			finish();
			break;
		case R.id.tv_roomchatpop_zhuboziliao:
			mPopListName.dismiss();
			Intent starInfoIntent=new Intent(this, StarInfoActivity.class);
			// ownerId is a string and must be numeric for Integer.valueOf.
			starInfoIntent.putExtra("arch_id", Integer.valueOf(mRoomInfo.ownerId));
			startActivity(starInfoIntent);
			break;
		case R.id.tv_roomchatpop_jubao:
			mPopListName.dismiss();
			report();
			break;
		case R.id.tv_roomchatpop_share:
			mPopListName.dismiss();
			// The share board lists these five platforms; the text and images come from init.
			mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);
			mController.openShare(this, false);
			break;
		case R.id.tv_roomchatpop_canel:
			mPopListName.dismiss();
			break;
		// 底部导航条
		case R.id.iv_roomchat_sendpic:
			// Only the room's creator can open the photo input row; each tap toggles it.
			if (mRoomInfo.isCreater == 1) {// 主播能发送照片
				if (!isShowInputLayout) {
					mLlytInputBottomLayout.setVisibility(View.VISIBLE);
					isShowInputLayout = true;
				} else {
					mLlytInputBottomLayout.setVisibility(View.GONE);
					isShowInputLayout = false;
				}
			} else {
				showToast("只有主播才能发送图片哦！");
			}
			break;
		case R.id.ibtn_roomchat_sendvoice:
			// A muted user gets a toast; otherwise the voice bar is shown only when type is 2, and
			// the text state (2) is left unchanged here.
			if (!isMute) {// 自己不是被禁言状态
				if (isShowVoiceLayout == 0) {
					if (type == 2) {
						mTvVoice.setVisibility(View.VISIBLE);
						mIBtnSendVoice.setImageResource(R.drawable.icon_roomchat_keyboard);
						isShowVoiceLayout = 1;
					} else {
						showToast("只有海景房用户才能发送语音哦！");
						return;
					}
				} else if (isShowVoiceLayout == 1) {
					mTvVoice.setVisibility(View.GONE);
					mIBtnSendVoice.setImageResource(R.drawable.icon_roomchat_voice);
					isShowVoiceLayout = 0;
				}
			} else {
				showToast("你已经被禁言，暂时不能发送消息哦！");
			}
			break;
		case R.id.iv_roomchat_inputlayout_pic:
			pickPhoto();
			break;
		case R.id.iv_roomchat_inputlayout_shoot:
			takePhoto();
			break;
		case R.id.iv_roomchat_redbag:
			// At most one like per minute: the lock is set on a successful AddRoomZan and cleared
			// by its 60 s countdown.
			if (ToStarZan == 0) {
				sendZanToStar(mUserData.userId, roomId);
			} else {
				ShowUtils.showToast(this, "您已经赞过~！");
			}
			break;
		case R.id.iv_roomchat_gift:
			// 是自己发送的小费，不允许送自己
			if (mRoomInfo == null || mRoomInfo.isCreater == 1 || gift == null || gift.size() <= 0) {
				showToast("主播不能送给自己礼物哦~");
			} else {
				popMenu = new PopMenu(this, R.drawable.tips_bg, gift, mGiftListBean.getGiftImgDomain());
				popMenu.show(v, this);
			}
			break;
		case R.id.iv_roomchat_privatechat:
			// Follow and unfollow switch on the locally kept mAttentionStatus.
			if (mUserData.userId == Integer.valueOf(mRoomHostId)) {
				ShowUtils.showToast(this, "不能关注自己~！");
			} else {
				if (mAttentionStatus == 1) {
					cancelFollow();
				} else {
					initFollow();
				}
			}
			break;
		case R.id.larenqi:
			// The message shows the coin cost from room info; confirming calls pullPopularity.
			final XWAlertDialog dialog=new XWAlertDialog(mContext);
			dialog.setMessage("去大厅帮这个秀场拉人气消费星币"+mRoomInfo.consumeCoin+" \n确定发送?");
			dialog.setNegativeButton("取消",new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
			dialog.setPositiveButton("确定",new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pullPopularity();
					dialog.dismiss();
				}
			});
			break;

		case R.id.tv_dialog_useroperation_shutup:
			// Each item of the user-operation view closes dialog 1, which showUserInfo opened.
			removeDialog(1);

			break;
		case R.id.tv_dialog_user_info:
			removeDialog(1);
			break;

		case R.id.tv_dialog_useroperation_cancel:
			removeDialog(1);
			break;
		default:
			break;
		}

	}

	/**
	 * Loads the sender card (head url, nickname, gender) that voice, gift and popularity messages
	 * carry; errors are ignored, so mBean can stay null and each reader checks it.
	 */
	private void getSquareInfoFormNet() {
		RequestParams params = new RequestParams();
		params.add("user_id", String.valueOf(XWApplication.mUserData.userId));
		XWHttpClient.newIntance().postResponseInfo(mContext, 1, "GetSquareInfo", false, params, SquarInfoBean.class, new RequsetBackListener() {

			@Override
			public void onError(String error) {

			}

			@Override
			public void onSuccess(BaseRequestBean data) {
				mBean = (SquarInfoBean) data;
			}
		});
	}

	/**
	 * Returns the card from GetSquareInfo, or null until that request succeeds.
	 */
	public SquarInfoBean getInfo() {
		return mBean;
	}

	@Override
	public void showUserInfo(GotyeMessage ge) {
		if (mRoomInfo.isCreater == 0) {
			showDialog(1, userOperationView);
		}
	}

	public void setShowJiabinVisible(ShowJiabinVisible showJiabinVisible) {
		this.showJiabinVisible = showJiabinVisible;
	}

	public void setOnlineChangeListener(SetOnlineChangeListener setOnlineChangeListener) {
		this.setOnlineChangeListener = setOnlineChangeListener;
	}

	/**
	 * A user already in the room only reactivates the session; otherwise enterRoom triggers
	 * onEnterRoom, which loads history.
	 */
	private void enterRoom() {
		if (XWApplication.mGotyeApi.isInRoom(mRoom)) {
			XWApplication.mGotyeApi.activeSession(new GotyeRoom(Long.parseLong(roomId)));
		} else {
			XWApplication.mGotyeApi.enterRoom(mRoom);
		}
	}

	/***
	 * 礼物列表
	 */
	public void initGiftList() {
		// Asks for the first 36 gifts; on failure gift stays empty and the gift button shows its
		// toast.
		RequestParams params = new RequestParams();
		params.put("user_id", mUserData.userId + "");
		params.put("page", "1");
		params.put("page_size", "36");
		XWHttpClient.newIntance().getRespondInfo(this, 1, "GetGiftList", false, params, Gift.class, new RequsetBackListener() {

			@Override
			public void onError(String error) {
			}

			@Override
			public void finish() {
				super.finish();
			}

			@Override
			public void onSuccess(BaseRequestBean data) {
				mGiftListBean = (Gift) data;
				if (mGiftListBean != null) {
					if (!mGiftListBean.equals("")) {
						gift = mGiftListBean.getList();
					} else {
						showToast(mGiftListBean.getMsg());
					}

				}
			}
		});
	}

	/***
	 * 关注
	 */
	public void initFollow() {
		RequestParams params = new RequestParams();
		params.put("user_id", mUserData.userId + "");
		params.put("attention_user_id", mRoomHostId);
		XWHttpClient.newIntance().getRespondInfo(this, 1, "AttentionOthers", false, params, BaseRequestBean.class,
				new RequsetBackListener() {

					@Override
					public void onError(String error) {

					}

					@Override
					public void finish() {
						super.finish();
					}

					@Override
					public void onSuccess(BaseRequestBean data) {
						mResult = data;
						if (mResult.errorCode == 0) {
							mAttentionStatus = 1;
							mAttentionCount++;

							vFanCount.setText(mAttentionCount + "");
							mIvFollow.setImageResource(R.drawable.show_guanzhu);
							ShowUtils.showToast(ShowStarActivity.this, "关注成功");
						} else {
							mAttentionStatus = 0;
							ShowUtils.showToast(ShowStarActivity.this, "关注失败");
						}
					}
				});
	}

	/***
	 * 取消关注
	 */
	public void cancelFollow() {
		RequestParams params = new RequestParams();
		params.put("user_id", mUserData.userId + "");
		params.put("attention_user_id", mRoomHostId);
		XWHttpClient.newIntance().getRespondInfo(this, 1, "CancelAttention", false, params, BaseRequestBean.class, new RequsetBackListener() {

			@Override
			public void onError(String error) {

			}

			@Override
			public void finish() {
				super.finish();
			}

			@Override
			public void onSuccess(BaseRequestBean data) {
				mResult = data;
				if (mResult.errorCode == 0) {
					mAttentionStatus = 0;
					mAttentionCount--;
					vFanCount.setText(mAttentionCount + "");
					ShowUtils.showToast(ShowStarActivity.this, "取消成功");
					mIvFollow.setImageResource(R.drawable.weiguanzhu);
				} else {
					mAttentionStatus = 1;
					ShowUtils.showToast(ShowStarActivity.this, "取消失败");
				}
			}
		});
	}

	/***
	 * 给秀场点赞
	 */
	private void sendZanToStar(int uid, String roomid) {
		RequestParams params = new RequestParams();
		params.put("user_id", uid + "");
		params.put("room_id", roomid + "");
		XWHttpClient.newIntance().postResponseInfo(this, 1, "AddRoomZan", false, params, ZanCountBean.class, new RequsetBackListener() {
			@Override
			public void onError(String error) {
				ShowUtils.showToast(ShowStarActivity.this, error);
			}

			@Override
			public void finish() {
				super.finish();
			}

			@Override
			public void onSuccess(BaseRequestBean data) {
				ZanCountBean zanCountBean = (ZanCountBean) data;
				if (zanCountBean != null && zanCountBean.errorCode == 0) {
					mIvZan.setImageResource(R.drawable.zanbeijin);
					ToStarZan = 1;
					new CountDownTimer(60000, 1000) {
						@Override
						public void onFinish() {
							ToStarZan = 0;
							countDown.setVisibility(View.GONE);
							mIvZan.setImageResource(R.drawable.show_zan);
						}
						@Override
						public void onTick(long millisUntilFinished) {
							countDown.setVisibility(View.VISIBLE);
							countDown.setText(String.valueOf(millisUntilFinished/1000));
						}
							
						
					}.start();
					vZanCount.setText(zanCountBean.zanCount);
				}
			}
		});
	}

	/***
	 * 获取房间信息
	 */
	private void getRoomInfo(int uid, String roomid) {
		RequestParams params = new RequestParams();
		params.put("user_id", uid + "");
		params.put("room_id", roomid + "");
		XWHttpClient.newIntance().getRespondInfo(this, 1, "GetRoomInfo", false, params, RoomInfo.class, new RequsetBackListener() {

			@Override
			public void onError(String error) {
				ShowUtils.hideLoadingDialog(mContext);
				ShowStarActivity.this.finish();
			}

			@Override
			public void onFill() {
				final XWAlertDialog ad = new XWAlertDialog(ShowStarActivity.this);
				ad.setTitle("提示");
				ad.setMessage("你来晚一步,秀场已满.");
				ad.setPositiveButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ad.dismiss();
						ShowStarActivity.this.finish();
					}
				});
				super.onFill();
			}

			@Override
			public void finish() {
				super.finish();
			}

			@Override
			public void onSuccess(BaseRequestBean data) {
				mRoomInfo = (RoomInfo) data;
				if (mRoomInfo.errorCode == 0) {
					mAttentionStatus = mRoomInfo.attentionStatus;
					mAttentionCount = mRoomInfo.fansCount;
					mRoomHostId = mRoomInfo.ownerId;
					setViewData(mRoomInfo);
					mySocket = MySocket.getInstance();
					// Connecting here, after mRoomInfo is set, means the later connect broadcast
					// can send the enter command with the room's creator flag.
					mySocket.connectSocket(mContext);
					init(mRoomInfo);
				}
			}
		});
	}

	/**
	 * Reports the host (type 1) when a host id is known, otherwise the room (type 2), with empty
	 * content.
	 */
	public void report() {
		RequestParams params = new RequestParams();
		params.put("user_id", XWApplication.mUserData.userId + "");
		if (!StringUtil.isEmpty(mRoomHostId)) {
			// 明星1
			params.put("type", "1");
			params.put("item_id", mRoomHostId + "");
		} else {
			// 房间2,roomid
			params.put("type", "2");
			params.put("item_id", roomId + "");
		}
		params.put("content", "");
		XWHttpClient.newIntance().getRespondInfo(this, 1, "Report", false, params, BaseRequestBean.class, new RequsetBackListener() {

			@Override
			public void onError(String error) {

			}

			@Override
			public void finish() {
				super.finish();
			}

			@Override
			public void onSuccess(BaseRequestBean data) {
				mResult = data;
				if (mResult.errorCode == 0) {
					ShowUtils.showToast(ShowStarActivity.this, "举报成功");
				} else {
					ShowUtils.showToast(ShowStarActivity.this, "举报失败");
				}
			}
		});
	}

	/**
	 * Sends the user id and owner id as a positional list; on success it posts a type 5 card about
	 * this room to the square room, and a lack of coins opens PayActivity.
	 */
	private void pullPopularity() {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(mUserData.userId);
		params.add(Integer.valueOf(mRoomInfo.ownerId));
		XWHttpClient.newIntance().postResponseInfo(mContext, 1, "PullPopularity", true, params, BaseRequestBean.class, new RequsetBackListener() {

			@Override
			public void onSuccess(BaseRequestBean data) {
				if (data.errorCode == 0) {
					showToast("发送成功");
					GotyeMessage message = GotyeMessage.createTextMessage(new GotyeRoom(XWApplication.mAppInfor.squareId), mRoomInfo.name + "开始秀啦\n大家快来捧场");
					Gson gson = new Gson();
					// without the sender's card (GetSquareInfo has not answered) the room's card goes without it
					SquarInfoBean card = mBean != null ? mBean : new SquarInfoBean();
					// When mBean has loaded, this changes that same object, so its type, roomId,
					// anchorUrl and mRoomHostId stay set for later readers of getInfo.
					card.type = 5;
					card.roomId = roomId;
					card.anchorUrl = mRoomInfo.playHeadUrl;
					card.mRoomHostId = mRoomHostId;
					message.putExtraData(gson.toJson(card).getBytes());
					XWApplication.mGotyeApi.sendMessage(message);
				} else if (data.errorCode == XWHttpClient.NOT_ENOUGH_COIN) {
					Intent redBagIntent = new Intent(ShowStarActivity.this, PayActivity.class);
					startActivity(redBagIntent);
				}
			}

			@Override
			public void onError(String error) {
				showToast(error);
			}

		});
	}

	/**
	 * Sends positional values: user id, owner id, gift id, then 2, 0, 1 and a fixed note. Success
	 * posts the gift text message and plays the sender's own animation, while a lack of coins
	 * shows the balance and opens PayActivity.
	 */
	private void sendGift(GiftBean giftBean) throws Exception {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(mUserData.userId);
		params.add(Integer.valueOf(mRoomInfo.ownerId));
		params.add(Integer.parseInt(giftBean.getId()));
		params.add(2);
		params.add(0);
		params.add(1);
		params.add("爱你，送你礼物。。。");
		XWHttpClient.newIntance().postResponseInfo(mContext, 1, "SendGift", true, params, SendGift.class, new RequsetBackListener() {

			@Override
			public void onSuccess(BaseRequestBean data) {
				SendGift sendGift = (SendGift) data;
				if (sendGift.errorCode == 0) {
					sendGiftMsg(sendGift.giftName, sendGift.imgPath);
					alpha(sendGift.imgPath);
				} else if (sendGift.errorCode == XWHttpClient.NOT_ENOUGH_COIN) {
					showToast("余额不足,仅剩余" + sendGift.coin + "星币");
					Intent redBagIntent = new Intent(ShowStarActivity.this, PayActivity.class);
					startActivity(redBagIntent);
				}
			}

			@Override
			public void onError(String error) {
				showToast(error);
			}

		});
	}

	/**
	 * Fills the share template: "#nickName#" becomes the room's name and "#userId#" the host id,
	 * which GetRoomInfo has just set to ownerId. The same text, title, link and image go to QQ,
	 * QZone, WeChat and WeChat moments.
	 */
	private void init(RoomInfo roomInfo) {
		// 配置SSO
		roomInfo.shareContent = roomInfo.shareContent.replace("#nickName#", roomInfo.name).replace("#userId#", String.valueOf(mRoomHostId));
		mController.setShareContent(roomInfo.shareContent);
		mController.setShareMedia(new UMImage(this, roomInfo.playHeadUrl));
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(roomInfo.shareContent);
		qqShareContent.setTitle(roomInfo.shareTitle);
		qqShareContent.setShareImage(new UMImage(this, roomInfo.headUrl));
		qqShareContent.setTargetUrl(roomInfo.shareUrl);
		mController.setShareMedia(qqShareContent);

		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();

		// 设置QZone的分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		// 设置分享文字
		qzone.setShareContent(roomInfo.shareContent);
		// 设置点击消息的跳转URL
		qzone.setTargetUrl(roomInfo.shareUrl);
		// 设置分享内容的标题
		qzone.setTitle(roomInfo.shareTitle);
		// 设置分享图片
		qzone.setShareImage(new UMImage(this, roomInfo.headUrl));
		mController.setShareMedia(qzone);

		// 参数1为当前Activity， 参数2为开发者在微信开放平台申请的APP ID，参数3为开发者在微信开放平台申请的APP kEY.
		UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
		wxHandler.addToSocialSDK();
		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// 设置分享文字
		weixinContent.setShareContent(roomInfo.shareContent);
		// 设置title
		weixinContent.setTitle(roomInfo.shareTitle);
		// 设置分享内容跳转URL
		weixinContent.setTargetUrl(roomInfo.shareUrl);
		// 设置分享图片
		weixinContent.setShareImage(new UMImage(getApplicationContext(), roomInfo.headUrl));
		mController.setShareMedia(weixinContent);

		// 参数1为当前Activity，参数2为开发者在微信开放平台申请的APP ID，参数3为开发者在微信开放平台申请的APP kEY.
		UMWXHandler wxCircleHandler = new UMWXHandler(this, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
		// 设置微信朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(roomInfo.shareContent);
		// 设置朋友圈title
		circleMedia.setTitle(roomInfo.shareTitle);
		circleMedia.setShareImage(new UMImage(getApplicationContext(), roomInfo.headUrl));
		circleMedia.setTargetUrl(roomInfo.shareUrl);
		mController.setShareMedia(circleMedia);

		// The second WeChat handler is marked for moments before it is added, which keeps it apart
		// from the friend handler.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	@Override
	public void onBackPressed() {
		// The first back press closes any open chat input, and only a later one leaves the room.
		if (normalChatFm.inputIsShow()) {
			normalChatFm.hideAllInput();
		} else {
			finish();
		}
	}

	/**
	 * Moves the tab cursor for both swipes and setCurrentItem calls from the tab clicks, since
	 * both end in onPageSelected.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				setFristTabStyle(false);
				break;
			case 1:
				setSecondTabStyle();
				break;
			case 2:
				setThirdTabStyle();
				break;
			case 3:
				setFourTabStyle();
				break;
			default:
				break;
			}
		}
	}
}
