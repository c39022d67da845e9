/*
 * Lists gifts in a grid. Each cell shows a GiftBean's coin price and name, and an image fetched
 * through AbImageDownloader. The image address is the base url given to the constructor followed
 * by the gift's image path. One downloader is created and configured per adapter, before any cell
 * is bound, and getView reuses it for every cell.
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
import cn.zalvalia.star.bean.GiftBean;

import com.ab.bitmap.AbImageDownloader;

import java.util.List;

public class GirdViewAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	private List<GiftBean> list;
	private String url; 
	private AbImageDownloader mAbImageDownloader = null;

	public GirdViewAdapter(Context context, List<GiftBean> list,String url) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.url = url;
		
		// The width and height are set to 70 and the type to 1 once here; all displays in getView
		// go through this same configured instance.
		mAbImageDownloader = new AbImageDownloader(context);
		mAbImageDownloader.setWidth(70);
		mAbImageDownloader.setHeight(70);
		mAbImageDownloader.setType(1);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new ViewHolder();
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_imgbtn_layout, null);
			holder.mPrice = (TextView) convertView.findViewById(R.id.imgbtn_price);
			holder.mName = (TextView) convertView.findViewById(R.id.imgbtn_text);
			holder.mIcon = (ImageView) convertView.findViewById(R.id.imgbtn_img);
			convertView.setTag(holder);
		} else {
			// A recycled cell brings back the holder stored as its tag, so the findViewById
			// lookups run only for newly inflated cells.
			holder = (ViewHolder) convertView.getTag();
		}
		
		GiftBean gift = list.get(position);
		holder.mPrice.setText(gift.getGiftCoin());
		holder.mName.setText(gift.getGiftName());
		// The full image address is the constructor's url with getGiftImg appended, with no
		// separator added between them.
		mAbImageDownloader.display(holder.mIcon, url+gift.getGiftImg());
		return convertView;
	}

     /**
      * This field is overwritten on every getView call; each cell keeps its own holder as its view
      * tag.
      */
     private ViewHolder  holder = null;
     class ViewHolder{
    	 TextView mPrice;
 		 TextView mName;
 		 ImageView mIcon;
     }
	
}
