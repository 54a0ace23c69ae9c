/*
 * Draws an animated horizontal progress bar: a fixed striped background with rounded corners and,
 * over its left part, a moving stripe pattern whose width eases toward a target progress. init
 * converts the dp sizes to pixels and builds the background drawable and a striped pattern bitmap
 * five bar-heights wide. setProgress records the value and time the animation starts from, and
 * each drawProgress call moves linearly from there to the target over the given duration. The
 * stripes move because every frame crops a half-width window from the pattern at an offset set by
 * the time since the first draw, repeating every BOUNCE_DURATION ms. onDraw keeps the view
 * redrawing by posting invalidations, one of them delayed by STEPTIME ms while the view is
 * attached and visible.
 */
package com.galnetia.wifiled.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * 进度条
 */
public class LoadingCustomProgress extends View {
    // 高度
    private int mProgressHeight = 10;

    /**
     * Set in init to five times the pixel bar height; it is the width of both pattern bitmaps and
     * the smallest width onMeasure reports under AT_MOST.
     */
    private int mProgressMinWidth = 50;

    /**
     * Corner radius in dp until init converts it to pixels; tileify uses it for all four corners
     * of both layers.
     */
    private int mRadius = 5;

    /**
     * Delay in ms of the follow-up invalidate that needInvalidate posts after each frame.
     */
    private static final int STEPTIME = 100;

    public static final int PROGRESS_DURATION = 400;

    public static final int PROGRESS_DEFAULT_MAX = 100;

    public static final int MIN_HEIGHT = 10;

    public static final int MIN_WIDTH = MIN_HEIGHT * 5;

    // 动画持续时间
    public final static int BOUNCE_DURATION = 400;

    // 初始间隔时间
    public final static int BOUNCE_SLEEP = 600;

    // 依次播放间隔时间
    public final static int BOUNCE_DELAY = 150;

    // 动画偏移样式量
    public final static int BOUNCE_MARGIN = 5;

    public static final int BACKGROUND_COLOR1 = (Color.rgb(32, 37, 45));

    public static final int BACKGROUND_COLOR2 = (Color.rgb(29, 34, 42));

    public static final int PROGRESS_COLOR1 = (Color.rgb(0, 198, 215));

    public static final int PROGRESS_COLOR2 = (Color.rgb(255, 255, 255));

    /**
     * Target progress set by setProgress, in the same units as mMaxProgress.
     */
    private int mProgress;

    private int mMaxProgress;

    /**
     * Progress value drawn on the last frame; a new animation starts from it.
     */
    private int mCurrentProgress;

    private int mStartProgress;

    private int mProgressDuration;

    private long mStartProgressTime;

    /**
     * Time of the first draw, used as the phase origin for the moving stripes; 0 means no frame
     * has been drawn yet.
     */
    public long mDrawStartTime;

    private float mScale;

    private Drawable mProgressBackGroundDrawable;

    /**
     * Striped pattern in the two progress colours; it is never drawn whole but cropped again on
     * every frame.
     */
    private Bitmap mProgressBitmap;

    private Paint mProgressPaint1;

    private Paint mProgressPaint2;

    private Interpolator mInterpolator;

    public LoadingCustomProgress(Context context) {
        super(context);
        mMaxProgress = PROGRESS_DEFAULT_MAX;
        init();
    }

    public LoadingCustomProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxProgress = PROGRESS_DEFAULT_MAX;
        init();
    }

    public LoadingCustomProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMaxProgress = PROGRESS_DEFAULT_MAX;
        init();
    }

    @SuppressLint("NewApi")
    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mInterpolator = new AccelerateDecelerateInterpolator();
        mScale = getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel and then forces an even height, e.g. density 1.5 gives 10 *
        // 1.5 + 0.5 = 15.5, which becomes 15 and then 16, making the minimum width 80.
        mProgressHeight = (int) (mProgressHeight * mScale + 0.5f);
        if (mProgressHeight % 2 != 0) {
            mProgressHeight += 1;
        }
        mProgressMinWidth = mProgressHeight * 5;
        mRadius = (int) (mRadius * mScale + 0.5f);
        // Both pattern builders read mProgressHeight and mProgressMinWidth, so they must run after
        // the sizes above; createProgressBitmap also needs the two paints created first.
        mProgressBackGroundDrawable = createBackgroud();
        mProgressPaint1 = new Paint();
        mProgressPaint1.setAntiAlias(true);
        mProgressPaint1.setColor(PROGRESS_COLOR1);
        mProgressPaint2 = new Paint();
        mProgressPaint2.setAntiAlias(true);
        mProgressPaint2.setColor(PROGRESS_COLOR2);
        mProgressBitmap = createProgressBitmap();
    }

    public void setMaxProgress(int maxProgress) {
        if (mMaxProgress != maxProgress) {
            mMaxProgress = maxProgress;
            postInvalidate();
        }
    }

    /**
     * A change to either the target or the duration (in ms) restarts the animation from the value
     * last drawn, so a new target given mid-animation continues smoothly; repeating the same pair
     * does nothing.
     */
    public void setProgress(int progress, int duration) {
        if (mProgress != progress || mProgressDuration != duration) {
            mProgress = progress;
            mProgressDuration = duration;

            // A target of 0 drops the drawn value to 0 at once instead of animating down.
            if (mProgress == 0) {
                mCurrentProgress = 0;
            }
            mStartProgress = mCurrentProgress;
            mStartProgressTime = System.currentTimeMillis();
            postInvalidate();
        }
    }

    /**
     * Paints five slanted bands, alternating between the two background colours, across a bitmap
     * one bar-height tall and five wide. With a height of 20 the band edges fall at x = 20, 40,
     * 50, 70, 90 and 100. The last band and the first triangle of the next tile join into one
     * band, so the repeated tiles meet without a seam.
     */
    private Drawable createBackgroud() {
        Paint p1 = new Paint();
        p1.setAntiAlias(true);
        p1.setColor(BACKGROUND_COLOR1);

        Paint p2 = new Paint();
        p2.setAntiAlias(true);
        p2.setColor(BACKGROUND_COLOR2);

        Bitmap bg = Bitmap.createBitmap(mProgressMinWidth, mProgressHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bg);
        Path path = null;

        path = new Path();
        path.moveTo(0, 0);
        path.lineTo(0, mProgressHeight);
        path.lineTo(mProgressHeight, 0);
        path.close();
        canvas.drawPath(path, p1);

        path = new Path();
        path.moveTo(mProgressHeight, 0);
        path.lineTo(0, mProgressHeight);
        path.lineTo(mProgressHeight, mProgressHeight);
        path.lineTo(mProgressHeight * 2, 0);
        path.close();
        canvas.drawPath(path, p2);

        path = new Path();
        path.moveTo(2 * mProgressHeight, 0);
        path.lineTo(mProgressHeight, mProgressHeight);
        path.lineTo((int) (2.5 * mProgressHeight + 0.5), mProgressHeight);
        path.lineTo((int) (3.5 * mProgressHeight + 0.5), 0);
        path.close();
        canvas.drawPath(path, p1);

        path = new Path();
        path.moveTo((int) (3.5 * mProgressHeight + 0.5), 0);
        path.lineTo((int) (2.5 * mProgressHeight + 0.5), mProgressHeight);
        path.lineTo((int) (3.5 * mProgressHeight + 0.5), mProgressHeight);
        path.lineTo((int) (4.5 * mProgressHeight + 0.5), 0);
        path.close();
        canvas.drawPath(path, p2);

        path = new Path();
        path.moveTo((int) (4.5 * mProgressHeight + 0.5), 0);
        path.lineTo((int) (3.5 * mProgressHeight + 0.5), mProgressHeight);
        path.lineTo(mProgressHeight * 5, mProgressHeight);
        path.lineTo(mProgressHeight * 5, 0);
        path.close();
        canvas.drawPath(path, p1);

        return tileify(bg);
    }

    /**
     * Under AT_MOST the width becomes the larger of the horizontal padding and mProgressMinWidth,
     * and the height becomes the bar height plus the vertical padding, each capped at the size
     * offered. In other modes the spec size is used as it is.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthSpecMode == MeasureSpec.AT_MOST) {
            int width = getPaddingLeft() + getPaddingRight();
            if (width < mProgressMinWidth) {
                width = mProgressMinWidth;
            }
            if (width < widthSpecSize) {
                widthSpecSize = width;
            }
        }

        if (heightSpecMode == MeasureSpec.AT_MOST) {
            int height = mProgressHeight + getPaddingTop() + getPaddingBottom();
            if (height < mProgressHeight) {
                height = mProgressHeight;
            }
            if (height < heightSpecSize) {
                heightSpecSize = height;
            }
        }
        setMeasuredDimension(widthSpecSize, heightSpecSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the first frame sets the stripe phase origin, so the stripe motion is continuous
        // across later progress changes.
        if (mDrawStartTime == 0) {
            mDrawStartTime = System.currentTimeMillis();
        }
        // This immediate request and the delayed one from needInvalidate keep onDraw running frame
        // after frame, which drives both animations.
        this.postInvalidate();
        drawProgress(canvas);
        needInvalidate();

    }

    private void needInvalidate() {
        // Skips the delayed redraw when the view is detached or not VISIBLE.
        if (getParent() != null && getVisibility() == View.VISIBLE) {
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    invalidate();
                }
            }, STEPTIME);
        }
    }

    /**
     * The bar is always mProgressHeight tall and starts at the top padding. The background fills
     * the full inner width and the foreground covers a share of it set by progress.
     */
    private void drawProgress(Canvas canvas) {
        int top = getPaddingTop();
        int left = getPaddingLeft();
        int right = getMeasuredWidth() - getPaddingRight();
        int bottom = top + mProgressHeight;
        mProgressBackGroundDrawable.setBounds(left, top, right, bottom);
        mProgressBackGroundDrawable.draw(canvas);
        long time = System.currentTimeMillis();
        float percent = 0;
        // If the drawn value already meets or passes the target, for example after the target was
        // lowered, percent is 1 and the bar jumps straight to the target. A duration of 0 or less
        // also gives 1, and a clock that has moved backwards gives 0.
        if (mCurrentProgress >= mProgress) {
            percent = 1f;
        } else if (time - mStartProgressTime < 0) {
            percent = 0f;
        } else if (time - mStartProgressTime < mProgressDuration) {
            percent = (float) (time - mStartProgressTime) / (float) mProgressDuration;
        } else {
            percent = 1f;
        }

        // Example: start 20, target 60, duration 400 ms, 100 ms elapsed gives percent 0.25, so the
        // value is 20 + 40 * 0.25 + 0.5 = 30.5, which becomes 30.
        mCurrentProgress = (int) (mStartProgress + (mProgress - mStartProgress) * percent + 0.5f);
        int progressWidth = right - left;
        // Scales the value to pixels, e.g. 30 of a max of 100 across a 200 px inner width gives 60
        // px.
        progressWidth = (int) (mCurrentProgress * progressWidth / (float) mMaxProgress + 0.5f);

        // A new cropped bitmap and drawable are built on every frame.
        Bitmap cutBitmap = createBitmapByTime();
        Drawable drawable = tileify(cutBitmap);
        drawable.setBounds(left, top, left + progressWidth, bottom);
        drawable.draw(canvas);
    }

    /**
     * The phase factor runs from 0 to 1 every BOUNCE_DURATION ms, and the crop window, half the
     * pattern width, slides left from x = width toward 0. With a height of 20 (pattern 100 wide),
     * 100 ms into a cycle gives factor 0.25 and left = 50 - (int)(50 * 0.25 + 0.5) = 37, so the
     * window covers x 37 to 87.
     */
    private Bitmap createBitmapByTime() {
        long currentTime = System.currentTimeMillis();
        float factor = (currentTime - mDrawStartTime) % BOUNCE_DURATION / (float) BOUNCE_DURATION;
        int width = (int) (mProgressMinWidth / 2.0f);
        int left = width - (int) (mProgressMinWidth / 2 * factor + 0.5f);
        return Bitmap.createBitmap(mProgressBitmap, left, 0, width, mProgressHeight);
    }

    /**
     * Same band layout as createBackgroud but in the two progress colours. It returns the raw
     * bitmap because drawProgress crops it before tiling.
     */
    private Bitmap createProgressBitmap() {
        Bitmap bg = Bitmap.createBitmap(mProgressMinWidth, mProgressHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bg);
        Path path = null;

        path = new Path();
        path.moveTo(0, 0);
        path.lineTo(0, mProgressHeight);
        path.lineTo(mProgressHeight, 0);
        path.close();
        canvas.drawPath(path, mProgressPaint1);

        path = new Path();
        path.moveTo(mProgressHeight, 0);
        path.lineTo(0, mProgressHeight);
        path.lineTo(mProgressHeight, mProgressHeight);
        path.lineTo(mProgressHeight * 2, 0);
        path.close();
        canvas.drawPath(path, mProgressPaint2);

        path = new Path();
        path.moveTo(2 * mProgressHeight, 0);
        path.lineTo(mProgressHeight, mProgressHeight);
        path.lineTo((int) (2.5 * mProgressHeight + 0.5), mProgressHeight);
        path.lineTo((int) (3.5 * mProgressHeight + 0.5), 0);
        path.close();
        canvas.drawPath(path, mProgressPaint1);

        path = new Path();
        path.moveTo((int) (3.5 * mProgressHeight + 0.5), 0);
        path.lineTo((int) (2.5 * mProgressHeight + 0.5), mProgressHeight);
        path.lineTo((int) (3.5 * mProgressHeight + 0.5), mProgressHeight);
        path.lineTo((int) (4.5 * mProgressHeight + 0.5), 0);
        path.close();
        canvas.drawPath(path, mProgressPaint2);

        path = new Path();
        path.moveTo((int) (4.5 * mProgressHeight + 0.5), 0);
        path.lineTo((int) (3.5 * mProgressHeight + 0.5), mProgressHeight);
        path.lineTo(mProgressHeight * 5, mProgressHeight);
        path.lineTo(mProgressHeight * 5, 0);
        path.close();
        canvas.drawPath(path, mProgressPaint1);
        return bg;
    }

    /**
     * The shader repeats the bitmap across the width and clamps it vertically, stretching its edge
     * row if the bounds are taller. It paints inside a rounded rectangle, whose eight radii are
     * x/y pairs for the four corners. ClipDrawable level 10000 is the full level, so the whole
     * bounds are shown and setBounds alone decides the drawn width.
     */
    private Drawable tileify(Bitmap bitmap) {
        float[] outerRadii = new float[] { mRadius, mRadius, mRadius, mRadius, mRadius, mRadius,
                mRadius, mRadius };
        RoundRectShape rr = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable p = new ShapeDrawable(rr);
        BitmapShader bs = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        p.getPaint().setShader(bs);

        ClipDrawable d = new ClipDrawable(p, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        d.setLevel(10000);

        return d;
    }
}
