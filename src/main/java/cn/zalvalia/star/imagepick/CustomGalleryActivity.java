/*
 * Lets the user pick several images. getGalleryPhotos lists the image paths from the media store,
 * GalleryAdapter shows and marks them, and the OK button returns the selected paths. The cap comes
 * from the "imgage_size" extra.
 */
package cn.zalvalia.star.imagepick;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.base.BaseActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 选择图片: picks up to "imgage_size" images of the SD card and returns their paths as "all_path".
 */
public class CustomGalleryActivity extends BaseActivity {

	private GalleryAdapter mAdapter;
	private int mMaxSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_gallery);
		super.onCreate(savedInstanceState);
		setMTitle(R.string.choose_photo);
		setDefaultLeftBtn();
		// Without the extra there is, in effect, no cap.
		mMaxSize = getIntent().getIntExtra("imgage_size", Integer.MAX_VALUE);
		mAdapter = new GalleryAdapter(mContext, ImageLoader.getInstance());
		mAdapter.setMultiplePick(true);
		mAdapter.addAll(getGalleryPhotos());
		GridView grid = findView(R.id.gridGallery);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Deselecting is always allowed, but selecting only below the cap. With a cap of 3
				// and 3 chosen, a marked image can be unmarked, while a tap on an unmarked one is
				// ignored.
				if (mAdapter.getItem(position).isSeleted || mAdapter.getSelected().size() < mMaxSize) {
					mAdapter.changeSelection(position);
				}
			}
		});
		findView(R.id.btnGalleryOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<CustomGallery> selected = mAdapter.getSelected();
				// Paths come in grid order, newest first, not in tap order. With nothing chosen,
				// an empty array is still returned with RESULT_OK.
				String[] allPath = new String[selected.size()];
				for (int i = 0; i < allPath.length; i++) {
					allPath[i] = selected.get(i).sdcardPath;
				}
				setResult(RESULT_OK, new Intent().putExtra("all_path", allPath));
				finish();
			}
		});
	}

	/** SD 卡上的图片, newest first */
	private ArrayList<CustomGallery> getGalleryPhotos() {
		ArrayList<CustomGallery> photos = new ArrayList<CustomGallery>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the grid empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CustomGallery item = new CustomGallery();
				item.sdcardPath = cursor.getString(0);
				photos.add(item);
			}
			cursor.close();
		}
		return photos;
	}
}
