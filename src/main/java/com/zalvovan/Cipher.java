/*
 * Encrypts and decrypts strings with one of two schemes chosen by CipherType, using the key and
 * initial vector given at construction. The RC4_40 path builds an RC4 from the key on every call,
 * runs the bytes through it, and carries ciphertext as hexadecimal text via CryptoUtil. The
 * AES_128_CBC path passes the text, plus a CipherOption of algorithm, key and vector, to
 * SimpleCrypto. Most failures are printed and reported as a null result. The object keeps no state
 * between calls beyond its three constructor values.
 */
package com.zalvovan;

import com.zalvovan.util.CipherOption;
import com.zalvovan.util.CryptoUtil;
import com.zalvovan.util.RC4;
import com.zalvovan.util.SimpleCrypto;

public class Cipher {
    private CipherType cipherType = null;
    private String secretKey = null;
    private String aesInitialVector = null;

    public Cipher(CipherType cipherType, String secretKey, String aesInitialVector) {
        this.cipherType = cipherType;
        this.secretKey = secretKey;
        this.aesInitialVector = aesInitialVector;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Cipher{CipherType=" + (cipherType != null ? cipherType.getValue() : "null"));
        sb.append(", SecretKey=" + secretKey);
        sb.append(", AESInitialVector=" + aesInitialVector);
        sb.append("}");
        return sb.toString();
    }

    public CipherType getCipherType() {
        return cipherType;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getAESInitialVector() {
        return aesInitialVector;
    }

    /**
     * This transformation name goes to SimpleCrypto through CipherOption in both encrypt and
     * decrypt.
     */
    private static final String AES_ALGORITHM = "AES/CBC/PKCS7Padding";

    public String encrypt(String cleartext) {
        String encryptedText = null;
        // Any other cipherType, including null, matches neither branch, and the method returns
        // null.
        if (cipherType == CipherType.RC4_40) {
            RC4 rc4 = null;

            try {
                rc4 = new RC4(this.secretKey);
            } catch (Exception e) {
                e.printStackTrace();
                return encryptedText;
            }

            // Only the RC4 constructor sits inside try, so an exception from getBytes, rc4 or
            // bytes2Hex here reaches the caller instead of becoming null. getBytes() and the
            // matching new String(...) in decrypt use the platform default charset, so both ends
            // must share it for non-ASCII text to round-trip.
            byte[] cleartextBytes = cleartext.getBytes();
            byte[] encryptedTextBytes = rc4.rc4(cleartextBytes);

            // Ciphertext leaves as hex text; decrypt expects this same form and turns it back into
            // bytes with hex2Bytes.
            encryptedText = CryptoUtil.bytes2Hex(encryptedTextBytes);

        } else if (cipherType == CipherType.AES_128_CBC) {
            // AES 암호화
            CipherOption option = new CipherOption(AES_ALGORITHM, this.secretKey, this.aesInitialVector);

            try {
                // If SimpleCrypto throws, encryptedText stays null, so a null result means either
                // a failure or an unsupported type.
                encryptedText = SimpleCrypto.encrypt(cleartext, option);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return encryptedText;
    }

    public String decrypt(String encryptedText) {
        String cleartext = null;

        if (cipherType == CipherType.RC4_40) {
            RC4 rc4 = null;

            try {
                rc4 = new RC4(this.secretKey);
            } catch (Exception e) {
                e.printStackTrace();
                return cleartext;
            }

            // Input must be the hex text produced by encrypt. An exception from hex2Bytes or rc4
            // propagates, because only the RC4 constructor is guarded.
            byte[] encryptedTextBytes = CryptoUtil.hex2Bytes(encryptedText);
            byte[] cleartextBytes = rc4.rc4(encryptedTextBytes);
            cleartext = new String(cleartextBytes);

        } else if (cipherType == CipherType.AES_128_CBC) {
            // AES 복호화
            CipherOption option = new CipherOption(AES_ALGORITHM, this.secretKey, this.aesInitialVector);

            try {
                cleartext = SimpleCrypto.decrypt(encryptedText, option);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return cleartext;
    }
}
