/*
 * Sends a password to a lamp and checks its reply. The request body is the password padded or cut
 * to PWD_LEN bytes, and the reply carries a flag, a status, the lamp's BSSID and a result.
 */
package com.galnetia.wifiled.protocol;

import com.galnetia.common.utils.StringUtils;
import com.galnetia.wifiled.manager.SocketManager;

import java.nio.ByteBuffer;

public class CheckLampSelfSecurityProtocol extends BaseProtocol {

	private int mStatus;
	private String mEncrypt;
	private String mPassword;
	private String mBssid;
	private  String mRequstBssid;
	private int mResult;
	private int mFlag;
	
	public int getFlag() {
		return mFlag;
	}

	public void setEncrypt(String encrypt) {
		this.mEncrypt = encrypt;
	}

	public void setPassword(String password) {
		this.mPassword = password;
	}

	public void setBssid(String bssid) {
		this.mRequstBssid = bssid;
	}

	@Override
	protected ProtocolId getProtocolId() {
		return ProtocolId.CHECK_LAMP_SELF_SECURITY;
	}

	
	@Override
	protected void onCreateRequest(ByteBuffer bb) {
		// Uses the platform default charset, unlike writeString, then zero-pads or cuts the bytes
		// to 32.
		byte[] passwordBytes = mPassword.getBytes();
		byte[] bytes = new byte[PWD_LEN];
		System.arraycopy(passwordBytes, 0, bytes, 0, passwordBytes.length>PWD_LEN ? PWD_LEN : passwordBytes.length);
		bb.put(bytes);
	}

	@Override
	protected void onParseResponse(ByteBuffer bb) throws Exception {
		// FLAG
		mFlag = bb.get();

		mStatus = bb.get();

		byte[] buf = new byte[BSSID_LEN];
		bb.get(buf);
		mBssid = new String(buf, "utf-8").trim();

		// RESULT
		mResult = bb.get();

	}

	@Override
	public boolean send() {
		return SocketManager.getInstance().sendProtocol(this);
	}

	@Override
	protected boolean checkResponse() {
		// The reply is accepted only when flag and result are both 0 and its BSSID equals the one
		// given to setBssid.
		return super.checkResponse() && mFlag==0 && mResult==0 && StringUtils.isEquals(mRequstBssid, mBssid);
	}
}
