/*
 * Backs a ranked list of wealthy users for a list widget, one RichInfoBean per row. The owner
 * supplies an image base path and a list through setDataSource. getView inflates item_rank only
 * when no row can be reused and caches its child views in a ViewHolder stored as the view's tag.
 * It then hands all per-row content to bindView. Image URLs are the stored base path plus each
 * bean's relative head and level paths, and tapping the avatar opens StarInfoActivity for that
 * user.
 */
package cn.zalvalia.star.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.StarInfoActivity;
import cn.zalvalia.star.bean.RichInfoBean;
import cn.zalvalia.star.widget.RoundImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RankRichAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	/**
	 * Starts empty, so getCount returns 0 until setDataSource assigns the caller's list object
	 * here.
	 */
	private ArrayList<RichInfoBean> mLists;

	/**
	 * Base path put in front of every image path; it is set only through setDataSource.
	 */
	private String mImagDomain;

	private Context context;

	public RankRichAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		mLists = new ArrayList<RichInfoBean>();
	}

	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means no row is available for reuse, so the layout is inflated and
		// its views are looked up once. Reused rows read the cached holder back from the tag,
		// which avoids repeated findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_rank, null);
			holder.head = (RoundImageView) convertView
					.findViewById(R.id.item_rank_icon);
			holder.sort = (TextView) convertView
					.findViewById(R.id.item_rank_num);
			holder.nickName = (TextView) convertView
					.findViewById(R.id.item_rank_star_name);
			holder.level = (ImageView) convertView
					.findViewById(R.id.item_rank_star_level);
			holder.isOnline = (ImageView) convertView
					.findViewById(R.id.item_rank_star_onlined);
			holder.age = (TextView) convertView
					.findViewById(R.id.item_rank_star_year);
			holder.charm = (TextView) convertView
					.findViewById(R.id.item_charm_count);
			holder.fansCount = (TextView) convertView
					.findViewById(R.id.item_rank_fans_count);
			holder.giftCount = (TextView) convertView
					.findViewById(R.id.item_rank_present_count);
			holder.constellation = (TextView) convertView
					.findViewById(R.id.item_rank_star_star);
			holder.kingIcon = (ImageView) convertView
					.findViewById(R.id.item_rank_king_icon);
			holder.vTextCount = (TextView) convertView
					.findViewById(R.id.item_rank_count);
			holder.vPresent = (LinearLayout) convertView
					.findViewById(R.id.item_rank_present_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindView(holder, position);
		return convertView;
	}

	/**
	 * Every visibility is set on both branches because rows are recycled; a view last used for the
	 * top row would otherwise keep its crown visible.
	 */
	public void bindView(ViewHolder holder, int position) {
		final RichInfoBean bean = (RichInfoBean) getItem(position);
		holder.vTextCount.setText(context.getResources().getString(
				R.string.rich_count));
		// The present block is hidden for every row in this list.
		holder.vPresent.setVisibility(View.INVISIBLE);

		// The top entry gets the crown icon instead of a number. Any other row shows its 1-based
		// rank, so position 4 displays "5".
		if (position == 0) {
			holder.kingIcon.setVisibility(View.VISIBLE);
			holder.sort.setVisibility(View.GONE);
		} else {
			holder.kingIcon.setVisibility(View.GONE);
			holder.sort.setVisibility(View.VISIBLE);
			holder.sort.setText(position + 1 + "");
		}

		// Any non-zero isOnline counts as online. INVISIBLE keeps the icon's space so the row
		// layout does not shift.
		if (bean.isOnline != 0) {
			holder.isOnline.setVisibility(View.VISIBLE);
		} else {
			holder.isOnline.setVisibility(View.INVISIBLE);
		}

		ImageLoader.getInstance().displayImage(mImagDomain + bean.headUrl,
				holder.head);
		ImageLoader.getInstance().displayImage(mImagDomain + bean.icon,
				holder.level);

		// Gender 0 gets the boy ring color on the avatar; every other value gets the girl color.
		if (bean.gender == 0) {
			holder.head.setOutSideColor(context.getResources().getColor(
					R.color.color_boy_icon_outside));
		} else {
			holder.head.setOutSideColor(context.getResources().getColor(
					R.color.color_gril_icon_outside));
		}

		holder.age.setText(String.valueOf(bean.age) + "岁");
		// The charm label shows the user's consumeCoin value, with a unit suffix added to the age
		// just before it.
		holder.charm.setText(String.valueOf(bean.consumeCoin));
		holder.nickName.setText(bean.nickName);
		holder.fansCount.setText(String.valueOf(bean.fansCount));
		holder.giftCount.setText(String.valueOf(bean.giftCount));
		holder.constellation.setText(bean.constellation);

		// The bean is captured as final, so each rebinding installs a new listener tied to the
		// current row's user. Its userId goes out under the "arch_id" extra.
		holder.head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("arch_id", bean.userId);
				intent.setClass(context, StarInfoActivity.class);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Replaces both the list and the image base path, then notifies the widget to redraw all rows.
	 */
	public void setDataSource(String imgPath, ArrayList<RichInfoBean> lists) {
		mLists = lists;
		mImagDomain = imgPath;
		notifyDataSetChanged();
	}

	/**
	 * Caches the child views of one inflated row so rebinding skips the lookups.
	 */
	class ViewHolder {
		public TextView age;
		public TextView charm;
		public TextView constellation;
		public TextView nickName;
		public TextView sort;
		public TextView fansCount;
		public TextView giftCount;
		public TextView vTextCount;
		public RoundImageView head;
		public ImageView level;
		public ImageView isOnline;
		public ImageView kingIcon;
		public LinearLayout vPresent;
	}

}
