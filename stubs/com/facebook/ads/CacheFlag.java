// Stand-in for Facebook Audience Network's CacheFlag: the enum of assets an interstitial load may cache.
package com.facebook.ads;

public enum CacheFlag {
    /**
     * The SDK's CacheFlag also has ALL and other values.
     */
    VIDEO
}
