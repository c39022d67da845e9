/*
 * Returns the tapped label as the "data" extra with RESULT_OK and closes. The text shown on the
 * two options is therefore the value the caller receives.
 */
package cn.zalvalia.star.actvity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.base.BaseActivity;

/**
 * 选择性别: 以 "data" 返回 "男" 或 "女"
 */
public class ChooseSexActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_choose_sex);
		super.onCreate(savedInstanceState);
		setMTitle(R.string.choose_sex);
		setDefaultLeftBtn();
		findView(R.id.sex_man).setOnClickListener(this);
		findView(R.id.sex_woman).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		// Both option views are cast to TextView, so their layout elements must be TextViews.
		data.putExtra("data", ((TextView) v).getText().toString());
		setResult(RESULT_OK, data);
		finish();
	}
}
