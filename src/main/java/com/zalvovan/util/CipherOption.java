package com.zalvovan.util;

public class CipherOption {
    final String algorithm;
    final String secretKey;
    final String iv;

    public CipherOption(String algorithm, String secretKey, String iv) {
        this.algorithm = algorithm;
        this.secretKey = secretKey;
        this.iv = iv;
    }
}
