/*
 * Edits one lamp's settings on LedConfigActivity while two StubLamps run on the home Wi-Fi, then
 * checks what reached that lamp. Each test opens the screen through BulbScreens from a two-lamp
 * single-light list, changes fields in the view BulbScreens.edit returns, and presses the edit
 * button. With security on, that button asks for the lamp's password in a LedPasswordDialog before
 * anything is sent. Outcomes are read from toasts, from whether the screen is finishing, from the
 * first lamp's fields and from LedManager's display list.
 */
package com.galnetia.wifiled.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.galnetia.wifiled.Host;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.manager.LedManager;
import com.galnetia.wifiled.ui.activity.LedConfigActivity;
import com.galnetia.wifiled.ui.dialog.ConfirmDialog;
import com.galnetia.wifiled.ui.dialog.LedPasswordDialog;
import com.galnetia.wifiled.ui.dialog.SaveBrightnessDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lamp.StubLamps;

/** J5: editing a bulb from the single-light list, and the rules its saving rests on. */
@RunWith(RobolectricTestRunner.class)
public class EditBulbTest {

	/**
	 * Started fresh before each test and stopped after it, so no lamp state carries over between
	 * tests.
	 */
	private StubLamps lamps;
	/**
	 * The first lamp, the only one any test edits.
	 */
	private StubLamps.Lamp lamp;

	@Before
	public void setUp() throws Exception {
		Host.connectHomeWifi();
		lamps = StubLamps.start(2);
		lamp = lamps.lamp(0);
	}

	@After
	public void tearDown() {
		lamps.stop();
	}

	/**
	 * Reaches the config screen from a single-light list that must show two lamps, choosing the
	 * row by the edited lamp's bssid.
	 */
	private LedConfigActivity openConfig() throws Exception {
		return BulbScreens.openConfig(BulbScreens.singleList(2).get(), lamp.bssid);
	}

	/**
	 * Sends a real down and up pair at (1, 1) in the view's own coordinates, rather than
	 * performClick, so views that react to touch events see a gesture; both events share one
	 * timestamp.
	 */
	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * Sets the text directly; no key events are typed.
	 */
	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Answers the shown LedPasswordDialog with pwd and returns it. */
	private static Dialog enterPassword(String pwd) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails here if no password prompt is showing, instead of at a later click on a null view.
		assertTrue(dialog instanceof LedPasswordDialog && dialog.isShowing());
		((EditText) dialog.findViewById(R.id.edt_password)).setText(pwd);
		dialog.findViewById(R.id.btn_ok).performClick();
		return dialog;
	}

	@Test
	public void savesNameMemoryAndPasswordOnceTheLampsPasswordIsGiven() throws Exception {
		LedConfigActivity config = openConfig();
		View edit = BulbScreens.edit(config);
		type(edit, R.id.et_ssid, "Kitchen");
		// Tapping ws_save first shows a SaveBrightnessDialog hint, which is cancelled before going
		// on.
		tap(edit.findViewById(R.id.ws_save));
		Dialog hint = ShadowDialog.getLatestDialog();
		assertTrue(hint instanceof SaveBrightnessDialog && hint.isShowing());
		hint.findViewById(R.id.dlg_cancel).performClick();
		edit.findViewById(R.id.bt_pwd).performClick();
		type(edit, R.id.et_new_pwd, "newsecret");

		config.findViewById(R.id.btn_edt).performClick();
		// A wrong password must bring a second prompt; the identity check keeps the first, already
		// answered dialog from satisfying the wait.
		Dialog asked = enterPassword("wrongpass");
		Host.waitUntil("the password asked again", () -> ShadowDialog.getLatestDialog() instanceof LedPasswordDialog
				&& ShadowDialog.getLatestDialog() != asked);
		assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
		// Nothing was written after the refused password: the SSID is unchanged and the lamp's
		// configuration is still idle.
		assertEquals("BOOST_000001", lamp.ssid);
		assertEquals(StubLamps.CONF_IDLE, lamp.confState);

		enterPassword("12345678");
		Host.waitUntil("settings saved", config::isFinishing);
		assertEquals("Settings saved. The bulb is restarting.", ShadowToast.getTextOfLatestToast());
		assertEquals("Kitchen", lamp.ssid);
		assertEquals("Kitchen", lamp.name);
		// recall is 1 here because ws_save was tapped; the second test leaves it alone and gets 0.
		assertEquals(1, lamp.recall);
		assertEquals(StubLamps.SECURITY_ON, lamp.securityMode);
		assertEquals("newsecret", lamp.password);
		assertEquals(StubLamps.CONF_COMMITTED, lamp.confState);
		// Once saved, the lamp is no longer in the display list.
		assertFalse(LedManager.getInstance().isDisplayLed(lamp.bssid));
	}

	/**
	 * The field shows the SSID; the name, which differs, is set to it with the next save (issue 7
	 * item 5). Back with unsaved changes asks first, and its OK saves; an empty name is refused.
	 */
	@Test
	public void backAsksToSaveAndTheSaveSendsTheFieldAsName() throws Exception {
		LedConfigActivity config = openConfig();
		View edit = BulbScreens.edit(config);
		// An empty name is refused on the screen with a toast, before any password is asked.
		type(edit, R.id.et_ssid, "");
		config.findViewById(R.id.btn_edt).performClick();
		assertEquals("Please enter a name.", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof LedPasswordDialog);

		type(edit, R.id.et_ssid, "BOOST_000001");
		// Tapping the encryption switch turns security off, which the lamp later reports as
		// Disable.
		tap(edit.findViewById(R.id.ws_encryption));
		// Back with unsaved changes shows a ConfirmDialog and leaves the screen open; its OK goes
		// on to the password prompt, as a save would.
		config.findViewById(R.id.btn_back).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof ConfirmDialog && confirm.isShowing());
		assertFalse(config.isFinishing());
		confirm.findViewById(R.id.dlg_sure).performClick();
		enterPassword("12345678");
		Host.waitUntil("settings saved", config::isFinishing);
		assertEquals("BOOST_000001", lamp.name);
		assertEquals("Disable", lamp.securityMode);
		assertEquals(0, lamp.recall);
	}

	/** A value the lamp refuses midway ends its configuration; the screen says so and stays. */
	@Test
	public void aRefusedSettingEndsTheConfiguration() throws Exception {
		// With security already off, the save below asks for no password and goes straight to the
		// lamp.
		lamp.securityMode = "Disable";
		LedConfigActivity config = openConfig();
		View edit = BulbScreens.edit(config);
		// A name of three spaces gets past the screen's empty-name check, but the configuration
		// does not complete with it.
		type(edit, R.id.et_ssid, "   ");
		config.findViewById(R.id.btn_edt).performClick();
		Host.waitUntil("the failure shown", () -> "Could not save the settings.".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the lamp is back to idle with its SSID unchanged, the screen stays,
		// and the lamp stays listed.
		assertEquals(StubLamps.CONF_IDLE, lamp.confState);
		assertEquals("BOOST_000001", lamp.ssid);
		assertFalse(config.isFinishing());
		assertTrue(LedManager.getInstance().isDisplayLed(lamp.bssid));
	}
}
