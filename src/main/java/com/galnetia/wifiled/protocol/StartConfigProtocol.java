package com.galnetia.wifiled.protocol;

/**
 * Opens a configuration session on the lamp. No request body; the reply is one flag byte.
 */
public class StartConfigProtocol extends FlagReplyProtocol {

	@Override
	protected ProtocolId getProtocolId() {
		return ProtocolId.START_CONFIG;
	}
}
