/*
 * Holds one shared in-memory ApInfo for the central router, filled from SpManager storage when the
 * singleton is first built and written back by saveCenterAp. Every method except getInstance and
 * isCenterApConnected synchronizes on the instance, and the getters fall back to null, 0 or -1
 * when no record exists. updateCenterAp copies a new record in, replaces its IP fields with the
 * phone's live Wi-Fi values from WifiConfigManager, then stores both the record and the router
 * password.
 */
package com.galnetia.wifiled.manager;

import com.galnetia.common.utils.IpUtils;
import com.galnetia.common.utils.StringUtils;
import com.galnetia.wifiled.bean.ApInfo;

/**
 * 中心路由器的管理类
 */
public class CenterApManager
{
    /**
     * Assigned only in the constructor; afterwards it is changed in place by loadCenterAp,
     * setSecurityType and updateCenterAp.
     */
    private ApInfo mCenterAp;
    private WifiConfigManager mWifiConfigManager;
    
    private static CenterApManager mInstance;
    
    public static synchronized CenterApManager getInstance()
    {
        if(mInstance == null)
            mInstance = new CenterApManager();
        return mInstance;
    }
    
    /**
     * 判断当前中心路由器是否已经连接
     */
    public boolean isCenterApConnected()
    {
        // Reads the BSSID under the lock, then asks WifiConfigManager outside it; an empty or null
        // BSSID means no router is recorded, so the result is false.
        String bssid = getBSSID();
        if(!StringUtils.isEmpty(bssid))
            return mWifiConfigManager.isApConnected(bssid);
        return false;
    }

    public synchronized String getCapabilities()
    {
        return mCenterAp!=null?mCenterAp.getCapabilities():null;
    }
    
    public synchronized String getSSID()
    {
        return mCenterAp!=null?mCenterAp.getSsid():null;
    }
    
    public synchronized String getBSSID()
    {
        return mCenterAp!=null?mCenterAp.getBssid():null;
    }
    
    public synchronized void setSecurityType(int Security)
    {
        if(mCenterAp!=null)mCenterAp.setSecurityType(Security);
    }
    
    public synchronized int getSecurityType()
    {
        return mCenterAp!=null?mCenterAp.getSecurityType():0;
    }
    
    public synchronized String getPassword()
    {
        return mCenterAp!=null?mCenterAp.getPassword():null;
    }
    
    public synchronized String getGateWay()
    {
        return mCenterAp!=null?mCenterAp.getGateWay():null;
    }
    
    public synchronized String getPwdCode()
    {
        return mCenterAp!=null?mCenterAp.getPwdCode():null;
    }
    
    public synchronized String getNetMask()
    {
        return mCenterAp!=null?mCenterAp.getNetMask():null;
    }
    
    public synchronized int getNetworkId()
    {
        return mCenterAp!=null?mCenterAp.getNetworkId():-1;
    }
    
    /**
     * 更新中心路由器的信息，该方法会保持数据
     * @param info
     */
    public synchronized void updateCenterAp(ApInfo info)
    {
        if(info==null)return ;
        // Copy first, then overwrite: the address fields below must come from the current Wi-Fi
        // state, so doing these steps in the other order would keep the values passed in.
        mCenterAp.clon(info);
        mCenterAp.setStaticWanIp(IpUtils.ip2String(mWifiConfigManager.getIpAddress()));
        mCenterAp.setNetworkId(mWifiConfigManager.getNetworkId());
        mCenterAp.setNetMask(IpUtils.ip2String(mWifiConfigManager.getSubnetMask()));
        mCenterAp.setGateWay(IpUtils.ip2String(mWifiConfigManager.getGateWay()));
        mCenterAp.setDns1(IpUtils.ip2String(mWifiConfigManager.getDns1()));
        mCenterAp.setDns2(IpUtils.ip2String(mWifiConfigManager.getDns2()));
        //持久化数据
        saveCenterAp();
        // 保存路由器密码
        SpManager.getInstance().saveApPwd(info.getBssid(), info.getPassword());
    }
    
    /**
     * 复制一个中心路由器的信息，如果中心路由器BSSID为空，则会返回NULL
     * @return
     */
    public synchronized ApInfo clonCenterAp()
    {
        // An empty BSSID means no usable record, so null; otherwise a new ApInfo is returned, and
        // callers can edit it without touching the shared record.
        if(StringUtils.isEmpty(getBSSID()))return null;
        ApInfo info = new ApInfo();
        info.clon(mCenterAp);
        return info;
    }
    
    public synchronized void loadCenterAp()
    {
        SpManager.getInstance().loadCenterAp(mCenterAp);
    }
    
    public synchronized void saveCenterAp()
    {
        SpManager.getInstance().saveCenterAp(mCenterAp);
    }
    
    /**
     * Runs once, from the synchronized getInstance, so the record is created and loaded before any
     * caller receives the instance.
     */
    private CenterApManager()
    {
        mCenterAp = new ApInfo();
        mWifiConfigManager = WifiConfigManager.getInstance();
        //加载中心AP的数据到内存
        loadCenterAp();
    }
}
