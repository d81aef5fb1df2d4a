/*
 * Runnable that maps an ad type index to an AdInsight, reusing the insight whose request id
 * matches or else creating a new ad opportunity, and then stamps it with the requested id, ad unit
 * and floor. All insight list access happens under the plugin's request list lock, which is shared
 * with the update task. Afterwards, only if the plugin is inited and an external mediation URL is
 * set, it posts a JSON report of the insight. That report reads the insight outside the lock.
 */
package com.evrovel.sdk;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class MediationRequestTask implements Runnable
{
    public final int adTypeIndex;
    public final int requestId;
    public final String id;
    public final String adUnitId;
    public final double requestedFloorPrice;
    public final String mediationProvider;

    public MediationRequestTask(String id, int adTypeIndex, String adUnitId, String mediationProvider, double floorPrice, int requestId)
    {
        this.adTypeIndex = adTypeIndex;
        this.requestId = requestId;
        this.id = id;
        this.adUnitId = adUnitId;
        this.requestedFloorPrice = floorPrice;
        this.mediationProvider = mediationProvider;
    }

    @Override
    public final void run()
    {
        AdType adType;
        // Indexes 1 to 3 map to Banner, Interstitial and Rewarded; any other index becomes
        // Uninitialized.
        switch (adTypeIndex)
        {
            case 1:
                adType = AdType.Banner;
                break;
            case 2:
                adType = AdType.Interstitial;
                break;
            case 3:
                adType = AdType.Rewarded;
                break;
            default:
                adType = AdType.Uninitialized;
                break;
        }

        AdInsight ai;
        synchronized (EvrovelPlugin._instance._insightRequests) // insights are shared with other threads
        {
            ai = null;
            // A request id of zero or below never matches, so such calls always create a new
            // opportunity; the search runs from the newest insight.
            if (requestId > 0)
            {
                for (int i = EvrovelPlugin._instance._state._insights.size() - 1; i >= 0; --i)
                {
                    AdInsight a = EvrovelPlugin._instance._state._insights.get(i);
                    if (a._requestId == requestId)
                    {
                        ai = a;
                        break;
                    }
                }
            }

            if (ai == null)
            {
                // no matching insight request, create a new ad opportunity
                int adOpportunityId = ++EvrovelPlugin._instance._state._adOpportunityId;
                EvrovelPlugin._instance._preferencesEditor.putInt("evrovel.adOpportunityId", adOpportunityId);
                EvrovelPlugin._instance._preferencesEditor.apply();

                // The constructor receives the counter value just incremented.
                ai = new AdInsight(adType, EvrovelPlugin._instance._state._sessionId, EvrovelPlugin._instance._state._adOpportunityId, EvrovelPlugin._instance._state._delays[0]);
                ai._floorPrice = -1d;

                // Trims the list so at most 127 remain before the add: a size of 130 drops the
                // first three entries, and the add brings it back to 128.
                if (EvrovelPlugin._instance._state._insights.size() > 127) // keep maximum 128 insights
                {
                    EvrovelPlugin._instance._state._insights.subList(0, EvrovelPlugin._instance._state._insights.size() - 127).clear();
                }

                EvrovelPlugin._instance._state._insights.add(ai);
            }

            // These fields are overwritten on a matched insight too, so a later request replaces
            // the earlier requested values.
            ai._id = id;
            ai._requestedAdUnitId = adUnitId;
            ai._requestedFloorPrice = requestedFloorPrice;
        }

        // The insight bookkeeping above happens even before init; only the network report is
        // skipped.
        if (!EvrovelPlugin._isInited)
        {
            return;
        }

        String endPoint = EvrovelPlugin._instance._state._externalMediationRequestUrl;
        if (endPoint == null)
        {
            return;
        }

        try
        {
            JSONObject requestObject = new JSONObject();
            requestObject.put("session_id", EvrovelPlugin._instance._state._sessionId);

            EvrovelPlugin._instance.FillEvrovelData(requestObject);

            requestObject.put("mediation_provider", mediationProvider);
            requestObject.put("ad_type", adType);
            requestObject.put("ad_opportunity_id", ai._adOpportunityId);
            requestObject.put("auction_id", ai._auctionId);
            // Holds -1 for an insight created by this task.
            requestObject.put("calculated_floor_price", ai._floorPrice);
            requestObject.put("requested_floor_price", requestedFloorPrice);
            requestObject.put("ad_unit_id", adUnitId);
            if (ai._adUnit != null)
            {
                requestObject.put("recommended_ad_unit_id", ai._adUnit);
            }

            if (ai._context != null)
            {
                JSONObject contextJson = new JSONObject();
                // Copies the context map entry by entry into a nested JSON object.
                for (String k : ai._context.keySet())
                {
                    contextJson.put(k, ai._context.get(k));
                }
                requestObject.put("insight_context", contextJson);
            }

            String postData = requestObject.toString();

            EvrovelPlugin.NLogD("OnExternalMediationRequest: " + id + ": " + postData);

            // The body is sent as UTF-8 bytes.
            EvrovelPlugin._instance._restHelper.post(endPoint, postData.getBytes(StandardCharsets.UTF_8), null);
        } catch (Exception e)
        {
            // Any failure while building or posting is only logged; the insight changes made above
            // remain.
            EvrovelPlugin.NLogW("OnExternalMediationRequest error: " + e.getMessage());
        }
    }
}
