/*
 * Streams a firmware file to a lamp through the BaseSubProtocol packet loop, reading each
 * 8000-byte slice from disk on demand rather than holding the whole file. It keeps a session id in
 * SpManager, so requests carry the id last reported by the lamp.
 */
package com.galnetia.wifiled.protocol;

import com.galnetia.common.utils.IOUtils;
import com.galnetia.common.utils.LogUtils;
import com.galnetia.wifiled.manager.SpManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class FirmWareProtocol extends BaseSubProtocol {

	
	private static final String SESSIONMAKE = "sessionmake";

	private File mFile;
	
	private int mSavedSessionId = -1;
	
	public int getFlag() {
		return mFlag;
	}

	public void setData(File file){
		this.mFile = file;
		// Only the length is stored; getSubData reads the bytes for each packet.
		setTotalLen(mFile.length());
	}
	
	@Override
	public int getSendCount() {
		return 6;
	}
	
	@Override
	protected void initRequest(){
		super.initRequest();
		// The stored session is loaded only when mSessionId differs from the last one known, for
		// example on first use when mSavedSessionId is -1.
		if(mSavedSessionId != mSessionId){
			this.mSessionId = SpManager.getInstance().getValueForKey(SESSIONMAKE);
			this.mSavedSessionId = mSessionId;
		}
	}
	
	@Override
	protected ProtocolId getProtocolId() {
		return ProtocolId.FIRM_WARE;
	}
	
	
	@Override
	protected void onParseResponse(ByteBuffer bb) throws Exception {
		// The reply's flag byte comes before the sub-header, so it has to be read before the super
		// call.
		mFlag = bb.get();
		super.onParseResponse(bb);
		if(mSavedSessionId != mSessionId){
			mSavedSessionId = mSessionId;
			SpManager.getInstance().setKeyToValue(SESSIONMAKE, mSavedSessionId);
		}
	}
	
	@Override
	protected boolean checkResponse() {
		return super.checkResponse() && mFlag==0;
	}
	
	@Override
	protected byte[] getSubData(int curIndex) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(mFile, "r");
			int start = (curIndex-1)*MAX_PACKAGE_SIZE;
			int end = start + MAX_PACKAGE_SIZE;
			
			
			// Example: a 20000-byte file at index 3 has start 16000 and end 24000 > 20000, so 4000
			// bytes are read; index 1 reads a full 8000.
			int size = end > mFile.length()? (int) (mFile.length() - start) : MAX_PACKAGE_SIZE;
			byte[] subData = new byte[size];
			raf.seek(start);
			raf.read(subData);
			return subData;
		} catch (Exception e) {
			LogUtils.e(e);
		}finally{
			IOUtils.close(raf);
		}
		// Reached only after an exception, and returns null.
		return super.getSubData(curIndex);
	}
	
	
}
