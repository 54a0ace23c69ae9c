/*
 * A confirmation dialog with a title, a message and one button whose click handling comes from the
 * caller. The setters write straight into views found in the constructor, and show resizes the
 * window to a share of the screen width.
 */
package com.galnetia.wifiled.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galnetia.wifiled.R;

public class ConfirmSingleButDialog extends Dialog {
	private TextView mTitle;
    private TextView mContent;
    private Button mOK;

    /**
     * Share of the display width used by show. It is applied only inside show, so set it before
     * showing.
     */
    private float mWidthScale = 0.9f;
    public ConfirmSingleButDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_singlebut_confirm);
        initView();
    }
    
    private void initView(){
        mTitle = (TextView) findViewById(R.id.rl_title);
        mContent = (TextView)findViewById(R.id.dlg_msg);
        mOK = (Button)findViewById(R.id.dlg_sure);
    }

    @Override
    public void show() {
        super.show();
        Window dialogWindow = getWindow();
        Display display = dialogWindow.getWindowManager().getDefaultDisplay();
        // For a 1080 px wide display and the default 0.9, the width is 972 px. The height takes
        // the full display height.
        int width = (int) (display.getWidth() * getmWidthScale());
        dialogWindow.setLayout(width, display.getHeight());
    }

    public float getmWidthScale() {
        return mWidthScale;
    }

    public void setmWidthScale(float mWidthScale) {
        this.mWidthScale = mWidthScale;
    }
    

	public void setContent(String msg){
		mContent.setText(msg);
    }
    
    /**
     * This takes a String, so string calls land here and fill the layout's title view rather than
     * the window title.
     */
    public void setTitle(String title){
		mTitle.setText(title);
    }
    
    public void setOKTitle(String title){
    	mOK.setText(title);
    }
    public void setOkListener(View.OnClickListener clickListener) {
    	//设置监听事件
		mOK.setOnClickListener(clickListener);
    }
}
