/*
 * Ends configuration with an empty request body; the reply carries one flag byte that must be 0
 * for the exchange to succeed.
 */
package com.galnetia.wifiled.protocol;

import java.nio.ByteBuffer;

public class EndConfigProtocol extends BaseProtocol {

	private int mFlag;

	public int getFlag() {
		return mFlag;
	}

	@Override
	protected ProtocolId getProtocolId() {
		return ProtocolId.END_CONFIG;
	}

	@Override
	protected void onParseResponse(ByteBuffer bb) throws Exception {
		// FLAG
		mFlag = bb.get();
	}
	
	@Override
	protected boolean checkResponse() {
		return super.checkResponse() && mFlag==0;
	}
}
