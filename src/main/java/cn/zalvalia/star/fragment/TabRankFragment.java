/*
 * Hosts two ranking pages in a ViewPager, charm at index 0 and rich at index 1, with tappable
 * titles and a cursor image that slides under the active title. onCreateView runs initView,
 * initData and setListener in that order. initData restores the page last stored in
 * XWApplication.RANK_FRAGMENT and labels the rank type from XWApplication.CURRENT_RANK_TYPE, and
 * the page listener writes the selected page back. Picking a rank type is handed to
 * RankTypeActivity, which is started from the host activity.
 */
package cn.zalvalia.star.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.RankTypeActivity;
import cn.zalvalia.star.actvity.SearchAcitivity;
import cn.zalvalia.star.adapter.PagerFragmentAdapter;
import cn.zalvalia.star.app.XWApplication;
import cn.zalvalia.star.base.BaseFragment;
import cn.zalvalia.star.fragment.tabtwo.CharmRankFragment;
import cn.zalvalia.star.fragment.tabtwo.RichRankFragment;
import cn.zalvalia.star.util.MetricsUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class TabRankFragment extends BaseFragment implements OnClickListener {

    private TextView vCharmText, vRichText, vRankTypeText;
    private ImageView vSearchImage, vCursorImage;
    private ViewPager vShowViewPager;
    private RelativeLayout vRankTypeLayout;
    private Fragment chrimeFragment, richFragment;
    private PagerFragmentAdapter rankAdapter;
    /**
     * Holds one sixth of the screen width in pixels, set by InitImageView; it is also the distance
     * the cursor slides to mark the second tab.
     */
    private int offset = 0;
	private int currentPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank, null);
        // Order matters: initData styles titles, slides the cursor by offset from InitImageView
        // and sets the adapter, all on views that initView looked up.
        initView(view);
        initData();
        setListener();
        return view;
    }

    private void initView(View view) {
        vCharmText = (TextView) view.findViewById(R.id.rank_title_hot_text);
        vRichText = (TextView) view.findViewById(R.id.rank_title_attention_text);
        vSearchImage = (ImageView) view.findViewById(R.id.rank_search_ibutton);
        vCursorImage = (ImageView) view.findViewById(R.id.rank_title_bottom_image);
        vShowViewPager = (ViewPager) view.findViewById(R.id.rank_viewpager);
        vRankTypeLayout = (RelativeLayout)findView(view, R.id.rank_charm_type_layout);
		vRankTypeText = (TextView)findView(view, R.id.rank_charm_type_text);

        // The value 45 is passed through MetricsUtil, so all three titles get the same converted
        // size.
        vCharmText.setTextSize(MetricsUtil.getCurrentTextSize(45));
        vRichText.setTextSize(MetricsUtil.getCurrentTextSize(45));
        vRankTypeText.setTextSize(MetricsUtil.getCurrentTextSize(45));

        InitImageView();
    }

    private void initData() {
    	currentPage = XWApplication.RANK_FRAGMENT;
        // Page 0 is styled without animation, since the cursor already sits at its start; any
        // other stored value takes the second-tab style and its slide.
        if(currentPage == 0){
            setFristTabStyle(true);
        }else
        {
            setSecondTabStyle();
        }
		int rankType = XWApplication.CURRENT_RANK_TYPE;
		// A value of 1 shows the day label and 2 the week label; every other value, 0 included,
		// shows the month label.
		if(rankType == 1){ vRankTypeText.setText(getResources().getString(R.string.day_rank));}
		else if(rankType == 2){ vRankTypeText.setText(getResources().getString(R.string.week_rank));}
		else {vRankTypeText.setText(getResources().getString(R.string.month_rank));}
		
        // With only two pages, a limit of 1 keeps the neighbouring page alive, so both rank
        // fragments stay created while swiping.
        vShowViewPager.setOffscreenPageLimit(1);

        ArrayList<Fragment> rankLists = new ArrayList<Fragment>();

        chrimeFragment = new CharmRankFragment();
        richFragment = new RichRankFragment();

        // The list order fixes the page indices used by onClick and MyOnPageChangeListener.
        rankLists.add(chrimeFragment);
        rankLists.add(richFragment);
        // The pages go through the child fragment manager, so they are nested inside this
        // fragment; onDetach clears that manager.
        rankAdapter = new PagerFragmentAdapter(getChildFragmentManager(), getActivity(), rankLists);
        vShowViewPager.setAdapter(rankAdapter);
        // The stored page is selected before setListener runs, so this call does not reach
        // MyOnPageChangeListener; that is why initData styles the titles itself above.
        vShowViewPager.setCurrentItem(currentPage);

    }
    private void setListener() {
        vRankTypeLayout.setOnClickListener(this);
        vCharmText.setOnClickListener(this);
        vRichText.setOnClickListener(this);
        vSearchImage.setOnClickListener(this);
        vShowViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private void InitImageView() {
        int bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.move_bar).getWidth();// 获取图片宽度
        int screenW = (int) MetricsUtil.CURRENT_SCREEN_WIDTH;// 获取分辨率宽度

        // Example: a 720 px screen gives offset 120. With a 40 px bitmap, offset_temp is 40 and
        // the matrix shifts the cursor to 280, centring it in the third sixth, 240 to 360. Integer
        // division drops remainders, so a 725 px screen also gives 120.
        offset = (screenW / 6);
        int offset_temp = (offset - bmpW) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset * 2 + offset_temp, 0);// 设置初始偏移量
        vCursorImage.setImageMatrix(matrix);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // After detach, reflection sets the support Fragment's private mChildFragmentManager
            // to null, so this fragment keeps no child manager from before. If the field is absent
            // or cannot be written, the exception is rethrown wrapped in a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * frist is true only for the first styling from initData; page selections pass false.
     */
    public void setFristTabStyle(boolean frist) {
        vCharmText.setTextColor(getResources().getColor(R.color.white));
        vRichText.setTextColor(getResources().getColor(R.color.square_unchoose_back));

        if(!frist){
            // A zero translation with fill-after puts the cursor back at its base spot, undoing
            // the slide that setSecondTabStyle left in place.
            Animation animation = new TranslateAnimation(0, 0, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            vCursorImage.startAnimation(animation);
        }
    }

    public void setSecondTabStyle() {
        vCharmText.setTextColor(getResources().getColor(R.color.square_unchoose_back));
        vRichText.setTextColor(getResources().getColor(R.color.white));

        // Slides the cursor by offset from its base spot and keeps it there; for example, 120 px
        // on a 720 px screen moves it from the third to the fourth sixth.
        Animation animation = new TranslateAnimation(0, offset, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        vCursorImage.startAnimation(animation);
    }

    public class MyOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    setFristTabStyle(false);
                    break;
                case 1:
                    setSecondTabStyle();
                    break;
            }

            // Saved globally so the next onCreateView reopens this page; positions other than 0
            // and 1 are saved too but restyle nothing.
            XWApplication.RANK_FRAGMENT = position;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rank_search_ibutton:
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchAcitivity.class);
                startActivity(intent);
                break;
            case R.id.rank_title_hot_text:
                // Only the page changes here; the title and cursor styling follows from
                // MyOnPageChangeListener.
                vShowViewPager.setCurrentItem(0);
                break;
            case R.id.rank_title_attention_text:
                vShowViewPager.setCurrentItem(1);
                break;
			case R.id.rank_charm_type_layout: 
				Intent intent2 = new Intent();
				intent2.setClass(getActivity(), RankTypeActivity.class);
				// Started from the host activity with request code 555, so the chosen type arrives
				// in that activity's onActivityResult, not in this fragment's.
				getActivity().startActivityForResult(intent2, 555);
				break;
        }
    }

}
