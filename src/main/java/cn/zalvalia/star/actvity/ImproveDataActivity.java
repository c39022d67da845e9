/*
 * Collects a nickname, gender and cropped head photo, then submits them as the CompleteUserInfo
 * request. The photo comes from the camera, which writes into a new MediaStore entry, or from the
 * gallery. Either image goes to the system crop activity, whose bitmap is shown and written to a
 * fixed file on the SD path on a background thread. updatePersonData submits only when that file
 * exists. On success it updates the shared XWApplication.mUserData, stores it as JSON under
 * "login_data" and sends nickname, gender and head URL to the chat user. The activity finishes
 * when the ChatManager listener receives onModifyUserInfo.
 */
package cn.zalvalia.star.actvity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;

import cn.zalvalia.star.R;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.bean.CompleteBean;
import cn.zalvalia.star.util.ChatManager;
import cn.zalvalia.star.util.FileUtil;
import cn.zalvalia.star.util.IChatCallBack;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.XWHttpClient;
import cn.zalvalia.star.widget.ModelPopup;

import com.google.gson.Gson;
import com.gotye.api.GotyeUser;
import com.gotye.api.GotyeUserGender;

import java.io.File;
import java.util.ArrayList;

// 完善资料
public class ImproveDataActivity extends BaseActivity{
	private Button mGoBtn;
	private EditText mNickEdit;
	private RadioButton mManRb;
	/**
	 * Request codes for the camera, crop and gallery results, dispatched in onActivityResult.
	 */
	private static final int SELECT_PIC_BY_TACK_PHOTO = 1001;
	private static final int CUT_PHOTO = 1002;
    /**
     * File name under FileUtil.getSdPath(). handleCrop writes the cropped head here and
     * updatePersonData uploads it from here.
     */
    private static final String HEAD_NAME = "xingwohead.png";
	public static final int SELECT_PIC_BY_PICK_PHOTO = 1003;

	/**
	 * Camera output target, created in takePhoto. It is kept in a field because the capture result
	 * is cropped from this URI, not from the returned intent.
	 */
	private Uri mPhotoUri;
	private FrameLayout mAddPhoto;
	private ImageView mHeadImg;
	private ImageView mPhotoLogoImg;
	private ModelPopup mPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_data);
		super.onCreate(savedInstanceState);
		initViews();
		setListeners();
	}
	private void initViews(){
		setDefaultLeftBtn();
		setMTitle(R.string.login_base_data);
		mAddPhoto = findView(R.id.add_photo);
		mHeadImg = findView(R.id.head);
		mPhotoLogoImg = findView(R.id.photo_logo);
		mGoBtn = findView(R.id.go);
		mNickEdit = findView(R.id.nick);
		mManRb = findView(R.id.man);

		// The popup offers both choosing and taking a photo; its callbacks are wired in
		// setListeners.
		mPopup = new ModelPopup(mContext, ModelPopup.PHOTO_CHOOSE_AND_TAKE);
	}

	private void setListeners() {
		mAddPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		mPopup.setOnDialogListener(new ModelPopup.OnDialogListener() {
			@Override
			public void onTakeVideo() {

			}
			
			@Override
			public void onTakePhoto() {
				takePhoto();
			}
			
			@Override
			public void onChoosePhoto() {
				Intent choosePictureIntent = new Intent(
						Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(choosePictureIntent, SELECT_PIC_BY_PICK_PHOTO);
			}
			
			@Override
			public void onCancel() {

			}
		});
		mGoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updatePersonData();
			}
		});

		// 返回信息
		ChatManager.newIntance(mContext).setListener(new IChatCallBack() {
			// Replaces the ChatManager listener so that any profile-change result, whatever its
			// code, closes this screen.
			@Override
			public void onModifyUserInfo(int code,
					com.gotye.api.GotyeUser user) {
				super.onModifyUserInfo(code, user);
				ImproveDataActivity.this.finish();
			}
		});
	}
	
	private void updatePersonData() {
		if(TextUtils.isEmpty(mNickEdit.getText())){
			mNickEdit.requestFocus();
			mNickEdit.setError("不能为空");
			return;
		}
		File file = new File(FileUtil.getSdPath()
				+ File.separator + HEAD_NAME);
		// The head file must exist before submitting; otherwise the user is asked to add a head
		// photo.
		if(file != null && file.exists()){
			ArrayList<Object> params = new ArrayList<Object>();
			params.add(XWApplication.mUserData.userId);
			params.add(mNickEdit.getText().toString());
			params.add(mManRb.isChecked()?0:1);
			params.add(new File(FileUtil.getSdPath()
					+ File.separator + HEAD_NAME));

			XWHttpClient.newIntance().postResponseInfo(mContext, "CompleteUserInfo", true, params, CompleteBean.class, new RequsetBackListener() {
				@Override
				public void onSuccess(BaseRequestBean data) {
					CompleteBean bean = (CompleteBean) data;
					XWApplication.mUserData.nickName = bean.nickName;
					XWApplication.mUserData.headUrl = bean.headUrl;
					XWApplication.mUserData.gender = bean.gender;
					Gson gson = new Gson();
					// Same key LoginActivity writes, so the updated profile replaces the stored
					// login data.
					XWApplication.putValueByKey("login_data", gson.toJson(XWApplication.mUserData));

					// Mirrors the new profile on the chat user; the head URL goes into the user's
					// info field.
					GotyeUser user = XWApplication.mGotyeApi.getLoginUser();
					user.setNickname(mNickEdit.getText().toString());
					if(bean.gender == 0)
						user.setGender(GotyeUserGender.Male);
					else  user.setGender(GotyeUserGender.Femal);
					user.setInfo(bean.headUrl);
					// The result arrives through the ChatManager listener set in setListeners,
					// which finishes the activity.
					XWApplication.mGotyeApi.reqModifyUserInfo(user, null);
				}

				@Override
				public void onError(String msg) {
					showToast(msg);
				}
			});

		} else {
			showToast(R.string.add_head);
		}

	}

	
	private void takePhoto() {
		String state = Environment.getExternalStorageState();
		// The camera path needs mounted external storage because the output is a MediaStore
		// external image entry.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			showToast(R.string.error_sd_not_exit);
			return;
		}
		
		try {
			ContentValues values = new ContentValues();
			// Inserting empty ContentValues creates a blank image row whose URI the camera fills.
			// A null URI means no row could be created.
			mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if(mPhotoUri != null){
				final Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				i.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
				startActivityForResult(i, SELECT_PIC_BY_TACK_PHOTO);
			} else {
				showToast(R.string.error_cannot_write_into_photo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast(R.string.error_cannot_write_into_photo);
		}
	}
	
	
	
	public void beginCrop(Uri source) {
		// Asks for a 1:1 crop scaled to 150x150 with return-data true, so the bitmap comes back in
		// the result extras under "data" rather than as a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CUT_PHOTO);
	}

	private void handleCrop(Intent result) {
		Bundle extras = result.getExtras();
		// Without extras there is no bitmap, and the current head stays unchanged.
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			mHeadImg.setImageBitmap(photo);
			mPhotoLogoImg.setVisibility(View.GONE);
			// Saving runs off the UI thread; the same bitmap object is both displayed and written.
			new Thread(){
				public void run() {
					FileUtil.saveBitmap2file(photo, HEAD_NAME);
				};
			}.start();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored. A camera result uses the stored mPhotoUri, and
		// a gallery result uses the returned intent's data URI.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case SELECT_PIC_BY_TACK_PHOTO:
				beginCrop(mPhotoUri);
				break;
			case SELECT_PIC_BY_PICK_PHOTO:
				beginCrop(data.getData());
				break;
			case CUT_PHOTO:
				handleCrop(data);
				break;
			}
		}
	}
	
	// 设置当前页面
	@Override
	public void onBackPressed() {
		XWApplication.mCurrentFragment = 4;
		super.onBackPressed();
	}
}
