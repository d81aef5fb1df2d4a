/*
 * Connects an app to the service. NativeInit or UnityInit builds a plugin, makes it the static
 * _instance and posts the init call. The init call's JSON answer fills EvrovelState with endpoint
 * URLs, the insight timeout and retry delays, and then the game is told it is ready. GetInsights
 * posts one request per ad, and ParseInsights turns the answer, a failure or a timeout into an
 * AdInsight kept in a list of at most 128. Response and impression reports are queued on one
 * background thread and tagged with the ad opportunity of a matching insight. The monitor of
 * _insightRequests guards both the open requests and the stored insights, and _initLock guards the
 * init call and its answer.
 */
package com.evrovel.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Evrovel SDK's core: init with the service, insights for ad requests, and the reports of
 * external mediation requests, responses and impressions.
 */
public final class EvrovelPlugin
{
    /**
     * Native callback; UnityInit's callers get the same configuration as JSON text through
     * AdapterCallback instead.
     */
    public interface IOnReady
    {
        /** The init configuration, or null when no valid init came within 5 s. */
        void OnReady(JSONObject config);
    }

    public interface IOnInsights
    {
        /**
         * Called once per GetInsights call, on whichever thread answers it, and never while the
         * request list's monitor is held.
         */
        void OnInsights(AdInsight insight);
    }

    public static final class Events
    {
        /** Set by the app to hear each update tick. */
        public static volatile Runnable _onUpdate;

        public static void OnUpdate()
        {
            // Reads the volatile field once, so a listener cleared between the check and the call
            // cannot become a null call.
            Runnable listener = _onUpdate;
            if (listener != null)
            {
                listener.run();
            }
        }
    }

    private static final String TAG = "Evrovel";
    /**
     * Period of the update task, first run included: ticks come at 100 ms, 200 ms and so on after
     * Init.
     */
    private static final long UPDATE_PERIOD_MS = 100;

    /** The service's init address; a setting, so that a stand-in can take its place. */
    public static volatile String InitUrl = "https://api.evrovel.com/init";

    /**
     * Replaced by each Init; the static insight and report methods act on whichever plugin is here
     * when they run.
     */
    public static volatile EvrovelPlugin _instance;
    /**
     * _isInited means SendOnReady has told the game, and _isValidInitReceivedInSession means a 200
     * JSON init answer was parsed; both are static and reset by each Init.
     */
    public static volatile boolean _isInited;
    public static volatile boolean _isValidInitReceivedInSession;

    /** Runs the reports in the order they were made, off the caller's thread. */
    private static final ExecutorService _reports = Executors.newSingleThreadExecutor();

    public final EvrovelState _state = new EvrovelState();
    /** Its monitor also guards _state._insights. */
    public final ArrayList<InsightRequest> _insightRequests = new ArrayList<>();
    public final ReentrantLock _initLock = new ReentrantLock();
    public volatile HttpURLConnection _initConnection;
    /**
     * Stamped at the start of every init call.
     */
    public long _timeOfLastInitCall;
    public long _initDelay = 10_000;
    /**
     * One editor kept for the plugin's life; ParseInsights saves the opportunity counter through
     * it.
     */
    public final SharedPreferences.Editor _preferencesEditor;
    public final RestHelper _restHelper = new RestHelper();

    private final String _appId;
    private final String _clientId;
    private final String _integration;
    private final String _mediationVersion;
    private final IOnReady _onReady;
    private final AdapterCallback _adapterCallback;
    /**
     * A daemon timer, so it does not keep the process alive; Init cancels it when a newer plugin
     * takes over.
     */
    private final Timer _timer = new Timer("evrovel-update", true);
    /**
     * Last id handed out. It is incremented under the monitor of _insightRequests, so the first
     * request gets 1 and no request gets 0.
     */
    private int _lastRequestId;

    private EvrovelPlugin(Context context, String appId, String clientId, IOnReady onReady, AdapterCallback adapterCallback, String integration, String mediationVersion)
    {
        _appId = appId;
        _clientId = clientId;
        _onReady = onReady;
        _adapterCallback = adapterCallback;
        _integration = integration;
        _mediationVersion = mediationVersion;
        // Opportunity ids continue from the last saved value across launches; on a first run the
        // counter starts at 0, so the first insight gets 1.
        SharedPreferences preferences = context.getSharedPreferences("evrovel", Context.MODE_PRIVATE);
        _state._adOpportunityId = preferences.getInt("evrovel.adOpportunityId", 0);
        _preferencesEditor = preferences.edit();
    }

    public static EvrovelPlugin NativeInit(Context context, String appId, String clientId, IOnReady onReady, String integration, String mediationVersion)
    {
        // Native path: the IOnReady gets the config object, and there is no adapter callback.
        return Init(new EvrovelPlugin(context, appId, clientId, onReady, null, integration, mediationVersion));
    }

    public static EvrovelPlugin UnityInit(Context context, String appId, String clientId, AdapterCallback adapterCallback, String integration, String mediationVersion)
    {
        return Init(new EvrovelPlugin(context, appId, clientId, null, adapterCallback, integration, mediationVersion));
    }

    /**
     * Makes the plugin the instance, in place of any earlier one, and starts its updates and its
     * first init call.
     */
    private static synchronized EvrovelPlugin Init(EvrovelPlugin plugin)
    {
        // Stops further update ticks of the old plugin, so from here only the new plugin's task is
        // scheduled.
        if (_instance != null)
        {
            _instance._timer.cancel();
        }
        // Resetting the static flags lets the new plugin tell ready again, even after an earlier
        // plugin already did.
        _isInited = false;
        _isValidInitReceivedInSession = false;
        _instance = plugin;
        // Resume time is stamped before the timer starts, so the first tick already sees it.
        plugin._state._resumeTime = Now();
        plugin._timer.schedule(new EvrovelUpdateTask(plugin), UPDATE_PERIOD_MS, UPDATE_PERIOD_MS);
        // ScheduleInitCall expects _initLock held. OnInitResponse takes the same lock, so an
        // answer cannot be handled until this call has stored its time.
        plugin._initLock.lock();
        try
        {
            plugin.ScheduleInitCall(Now());
        } finally
        {
            plugin._initLock.unlock();
        }
        return plugin;
    }

    public static long Now()
    {
        return System.currentTimeMillis();
    }

    public static void NLogD(String message)
    {
        Log.d(TAG, message);
    }

    public static void NLogW(String message)
    {
        Log.w(TAG, message);
    }

    public void FillEvrovelData(JSONObject json) throws JSONException
    {
        // JSONObject.put with a null value stores nothing, so an init by client id alone sends no
        // app_id key.
        json.put("app_id", _appId);
        json.put("client_id", _clientId);
        json.put("integration", _integration);
        json.put("mediation_version", _mediationVersion);
    }

    /** Posts the init call; the answer comes to OnInitResponse. Called with _initLock held. */
    public void ScheduleInitCall(long now)
    {
        // Stamped before the body is built, so a body that fails to build still counts as an
        // attempt.
        _timeOfLastInitCall = now;
        try
        {
            JSONObject request = new JSONObject();
            request.put("session_id", _state._sessionId);
            FillEvrovelData(request);
            // The post runs on RestHelper's own thread; this returns at once and the answer
            // arrives later.
            _restHelper.post(InitUrl, request.toString().getBytes(StandardCharsets.UTF_8), new RestHelper.Callback()
            {
                @Override
                public void OnConnect(HttpURLConnection connection)
                {
                    // Kept so the open connection can be reached while the call runs;
                    // OnInitResponse clears it.
                    _initConnection = connection;
                }

                @Override
                public void OnResponse(int status, String body)
                {
                    OnInitResponse(status, body);
                }
            });
        } catch (JSONException e)
        {
            NLogW("Init error: " + e.getMessage());
        }
    }

    /** A 200 answer with a JSON object is a valid init; anything else leaves a retry to the update task. */
    private void OnInitResponse(int status, String body)
    {
        _initLock.lock();
        try
        {
            _initConnection = null;
            // A failed call (status 0) or any non-200 answer changes nothing. An answer that
            // arrives for a replaced plugin is dropped so it cannot overwrite the new instance's
            // state.
            if (status != 200 || _instance != this)
            {
                return;
            }
            JSONObject config = new JSONObject(body);
            // Keys missing from the answer leave these URLs null, and the reports treat a null URL
            // as nothing to send.
            _state._insightsUrl = config.optString("insights_url", null);
            _state._externalMediationRequestUrl = config.optString("external_mediation_request_url", null);
            _state._externalMediationResponseUrl = config.optString("external_mediation_response_url", null);
            _state._externalMediationImpressionUrl = config.optString("external_mediation_impression_url", null);
            // A missing timeout keeps the current value, which is 0 from the field's default at
            // first.
            _state._insightTimeoutInMs = config.optLong("insight_timeout_ms", _state._insightTimeoutInMs);
            JSONArray delays = config.optJSONArray("delays");
            // An absent or empty array keeps the old delays, { 1f } by default, so _delays[0]
            // always exists. For example, [2, 4] gives _delays = {2f, 4f} and a default retry of 2
            // s.
            if (delays != null && delays.length() > 0)
            {
                float[] d = new float[delays.length()];
                for (int i = 0; i < d.length; i++)
                {
                    d[i] = (float) delays.getDouble(i);
                }
                _state._delays = d;
            }
            // Reached only when every step above parsed. A JSONException skips this flag and
            // SendOnReady, though fields set before the failing step stay set.
            _isValidInitReceivedInSession = true;
            SendOnReady(config);
        } catch (JSONException e)
        {
            NLogW("Init answer error: " + e.getMessage());
        } finally
        {
            _initLock.unlock();
        }
    }

    /** Marks the plugin inited and tells the game once; a replaced plugin tells no one. */
    public void SendOnReady(JSONObject config)
    {
        // _isInited is static, so once any plugin's ready has gone out this returns until the next
        // Init resets it.
        if (_isInited || _instance != this)
        {
            return;
        }
        _isInited = true;
        if (_onReady != null)
        {
            _onReady.OnReady(config);
        }
        if (_adapterCallback != null)
        {
            // Unity gets the same configuration as JSON text, or null.
            _adapterCallback.OnReady(config == null ? null : config.toString());
        }
    }

    /** Asks the service for an insight on the next ad of this type; the callback gets it once. */
    public static void GetInsights(AdType adType, IOnInsights callback)
    {
        // Requires an earlier NativeInit or UnityInit; with no instance the next line throws.
        EvrovelPlugin plugin = _instance;
        InsightRequest request;
        synchronized (plugin._insightRequests)
        {
            // The id and the list entry are made together under the monitor, so ParseInsights, the
            // timeout path included, can find the request as soon as it exists.
            request = new InsightRequest(++plugin._lastRequestId, adType, callback);
            plugin._insightRequests.add(request);
        }
        try
        {
            JSONObject body = new JSONObject();
            body.put("session_id", plugin._state._sessionId);
            plugin.FillEvrovelData(body);
            body.put("ad_type", adType);
            body.put("request_id", request._requestId);
            // Also posts before init, while _insightsUrl is still null; RestHelper's URL then
            // fails and the request is answered with status 0 and no floor price.
            plugin._restHelper.post(plugin._state._insightsUrl, body.toString().getBytes(StandardCharsets.UTF_8), new RestHelper.Callback()
            {
                @Override
                public void OnConnect(HttpURLConnection connection)
                {
                    request._connection = connection;
                }

                @Override
                public void OnResponse(int status, String text)
                {
                    plugin.ParseInsights(text, request, status);
                }
            });
        } catch (JSONException e)
        {
            // A body that fails to build is answered at once on the caller's thread, with status
            // 0.
            plugin.ParseInsights(null, request, 0);
        }
    }

    /**
     * Answers an open insight request once, with a new ad opportunity; its floor price stays -1
     * unless the status is 200 (-1 is the update task's timeout).
     */
    public void ParseInsights(String body, InsightRequest request, int status)
    {
        AdInsight ai;
        synchronized (_insightRequests)
        {
            // remove fails when the request was already answered, as with a late answer after a
            // timeout, so the callback runs once per request.
            if (!_insightRequests.remove(request))
            {
                return;
            }
            // Each answer takes a new opportunity id. It is saved with apply, which writes in the
            // background, so the numbering goes on after a restart.
            int adOpportunityId = ++_state._adOpportunityId;
            _preferencesEditor.putInt("evrovel.adOpportunityId", adOpportunityId);
            _preferencesEditor.apply();

            // Defaults set before parsing are the first configured delay, the request's id and
            // floor -1; a non-200 status keeps them all.
            ai = new AdInsight(request._adType, _state._sessionId, adOpportunityId, _state._delays[0]);
            ai._requestId = request._requestId;
            ai._floorPrice = -1d;
            if (status == 200)
            {
                try
                {
                    JSONObject insight = new JSONObject(body);
                    ai._auctionId = insight.optString("auction_id", null);
                    ai._adUnit = insight.optString("ad_unit", null);
                    // An absent delay keeps the configured default.
                    ai._delay = (float) insight.optDouble("delay", ai._delay);
                    JSONObject context = insight.optJSONObject("context");
                    if (context != null)
                    {
                        ai._context = new HashMap<>();
                        // Copies the context into a plain map, with the values as org.json returns
                        // them.
                        for (Iterator<String> keys = context.keys(); keys.hasNext(); )
                        {
                            String k = keys.next();
                            ai._context.put(k, context.get(k));
                        }
                    }
                    // Read last and strictly: a missing floor_price throws, which leaves -1 but
                    // keeps the fields filled above.
                    ai._floorPrice = insight.getDouble("floor_price");
                } catch (JSONException e)
                {
                    NLogW("Insights answer error: " + e.getMessage());
                }
            }

            // Trims to 127 before adding. For example, at 128 insights subList(0, 1) drops the
            // oldest, and the add restores 128.
            if (_state._insights.size() > 127) // keep maximum 128 insights
            {
                _state._insights.subList(0, _state._insights.size() - 127).clear();
            }
            _state._insights.add(ai);
        }
        // Called outside the monitor, so the callback's code never runs with the request list
        // locked.
        request._callback.OnInsights(ai);
    }

    public static float GetRetryDelayInSeconds(AdInsight insight)
    {
        // With no insight, this is the first configured delay in seconds; it needs an instance.
        return insight != null ? insight._delay : _instance._state._delays[0];
    }

    public static void OnExternalMediationRequest(String provider, int adTypeCode, String id, String adUnitId, double floorPrice, int requestId)
    {
        // Queued behind earlier reports on the single report thread; the arguments are captured
        // now and the work runs later.
        _reports.execute(new MediationRequestTask(id, adTypeCode, adUnitId, provider, floorPrice, requestId));
    }

    public static void OnExternalMediationResponse(String provider, String id, String auctionId, double revenue, String precision, int status, String providerStatus, String networkStatus, JSONObject data)
    {
        // The lambda captures the arguments now. Report runs later on the report thread, and it
        // adds these response fields after the common ones.
        _reports.execute(() -> Report(false, provider, id, auctionId, data, json -> json
                .put("revenue", revenue)
                .put("precision", precision)
                .put("status", status)
                .put("provider_status", providerStatus)
                .put("network_status", networkStatus)));
    }

    public static void OnExternalMediationImpression(boolean isClick, String provider, JSONObject data, String id, String auctionId)
    {
        _reports.execute(() -> Report(true, provider, id, auctionId, data, json -> json.put("is_click", isClick)));
    }

    private interface Fields
    {
        void Put(JSONObject json) throws JSONException;
    }

    /**
     * Posts a response or impression report, as MediationRequestTask posts a request: skipped
     * before init or with a null URL, failures logged.
     */
    private static void Report(boolean impression, String provider, String id, String auctionId, JSONObject data, Fields fields)
    {
        // The name only labels the log lines.
        String name = impression ? "OnExternalMediationImpression" : "OnExternalMediationResponse";
        // Checked when the report runs, not when it was queued; a report that runs before init is
        // dropped and not retried.
        if (!_isInited)
        {
            return;
        }
        EvrovelPlugin plugin = _instance;
        String endPoint = impression ? plugin._state._externalMediationImpressionUrl : plugin._state._externalMediationResponseUrl;
        if (endPoint == null)
        {
            return;
        }
        try
        {
            JSONObject report = new JSONObject();
            report.put("session_id", plugin._state._sessionId);
            plugin.FillEvrovelData(report);
            report.put("mediation_provider", provider);
            report.put("id", id);
            report.put("auction_id", auctionId);
            report.put("data", data);
            fields.Put(report);
            // Takes the monitor that guards _insights, since ParseInsights may add to or trim the
            // list meanwhile.
            synchronized (plugin._insightRequests)
            {
                // Searches newest first, so when several insights share this id the latest
                // opportunity wins. With no match, or a null id, the report has no
                // ad_opportunity_id.
                for (int i = plugin._state._insights.size() - 1; i >= 0; --i)
                {
                    AdInsight a = plugin._state._insights.get(i);
                    if (id != null && id.equals(a._id))
                    {
                        report.put("ad_opportunity_id", a._adOpportunityId);
                        break;
                    }
                }
            }
            String postData = report.toString();
            NLogD(name + ": " + id + ": " + postData);
            // No callback is passed, so the answer is not read; RestHelper only logs a failed
            // post.
            plugin._restHelper.post(endPoint, postData.getBytes(StandardCharsets.UTF_8), null);
        } catch (Exception e)
        {
            NLogW(name + " error: " + e.getMessage());
        }
    }
}
