package com.zalvovan.util;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypto {
    public static String encrypt(String cleartext, CipherOption option) throws Exception {
        return CryptoUtil.bytes2Hex(getCipher(Cipher.ENCRYPT_MODE, option).doFinal(cleartext.getBytes("UTF-8")));
    }

    public static String decrypt(String encrypted, CipherOption option) throws Exception {
        return new String(getCipher(Cipher.DECRYPT_MODE, option).doFinal(CryptoUtil.hex2Bytes(encrypted)), "UTF-8");
    }

    private static Cipher getCipher(int mode, CipherOption option) throws Exception {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(option.algorithm);
        } catch (NoSuchAlgorithmException e) {
            // PKCS7 and PKCS5 padding give the same bytes for AES's 16-byte blocks.
            cipher = Cipher.getInstance(option.algorithm.replace("PKCS7Padding", "PKCS5Padding"));
        }
        cipher.init(mode, new SecretKeySpec(option.secretKey.getBytes("UTF-8"), "AES"), new IvParameterSpec(option.iv.getBytes("UTF-8")));
        return cipher;
    }
}
