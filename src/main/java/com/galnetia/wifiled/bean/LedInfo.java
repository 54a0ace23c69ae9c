/*
 * Extends the access-point model with the state of one LED device: its name, on/off flag and two
 * brightness values, plus group membership with a group brightness and address. It also holds
 * configuration and save status, firmware versions and firmware upgrade state. Every member is a
 * plain field with a getter and setter, and no value is checked or derived here, so the length and
 * brightness limits declared below are left to callers. Signal level, security class and the other
 * inherited fields are still filled from scan data by ApInfo, and clon copies only those inherited
 * fields.
 */
package com.galnetia.wifiled.bean;

import com.galnetia.wifiled.ui.widget.FirmwareUpgradeStateView.UpgradeState;

import java.util.HashMap;

@SuppressWarnings("PMD")
public class LedInfo extends ApInfo {

    private static final long serialVersionUID = 1L;

    public static final String LED_DEFAULT_SSID = "BOOST_";
    public static final String LED_DEFAULT_NAME = "galnetia_";

    /**
     * Brightness runs from 0 to 100. LED_BRIGHTNESS_INVALID is the initial groupBrightness,
     * marking that no group brightness has been set yet.
     */
    public static final int LED_BRIGHTNESS_MIN = 0;
    public static final int LED_BRIGHTNESS_MAX = 100;
    public static final int LED_BRIGHTNESS_INVALID = -1;

    /**
     * These limits are declared only; the setters in this class store any string unchanged.
     */
    public static final int MAX_LED_NAME_LENGTH = 30;
    public static final int MAX_LED_PWD_LENGTH = 32;
    public static final int MAX_LED_SSID_LENGTH = 30;
    public static final int Min_LED_PWD_LENGTH = 8;
    /**
     * Its length equals Min_LED_PWD_LENGTH, the shortest password these limits allow.
     */
    public static final String LED_DEFULT_SECURITY_PWD = "12345678";

    protected int groupBrightness = LED_BRIGHTNESS_INVALID;
    protected boolean isGroup = false;
    protected String groupIp;
    protected boolean ifConfiged;
    protected String targetSSID;

    /**
     * Starts at UpgradeState.None and, unlike ApInfo's scan result and configuration, is kept when
     * the object is serialized.
     */
    protected UpgradeState mUpgradeState = UpgradeState.None;
    protected String mHwVer;
    protected String mSwVer;
    /**
     * Null until setGroupList is called. getGroupList returns the stored map itself rather than a
     * copy, so changes made through it show up in this object.
     */
    private HashMap<String, LedInfo> grouplist;

    public int getSaveState() {
        return saveState;
    }

    public void setSaveState(int saveState) {
        this.saveState = saveState;
    }

    protected int saveState;
    protected int confStatus;

    // 灯配置信息
    protected int deviceId;
    protected String name;
    protected int hasSub;
    protected int onOff;
    protected int brightness1;
    protected int brightness2;

    public int getConfStatus() {
        return confStatus;
    }

    public void setConfStatus(int confStatus) {
        this.confStatus = confStatus;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getHasSub() {
        return hasSub;
    }

    public void setHasSub(int hasSub) {
        this.hasSub = hasSub;
    }

    public int getOnOff() {
        return onOff;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    public int getBrightness1() {
        return brightness1;
    }

    public void setBrightness1(int brightness1) {
        this.brightness1 = brightness1;
    }

    public int getBrightness2() {
        return brightness2;
    }

    public void setBrightness2(int brightness2) {
        this.brightness2 = brightness2;
    }

    public int getGroupBrightness() {
        return groupBrightness;
    }

    public void setGroupBrightness(int groupBrightness) {
        this.groupBrightness = groupBrightness;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public String getGroupIp() {
        return groupIp;
    }

    public void setGroupIp(String groupIp) {
        this.groupIp = groupIp;
    }

    public boolean isIfConfiged() {
        return ifConfiged;
    }

    public void setIfConfiged(boolean ifConfiged) {
        this.ifConfiged = ifConfiged;
    }

    public String getTargetSSID() {
        return targetSSID;
    }

    public String getmHwVer() {
        return mHwVer;
    }

    public void setmHwVer(String mHwVer) {
        this.mHwVer = mHwVer;
    }

    public String getmSwVer() {
        return mSwVer;
    }

    public void setmSwVer(String mSwVer) {
        this.mSwVer = mSwVer;
    }

    public void setTargetSSID(String targetSSID) {
        this.targetSSID = targetSSID;
    }

    public HashMap<String, LedInfo> getGroupList() {
        return grouplist;
    }

    public UpgradeState getmUpgradeState() {
        return mUpgradeState;
    }

    public void setmUpgradeState(UpgradeState mUpgradeState) {
        this.mUpgradeState = mUpgradeState;
    }

    public void setGroupList(HashMap<String, LedInfo> grouplist) {
        this.grouplist = grouplist;
    }

}
