/* Stand-in for the Kakao SDK's KakaoException (outside code, not served by any registry). */
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
    private final ErrorType errorType;

    public enum ErrorType {
        CANCELED_OPERATION, AUTHORIZATION_FAILED
    }

    public KakaoException(ErrorType errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public boolean isCancledOperation() {
        return errorType == ErrorType.CANCELED_OPERATION;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
