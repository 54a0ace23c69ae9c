/*
 * RelativeLayout that dims the text of its child R.id.tv_ssid while pressed and restores it when
 * the touch ends or is cancelled.
 */
package com.galnetia.wifiled.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnetia.wifiled.R;

public class WifiItemRelativeLayout extends RelativeLayout {
    private TextView titleTextView;

    public WifiItemRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The title reference is looked up again on each layout pass, so touch handling depends on
        // a layout having run first.
        titleTextView = (TextView) findViewById(R.id.tv_ssid);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The pressed colour is the normal grey with an alpha prefix of 7f, which is about
            // half opacity.
            titleTextView.setTextColor(Color.parseColor("#7f747678"));
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            titleTextView.setTextColor(Color.parseColor("#747678"));
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            titleTextView.setTextColor(Color.parseColor("#747678"));
        }
        // Events still go to RelativeLayout, so its own click and press handling still works.
        return super.onTouchEvent(event);
    }
}
