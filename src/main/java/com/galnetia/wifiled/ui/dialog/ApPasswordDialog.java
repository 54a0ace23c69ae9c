/*
 * Dialog that asks for the Wi-Fi password of one ApInfo and writes the accepted text back into
 * that same object. setData must supply mInfo before initLayout runs, because refresh reads it to
 * prefill a password saved in SpManager under the BSSID and to show the SSID as the title. OK runs
 * checkPassword and forwards to the caller's OK listener only if the check passes; Cancel always
 * forwards. The two checkboxes change the ApInfo's WEP settings directly, but refresh hides their
 * rows.
 */
package com.galnetia.wifiled.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetia.common.ui.dialog.GalnetiaBaseDialog;
import com.galnetia.common.utils.StringUtils;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.bean.ApInfo;
import com.galnetia.wifiled.manager.SpManager;
import com.galnetia.wifiled.utils.EditTextUtils;

@SuppressLint("InflateParams")
public class ApPasswordDialog extends GalnetiaBaseDialog implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Fraction of the screen width given to the password field; on a 1080-pixel-wide screen the
	 * field is 540 pixels wide.
	 */
	private final float mScreenWidthScale = 0.5f;
	private EditText mEdtPassword;
	private Button mBtnOk;
	private View.OnClickListener mOkListener;
	private Button mBtnCancle;
	private View.OnClickListener mCancelListener;
	private ApInfo mInfo;
	private View mCk;
	private RelativeLayout mLlShare;
	private RelativeLayout mLlHex;
	private CheckBox mCbShow;
	private CheckBox mCbShare;
	private CheckBox mCbHex;
	private TextView mTitle;
	private Animation mShake;
	private SpManager mSpManager;

	public ApPasswordDialog(Context context) {
		super(context);
		// Clearing these flags lets the window take focus and drive the soft keyboard. Together
		// with SOFT_INPUT_STATE_VISIBLE, the keyboard opens along with the dialog.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	public void init() {
		mSpManager = SpManager.getInstance();
		mShake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
	}

	@SuppressLint("NewApi")
	@Override
	public void initLayout() {
		setContentView(R.layout.dialog_ap_pwd);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mLlShare = (RelativeLayout) findViewById(R.id.rl_ck2);
		mLlHex = (RelativeLayout) findViewById(R.id.rl_ck3);
		mBtnCancle = (Button) findViewById(R.id.btn_cancel);
		mBtnCancle.setOnClickListener(this);
		mBtnOk = (Button) findViewById(R.id.btn_ok);
		mBtnOk.setOnClickListener(this);
		mEdtPassword = (EditText) findViewById(R.id.edt_password);
		mEdtPassword.setOnClickListener(this);
		mCbShow = (CheckBox) findViewById(R.id.cb_show);
		mCbShow.setOnCheckedChangeListener(this);
		mCbShare = (CheckBox) findViewById(R.id.cb_share);
		mCbShare.setOnCheckedChangeListener(this);
		mCbHex = (CheckBox) findViewById(R.id.cb_hex);
		mCbHex.setOnCheckedChangeListener(this);

		mCk = findViewById(R.id.rl_ck1);

		refresh();
		initWidth();
		
		//Password length is to be less than 33.
		if (!checkMarshmallow()) {
			
			// Attached only when checkMarshmallow is false. Then any edit past 32 characters
			// shakes the field, shows a toast and deletes the excess; pasting 40 characters, for
			// example, deletes positions 32 to 40 and leaves the first 32.
			mEdtPassword.addTextChangedListener(new TextWatcher() {
				
				private CharSequence temp;
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					temp = s;
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				
				@Override
				public void afterTextChanged(Editable s) {
					if ( temp.length() > 32 ) {
						mEdtPassword.startAnimation(mShake);
						UIUtils.showToastSafe(R.string.ed_max, Toast.LENGTH_LONG);
						s.delete(32, temp.length());
					}
				}
			});
		}
		//限制可输入的字符
		mEdtPassword.setKeyListener(new NumberKeyListener() {
			public int getInputType() {
				return InputType.TYPE_CLASS_TEXT;
			}
			
			@Override
			protected char[] getAcceptedChars() {
				return "1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM~!@#$%^&*()_+ {}[];'<>,.?:\"-/|=\\`".toCharArray();
			}
		});
		
		// Runs on every global layout and each time resets mCk to wrap-content LinearLayout
		// parameters.
		mCk.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mCk.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		});
	}

	private boolean checkMarshmallow(){
		return true;
	}
	
	public void setOkListener(View.OnClickListener listener) {
		mOkListener = listener;
	}

	public void setCancelListener(View.OnClickListener listener) {
		mCancelListener = listener;
	}

	// 写这个方法是为了修改输入密码的EditText的宽度
	@SuppressWarnings("deprecation")
	private void initWidth() {
		
		DisplayMetrics outMetrics = new DisplayMetrics();
		
		// getDefaultDisplay and getMetrics are deprecated APIs, hence the warning suppression on
		// this method.
		this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		
		int widthPixels = outMetrics.widthPixels;

		System.out.println(widthPixels);

		// The height is 45 dp, converted to pixels through UIUtils.dip2px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (widthPixels * mScreenWidthScale), UIUtils.dip2px(45));

		mEdtPassword.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// A failed check leaves the dialog open after the shake and toast, and the OK listener
			// is not called.
			if (checkPassword()) {
				if (mOkListener != null) {
					mOkListener.onClick(mBtnOk);
				}
			}
			break;
		case R.id.btn_cancel:
			if (mCancelListener != null) {
				mCancelListener.onClick(mBtnCancle);
			}
			break;	
		default:
			break;
		}
	}

	private boolean checkPassword() {
		// The text is trimmed, so leading and trailing spaces never reach the ApInfo, even though
		// the key listener accepts space.
		String pwd = mEdtPassword.getText().toString().trim();
		boolean result = false;
		if (!checkMarshmallow()) {
			// Reached only when checkMarshmallow is false. An empty password is allowed only for
			// open APs (SECURITY_NONE); more than 32 chars is rejected.
			if (mInfo.getSecurityType() == ApInfo.SECURITY_NONE || pwd.length() != 0) {
				if ( pwd.length() > 32 ) {
					mEdtPassword.startAnimation(mShake);
					UIUtils.showToastSafe(R.string.router_password_too_long, Toast.LENGTH_LONG);
				} else {
					mInfo.setPassword(pwd);
					result = true;
				}
			} else {
				mEdtPassword.startAnimation(mShake);
				UIUtils.showToastSafe(R.string.toast_pwd_empty, Toast.LENGTH_LONG);
			}
		} else {
			// With checkMarshmallow true, this branch always runs: any text, including an empty
			// string, is stored and OK goes ahead.
			mInfo.setPassword(pwd);
			result = true;
		}
		return result;
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		switch (v.getId()) {
		case R.id.cb_show:
			if (isChecked) {
				mEdtPassword
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else {
				mEdtPassword
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}
			EditTextUtils.movePointer(mEdtPassword);
			break;
		case R.id.cb_share:
			if (isChecked) {
				// Toggles between SECURITY_WEP_SHARE (4) and SECURITY_WEP_OPEN (1). The row holding
				// this box is hidden in refresh.
				mInfo.setSecurityType(ApInfo.SECURITY_WEP_SHARE);
			} else {
				mInfo.setSecurityType(ApInfo.SECURITY_WEP_OPEN);
			}
			break;
		case R.id.cb_hex:
			if (isChecked) {
				// Checked sets the WEP code to WEP_PASSWORD_HEX (0), unchecked to WEP_PASSWORD_ASCII
				// (1). This row is hidden as well.
				mInfo.setWepPwdCode(ApInfo.WEP_PASSWORD_HEX);
			} else {
				mInfo.setWepPwdCode(ApInfo.WEP_PASSWORD_ASCII);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * The dialog keeps and changes this same ApInfo (password, security type, WEP code), so the
	 * caller sees every change made here.
	 */
	public void setData(ApInfo info) {
		mInfo = info;
	}

	private void refresh() {
		// The saved password is looked up by BSSID, so a network with the same SSID but a
		// different BSSID is not prefilled.
		String savePwd = mSpManager.getApPwd(mInfo.getBssid());
		if(!StringUtils.isEmpty(savePwd)){
			mEdtPassword.setText(savePwd);
			EditTextUtils.movePointer(mEdtPassword);
		}
		mTitle.setText(mInfo.getSsid());
		//通过设置这两个Layout的VISIBILITY 为GONE这样就可以不要CheckBox
		mLlShare.setVisibility(View.GONE);
		mLlHex.setVisibility(View.GONE);
	}

}
