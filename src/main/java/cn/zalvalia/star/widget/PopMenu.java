/*
 * Shows a bottom popup for picking a gift, made of a ViewPager with three grid pages, a cursor
 * image that slides under the pages, and a pay link that opens PayActivity. The constructor splits
 * the gift list into three page lists, measures the cursor, and builds the pager and the
 * PopupWindow; show then displays the popup. The pager adapter binds each page's grid to its
 * sublist, and tapping a gift sends it in a broadcast and closes the popup. The page listener
 * shares viewOffset, imgWidth and currentView with the rest of the class to move the cursor. The
 * context must be an Activity, since it is cast to one for inflating and for display metrics.
 */
package cn.zalvalia.star.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.actvity.personal.PayActivity;
import cn.zalvalia.star.adapter.GirdViewAdapter;
import cn.zalvalia.star.bean.GiftBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("CutPasteId")
public class PopMenu {
	private HashMap<View, Drawable> mapDrawable = new HashMap<View, Drawable>();
	private PopupWindow popupWindow;
	/**
	 * The drawable given by drawableID; createDrawable turns it into a bitmap copy stored in bg.
	 */
	private Drawable popBg;
	private Drawable bg;
	private ViewPager viewPager;
	private ArrayList<View> listViews;
	private ImageView iv_cursor;
	/**
	 * imgWidth and viewOffset are set by setCursorWidth and read by the page listener when that
	 * listener is created.
	 */
	private int imgWidth;
	private int viewOffset;
	/**
	 * The page the cursor last moved to, which is where the next cursor animation starts.
	 */
	private int currentView = 0;
	private Context context;
	private int popupWindowHeight = 0;
	private int screenwidth;
	private List<GiftBean> list;
	private List<GiftBean> list2;
	private List<GiftBean> list3;
	private String url;
  private TextView pay;
	/**
	 * The last selected page, written by onPageSelected and read by getPager.
	 */
	int page;
	// 定义PopMenu构造方法
	public PopMenu(Context context, int drawableID, final List<GiftBean> list,
			String url) {
		this.context = context;
		// The gift list is split into pages of 0 to 11, 12 to 23, and 24 to the end; a short
		// list leaves the later pages empty. The pages are views backed by the original list.
		this.list = list.subList(0, Math.min(12, list.size()));// GiftBeanList
		this.list2 = list.subList(Math.min(12, list.size()), Math.min(24, list.size()));
		this.list3 = list.subList(Math.min(24, list.size()), list.size());
		this.url = url;// urlString
		// This cast requires an Activity context.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();

		View Contentview = inflater.inflate(R.layout.view_popmenu_layout, null);

		// 在popmenu里面找到自定义的viewpager和下面的滑动条
		iv_cursor = (ImageView) Contentview.findViewById(R.id.iv_cursor);
		pay=(TextView) Contentview.findViewById(R.id.gift_pay);
		// 初始化游标
		setCursorWidth();

		viewPager = (ViewPager) Contentview.findViewById(R.id.viewPagerw);

		listViews = new ArrayList<View>(); // 创建一个list集合
		// Three page views are inflated from the same layout, one per sublist, and their number
		// sets the adapter's page count.
		listViews.add(inflater.inflate(R.layout.view_grid_menu_layout, null));
		listViews.add(inflater.inflate(R.layout.view_grid_menu_layout, null));
		listViews.add(inflater.inflate(R.layout.view_grid_menu_layout, null));
        // viewpager适配器---paperadapter
		viewPager.setAdapter(new myPagerAdapter());// viewpager适配器,集合
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());// 滑到第1个和第二个时下面显示线的滑动控制
		// 初始化popupWindow
		popupWindow = new PopupWindow(Contentview, LayoutParams.MATCH_PARENT,
				context.getResources().getDimensionPixelSize(R.dimen.popmenu_h));

		// 拿到弹出背景
		popBg = context.getResources().getDrawable(drawableID);
     // Tapping the pay text starts PayActivity from the stored context and leaves the popup open.
     pay.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent i=new Intent(context, PayActivity.class);
			context.startActivity(i);
		}
	});
	}

	// 定义popup滑块控制
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * The cursor's step between pages. With a 1080-pixel screen and a 60-pixel cursor,
		 * viewOffset is (360 - 60) / 2 = 150, so one = 300 + 60 = 360 and two = 720: one third and
		 * two thirds of the width.
		 */
		int one = viewOffset * 2 + imgWidth;
		int two = one * 2;

		public int getPager() {
			return PopMenu.this.page;
		}

		@Override
		public void onPageScrolled(int page, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			Log.i("page", "onPageScrollStateChanged" + arg0);// 只接收3个值0,1,2，表示了viewpager切换3种状态。
		}

		@Override
		public void onPageSelected(int page) {
			Animation ainm = null; // 定义一个动画
			PopMenu.this.page = page;
			Log.i("page1", "page=======" + page);
			switch (page) {
			case 0:
				if (currentView == 1) { // 从第2个界面跳到第1个时，也就是向左滑时，左移动
					ainm = new TranslateAnimation(one, 0, 0, 0);
					Log.i("currentView", currentView + "");
				} else if (currentView == 2) {// 从第3个界面跳到第1个时，也就是向左移动
					ainm = new TranslateAnimation(two, 0, 0, 0);
					Log.i("currentView", currentView + "");
				}
				break;
			case 1:
				if (currentView == 0) {// 从第1个界面跳到第2个时，也就是向右滑时，右移动
					ainm = new TranslateAnimation(viewOffset, one, 0, 0);
					Log.i("currentView", currentView + "");
				} else if (currentView == 2) {// 从第3个界面跳到第2个时，也就是向左移动
					ainm = new TranslateAnimation(two, one, 0, 0);
					Log.i("currentView", currentView + "");
				}
				break;
			case 2:
				if (currentView == 0) {// 从第1个界面跳到第3个时，也就是向右滑时，右移动
					ainm = new TranslateAnimation(viewOffset, two, 0, 0);
					Log.i("currentView", currentView + "");
				} else if (currentView == 1) {// 从第2个界面跳到第3个时，也就是向右滑时，右移动
					ainm = new TranslateAnimation(one, two, 0, 0);
					Log.i("currentView", currentView + "");
				}
				break;
			}
			currentView = page;// 这是保存当前对应page ，确保回到那个点viwpager的起点位置
			ainm.setFillAfter(true);
			ainm.setDuration(300);
			iv_cursor.startAnimation(ainm);
		}

	}

	/**
	 * The width in pixels of the activity's default display.
	 */
	public int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		return dm.widthPixels;
	}

	public void setCursorWidth() {
		screenwidth = getScreenWidth();
		imgWidth = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.img_cursor).getWidth();
		// Centres the cursor in the first third of the screen by splitting the space left beside
		// it evenly on both sides.
		viewOffset = (screenwidth / 3 - imgWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(viewOffset, 0);  //让游标在第一个ITEM位置
		iv_cursor.setImageMatrix(matrix);
		Log.e("TAG", screenwidth + "");
	}

	public void show(View parent, Context context) {
		// A background is set so that touches outside the window can close it. The flags set after
		// showAtLocation only take effect through the update() call at the end.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);// 动画风格
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);//界面外触摸能结束掉
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	/**
	 * Draws drawBitmap onto canvasBitmap with its top-left corner at (left, top), then recycles
	 * drawBitmap, so the caller must not draw it again.
	 */
	private void drawbitMap(Bitmap canvasBitmap, Bitmap drawBitmap, int top,
			int left) {
		Canvas localCanvas = new Canvas(canvasBitmap);
		localCanvas.drawBitmap(drawBitmap, left, top, null);
		localCanvas.save(Canvas.ALL_SAVE_FLAG);
		localCanvas.restore();
		drawBitmap.recycle();
	}

	/**
	 * Stretches the drawable to the rect's right and bottom edges and paints it into canvasBitmap
	 * from the origin.
	 */
	private void getBitMap(Rect rect, Drawable drawable, Bitmap canvasBitmap) {
		drawable.setBounds(0, 0, rect.right, rect.bottom);
		Canvas localCanvas = new Canvas(canvasBitmap);
		drawable.draw(localCanvas);
		localCanvas.save(Canvas.ALL_SAVE_FLAG);
		localCanvas.restore();
	}

	/**
	 * Renders popBg at the full display width and at popupWindowHeight through getDrawable, and
	 * keeps the result in bg.
	 */
	private void createDrawable(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		Rect rect = new Rect();
		rect.top = 0;
		rect.left = 0;
		rect.right = width;
		rect.bottom = popupWindowHeight;
		bg = this.getDrawable(context, rect, popBg);// 获取drawable
	}

	/**
	 * Paints the drawable into a temporary bitmap of the rect's size, copies that onto a bitmap of
	 * screenwidth by popupWindowHeight, and wraps the result as a BitmapDrawable.
	 */
	private Drawable getDrawable(Context context, Rect rect, Drawable drawable) {
		Bitmap.Config localConfig = Bitmap.Config.ARGB_8888; // 设置图片参数
		Bitmap paramBitmap = Bitmap.createBitmap(screenwidth, popupWindowHeight,
				localConfig); // 图片基于参数创建空的图片
		Bitmap localBitmap = Bitmap.createBitmap(rect.right, rect.bottom,
				localConfig); // 图片基于参数创建空的图片
		getBitMap(rect, drawable, localBitmap);
		drawbitMap(paramBitmap, localBitmap, rect.top, rect.left);
		localBitmap.recycle();  // 释放临时图片
		return new BitmapDrawable(context.getResources(), paramBitmap);
	}

	// 创建点击事件监听类
	public class myOnClick implements View.OnClickListener {
		int index = 0;

		public myOnClick(int i) {
			this.index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	// 定义viewpager适配器 同时在这里设置点击之间的跳转
	public class myPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return listViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			if (arg1 < 3) {
				((ViewPager) arg0).addView(listViews.get(arg1 % 3), 0); // 添加view到ViewPager里面
			}
			// 3个GriaView的加载适配器
			switch (arg1) {
			case 0:
				GirdViewAdapter gridAdapter = new GirdViewAdapter(context, list,
						url);
				GridView gv = (GridView) arg0.findViewById(R.id.myGridView);
				gv.setAdapter(gridAdapter);
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {// 点击gridview里面的item的点击事件
						sendBroad(list.get(arg2));
						popupWindow.dismiss();
					}
				});
				break;

			case 1:
				GirdViewAdapter gridAdapter2 = new GirdViewAdapter(context,
						list2, url);
				GridView gv2 = (GridView) arg0.findViewById(R.id.myGridView);
				gv2.setAdapter(gridAdapter2);
				gv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {// 点击gridview里面的item的点击事件
						sendBroad(list2.get(arg2));
						popupWindow.dismiss();
					}
				});
				break;

			case 2:
				GirdViewAdapter gridAdapter3 = new GirdViewAdapter(context,
						list3, url);
				GridView gv3 = (GridView) arg0.findViewById(R.id.myGridView);
				gv3.setAdapter(gridAdapter3);
				gv3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {// 点击gridview里面的item的点击事件
						sendBroad(list3.get(arg2));
						popupWindow.dismiss();
					}
				});
				break;
			}

			// The returned key is the page view itself, which isViewFromObject compares by
			// identity.
			return listViews.get(arg1);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(listViews.get(arg1));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * The index of the page now shown.
		 */
		public int getPageIndex() {
			return viewPager.getCurrentItem();
		}

	}

	/**
	 * Broadcasts the chosen gift under the "giftlist" extra with a fixed action, for any receiver
	 * listening for that action.
	 */
	public void sendBroad(GiftBean gift) {
		Intent i = new Intent("cn.zalvalia.star.socket.gift");
		i.putExtra("giftlist", gift);
		Log.i("giftlist", gift.toString());
		context.sendBroadcast(i);
	}

}
