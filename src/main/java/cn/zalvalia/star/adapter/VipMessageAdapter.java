/*
 * List adapter for the image and voice messages of guests and the host in a show room. Each row
 * shows the sender's head and name, read from JSON extra data when present, and then either a
 * voice bar or a picture. Tapping a voice records it as played, marks its row as the playing one
 * and starts GotyeVoicePlayClickPlayListener, which is handed this adapter; taps are ignored while
 * recording. Callers push the play and record state in through the setters, and getUnReadIndex
 * uses the played set to pick the first voice not yet heard.
 */
package cn.zalvalia.star.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.ImagePagerActivity;
import cn.zalvalia.star.bean.RoomBean;
import cn.zalvalia.star.util.ImageLoaderFactory;
import cn.zalvalia.star.util.GotyeVoicePlayClickPlayListener;

import com.google.gson.Gson;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 秀场里嘉宾和主播的图片、语音消息. A voice plays on a tap, unless one is being recorded; the
 * first voice not yet played is the "unread" one that the list scrolls to.
 */
public class VipMessageAdapter extends BaseAdapter {

	private Activity mActivity;
	private LayoutInflater mInflater;
	private List<GotyeMessage> mList = new ArrayList<GotyeMessage>();
	/**
	 * Voices tapped so far in this adapter's life; it is never cleared, so it survives
	 * refreshData.
	 */
	private Set<GotyeMessage> mPlayed = new HashSet<GotyeMessage>();
	/**
	 * Position whose row is shown selected while isPlaying is true; -1 means none.
	 */
	private int mPlayIndex = -1;
	private boolean isPlaying;
	private boolean isRecording;

	public VipMessageAdapter(Activity activity) {
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
	}

	public void addMsgToBottom(GotyeMessage msg) {
		mList.add(msg);
		notifyDataSetChanged();
	}

	public void refreshData(List<GotyeMessage> list) {
		// Copies the list, so later changes to the caller's list do not reach the adapter.
		mList = new ArrayList<GotyeMessage>(list);
		notifyDataSetChanged();
	}

	/** the first voice not yet played, else the last message */
	public int getUnReadIndex() {
		for (int i = 0; i < mList.size(); i++) {
			GotyeMessage msg = mList.get(i);
			if (msg.getType() == GotyeMessageType.GotyeMessageTypeAudio && !mPlayed.contains(msg)) {
				return i;
			}
		}
		return mList.size() - 1;
	}

	public int getItemPosition(GotyeMessage msg) {
		return mList.indexOf(msg);
	}

	public void setPlayIndex(int index) {
		mPlayIndex = index;
	}

	public void setPlayStatus(boolean playing) {
		isPlaying = playing;
	}

	public void setRecorderStatus(boolean recording) {
		isRecording = recording;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public GotyeMessage getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_vip_message, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.vip_msg_head);
			holder.name = (TextView) convertView.findViewById(R.id.vip_msg_name);
			holder.picture = (ImageView) convertView.findViewById(R.id.vip_msg_picture);
			holder.voice = convertView.findViewById(R.id.vip_msg_voice);
			holder.voiceIcon = (ImageView) convertView.findViewById(R.id.vip_msg_voice_icon);
			holder.voiceLength = (TextView) convertView.findViewById(R.id.vip_msg_voice_length);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GotyeMessage msg = getItem(position);
		// The extra data is JSON bytes decoded into a RoomBean with the sender's head and
		// nickname; without it the head falls back to the default image and the name to the SDK
		// sender's name.
		RoomBean sender = msg.getExtraData() == null ? null
				: new Gson().fromJson(new String(msg.getExtraData()), RoomBean.class);
		ImageLoaderFactory.display(mActivity, sender == null ? null : sender.headUrl, holder.head,
				R.drawable.default_head);
		holder.name.setText(sender == null ? msg.getSender().getName() : sender.nickName);
		// Only the row at mPlayIndex is highlighted, and only while playback is flagged.
		convertView.setSelected(isPlaying && position == mPlayIndex);
		final String path = msg.getMedia().getPath();
		if (msg.getType() == GotyeMessageType.GotyeMessageTypeAudio) {
			holder.picture.setVisibility(View.GONE);
			holder.voice.setVisibility(View.VISIBLE);
			holder.voiceIcon.setImageResource(R.drawable.chatfrom_voice_playing);
			// The duration is divided by 1000 and rounded, so 2600 shows as 3".
			holder.voiceLength.setText(Math.round(msg.getMedia().getDuration() / 1000f) + "\"");
			// A new listener is built on every bind and captured by the click handler, so the
			// handler plays the message currently bound to the row.
			final GotyeVoicePlayClickPlayListener player = new GotyeVoicePlayClickPlayListener(msg,
					holder.voiceIcon, this, mActivity);
			holder.voice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Playback is refused while recording. The played mark, index and flag are set
					// before play() so the row state matches the voice being played.
					if (!isRecording) {
						mPlayed.add(msg);
						mPlayIndex = position;
						isPlaying = true;
						player.play();
					}
				}
			});
		} else {
			holder.voice.setVisibility(View.GONE);
			holder.picture.setVisibility(View.VISIBLE);
			final String url = path.startsWith("/") ? "file://" + path : path;
			ImageLoaderFactory.display(mActivity, url, holder.picture, R.drawable.empty_photo);
			holder.picture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, ImagePagerActivity.class);
					// Opens the viewer with just this one picture at index 0.
					intent.putExtra("image_urls", new String[] { url });
					intent.putExtra("image_index", 0);
					mActivity.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		ImageView head;
		TextView name;
		ImageView picture;
		View voice;
		ImageView voiceIcon;
		TextView voiceLength;
	}
}
