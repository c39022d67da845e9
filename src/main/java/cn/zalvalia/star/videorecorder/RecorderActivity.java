/*
 * Shows the camera preview on a SurfaceView and records it, with sound, to a new MP4 file. One
 * button press starts recording; the next stops it and returns the file with RESULT_OK. The camera
 * lives with the surface: it is opened in surfaceCreated and released in surfaceDestroyed, which
 * also drops any recorder. While recording, the camera is unlocked for the MediaRecorder, and it
 * is locked again when the recorder is released.
 */
package cn.zalvalia.star.videorecorder;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import cn.zalvalia.star.R;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.util.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * 录制视频: the camera's preview, recorded to an MP4 file in FileUtil.getSdPath(); the file is
 * returned as "yuninfo_result_data"
 */
public class RecorderActivity extends BaseActivity implements SurfaceHolder.Callback {

	private Camera mCamera;
	/**
	 * Non-null exactly while recording; the button's listener uses it to choose between start and
	 * stop.
	 */
	private MediaRecorder mRecorder;
	private SurfaceHolder mHolder;
	private File mFile;
	private Button mRecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_recorder);
		super.onCreate(savedInstanceState);
		setMTitle(R.string.take_video);
		setDefaultLeftBtn();
		SurfaceView preview = findView(R.id.recorder_preview);
		preview.getHolder().addCallback(this);
		mRecord = findView(R.id.recorder_record);
		mRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRecorder == null) {
					startRecord();
				} else {
					stopRecord();
				}
			}
		});
	}

	private void startRecord() {
		if (mCamera == null) {
			showToast(R.string.error_camera);
			return;
		}
		File dir = new File(FileUtil.getSdPath());
		dir.mkdirs();
		mFile = new File(dir, "video" + System.currentTimeMillis() + ".mp4");
		// The camera must be unlocked before MediaRecorder.setCamera can use it; releaseRecorder
		// locks it again.
		mCamera.unlock();
		mRecorder = new MediaRecorder();
		mRecorder.setCamera(mCamera);
		// MediaRecorder needs this order: sources, then output format, then encoders and output
		// file. Any other order throws IllegalStateException.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mRecorder.setOutputFile(mFile.getAbsolutePath());
		mRecorder.setPreviewDisplay(mHolder.getSurface());
		try {
			mRecorder.prepare();
			mRecorder.start();
			mRecord.setText(R.string.stop_record);
		} catch (IOException | RuntimeException e) {
			// Releasing on failure also relocks the camera, which hands it back to this activity's
			// preview.
			releaseRecorder();
			showToast(R.string.error_camera);
		}
	}

	private void stopRecord() {
		mRecorder.stop();
		releaseRecorder();
		Intent data = new Intent();
		// The File itself goes in as a Serializable extra, not as a path string.
		data.putExtra("yuninfo_result_data", mFile);
		setResult(RESULT_OK, data);
		finish();
	}

	private void releaseRecorder() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
			mCamera.lock();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException | RuntimeException e) {
			showToast(R.string.error_camera);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The recorder is released before the camera it uses. A recording cut off here is not
		// returned to the caller.
		releaseRecorder();
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
