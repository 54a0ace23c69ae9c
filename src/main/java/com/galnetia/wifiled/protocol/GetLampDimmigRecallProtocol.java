/*
 * Requests a lamp's dimming recall value. The reply body is a flag byte, a status byte and the
 * recall byte. The reply is judged only by the base header checks, so a non-zero flag still parses
 * as success.
 */
package com.galnetia.wifiled.protocol;

import com.galnetia.wifiled.manager.SocketManager;

import java.nio.ByteBuffer;

public class GetLampDimmigRecallProtocol extends BaseProtocol {

	private int mFlag;
	private int mStatus;
	private int mRecall;

	public int getFlag() {
		return mFlag;
	}

	public int getRecall() {
		return mRecall;
	}

	
	@Override
	protected ProtocolId getProtocolId() {
		return ProtocolId.GET_LAMP_DIMMIG_RECALL;
	}
	
	@Override
	protected void onParseResponse(ByteBuffer bb) throws Exception {
		 //1. FLAG
        mFlag = bb.get();
        //2. STATUS
        mStatus = bb.get();
        // 3. RECALL
        mRecall = bb.get();
	}
	
	@Override
	public boolean send() {
		return SocketManager.getInstance().sendProtocol(this);
	}
	
	
	@Override
	protected boolean checkResponse() {
		return super.checkResponse();
	}
}
