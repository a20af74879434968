/*
 * Carries one request to PushConnectTask. setEntityData must be called first, or the token and
 * forward fields stay null.
 */
package com.ralnomex.zalvovan.push;

import android.net.Uri;

public class PushRequestData {
	public String msgId;
	public String url;
	public String token;
	public String fowardUrl;
	public String fowardData;
	
	public PushRequestData(String url, String msgId){
		this.url = url;
		this.msgId = msgId;
	}

	public void setEntityData(String token, String url, String data){
		// A null token is sent as empty; any other token is Uri-encoded.
		if(token == null) this.token = "";
		else this.token = Uri.encode(token);

		fowardUrl = url;
		fowardData = data;
	}
}
