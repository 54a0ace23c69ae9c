package com.galnetia.wifiled.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.galnetia.wifiled.Host;
import com.galnetia.wifiled.bean.ApInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;

/** Issue 7 items 8 and 9: the home AP check, and a wrong password while joining another AP. */
@RunWith(RobolectricTestRunner.class)
public class WifiManagersTest {

	@Test
	public void leavingTheHomeApForAnApWithAWrongPassword() throws Exception {
		Host.connectHomeWifi();
		WifiConfigManager wifi = WifiConfigManager.getInstance();
		CenterApManager center = CenterApManager.getInstance();
		ApInfo home = new ApInfo();
		home.setSsid(wifi.getSsid());
		home.setBssid(wifi.getBssid());
		center.updateCenterAp(home);
		assertTrue(center.isCenterApConnected());

		ApInfo other = new ApInfo();
		other.setSsid("Neighbour");
		other.setBssid("00:11:22:33:44:55");
		other.setCapabilities("[WPA2-PSK-CCMP][ESS]");
		other.setSecurityType(ApInfo.SECURITY_PSK);
		other.setPassword("wrong-password");
		assertFalse(wifi.connectApBlock(other, true));

		// The phone is associating with the network being joined, whose supplicant refuses the password.
		WifiInfo joining = ShadowWifiInfo.newInstance();
		shadowOf(joining).setSSID(other.getSsid());
		shadowOf(joining).setSupplicantState(SupplicantState.DISCONNECTED);
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(joining);
		assertFalse(center.isCenterApConnected());
		Intent refused = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED)
				.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
		RuntimeEnvironment.getApplication().sendBroadcast(refused);
		shadowOf(Looper.getMainLooper()).idle();
		Field field = WifiConfigManager.class.getDeclaredField("mConnectInfo");
		field.setAccessible(true);
		assertTrue(((WifiConfigManager.ConnectInfo) field.get(wifi)).isError());
	}
}
