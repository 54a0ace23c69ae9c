/*
 * Follows new bulbs from the main screen, through the add screen and the home password dialog, to
 * the network screen where bulbs are found, renamed, blinked, picked and joined, and back to the
 * main screen with the list of bulbs that succeeded. The choreographer is paused in setUp, so
 * dialog frames arrive only as Host.waitUntil lets time pass. A second test makes the join fail,
 * retries and checks that the user's picks are kept; a third runs AutoConfigLedTask directly. The
 * helpers follow the last started intent into an activity, find a visible dialog of an exact
 * class, find the list row of a lamp, and poll without running the main looper.
 */
package com.galnetia.wifiled.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetia.wifiled.Host;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.CenterApManager;
import com.galnetia.wifiled.manager.SpManager;
import com.galnetia.wifiled.task.AutoConfigLedTask;
import com.galnetia.wifiled.ui.activity.LedAddBulbsActivity;
import com.galnetia.wifiled.ui.activity.LedControlActivity;
import com.galnetia.wifiled.ui.activity.LedNetworkActivity;
import com.galnetia.wifiled.ui.activity.WifiControlActivity;
import com.galnetia.wifiled.ui.dialog.ApPasswordDialog;
import com.galnetia.wifiled.ui.dialog.ConfirmDialog;
import com.galnetia.wifiled.ui.dialog.EditLampNameDialog;
import com.galnetia.wifiled.ui.dialog.HorizontalProgressDialog;
import com.galnetia.wifiled.ui.dialog.LedNetWorkDialog;
import com.galnetia.wifiled.ui.dialog.LoadingProgressDialog;
import com.galnetia.wifiled.ui.dialog.ProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import lamp.StubLamps;

/** J7: new bulbs found, renamed, blinked, picked and joined to the home network; its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class AddBulbsTest {

	/**
	 * Stays null when a test fails before starting lamps, which is why tearDown checks it.
	 */
	private StubLamps lamps;

	@Before
	public void setUp() throws Exception {
		Host.connectHomeWifi();
		// ApPasswordDialog and LedNetworkActivity set layout params in every onGlobalLayout; frames
		// come only as time passes (Host.waitUntil), as on a phone, not back to back in one idle().
		ShadowChoreographer.setPaused(true);
	}

	@After
	public void tearDown() {
		if (lamps != null) {
			lamps.stop();
		}
	}

	@Test
	public void picksRenamesAndJoinsNewBulbs() throws Exception {
		LedControlActivity control = Robolectric.setupActivity(LedControlActivity.class);
		// The main screen searches while no lamp runs, so the lamps started next come up as new,
		// unconfigured bulbs.
		Host.waitUntil("the search of an empty home network", () -> showing(LoadingProgressDialog.class) == null);
		lamps = StubLamps.start(2); // two new bulbs power up, not yet configured
		StubLamps.Lamp kitchen = lamps.lamp(0), spare = lamps.lamp(1);
		String spareName = spare.name;

		control.findViewById(R.id.tv_network).performClick();
		LedAddBulbsActivity add = next(control, LedAddBulbsActivity.class);
		// With no bulb on the home network yet, the add screen shows the no-bulb hint.
		assertEquals(add.getString(R.string.setting_networknothint), text(add.findViewById(R.id.lv_title)));
		add.findViewById(R.id.rl_button).performClick();

		WifiControlActivity wifi = next(add, WifiControlActivity.class);
		ApPasswordDialog pwd = showing(ApPasswordDialog.class);
		assertEquals(Host.HOME_SSID, text(pwd.findViewById(R.id.tv_title)));
		((EditText) pwd.findViewById(R.id.edt_password)).getText().append("home pass<1>"); // typed
		pwd.findViewById(R.id.btn_ok).performClick();
		// The password is stored under the home network's BSSID.
		assertEquals("home pass<1>", SpManager.getInstance().getApPwd(Host.HOME_BSSID));
		assertTrue(CenterApManager.getInstance().isCenterApConnected()); // issue 7 item 9

		LedNetworkActivity network = next(wifi, LedNetworkActivity.class);
		Host.waitUntil("the configuration progress", () -> showing(HorizontalProgressDialog.class) != null);
		ListView list = network.findViewById(R.id.lv_ap);
		// Both conditions must hold: two rows and the progress dialog closed, so the discovery is
		// over and not still filling the list.
		Host.waitUntil("the discovery", () -> list.getAdapter().getCount() == 2 && showing(HorizontalProgressDialog.class) == null);
		assertEquals(network.getString(R.string.led_count, 2), text(network.findViewById(R.id.tv_select)));

		row(list, kitchen).findViewById(R.id.rl_editname).performClick();
		EditLampNameDialog edit = showing(EditLampNameDialog.class);
		EditText name = edit.findViewById(R.id.edt_name);
		// The rename dialog opens filled with the lamp's current SSID.
		assertEquals(kitchen.ssid, name.getText().toString());
		name.setText("");
		edit.findViewById(R.id.btn_ok).performClick();
		assertTrue("an empty name is refused", edit.isShowing());

		edit.findViewById(R.id.rl_lamp_twinkle).performClick();
		// The main looper is not run while waiting, so the end of the blink is not yet delivered
		// and the lamp can be seen in CONF_STARTED; waitUntil then lets closeLamp bring it back to
		// idle.
		awaitWithoutLooper(() -> kitchen.confState == StubLamps.CONF_STARTED); // blinking until its end is delivered
		Host.waitUntil("closeLamp ending the blink", () -> kitchen.confState == StubLamps.CONF_IDLE);
		name.setText("Kitchen");
		edit.findViewById(R.id.btn_ok).performClick();
		assertFalse(edit.isShowing());
		assertEquals("Kitchen", text(row(list, kitchen).findViewById(R.id.tv_name)));

		// Clicking the spare's box unpicks it, so the select-all box must clear.
		row(list, spare).findViewById(R.id.cb).performClick();
		assertFalse(((CheckBox) network.findViewById(R.id.cb_select)).isChecked());
		spare.confState = StubLamps.CONF_AUTO; // pending from the multicast configuration, which the stand-in does not hear
		network.findViewById(R.id.btn_connect).performClick();
		assertNotNull(showing(ProgressDialog.class));
		Host.waitUntil("the success dialog", () -> showing(LedNetWorkDialog.class) != null);
		LedNetWorkDialog done = showing(LedNetWorkDialog.class);
		assertEquals(network.getString(R.string.connectionaccess), text(done.findViewById(R.id.dialog_header_title)));
		// The progress dialog is gone once the success dialog is up.
		assertNull(showing(ProgressDialog.class));
		assertEquals("Kitchen", kitchen.name);
		// Renaming sets the SSID as well as the name.
		assertEquals("Kitchen", kitchen.ssid);
		assertEquals(StubLamps.CONF_COMMITTED, kitchen.confState);
		assertEquals(spareName, spare.name);
		assertEquals("the unpicked bulb's configuration is cancelled", StubLamps.CONF_IDLE, spare.confState);

		done.findViewById(R.id.dialog_header_ok).performClick();
		Intent back = shadowOf(network).getNextStartedActivity();
		assertEquals(LedControlActivity.class.getName(), back.getComponent().getClassName());
		// The result list holds the BSSID in upper case, whatever the case the lamp reports.
		assertEquals(Collections.singletonList(kitchen.bssid.toUpperCase()), back.getStringArrayListExtra(LedControlActivity.SUCCEED_LIST));
	}

	/** A failed join offers the retry, which keeps the user's picks; issue 7 items 3 and 4. */
	@Test
	public void failedJoinIsRetriedAndEveryCheckedBulbEndsInSuccess() throws Exception {
		lamps = StubLamps.start(2);
		StubLamps.Lamp first = lamps.lamp(0), second = lamps.lamp(1);
		// The network screen is built without an intent and searches on its own.
		LedNetworkActivity network = Robolectric.buildActivity(LedNetworkActivity.class).setup().get();
		ListView list = network.findViewById(R.id.lv_ap);
		Host.waitUntil("the discovery", () -> list.getAdapter().getCount() == 2);
		// The second bulb is unpicked before the failed join so that the retry can be checked for
		// keeping that pick.
		row(list, second).findViewById(R.id.cb).performClick();

		// Stopping every lamp before connecting makes the join fail.
		lamps.stop();
		network.findViewById(R.id.btn_connect).performClick();
		Host.waitUntil("the failure dialog", () -> showing(ConfirmDialog.class) != null);
		ConfirmDialog failed = showing(ConfirmDialog.class);
		assertEquals(network.getString(R.string.connectionfail), text(failed.findViewById(R.id.rl_title)));
		assertEquals(View.VISIBLE, network.findViewById(R.id.btn_reconnect).getVisibility());

		// The same Lamp objects are started again, so their BSSIDs and state carry over into the
		// new search.
		lamps = StubLamps.start(Arrays.asList(first, second), StubLamps.BROADCAST);
		// Cancelling the failure dialog starts a new search, which the next line waits for.
		failed.findViewById(R.id.dlg_cancel).performClick();
		Host.waitUntil("the new search", () -> list.getAdapter().getCount() == 2 && showing(LoadingProgressDialog.class) == null);
		assertFalse("an unpicked bulb stays unpicked", ((CheckBox) row(list, second).findViewById(R.id.cb)).isChecked());

		// The second bulb is picked once the task has passed it: every bulb left is checked.
		network.findViewById(R.id.btn_connect).performClick();
		// Waits for the first bulb to be committed without delivering results; the 300 ms sleep
		// then gives the task time to move past the second bulb before it is picked.
		awaitWithoutLooper(() -> first.confState == StubLamps.CONF_COMMITTED);
		Thread.sleep(300);
		// Picking the second bulb this late must not add it to the running join, so the result
		// list at the end holds only the first bulb.
		row(list, second).findViewById(R.id.cb).performClick();
		Host.waitUntil("the success dialog", () -> showing(LedNetWorkDialog.class) != null);
		assertNull(showing(ProgressDialog.class));

		View oldList = network.findViewById(R.id.lv_oldap);
		int oldVisibility = oldList.getVisibility();
		// Pressing back finishes the screen and must leave the old-bulb list's visibility as it
		// was.
		network.findViewById(R.id.bt_back).performClick();
		assertTrue(network.isFinishing());
		assertEquals(oldVisibility, oldList.getVisibility());
		network.findViewById(R.id.btn_done).performClick();
		assertEquals(oldVisibility, oldList.getVisibility());
		Intent back = shadowOf(network).getNextStartedActivity();
		assertEquals(LedControlActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(Collections.singletonList(first.bssid.toUpperCase()), back.getStringArrayListExtra(LedControlActivity.SUCCEED_LIST));
	}

	/** Issue 6: only the checked bulbs are configured and reported, on the main thread. */
	@Test
	public void autoConfigReportsOnlyCheckedBulbsOnTheMainThread() throws Exception {
		lamps = StubLamps.start(2);
		List<LedInfo> bulbs = new ArrayList<LedInfo>();
		for (StubLamps.Lamp lamp : lamps.lamps()) {
			LedInfo info = new LedInfo();
			info.setStaticWanIp(lamp.address);
			info.setBssid(lamp.bssid);
			bulbs.add(info);
		}
		// Only the first bulb is marked, so only it should be configured and reported.
		bulbs.get(0).setNetWorking(true);
		final List<Object> result = new ArrayList<Object>();
		AutoConfigLedTask task = new AutoConfigLedTask();
		task.setLedList(bulbs);
		// The listener records the thread it runs on and both lists; the thread is then compared
		// with the main looper's.
		task.setListener((success, failed) -> result.addAll(Arrays.asList(Thread.currentThread(), success, failed)));
		task.execute();
		Host.waitUntil("the config result", () -> !result.isEmpty());
		assertSame(Looper.getMainLooper().getThread(), result.get(0));
		assertEquals(Collections.singletonList(bulbs.get(0)), result.get(1));
		assertEquals(Collections.emptyList(), result.get(2));
		// The marked bulb ends committed and the unmarked one stays idle, never touched.
		assertEquals(StubLamps.CONF_COMMITTED, lamps.lamp(0).confState);
		assertEquals(StubLamps.CONF_IDLE, lamps.lamp(1).confState);
	}

	/** Waits without running the main looper, so that no result is delivered meanwhile. */
	private static void awaitWithoutLooper(Callable<Boolean> condition) throws Exception {
		// The wait is capped at 30 seconds; if the condition is still false by then, the final
		// assertTrue fails.
		long end = System.currentTimeMillis() + 30_000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Idling runs the work posted while the activity was set up, such as dialogs it shows at
		// start.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static <T extends Dialog> T showing(Class<T> type) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Only the exact class matches, never a subclass; getShownDialogs also keeps dismissed
			// dialogs, so isShowing filters them out.
			if (dialog.getClass() == type && dialog.isShowing()) {
				return type.cast(dialog);
			}
		}
		return null;
	}

	/** The list row of the lamp, laid out as shown. */
	private static View row(ListView list, StubLamps.Lamp lamp) {
		// Lays out the rows so that getChildAt(i) is the row for adapter item i.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// BSSIDs are compared ignoring case, since the list and the lamp may write them in
			// different case.
			if (lamp.bssid.equalsIgnoreCase(((LedInfo) list.getAdapter().getItem(i)).getBssid())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row for " + lamp.bssid);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
