/* Stand-in for the Facebook SDK's HttpMethod (outside code, not served by any registry). */
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
