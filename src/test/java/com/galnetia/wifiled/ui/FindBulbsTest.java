/*
 * Checks the main screen's search for lamps on the home network, with the phone's Wi-Fi shadowed
 * by PhoneWifi, and the dialog that follows each outcome. A search counts as running while a
 * LoadingProgressDialog is showing, and its end is awaited by polling until none is. Dialogs are
 * counted over every dialog shown so far, so a count grows with each search in a test. The tests
 * cover listing named lamps and publishing them to LedManager, a second search on a connectivity
 * broadcast, the offer to return to the saved home AP from another network, and the Wi-Fi settings
 * offer when there is no network. tearDown resets a static permission flag that one test sets,
 * because statics outlive a test.
 */
package com.galnetia.wifiled.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetia.wifiled.Host;
import com.galnetia.wifiled.PhoneWifi;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.bean.ApInfo;
import com.galnetia.wifiled.manager.LedManager;
import com.galnetia.wifiled.manager.SpManager;
import com.galnetia.wifiled.manager.WifiConfigManager;
import com.galnetia.wifiled.ui.activity.LedAddBulbsActivity;
import com.galnetia.wifiled.ui.activity.LedControlActivity;
import com.galnetia.wifiled.ui.activity.WifiControlActivity;
import com.galnetia.wifiled.ui.dialog.ApPasswordDialog;
import com.galnetia.wifiled.ui.dialog.ChangeCenterApDialog;
import com.galnetia.wifiled.ui.dialog.LoadingProgressDialog;
import com.galnetia.wifiled.ui.dialog.OpenWifiDialog;
import com.galnetia.wifiled.ui.dialog.WifiDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lamp.StubLamps;

/** J2: the search for the bulbs on the home network, what it lists, and the dialog that fits. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneWifi.class)
public class FindBulbsTest {

	/**
	 * Stays null in tests that start no lamps, which is why tearDown checks it.
	 */
	private StubLamps lamps;

	@Before
	public void setUp() throws Exception {
		Host.connectHomeWifi();
	}

	@After
	public void tearDown() {
		// Resets the static flag the home-AP test sets, so it does not reach later tests.
		WifiConfigManager.ifLocationPermissionGranted = false;
		if (lamps != null) {
			lamps.stop();
		}
	}

	/**
	 * Counts every dialog of this type shown so far, whether or not it is still showing. For
	 * example, two searches that each end with a WifiDialog give 2.
	 */
	private static int shown(Class<? extends Dialog> type) {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			n += type.isInstance(d) ? 1 : 0;
		}
		return n;
	}

	/**
	 * True while any loading dialog shown so far is still on screen.
	 */
	private static boolean searching() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof LoadingProgressDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	private static void awaitSearch() throws Exception {
		Host.waitUntil("the search's end", () -> !searching());
	}

	/** Stores the home AP as the app does once it has been chosen (CenterApManager reads it on start). */
	private static void saveHomeAp() {
		// An open network ([ESS], SECURITY_NONE) carrying Host's home SSID and BSSID, saved as the
		// chosen home AP.
		ApInfo home = new ApInfo();
		home.setSsid(Host.HOME_SSID);
		home.setBssid(Host.HOME_BSSID);
		home.setCapabilities("[ESS]");
		home.setSecurityType(ApInfo.SECURITY_NONE);
		SpManager.getInstance().saveCenterAp(home);
	}

	private static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	@Test
	public void startListsTheBulbsAndWifiDialogOkPublishesTheShownList() throws Exception {
		lamps = StubLamps.start(2);
		lamps.lamp(0).name = "Kitchen";
		LedControlActivity screen = Robolectric.setupActivity(LedControlActivity.class);
		// The search begins during setupActivity, so it is already running here.
		assertTrue(searching());
		awaitSearch();
		screen.findViewById(R.id.navi_single).performClick();
		// Runs the main looper so the switch to the single-light list takes effect before the list
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = screen.findViewById(R.id.lv_ledlist);
		List<String> names = new ArrayList<String>();
		// Builds each row through the adapter with no recycled view, so every item is read, not
		// only the rows laid out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString());
		}
		assertEquals(Arrays.asList("Kitchen", lamps.lamp(1).name), names);

		// The drawer's "add bulbs" publishes the two; then the bulbs go away and a refresh finds none.
		screen.findViewById(R.id.tv_network).performClick();
		assertEquals(2, LedManager.getInstance().getDisplayLedList().size());
		// Consumes the activity started by "add bulbs", so the later getNextStartedActivity
		// returns the one started from the WifiDialog.
		shadowOf(screen).getNextStartedActivity();
		lamps.stop();
		// With the lamps stopped, the refresh's search finds none, which empties the list and ends
		// with a WifiDialog.
		screen.findViewById(R.id.bt_resh).performClick();
		assertTrue(searching());
		awaitSearch();
		assertEquals(0, list.getAdapter().getCount());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WifiDialog && dialog.isShowing());
		// issue 7 item 6: its OK publishes the list now shown (empty), not the stale one.
		dialog.findViewById(R.id.dlg_sure).performClick();
		assertEquals(LedAddBulbsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(LedManager.getInstance().getDisplayLedList().isEmpty());
		assertFalse(dialog.isShowing());
	}

	/** issue 7 item 2: a change of network searches again; the sticky state at start-up does not. */
	@Test
	public void networkChangeSearchesAgainButStartUpSearchesOnce() throws Exception {
		// saveHomeAp puts the phone on the saved home AP with no lamps, so the end of each search
		// is marked by one more WifiDialog.
		saveHomeAp(); // on the home AP with no bulbs, each search's end shows a WifiDialog
		// Sent before the screen exists, so the sticky broadcast reaches its receiver on
		// registration; a single WifiDialog after the first search shows that it started no second
		// one.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		LedControlActivity screen = Robolectric.setupActivity(LedControlActivity.class);
		awaitSearch();
		assertEquals(1, shown(WifiDialog.class));

		// A fresh broadcast after start-up; idling the main looper delivers it, and a new search
		// begins.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(searching());
		awaitSearch();
		assertEquals(2, shown(WifiDialog.class));
		assertFalse(screen.isFinishing());
	}

	/** issue 11: the home AP is chosen the app's way (add bulbs' WifiControlActivity, its password dialog's OK). */
	@Test
	public void awayFromTheSavedHomeApOffersToGoBackToIt() throws Exception {
		// Lets WifiConfigManager use the shadowed scan results below.
		WifiConfigManager.ifLocationPermissionGranted = true;
		// Two open networks: a café and the home AP, which the password dialog's OK then saves.
		shadowOf(wifi()).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("Cafe", "c0:ff:ee:00:00:01", "[ESS]", -50, 2412),
				ShadowScanResult.newInstance(Host.HOME_SSID, Host.HOME_BSSID, "[ESS]", -70, 2437)));
		// ApPasswordDialog sets layout params in every onGlobalLayout: frames come as time passes.
		ShadowChoreographer.setPaused(true);
		Robolectric.setupActivity(WifiControlActivity.class);
		Dialog password = ShadowDialog.getLatestDialog();
		assertTrue(password instanceof ApPasswordDialog);
		password.findViewById(R.id.btn_ok).performClick(); // an open network: no password

		// Moves the phone onto the café network, so the main screen starts away from the saved
		// home AP.
		WifiInfo cafe = wifi().getConnectionInfo();
		shadowOf(cafe).setSSID("Cafe");
		shadowOf(cafe).setBSSID("c0:ff:ee:00:00:01");
		shadowOf(wifi()).setConnectionInfo(cafe);
		Robolectric.setupActivity(LedControlActivity.class);
		Host.waitUntil("the home AP dialog", () -> ShadowDialog.getLatestDialog() instanceof ChangeCenterApDialog);
		// While away from the home AP, no search ends, so there is no WifiDialog yet.
		assertEquals(0, shown(WifiDialog.class));

		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dlg_sure).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(searching()); // connecting, then searching on the home AP
		awaitSearch();
		// The dialog's OK has reconnected the phone to the home AP.
		assertEquals(Host.HOME_BSSID, wifi().getConnectionInfo().getBSSID());
		assertEquals(1, shown(ChangeCenterApDialog.class));
		assertEquals(1, shown(WifiDialog.class)); // on the home AP with no bulbs: add some
	}

	@Test
	public void withNoNetworkOffersTheWifiSettingsAndDoesNotSearch() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, so the screen offers Wi-Fi settings instead of searching.
		shadowOf(cm).setActiveNetworkInfo(null);
		LedControlActivity screen = Robolectric.setupActivity(LedControlActivity.class);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof OpenWifiDialog && dialog.isShowing());
		assertFalse(searching());
		dialog.findViewById(R.id.dlg_sure).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
		assertFalse(dialog.isShowing());
	}
}
