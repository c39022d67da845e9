/*
 * Feeds search results into a list widget, one SearchBean per row, using the item_attention_room
 * layout. Data arrives through setBaseUrl plus setDataSource(List), through the combined
 * setDataSource(ArrayList, String), or in pages through addDataSource, and each change calls
 * notifyDataSetChanged. getView reuses rows through a Holder kept in the view tag. It fills the
 * text and images and wires the avatar to open StarInfoActivity for the row's user.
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
import cn.zalvalia.star.bean.SearchBean;
import cn.zalvalia.star.util.ImageLoaderFactory;
import cn.zalvalia.star.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter{

	private Context mContext;
	private List<SearchBean> list;
	/**
	 * Base path put in front of the relative head and level image paths. setBaseUrl or the
	 * two-argument setDataSource must set it before rows are drawn.
	 */
	private String imgDoMain;
	private LayoutInflater layoutInflater;

	public SearchAdapter(Context context) {
		mContext = context;
		this.list = new ArrayList<SearchBean>(); 
		layoutInflater = LayoutInflater.from(context);
	}
	
	public void setBaseUrl(String baseUrl){
		imgDoMain = baseUrl;
	}
	
	public void setDataSource(List<SearchBean> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Appends into the list currently held. After setDataSource that is the caller's own list
	 * object, so the caller sees the added items too.
	 */
	public void addDataSource(List<SearchBean> list){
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
		
		// Inflation and lookups happen only when no recycled row is offered; otherwise the cached
		// Holder is read back from the tag.
		if(convertView == null){
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.item_attention_room, null);
			holder.iv = (RoundImageView) convertView.findViewById(R.id.iv);
			holder.online = (TextView) convertView.findViewById(R.id.online);
			holder.age = (TextView) convertView.findViewById(R.id.age);
			holder.area = (TextView) convertView.findViewById(R.id.area);
			holder.attentionCount = (TextView) convertView.findViewById(R.id.attentionCount);
			holder.fansCount = (TextView) convertView.findViewById(R.id.fansCount);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.nickName = (TextView) convertView.findViewById(R.id.nickName);
			holder.constellation = (TextView) convertView.findViewById(R.id.constellation);
			holder.intro = (TextView) convertView.findViewById(R.id.intro);
			holder.zanCountLayout = (LinearLayout) convertView.findViewById(R.id.zan_count_layout);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		SearchBean bean = (SearchBean) getItem(position);
		
		ImageLoaderFactory.display(imgDoMain+bean.headUrl, holder.iv);
		
		// Only an isOnline of exactly 1 shows the online badge, and GONE removes the badge's
		// space.
		if(bean.isOnline == 1){
			holder.online.setVisibility(TextView.VISIBLE);
		}else{
			holder.online.setVisibility(TextView.GONE);
		}
		
		// TextUtils.isEmpty treats both a null and an empty area as absent, which hides the label.
		if(TextUtils.isEmpty(bean.area)){
			holder.area.setVisibility(TextView.GONE);
		}else{
			holder.area.setVisibility(TextView.VISIBLE);
			holder.area.setText(bean.area);
		}
		
		// Gender 0 gets the boy ring color; every other value gets the girl color.
		if(bean.gender == 0){
			holder.iv.setOutSideColor(mContext.getResources().getColor(R.color.color_boy_icon_outside));
		}else{
			holder.iv.setOutSideColor(mContext.getResources().getColor(R.color.color_gril_icon_outside));
		}
		
		// Numbers are turned into text by concatenation, because setText with an int would be read
		// as a resource id.
		holder.age.setText(bean.age+"");
		holder.attentionCount.setText(bean.attentionCount+"");
		holder.constellation.setText(bean.constellation+"");
		holder.fansCount.setText(bean.fansCount+"");
		
		ImageLoaderFactory.display(imgDoMain+bean.icon, holder.icon);
		
		holder.intro.setText(bean.intro);
		holder.nickName.setText(bean.nickName);
		
		// The user id is kept on the avatar's tag, and the listener reads it from the clicked
		// view. parseInt turns it back into the int sent as "arch_id".
		holder.iv.setTag(bean.userId);
		
		holder.iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("arch_id", Integer.parseInt(v.getTag().toString()));
				intent.setClass(mContext, StarInfoActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}

	/**
	 * Replaces the list and the base path together, with a single redraw.
	 */
	public void setDataSource(ArrayList<SearchBean> list, String headPath) {
		this.list = list;
		this.imgDoMain = headPath;
		notifyDataSetChanged();
	}
	
	class Holder{
		public TextView age;
		public TextView area;
		public TextView attentionCount;
		public TextView fansCount;
		public TextView nickName;
		public TextView online;
		public TextView constellation;
		public TextView intro;
		public ImageView icon;
		public RoundImageView iv;
		public LinearLayout zanCountLayout;
	}

}
