/*
 * Lets the user attach one MP4 video, add text and publish it. onCreate wires the views and
 * listeners, then asks the server for square info and keeps it in mBean. Recording or picking a
 * video comes back through onActivityResult. That sets mVideoPath, saves the first frame as a PNG
 * cover at mPhotoPath and shows the play and delete icons. Publish calls upload, which checks
 * mVideoPath, reads the duration and posts the user id, video, text, seconds and cover. On success
 * it sends a room message carrying mBean as JSON and closes the screen.
 */
package cn.zalvalia.star.actvity.personal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.VideoViewActivity;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.bean.PostVideoBean;
import cn.zalvalia.star.bean.SquarInfoBean;
import cn.zalvalia.star.imagepick.VideoSelectActivity;
import cn.zalvalia.star.iml.IClickListerner;
import cn.zalvalia.star.util.FileUtil;
import cn.zalvalia.star.util.LogUtil;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.XWHttpClient;
import cn.zalvalia.star.videorecorder.RecorderActivity;
import cn.zalvalia.star.widget.ModelPopup;

import com.google.gson.Gson;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeRoom;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 发动态
 */
public class PublishVideoActivity extends BaseActivity {
	private EditText mConTxt;
	private ImageView mAddVideo;
	private ModelPopup mPopUp;
	private String mVideoPath;
	/**
	 * Request code for picking a video from the gallery; recording uses the literal request code
	 * 100 instead.
	 */
	private static final int SELECT_PIC_BY_PICK_VIDEO = 3;
	private ImageView mBofang;
	private ImageView mDel;
	/**
	 * Cover PNG path built in onActivityResult; the delete button does not reset it, but upload
	 * refuses to run while mVideoPath is empty.
	 */
	private String mPhotoPath;
	private SquarInfoBean mBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_publish_video);
		super.onCreate(savedInstanceState);
		initView();
		addListener();
		getSquareInfoFormNet();

	}



	private void initView() {
		setMTitle("发动态");
		mPopUp = new ModelPopup(mContext, ModelPopup.VIDEO_CHOOSE_AND_TAKE);
		mAddVideo = findView(R.id.addVideo);
		mBofang=findView(R.id.bofang);
		mConTxt=findView(R.id.con);
		mDel=findView(R.id.del);
	}

	private void addListener() {
		setDefaultLeftBtn();
		mAddVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The play icon's visibility marks whether a video is attached: if it is, the tap
				// opens the player on mVideoPath, otherwise it shows the record/choose popup.
				if(mBofang.getVisibility()==View.VISIBLE){
					Intent intent=new Intent(mContext,VideoViewActivity.class);
					intent.putExtra("videopath", mVideoPath);
					startActivity(intent);
				}else{				
					mPopUp.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});
		mPopUp.setOnDialogListener(new ModelPopup.OnDialogListener() {

			@Override
			public void onTakeVideo() {
				Intent intent = new Intent(mContext, RecorderActivity.class);
				startActivityForResult(intent, 100);
			}

			@Override
			public void onTakePhoto() {

			}

			@Override
			public void onChoosePhoto() {
				Intent intent = new Intent(mContext, VideoSelectActivity.class);
				startActivityForResult(intent, SELECT_PIC_BY_PICK_VIDEO);
			}

			@Override
			public void onCancel() {
			}
		});

		setRightTxt(R.string.publish, new IClickListerner() {
			
			@Override
			public void onClick(View view) {
				// Disabling the button blocks double submits; upload's early returns and onError
				// enable it again, while success finishes the activity instead.
				view.setEnabled(false);
				upload(view);
			}
		});
		mDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			 // Restores the empty placeholder and hides the play icon, so the next tap on
			 // mAddVideo opens the popup again.
			 v.setVisibility(View.GONE);
			 mAddVideo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			 mBofang.setVisibility(View.GONE);
			 mAddVideo.setImageResource(R.drawable.movies);
			 mVideoPath = null;
			}
		});

	}
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			if(data!=null){
			    Bundle bundle = data.getExtras() ;
			    // The recorder hands back the recorded File as a serializable extra under
			    // "yuninfo_result_data".
			    File file = (File)bundle.getSerializable("yuninfo_result_data") ;
				MediaMetadataRetriever media = new MediaMetadataRetriever();
				mVideoPath = file.getAbsolutePath();
				media.setDataSource(mVideoPath);
				// The frame taken here becomes both the preview image and the uploaded cover.
				Bitmap bit = media.getFrameAtTime(); 
				try {
					media.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// replace swaps every "mp4" in the name, not just the extension: "a.mp4" gives
				// "a.png", and "mp4clip.mp4" gives "pngclip.png".
				String name=file.getName().replace("mp4", "png");
				// Built from the same name passed to saveBitmap2file; upload sends this file as
				// the cover.
				mPhotoPath=FileUtil.getSdPath()+File.separator+name;
				FileUtil.saveBitmap2file(bit, name);
				mAddVideo.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mAddVideo.setImageBitmap(bit);
				mBofang.setVisibility(View.VISIBLE);
				mDel.setVisibility(View.VISIBLE);
			}
		} else if (requestCode == SELECT_PIC_BY_PICK_VIDEO && resultCode == RESULT_OK) {
			// The picker returns the chosen file path as a string extra under "single_path".
			String path=data.getExtras().getString("single_path");
			// This check is case-sensitive, while upload uses toUpperCase, so "clip.MP4" is turned
			// away here; a path turned away is not kept, so mVideoPath keeps the video attached before.
			if(!path.endsWith("mp4")){
			Toast.makeText(mContext, "请选择MP4文件", Toast.LENGTH_SHORT).show();
			}else{				
				mVideoPath=path;
				MediaMetadataRetriever media = new MediaMetadataRetriever();
				File file=new File(mVideoPath);
				media.setDataSource(mVideoPath);
				Bitmap bit = media.getFrameAtTime(); 
				try {
					media.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
				String name=file.getName().replace("mp4", "png");
				mPhotoPath=FileUtil.getSdPath()+File.separator+name;
				FileUtil.saveBitmap2file(bit, name);
				mAddVideo.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mAddVideo.setImageBitmap(bit);
				mBofang.setVisibility(View.VISIBLE);
				mDel.setVisibility(View.VISIBLE);
			}
		}

	}

	private void upload(final View view) {
		if(TextUtils.isEmpty(mVideoPath)){
			showToast("未添加视频");
			view.setEnabled(true);
			return;
		}
		// The check is case-insensitive: "clip.mp4" becomes "CLIP.MP4" and passes.
		if(!mVideoPath.toUpperCase().endsWith("MP4")){
			showToast("请选择MP4文件");
			view.setEnabled(true);
			return;
		}
		MediaPlayer mMediaPlayer = new MediaPlayer();		
		try {
			mMediaPlayer.setDataSource(mVideoPath);
			mMediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		 // MediaPlayer reports milliseconds; the request gets duration/1000 as whole seconds, so
		 // 12800 ms is sent as 12.
		 int duration = mMediaPlayer.getDuration() ;
		 LogUtil.d("tag", duration+"shijian");
		    if( mMediaPlayer != null ) {		    	
		      mMediaPlayer.release() ;		     
		    }
		// The values are sent in a fixed order: user id, video file, text, seconds, cover file.
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(XWApplication.mUserData.userId);
		params.add(new File(mVideoPath));
		params.add(mConTxt.getText().toString());
		params.add(duration/1000);
		params.add(new File(mPhotoPath));
		XWHttpClient.newIntance().postResponseInfo(mContext, 1, false,
				"PostVideo", true, params, PostVideoBean.class,
				new RequsetBackListener() {

					@Override
					public void onSuccess(BaseRequestBean data) {
						showToast("发布成功");
						PostVideoBean bean = (PostVideoBean) data;
						GotyeMessage msg = GotyeMessage.createTextMessage(
								new GotyeRoom(XWApplication.mAppInfor.squareId), "更新了动态");
						Gson gson = new Gson();
						// mBean is filled by getSquareInfoFormNet; if that request has not yet
						// succeeded it is null here, and the room message goes with an empty card.
						if (mBean == null) {
							mBean = new SquarInfoBean();
						}
						// The server's play URL and cover replace those in the square card, and
						// type is set to 4 before the card goes out as the message's extra data.
						mBean.playUrl = bean.playUrl;
						mBean.coverImg = bean.coverImg;
						mBean.type = 4;
						msg.putExtraData(gson.toJson(mBean).getBytes());
						XWApplication.mGotyeApi.sendMessage(msg);
						PublishVideoActivity.this.finish();
					}

					@Override
					public void onError(String msg) {
						showToast(msg);
						view.setEnabled(true);
					}

				});

	}

	private void getSquareInfoFormNet() {
		RequestParams params = new RequestParams();
		params.add("user_id", String.valueOf(XWApplication.mUserData.userId));
		XWHttpClient.newIntance().postResponseInfo(mContext, 1, "GetSquareInfo", false, params, SquarInfoBean.class, new RequsetBackListener() {

			@Override
			public void onSuccess(BaseRequestBean data) {
				// Stored for upload's success handler, which attaches this card to the room
				// message.
				mBean = (SquarInfoBean) data;
			}

			@Override
			public void onError(String msg) {

			}
		});

	}
}
