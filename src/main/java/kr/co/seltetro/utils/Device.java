/*
 * Static helpers that give game code device facts (locale, country, network state, memory, IP,
 * installed apps and their icons) and start share sheets or invite requests. Init must run first,
 * since nearly every method reads the activity, locale or Wi-Fi manager it stores. Work that
 * touches views runs on the UI thread, while results meant for native code are queued onto the GL
 * thread through Gateway.
 */
package kr.co.seltetro.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.format.Formatter;

import com.zalvovan.HttpRequest.NetworkTask;
import com.zalvovan.Log;
import com.zalvovan.richwars.MoodoMarble;
import com.zalvovan.richwars.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxEditBox;

public class Device {
	private static Activity mActivity = null;

	private static java.util.Locale mLocale = null;

	private static WifiManager wifiManager = null;

	public static void Init(Activity activity) {
		mActivity = activity;
		// Takes a snapshot of the default locale at Init; every locale getter below reports this
		// snapshot, not later changes to the default.
		mLocale = (Locale) Locale.getDefault().clone();
		wifiManager = (WifiManager) mActivity.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Prefers the network operator's country ISO code and falls back to the locale's country when
	 * telephony gives none or an empty string.
	 */
	public static String GetCountryCode() {
		String strCountry = null;
		TelephonyManager manager = (TelephonyManager) mActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null)
			strCountry = manager.getNetworkCountryIso();
		
		if (strCountry == null || strCountry.length() == 0)
			strCountry = mLocale.getCountry();
		
		return strCountry;
	}

	public static String GetDeviceLanguage() {
		return mLocale.getLanguage();
	}

	public static String GetLocale() {
		// Joins language and country with a dash, so language ko and country KR give ko-KR.
		return GetDeviceLanguage() + "-" + GetCountry();
	}

	public static String GetCountry() {
		return mLocale.getCountry();
	}

	public static String GetDeviceLocale() {
		return mLocale.toString();
	}

	public static native void nativeChangeWifiInfo(int iWifiState);

	public static boolean isConnected(int network) {
		// Wi-Fi counts as disconnected while it is switched off.
		if (network != ConnectivityManager.TYPE_WIFI || wifiManager.isWifiEnabled()) {
			ConnectivityManager connectivityManager = (ConnectivityManager) mActivity
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo ni = connectivityManager.getNetworkInfo(network);

			// A null NetworkInfo means the device has no network of this type, which counts as
			// disconnected.
			if (ni == null) {
				return false;
			}

			// Both must hold, so a network that is connecting but not available counts as
			// disconnected.
			return ni.isConnectedOrConnecting() && ni.isAvailable();
		} else {
			return false;
		}
	}
	public static boolean isWifiConnected() {
		return isConnected(ConnectivityManager.TYPE_WIFI);
	}
	public static boolean isMobileConnected() {
		// Counts as mobile when either of the two network types is up.
		return isConnected(ConnectivityManager.TYPE_MOBILE) || isConnected(6);
	}

	public static int GetAndroidAPILevel() {
		return Build.VERSION.SDK_INT;

	}

	/**
	 * Reads only the first line of /proc/meminfo and converts its kilobyte figure to megabytes.
	 */
	public static int GetMemoryInfo() {
		StringBuffer sb = new StringBuffer();
		String strTmp = "/proc/meminfo";
		if (new File(strTmp).exists()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(new File(strTmp)));
				if (br != null) {
					String aLine = br.readLine();
					sb.append(aLine);
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return 0;
			}
		}
		// If the file is missing the string stays empty, so parsing fails and 0 is returned.
		strTmp = sb.toString();
		int deviceMemory = 0;
		// Example: "MemTotal:  2048000 kB" loses its spaces, label and unit to leave 2048000, and
		// 2048000 / 1024 gives 2000.
		strTmp = strTmp.replace(" ", "");
		strTmp = strTmp.replace("MemTotal:", "");
		strTmp = strTmp.replace("kB", "");
		try {
			long digit = Long.parseLong(strTmp, 10);
			deviceMemory = (int) (digit / 1024);
		} catch (NumberFormatException e) {
		}
		return deviceMemory;
	}

	private static int keyboardhight = 0;
	private static int m_OriWindowHeight = 0;
	
	public static void RefreshImeFocus(String str)
	{
		// Holds the string until the UI thread runs the task.
		final class OneShotTask implements Runnable {
			String _info;
	        OneShotTask(String info) { _info = info;  }
	        public void run() {
	        	Cocos2dxEditBox text = ((MoodoMarble) mActivity).getGLSurfaceView().getCocos2dxEditText(); 
	        	CharSequence cs = _info;
	        	text.setText(cs);
	    		Editable edit = text.getText();
	    		// Selecting at the text length puts the cursor after the last character.
	    		int position = edit.length();
	    		text.setSelection(position);
	        }
	   }
		
	    ((MoodoMarble) mActivity).runOnUiThread(new OneShotTask(str));
	}
	
	
	@SuppressLint("Recycle")
	public static void CalcKeyboardhight() {
		Gateway.GLViewThread(new Runnable() {
			@Override
			public void run() {
				// Does nothing until Init has stored an activity; the height is read from
				// MoodoMarble and passed to native code unchanged.
				if(mActivity != null)
				{
					Log.d("EDIT", "CalcKeyboardHight :" + MoodoMarble.softkeyboard_height);
					Device.NativeKeyboardHight(MoodoMarble.softkeyboard_height);
				}
				
			}
		});
	}

	public static native void NativeKeyboardHight(final float keyboardhight);
	
	public static native void NativeRequestInviteUrl(final String url);

	public static native void NativeSetText(final String _info);

	public static void SetText(final String str) {
		// The native call is queued onto the GL thread rather than made on the caller's thread.
		Gateway.GLViewThread(new Runnable() {
			@Override
			public void run() {
				Device.NativeSetText(str);
			}
		});
	}

	public static void Terminate() {
		Gateway.Terminate();
	}
	
	public static String getIP()
    {
           String ip="";
           
           // On Wi-Fi, the address comes from the Wi-Fi connection info, formatted as dotted text.
           if(isWifiConnected())
           {
               ip = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());               
           }
           else
           {
        	   try {
                   for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                       
               		   NetworkInterface intf = en.nextElement();

                       for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                           
               			InetAddress inetAddress = enumIpAddr.nextElement();

                           // Each non-loopback address overwrites ip, so the last one found across
                           // all interfaces is returned; if none is found, the result is an empty
                           // string.
                           if (!inetAddress.isLoopbackAddress()) {
                               
               					ip = inetAddress.getHostAddress().toString();
                           }
                       }
                   }
               } catch (SocketException ex) {
                   android.util.Log.e("Network", ex.toString());
               }
           }
           return ip;
    
    } 
	
	
	public static void RequestInviteUrl( String uid , String nick_name, String url ) {
		// The response string is passed to native code on the GL thread, not on the thread where
		// the task calls back.
		NetworkTask.NetworkTaskCallBack	call_back = new NetworkTask.NetworkTaskCallBack(){
			public void CallBackMethod(final String s) {
				Gateway.GLViewThread(new Runnable() {
					public void run() {
						Device.NativeRequestInviteUrl(s);
					}
				});
			}
		};

		String game_code = Gateway.GetMainActivity().getString(R.string.game_code);
		
		ContentValues values = new ContentValues();
		values.put("gameCode", game_code);
		values.put( "extraData[pid]", uid );
		// The server field is sent empty; the player id and nickname are sent as form fields
		// beside the game code taken from resources.
		values.put( "viewData[server]", "" );
		values.put( "viewData[name]", nick_name );

		NetworkTask network_task = new NetworkTask( url, values, call_back );
		network_task.execute();
	}
	
	
	public static boolean IsAppInstalled(String packageName) {
		boolean result = false;
		try{
		PackageManager pm = mActivity.getPackageManager();
		// getApplicationInfo throws when the package is absent, and the catch turns that into
		// false.
		ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
		if(applicationInfo != null){
			result = true;
		}
		}
		catch(Exception e)
		{
		}
		return result;
	}
	
	
	public static boolean ShareMessageWithApp(String packageName,String activityName,String msg) {
		boolean result = false;
		if(IsAppInstalled(packageName))
		{
			try{
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT, msg);
				intent.setType("text/plain");
				String fullAcivityName = activityName;
				
				// A leading dot marks a name relative to the package, so package a.b with .Share
				// becomes a.b.Share.
				if(activityName.startsWith("."))
				{
					StringBuilder builder = new StringBuilder(packageName);
					builder.append(activityName);
					fullAcivityName = builder.toString();
				}				
				intent.setClassName(packageName, fullAcivityName);
				// Any failure here, such as no matching activity, is swallowed and the method
				// returns false.
				mActivity.startActivity(Intent.createChooser(intent, "Share"));	
				result = true;
				}
				catch(Exception e)
				{
				}
		}
		return result;
	}
	

	public static AppIconData GetAppIconData(String packageName) {

		android.util.Log.d("GetAppIcon", packageName);
		Drawable mAppIcon;
		Bitmap mIcon;
		AppIconData data = new AppIconData();
		try{

			PackageManager pm = mActivity.getPackageManager();
			mAppIcon = pm.getApplicationIcon(packageName);
			// The bitmap takes the icon's intrinsic size; if anything in this block throws, the
			// catch logs it and the data object is returned without the remaining fields set.
			mIcon = Bitmap.createBitmap(mAppIcon.getIntrinsicWidth(),mAppIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(mIcon);

			mAppIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			mAppIcon.draw(canvas);
			mIcon.getConfig().ordinal();
			data.width = mIcon.getWidth();
			data.height = mIcon.getHeight();
			// Row bytes times height gives the full pixel buffer, so 192 row bytes and a height of
			// 48 need 9216 bytes.
			int size = mIcon.getRowBytes() * mIcon.getHeight();
			ByteBuffer byteBuffer = ByteBuffer.allocate(size);
			mIcon.copyPixelsToBuffer(byteBuffer);
			data.data = byteBuffer.array();
		}catch(Exception e){
			android.util.Log.d("GetAppIcon", "error"+e.toString());
		}		

		return data;
	}
	


	public static void ShareMessage(final String title,final String message,final String url,final String image) {
		// Goes ahead when any of message, url or image is non-empty; all three must be non-null
		// because isEmpty is called on each.
		if((true != message.isEmpty() || true != url.isEmpty()) || true != image.isEmpty())
		{
			Gateway.UiThread(new Runnable() {
				@Override
				public void run() {
					Intent msg = new Intent(android.content.Intent.ACTION_SEND);
					if (message.isEmpty() == false || url.isEmpty() == false)
					{
						String text = message;
						// A space is added only when both parts are present, so message Hi and url
						// u give "Hi u".
						if (message.isEmpty() == false && url.isEmpty() == false ){
							text += " ";
						}
						text += url;
						msg.putExtra(Intent.EXTRA_TEXT, text);
						msg.setType("text/plain");
					}
					if ( image.isEmpty() == false ) {
						Uri uri = Uri.fromFile(new File(image));
						msg.putExtra(Intent.EXTRA_STREAM, uri);
						msg.setType("image/*");
					}
					Gateway.GetMainActivity().startActivity(Intent.createChooser(msg,title ));
				}
			});
		}
	}
}
