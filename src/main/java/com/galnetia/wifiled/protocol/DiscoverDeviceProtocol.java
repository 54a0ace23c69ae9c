/*
 * Broadcasts a discovery request and collects the distinct IP strings passed to setExtra, exposing
 * them through getIpList. The reply body is a single byte, read into mHasSub.
 */
package com.galnetia.wifiled.protocol;

import com.galnetia.wifiled.manager.SocketManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class DiscoverDeviceProtocol extends BaseProtocol {

	private int mHasSub;
	
	private int mCount;
	
	/**
	 * Separate from the inherited list; the header's route list still comes from the base field
	 * set by setIpList.
	 */
	private List<String> mIpList = new ArrayList<String>();

	public int getHasSub() {
		return mHasSub;
	}

	@Override
	protected ProtocolId getProtocolId() {
		return ProtocolId.DISCOVER_DEVICE;
	}
	
	@Override
	protected void onParseResponse(ByteBuffer bb) throws Exception {
		mHasSub = bb.get();
	}
	
	@Override
	public boolean send() {
		return SocketManager.getInstance().sendBroadcast(this);
	}
	
	
	@Override
	public void setExtra(Object obj) {
		if(obj!=null && obj instanceof String){
			String ip = (String) obj;
			if(!mIpList.contains(ip)){
				mIpList.add(ip);	
			}
		}
	}
	
	@Override
	public List<String> getIpList() {
		return mIpList;
	}
	public void setSendCount(int count){
		this.mCount = count;
	}
	@Override
	public int getTimeOut() {
		// 2000 + 1000 = 3000 ms.
		return super.getTimeOut()+1000;
	}
	
	@Override
	public int getSendCount() {
		// Stays 0 until setSendCount is called.
		return mCount;
	}
	
	
}
