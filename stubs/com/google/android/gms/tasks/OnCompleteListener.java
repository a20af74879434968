/* Stand-in for Google Play services' OnCompleteListener (outside code, not served by any registry). */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
