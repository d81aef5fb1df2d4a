package com.evrovel.sdk;

import java.util.Map;

/**
 * One ad opportunity: what the service advised for it and what the mediation then requested.
 */
public final class AdInsight
{
    public final AdType _adType;
    public final String _sessionId;
    public final int _adOpportunityId;
    public float _delay;

    /** The insight request that this answers; 0 or less when none did. */
    public int _requestId;
    public double _floorPrice;
    public String _auctionId;
    public String _adUnit;
    public Map<String, Object> _context;

    public String _id;
    public String _requestedAdUnitId;
    public double _requestedFloorPrice;

    public AdInsight(AdType adType, String sessionId, int adOpportunityId, float delay)
    {
        _adType = adType;
        _sessionId = sessionId;
        _adOpportunityId = adOpportunityId;
        _delay = delay;
    }
}
