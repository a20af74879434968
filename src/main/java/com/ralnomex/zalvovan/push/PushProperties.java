/*
 * Holds the three push_config values that NSP2HttpConnector loads once and caches for every
 * request.
 */
package com.ralnomex.zalvovan.push;

public class PushProperties {
	public String serviceCode;
	public String frontEndHost;
	public String serverHost;
	
	public PushProperties(String serviceCode, String frontEnd, String server){
		this.serviceCode = serviceCode;
		this.frontEndHost = frontEnd;
		this.serverHost = server;
	}
}
