/*
 * Single-packet form of the cancel-configuration command. The reply body is one flag byte, which
 * must be 0. The request goes out as a broadcast unless setSendBroadcast(false) switches it to a
 * unicast send.
 */
package com.galnetia.wifiled.protocol;

import com.galnetia.wifiled.manager.SocketManager;

import java.nio.ByteBuffer;

public class CancelCurrentConfigProtocol2 extends BaseProtocol {

	private int mFlag;
	
	private boolean mSendBroadcast = true;


	public int getFlag() {
		return mFlag;
	}
	
	@Override
	protected ProtocolId getProtocolId() {
		return ProtocolId.CANCEL_CURRENT_CONFIG;
	}

	@Override
	protected void onParseResponse(ByteBuffer bb) throws Exception {
		mFlag = bb.get();
	}
	@Override
	protected boolean checkResponse() {
		return super.checkResponse() && mFlag==0;
	}
	public void setSendBroadcast(boolean sendBroadcast) {
		this.mSendBroadcast = sendBroadcast;
	}
	
	
	@Override
	public boolean send() {
		
		if(mSendBroadcast){
			return SocketManager.getInstance().sendBroadcast(this);
		}else{
			return SocketManager.getInstance().sendProtocol(this);
		}
	}
}
