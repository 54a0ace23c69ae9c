package com.galnetia.wifiled.protocol;

/**
 * Puts the lamp into automatic configuration. No request body; the reply is one flag byte.
 */
public class SetDeviceAutoConfigProtocol extends FlagReplyProtocol {

	@Override
	protected ProtocolId getProtocolId() {
		return ProtocolId.SET_DEVICE_AUTO_CONFIG;
	}
}
