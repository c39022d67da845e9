/*
 * Runs a chat screen for one room of the Gotye chat service, whose id arrives in the launching
 * intent: it shows the room's messages in a pull-to-refresh list and sends text, expression images
 * and recorded voice into it. Results come back asynchronously through one IChatCallBack
 * registered with ChatManager, which fills the list after history loads, appends sent and received
 * messages and clears the sending flag. While typing, mention insertions are recorded as
 * "start,count" ranges so a whole nick can be deleted as one unit, and those ranges go out with
 * each text inside the JSON of the square info fetched from GetSquareInfo. The expression panel
 * lists image names from two assets folders, and the shared Constants.EXPRESSION names the folder
 * currently shown.
 */
package cn.zalvalia.star.actvity.message;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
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
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.adapter.ExpressionGridViewAdapter;
import cn.zalvalia.star.adapter.SquareMsgAdapter;
import cn.zalvalia.star.app.Constants;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.bean.SquarInfoBean;
import cn.zalvalia.star.util.AndroidUtils;
import cn.zalvalia.star.util.ChatManager;
import cn.zalvalia.star.util.IChatCallBack;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.ShowUtils;
import cn.zalvalia.star.util.XWHttpClient;

import com.google.gson.Gson;
import com.gotye.api.GotyeMedia;
import com.gotye.api.GotyeMediaType;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeRoom;
import com.gotye.api.GotyeUser;
import com.gotye.api.WhineMode;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatRoomActivity extends BaseActivity {

	private GridView mShowBiaoqingGv;
	private ImageButton mAddBiaoqing;
	private LinearLayout biaoqing;

	private GotyeRoom mRoom;
	/**
	 * Set by a pull-down so onGetMessageList keeps the current scroll position instead of jumping
	 * to the newest message; cleared only after a non-empty history load.
	 */
	private boolean isRefresh = false;

	private PullToRefreshListView mMsgXLv;
	/**
	 * Mention ranges recorded by the text watcher, each "start,count" with count the inserted
	 * length; cleared after a send and trimmed when a whole range is deleted.
	 */
	private List<String> nicks = new ArrayList<String>();

	private ExpressionGridViewAdapter mAdapter;
	private SquareMsgAdapter mMessageAdapter;
	/**
	 * File names from the expression1 and expression2 assets folders; both stay null if listing
	 * the assets throws.
	 */
	private List<String> mEx1;
	private List<String> mEx2;
	private EditText mContentEt;
	/**
	 * True from sendMsg until onSendMessage; while set, further send taps and IME send actions do
	 * nothing.
	 */
	private boolean isSending = false;
	/**
	 * Set when the finger slides above the record button; onStopTalk then drops the recording and
	 * resets it.
	 */
	private boolean isCancelRecorder = false;

	/**
	 * Null until GetSquareInfo succeeds.
	 */
	private SquarInfoBean mBean;
	private CheckBox mChangeMsgType;
	private TextView mRecorder;
	private ImageView mRecordingImg;
	private TextView mRecorderTip;
	private LinearLayout mRcorderContainer;

	private ImageView mExImg1;
	private ImageView mExImg2;
	private Button mSend;
	/** 聊天回调: ChatManager keeps one, so the screen takes it back when it comes to the front */
	private IChatCallBack mChatCallBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_square);
		super.onCreate(savedInstanceState);
		// Order matters: initData hands views found by initViews to the adapters, and addListeners
		// uses those adapters and the expression lists.
		initViews();
		initData();
		addListeners();
		getSquareInfoFormNet();
	}

	private void initViews() {
		setMTitle(R.string.square_title);
		mMsgXLv = findView(R.id.msg);
		// Only pull-down is enabled; it reloads the room history.
		mMsgXLv.setMode(Mode.PULL_FROM_START);
		mShowBiaoqingGv = findView(R.id.showBiaoqing);
		biaoqing = findView(R.id.biaoqing);
		mContentEt = findView(R.id.content);
		mAddBiaoqing = findView(R.id.addBiaoqing);
		mSend = findView(R.id.send);
		mExImg1 = findView(R.id.ex1);
		mExImg2 = findView(R.id.ex2);
		mChangeMsgType = findView(R.id.changeMsgType);
		mRecorder = findView(R.id.recorder);

		mRecordingImg = findView(R.id.recordingImg);
		mRecorderTip = findView(R.id.recorder_tip);
		mRcorderContainer = findView(R.id.recorder_container);

	}

	private void initData() {
		// Matches the folder to the first set, which the grid is given below.
		Constants.EXPRESSION = "expression1";
		// The intent must carry an "id" extra holding a decimal room id; Long.parseLong throws
		// NumberFormatException for anything else.
		String mRoomId = getIntent().getExtras().getString("id");
		mRoom = new GotyeRoom(Long.parseLong(mRoomId));
		// If the API reports the room as joined it is left, otherwise entered; entering leads to
		// onEnterRoom, which activates the session and asks for history.
		if (XWApplication.mGotyeApi.isInRoom(mRoom)) {
			XWApplication.mGotyeApi.leaveRoom(mRoom);
		} else {
			XWApplication.mGotyeApi.enterRoom(mRoom);
		}
		// The message adapter is given the input field; its public isTarget flag is read and
		// cleared by the text watcher below.
		mMessageAdapter = new SquareMsgAdapter(mContext, mContentEt);
		mMsgXLv.setAdapter(mMessageAdapter);
		mAdapter = new ExpressionGridViewAdapter(mContext);
		mShowBiaoqingGv.setAdapter(mAdapter);

		// Hidden again in onGetMessageList once history has been delivered.
		ShowUtils.showLoadingDialog(mContext, null);
		try {
			mEx1 = Arrays.asList(getAssets().list("expression1"));
			mEx2 = Arrays.asList(getAssets().list("expression2"));

			mAdapter.setDataSource(mEx1);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void addListeners() {

		setDefaultLeftBtn();
		mAddBiaoqing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new GotyeMedia(GotyeMediaType.GotyeMediaTypeAudio).setUrl("GetFile?FileID=22d32a4e-77eb-48e6-990c-c9cb445aa09e");
				XWApplication.mGotyeApi.downloadAudio("GetFile?FileID=22d32a4e-77eb-48e6-990c-c9cb445aa09e");

				// Toggles the expression panel; opening it also hides the soft keyboard.
				if (biaoqing.getVisibility() == View.VISIBLE) {
					biaoqing.setVisibility(View.GONE);
				} else {
					biaoqing.setVisibility(View.VISIBLE);
					AndroidUtils.hideSoftKeyboard(mContext);
				}
			}
		});
		mContentEt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				biaoqing.setVisibility(View.GONE);
			}
		});

		mExImg1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching set changes both the folder name used when an expression file is
				// opened and the grid's data.
				Constants.EXPRESSION = "expression1";
				mAdapter.setDataSource(mEx1);
			}
		});

		mRecorder.setOnTouchListener(new PressToSpeakListen());
		mChangeMsgType.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked means voice mode: the text is cleared and the field hidden, and the
				// hold-to-talk button is shown.
				if (isChecked) {
					mContentEt.setVisibility(View.GONE);
					mContentEt.setText("");
					mRecorder.setVisibility(View.VISIBLE);
				} else {
					mContentEt.setVisibility(View.VISIBLE);
					mRecorder.setVisibility(View.GONE);
				}
			}
		});

		mExImg2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Constants.EXPRESSION = "expression2";
				mAdapter.setDataSource(mEx2);
			}
		});

		mContentEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// While the adapter flags a mention insertion, the change is stored as its start
				// and inserted length; e.g. inserting "@Tom " at 3 stores "3,5". afterTextChanged
				// clears the flag, so only that one edit is recorded.
				if (mMessageAdapter.isTarget) {
					String info = start + "," + count;
					nicks.add(info);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mMessageAdapter.isTarget = false;
			}
		});

		mShowBiaoqingGv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == mAdapter.getCount() - 1) {
					// 如果是最后一个则为删除按钮
					int selectionStart = mContentEt.getSelectionStart();
					// Deletes backwards from the cursor, trying in order: an expression name that
					// ends exactly at the cursor, a recorded mention range ending at the cursor,
					// and otherwise one character; e.g. text "hi" with the cursor at 2 and no
					// match loses the "i". Nothing happens with the cursor at 0.
					if (selectionStart > 0) {
						String body = mContentEt.getText().toString();
						if (!TextUtils.isEmpty(body)) {
							String tempStr = body.substring(0, selectionStart);
							Pattern sinaPatten = Pattern.compile(Constants.EXPRESSION_ZHENGZE, Pattern.CASE_INSENSITIVE);
							Matcher matcher = sinaPatten.matcher(tempStr);
							String key = null;
							// The last match is kept, and it is used only if it ends at the
							// cursor; lastIndexOf then finds where that trailing copy starts.
							while (matcher.find()) {
								key = matcher.group();
							}
							if (key != null && tempStr.endsWith(key)) {
								int i = tempStr.lastIndexOf(key);
								mContentEt.getEditableText().delete(i, selectionStart);
							} else {
								// A range "start,count" ends at start+count; e.g. "3,5" matches a
								// cursor at 8 and deletes characters 3 to 8. Returning right after
								// remove ends the loop before the iterator steps over the changed
								// list.
								for (String n : nicks) {
									String[] ids = n.split(",");
									int end = Integer.parseInt(ids[0]) + Integer.parseInt(ids[1]);
									if (end == selectionStart) {
										mContentEt.getEditableText().delete(Integer.parseInt(ids[0]), selectionStart);
										nicks.remove(n);
										return;
									}
								}
								mContentEt.getEditableText().delete(tempStr.length() - 1, selectionStart);
							}
						}

					}
					return;
				} else {
					// Any other cell inserts that expression: its file is opened from the current
					// folder, decoded and put in at the cursor as an image span.
					String filename = mAdapter.getItem(position);
					try (InputStream in = mContext.getAssets().open(Constants.EXPRESSION + File.separator + filename)) {
						// 从assets读取表情图片
						Bitmap bitmap = BitmapFactory.decodeStream(in);

						// 插入表情图片
						insetImage(filename, bitmap);
						System.out.println(mContentEt.getText());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});

		mContentEt.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// On release of the delete key, a range is removed whole when the cursor sits at
				// start+count-1; e.g. "3,5" matches a cursor at 7. The break after remove stops
				// the iteration over the changed list.
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						int selectionStart = mContentEt.getSelectionStart();
						for (String n : nicks) {
							String[] ids = n.split(",");
							int end = Integer.parseInt(ids[0]) + Integer.parseInt(ids[1]) - 1;
							if (end == selectionStart) {
								mContentEt.getEditableText().delete(Integer.parseInt(ids[0]), selectionStart);
								nicks.remove(n);
								break;
							}
						}
					}
				}
				// Returning false leaves the key to the field's normal handling.
				return false;
			}
		});

		mContentEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME send action is handled here, with the same empty check and sending
				// guard as the send button.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					if (TextUtils.isEmpty(mContentEt.getText())) {
						mContentEt.setError("发送内容不能为空");
					} else {
						if (!isSending) {
							sendMsg();
						}
					}
				}
				return false;
			}
		});

		ChatManager.newIntance(mContext).setListener(mChatCallBack = new IChatCallBack() {
			@Override
			public void onEnterRoom(int code, GotyeRoom room) {
				// History is requested here and read back in onGetMessageList.
				XWApplication.mGotyeApi.activeSession(mRoom);
				XWApplication.mGotyeApi.getMessageList(mRoom, true);
				super.onEnterRoom(code, room);
			}

			@Override
			public void onLogout(int code) {
				super.onLogout(code);
				// The title suffix shows the connection state; onLogin puts the plain title back.
				setMTitle(getResources().getString(R.string.square_title) + "-未连接");

			}

			@Override
			public void onLogin(int code, GotyeUser currentLoginUser) {
				super.onLogin(code, currentLoginUser);
				setMTitle(R.string.square_title);
			}

			@Override
			public void onReconnecting(int code, GotyeUser currentLoginUser) {
				super.onReconnecting(code, currentLoginUser);
				setMTitle(getResources().getString(R.string.square_title) + "-重连中...");
			}

			@Override
			public void onDownloadMediaInMessage(int code, GotyeMessage message) {
				// A voice message is played as soon as its media has downloaded.
				XWApplication.mGotyeApi.playMessage(message);
				super.onDownloadMediaInMessage(code, message);
			}

			@Override
			public void onReceiveMessage(GotyeMessage message) {
				// Messages addressed to other rooms are ignored; new ones are appended and the
				// list scrolls to the end.
				if (message.getReceiver().getId() == mRoom.getRoomID()) {
					mMessageAdapter.addItem(message);
					mMsgXLv.getRefreshableView().setSelection(mMessageAdapter.getCount());
				}
			}

			@Override
			public void onSendMessage(int code, GotyeMessage message) {
				// Clears the mention ranges and the sending flag, shows the sent message and
				// empties the field.
				nicks.clear();
				isSending = false;
				mMessageAdapter.addItem(message);
				mMsgXLv.getRefreshableView().setSelection(mMessageAdapter.getCount());
				mContentEt.setText("");
			}

			@Override
			public void onGetMessageList(int code, int totalCount) {
				// onRefreshComplete runs first so the pull header closes even when nothing came
				// back; a non-empty result replaces the whole list, and an empty one leaves
				// isRefresh set.
				List<GotyeMessage> list = XWApplication.mGotyeApi.getMessageList(mRoom, false);
				mMsgXLv.onRefreshComplete();
				if (list != null && list.size() > 0) {
					mMessageAdapter.setDatas(list);
					if (!isRefresh) {
						mMsgXLv.getRefreshableView().setSelection(mMessageAdapter.getCount());
					}
					isRefresh = false;
				}
				ShowUtils.hideLoadingDialog(mContext);
			}

			@Override
			public void onStopTalk(int code, GotyeMessage message, boolean isVoiceReal) {
				super.onStopTalk(code, message, isVoiceReal);
				// A non-zero code or a missing message both count as a recording too short to
				// send.
				if (code != 0) {
					showToast("时间太短...");
				} else if (message == null) {
					showToast("时间太短...");
				} else {
					// A recording cancelled by sliding up is discarded here.
					if (!isCancelRecorder) {
						Gson gson = new Gson();
						// The square info, including nicks, is attached to every message as JSON
						// extra data; mBean comes from getSquareInfoFormNet and is null until that
						// reply arrives, and a message goes without it until then.
						message.putExtraData(gson.toJson(mBean).getBytes());
						XWApplication.mGotyeApi.sendMessage(message);
					}
				}
				// The flag is reset whatever the outcome, so the next recording sends normally.
				isCancelRecorder = false;
			}

		});
		mSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(mContentEt.getText())) {
					mContentEt.setError("发送内容不能为空");
				} else {
					if (!isSending) {
						sendMsg();
					}
				}
			}
		});

		mMsgXLv.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads history through the same onGetMessageList path, with isRefresh
				// keeping the scroll position.
				isRefresh = true;
				XWApplication.mGotyeApi.getMessageList(mRoom, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		ChatManager.newIntance(mContext).setListener(mChatCallBack);
		// Another screen may have switched the shared expression folder, so the grid starts again
		// from the first set, as on entry.
		Constants.EXPRESSION = "expression1";
		mAdapter.setDataSource(mEx1);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open expression panel; only a further press leaves the screen.
		if (biaoqing.getVisibility() == View.VISIBLE) {
			biaoqing.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with activeSession in onEnterRoom.
		XWApplication.mGotyeApi.deactiveSession(mRoom);
	}

	private void sendMsg() {
		// Set before sending so a second tap before onSendMessage does nothing.
		isSending = true;
		GotyeMessage message = GotyeMessage.createTextMessage(mRoom, mContentEt.getText().toString());
		Gson gson = new Gson();
		// The pending mention ranges travel with the text so receivers can find the mentioned
		// nicks.
		// A text goes without the sender's square info while GetSquareInfo has not answered it.
		if (mBean != null) {
			// The field is given the live nicks list, and the JSON made next captures the ranges
			// as they are now.
			mBean.nicks = nicks;
		}
		message.putExtraData(gson.toJson(mBean).getBytes());
		XWApplication.mGotyeApi.sendMessage(message);
	}

	public void insetImage(String imageName, Bitmap image) {
		// 在当前光标位置插入指定图片
		Editable eb = mContentEt.getEditableText();
		int qqPosition = mContentEt.getSelectionStart();// 获取光标所在的位置
		// 创建一个SpannableString对象
		SpannableString ss = new SpannableString(imageName);
		// 创建一个要插入的drawable对象
		Drawable drawable = new BitmapDrawable(image);
		// The span covers the file name text, so the field's plain text still holds the name,
		// which the delete button's expression pattern can later find and remove whole.
		ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		// 用要插入的图片替换图片名文本
		ss.setSpan(imageSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// 设置drawable的大小
		drawable.setBounds(2, 0, drawable.getIntrinsicWidth() + 20, drawable.getIntrinsicHeight() + 20);
		// 在eb的当前光标位置插入
		eb.insert(qqPosition, ss);
	}

	/**
	 * Hold-to-talk: pressing starts talking in the room, release or cancel stops it and lets
	 * onStopTalk decide whether to send, and moving above the button marks the recording as
	 * cancelled.
	 */
	class PressToSpeakListen implements OnTouchListener {
		private AnimationDrawable animationDrawable;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The recording image must hold an AnimationDrawable, or this cast throws.
				animationDrawable = (AnimationDrawable) mRecordingImg.getDrawable();
				animationDrawable.start();
				mRcorderContainer.setVisibility(View.VISIBLE);
				XWApplication.mGotyeApi.startTalk(mRoom, WhineMode.DEFAULT, false, 60000);
				return true;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				animationDrawable.stop();
				// Puts the tip back to its default text for the next recording.
				mRecorderTip.setText("手指上滑,取消发送");
				mRcorderContainer.setVisibility(View.GONE);
				XWApplication.mGotyeApi.stopTalk();
				return true;
			case MotionEvent.ACTION_MOVE:
				// Event y is relative to the button, so a negative value means the finger is above
				// its top edge. Once set, the flag stays until onStopTalk even if the finger comes
				// back down.
				if (event.getY() < 0) {
					mRecorderTip.setText("已取消");
					isCancelRecorder = true;
				}
				return true;
			}
			// Other actions are not consumed.
			return false;
		}
	}

	private void getSquareInfoFormNet() {
		RequestParams params = new RequestParams();
		params.add("user_id", String.valueOf(XWApplication.mUserData.userId));

		// The reply is kept in mBean for the sends above; errors are ignored, so mBean can stay
		// null for the whole visit.
		XWHttpClient.newIntance().postResponseInfo(mContext, 1, "GetSquareInfo", false, params, SquarInfoBean.class,
				new RequsetBackListener() {
					@Override
					public void onSuccess(BaseRequestBean data) {
						mBean = (SquarInfoBean) data;
					}

					@Override
					public void onError(String msg) {
					}
				});
	}
}
