package com.galnetia.wifiled.protocol;

import java.nio.ByteBuffer;

/**
 * Sets the security of the lamp's own access point. The request body is the mode (such as
 * "WPA2PSK", or "Disable" for none) in MODE_LEN bytes and the password in PWD_LEN bytes; the reply
 * is one flag byte.
 */
public class SetSecurityConfigProtocol extends FlagReplyProtocol {

	private String mMode;
	private String mPwd;

	public void setData(String mode, String pwd) {
		this.mMode = mode;
		this.mPwd = pwd;
	}

	@Override
	protected ProtocolId getProtocolId() {
		return ProtocolId.SET_SECURITY_CONFIG;
	}

	@Override
	protected void onCreateRequest(ByteBuffer bb) {
		writeString(bb, mMode, MODE_LEN);
		writeString(bb, mPwd, PWD_LEN);
	}
}
