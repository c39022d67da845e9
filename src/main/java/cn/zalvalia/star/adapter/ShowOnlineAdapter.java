/*
 * Lists the users currently online in a room, one OnlineBean per row, using the item_show_online
 * layout. setDataSource supplies the image base path and the list together. getView reuses rows
 * through a ViewHolder stored as the view tag and hands the content to bindView. bindView colors
 * the name, role label, avatar ring and info bar by gender, labels the room host and VIP roles,
 * and wires the avatar to open StarInfoActivity.
 */
package cn.zalvalia.star.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.StarInfoActivity;
import cn.zalvalia.star.bean.RoomOnlineBean.OnlineBean;
import cn.zalvalia.star.widget.RoundImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ShowOnlineAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	/**
	 * Empty until setDataSource, which stores the caller's list object directly.
	 */
	private ArrayList<OnlineBean> mLists;

	private String mImagDomain;

	private Context context;

	public ShowOnlineAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		mLists = new ArrayList<OnlineBean>();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflation and lookups run only when no recycled row is offered; otherwise the holder
		// comes back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_show_online, null);
			holder.head = (RoundImageView) convertView
					.findViewById(R.id.item_rank_icon);
			holder.sort = (TextView) convertView
					.findViewById(R.id.item_rank_num);
			holder.nickName = (TextView) convertView
					.findViewById(R.id.item_rank_star_name);
			holder.age = (TextView) convertView
					.findViewById(R.id.item_rank_star_year);
			holder.constellation = (TextView) convertView
					.findViewById(R.id.item_rank_star_star);
			holder.userType = (TextView) convertView
					.findViewById(R.id.user_type);
			holder.userInfo = (LinearLayout) convertView
					.findViewById(R.id.user_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindView(holder, position);
		return convertView;
	}

	/**
	 * Gender 0 picks the boy color for all four views and any other value the girl color. The role
	 * label color is set here so it has a color even when no role text shows.
	 */
	public void bindView(ViewHolder holder, int position) {
		final OnlineBean bean = (OnlineBean) getItem(position);

		ImageLoader.getInstance().displayImage(mImagDomain + bean.headUrl,
				holder.head);

		if (bean.gender == 0) {
			holder.userType.setTextColor(context.getResources().getColor(
					R.color.color_boy_icon_outside));
			holder.nickName.setTextColor(context.getResources().getColor(
					R.color.color_boy_icon_outside));
			holder.head.setOutSideColor(context.getResources().getColor(
					R.color.color_boy_icon_outside));
			holder.userInfo.setBackgroundColor(context.getResources().getColor(
					R.color.color_boy_icon_outside));
		} else {
			holder.head.setOutSideColor(context.getResources().getColor(
					R.color.color_gril_icon_outside));
			holder.userInfo.setBackgroundColor(context.getResources().getColor(
					R.color.color_gril_icon_outside));
			holder.nickName.setTextColor(context.getResources().getColor(
					R.color.color_gril_icon_outside));
			holder.userType.setTextColor(context.getResources().getColor(
					R.color.color_gril_icon_outside));
		}

		// A unit suffix is appended to the age.
		holder.age.setText(String.valueOf(bean.age) + "岁");
		holder.nickName.setText(bean.nickname);
		holder.constellation.setText(bean.star);

		// Type "3" shows the room host label and "2" the VIP label, each replacing the gender
		// color set above. Any other type clears the label, so a recycled row drops its old text.
		if (bean.type.equals("3")) {
			holder.userType.setText(context.getResources().getString(
					R.string.room_host));
			holder.userType.setTextColor(context.getResources().getColor(
					R.color.color_share_vip));
		} else if (bean.type.equals("2")) {
			holder.userType.setText(context.getResources().getString(
					R.string.becomevip));
			holder.userType.setTextColor(context.getResources().getColor(
					R.color.color_share_vip));
		} else {
			holder.userType.setText("");
		}

		// Captures the row's bean, so each bind replaces the listener with one for the current
		// user, passed as "arch_id".
		holder.head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("arch_id", bean.userId);
				intent.setClass(context, StarInfoActivity.class);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Replaces the list and the base path, then redraws every row.
	 */
	public void setDataSource(String imgPath, ArrayList<OnlineBean> lists) {
		mLists = lists;
		mImagDomain = imgPath;
		notifyDataSetChanged();
	}

	class ViewHolder {
		public TextView age;
		public TextView constellation;
		public TextView nickName;
		public TextView sort;

		public RoundImageView head;
		public TextView userType;
		public LinearLayout userInfo;
	}

}
