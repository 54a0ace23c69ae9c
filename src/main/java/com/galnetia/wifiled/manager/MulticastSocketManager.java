/*
 * Encodes Wi-Fi provisioning data into the destination addresses of multicast datagrams: the
 * router BSSID, the encrypted password, a device id, a range of lamp MAC suffixes and a CRC32 of
 * the password. Each xmitRaw call sends a one-byte packet to 226.n.y.z port 5500, where n is a
 * field slot and y and z carry two data bytes. sendMulticastConfiguration fixes the field order,
 * and the socket is created by the first send and kept until closeMulticastSocket.
 */
package com.galnetia.wifiled.manager;

import android.os.SystemClock;

import com.galnetia.common.utils.ByteUtils;
import com.galnetia.common.utils.LogUtils;
import com.galnetia.common.utils.StringUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MulticastSocketManager {
	private static MulticastSocketManager instance;
	/**
	 * AES key for sendPassword; its getBytes() length must be a valid AES key size, or encrypt
	 * returns null.
	 */
	public static String KEY = "REPLACE_16B_KEY!";
	private MulticastSocket ms = null;
	
	private MulticastSocketManager() {
	}
	
	public static MulticastSocketManager getInstance() {
		if (instance == null) {
			instance = new MulticastSocketManager();
		}
		return instance;
	}
	
	public static void main(String[] args)
	{
	    String bssid = "b0:ce:18:08:00:02";
	    String pwd = "987654321";
	    String from="b0:ce:18:08:00:00";
	    String to="b0:ce:18:08:00:32";
	    MulticastSocketManager.getInstance().sendMulticastConfiguration(bssid, pwd, from, to);
	}
	
	/**
	 * 广播模式，发送配置的主方法
	 * @param bssid
	 * @param pwd
	 * @param ledMACFrom
	 * @param ledMACTo
	 */
	public void sendMulticastConfiguration(String bssid,String pwd,String ledMACFrom,String ledMACTo){
	    // Slots in order: 0–2 BSSID, 32 password length, 0x30 upward the cipher bytes, 0x50 device
	    // id, 0x60–0x62 MAC range, 0x70–0x71 CRC.
	    sendBSSID(bssid);
        sendPassword(pwd);
        sendDeviceID();
        sendMacArea(ledMACFrom,ledMACTo);
        sendCRC32(pwd);
	}
	
	private void sendBSSID(String bssid){
		// Uses parsed bytes 0–5; each slot sends the higher-indexed byte of its pair first, e.g.
		// slot 0 goes to 226.0.mac[1].mac[0].
		byte[] mac = StringUtils.StringMac2Byte(bssid);
		
		xmitRaw(0, mac[1], mac[0]);
		xmitRaw(1, mac[3], mac[2]);
		xmitRaw(2, mac[5], mac[4]);
	}
	
	private void sendPassword(String pwd){
		// A null password, one under 5 characters or one over 32 bytes sends only a zero length
		// marker; the cipher slots are skipped.
		if(pwd==null || pwd.length()<5 || pwd.getBytes().length>32)
		{
		    xmitRaw(32, (byte)0, (byte)0);
		    return ;
		}
		
		byte data[] = encrypt2(pwd.getBytes(), KEY.getBytes()); 
		int len = pwd.getBytes().length;
		
		// The marker combines the length with the cipher size: 9 bytes gives 9+16=25, and 20 bytes
		// gives 20+32=52.
		if(len <= 16) {
			len = len + 16;
		} else {
			len = len + 32;
		}
		xmitRaw(32, (byte) len, (byte) len);

		// Cipher bytes go in pairs, one slot each from 0x30: 16 bytes use 0x30–0x37, and 32 bytes
		// use 0x30–0x3F.
		int count = data.length / 2;
		int k = 0 ;
		for(int i=0;i<count;i++)
        {
            k=i+0x30; //0x30保留
            xmitRaw(k, data[i*2+1], data[i*2]);
        }
		
		if(data.length%2!=0)
        {
		    k++;
		    xmitRaw(k, (byte)0, data[data.length-1]);
        }
	}
	
	private void sendDeviceID(){
		xmitRaw(0x50, (byte)0, (byte)0x1);
	}
	
	private void sendMacArea(String from,String to){
		byte[] macfrom = StringUtils.StringMac2Byte(from);
		byte[] macto = StringUtils.StringMac2Byte(to);
		// Only the last three octets of each MAC are sent, six bytes over three slots, in their
		// natural order.
		xmitRaw(0x60, macfrom[3], macfrom[4]);
		xmitRaw(0x61, macfrom[5], macto[3]);
		xmitRaw(0x62, macto[4], macto[5]);
	}

	private void sendCRC32(String data){
		// A null or empty password sends zeros in both CRC slots.
		if(data == null || data.length() == 0){
			xmitRaw(0x70, (byte)0, (byte)0);
			xmitRaw(0x71, (byte)0, (byte)0);
			return;
		}

	    CRC32 crc32 = new CRC32();
	    crc32.reset(); 
	    crc32.update(data.getBytes());
	    int passCRC = (int)crc32.getValue();
	    // toHexString drops leading zeros, e.g. 0x1ABCD gives "1abcd", which is padded to "01abcd"
	    // so that the hex digits pair up.
	    String hexstring = Integer.toHexString(passCRC);
	    if(hexstring.length() % 2 != 0){
	        hexstring = "0" + hexstring;
	    }
	    byte[] bcrc = StringUtils.hexStringToBytes(hexstring);
	    byte b[] = new byte[4];
	    for (int i = 0; i < b.length; i++) {
			b[i] = 0;
		}
	    if(b.length == bcrc.length) {
	    	for (int i = 0; i < bcrc.length; i++) {
				if(i < b.length) {
					b[i] = bcrc[i];
				}
			}
	    } else if (bcrc.length < b.length) {
	    	// A result shorter than 4 bytes is right-aligned, leaving the high bytes zero.
	    	System.arraycopy(bcrc, 0, b, b.length - bcrc.length, bcrc.length);
	    }
	    

		xmitRaw(0x70, b[1], b[0]);
		xmitRaw(0x71, b[3], b[2]);
	}
	private void xmitRaw(int n, byte y, byte z){
		// Bytes are converted as unsigned so each address octet lies in 0–255.
		int ydata = ByteUtils.byte2UnsignedInt(y);
	    int zdata = ByteUtils.byte2UnsignedInt(z);
	   
		// The payload content is not used; the data travels in the address.
		byte[] data = "a".getBytes();
		try {
			InetAddress sessAddr = InetAddress.getByName("226." + n + "." + ydata + "." + zdata);
			if(ms == null){
				// Bound to local port 1234 on first use, and on the configured interface when one
				// is set.
				ms = new MulticastSocket(1234);
				if (GalnetiaBuildConfig.MULTICAST_INTERFACE != null) {
					ms.setInterface(InetAddress.getByName(GalnetiaBuildConfig.MULTICAST_INTERFACE));
				}
			}
			DatagramPacket dp = new DatagramPacket(data, data.length, sessAddr, 5500);
			try {
				ms.send(dp);
			} catch (SocketException ex) {
				if(ex.getMessage() != null 
						&& ex.getMessage().contains("Network is unreachable")){
					// An unreachable network waits 3 seconds and drops this packet without
					// retrying.
					SystemClock.sleep(3000);
				} else {
					// Other socket errors are caught below as IOException and only logged.
					throw ex;
				}
			}
		} catch (UnknownHostException e) {
			LogUtils.e(e);
		} catch (IOException e) {
			LogUtils.e(e);
		}
	}

	public void closeMulticastSocket(){
		if(ms != null){
			ms.close();
			ms = null;
		}
	}

	/**
	 * 对密码加密
	 * @param content
	 * @param key
	 * @return
	 */
	public static byte[] encrypt(byte[] content, byte[] key){
		// A new array for each call, so every block is encrypted with the same IV.
		byte[] iv = new byte[16];
	
		//如果内容ASCII数量小于16,则根据16字节长度处理，若ASCII大于16，则根据32字节长度处理
        if (content.length <= 16) {
            byte temp[] = new byte[16];
            for (int i = 0; i < content.length; i++) {
                temp[i] = content[i];
            }
            content = temp;
        } else {
            byte temp[] = new byte[32];
            for (int i = 0; i < content.length; i++) {
                temp[i] = content[i];
            }
            content = temp;
        }
        
		 byte[] encrypted = null;
	     
		 try {
	         SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
	         IvParameterSpec ivSpec = new IvParameterSpec(iv);
	         Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
	         cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
	         encrypted = cipher.doFinal(content); 
	     } catch (Exception e)  {
	         e.printStackTrace();
	     }
	      
	     return encrypted;
	}
	
	/**
	 * 对密码的分包处理
	 * @param content
	 * @param key
	 * @return
	 */
	public static byte[] encrypt2(byte[] content, byte[] key){
		byte[] result = null;
		// Input over 16 bytes is split into two 16-byte blocks, each encrypted separately and
		// joined into 32 bytes; a 20-byte input makes its second block from bytes 16–19 plus 12
		// zeros.
		if(content.length<=16){
			result =  encrypt(content,key);
		} else {
			byte firstBlock[] = new byte[16];
			System.arraycopy(content, 0, firstBlock, 0, 16);
			
			int restLength = content.length - 16;
			byte secondBlock[] = new byte[16];
			System.arraycopy(content, 16, secondBlock, 0, restLength);
			 
			byte firstEncrypted[] = encrypt(firstBlock,key);
			byte secondEncrypted[] = encrypt(secondBlock,key);
			byte encrypted[] = new byte[32];
			
			System.arraycopy(firstEncrypted,0,encrypted,0,16);
			System.arraycopy(secondEncrypted, 0, encrypted, 16, 16);
			return encrypted;
		}
		return result;
	}
	
}
