/*
 * Backs a list of followed rooms. Each row shows the host's head image with a gender-coloured
 * ring, an online mark, area, age, follow and fan counts, level icon, constellation, room name and
 * nickname. The image domain comes separately through setBaseUrl and must be set before rows are
 * drawn, otherwise every URL begins with the text null. setDataSource replaces the list and
 * addDataSource appends to the current one, and both refresh the view. Tapping a head image opens
 * StarInfoActivity with the host's user id parsed from the head view's tag.
 */
package cn.zalvalia.star.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.StarInfoActivity;
import cn.zalvalia.star.bean.AttentionRoomList;
import cn.zalvalia.star.util.ImageLoaderFactory;
import cn.zalvalia.star.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class AttentionRoomAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater layoutInflater;
	private List<AttentionRoomList.AttentionRoom> list;
	private String imgDoMain;
	
	public AttentionRoomAdapter(Context context){
		mContext=context;
		// An empty list lets getCount return zero until setDataSource or addDataSource runs.
		list=new ArrayList<AttentionRoomList.AttentionRoom>();
		layoutInflater=LayoutInflater.from(context);
	}
	
	public void setBaseUrl(String baseUrl) {
		imgDoMain=baseUrl;
	}

	public void setDataSource(List<AttentionRoomList.AttentionRoom> list){
		this.list=list;
		notifyDataSetChanged();
	}
	
	/**
	 * Appends into whichever list is current, which after setDataSource is the caller's own list
	 * object.
	 */
	public void addDataSource(List<AttentionRoomList.AttentionRoom> list){
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null){
			holder=new Holder();
			convertView=layoutInflater.inflate(R.layout.item_attention_room, null);
			holder.iv=(RoundImageView)convertView.findViewById(R.id.iv);
			holder.online=(TextView)convertView.findViewById(R.id.online);
			holder.age=(TextView)convertView.findViewById(R.id.age);
			holder.area=(TextView)convertView.findViewById(R.id.area);
			holder.attentionCount=(TextView)convertView.findViewById(R.id.attentionCount);
			holder.fansCount=(TextView)convertView.findViewById(R.id.fansCount);
			holder.icon=(ImageView)convertView.findViewById(R.id.icon);
			holder.nickName=(TextView)convertView.findViewById(R.id.nickName);
			holder.constellation=(TextView)convertView.findViewById(R.id.constellation);
			holder.intro=(TextView)convertView.findViewById(R.id.intro);
			holder.zanCountLayout=(LinearLayout)convertView.findViewById(R.id.zan_count_layout);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		
		AttentionRoomList.AttentionRoom bean=(AttentionRoomList.AttentionRoom)getItem(position);
		ImageLoaderFactory.display(imgDoMain+bean.headUrl,holder.iv);
		
		// Only an isOnline value of 1 shows the mark; any other value hides it with GONE, so the
		// row closes up.
		if(bean.isOnline==1){
			holder.online.setVisibility(View.VISIBLE);
		}else{
			holder.online.setVisibility(View.GONE);
		}
		
		
		// A null or empty area hides the area view entirely instead of showing blank text.
		if(TextUtils.isEmpty(bean.area)){
			holder.area.setVisibility(View.GONE);
		}else{
			holder.area.setVisibility(View.VISIBLE);
			holder.area.setText(bean.area);
		}
		
		// Gender 0 picks the boy ring colour; any other value picks the girl colour.
		if(bean.gender==0){
			holder.iv.setOutSideColor(mContext.getResources().getColor(R.color.color_boy_icon_outside));
		}else{
			holder.iv.setOutSideColor(mContext.getResources().getColor(R.color.color_gril_icon_outside));
		}
		
		holder.age.setText(bean.age);
		holder.attentionCount.setText(bean.attentionCount);
		holder.constellation.setText(bean.constellation);
		holder.fansCount.setText(bean.fansCount);
		ImageLoaderFactory.display(imgDoMain+bean.icon, holder.icon);
		
		// The view looked up as intro is filled with the room's name.
		holder.intro.setText(bean.roomName);
		holder.nickName.setText(bean.nickName);
		
		// The id is stored as a String tag, and the click listener casts it back to String and
		// parses it, so a non-numeric id throws NumberFormatException on tap.
		holder.iv.setTag(bean.userId);
		holder.iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// arch_id is the extra key under which StarInfoActivity receives the id, the same
				// key AttentionAdapter uses.
				intent.putExtra("arch_id", Integer.parseInt((String)v.getTag()));
				intent.setClass(mContext, StarInfoActivity.class);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	
	class Holder{
		public RoundImageView iv;
		public TextView online;
		public TextView age;
		public TextView area;
		public TextView attentionCount;
		public TextView fansCount;
		public ImageView icon;
		public TextView nickName;
		public TextView constellation;
		public TextView intro;
		public LinearLayout zanCountLayout;
	}

}
