/*
 * Lists chat sessions from the Gotye chat API, one row per GotyeChatTarget; a room target is shown
 * as the hall and a user target as a private conversation. For each row, getView asks the shared
 * XWApplication.mGotyeApi for the last message and the unread count. It then decodes the message's
 * extra data as JSON into a SquarInfoBean to get the sender's nickname, and formats the message
 * preview and time. Deleting a row takes two steps inside the row: the del icon reveals a delete
 * text, and tapping that text removes the session through the API and from the list, then calls
 * the fragment's IClickListener.onCancel.
 */
package cn.zalvalia.star.adapter;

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
import cn.zalvalia.star.bean.SquarInfoBean;
import cn.zalvalia.star.fragment.TabMessageFragment;
import cn.zalvalia.star.util.AndroidUtils;
import cn.zalvalia.star.util.ImageLoaderFactory;
import cn.zalvalia.star.util.TimeUtils;
import cn.zalvalia.star.widget.RoundImageView;

import com.google.gson.Gson;
import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageType;
import com.gotye.api.GotyeRoom;
import com.gotye.api.GotyeUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<GotyeChatTarget> mList;
	private TabMessageFragment.IClickListener mListener;
    private DisplayImageOptions options;
	public ChatListAdapter(Context context,TabMessageFragment.IClickListener listener) {
		mContext=context;
		mList=new ArrayList<GotyeChatTarget>();
		mListener=listener;
		mInflater=LayoutInflater.from(context);
        // The default head drawable is passed for both arguments when building the image options
        // used for user avatars; room rows use their own drawable instead.
        options= ImageLoaderFactory.getImageOptions(R.drawable.default_head,
                R.drawable.default_head);
	}
	public void addItem(GotyeChatTarget bean){
		mList.add(bean);
		notifyDataSetChanged();
	}
	public void setDataSource(List<GotyeChatTarget> list){
		this.mList=list;
		notifyDataSetChanged();
	}
	public List<GotyeChatTarget> getAllItems(){
		return mList;
	}
	/**
	 * Copies all targets and drops the first, so the list must not be empty and its first entry is
	 * the one left out; the adapter's own list is not changed.
	 */
	public List<GotyeChatTarget> getAllUsers(){
		List<GotyeChatTarget> list=new ArrayList<GotyeChatTarget>();
		list.addAll(mList);
		list.remove(0);
		return list;
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public GotyeChatTarget getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.item_chat, null);
			holder.title_img=(RoundImageView)convertView.findViewById(R.id.title_img);
			holder.name=(TextView)convertView.findViewById(R.id.name);
			holder.msg=(TextView)convertView.findViewById(R.id.msg);
			holder.time=(TextView)convertView.findViewById(R.id.time);
			holder.from=(TextView)convertView.findViewById(R.id.from);
			holder.noRead=(TextView)convertView.findViewById(R.id.noRead);
			holder.del=(ImageView)convertView.findViewById(R.id.del);
			holder.delTxt=(TextView)convertView.findViewById(R.id.delTxt);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		GotyeChatTarget target=getItem(position);
		// The last message and unread count are fetched from the API on every bind, so a row shows
		// the session's state at the moment it is drawn.
		GotyeMessage message=XWApplication.mGotyeApi.getLastMessage(target);
		int unReadCound=XWApplication.mGotyeApi.getUnreadMessageCount(target);
		String extraData=null;
		// Extra data stays null when there is no message or the message has no extra bytes;
		// otherwise the bytes are decoded with the platform's default charset.
		if(message!=null){
			if(message.getExtraData()==null){
				extraData=null;
			}else{
				extraData=new String(message.getExtraData());
			}
		}
		SquarInfoBean bean=null;
		if(extraData!=null){
			Gson gson=new Gson();
			// The extra data is parsed as a JSON SquarInfoBean only to get the sender nickname
			// shown in room rows.
			bean=gson.fromJson(extraData, SquarInfoBean.class);
		}
		// Room rows show a fixed title, a drawable icon, the last sender's nickname and an unread
		// marker without a number; user rows show the user's nickname and an unread badge with the
		// count.
		if(target instanceof GotyeRoom){
			ImageLoaderFactory.display("drawable://"+R.drawable.room, holder.title_img);
			holder.name.setText("大厅");
			holder.from.setVisibility(View.VISIBLE);
			if(bean!=null){
				holder.from.setText(bean.nickName);
			}else{
				holder.from.setText("");
			}
			if(unReadCound>0){
				holder.noRead.setText("");
				holder.noRead.setBackgroundResource(R.drawable.unread);
				holder.noRead.setVisibility(View.VISIBLE);
			}else{
				holder.noRead.setVisibility(View.GONE);
			}
		}else if(target instanceof GotyeUser){
			GotyeUser user=XWApplication.mGotyeApi.getUserDetail(target,true);
			// The avatar URL is taken from the user's info field.
			ImageLoaderFactory.display(user.getInfo(),holder.title_img,options);
			holder.name.setText(user.getNickname()==null?"":user.getNickname());
			holder.from.setVisibility(View.GONE);
			if(unReadCound>0){
				holder.noRead.setText(String.valueOf(unReadCound));
				holder.noRead.setVisibility(View.VISIBLE);
				holder.noRead.setBackgroundResource(R.drawable.shape_circle_bg);
			}else{
				holder.noRead.setVisibility(View.GONE);
			}
		}
		
		if(message!=null){
			if(message.getType()== GotyeMessageType.GotyeMessageTypeImage){
				holder.msg.setText("[图片]");
			}else if(message.getType()== GotyeMessageType.GotyeMessageTypeAudio){
				holder.msg.setText("[语音]");
			}else{
				holder.msg.setText(AndroidUtils.getExpressionString(mContext, message.getText()==null?"":message.getText(), Constants.EXPRESSION_ZHENGZE));	
			}
			// getDate is in seconds; multiplying by the long 1000L gives milliseconds in long
			// arithmetic, so a value such as 1,700,000,000 does not overflow an int.
			holder.time.setText(TimeUtils.formatDate(message.getDate()*1000L,"MM-dd HH:mm"));
		}else{
			holder.msg.setText("");
			holder.time.setText("");
		}
		// The row position is stored on the delete text on every bind, so after the view is
		// recycled the click handler removes the entry the row now shows.
		holder.delTxt.setTag(position);
		// Both delete controls start hidden on every bind, so a delete prompt opened in one row
		// does not carry over when its view is reused.
		holder.del.setVisibility(View.GONE);
		holder.delTxt.setVisibility(View.GONE);
		holder.del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				holder.delTxt.setVisibility(View.VISIBLE);
				holder.del.setVisibility(View.GONE);
			}
		});
		
		holder.delTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int p=(Integer)v.getTag();
				GotyeChatTarget target=getItem(p);
				// The session is deleted through the API first, and then the list entry at the
				// tagged position is removed; this relies on list positions matching the positions
				// getView was given.
				XWApplication.mGotyeApi.deleteSession(target, true);
				mList.remove(p);
				notifyDataSetChanged();
				// The fragment's listener is told only after the list has been updated and the
				// view refreshed.
				mListener.onCancel(v);
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		public RoundImageView title_img;
		public TextView name;
		public TextView msg;
		public TextView time;
		public TextView from;
		public TextView noRead;
		public ImageView del;
		public TextView delTxt;
	}

}
