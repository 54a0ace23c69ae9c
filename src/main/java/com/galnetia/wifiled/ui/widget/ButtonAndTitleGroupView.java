/*
 * Builds a composite widget by inflating the widget_butandtxv layout into itself: a title text and
 * an icon, whose text, image, text size and icon margin come from XML attributes. The constructor
 * inflates the layout and obtains the styled attributes, then calls initView. initView must run
 * after both, since it reads the views and the TypedArray and then recycles the TypedArray.
 */
package com.galnetia.wifiled.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnetia.common.utils.UIUtils;
import com.galnetia.wifiled.R;

public class ButtonAndTitleGroupView extends LinearLayout {
	private Context mContext;
	private View mBaseView; // 布局
	private TextView mTitle; // 标题文本
	private ImageView mIcon; // 图标ImageView
	/**
	 * Held only from the constructor to the end of initView, where it is recycled; it must not be
	 * read after that.
	 */
	private TypedArray mTypedArray;
	public ButtonAndTitleGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mBaseView = LayoutInflater.from(context).inflate(R.layout.widget_butandtxv, this);
		mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.ButtonAndTitleGroupView);
		mContext = context;
		initView();
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		mTitle = (TextView) mBaseView.findViewById(R.id.rl_title);
		mIcon = (ImageView) mBaseView.findViewById(R.id.rl_icon);
		
		String title = mTypedArray.getString(R.styleable.ButtonAndTitleGroupView_btTitle);
		int icon = mTypedArray.getResourceId(R.styleable.ButtonAndTitleGroupView_btIcon, 0); 
		float size = mTypedArray.getDimension(R.styleable.ButtonAndTitleGroupView_btTextSize, 0); 
		
		// getDimension returns pixels. The 0 default for an absent attribute leaves the layout's
		// own text size in place.
		if (size > 0) {
			mTitle.setTextSize(UIUtils.px2dip((int) size));
		}
		
		float titleleftpadding = mTypedArray.getDimension(R.styleable.ButtonAndTitleGroupView_btTitleLeftPadding, -1); 
		// The -1 default marks an absent attribute, so an explicit 0 still sets a zero left
		// margin. The cast requires the icon's parent to be a LinearLayout.
		if (titleleftpadding > -1) {
			LayoutParams layoutParams = (LayoutParams) mIcon.getLayoutParams();
			layoutParams.setMargins((int)titleleftpadding, 0, 0, 0);
		}
		mIcon.setBackgroundResource(icon);
		
		mTitle.setText(title);
		mTypedArray.recycle();
	}
	
	/**
	 * Passes each event to the title and the icon, then handles it in this layout and returns that
	 * result.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (mTitle != null) {
			mTitle.onTouchEvent(event);
		}
		if (mIcon != null) {
			mIcon.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

}
