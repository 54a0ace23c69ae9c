package com.galnetia.wifiled.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galnetia.common.utils.UIUtils;

/**
 * Circular slider from 0 to 100. The arc sweeps 300 degrees clockwise with a 60 degree gap centred
 * at the bottom: 0 sits at the lower left (210 degrees clockwise from the top), 100 at the lower
 * right (150 degrees). A touch in the gap snaps to the nearer end.
 */
public class SeekArc extends View {

	private static final int MAX = 100;
	/** Start of the arc, in degrees clockwise from the top. */
	private static final int START_ANGLE = 210;
	private static final int SWEEP_ANGLE = 300;

	private int mProgress;
	private boolean mEnable = true;
	private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mArcRect = new RectF();
	private OnSeekArcChangeListener mListener;

	public interface OnSeekArcChangeListener {
		void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekArc seekArc);

		void onStopTrackingTouch(SeekArc seekArc);
	}

	public SeekArc(Context context) {
		this(context, null);
	}

	public SeekArc(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SeekArc(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setColor(Color.parseColor("#d8d8d8"));
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setColor(Color.parseColor("#00c6d7"));
		setArcWidth(UIUtils.dip2px(4));
		setProgressWidth(UIUtils.dip2px(4));
	}

	/** Sets the shown value (clamped to 0..100) without calling the listener. */
	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(MAX, progress));
		invalidate();
	}

	public void setProgressWidth(int width) {
		mProgressPaint.setStrokeWidth(width);
		invalidate();
	}

	public void setArcWidth(int width) {
		mArcPaint.setStrokeWidth(width);
		invalidate();
	}

	public void setRoundedEdges(boolean rounded) {
		Paint.Cap cap = rounded ? Paint.Cap.ROUND : Paint.Cap.BUTT;
		mArcPaint.setStrokeCap(cap);
		mProgressPaint.setStrokeCap(cap);
		invalidate();
	}

	/** When false, touches are ignored and no callback fires. */
	public void setProgressEnable(boolean enable) {
		mEnable = enable;
	}

	public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = Math.max(mArcPaint.getStrokeWidth(), mProgressPaint.getStrokeWidth());
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float radius = (Math.min(width, height) - stroke) / 2;
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// Canvas angles start at 3 o'clock, 90 degrees after the top.
		float start = START_ANGLE - 90;
		canvas.drawArc(mArcRect, start, SWEEP_ANGLE, false, mArcPaint);
		if (mProgress > 0) {
			canvas.drawArc(mArcRect, start, SWEEP_ANGLE * mProgress / (float) MAX, false, mProgressPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mEnable) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mListener != null) {
				mListener.onStartTrackingTouch(this);
			}
			updateOnTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			updateOnTouch(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void updateOnTouch(MotionEvent event) {
		double dx = event.getX() - getWidth() / 2f;
		double dy = event.getY() - getHeight() / 2f;
		// Angle clockwise from the top, then relative to the start of the arc.
		double angle = (Math.toDegrees(Math.atan2(dx, -dy)) + 360 - START_ANGLE + 360) % 360;
		if (angle > SWEEP_ANGLE) {
			angle = angle - SWEEP_ANGLE < (360 - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
		}
		int progress = (int) Math.round(angle * MAX / SWEEP_ANGLE);
		if (progress != mProgress) {
			setProgress(progress);
			if (mListener != null) {
				mListener.onProgressChanged(this, progress, true);
			}
		}
	}
}
