/* Stand-in for the Google Play Licensing Library's Policy (outside code, not served by any registry). */
package com.google.android.vending.licensing;

public interface Policy {
    int NOT_LICENSED = 0x0231;
}
