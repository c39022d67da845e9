/*
 * Draws the image clipped to the largest centred circle and strokes a ring around it. The ring is
 * transparent until setOutSideColor gives it a color.
 */
package cn.zalvalia.star.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: the picture cut to a circle inside a coloured ring
 */
public class RoundImageView extends ImageView {

	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClip = new Path();

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRingPaint.setStyle(Paint.Style.STROKE);
		// The ring is 3 dp thick, converted to pixels with the screen density.
		mRingPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
		mRingPaint.setColor(Color.TRANSPARENT);
		setScaleType(ScaleType.CENTER_CROP);
	}

	/** 外圈颜色 */
	public void setOutSideColor(int color) {
		mRingPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		float ring = mRingPaint.getStrokeWidth();
		mClip.reset();
		// For a 100x80 view with a 3 px ring, the radius is 40. The picture is clipped to radius
		// 37, and the stroke, centred at 38.5, covers 37 to 40, so ring and picture meet without a
		// gap.
		mClip.addCircle(cx, cy, radius - ring, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
		canvas.drawCircle(cx, cy, radius - ring / 2, mRingPaint);
	}
}
