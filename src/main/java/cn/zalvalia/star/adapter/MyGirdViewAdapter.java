/*
 * Grid adapter for the profile photo wall. Each cell loads imgDomain plus the photo's path, with
 * an empty-photo placeholder. The list and domain are fixed when the adapter is built.
 */
package cn.zalvalia.star.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.bean.AnchorImgList;
import cn.zalvalia.star.util.ImageLoaderFactory;

import java.util.ArrayList;

/**
 * 照片墙: the photos, imgDomain + path
 */
public class MyGirdViewAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<AnchorImgList> mList;
	private String mImgDomain;

	public MyGirdViewAdapter(Context context, ArrayList<AnchorImgList> list, String imgDomain) {
		mContext = context;
		mList = list;
		mImgDomain = imgDomain;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public AnchorImgList getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the photo's own id rather than its position.
		return mList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The inflated root is passed as the ImageView below, so item_star_grid's root must be
			// an ImageView.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_star_grid, null);
		}
		// Recycled cells get the new URL loaded over them, so a reused cell shows the right photo.
		ImageLoaderFactory.display(mContext, mImgDomain + getItem(position).getPath(), (ImageView) convertView,
				R.drawable.empty_photo);
		return convertView;
	}
}
