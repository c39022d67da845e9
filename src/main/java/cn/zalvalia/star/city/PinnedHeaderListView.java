package cn.zalvalia.star.city;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose adapter (an IPinnedHeader) says which section header stays pinned at its top; the
 * next section's header pushes it up. The index bar moves it to a section through filterList.
 */
public class PinnedHeaderListView extends ListView implements IIndexBarFilter, AbsListView.OnScrollListener {

	private IPinnedHeader mAdapter;
	private View mHeaderView;
	private boolean mHeaderVisible;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setPinnedHeaderView(View header) {
		mHeaderView = header;
		// No fading edge is drawn at the top, where the header sits.
		setFadingEdgeLength(0);
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The adapter must implement IPinnedHeader, or this throws ClassCastException.
		mAdapter = (IPinnedHeader) adapter;
		super.setAdapter(adapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is not a child view, so it is measured and laid out by hand here.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
			// ListView's layout does not place the header, so it is placed again after every
			// layout.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/** Shows, hides or pushes up the pinned header for the first visible item. */
	private void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		int state = mAdapter.getPinnedHeaderState(position);
		// This also decides whether dispatchDraw draws the header.
		mHeaderVisible = state != IPinnedHeader.PINNED_HEADER_GONE;
		if (!mHeaderVisible) {
			return;
		}
		int y = 0;
		View first = getChildAt(0);
		// The header's bottom follows the first row's bottom; for example, a 40px header over a
		// row ending at 25 gives y = -15.
		if (state == IPinnedHeader.PINNED_HEADER_PUSHED_UP && first != null
				&& first.getBottom() < mHeaderView.getMeasuredHeight()) {
			y = first.getBottom() - mHeaderView.getMeasuredHeight();
		}
		mAdapter.configurePinnedHeader(mHeaderView, position);
		mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), y + mHeaderView.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderView != null && mHeaderVisible) {
			// Drawn after the rows, so the header covers them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeaderView(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/** The index bar was touched at height y on the letter, whose first city is at position. */
	@Override
	public void filterList(float y, int position, String letter) {
		// The section's first city jumps to the top; y and letter are not used.
		setSelection(position);
	}
}
