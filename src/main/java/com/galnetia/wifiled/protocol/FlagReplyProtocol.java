package com.galnetia.wifiled.protocol;

import java.nio.ByteBuffer;

/**
 * A request whose reply body starts with a status flag byte; only flag 0 is a success. Subclasses
 * read what follows the flag after calling super.onParseResponse.
 */
public abstract class FlagReplyProtocol extends BaseProtocol {

	protected int mFlag;

	public int getFlag() {
		return mFlag;
	}

	@Override
	protected void onParseResponse(ByteBuffer bb) throws Exception {
		mFlag = bb.get();
	}

	@Override
	protected boolean checkResponse() {
		return super.checkResponse() && mFlag == 0;
	}
}
