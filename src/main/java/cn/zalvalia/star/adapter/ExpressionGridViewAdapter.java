/*
 * Backs the expression picker. setDataSource replaces the file-name list and refreshes. getCount
 * reports one cell more than there are names. getView either shows the delete icon in that extra
 * cell or opens and decodes the named asset image on each bind, with no bitmap cache.
 */
package cn.zalvalia.star.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.app.Constants;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of expression images loaded from the assets folder Constants.EXPRESSION, one file name per
 * cell, and a last cell that deletes.
 */
public class ExpressionGridViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<String> mFiles = new ArrayList<String>();

	private Context mContext;

	class ViewHolder {
		public ImageView itemImg;
	}

	public ExpressionGridViewAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setDataSource(List<String> files) {
		mFiles = files;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The extra cell is the delete key: 20 file names give 21 cells, with positions 0 to 19
		// showing images and position 20 showing delete.
		return mFiles.size() + 1;
	}

	@Override
	public String getItem(int position) {
		return mFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell cells apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.expression_item, null);
			holder.itemImg = (ImageView) convertView.findViewById(R.id.item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 最后一格是删除键
		if (position == getCount() - 1) {
			holder.itemImg.setImageResource(R.drawable.expression_delete);
			return convertView;
		}
		Bitmap bitmap;
		// The asset path is the folder constant, the platform separator and the file name.
		// Try-with-resources closes the stream, and an open or decode error is only printed,
		// leaving the image view unchanged.
		try (InputStream in = mContext.getAssets().open(
				Constants.EXPRESSION + File.separator+ mFiles.get(position))) {
			bitmap = BitmapFactory.decodeStream(in);
			holder.itemImg.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

}
