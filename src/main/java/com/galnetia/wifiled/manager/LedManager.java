/*
 * Sends commands to the lamps and keeps the app's view of them: a list and a BSSID map of known
 * lamps, which share the list's lock, a timed set of hidden lamps, and a separate display cache.
 * Each command method builds a protocol object, fills its addresses through one of the two
 * initRequestIp overloads, sends it, and turns the outcome into a boolean, a list or fields
 * written on the given LedInfo. A lamp-targeted command is relayed through the lamp the phone is
 * connected to when that lamp is not the target. Discovery and the broadcast cancel go to
 * GalnetiaBuildConfig.BROADCAST_ADDRESS instead.
 */
package com.galnetia.wifiled.manager;

import android.os.SystemClock;
import android.text.TextUtils;

import com.galnetia.common.utils.IpUtils;
import com.galnetia.common.utils.LogUtils;
import com.galnetia.common.utils.StringUtils;
import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.protocol.BaseProtocol;
import com.galnetia.wifiled.protocol.CancelCurrentConfigProtocol2;
import com.galnetia.wifiled.protocol.CheckLampSelfSecurityProtocol;
import com.galnetia.wifiled.protocol.CommitConfig2Protocol;
import com.galnetia.wifiled.protocol.CommitConfigProtocol;
import com.galnetia.wifiled.protocol.DiscoverDeviceProtocol;
import com.galnetia.wifiled.protocol.EndConfigProtocol;
import com.galnetia.wifiled.protocol.FirmWareProtocol;
import com.galnetia.wifiled.protocol.GetGenericInfoProtocol;
import com.galnetia.wifiled.protocol.GetLampDimmigRecallProtocol;
import com.galnetia.wifiled.protocol.GetLampSummaryProtocol;
import com.galnetia.wifiled.protocol.GetNetworkInfoMemProtocol;
import com.galnetia.wifiled.protocol.SeniorDiscoverDeviceProtocol;
import com.galnetia.wifiled.protocol.SetDefaultConfigProtocol;
import com.galnetia.wifiled.protocol.SetDeviceAutoConfigProtocol;
import com.galnetia.wifiled.protocol.SetLampBrightnessProtocol;
import com.galnetia.wifiled.protocol.SetLampDimmigRecallProtocol;
import com.galnetia.wifiled.protocol.SetNodeNameProtocol;
import com.galnetia.wifiled.protocol.SetSecurityConfigProtocol;
import com.galnetia.wifiled.protocol.SetSsidProtocol;
import com.galnetia.wifiled.protocol.StartConfigProtocol;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 灯泡的基本操作的控制中心
 */
public class LedManager
{
    /**
     * Milliseconds a lamp stays hidden after addNoDisplayLed: 30*1000 = 30000.
     */
    public static final long NO_DISPLAY_TIME = 30*1000;// 30秒后刷新过来
    /**
     * Prefix tested by isGalnetiaAP with a case-sensitive startsWith, so an upper-case BSSID with
     * the same octets does not match.
     */
    public static final String BSSID_GALNETIA_AP_BSSID_HEADER="b0:ce:18:";
    
    //存放灯泡信息的基本链表、灯泡信息哈希表
    private List<LedInfo> mLedList;
    /**
     * Keyed by BSSID and rebuilt together with mLedList in setLedInfo; if two entries share a
     * BSSID the list keeps both, while the map keeps only the last.
     */
    private Map<String, LedInfo> mLedMap;
    /**
     * BSSID to absolute expiry time in milliseconds since the epoch; an entry is dropped the first
     * time isDisplayLed finds it expired.
     */
    private Map<String, Long> mNoDisplay;
    
    //存放当前显示的灯泡的基本数据
    private List<LedInfo> mCacheLedList;
    
    private CenterApManager mCenterApManager;
    private WifiConfigManager mWifiConfigManager;
    
    private static LedManager mInstance;
    
    public static synchronized LedManager getInstance()
    {
        if(mInstance == null)
            mInstance = new LedManager();
        return mInstance;
    }
    
    /**
     * Returns the live list, not a copy; code in this class that iterates it takes the list's lock
     * first.
     */
    public List<LedInfo> getLedList()
    {
        return mLedList;
    }
    
    public LedInfo getLedInfo(String bssid)
    {
        // The map is guarded by the list's monitor, the same lock setLedInfo holds while
        // rebuilding both.
        synchronized(mLedList)
        {
            return mLedMap.get(bssid);
        }
    }
    
    public void setLedInfo(List<LedInfo> ledList)
    {
        // Replaces all contents under one lock so readers never see the list and map out of step;
        // a null argument leaves both empty.
        synchronized(mLedList)
        {
            mLedList.clear();
            mLedMap.clear();
            if(ledList!=null)
            for(LedInfo ledInfo:ledList)
            {
                mLedMap.put(ledInfo.getBssid(), ledInfo);
                mLedList.add(ledInfo);
            }
        }
    }
    
    //将某个灯泡加入到不显示列表中
    public synchronized void addNoDisplayLed(String bssid)
    {
        mNoDisplay.remove(bssid);
        // A repeat call restarts the window: added at t=1000 ms, the lamp stays hidden until
        // 31000.
        mNoDisplay.put(bssid, System.currentTimeMillis()+NO_DISPLAY_TIME);
    }
    
    //用于判断该灯泡当前是否需要显示
    public synchronized boolean isDisplayLed(String bssid)
    {
        // Uses the instance lock, not the list's. With an expiry of 31000 the lamp is still hidden
        // at 31000 and shown from 31001; an expired or missing entry is removed and true is
        // returned.
        Long time = mNoDisplay.get(bssid);
        if(time!=null && System.currentTimeMillis()<=time)return false;
        mNoDisplay.remove(bssid);
        return true;
    }
    
    /***
     * 判断是否是SENGLLED AP
     * @param BSSID
     * @return
     */
    public static boolean isGalnetiaAP(String BSSID){
        // A null or empty BSSID is never a match.
        if(!StringUtils.isEmpty(BSSID)&&BSSID.startsWith(BSSID_GALNETIA_AP_BSSID_HEADER)){
            return true;
        }
        return false;
    }
    
    /**
     * 初始化操作数据，其目的就是避免巨量的重复代码
     * @param requet
     * @param srcIp
     * @param destIp
     */
    private void initRequestIp(BaseProtocol requet,String srcIp,String destIp)
    {
        // A null source defaults to the phone's DHCP address, and a null destination to the DHCP
        // server address.
        if(srcIp == null)srcIp = IpUtils.ip2String(mWifiConfigManager.getDhcpInfo().ipAddress);
        if(destIp == null)destIp = IpUtils.ip2String(mWifiConfigManager.getDhcpInfo().serverAddress);
        List<String> ipList = new ArrayList<String>();
        
        ipList.add(srcIp);
        ipList.add(destIp);
        requet.setSrcIp(srcIp);
        requet.setDestIp(destIp);
        
        requet.setIpList(ipList);
        // The path is always [source, destination] here, so the packet goes straight to the
        // destination.
        requet.setSendIp(ipList.get(1));
    }
    
    /**
     * Builds the route to one lamp. If a known lamp other than the target has the phone's current
     * BSSID and a non-empty static WAN IP, it is put in the middle as a relay: [phone, relay,
     * target], sent to the relay. Otherwise the route is [phone, target] and the packet goes
     * directly to the target. When the target is itself the connected lamp, it is skipped in the
     * search and reached directly.
     */
    private void initRequestIp(BaseProtocol requet,LedInfo info)
    {
        List<String> ipList = new ArrayList<String>();
        String srcIp = IpUtils.ip2String(mWifiConfigManager.getDhcpInfo().ipAddress);
        ipList.add(srcIp);
        
        String sendWanIp=null;
        String connectBssid=mWifiConfigManager.getBssid();
        synchronized(mLedList)
        {
            for(LedInfo ledInfo:mLedList){
                if(StringUtils.isEquals(connectBssid,ledInfo.getBssid()) 
                        && !StringUtils.isEquals(info.getBssid(),ledInfo.getBssid())){
                    sendWanIp=ledInfo.getStaticWanIp();
                    break;
                }
            }
        }
        //如果搜索到同路器连接设备，则转发ip 否则直接采用直连方式；
        if(!StringUtils.isEmpty(sendWanIp)){
           ipList.add(sendWanIp); //转发
        }
        
        String destIp = info.getStaticWanIp();
        ipList.add(destIp);
        requet.setSrcIp(srcIp);
        requet.setDestIp(destIp);
        
        requet.setIpList(ipList);
        requet.setSendIp(ipList.get(1));
    }
    
    public List<LedInfo> seniorDiscoverDevice(int count)
    {
        SeniorDiscoverDeviceProtocol protocol = new SeniorDiscoverDeviceProtocol();
        String ip = IpUtils.ip2String(mWifiConfigManager.getDhcpInfo().ipAddress);
        initRequestIp(protocol, ip, GalnetiaBuildConfig.BROADCAST_ADDRESS);
        protocol.setSendCount(count);
        // Null on failure, so callers can tell a failed send from a reply that listed no lamps.
        return protocol.send()?protocol.getLedList():null;
    }
    
    public boolean startConfig(LedInfo info)
    {
        StartConfigProtocol protocol = new StartConfigProtocol();
        initRequestIp(protocol, info);
        return protocol.send();
    }
    
    public boolean endConfig(LedInfo info)
    {
        EndConfigProtocol protocol = new EndConfigProtocol();
        initRequestIp(protocol, info);
        return protocol.send();
    }
    
    public boolean autoConfig(LedInfo info)
    {
        SetDeviceAutoConfigProtocol protocol = new SetDeviceAutoConfigProtocol();
        initRequestIp(protocol, info);
        return protocol.send();
    }
    
    public boolean setLampDimmigRecall(LedInfo info,int saveState)
    {
        SetLampDimmigRecallProtocol protocol = new SetLampDimmigRecallProtocol();
        protocol.setRecall(saveState);
        initRequestIp(protocol, info);
        return protocol.send();
    }
    
    
    
    public boolean getLampDimmigRecall(LedInfo info)
    {
        GetLampDimmigRecallProtocol protocol = new GetLampDimmigRecallProtocol();
        initRequestIp(protocol, info);
        if(protocol.send())
        {
            // On failure the brightness fields, not the recall state, are marked -1.
            info.setSaveState(protocol.getRecall());
            
            return true;
        }
        else
        {
            
            info.setBrightness1(-1);
            info.setBrightness2(-1);
            return false;
        }
    }
    
    public boolean commitConfig(LedInfo info)
    {
        CommitConfigProtocol protocol = new CommitConfigProtocol();
        initRequestIp(protocol, info);
        return protocol.send();
    }
    
    public boolean commitConfig2(LedInfo info)
    {
        CommitConfig2Protocol protocol = new CommitConfig2Protocol();
        initRequestIp(protocol, info);
        return protocol.send();
    }
    
    public boolean cancelCurrentConfig(LedInfo info)
    {
        CancelCurrentConfigProtocol2 protocol = new CancelCurrentConfigProtocol2();
        initRequestIp(protocol, info);
        // The same protocol is sent unicast to one lamp here, and broadcast to every lamp by
        // cancelCurrentConfig2.
        protocol.setSendBroadcast(false);
        return protocol.send();
    }
    
    public boolean cancelCurrentConfig2()
    {
        CancelCurrentConfigProtocol2 protocol = new CancelCurrentConfigProtocol2();
        String ip = IpUtils.ip2String(mWifiConfigManager.getDhcpInfo().ipAddress);
        initRequestIp(protocol, ip, GalnetiaBuildConfig.BROADCAST_ADDRESS);
        protocol.setSendBroadcast(true);
        return protocol.send();
    }
    
    public List<String> discoverDevice(int count)
    {
        DiscoverDeviceProtocol protocol = new DiscoverDeviceProtocol();
        String ip = IpUtils.ip2String(mWifiConfigManager.getDhcpInfo().ipAddress);
        initRequestIp(protocol, ip, GalnetiaBuildConfig.BROADCAST_ADDRESS);
        protocol.setSendCount(count);
        return protocol.send()?protocol.getIpList():null;
    }
    
    public List<LedInfo> getNetworkInfo(LedInfo info)
    {
        GetNetworkInfoMemProtocol protocol = new GetNetworkInfoMemProtocol();
        initRequestIp(protocol, info);
        return protocol.send()?protocol.getLedList():null;
    }
    
    public boolean getLampSummary(LedInfo info)
    {
        GetLampSummaryProtocol protocol = new GetLampSummaryProtocol();
        initRequestIp(protocol, info);
        if(protocol.send())
        {
            // On success the reply fills the passed LedInfo; on failure both brightness values
            // become -1 as a marker.
            protocol.initLedInfo(info);
            return true;
        }
        else
        {
            info.setBrightness1(-1);
            info.setBrightness2(-1);
            return false;
        }
    }
    
    public boolean setLedBrightness(LedInfo info)
    {
        // The call is held until at least the protocol timeout has passed. For example, with a 500
        // ms timeout and a send that took 120 ms, it sleeps another 380 ms, so back-to-back calls
        // are spaced at least one timeout apart.
        long start = System.currentTimeMillis();
        SetLampBrightnessProtocol protocol = new SetLampBrightnessProtocol();
        initRequestIp(protocol, info);
        protocol.setInfo(info);
        boolean result = protocol.send();
        long end = System.currentTimeMillis();
        // 补足到协议超时时间再返回
        if(end-start<protocol.getTimeOut())
            SystemClock.sleep(protocol.getTimeOut() - (end-start));
        return result;
    }
    
    // 发送设置指令
    public void setLedBrightness(int brightness)
    {
        List<LedInfo> copy;
        synchronized (mLedList) {
            // Copy under the lock, then send from the copy, so slow network work does not block
            // setLedInfo or getLedInfo.
            copy = new ArrayList<LedInfo>(mLedList);
        }
        
        String connectBssid = mWifiConfigManager.getBssid();
        
        // This loop runs exactly once.
        for(int f=0;f<1;f++)
        {
            LedInfo connectLedInfo=null;
            for(LedInfo info:copy)
            {
                // The connected lamp is kept for last: the other lamps are reached through it, so
                // all the relayed commands leave before it receives its own.
                if(StringUtils.isEquals(connectBssid, info.getBssid()))
                {
                    connectLedInfo=info;
                    continue;
                }
                SetLampBrightnessProtocol protocol = new SetLampBrightnessProtocol();
                initRequestIp(protocol, info);
                protocol.setBrightness(brightness);
                protocol.setInfo(info);
                // sendOnly is used instead of send, so no per-lamp result is collected and the
                // method returns nothing.
                protocol.sendOnly();
            }
            if(connectLedInfo!=null)
            {
                SetLampBrightnessProtocol protocol = new SetLampBrightnessProtocol();
                initRequestIp(protocol, connectLedInfo);
                protocol.setBrightness(brightness);
                protocol.setInfo(connectLedInfo);
                protocol.sendOnly();
            }
        }
        
        // The shared socket is closed once the whole batch has been sent.
        SocketManager.getInstance().closeSocket();
    }
    
    public boolean setSsid(LedInfo info,String ssid)
    {
        SetSsidProtocol protocol = new SetSsidProtocol();
        initRequestIp(protocol, info);
        protocol.setSsid(ssid);
        return protocol.send();
    }
    
    public boolean setNodeName(LedInfo info,String name)
    {
        SetNodeNameProtocol protocol = new SetNodeNameProtocol();
        initRequestIp(protocol, info);
        protocol.setName(name);
        return protocol.send();
    }
    
    public boolean setSecurityConfig(LedInfo info, String securityMode, String pwd)
    {
        SetSecurityConfigProtocol protocol = new SetSecurityConfigProtocol();
        initRequestIp(protocol, info);
        protocol.setData(securityMode, pwd);
        return protocol.send();
    }
    
    public boolean checkLampSelfSecurity(LedInfo info,String pwd)
    {
        CheckLampSelfSecurityProtocol protocol = new CheckLampSelfSecurityProtocol();
        initRequestIp(protocol, info);
        protocol.setPassword(pwd);
        // The target's BSSID is sent along with the password.
        protocol.setBssid(info.getBssid());
        return protocol.send();
    }
    
    public boolean setDefaultConfig(LedInfo info)
    {
        SetDefaultConfigProtocol protocol = new SetDefaultConfigProtocol();
        initRequestIp(protocol, info);
        return protocol.send();
    }
    
    public boolean firmWare(LedInfo info,String filepath)
    {
        File file = new File(filepath);
        LogUtils.i("路径："+filepath);
        // A missing file fails before any protocol object is built or sent.
        if(!file.exists())
        {
            LogUtils.e("升级文件不存在");
            return false;
        }
        FirmWareProtocol protocol = new FirmWareProtocol();
        initRequestIp(protocol, info);
        protocol.setData(file);
        return protocol.send();
    }
    
    public List<LedInfo> getDisplayLedList()
    {
        // Returns the live cache, which is separate from mLedList and is not guarded by its lock.
        return mCacheLedList;
    }
    
    public void setDisplayLedList(List<LedInfo> ledInfos)
    {
        // Replaces the cache contents in place, so holders of getDisplayLedList see the change; a
        // null argument makes addAll throw NullPointerException after the cache has already been
        // cleared.
        mCacheLedList.clear();
        mCacheLedList.addAll(ledInfos);
    }

    public boolean getGenericInfo(LedInfo info)
    {
        // Versions already on the LedInfo are treated as cached, and no request is sent; on a
        // failed send the info is left unchanged.
        if(!TextUtils.isEmpty(info.getmSwVer()) && !TextUtils.isEmpty(info.getmHwVer()))
        {
            return true;
        }
        
        GetGenericInfoProtocol protocol = new GetGenericInfoProtocol();
        initRequestIp(protocol, info);
        if(protocol.send())
        {
            info.setmHwVer(protocol.getHwVer());
            info.setmSwVer(protocol.getSwVer());
            return true;
        }
        return false;
    }

    private LedManager()
    {
        mLedList = new ArrayList<LedInfo>();
        mLedMap = new HashMap<String, LedInfo>();
        mNoDisplay = new HashMap<String, Long>();
        mCacheLedList = new ArrayList<LedInfo>();
        mCenterApManager = CenterApManager.getInstance();
        mWifiConfigManager = WifiConfigManager.getInstance();
    }
}
