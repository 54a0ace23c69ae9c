/*
 * Models one Wi-Fi access point for display and connection. A ScanResult is reduced to the SSID,
 * the BSSID, a security class, a WPA/WPA2 variant for PSK networks and a signal bucket from 0 to
 * 3. Later scans are merged through update, which refreshes only the bucket and the PSK variant,
 * and only while the SSID and security class still match. getWifiConfiguration turns the stored
 * SSID, security class and password into a platform WifiConfiguration used for joining. compareTo
 * orders instances strongest bucket first, and clon copies another instance's fields onto this
 * one; the platform objects sit in transient fields, so serialized copies lose them.
 */
package com.galnetia.wifiled.bean;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.KeyMgmt;

import com.galnetia.common.utils.StringUtils;

import java.io.Serializable;

/**
 * wifi info
 * 
 */
public class ApInfo implements Serializable, Comparable<ApInfo> {
    /**
     * Scan RSSI at or below this maps to signal level 0, and at or above GALNETIA_WIFI_MAX_RSSI to
     * level 3. Values in between are scaled linearly in calculateSignalLevel.
     */
    public static final int GALNETIA_WIFI_MIN_RSSI = -90;
    public static final int GALNETIA_WIFI_MAX_RSSI = -55;
    /**
     * Marks an instance that is not tied to a saved platform network; both loadResult and
     * getWifiConfiguration assign it.
     */
    public static final int INVALID_NETWORK_ID = -1;
    public static final int WEP_PASSWORD_UNKNOWN = -1;
    public static final int WEP_PASSWORD_HEX = 0;
    public static final int WEP_PASSWORD_ASCII = 1;

    /**
     * getSecurity only ever returns NONE, WEP_OPEN, PSK or EAP. WEP_SHARE can arrive only through
     * setSecurityType, and UNKNOWN, the field default, makes getWifiConfiguration return null.
     */
    public static final int SECURITY_UNKNOWN = -1;
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP_OPEN = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;
    public static final int SECURITY_WEP_SHARE = 4;

    public static enum NetWorkState {
        ConnectionTimeOut, PasswordError, ConnectionSuccess
    }

    /**
     * Set by getPskType and only for PSK networks, so every other instance keeps PSK_UNKNOWN.
     */
    public static final int PSK_UNKNOWN = -1;
    public static final int PSK_WPA = 0;
    public static final int PSK_WPA2 = 1;
    public static final int PSK_WPA_WPA2 = 2;

    protected String bssid;
    protected String ssid;
    protected int networkId;
    protected String password;
    protected String capabilities;

    protected String staticWanIp;
    protected String staticLanIp;

    protected String netMask;
    protected String gateWay;
    protected String dns1;
    protected String dns2;

    protected String securityMode;
    protected String encryptionType;
    protected String defaultKey;
    protected String keyCode;
    protected String pwdCode;

    /**
     * Holds the 0 to 3 bucket from calculateSignalLevel, not the raw RSSI in dBm.
     */
    protected int level;
    protected int securityType = SECURITY_UNKNOWN;
    protected int pskType = PSK_UNKNOWN;
    protected int wepPwdCode = WEP_PASSWORD_HEX;
    /**
     * Like scanResult, this field is transient: neither survives Java serialization, so a
     * deserialized instance holds null here.
     */
    protected transient WifiConfiguration wifiConfig;
    protected transient ScanResult scanResult;
    protected boolean netWorking;

    public ApInfo() {
    }

    public ApInfo(ScanResult scanResult) {
        loadResult(scanResult);
    }

    /**
     * Every scan result gets INVALID_NETWORK_ID and a 4-level bucket. pskType is computed only for
     * PSK networks, so for any other network it stays at its default.
     */
    private void loadResult(ScanResult result) {
        ssid = result.SSID;
        bssid = result.BSSID;
        capabilities = result.capabilities;
        securityType = getSecurity(result);
        if (securityType == SECURITY_PSK) {
            pskType = getPskType(result);
        }
        networkId = INVALID_NETWORK_ID;
        level = calculateSignalLevel(result.level, 4);
        this.scanResult = result;
    }

    /**
     * Returns true, and refreshes level and pskType, only when both the SSID and the derived
     * security class match. BSSID, capabilities and the stored scanResult are never replaced, even
     * on a match.
     */
    public boolean update(ScanResult scanResult) {
        if (StringUtils.isEquals(ssid, scanResult.SSID) && securityType == getSecurity(scanResult)) {
            level = calculateSignalLevel(scanResult.level, 4);
            if (securityType == SECURITY_PSK) {
                pskType = getPskType(scanResult);
            }
            return true;
        }
        return false;
    }

    /**
     * Tests the capabilities text in the fixed order WEP, PSK, EAP, and the first match wins. For
     * example "[WPA2-PSK-CCMP][ESS]" yields SECURITY_PSK, and text containing none of the three
     * yields SECURITY_NONE.
     */
    public static int getSecurity(ScanResult result) {
        if (result.capabilities.contains("WEP")) {
            return SECURITY_WEP_OPEN;
        } else if (result.capabilities.contains("PSK")) {
            return SECURITY_PSK;
        } else if (result.capabilities.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }

    /**
     * PSK key management is checked before EAP or IEEE 802.1X, and WEP is inferred only from a
     * non-null first WEP key; SECURITY_WEP_SHARE is never returned here.
     */
    public static int getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK;
        }

        if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }

        return (config.wepKeys[0] != null) ? SECURITY_WEP_OPEN : SECURITY_NONE;
    }

    /**
     * "WPA2-PSK" does not contain "WPA-PSK", so the two tests are independent.
     * "[WPA-PSK-TKIP][WPA2-PSK-CCMP]" gives PSK_WPA_WPA2, and "[WPA2-PSK-CCMP]" gives PSK_WPA2.
     */
    public static int getPskType(ScanResult result) {
        boolean wpa = result.capabilities.contains("WPA-PSK");
        boolean wpa2 = result.capabilities.contains("WPA2-PSK");
        if (wpa2 && wpa) {
            return PSK_WPA_WPA2;
        } else if (wpa2) {
            return PSK_WPA2;
        } else if (wpa) {
            return PSK_WPA;
        } else {
            return PSK_UNKNOWN;
        }
    }

    public WifiConfiguration getWifiConfiguration() {
        WifiConfiguration config = new WifiConfiguration();
        // The platform expects a plain-text SSID wrapped in double quotes.
        config.SSID = "\"" + ssid + "\"";
        
        config.networkId = INVALID_NETWORK_ID;
        
        switch (securityType) {
        case SECURITY_NONE:
            config.allowedKeyManagement.set(KeyMgmt.NONE);
            break;

        case SECURITY_WEP_OPEN:
        case SECURITY_WEP_SHARE:
            config.hiddenSSID = true;
            config.allowedKeyManagement.set(KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
            // Both open and shared-key authentication are allowed, so WEP_OPEN and WEP_SHARE
            // produce the same configuration.
            config.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
            

            // With a null or empty password, the configuration is returned with no WEP key set.
            if (password == null || password.length() == 0) {
                break;
            }

            int len = password.length();
            String regex = "[0-9A-Fa-f]*";
            // A hex string of 10, 26 or 58 digits is passed as a raw key. Anything else, such as a
            // 5-character "abcde", is quoted and so taken as ASCII text.
            if (((len == 10 || len == 26 || len == 58)) && password.matches(regex)) {
                config.wepKeys[0] = password;
            } else {
                config.wepKeys[0] = '"' + password + '"';
            }
            break;

        case SECURITY_PSK:
            config.hiddenSSID = true;
            config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
            
            if (password == null || password.length() == 0) {
                break;
            }
            
            // Exactly 64 hex digits are taken as a raw pre-shared key; any other password is
            // quoted as a passphrase.
            if (password.matches("[0-9A-Fa-f]{64}")) {
                config.preSharedKey = password;
            } else {
                config.preSharedKey = '"' + password + '"';
            }
            break;

        case SECURITY_EAP:
            // No preparation of an EAP network configuration is done here.
            break;

        // Reached for SECURITY_UNKNOWN or any value outside the constants, so callers must handle
        // a null result.
        default:
            return null;
        }

        return config;
    }

    /**
     * Copies every field except netWorking onto this instance. The ScanResult and
     * WifiConfiguration references end up shared rather than duplicated, and fields declared in
     * subclasses such as LedInfo are not copied.
     */
    public void clon(ApInfo apInfo) {
        setBssid(apInfo.getBssid());
        setSsid(apInfo.getSsid());
        setNetworkId(apInfo.getNetworkId());
        setPassword(apInfo.getPassword());
        setStaticWanIp(apInfo.getStaticWanIp());
        setStaticLanIp(apInfo.getStaticLanIp());
        setCapabilities(apInfo.getCapabilities());
        setNetMask(apInfo.getNetMask());
        setGateWay(apInfo.getGateWay());
        setDns1(apInfo.getDns1());
        setDns2(apInfo.getDns2());
        setSecurityMode(apInfo.getSecurityMode());
        setEncryptionType(apInfo.getEncryptionType());
        setDefaultKey(apInfo.getDefaultKey());
        setKeyCode(apInfo.getKeyCode());
        setPwdCode(apInfo.getPwdCode());
        setLevel(apInfo.getLevel());
        setSecurityType(apInfo.getSecurityType());
        setPskType(apInfo.getPskType());
        setScanResult(apInfo.getScanResult());
        setWifiConfig(apInfo.getWifiConfig());
        setWepPwdCode(apInfo.getWepPwdCode());
    }

    /**
     * Values strictly between the bounds map to (rssi + 90) * (numLevels - 1) / 35, truncated.
     * With 4 levels, -70 gives 60 / 35 = 1 and -56 gives 102 / 35 = 2. The clamps return 0 and 3
     * whatever numLevels is, so they line up with the formula only for the 4 that both callers
     * pass.
     */
    public int calculateSignalLevel(int rssi, int numLevels) {
        if (rssi <= GALNETIA_WIFI_MIN_RSSI) {
            return 0;
        }

        if (rssi >= GALNETIA_WIFI_MAX_RSSI) {
            return 3;
        }

        float inputRange = (GALNETIA_WIFI_MAX_RSSI - GALNETIA_WIFI_MIN_RSSI);
        float outputRange = (numLevels - 1);
        return (int) ((rssi - GALNETIA_WIFI_MIN_RSSI) * outputRange / inputRange);
    }

    public boolean isNetWorking() {
        return netWorking;
    }

    public void setNetWorking(boolean netWorking) {
        this.netWorking = netWorking;
    }

    public int getLevel() {
        return level;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getStaticWanIp() {
        return staticWanIp;
    }

    public void setStaticWanIp(String staticWanIp) {
        this.staticWanIp = staticWanIp;
    }

    public String getStaticLanIp() {
        return staticLanIp;
    }

    public void setStaticLanIp(String staticLanIp) {
        this.staticLanIp = staticLanIp;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public String getNetMask() {
        return netMask;
    }

    public void setNetMask(String netMask) {
        this.netMask = netMask;
    }

    public String getGateWay() {
        return gateWay;
    }

    public void setGateWay(String gateWay) {
        this.gateWay = gateWay;
    }

    public String getDns1() {
        return dns1;
    }

    public void setDns1(String dns1) {
        this.dns1 = dns1;
    }

    public String getDns2() {
        return dns2;
    }

    public void setDns2(String dns2) {
        this.dns2 = dns2;
    }

    public String getSecurityMode() {
        return securityMode;
    }

    public void setSecurityMode(String securityMode) {
        this.securityMode = securityMode;
    }

    public String getEncryptionType() {
        return encryptionType;
    }

    public void setEncryptionType(String encryptionType) {
        this.encryptionType = encryptionType;
    }

    public String getDefaultKey() {
        return defaultKey;
    }

    public void setDefaultKey(String defaultKey) {
        this.defaultKey = defaultKey;
    }

    public String getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(String keyCode) {
        this.keyCode = keyCode;
    }

    public String getPwdCode() {
        return pwdCode;
    }

    public void setPwdCode(String pwdCode) {
        this.pwdCode = pwdCode;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSecurityType() {
        return securityType;
    }

    public void setSecurityType(int securityType) {
        this.securityType = securityType;
    }

    public int getPskType() {
        return pskType;
    }

    public void setPskType(int pskType) {
        this.pskType = pskType;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public WifiConfiguration getWifiConfig() {
        return wifiConfig;
    }

    public void setWifiConfig(WifiConfiguration wifiConfig) {
        this.wifiConfig = wifiConfig;
    }

    public int getWepPwdCode() {
        return wepPwdCode;
    }

    public void setWepPwdCode(int wepPwdCode) {
        this.wepPwdCode = wepPwdCode;
    }

    /**
     * Returns the other instance's level minus this one, clamped to -1..1, so sorting puts higher
     * buckets first and equal buckets compare as 0. For example, this at 3 against another at 1
     * gives -2, clamped to -1, which places this entry first.
     */
    @Override
    public int compareTo(ApInfo apInfo) {
        int offset = apInfo.level - level;
        if (offset < -1) {
            offset = -1;
        } else if (offset > 1) {
            offset = 1;
        }
        return offset;
    }

}
