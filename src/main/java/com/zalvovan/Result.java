package com.zalvovan;

public class Result {
    private static final String NETMARBLES_DOMAIN = "NETMARBLES_DOMAIN";

    private String domain;
    private int code;
    private int detailCode;
    private String message;
    private int httpStatusCode;

    public Result(int code, String message) {
        this(NETMARBLES_DOMAIN, code, message);
    }

    public Result(int code, int detailCode, String message) {
        this(code, message);
        this.detailCode = detailCode;
    }

    public Result(int code, String message, int httpStatusCode) {
        this(code, message);
        this.httpStatusCode = httpStatusCode;
    }

    public Result(String domain, int code, String message) {
        this.domain = domain;
        this.code = code;
        this.detailCode = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public String getDomain() {
        return domain;
    }

    public int getCode() {
        return code;
    }

    public int getDetailCode() {
        return detailCode;
    }

    public String getMessage() {
        return message;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    @Override
    public String toString() {
        return "Result{Domain=" + domain + ", Code=" + code + ", DetailCode=" + detailCode
                + ", Message=" + message + ", HttpStatusCode=" + httpStatusCode + "}";
    }
}
