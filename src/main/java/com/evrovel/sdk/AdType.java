package com.evrovel.sdk;

/**
 * The ad format of an insight; reports send its name.
 */
public enum AdType
{
    Uninitialized,
    Banner,
    Interstitial,
    Rewarded
}
