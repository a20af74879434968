/*
 * Lazily created singleton that opens the crash preference file once, clears three keys on that
 * first init and reads the saved user name; getUserName returns empty until init has received a
 * non-null context.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.content.SharedPreferences;

@Deprecated
public class CrashReportPreferences {
	public static CrashReportPreferences getInstance() {
		if (SingletonHolder.instance == null) {
			SingletonHolder.instance = new CrashReportPreferences();
		}

		return SingletonHolder.instance;
	}

	@Deprecated
	public void init(Context context) {
		// Repeat calls and null contexts are ignored, so keys are cleared only on the first
		// successful call.
		if (context == null || prefs != null) {
			return;
		}

		prefs = context.getSharedPreferences("ZalvovanS.CrashReport", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("CrashReport.LastCrashPopup");
		editor.remove("CrashReport.Logging");
		editor.remove("CrashReport.Immediately");

		editor.commit();
	}

	@Deprecated
	public String getUserName() {
		String userName = "";

		if (prefs != null) {
			userName = prefs.getString("CrashReport.UserName", "");
		}

		return userName;
	}

	private SharedPreferences prefs;

	private static class SingletonHolder {
		private static CrashReportPreferences instance = null;
	}
}
