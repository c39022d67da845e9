/*
 * List adapter for the friends' activity feed. Each row shows the actor's head image (domain +
 * headUrl), a description rendered from HTML, and a time. setDataSource replaces the list and
 * domain, and addDataSource appends a page to the current list. Tapping a head opens
 * StarInfoActivity for that user, passing the id as the "arch_id" extra.
 */
package cn.zalvalia.star.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.StarInfoActivity;
import cn.zalvalia.star.bean.NoticeBean;
import cn.zalvalia.star.util.ImageLoaderFactory;

import java.util.ArrayList;

/**
 * 好友动态列表: who did what (HTML) and when; the head opens his home page.
 */
public class NoticeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<NoticeBean.Notice> mList;
	private String mImageDomain;
	private Context mContext;

	public NoticeAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mList = new ArrayList<NoticeBean.Notice>();
		mContext = context;
	}

	public void setDataSource(ArrayList<NoticeBean.Notice> list, String imgDomain) {
		// Keeps the caller's list object, so later appends go into it.
		mList = list;
		mImageDomain = imgDomain;
		notifyDataSetChanged();
	}

	public void addDataSource(ArrayList<NoticeBean.Notice> list) {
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_notice, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NoticeBean.Notice bean = mList.get(position);
		ImageLoaderFactory.display(mImageDomain + bean.headUrl, holder.img);
		// The description is parsed as HTML, so markup in it shows as styled text rather than raw
		// tags.
		holder.desc.setText(Html.fromHtml(bean.desc));
		holder.time.setText(bean.time);
		// The user id rides on the view's tag so the shared-looking click listener reads the id of
		// the row currently bound, even after the row is recycled.
		holder.img.setTag(bean.userId);
		holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, StarInfoActivity.class);
				// The tag is read back as a String and parsed to an int, the type StarInfoActivity
				// reads "arch_id" as. A non-numeric id would throw here.
				intent.putExtra("arch_id", Integer.parseInt((String) v.getTag()));
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public ImageView img;
		public TextView desc, time;
	}
}
