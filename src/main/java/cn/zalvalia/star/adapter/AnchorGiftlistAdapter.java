/*
 * Supplies a grid or list with one cell per gift in an AnchorGift, showing the gift image and its
 * count text. setdata replaces the whole AnchorGift and refreshes the view. getCount treats a null
 * AnchorGift as empty, while getItem and getView expect it to be set. setContainerParams sizes a
 * given view as a square whose side is a sixth of the screen width, less a margin.
 */
package cn.zalvalia.star.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.bean.AnchorGift;
import cn.zalvalia.star.bean.AnchorGiftListBean;
import cn.zalvalia.star.util.MetricsUtil;
import cn.zalvalia.star.util.SystemUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

public class AnchorGiftlistAdapter extends BaseAdapter {
	private Context mContext;
	private AnchorGift mGiftList;
	
	public AnchorGiftlistAdapter(Context context,AnchorGift mGiftList){
		this.mContext = context;
		this.mGiftList = mGiftList;
		
	}
    public void setdata(AnchorGift giftList)
    {
        this.mGiftList=giftList;
        notifyDataSetChanged();
    }
	
	@Override
	public int getCount() {
	    // A null gift object reports zero rows, so the view does not call getView until data
	    // arrives through the constructor or setdata.
	    return mGiftList!=null?mGiftList.list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return mGiftList.list.get(position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.anchor_item_gift, null);
			holder.mIvHead = (ImageView)convertView.findViewById(R.id.anchor_gift_head);
			holder.mTvNum = (TextView)convertView.findViewById(R.id.anchor_gift_num);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		/**设置礼物佣金帽数据*/
		AnchorGiftListBean mBean = mGiftList.list.get(position);
		// The image URL is the AnchorGift's imgDomain followed by the bean's path, and the same
		// string is logged under the tag headurl.
		ImageLoader.getInstance().displayImage(mGiftList.imgDomain+mBean.getPath(), holder.mIvHead);
		Log.i("headurl", mGiftList.imgDomain+mBean.getPath());
		holder.mTvNum.setText(mBean.count);
		return convertView;
	}
	
	public void setContainerParams(View header){
		// The cast applies to the difference before the integer division, so the result is
		// truncated: with a 1080 px screen and dip2px returning 42, (1080 - 42) / 6 gives 173.
		int mWidth = (int)(MetricsUtil.CURRENT_SCREEN_WIDTH - SystemUtil.dip2px(mContext, 14))/6;
		// Width and height are the same value, so the view becomes a square cell inside an
		// AbsListView.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(mWidth,mWidth);
		header.setLayoutParams(params);
	}
	
	public void setDataResource() {
		
	}
	static class ViewHolder{
		ImageView mIvHead;
		TextView mTvNum;
	}

}
