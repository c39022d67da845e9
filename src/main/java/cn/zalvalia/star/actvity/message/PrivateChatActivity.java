/*
 * Runs a one-to-one chat screen with the user named by the intent's "id" and "name" extras, using
 * the Gotye API held in XWApplication. onCreate builds the views, activates the session and
 * registers a ChatManager callback; that callback appends received and sent messages to
 * ChatMessageAdapter, updates the title when the connection changes and sends finished voice
 * recordings. Text with expression images, gallery or camera pictures, and push-to-talk voice all
 * become GotyeMessages passed to sendMessage, and a sent message reaches the list only through
 * onSendMessage. Constants.EXPRESSION is shared static state naming the asset folder of the
 * expression set the grid currently shows.
 */
package cn.zalvalia.star.actvity.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.adapter.ChatMessageAdapter;
import cn.zalvalia.star.adapter.ExpressionGridViewAdapter;
import cn.zalvalia.star.app.Constants;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.imagepick.CustomGalleryActivity;
import cn.zalvalia.star.util.AndroidUtils;
import cn.zalvalia.star.util.ChatManager;
import cn.zalvalia.star.util.FileUtil;
import cn.zalvalia.star.util.IChatCallBack;

import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageType;
import com.gotye.api.GotyeUser;
import com.gotye.api.WhineMode;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrivateChatActivity extends BaseActivity {
	/**
	 * Being static, this is shared by every instance of the screen; takePhoto sets it to the
	 * camera's output path, onActivityResult reads it, and it stays null until a photo is
	 * requested.
	 */
	private static String photoName = null;
	/**
	 * Request code for the camera; the gallery picker uses the literal 200 instead.
	 */
	private static final int SELECT_PIC_BY_TACK_PHOTO = 1001;

	// 声明界面控件的引用
	private TextView mRecorderTip;
	private LinearLayout mRcorderContainer;
	private ImageView mRecordingImg;
	/**
	 * Set when the recorder is pressed; upTime is set on release.
	 */
	private long downTime;
	private long upTime;
	/**
	 * Set when the finger slides above the recorder during a recording, read and reset in
	 * onStopTalk.
	 */
	private boolean isCancelRecorder = false;
	private ExpressionGridViewAdapter mAdapter;
	private CheckBox mChangeMsgType;
	/**
	 * File names listed from the asset folders expression1 and expression2, filled in onStart.
	 */
	private List<String> mEx1;
	private List<String> mEx2;
	private TextView mRecorder;
	private ImageButton mAddPhoto;
	private ImageButton mAddBiaoqing;
	private LinearLayout photo;

	private Button mSend;
	private GridView mShowBiaoqingGv;
	private LinearLayout biaoqing;
	private EditText mContentEt;
	private ImageView mEx1Img1;
	private ImageView mEx2Img2;
	private PullToRefreshListView mMsgXLv;
	private ChatMessageAdapter mChatAdapter;
	/**
	 * True from sendMsg until onSendMessage, so a second tap cannot send the same text while it is
	 * still in the box.
	 */
	private boolean isSending = false;
	private Uri mPhotoUri;
	private ImageView mTakePhotoImg;
	private ImageView mSelectPhotoImg;
	private String mNickName;
	private String mUserId;
	/**
	 * The peer of this chat, built from the extras; activeSession in initData is paired with
	 * deactiveSession in onDestroy.
	 */
	private GotyeUser gotyeUser;
	/** 聊天回调: ChatManager keeps one, so the screen takes it back when it comes to the front */
	private IChatCallBack mChatCallBack;

	/**
	 * The window flags let the chat show over the lock screen; views come first, then adapters,
	 * then listeners, because addListeners loads history into the adapter that initData creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 锁屏时也显示窗口并解除键盘锁
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		setContentView(R.layout.activity_private_chat);
		super.onCreate(savedInstanceState);
		initViews();
		initData();
		addListeners();
	}

	private void initViews() {
		mMsgXLv = findView(R.id.msg);
		// Only pull-down is enabled, and it reloads history.
		mMsgXLv.setMode(Mode.PULL_FROM_START);
		mShowBiaoqingGv = findView(R.id.showBiaoqing);
		biaoqing = findView(R.id.biaoqing);
		mContentEt = findView(R.id.content);
		mAddBiaoqing = findView(R.id.addBiaoqing);
		mAddPhoto = findView(R.id.addPhoto);
		mSend = findView(R.id.send);
		mChangeMsgType = findView(R.id.changeMsgType);
		mRcorderContainer = findView(R.id.recorder_container);
		mRecorder = findView(R.id.recorder);
		mRecorderTip = findView(R.id.recorder_tip);
		photo = findView(R.id.photo);
		mTakePhotoImg = findView(R.id.take_photo);
		mSelectPhotoImg = findView(R.id.select_photo);
		mRecordingImg = findView(R.id.recordingImg);
		mEx1Img1 = findView(R.id.ex1);
		mEx2Img2 = findView(R.id.ex2);
	}

	private void initData() {
		Constants.EXPRESSION = "expression1";
		// The launching intent must carry extras: "id" is the peer's user id and "name" the
		// nickname used as the title.
		mUserId = getIntent().getExtras().getString("id");
		mNickName = getIntent().getExtras().getString("name");
		setMTitle(mNickName);
		gotyeUser = new GotyeUser(mUserId);
		gotyeUser.setNickname(mNickName);
		//激活会话
		XWApplication.mGotyeApi.activeSession(gotyeUser);

		mAdapter = new ExpressionGridViewAdapter(mContext);
		mShowBiaoqingGv.setAdapter(mAdapter);
		mChatAdapter = new ChatMessageAdapter(this);
		mMsgXLv.setAdapter(mChatAdapter);

	}

	@Override
	protected void onStart() {
		try {
			// The asset listings are read here rather than in initData, so they are reloaded on
			// every start, with the shared folder name back on the first set; on IOException the
			// grid keeps its previous data source.
			mEx1 = Arrays.asList(getAssets().list("expression1"));
			mEx2 = Arrays.asList(getAssets().list("expression2"));
			Constants.EXPRESSION = "expression1";
			mAdapter.setDataSource(mEx1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onStart();
	}

	private void addListeners() {
		setDefaultLeftBtn();
		mAddBiaoqing.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opening the expression panel closes the photo panel and unchecks the voice box,
				// whose listener then brings the text input back.
				if (biaoqing.getVisibility() == v.VISIBLE) {
					biaoqing.setVisibility(v.GONE);
				} else {
					biaoqing.setVisibility(View.VISIBLE);
					photo.setVisibility(v.GONE);
					mChangeMsgType.setChecked(false);
					AndroidUtils.hideSoftKeyboard(mContext);
				}
			}
		});

		// Tapping the input closes both panels so they do not sit under the keyboard.
		mContentEt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				biaoqing.setVisibility(View.GONE);
				photo.setVisibility(v.GONE);
			}
		});
		// The keyboard is hidden whether the panel opens or closes.
		mAddPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (photo.getVisibility() == v.VISIBLE) {
					photo.setVisibility(v.GONE);
				} else {
					photo.setVisibility(View.VISIBLE);
					biaoqing.setVisibility(View.GONE);
					AndroidUtils.hideSoftKeyboard(mContext);
				}
				AndroidUtils.hideSoftKeyboard(mContext);
			}
		});

		// Folder name and data source change together, because a grid tap opens the file at
		// Constants.EXPRESSION plus the item's name.
		mEx1Img1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Constants.EXPRESSION = "expression1";
				mAdapter.setDataSource(mEx1);
			}
		});
		mEx2Img2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Constants.EXPRESSION = "expression2";
				mAdapter.setDataSource(mEx2);
			}
		});
		mShowBiaoqingGv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last cell works as backspace: it removes one character before the cursor, or
				// a whole expression token when the text before the cursor ends with a match of
				// EXPRESSION_ZHENGZE.
				if (position == mAdapter.getCount() - 1) {
					int selectionStart = mContentEt.getSelectionStart();
					// A cursor at 0 has nothing before it, so nothing is deleted.
					if (selectionStart > 0) {
						String body = mContentEt.getText().toString();
						if (!TextUtils.isEmpty(body)) {
							String tempStr = body.substring(0, selectionStart);
							Pattern sinaPatten = Pattern.compile(
									Constants.EXPRESSION_ZHENGZE, Pattern.CASE_INSENSITIVE);
							Matcher matcher = sinaPatten.matcher(tempStr);
							String key = null;
							// The loop keeps the last match, and endsWith confirms it touches the
							// cursor; with "ab" followed by a 6-character token and the cursor at
							// 8, the range 2 to 8 is deleted, leaving "ab". Without such a match,
							// a cursor at 3 deletes only 2 to 3.
							while (matcher.find()) {
								key = matcher.group();
							}
							if (null != key && tempStr.endsWith(key)) {
								int i = tempStr.lastIndexOf(key);
								mContentEt.getEditableText().delete(i,
										selectionStart);
							} else {
								mContentEt
										.getEditableText()
										.delete(tempStr.length() - 1,
												selectionStart);
							}
						}
					}
				} else {
					// Any other cell inserts that file's bitmap at the cursor; try-with-resources
					// closes the asset stream even if decoding fails.
					String filename = mAdapter.getItem(position);
					try (InputStream in = mContext.getAssets().open(
							Constants.EXPRESSION + File.separator + filename)) {
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						insetImage(filename, bitmap);
						System.out.println(mContentEt.getText());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		});

		mContentEt
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// 当按了发送键
						if (actionId == EditorInfo.IME_ACTION_SEND) {
							// The same checks as the send button: empty text shows an error, and
							// nothing is sent while isSending is true.
							if (TextUtils.isEmpty(mContentEt.getText())) {
								mContentEt.setError("发送内容不能为空");
							} else if (!isSending) {
								sendMsg();
							}
						}

						// Returning false leaves the action unconsumed, so the editor's default
						// handling still runs.
						return false;
					}
				});

		mTakePhotoImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});

		mSelectPhotoImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext,
						CustomGalleryActivity.class);
				// The picker is asked for one image; its result arrives in onActivityResult under
				// request code 200.
				intent.putExtra("imgage_size", 1);
				startActivityForResult(intent, 200);
			}
		});

		mRecorder.setOnTouchListener(new PressToSpeakListen());

		mChangeMsgType.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Voice mode hides and clears the text box, so typed text is dropped, and shows
				// the hold-to-talk view.
				if (isChecked) {
					mContentEt.setVisibility(View.GONE);
					mContentEt.setText("");
					mRecorder.setVisibility(View.VISIBLE);
					// 隐藏键盘
					AndroidUtils.hideSoftKeyboard(mContext);
					biaoqing.setVisibility(View.GONE);
				} else {

					mContentEt.setVisibility(View.VISIBLE);
					mRecorder.setVisibility(View.GONE);
				}
			}
		});

		// The callback is stored in mChatCallBack so onResume can register the same object again.
		ChatManager.newIntance(mContext).setListener(mChatCallBack = new IChatCallBack() {		
			@Override
			public void onLogout(int code) {
				super.onLogout(code);
				setMTitle(mNickName+"-未连接");
			}
			@Override
			public void onLogin(int code, GotyeUser currentLoginUser) {
				super.onLogin(code, currentLoginUser);
				setMTitle(mNickName);
			}
			@Override
			public void onReconnecting(int code, GotyeUser currentLoginUser) {
				super.onReconnecting(code, currentLoginUser);
				setMTitle(mNickName+"-重连中...");
			}
			@Override
			public void onReceiveMessage(GotyeMessage message) {
				super.onReceiveMessage(message);
				// Only messages of this chat, which carry no extra data, ring, are shown and are
				// downloaded; room messages carry extra data and are ignored by this screen.
				if(message.getExtraData() == null && message.getSender().equals(gotyeUser)){
					//播放接收信息的铃声
					Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);  
			        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);  
			        // The ring plays before the message is added to the list.
			        r.play();  
					mChatAdapter.addMsgToBottom(message);
			                
					if(message.getType() != GotyeMessageType.GotyeMessageTypeText){
						//获取语音、图片、文件等其他信息的内容
						XWApplication.mGotyeApi.downloadMediaInMessage(message);
					}
					// 更新聊天窗口
					mMsgXLv.getRefreshableView()
							.setSelection(mChatAdapter.getCount());
				}
			}

			@Override
			public void onSendMessage(int code, GotyeMessage message) {
				// This runs for text, image and voice sends alike, so each send clears the input
				// and releases isSending.
				mChatAdapter.addMsgToBottom(message);
				mMsgXLv.getRefreshableView()
						.setSelection(mChatAdapter.getCount());
				mContentEt.setText("");
				isSending = false;

			}

			@Override
			public void onStopTalk(int code, GotyeMessage messgae,
					boolean isVoiceReal) {
				super.onStopTalk(code, messgae, isVoiceReal);
				// A zero code with a null message means the recording was too short; any non-zero
				// code shows the same toast.
				if (code == 0) {
					if (messgae == null) {
						showToast("时间太短...");
					} else {
						// A swipe-up cancel still lets recording stop normally; the message is
						// just not sent.
						if(!isCancelRecorder){
							//消息发送
							XWApplication.mGotyeApi.sendMessage(messgae);
						}
					}

				} else {
					showToast("时间太短...");
				}
				// The flag is reset whatever the outcome, for the next press.
				isCancelRecorder = false;
			}
		});
		
		// History is loaded after the listener is registered, then the list scrolls to the newest
		// message, the last row after the pull-to-refresh header.
		List<GotyeMessage> list = XWApplication.mGotyeApi
				.getMessageList(gotyeUser, true);
		if(list != null && list.size() > 0){
			mChatAdapter.addMessagesToTop(list);
		}
		mMsgXLv.getRefreshableView()
				.setSelection(mChatAdapter.getCount());
		
		mSend.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(mContentEt.getText())) {
					mContentEt.setError("发送内容不能为空");
				} else if (!isSending) {
					sendMsg();
				}
			}
		});
		
		mMsgXLv.setOnRefreshListener(new OnRefreshListener2() {		
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				
			}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// The history is fetched again and handed to refreshData; when nothing comes back
				// the list is left alone.
				List<GotyeMessage> list = XWApplication.mGotyeApi
						.getMessageList(gotyeUser, true);
				if(list != null && list.size() > 0){
					mChatAdapter.refreshData(list);
				}
				// The header is closed 500 ms later, even when no list was loaded, so the refresh
				// indicator always ends.
				new Handler().postDelayed(new Runnable() {				
					@Override
					public void run() {
						mMsgXLv.onRefreshComplete();
					}
				}, 500);
			}
		});
	}

	/**
	 * Press starts a recording of up to 60 seconds, release or cancel stops it, and the result
	 * arrives in onStopTalk, which sends it unless the gesture was cancelled.
	 */
	class PressToSpeakListen implements OnTouchListener {
		private AnimationDrawable animationDrawable;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean flag = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 开始录音
				downTime = System.currentTimeMillis();
				// The recording image's drawable must be an AnimationDrawable; the release branch
				// stops this same object, so it relies on a press having come first.
				animationDrawable = (AnimationDrawable) mRecordingImg
						.getDrawable();
				animationDrawable.start();
				mRcorderContainer.setVisibility(View.VISIBLE);
				// 录音最长60秒
				XWApplication.mGotyeApi.startTalk(gotyeUser, WhineMode.DEFAULT,
						false, 60000);
				flag = true;
				break;
			case MotionEvent.ACTION_MOVE:
				// A negative y means the finger is above the recorder's top edge; once set, the
				// cancel stays even if the finger moves back down.
				if (event.getY() < 0) {
					mRecorderTip.setText("已取消");
					isCancelRecorder = true;
				}
				flag = true;
				break;

			// An interrupted gesture ends the recording as a release does.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// 松开结束
				upTime = System.currentTimeMillis();
				animationDrawable.stop();
				// The tip text goes back to the swipe-up hint for the next press.
				mRecorderTip.setText("手指上滑,取消发送");
				mRcorderContainer.setVisibility(View.GONE);
				XWApplication.mGotyeApi.stopTalk();
				flag = true;
				break;
			default:
				break;
			}
			// Returning true for press, move and release keeps the rest of the gesture coming to
			// this listener.
			return flag;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering again puts this screen's callback back after another screen has set its own.
		ChatManager.newIntance(mContext).setListener(mChatCallBack);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		XWApplication.mGotyeApi.deactiveSession(gotyeUser);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 判断用户是否点击了确定按钮
		if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
			// 获取用户选择的图片的路径
			String[] all_path = data.getStringArrayExtra("all_path");
			// Only the first path is sent, matching the single image requested from the picker.
			if (all_path != null && all_path.length > 0) {
				//发送图片消息
				GotyeMessage message = GotyeMessage
						.createImageMessage(gotyeUser, all_path[0]);
				XWApplication.mGotyeApi.sendMessage(message);
			}
		} else if (requestCode == SELECT_PIC_BY_TACK_PHOTO
				&& resultCode == RESULT_OK) {
			// photoName stays null if takePhoto never ran, and then nothing is sent.
			if (photoName != null) {
				Log.d("photoName", photoName == null ? "图片是空的" : photoName);
				// 用户拍照了
				File photo = new File(photoName);
				// 按拍摄角度旋转照片
				if (photo.exists()) {
					int degree = AndroidUtils.readPictureDegree(photo
							.getAbsolutePath());
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// A sample size of 2 halves both sides, so a 4000x3000 capture decodes as
					// 2000x1500 before it is rotated.
					opts.inSampleSize = 2;
					Bitmap cbitmap = BitmapFactory.decodeFile(
							photo.getAbsolutePath(), opts);
					Bitmap newbitmap = AndroidUtils.rotaingImageView(degree,
							cbitmap);
					// The rotated copy is saved under a new timestamped name and that copy is
					// sent; the camera's file is kept.
					String name = "rotainImage" + System.currentTimeMillis()
							+ ".jpg";
					FileUtil.saveBitmap2file(newbitmap, name);
					String imagePath = FileUtil.getSdPath() + File.separator
							+ name;
					// 发送图片消息
					GotyeMessage message = GotyeMessage
							.createImageMessage(gotyeUser, imagePath);
					XWApplication.mGotyeApi.sendMessage(message);
				}
			}

		}
	}

	/**
	 * isSending is set before sending and cleared only in onSendMessage; the raw text is sent, so
	 * expressions travel as their file names.
	 */
	private void sendMsg() {
		isSending = true;
		GotyeMessage message = GotyeMessage
				.createTextMessage(gotyeUser, mContentEt.getText().toString());
		XWApplication.mGotyeApi.sendMessage(message);
	}

	/**
	 * Inserts the image's file name at the cursor and covers it with an ImageSpan, so the box
	 * shows the picture while its text stays the name.
	 */
	public void insetImage(String imageName, Bitmap image) {
		Editable eb = mContentEt.getEditableText();
		int qqPosition = mContentEt.getSelectionStart();
		SpannableString ss = new SpannableString(imageName);
		Drawable drawable = new BitmapDrawable(image);
		ss.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0,
				ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Bounds set after setSpan still apply, because the span holds this drawable; a 48x48
		// intrinsic size gives left 2, right 68 and bottom 68, so the image is drawn 66 by 68.
		drawable.setBounds(2, 0, drawable.getIntrinsicWidth() + 20,
				drawable.getIntrinsicHeight() + 20);
		eb.insert(qqPosition, ss);
	}

	/*
	 * 拍照
	 */
	private void takePhoto() {
		// 先检查是否存在sd
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			showToast(R.string.error_sd_not_exit);
		} else {
			try {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 指定照片的存放路径为指定的路径
				String path = FileUtil.getSdPath();
				File dir = new File(path);
				// The target folder is created first so the camera has somewhere to write.
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// A timestamp gives each capture a new name, kept in the static field for
				// onActivityResult.
				photoName = path + File.separator
						+ System.currentTimeMillis() + ".jpg";

				Log.d("photoName", photoName == null ? "图片是空的" : photoName);
				File file = new File(photoName);
				// The file Uri passed as EXTRA_OUTPUT tells the camera app where to save the
				// full-size image.
				mPhotoUri = Uri.fromFile(file);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						mPhotoUri);
				startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);

			} catch (Exception e) {
				// Any failure while preparing the capture shows a cannot-write toast.
				e.printStackTrace();
				showToast(R.string.error_cannot_write_into_photo);
			}
		}
	}
}
