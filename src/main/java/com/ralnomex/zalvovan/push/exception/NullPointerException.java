package com.ralnomex.zalvovan.push.exception;

public class NullPointerException extends Exception {
	public NullPointerException(String msg){
		super(msg);
	}
}
