/* Stand-in for Google Play services' Auth entry class (outside code, not served by any registry): present so
   that the sign-in SDK is found by name (GooglePlusImpl checks for it). */
package com.google.android.gms.auth.api;

public final class Auth {
}
