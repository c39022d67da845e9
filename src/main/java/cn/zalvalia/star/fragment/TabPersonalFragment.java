/*
 * Shows the profile summary for the user held in XWApplication.mUserData and sends taps on its
 * rows to other screens. onViewCreated looks up the views and then wires the click listeners. On
 * each onStart, when mUserData is set, a GetMeInfo request is posted; its success fills the text
 * views, the head image and its ring colour, and stores the response in mBean. mBean is the only
 * state shared between the request callback and the listeners: the edit row needs it, while the
 * online-show and home rows read XWApplication.mUserData directly.
 */
package cn.zalvalia.star.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.ShowStarActivity;
import cn.zalvalia.star.actvity.StarInfoActivity;
import cn.zalvalia.star.actvity.personal.AttentionAndFansActivity;
import cn.zalvalia.star.actvity.personal.EarnActivity;
import cn.zalvalia.star.actvity.personal.EditPersonalDataActivity;
import cn.zalvalia.star.actvity.personal.MyGiftListActivity;
import cn.zalvalia.star.actvity.personal.PayActivity;
import cn.zalvalia.star.actvity.personal.PublishPopUpActivity;
import cn.zalvalia.star.actvity.personal.SettingActivity;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseFragment;
import cn.zalvalia.star.bean.BaseRequestBean;
import cn.zalvalia.star.bean.MeInfoBean;
import cn.zalvalia.star.util.ImageLoaderFactory;
import cn.zalvalia.star.util.RequsetBackListener;
import cn.zalvalia.star.util.XWHttpClient;
import cn.zalvalia.star.widget.RoundImageView;

import com.loopj.android.http.RequestParams;

public class TabPersonalFragment extends BaseFragment {
    /**
     * Holds the last successful GetMeInfo response. It stays null until one arrives, and later
     * successes replace it but nothing clears it, so a failed refresh leaves the older data in
     * place.
     */
    private MeInfoBean mBean;
    private View mRoot;
    private TextView mNickName;
    private TextView mUserId;
    private TextView mGiftCount;
    private TextView mFansCount;
    private TextView mAttentionCount;
    private TextView mPercent_of_online;
    private TextView mCoin;
    private RoundImageView mHead;
    private LinearLayout mGiftLin;
    private LinearLayout mFansLin;
    private LinearLayout mAttentionLin;
    private RelativeLayout mRechargeRel;
    private RelativeLayout mEarnRel;
    private RelativeLayout mSettingRel;
    private RelativeLayout mPublishRel;
    private RelativeLayout mEditRel;
    private RelativeLayout mOnlineSquareRel, mMyHome;

    public TabPersonalFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated with no parent, so the view is not attached here; the fragment
        // framework adds the returned view to the container itself.
        return inflater.inflate(R.layout.fragment_personal, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before addListener, because every listener is attached to a field that
        // initView assigns; reversing the order throws NullPointerException.
        initView(view);
        addListener();
    }

    @SuppressLint("NewApi")
    private void initView(View v) {
        // findView is inherited from BaseFragment; each cast below must match the element type in
        // fragment_personal, or a ClassCastException is thrown here.
        mRoot = findView(v, R.id.root);
        mNickName = (TextView) findView(v, R.id.nickname);
        mUserId = (TextView) findView(v, R.id.usrid);
        mGiftCount = (TextView) findView(v, R.id.giftCount);
        mFansCount = (TextView) findView(v, R.id.fansCount);
        mAttentionCount = (TextView) findView(v, R.id.attentionCount);
        mPercent_of_online = (TextView) findView(v, R.id.percent_of_online);
        mCoin = (TextView) findView(v, R.id.coin);
        mHead = (RoundImageView) findView(v, R.id.head);
        mGiftLin = (LinearLayout) findView(v, R.id.gift);
        mFansLin = (LinearLayout) findView(v, R.id.fans);
        mAttentionLin = (LinearLayout) findView(v, R.id.attention);
        mRechargeRel = (RelativeLayout) findView(v, R.id.recharge);
        mEarnRel = (RelativeLayout) findView(v, R.id.earnRel);
        mSettingRel = (RelativeLayout) findView(v, R.id.setting_rl);
        mPublishRel = (RelativeLayout) findView(v, R.id.publish);
        mEditRel = (RelativeLayout) findView(v, R.id.edit_rel);
        mOnlineSquareRel = (RelativeLayout) findView(v, R.id.onlineShowSquare);
        mMyHome = (RelativeLayout) findView(v, R.id.myhome);


    }

    private void addListener() {
        mEditRel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing to edit until the first GetMeInfo success has brought the data.
                if (mBean == null) {
                    return;
                }
                // The whole MeInfoBean is passed as a Serializable extra under the key data, so
                // the edit screen starts from the values last shown here.
                Intent i = new Intent(activity, EditPersonalDataActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", mBean);
                i.putExtras(bundle);
                startActivity(i);
            }
        });
        mGiftLin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, MyGiftListActivity.class);
                startActivity(i);
            }
        });
        mFansLin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The fans and attention rows open the same activity, and the item extra picks
                // which list it shows: 1 here, and 0 for the attention row below.
                Intent i = new Intent(activity, AttentionAndFansActivity.class);
                i.putExtra("item", 1);
                startActivity(i);
            }
        });
        mOnlineSquareRel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without user data there is no user id or room id to pass, so the tap is ignored.
                if (XWApplication.mUserData == null) {
                    return;
                }
                Intent intent = new Intent();
                // A roomId of 0 takes the dialog branch instead of opening a show. Its positive
                // button only dismisses the dialog; its negative button dismisses it and then
                // opens EarnActivity.
                if (XWApplication.mUserData.roomId == 0) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    alert.setMessage("\u5b8c\u6210\u65b0\u624b\u4efb\u52a1\u624d\u80fd\u5f00\u79c0");
                    alert.setPositiveButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.setNegativeButton("\u53bb\u5b8c\u6210", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent intent = new Intent();
                            intent.setClass(activity, EarnActivity.class);
                            startActivity(intent);
                        }
                    });
                    alert.create().show();
                } else {
                    // Both ids travel as strings, so for example userId 1024 and roomId 88 become
                    // the extras "1024" and "88".
                    intent.setClass(activity, ShowStarActivity.class);
                    intent.putExtra("room_host_id", String.valueOf(XWApplication.mUserData.userId));
                    intent.putExtra("room_id", String.valueOf(XWApplication.mUserData.roomId));
                    startActivity(intent);
                }
            }
        });
        mAttentionLin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, AttentionAndFansActivity.class);
                i.putExtra("item", 0);
                startActivity(i);
            }
        });
        mRechargeRel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, PayActivity.class);
                startActivity(i);
            }
        });
        mEarnRel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, EarnActivity.class);
                startActivity(i);
            }
        });
        mSettingRel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, SettingActivity.class);
                startActivity(i);
            }
        });
        mPublishRel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, PublishPopUpActivity.class));
            }
        });
        mMyHome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (XWApplication.mUserData == null) {
                    return;
                }
                Intent intent = new Intent();
                // arch_id carries userId with its own field type rather than as a string like the
                // show extras, so the receiver must read it with the matching getter.
                intent.putExtra("arch_id",XWApplication.mUserData.userId);
                intent.setClass(activity, StarInfoActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // The request repeats on every onStart, so coming back from any opened screen refreshes
        // the counts. With no user data nothing is requested, and the views keep their layout
        // text.
        if (XWApplication.mUserData != null) {
            RequestParams params = new RequestParams();
            params.add("user_id", String.valueOf(XWApplication.mUserData.userId));
            // The response class is given as MeInfoBean.class, which is why onSuccess can cast
            // data back to MeInfoBean.
            XWHttpClient.newIntance().postResponseInfo(activity, 1, "GetMeInfo", true, params, MeInfoBean.class, new RequsetBackListener() {
                @Override
                public void onSuccess(BaseRequestBean data) {
                    MeInfoBean bean = (MeInfoBean) data;
                    // mBean is stored before the views are filled, so the edit row can open as
                    // soon as data has arrived.
                    mBean = bean;
                    mNickName.setText(bean.nickName);
                    mUserId.setText(String.valueOf(bean.userId));
                    mGiftCount.setText(bean.giftCount);
                    mFansCount.setText(bean.fansCount);
                    mAttentionCount.setText(bean.attentionCount);
                    // Shown as online over total; for example, online 3 and total 10 display as
                    // 3/10.
                    mPercent_of_online.setText(bean.online + "/" + bean.total);
                    mCoin.setText(String.valueOf(bean.coin));

                    ImageLoaderFactory.display(bean.headUrl, mHead);

                    // gender 0 picks the boy ring colour; every other value gets the girl colour.
                    if (bean.gender == 0)
                        mHead.setOutSideColor(activity.getResources().getColor(R.color.color_boy_icon_outside));
                    else
                        mHead.setOutSideColor(activity.getResources().getColor(R.color.color_gril_icon_outside));
                }

                @Override
                public void onError(String msg) {

                }
            });
        }
    }

}
