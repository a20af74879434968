/*
 * Sends a named event with a string value through the Kochava Tracker, then logs both for
 * debugging.
 */
package kr.co.seltetro.utils;

import android.util.Log;

import com.kochava.base.Tracker;

public class KochavaSDK {
	
	public static void kochavaTrackingEvent(String eventName, String valueString )
	{
		Tracker.sendEvent(eventName, valueString);
		Log.d("Kochava", "kochavaTrackingEvent() eventName = "+eventName + " value = "+valueString);
	}
}
