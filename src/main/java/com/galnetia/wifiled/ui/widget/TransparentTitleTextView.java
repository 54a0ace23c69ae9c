/*
 * Button whose text colour follows touch: the press colour on ACTION_DOWN and the normal colour on
 * ACTION_UP or ACTION_CANCEL, both read from styled attributes.
 */
package com.galnetia.wifiled.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.galnetia.wifiled.R;

public class TransparentTitleTextView extends Button {

    private int mNormalColor, mPressColor;

    @SuppressLint("Recycle")
    public TransparentTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both colours default to 0 when absent.
        TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.TransparentTitleTextView);
        mNormalColor = a.getColor(R.styleable.TransparentTitleTextView_normalColor, 0);
        mPressColor = a.getColor(R.styleable.TransparentTitleTextView_pressColor, 0);
        // A missing normalColor leaves the default 0, which is fully transparent text.
        setTextColor(mNormalColor);
        a.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Other actions, such as moves, leave the colour unchanged. Every event still reaches
        // Button, so click handling is kept.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setTextColor(mPressColor);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            setTextColor(mNormalColor);
        } else if(event.getAction() == MotionEvent.ACTION_CANCEL){
            setTextColor(mNormalColor);
        }
        return super.onTouchEvent(event);
    }
}
