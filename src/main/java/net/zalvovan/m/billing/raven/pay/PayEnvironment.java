/*
 * Holds the payment endpoints: a proxy domain and an API version, from which the regist and verify
 * URLs are derived, plus a front URL and a closable flag. Builder supplies defaults and resolves
 * the proxy domain when build is called.
 */
package net.zalvovan.m.billing.raven.pay;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;

import net.zalvovan.m.billing.raven.helper.Utility;

public class PayEnvironment implements Serializable{

    /**
     * A fixed version id keeps serialized instances readable while the fields stay compatible.
     */
    static final long serialVersionUID = 800119L;

    private String proxyDomain;
    private String frontUrl;
    private int proxyVersion;
    private boolean isClosable;

    public PayEnvironment(String proxyDomain, int proxyVersion, String frontUrl, boolean isClosable) {
        this.proxyDomain = proxyDomain;
        this.frontUrl = frontUrl;
        this.proxyVersion = proxyVersion;
        this.isClosable = isClosable;
    }

    public String getProxyDomain() {
        return proxyDomain;
    }

    public String getProxyRegistUrl() {
        // A domain d with version 2 gives d + "/v2/regist"; the verify URL follows the same
        // pattern.
        return proxyDomain + "/v" + proxyVersion + "/regist";
    }

    public String getProxyVerifyUrl() {
        return proxyDomain + "/v" + proxyVersion + "/verify";
    }

    public String getFrontUrl() {
        return frontUrl;
    }

    public boolean isClosable() {
        return isClosable;
    }

    public static class Builder {
        /**
         * Empty means not set, and build then resolves it.
         */
        private String DEFAULT_PROXY_DOMAIN = "";
        private String DEFAULT_FRONT_URL = "http://front.paygate.example";
        private int DEFAULT_PROXY_VERSION = 1;
        private boolean DEFAULT_IS_CLOSABLE = false;

        public PayEnvironment build(Context context) {
            // The domain is chosen in this order: an explicit setProxyDomain value, then the
            // manifest meta-data entry, then the dev or production gateway picked by
            // Utility.isDevZone().
            if(TextUtils.isEmpty(DEFAULT_PROXY_DOMAIN)) {
                String proxyHostName = Utility.getMetaData(context, "net.zalvovan.m.billing.raven.proxy.host");
                if(!TextUtils.isEmpty(proxyHostName)) {
                    // The resolved domain is stored in the builder, so later build calls reuse it
                    // without reading the meta-data again.
                    DEFAULT_PROXY_DOMAIN = proxyHostName;
                } else {
                    DEFAULT_PROXY_DOMAIN = Utility.isDevZone() ? "https://dev-gateway.paygate.example" : "https://gateway.paygate.example";
                }
            }

            return new PayEnvironment(DEFAULT_PROXY_DOMAIN, DEFAULT_PROXY_VERSION, DEFAULT_FRONT_URL, DEFAULT_IS_CLOSABLE);
        }

        public Builder setProxyDomain(String proxyDomain) {
            DEFAULT_PROXY_DOMAIN = proxyDomain;
            return this;
        }

        public Builder setProxyVersion(int proxyVersion) {
            DEFAULT_PROXY_VERSION = proxyVersion;
            return this;
        }

        public Builder setFrontUrl(String frontUrl) {
            DEFAULT_FRONT_URL = frontUrl;
            return this;
        }

        public Builder setClosable(boolean isClosable) {
            DEFAULT_IS_CLOSABLE = isClosable;
            return this;
        }

        /**
         * Sets the same field as setProxyVersion, so whichever is called last wins.
         */
        public Builder setVersion(int verion) {
            DEFAULT_PROXY_VERSION = verion;
            return this;
        }
    }
}
