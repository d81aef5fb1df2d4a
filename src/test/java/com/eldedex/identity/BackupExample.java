package com.eldedex.identity;

import android.app.backup.BackupAgent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The README's start command: plays the Android system's part for the backup agent that the
 * manifest names, and prints the metrics each pass recorded. Run with -Dtest=BackupExample.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupExample {
    @Test
    public void run() throws Exception {
        String agentName = RuntimeEnvironment.getApplication().getApplicationInfo().backupAgentName;
        System.out.println("manifest's backup agent: " + agentName);
        BackupAgent agent = Robolectric.buildBackupAgent(Class.forName(agentName).asSubclass(BackupAgent.class)).create().get();

        agent.getSharedPreferences(StickyIdBackupAgent.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("sticky_id", "a1b2c3").commit();
        SharedPreferences metrics = agent.getSharedPreferences(StickyIdBackupAgent.METRICS_PREFS_NAME, Context.MODE_PRIVATE);
        metrics.edit().putLong(StickyIdBackupAgent.KEY_LAST_REQUESTED_AT, System.currentTimeMillis() - 1500).commit();

        File work = Files.createTempDirectory("backup").toFile();
        agent.onBackup(null, BackupDataOutputFactory.newInstance(), open(work, "state", ""));
        print("backup", metrics);

        agent.onRestore(BackupDataInputBuilder.newBuilder()
                .addEntity(BackupDataEntity.create("voodoo_identity_prefs:" + StickyIdBackupAgent.PREFS_NAME, "a1b2c3"))
                .build(), 12, open(work, "restore-state", ""));
        print("key/value restore", metrics);

        String xml = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n"
                + "<map><string name=\"sticky_id\">a1b2c3</string></map>\n";
        File destination = new File(new File(agent.getDataDir(), "shared_prefs"), StickyIdBackupAgent.PREFS_NAME + ".xml");
        agent.onRestoreFile(open(work, "full", xml), xml.length(), destination, 1, 0600, 0);
        print("full restore", metrics);
    }

    private static ParcelFileDescriptor open(File dir, String name, String content) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
    }

    private static void print(String pass, SharedPreferences metrics) {
        System.out.println("after " + pass + ": " + new java.util.TreeMap<>(metrics.getAll()));
    }
}
