package com.zalvovan;

public enum CipherType {
    RC4_40,
    AES_128_CBC;

    public String getValue() {
        return name();
    }
}
