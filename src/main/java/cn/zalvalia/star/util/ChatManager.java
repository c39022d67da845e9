/*
 * Keeps one process-wide link to the Gotye IM client. Building the instance registers a
 * GotyeDelegate and logs the current user in, and the delegate then passes SDK events to up to
 * three callbacks set through the setters. A successful login enters the square room and starts
 * BackGroundService, leaving that room enters it again, and a logout with code 600 tears the
 * session down and returns to HomeActivity. Once its listener is removed the instance is spent,
 * and newIntance builds a new one. State shared with the rest of the app lives in XWApplication's
 * static fields.
 */
package cn.zalvalia.star.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cn.zalvalia.star.actvity.BackGroundService;
import cn.zalvalia.star.actvity.HomeActivity;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.iml.IPushBackGroundCallBack;
import cn.zalvalia.star.iml.IPushCallBack;

import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeRoom;
import com.gotye.api.GotyeUser;
import com.gotye.api.GotyeUserGender;

/**
 * 聊天功能公用类
 */
public class ChatManager {

	/**
	 * The cached instance; newIntance replaces it when it is null or its listener has been
	 * cleared.
	 */
	private static ChatManager chatManager;
	/**
	 * Static, so the delegate uses the context from the latest newIntance call, even when the
	 * instance was made earlier.
	 */
	private static Context mContext;

	/**
	 * The delegate registered with the SDK; null marks the instance as spent.
	 */
	private GotyeDelegate listener;
	/**
	 * Main chat callback that receives most events; only one is held at a time.
	 */
	private IChatCallBack mCallBack;
	private IPushCallBack mPushCallBack; // 推送
	/**
	 * Background receiver for private messages and user details.
	 */
	private IPushBackGroundCallBack mPushBgCallBack;
	/**
	 * Square room id, read once per construction; the delegate enters this room after each
	 * successful login.
	 */
	private static int roomId;

	/**
	 * Without app info the instance gets no listener, so the next call makes it anew.
	 */
	public static ChatManager newIntance(Context context) {
		// Updated on every call, even when the cached instance is reused.
		mContext = context;
		if (chatManager == null || chatManager.listener == null) {
			chatManager = new ChatManager();
		}
		return chatManager;
	}

	private ChatManager() {
		initChat();
	}

	private void initChat() {
		if (XWApplication.mAppInfor == null) {
			chatManager = null;
		} else {
			roomId = XWApplication.mAppInfor.squareId;
			listener = new GotyeDelegate() {
				@Override
				public void onLogout(int code) {
					Log.d("devlog", "status ===== onLogout");
					// Code 600 means this account logged in elsewhere: exit the SDK, clear saved
					// user data and go back to HomeActivity, as a logout from the settings does.
					if (code == 600) {
						Toast.makeText(mContext, "账号在别处登陆,您被迫下线!", Toast.LENGTH_SHORT).show();
						// Removed before exit so no further callbacks reach this delegate during
						// teardown; the spent instance is made anew at the next login.
						XWApplication.mGotyeApi.removeListener(this);
						listener = null;
						XWApplication.mGotyeApi.exit();
						ActivityStackManager.finishAllActivity();
						XWApplication.clearSharePreference();
						XWApplication.mUserData = null;
						XWApplication.mCurrentFragment = 0;
						mContext.startActivity(new Intent(mContext, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					} else {
						if (mCallBack != null)
							mCallBack.onLogout(code);
					}
				}

				@Override
				public void onLogin(int code, GotyeUser currentLoginUser) {
					Log.d("devlog", "status ===== onLogin");
					// Runs for every result code, so the loading dialog also closes on failure.
					ShowUtils.hideLoadingDialog(mContext);
					/**
					 * 登录完再登陆房间
					 */
					if (XWApplication.mUserData.isFirst == 1) {
						// When isFirst is 1, the local profile is pushed to the SDK: nickname,
						// head URL as the user info, gender 0 as Male and any other value as
						// Femal.
						currentLoginUser.setNickname(XWApplication.mUserData.nickName);
						currentLoginUser.setInfo(XWApplication.mUserData.headUrl);
						if (XWApplication.mUserData.gender == 0) {
							currentLoginUser.setGender(GotyeUserGender.Male);
						} else {
							currentLoginUser.setGender(GotyeUserGender.Femal);
						}
						currentLoginUser.setInfo(XWApplication.mUserData.headUrl);
						XWApplication.mGotyeApi.reqModifyUserInfo(currentLoginUser, null);
					}

					// Code 0 is success; only then is the square room entered, and the callback
					// runs after that request is issued.
					if (code == 0) {
						GotyeRoom room = new GotyeRoom(roomId);
						XWApplication.mGotyeApi.enterRoom(room);
					}

					if (mCallBack != null)
						mCallBack.onLogin(code, currentLoginUser);

					// After a successful login, starts the background service with the user id as
					// "name" so it can log in as well.
					if (code == 0) {
						Intent login = new Intent(mContext, BackGroundService.class);
						login.setAction("gotyeim.login");
						login.putExtra("name", String.valueOf(XWApplication.mUserData.userId));
						mContext.startService(login);
					}

				}

				@Override
				public void onReconnecting(int code, GotyeUser currentLoginUser) {
					Log.d("devlog", "status ===== onReconnecting");

					if (mCallBack != null)
						mCallBack.onReconnecting(code, currentLoginUser);
				}

				@Override
				public void onEnterRoom(int code, GotyeRoom room) {
					Log.d("devlog", "status ===== onEnterRoom");
					if (mCallBack != null)
						mCallBack.onEnterRoom(code, room);
					super.onEnterRoom(code, room);
				}

				@Override
				public void onLeaveRoom(int code, GotyeRoom room) {
					Log.d("devlog", "status ===== onLeaveRoom");
					// Leaving the square room, for any reason, enters it again at once, while
					// other rooms are left normally; the id is read live here, not from roomId.
					if (room.getRoomID() == XWApplication.mAppInfor.squareId) {
						XWApplication.mGotyeApi.enterRoom(room);
					}
				}

				@Override
				public void onGetUserDetail(int code, GotyeUser user) {
					if (mCallBack != null)
						mCallBack.onGetUserDetail(code, user);
					// User details go to both the main and the background callbacks.
					if (mPushBgCallBack != null) {
						mPushBgCallBack.onGetUserDetail(code, user);
					}
					super.onGetUserDetail(code, user);
				}

				@Override
				public void onModifyUserInfo(int code, GotyeUser user) {
					if (mCallBack != null)
						mCallBack.onModifyUserInfo(code, user);
				}

				@Override
				public void onSendMessage(int code, GotyeMessage message) {

					if (mCallBack != null)
						mCallBack.onSendMessage(code, message);
				}

				@Override
				public void onReceiveMessage(GotyeMessage message) {
					// A message addressed to a user is private and goes to both push callbacks;
					// every message, private or room, then also goes to the main callback.
					if (message.getReceiver() instanceof GotyeUser) {// 个人 推送
						if (mPushCallBack != null)
							mPushCallBack.onPushReceive(message);
						if (mPushBgCallBack != null)
							mPushBgCallBack.onPushReceive(message);
					}
					if (mCallBack != null)
						mCallBack.onReceiveMessage(message);
				}

				@Override
				public void onStopTalk(int code, GotyeMessage message, boolean isVoiceReal) {
					if (mCallBack != null)
						mCallBack.onStopTalk(code, message, isVoiceReal);
				}

				@Override
				public void onGetMessageList(int code, int totalCount) {
					if (mCallBack != null)
						mCallBack.onGetMessageList(code, totalCount);
					super.onGetMessageList(code, totalCount);
				}

				@Override
				public void onDownloadMediaInMessage(int code, GotyeMessage message) {
					if (mCallBack != null)
						mCallBack.onDownloadMediaInMessage(code, message);
					super.onDownloadMediaInMessage(code, message);
				}

				@Override
				public void onPlayStop(int code) {
					if (mCallBack != null)
						mCallBack.onPlayStop(code);
					super.onPlayStop(code);
				}

				@Override
				public void onPlayStart(int code, GotyeMessage message) {
					if (mCallBack != null)
						mCallBack.onPlayStart(code, message);
					super.onPlayStart(code, message);
				}
			};
			// Registered before login, so the login result arrives through onLogin above; each
			// construction logs in again with the current user id.
			XWApplication.mGotyeApi.addListener(listener);
			XWApplication.mGotyeApi.login(String.valueOf(XWApplication.mUserData.userId), null);
		}
	}

	/**
	 * @Title: login
	 * @Description: 登陆
	 */
	public void login() {
		// Logs in again with the current user id; the result comes through the delegate's onLogin,
		// which repeats room entry and the service start on success.
		XWApplication.mGotyeApi.login(String.valueOf(XWApplication.mUserData.userId), null);
	}

	/**
	 * Each of the three setters replaces the held callback rather than adding one; passing null
	 * stops delivery.
	 */
	public void setListener(IChatCallBack callBack) {
		this.mCallBack = callBack;
	}

	public void setPushListener(IPushCallBack pushCallBack) {
		mPushCallBack = pushCallBack;
	}

	public void setPushBgListener(IPushBackGroundCallBack pushBgCallBack) {
		mPushBgCallBack = pushBgCallBack;
	}

	/**
	 * @Title: removeListener
	 * @Description: 解除监听
	 */
	public void removeListener() {
		// Without its listener the instance is spent: the next newIntance makes a new one, which
		// logs in the user of that time.
		XWApplication.mGotyeApi.removeListener(listener);
		listener = null;
		mContext = null;
	}

}
