/*
 * Lets the user pick one image from a grid of up to 40 images fetched from the server and returns
 * that image's id to the calling activity. onCreate binds the views, sends the GetAnchorImgList
 * request, then wires the listeners. The success callback stores the image domain and list and
 * only then attaches the adapter, so the grid has no items to tap until the response arrives.
 * Tapping an item returns its id under the extra "id" with result code 20 and closes the screen.
 * The back button closes it without setting a result.
 */
package cn.zalvalia.star.actvity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import cn.zalvalia.star.R;
import cn.zalvalia.star.adapter.MyGirdViewAdapter;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.bean.AnchorImgBean;
import cn.zalvalia.star.bean.AnchorImgList;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.XWHttpClient;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Image entries from the last successful response; grid positions index into this list because
	 * the adapter is built from it.
	 */
	private ArrayList<AnchorImgList> list;
	private GridView mPhoto;
	private MyGirdViewAdapter mAdapter;
	private AnchorImgBean mBean;
	/**
	 * Image domain from the response, passed to the adapter together with the list.
	 */
	String url;
	private ImageButton back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		initView();
		initDate();
		addListener();
	}

	private void addListener() {
		back.setOnClickListener(this);
		mPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("point", position + "");
				Intent intent = new Intent();
				// The id goes out as a string, so the caller has to read it as a String extra.
				intent.putExtra("id", list.get(position).getId() + "");
				Log.i("point", list.get(position).getId() + "");
				setResult(20, intent);
				finish();
			}
		});
	}

	private void initDate() {
		RequestParams params = new RequestParams();
		// Reads the user id from the application-wide user data, which must already be set when
		// this screen opens.
		params.put("user_id", XWApplication.mUserData.userId);
		params.put("page", "1");
		params.put("page_size", "40");
		// Only the first page of 40 is requested, with an empty content value, and no later page
		// is loaded.
		params.put("content", "");
		XWHttpClient.newIntance().postResponseInfo(this, 1, "GetAnchorImgList",
				true, params, AnchorImgBean.class, new RequsetBackListener(){

					@Override
					public void onSuccess(BaseRequestBean data) {
						mBean = (AnchorImgBean) data;
						url = mBean.imgDomain;
						list = mBean.list;
						mAdapter = new MyGirdViewAdapter(getApplicationContext(), list, url);
						mPhoto.setAdapter(mAdapter);
					}

					@Override
					public void onError(String msg) {
						showToast(msg);
					}
			
		});
	}

	/**
	 * Builds a map with the same user_id, page and page_size keys the request above uses, storing
	 * each value as given.
	 */
	public static HashMap<String, String> getPhotoparms(String uid, String page, String page_size) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", uid);
		map.put("page", page);
		map.put("page_size", page_size);
		return map;
	}

	private void initView() {
		mPhoto = (GridView) findViewById(R.id.gv_photo);
		back = (ImageButton) findViewById(R.id.back4photo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back4photo:
			finish();
			break;

		default:
			break;
		}
	}

}
