package com.evrovel.sdk;

import java.net.HttpURLConnection;

/**
 * One open request for insights, answered once by EvrovelPlugin.ParseInsights.
 */
public final class InsightRequest
{
    /** Request id, carried back by the insight's _requestId. */
    public final int _requestId;
    public final AdType _adType;
    public final EvrovelPlugin.IOnInsights _callback;
    /** When it was sent, in ms. */
    public final long _requestTime;
    /** Its connection; null until connected. */
    public volatile HttpURLConnection _connection;

    InsightRequest(int requestId, AdType adType, EvrovelPlugin.IOnInsights callback)
    {
        _requestId = requestId;
        _adType = adType;
        _callback = callback;
        _requestTime = EvrovelPlugin.Now();
    }
}
