/*
 * Keeps a background service that reacts to Gotye IM pushes registered through ChatManager. For a
 * private message it plays the default notification sound, posts a notification when another app
 * is on top, and asks for the sender's details. When those details arrive and the device is locked
 * or the screen is off, it wakes the screen and opens LockedMsgActivity for the stored message.
 * onStartCommand also handles the login and init actions and registers the push listener again.
 * onDestroy starts the service anew.
 */
package cn.zalvalia.star.actvity;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.zalvalia.star.R;
import cn.zalvalia.star.app.Constants;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.iml.IPushBackGroundCallBack;
import cn.zalvalia.star.util.AndroidUtils;
import cn.zalvalia.star.util.AppUtil;
import cn.zalvalia.star.util.ChatManager;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeUser;

public class BackGroundService extends Service {
	public static final String ACTION_INIT = "gotyeim.init";
	public static final String ACTION_LOGIN = "gotyeim.login";
	/**
	 * Assigned only in isLocked; showLockMsg uses it only after isLocked has returned true, so it
	 * is set by then.
	 */
	private PowerManager pm;
	/**
	 * Last pushed message, written only by the listener registered in onStartCommand and cleared
	 * by showLockMsg.
	 */
	private GotyeMessage msg;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start the service, not bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ChatManager.newIntance(this).setPushBgListener(new IPushBackGroundCallBack() {
			@Override
			public void onPushReceive(GotyeMessage message) {
				// 私聊消息，播放通知铃声并且弹出notification。
				if (message.getReceiver() instanceof GotyeUser) {
					Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
					// 播放系统提示音
					r.play();
					// 弹出Notification
					pushNotify(message.getText());
					// 还需要得到发消息的人的信息
					XWApplication.mGotyeApi.getUserDetail(message.getSender(), true);

				}
				super.onPushReceive(message);
			}

			@Override
			public void onGetUserDetail(int code, GotyeUser user) {
				if (isLocked()) {
					showLockMsg(user);
				}
				super.onGetUserDetail(code, user);
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// After a sticky restart the system delivers a null intent; then only the listener below
		// is registered again.
		if (intent != null) {
			if(ACTION_LOGIN.equals(intent.getAction())){
				String name = intent.getStringExtra("name");
				GotyeAPI.getInstance().login(name, null);
			}else if(ACTION_INIT.equals(intent.getAction())){
				GotyeAPI.getInstance().init(getBaseContext(), "YOUR_GOTYE_APP_KEY");
			}
		}
		// Registered on every start command. Unlike the onCreate listener, this one stores the
		// message in msg, which showLockMsg needs to open the lock-screen page.
		ChatManager.newIntance(this).setPushBgListener(new IPushBackGroundCallBack() {
			@Override
			public void onPushReceive(GotyeMessage message) {
				msg = message;
				// 私聊消息，播放通知铃声并且弹出notification。
				if (message.getReceiver() instanceof GotyeUser) {
					Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
					// 播放系统提示音
					r.play();
					// 弹出Notification
					pushNotify(message.getText());
					// 还需要得到发消息的人的信息
					XWApplication.mGotyeApi.getUserDetail(message.getSender(), true);

				}
				super.onPushReceive(message);
			}

			@Override
			public void onGetUserDetail(int code, GotyeUser user) {
				if (isLocked()) {
					showLockMsg(user);
				}
				super.onGetUserDetail(code, user);
			}
		});
		// START_STICKY asks the system to recreate the service after killing it, which comes back
		// with a null intent.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d("gotye_service", "onDestroy");

		// 销毁时重新启动Service
		Intent localIntent = new Intent();
		localIntent.setClass(this, BackGroundService.class);
		// Starting itself from onDestroy brings the service back whenever it is stopped.
		this.startService(localIntent);
		super.onDestroy();
	}

	//判断系统是否锁屏
	@SuppressLint("NewApi")
	private boolean isLocked() {
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// True when the keyguard restricts input or the screen is off; for example, screen on with
		// the keyguard showing still counts as locked.
		return mKeyguardManager.inKeyguardRestrictedInputMode() || !pm.isScreenOn();
	}

	//收到锁屏消息时唤醒屏幕并且拉起LockedMsgActivity
	private void showLockMsg(GotyeUser user) {
		// msg is cleared after launch, so one message opens at most one lock-screen page even if
		// user details arrive more than once; details of anyone but its sender are not for it.
		if (msg != null && user.equals(msg.getSender())) {
			@SuppressWarnings("deprecation")
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
			// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and the immediate release lets
			// it time out normally afterwards.
			wl.acquire();
			wl.release();
			Intent intent = new Intent(this, LockedMsgActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("msg", msg.getText());
			intent.putExtra("time", msg.getDate());
			// LockedMsgActivity receives the message text, its date and the sender's name under
			// "userid".
			intent.putExtra("userid", user.getName());
			startActivity(intent);
			msg = null;
		}
	}

	private void pushNotify(String msg) {
		// The result is dereferenced by equals below, so it must not be null.
		String currentPackageName = AppUtil.getTopAppPackage(getBaseContext());
		// 仅在后台时弹出通知，前台的话有消息气泡提示，不在弹出通知
		if (!currentPackageName.equals(getPackageName())) {
			// Retrieve the notification manager service
			NotificationManager noteManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 0 means only one notification exists at a time: each new message
			// replaces the previous one.
			noteManager.cancel(0);
			// The content text is the message run through AndroidUtils.getExpressionString with
			// Constants.EXPRESSION_ZHENGZE, under the app name as title.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setContentText(AndroidUtils.getExpressionString(this, msg, Constants.EXPRESSION_ZHENGZE)).setSmallIcon(R.drawable.ic_launcher).setContentTitle(getResources().getString(R.string.app_name)).setWhen(System.currentTimeMillis());
			Notification note = builder.build();
			noteManager.notify(0, note);

		}
	}

	

}
