package com.ralnomex.zalvovan.push.protocol;

public interface PushRequest_Msg {
	public String getMsgId();
	public String toJsonQueryString();
}
