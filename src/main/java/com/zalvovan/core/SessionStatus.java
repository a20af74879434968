/*
 * Ordered session stages, each with an int value used for comparison.
 */
package com.zalvovan.core;

public enum SessionStatus {
    NONE(0),
    INITIALIZING(1),
    INITIALIZED(2),
    SIGNIN_COMPLETE(3);

    int value;

    SessionStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Compares stage values by sign; for example, INITIALIZED.compare(SIGNIN_COMPLETE) returns -1.
     */
    public int compare(SessionStatus other) {
        if(this.getValue() > other.getValue()) {
            return 1;
        }
        else if(this.getValue() < other.getValue()) {
            return -1;
        }
        return 0;
    }
}
