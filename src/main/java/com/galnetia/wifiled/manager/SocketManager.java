/*
 * Sends protocol requests over one shared UDP socket and collects the replies, retrying up to the
 * protocol's send count. Each public sender builds the request through BaseProtocol.createRequest,
 * sends it with send, and reads packets with receive. Packets are filtered by length in
 * getResponseBytes and handed to BaseProtocol.parseResponse. The public send and receive methods
 * are synchronized on the single instance from getInstance because they share the socket and
 * mSendCount. sendProtocol and sendBroadcast close the socket when they finish, and the next send
 * or receive reopens it lazily.
 */
package com.galnetia.wifiled.manager;

import android.os.SystemClock;

import com.galnetia.common.utils.LogUtils;
import com.galnetia.wifiled.protocol.BaseProtocol;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * socket的管理类
 */
public class SocketManager {
	public static int SEND_MAX_COUNT = 2;
	public static int RECEIVE_MAX_COUNT = 2;

	/**
	 * Remote port that every request goes to; it is also the default local port through
	 * GalnetiaBuildConfig.LOCAL_UDP_PORT.
	 */
	public static final int TARGET_HOST_PORT = 9060;
	/**
	 * Size of each send and receive buffer; getResponseBytes drops a reply of exactly this length.
	 */
	public static final int MAX_BUFFER_SIZE = 1024 * 10;
	/**
	 * A reply must be longer than this many bytes: 25 bytes is dropped, 26 is passed on to
	 * parsing.
	 */
	public static final int MIN_CHECK_SUM = 25;
	public static final int RECEIVE_INTERVAL = 20;

	private static SocketManager mInstance;

	/**
	 * Opened lazily by checkAndInitSocket and set back to null by closeSocket.
	 */
	private DatagramSocket mSocket;

	/**
	 * Counts sends of the current request; send increments it and the senders reset it to 0, so it
	 * bounds their retry loops.
	 */
	private int mSendCount = 0;

	private SocketManager() {
	}

	/**
	 * Reopens the socket when it was never opened or has been closed, so callers need no setup
	 * step before sending or receiving.
	 */
	private void checkAndInitSocket() throws Exception {
		if (mSocket == null || mSocket.isClosed()) {
			// Binds local port LOCAL_UDP_PORT (by default 9060, the same port requests go to), so
			// replies arrive on the socket that sent them; a second bind while one is open fails.
			mSocket = new DatagramSocket(GalnetiaBuildConfig.LOCAL_UDP_PORT);
			mSocket.setBroadcast(true);
		}
	}

	public void closeSocket() {
		try {
			if (mSocket != null && !mSocket.isClosed()) {
				mSocket.close();
				// Setting the field to null lets checkAndInitSocket open a fresh socket on the
				// next call.
				mSocket = null;
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	public synchronized static SocketManager getInstance() {
		if (mInstance == null) {
			mInstance = new SocketManager();
		}
		return mInstance;
	}

	/**
	 * 发送协议报文，当成功或达到协议定义的次数后停止
	 * 
	 * @param baseProtocol
	 *            协议报文对象
	 * @return true/false
	 */
	public synchronized boolean sendProtocol(BaseProtocol baseProtocol) {
		return sendProtocol(baseProtocol, true);
	}

	/**
	 * 发送协议报文
	 * 
	 * @param baseProtocol
	 *            协议报文对象
	 * @param retry
	 *            true:协议次数发完或成功才退出(如果有重试的话)，false:单次发送
	 * @return true/false
	 */
	public synchronized boolean sendProtocol(BaseProtocol baseProtocol,
			boolean retry) {
		boolean success = false;
		// Reset before the loop because send counts each attempt; with getSendCount() 3 and no
		// valid reply, the request goes out three times.
		mSendCount = 0;
		ByteBuffer sendBuffer = ByteBuffer.allocate(MAX_BUFFER_SIZE);
		if (baseProtocol.createRequest(sendBuffer)) {
			String hostIp = baseProtocol.getSendIp();
			int timeOut = baseProtocol.getTimeOut();// 毫秒
			int sendCount = baseProtocol.getSendCount();
			while (mSendCount < sendCount && !success) {
				try {
					send(sendBuffer, hostIp);
					long startTime = System.currentTimeMillis();
					// Listens for up to twice the timeout after each send and skips unparseable
					// packets. A single receive that waits timeOut ms with nothing throws
					// SocketTimeoutException, which leaves this loop and moves on to the next
					// send.
					while (!success
							&& System.currentTimeMillis() - startTime < timeOut * 2) {
						DatagramPacket receivePkt = receive(timeOut);
						ByteBuffer receiveBuffer = getResponseBytes(receivePkt);
						if (receiveBuffer != null
								&& baseProtocol.parseResponse(receiveBuffer)) {
							success = true;
							break;
						} else {
							LogUtils.e("协议解析失败");
						}
					}
				} catch (SocketTimeoutException e) {
					LogUtils.e("协议接收超时");
					success = false;
				} catch (Exception e) {
					LogUtils.e(e);
					success = false;
				}
				if (!retry) {// 只发一次就退出
					break;
				}
			}
			// Closing here frees the local port; later calls reopen it.
			closeSocket();
		}
		return success;
	}

	/**
	 * 发送某协议，而不接收其返回值
	 * 
	 * @param baseProtocol
	 */
	public synchronized void sendProtocolOnly(BaseProtocol baseProtocol) {
		ByteBuffer sendBuffer = ByteBuffer.allocate(MAX_BUFFER_SIZE);
		if (baseProtocol.createRequest(sendBuffer)) {
			String hostIp = baseProtocol.getSendIp();
			try {
				send(sendBuffer, hostIp);
			} catch (Exception e) {
				LogUtils.e(e);
			}
		}
	}

	/**
	 * 接收一段时间的所有数据包，而不做协议解析
	 * 
	 * @param timeOut
	 */
	public synchronized void receiveProtocolOnly(int timeOut) {
		// Drains whatever arrives for timeOut ms without parsing it; the first receive timeout or
		// error ends the loop early, and the socket is left open.
		long startTime = System.currentTimeMillis();
		try {
			while (System.currentTimeMillis() - startTime < timeOut) {
				receive(timeOut);
			}
		} catch (Exception e) {
			LogUtils.e("协议接收超时");
		}
	}

	private ByteBuffer getResponseBytes(DatagramPacket receivePkt) {
		ByteBuffer receiveBuffer = null;
		if (receivePkt != null && receivePkt.getLength() > MIN_CHECK_SUM
				&& receivePkt.getLength() < MAX_BUFFER_SIZE) {
			// Copies only the received length, because the packet's backing array is
			// MAX_BUFFER_SIZE bytes long.
			receiveBuffer = ByteBuffer.allocate(receivePkt.getLength());
			byte[] data = receivePkt.getData();
			receiveBuffer.put(data, 0, receivePkt.getLength());
		}
		return receiveBuffer;
	}

	private void send(ByteBuffer sendBuffer, String hostIp) throws Exception {
		mSendCount++;
		checkAndInitSocket();

		InetAddress address = InetAddress.getByName(hostIp);
		// Buffer中有个指针，比如put()方法，get()方法，指针在下一位
		// 而我们使用getBytes的之前，需要指针从头开始
		((Buffer) sendBuffer).flip();
		// get below reads up to the limit, so a flip on a later resend sets the same limit again:
		// a 30-byte request flips to limit 30, is read to position 30, and the next flip again
		// gives limit 30 from position 0.
		byte[] msgBuffer = new byte[sendBuffer.limit()];
		sendBuffer.get(msgBuffer);

		DatagramPacket sendPacket = new DatagramPacket(msgBuffer,
				msgBuffer.length, address, TARGET_HOST_PORT);
		printLog(msgBuffer, msgBuffer.length, hostIp, true);
		try {
			mSocket.send(sendPacket);
		} catch (SocketException e) {
			// Only an unreachable-network error gets one more try after a 3 s pause; any other
			// socket error goes to the caller's catch.
			if (e.getMessage() != null
					&& e.getMessage().contains("Network is unreachable")) {
				SystemClock.sleep(3000);
				mSocket.send(sendPacket); // may throw another exception
			} else {
				throw e;
			}
		}
	}

	private DatagramPacket receive(int timeOut) throws Exception {
		checkAndInitSocket();
		byte[] inMsgBuffer = new byte[MAX_BUFFER_SIZE];
		DatagramPacket receivePkt = new DatagramPacket(inMsgBuffer,
				inMsgBuffer.length);
		// The timeout applies to this one receive; when it expires, SocketTimeoutException goes to
		// the caller.
		mSocket.setSoTimeout(timeOut);
		mSocket.receive(receivePkt);
		printLog(receivePkt.getData(), receivePkt.getLength(), receivePkt
				.getAddress().getHostAddress(), false);
		return receivePkt;
	}

	/**
	 * Synchronized like the other senders, since they share the socket and the send count. Keeps
	 * listening after a match so every responder is seen; the last matching sender's address wins
	 * as the extra.
	 */
	public synchronized boolean sendBroadcast(BaseProtocol baseProtocol) {
		boolean success = false;
		mSendCount = 0;
		ByteBuffer sendBuffer = ByteBuffer.allocate(MAX_BUFFER_SIZE);
		if (baseProtocol.createRequest(sendBuffer)) {
			String hostIp = baseProtocol.getSendIp();
			int timeOut = baseProtocol.getTimeOut();// 毫秒
			int sendCount = baseProtocol.getSendCount();
			// Unlike sendProtocol, a success does not stop the loop: all getSendCount() sends are
			// made, each followed by a full listening window.
			while (mSendCount < sendCount) {
				try {
					send(sendBuffer, hostIp);
					long startTime = System.currentTimeMillis();
					while (System.currentTimeMillis() - startTime < timeOut * 2) {
						DatagramPacket receivePkt = receive(timeOut);
						ByteBuffer receiveBuffer = getResponseBytes(receivePkt);
						if (receiveBuffer != null
								&& baseProtocol.parseResponse(receiveBuffer)) {
							// InetAddress.toString() gives "host/ip", which starts with "/" when
							// no host name is known; substring(1) drops that slash to leave the
							// dotted address.
							String ip = receivePkt.getAddress().toString()
									.substring(1);
							baseProtocol.setExtra(ip);
							success = true;
						} else {
							LogUtils.e("协议解析失败");
						}
					}
				} catch (SocketTimeoutException e) {
					LogUtils.e("协议接收超时");
				} catch (Exception e) {
					LogUtils.e(e);
				}
			}
			closeSocket();
		}
		return success;
	}

	private void printLog(byte[] msg, int length, String hostIp, boolean isSend) {
		if (isSend) {
			LogUtils.i("发送数据:" + hostIp
					+ "-----------------------------------");
		} else {
			LogUtils.i("接受数据:" + hostIp
					+ "-----------------------------------");
		}
		StringBuilder stringBuilder = new StringBuilder();
		// Logs each byte as a signed decimal, so 0xFF shows as -1.
		for (int i = 0; i < length; i++) {
			stringBuilder.append(msg[i]).append(" ");
		}
		LogUtils.i(stringBuilder.toString());
	}
}
