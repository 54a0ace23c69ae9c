/*
 * Builds and reads the routed header that comes before every lamp request and reply, and leaves
 * the bodies to subclasses. createRequest runs initRequest to derive the route count, lengths and
 * ids, writes the header, then calls onCreateRequest. parseResponse flips a filled buffer, reads
 * the same layout back, calls onParseResponse and judges the reply with checkResponse. Requests
 * and replies share the same fields, so parsing a reply overwrites the route list and addresses
 * used for sending.
 */
package com.galnetia.wifiled.protocol;

import com.galnetia.common.utils.ByteUtils;
import com.galnetia.common.utils.IpUtils;
import com.galnetia.common.utils.LogUtils;
import com.galnetia.wifiled.manager.SocketManager;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseProtocol {

	public static final int DEFAULT_TIMEOUT = 2000;
	public static final int DEFAULT_SEND_COUNT = 2;
	/**
	 * Header bytes with no route IPs: 2 for the length, 3 single-byte fields, 4 for the source IP,
	 * 4 for the destination IP, 2 for the subsystem id and 2 for the command id.
	 */
	public final static int REQUEST_DEFAULT_LENGTH = 17;// 默认长度
	
	private int mHeadLen;
	
	/**表示参数的字节数，不包含自身*/
	protected int mPackageLen;
	/**下一节点 IP地址个数*/
	protected int mIpSum;
	/**表示该包的传输方式。00表示只对发送端进行路由控制，01表示只单对接收端进行路由控制，10表示对双端进行路由控制，双端分为父节点接收端和本节点的服器*/
	protected int mRouteDirect;
	/**表示从路由表中选择执行路由的IP位置号。参数0，表示从上交源服务器执行路由控制，n表示从下交路由表第n个节点开始执行路由控制，00表示不修改返回包包头部分。*/
	protected int mExcuteIpNo; 
	
	protected List<String> mIpList;
	/**源IP*/
	/**host ip  主动发包IP*/
	protected String mSrcIp;
	protected String mDestIp;
	protected String mSendIp;
	protected int mSubsysId;
	protected int mCmdId;
	
	
	public String getSendIp() {
		return mSendIp;
	}

	public void setSendIp(String sendIp) {
		this.mSendIp = sendIp;
	}

	public String getSrcIp() {
		return mSrcIp;
	}

	public void setSrcIp(String srcIp) {
		this.mSrcIp = srcIp;
	}

	public String getDestIp() {
		return mDestIp;
	}

	public void setDestIp(String destIp) {
		this.mDestIp = destIp;
	}

	public List<String> getIpList() {
		return mIpList;
	}

	public void setIpList(List<String> ipList) {
		this.mIpList = ipList;
	}

	protected abstract ProtocolId getProtocolId();

	public int getTimeOut() {
		return DEFAULT_TIMEOUT;
	}

	public int getSendCount() {
		return DEFAULT_SEND_COUNT;
	}
	/**
	 * 初始化基本参数
	 */
	protected void initRequest(){
		// Requests always go out with direction 0, while checkResponse expects direction 1 in the
		// reply.
		mExcuteIpNo = 1;
		mRouteDirect = 0;

		if (mIpList == null) {
			mIpSum = 0;
		} else {
			mIpSum = mIpList.size();
		}
		// Example: two route IPs give mPackageLen = 8 + 17 - 12 = 13 and a 25-byte header.
		mPackageLen = mIpSum*4 + REQUEST_DEFAULT_LENGTH - 12;
		mCmdId = getProtocolId().getCmdId();
		mSubsysId = getProtocolId().getSubsysId();
	}
	
	/**
	 * Writes from position 0 after clear, so earlier content is discarded. Any exception, such as
	 * overflowing a buffer too small for header plus body, is logged and the method returns false.
	 */
	public boolean createRequest(ByteBuffer bb) {
		initRequest();
		bb.clear();
		boolean hasCreateRequest = false;
		try {
			int ipLen = mIpSum * 4;
			mHeadLen = ipLen + REQUEST_DEFAULT_LENGTH;

			byte[] bytes = ByteUtils.int2ByteArray(mPackageLen, 2);
			bb.put(bytes);
			bb.put((byte) mIpSum);
			bb.put((byte) mRouteDirect);
			bb.put((byte) mExcuteIpNo);

			for (int i = 0; i < mIpSum; i++) {
				String strIp = mIpList.get(i);
				byte[] buf = IpUtils.ip2byte(strIp);
				for (int j = 0; j < buf.length; j++) {
					bb.put(buf[j]);
				}
			}

			// SRC_IP
			byte[] srcBuf = IpUtils.ip2byte(mSrcIp);
			bb.put(srcBuf);
			// DEST_IP
			byte[] destBuf = IpUtils.ip2byte(mDestIp);
			bb.put(destBuf);

			bytes = ByteUtils.int2ByteArray(mSubsysId, 2);
			bb.put(bytes);

			bytes = ByteUtils.int2ByteArray(mCmdId, 2);

			bb.put(bytes);

			
			onCreateRequest(bb);
			hasCreateRequest = true;
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return hasCreateRequest;
	}

	protected void onCreateRequest(ByteBuffer bb) {
	}
	
	
	/**
	 * Expects bb to be just filled, with its position at the end of the data; flip makes those
	 * bytes readable from 0. A reply that is too short throws an underflow, and the method returns
	 * false.
	 */
	public boolean parseResponse(ByteBuffer bb) {
		bb.flip();

		boolean hasParse = false;
		try {
			// 1.DATA_LEN
			byte[] byteBuf = new byte[2];
			bb.get(byteBuf);
			mPackageLen = ByteUtils.byteArray2Int(byteBuf);
			// 2.IP_SUM
			mIpSum = bb.get();
			// 3.ROUTE_DIRECT
			mRouteDirect = bb.get();
			// 4.EXECUTE_IP_NO
			mExcuteIpNo = bb.get();
			// 5.IP_LIST
			mIpList = new ArrayList<String>();
			for (int i = 0; i < mIpSum; i++) {
				byte[] buf = new byte[4];
				bb.get(buf);
				String strIp = IpUtils.ip2String(buf);
				mIpList.add(strIp);
			}
			// 6.SRC_IP
			byte[] srcIpBytes = new byte[4];
			bb.get(srcIpBytes);
			
			mSrcIp = IpUtils.ip2String(srcIpBytes);
			
			// 7.DEST_IP
			byte[] destIpBytes = new byte[4];
			bb.get(destIpBytes);
			mDestIp = IpUtils.ip2String(destIpBytes);

			// 8.SUBSYS_ID
			byte[] subsysIdBytes = new byte[2];
			bb.get(subsysIdBytes);
			mSubsysId = ByteUtils.byteArray2Int(subsysIdBytes);
			// 9.CMD_ID
			byte[] cmdIdBytes = new byte[2];
			bb.get(cmdIdBytes);
			mCmdId = ByteUtils.byteArray2Int(cmdIdBytes);
			mHeadLen =  mIpSum*4 + REQUEST_DEFAULT_LENGTH;
			onParseResponse(bb);
			hasParse = checkResponse();
		} catch (Exception e) {
			LogUtils.e(e);

		}
		
		if(hasParse){
			LogUtils.i("协议:"+getProtocolId().getDescribe()+"解析成功");
		}else{
			LogUtils.e("协议:"+getProtocolId().getDescribe()+"解析失败");
		}
		
		return hasParse;
	}

	/**
	 * A reply is accepted only when its command and subsystem ids map back to this protocol and
	 * its direction byte is 1. Subclasses add their body checks on top of this.
	 */
	protected boolean checkResponse() {
		return ProtocolId.getFuncId(mCmdId, mSubsysId)==getProtocolId() && mRouteDirect==1;
	}
	
	protected void onParseResponse(ByteBuffer bb) throws Exception {
	}
	
	public boolean send() {
		return SocketManager.getInstance().sendProtocol(this);
	}
	

	/**
	 * No-op hook; DiscoverDeviceProtocol uses it to collect IP strings.
	 */
	public void setExtra(Object obj) {
		
	}

	/** Widths of the fixed-width string fields in the bodies. */
	public static final int BSSID_LEN = 18;
	public static final int SSID_LEN = 32;
	public static final int NAME_LEN = 32;
	public static final int PWD_LEN = 32;
	public static final int MODE_LEN = 16;

	/** Writes str as UTF-8 in exactly len bytes: zero-padded, or cut when longer; null as all zeros. */
	public static void writeString(ByteBuffer bb, String str, int len) {
		// Example: "abc" with len 5 writes 61 62 63 00 00. A cut can end partway through a
		// multi-byte UTF-8 character.
		byte[] bytes = new byte[len];
		if (str != null) {
			byte[] src = str.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(src, 0, bytes, 0, Math.min(len, src.length));
		}
		bb.put(bytes);
	}

	/** Reads a field that writeString wrote, padding and surrounding whitespace trimmed; never null. */
	public static String readString(ByteBuffer bb, int len) {
		byte[] bytes = new byte[len];
		bb.get(bytes);
		// trim also strips the zero padding, because it removes every char at or below U+0020.
		return new String(bytes, StandardCharsets.UTF_8).trim();
	}
}
