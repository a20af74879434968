/* Stand-in for Google Play services' GooglePlayServicesRepairableException (outside code, not served by any registry). */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
