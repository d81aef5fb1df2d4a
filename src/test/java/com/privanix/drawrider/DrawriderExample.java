package com.privanix.drawrider;

import android.app.backup.BackupAgent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;

import com.eldedex.identity.StickyIdBackupAgent;
import com.evrovel.sdk.AdInsight;
import com.evrovel.sdk.AdType;
import com.evrovel.sdk.EvrovelPlugin;
import com.evrovel.stub.EvrovelStandIn;
import com.ironsource.Bb;
import com.ironsource.adapters.custom.evrovel.EvrovelCustomAdapter;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command, run with -Dtest=DrawriderExample. It plays the Android system's part
 * for the backup agent that the manifest names, and the game's part for the Evrovel SDK against
 * the stand-in for its service, and prints what each was told.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DrawriderExample {
    @Test
    public void backupAgent() throws Exception {
        // Reads the agent class from the merged manifest through ApplicationInfo, so the test
        // exercises whatever agent the manifest declares; Class.forName fails if the attribute is
        // absent or names no class.
        String agentName = RuntimeEnvironment.getApplication().getApplicationInfo().backupAgentName;
        System.out.println("manifest's backup agent: " + agentName);
        BackupAgent agent = Robolectric.buildBackupAgent(Class.forName(agentName).asSubclass(BackupAgent.class)).create().get();

        agent.getSharedPreferences(StickyIdBackupAgent.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("sticky_id", "a1b2c3").commit();
        SharedPreferences metrics = agent.getSharedPreferences(StickyIdBackupAgent.METRICS_PREFS_NAME, Context.MODE_PRIVATE);
        // Sets the last-requested timestamp to 1500 ms before now; the prints after each pass show
        // whether the agent changes this entry.
        metrics.edit().putLong(StickyIdBackupAgent.KEY_LAST_REQUESTED_AT, System.currentTimeMillis() - 1500).commit();

        File work = Files.createTempDirectory("backup").toFile();
        // A null oldState means no prior backup state is provided. The new state goes to an empty
        // file named state in the temp directory, and the output comes from Robolectric's factory,
        // so the test never reads back anything the agent writes.
        agent.onBackup(null, BackupDataOutputFactory.newInstance(), open(work, "state", ""));
        print("backup", metrics);

        // Feeds a single key/value entity whose key joins voodoo_identity_prefs: with the
        // preferences name, with app version code 12, as a key/value restore would deliver it.
        agent.onRestore(BackupDataInputBuilder.newBuilder()
                .addEntity(BackupDataEntity.create("voodoo_identity_prefs:" + StickyIdBackupAgent.PREFS_NAME, "a1b2c3"))
                .build(), 12, open(work, "restore-state", ""));
        print("key/value restore", metrics);

        // Same layout as a SharedPreferences XML file, holding the sticky_id value written above.
        String xml = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n"
                + "<map><string name=\"sticky_id\">a1b2c3</string></map>\n";
        File destination = new File(new File(agent.getDataDir(), "shared_prefs"), StickyIdBackupAgent.PREFS_NAME + ".xml");
        // xml.length() serves as the byte size because the text is all ASCII, so its char count
        // equals its UTF-8 byte count. Type 1 is BackupAgent.TYPE_FILE, 0600 is octal owner
        // read/write mode, and 0 is the modification time.
        agent.onRestoreFile(open(work, "full", xml), xml.length(), destination, 1, 0600, 0);
        print("full restore", metrics);
    }

    @Test
    public void evrovelSdk() throws Exception {
        try (EvrovelStandIn standIn = new EvrovelStandIn()) {
            EvrovelPlugin.InitUrl = standIn.url + "/init";
            // With capacity one, each callback's result must be polled out before the next
            // callback arrives, since add throws IllegalStateException on a full queue.
            BlockingQueue<Object> told = new ArrayBlockingQueue<>(1);
            EvrovelCustomAdapter.InitWithAppId(RuntimeEnvironment.getApplication(), "drawrider", true, told::add);
            // poll returns null if no callback arrives within 10 s, and that null is what gets
            // printed.
            System.out.println("game told ready: " + told.poll(10, TimeUnit.SECONDS));

            EvrovelPlugin.GetInsights(AdType.Interstitial, told::add);
            AdInsight hint = (AdInsight) told.poll(10, TimeUnit.SECONDS);
            System.out.println("game told insight: request " + hint._requestId + ", ad opportunity " + hint._adOpportunityId
                    + ", floor price " + hint._floorPrice + ", ad unit " + hint._adUnit + ", auction " + hint._auctionId
                    + ", context " + hint._context + ", retry in " + EvrovelCustomAdapter.GetRetryDelayInSeconds(hint) + " s");

            LevelPlayInterstitialAd ad = new LevelPlayInterstitialAd("drawrider-interstitial");
            EvrovelCustomAdapter.OnExternalMediationRequest(ad, hint);
            LevelPlayAdInfo info = new LevelPlayAdInfo(ad.getAdId(), ad.getAdUnitId(), "INTERSTITIAL", null,
                    new Bb(1.8, "BID"), null, "main", Collections.emptyMap());
            EvrovelCustomAdapter.OnExternalMediationRequestLoaded(info);
            // The impression is built from JSON with an auction id, a network and revenue 1.8, the
            // same value as the bid passed in info.
            new EvrovelCustomAdapter.EvrovelImpressionCollector().onImpressionSuccess(new LevelPlayImpressionData(
                    new JSONObject().put("auctionId", "levelplay-auction-1").put("adNetwork", "demo").put("revenue", 1.8)));
            EvrovelCustomAdapter.OnExternalMediationClick(info);

            for (int i = 0; i < 100 && standIn.received("/impression").size() + standIn.received("/response").size()
                    + standIn.received("/request").size() < 4; i++) {
                Thread.sleep(50);
            }
        }
    }

    /**
     * Writes content to the named file in dir, creating or overwriting it, so empty content gives
     * an empty state file; returns a read-write descriptor on that file.
     */
    private static ParcelFileDescriptor open(File dir, String name, String content) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
    }

    private static void print(String pass, SharedPreferences metrics) {
        // Copies into a TreeMap so entries print in key order.
        System.out.println("after " + pass + ": " + new java.util.TreeMap<>(metrics.getAll()));
    }
}
