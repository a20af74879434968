package net.zalvovan.crash.impl;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Per-connection record of one HTTP exchange, filled in piecewise by the stream and socket
 * wrappers and written out once by report(). Flags such as urlParsed, methodParsed and logged gate
 * repeated parsing and double reporting.
 */
class NetworkRequestData {
    /**
     * SimpleDateFormat is not thread-safe and this instance is shared by every record, so
     * concurrent recordLoggingTime calls share one formatter.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
    /**
     * Maps an exception's canonical class name to the response code stored in place of an HTTP
     * status. Lookup is by exact class, not by subtype, so a subclass missing from this table
     * falls back to 1 in report().
     */
    static Map<String, Integer> exceptionCodes = new HashMap<>();

    static {
        // Timestamps are rendered in GMT, so the Z field always prints +0000.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        exceptionCodes.put("java.lang.Exception", 2);
        exceptionCodes.put("java.io.IOException", 3);
        exceptionCodes.put("java.net.HttpRetryException", 4);
        exceptionCodes.put("java.io.InterruptedIOException", 5);
        exceptionCodes.put("java.net.SocketTimeoutException", 6);
        exceptionCodes.put("java.net.MalformedURLException", 7);
        exceptionCodes.put("java.net.ProtocolException", 8);
        exceptionCodes.put("java.net.SocketException", 9);
        exceptionCodes.put("java.net.BindException", 10);
        exceptionCodes.put("java.net.ConnectException", 11);
        exceptionCodes.put("java.net.NoRouteToHostException", 12);
        exceptionCodes.put("java.net.PortUnreachableException", 13);
        exceptionCodes.put("java.net.UnknownHostException", 14);
        exceptionCodes.put("java.net.UnknownServiceException", 15);
        exceptionCodes.put("java.net.URISyntaxException", 16);
        exceptionCodes.put("javax.net.ssl.SSLException", 17);
        exceptionCodes.put("javax.net.ssl.SSLHandshakeException", 18);
        exceptionCodes.put("javax.net.ssl.SSLKeyException", 19);
        exceptionCodes.put("javax.net.ssl.SSLPeerUnverifiedException", 20);
        exceptionCodes.put("javax.net.ssl.SSLProtocolException", 21);
        exceptionCodes.put("java.security.GeneralSecurityException", 22);
        exceptionCodes.put("java.security.DigestException", 23);
        exceptionCodes.put("java.security.InvalidAlgorithmParameterException", 24);
        exceptionCodes.put("java.security.KeyException", 25);
        exceptionCodes.put("java.security.InvalidKeyException", 26);
        exceptionCodes.put("java.security.KeyManagementException", 27);
        exceptionCodes.put("java.security.KeyStoreException", 28);
        exceptionCodes.put("java.security.NoSuchAlgorithmException", 29);
        exceptionCodes.put("java.security.NoSuchProviderException", 30);
        exceptionCodes.put("java.security.SignatureException", 31);
        exceptionCodes.put("java.security.UnrecoverableEntryException", 32);
        exceptionCodes.put("java.security.UnrecoverableKeyException", 33);
        exceptionCodes.put("java.security.cert.CertificateEncodingException", 34);
        exceptionCodes.put("java.security.cert.CertificateException", 35);
        exceptionCodes.put("java.security.cert.CertificateExpiredException", 36);
        exceptionCodes.put("java.security.cert.CertificateNotYetValidException", 37);
        exceptionCodes.put("java.security.cert.CertificateParsingException", 38);
        exceptionCodes.put("java.security.cert.CertificateRevokedException", 39);
        exceptionCodes.put("java.security.cert.CertPathBuilderException", 40);
        exceptionCodes.put("java.security.cert.CertPathValidatorException", 41);
        exceptionCodes.put("java.security.cert.CertStoreException", 42);
        exceptionCodes.put("java.security.cert.CRLException", 43);
    }

    private CrashCoreComponent config;
    private LogHandler logHandler;
    private String protocol;
    private String host;
    private String path;
    private String query;
    private String method;
    /**
     * Defaults to 200 so a request that finishes without an explicit status or exception is logged
     * as successful.
     */
    private int responseCode = 200;
    private long startTime;
    private long endTime;
    private int latency;
    private long requestVolume = 0;
    private long responseVolume = 0;
    private String dnsCName = "";
    private String dnsARecord = "";
    private String statusMessage;
    private String networkKind;
    private StringBuilder bodyBuffer = new StringBuilder();

    private boolean urlParsed = false;
    private boolean methodParsed = false;
    private boolean committed = false;
    private boolean bodyCaptureStopped = false;
    private boolean logged = false;
    private boolean disabled = false;
    private String loggingTime = "";

    NetworkRequestData(CrashCoreComponent config, LogHandler logHandler) {
        this.config = config;
        this.logHandler = logHandler;
    }

    /**
     * On a malformed URL the fields keep their earlier values and urlParsed stays false, so the
     * Host-header fallback in HttpRequestOutputStream still runs.
     */
    void parseUrl(String urlString) {
        try {
            URL url = new URL(urlString);
            this.protocol = url.getProtocol();
            this.host = url.getHost();
            this.path = url.getPath();
            this.query = url.getQuery();
            urlParsed = true;
        } catch (MalformedURLException e) {
            CrashLogger.error(e.getMessage());
        }
    }

    void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    String getMethod() {
        return method;
    }

    void setMethod(String method) {
        this.method = method;
        methodParsed = true;
    }

    void setHost(String host) {
        this.host = host;
    }

    void setPath(String path) {
        this.path = path;
    }

    void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Only the first start time is kept; resetTimes() must run before a reused record can take a
     * new one.
     */
    void setStartTime(long startTime) {
        if (this.startTime == 0) {
            this.startTime = startTime;
        }
    }

    /**
     * Latency is computed once, from the first end time passed in, only when a start time exists.
     * Example: start 1000 and end 1250 give latency 250. The long difference is cast to int.
     */
    void setEndTime(long endTime) {
        if (this.endTime == 0) {
            this.endTime = endTime;
        }

        if (startTime != 0 && latency == 0) {
            latency = (int) (endTime - startTime);
        }
    }

    void resetTimes() {
        this.startTime = 0;
        this.endTime = 0;
        this.latency = 0;
    }

    void setRequestVolume(long volume) {
        this.requestVolume = volume;
    }

    void addRequestVolume(long volume) {
        this.requestVolume += volume;
    }

    /**
     * Negative volumes are ignored, so an unknown length such as -1 leaves the previous value.
     */
    void setResponseVolume(long volume) {
        if (0 <= volume) {
            this.responseVolume = volume;
        }
    }

    /**
     * After the record is logged, further response bytes are not counted until resetRecord()
     * clears it for the next request.
     */
    void addResponseVolume(long volume) {
        if (!logged) {
            this.responseVolume += volume;
        }
    }

    String getDnsCName() {
        return dnsCName;
    }

    void setDnsCName(String dnsCName) {
        this.dnsCName = dnsCName;
    }

    void setDnsARecord(String dnsARecord) {
        this.dnsARecord = dnsARecord;
    }

    void setNetworkKind(String networkKind) {
        this.networkKind = networkKind;
    }

    boolean isUrlParsed() {
        return urlParsed;
    }

    void setUrlParsed(boolean urlParsed) {
        this.urlParsed = urlParsed;
    }

    boolean isMethodParsed() {
        return methodParsed;
    }

    void setMethodParsed(boolean methodParsed) {
        this.methodParsed = methodParsed;
    }

    boolean isCommitted() {
        return committed;
    }

    void setCommitted(boolean committed) {
        this.committed = committed;
    }

    boolean isBodyCaptureStopped() {
        return bodyCaptureStopped;
    }

    void setBodyCaptureStopped(boolean bodyCaptureStopped) {
        this.bodyCaptureStopped = bodyCaptureStopped;
    }

    boolean isLogged() {
        return logged;
    }

    void setLogged(boolean logged) {
        this.logged = logged;
    }

    void recordLoggingTime() {
        loggingTime = dateFormat.format(new Date());
    }

    boolean isDisabled() {
        return disabled;
    }

    void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Null or empty strings are skipped, and nothing is appended once body capture is stopped.
     */
    void appendBody(String str) {
        if (!TextUtils.isEmpty(str) && !bodyCaptureStopped) {
            bodyBuffer.append(str);
        }
    }

    void clearBody() {
        bodyBuffer.setLength(0);
    }

    String getBody() {
        return bodyBuffer.toString();
    }

    /**
     * True only when the host equals the host of the configured latency URL. Such requests are not
     * reported, which keeps the library's own latency traffic out of the network log. An empty
     * host, an invalid config or a bad URL all give false.
     */
    private boolean isLatencyHost(String host) {
        boolean bool = false;

        if (!TextUtils.isEmpty(host)) {
            String latencyUrl = "";

            if (ComponentValidator.isValid(config)) {
                latencyUrl = config.getLatencyUrl();
            }

            if (TextUtils.isEmpty(latencyUrl)) {
                CrashLogger.error("Invalid LatencyURL. Do nothing.");
            } else {
                try {
                    URL url = new URL(latencyUrl);

                    if (url.getHost().equals(host)) {
                        bool = true;
                    }
                } catch (MalformedURLException e) {
                    CrashLogger.error("Error message : " + e.getMessage());
                }
            }
        }

        return bool;
    }

    /**
     * The logging time is recorded on every call, even when nothing is saved. A record is saved at
     * most once until logged is reset, and only when protocol, host, path and method are all
     * present.
     */
    void report(Exception exception) {
        recordLoggingTime();

        if (!logged) {
            if (!isLatencyHost(host)) {
                if (!TextUtils.isEmpty(protocol) && !TextUtils.isEmpty(host) && !TextUtils.isEmpty(path)
                        && !TextUtils.isEmpty(method)) {
                    // When there is an exception, the HTTP status is replaced by a code from
                    // exceptionCodes, or 1 if the class is unlisted. Latency is zeroed because the
                    // exchange did not complete.
                    if (null != exception) {
                        String key = exception.getClass().getCanonicalName();
                        Integer errorCode = exceptionCodes.get(key);

                        if (null != errorCode) {
                            responseCode = errorCode;
                        } else {
                            responseCode = 1;
                        }

                        latency = 0;
                    }

                    if (TextUtils.isEmpty(networkKind)) {
                        networkKind = CrashCoreComponent.getNetworkType();
                    }

                    if (ComponentValidator.isValid(logHandler)) {
                        logHandler.saveNetworkLog(protocol, host, path, query, method, responseCode, latency, requestVolume,
                                responseVolume, exception, dnsCName, dnsARecord, networkKind);
                    } else {
                        CrashLogger.debug("Cannot save networkData! Because that LogHandleComponent is NULL or not initialized.");
                    }

                    // Removes the entry for the calling thread, which assumes report() runs on the
                    // thread that registered this record.
                    NetworkDataRegistry.getInstance().unregister(Thread.currentThread().getId());

                    String viewLog = "request protocol : " + protocol + "\n";
                    viewLog = viewLog + "request domain : " + host + "\n";
                    viewLog = viewLog + "request path param : " + path + "\n";
                    viewLog = viewLog + "request method : " + method + "\n";
                    viewLog = viewLog + "DNS CName : " + dnsCName + "\n";
                    viewLog = viewLog + "DNS ARecord : " + dnsARecord + "\n";
                    viewLog = viewLog + "response code : " + responseCode + "\n";
                    viewLog = viewLog + "response message : " + statusMessage + "\n";
                    viewLog = viewLog + "latency value : " + latency + "\n";
                    viewLog = viewLog + "request Volume : " + requestVolume + "\n";
                    viewLog = viewLog + "response Volume : " + responseVolume + "\n";
                    viewLog = viewLog + "network kind : " + networkKind + "\n";
                    viewLog = viewLog + "logging time : " + loggingTime + "\n";

                    CrashLogger.info("========================NETWORK BREADCRUMB START========================" + "\n" + viewLog +
                            "========================NETWORK BREADCRUMB END========================");

                    // Set last, so the record is marked logged only after a complete report.
                    logged = true;
                }
            }
        }
    }
}
