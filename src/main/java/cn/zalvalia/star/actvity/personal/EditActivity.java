/*
 * Lets the user edit one text value. It is prefilled from "data", titled from "title", and returns
 * the trimmed text as "data" with RESULT_OK when the save button is pressed. Backing out returns
 * no result.
 */
package cn.zalvalia.star.actvity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.zalvalia.star.R;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.iml.IClickListerner;

/**
 * 修改一项文字: "title" 为标题, "data" 为原来的文字; 保存后把新的文字以 "data" 返回
 */
public class EditActivity extends BaseActivity {

	private EditText mEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit);
		super.onCreate(savedInstanceState);
		setMTitle(getIntent().getStringExtra("title"));
		setDefaultLeftBtn();
		mEdit = findView(R.id.edit_text);
		mEdit.setText(getIntent().getStringExtra("data"));
		// Puts the cursor after the prefilled text so typing appends.
		mEdit.setSelection(mEdit.getText().length());
		setRightTxt(R.string.personal_save, new IClickListerner() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Trimmed, so "  abc " comes back as "abc" and text made only of spaces comes back
				// empty.
				data.putExtra("data", mEdit.getText().toString().trim());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
