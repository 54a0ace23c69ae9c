package com.galnetia.wifiled.protocol;

import java.nio.ByteBuffer;

/**
 * Sets whether the lamp remembers its brightness. The request body is the recall byte (1 on, 0
 * off); the reply is one flag byte.
 */
public class SetLampDimmigRecallProtocol extends FlagReplyProtocol {

	private int mRecall;

	public void setRecall(int recall) {
		this.mRecall = recall;
	}

	@Override
	protected ProtocolId getProtocolId() {
		return ProtocolId.SET_LAMP_DIMMIG_RECALL;
	}

	@Override
	protected void onCreateRequest(ByteBuffer bb) {
		bb.put((byte) mRecall);
	}
}
