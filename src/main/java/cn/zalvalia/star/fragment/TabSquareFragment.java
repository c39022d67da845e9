/*
 * Builds a three-tab screen: a ViewPager with three child fragments, a row of three title labels,
 * and an image cursor under them that slides between tab slots. Clicking a title only changes the
 * pager's page; the page-change listener then recolours the titles and animates the cursor through
 * the three style methods, which read and update currentFragment to know where the cursor starts.
 * The second page needs XWApplication.mUserData to be non-null, otherwise login opens and the
 * pager returns to page 0. A two-entry drop-down popup under the add button leads to login or to
 * one of two activities.
 */
package cn.zalvalia.star.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.ImplayGoodFriendsActivity;
import cn.zalvalia.star.actvity.LoginActivity;
import cn.zalvalia.star.actvity.SearchAcitivity;
import cn.zalvalia.star.actvity.personal.PayActivity;
import cn.zalvalia.star.adapter.PagerFragmentAdapter;
import cn.zalvalia.star.adapter.SquareRightAddAdapter;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseFragment;
import cn.zalvalia.star.fragment.tabone.AttentionFragment;
import cn.zalvalia.star.fragment.tabone.DynamicFragment;
import cn.zalvalia.star.fragment.tabone.HotFragment;
import cn.zalvalia.star.util.MetricsUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Serves as the single click listener for the three titles, the search image and the add image,
 * telling them apart by view id in onClick.
 */
public class TabSquareFragment extends BaseFragment implements View.OnClickListener {
    private TextView vHotText;// 热门
    private TextView vAttentionText;// 关注
    private TextView vDynamicText;// 动态
    private ImageView vAddImage;// 添加
    private ImageView vSearchImage;// 搜索
    private ImageView vCursorImage;// 标签页小滑块

    /**
     * Cursor animations move by whole multiples of this value, so tab slot i sits at offset * i
     * relative to the cursor's starting matrix position.
     */
    private int offset = 0;// 动画图片偏移量
    /**
     * Only ever set to 0, 1 or 2 by the style methods, which use the old value as the start of the
     * next cursor slide.
     */
    private int currentFragment; // 当前fragment的index
    private ViewPager vShowViewPager;// 标签页容器

    private PagerFragmentAdapter squareAdapter;// 标签页碎片适配器

    private Fragment hotFragment;// 热门碎片
    private Fragment attentionFragment;
    private Fragment leastFragment;

    private PopupWindow squareRightPop;
    private SquareRightAddAdapter squareRightAddAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout_* attributes on the layout's root element are not applied
        // to the returned view.
        View view = inflater.inflate(R.layout.fragment_square, null);
        // The order matters: initView must find the views before initData styles them and fills
        // the pager, and before setListener attaches listeners to them.
        initView(view);
        initData();
        setListener();
        return view;
    }

    private void initView(View view) {
        vHotText = (TextView) view.findViewById(R.id.square_title_hot_text);
        vAttentionText = (TextView) view.findViewById(R.id.square_title_attention_text);
        vDynamicText = (TextView) view.findViewById(R.id.square_title_dynamic_text);

        vHotText.setTextSize(MetricsUtil.getCurrentTextSize(45));
        vAttentionText.setTextSize(MetricsUtil.getCurrentTextSize(45));
        vDynamicText.setTextSize(MetricsUtil.getCurrentTextSize(45));

        vAddImage = (ImageView) view.findViewById(R.id.square_add_ibutton);
        vSearchImage = (ImageView) view.findViewById(R.id.square_search_ibutton);
        vCursorImage = (ImageView) view.findViewById(R.id.square_title_bottom_image);
        vShowViewPager = (ViewPager) view.findViewById(R.id.square_viewpager);
        InitImageView();
    }

    private void initData() {
        // Passing true colours the first title without animating, because the cursor already rests
        // at slot 0, and sets currentFragment to 0.
        setFristTabStyle(true);
        initPopWindow();
        // With three pages, a limit of two keeps every page's fragment alive whichever page is
        // showing.
        vShowViewPager.setOffscreenPageLimit(2);
        ArrayList<Fragment> squareLists = new ArrayList<Fragment>();
        hotFragment = new HotFragment();
        attentionFragment = new AttentionFragment();
        leastFragment = new DynamicFragment();
        squareLists.add(hotFragment);
        squareLists.add(attentionFragment);
        squareLists.add(leastFragment);
        // The child fragment manager is used because the pages are nested inside this fragment;
        // onDetach later clears it.
        squareAdapter = new PagerFragmentAdapter(getChildFragmentManager(), getActivity(), squareLists);
        vShowViewPager.setAdapter(squareAdapter);
    }

    private void setListener() {
        vAddImage.setOnClickListener(this);
        vHotText.setOnClickListener(this);
        vAttentionText.setOnClickListener(this);
        vDynamicText.setOnClickListener(this);
        vSearchImage.setOnClickListener(this);
        vShowViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private void InitImageView() {
        // The cursor bitmap's width is needed only to centre the cursor inside one slot.
        int bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.move_bar).getWidth();// 获取图片宽度
        int screenW = (int) MetricsUtil.CURRENT_SCREEN_WIDTH;// 获取分辨率宽度
        // Worked example: a 1080-pixel screen gives offset 1080 / 7 = 154, and a 60-pixel cursor
        // gives offset_temp (154 - 60) / 2 = 47, so the cursor starts at x = 2 * 154 + 47 = 355,
        // centred in the third of seven equal columns.
        offset = screenW / 7;// 计算偏移量
        // If the bitmap is wider than offset this goes negative, and the cursor starts left of the
        // column edge.
        int offset_temp = (offset - bmpW) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset * 2 + offset_temp, 0);// 将图片移动至偏移位置
        vCursorImage.setImageMatrix(matrix);// 设置动画初始位置
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Sets the support Fragment's private child-manager field to null by reflection, so
            // getChildFragmentManager builds a new one if the fragment is attached again. If the
            // field name is absent in the library in use, the exception is rethrown as a
            // RuntimeException and crashes.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    public void onClick(View v) {
        // Title clicks only move the pager; colours and cursor change in MyOnPageChangeListener.
        // Search opens without any login check.
        switch (v.getId()) {
            case R.id.square_search_ibutton:
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchAcitivity.class);
                startActivity(intent);
                break;
            case R.id.square_title_hot_text:
                vShowViewPager.setCurrentItem(0);
                break;
            case R.id.square_title_attention_text:
                vShowViewPager.setCurrentItem(1);
                break;
            case R.id.square_title_dynamic_text:
                vShowViewPager.setCurrentItem(2);
                break;
            case R.id.square_add_ibutton:
                // The popup drops down from the add image's bottom-left corner with no extra
                // shift.
                squareRightPop.showAsDropDown(vAddImage, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * 设置fragment变为第一个标签的样式
     */
    public void setFristTabStyle(boolean frist) {
        // White marks the selected title; the other two get the unchosen colour.
        vHotText.setTextColor(getResources().getColor(R.color.white));
        vAttentionText.setTextColor(getResources().getColor(R.color.square_unchoose_back));
        vDynamicText.setTextColor(getResources().getColor(R.color.square_unchoose_back));
        if (!frist) {
            // On the first call the cursor is already at its resting position, so no animation is
            // run. Otherwise it animates back from the slot of the tab that was active before.
            Animation animation = new TranslateAnimation(offset * currentFragment, 0, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            vCursorImage.startAnimation(animation);
        }
        currentFragment = 0;
    }

    /**
     * 设置fragment变为第二个标签的样式
     */
    public void setSecondTabStyle() {
        vHotText.setTextColor(getResources().getColor(R.color.square_unchoose_back));
        vAttentionText.setTextColor(getResources().getColor(R.color.white));
        vDynamicText.setTextColor(getResources().getColor(R.color.square_unchoose_back));
        Animation animation;
        // Coming from slot 2 the cursor slides back one slot; any other previous value, including
        // 1, starts the slide from slot 0.
        if (currentFragment == 2) {
            animation = new TranslateAnimation(offset * 2, offset, 0, 0);
        } else {
            animation = new TranslateAnimation(0, offset, 0, 0);
        }
        // Fill-after keeps the cursor drawn at the end slot once the 300 ms slide ends; without it
        // the cursor would jump back to its matrix position at slot 0.
        animation.setFillAfter(true);
        animation.setDuration(300);
        vCursorImage.startAnimation(animation);
        currentFragment = 1;
    }

    /**
     * 设置fragment变为第三个标签的样式
     */
    public void setThirdTabStyle() {
        vHotText.setTextColor(getResources().getColor(R.color.square_unchoose_back));
        vAttentionText.setTextColor(getResources().getColor(R.color.square_unchoose_back));
        vDynamicText.setTextColor(getResources().getColor(R.color.white));
        // This starts at the slot of the tab that was active before, 0 or offset.
        Animation animation = new TranslateAnimation(offset * currentFragment, offset * 2, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        vCursorImage.startAnimation(animation);
        currentFragment = 2;
    }

    /**
     * 切换viewpager页面时更新标签样式，关注页需要登录
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Positions outside 0 to 2 change nothing.
            switch (position) {
                case 0:
                    setFristTabStyle(false);
                    break;
                case 1:
                    // The attention page needs a logged-in user. Without one, the listener opens
                    // login and snaps the pager back to page 0, which fires onPageSelected(0)
                    // again, so the tab colours reset to the first tab; the cursor never left it.
                    if (XWApplication.mUserData == null) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        vShowViewPager.setCurrentItem(0);
                        return;
                    }
                    setSecondTabStyle();
                    break;
                case 2:
                    setThirdTabStyle();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    public void initPopWindow() {
        // The order of these entries matters: onItemClick sends position 0 to the invite screen
        // and any other position to payment.
        final ArrayList<String> menuItems = new ArrayList<String>();
        menuItems.add("邀请好友");
        menuItems.add("星币充值");

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        squareRightAddAdapter = new SquareRightAddAdapter(getActivity(), menuItems, 2);
        View layout = inflater.inflate(R.layout.view_listview, null);
        ListView listView = (ListView) layout.findViewById(R.id.view_list_id);
        listView.setAdapter(squareRightAddAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is closed first, so it is no longer showing when the user comes back
                // from the new activity.
                squareRightPop.dismiss();
                Intent intent = new Intent();
                // The login check runs on every click; with no user data both entries lead to the
                // login screen.
                if (XWApplication.mUserData == null) {
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (position == 0) {
                        intent.setClass(getActivity(), ImplayGoodFriendsActivity.class);
                    } else {
                        intent.setClass(getActivity(), PayActivity.class);
                    }
                    startActivity(intent);
                }
            }
        });
        // The width is a fixed 320 pixels, and the height wraps the list of two rows.
        squareRightPop = new PopupWindow(layout, 320, ViewGroup.LayoutParams.WRAP_CONTENT);
        squareRightPop.setFocusable(true);// 设置PopupWindow可获得焦点
        squareRightPop.setOutsideTouchable(true);// 设置PopupWindow外部区域是否可触摸
        squareRightPop.setBackgroundDrawable(new BitmapDrawable());// 设置非null背景，影响touch事件
        // The dismiss listener does nothing, so closing the popup has no side effects.
        squareRightPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }
}
