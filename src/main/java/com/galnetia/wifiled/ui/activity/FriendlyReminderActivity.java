/*
 * Shows a localized reminder screen of four text lines and moves on to LedControlActivity once the
 * user confirms. initLayout gets a language code from getNationalTypes, fills the text views for
 * that code, and wires the OK button. For codes 0 to 5, the first line is a SpannableString whose
 * guide name links to the welcomelink string resource, and the other three lines come from inline
 * HTML. If the save-hint box is checked when OK is pressed, false is stored in shared preferences
 * under a key owned by SplashActivity before navigating.
 */
package com.galnetia.wifiled.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galnetia.common.ui.activity.GalnetiaBaseActivity;
import com.galnetia.wifiled.R;

public class FriendlyReminderActivity extends GalnetiaBaseActivity{
	private View mOK;
	/**
	 * This box is read only when OK is pressed, and its state decides whether the reminder flag is
	 * written.
	 */
	private CheckBox mSaveHint;
	private TextView mLineOne;
	private TextView mLineTwo;
	private TextView mLineThree;
	private TextView mLineFour;
	@Override
	protected void init() {
	}

	@Override
	protected void initLayout() {
		// The layout must be set before the findViewById calls below, or they would return null.
		setContentView(R.layout.activity_friendlyreminder);
		mOK = findViewById(R.id.dlg_sure);
		mSaveHint = (CheckBox) findViewById(R.id.cb);
		mLineOne = (TextView) findViewById(R.id.rl_friendlyreminder_one);
		mLineTwo = (TextView) findViewById(R.id.rl_friendlyreminder_two);
		mLineThree = (TextView) findViewById(R.id.rl_friendlyreminder_three);
		mLineFour = (TextView) findViewById(R.id.rl_friendlyreminder_four);

		StringBuffer buffer = new StringBuffer();
		
		// A code outside 0 to 5 matches no branch, so the four text views keep whatever text the
		// layout gives them and no link is added.
		int nationalTypes = getNationalTypes();
		if(nationalTypes==0){
			buffer.append("Read the ");
			buffer.append("Quick Start Guide to get setup in minutes.");
			SpannableString spannableString = new SpannableString(buffer.toString());
			// Trace: "Read the " is 9 characters, so start is 9; "Guide" begins at 21, so end is
			// 26 and the span covers the 17 characters of "Quick Start Guide".
			int start = buffer.indexOf("Quick");
			int end = buffer.indexOf("Guide")+5;
			// The bounds come from indexOf on the built text, so edited wording must still contain
			// the search words; otherwise indexOf returns -1 and the span range is invalid.
			spannableString.setSpan(new URLSpan(getString(R.string.welcomelink)), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			ForegroundColorSpan cs = new ForegroundColorSpan(Color. parseColor("#00b6c6"));
			// The colour spans use the same flags as the link span.
			spannableString.setSpan(cs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// This span covers the same range as the link and draws the linked words with a
			// transparent background colour.
			BackgroundColorSpan sp = new BackgroundColorSpan(Color.TRANSPARENT);
			spannableString.setSpan(sp, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mLineOne.setText(spannableString);
			// LinkMovementMethod routes taps on the text to the URLSpan; without it the link would
			// be coloured but would not open.
			mLineOne.setMovementMethod(LinkMovementMethod.getInstance());
			mLineOne.setClickable(true);
			
			// Html.fromHtml turns the b tags into bold spans. These numbered lines are inline
			// strings, not resources, so changing the wording means editing every language branch.
			mLineTwo.setText(Html.fromHtml("<html>1. <b>Do not</b> install Boost on a dimmer switch or circuit</html>"));
			mLineThree.setText(Html.fromHtml("<html>2. Boost extends <b>2.4GHz Wi-Fi</b> signals (802.11 b/g/n)</html>"));
			mLineFour.setText(Html.fromHtml("<html>3. This device <b>must</b> be connected to a working Wi-Fi router</html>"));
		}else if(nationalTypes==1){
			buffer.append("Lisez le ");
			buffer.append("Guide de configuration rapide pour procéder à la configuration en quelques minutes.");
			SpannableString spannableString = new SpannableString(buffer.toString());
			int start = buffer.indexOf("Guide");
			// The span covers "Guide de configuration rapide".
			int end = buffer.indexOf("rapide")+6;
			spannableString.setSpan(new URLSpan(getString(R.string.welcomelink)), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			ForegroundColorSpan cs = new ForegroundColorSpan(Color. parseColor("#00b6c6"));
			spannableString.setSpan(cs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			BackgroundColorSpan sp = new BackgroundColorSpan(Color.TRANSPARENT);
			spannableString.setSpan(sp, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mLineOne.setText(spannableString);
			mLineOne.setMovementMethod(LinkMovementMethod.getInstance());
			mLineOne.setClickable(true);
			
			mLineTwo.setText(Html.fromHtml("<html>1. N’installez pas l’ampoule Boost sur un circuit ou une commande d’intensité de l’éclairage.</html>"));
			mLineThree.setText(Html.fromHtml("<html>2. Les ampoules Boost augmentent la portée des signaux Wi-Fi de <b>2,4 GHz</b> (802,11 b/g/n).</html>"));
			mLineFour.setText(Html.fromHtml("<html>3. Ce périphérique doit être connecté à un routeur Wi-Fi en fonctionnement.</html>"));
		}else if(nationalTypes==2){
			buffer.append("Die ");
			buffer.append("Schnellstartanleitung verrät Ihnen, wie Sie Boost in wenigen Minuten einrichten");
			SpannableString spannableString = new SpannableString(buffer.toString());
			int start = buffer.indexOf("Schnellstartanleitung");
			// Here end is the index of "verrät", not the end of the linked word. "Die " is 4
			// characters and the 21-character word ends at 25, so end is 26 and the span also
			// covers the space after it.
			int end = buffer.indexOf("verrät");
			spannableString.setSpan(new URLSpan(getString(R.string.welcomelink)), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan cs = new ForegroundColorSpan(Color. parseColor("#00b6c6"));
			spannableString.setSpan(cs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			BackgroundColorSpan sp = new BackgroundColorSpan(Color.TRANSPARENT);
			spannableString.setSpan(sp, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mLineOne.setText(spannableString);
			mLineOne.setMovementMethod(LinkMovementMethod.getInstance());
			mLineOne.setClickable(true);
			
			mLineTwo.setText(Html.fromHtml("<html>1. Installieren Sie Boost <b>nicht</b> in einer Lampenfassung, die mit einem Dimmer verbunden ist</html>"));
			mLineThree.setText(Html.fromHtml("<html>2. Boost verstärkt WLAN-Signale im <b>2.4 GHz-Band</b></html>"));
			mLineFour.setText(Html.fromHtml("<html>3. Dieses Mobilgerät <b>muss</b> für die Einrichtung mit einem aktiven WLAN-Router verbunden sein</html>"));
		}else if(nationalTypes==3){
			buffer.append("Lees de ");
			buffer.append("Quick Start Guide en ga snel aan de slag.");
			SpannableString spannableString = new SpannableString(buffer.toString());
			// The arithmetic matches the English case with a shorter prefix: "Lees de " is 8
			// characters, so start is 8 and end is 25.
			int start = buffer.indexOf("Quick");
			int end = buffer.indexOf("Guide")+5;
			spannableString.setSpan(new URLSpan(getString(R.string.welcomelink)), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			ForegroundColorSpan cs = new ForegroundColorSpan(Color. parseColor("#00b6c6"));
			spannableString.setSpan(cs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			BackgroundColorSpan sp = new BackgroundColorSpan(Color.TRANSPARENT);
			spannableString.setSpan(sp, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mLineOne.setText(spannableString);
			mLineOne.setMovementMethod(LinkMovementMethod.getInstance());
			mLineOne.setClickable(true);
			
			mLineTwo.setText(Html.fromHtml("<html>1. Installeer Boost niet op een dimmerschakelaar of -circuit.</html>"));
			mLineThree.setText(Html.fromHtml("<html>2.Boost versterkt <b>2,4 GHz</b> Wi-Fi-signalen (802,11 b/g/n)..</html>"));
			mLineFour.setText(Html.fromHtml("<html>3. Dit apparaat moet aangesloten zijn op een Wi-Fi-router.</html>"));
		}else if(nationalTypes==4){
			buffer.append("Lea la ");
			buffer.append("Guía Rápida para realizar la configuración en unos minutos.");
			SpannableString spannableString = new SpannableString(buffer.toString());
			int start = buffer.indexOf("Guía");
			// The span covers "Guía Rápida".
			int end = buffer.indexOf("Rápida")+6;
			spannableString.setSpan(new URLSpan(getString(R.string.welcomelink)), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan cs = new ForegroundColorSpan(Color. parseColor("#00b6c6"));
			spannableString.setSpan(cs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			BackgroundColorSpan sp = new BackgroundColorSpan(Color.TRANSPARENT);
			spannableString.setSpan(sp, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mLineOne.setText(spannableString);
			mLineOne.setMovementMethod(LinkMovementMethod.getInstance());
			mLineOne.setClickable(true);
		
			mLineTwo.setText(Html.fromHtml("<html>1. No instalar Boost en un circuito o regulador de intensidad</html>"));
			mLineThree.setText(Html.fromHtml("<html>2. Boost amplía las señales <b>Wi-Fi a 2,4GHz</b> (802,11 b/g/n)</html>"));
			mLineFour.setText(Html.fromHtml("<html>3.  Este dispositivo debe conectarse a un router Wi-Fi en funcionamiento</html>"));
		}else if(nationalTypes==5){
			buffer.append("阅读 ");
			buffer.append("\"快速入门指南\"在几分钟内安装");
			SpannableString spannableString = new SpannableString(buffer.toString());
			// "阅读 " is 3 characters and a quote mark follows it, so start is 4 and end is 10. The
			// six characters between the quotes are linked, and both quote marks stay outside the
			// span.
			int start = buffer.indexOf("快速");
			int end = buffer.indexOf("指南")+2;
			spannableString.setSpan(new URLSpan(getString(R.string.welcomelink)), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan cs = new ForegroundColorSpan(Color. parseColor("#00b6c6"));
			spannableString.setSpan(cs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			BackgroundColorSpan sp = new BackgroundColorSpan(Color.TRANSPARENT);
			spannableString.setSpan(sp, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mLineOne.setText(spannableString);
			mLineOne.setMovementMethod(LinkMovementMethod.getInstance());
			mLineOne.setClickable(true);
			mLineTwo.setText(Html.fromHtml("<html>1. 不要安装boost变光开关或电路</html>"));
			mLineThree.setText(Html.fromHtml("<html>2. boost可延伸2.4 ghz无线信号(802.11 b/g/n)</html>"));
			mLineFour.setText(Html.fromHtml("<html>3. 这个设备必须在链接Wi-Fi路由器的状态下工作</html>"));
		}
		
		mOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a checked box writes the flag; an unchecked box leaves any stored value as
				// it was.
				if (mSaveHint.isChecked()) {
					// The same constant names both the preferences file and the key inside it.
					// commit writes synchronously, so the value is stored before the next screen
					// starts.
					SharedPreferences checkSaveSP = getSharedPreferences(SplashActivity.FRIENDLYREMINDERMAKE, Context.MODE_PRIVATE);
					checkSaveSP.edit().putBoolean(SplashActivity.FRIENDLYREMINDERMAKE, false).commit();
				}
				// Navigation happens whether or not the box is checked.
				startControlActivity();
			}
		});
	}
	/**
	 * 0:english
	 * 1:french
	 * 2:german
	 * 3:netherlands
	 * 4:spanish
	 * 5:chinese
	 */
	private int getNationalTypes(){
		// Parses the nationaltypes string resource as an int. An empty string, or a parse failure
		// (caught and only printed), gives 0, the English branch.
		try {
			String nationalTypes = getString(R.string.nationaltypes);
			if(!TextUtils.isEmpty(nationalTypes))
				return Integer.parseInt(nationalTypes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void startControlActivity() {
		// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing LedControlActivity in
		// the task, and finish removes this screen so Back does not return to it.
		Intent mainIntent = new Intent(FriendlyReminderActivity.this,LedControlActivity.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainIntent);
		finish();
	}

	@Override
	protected void loadData() {
		
	}

	@Override
	protected void refreshView() {
		
	}

}
