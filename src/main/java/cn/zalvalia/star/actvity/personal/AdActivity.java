package cn.zalvalia.star.actvity.personal;

import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.zalvalia.star.R;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.bean.DynamicDetail;
import cn.zalvalia.star.iml.IClickListerner;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class AdActivity extends BaseActivity {
	private WebView mWebView;
	/**
	 * One share controller serves the whole activity; each call to init overwrites its content
	 * before openShare runs.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	private DynamicDetail detailsobj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_protocol);
		super.onCreate(savedInstanceState);
		// Requires the starting intent to carry extras; when getExtras returns null this line
		// throws.
		String url = getIntent().getExtras().getString("url");
		setMTitle("活动");
		mWebView = (WebView) findViewById(R.id.wv);
		this.setDefaultLeftBtn();
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Wide viewport together with overview mode scales the page to fit the screen width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		mWebView.requestFocus();
		this.setRightBtn(R.drawable.point, new IClickListerner() {
			@Override
			public void onClick(View view) {
				// Runs on every tap, so the share text always uses the user's current nickname and
				// avatar.
				init();
				// 设置分享平台
				mController
						.getConfig()
						.setPlatforms(SHARE_MEDIA.WEIXIN,
								SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
								SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);
				mController.openShare(AdActivity.this, false);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The page opens the share dialog by navigating to this marker URL; the marker
				// itself is never loaded because true is returned.
				if (url.contains("http://open_share_dlg")) {
					init();
					mController
							.getConfig()
							.setPlatforms(SHARE_MEDIA.WEIXIN,
									SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
									SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);
					mController.openShare(AdActivity.this, false);
				} else
					view.loadUrl(url);
				return true;
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}
		});

		mWebView.loadUrl(url);
	}

	private void init() {
		Bundle bundle = getIntent().getExtras();
		detailsobj = new DynamicDetail();
		// The "#nickName#" token in the share text is replaced, so "Join #nickName#" from user N
		// becomes "Join N". The shareContent extra must be present, since replace is called on it
		// directly.
		detailsobj.shareConetent = bundle.getString("shareContent").replace(
				"#nickName#", XWApplication.mUserData.nickName);
		detailsobj.shareUrl = bundle.getString("shareUrl");
		detailsobj.shareTitle = bundle.getString("shareTitle");
		detailsobj.headUrl = XWApplication.mUserData.headUrl;
		// The default share text is the content with the avatar URL appended; the per-platform
		// contents below carry the text without it.
		mController.setShareContent(detailsobj.shareConetent
				+ detailsobj.headUrl);// 设置分享的内容
		mController.setShareMedia(new UMImage(this, detailsobj.headUrl));
		// 设置分享图片, 参数2为图片的url地址
		String qqAppId = "YOUR_QQ_APP_ID";
		String qqAppKey = "YOUR_QQ_APP_KEY";
		// Each platform gets its handler registered first, then its own content object with the
		// same text, title, avatar image and target link.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(AdActivity.this,
				qqAppId, qqAppKey);
		qqSsoHandler.addToSocialSDK();
		// 设置qq
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(detailsobj.shareConetent);
		// 设置分享title
		qqShareContent.setTitle(detailsobj.shareTitle);
		// 设置分享图片
		qqShareContent.setShareImage(new UMImage(this, detailsobj.headUrl));
		// 设置点击分享内容的跳转链接
		qqShareContent.setTargetUrl(detailsobj.shareUrl);
		mController.setShareMedia(qqShareContent);
		// 设置qzone
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(AdActivity.this,
				qqAppId, qqAppKey);
		qZoneSsoHandler.addToSocialSDK();
		QZoneShareContent qzone = new QZoneShareContent();
		// 设置分享文字
		qzone.setShareContent(detailsobj.shareConetent);
		// 设置点击消息的跳转URL
		qzone.setTargetUrl(detailsobj.shareUrl);
		// 设置分享内容的标题
		qzone.setTitle(detailsobj.shareTitle);
		// 设置分享图片
		qzone.setShareImage(new UMImage(this, detailsobj.headUrl));
		mController.setShareMedia(qzone);

		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WX_APP_ID",
				"YOUR_WX_APP_SECRET");
		wxHandler.addToSocialSDK();

		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// 设置分享文字
		weixinContent.setShareContent(detailsobj.shareConetent);
		// 设置title
		weixinContent.setTitle(detailsobj.shareTitle);
		// 设置分享内容跳转URL
		weixinContent.setTargetUrl(detailsobj.shareUrl);
		// 设置分享图片
		weixinContent.setShareImage(new UMImage(this.getApplicationContext(),
				detailsobj.headUrl));
		mController.setShareMedia(weixinContent);

		// A second WeChat handler serves Moments; it is registered only after setToCircle(true)
		// further down.
		UMWXHandler wxCircleHandler = new UMWXHandler(this, "YOUR_WX_APP_ID",
				"YOUR_WX_APP_SECRET");

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(detailsobj.shareConetent);
		// 设置朋友圈title
		circleMedia.setTitle(detailsobj.shareTitle);
		circleMedia.setShareImage(new UMImage(this.getApplicationContext(),
				detailsobj.headUrl));
		circleMedia.setTargetUrl(detailsobj.shareUrl);
		mController.setShareMedia(circleMedia);

		// Must precede addToSocialSDK so the handler is registered as the Moments handler.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

}
