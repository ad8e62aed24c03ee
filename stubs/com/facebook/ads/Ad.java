// Stand-in for Facebook Audience Network's Ad: the interface every ad object implements; listeners receive it.
package com.facebook.ads;

/**
 * This interface is empty, unlike the SDK's Ad, which declares destroy().
 */
public interface Ad {
}
