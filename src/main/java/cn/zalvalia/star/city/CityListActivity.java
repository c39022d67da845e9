/*
 * Lists cities for picking. loadCities reads and sorts them, CityAdapter shows them in a
 * PinnedHeaderListView, and the letters where sections begin feed IndexBarView, which scrolls the
 * list through filterList. A tap returns the city's name and closes the page.
 */
package cn.zalvalia.star.city;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.bean.City;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择城市: the cities of the assets file city.txt ("名称,pinyin" a line) by pinyin, with the
 * letter index on the right; the chosen city's name is returned as "data".
 */
public class CityListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mContext, used for the adapter below, is set only inside super.onCreate, so that call
		// must come before the adapter is built.
		setContentView(R.layout.activity_city_list);
		super.onCreate(savedInstanceState);
		setMTitle(R.string.choose_city);
		setDefaultLeftBtn();

		final CityAdapter adapter = new CityAdapter(mContext, loadCities());
		PinnedHeaderListView list = findView(R.id.city_list);
		list.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.city_header, list, false));
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("data", adapter.getItem(position).name);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		List<String> letters = new ArrayList<String>();
		List<Integer> positions = new ArrayList<Integer>();
		// Because the list is sorted, each letter first appears where its section begins, and
		// contains skips the later cities of that section. Letters A, B, B at positions 0 to 2
		// give [A, B] and [0, 1].
		for (int i = 0; i < adapter.getCount(); i++) {
			if (!letters.contains(adapter.getLetter(i))) {
				letters.add(adapter.getLetter(i));
				positions.add(i);
			}
		}
		IndexBarView indexBar = findView(R.id.city_index_bar);
		indexBar.setData(letters, positions, list);
	}

	private List<City> loadCities() {
		List<City> cities = new ArrayList<City>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(getAssets().open("city.txt"), "UTF-8"))) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] parts = line.trim().split(",");
				// Lines that do not split into exactly two parts, such as a blank line, are
				// skipped.
				if (parts.length == 2) {
					cities.add(new City(parts[0], parts[1]));
				}
			}
		} catch (IOException e) {
			// On a read failure, the cities read so far are still sorted and shown.
			showToast(e.getMessage());
		}
		Collections.sort(cities, new Comparator<City>() {
			@Override
			public int compare(City a, City b) {
				// String.compareTo orders by char code, so upper-case pinyin sorts before any
				// lower-case pinyin.
				return a.pinyin.compareTo(b.pinyin);
			}
		});
		return cities;
	}
}
