/*
 * Lets the user choose one of three ranking periods, stored in XWApplication.CURRENT_RANK_TYPE as
 * 1, 2 or 3 for the day, week and month images. onCreate highlights the image matching the stored
 * value; any other value leaves all three with their layout backgrounds. A tap highlights the
 * chosen image, writes its value, returns result code 300 and finishes. No extra is attached, so
 * the choice reaches other screens only through the shared field.
 */
package cn.zalvalia.star.actvity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;

/**
 * 改变排行榜的类型
 */
public class RankTypeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The three images act as both the buttons and the indicator of the current choice.
	 */
	private ImageView vDayTypeImage, vWeekTypeImage, vMonthTypeImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_rank_type);
		super.onCreate(savedInstanceState);
		vDayTypeImage = findView(R.id.day_type_image);
		vWeekTypeImage = findView(R.id.week_type_image);
		vMonthTypeImage = findView(R.id.month_type_image);

		vDayTypeImage.setOnClickListener(this);
		vWeekTypeImage.setOnClickListener(this);
		vMonthTypeImage.setOnClickListener(this);

		int type = XWApplication.CURRENT_RANK_TYPE;
		if (type == 1) {
			initDayImage();
		} else if (type == 2) {
			initWeekImage();
		} else if (type == 3) {
			initMonthImage();
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.day_type_image://点击日榜
			initDayImage();
			XWApplication.CURRENT_RANK_TYPE = 1;
			break;
		case R.id.week_type_image://点击周榜
			initWeekImage();
			XWApplication.CURRENT_RANK_TYPE = 2;
			break;
		case R.id.month_type_image://点击月榜
			initMonthImage();
			XWApplication.CURRENT_RANK_TYPE = 3;
			break;
		}
		// Every tap reaches this line, because only the three images have this listener and each
		// matches a case.
		setResult(300);
		finish();
	}
	
	/**
	 * 选择日榜
	 */
	public void initDayImage() {
		// Each init method sets all three backgrounds, so exactly one pressed drawable shows
		// whatever was highlighted before.
		vDayTypeImage.setBackground(getResources().getDrawable(R.drawable.ribang_pressed));
		vWeekTypeImage.setBackground(getResources().getDrawable(R.drawable.zhoubang));
		vMonthTypeImage.setBackground(getResources().getDrawable(R.drawable.yuebang));
	}
	
	/**
	 * 选择周榜
	 */
	public void initWeekImage() {
		vDayTypeImage.setBackground(getResources().getDrawable(R.drawable.ribang));
		vWeekTypeImage.setBackground(getResources().getDrawable(R.drawable.zhoubang_pressed));
		vMonthTypeImage.setBackground(getResources().getDrawable(R.drawable.yuebang));
	}
	
	/**
	 * 选择月榜
	 */
	public void initMonthImage() {
		vDayTypeImage.setBackground(getResources().getDrawable(R.drawable.ribang));
		vWeekTypeImage.setBackground(getResources().getDrawable(R.drawable.zhoubang));
		vMonthTypeImage.setBackground(getResources().getDrawable(R.drawable.yuebang_pressed));
	}

}
