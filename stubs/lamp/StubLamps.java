/*
 * Stand-in for the Wi-Fi LED lamps (devices): a small UDP program, not a rebuild of a lamp, that
 * lets the app's code run on one machine. Each lamp listens on its own loopback address
 * (127.0.0.x) at port 9060 and keeps its own state; one shared socket takes the broadcasts (bind
 * address BROADCAST, 127.255.255.255, which tests also put in GalnetiaBuildConfig.BROADCAST_ADDRESS)
 * and lets every lamp that is not behind another lamp answer from its own address. Every answer is
 * computed from the request and the lamp's state and goes back to the request's sender (address and
 * port) under the request's own header with route direction 1, so with its ids (the app's ProtocolId
 * table). A request whose destination IP is another lamp (sent through a hop lamp) is answered for
 * that lamp.
 * Run in-process (start, lamp(i), stop) or as its own process: java lamp.StubLamps [count] [broadcast].
 */
package lamp;

import com.galnetia.common.utils.ByteUtils;
import com.galnetia.common.utils.IpUtils;
import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.SocketManager;
import com.galnetia.wifiled.protocol.BaseProtocol;
import com.galnetia.wifiled.protocol.BaseSubProtocol;
import com.galnetia.wifiled.protocol.ProtocolId;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class StubLamps {

	public static final int PORT = SocketManager.TARGET_HOST_PORT;
	public static final String BROADCAST = "127.255.255.255";

	/** Configuration states, also sent as the "status" byte of the replies that have one. */
	public static final int CONF_IDLE = 0, CONF_STARTED = 1, CONF_AUTO = 2, CONF_COMMITTED = 3;

	public static final String SECURITY_ON = "WPA2PSK";
	public static final String PRODUCT_NAME = "Galnetia Wi-Fi LED";
	public static final int PRODUCT_ID = 1;

	/** One lamp. Tests read and set the fields; the server changes them under the lamp's lock. */
	public static class Lamp {
		public final String address;
		public final String bssid;
		public volatile String ssid, name, securityMode, password;
		public volatile int onOff, brightness1, brightness2, recall, confState;
		public volatile String swVer = "1.0.0", hwVer = "1.0";
		/** The lamp this one is configured behind (it is then that lamp's member), or null. */
		public volatile Lamp parent;
		/** The last firmware received whole. */
		public volatile byte[] firmware = new byte[0];
		private int mSessionId, mNextIndex;
		private ByteArrayOutputStream mUpload;
		private DatagramSocket mSocket;

		public Lamp(String address, String bssid) {
			this.address = address;
			this.bssid = bssid;
			reset();
		}

		/** Factory defaults: names from the BSSID's last 3 bytes, default password, full light. */
		public synchronized void reset() {
			String suffix = bssid.substring(9).replace(":", "").toUpperCase();
			ssid = LedInfo.LED_DEFAULT_SSID + suffix;
			name = LedInfo.LED_DEFAULT_NAME + suffix;
			securityMode = SECURITY_ON;
			password = LedInfo.LED_DEFULT_SECURITY_PWD;
			onOff = 1;
			brightness1 = brightness2 = LedInfo.LED_BRIGHTNESS_MAX;
			recall = 0;
			confState = CONF_IDLE;
		}
	}

	private final List<Lamp> mLamps;
	private final List<DatagramSocket> mSockets = new ArrayList<DatagramSocket>();

	private StubLamps(List<Lamp> lamps) {
		this.mLamps = lamps;
	}

	/** count lamps at 127.0.0.2, 127.0.0.3, ... with BSSIDs b0:ce:18:00:00:01, :02, ... */
	public static List<Lamp> newLamps(int count) {
		List<Lamp> lamps = new ArrayList<Lamp>();
		for (int i = 0; i < count; i++) {
			lamps.add(new Lamp("127.0.0." + (i + 2), String.format("b0:ce:18:00:00:%02x", i + 1)));
		}
		return lamps;
	}

	/** Serves newLamps(count), taking broadcasts at BROADCAST. */
	public static StubLamps start(int count) throws IOException {
		return start(newLamps(count), BROADCAST);
	}

	public static StubLamps start(List<Lamp> lamps, String broadcastAddress) throws IOException {
		StubLamps stub = new StubLamps(lamps);
		try {
			for (Lamp lamp : lamps) {
				lamp.mSocket = stub.serve(lamp.address, lamp);
			}
			stub.serve(broadcastAddress, null);
		} catch (IOException e) {
			stub.stop();
			throw e;
		}
		return stub;
	}

	public Lamp lamp(int i) {
		return mLamps.get(i);
	}

	public List<Lamp> lamps() {
		return mLamps;
	}

	public void stop() {
		for (DatagramSocket socket : mSockets) {
			socket.close();
		}
	}

	public static void main(String[] args) throws Exception {
		StubLamps stub = start(newLamps(args.length > 0 ? Integer.parseInt(args[0]) : 3),
				args.length > 1 ? args[1] : BROADCAST);
		for (Lamp lamp : stub.lamps()) {
			System.out.println("lamp " + lamp.bssid + " at " + lamp.address + ":" + PORT);
		}
		Thread.sleep(Long.MAX_VALUE);
	}

	/** Binds address:PORT and answers there for lamp, or for every direct lamp when lamp is null. */
	private DatagramSocket serve(String address, final Lamp lamp) throws IOException {
		final DatagramSocket socket = new DatagramSocket(null);
		mSockets.add(socket);
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(address, PORT));
		Thread thread = new Thread("stub lamp " + address) {
			public void run() {
				byte[] buf = new byte[65536];
				while (!socket.isClosed()) {
					DatagramPacket packet = new DatagramPacket(buf, buf.length);
					try {
						socket.receive(packet);
						ByteBuffer request = ByteBuffer.wrap(buf, 0, packet.getLength());
						if (lamp != null) {
							answer(lamp, false, request, packet.getSocketAddress());
						} else {
							for (Lamp each : mLamps) {
								if (each.parent == null) {
									answer(each, true, request.duplicate(), packet.getSocketAddress());
								}
							}
						}
					} catch (Exception e) {
						if (!socket.isClosed()) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		return socket;
	}

	private Lamp lampAt(String address) {
		for (Lamp lamp : mLamps) {
			if (lamp.address.equals(address)) {
				return lamp;
			}
		}
		return null;
	}

	private static int read(ByteBuffer bb, int len) {
		byte[] bytes = new byte[len];
		bb.get(bytes);
		return ByteUtils.byteArray2Int(bytes);
	}

	/**
	 * Reads the header (length 2, IP count 1, route direction 1, executing IP number 1, the hop IPs,
	 * source 4, destination 4, subsystem 2, command 2) and sends the reply from at's socket: the
	 * same header with route direction 1, then the body. It answers for at itself when broadcast,
	 * else for the lamp the destination IP names (at, or another lamp when the request came through
	 * at as a hop); anything else is dropped.
	 */
	private void answer(Lamp at, boolean broadcast, ByteBuffer req, SocketAddress sender) throws IOException {
		int start = req.position();
		read(req, 2);
		int ipSum = read(req, 1);
		req.position(req.position() + 2 + ipSum * 4 + 4);
		byte[] dest = new byte[4];
		req.get(dest);
		int subsys = read(req, 2);
		ProtocolId id = ProtocolId.getFuncId(read(req, 2), subsys);
		Lamp target = broadcast ? at : lampAt(IpUtils.ip2String(dest));
		if (target == null || id == null) {
			return;
		}

		ByteBuffer out = ByteBuffer.allocate(SocketManager.MAX_BUFFER_SIZE);
		out.put(req.array(), req.arrayOffset() + start, req.position() - start);
		out.put(3, (byte) 1);
		synchronized (target) {
			body(target, id, req, out);
		}
		at.mSocket.send(new DatagramPacket(out.array(), out.position(), sender));
	}

	private static byte flag(boolean ok) {
		return (byte) (ok ? 0 : 1);
	}

	/** The summary record: on/off, brightness1, brightness2, recall, BSSID, SSID, name, security mode. */
	private static void summary(Lamp lamp, ByteBuffer out) {
		out.put((byte) lamp.onOff);
		out.put((byte) lamp.brightness1);
		out.put((byte) lamp.brightness2);
		out.put((byte) lamp.recall);
		BaseProtocol.writeString(out, lamp.bssid, BaseProtocol.BSSID_LEN);
		BaseProtocol.writeString(out, lamp.ssid, BaseProtocol.SSID_LEN);
		BaseProtocol.writeString(out, lamp.name, BaseProtocol.NAME_LEN);
		BaseProtocol.writeString(out, lamp.securityMode, BaseProtocol.MODE_LEN);
	}

	private List<Lamp> members(Lamp lamp) {
		List<Lamp> members = new ArrayList<Lamp>();
		for (Lamp each : mLamps) {
			if (each.parent == lamp) {
				members.add(each);
			}
		}
		return members;
	}

	/** Applies the request to the lamp and writes the reply body. */
	private void body(Lamp l, ProtocolId id, ByteBuffer req, ByteBuffer out) {
		switch (id) {
		case DISCOVER_DEVICE:
			out.put((byte) (members(l).isEmpty() ? 0 : 1));
			break;
		case SENIOR_DISCOVER_DEVICE:
		case GET_LAMP_SUMMARY:
			out.put(flag(true));
			summary(l, out);
			break;
		case GET_GENERIC_INFO:
			BaseProtocol.writeString(out, PRODUCT_NAME, 32);
			out.put(ByteUtils.int2ByteArray(PRODUCT_ID));
			BaseProtocol.writeString(out, l.swVer, 16);
			BaseProtocol.writeString(out, l.hwVer, 16);
			for (String part : l.bssid.split(":")) {
				out.put((byte) Integer.parseInt(part, 16));
			}
			break;
		case GET_NETWORK_INFO_MEM:
			List<Lamp> members = members(l);
			out.put(flag(true));
			out.put((byte) members.size());
			for (Lamp member : members) {
				out.put(IpUtils.ip2byte(member.address));
				summary(member, out);
			}
			break;
		case START_CONFIG:
			l.confState = CONF_STARTED;
			out.put(flag(true));
			break;
		case SET_DEVICE_AUTO_CONFIG:
			l.confState = CONF_AUTO;
			out.put(flag(true));
			break;
		case COMMIT_CONFIGURE:
		case COMMIT_CONFIGURE2:
			l.confState = CONF_COMMITTED;
			out.put(flag(true));
			out.put((byte) l.confState);
			break;
		case END_CONFIG:
			// Ends the session; a committed configuration stays.
			if (l.confState != CONF_COMMITTED) {
				l.confState = CONF_IDLE;
			}
			out.put(flag(true));
			break;
		case CANCEL_CURRENT_CONFIG:
			l.confState = CONF_IDLE;
			out.put(flag(true));
			break;
		case SET_DEFAULT_CONFIG:
			l.reset();
			out.put(flag(true));
			break;
		case SET_SSID:
			String ssid = BaseProtocol.readString(req, BaseProtocol.SSID_LEN);
			if (ssid.length() > 0) {
				l.ssid = ssid;
			}
			out.put(flag(ssid.length() > 0));
			break;
		case SET_NODE_NAME:
			String name = BaseProtocol.readString(req, BaseProtocol.NAME_LEN);
			if (name.length() > 0) {
				l.name = name;
			}
			out.put(flag(name.length() > 0));
			break;
		case SET_SECURITY_CONFIG:
			l.securityMode = BaseProtocol.readString(req, BaseProtocol.MODE_LEN);
			l.password = BaseProtocol.readString(req, BaseProtocol.PWD_LEN);
			out.put(flag(true));
			break;
		case CHECK_LAMP_SELF_SECURITY:
			String pwd = BaseProtocol.readString(req, BaseProtocol.PWD_LEN);
			out.put(flag(true));
			out.put((byte) l.confState);
			BaseProtocol.writeString(out, l.bssid, BaseProtocol.BSSID_LEN);
			out.put(flag(pwd.equals(l.password)));
			break;
		case SET_LAMP_BRIGHTNESS:
			int onOff = read(req, 1);
			int brightness = read(req, 1);
			if (brightness <= LedInfo.LED_BRIGHTNESS_MAX) {
				l.onOff = onOff;
				l.brightness1 = l.brightness2 = brightness;
			}
			out.put(flag(brightness <= LedInfo.LED_BRIGHTNESS_MAX));
			break;
		case GET_LAMP_DIMMIG_RECALL:
			out.put(flag(true));
			out.put((byte) l.confState);
			out.put((byte) l.recall);
			break;
		case SET_LAMP_DIMMIG_RECALL:
			l.recall = read(req, 1);
			out.put(flag(true));
			break;
		case FIRM_WARE:
			firmware(l, req, out);
			break;
		}
	}

	/**
	 * One fragment: packet bytes 4, trans type 1 (1 single packet, 2 several), data mode 1 (0 the
	 * last packet, 1 more to come), session 4, count 4, index 4, data. Fragment 1 starts a new
	 * upload; the next expected fragment is appended, an earlier one is only acknowledged again, a
	 * later one or another trans type refused. The image is taken when the last packet says it is
	 * the last. The reply (flag, then the same fragment header with no data) asks for the next
	 * index, which exceeds the count once all have arrived.
	 */
	private static void firmware(Lamp l, ByteBuffer req, ByteBuffer out) {
		read(req, 4);
		int transType = read(req, 1);
		int mode = read(req, 1);
		int session = read(req, 4);
		int count = read(req, 4);
		int index = read(req, 4);
		if (index == 1) {
			l.mUpload = new ByteArrayOutputStream();
			l.mNextIndex = 1;
			l.mSessionId = session != 0 ? session : l.mSessionId + 1;
		}
		boolean ok = l.mUpload != null && index <= l.mNextIndex && transType == (count > 1 ? 2 : 1);
		if (ok && index == l.mNextIndex) {
			l.mUpload.write(req.array(), req.arrayOffset() + req.position(), req.remaining());
			l.mNextIndex++;
			if (l.mNextIndex > count && mode == 0) {
				l.firmware = l.mUpload.toByteArray();
			}
		}
		out.put(flag(ok));
		out.put(ByteUtils.int2ByteArray(BaseSubProtocol.REQUEST_FORMAT_DEFAULT_LENGTH));
		out.put((byte) transType);
		out.put((byte) (l.mNextIndex > count ? 0 : 1));
		out.put(ByteUtils.int2ByteArray(l.mSessionId));
		out.put(ByteUtils.int2ByteArray(count));
		out.put(ByteUtils.int2ByteArray(l.mNextIndex));
	}
}
