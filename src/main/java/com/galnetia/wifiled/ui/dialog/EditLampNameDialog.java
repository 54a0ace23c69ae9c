/*
 * Lets the user rename a bulb's target network and, from the same dialog, make the bulb blink so
 * it can be identified. The text field is filled from the LedInfo given to setmLedInfo. OK writes
 * a non-empty name back to that object and refreshes the network list if that screen is in front.
 * Tapping the lamp image starts a LedTwinkleTask, and its finish callback stops the animation and
 * ends the bulb's configuration on a pool thread. While isTwinkle is true, the dialog will not
 * close.
 */
package com.galnetia.wifiled.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.galnetia.common.manager.ThreadManager;
import com.galnetia.common.ui.activity.GalnetiaBaseActivity;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.LedManager;
import com.galnetia.wifiled.task.LedTwinkleTask;
import com.galnetia.wifiled.ui.activity.LedNetworkActivity;

public class EditLampNameDialog extends Dialog implements View.OnClickListener, LedTwinkleTask.ResultTwinkleListener {

	private View mCancleBut;

	private View mOKBut;

	private ImageView mTwinkle;

	private EditText mName;

	/**
	 * True from a blink request until onResultTwinkleFinish. While set, it blocks a second task
	 * and keeps dismissDialog from closing the dialog.
	 */
	private boolean isTwinkle = false;

	private LedInfo mLedInfo;
	private Animation mShake;

	private AnimationDrawable mAnimationDrawable;

	public EditLampNameDialog(Context context) {
		super(context, R.style.dialog);
		initLayout();
	}

	private void initLayout() {
		setContentView(R.layout.dialog_editlamp_name);
		mTwinkle = (ImageView) findViewById(R.id.rl_lamp_twinkle);
		mName = (EditText) findViewById(R.id.edt_name);
		mOKBut = findViewById(R.id.btn_ok);
		mCancleBut = findViewById(R.id.btn_cancel);
		mOKBut.setOnClickListener(this);
		mCancleBut.setOnClickListener(this);
		mTwinkle.setOnClickListener(this);
		mShake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
		mName.addTextChangedListener(new TextWatcher() {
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

				// The limit counts bytes in the default charset, not characters, so a character
				// that encodes to three bytes uses three of it. Deleting the last character
				// changes the text again, so this watcher runs once more and keeps trimming until
				// the bytes fit.
				if (temp.toString().getBytes().length > LedInfo.MAX_LED_SSID_LENGTH) {
					mName.startAnimation(mShake);
					UIUtils.showToastSafe(R.string.set_ssid_too_long, Toast.LENGTH_LONG);
					s.delete(temp.length() - 1, temp.length());
				}

			}
		});
	}

	private void startAnimation() {
		mName.startAnimation(mShake);

	}
	
	/**
	 * Must be called before OK or the lamp image is used, since both read mLedInfo.
	 */
	public void setmLedInfo(LedInfo mLedInfo) {
		this.mLedInfo = mLedInfo;
		mName.setText(mLedInfo.getTargetSSID());
	}

	@Override
	public void show() {
		super.show();
		Window dialogWindow = getWindow();
		Display display = dialogWindow.getWindowManager().getDefaultDisplay();
		int width = (int) (display.getWidth() * 0.9f);
		dialogWindow.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

	}

	private void onSetName() {

		// An empty name only shakes the field, and nothing is stored.
		if (!TextUtils.isEmpty(mName.getText().toString())) {
			mLedInfo.setTargetSSID(mName.getText().toString());
			if (GalnetiaBaseActivity.getForegroundActivity() instanceof LedNetworkActivity) {
				((LedNetworkActivity) GalnetiaBaseActivity.getForegroundActivity()).refreshListView();
			}
			// Closing is skipped while a blink runs, even though the name has already been saved.
			dismissDialog();
		} else {
			startAnimation();
		}
	}

	private void onTwinkle() {
		if (!isTwinkle) {
			isTwinkle = true;
			// Setting the selector gives the view the AnimationDrawable that the cast on the next
			// line expects.
			mTwinkle.setImageResource(R.drawable.twinkle_selector);
			mAnimationDrawable = (AnimationDrawable) mTwinkle.getDrawable();
			mAnimationDrawable.start();

			LedTwinkleTask ledTwinkleTask = new LedTwinkleTask();

			ledTwinkleTask.setmLedInfo(mLedInfo);
			ledTwinkleTask.setmResultTwinkleListener(this);
			ledTwinkleTask.execute();

		}
	}

	private void dismissDialog() {
		if (!isTwinkle) {
			collapseSoftInputMethod();
			dismiss();
		}
	}

	/**
	 * 隐藏软键盘
	 */
	public void collapseSoftInputMethod() {
		InputMethodManager imm = (InputMethodManager) UIUtils
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mName.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	private void closeLamp() {
		ThreadManager.getShortPool().execute(new Runnable() {

			@Override
			public void run() {
				LedManager ledManager = LedManager.getInstance();
				boolean ended = ledManager.endConfig(mLedInfo);
				long startTime = System.currentTimeMillis();
				long endTime = System.currentTimeMillis();
				// Calls endConfig again, with no pause, until it returns true or 10 * 1000 = 10000
				// ms have passed since the first attempt.
				while (!ended) {
					if (endTime - startTime < 10 * 1000) {
						ended = ledManager.endConfig(mLedInfo);
						endTime = System.currentTimeMillis();
					} else {
						break;
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Views other than the three wired in initLayout are ignored.
		switch (v.getId()) {
		case R.id.btn_ok:
			onSetName();
			break;
		case R.id.btn_cancel:
			dismissDialog();
			break;
		case R.id.rl_lamp_twinkle:
			onTwinkle();
			break;
		default:
			break;
		}
	}

	/**
	 * Assumes onTwinkle has run first, since mAnimationDrawable is set only there. The blink ends
	 * with the bulb's configuration mode.
	 */
	@Override
	public void onResultTwinkleFinish() {
		closeLamp();
		isTwinkle = false;
		mAnimationDrawable.stop();
		mTwinkle.setImageResource(R.drawable.lamp_twinkle_normal);
	}

}
