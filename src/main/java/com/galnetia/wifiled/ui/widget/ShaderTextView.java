/*
 * TextView that paints its text in one of two resource colours chosen by a flag, re-applying the
 * colour before each draw. When a left compound drawable is set and the text wraps, it also pins
 * the left padding to where the first line starts.
 */
package com.galnetia.wifiled.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galnetia.wifiled.R;

public class ShaderTextView extends TextView {
	private boolean mNeedShader = false;
	private int mShaderColor;
	private int mNormalColor;
	private int initPadingLeft;

	public ShaderTextView(Context context) {
		super(context);
		init();
	}

	public ShaderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// mShaderColor is used while shading is on, mNormalColor (white) while it is off; the
		// colour is applied again on every draw.
		mShaderColor = getResources().getColor(R.color.color6);
		mNormalColor = getResources().getColor(R.color.white);
		mNeedShader = false;
	}

	/**
	 * Stores the flag and asks for a redraw; onDraw applies the matching colour.
	 */
	public void setNeedShader(boolean needShader) {
		mNeedShader = needShader;
		postInvalidate();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mNeedShader) {
			setTextColor(mShaderColor);

		}else {
			setTextColor(mNormalColor);
		}

		setBoundImageWidth(canvas);

		super.onDraw(canvas);
	}

	/**
	 * Acts only when there is a left drawable and more than one line. It records the first line's
	 * left edge once, while the stored value is still 0, then sets the padding to that left value
	 * and zero on the other three sides. For example, a first-line left of 48 gives padding 48, 0,
	 * 0, 0 from then on.
	 */
	private void setBoundImageWidth(Canvas canvas) {
		Drawable[] drawables = getCompoundDrawables();
		if (drawables != null) {
			Drawable drawableLeft = drawables[0];
			if (drawableLeft != null) {
				if (getLineCount() > 1) {
					Rect bounds = new Rect();
					getLineBounds(0, bounds);
					if (initPadingLeft == 0) {
						initPadingLeft = bounds.left;
					}
					setPadding(initPadingLeft, 0, 0, 0);
				}
			}
		}
	}
}
