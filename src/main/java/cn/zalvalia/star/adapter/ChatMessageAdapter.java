/*
 * Backs a private chat list with an in-memory list of GotyeMessage, oldest first, and draws each
 * one as a left or right bubble. The bubble side depends on whether the sender's name equals the
 * signed-in user's id. New messages go to the bottom through addMsgToBottom. Older history goes to
 * the top through addMessagesToTop, and refreshData clears the list and then prepends. Each of
 * these calls notifyDataSetChanged so the list redraws. getItemViewType and getView both use
 * getDirect, so a recycled row always comes from a layout of the same side.
 */
package cn.zalvalia.star.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.app.Constants;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.util.AndroidUtils;
import cn.zalvalia.star.util.GotyeVoicePlayClickPlayListener;
import cn.zalvalia.star.util.ImageLoaderFactory;
import cn.zalvalia.star.util.TimeUtil;
import cn.zalvalia.star.util.TimeUtils;

import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * 私聊会话界面
 * 
 * 
 */
public class ChatMessageAdapter extends BaseAdapter{
	/**
	 * These direction codes also serve as view-type indices, so they must stay between 0 and
	 * getViewTypeCount() - 1.
	 */
	public static final int MESSAGE_DIRECT_SEND = 0;
	public static final int MESSAGE_DIRECT_RECEIVE = 1;
	/**
	 * Holds messages in display order, with index 0 as the top (oldest) row.
	 */
	private List<GotyeMessage>mLists;
	private LayoutInflater mInflater;
	private Context mContext;
	public ChatMessageAdapter(Activity context){
	
		mContext=context;
		mLists=new ArrayList<GotyeMessage>();
		mInflater=LayoutInflater.from(context);
	}
	
	public void addMsgToBottom(GotyeMessage item){
		mLists.add(item);
		notifyDataSetChanged();
	}
	
	/**
	 * Older history arrives, oldest first, and is prepended.
	 */
	public void addMessagesToTop(List<GotyeMessage> items){
		// Inserting at index 0 keeps the batch's own order ahead of what is already shown; for
		// example, current [C, D] plus batch [A, B] gives [A, B, C, D].
		mLists.addAll(0, items);
		notifyDataSetChanged();
	}

	public void refreshData(List<GotyeMessage> items){
		// Clearing first turns the prepend into a full replacement, with a single redraw from
		// addMessagesToTop.
		mLists.clear();
		addMessagesToTop(items);
	}
	
	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Two types give the ListView separate recycle pools for received and sent rows.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getDirect((GotyeMessage) getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GotyeMessage msg = (GotyeMessage) getItem(position);
		ViewHolder holder = null;
		// A convertView that is handed back already has this position's view type, so only a fresh
		// row needs to choose its layout.
		if (convertView == null) {
			if (getDirect(msg) == MESSAGE_DIRECT_RECEIVE) {
				convertView = mInflater.inflate(
						R.layout.item_chatting_msg_text_left, null);
			} else {
				convertView = mInflater.inflate(
						R.layout.item_chatting_msg_text_right, null);

			}
			holder = new ViewHolder();
			holder.tvSendTime = (TextView) convertView
					.findViewById(R.id.tv_sendtime);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_chatcontent);
			holder.ivUserhead = (ImageView) convertView
					.findViewById(R.id.iv_userhead);
			holder.ivContent = (ImageView) convertView
					.findViewById(R.id.iv_chatcontent);
			holder.llVoice = convertView.findViewById(R.id.ll_voice);
			holder.ivVoice = (ImageView) convertView.findViewById(R.id.iv_voice);
			holder.tvLength = (TextView) convertView.findViewById(R.id.tv_length);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getDate is in seconds and is multiplied by 1000L to get milliseconds as a long; for
		// example, 60 becomes 60000.
		holder.tvSendTime.setText(TimeUtils.formatDate(
				msg.getDate() * 1000L, "MM-dd HH:mm"));
		// 图片消息显示图片, 语音消息显示时长并可播放, 文字消息显示文字和表情
		boolean image = msg.getType() == GotyeMessageType.GotyeMessageTypeImage;
		boolean voice = msg.getType() == GotyeMessageType.GotyeMessageTypeAudio;
		// All three content views are set on every bind, because a recycled row still carries the
		// previous message's visibility.
		holder.tvContent.setVisibility(image || voice ? View.GONE : View.VISIBLE);
		holder.ivContent.setVisibility(image ? View.VISIBLE : View.GONE);
		holder.llVoice.setVisibility(voice ? View.VISIBLE : View.GONE);
		if (image) {
			ImageLoaderFactory.display("file://" + msg.getMedia().getPath(), holder.ivContent);
		} else if (voice) {
			holder.tvLength.setText(TimeUtil.getVoiceTime(msg.getMedia().getDuration()));
			// A new listener is made on each bind so it holds this message, and a recycled row
			// plays the current audio.
			holder.llVoice.setOnClickListener(new GotyeVoicePlayClickPlayListener(msg, holder.ivVoice, this,
					(Activity) mContext));
		} else {
			holder.tvContent.setText(AndroidUtils.getExpressionString(mContext,
					msg.getText(), Constants.EXPRESSION_ZHENGZE));
		}
		// Private messages carry no extra data: the head comes from the sender's chat profile.
		ImageLoaderFactory.display(XWApplication.mGotyeApi.getUserDetail(msg.getSender(), false)
				.getInfo(), holder.ivUserhead);
		return convertView;
	}
	
	class ViewHolder {
		public TextView tvSendTime;
		public TextView tvContent;
		public ImageView ivUserhead;
		public ImageView ivContent;
		public View llVoice;
		public ImageView ivVoice;
		public TextView tvLength;
		public boolean isComMsg = true;
	}
	
	/** 判断消息的来处，是我们自己发送的 还是对方发送的 */
	private int getDirect(GotyeMessage message) {
		// Compares the sender's name with the user id written as a decimal string; for example,
		// with userId 42 a sender named "42" is SEND (right layout) and any other name is RECEIVE
		// (left layout).
		return message.getSender().getName()
				.equals(String.valueOf(XWApplication.mUserData.userId)) ? MESSAGE_DIRECT_SEND
				: MESSAGE_DIRECT_RECEIVE;
	}
}
