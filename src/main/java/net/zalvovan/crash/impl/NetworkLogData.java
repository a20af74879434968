package net.zalvovan.crash.impl;

/**
 * Fields of one network record as the native serializer takes them.
 */
interface NetworkLogData {
    String getUrl();

    String getMethod();

    String getQuery();

    String getResponse();

    int getResponseCode();

    String getError();

    int getErrorCode();

    long getDuration();

    long getReqSize();

    String getRspType();

    long getRspSize();

    String getReqType();

    String getReqStrData();
}
