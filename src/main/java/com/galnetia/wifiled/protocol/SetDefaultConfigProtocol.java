package com.galnetia.wifiled.protocol;

/**
 * Resets the lamp to its factory defaults. No request body; the reply is one flag byte.
 */
public class SetDefaultConfigProtocol extends FlagReplyProtocol {

	@Override
	protected ProtocolId getProtocolId() {
		return ProtocolId.SET_DEFAULT_CONFIG;
	}
}
