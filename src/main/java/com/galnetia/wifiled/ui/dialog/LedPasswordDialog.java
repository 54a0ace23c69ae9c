/*
 * Asks for a password, with a checkbox that shows or masks it, and hands the typed text to a
 * listener supplied by the caller. The constructor sets up the window so the soft keyboard can
 * appear. The layout hook sizes the field to half the screen width and caps its length. Both
 * buttons only forward clicks, and the dialog never closes itself.
 */
package com.galnetia.wifiled.ui.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetia.common.ui.dialog.GalnetiaBaseDialog;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.bean.LedInfo;

/**
 * 密码验证
 */
public class LedPasswordDialog extends GalnetiaBaseDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private Button mBtnOk;
	private Button mBtnCancel;
	private EditText mEdtPassword;
	private TextView mTvApname;
	private Animation mShake;
	private View.OnClickListener mOkListener;
	private View.OnClickListener mCancelListener;
	/**
	 * Share of the screen width given to the password field. 0.5 on a 1080 px screen gives 540 px.
	 */
	private final float mScreenWidthScale = 0.5f;

	public LedPasswordDialog(Context context) {
		super(context);
		// Clearing these flags lets the dialog's text field take input focus. The soft input mode
		// asks for the keyboard to be shown and the window to be panned so the field stays
		// visible.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	public void init() {
		mShake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
	}

	@Override
	public void initLayout() {
		setContentView(R.layout.dialog_led_password);
		mTvApname = (TextView) findViewById(R.id.tv_apname);
		mTvApname.setText(R.string.check_pwd);
		mBtnOk = (Button) findViewById(R.id.btn_ok);
		mBtnOk.setOnClickListener(this);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(this);
		mEdtPassword = (EditText) findViewById(R.id.edt_password);
		mEdtPassword.setOnClickListener(this);
		CheckBox cb_show = (CheckBox) findViewById(R.id.cb_show);
		cb_show.setOnCheckedChangeListener(this);
		initWidth();

		mEdtPassword.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts characters and cuts everything past the limit in one delete. Pasting text
				// that is two characters over the limit removes just those last two.
				if (temp.length() > LedInfo.MAX_LED_PWD_LENGTH) {
					mEdtPassword.startAnimation(mShake);
					UIUtils.showToastSafe(R.string.ed_max, Toast.LENGTH_LONG);
					s.delete(LedInfo.MAX_LED_PWD_LENGTH, temp.length());
				}
			}
		});
	}

	public void setOkListener(View.OnClickListener listener) {
		mOkListener = listener;
	}

	public void setCancelListener(View.OnClickListener listener) {
		mCancelListener = listener;
	}

	private void initWidth() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int widthPixels = outMetrics.widthPixels;
		System.out.println(widthPixels);
		// The height is 45 dp converted to pixels for the current screen.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (widthPixels * mScreenWidthScale), UIUtils.dip2px(45));
		mEdtPassword.setLayoutParams(layoutParams);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// With no listener set, the click is ignored. Closing the dialog is left to the
			// listener.
			if (mOkListener != null) {
				// The password travels as the OK button's tag, so the listener reads it with
				// getTag on the view it receives.
				mBtnOk.setTag(mEdtPassword.getText().toString());
				mOkListener.onClick(mBtnOk);
			}
			break;
		case R.id.btn_cancel:
			if (mCancelListener != null) {
				mCancelListener.onClick(mBtnCancel);
			}
			break;
		default:
			break;
		}
	}

	private void initView() {

	}

	/**
	 * 隐藏软键盘
	 */
	public void collapseSoftInputMethod() {
		InputMethodManager imm = (InputMethodManager) UIUtils.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEdtPassword.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	private void movePointer() {
		mEdtPassword.postInvalidate();
		Editable etext = mEdtPassword.getText();
		int position = etext.length();
		// Places the cursor after the last character.
		Selection.setSelection(etext, position);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			mEdtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			mEdtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		mEdtPassword.postInvalidate();
		// Runs after switching the transformation so the cursor ends up at the end of the text
		// rather than wherever the switch left it.
		movePointer();
	}

}
