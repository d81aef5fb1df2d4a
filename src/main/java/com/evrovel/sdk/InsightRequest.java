package com.evrovel.sdk;

import java.net.HttpURLConnection;

/**
 * One open request for insights, answered once by EvrovelPlugin.ParseInsights.
 */
public final class InsightRequest
{
    /** Request id, carried back by the insight's _requestId. */
    public final int a;
    public final AdType b;
    public final EvrovelPlugin.IOnInsights c;
    /** When it was sent, in ms. */
    public final long e;
    /** Its connection; null until connected. */
    public volatile HttpURLConnection g;

    InsightRequest(int requestId, AdType adType, EvrovelPlugin.IOnInsights callback)
    {
        a = requestId;
        b = adType;
        c = callback;
        e = EvrovelPlugin.Now();
    }
}
