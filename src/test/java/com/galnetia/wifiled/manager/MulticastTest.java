package com.galnetia.wifiled.manager;

import static org.junit.Assert.fail;

import com.galnetia.wifiled.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * J13: the multicast configuration leaves on loopback as datagrams to 226.n.y.z:5500, where n
 * names the field and y, z carry two of its bytes. Each expected group is joined on its own
 * socket, bound to the group, so a datagram that reaches it proves the group was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class MulticastTest {

	private final List<MulticastSocket> mJoined = new ArrayList<MulticastSocket>();

	@Before
	public void setUp() throws Exception {
		Host.connectHomeWifi();
	}

	@After
	public void tearDown() {
		MulticastSocketManager.getInstance().closeMulticastSocket();
		for (MulticastSocket s : mJoined) {
			s.close();
		}
	}

	private MulticastSocket join(int n, int y, int z) throws Exception {
		InetAddress group = InetAddress.getByName("226." + n + "." + (y & 0xff) + "." + (z & 0xff));
		MulticastSocket s = new MulticastSocket(new InetSocketAddress(group, 5500));
		mJoined.add(s);
		s.joinGroup(new InetSocketAddress(group, 0),
				NetworkInterface.getByInetAddress(InetAddress.getByName("127.0.0.1")));
		s.setSoTimeout(2000);
		return s;
	}

	private static byte[] mac(String mac) {
		byte[] b = new byte[6];
		String[] parts = mac.split(":");
		for (int i = 0; i < 6; i++) {
			b[i] = (byte) Integer.parseInt(parts[i], 16);
		}
		return b;
	}

	/** Joins the groups that this configuration must reach. */
	private List<MulticastSocket> joinConfiguration(String bssid, String pwd, String from, String to) throws Exception {
		List<MulticastSocket> groups = new ArrayList<MulticastSocket>();
		byte[] b = mac(bssid), f = mac(from), t = mac(to);
		groups.add(join(0, b[1], b[0]));
		groups.add(join(1, b[3], b[2]));
		groups.add(join(2, b[5], b[4]));
		// The password's length + 16, then the AES-CBC (zero IV) blocks of it, two bytes a group.
		groups.add(join(32, pwd.length() + 16, pwd.length() + 16));
		Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MulticastSocketManager.KEY.getBytes(), "AES"),
				new IvParameterSpec(new byte[16]));
		byte[] padded = new byte[16];
		System.arraycopy(pwd.getBytes(), 0, padded, 0, pwd.length());
		byte[] secret = aes.doFinal(padded);
		for (int i = 0; i < 8; i++) {
			groups.add(join(0x30 + i, secret[2 * i + 1], secret[2 * i]));
		}
		groups.add(join(0x50, 0, 1)); // device id
		groups.add(join(0x60, f[3], f[4]));
		groups.add(join(0x61, f[5], t[3]));
		groups.add(join(0x62, t[4], t[5]));
		groups.addAll(joinCrc(pwd));
		return groups;
	}

	/** The password's CRC32, highest byte first: (b1, b0) and (b3, b2). */
	private List<MulticastSocket> joinCrc(String pwd) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(pwd.getBytes());
		long c = crc.getValue();
		List<MulticastSocket> groups = new ArrayList<MulticastSocket>();
		groups.add(join(0x70, (int) (c >> 16), (int) (c >> 24)));
		groups.add(join(0x71, (int) c, (int) (c >> 8)));
		return groups;
	}

	private static void assertReached(List<MulticastSocket> groups) throws Exception {
		for (MulticastSocket s : groups) {
			try {
				s.receive(new DatagramPacket(new byte[16], 16));
			} catch (SocketTimeoutException e) {
				fail("nothing sent to " + s.getLocalAddress().getHostAddress());
			}
		}
	}

	@Test
	public void mainSendsTheWholeConfiguration() throws Exception {
		List<MulticastSocket> groups = joinConfiguration("b0:ce:18:08:00:02", "987654321", "b0:ce:18:08:00:00",
				"b0:ce:18:08:00:32");
		MulticastSocketManager.main(new String[0]);
		assertReached(groups);
	}

	@Test
	public void smallCrcAndShortPassword() throws Exception {
		// CRC32("pass2302698") is 0xe0: the low byte must land last, (0, 0) then (0xe0, 0).
		String bssid = "b0:ce:18:08:00:02", from = "b0:ce:18:00:00:00", to = "b0:ce:18:ff:ff:ff";
		List<MulticastSocket> groups = joinConfiguration(bssid, "pass2302698", from, to);
		MulticastSocketManager.getInstance().sendMulticastConfiguration(bssid, "pass2302698", from, to);
		assertReached(groups);

		// A password shorter than 5 characters is sent as length 0 and no blocks.
		List<MulticastSocket> shortPwd = joinCrc("1234");
		shortPwd.add(join(32, 0, 0));
		MulticastSocketManager.getInstance().sendMulticastConfiguration(bssid, "1234", from, to);
		assertReached(shortPwd);
	}
}
