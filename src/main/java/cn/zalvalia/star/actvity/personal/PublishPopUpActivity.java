/*
 * Small chooser screen for what to publish. The photo and video buttons start PublishPhotoActivity
 * or PublishVideoActivity and then finish, so back does not return here. Cancel only finishes.
 */
package cn.zalvalia.star.actvity.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.zalvalia.star.R;

/**
 * 显示发布动态的选择图片和视频提示框
 * 
 */
public class PublishPopUpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_popup_publish);

		findViewById(R.id.publish_photo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(PublishPopUpActivity.this,
								PublishPhotoActivity.class));
						finish();

					}
				});
		findViewById(R.id.publish_video).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(PublishPopUpActivity.this,
								PublishVideoActivity.class));
						finish();
					}
				});

		findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}
}
