/*
 * Lists the path of every video in the device's external media store, newest added first, and
 * returns the tapped path with RESULT_OK before closing. The query runs once, in onCreate, on the
 * main thread. The list shows the empty view when no video is found or the query returns null.
 */
package cn.zalvalia.star.imagepick;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.base.BaseActivity;

import java.util.ArrayList;

/**
 * 选择视频: the device's videos, newest first; the one tapped is returned as "single_path"
 */
public class VideoSelectActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_video_select);
		super.onCreate(savedInstanceState);
		setMTitle(R.string.choose_video);
		setDefaultLeftBtn();
		final ArrayList<String> paths = new ArrayList<String>();
		// Only the DATA column is asked for, so column 0 of each row is the file path.
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.DATA }, null, null,
				MediaStore.Video.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		ListView list = findView(R.id.video_list);
		list.setEmptyView(findView(R.id.video_empty));
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, paths));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes paths directly, because the ArrayAdapter shows that same
				// list in the same order.
				setResult(RESULT_OK, new Intent().putExtra("single_path", paths.get(position)));
				finish();
			}
		});
	}
}
