/*
 * Sends the user's typed text as feedback, together with the current user id, through the FeedBack
 * request. Empty input is refused with a toast. On success the user is thanked and the box is
 * cleared; on error the server's message is shown.
 */
package cn.zalvalia.star.actvity.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.zalvalia.star.R;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.XWHttpClient;

import com.loopj.android.http.RequestParams;

public class FeedBackActivity extends BaseActivity {
	private Button mConfirmBtn;
	private EditText mContentEd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_set_feedback);
		super.onCreate(savedInstanceState);
		setMTitle(R.string.person_set_fb);
		setDefaultLeftBtn();
		mConfirmBtn = findView(R.id.person_feedback_confirm);
		mContentEd = findView(R.id.person_feedback_edit);
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				feedBack();
			}
		});

	}

	private void feedBack() {
		// TextUtils.isEmpty rejects only zero-length text, so text of spaces alone is still sent.
		if (TextUtils.isEmpty(mContentEd.getText())) {
			showToast("内容不能为空");
		} else {
			RequestParams params = new RequestParams();
			params.put("user_id", String.valueOf(XWApplication.mUserData.userId));
			params.put("content", mContentEd.getText().toString());
			XWHttpClient.newIntance().postResponseInfo(mContext,
					1, "FeedBack", true, params,
					BaseRequestBean.class, new RequsetBackListener() {
						@Override
						public void onSuccess(BaseRequestBean data) {
							showToast("谢谢您的反馈!");
							// The box is cleared after success, so a second tap on the confirm
							// button hits the empty check instead of sending the same text again.
							mContentEd.setText("");
						}

						@Override
						public void onError(String msg) {
							showToast(msg);
						}
					});
		}
	}
}
