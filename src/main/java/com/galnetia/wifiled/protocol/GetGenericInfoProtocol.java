/*
 * Requests a device's generic information and parses the reply body: a 32-byte product name, a
 * 4-byte product id, 16-byte firmware and hardware version strings, and a 6-byte serial number.
 * Only the two versions have getters.
 */
package com.galnetia.wifiled.protocol;

import com.galnetia.common.utils.ByteUtils;

import java.nio.ByteBuffer;

public class GetGenericInfoProtocol extends BaseProtocol {

	private String mProductName;
	private int mProductId;
	private String mSwVer;
	private String mHwVer;
	private String mSn;

	
	public String getSwVer() {
		return mSwVer;
	}

	public String getHwVer() {
		return mHwVer;
	}


	@Override
	protected ProtocolId getProtocolId() {
		return ProtocolId.GET_GENERIC_INFO;
	}
	
	@Override
	protected void onParseResponse(ByteBuffer bb) throws Exception {
    	//1. PRODUCT_NAME
        byte[] textBytes = new byte[32];
        bb.get(textBytes);
        // The strings are trimmed, so their zero padding is dropped.
        mProductName = new String(textBytes,"utf-8");
        mProductName = mProductName.trim();
        //  2.PRODUCT_ID
        byte[] buf = new byte[4];
        bb.get(buf);
        mProductId = ByteUtils.byteArray2Int(buf);
        
        //3.FW_VER_INFO
        textBytes = new byte[16];
        bb.get(textBytes);
        mSwVer = new String(textBytes,"utf-8");
        mSwVer = mSwVer.trim();
        //4.HW_VER_INFO
        textBytes = new byte[16];
        bb.get(textBytes);
        mHwVer = new String(textBytes,"utf-8");
        mHwVer = mHwVer.trim();
        //5.SN
        mSn = "";
        // Each byte is appended as a signed decimal with no separator, so the bytes 0x01 and 0xFF
        // give "1-1".
        for(int i=0; i<6; i++){
        	mSn+=bb.get();
        }
	}
}
