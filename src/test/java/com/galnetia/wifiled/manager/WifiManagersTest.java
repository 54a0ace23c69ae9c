/*
 * Drives WifiConfigManager and CenterApManager against Robolectric's Wi-Fi and connectivity
 * shadows. One test leaves the home AP for an AP whose password is refused, and one joins a saved
 * network by BSSID, with PhoneWifi taking the BSSID from the scan results. These two send
 * supplicant-state broadcasts, idle the main looper so they are received, then read the manager's
 * private connect record. A third test round-trips a scanned ApInfo through Java serialization.
 */
package com.galnetia.wifiled.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.galnetia.wifiled.Host;
import com.galnetia.wifiled.PhoneWifi;
import com.galnetia.wifiled.bean.ApInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Issue 7 items 8 and 9: the home AP check, and a wrong password while joining another AP; joining a
 * saved AP by its BSSID; a scanned AP serializes.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiManagersTest {

	/** The blocking connect's record of what the supplicant reported. */
	private static WifiConfigManager.ConnectInfo connectInfo(WifiConfigManager wifi) throws Exception {
		// The lookup goes by field name, so renaming mConnectInfo makes this throw
		// NoSuchFieldException.
		Field field = WifiConfigManager.class.getDeclaredField("mConnectInfo");
		field.setAccessible(true);
		return (WifiConfigManager.ConnectInfo) field.get(wifi);
	}

	@Test
	public void leavingTheHomeApForAnApWithAWrongPassword() throws Exception {
		// Host first clears the app's singletons, so each getInstance call returns a manager bound
		// to this test's application.
		Host.connectHomeWifi();
		WifiConfigManager wifi = WifiConfigManager.getInstance();
		CenterApManager center = CenterApManager.getInstance();
		ApInfo home = new ApInfo();
		home.setSsid(wifi.getSsid());
		home.setBssid(wifi.getBssid());
		// The AP the phone is on now is recorded as the centre AP, so the centre check holds until
		// the connection info changes.
		center.updateCenterAp(home);
		assertTrue(center.isCenterApConnected());

		ApInfo other = new ApInfo();
		other.setSsid("Neighbour");
		other.setBssid("00:11:22:33:44:55");
		other.setCapabilities("[WPA2-PSK-CCMP][ESS]");
		other.setSecurityType(ApInfo.SECURITY_PSK);
		other.setPassword("wrong-password");
		// The blocking connect returns false here, so the test plays the supplicant's part itself
		// below.
		assertFalse(wifi.connectApBlock(other, true));

		// The phone is associating with the network being joined, whose supplicant refuses the password.
		WifiInfo joining = ShadowWifiInfo.newInstance();
		shadowOf(joining).setSSID(other.getSsid());
		shadowOf(joining).setSupplicantState(SupplicantState.DISCONNECTED);
		// Once the current connection shows the other SSID, the centre check turns false.
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(joining);
		assertFalse(center.isCenterApConnected());
		// DISCONNECTED together with ERROR_AUTHENTICATING is what a refused password looks like;
		// the Parcelable cast picks the putExtra overload that takes a Parcelable.
		Intent refused = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED)
				.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
		RuntimeEnvironment.getApplication().sendBroadcast(refused);
		// Idling the main looper delivers the broadcast to its registered receivers before the
		// record is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(connectInfo(wifi).isError());
	}

	@Test
	@Config(shadows = PhoneWifi.class)
	public void joiningASavedApByItsBssid() throws Exception {
		Host.connectHomeWifi();
		WifiManager manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration saved = new WifiConfiguration();
		// The SSID is quoted, the form that PhoneWifi compares against each scan result's SSID.
		saved.SSID = "\"" + Host.HOME_SSID + "\"";
		saved.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		manager.addNetwork(saved);
		// Two APs are in range, and the phone starts on Cafe, so it is not already on the home
		// network.
		shadowOf(manager).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("Cafe", "c0:ff:ee:00:00:01", "[ESS]", -50, 2412),
				ShadowScanResult.newInstance(Host.HOME_SSID, Host.HOME_BSSID, "[ESS]", -70, 2437)));
		WifiInfo cafe = ShadowWifiInfo.newInstance();
		shadowOf(cafe).setSSID("Cafe");
		shadowOf(cafe).setBSSID("c0:ff:ee:00:00:01");
		shadowOf(cafe).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(manager).setConnectionInfo(cafe);

		WifiConfigManager wifi = WifiConfigManager.getInstance();
		// Only the BSSID is passed in; getSsid then reporting the home SSID shows that the manager
		// resolved the network from that BSSID.
		assertTrue(wifi.connectApBlock(Host.HOME_BSSID, true));
		assertEquals(Host.HOME_BSSID, wifi.getBssid());
		assertEquals(Host.HOME_SSID, wifi.getSsid());

		// The supplicant's report on the network joined by BSSID reaches the connect's record.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.COMPLETED));
		// Runs the receivers so the COMPLETED report reaches the connect record.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(connectInfo(wifi).isConnected());
	}

	@Test
	public void aScannedApSerializes() throws Exception {
		// The capabilities string holds WPA2-PSK, and the security type read back is SECURITY_PSK.
		ApInfo scanned = new ApInfo(
				ShadowScanResult.newInstance(Host.HOME_SSID, Host.HOME_BSSID, "[WPA2-PSK-CCMP][ESS]", -60, 2437));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Serialization throws NotSerializableException if any field that ApInfo writes out is not
		// serializable.
		new ObjectOutputStream(bytes).writeObject(scanned);
		ApInfo back = (ApInfo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(Host.HOME_BSSID, back.getBssid());
		assertEquals(ApInfo.SECURITY_PSK, back.getSecurityType());
	}
}
