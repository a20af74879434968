/* Stand-in for the Google Play Licensing Library's AESObfuscator (outside code, not served by any registry): it obfuscates cached licence responses, and the stand-in caches none. */
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
