/*
 * Forwards LevelPlay mediation events to EvrovelPlugin, tagging every call with the fixed provider
 * name "ironsource-levelplay". The init methods create the plugin, keep it in the static _plugin
 * field and can register an impression listener with LevelPlay. The request overloads report an
 * ad's id, unit id, floor price and request id for each ad format. The click, impression, load and
 * failure handlers turn LevelPlay data into plugin impression or response calls.
 */
package com.ironsource.adapters.custom.evrovel;

import android.content.Context;

import com.evrovel.sdk.AdInsight;
import com.evrovel.sdk.AdapterCallback;
import com.evrovel.sdk.EvrovelPlugin;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.banner.LevelPlayBannerAdView;
import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class EvrovelCustomAdapter {
    /**
     * Each constant's _code is the numeric ad type passed to the plugin; no method in this class
     * sends Other (0).
     */
    public enum AdType{
        Other(0),
        Banner(1),
        Interstitial(2),
        Rewarded(3);

        AdType(final int i) {
            this._code = i;
        }
        public final int _code;
    }

    private static final String _mediationProvider = "ironsource-levelplay";

    public static EvrovelPlugin _plugin;

    /**
     * Shared path for the hint overloads. A null hint sends floor -1 and request id -1, the same
     * values the plain overloads send; otherwise the hint's request id and floor price go through.
     */
    private static void OnExternalMediationRequest(AdType adType, String adId, String adUnitId, AdInsight mediationHint){
        double floorPrice = -1d;
        int requestId = -1;
        if (mediationHint != null){
            requestId = mediationHint._requestId;
            floorPrice = mediationHint._floorPrice;
        }
        EvrovelPlugin.OnExternalMediationRequest(_mediationProvider, adType._code, adId, adUnitId, floorPrice, requestId);
    }
    /**
     * With no floor this passes -1, which the next overload forwards unchanged along with request
     * id -1.
     */
    public static void OnExternalMediationRequest(LevelPlayBannerAdView ad)
    {
        OnExternalMediationRequest(ad, -1d);
    }
    /**
     * This overload has no hint, so the request id is always sent as -1.
     */
    public static void OnExternalMediationRequest(LevelPlayBannerAdView ad, double floorPrice)
    {
        EvrovelPlugin.OnExternalMediationRequest(_mediationProvider, AdType.Banner._code, ad.getAdId(), ad.getAdUnitId(), floorPrice, -1);
    }
    public static void OnExternalMediationRequest(LevelPlayBannerAdView ad, AdInsight mediationHint){
        OnExternalMediationRequest(AdType.Banner, ad.getAdId(), ad.getAdUnitId(), mediationHint);
    }
    /**
     * The interstitial overloads follow the banner pattern and differ only in the AdType code.
     */
    public static void OnExternalMediationRequest(LevelPlayInterstitialAd ad)
    {
        OnExternalMediationRequest(ad, -1d);
    }
    public static void OnExternalMediationRequest(LevelPlayInterstitialAd ad, double floorPrice)
    {
        EvrovelPlugin.OnExternalMediationRequest(_mediationProvider, AdType.Interstitial._code, ad.getAdId(), ad.getAdUnitId(), floorPrice, -1);
    }
    public static void OnExternalMediationRequest(LevelPlayInterstitialAd ad, AdInsight mediationHint){
        OnExternalMediationRequest(AdType.Interstitial, ad.getAdId(), ad.getAdUnitId(), mediationHint);
    }
    /**
     * The rewarded overloads follow the same pattern with AdType.Rewarded.
     */
    public static void OnExternalMediationRequest(LevelPlayRewardedAd ad)
    {
        OnExternalMediationRequest(ad, -1d);
    }
    public static void OnExternalMediationRequest(LevelPlayRewardedAd ad, double floorPrice)
    {
        EvrovelPlugin.OnExternalMediationRequest(_mediationProvider, AdType.Rewarded._code, ad.getAdId(), ad.getAdUnitId(), floorPrice, -1);
    }
    public static void OnExternalMediationRequest(LevelPlayRewardedAd ad, AdInsight mediationHint){
        OnExternalMediationRequest(AdType.Rewarded, ad.getAdId(), ad.getAdUnitId(), mediationHint);
    }

    /**
     * The retry delay comes entirely from the plugin; this method adds no logic of its own.
     */
    public static float GetRetryDelayInSeconds(AdInsight mediationHint){
        return EvrovelPlugin.GetRetryDelayInSeconds(mediationHint);
    }

    /**
     * Either init method registers this listener when impression collection is on. Each successful
     * impression is sent as a non-click impression.
     */
    public static class EvrovelImpressionCollector implements LevelPlayImpressionDataListener {

        @Override
        public void onImpressionSuccess(LevelPlayImpressionData impressionData) {
            OnExternalMediationImpression(impressionData);
        }
    }

    /**
     * Identifies the app by app id; the client id is passed as null.
     */
    public static EvrovelPlugin InitWithAppId(Context context, String appId, boolean collectImpressions, EvrovelPlugin.IOnReady onReady){
        return NativeInit(context, appId, null, collectImpressions, onReady);
    }

    /**
     * Identifies the app by client id; the app id is passed as null.
     */
    public static EvrovelPlugin InitWithClientId(Context context, String clientId, boolean collectImpressions, EvrovelPlugin.IOnReady onReady){
        return NativeInit(context, null, clientId, collectImpressions, onReady);
    }

    /**
     * Overwrites _plugin with the new plugin and tags it "native-ironsource-levelplay" plus the
     * LevelPlay SDK version. Each call with collectImpressions true creates and adds another
     * collector.
     */
    private static EvrovelPlugin NativeInit(Context context, String appId, String clientId, boolean collectImpressions, EvrovelPlugin.IOnReady onReady){
        _plugin = EvrovelPlugin.NativeInit(context, appId, clientId, onReady, "native-" + _mediationProvider, LevelPlay.getSdkVersion());
        if (collectImpressions){
            LevelPlay.addImpressionDataListener(new EvrovelImpressionCollector());
        }
        return _plugin;
    }

    /**
     * A click goes through the impression entry point with the first argument true and carries the
     * ad id but no auction id. A failed put is swallowed, so a partly filled object is still sent.
     */
    public static void OnExternalMediationClick(LevelPlayAdInfo adInfo){
        JSONObject rawData = new JSONObject();
        try {
            rawData.put("adFormat", adInfo.getAdFormat());
            rawData.put("adNetwork", adInfo.getAdNetwork());
            rawData.put("revenue", adInfo.getRevenue());
            rawData.put("precision", adInfo.getPrecision());
            rawData.put("mediationAdUnitId", adInfo.getAdUnitId());
        } catch (Exception ignored) { }
        EvrovelPlugin.OnExternalMediationImpression(true, _mediationProvider, rawData, adInfo.getAdId(), null);
    }

    /**
     * Copies every key from getAllData into a new object. The plugin call sits inside the try, so
     * any exception drops the impression silently.
     */
    public static void OnExternalMediationImpression(LevelPlayImpressionData impressionData){
        try {
            JSONObject rawData = impressionData.getAllData();
            JSONObject nestedRawData = new JSONObject();
            Iterator<String> keys = rawData.keys();
            while(keys.hasNext()){
                String key = keys.next();
                nestedRawData.put(key, rawData.get(key));
            }
            EvrovelPlugin.OnExternalMediationImpression(false, _mediationProvider, nestedRawData, null, impressionData.getAuctionId());
        }catch (Exception ignored) { }
    }

    /**
     * Only the listed error codes map to status 2, and every other code maps to 0. For example,
     * 606 is sent as the string "606" with status 2, and 100 is sent as "100" with status 0.
     */
    public static void OnExternalMediationRequestFailed(LevelPlayAdError adError) {
        int errorCode = adError.getErrorCode();
        int serverStatusCode = 0;
        switch (errorCode){
            case 509:
            case 606:
            case 706:
            case 1058:
            case 1158:
                serverStatusCode = 2;
                break;
        }
        EvrovelPlugin.OnExternalMediationResponse(_mediationProvider, adError.getAdId(), null, -1d, null, serverStatusCode, String.valueOf(errorCode), null, null);
    }

    /**
     * A loaded ad is reported with status 1, its auction id, revenue and precision, and a raw-data
     * object holding only adNetwork.
     */
    public static void OnExternalMediationRequestLoaded(LevelPlayAdInfo adInfo) {
        JSONObject nestedRawData = new JSONObject();
        try {
            nestedRawData.put("adNetwork", adInfo.getAdNetwork());
        } catch (JSONException ignored) { }
        EvrovelPlugin.OnExternalMediationResponse(_mediationProvider, adInfo.getAdId(), adInfo.getAuctionId(), adInfo.getRevenue(), adInfo.getPrecision(), 1, null, null, nestedRawData);
    }

    /**
     * Does the same as NativeInit but takes an AdapterCallback and uses the "unity-" prefix. It
     * also replaces _plugin.
     */
    public static EvrovelPlugin UnityInit(Context context, String appId, String clientId, boolean collectImpression, AdapterCallback adapterCallback){
        _plugin = EvrovelPlugin.UnityInit(context, appId, clientId, adapterCallback, "unity-" + _mediationProvider, LevelPlay.getSdkVersion());
        if (collectImpression){
            LevelPlay.addImpressionDataListener(new EvrovelImpressionCollector());
        }
        return _plugin;
    }
}
