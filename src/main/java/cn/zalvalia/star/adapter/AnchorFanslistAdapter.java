/*
 * Feeds a list view with one row per fan entry of an AnchorFansList, showing head image, level
 * icon, nickname, contribution value and rank. The adapter reads the entries from the fans object
 * on every call, so that object must already hold its list when the view first asks for a count.
 * getCount, getItem and getView all index that same list. Rows are recycled through a ViewHolder
 * kept in the view tag, and images load through one AbImageDownloader set up once in the
 * constructor.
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
import cn.zalvalia.star.bean.AnchorFansList;
import cn.zalvalia.star.bean.AnchorFansListBean;
import cn.zalvalia.star.widget.RoundImageView;

import com.ab.bitmap.AbImageDownloader;

public class AnchorFanslistAdapter extends BaseAdapter {

	private Context mContext;
	private AnchorFansList mFansList;
	private AbImageDownloader mAbImageDownloader = null;

	public AnchorFanslistAdapter(Context context,AnchorFansList fansList){
		this.mContext = context;
		this.mFansList = fansList;
		mAbImageDownloader = new AbImageDownloader(context);
		// Every image this adapter shows goes through this one downloader, so the 55 by 55 size
		// and type 1 apply to both the head image and the level icon.
		mAbImageDownloader.setWidth(55);
		mAbImageDownloader.setHeight(55);
		mAbImageDownloader.setType(1);
	}
	
	@Override
	public int getCount() {
		return mFansList.getList().size();
	}

	@Override
	public Object getItem(int position) {
		return mFansList.getList().get(position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_anchor_fans, null);
			holder.mIvHead = (RoundImageView)convertView.findViewById(R.id.anchor_fans_head);
			holder.mIvLevel = (ImageView)convertView.findViewById(R.id.anchor_fans_iconlv);
			holder.mTvTitle = (TextView)convertView.findViewById(R.id.anchor_fans_name);
			holder.mTvNum = (TextView)convertView.findViewById(R.id.anchor_fans_num);
			holder.mTvLevel = (TextView)convertView.findViewById(R.id.anchor_fans_lv);
			convertView.setTag(holder);
		}else{
			// A recycled row already carries the holder made when it was first inflated, so the
			// findViewById lookups run only once per row view.
			holder = (ViewHolder)convertView.getTag();
		}
		
		/**初始化粉丝数据*/
		AnchorFansListBean mBean = mFansList.getList().get(position);
		// Both image URLs are built by putting the list's head domain in front of the bean's path;
		// the level icon uses the same head domain as the head image.
		mAbImageDownloader.display(holder.mIvHead,mFansList.getHeadDomain()+mBean.getHeadPath());
		mAbImageDownloader.display(holder.mIvLevel,mFansList.getHeadDomain()+mBean.getIcon());
		holder.mTvTitle.setText(mBean.getNickName());
		holder.mTvNum.setText("贡献值："+mBean.getValue());
		// Appending an empty string turns the rank into text, because TextView.setText given a
		// bare int would treat it as a string resource id.
		holder.mTvLevel.setText(mBean.getRank()+"");
		
		return convertView;
	}
	static class ViewHolder{
		RoundImageView mIvHead;
		ImageView mIvLevel;
		TextView mTvTitle;
		TextView mTvNum;
		TextView mTvLevel;
	}

}
