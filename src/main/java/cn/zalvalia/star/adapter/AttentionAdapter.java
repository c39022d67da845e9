/*
 * Backs a list of followed users. Each row shows a head image with a gender-coloured ring, a level
 * icon, an online mark, age, charm, fan and gift counts, nickname and constellation. setData
 * replaces the list and the image domain together, while addData appends entries to whatever list
 * is current, so setData must run first if image URLs are to carry a domain. Tapping a head image
 * opens StarInfoActivity with that user's id, which travels through the head view's tag. Rows are
 * recycled through a ViewHolder kept in the view tag.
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
import cn.zalvalia.star.bean.AttentionBean;
import cn.zalvalia.star.util.ImageLoaderFactory;
import cn.zalvalia.star.widget.RoundImageView;

import java.util.ArrayList;

public class AttentionAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Starts as an empty list so getCount returns zero before any data is set.
	 */
	private ArrayList<AttentionBean.Attention> mLists = null;
	private String mImagDomain;

	public AttentionAdapter(Context context){
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mLists = new ArrayList<AttentionBean.Attention>();
	}
	/**
	 * The given list is kept by reference, so a later addData appends into the caller's own list
	 * object.
	 */
	public void setData(String imgdomain,ArrayList<AttentionBean.Attention> lists){
		this.mLists = lists;
		this.mImagDomain = imgdomain;
		notifyDataSetChanged();
	}
	public void addData(ArrayList<AttentionBean.Attention> lists){
		this.mLists.addAll(lists);
		notifyDataSetChanged();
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
		if(convertView==null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_personal_attention, null);
			holder.head = (RoundImageView)convertView.findViewById(R.id.item_personal_attention_head);
			holder.sort = (TextView)convertView.findViewById(R.id.item_personal_attention_sort);
			holder.nickName = (TextView)convertView.findViewById(R.id.nickname);
			holder.level =(ImageView)convertView.findViewById(R.id.level);
			holder.isOnline =(ImageView)convertView.findViewById(R.id.isOnline);
			holder.age =(TextView)convertView.findViewById(R.id.age);
			holder.charm =(TextView)convertView.findViewById(R.id.charm);
			holder.fansCount =(TextView)convertView.findViewById(R.id.fansCount);
			holder.giftCount =(TextView)convertView.findViewById(R.id.giftCount);
			holder.constellation=(TextView)convertView.findViewById(R.id.constellation);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		AttentionBean.Attention attention = (AttentionBean.Attention)getItem(position);
		// Gender 0 picks the boy ring colour; any other value picks the girl colour.
		if(attention.gender == 0){
			holder.head.setOutSideColor(mContext.getResources().getColor(R.color.color_boy_icon_outside));
		}else{
			holder.head.setOutSideColor(mContext.getResources().getColor(R.color.color_gril_icon_outside));
		}
		// Head and level image URLs are the stored image domain followed by the entry's path.
		ImageLoaderFactory.display(mImagDomain+attention.headUrl,holder.head);
		ImageLoaderFactory.display(mImagDomain+attention.icon,holder.level);
		holder.sort.setVisibility(View.GONE);
		// Position 0 gets the first-place badge with no text; every other row shows its position
		// number on a transparent background, so the second row reads 1.
		if(position==0){
			holder.sort.setBackgroundResource(R.drawable.no1);
			holder.sort.setText("");
		}else{
			holder.sort.setText(String.valueOf(position));
			holder.sort.setBackgroundResource(R.drawable.public_transparent);
		}
		// Any non-zero isOnline shows the online mark; INVISIBLE rather than GONE keeps the mark's
		// space in the row layout.
		if(attention.isOnline!=0){
			holder.isOnline.setVisibility(View.VISIBLE);
		}else{
			holder.isOnline.setVisibility(View.INVISIBLE);
		}
		// Each numeric field is turned into text with String.valueOf before setText, and the age
		// gets the 岁 suffix.
		holder.age.setText(String.valueOf(attention.age)+"岁");
		holder.charm.setText(String.valueOf(attention.charm));
		holder.nickName.setText(attention.nickName);
		holder.fansCount.setText(String.valueOf(attention.fansCount));
		holder.giftCount.setText(String.valueOf(attention.giftCount));
		holder.constellation.setText(attention.constellation);
		// The user id is stored on the head view because the click listener reads it back from the
		// clicked view; the cast there requires this tag to be an Integer.
		holder.head.setTag(attention.userId);
		// A new listener replaces the old one on every bind, so a recycled row never opens the
		// previous user's page.
		holder.head.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("arch_id", (Integer)v.getTag());
				intent.setClass(mContext, StarInfoActivity.class);
				mContext.startActivity(intent);
			}

		});
		return convertView;
	}
	
	class ViewHolder{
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
