package com.galnetia.wifiled.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.galnetia.common.utils.UIUtils;

/**
 * On/off switch: a track (green when on, grey when off) with a white knob. A tap toggles it; a
 * horizontal slide drags the knob and the side it is released on decides the state. The listener
 * is called only when the user changes the state, never from setChecked.
 */
public class WiperSwitch extends View {

	private static final int COLOR_ON = Color.parseColor("#4cd964");
	private static final int COLOR_OFF = Color.parseColor("#c8c8c8");

	public interface OnChangedListener {
		void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
	}

	private boolean mChecked;
	private OnChangedListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final int mTouchSlop;
	private float mDownX;
	/** Knob centre x while the user drags it; NaN when not dragging. */
	private float mDragX = Float.NaN;

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		invalidate();
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(UIUtils.dip2px(50), widthMeasureSpec),
				resolveSize(UIUtils.dip2px(28), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float radius = h / 2;
		float knobX = clampKnob(Float.isNaN(mDragX) ? (mChecked ? getWidth() : 0) : mDragX);
		// While dragging, the track colour follows the side the knob is on.
		boolean on = Float.isNaN(mDragX) ? mChecked : knobX > getWidth() / 2f;
		mRect.set(0, 0, getWidth(), h);
		mPaint.setColor(on ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(knobX, radius, radius - UIUtils.dip2px(2), mPaint);
	}

	/** Keeps the knob centre inside the track. */
	private float clampKnob(float x) {
		float radius = getHeight() / 2f;
		return Math.max(radius, Math.min(getWidth() - radius, x));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Float.isNaN(mDragX) && Math.abs(event.getX() - mDownX) > mTouchSlop) {
				// A horizontal slide is ours: keep scrolling parents from taking it.
				getParent().requestDisallowInterceptTouchEvent(true);
				mDragX = event.getX();
			}
			if (!Float.isNaN(mDragX)) {
				mDragX = event.getX();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			boolean checked = Float.isNaN(mDragX) ? !mChecked : clampKnob(mDragX) > getWidth() / 2f;
			mDragX = Float.NaN;
			invalidate();
			if (checked != mChecked) {
				mChecked = checked;
				if (mListener != null) {
					mListener.OnChanged(this, checked);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mDragX = Float.NaN;
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}
}
