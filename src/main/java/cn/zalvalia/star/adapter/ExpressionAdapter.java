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

import java.io.File;

/**
 * Grid of expression images loaded from the assets folder "expression1", one file name per cell.
 */
public class ExpressionAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private String mFiles[];

	private Context mContext;

	class ViewHolder {
		public ImageView itemImg;
	}

	public ExpressionAdapter(Context context, String files[]) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mFiles = files;
	}

	@Override
	public int getCount() {
		return mFiles.length;
	}

	@Override
	public String getItem(int position) {
		return mFiles[position];
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell cells apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// The bitmap is decoded only when a row is first inflated; a recycled view is returned as
		// it is and keeps the image of the position it was created for.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.expression_item, null);
			holder.itemImg = (ImageView) convertView.findViewById(R.id.item);

			Bitmap bitmap;
			try {
				bitmap = BitmapFactory
						.decodeStream(mContext.getAssets().open(
								"expression1" + File.separator+ mFiles[position]));
				holder.itemImg.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return convertView;
	}

}
