package com.galnetia.wifiled.protocol;

/**
 * The (subsystem, command) pair of every protocol, each written as two bytes in the header.
 * Subsystem 1 finds and describes lamps, 2 configures them, 3 controls the light, 4 updates the
 * firmware.
 */
public enum ProtocolId {

	DISCOVER_DEVICE(1, 1, "discover devices"),
	SENIOR_DISCOVER_DEVICE(1, 2, "discover devices with their summary"),
	GET_GENERIC_INFO(1, 3, "get generic info"),
	GET_NETWORK_INFO_MEM(1, 4, "get network members"),
	GET_LAMP_SUMMARY(1, 5, "get lamp summary"),

	START_CONFIG(2, 1, "start configuration"),
	END_CONFIG(2, 2, "end configuration"),
	COMMIT_CONFIGURE(2, 3, "commit configuration"),
	COMMIT_CONFIGURE2(2, 4, "commit configuration 2"),
	CANCEL_CURRENT_CONFIG(2, 5, "cancel current configuration"),
	SET_DEVICE_AUTO_CONFIG(2, 6, "set device auto configuration"),
	SET_DEFAULT_CONFIG(2, 7, "reset to factory defaults"),
	SET_SSID(2, 8, "set ssid"),
	SET_NODE_NAME(2, 9, "set node name"),
	SET_SECURITY_CONFIG(2, 10, "set security configuration"),
	CHECK_LAMP_SELF_SECURITY(2, 11, "check lamp password"),

	SET_LAMP_BRIGHTNESS(3, 1, "set lamp brightness"),
	GET_LAMP_DIMMIG_RECALL(3, 2, "get lamp brightness memory"),
	SET_LAMP_DIMMIG_RECALL(3, 3, "set lamp brightness memory"),

	FIRM_WARE(4, 1, "firmware upload");

	private final int mSubsysId;
	private final int mCmdId;
	private final String mDescribe;

	private ProtocolId(int subsysId, int cmdId, String describe) {
		this.mSubsysId = subsysId;
		this.mCmdId = cmdId;
		this.mDescribe = describe;
	}

	public int getCmdId() {
		return mCmdId;
	}

	public int getSubsysId() {
		return mSubsysId;
	}

	public String getDescribe() {
		return mDescribe;
	}

	/**
	 * The protocol with these ids, or null when none has them.
	 */
	public static ProtocolId getFuncId(int cmdId, int subsysId) {
		for (ProtocolId id : values()) {
			if (id.mCmdId == cmdId && id.mSubsysId == subsysId) {
				return id;
			}
		}
		return null;
	}
}
