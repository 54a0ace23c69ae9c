/*
 * Checks the lamp wire format end to end: requests are built by LedManager or by protocol classes,
 * sent over the shared SocketManager to lamps started by StubLamps, and the test then reads back
 * the reply or the lamp's own state. Before each test the host joins home Wi-Fi and two lamps
 * start; after it the lamps stop and the singleton socket is closed. The tests cover a header with
 * and without hop IPs, replies whose ids or direction do not match the request, and firmware sent
 * in one or in several packets.
 */
package com.galnetia.wifiled.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galnetia.wifiled.Host;
import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.LedManager;
import com.galnetia.wifiled.manager.SocketManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import lamp.StubLamps;

/** The wire rules the jobs rest on, through LedManager and the real SocketManager against stand-in lamps. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	/**
	 * Each test gets its own directory, removed afterwards; the firmware test writes its image
	 * file here.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StubLamps lamps;

	@Before
	public void setUp() throws Exception {
		Host.connectHomeWifi();
		lamps = StubLamps.start(2);
	}

	@After
	public void tearDown() {
		lamps.stop();
		// SocketManager is a singleton, so its socket is closed here to keep it from carrying over
		// into the next test.
		SocketManager.getInstance().closeSocket();
	}

	/**
	 * Builds the least an LedInfo needs for a manager call to reach a lamp: its BSSID and the IP
	 * it answers on, kept as the static WAN IP.
	 */
	private static LedInfo info(String bssid, String address) {
		LedInfo info = new LedInfo();
		info.setBssid(bssid);
		info.setStaticWanIp(address);
		return info;
	}

	@Test
	public void headerWithoutAndWithHopIps() throws Exception {
		StubLamps.Lamp a = lamps.lamp(0), b = lamps.lamp(1);
		// No IP list: the bare 17-byte header, and its echo read back.
		b.name = "Desk";
		// Source, destination and send IP are set by hand, with destination equal to send IP, so
		// the request goes straight to B and its header lists no hop.
		GetLampSummaryProtocol summary = new GetLampSummaryProtocol();
		summary.setSrcIp("127.0.0.1");
		summary.setDestIp(b.address);
		summary.setSendIp(b.address);
		assertTrue(summary.send());
		LedInfo read = new LedInfo();
		summary.initLedInfo(read);
		assertEquals("Desk", read.getName());
		assertEquals(b.bssid, read.getBssid());

		// The phone joined lamp A's AP and lamp B answers only through A: LedManager puts A in the
		// header as a hop and sends to it.
		LedManager manager = LedManager.getInstance();
		// The manager must know both lamps so that it can match the connected BSSID to A and route
		// the request to B through it.
		manager.setLedInfo(Arrays.asList(info(a.bssid, a.address), info(b.bssid, b.address)));
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo connection = wifi.getConnectionInfo();
		// The shadowed connection reports A's BSSID, which places the phone on A's access point.
		shadowOf(connection).setBSSID(a.bssid);
		shadowOf(wifi).setConnectionInfo(connection);
		Host.unplug(b);
		String nameOfA = a.name;
		assertTrue(manager.setNodeName(info(b.bssid, b.address), "Hall"));
		assertEquals("Hall", b.name);
		// B renamed while A keeps its name shows that A forwarded the command rather than running
		// it itself.
		assertEquals(nameOfA, a.name);
	}

	@Test
	public void replyWithWrongIdsOrDirectionIsRefused() throws Exception {
		try (final DatagramSocket responder = new DatagramSocket(new InetSocketAddress("127.0.0.5", StubLamps.PORT))) {
			new Thread(() -> {
				try {
					DatagramPacket req = new DatagramPacket(new byte[1024], 1024);
					responder.receive(req);
					ProtocolId summary = ProtocolId.GET_LAMP_SUMMARY, other = ProtocolId.SET_NODE_NAME;
					reply(responder, req, summary.getSubsysId(), other.getCmdId(), 1, "wrong command");
					reply(responder, req, other.getSubsysId(), summary.getCmdId(), 1, "wrong subsystem");
					reply(responder, req, summary.getSubsysId(), summary.getCmdId(), 0, "wrong direction");
					reply(responder, req, summary.getSubsysId(), summary.getCmdId(), 1, "right");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}).start();
			LedInfo info = info("b0:ce:18:00:00:09", "127.0.0.5");
			// Getting the name "right" shows the first three replies were skipped, not simply the
			// first reply taken.
			assertTrue(LedManager.getInstance().getLampSummary(info));
			assertEquals("right", info.getName());
		}
	}

	/** A summary reply under the request's header with the given ids and route direction. */
	private static void reply(DatagramSocket s, DatagramPacket req, int subsys, int cmd, int direction, String name)
			throws IOException {
		// The header is the default length plus 4 bytes per hop IP, whose count is at byte 2; a
		// request with 2 hops has a header 8 bytes longer.
		int head = BaseProtocol.REQUEST_DEFAULT_LENGTH + req.getData()[2] * 4;
		ByteBuffer bb = ByteBuffer.allocate(head + 103);
		// The request header is copied as is, keeping its hop list, then the absolute put at index
		// 3 overwrites only the direction byte and leaves the position at head.
		bb.put(req.getData(), 0, head).put(3, (byte) direction);
		// The absolute puts write the two ids, big-endian as ByteBuffer does by default, into the
		// header's last four bytes without moving the position.
		bb.putShort(head - 4, (short) subsys).putShort(head - 2, (short) cmd);
		bb.put(new byte[5]); // flag 0, on/off, two brightness bytes, memory
		BaseProtocol.writeString(bb, "b0:ce:18:00:00:09", BaseProtocol.BSSID_LEN);
		BaseProtocol.writeString(bb, name, BaseProtocol.SSID_LEN);
		BaseProtocol.writeString(bb, name, BaseProtocol.NAME_LEN);
		BaseProtocol.writeString(bb, "WPA2PSK", BaseProtocol.MODE_LEN);
		// Only bb.position() bytes, the part written, go back to the address the request came
		// from.
		s.send(new DatagramPacket(bb.array(), bb.position(), req.getSocketAddress()));
	}

	@Test
	public void firmwareOfOneOrSeveralPacketsArrivesWhole() throws Exception {
		// One byte over two full packets makes the transfer take three packets, the last holding a
		// single byte.
		byte[] image = new byte[2 * BaseSubProtocol.MAX_PACKAGE_SIZE + 1];
		// The fixed seed gives the same image bytes on every run.
		new Random(7).nextBytes(image);
		File file = tmp.newFile("image.bin");
		Files.write(file.toPath(), image);
		StubLamps.Lamp lamp = lamps.lamp(0);
		LedInfo info = info(lamp.bssid, lamp.address);

		assertFalse(LedManager.getInstance().firmWare(info, file.getPath() + ".missing"));
		assertTrue(LedManager.getInstance().firmWare(info, file.getPath()));
		assertArrayEquals(image, lamp.firmware);

		// The same path is rewritten with a shorter image, so the assertion below needs the lamp
		// to hold only the new image and nothing left of the first.
		byte[] small = Arrays.copyOf(image, 100); // a single packet
		Files.write(file.toPath(), small);
		assertTrue(LedManager.getInstance().firmWare(info, file.getPath()));
		assertArrayEquals(small, lamp.firmware);
	}
}
