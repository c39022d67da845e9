/*
 * Shows gift notices, each with the sender's avatar, an optional gift icon, two HTML-formatted
 * description lines and a time. Tapping the avatar opens StarInfoActivity for the sender. Data
 * comes from the three-argument constructor or from setDataSource; both keep the list by reference
 * and set the image domain. addDataSource appends into that same list.
 */
package cn.zalvalia.star.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.StarInfoActivity;
import cn.zalvalia.star.bean.NoticeGiftBean;
import cn.zalvalia.star.util.ImageLoaderFactory;

import java.util.ArrayList;

public class NoticeGiftAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private ArrayList<NoticeGiftBean.NoticeGift>mList;
	private String mImageDomain;
	private Context mContext;
	public NoticeGiftAdapter(Context context,ArrayList<NoticeGiftBean.NoticeGift>list,String imgDomain){
		mInflater=LayoutInflater.from(context);
		mList=list;
		mImageDomain=imgDomain;
		mContext=context;
	}
	
	/**
	 * This constructor starts with an empty list and leaves mImageDomain unset until setDataSource
	 * runs.
	 */
	public NoticeGiftAdapter(Context context){
		mInflater=LayoutInflater.from(context);
		mList=new ArrayList<NoticeGiftBean.NoticeGift>();
		mContext=context;
	}
	public void setDataSource(ArrayList<NoticeGiftBean.NoticeGift>list,String imgDomain){
		mList=list;
		mImageDomain=imgDomain;
		this.notifyDataSetChanged();
	}
	public void addDataSource(ArrayList<NoticeGiftBean.NoticeGift>list){
		mList.addAll(list);
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.item_notice_gift, null);
			holder.img=(ImageView) convertView.findViewById(R.id.img);
			holder.desc1=(TextView) convertView.findViewById(R.id.desc1);
			holder.desc2=(TextView) convertView.findViewById(R.id.desc2);
			holder.time=(TextView) convertView.findViewById(R.id.time);
			holder.giftIcon=(ImageView) convertView.findViewById(R.id.gift_icon);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		NoticeGiftBean.NoticeGift bean=(NoticeGiftBean.NoticeGift) getItem(position);
		ImageLoaderFactory.display(mImageDomain+bean.headUrl, holder.img);
		// A null or empty giftIcon hides the icon. Visibility is set on both paths because rows
		// are recycled.
		if(TextUtils.isEmpty(bean.giftIcon)){
			holder.giftIcon.setVisibility(View.GONE);
		}else{
			holder.giftIcon.setVisibility(View.VISIBLE);
			ImageLoaderFactory.display(mImageDomain+bean.giftIcon, holder.giftIcon);
		}
		// Html.fromHtml turns markup in the descriptions into styled text rather than showing the
		// tags.
		holder.desc1.setText(Html.fromHtml(bean.desc1));
		holder.desc2.setText(Html.fromHtml(bean.desc2));
		holder.time.setText(bean.time);
		
		// onClick casts this tag to String and parses it, so userId must be a decimal string;
		// "123" becomes 123, and non-numeric text throws NumberFormatException.
		holder.img.setTag(bean.userId);
		holder.img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("arch_id", Integer.parseInt((String)v.getTag()));
				intent.setClass(mContext,StarInfoActivity.class);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	class ViewHolder{
		public ImageView img,giftIcon;
		public TextView desc1,desc2,time;
	}

}
