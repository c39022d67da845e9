/*
 * Draws the letter index as a column of equal cells, one letter each. It maps a touch's height to
 * a cell and passes that section's list position to the filter. Nothing is drawn or handled until
 * setData supplies letters.
 */
package cn.zalvalia.star.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * 右边的字母索引: the sections' letters from top to bottom; touching or sliding over a letter
 * tells the filter where its section starts.
 */
public class IndexBarView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<String> mLetters;
	private List<Integer> mPositions;
	private IIndexBarFilter mFilter;

	public IndexBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xFF555555);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Sets 12 sp. scaledDensity follows the user's font size setting.
		mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	/** letters[i] is the letter of the section that starts at list position positions[i]. */
	public void setData(List<String> letters, List<Integer> positions, IIndexBarFilter filter) {
		mLetters = letters;
		mPositions = positions;
		mFilter = filter;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mLetters == null || mLetters.isEmpty()) {
			return;
		}
		float cell = (float) getHeight() / mLetters.size();
		// Centers the text in its cell, since ascent is negative. A cell of 10 with ascent -9 and
		// descent 3 gives baseline 8, so the text spans -1 to 11.
		float baseline = (cell - mPaint.ascent() - mPaint.descent()) / 2;
		for (int i = 0; i < mLetters.size(); i++) {
			canvas.drawText(mLetters.get(i), getWidth() / 2f, cell * i + baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mLetters == null || mLetters.isEmpty()) {
			return false;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// A height of 260 with 26 letters makes 10-pixel cells, so y 35 gives 3.5, which
			// truncates to cell 3. A drag past either end is clamped to the first or last cell.
			int i = (int) (event.getY() / getHeight() * mLetters.size());
			i = Math.max(0, Math.min(mLetters.size() - 1, i));
			mFilter.filterList(event.getY(), mPositions.get(i), mLetters.get(i));
		}
		return true;
	}
}
