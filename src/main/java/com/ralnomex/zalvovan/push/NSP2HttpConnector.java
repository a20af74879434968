package com.ralnomex.zalvovan.push;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.SystemClock;

import com.ralnomex.zalvovan.push.exception.InvalidParameterException;
import com.ralnomex.zalvovan.push.exception.NullPointerException;
import com.ralnomex.zalvovan.push.protocol.AllReadPushData_Req;
import com.ralnomex.zalvovan.push.protocol.MobileDeviceInfo;
import com.ralnomex.zalvovan.push.protocol.PushInfo;
import com.ralnomex.zalvovan.push.protocol.PushRequest_Msg;
import com.ralnomex.zalvovan.push.protocol.RegisterPushInfo_Req;
import com.ralnomex.zalvovan.push.protocol.UpdateMobileDeviceInfo_Req;
import com.ralnomex.zalvovan.push.protocol.UpdatePushInfo_Req;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

/**
 * NGMS Push 서비스를 요청하기 위한 Connection 클래스 <br/>
 * Push 서비스 이용시 반드시 초기 configuration 필요함 <br/>
 * app 디렉토리 하위 /res/raw/push_config 파일을 생성 <br/>
 * - push_service_code, push_front_end_host, push_server_host 데이터 필요 <br/><br/>
 * <p>
 * ex) push_config.properties 파일내 설정 정보
 * <pre>
 * # push serviceCode
 * push_service_code=YOUR_SERVICE_CODE
 * 
 * # frontend server
 * push_front_end_host=https://203.0.113.10:21547/push/test/
 * 
 * # push server
 * push_server_host=http://203.0.113.20:20401/api/push/test/index.do
 * </pre>
 *
 */
public class NSP2HttpConnector {

	public static final String KEY_RESULT = "result";
	
	/**
	 * Loaded once and cached for the process, so edits to push_config take effect only after a
	 * restart.
	 */
	private static PushProperties pushProperties;
	private static PushProperties getProperties(Context context) throws NullPointerException{
		if(pushProperties == null){
			Resources resource = context.getResources();
			// Looked up by name rather than through R, so the file must sit in res/raw of the app
			// using this library; 0 means the resource was not found.
			int configFileId = resource.getIdentifier("raw/push_config", null, context.getPackageName());
			
			if(configFileId == 0){
				// This NullPointerException is the package's own exception class, declared by the
				// public methods, not java.lang.NullPointerException.
				throw new NullPointerException("no 'push_config' file on res/raw. checking your directory.");
			}
	
			InputStream rawResource = resource.openRawResource(configFileId);
			Properties properties = new Properties();
			String serviceCode;
			String front_end;
			String server;
			
			try {
				properties.load(rawResource);
			} catch (IOException e) {
				throw new NullPointerException("properties file load error. checking your push_config file on res/raw.");
			}
			
			serviceCode = properties.getProperty("push_service_code", null);
			front_end = properties.getProperty("push_front_end_host", null);
			server = properties.getProperty("push_server_host", null);
			
			// All three keys are required; a key present with an empty value passes these checks
			// because only null is rejected.
			if(serviceCode == null){
				throw new NullPointerException("'push_service_code' is null. checking your push_config file on res/raw.");
			}
			
			if(front_end == null){
				throw new NullPointerException("'push_front_end_host' is null. checking your push_config file on res/raw.");
			}
			
			if(server == null){
				throw new NullPointerException("'push_server_host' is null. checking your push_config file on res/raw.");
			}
			
			pushProperties = new PushProperties(serviceCode, front_end, server);
		}
		
		return pushProperties;
	}
	
	/**
	 * The request goes to the front-end host, which is given the push server URL and message as
	 * data to forward; the call returns at once and the result arrives later through the handler.
	 */
	private static void sendData(String token, 
									PushRequest_Msg msg, 
									PushProperties properties, 
									Handler response){
		String front_end = properties.frontEndHost;
		String server = properties.serverHost;
		// The message id is kept so PushConnectTask can choose which response type to parse.
		PushRequestData data = new PushRequestData(front_end, msg.getMsgId());
		PushConnectTask task;
		
		data.setEntityData(token, server, msg.toJsonQueryString());
		task = new PushConnectTask();
		task.setResponseHandler(response);
		task.execute(data);
		
	}
	
	/**
	 * Null and empty keys are rejected; whitespace is not checked.
	 */
	private static boolean checkingDeviceKey(String key){
		if(key == null || key.length() == 0) return false;
		return true;
	}
	
	/**
	 * 신규 User의 Device 등록 및 Push 정보 Update 요청
	 * 
	 * @param context
	 * @param token 등록시마다 발급되는 token 값
	 * @param device 업데이트할 DeviceInfo
	 * @param push 업데이트할 PushInfo
	 * @param response RegisterPushInfo_Res 처리할 핸들러. <br/>
	 * 이 response를 이용하기 위해서 네마고 API를 적용하는 어플의 클라이언트단에서 android/os/Handler을 상속받은 서브 클래스를 구현하고, <br/>
	 * 상속 클래스의 handleMessage를 Override해야함.
	 * @throws NullPointerException app/res/raw/push_config 파일이 제대로 설정되어 있지 않을시 발생
	 * @throws InvalidParameterException deviceKey가 없을시 발생
	 * @see RegisterPushInfo_Res
	 */
	public static void sendPushRegistration(Context context,
										String token,
										MobileDeviceInfo device,
										PushInfo push,
										Handler response) 
									throws NullPointerException, InvalidParameterException{
		
		// Context and device key are checked before the config is read, so a missing config is
		// reported only for otherwise valid calls.
		if(context == null) throw new InvalidParameterException("Context is null. checking your parameter.");
		
		// A null device throws java.lang.NullPointerException here rather than
		// InvalidParameterException.
		String devicekey = device.deviceKey;
		
		if(!checkingDeviceKey(devicekey)) throw new InvalidParameterException("'deviceKey' is invalid. checking your parameter.");

		RegisterPushInfo_Req req = new RegisterPushInfo_Req(device, push);
		PushProperties properties = NSP2HttpConnector.getProperties(context);
		sendData(token, req, properties, response);
		
	}
	
	/**
	 * DeviceInfo Update 요청
	 * 
	 * @param context
	 * @param token 등록시마다 발급되는 token 값
	 * @param deviceInfo 업데이트할 DeviceInfo. 네마고 Device의 고유한 키는 반드시 필요함
	 * @param response UpdateMobileDeviceInfo_Res 처리할 핸들러. <br/>
	 * 이 response를 이용하기 위해서 네마고 API를 적용하는 어플의 클라이언트단에서 android/os/Handler을 상속받은 서브 클래스를 구현하고, <br/>
	 * 상속 클래스의 handleMessage를 Override해야함.
	 * @throws NullPointerException app/res/raw/push_config 파일이 제대로 설정되어 있지 않을시 발생
	 * @throws InvalidParameterException deviceKey가 없을시 발생
	 * @see UpdateMobileDeviceInfo_Res
	 */
	public static void sendUpdatePushDeviceInfo(Context context,
												String token,
												MobileDeviceInfo deviceInfo,
												Handler response) 
				throws NullPointerException, InvalidParameterException{
		
		if(context == null) throw new InvalidParameterException("Context is null. checking your parameter.");
		
		String devicekey = deviceInfo.deviceKey;
		
		if(!checkingDeviceKey(devicekey)) throw new InvalidParameterException("'deviceKey' is invalid. checking your parameter.");
		
		UpdateMobileDeviceInfo_Req req = new UpdateMobileDeviceInfo_Req(deviceInfo);
		PushProperties properties = NSP2HttpConnector.getProperties(context);
		sendData(token, req, properties, response);
	}
	
	/**
	 * PushInfo Update 요청
	 * 
	 * @param context
	 * @param token 등록시마다 발급되는 token 값
	 * @param deviceKey 업데이트할 네마고의 고유한 키
	 * @param pushInfo 업데이트할 PushInfo
	 * @param response UpdatePushInfo_Res 처리할 핸들러. <br/>
	 * 이 response를 이용하기 위해서 네마고 API를 적용하는 어플의 클라이언트단에서 android/os/Handler을 상속받은 서브 클래스를 구현하고, <br/>
	 * 상속 클래스의 handleMessage를 Override해야함.
	 * @throws NullPointerException app/res/raw/push_config 파일이 제대로 설정되어 있지 않을시 발생
	 * @throws InvalidParameterException deviceKey가 없을시 발생
	 * @see UpdatePushInfo_Res
	 */
	public static void sendUpdatePushInfo(Context context,
										String token,
										String deviceKey,
										PushInfo pushInfo,
										Handler response) 
				throws NullPointerException, InvalidParameterException{
		
		if(context == null) throw new InvalidParameterException("Context is null. checking your parameter.");
		if(!checkingDeviceKey(deviceKey)) throw new InvalidParameterException("'deviceKey' is invalid. checking your parameter.");
		
		UpdatePushInfo_Req req = new UpdatePushInfo_Req(deviceKey, pushInfo);
		PushProperties properties = NSP2HttpConnector.getProperties(context);
		sendData(token, req, properties, response);
	}
	
	/**
	 * 자신의 push List 의 데이터를 모두 읽음 처리
	 * 
	 * @param context
	 * @param token 등록시마다 발급되는 token 값
	 * @param serviceCode 모두 읽음 처리를 요청하는 서비스 코드
	 * @param deviceKey 모두 읽음 처리를 요청하는 DeviceKey
	 * @param response AllReadPushData_Res 처리할 핸들러. <br/>
	 * 이 response를 이용하기 위해서 네마고 API를 적용하는 어플의 클라이언트단에서 android/os/Handler을 상속받은 서브 클래스를 구현하고, <br/>
	 * 상속 클래스의 handleMessage를 Override해야함.
	 * @throws NullPointerException app/res/raw/push_config 파일이 제대로 설정되어 있지 않을시 발생
	 * @throws InvalidParameterException deviceKey가 없을시 발생
	 * @see AllReadPushData_Res
	 */
	public static void sendAllReadPushData(Context context, 
											String token,
											String serviceCode,
											String deviceKey,
											Handler response) 
				throws NullPointerException, InvalidParameterException{
		
		if(context == null) throw new InvalidParameterException("Context is null. checking your parameter.");
		if(!checkingDeviceKey(deviceKey)) throw new InvalidParameterException("'deviceKey' is invalid. checking your parameter.");
		
		AllReadPushData_Req req = new AllReadPushData_Req(serviceCode, deviceKey);
		PushProperties properties = NSP2HttpConnector.getProperties(context);
		sendData(token, req, properties, response);
	}
	
	/**
	 * 디바이스의 wireless 정보를 이용하여 Mac address 리턴
	 * 
	 * @param context
	 */
	public static String getMacAddress(Context context){
		String wfMacAddress = null;
		
		if(context == null) return wfMacAddress;
		
		// This polling may block for up to ten seconds, so it should not run on the main thread.
		WifiManager wfManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wfInfo = wfManager.getConnectionInfo();
		wfMacAddress = wfInfo.getMacAddress();
		
		final int waitingTime = 10 * 1000;
		long time = System.currentTimeMillis();
		
		//wireless 꺼져있을시 켜준후, 동작완료후 꺼줌.
		if(wfMacAddress == null || wfMacAddress.length() == 0){
			boolean bWifiOff = false;
			if(wfManager.isWifiEnabled() == false){ bWifiOff = true; wfManager.setWifiEnabled(true); }
			
			while(wfMacAddress == null || wfMacAddress.length() == 0){
				wfMacAddress	= wfManager.getConnectionInfo().getMacAddress();
				long newtime = System.currentTimeMillis();
				// Gives up after about ten seconds, checking every 100 ms, and then returns null.
				if((newtime - time) > waitingTime) break;
				SystemClock.sleep(100);
			}
			if(bWifiOff == true) wfManager.setWifiEnabled(false);
		}

		// An empty address is returned as null, so callers only need a null check.
		wfMacAddress = (wfMacAddress == null) ? null : ((wfMacAddress.length() == 0) ? null : wfMacAddress);

		return wfMacAddress;
	}
	
	/**
	 * macAddress 값을 이용해 Mobile:DeviceKey 생성
	 * 
	 * @param context
	 * @param macAddress getMacAddress를 이용해 반환된 값을 입력한다.
	 * @throws InvalidParameterException
	 */
	public static String generateDeviceKey(Context context,
			String macAddress) 
			throws InvalidParameterException{
	
		if(context == null) throw new InvalidParameterException("Context is null. checking your parameter.");
		if(macAddress == null || macAddress.length() == 0) 
				throw new InvalidParameterException("'macAddress' is invalid. checking your parameter.");
		
		String hashKey = null;
		// This fixed suffix is part of every key; changing it changes the key produced for every
		// device.
		String hashKeySuffix = "ZalvovanMobileHashKeyGenerate"; //변경 요소 없음.
		hashKey = macAddress + hashKeySuffix;
		
		MessageDigest msgDigest;
		byte[] bytes;
		
		try {
			msgDigest = MessageDigest.getInstance("SHA-256");
			// The key is the SHA-256 of the MAC address plus the suffix, so the same address
			// always gives the same key.
			bytes = msgDigest.digest(hashKey.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// Returns null rather than throwing when the digest or encoding is unavailable.
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < bytes.length; i++) {
		    // Adding 0x100 forces three hex digits and substring(1) keeps the last two, so each
		    // byte keeps its leading zero; 0x0a gives "0a" and the 32 bytes give 64 characters.
		    sb.append( Integer.toString( (bytes[i]&0xff) + 0x100, 16 ).substring(1) );
		}
		hashKey = sb.toString();
		
		return hashKey;
	}
}
