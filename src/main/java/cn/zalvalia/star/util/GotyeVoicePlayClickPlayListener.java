/*
 * Plays a chat voice message when its bubble is clicked and animates the bubble icon while it
 * plays. If the media file is missing, it asks the SDK to download it and shows a toast; otherwise
 * playMessage starts playback and a per-instance GotyeDelegate stays added until onPlayStop. The
 * static isPlaying and currentPlayListener are shared by every instance, so only one message plays
 * at a time and any click during playback stops it.
 */
package cn.zalvalia.star.util;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.ShowStarActivity;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeRoom;

import java.io.File;

public class GotyeVoicePlayClickPlayListener implements View.OnClickListener {

	GotyeMessage message;
	ImageView voiceIconView;
	Activity activity;
	/**
	 * Shared by all instances; set only when playMessage returns 0 and cleared in stopPlayVoice.
	 */
	public static boolean isPlaying = false;
	public static GotyeVoicePlayClickPlayListener currentPlayListener = null;
	ImageView iv_read_status;

	private AnimationDrawable voiceAnimation = null;
	private BaseAdapter adapter;

	public GotyeVoicePlayClickPlayListener(GotyeMessage message, ImageView v, BaseAdapter adapter, Activity activity) {
		this.message = message;
		this.adapter = adapter;
		voiceIconView = v;
		this.activity = activity;
	}

	/**
	 * byclick is true only for a stop the user asked for; when the SDK reports the stop itself,
	 * stopPlay is not called again. Nothing happens if this instance never started an animation.
	 */
	public void stopPlayVoice(boolean byclick) {
		if (voiceAnimation != null) {
			voiceAnimation.stop();
			// 播放结束时图片恢复原状
			if (getDirect(message) == 1 || activity instanceof ShowStarActivity) {
				// In ShowStarActivity the incoming icons are always used, whatever the direction.
				voiceIconView.setImageResource(R.drawable.chatfrom_voice_playing);
			} else {
				voiceIconView.setImageResource(R.drawable.chatto_voice_playing);
			}
			isPlaying = false;
			if (byclick) {
				GotyeAPI.getInstance().stopPlay();
			}
		}
	}

	// 0 表示自己发出的私聊消息，1 表示收到的消息或房间消息
	private int getDirect(GotyeMessage message) {
		return (message.getReceiver() instanceof GotyeRoom || !message.getSender().getName().equals(GotyeAPI.getInstance().getLoginUser().getName())) ? 1 : 0;

	}

	public void playVoice(String filePath) {
		// Checks the file again, so a direct call with a missing path does nothing.
		if (!(new File(filePath).exists())) {
			return;
		}
		// 0 is success; any other code leaves all state unchanged.
		if (GotyeAPI.getInstance().playMessage(message) == 0) {
			isPlaying = true;
			currentPlayListener = this;
			GotyeAPI.getInstance().addListener(mDelegate);
			showAnimation();
		}
	}

	private GotyeDelegate mDelegate = new GotyeDelegate() {

		@Override
		public void onPlayStop(int code) {
			// false because playback has already ended in the SDK; the delegate removes itself, so
			// it fires once per play.
			stopPlayVoice(false);
			GotyeAPI.getInstance().removeListener(this);
		}

		@Override
		public void onPlayStart(int code, GotyeMessage msg) {

		}

		@Override
		public void onPlaying(int time, int progress) {

		};

	};

	private void showAnimation() {
		if (getDirect(message) == 1 || activity instanceof ShowStarActivity) {
			voiceIconView.setImageResource(R.anim.voice_from_icon);
		} else {
			voiceIconView.setImageResource(R.anim.voice_to_icon);
		}
		// The resource set above is an animation list, so the cast holds and start runs its
		// frames.
		voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
		voiceAnimation.start();
	}

	@Override
	public void onClick(View v) {
		play();
	}

	public void play() {
		// While anything is playing, a click on any bubble stops the current message and does not
		// start this one; a second click plays it.
		if (isPlaying) {
			currentPlayListener.stopPlayVoice(true);
		} else {
			String path = message.getMedia().getPath();
			File file = new File(path);
			if (file.exists() && file.isFile())
				playVoice(path);
			else {
				Toast.makeText(activity, "正在下载语音，稍后点击", Toast.LENGTH_SHORT).show();
				GotyeAPI.getInstance().downloadMediaInMessage(message);
			}
		}

	}

}
