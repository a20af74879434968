/*
 * Base OTP record holding the code string and a history count.
 */
package com.zalvovan.N2.ZalvovanS;

class OTPCodeInfo {		
	public String OTP="";
	public int    historyCount=0;	
}
