package com.galnetia.wifiled;

import static org.robolectric.Shadows.shadowOf;

import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The phone's Wi-Fi joining a network as a phone does: Robolectric's connect takes the BSSID from
 * the configuration (which the app leaves empty, "any"), a phone takes it from the AP it joins, one
 * in range with that SSID; the home network's DHCP addresses stay. Use with
 * {@code @Config(shadows = PhoneWifi.class)}.
 */
@Implements(WifiManager.class)
public class PhoneWifi extends ShadowWifiManager {

	@Implementation
	@Override
	protected void connect(WifiConfiguration config, WifiManager.ActionListener listener) {
		DhcpInfo dhcp = getDhcpInfo();
		super.connect(config, listener);
		setDhcpInfo(dhcp);
		for (ScanResult ap : getScanResults()) {
			if (config.SSID.equals("\"" + ap.SSID + "\"")) {
				WifiInfo info = getConnectionInfo();
				shadowOf(info).setBSSID(ap.BSSID);
				setConnectionInfo(info);
			}
		}
	}

	/** Joining a saved network by its id joins it as its configuration does. */
	@Implementation
	@Override
	protected void connect(int networkId, WifiManager.ActionListener listener) {
		for (WifiConfiguration config : getConfiguredNetworks()) {
			if (config.networkId == networkId) {
				connect(config, listener);
			}
		}
	}
}
