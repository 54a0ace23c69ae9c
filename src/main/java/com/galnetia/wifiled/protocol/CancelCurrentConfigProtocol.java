/*
 * Sends a cancel-configuration request whose body is a small XML document naming one lamp by
 * BSSID, carried through the multi-packet transfer of BaseSubProtocol.
 */
package com.galnetia.wifiled.protocol;

import com.galnetia.common.utils.LogUtils;
import com.galnetia.wifiled.bean.LedInfo;

import java.nio.ByteBuffer;

public class CancelCurrentConfigProtocol extends BaseSubProtocol {

	/**
	 * Separate from the inherited mFlag; getFlag and checkResponse read this field.
	 */
	private int mFlag;
	
	public int getFlag() {
		return mFlag;
	}

	public void setData(LedInfo ledInfo){
		// The XML is encoded with the platform default charset.
		setTotalData(getCancelXml(ledInfo).getBytes());
		LogUtils.i("XML:"+getCancelXml(ledInfo));
	}
	
	@Override
	protected ProtocolId getProtocolId() {
		return ProtocolId.CANCEL_CURRENT_CONFIG;
	}
	@Override
	protected void onParseResponse(ByteBuffer bb) throws Exception {
		super.onParseResponse(bb);
	}
	
	
	
	@Override
	protected boolean checkResponse() {
		return super.checkResponse() && mFlag==0;
	}

	/**
	 * Produces one LAMP_CONF element holding the lamp's BSSID inside ALL_LAMPS_CONF.
	 */
	private String getCancelXml(LedInfo ledInfo){
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" standalone=\"no\"?><rootnode><ALL_LAMPS_CONF>"); 
		sb.append("<LAMP_CONF><BSSID>"+ledInfo.getBssid()+"</BSSID></LAMP_CONF>");
		sb.append("</ALL_LAMPS_CONF></rootnode>");
		return sb.toString();
	}
}
