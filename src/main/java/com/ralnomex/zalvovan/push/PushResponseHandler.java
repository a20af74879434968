/*
 * Reads the body as BasicResponseHandler does but turns an empty body into null, so
 * PushConnectTask skips parsing. Statuses of 300 or more still throw HttpResponseException.
 */
package com.ralnomex.zalvovan.push;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.impl.client.BasicResponseHandler;

/**
 * HttpConnector를 위한 responseHandler
 *
 */
public class PushResponseHandler extends BasicResponseHandler{
	
	@Override
	public String handleResponse(final HttpResponse response) throws HttpResponseException, IOException {
		String responseBody =  super.handleResponse(response);
		if(responseBody != null && responseBody.length() <= 0) {
			return null;
		}
		return responseBody;
	}
	
}
