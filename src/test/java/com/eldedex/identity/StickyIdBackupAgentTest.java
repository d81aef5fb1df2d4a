/*
 * Checks under Robolectric that the backup agent keeps counters and timestamps in its metrics
 * preferences. Each backup bumps a count and records its time and its delay since the last
 * request. A key-value restore records its kind and source version, and a full restore counts only
 * the identity preferences file. The manifest and backup rules must name the agent and that file.
 * Each test calls the agent's callbacks directly, using files from a temporary folder.
 */
package com.eldedex.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.ParcelFileDescriptor;

import com.privanix.drawrider.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StickyIdBackupAgentTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private StickyIdBackupAgent agent;
    private SharedPreferences metrics;

    @Before
    public void setUp() {
        // Built through Robolectric's lifecycle, so the agent has a context and
        // getSharedPreferences works.
        agent = Robolectric.buildBackupAgent(StickyIdBackupAgent.class).create().get();
        metrics = agent.getSharedPreferences(StickyIdBackupAgent.METRICS_PREFS_NAME, 0);
    }

    /**
     * TemporaryFolder.newFile fails when the name already exists, so each call within a test needs
     * its own name.
     */
    private ParcelFileDescriptor file(String name, int mode) throws Exception {
        return ParcelFileDescriptor.open(tmp.newFile(name), mode);
    }

    private void backup(String stateName) throws Exception {
        // No old state is passed, as on a first backup.
        agent.onBackup(null, BackupDataOutputFactory.newInstance(),
                file(stateName, ParcelFileDescriptor.MODE_READ_WRITE));
    }

    @Test
    public void backupRecordsTimeCountAndDelay() throws Exception {
        backup("state1");
        assertEquals(1, metrics.getInt(StickyIdBackupAgent.KEY_BACKUP_COUNT, 0));
        // With no request time stored, the delay recorded is -1.
        assertEquals(-1L, metrics.getLong(StickyIdBackupAgent.KEY_LAST_BACKUP_DELAY_MS, 0));

        // Stores a request time 3 s back, so the second backup's delay is its own time minus that,
        // about 3000 ms.
        long requestedAt = System.currentTimeMillis() - 3000;
        metrics.edit().putLong(StickyIdBackupAgent.KEY_LAST_REQUESTED_AT, requestedAt).commit();
        backup("state2");
        long backupAt = metrics.getLong(StickyIdBackupAgent.KEY_LAST_BACKUP_AT, 0);
        assertEquals(2, metrics.getInt(StickyIdBackupAgent.KEY_BACKUP_COUNT, 0));
        assertEquals(backupAt - requestedAt, metrics.getLong(StickyIdBackupAgent.KEY_LAST_BACKUP_DELAY_MS, 0));
    }

    @Test
    public void keyValueRestoreRecordsKindAndVersion() throws Exception {
        // The entity key joins a prefix with PREFS_NAME; 42 is passed as the app version code, and
        // the agent records it as the source version.
        agent.onRestore(BackupDataInputBuilder.newBuilder()
                        .addEntity(BackupDataEntity.create("voodoo_identity_prefs:" + StickyIdBackupAgent.PREFS_NAME, "x"))
                        .build(),
                42, file("state", ParcelFileDescriptor.MODE_READ_WRITE));
        assertEquals(1, metrics.getInt(StickyIdBackupAgent.KEY_RESTORE_COUNT, 0));
        assertEquals(StickyIdBackupAgent.RESTORE_KIND_KEY_VALUE, metrics.getString(StickyIdBackupAgent.KEY_LAST_RESTORE_KIND, null));
        assertEquals(42, metrics.getInt(StickyIdBackupAgent.KEY_LAST_RESTORE_SOURCE_VERSION_CODE, 0));
    }

    @Test
    public void fullRestoreCountsOnlyTheIdentityFile() throws Exception {
        File other = new File(tmp.newFolder("dest"), "other.xml");
        // A file with another name leaves the metrics without even a restore count key.
        agent.onRestoreFile(file("data1", ParcelFileDescriptor.MODE_READ_ONLY), 0, other, 1, 0600, 0);
        assertFalse(metrics.contains(StickyIdBackupAgent.KEY_RESTORE_COUNT));

        // A leftover version of 7; the later assertion expects 0, so a full restore overwrites it.
        metrics.edit().putInt(StickyIdBackupAgent.KEY_LAST_RESTORE_SOURCE_VERSION_CODE, 7).commit();
        File prefs = new File(other.getParentFile(), StickyIdBackupAgent.PREFS_NAME + ".xml");
        // Same folder, but this file is named after the identity preferences file.
        agent.onRestoreFile(file("data2", ParcelFileDescriptor.MODE_READ_ONLY), 0, prefs, 1, 0600, 0);
        assertEquals(1, metrics.getInt(StickyIdBackupAgent.KEY_RESTORE_COUNT, 0));
        assertEquals(StickyIdBackupAgent.RESTORE_KIND_FULL, metrics.getString(StickyIdBackupAgent.KEY_LAST_RESTORE_KIND, null));
        assertEquals(0, metrics.getInt(StickyIdBackupAgent.KEY_LAST_RESTORE_SOURCE_VERSION_CODE, -1));
    }

    @Test
    public void manifestNamesTheAgentAndItsRules() throws Exception {
        // The manifest's backupAgentName must be this class.
        assertEquals(StickyIdBackupAgent.class.getName(),
                RuntimeEnvironment.getApplication().getApplicationInfo().backupAgentName);
        XmlResourceParser rules = RuntimeEnvironment.getApplication().getResources()
                .getXml(R.xml.voodoo_identity_backup_rules);
        boolean included = false;
        for (int e = rules.next(); e != XmlPullParser.END_DOCUMENT; e = rules.next()) {
            // The |= keeps the flag true once an include tag for the sharedpref domain and the
            // identity file is found, whatever tags follow.
            included |= e == XmlPullParser.START_TAG && "include".equals(rules.getName())
                    && "sharedpref".equals(rules.getAttributeValue(null, "domain"))
                    && (StickyIdBackupAgent.PREFS_NAME + ".xml").equals(rules.getAttributeValue(null, "path"));
        }
        assertTrue(included);
    }
}
