/*
 * Shows a charm ranking list: getView inflates a new item_rank row or reuses a recycled one, and
 * bindView fills it for its position. The top row shows a crown icon in place of a number, and the
 * other rows show a one-based rank. Online users get an animated indicator. Data arrives only
 * through setDataSource, which replaces the list by reference and sets the image domain used as
 * the prefix for every image URL.
 */
package cn.zalvalia.star.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.StarInfoActivity;
import cn.zalvalia.star.bean.CharmInfoBean;
import cn.zalvalia.star.widget.RoundImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RankCharmAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private String mImagDomain;
	private Context context;
	private ArrayList<CharmInfoBean>mLists;
	/**
	 * Starts with an empty list, so getCount returns 0 until setDataSource is called.
	 */
	public RankCharmAdapter(Context context){
		mInflater=LayoutInflater.from(context);
		this.context =context;
		mLists=new ArrayList<CharmInfoBean>();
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
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.item_rank, null);
			holder.head=(RoundImageView) convertView.findViewById(R.id.item_rank_icon);
			holder.sort=(TextView) convertView.findViewById(R.id.item_rank_num);
			holder.nickName=(TextView) convertView.findViewById(R.id.item_rank_star_name);
			holder.level=(ImageView) convertView.findViewById(R.id.item_rank_star_level);
			holder.isOnline=(ImageView) convertView.findViewById(R.id.item_rank_star_onlined);
			holder.age=(TextView) convertView.findViewById(R.id.item_rank_star_year);
			holder.charm=(TextView) convertView.findViewById(R.id.item_charm_count);
			holder.fansCount=(TextView) convertView.findViewById(R.id.item_rank_fans_count);
			holder.giftCount=(TextView) convertView.findViewById(R.id.item_rank_present_count);
			holder.constellation=(TextView) convertView.findViewById(R.id.item_rank_star_star);
			holder.kingIcon=(ImageView) convertView.findViewById(R.id.item_rank_king_icon);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		bindView(holder,position);
		return convertView;
	}
	
	/**
	 * Expects a holder already filled by getView. It sets every view on each call so recycled rows
	 * keep no state from earlier positions.
	 */
	public void bindView(ViewHolder holder,int position){
		final CharmInfoBean bean=(CharmInfoBean) getItem(position);
		// Position 0 shows the crown and hides the number. Other rows show position + 1, so
		// position 4 reads "5".
		if(position==0){
			holder.kingIcon.setVisibility(View.VISIBLE);
			holder.sort.setVisibility(View.GONE);
		}else{
			holder.kingIcon.setVisibility(View.GONE);
			holder.sort.setVisibility(View.VISIBLE);
			holder.sort.setText(String.valueOf(position+1));
		}
		// Any nonzero isOnline counts as online. Setting the resource on each bind gives a
		// drawable that is then started. The cast requires anim_rank_online to be an
		// AnimationDrawable.
		if(bean.isOnline!=0){
			holder.isOnline.setVisibility(View.VISIBLE);
			holder.isOnline.setImageResource(R.drawable.anim_rank_online);
			AnimationDrawable anim=(AnimationDrawable) holder.isOnline.getDrawable();
			anim.start();
		}else{
			// INVISIBLE rather than GONE keeps the indicator's space, so the row layout does not
			// shift.
			holder.isOnline.setVisibility(View.INVISIBLE);
		}
		ImageLoader.getInstance().displayImage(mImagDomain+bean.headUrl, holder.head);
		ImageLoader.getInstance().displayImage(mImagDomain+bean.icon, holder.level);
		// Gender 0 picks the boy outline colour and any other value picks the girl colour.
		if(bean.gender==0){
			holder.head.setOutSideColor(context.getResources().getColor(R.color.color_boy_icon_outside));
		}else{
			holder.head.setOutSideColor(context.getResources().getColor(R.color.color_gril_icon_outside));
		}
		holder.age.setText(String.valueOf(bean.age) + "岁");
		holder.charm.setText(String.valueOf(bean.charm));
		holder.nickName.setText(bean.nickName);
		holder.fansCount.setText(String.valueOf(bean.fansCount));
		holder.giftCount.setText(String.valueOf(bean.giftCount));
		holder.constellation.setText(bean.constellation);
		// The listener captures this bind's final bean, and each bind installs a new one, so a
		// recycled row opens the user it currently shows.
		holder.head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("arch_id", bean.userId);
				intent.setClass(context, StarInfoActivity.class);
				context.startActivity(intent);
			}
		});
	}
	
	public void setDataSource(String imgPath,ArrayList<CharmInfoBean>lists){
		// Keeps the caller's list by reference, so later changes to it show after the next redraw.
		mLists=lists;
		mImagDomain=imgPath;
		this.notifyDataSetChanged();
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
		public ImageView kingIcon;
	}
}
