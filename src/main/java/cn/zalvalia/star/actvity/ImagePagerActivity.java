/*
 * Shows a swipeable full-screen gallery of the URLs passed in "image_urls". It opens at
 * "image_index" and keeps an "n/total" label in step with the page. Each page is a plain ImageView
 * that is built when the pager asks for it and dropped when the pager lets it go. Tapping any
 * picture closes the screen.
 */
package cn.zalvalia.star.actvity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.util.ImageLoaderFactory;

/**
 * 查看大图: the pictures of "image_urls" one a page, from "image_index"; a tap closes it
 */
public class ImagePagerActivity extends BaseActivity {

	private String[] mUrls;
	private TextView mIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_image_pager);
		super.onCreate(savedInstanceState);
		mUrls = getIntent().getStringArrayExtra("image_urls");
		mIndicator = findView(R.id.image_indicator);
		ViewPager pager = findView(R.id.image_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mUrls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the ImageView itself, returned from instantiateItem, so
				// identity is the whole test.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are built anew and not reused, and each one loads its own URL with the
				// empty photo as placeholder.
				ImageView image = new ImageView(mContext);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageLoaderFactory.display(mContext, mUrls[position], image, R.drawable.empty_photo);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// Setting item 0 is no change and fires no page event, so the label is set here directly;
		// index 2 of 5 shows "3/5".
		int index = getIntent().getIntExtra("image_index", 0);
		pager.setCurrentItem(index);
		showIndex(index);
	}

	private void showIndex(int position) {
		// Positions are zero-based and the label is one-based.
		mIndicator.setText((position + 1) + "/" + mUrls.length);
	}
}
