/*
 * Checks the access-point list that is built from the phone's scan results. The wifi shadow is
 * loaded with four results, LenStrengthActivity is started with location on or off, and awaitList
 * waits until the loading dialog has closed and rows have appeared. The rows are then read and
 * clicked through the adapter. The test checks the toasts, the phone's connection and the activity
 * started next. The static location-permission flag is set before each test and cleared after it.
 */
package com.galnetia.wifiled.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetia.wifiled.Host;
import com.galnetia.wifiled.PhoneWifi;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.CenterApManager;
import com.galnetia.wifiled.manager.WifiConfigManager;
import com.galnetia.wifiled.ui.activity.LedControlActivity;
import com.galnetia.wifiled.ui.activity.LenStrengthActivity;
import com.galnetia.wifiled.ui.dialog.ConfirmDialog;
import com.galnetia.wifiled.ui.dialog.LoadingProgressDialog;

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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J11: the bulb APs and the current AP by strength, from the phone's scan; connect on a tap. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneWifi.class)
public class StrengthListTest {

	/**
	 * Both names follow the factory SSID form, the default prefix plus the last three BSSID bytes,
	 * so they are the entries expected as bulbs, while Neighbour is not.
	 */
	private static final String BULB_A = LedInfo.LED_DEFAULT_SSID + "000001";
	private static final String BULB_B = LedInfo.LED_DEFAULT_SSID + "000002";

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The Robolectric shadow of this manager holds the scan results set below and the connection
	 * info read after a tap.
	 */
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

	@Before
	public void setUp() throws Exception {
		Host.connectHomeWifi();
		// The title's layout listener sets its layout params on every layout, which asks for the
		// next one: a phone lays it out again each frame; Robolectric's idle, running the frames as
		// they fall due, would never end. Frames run only when the clock is moved on.
		ShadowChoreographer.setPaused(true);
		WifiConfigManager.ifLocationPermissionGranted = true; // as the splash sets it, permissions granted
		// Neighbour is the strongest at -40 but is not a bulb and must not be listed; home, at
		// -80, lies between bulb B at -50 and bulb A at -85.
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("Neighbour", "11:22:33:44:55:66", "[WPA2-PSK-CCMP][ESS]", -40, 2412),
				ShadowScanResult.newInstance(BULB_A, "b0:ce:18:00:00:01", "[ESS]", -85, 2437),
				ShadowScanResult.newInstance(Host.HOME_SSID, Host.HOME_BSSID, "[WPA2-PSK-CCMP][ESS]", -80, 2462),
				ShadowScanResult.newInstance(BULB_B, "b0:ce:18:00:00:02", "[ESS]", -50, 2412)));
	}

	@After
	public void tearDown() {
		// The field is static and outlives the test, so it is put back for later tests in the same
		// process.
		WifiConfigManager.ifLocationPermissionGranted = false;
	}

	private void setLocation(boolean on) {
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Both providers are set alike, so a check of either one gives the same answer.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
	}

	private static ListView awaitList(LenStrengthActivity screen) throws Exception {
		ListView list = screen.findViewById(R.id.lv_ap);
		Host.waitUntil("the AP list", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// While a loading dialog is showing, the scan is still being handled, so the rows
				// may not be final yet.
				if (d instanceof LoadingProgressDialog && d.isShowing()) {
					return false;
				}
			}
			return list.getAdapter().getCount() > 0;
		});
		return list;
	}

	private static View row(ListView list, int i) {
		// A null convertView makes the adapter build a new row on each call; a click on that row
		// reaches only the listeners set on the row view itself.
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void listsTheBulbApsByStrengthUnderTheCurrentApAndConnectsOnATap() throws Exception {
		setLocation(true);
		LenStrengthActivity screen = Robolectric.buildActivity(LenStrengthActivity.class, new Intent()).setup().get();
		ListView list = awaitList(screen);
		List<String> ssids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ssids.add(((TextView) row(list, i).findViewById(R.id.tv_ssid)).getText().toString());
		}
		// The current AP comes first whatever its strength, then the bulbs strongest first: -50
		// before -85.
		assertEquals(Arrays.asList(Host.HOME_SSID, BULB_B, BULB_A), ssids);

		// A tap on the AP the phone is on only says so.
		row(list, 0).performClick();
		// The expected toast is the app's string resource formatted with the home SSID.
		String already = app.getString(R.string.alreadyconnected, Host.HOME_SSID);
		assertEquals(already, ShadowToast.getTextOfLatestToast());

		row(list, 1).performClick();
		// Connecting runs asynchronously, so the test waits for a toast other than the last one
		// before reading it.
		Host.waitUntil("the connection", () -> !already.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(app.getString(R.string.toast_ap_connect_success, BULB_B), ShadowToast.getTextOfLatestToast());
		assertEquals("b0:ce:18:00:00:02", wifi.getConnectionInfo().getBSSID());
		// The app's own record of the central AP follows the connection to bulb B.
		assertEquals("b0:ce:18:00:00:02", CenterApManager.getInstance().getBSSID());

		// Leaving after a change of AP brings the main screen back on top.
		screen.findViewById(R.id.bt_back).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(LedControlActivity.class.getName(), next.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing main screen to the top instead of stacking a
		// new one.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void withLocationOffAsksToTurnItOnAndListsAnywayOnNo() throws Exception {
		setLocation(false);
		LenStrengthActivity screen = Robolectric.buildActivity(LenStrengthActivity.class, new Intent()).setup().get();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof ConfirmDialog && ask.isShowing());
		// Until the question is answered, no list is built.
		assertEquals(0, ((ListView) screen.findViewById(R.id.lv_ap)).getAdapter().getCount());
		ask.findViewById(R.id.dlg_cancel).performClick();
		// Three rows: the home AP and both bulbs, without Neighbour.
		assertEquals(3, awaitList(screen).getAdapter().getCount());
	}
}
