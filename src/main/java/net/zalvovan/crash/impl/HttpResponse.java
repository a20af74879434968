package net.zalvovan.crash.impl;

/**
 * Outcome of one request: the HTTP status (0 when no response came back) and the SDK result code
 * derived from it.
 */
class HttpResponse {
    static final int SUCCESS = 0;
    static final int NETWORK_ERROR = 65539;
    static final int SERVER_ERROR = 65540;
    static final int DATA_ERROR = 196613;

    private final int statusCode;

    HttpResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    int getStatusCode() {
        return statusCode;
    }

    /**
     * 2xx: success; 4xx: the server refused the data; 5xx: server error; no response: network error.
     */
    int getCode() {
        if (statusCode >= 200 && statusCode < 300) {
            return SUCCESS;
        } else if (statusCode >= 400 && statusCode < 500) {
            return DATA_ERROR;
        } else if (statusCode >= 500) {
            return SERVER_ERROR;
        }
        return NETWORK_ERROR;
    }

    boolean isSuccess() {
        return getCode() == SUCCESS;
    }

    boolean isSuccessful() {
        return isSuccess();
    }
}
