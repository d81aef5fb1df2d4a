/*
 * Drives EvrovelCustomAdapter and EvrovelPlugin end to end under Robolectric against an
 * EvrovelStandIn. InitUrl is pointed at its url, and received(path) returns the JSON bodies posted
 * to that path. Each test inits a plugin and waits for ready, then makes insight calls or
 * mediation reports and polls until the expected posts arrive, checking their fields. Callbacks
 * come on other threads, so readies and insights are copy-on-write lists read while they are being
 * filled. Static state carries over between tests, so InitUrl is set before each test and the
 * update listener is cleared after it.
 */
package com.ironsource.adapters.custom.evrovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;

import com.evrovel.sdk.AdInsight;
import com.evrovel.sdk.AdType;
import com.evrovel.sdk.EvrovelPlugin;
import com.evrovel.stub.EvrovelStandIn;
import com.ironsource.Bb;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.banner.LevelPlayBannerAdView;
import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EvrovelCustomAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<JSONObject> readies = new CopyOnWriteArrayList<>();
    private final List<AdInsight> insights = new CopyOnWriteArrayList<>();
    private EvrovelStandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        standIn = new EvrovelStandIn();
        // InitUrl is static, so each test sets it again, undoing any change an earlier test left.
        EvrovelPlugin.InitUrl = standIn.url + "/init";
    }

    @After
    public void stopStandIn() {
        standIn.close();
        // Cleared so an update listener cannot outlive its test.
        EvrovelPlugin.Events._onUpdate = null;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms and fails after 10 s.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) fail("timed out");
        }
    }

    private List<JSONObject> awaitReceived(String path, int count) throws InterruptedException {
        // Waits for at least count bodies and returns all of them, so later posts may also appear
        // in the list.
        await(() -> standIn.received(path).size() >= count);
        return standIn.received(path);
    }

    private EvrovelPlugin initAndAwaitReady() throws InterruptedException {
        EvrovelPlugin plugin = EvrovelCustomAdapter.InitWithAppId(context, "app-1", true, readies::add);
        await(() -> readies.size() == 1);
        return plugin;
    }

    private AdInsight insight(AdType adType) throws InterruptedException {
        // Returns the first insight added after this call.
        int before = insights.size();
        EvrovelPlugin.GetInsights(adType, insights::add);
        await(() -> insights.size() > before);
        return insights.get(before);
    }

    private JSONObject reportOf(String adType) {
        // The first request report of that ad type; get throws if there is none.
        return standIn.received("/request").stream().filter(r -> adType.equals(r.optString("ad_type"))).findFirst().get();
    }

    private static LevelPlayAdInfo adInfo(String adId) {
        return new LevelPlayAdInfo(adId, "unit-i", "INTERSTITIAL", null, new Bb(0.42, "BID"), null, "placement", java.util.Collections.emptyMap());
    }

    @Test
    public void nativeAndUnityInitCarryTheirIdsAndTellReadyOnce() throws Exception {
        EvrovelPlugin plugin = initAndAwaitReady();
        JSONObject init = awaitReceived("/init", 1).get(0);
        assertEquals("app-1", init.getString("app_id"));
        assertEquals("native-ironsource-levelplay", init.getString("integration"));
        assertEquals(LevelPlay.getSdkVersion(), init.getString("mediation_version"));
        assertEquals(standIn.url + "/insights", readies.get(0).getString("insights_url"));
        // Moves resume time 10 s back, past the 5 s ready limit, then waits three update ticks;
        // ready must still have come only once.
        plugin._state._resumeTime -= 10_000;
        Thread.sleep(300);
        assertEquals(1, readies.size());

        // A second init replaces the plugin, and Init resets _isInited, so ready comes again.
        EvrovelCustomAdapter.InitWithClientId(context, "client-1", false, readies::add);
        await(() -> readies.size() == 2);
        assertEquals("client-1", awaitReceived("/init", 2).get(1).getString("client_id"));
        // Init by client id only: the null app id leaves no app_id key in the body.
        assertFalse(standIn.received("/init").get(1).has("app_id"));

        List<String> unity = new CopyOnWriteArrayList<>();
        // Unity path: the callback gets the configuration as JSON text.
        EvrovelCustomAdapter.UnityInit(context, "app-2", null, false, unity::add);
        await(() -> unity.size() == 1);
        assertEquals("unity-ironsource-levelplay", awaitReceived("/init", 3).get(2).getString("integration"));
        assertEquals(standIn.url + "/request", new JSONObject(unity.get(0)).getString("external_mediation_request_url"));
    }

    @Test
    public void withNoValidInitReadyComesNullAfterFiveSecondsAndReportsWaitForALaterValidInit() throws Exception {
        // Binds a free port and closes it at once, so init posts to that port fail with status 0.
        try (ServerSocket closed = new ServerSocket(0)) {
            EvrovelPlugin.InitUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/init";
        }
        AtomicInteger updates = new AtomicInteger();
        EvrovelPlugin.Events._onUpdate = updates::incrementAndGet;
        long start = System.currentTimeMillis();
        EvrovelPlugin plugin = EvrovelCustomAdapter.InitWithAppId(context, "app-1", false, readies::add);
        // A shorter init delay for this test.
        plugin._initDelay = 500;
        // A report made before init, which is expected never to be posted.
        EvrovelCustomAdapter.OnExternalMediationRequest(new LevelPlayInterstitialAd("before-init"));
        await(() -> readies.size() == 1);
        // With every init failing, ready comes with null only after 5 s.
        assertTrue(System.currentTimeMillis() - start >= 5000);
        assertNull(readies.get(0));
        // Updates tick every 100 ms, so more than 10 in 5 s shows the timer ran.
        assertTrue(updates.get() > 10);
        // After the null ready no URLs are configured, so this report should not be posted either.
        EvrovelCustomAdapter.OnExternalMediationRequest(new LevelPlayInterstitialAd("null-url"));

        // Pointing InitUrl back lets a later init call succeed.
        EvrovelPlugin.InitUrl = standIn.url + "/init";
        awaitReceived("/init", 1);
        await(() -> EvrovelPlugin._isValidInitReceivedInSession);
        EvrovelCustomAdapter.OnExternalMediationRequest(new LevelPlayInterstitialAd("after-init"));
        assertEquals("after-init", awaitReceived("/request", 1).get(0).getString("ad_unit_id"));
        // Gives any late post 200 ms to arrive before checking that only one request report came.
        Thread.sleep(200);
        assertEquals(1, standIn.received("/request").size());
        // A valid init after ready sends no second ready, because _isInited is already set.
        assertEquals(1, readies.size());
    }

    @Test
    public void adRequestsAreReportedWithNewOrHintedAdOpportunities() throws Exception {
        EvrovelPlugin plugin = initAndAwaitReady();
        AdInsight hint = insight(AdType.Rewarded);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A banner with a requested floor of 0.5 and no insight, hence a calculated floor of -1.
        EvrovelCustomAdapter.OnExternalMediationRequest(new LevelPlayBannerAdView(activity, "unit-b"), 0.5);
        EvrovelCustomAdapter.OnExternalMediationRequest(new LevelPlayInterstitialAd("unit-i"));
        EvrovelCustomAdapter.OnExternalMediationRequest(new LevelPlayRewardedAd("unit-r"), hint);

        awaitReceived("/request", 3);
        JSONObject banner = reportOf("Banner"), interstitial = reportOf("Interstitial"), hinted = reportOf("Rewarded");
        assertEquals(0.5, banner.getDouble("requested_floor_price"), 0);
        assertEquals(-1, banner.getDouble("calculated_floor_price"), 0);
        // Unhinted requests take consecutive new opportunity ids, and the last one is the value
        // saved in preferences.
        assertEquals(banner.getInt("ad_opportunity_id") + 1, interstitial.getInt("ad_opportunity_id"));
        assertEquals(interstitial.getInt("ad_opportunity_id"),
                context.getSharedPreferences("evrovel", 0).getInt("evrovel.adOpportunityId", 0));

        // The hinted request reuses the hint's opportunity and carries its auction, floor, ad unit
        // and request id.
        assertEquals(hint._adOpportunityId, hinted.getInt("ad_opportunity_id"));
        assertEquals(hint._auctionId, hinted.getString("auction_id"));
        assertEquals(2.5, hinted.getDouble("calculated_floor_price"), 0);
        assertEquals(hint._adUnit, hinted.getString("recommended_ad_unit_id"));
        assertEquals(hint._requestId, hinted.getJSONObject("insight_context").getInt("request_id"));
        // The count of 3 after one insight and three requests shows that the hinted request adds
        // no insight of its own.
        assertEquals(3, plugin._state._insights.size());
    }

    @Test
    public void loadsAndFailuresAreReportedWithTheirStatus() throws Exception {
        initAndAwaitReady();
        LevelPlayInterstitialAd ad = new LevelPlayInterstitialAd("unit-i");
        EvrovelCustomAdapter.OnExternalMediationRequest(ad);
        EvrovelCustomAdapter.OnExternalMediationRequestLoaded(adInfo(ad.getAdId()));
        // Failure codes to report; the check below expects status 0 for 510 and 2 for the others,
        // while a load reports 1.
        int[] codes = { 509, 606, 706, 1058, 1158, 510 };
        for (int code : codes) {
            EvrovelCustomAdapter.OnExternalMediationRequestFailed(new LevelPlayAdError("failed", "unit-i", code, "no fill"));
        }

        List<JSONObject> responses = awaitReceived("/response", 1 + codes.length);
        JSONObject loaded = responses.stream().filter(r -> r.optInt("status") == 1).findFirst().get();
        assertEquals(0.42, loaded.getDouble("revenue"), 0);
        assertEquals("BID", loaded.getString("precision"));
        assertTrue(loaded.getJSONObject("data").has("adNetwork"));
        // The load report carries the request's opportunity, since Report matches stored insights
        // by id.
        assertEquals(awaitReceived("/request", 1).get(0).getInt("ad_opportunity_id"), loaded.getInt("ad_opportunity_id"));
        for (JSONObject failed : responses) {
            if (failed == loaded) continue;
            String code = failed.getString("provider_status");
            assertEquals(code, code.equals("510") ? 0 : 2, failed.getInt("status"));
        }
    }

    @Test
    public void impressionsAndClicksAreReported() throws Exception {
        initAndAwaitReady();
        JSONObject data = new JSONObject().put("auctionId", "lp-auction").put("adNetwork", "net").put("revenue", 0.01);
        // An impression from the collector, whose auction id comes from the data's auctionId.
        new EvrovelCustomAdapter.EvrovelImpressionCollector().onImpressionSuccess(new LevelPlayImpressionData(data));
        JSONObject impression = awaitReceived("/impression", 1).get(0);
        assertFalse(impression.getBoolean("is_click"));
        assertEquals("lp-auction", impression.getString("auction_id"));
        assertEquals("net", impression.getJSONObject("data").getString("adNetwork"));

        // A click reports is_click true and sends the ad info's fields as data.
        EvrovelCustomAdapter.OnExternalMediationClick(adInfo("clicked"));
        JSONObject click = awaitReceived("/impression", 2).get(1);
        assertTrue(click.getBoolean("is_click"));
        assertEquals("clicked", click.getString("id"));
        JSONObject fields = click.getJSONObject("data");
        assertEquals("INTERSTITIAL", fields.getString("adFormat"));
        assertEquals(0.42, fields.getDouble("revenue"), 0);
        assertEquals("BID", fields.getString("precision"));
        assertEquals("unit-i", fields.getString("mediationAdUnitId"));
    }

    @Test
    public void insightsComeFromTheServiceAndGiveTheRetryDelay() throws Exception {
        initAndAwaitReady();
        AdInsight insight = insight(AdType.Interstitial);
        assertEquals(1.25, insight._floorPrice, 0);
        assertEquals("interstitial-app-1", insight._adUnit);
        assertTrue(insight._auctionId.startsWith("standin-auction-"));
        assertTrue(insight._requestId > 0);
        assertEquals(insight._requestId, insight._context.get("request_id"));
        // With no insight, the retry delay is the first configured delay, 2 s from this init; an
        // insight's own delay takes precedence.
        assertEquals(2f, EvrovelCustomAdapter.GetRetryDelayInSeconds(null), 0);
        insight._delay = 7f;
        assertEquals(7f, EvrovelCustomAdapter.GetRetryDelayInSeconds(insight), 0);
    }

    @Test
    public void anInsightAnsweredAfterTheTimeoutEndsOnceWithNoFloorPrice() throws Exception {
        // The timeout (300 ms) is shorter than the answer delay (1000 ms), so the timeout answers
        // first with floor -1.
        standIn.insightTimeoutMs = 300;
        standIn.answerDelayMs = 1000;
        initAndAwaitReady();
        long start = System.currentTimeMillis();
        assertEquals(-1, insight(AdType.Banner)._floorPrice, 0);
        assertTrue(System.currentTimeMillis() - start < 1000);
        // By then the late answer has arrived, but ParseInsights finds the request gone, so there
        // is still one insight.
        Thread.sleep(1200);
        assertEquals(1, insights.size());
    }

    @Test
    public void aTimeoutOfZeroNeverExpires() throws Exception {
        // A timeout of 0 waits out the 600 ms answer and gets its floor.
        standIn.insightTimeoutMs = 0;
        standIn.answerDelayMs = 600;
        initAndAwaitReady();
        assertEquals(0.08, insight(AdType.Banner)._floorPrice, 0);
    }

    @Test
    public void requestsKeepTheNewest128InsightsAndRequestIdZeroNeverMatches() throws Exception {
        EvrovelPlugin plugin = EvrovelCustomAdapter.InitWithAppId(context, "app-1", false, readies::add);
        await(() -> readies.size() == 1);
        for (int i = 0; i < 130; i++) {
            // Request id 0 matches no insight request, since ids start at 1; each of the 130
            // requests adds an insight.
            EvrovelPlugin.OnExternalMediationRequest("p", 2, "ad-" + i, "unit", -1, 0);
        }
        await(() -> {
            // Reads _insights under the monitor that guards it.
            synchronized (plugin._insightRequests) {
                return plugin._state._insights.stream().anyMatch(a -> "ad-129".equals(a._id));
            }
        });
        assertEquals(128, plugin._state._insights.size());
        // 130 were added and 128 kept: ad-0 and ad-1 were trimmed, so ad-2 is the oldest.
        assertEquals("ad-2", plugin._state._insights.get(0)._id);
        assertNotEquals(plugin._state._insights.get(0)._adOpportunityId, plugin._state._insights.get(1)._adOpportunityId);
    }
}
