package com.galnetia.wifiled.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.galnetia.common.utils.UIUtils;

/**
 * Indeterminate spinner: a 270 degree arc turning once a second. Each frame schedules the next one
 * only while the view is shown, so a hidden spinner stops animating until it is shown again.
 */
public class CircularProgress extends View {

	private static final long TURN_MILLIS = 1000;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public CircularProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(UIUtils.dip2px(3));
		mPaint.setColor(Color.parseColor("#00c6d7"));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = UIUtils.dip2px(40);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = mPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight()) - 2 * inset;
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		mRect.set(left, top, left + size, top + size);
		float angle = SystemClock.uptimeMillis() % TURN_MILLIS * 360f / TURN_MILLIS;
		canvas.drawArc(mRect, angle, 270, false, mPaint);
		if (isShown()) {
			postInvalidateOnAnimation();
		}
	}
}
