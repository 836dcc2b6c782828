/*
 * Stand-in for Facebook Audience Network's Ad: the ad object the AdListener callbacks name.
 */
package com.facebook.ads;

public interface Ad {
}
