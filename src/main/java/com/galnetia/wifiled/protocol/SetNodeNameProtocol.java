package com.galnetia.wifiled.protocol;

import java.nio.ByteBuffer;

/**
 * Sets the lamp's name. The request body is the name in NAME_LEN bytes; the reply is one flag
 * byte.
 */
public class SetNodeNameProtocol extends FlagReplyProtocol {

	private String mName;

	public void setName(String name) {
		this.mName = name;
	}

	@Override
	protected ProtocolId getProtocolId() {
		return ProtocolId.SET_NODE_NAME;
	}

	@Override
	protected void onCreateRequest(ByteBuffer bb) {
		writeString(bb, mName, NAME_LEN);
	}
}
