package net.zalvovan.crash.impl;

/**
 * One finished network request. Created when the request completed, so its start is that moment
 * less the latency. A failed request carries the exception's code as its status.
 */
class NetworkEvent implements NetworkLogData {
    private final String protocol;
    private final String host;
    private final String path;
    private final String method;
    private final int statusCode;
    private final String statusMessage;
    private final int latency;
    private final long requestVolume;
    private final long responseVolume;
    private final String networkKind;
    private final String timestamp;
    private final String dnsCName;
    private final String dnsARecord;
    private final long endTime = System.currentTimeMillis();

    NetworkEvent(String protocol, String host, String path, String method, int statusCode, String statusMessage,
                 int latency, long requestVolume, long responseVolume, String networkKind, String timestamp,
                 String dnsCName, String dnsARecord) {
        this.protocol = protocol;
        this.host = host;
        this.path = path;
        this.method = method;
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.latency = latency;
        this.requestVolume = requestVolume;
        this.responseVolume = responseVolume;
        this.networkKind = networkKind;
        this.timestamp = timestamp;
        this.dnsCName = dnsCName;
        this.dnsARecord = dnsARecord;
    }

    String getProtocol() { return protocol; }

    String getHost() { return host; }

    String getPath() { return path; }

    public String getMethod() { return method; }

    int getStatusCode() { return statusCode; }

    int getLatency() { return latency; }

    long getStartTime() { return endTime - latency; }

    long getEndTime() { return endTime; }

    long getRequestVolume() { return requestVolume; }

    long getResponseVolume() { return responseVolume; }

    String getDnsCName() { return dnsCName; }

    String getTimestamp() { return timestamp; }

    long getRequestTime() { return getStartTime(); }

    int getResponseTime() { return latency; }

    long getRequestSize() { return requestVolume; }

    long getResponseSize() { return responseVolume; }

    String getNetworkType() { return networkKind; }

    String getErrorMessage() { return statusMessage; }

    String getRequestHeaders() { return ""; }

    String getResponseHeaders() { return ""; }

    String getTag() { return ""; }

    public String getUrl() { return protocol + "://" + host + path; }

    public String getQuery() {
        int mark = path.indexOf('?');
        return mark < 0 ? "" : path.substring(mark + 1);
    }

    public String getResponse() { return statusMessage; }

    public int getResponseCode() { return statusCode; }

    public String getError() { return statusMessage; }

    public int getErrorCode() { return statusCode; }

    public long getDuration() { return latency; }

    public long getReqSize() { return requestVolume; }

    public String getRspType() { return ""; }

    public long getRspSize() { return responseVolume; }

    public String getReqType() { return method; }

    public String getReqStrData() { return ""; }
}
