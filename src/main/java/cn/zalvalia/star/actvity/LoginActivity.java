/*
 * Signs the user in through the Login request, with either a phone number and SMS verification
 * code or a uid from social OAuth. The second parameter tells which: 1 phone, 2 QQ, 3 WeChat, 4
 * Sina. On success the returned LoginBean becomes the shared XWApplication.mUserData. The user
 * goes to profile completion on first login and to the home screen otherwise. The bean is then
 * stored as JSON under "login_data" with isFirst cleared. SSO results come back through
 * onActivityResult to the social SDK's handler.
 */
package cn.zalvalia.star.actvity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseActivity;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.bean.LoginBean;
import cn.zalvalia.star.util.AndroidUtils;
import cn.zalvalia.star.util.ChatManager;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.XWHttpClient;

import com.google.gson.Gson;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.ArrayList;

/**
 * 星窝登录页面
 *
 */
public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";
    private Button mGetVerifyCodeBtn;
    private TextView mPhoneTxt;
    private Button mLoginBtn;
    private TextView mVerifyCodeTxt;

    private ImageView mQqBtn;
    private ImageView mWxBtn;
    private ImageView mWeiBoBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);
        initView();
        addListeners();
    }

    private void initView() {
        setMTitle(R.string.app_name);
        setDefaultLeftBtn();
        mGetVerifyCodeBtn = findView(R.id.getVerifyCode);
        mPhoneTxt = findView(R.id.phone);
        mLoginBtn = findView(R.id.login);
        mVerifyCodeTxt = findView(R.id.verifyCode);

        mQqBtn = findView(R.id.qq);
        mWxBtn = findView(R.id.wx);
        mWeiBoBtn = findView(R.id.weibo);

    }

    private void addListeners() {
        // 获取验证码
        mGetVerifyCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is checked first for emptiness, then against AndroidUtils.isMobileNO.
                // A request is sent only when both checks pass.
                final String phone = mPhoneTxt.getText().toString();
                if (TextUtils.isEmpty(mPhoneTxt.getText())) {
                    showToast(R.string.error_empty_phone);
                } else if (!AndroidUtils.isMobileNO(mPhoneTxt.getText()
                        .toString())) {
                    showToast(R.string.error_formate_phone);
                } else {
                    ArrayList<Object> params = new ArrayList<Object>();
                    params.add(phone);
                    XWHttpClient.newIntance().postResponseInfo(mContext,
                            "GetVerifyCode", true, params, BaseRequestBean.class,
                            new RequsetBackListener() {
                                @Override
                                public void onSuccess(BaseRequestBean bean) {
                                    showToast(bean.msg);
                                    // The resend lock starts only after the server accepts the
                                    // request. A 60-second timer ticks each second, showing for
                                    // example "59秒后重新发送", and re-enables the button when it
                                    // finishes.
                                    mGetVerifyCodeBtn.setEnabled(false);
                                    new CountDownTimer(60 * 1000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            mGetVerifyCodeBtn.setText(millisUntilFinished / 1000 + "秒后重新发送");
                                        }

                                        @Override
                                        public void onFinish() {
                                            mGetVerifyCodeBtn.setEnabled(true);
                                            mGetVerifyCodeBtn.setText("获取验证码");
                                        }
                                    }.start();
                                }

                                @Override
                                public void onError(String msg) {
                                    showToast(msg);
                                }
                            });
                }
            }
        });

        // 登录
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to block repeat taps. It is re-enabled here when the code is empty, or
                // by the request listener's finish hook.
                v.setEnabled(false);
                final String phone = mPhoneTxt.getText().toString();
                if (TextUtils.isEmpty(mVerifyCodeTxt.getText())) {
                    showToast(R.string.error_formate_verify_code);
                    v.setEnabled(true);
                } else {
                    // Type 1 marks a phone login. Only the verification code is checked at this
                    // point, not the phone format.
                    login(phone, 1,
                            mVerifyCodeTxt.getText().toString());
                }
            }
        });

        // qq登录
        mQqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 添加QQ支持
                UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) mContext, "YOUR_QQ_APP_ID",
                        "YOUR_QQ_APP_KEY");
                qqSsoHandler.addToSocialSDK();
                // Type 2 is passed through doOauth into the Login request.
                doOauth(SHARE_MEDIA.QQ, 2);
            }
        });

        // 微信登录
        mWxBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 微信
                UMWXHandler wxHandler = new UMWXHandler((Activity) mContext, "YOUR_WX_APP_ID",
                        "YOUR_WX_APP_SECRET");
                wxHandler.addToSocialSDK();
                doOauth(SHARE_MEDIA.WEIXIN, 3);
            }
        });

        // 微博登录
        mWeiBoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 微博
                mController.getConfig().setSsoHandler(new SinaSsoHandler());
                doOauth(SHARE_MEDIA.SINA, 4);
            }
        });
    }

    private void login(String id, final int type, String code) {
        // Parameter order is id, type, code. Social logins pass the OAuth uid as id and an empty
        // code.
        final ArrayList<Object> params = new ArrayList<Object>();
        params.add(id);
        params.add(type);
        params.add(code);
        XWHttpClient.newIntance().postResponseInfo(mContext,
                "Login", true, params, LoginBean.class, new RequsetBackListener() {
                    @Override
                    public void onSuccess(BaseRequestBean data) {
                        LoginBean bean = (LoginBean) data;
                        Gson gson = new Gson();
                        // Assigned before navigating so the next activity can read the logged-in
                        // user.
                        XWApplication.mUserData = bean;

                        if (bean.isFirst == 1) {
                            // 第一次登录
                            start2Activity(ImproveDataActivity.class);
                        } else {
                            start2Activity(HomeActivity.class);
                        }

                        // Called only for its side effects; the returned ChatManager is not kept.
                        ChatManager.newIntance(mContext);

                        //设置不是第一次登录
                        bean.isFirst = 0;
                        XWApplication.putValueByKey("login_data", gson.toJson(bean));
                        LoginActivity.this.finish();
                    }

                    @Override
                    public void onError(String msg) {
                        showToast(msg);
                    }

                    @Override
                    public void finish() {
                        mLoginBtn.setEnabled(true);
                        super.finish();
                    }
                });
    }

    private void doOauth(SHARE_MEDIA mediaType, final int type) {
        mController.doOauthVerify(mContext, mediaType,
                new SocializeListeners.UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onError(SocializeException e,
                                        SHARE_MEDIA platform) {
                        showToast(R.string.error_aouth);
                    }

                    @Override
                    public void onComplete(Bundle value, SHARE_MEDIA platform) {
                        // 获取相关授权信息
                        if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
                            Log.d(TAG, value.getString("uid"));
                            login(value.getString("uid"), type, "");
                        } else {
                            showToast(R.string.error_aouth);
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are passed on. The SSO handler is looked up by request code, and
        // a null handler means the result does not belong to the social SDK.
        if (resultCode == RESULT_OK) {
            /** 使用SSO授权必须添加如下代码 */
            UMSsoHandler ssoHandler = mController.getConfig()
                    .getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

}
