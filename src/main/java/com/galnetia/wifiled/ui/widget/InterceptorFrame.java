package com.galnetia.wifiled.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.galnetia.common.utils.UIUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Frame that takes over every gesture starting on a recorded view (or within its margin) and
 * delivers the gesture to that view itself. Neither a sibling lying over the view nor an ancestor
 * (which is asked not to intercept) can take the touch away from it. Views are checked in the
 * order they were recorded; the views are not added by this frame.
 */
public class InterceptorFrame extends FrameLayout {

	/** Recorded view to its extra touch margin in px. */
	private final Map<View, Integer> mViews = new LinkedHashMap<View, Integer>();
	private final Rect mRect = new Rect();
	private View mTarget;

	public InterceptorFrame(Context context) {
		super(context);
	}

	/**
	 * @param marginDp how far (in dp) outside the view's bounds a touch still counts as the
	 *            view's, e.g. 0x10 gives a 16 dp border around it
	 */
	public void addInterceptorView(View view, int marginDp) {
		mViews.put(view, UIUtils.dip2px(marginDp));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mTarget = findTarget(ev.getX(), ev.getY());
			if (mTarget != null && getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return mTarget != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mTarget == null) {
			return super.onTouchEvent(ev);
		}
		// The view's bounds in this frame's coordinates give the offset into the view's own.
		setRectToView(mTarget);
		MotionEvent event = MotionEvent.obtain(ev);
		event.offsetLocation(-mRect.left, -mRect.top);
		mTarget.dispatchTouchEvent(event);
		event.recycle();
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mTarget = null;
		}
		return true;
	}

	private View findTarget(float x, float y) {
		for (Map.Entry<View, Integer> entry : mViews.entrySet()) {
			View view = entry.getKey();
			if (view.isShown()) {
				setRectToView(view);
				mRect.inset(-entry.getValue(), -entry.getValue());
				if (mRect.contains((int) x, (int) y)) {
					return view;
				}
			}
		}
		return null;
	}

	private void setRectToView(View view) {
		mRect.set(0, 0, view.getWidth(), view.getHeight());
		offsetDescendantRectToMyCoords(view, mRect);
	}
}
