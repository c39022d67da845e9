/*
 * Shows one page of gifts in a grid. newInstance stores the image domain and the gift list
 * directly in the fragment, and GiftAdapter reads both fields to draw each cell. The fragment is
 * retained, so after a configuration change the same object, with its fields, builds the view
 * again.
 */
package cn.zalvalia.star.fragment.tab5;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.base.BaseFragment;
import cn.zalvalia.star.bean.MyGiftListBean;
import cn.zalvalia.star.util.ImageLoaderFactory;

import java.util.ArrayList;

/**
 * 礼物列表的一页: 图片、名称、价格和收到的个数
 */
public class GiftListFragment extends BaseFragment {

	private String mImgDomain;
	private ArrayList<MyGiftListBean.MyGift> mGifts;

	/**
	 * MyGift can go into no Bundle (it is neither Serializable nor Parcelable), so the page keeps
	 * the gifts itself and is kept across a configuration change.
	 */
	public static Fragment newInstance(String imgDomain, ArrayList<MyGiftListBean.MyGift> gifts) {
		GiftListFragment fragment = new GiftListFragment();
		fragment.mImgDomain = imgDomain;
		fragment.mGifts = gifts;
		// This must be set before the fragment is added. A retained fragment is not destroyed and
		// recreated along with its activity.
		fragment.setRetainInstance(true);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_gift_list, container, false);
		GridView grid = (GridView) findView(v, R.id.gift_grid);
		grid.setAdapter(new GiftAdapter(inflater));
		return v;
	}

	private class GiftAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;

		GiftAdapter(LayoutInflater inflater) {
			mInflater = inflater;
		}

		@Override
		public int getCount() {
			return mGifts.size();
		}

		@Override
		public Object getItem(int position) {
			return mGifts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused as it is. Every field below is set on each call, so no
			// value from an earlier gift remains.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_my_gift, parent, false);
			}
			MyGiftListBean.MyGift gift = mGifts.get(position);
			// The image address joins mImgDomain and the gift's relative path as plain text, so
			// the domain must end where the path begins, for example with a slash.
			ImageLoaderFactory.display(mImgDomain + gift.path, (ImageView) convertView.findViewById(R.id.my_gift_img));
			((TextView) convertView.findViewById(R.id.my_gift_name)).setText(gift.name);
			((TextView) convertView.findViewById(R.id.my_gift_coin)).setText(gift.coin + "星币");
			((TextView) convertView.findViewById(R.id.my_gift_count)).setText("x" + gift.count);
			return convertView;
		}
	}
}
