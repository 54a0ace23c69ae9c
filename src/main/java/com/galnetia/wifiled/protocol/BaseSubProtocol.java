/*
 * Splits a payload into numbered packets of at most 8000 bytes and sends them in turn, each with
 * an 18-byte transfer sub-header after the routed header. The payload is either held whole through
 * setTotalData or fetched per packet from getSubData when only setTotalLen is set. send drives the
 * loop. After each exchange it uses mFlag and the fields that onParseResponse overwrites from a
 * reply to decide whether to advance, resend or stop.
 */
package com.galnetia.wifiled.protocol;

import android.os.SystemClock;

import com.galnetia.common.utils.ByteUtils;
import com.galnetia.common.utils.LogUtils;
import com.galnetia.wifiled.manager.SocketManager;

import java.nio.ByteBuffer;

public abstract class BaseSubProtocol extends BaseProtocol {
	/**
	 * 分包头部的默认长度
	 */
	public final static int REQUEST_FORMAT_DEFAULT_LENGTH = 18;
	public static final int MAX_PACKAGE_SIZE = 8000;
	/*
	 * 表示该包的总长度，字节数
	 * PACKET_BYTE
	 */
	protected int mPacketByte;
	/**
	 * 传输类型，1表示单包传输，2表示分包传输。
	 * TRANS_TYPE
	 */
	protected int mTransType;
	/**
	 * 表示传输的数据模式。00表示最后一包数据，01表示继续传输
	 * TRANS_DATA_MODE
	 */
	protected int mTransDataMode;
	
	/**
	 * 表示本次会话中该包属于第几包
	 * PACKET_CUR_INDEX
	 */
	protected int mPacketCurIndex;
	
	/**
	 * 表示本次会话所有包的数目
	 * PACKET_COUNT
	 */
	protected int mPacketCount;
	
	/**
	 * 表示本次会话的标识，用于区分表示本次传输会话，
	 * SESSION_ID
	 */
	protected int mSessionId;
	
	/**
	 * 需要传输的数据
	 */
	protected byte[] mTotalData;
	/**
	 * 需要传输的数据总长度
	 */
	protected long mTotalLen;
	/**
	 * 需要传输的子数据
	 */
	protected byte[] mSubData;
	
	/**
	 * 上一包返回数据错误标识
	 * 0:正确
	 * -1 :错误
	 */
	protected int mFlag;


	/**
	 * While this returns true, send never advances mPacketCurIndex itself; when it returns false,
	 * send counts packets locally and finishes after the last one.
	 */
	protected boolean isSend(){
		return true;
	}
	
	protected void setTotalData(byte[] totalData) {
		this.mTotalData = totalData;
	}


	protected void setTotalLen(long totalLen) {
		this.mTotalLen = totalLen;
	}


	@Override
	protected void initRequest(){
		super.initRequest();
		
		mPacketByte = REQUEST_FORMAT_DEFAULT_LENGTH;
		// Sub-header plus this packet's slice, e.g. 18 + 8000 = 8018.
		if(mSubData!=null && mSubData.length>0){
			mPacketByte += mSubData.length;
		}
	}
	@Override
	protected void onCreateRequest(ByteBuffer bb) {
		
		
		byte[] bytes = ByteUtils.int2ByteArray(mPacketByte);
		bb.put(bytes);

		bb.put((byte) mTransType);
		bb.put((byte) mTransDataMode);

		bytes = ByteUtils.int2ByteArray(mSessionId);
		bb.put(bytes);

		bytes = ByteUtils.int2ByteArray(mPacketCount);
		bb.put(bytes);

		bytes = ByteUtils.int2ByteArray(mPacketCurIndex);
		bb.put(bytes);

		if(mSubData!=null && mSubData.length>0){
			bb.put(mSubData);
		}
		
	}
	
	@Override
	protected void onParseResponse(ByteBuffer bb) throws Exception{
		// 1.PACKET_BYTE
		byte[] byteBuf = new byte[4];
		bb.get(byteBuf);
		mPacketByte = ByteUtils.byteArray2Int(byteBuf);

		// 2.TRANS_TYPE
		mTransType = bb.get();

		// 3.TRANS_DATA_MODE
		mTransDataMode = bb.get();

		// 4.SESSION_ID
		byteBuf = new byte[4];
		bb.get(byteBuf);
		mSessionId = ByteUtils.byteArray2Int(byteBuf);

		// 5.PACKET_COUNT
		byteBuf = new byte[4];
		bb.get(byteBuf);
		mPacketCount = ByteUtils.byteArray2Int(byteBuf);

		// 6.PACKET_CUR_INDEX
		byteBuf = new byte[4];
		bb.get(byteBuf);
		mPacketCurIndex = ByteUtils.byteArray2Int(byteBuf);
		LogUtils.e("解析 mPacketCurIndex:"+mPacketCurIndex);
		int remaining = bb.limit() - bb.position();
		if (remaining > 0) {
			byteBuf = new byte[remaining];
			bb.get(byteBuf);
			mSubData = byteBuf;
		}
		
		LogUtils.e("mFlag:"+mFlag);
	
	
	}
	
	@Override
	public boolean send() {
		// The packet count is the length divided by 8000, rounded up: 20000 bytes gives 2 full
		// packets plus a 4000-byte remainder, so 3. An empty array gives 0 packets, so nothing is
		// sent and send returns false.
		if (mTotalData != null) {
			mPacketCount = mTotalData.length / MAX_PACKAGE_SIZE;
			boolean isOver = mTotalData.length % MAX_PACKAGE_SIZE > 0;
			if (isOver) {
				mPacketCount += 1;
			}
		} else {
			if (mTotalLen > 0) {
				mPacketCount = (int) (mTotalLen / MAX_PACKAGE_SIZE);
				boolean isOver = mTotalLen % MAX_PACKAGE_SIZE > 0;
				if (isOver) {
					mPacketCount += 1;
				}
				
				LogUtils.e("mTotalLen / MAX_PACKAGE_SIZE:"+mTotalLen / MAX_PACKAGE_SIZE);
				LogUtils.e("mPacketCount:"+mPacketCount);
			
			} else {
				mPacketCount = 1;
			}
		}
		
		mPacketCurIndex = 1;
		mTransType = mPacketCount > 1 ? 2 : 1;
		
		boolean hasSend = false;
		while (true) {
			if (mPacketCurIndex > mPacketCount) {
				break;
			}
			mTransDataMode = mPacketCurIndex < mPacketCount ? 1 : 0;

			if (mTotalData != null) {
				if (mPacketCount == 1) {
					mSubData = mTotalData;
				} else {
					// Packet n starts at (n-1)*8000; packet 3 of 20000 bytes copies bytes 16000 to
					// 19999.
					int startIndex = (mPacketCurIndex - 1)
							* MAX_PACKAGE_SIZE;
					int subDataSize = mPacketCurIndex < mPacketCount ? MAX_PACKAGE_SIZE
							: mTotalData.length - startIndex;

					byte[] subData = new byte[subDataSize];
					System.arraycopy(mTotalData, startIndex, subData, 0,
							subDataSize);
					mSubData = subData;
				}
			} else if (mTotalLen > 0) {
				LogUtils.e("mPacketCurIndex:"+mPacketCurIndex);
				mSubData = getSubData(mPacketCurIndex);
			}

			boolean isSendProtocol = SocketManager.getInstance().sendProtocol(
					this);
			// After a failed send, up to five more tries follow, each after a 2-second pause. Once
			// a send succeeds, the remaining iterations do nothing.
			for (int i = 0; i < 5; i++) {

				if (!isSendProtocol) {
					SystemClock.sleep(2000);
					isSendProtocol = SocketManager.getInstance().sendProtocol(
							this);
				}
			}

			if (!isSendProtocol) {
				break;
			} else {
				// mFlag 0 accepts the packet, a negative value aborts with false, and a positive
				// value resends the current index with transfer type 1. The base class never sets
				// mFlag; FirmWareProtocol reads it from the reply.
				if (mFlag == 0) {
					if (mPacketCurIndex > mPacketCount) {
						hasSend = true;
						break;
					} else {
						if(mPacketCurIndex <= mPacketCount){
							if(isSend()){
								// the packet index is taken from the parsed response
								LogUtils.e("增加 mPacketCurIndex:"+mPacketCurIndex);
								mTransType = 2;
							}else{
								if(mPacketCurIndex == mPacketCount){
									hasSend = true;
									break;
								}else{
									mPacketCurIndex++;
								}
								LogUtils.e("增加 mPacketCurIndex:"+mPacketCurIndex);
								mTransType = 2;
							}
						}
					}
				} else if (mFlag < 0) {
					break;
				} else {
					mTransType = 1;
				}
			}

		}
		
		return hasSend;
	}

	/**
	 * Returns null by default; subclasses that stream their data return the 1-based slice curIndex
	 * here.
	 */
	protected byte[] getSubData(int curIndex){
		return null;
	}
}
