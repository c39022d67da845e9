/*
 * List adapter for system messages, one row each with a sender image, content and time.
 * setDataSource replaces the list and the image domain. addDataSource appends a further page to
 * whatever list is current. Image URLs are the domain joined to each message's head path.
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
import cn.zalvalia.star.bean.MsgBean;
import cn.zalvalia.star.util.ImageLoaderFactory;

import java.util.ArrayList;

/**
 * 系统消息列表: a head, the message and its time per row.
 */
public class MsgAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<MsgBean.Msg> mList;
	private String mHeadDomain;

	public MsgAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mList = new ArrayList<MsgBean.Msg>();
	}

	public void setDataSource(ArrayList<MsgBean.Msg> list, String headDomain) {
		// Keeps the caller's list itself, so a later addDataSource appends into that same list
		// object.
		mList = list;
		mHeadDomain = headDomain;
		notifyDataSetChanged();
	}

	public void addDataSource(ArrayList<MsgBean.Msg> list) {
		// Adds to the current list; the domain set by the last setDataSource is used for these
		// rows too.
		mList.addAll(list);
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled, and the holder caches the child views so findViewById runs only when
		// a row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_system_msg, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MsgBean.Msg bean = mList.get(position);
		// The domain is joined as a plain string; before any setDataSource it is null, so no rows
		// exist yet to use it.
		ImageLoaderFactory.display(mHeadDomain + bean.headPath, holder.img);
		holder.content.setText(bean.content);
		holder.time.setText(bean.createTime);
		return convertView;
	}

	class ViewHolder {
		public ImageView img;
		public TextView content, time;
	}
}
