/*
 * Serves a SQLite database through a ContentProvider whose URIs carry a table name as their only
 * path segment. query, update and delete check the URI against the matcher built in onCreate and
 * take the table from that segment. call runs named bulk upserts: it reads numbered entry bundles
 * from extras and writes them into the table named by its argument. Every entry point first runs
 * the one-time SDK initializer and records the request in a shared list of recent calls. All
 * database access goes through one lazily created SQLiteOpenHelper, which builds the schema and
 * migrates it step by step up to version 22.
 */
package io.privonor.sdk.internal;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 數據庫內容提供商.
 */
public class DatabaseContentProvider extends ContentProvider {

    /**
     * Process-wide flag that lets whichever entry point runs first trigger the SDK initializer;
     * later calls skip it.
     */
    private static boolean initialized = false;
    /**
     * Created in onCreate with a single wildcard pattern registered under code 1052672. query,
     * update and delete accept a URI only when match returns that same code.
     */
    private static UriMatcher uriMatcher;

    /**
     * Shared across binder threads through the synchronized wrapper, so each single add or set is
     * atomic; logCall keeps it at no more than five formatted lines.
     */
    static final List<String> recentLogs = Collections.synchronizedList(new ArrayList<>());

    /**
     * Builds a URI whose authority is the host package name plus the fixed suffix that onCreate
     * registers, with the segment as the single path part. A segment such as PartnerApp yields a
     * URI that query, update and delete resolve to the PartnerApp table.
     */
    static Uri buildUri(Context context, String segment) {
        return Uri
                .parse(new StringBuilder("content://")
                        .append(context.getPackageName())
                        .append(".io.privonor.sdk.contentprovider.database.AUTHORITY")
                        .toString())
                .buildUpon()
                .appendPath(segment)
                .build();
    }

    /**
     * Runs the initializer at most once per process, on the first call from any entry point,
     * including onCreate.
     */
    private static void ensureInitialized(Context context) {
        if (!initialized) {
            SdkInitializer.initialize(context);
            initialized = true;
        }
    }

    /**
     * Builds one pipe-separated line: timestamp, action, uri, columns, where, arguments, order.
     * Arrays.toString and string concatenation print null for absent parts, so every field keeps
     * its slot. Any failure is reported and swallowed, so logging can never abort the request that
     * triggered it. Calls are serialized, so concurrent requests cannot grow or disorder the list.
     */
    private static synchronized void logCall(String action, Uri uri, String[] cols, String where, String[] selectionArgs, String orderBy) {
        try {
            String log = System.currentTimeMillis() +
                    " | " + action +
                    " | " + uri +
                    " | " + Arrays.toString(cols) +
                    " | " + where +
                    " | " + Arrays.toString(selectionArgs) +
                    " | " + orderBy;
            // keeps only the five most recent entries, newest first
            if (recentLogs.size() == 5) {
                // Rotating right by one brings the last (oldest) element to index 0, where set then
                // overwrites it. Starting from [e,d,c,b,a], a sixth line f gives [f,e,d,c,b] and a
                // seventh line g gives [g,f,e,d,c].
                Collections.rotate(recentLogs, 1);
                recentLogs.set(0, log);
            } else {
                // Until the list holds five lines, new lines are put in front, newest first.
                recentLogs.add(0, log);
            }
        } catch (Exception e) {
            Logger.reportException("Pokemon", e);
        }
    }

    /**
     * Dispatches on the method name to a bulk write into the table named by arg. extras must hold
     * an int "count" and entry bundles under the keys "0" to "count-1". Missing or null indices
     * are skipped, an unknown method writes nothing, and the result is always null.
     */
    @Override
    public final Bundle call(String method, String arg, Bundle extras) {

        Context context = getContext();
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        ensureInitialized(context);
        // extras.toString() runs here, outside the try block, so a null extras bundle throws to
        // the caller instead of being caught below.
        logCall("CALL", null, new String[]{method, arg, extras.toString()}, null, null, null);

        // The database is opened before the try block, so a failure to open it reaches the caller
        // rather than the catch at the end.
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        try {
            // Every branch wraps its whole batch in one transaction. If any entry throws,
            // setTransactionSuccessful is skipped and the entire batch rolls back, not just that
            // entry.
            switch (method) {
                case "insert_app_activity_log_entry":
                    db.beginTransaction();
                    try {
                        // A missing count defaults to 0, so the loop never runs and an empty
                        // transaction commits.
                        int entryCount = extras.getInt("count", 0);
                        for (int i = 0; i < entryCount; ++i) {
                            Bundle entry = extras.getBundle(String.valueOf(i));
                            if (entry != null) {
                                ContentValues values = new ContentValues();
                                values.put("package_name", entry.getString("package_name"));
                                values.put("start", entry.getLong("start"));
                                values.put("stop", entry.getLong("stop"));
                                values.put("is_partner_app", entry.getBoolean("is_partner_app"));
                                values.put("is_sending", entry.getBoolean("is_sending"));
                                values.put("transaction_id", entry.getString("transaction_id"));
                                values.put("updated_at", entry.getLong("updated_at"));

                                // Upsert: with CONFLICT_IGNORE, insertWithOnConflict returns -1
                                // when a row with the same key already exists. The update then
                                // overwrites the row matched by package_name and start, the
                                // AppActivityLog primary key. For example, sending package p with
                                // start 1000 twice inserts it the first time and replaces stop,
                                // flags and the other columns the second time.
                                if (db.insertWithOnConflict(arg, null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                                    db.update(arg,
                                            values,
                                            "package_name = ? AND " + "start = " + entry.getLong("start"),
                                            new String[]{entry.getString("package_name")});
                                }
                            }
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    break;
                case "insert_partner_app":
                    db.beginTransaction();
                    try {
                        int entryCount = extras.getInt("count", 0);
                        for (int i = 0; i < entryCount; ++i) {
                            Bundle entry = extras.getBundle(String.valueOf(i));
                            if (entry != null) {
                                // 14 is only an initial capacity hint; ContentValues grows to hold
                                // the seventeen columns put below.
                                ContentValues values = new ContentValues(14);
                                values.put("package_name", entry.getString("package_name"));
                                values.put("install_clicked", entry.getLong("install_clicked"));
                                // Boolean values end up in INTEGER columns as 1 or 0, matching the
                                // DEFAULT 0 integer flags in the schema.
                                values.put("installed", entry.getBoolean("installed"));
                                values.put("click_uuid", entry.getString("click_uuid"));
                                values.put("view_uuid", entry.getString("view_uuid"));
                                values.put("creative_set_uuid", entry.getString("creative_set_uuid"));
                                values.put("targeting_group_uuid", entry.getString("targeting_group_uuid"));
                                values.put("click_url", entry.getString("click_url"));
                                values.put("view_url", entry.getString("view_url"));
                                values.put("campaign_uuid", entry.getString("campaign_uuid"));
                                // Bundle getters return 0 or false for absent keys and null for
                                // absent strings. A partial entry therefore writes zeros and
                                // nulls, and on update it overwrites stored values rather than
                                // keeping them.
                                values.put("usage", entry.getLong("usage"));
                                values.put("last_reward_time", entry.getLong("last_reward_time"));
                                values.put("app_name", entry.getString("app_name"));
                                values.put("installed_at", entry.getLong("installed_at"));
                                values.put("post_install_reward_coins", entry.getInt("post_install_reward_coins"));
                                values.put("hide_engagement_notif", entry.getBoolean("hide_engagement_notif"));
                                values.put("campaign_type", entry.getString("campaign_type"));
                                // PartnerApp is keyed by package_name alone, so a repeated package
                                // replaces all seventeen columns of its existing row.
                                if (db.insertWithOnConflict(arg, null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                                    db.update(arg,
                                            values,
                                            "package_name = ?",
                                            new String[]{entry.getString("package_name")});
                                }
                            }
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    break;
                case "insert_reward_level":
                    db.beginTransaction();
                    try {
                        int entryCount = extras.getInt("count", 0);
                        for (int i = 0; i < entryCount; ++i) {
                            Bundle entry = extras.getBundle(String.valueOf(i));
                            if (entry != null) {
                                ContentValues values = new ContentValues(5);
                                values.put("level", entry.getInt("level"));
                                values.put("package_name", entry.getString("package_name"));
                                values.put("seconds", entry.getLong("seconds"));
                                values.put("value", entry.getLong("value"));
                                values.put("currency", entry.getString("currency"));
                                // RewardLevel's key is (level, package_name), so the fallback
                                // update matches that same pair. The package is bound as an
                                // argument, and the int level is written into the where text.
                                if (db.insertWithOnConflict(arg, null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                                    db.update(arg,
                                            values,
                                            "package_name = ? AND level = " + entry.getInt("level"),
                                            new String[]{entry.getString("package_name")});
                                }
                            }
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    break;
                case "insert_app_list_entry":
                    db.beginTransaction();
                    try {
                        int entryCount = extras.getInt("count", 0);
                        for (int i = 0; i < entryCount; ++i) {
                            Bundle entry = extras.getBundle(String.valueOf(i));
                            if (entry != null) {
                                ContentValues values = new ContentValues(4);
                                values.put("package_name", entry.getString("package_name"));
                                values.put("installed_at", entry.getLong("installed_at"));
                                values.put("flags", entry.getInt("flags"));
                                values.put("seconds_sum", entry.getLong("seconds_sum"));

                                // AppList is keyed by package_name, so a second entry for a
                                // package replaces its install time, flags and seconds_sum.
                                if (db.insertWithOnConflict(arg, null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                                    db.update(arg,
                                            values,
                                            "package_name = ?",
                                            new String[]{entry.getString("package_name")});
                                }
                            }
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    break;
                case "insert_partner_app_icon":
                    db.beginTransaction();
                    try {
                        int entryCount = extras.getInt("count", 0);
                        for (int i = 0; i < entryCount; ++i) {
                            Bundle entry = extras.getBundle(String.valueOf(i));
                            if (entry != null) {
                                ContentValues values = new ContentValues(2);
                                values.put("package_name", entry.getString("package_name"));
                                // The icon bytes go into the BLOB column, and the fallback update
                                // replaces any icon already stored for the package.
                                values.put("image_data", entry.getByteArray("image_data"));
                                if (db.insertWithOnConflict(arg, null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                                    db.update(arg,
                                            values,
                                            "package_name = ?",
                                            new String[]{entry.getString("package_name")});
                                }
                            }
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    break;
                case "insert_app_launch_activity_entry":
                    db.beginTransaction();
                    try {
                        int entryCount = extras.getInt("count", 0);
                        for (int i = 0; i < entryCount; ++i) {
                            Bundle entry = extras.getBundle(String.valueOf(i));
                            if (entry != null) {
                                ContentValues values = new ContentValues(2);
                                values.put("package_name", entry.getString("package_name"));
                                values.put("activity_name", entry.getString("activity_name"));

                                // No update fallback is needed: both columns form the primary key,
                                // so a duplicate pair would carry identical values and is simply
                                // ignored.
                                db.insertWithOnConflict(arg, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                            }
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    break;
            }
        } catch (Exception e) {
            // Any failure inside a branch is reported and swallowed. The caller still receives
            // null and cannot tell a failed batch from a successful one.
            Logger.reportException("Pokemon", e);
            // Calls the preferences editor with key dk_stat_a, the same step every entry point
            // takes when it fails.
            new SharedPreferencesProvider.Editor().increment("dk_stat_a").apply(getContext());
        }

        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        // Writes nothing and always returns null; stored rows are added only through the named
        // methods in call.
        Logger.logInvocation();
        new SharedPreferencesProvider.Editor().increment("dk_stat_a").apply(getContext());
        return null;
    }

    @Override
    public final int delete(Uri uri, String where, String[] selectionArgs) {
        // The context check sits outside the try block, so a null context throws without the
        // preferences step below.
        Context context = getContext();
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        try {
            ensureInitialized(context);
            logCall("DELETE", uri, null, where, selectionArgs, null);
            // Only URIs matching the wildcard pattern pass; anything else throws and goes through
            // the catch below.
            if (uriMatcher.match(uri) == 1052672) {
                // The wildcard matches exactly one segment, so segment 0 is the table name; for
                // example, a URI ending in /AppList deletes from AppList.
                String table = uri.getPathSegments().get(0);
                if (table == null) {
                    throw new IllegalArgumentException("table name must not be null");
                }
                // A where of "1" is true for every row, so a delete without a selection empties
                // the table and still returns the number of rows removed.
                if (where == null) {
                    where = "1";
                }

                SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
                int deletedCount;
                try {
                    db.beginTransaction();
                    deletedCount = db.delete(table, where, selectionArgs);
                    Logger.debug("Playtime", "Deleted " + deletedCount + " records from " + table);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return deletedCount;
            } else {
                throw new IllegalArgumentException("unsupported uri " + uri);
            }
        } catch (Exception e){
            new SharedPreferencesProvider.Editor().increment("dk_stat_a").apply(context);
            // The original exception is rethrown after the preferences step, so the caller still
            // sees what went wrong.
            throw e;
        }
    }

    /**
     * Returns the same single-item MIME type for every URI,
     * vnd.android.cursor.item/vnd.<authority>.item, whether or not the URI matches a table.
     */
    @Override
    public final String getType(Uri uri) {
        try {
            Context context = getContext();
            if (context == null) {
                throw new NullPointerException("context is null");
            }
            String authority = context.getPackageName() + ".io.privonor.sdk.contentprovider.database.AUTHORITY";
            return "vnd.android.cursor.item/vnd." + authority + ".item";
        } catch (Exception e) {
            new SharedPreferencesProvider.Editor().increment("dk_stat_a").apply(getContext());
            throw e;
        }
    }

    @Override
    public final boolean onCreate() {
        // The matcher is rebuilt on every onCreate. Without a context no pattern is added and
        // false is returned, so later lookups would all miss.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        if (getContext() != null) {
            // Initializing here means that by the time any client request arrives, the SDK is
            // already set up.
            ensureInitialized(getContext());
            uriMatcher.addURI(getContext().getPackageName() + ".io.privonor.sdk.contentprovider.database.AUTHORITY",
                    "*",
                    1052672);
        } else {
            Logger.warn("Playtime", "Could not add uri match because context is null");
            return false;
        }
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String orderBy) {
        try {
            Context context = getContext();
            if (context == null) {
                throw new NullPointerException("context is null");
            }
            ensureInitialized(context);
            // The projection is logged in the columns slot; update and delete pass null there.
            logCall("QUERY", uri, projection, selection, selectionArgs, orderBy);
            if (uriMatcher.match(uri) == 1052672) {
                String table = uri.getPathSegments().get(0);
                if (table == null) {
                    throw new NullPointerException("table name must not be null");
                }
                // A readable database is enough for a query; there is no grouping or having
                // clause, and the returned cursor belongs to the caller, who must close it.
                SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
                return db.query(table,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        orderBy);
            } else {
                throw new IllegalArgumentException("unsupported uri " + uri);
            }
        } catch (Exception e){
            // Unlike update and delete, the context lookup is inside the try block here, so a null
            // context also triggers the preferences step before it is rethrown.
            new SharedPreferencesProvider.Editor().increment("dk_stat_a").apply(getContext());
            throw e;
        }
    }

    @Override
    public final int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        Context context = getContext();
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        try {
            ensureInitialized(context);
            logCall("UPDATE", uri, null, where, selectionArgs, null);
            if (uriMatcher.match(uri) == 1052672) {
                String table = uri.getPathSegments().get(0);
                if (table == null) {
                    throw new IllegalArgumentException("table name must not be null");
                }
                SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
                int updated;
                // A single update still runs in an explicit transaction, so an exception during
                // the write rolls it back before the catch rethrows.
                db.beginTransaction();
                try {
                    updated = db.update(table,
                            values,
                            where,
                            selectionArgs);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return updated;
            } else {
                throw new IllegalArgumentException("unsupported uri " + uri);
            }
        } catch (Exception e) {
            new SharedPreferencesProvider.Editor().increment("dk_stat_a").apply(context);
            throw e;
        }
    }

    /**
     * Single shared helper for the process. Every provider method obtains its database through
     * getInstance, so they all share one connection pool.
     */
    private static final class DatabaseHelper extends SQLiteOpenHelper {

        private static DatabaseHelper instance;

        /**
         * Version 22 decides which onUpgrade steps run. Raising it needs a matching "oldVersion <
         * N" step there and the same final schema in createTables.
         */
        DatabaseHelper(Context context) {
            super(context,
                    "privonor.db",
                    null,
                    22);
            // Write-ahead logging lets reads from query run alongside the transactions opened by
            // call, update and delete.
            setWriteAheadLoggingEnabled(true);
        }

        /**
         * Synchronized so concurrent binder threads cannot create two helpers; the context from
         * the first call is the one the helper keeps.
         */
        static synchronized DatabaseHelper getInstance(Context context) {
            if (instance == null) {
                instance = new DatabaseHelper(context);
            }
            return instance;
        }

        /**
         * Errors are reported instead of rethrown, so opening the database completes even if
         * creating a table failed.
         */
        @Override
        public final void onCreate(SQLiteDatabase sqLiteDatabase) {
            try {
                createTables(sqLiteDatabase);
            } catch (Exception e) {
                Logger.reportException("Pokemon", e);
            }

        }

        /**
         * Any downgrade drops all seven tables and recreates the current schema, discarding every
         * stored row; errors are reported and swallowed.
         */
        @Override
        public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS AppActivityLog");
                db.execSQL("DROP TABLE IF EXISTS PartnerApp");
                db.execSQL("DROP TABLE IF EXISTS RewardLevel");
                db.execSQL("DROP TABLE IF EXISTS UsageStatsHistory");
                db.execSQL("DROP TABLE IF EXISTS AppList");
                db.execSQL("DROP TABLE IF EXISTS PartnerAppIcon");
                db.execSQL("DROP TABLE IF EXISTS AppLaunchActivity");
                createTables(db);
                Logger.info("Playtime", "Successfully Downgraded DB from " + oldVersion + " to " + newVersion);
            } catch (Exception e) {
                Logger.reportException("Pokemon", e);
            }
        }

        /**
         * The steps add up: each "oldVersion < N" block runs for every starting version below N,
         * in order. A database at version 5 therefore runs the blocks for 6 through 22 one after
         * another, and a failing unguarded statement aborts the upgrade.
         */
        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 2) {
                db.execSQL("DROP TABLE IF EXISTS RewardLevel");
                // The first RewardLevel rebuild, keyed by (level, package_name). Step 4 adds
                // ad_format to the key, and step 10 restores the two-column key that createTables
                // uses.
                db.execSQL("CREATE TABLE IF NOT EXISTS RewardLevel (level INTEGER, package_name VARCHAR(255), seconds BIGINT, value BIGINT, currency VARCHAR(255), CONSTRAINT reward_level_primary_key PRIMARY KEY (level, package_name), FOREIGN KEY (package_name) REFERENCES AppActivityLog)");
            }
            if (oldVersion < 3) {
                db.execSQL("ALTER TABLE PartnerApp ADD COLUMN ad_format VARCHAR(255) DEFAULT 'offerwall'");
            }
            if (oldVersion < 4) {
                db.execSQL("DROP TABLE IF EXISTS RewardLevel");
                db.execSQL("CREATE TABLE IF NOT EXISTS RewardLevel (level INTEGER, package_name VARCHAR(255), seconds BIGINT, value BIGINT, currency VARCHAR(255), ad_format VARCHAR(100), CONSTRAINT reward_level_primary_key PRIMARY KEY (level, package_name, ad_format), FOREIGN KEY (package_name) REFERENCES AppActivityLog)");
            }
            if (oldVersion < 5) {
                db.execSQL("ALTER TABLE PartnerApp ADD COLUMN creative_set_uuid VARCHAR(255)");
                db.execSQL("ALTER TABLE PartnerApp ADD COLUMN targeting_group_uuid VARCHAR(255)");
                db.execSQL("ALTER TABLE PartnerApp ADD COLUMN click_url VARCHAR(255)");
                db.execSQL("ALTER TABLE PartnerApp ADD COLUMN view_url VARCHAR(255)");
                db.execSQL("ALTER TABLE PartnerApp ADD COLUMN campaign_uuid VARCHAR(255)");
            }
            if (oldVersion < 6) {
                db.execSQL("ALTER TABLE AppActivityLog ADD COLUMN is_sending INTEGER DEFAULT 0");
            }

            if (oldVersion < 7) {
                // Passes "*" as the column list, so every column of the current RewardLevel is
                // copied into the new table, whose foreign key points at PartnerApp.
                migrateSchema(
                        db,
                        "RewardLevel",
                        oldVersion,
                        "*",
                        "CREATE TABLE IF NOT EXISTS RewardLevel (level INTEGER, package_name VARCHAR(255), seconds BIGINT, value BIGINT, currency VARCHAR(255), ad_format VARCHAR(100), CONSTRAINT reward_level_primary_key PRIMARY KEY (level, package_name, ad_format), FOREIGN KEY (package_name) REFERENCES PartnerApp)"
                );
            }

            if (oldVersion < 8) {
                // Removes every reward level and partner app row whose ad_format is not
                // 'offerwall'; this relies on the ad_format column that step 3 added.
                db.delete("RewardLevel", "ad_format != 'offerwall'", new String[]{});
                db.delete("PartnerApp", "ad_format != 'offerwall'", new String[]{});
            }

            if (oldVersion < 9) {
                db.execSQL("ALTER TABLE PartnerApp ADD COLUMN app_name VARCHAR(255)");
                db.execSQL("ALTER TABLE PartnerApp ADD COLUMN installed_at BIGINT");
            }

            if (oldVersion < 10) {
                // Plain DROP without IF EXISTS; RewardLevel is present from earlier steps, and the
                // table is recreated without ad_format.
                db.execSQL("DROP TABLE RewardLevel");
                db.execSQL("CREATE TABLE IF NOT EXISTS RewardLevel (level INTEGER, package_name VARCHAR(255), seconds BIGINT, value BIGINT, currency VARCHAR(255), CONSTRAINT reward_level_primary_key PRIMARY KEY (level, package_name), FOREIGN KEY (package_name) REFERENCES PartnerApp)");
            }

            if (oldVersion < 11) {
                // Repeats the columns from step 9. Starting from version 8, both steps run, so the
                // first ALTER here fails on app_name and the error is swallowed before
                // installed_at is tried again.
                try {
                    db.execSQL("ALTER TABLE PartnerApp ADD COLUMN app_name VARCHAR(255)");
                    db.execSQL("ALTER TABLE PartnerApp ADD COLUMN installed_at BIGINT");
                } catch (SQLiteException e) {
                    // Only the duplicate app_name error is tolerated; any other SQLite error is
                    // rethrown and aborts the upgrade.
                    if (!e.getMessage().startsWith("duplicate column name: app_name")) {
                        throw e;
                    }
                }
            }

            if (oldVersion < 14) {
                db.execSQL("CREATE TABLE IF NOT EXISTS PartnerAppIcon (package_name VARCHAR(255) PRIMARY KEY, image_data BLOB )");
            }

            if (oldVersion < 15) {
                db.execSQL("DROP TABLE IF EXISTS UsageStatsHistory");
                db.execSQL("CREATE TABLE IF NOT EXISTS AppList (package_name VARCHAR(255) PRIMARY KEY, installed_at BIGINT, flags INTEGER, seconds_sum BIGINT)");
            }

            if (oldVersion < 16) {
                // Repeats steps 14 and 15 with IF NOT EXISTS, so running them again on a database
                // that already has these tables changes nothing.
                db.execSQL("CREATE TABLE IF NOT EXISTS PartnerAppIcon (package_name VARCHAR(255) PRIMARY KEY, image_data BLOB )");
                db.execSQL("DROP TABLE IF EXISTS UsageStatsHistory");
                db.execSQL("CREATE TABLE IF NOT EXISTS AppList (package_name VARCHAR(255) PRIMARY KEY, installed_at BIGINT, flags INTEGER, seconds_sum BIGINT)");
            }

            if (oldVersion < 17) {
                db.execSQL("CREATE TABLE IF NOT EXISTS AppLaunchActivity (package_name VARCHAR(255) NOT NULL,activity_name VARCHAR(512) NOT NULL,PRIMARY KEY (package_name, activity_name))");
            }

            if (oldVersion < 18) {
                db.execSQL("ALTER TABLE AppActivityLog ADD COLUMN transaction_id VARCHAR(36)");
                db.execSQL("ALTER TABLE AppActivityLog ADD COLUMN updated_at BIGINT DEFAULT 0");
                db.execSQL("ALTER TABLE PartnerApp ADD COLUMN post_install_reward_coins INTEGER DEFAULT 0 NOT NULL");
            }

            if (oldVersion < 19) {
                // AppActivityLog is dropped and recreated with its final schema, so every logged
                // activity row is discarded on this step.
                db.execSQL("DROP TABLE IF EXISTS AppActivityLog");
                db.execSQL("CREATE TABLE IF NOT EXISTS AppActivityLog (package_name VARCHAR(255), start BIGINT, stop BIGINT, is_partner_app INTEGER, is_sending INTEGER DEFAULT 0, transaction_id VARCHAR(36), updated_at BIGINT DEFAULT 0, CONSTRAINT app_activity_log_primary_key PRIMARY KEY (package_name, start))");
                db.execSQL("CREATE TABLE IF NOT EXISTS AppLaunchActivity (package_name VARCHAR(255) NOT NULL,activity_name VARCHAR(512) NOT NULL,PRIMARY KEY (package_name, activity_name))");
            }

            // the post-install reward column is added a second time in case the earlier step missed it
            if (oldVersion < 20) {
                // Any exception here is treated as the column already existing, so the upgrade
                // continues whether or not step 18 added it.
                try {
                    db.execSQL("ALTER TABLE PartnerApp ADD COLUMN post_install_reward_coins INTEGER DEFAULT 0 NOT NULL");
                } catch (Exception e) {
                    Logger.warn("Playtime", "Column already exists");
                }
            }

            if (oldVersion < 21) {
                // Unguarded: if the column already exists, the exception leaves onUpgrade and the
                // database stays at its old version.
                db.execSQL("ALTER TABLE PartnerApp ADD COLUMN hide_engagement_notif INTEGER DEFAULT 0 NOT NULL");
            }

            if (oldVersion < 22) {
                db.execSQL("ALTER TABLE PartnerApp ADD COLUMN campaign_type VARCHAR(255)");
            }

        }

        /**
         * Rebuilds a table under a new schema by copying through a table named
         * _<table>_<oldVersion>_old, such as _RewardLevel_6_old. Foreign keys can only be toggled
         * outside a transaction, so an already open transaction makes it log and return without
         * any change.
         */
        private void migrateSchema(SQLiteDatabase db, String tableName, int oldVersion, String newColumns, String newTableCreateSQL) {
            if (db.inTransaction()) {
                Logger.warn("Playtime", "migrateSchema called with pending transaction");
                return;
            }
            String migrationTable = "_" + tableName + "_" + oldVersion + "_old";

            // Null or wildcard is turned into "*" only for the debug message; the INSERT below
            // uses newColumns exactly as passed.
            String cols = (newColumns == null || newColumns.contains("*")) ? "*" : newColumns;
            String msg = "migrating table " + tableName + " with columns " + cols;
            Logger.debug("Playtime", msg);
            Logger.debug("Playtime", "using migration table " + migrationTable);

            Logger.debug("Playtime", "disabling FK constraints");
            db.setForeignKeyConstraintsEnabled(false);
            try {
                Logger.debug("Playtime", "starting transaction");
                db.beginTransaction();
                Logger.debug("Playtime", "backing up old table");
                db.execSQL("CREATE TABLE " + migrationTable + " AS SELECT * FROM " + tableName);
                Logger.debug("Playtime", "creating migration table with new schema");
                // The caller's create statement is reused by swapping its "CREATE TABLE IF NOT
                // EXISTS <table>" prefix for the migration table name. The statement must start
                // with exactly that prefix, or the table name is left unchanged.
                db.execSQL(newTableCreateSQL.replace("CREATE TABLE IF NOT EXISTS " + tableName, "CREATE TABLE " + migrationTable));
                Logger.debug("Playtime", "inserting data into migration table");
                db.execSQL("INSERT INTO " + migrationTable + " SELECT " + newColumns + " FROM " + tableName + ";");
                Logger.debug("Playtime", "dropping old table");
                db.execSQL("DROP TABLE " + tableName);
                Logger.debug("Playtime", "renaming migration table");
                // The rename happens after the old table is dropped, so the copy takes over the
                // original name.
                db.execSQL("ALTER TABLE " + migrationTable + " RENAME TO " + tableName + ";");
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                // SQLException is logged, not rethrown; without setTransactionSuccessful the
                // transaction rolls back, leaving the original table.
                Logger.error("Playtime", "migration failed: " + e.toString(), e);
            } finally {
                Logger.debug("Playtime", "ending transaction");
                db.endTransaction();
                // Foreign keys are re-enabled only after endTransaction, because the setting
                // cannot change while a transaction is open.
                db.setForeignKeyConstraintsEnabled(true);
                Logger.debug("Playtime", "enabled FK constraints");
            }
        }

        /**
         * The complete current schema at version 22, used for new databases and after a downgrade.
         * IF NOT EXISTS makes it harmless on tables that already exist, and it must match the end
         * state of onUpgrade.
         */
        private void createTables(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS AppActivityLog (package_name VARCHAR(255), start BIGINT, stop BIGINT, is_partner_app INTEGER, is_sending INTEGER DEFAULT 0, transaction_id VARCHAR(36), updated_at BIGINT DEFAULT 0, CONSTRAINT app_activity_log_primary_key PRIMARY KEY (package_name, start))");
            db.execSQL("CREATE TABLE IF NOT EXISTS PartnerApp (package_name VARCHAR(255) PRIMARY KEY, install_clicked BIGINT, installed INTEGER, hide_engagement_notif INTEGER DEFAULT 0 NOT NULL, click_uuid VARCHAR(255), view_uuid VARCHAR(255), creative_set_uuid VARCHAR(255), targeting_group_uuid VARCHAR(255), click_url VARCHAR(255), view_url VARCHAR(255), campaign_uuid VARCHAR(255), usage BIGINT DEFAULT 0, last_reward_time BIGINT DEFAULT 0,app_name VARCHAR(255),installed_at BIGINT,campaign_type VARCHAR(255), post_install_reward_coins INTEGER DEFAULT 0 NOT NULL)");
            db.execSQL("CREATE TABLE IF NOT EXISTS RewardLevel (level INTEGER, package_name VARCHAR(255), seconds BIGINT, value BIGINT, currency VARCHAR(255), CONSTRAINT reward_level_primary_key PRIMARY KEY (level, package_name), FOREIGN KEY (package_name) REFERENCES PartnerApp)");
            db.execSQL("CREATE TABLE IF NOT EXISTS AppList (package_name VARCHAR(255) PRIMARY KEY, installed_at BIGINT, flags INTEGER, seconds_sum BIGINT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS PartnerAppIcon (package_name VARCHAR(255) PRIMARY KEY, image_data BLOB )");
            db.execSQL("CREATE TABLE IF NOT EXISTS AppLaunchActivity (package_name VARCHAR(255) NOT NULL,activity_name VARCHAR(512) NOT NULL,PRIMARY KEY (package_name, activity_name))");
        }
    }
}
