/*
 * Runs one chat room's screen. The room id argument becomes a GotyeRoom, history is loaded through
 * the shared XWApplication.mGotyeApi, and text, expression, image and push-to-talk voice messages
 * are sent to that room. addListeners wires the expression grid, the photo panel and the voice
 * recorder so that opening one closes the others. The host ShowStarActivity pushes data back in
 * through setAdapterDatas, addAdapterItem and showJiaBinVisible. onViewCreated must run initView
 * before addListeners and initData, because both use the views and mRoom. mUserType gates photo
 * and voice input: the default value 2 blocks both.
 */
package cn.zalvalia.star.fragment.tab3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.ShowStarActivity;
import cn.zalvalia.star.adapter.ExpressionGridViewAdapter;
import cn.zalvalia.star.adapter.ShowNormalMessageAdapter;
import cn.zalvalia.star.app.Constants;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseFragment;
import cn.zalvalia.star.imagepick.CustomGalleryActivity;
import cn.zalvalia.star.util.AndroidUtils;
import cn.zalvalia.star.util.FileUtil;

import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeRoom;
import com.gotye.api.WhineMode;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the activity's callback so the activity can push a new user type into
 * showJiaBinVisible; addListeners registers this fragment for that.
 */
public class ChatFragment extends BaseFragment implements
		ShowStarActivity.ShowJiabinVisible {
	private PullToRefreshListView mMsgXLv;
	private CheckBox mChangeMsgType;
	private Button mSend;
	private TextView mRecorderTip;
	private ImageView mAnimRecordingImg;
	private GridView mShowBiaoqingGv;
	private ShowNormalMessageAdapter mMessageAdapter;
	private GotyeRoom mRoom;
	private EditText mContentEt;
	private ImageButton mAddBiaoqing, mAddPhoto;
	private TextView mRecorder;
	private ImageView mExImg1, mExImg2;
	private List<String> mEx1, mEx2;
	private ExpressionGridViewAdapter mAdapter;
	private LinearLayout photo, biaoqing;
	private ImageView mSelectPhotoImg, mTakePhotoImg;
	/**
	 * Request code for the camera; the gallery uses the literal 200, and onActivityResult tells
	 * them apart by these two values.
	 */
	private static final int SELECT_PIC_BY_TACK_PHOTO = 1001;
	private LinearLayout mRcorderContainer;
	private AnimationDrawable animationDrawable;
	private ShowStarActivity mActivity;
	/**
	 * Set when the finger slides above the recorder or the cancel tip is tapped, and cleared on
	 * each new press; read from outside through voiceIsCanceled.
	 */
	private boolean isCancelRecorder = false;
	/**
	 * Starts at 2, which blocks photo and voice; showJiaBinVisible replaces it.
	 */
	private int mUserType = 2;
	/**
	 * Press time of the recorder, compared on release to tell a tap under 300 ms from a hold.
	 */
	private long firstTouchDownTime = 0;
	/**
	 * Full path the camera writes to; it survives recreation through onSaveInstanceState.
	 */
	private String photoName;
	private Uri mPhotoUri;
	/**
	 * Blocks a second send; sendMsg sets it, and both the send button and the keyboard send action
	 * check it.
	 */
	public boolean isSending = false;
	/**
	 * Must be set through setShowUserListener before a list row is tapped, since the row click
	 * calls it directly.
	 */
	public ShowUserInfoListener showUserInfo;
	/**
	 * Records that the expression button was pressed while voice mode was on, so that unchecking
	 * voice mode reopens the expression panel.
	 */
	private boolean isBiaoqing=false;

	/**
	 * The id is stored as a string and parsed with Long.parseLong in initView, so it must be a
	 * decimal long or the view setup throws.
	 */
	public static ChatFragment newIntance(String roomid) {
		Bundle b = new Bundle();
		b.putString("roomid", roomid);
		ChatFragment fragment = new ChatFragment();
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast means this fragment can only be attached to a ShowStarActivity; any other host
		// throws ClassCastException here.
		this.mActivity = (ShowStarActivity) activity;
		super.onAttach(activity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_show_chat, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Restores the camera file path, so a result arriving after the fragment was rebuilt can
		// still find the photo.
		if (savedInstanceState != null) {
			photoName = savedInstanceState.getString("photoName");
		}
		initView(view);
		addListeners();
		initData();
	}

	private void initView(View view) {
		String roomid = getArguments().getString("roomid");
		mRoom = new GotyeRoom(Long.parseLong(roomid));
		mMsgXLv = (PullToRefreshListView) findView(view, R.id.msg);
		// Only pulling from the top is enabled, and that gesture loads more history.
		mMsgXLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mShowBiaoqingGv = (GridView) findView(view, R.id.showBiaoqing);
		biaoqing = (LinearLayout) findView(view, R.id.biaoqing);
		mContentEt = (EditText) findView(view, R.id.content);
		mAddBiaoqing = (ImageButton) findView(view, R.id.addBiaoqing);
		mAddPhoto = (ImageButton) findView(view, R.id.addPhoto);
		mSend = (Button) findView(view, R.id.send);
		mChangeMsgType = (CheckBox) findView(view, R.id.changeMsgType);
		mRcorderContainer = (LinearLayout) findView(view,
				R.id.recorder_container);
		mRecorder = (TextView) findView(view, R.id.recorder);
		mRecorderTip = (TextView) findView(view, R.id.recorder_tip);
		photo = (LinearLayout) findView(view, R.id.photo);
		mTakePhotoImg = (ImageView) findView(view, R.id.take_photo);
		mSelectPhotoImg = (ImageView) findView(view, R.id.select_photo);
		mAnimRecordingImg = (ImageView) findView(view, R.id.anim_recording);
		mExImg1 = (ImageView) findView(view, R.id.ex1);
		mExImg2 = (ImageView) findView(view, R.id.ex2);
	}

	private void initData() {
		// Resets the shared expression folder to the first set, matching mEx1 below; the grid
		// click opens assets from whatever folder this names.
		Constants.EXPRESSION = "expression1";
		mMessageAdapter = new ShowNormalMessageAdapter(activity, mContentEt);
		mMsgXLv.setAdapter(mMessageAdapter);
		mAdapter = new ExpressionGridViewAdapter(activity);
		mShowBiaoqingGv.setAdapter(mAdapter);
		// Sets the page size to 30 and asks for history; nothing comes back from this call, and
		// lists given to setAdapterDatas fill the list.
		XWApplication.mGotyeApi.setMessageRequestIncrement(30);
		XWApplication.mGotyeApi.getMessageList(mRoom, true);
		try {
			// On IOException the grid stays empty and mEx1 or mEx2 stays null.
			mEx1 = Arrays.asList(mActivity.getAssets().list(
					Constants.EXPRESSION));
			mEx2 = Arrays.asList(mActivity.getAssets().list(
					"expression2"));
			mAdapter.setDataSource(mEx1);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void addListeners() {
		mAddBiaoqing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// In voice mode the panel is not shown directly. Unchecking the box fires its
				// listener, which sees isBiaoqing and opens the panel.
				if (biaoqing.getVisibility() == View.VISIBLE) {
					biaoqing.setVisibility(View.GONE);
				} else {
					isBiaoqing=true;
					if(!mChangeMsgType.isChecked()){
						biaoqing.setVisibility(View.VISIBLE);
					}else{
						mChangeMsgType.setChecked(false);
					}
					
				}
			}
		});
		mContentEt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				biaoqing.setVisibility(View.GONE);
				photo.setVisibility(View.GONE);
			}
		});
		mExImg1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The folder and the data source change together so the names in the grid resolve
				// to files in the right asset folder.
				Constants.EXPRESSION = "expression1";
				mAdapter.setDataSource(mEx1);
			}
		});
		mExImg2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Constants.EXPRESSION = "expression2";
				mAdapter.setDataSource(mEx2);
			}
		});
		mAddPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ordinary users (type 2) only get a toast; others toggle the photo panel and
				// always lose the keyboard.
				if (mUserType == 2) {
					showToast("点击上面成为嘉宾就可以发图片啦！");
				} else {
					if (photo.getVisibility() == View.VISIBLE) {
						photo.setVisibility(View.GONE);
						mRecorder.setVisibility(View.GONE);
					} else {
						photo.setVisibility(View.VISIBLE);
						biaoqing.setVisibility(View.GONE);
						mRecorder.setVisibility(View.GONE);
						AndroidUtils.hideSoftKeyboard(activity);
					}
					AndroidUtils.hideSoftKeyboard(activity);
				}
			}
		});
		mShowBiaoqingGv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// the last cell acts as a delete key
						if (position == mAdapter.getCount() - 1) {
							// Deleting works only to the left of the cursor; at position 0 nothing
							// happens.
							int selectionStart = mContentEt
									.getSelectionStart();
							if (selectionStart > 0) {
								String body = mContentEt.getText().toString();
								if (!TextUtils.isEmpty(body)) {
									String tempStr = body.substring(0,
											selectionStart);
									Pattern sinaPatten = Pattern.compile(
											Constants.EXPRESSION_ZHENGZE,
											Pattern.CASE_INSENSITIVE);
									Matcher matcher = sinaPatten
											.matcher(tempStr);
									String key = null;
									// Keeps only the last match before the cursor.
									while (matcher.find()) {
										key = matcher.group();
									}
									// If that match ends exactly at the cursor, the whole token is
									// removed at once. For a 7-character token starting at index 2
									// with the cursor at 9, delete(2, 9) clears it. Otherwise a
									// single character is removed.
									if (key != null && tempStr.endsWith(key)) {
										int i = tempStr.lastIndexOf(key);
										mContentEt.getEditableText().delete(i,
												selectionStart);
										return;
									}
									mContentEt
											.getEditableText()
											.delete(tempStr.length() - 1,
													selectionStart);
								}
							}
						} else {
							// The chosen file name is inserted as text under an image span, so the
							// name itself is what sendMsg later sends.
							String filename = mAdapter.getItem(position);

							try (InputStream in = activity.getAssets()
									.open(Constants.EXPRESSION
											+ File.separator
											+ filename)) {
								Bitmap bitmap = BitmapFactory.decodeStream(in);
								insetImage(filename, bitmap);
								System.out.println(mContentEt.getText());
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

				});
		mContentEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Like the send button, it sends no empty text and nothing while a message is
				// being sent.
				if (actionId == EditorInfo.IME_ACTION_SEND && !TextUtils.isEmpty(mContentEt.getText()) && !isSending) {
					sendMsg();
				}
				// Returning false leaves the editor's default action handling in place.
				return false;
			}
		});
		mTakePhotoImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		mSelectPhotoImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						CustomGalleryActivity.class);
				// Limits the gallery to one image; the result comes back with request code 200.
				intent.putExtra("imgage_size", 1);
				startActivityForResult(intent, 200);
			}
		});
		mRecorder.setOnTouchListener(new PressToSpeakListen());
		mChangeMsgType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Entering voice mode discards typed text and closes both panels; type 2 users are
				// bounced back to unchecked, which runs the else branch.
				if (isChecked) {
					if (mUserType == 2) {
						showToast("点击上面成为嘉宾就可以发语音啦！");
						mChangeMsgType.setChecked(false);
					} else {
						AndroidUtils.hideSoftKeyboard(activity);
						mContentEt.setText("");
						mContentEt.setVisibility(View.GONE);
						mContentEt.setVisibility(View.GONE);
						biaoqing.setVisibility(View.GONE);
						photo.setVisibility(View.GONE);
						mRecorder.setVisibility(View.VISIBLE);
					}
				} else {
					mRecorder.setVisibility(View.GONE);
					photo.setVisibility(View.GONE);
					if(isBiaoqing){
						biaoqing.setVisibility(View.VISIBLE);
					}else{
						biaoqing.setVisibility(View.GONE);
					}
					// The flag is one-shot: it is cleared after each uncheck.
					isBiaoqing=false;
					mContentEt.setVisibility(View.VISIBLE);
				}
			}
		});
		mSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty box shows an error on the field instead of sending.
				if (TextUtils.isEmpty(mContentEt.getText())) {
					mContentEt.setError("发送内容不能为空");
				} else if(!isSending){
					sendMsg();
				}
			}
		});
		// 上啦下啦
		mMsgXLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down repeats the same history request; setAdapterDatas ends the refresh
				// spinner.
				XWApplication.mGotyeApi.getMessageList(mRoom, true);
			}

			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
			}
		});
		mMsgXLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				showUserInfo.showUserInfo(mMessageAdapter.getItem(position));
			}
		});
		mActivity.setShowJiabinVisible(this);
	}

	public void addAdapterItem(GotyeMessage msg) {
		// Drops messages addressed to any other room, and scrolls to the newest item otherwise.
		if (msg.getReceiver().getId() == mRoom.getRoomID()) {
			mMessageAdapter.addItem(msg);
			mMsgXLv.getRefreshableView().setSelection(
					mMessageAdapter.getCount() - 1);
		}

	}

	public void hideAllInput() {
		biaoqing.setVisibility(View.GONE);
		photo.setVisibility(View.GONE);
	}

	/**
	 * True while either the expression panel or the photo panel is open.
	 */
	public boolean inputIsShow() {
		return biaoqing.getVisibility() == View.VISIBLE
				|| photo.getVisibility() == View.VISIBLE;
	}

	public void setInputTextEmpty() {
		mContentEt.setText("");
	}

	public void setAdapterDatas(List<GotyeMessage> messageList, boolean isMore) {
		// A null or empty list leaves the adapter alone, but the spinner is still stopped. When
		// isMore is set, the scroll position is kept instead of jumping to the end.
		if (messageList != null && messageList.size() > 0) {
			mMessageAdapter.setDatas(messageList);
			if (!isMore) {
				mMsgXLv.getRefreshableView().setSelection(
						mMessageAdapter.getCount() - 1);
			}

		}
		mMsgXLv.onRefreshComplete();
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		// The photo goes to external storage, so without mounted media the camera is not started.
		if (!Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			showToast(R.string.error_sd_not_exit);
			return;
		} else
			try {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				String path = FileUtil.getSdPath();
				File dir = new File(path);

				if (!dir.exists()) {
					dir.mkdirs();
				}
				// A timestamped name keeps each capture separate. It is kept in a field because
				// the result intent is not read for the file.
				photoName = path + File.separator + System.currentTimeMillis() + ".jpg";
				File file = new File(photoName);
				mPhotoUri = Uri.fromFile(file);
				// With EXTRA_OUTPUT the camera writes the full image to this file, which
				// onActivityResult then reads.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
				startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
			} catch (Exception e) {
				e.printStackTrace();
				showToast(R.string.error_cannot_write_into_photo);
			}
	}

	/**
	 * Inserts the name at the cursor with an ImageSpan over all of its characters, so the picture
	 * shows while the text stays the name.
	 */
	public void insetImage(String imgname, Bitmap bit) {
		Editable edit_text = mContentEt.getEditableText();
		int cursorPosition = mContentEt.getSelectionStart();
		SpannableString spannableStr = new SpannableString(imgname);

		Drawable drawable = new BitmapDrawable(bit);

		ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
		spannableStr.setSpan(span, 0, spannableStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Bounds are set after the span is built; the span keeps this same drawable, so the size
		// still applies. A 48×48 bitmap gets (2, 0, 68, 68), which is 66 px wide and 68 px tall.
		drawable.setBounds(2, 0, drawable.getIntrinsicWidth() + 20,
				drawable.getIntrinsicHeight() + 20);
		edit_text.insert(cursorPosition, spannableStr);
	}

	/**
	 * Sends the box text as it is; the box is not cleared here, and setInputTextEmpty exists for
	 * that.
	 */
	private void sendMsg() {
		isSending = true;
		GotyeMessage textMessage = GotyeMessage.createTextMessage(mRoom,
				mContentEt.getText().toString());
		JSONObject json = new JSONObject();
		try {
			// a message goes without the sender's card while GetSquareInfo has not answered it
			if (mActivity.getInfo() != null) {
				json.put("headUrl", mActivity.getInfo().headUrl);
				json.put("nickName", mActivity.getInfo().nickName);
				json.put("gender", mActivity.getInfo().gender);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Without sender info the extra data is the bytes of an empty JSON object.
		textMessage.putExtraData(json.toString().getBytes());
		XWApplication.mGotyeApi.sendMessage(textMessage);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// the camera may outlive this fragment: the name of its photo comes back with the new one
		outState.putString("photoName", photoName);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
			// Only the first selected path is sent.
			String[] all_path = data.getStringArrayExtra("all_path");
			if (all_path != null && all_path.length > 0) {
				GotyeMessage msg = GotyeMessage.createImageMessage(mRoom, all_path[0]);
				JSONObject json = new JSONObject();
				try {
					if (mActivity.getInfo() != null) {
						json.put("headUrl", mActivity.getInfo().headUrl);
						json.put("nickName", mActivity.getInfo().nickName);
						json.put("gender", mActivity.getInfo().gender);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				msg.putExtraData(json.toString().getBytes());
				XWApplication.mGotyeApi.sendMessage(msg);
			}

		} else if (requestCode == SELECT_PIC_BY_TACK_PHOTO && resultCode == Activity.RESULT_OK) {

			// photoName is kept in the saved state, so a fragment recreated while the camera was
			// open still has it here.
			File photoFile = new File(photoName);
			// If the camera produced no file, nothing is sent.
			if (photoFile.exists()) {
				int degree = AndroidUtils.readPictureDegree(photoFile.getAbsolutePath());
				/**
				 * 把图片旋转为正的方向
				 */
				BitmapFactory.Options op = new BitmapFactory.Options();
				// The first decode reads only the size, so the sample factor can be chosen before
				// any pixels are loaded.
				op.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(photoFile.getAbsolutePath(),op);
				// A width of 1920 gives 4, so the decode is about 480 wide. A width of 600 gives
				// 1. Under 480 it gives 0, which the decoder treats as 1.
				op.inSampleSize = op.outWidth/480;
				//设置成了false，表示相片不是只解码，而是可以画。
				op.inJustDecodeBounds = false;
				Bitmap cbitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), op);
				// Turns the image by the angle read from the file, so the sent copy is upright.
				Bitmap newbitmap = AndroidUtils.rotaingImageView(degree, cbitmap);
				String rotainName = "rotainImage" + System.currentTimeMillis();
				rotainName += ".jpg";
				// The rotated copy gets its own timestamped name, and the message points at the SD
				// folder plus that name.
				FileUtil.saveBitmap2file(newbitmap, rotainName);
				String photo_path = FileUtil.getSdPath()
						+ File.separator + rotainName;
				GotyeMessage msg = GotyeMessage.createImageMessage(mRoom, photo_path);
				JSONObject json = new JSONObject();
				try {
					if (mActivity.getInfo() != null) {
						json.put("headUrl", mActivity.getInfo().headUrl);
						json.put("nickName", mActivity.getInfo().nickName);
						json.put("gender", mActivity.getInfo().gender);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				msg.putExtraData(json.toString().getBytes());
				XWApplication.mGotyeApi.sendMessage(msg);
			}
		}
	}

	/**
	 * animationDrawable is only assigned on a recorder press, so this must follow at least one
	 * press.
	 */
	public void endTalk() {
		animationDrawable.stop();
		mRcorderContainer.setVisibility(View.GONE);
	}

	/**
	 * Returns a View visibility constant, so VISIBLE means recording is on screen.
	 */
	public int getRecorderStatus() {
		return mRcorderContainer.getVisibility();
	}

	public void setShowUserListener(ShowUserInfoListener s) {
		showUserInfo = s;
	}

	public boolean voiceIsCanceled() {
		return isCancelRecorder;
	}

	/**
	 * Press-to-talk. A press starts recording and the animation. Sliding up marks a cancel.
	 * Releasing after 300 ms or more stops the talk. A quicker release switches to tap mode, where
	 * a second quick tap finishes.
	 */
	class PressToSpeakListen implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mRcorderContainer.setVisibility(View.VISIBLE);
				animationDrawable = (AnimationDrawable) mAnimRecordingImg
						.getDrawable();
				animationDrawable.start();
				firstTouchDownTime = System.currentTimeMillis();
				isCancelRecorder = false;
				// Starts room talk and stops any playback, so recording and playback don't
				// overlap.
				XWApplication.mGotyeApi.startTalk(mRoom, WhineMode.DEFAULT, false, 60000);
				mActivity.setRecorderStatus(true);
				XWApplication.mGotyeApi.stopPlay();
				return true;
			case MotionEvent.ACTION_MOVE:
				// A negative y means the finger has moved above the top edge of the recorder view.
				if (event.getY() < 0) {
					mRecorderTip.setText("已取消");
					isCancelRecorder = true;
				}
				return true;
			case MotionEvent.ACTION_UP:
				// Example: pressed at 1000 ms and released at 1200 ms gives 200 < 300, so it
				// counts as a tap; released at 2000 ms, it counts as a hold and stops the talk.
				if (System.currentTimeMillis() - firstTouchDownTime < 300) {
					// The label set by the first quick tap marks the second tap; that tap restores
					// the label and stops the talk.
					if (mRecorder.getText().toString().equals("完成并发送")) {
						mRecorder.setText(R.string.roomchat_voice_recorder);
						animationDrawable.stop();
						isCancelRecorder = false;
						mRcorderContainer.setVisibility(View.GONE);
						XWApplication.mGotyeApi.stopTalk();
					} else {
						mRecorderTip.setText("取消发送");
						mRecorder.setText("完成并发送");
						// 取消发送
						View.OnClickListener ls = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mRecorderTip.setText("手指上滑,取消发送");
								isCancelRecorder = true;
								animationDrawable.stop();
								mRecorder
										.setText(R.string.roomchat_voice_recorder);
								mRcorderContainer.setVisibility(View.GONE);
								XWApplication.mGotyeApi.stopTalk();
							}
						};
						// Tapping the tip now cancels the recording still running in tap mode.
						mRecorderTip.setOnClickListener(ls);
					}
				} else {
					animationDrawable.stop();
					mRecorderTip.setText("手指上滑,取消发送");
					mRcorderContainer.setVisibility(View.GONE);
					XWApplication.mGotyeApi.stopTalk();
				}
				return true;
			}
			// Other touch actions are not consumed.
			return false;
		}
	}

	@Override
	public void showJiaBinVisible(int type) {
		// The type is stored before setChecked. The checked listener reads it, so type 0 really
		// enters voice mode instead of being bounced as type 2.
		mUserType = type;
		if (type == 0) {
			mChangeMsgType.setChecked(true);
		} else if (type == 2) {
			mChangeMsgType.setChecked(false);
			photo.setVisibility(View.GONE);
		}
	}
}
