package cn.zalvalia.star.actvity;

import android.os.Bundle;
import android.view.View;

import cn.zalvalia.star.R;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 邀请好友: shares the app's address to the friends of a platform
 */
public class ImplayGoodFriendsActivity extends BaseActivity {

	/** a service of its own: the one of the rooms, ads and posts keeps their titles, links and pictures */
	private UMSocialService mShare = UMServiceFactory.getUMSocialService("com.umeng.invite");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_implay_good_friends);
		super.onCreate(savedInstanceState);
		setMTitle(R.string.invite_friends);
		setDefaultLeftBtn();
		findView(R.id.invite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Content and platforms are set on every tap, just before openShare, so the
				// current mAppInfor.shareUrl is used.
				mShare.setShareContent(getString(R.string.invite_content, XWApplication.mAppInfor.shareUrl));
				mShare.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
						SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);
				mShare.openShare(ImplayGoodFriendsActivity.this, false);
			}
		});
	}
}
