/*
 * Backs an image grid in which mData holds the items, each carrying its path and a selected flag.
 * The activity calls addAll, changeSelection and getSelected, and getView loads thumbnails through
 * the given ImageLoader. Outside multiple-pick mode the grid has one cell beyond the data, drawn
 * as an add icon.
 */
package cn.zalvalia.star.imagepick;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.zalvalia.star.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 图片网格: thumbnails of SD-card images; in multiple-pick mode a tap marks an image as selected,
 * otherwise the last cell is the "add" button.
 */
public class GalleryAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private ArrayList<CustomGallery> mData = new ArrayList<CustomGallery>();
	private boolean isMultiplePick;

	public GalleryAdapter(Context context, ImageLoader imageLoader) {
		mInflater = LayoutInflater.from(context);
		mImageLoader = imageLoader;
	}

	public void setMultiplePick(boolean isMultiplePick) {
		this.isMultiplePick = isMultiplePick;
	}

	public void addAll(ArrayList<CustomGallery> files) {
		mData.addAll(files);
		notifyDataSetChanged();
	}

	public ArrayList<CustomGallery> getSelected() {
		ArrayList<CustomGallery> selected = new ArrayList<CustomGallery>();
		// Returns a new list in data order. Its items are the same objects, so changing them
		// changes the grid.
		for (CustomGallery item : mData) {
			if (item.isSeleted) {
				selected.add(item);
			}
		}
		return selected;
	}

	public void changeSelection(int position) {
		mData.get(position).isSeleted = !mData.get(position).isSeleted;
		// Redraws the grid so the tick follows the flag.
		notifyDataSetChanged();
	}

	/** 图片张数 */
	public int getSize() {
		return mData.size();
	}

	@Override
	public int getCount() {
		// The extra cell exists only outside multiple-pick mode, so 5 images give 6 cells.
		return isMultiplePick ? mData.size() : mData.size() + 1;
	}

	@Override
	public CustomGallery getItem(int position) {
		// Valid only below mData.size(). getView handles the extra cell before it would call this.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gallery_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.imgQueue);
		View selected = convertView.findViewById(R.id.imgQueueMultiSelected);
		if (position == mData.size()) {
			// A recycled view may still have a thumbnail loading, and cancelling it keeps that
			// thumbnail from replacing the add icon.
			mImageLoader.cancelDisplayTask(image);
			image.setImageResource(R.drawable.icon_add);
			selected.setVisibility(View.GONE);
			return convertView;
		}
		mImageLoader.displayImage("file://" + getItem(position).sdcardPath, image);
		selected.setVisibility(isMultiplePick && getItem(position).isSeleted ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
