package com.ralnomex.zalvovan.push.exception;

public class InvalidParameterException extends Exception {
	public InvalidParameterException(String msg){
		super(msg);
	}
}
