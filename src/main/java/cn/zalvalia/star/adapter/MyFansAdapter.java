/*
 * Lists a user's fans, showing each one's avatar, level icon, online mark, age, charm, fan and
 * gift counts and constellation. Tapping an avatar opens StarInfoActivity for that fan. setData
 * replaces the list and sets the image domain, and addData appends to whatever list setData last
 * supplied. Every image URL is the stored domain joined to the bean's relative path.
 */
package cn.zalvalia.star.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.StarInfoActivity;
import cn.zalvalia.star.bean.MyFansBean.MyFan;
import cn.zalvalia.star.util.ImageLoaderFactory;
import cn.zalvalia.star.widget.RoundImageView;

import java.util.ArrayList;

public class MyFansAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private ArrayList<MyFan>mLists;
	/**
	 * Set only by setData and put in front of every head and level path when a row binds.
	 */
	private String mImagDomain;
	private Context mContext;
	public MyFansAdapter(Context context){
		mContext=context;
		mInflater=LayoutInflater.from(context);
		mLists=new ArrayList<MyFan>();
	}
	public void setData(String imgDomain,ArrayList<MyFan>lists){
		// Keeps the caller's list by reference, so later addData calls add into that same list
		// object.
		mLists=lists;
		mImagDomain=imgDomain;
		this.notifyDataSetChanged();
	}
	public void addData(ArrayList<MyFan>lists){
		mLists.addAll(lists);
		this.notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_personal_attention,
					null);
			holder.head = (RoundImageView) convertView
					.findViewById(R.id.item_personal_attention_head);
			holder.sort = (TextView) convertView
					.findViewById(R.id.item_personal_attention_sort);
			holder.nickName = (TextView) convertView
					.findViewById(R.id.nickname);
			holder.level = (ImageView) convertView.findViewById(R.id.level);
			holder.isOnline = (ImageView) convertView
					.findViewById(R.id.isOnline);
			holder.age = (TextView) convertView.findViewById(R.id.age);
			holder.charm = (TextView) convertView.findViewById(R.id.charm);
			holder.fansCount = (TextView) convertView
					.findViewById(R.id.fansCount);
			holder.giftCount = (TextView) convertView
					.findViewById(R.id.giftCount);
			holder.constellation = (TextView) convertView
					.findViewById(R.id.constellation);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyFan bean = (MyFan) getItem(position);
		ImageLoaderFactory.display(mImagDomain+bean.headPath, holder.head);
		ImageLoaderFactory.display(mImagDomain+bean.icon,holder.level);
		// The rank badge is hidden on every bind; the branch that follows only sets its text and
		// background.
		holder.sort.setVisibility(View.GONE);
		// Row 0 gets the no1 drawable with empty text. Other rows show their zero-based position,
		// so the third row reads "2" on a transparent background.
		if (position == 0) {
			holder.sort.setBackgroundResource(R.drawable.no1);
			holder.sort.setText("");
		} else {
			holder.sort.setText(String.valueOf(position));
			holder.sort
					.setBackgroundResource(R.drawable.public_transparent);
		}
		// Any nonzero isOnline counts as online. INVISIBLE keeps the icon's space, so the row
		// layout does not shift.
		if (bean.isOnline != 0) {
			holder.isOnline.setVisibility(View.VISIBLE);
		} else {
			holder.isOnline.setVisibility(View.INVISIBLE);
		}

		// Gender 0 picks the boy outline colour and any other value picks the girl colour.
		if (bean.gender == 0) {
			holder.head.setOutSideColor(mContext.getResources().getColor(
					R.color.color_boy_icon_outside));
		} else {
			holder.head.setOutSideColor(mContext.getResources().getColor(
					R.color.color_gril_icon_outside));
		}

		holder.age.setText(String.valueOf(bean.age) + "岁");
		holder.charm.setText(String.valueOf(bean.charm));
		holder.nickName.setText(bean.nickName);
		holder.fansCount.setText(String.valueOf(bean.fansCount));
		holder.giftCount.setText(String.valueOf(bean.giftCount));
		holder.constellation.setText(bean.constellation);
		
		// The tag holds the id of the fan currently bound, so a recycled avatar opens the right
		// user. onClick casts the tag to Integer, so userId must box to Integer.
		holder.head.setTag(bean.userId);
		holder.head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// StarInfoActivity receives the fan's id under the extra key "arch_id".
				intent.putExtra("arch_id", (Integer)v.getTag());
				intent.setClass(mContext, StarInfoActivity.class);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	class ViewHolder {

		public RoundImageView head;
		public TextView sort;
		public TextView nickName;
		public ImageView level;
		public ImageView isOnline;
		public TextView age;
		public TextView charm;
		public TextView fansCount;
		public TextView giftCount;
		public TextView constellation;
	}
	
	
	
}
