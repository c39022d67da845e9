/*
 * Lets the user build a photo post from gallery images or a camera shot, compressed into a grid
 * and uploaded with a caption when publish is tapped. Square info is fetched at start into mBean.
 * After a successful upload, mBean becomes the payload of a chat message sent to the square room.
 * photoName links takePhoto to onActivityResult and is kept across recreation through the saved
 * state.
 */
package cn.zalvalia.star.actvity.personal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.bean.PostImageBean;
import cn.zalvalia.star.bean.SquarInfoBean;
import cn.zalvalia.star.imagepick.CustomGallery;
import cn.zalvalia.star.imagepick.CustomGalleryActivity;
import cn.zalvalia.star.imagepick.GalleryAdapter;
import cn.zalvalia.star.iml.IClickListerner;
import cn.zalvalia.star.util.AndroidUtils;
import cn.zalvalia.star.util.BitmapUtil;
import cn.zalvalia.star.util.FileUtil;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.XWHttpClient;
import cn.zalvalia.star.widget.ModelPopup;

import com.google.gson.Gson;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeRoom;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class PublishPhotoActivity extends BaseActivity {

	private ImageLoader imageLoader;

	private GridView gridGallery;
	private GalleryAdapter adapter;
	private EditText mContextTxt;
	/**
	 * Request code for the camera; the gallery picker uses 200.
	 */
	private static final int SELECT_PIC_BY_TACK_PHOTO = 1001;
	private SquarInfoBean mBean;
	private ModelPopup popup;
	private Uri mPhotoUri;
	private String photoName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_publish_photo);
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		if (savedInstanceState != null) {
			// the camera's file, when the screen was made anew while the camera was open
			photoName = savedInstanceState.getString("photoName");
		}
		initView();
		addListener();
		getSquareInfoFormNet();

	}

	private void initView() {
		setMTitle("发动态");
		setDefaultLeftBtn();
		mContextTxt = findView(R.id.context);
		gridGallery = findView(R.id.gridGallery);
		gridGallery.setFastScrollEnabled(true);

		adapter = new GalleryAdapter(getApplicationContext(), imageLoader);
		adapter.setMultiplePick(false);
		gridGallery.setAdapter(adapter);

		popup = new ModelPopup(mContext, ModelPopup.PHOTO_CHOOSE_AND_TAKE);
	}

	private void addListener() {
		gridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only a tap on the grid's last cell opens the photo chooser; other cells do
				// nothing.
				if (position == (adapter.getCount() - 1)) {
					popup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					popup.setOnDialogListener(new ModelPopup.OnDialogListener() {

						@Override
						public void onTakeVideo() {

						}

						@Override
						public void onTakePhoto() {
							takePhoto();
						}

						@Override
						public void onChoosePhoto() {
							Intent intent = new Intent(mContext,
									CustomGalleryActivity.class);
							startActivityForResult(intent, 200);
						}

						@Override
						public void onCancel() {
						}
					});
				}
			}
		});
		setRightTxt(R.string.publish, new IClickListerner() {

			@Override
			public void onClick(View view) {
				// The button stays disabled while the request is in flight. It is enabled again on
				// error or when there are no photos, while success closes the screen.
				view.setEnabled(false);
				upload(view);
			}
		});
	}

	/**
	 * 调用相机拍照获取图片
	 * 
	 */
	private void takePhoto() {
		// The camera needs writable external storage to save the full image, so without it only a
		// toast is shown.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			showToast(R.string.error_sd_not_exit);
		} else {
			try {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				String path = FileUtil.getSdPath();
				File file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}
				// Timestamped name, kept in photoName so onActivityResult can find the file the
				// camera writes through EXTRA_OUTPUT.
				photoName = path + File.separator + System.currentTimeMillis()
						+ ".jpg";
				file = new File(photoName);
				mPhotoUri = Uri.fromFile(file);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
				startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
			} catch (Exception e) {
				e.printStackTrace();
				showToast(R.string.error_cannot_write_into_photo);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending camera path so onCreate can restore it if the activity is recreated.
		outState.putString("photoName", photoName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 200 && resultCode == RESULT_OK) {
			// Each chosen path is replaced by the path BitmapUtil.compressImage returns, and the
			// grid holds those.
			String[] all_path = data.getStringArrayExtra("all_path");

			ArrayList<CustomGallery> dataT = new ArrayList<CustomGallery>();

			for (String string : all_path) {
				CustomGallery item = new CustomGallery();
				item.sdcardPath = BitmapUtil.compressImage(string);
				dataT.add(item);
			}

			adapter.addAll(dataT);

		} else if (requestCode == SELECT_PIC_BY_TACK_PHOTO
				&& resultCode == RESULT_OK) {
			File photo = new File(photoName);
			// If the camera wrote no file, nothing is added.
			if (photo.exists()) {
				int degree = AndroidUtils.readPictureDegree(photo
						.getAbsolutePath());
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// A sample size of 2 decodes at half width and half height, a quarter of the
				// pixels.
				opts.inSampleSize = 2;
				Bitmap cbitmap = BitmapFactory.decodeFile(
						photo.getAbsolutePath(), opts);
				// The bitmap is turned by the degree read from the file and saved under a new
				// timestamped name in the same folder. It is then compressed like a gallery image.
				Bitmap newbitmap = AndroidUtils.rotaingImageView(degree,
						cbitmap);
				String name = "rotainImage" + System.currentTimeMillis()
						+ ".jpg";
				FileUtil.saveBitmap2file(newbitmap, name);
				ArrayList<CustomGallery> dataT = new ArrayList<CustomGallery>();

				CustomGallery item = new CustomGallery();
				item.sdcardPath = BitmapUtil.compressImage(FileUtil.getSdPath()
						+ File.separator + name);
				dataT.add(item);
				adapter.addAll(dataT);
			}

		}
	}

	/**
	 * 提交到服务器
	 */
	private void upload(final View view) {
		if (adapter.getSize() != 0) {
			// The list is positional: user id, caption, image count, then one File per image in
			// grid order.
			ArrayList<Object> params = new ArrayList<Object>();
			params.add(XWApplication.mUserData.userId);
			params.add(mContextTxt.getText().toString());
			params.add(adapter.getSize());
			for (int i = 0; i < adapter.getSize(); i++) {
				params.add(new File(adapter.getItem(i).sdcardPath));
			}
			XWHttpClient.newIntance().postResponseInfo(mContext, 1, false,
					"PostImage", true, params, PostImageBean.class,
					new RequsetBackListener() {

						@Override
						public void onSuccess(BaseRequestBean data) {
							showToast("发布成功");
							PostImageBean bean = (PostImageBean) data;
							GotyeMessage message = GotyeMessage
									.createTextMessage(new GotyeRoom(
											XWApplication.mAppInfor.squareId),
											"更新了动态");
							Gson gson = new Gson();
							// Without the square info (its request failed or has not come) the
							// room message goes with an empty card.
							if (mBean == null) {
								mBean = new SquarInfoBean();
							}
							// The message payload is the square info with its images and domain
							// taken from the upload response and its type set to 3, sent as JSON
							// bytes to the square room.
							mBean.imgs = bean.list;
							mBean.doMain = bean.photoDomain;
							mBean.type = 3;
							message.putExtraData(gson.toJson(mBean).getBytes());
							XWApplication.mGotyeApi.sendMessage(message);
							PublishPhotoActivity.this.finish();
						}

						@Override
						public void onError(String msg) {
							showToast(msg);
							view.setEnabled(true);
						}
					});
		} else {
			showToast("未添加照片");
			view.setEnabled(true);
		}
	}

	/**
	 * 从网络获取基础信息
	 */
	private void getSquareInfoFormNet() {

		RequestParams params = new RequestParams();
		params.add("user_id", String.valueOf(XWApplication.mUserData.userId));
		XWHttpClient.newIntance().postResponseInfo(mContext, 1,
				"GetSquareInfo", false, params, SquarInfoBean.class,
				new RequsetBackListener() {

					@Override
					public void onSuccess(BaseRequestBean data) {
						// Kept for the upload step; on error mBean stays null, which upload's
						// success path handles.
						mBean = (SquarInfoBean) data;
					}

					@Override
					public void onError(String msg) {

					}
				});
	}
}
