/*
 * Plain data holder that copyPlayerIDWithOTP fills and Gson turns into the JSON sent to native
 * code.
 */
package com.zalvovan.N2.ZalvovanS;

class CopyPlayerIDInfo
{
	public String OTP = "";
	public int failCount = 0;
	public String retryDatetime = "";
};
