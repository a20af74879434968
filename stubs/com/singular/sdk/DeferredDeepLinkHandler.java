/* Stand-in for the Singular SDK's DeferredDeepLinkHandler (outside code, not served by any registry). */
package com.singular.sdk;

public interface DeferredDeepLinkHandler {
    void handleLink(String link);
}
