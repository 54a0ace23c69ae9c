/*
 * Draws an integer centred on a circle in a fixed 26dp square, either a filled cyan disc or a
 * white outline ring. onDraw picks the style and colour from mCircleType, then draws the number in
 * white centred by its measured text bounds. setmCircleType and setNumberValue store the new state
 * and invalidate.
 */
package com.galnetia.wifiled.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galnetia.common.utils.UIUtils;

/**
 * 圆圈数字控件（可切换实心、空心）
 */
public class NumberPromptView extends View {

	// 圆圈样式：实心、空心
	public enum CircleType {
		Solid,Border
	}
	
	private int mWidth = UIUtils.dip2px(26);
	
	private float mRadius = UIUtils.dip2px(12);
	
	/**
	 * The centre is half the integer pixel width; the integer division drops any odd pixel.
	 */
	private float mCx = mWidth/2;
	
	private float mCy = mWidth/2;
	
	// 画笔
	private Paint mPaint;
	
	private int mNumberValue = 0;	// 显示的数字值
	
	private CircleType mCircleType = CircleType.Solid;
	
	public NumberPromptView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(UIUtils.dip2px(13));
		mPaint.setStrokeWidth(2);
		
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		
		if(mCircleType == CircleType.Solid) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.parseColor("#00c6d7"));
			canvas.drawCircle(mCx, mCy, mRadius, mPaint);
		}
		else if(mCircleType == CircleType.Border){
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.WHITE);
	        RectF rect = new RectF(mCx-mRadius,mCy-mRadius,mCx+mRadius,mCy+mRadius);
	        // A 360-degree sweep without the centre gives a full ring; the stroke width of 2 set
	        // in the constructor applies here.
	        canvas.drawArc(rect, 1, 360, false, mPaint);
		}

		mPaint.setColor(Color.WHITE);
		String text = ""+mNumberValue;
		Rect textRect = new Rect();
		mPaint.getTextBounds(text, 0, text.length(), textRect);
		// Text bounds are measured from the baseline origin, so subtracting the midpoint of the
		// bounds centres the glyphs, e.g. bounds top -10 and bottom 0 put the baseline at mCy + 5.
		canvas.drawText(text, mCx-(textRect.right+textRect.left)/2, mCy-(textRect.bottom+textRect.top)/2, mPaint);
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	// 宽高相同
    	setMeasuredDimension(mWidth, mWidth);
    }
    
    public void setmCircleType(CircleType circleType) {
    	this.mCircleType = circleType;
    	invalidate();
    }
    
    public void setNumberValue(int value) {
    	mNumberValue = value;
    	invalidate();
    }
}
