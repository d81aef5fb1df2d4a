package com.evrovel.sdk;

import java.util.ArrayList;

/**
 * The plugin's state: the session, its insights and what the init configuration set.
 */
public final class EvrovelState
{
    public final String _sessionId = java.util.UUID.randomUUID().toString();
    public volatile long _resumeTime;
    public int _adOpportunityId;
    /** Guarded by the plugin's _insightRequests. */
    public final ArrayList<AdInsight> _insights = new ArrayList<>();

    public volatile long _insightTimeoutInMs;
    public volatile float[] _delays = { 1f };
    public volatile String _insightsUrl;
    public volatile String _externalMediationRequestUrl;
    public volatile String _externalMediationResponseUrl;
    public volatile String _externalMediationImpressionUrl;
}
