/*
 * OTP record extended with player, region, failure count and retry time.
 */
package com.zalvovan.N2.ZalvovanS;

class OTPCodeExtendInfo extends OTPCodeInfo {		
	public String playerID="";
	public String region="";
	public int    failCount=0;
	public String retryDatetime="";
}
