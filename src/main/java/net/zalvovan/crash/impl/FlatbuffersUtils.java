/*
 * Thin Java wrappers over native serializers that turn crash logs, breadcrumbs, network records,
 * binary file info and app-load records into byte arrays. Each wrapper calls its native
 * counterpart and returns the shared EMPTY array in place of null, so callers always get an array.
 * The network record wrappers unpack a NetworkLogData through its getters into thirteen separate
 * arguments. The native methods resolve only after a library that provides them has been loaded; a
 * call made before that throws UnsatisfiedLinkError.
 */
package net.zalvovan.crash.impl;

class FlatbuffersUtils
{
	/**
	 * One zero-length array serves every null result; it has no elements to alter, so callers test
	 * for length zero rather than for null.
	 */
	private static final byte[] EMPTY = new byte[0];

	/**
	 * logExtras is handed to native code as an Object array with no checks in Java.
	 */
	static byte[] serializeCrashLog(Object[] logExtras)
	{
		byte[] ret = serializeCrashLogNative(logExtras);
		if(ret == null)
			return EMPTY;
		else
			return ret;
	}

	/**
	 * timestamp and padding go through unchanged; a null result becomes EMPTY.
	 */
	static byte[] serializeBreadcrumb(String message, long timestamp, int padding)
	{
		byte[] ret = serializeBreadcrumbNative(message, timestamp, padding);
		if(ret == null)
			return EMPTY;
		else
			return ret;
	}

	/**
	 * A null breadcrumb throws on getUrl before any native call. timestamp and padding come first,
	 * followed by the same thirteen fields, in the same order, that serializeNetworkLogData
	 * passes.
	 */
	static byte[] serializeNetworkBreadcrumb(NetworkLogData breadcrumb, long timestamp, int padding)
	{
		byte[] ret = serializeNetworkBreadcrumbNative(timestamp,
		                                              padding,
		                                              breadcrumb.getUrl(),
		                                              breadcrumb.getMethod(),
		                                              breadcrumb.getQuery(),
		                                              breadcrumb.getResponse(),
		                                              breadcrumb.getResponseCode(),
		                                              breadcrumb.getError(),
		                                              breadcrumb.getErrorCode(),
		                                              breadcrumb.getDuration(),
		                                              breadcrumb.getReqSize(),
		                                              breadcrumb.getRspType(),
		                                              breadcrumb.getRspSize(),
		                                              breadcrumb.getReqType(),
		                                              breadcrumb.getReqStrData());
		if(ret == null)
			return EMPTY;
		else
			return ret;
	}

	static byte[] serializeBinaryFileInfo(String fileName, String binaryId)
	{
		byte[] ret = serializeBinaryFileInfoNative(fileName, binaryId);
		if(ret == null)
			return EMPTY;
		else
			return ret;
	}

	/**
	 * Serializes one record without timestamp or padding; a null logData throws before the native
	 * call.
	 */
	static byte[] serializeNetworkLogData(NetworkLogData logData)
	{
		byte[] ret = serializeNetworkLogDataNative(logData.getUrl(),
		                                           logData.getMethod(),
		                                           logData.getQuery(),
		                                           logData.getResponse(),
		                                           logData.getResponseCode(),
		                                           logData.getError(),
		                                           logData.getErrorCode(),
		                                           logData.getDuration(),
		                                           logData.getReqSize(),
		                                           logData.getRspType(),
		                                           logData.getRspSize(),
		                                           logData.getReqType(),
		                                           logData.getReqStrData());
		if(ret == null)
			return EMPTY;
		else
			return ret;
	}

	/**
	 * Takes a whole array of records in one native call; element types are not checked here.
	 */
	static byte[] serializeNetworkLog(Object[] logDatas)
	{
		byte[] ret = serializeNetworkLogNative(logDatas);
		if(ret == null)
			return EMPTY;
		else
			return ret;
	}

	/**
	 * Every argument except timeStamp is a String, and all are passed on in declared order.
	 */
	static byte[] serializeApploadLog(String udid,
	                                  String marketCode,
	                                  String appVersion,
	                                  String gameServer,
	                                  String gameCharacter,
	                                  String packageHash,
	                                  String deviceModel,
	                                  String deviceOS,
	                                  String networkInfo,
	                                  String carrierInfo,
	                                  long timeStamp,
	                                  String breadcrumb,
	                                  String deviceName)
	{
		byte[] ret = serializeApploadLogNative(udid,
		                                       marketCode,
		                                       appVersion,
		                                       gameServer,
		                                       gameCharacter,
		                                       packageHash,
		                                       deviceModel,
		                                       deviceOS,
		                                       networkInfo,
		                                       carrierInfo,
		                                       timeStamp,
		                                       breadcrumb,
		                                       deviceName);
		if(ret == null)
			return EMPTY;
		else
			return ret;
	}


	// JNI
	private static native byte[] serializeCrashLogNative(Object[] logExtras);

	/**
	 * Native code reads these parameters by position, so their order and types here must match the
	 * native implementation; the same holds for every declaration below.
	 */
	private static native byte[] serializeBreadcrumbNative(String message, long timestamp, int padding);

	/**
	 * Starts with timestamp and padding, unlike serializeNetworkLogDataNative, which takes the
	 * same thirteen fields on their own.
	 */
	private static native byte[] serializeNetworkBreadcrumbNative(long timestamp,
	                                                              int padding,
	                                                              String url,
	                                                              String method,
	                                                              String query,
	                                                              String response,
	                                                              int responseCode,
	                                                              String error,
	                                                              int errorCode,
	                                                              long duration,
	                                                              long reqSize,
	                                                              String rspType,
	                                                              long rspSize,
	                                                              String reqType,
	                                                              String reqStrData);

	private static native byte[] serializeBinaryFileInfoNative(String fileName, String binaryId);

	/**
	 * Matches the thirteen getters used in serializeNetworkLogData: strings for text fields, int
	 * for the response and error codes, and long for duration and sizes.
	 */
	private static native byte[] serializeNetworkLogDataNative(String url,
	                                                           String method,
	                                                           String query,
	                                                           String response,
	                                                           int responseCode,
	                                                           String error,
	                                                           int errorCode,
	                                                           long duration,
	                                                           long reqSize,
	                                                           String rspType,
	                                                           long rspSize,
	                                                           String reqType,
	                                                           String reqStrData);

	/**
	 * Receives the array as it is, with no element conversion in Java.
	 */
	private static native byte[] serializeNetworkLogNative(Object[] logDatas);

	/**
	 * Thirteen parameters, of which timeStamp is the only long.
	 */
	private static native byte[] serializeApploadLogNative(String udid,
	                                                       String marketCode,
	                                                       String appVersion,
	                                                       String gameServer,
	                                                       String gameCharacter,
	                                                       String packageHash,
	                                                       String deviceModel,
	                                                       String deviceOS,
	                                                       String networkInfo,
	                                                       String carrierInfo,
	                                                       long timeStamp,
	                                                       String breadcrumb,
	                                                       String deviceName);
}
