/*
 * Plays the "videopath" extra in a VideoView with the standard media controls. A loading view
 * stays up until the player is prepared or fails. On failure it also shows a toast.
 */
package cn.zalvalia.star.actvity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.base.BaseActivity;

/**
 * 播放视频: "videopath" is a URL or a local file
 */
public class VideoViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_video_view);
		super.onCreate(savedInstanceState);
		final View loading = findView(R.id.video_loading);
		VideoView video = findView(R.id.video_view);
		video.setMediaController(new MediaController(this));
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				loading.setVisibility(View.GONE);
			}
		});
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so VideoView shows no dialog of its
				// own and only the toast appears.
				loading.setVisibility(View.GONE);
				showToast(R.string.video_error);
				return true;
			}
		});
		video.setVideoPath(getIntent().getStringExtra("videopath"));
		// Called right after setting the path; VideoView starts playback once preparation
		// finishes.
		video.start();
	}
}
