package com.galnetia.wifiled;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import com.galnetia.wifiled.manager.GalnetiaBuildConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import lamp.StubLamps;

/**
 * The host's part, as a phone does it: Wi-Fi connected to a home network whose addresses lie on
 * loopback, where the stand-in lamps answer, and the app's settings pointed there.
 */
public final class Host {
	public static final String HOME_SSID = "HomeNet";
	public static final String HOME_BSSID = "a0:b1:c2:d3:e4:f5";
	/** 127.0.0.1 as DhcpInfo holds it, lowest byte first. */
	public static final int PHONE_IP = 0x0100007F;

	private static final String[] SINGLETONS = { "com.galnetia.common.manager.NetManager",
			"com.galnetia.common.manager.SwitchLanguageManage", "com.galnetia.wifiled.manager.WifiConfigManager",
			"com.galnetia.wifiled.manager.MulticastSocketManager", "com.galnetia.wifiled.manager.SocketManager",
			"com.galnetia.wifiled.manager.CenterApManager", "com.galnetia.wifiled.manager.SpManager",
			"com.galnetia.wifiled.manager.LedManager", "com.galnetia.wifiled.task.DownloadFirmwareTask",
			"com.galnetia.wifiled.utils.PowerManagerUtils" };

	private Host() {
	}

	/** Connects the phone to the home network and points the app's addresses at loopback. */
	public static void connectHomeWifi() throws Exception {
		resetSingletons();
		Context app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		GalnetiaBuildConfig.BROADCAST_ADDRESS = StubLamps.BROADCAST;
		GalnetiaBuildConfig.MULTICAST_INTERFACE = "127.0.0.1";
		GalnetiaBuildConfig.LOCAL_UDP_PORT = 9061;

		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(HOME_SSID);
		shadowOf(info).setBSSID(HOME_BSSID);
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = PHONE_IP;
		dhcp.serverAddress = PHONE_IP;
		dhcp.gateway = PHONE_IP;
		dhcp.netmask = 0x000000FF;
		shadowOf(wifi).setDhcpInfo(dhcp);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(net);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
	}

	/** Forgets the app's singletons, which outlive one test's application in the shared class loader. */
	private static void resetSingletons() throws Exception {
		for (String name : SINGLETONS) {
			Class<?> c = Class.forName(name);
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** Closes a stand-in lamp's own socket: it answers no more, but through a lamp it sits behind. */
	public static void unplug(StubLamps.Lamp lamp) throws Exception {
		Field socket = StubLamps.Lamp.class.getDeclaredField("mSocket");
		socket.setAccessible(true);
		((DatagramSocket) socket.get(lamp)).close();
	}

	/**
	 * Runs the main looper until the condition holds, while the app's pool threads work. With the
	 * choreographer paused, each pass moves the clock on by a frame: a layout that is asked for
	 * holds back the posts behind it until its frame runs.
	 */
	public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + 180_000_000_000L;
		while (System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ShadowChoreographer.isPaused() ? 20 : 0));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}
}
