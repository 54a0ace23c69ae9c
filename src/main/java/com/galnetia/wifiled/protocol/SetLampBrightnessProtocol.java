package com.galnetia.wifiled.protocol;

import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.SocketManager;

import java.nio.ByteBuffer;

/**
 * Sets the lamp's light. The request body is on/off (1 when the brightness is above 0) and the
 * brightness (0 to 100), one byte each; the reply is one flag byte.
 */
public class SetLampBrightnessProtocol extends FlagReplyProtocol {

	private int mBrightness;
	/** Set by setBrightness, whose value then wins over the one setInfo would take. */
	private boolean mHasBrightness;

	public void setBrightness(int brightness) {
		this.mBrightness = brightness;
		this.mHasBrightness = true;
	}

	/**
	 * Takes the brightness the screens keep in the LedInfo (brightness1), unless setBrightness
	 * already gave one.
	 */
	public void setInfo(LedInfo info) {
		if (!mHasBrightness) {
			this.mBrightness = info.getBrightness1();
		}
	}

	@Override
	protected ProtocolId getProtocolId() {
		return ProtocolId.SET_LAMP_BRIGHTNESS;
	}

	@Override
	protected void onCreateRequest(ByteBuffer bb) {
		bb.put((byte) (mBrightness > 0 ? 1 : 0));
		bb.put((byte) mBrightness);
	}

	/** Sends once without waiting for the reply. */
	public void sendOnly() {
		SocketManager.getInstance().sendProtocolOnly(this);
	}
}
