/* Stand-in for Google Play services' GooglePlayServicesNotAvailableException (outside code, not served by any registry). */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
