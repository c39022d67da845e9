package cn.zalvalia.star.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.bean.City;

import java.util.List;

/**
 * 城市列表, sorted by pinyin: each section's first city shows the section's letter above it, and
 * the letter of the first visible city stays pinned at the top.
 */
public class CityAdapter extends BaseAdapter implements IPinnedHeader {

	private final LayoutInflater mInflater;
	private final List<City> mCities;

	public CityAdapter(Context context, List<City> cities) {
		mInflater = LayoutInflater.from(context);
		mCities = cities;
	}

	/** The section letter of the city at position, e.g. "B" for beijing. */
	public String getLetter(int position) {
		// Upper-casing puts "b" and "B" into one section; for example, "beijing" gives "B".
		return mCities.get(position).firstChar.toUpperCase();
	}

	private boolean isSectionStart(int position) {
		// This relies on the list being sorted so each letter's cities are adjacent. Otherwise a
		// letter starts more than one section.
		return position == 0 || !getLetter(position).equals(getLetter(position - 1));
	}

	@Override
	public int getCount() {
		return mCities.size();
	}

	@Override
	public City getItem(int position) {
		return mCities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_city, parent, false);
		}
		TextView header = (TextView) convertView.findViewById(R.id.city_header);
		header.setText(getLetter(position));
		// Set on every bind, because a reused row may still show an earlier header.
		header.setVisibility(isSectionStart(position) ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.city_name)).setText(getItem(position).name);
		return convertView;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		// Positions out of range, including any position on an empty list, show no pinned header.
		if (position < 0 || position >= getCount()) {
			return PINNED_HEADER_GONE;
		}
		// the last city of a section: the next section's header pushes this one up
		if (position + 1 < getCount() && isSectionStart(position + 1)) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	/** The second argument is the position of the first visible city. */
	@Override
	public void configurePinnedHeader(View header, int position) {
		((TextView) header).setText(getLetter(position));
	}
}
