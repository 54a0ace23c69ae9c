/*
 * Sends the commit-configuration command with no body. The reply's flag byte must be 0 for
 * success, while its status byte is only exposed through getStatus.
 */
package com.galnetia.wifiled.protocol;

import java.nio.ByteBuffer;

public class CommitConfigProtocol extends BaseProtocol {
	private int mFlag;
	private int mStatus;

	public int getFlag() {
		return mFlag;
	}

	public int getStatus() {
		return mStatus;
	}

	@Override
	protected ProtocolId getProtocolId() {
		return ProtocolId.COMMIT_CONFIGURE;
	}
	
	@Override
	protected void onParseResponse(ByteBuffer bb) throws Exception {
		 // FLAG
        mFlag = bb.get();
        // STATUS
        mStatus = bb.get();
	}
	
	@Override
	protected boolean checkResponse() {
		return super.checkResponse() && mFlag==0;
	}
}
