/*
 * Settings screen that opens the feedback, protocol and about pages, clears caches, checks for
 * updates and logs out. The cache size shown is the sum of the app's SD folder and the chat cache
 * folder. It is computed in initView and again after clearing. On create, checkIsHaveNewVersion
 * asks the update agent for news with its popup off. The answer sets the new-version dot and
 * isHaveNewVersion, and the check-update row reads that flag to either toast or force an update
 * dialog.
 */
package cn.zalvalia.star.actvity.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.HomeActivity;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.util.ActivityStackManager;
import cn.zalvalia.star.util.ChatManager;
import cn.zalvalia.star.util.DataCleanManager;
import cn.zalvalia.star.util.FileSizeUtil;
import cn.zalvalia.star.util.FileUtil;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {
	private RelativeLayout mFeedback;
	private RelativeLayout mClearBuffer;
	private RelativeLayout mAboutMeRel;
	private RelativeLayout mCheckUpdate;
	private Button mExitBtn;
	private RelativeLayout mProtocolRel;
	private TextView mSizeTxt;
	private View mIsHaveNew;
	/**
	 * Starts true, so a tap before the check answers still forces an update; only a "no update"
	 * result sets it false, and a timeout leaves it unchanged.
	 */
	private boolean isHaveNewVersion = true;
	private static String GOTYE_DATA = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"gotye.data";
	/**
	 * Chat cache folder on external storage, counted in the cache size and emptied by the
	 * clear-cache action.
	 */
	private static String GOTYE_CACHE = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"gotye.cache";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
		super.onCreate(savedInstanceState);
		initView();
		addListener();
	}

	private void initView() {
		setMTitle("设置");
		mFeedback = findView(R.id.feedback);
		mProtocolRel=findView(R.id.protocolRel);
		mClearBuffer = findView(R.id.clearBuffer);
		mAboutMeRel = findView(R.id.aboutmeRel);
		mCheckUpdate = findView(R.id.checkUpdate);
		mExitBtn = findView(R.id.exit);
		mSizeTxt=findView(R.id.size);
		mIsHaveNew = findView(R.id.isHaveNew);	
		// Byte sizes of both folders are added, then formatted into a readable size for the label.
		long len=FileSizeUtil.getFolderSize(new File(FileUtil.getSdPath()))+FileSizeUtil.getFolderSize(new File(GOTYE_CACHE));
		mSizeTxt.setText(FileSizeUtil.getFormatSize(len));
	}

	private void addListener() {
		setDefaultLeftBtn();
		checkIsHaveNewVersion();
		mFeedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				start2Activity(FeedBackActivity.class);
			}
		});
		mProtocolRel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				start2Activity(ProtocolActivity.class);
			}
		});
		mClearBuffer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
			builder.setMessage("是否清理缓存？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Both folders are cleaned first and then measured again from disk, so the
					// label shows whatever remains rather than zero.
					DataCleanManager.cleanCustomCache(FileUtil.getSdPath());
					DataCleanManager.cleanCustomCache(GOTYE_CACHE);
					long len=FileSizeUtil.getFolderSize(new File(FileUtil.getSdPath()))+FileSizeUtil.getFolderSize(new File(GOTYE_CACHE));
					mSizeTxt.setText(FileSizeUtil.getFormatSize(len));
					showToast("已清理");
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
				}
			});
			builder.create().show();
			}
		});
		mAboutMeRel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				start2Activity(AboutMeActivity.class);
			}
		});
		mExitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saved preferences and the in-memory user are cleared before every activity is
				// finished, so the restarted HomeActivity finds no logged-in user. The chat logs
				// out too, and the next login makes the chat anew for the next user.
				ChatManager.newIntance(mContext).removeListener();
				XWApplication.mGotyeApi.exit();
				XWApplication.clearSharePreference();
				XWApplication.mUserData = null;
				XWApplication.mCurrentFragment=0;
				ActivityStackManager.finishAllActivity();
				start2Activity(HomeActivity.class);
			}
		});

		mCheckUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isHaveNewVersion) {
					showToast("已经是最新版本!");
				} else {
					// Auto popup was turned off for the silent check on create; it is turned back
					// on so forceUpdate can show its dialog.
					UmengUpdateAgent.setUpdateAutoPopup(true);
					UmengUpdateAgent.forceUpdate(mContext);
				}
			}

		});
	}

	/**
	 * 检测是否有新版本
	 */
	private void checkIsHaveNewVersion() {
		// Off, so the check on create only updates the dot and flag without a dialog.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Status 0 means an update, 1 none and 3 a timeout; any other status changes
				// neither the dot nor the flag.
				switch (updateStatus) {
				case 0: // has update
					mIsHaveNew.setVisibility(View.VISIBLE);
					isHaveNewVersion = true;
					break;
				case 1: // has no update
					mIsHaveNew.setVisibility(View.GONE);
					isHaveNewVersion = false;
					break;
				case 3: // time out
					showToast("超时");
					break;
				}
			}
		});
		// Starts the check; the answer arrives in the listener registered just above.
		UmengUpdateAgent.update(this);
	}

}
