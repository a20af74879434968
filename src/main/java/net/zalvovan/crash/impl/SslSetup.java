package net.zalvovan.crash.impl;

/**
 * Hook run after the SSL socket factories were replaced. No further TLS setting is known to be
 * needed, so it changes nothing.
 */
class SslSetup {
    static void apply() {
    }
}
