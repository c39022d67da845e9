/*
 * Grid adapter for a post's pictures. A path that starts with "http" is used as it is, and any
 * other path gets the post list's imgDomain in front. Each cell is an ImageView with an
 * empty-photo placeholder.
 */
package cn.zalvalia.star.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.bean.HotLists;
import cn.zalvalia.star.util.ImageLoaderFactory;

/**
 * 动态的多张图片: imgDomain + path, or the path itself when it is already a whole address
 */
public class StarGridAdapter extends BaseAdapter {

	private String[] mImgList;
	private Context mContext;
	/**
	 * Only its imgDomain is read, to complete relative paths.
	 */
	private HotLists mHotobj;

	public StarGridAdapter(String[] imgList, Context context, HotLists hotobj) {
		mImgList = imgList;
		mContext = context;
		mHotobj = hotobj;
	}

	@Override
	public int getCount() {
		return mImgList.length;
	}

	@Override
	public String getItem(int position) {
		return mImgList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of item_star_grid is cast to ImageView below, so the layout root must be
			// one.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_star_grid, null);
		}
		String path = getItem(position);
		// A path such as "img/1.jpg" becomes imgDomain + "img/1.jpg"; one starting with "http" is
		// passed through unchanged.
		ImageLoaderFactory.display(mContext, path.startsWith("http") ? path : mHotobj.imgDomain + path,
				(ImageView) convertView, R.drawable.empty_photo);
		return convertView;
	}
}
