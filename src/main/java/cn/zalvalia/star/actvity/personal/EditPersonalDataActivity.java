/*
 * Edits the current user's profile, starting from a MeInfoBean that the caller passes under
 * "data". Each field row opens another screen for a result: a text editor, the sex chooser or the
 * city list. Age instead uses an inline date picker. onActivityResult writes the returned string
 * into the matching TextView. A head picture comes from the camera or the gallery, is cropped to
 * 150x150, shown at once, and saved on a background thread under HEAD_NAME. Saving posts the
 * TextView contents, plus that file if it exists, as EditUserInfo1. On success the shared user
 * data is updated, saved under "login_data" and copied into the chat service's login user, and a
 * chat callback reporting code 0 closes the screen.
 */
package cn.zalvalia.star.actvity.personal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.bean.EditUserBean;
import cn.zalvalia.star.bean.MeInfoBean;
import cn.zalvalia.star.city.CityListActivity;
import cn.zalvalia.star.iml.IClickListerner;
import cn.zalvalia.star.util.AndroidUtils;
import cn.zalvalia.star.util.ChatManager;
import cn.zalvalia.star.util.FileUtil;
import cn.zalvalia.star.util.IChatCallBack;
import cn.zalvalia.star.util.ImageLoaderFactory;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.TimeUtils;
import cn.zalvalia.star.util.XWHttpClient;
import cn.zalvalia.star.widget.ModelPopup;
import cn.zalvalia.star.widget.OFDatePicker;
import cn.zalvalia.star.widget.RoundImageView;

import com.google.gson.Gson;
import com.gotye.api.GotyeUser;
import com.gotye.api.GotyeUserGender;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EditPersonalDataActivity extends BaseActivity {
	private ModelPopup mPopup;
	private RoundImageView mHead;
	private TextView mNickName, mShowName, mSex, mAge, mArea;
	private LinearLayout mNickLin, mNickShowLin, mSexLin, mAgeLin, mLocLin;

	/**
	 * Request codes for startActivityForResult. Their values differ so that onActivityResult's
	 * switch can tell the results apart. The four EDIT_* screens all return their text under the
	 * same "data" extra.
	 */
	public static final int EDIT_NICK_NAME_DATA = 10086;
	public static final int EDIT_NICK_SHOW_DATA = 10087;
	public static final int EDIT_LOCATION_DATA = 10088;
	public static final int EDIT_SEX_DATA = 10089;
	private static final int SELECT_PIC_BY_TACK_PHOTO = 1001;
	private static final int CUT_PHOTO = 1002;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 1003;
	/**
	 * initData replaces this with a name stamped with the current time on each create. handleCrop
	 * saves the cropped head under it, and updateData uploads that file only if it exists under
	 * FileUtil.getSdPath().
	 */
	private static String HEAD_NAME = "xingwohead.jpg";

	private RelativeLayout mChangeHeadRel;
	/**
	 * takePhoto sets these before starting the camera, and the camera result is read back through
	 * photoName.
	 */
	private Uri mPhotoUri;
	private String photoName;

	/**
	 * Only the date picker sets this. While it is null, updateData sends an empty birthday.
	 */
	private Date mBirthday;
	/**
	 * Supplies the initial display values and the current text handed to EditActivity. Edits
	 * change only the TextViews, not this bean.
	 */
	private MeInfoBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_data);
		super.onCreate(savedInstanceState);
		initView();
		initData();
		addListener();
	}

	private void initView() {
		mPopup = new ModelPopup(mContext, ModelPopup.PHOTO_CHOOSE_AND_TAKE);
		mChangeHeadRel = findView(R.id.changeHead);
		setMTitle(R.string.personal_modify);
		mHead = findView(R.id.head);
		mNickName = findView(R.id.nickname);
		mShowName = findView(R.id.showName);
		mSex = findView(R.id.sex);
		mAge = findView(R.id.age);
		mArea = findView(R.id.area);
		mNickLin = findView(R.id.nickLin);
		mNickShowLin = findView(R.id.nickShowLin);
		mSexLin = findView(R.id.sexLin);
		mAgeLin = findView(R.id.ageLin);
		mLocLin = findView(R.id.locLin);
	}

	private void initData() {

		HEAD_NAME = "xingwohead" + System.currentTimeMillis() + ".png";

		// The starting intent must carry extras with a MeInfoBean under "data"; with no extras,
		// getExtras() returns null and this line throws.
		bean = (MeInfoBean) getIntent().getExtras().getSerializable("data");
		ImageLoaderFactory.display(bean.headUrl, mHead);
		mNickName.setText(bean.nickName);
		mShowName.setText(bean.roomName);
		// Gender 0 is shown as 男 and any other value as 女. updateData maps the text back, with 男
		// giving 0.
		mSex.setText(bean.gender == 0 ? "男" : "女");
		mArea.setText(bean.area);
		mAge.setText(String.valueOf(bean.age));
	}

	private void addListener() {
		setDefaultLeftBtn();
		setRightTxt(R.string.personal_save, new IClickListerner() {
			@Override
			public void onClick(View v) {
				updateData();
			}
		});

		mChangeHeadRel.setOnClickListener(new View.OnClickListener() {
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
				Intent choosePictureIntent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(choosePictureIntent,
						SELECT_PIC_BY_PICK_PHOTO);
			}

			@Override
			public void onCancel() {
				mPopup.dismiss();
			}
		});

		mNickLin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EditActivity.class);
				intent.putExtra("title", "昵称");
				intent.putExtra("data", bean.nickName);
				startActivityForResult(intent, EDIT_NICK_NAME_DATA);
			}
		});

		mNickShowLin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EditActivity.class);
				intent.putExtra("title", "秀场名称");
				intent.putExtra("data", bean.roomName);
				startActivityForResult(intent, EDIT_NICK_SHOW_DATA);
			}
		});

		mAgeLin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OFDatePicker datePicker = new OFDatePicker(mContext,
						OFDatePicker.SHOW_DATE);
				// mBirthday is assigned before getAge runs. A date that makes getAge throw
				// therefore stays in mBirthday and is sent on save, while mAge keeps its old text.
				datePicker.showDate(new OFDatePicker.OnDateSetListener() {
					@Override
					public void onDateSet(Calendar calendar) {
						try {
							mBirthday = calendar.getTime();
							int age = AndroidUtils.getAge(mBirthday);
							mAge.setText(String.valueOf(age));
						} catch (Exception e) {
							showToast("出生时间大于当前时间!");
						}
					}
				});
			}
		});

		mSexLin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ChooseSexActivity.class);
				startActivityForResult(intent, EDIT_SEX_DATA);
			}
		});

		mLocLin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CityListActivity.class);
				startActivityForResult(intent, EDIT_LOCATION_DATA);
			}
		});

		// Closes the screen only when the chat service reports code 0 for a user-info change.
		// Other codes leave the screen open with no message.
		ChatManager.newIntance(mContext).setListener(new IChatCallBack() {
			@Override
			public void onModifyUserInfo(int code, GotyeUser user) {
				if (code == 0) {
					finish();
					showToast("修改成功");
				}
				super.onModifyUserInfo(code, user);
			}
		});

	}

	private void takePhoto() {
		// The camera's output file goes under FileUtil.getSdPath(), so capture is refused unless
		// external storage is mounted.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			showToast(R.string.error_sd_not_exit);
		} else {
			try {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				String path = FileUtil.getSdPath();
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// Each capture gets a new name from the millisecond clock. EXTRA_OUTPUT makes the
				// camera write its full-size image to that file.
				photoName = path + File.separator + System.currentTimeMillis()
						+ ".jpg";
				File file = new File(photoName);
				mPhotoUri = Uri.fromFile(file);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);

				startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
			} catch (Exception e) {
				e.printStackTrace();
				showToast(R.string.error_cannot_write_into_photo);
			}
		}
	}

	public void beginCrop(Uri source) {
		// Asks the system crop action for a 1:1 square scaled to 150x150 and returned as a bitmap
		// ("return-data"). handleCrop reads it from the result's "data" extra under CUT_PHOTO.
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

	/**
	 * Shows the cropped bitmap at once, then writes it to HEAD_NAME on a new thread. A result with
	 * no extras changes nothing.
	 */
	private void handleCrop(Intent result) {
		Bundle extras = result.getExtras();
		if (extras != null) {
			final Bitmap photo = extras.getParcelable("data");
			mHead.setImageBitmap(photo);

			new Thread(new Runnable() {
				@Override
				public void run() {
					FileUtil.saveBitmap2file(photo, HEAD_NAME);
				}
			}).start();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code other than RESULT_OK is ignored for every request.
		if (resultCode == RESULT_OK) {
			String editedText = null;
			if (data != null) {
				Bundle bundle = data.getExtras();
				// editedText is filled only when the result carries a String under "data". Otherwise the
				// edited field is set to null text.
				if (bundle != null && bundle.getString("data") instanceof String) {
					editedText = bundle.getString("data");
				}
			}
			switch (requestCode) {
			case SELECT_PIC_BY_TACK_PHOTO:
				// Reads the path takePhoto chose. If the camera wrote no file, nothing more
				// happens.
				File photo_file = new File(photoName);
				if (photo_file.exists()) {
					// 图片的旋转角度
					int degree = AndroidUtils.readPictureDegree(photo_file
							.getAbsolutePath());
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// inSampleSize 2 decodes at half the width and half the height, so a 4000x3000
					// photo becomes 2000x1500.
					opts.inSampleSize = 2;
					Bitmap cbitmap = BitmapFactory.decodeFile(
							photo_file.getAbsolutePath(), opts);
					Bitmap newbitmap = AndroidUtils.rotaingImageView(degree,
							cbitmap);
					// 保存图片到sdcard
					String name = "rotainImage" + System.currentTimeMillis()
							+ ".jpg";
					FileUtil.saveBitmap2file(newbitmap, name);
					/** ---将旋转后的图片进行裁剪---- **/
					beginCrop(Uri.fromFile(new File(FileUtil.getSdPath(), name)));
				}
				break;
			case SELECT_PIC_BY_PICK_PHOTO:
				// The gallery's content URI goes straight to cropping, with no rotation step.
				beginCrop(data.getData());
				break;
			case CUT_PHOTO:
				handleCrop(data);
				break;

			case EDIT_NICK_NAME_DATA:
				mNickName.setText(editedText);
				break;

			case EDIT_NICK_SHOW_DATA:
				mShowName.setText(editedText);
				break;

			case EDIT_LOCATION_DATA:
				mArea.setText(editedText);
				break;

			case EDIT_SEX_DATA:
				mSex.setText(editedText);
				break;
			}

		}
	}

	/**
	 * 上传信息
	 */
	private void updateData() {
		// Values are added in a fixed order: user id, head file or "", nickname, show name, gender
		// 0 or 1, birthday as yyyy-MM-dd or "", and area or "".
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(XWApplication.mUserData.userId);

		File headFile = new File(FileUtil.getSdPath() + File.separator
				+ HEAD_NAME);
		if (headFile.exists()) {
			params.add(headFile);
		} else {
			params.add("");
		}

		params.add(mNickName.getText().toString());
		params.add(mShowName.getText().toString());
		// Only the exact text 男 gives 0. Any other text, including an empty one, sends 1.
		if (mSex.getText().toString().equals("男")) {
			params.add(0);
		} else {
			params.add(1);
		}
		if (mBirthday == null) {
			params.add("");
		} else {
			params.add(TimeUtils.formatTime(mBirthday, "yyyy-MM-dd"));
		}
		if (TextUtils.isEmpty(mArea.getText())) {
			params.add("");
		} else {
			params.add(mArea.getText().toString());
		}

		XWHttpClient.newIntance().postResponseInfo(mContext, 1,
				"EditUserInfo1", true, params, EditUserBean.class,
				new RequsetBackListener() {
					@Override
					public void onSuccess(BaseRequestBean data) {
						EditUserBean bean = (EditUserBean) data;

						// Only nickname, head URL and gender are copied into the shared user data.
						// Show name, birthday and area are not stored locally.
						XWApplication.mUserData.nickName = bean.nickName;
						XWApplication.mUserData.headUrl = bean.headUrl;
						XWApplication.mUserData.gender = bean.gender;
						Gson gson = new Gson();
						XWApplication.putValueByKey("login_data",
								gson.toJson(XWApplication.mUserData));

						// Copies the result into the chat account: nickname, gender, and the head
						// URL stored as the user's info string.
						GotyeUser user = XWApplication.mGotyeApi.getLoginUser();
						user.setNickname(bean.nickName);
						if (bean.gender == 0) {
							user.setGender(GotyeUserGender.Male);
						} else {
							user.setGender(GotyeUserGender.Femal);
						}
						user.setInfo(bean.headUrl);
						XWApplication.mGotyeApi.reqModifyUserInfo(user, null);

					}

					@Override
					public void onError(String msg) {
						showToast(msg);
					}
				});

	}
}
