/*
 * Registers a SharedPreferences backup helper for the identity preferences file, so key/value
 * backup and restore of that file run through BackupAgentHelper. After each backup pass and each
 * restore pass it writes timestamps and counters into a second preferences file. The backup delay
 * is derived from a request timestamp that this class reads but never writes. Key/value restores
 * record the backup's source version code, while full-backup restores are counted only for the
 * identity preferences XML and record version 0.
 */
package com.eldedex.identity;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Backs up this library's SharedPreferences through key/value backup and
 * records backup and restore metrics in a separate preferences file.
 */
public class StickyIdBackupAgent extends BackupAgentHelper {

    /**
     * Name of the preferences file the helper backs up; onRestoreFile matches restored files
     * against this name plus ".xml".
     */
    public static final String PREFS_NAME = "voodoo_identity";
    /**
     * Metrics live in their own file, which the helper never covers, so key/value backup does not
     * carry them.
     */
    public static final String METRICS_PREFS_NAME = "voodoo_identity_backup_metrics";
    /**
     * Read in onBackup; zero means no request time was recorded.
     */
    public static final String KEY_LAST_REQUESTED_AT = "last_requested_at";
    public static final String KEY_LAST_BACKUP_AT = "last_backup_at";
    /**
     * Holds -1 when no request time exists; a request at 10000 and a backup at 12500 give 2500.
     */
    public static final String KEY_LAST_BACKUP_DELAY_MS = "last_backup_delay_ms";
    public static final String KEY_BACKUP_COUNT = "backup_count";
    public static final String KEY_LAST_RESTORE_AT = "last_restore_at";
    public static final String KEY_RESTORE_COUNT = "restore_count";
    public static final String KEY_LAST_RESTORE_SOURCE_VERSION_CODE = "last_restore_source_version_code";
    public static final String KEY_LAST_RESTORE_KIND = "last_restore_kind";
    public static final String RESTORE_KIND_KEY_VALUE = "key_value";
    public static final String RESTORE_KIND_FULL = "full";

    /**
     * Restore routes entities to a helper by this key, so changing it leaves earlier backups
     * unmatched.
     */
    private static final String HELPER_KEY = "voodoo_identity_prefs";
    private static final String TAG = "VoodooIdentity";

    @Override
    public void onCreate() {
        // Helpers must be registered here, before any backup or restore call dispatches to them.
        addHelper(HELPER_KEY, new SharedPreferencesBackupHelper(this, PREFS_NAME));
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
                         ParcelFileDescriptor newState) throws IOException {
        // The helper writes the preferences first; metrics are recorded only if that call returns
        // without throwing.
        super.onBackup(oldState, data, newState);
        long now = System.currentTimeMillis();
        SharedPreferences metrics = getSharedPreferences(METRICS_PREFS_NAME, MODE_PRIVATE);
        long requestedAt = metrics.getLong(KEY_LAST_REQUESTED_AT, 0L);
        // commit writes synchronously, so the metrics are on disk before the agent returns.
        metrics.edit()
                .putLong(KEY_LAST_BACKUP_AT, now)
                .putLong(KEY_LAST_BACKUP_DELAY_MS, requestedAt > 0 ? now - requestedAt : -1L)
                .putInt(KEY_BACKUP_COUNT, metrics.getInt(KEY_BACKUP_COUNT, 0) + 1)
                .commit();
        Log.i(TAG, "[StickyIdBackupAgent] Key/Value backup pass completed.");
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode,
                          ParcelFileDescriptor newState) throws IOException {
        // appVersionCode is the version of the app that produced the backup being restored.
        super.onRestore(data, appVersionCode, newState);
        recordRestore(RESTORE_KIND_KEY_VALUE, appVersionCode);
    }

    @Override
    public void onRestoreFile(ParcelFileDescriptor data, long size, File destination,
                              int type, long mode, long mtime) throws IOException {
        super.onRestoreFile(data, size, destination, type, mode, mtime);
        // Full-backup restore calls this once per file, so only the identity preferences XML is
        // counted; 0 is recorded because this callback supplies no source version.
        if (destination != null && (PREFS_NAME + ".xml").equals(destination.getName())) {
            recordRestore(RESTORE_KIND_FULL, 0);
        }
    }

    private void recordRestore(String kind, int sourceVersionCode) {
        SharedPreferences metrics = getSharedPreferences(METRICS_PREFS_NAME, MODE_PRIVATE);
        metrics.edit()
                .putLong(KEY_LAST_RESTORE_AT, System.currentTimeMillis())
                .putInt(KEY_RESTORE_COUNT, metrics.getInt(KEY_RESTORE_COUNT, 0) + 1)
                .putInt(KEY_LAST_RESTORE_SOURCE_VERSION_CODE, sourceVersionCode)
                .putString(KEY_LAST_RESTORE_KIND, kind)
                .commit();
        Log.i(TAG, "[StickyIdBackupAgent] Restore pass completed (" + kind
                + ", source versionCode " + sourceVersionCode + ").");
    }
}
