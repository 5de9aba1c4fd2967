/*
 * Exposes one private SharedPreferences file (PREFS_FILE_NAME) through a ContentProvider whose
 * authority is the package name plus AUTHORITY_SUFFIX. The static getters build a type/key content
 * URI from baseUri, query this provider and turn the one-cell cursor back into a value. Editor batches
 * writes into ContentValues that insert() replays onto the preferences, turning increment-marker
 * strings into additions to stored longs. getMultiple reads several typed keys in one query, and
 * call() keeps a lease-style semaphore whose expiry and owner UUID are themselves stored as
 * preferences. initUri must fill uriMatcher and baseUri before any URI matching or building;
 * onCreate does this on the provider side and the static helpers do it lazily.
 */
package io.privonor.sdk.internal;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads that fail on the provider side add one to dk_stat_b and rethrow. The caller-side helpers
 * catch failures, log them, report them and fall back to their default value.
 */
public class SharedPreferencesProvider extends ContentProvider {
    public static final int NONE = 0;

    private static final String TAG = "PrivonorSPP";

    /**
     * Appended to the package name to form the authority; getType, initUri and Semaphore.release
     * all derive it the same way, so they must stay in step.
     */
    private static final String AUTHORITY_SUFFIX = ".io.privonor.sdk.contentprovider.sharedpreferences.AUTHORITY";

    /**
     * The URI_TYPE_* codes are the match codes registered in initUri; query() switches on them,
     * so they only need to be distinct from each other and from the insert code.
     */
    private static final int URI_TYPE_ALL = 65798;

    private static final int URI_TYPE_FLOAT = 65794;

    private static final int URI_TYPE_BOOLEAN = 65797;

    private static final int URI_TYPE_LONG = 65793;

    private static final int URI_TYPE_STRING = 65796;

    private static final int URI_TYPE_DOUBLE = 65795;

    /**
     * Final suffix of the MIME type built in getType.
     */
    private static final String MIME_TYPE_SUFFIX = ".item";

    /**
     * TYPE_INT, TYPE_BOOLEAN and TYPE_DOUBLE are type labels in getMultiple's switch; they must
     * equal the strings query() writes into the "type" column.
     */
    private static final String TYPE_INT = "int";

    /**
     * Path segment for multi-key reads. It is registered without a wildcard, so the keys travel as
     * query parameters instead of path segments.
     */
    private static final String PATH_MULTIPLE = "multiple";

    /**
     * Initial capacity of the Bundles in the semaphore calls, which each carry two extras.
     */
    private static final int SEM_EXTRAS_CAPACITY = 2;

    private static final int URI_TYPE_INT = 65792;

    private static final String TYPE_DOUBLE = "double";

    /**
     * The key that Editor.incrementDuration adds to.
     */
    private static final String KEY_TOTAL_USAGE_MILLIS = "dk_stat_d";

    /**
     * Extras key naming the semaphore key in the "acquire_sem" and "release_sem" calls.
     */
    private static final String EXTRA_SEM_KEY = "key";

    private static final String TYPE_BOOLEAN = "boolean";

    /**
     * Semaphore key used by requestSemaphore, so its stored entries are "semto_" and "sem_"
     * followed by this value.
     */
    private static final String SEM_KEY = "bf";

    /**
     * Name of the single preferences file that every read and write here goes through.
     */
    private static final String PREFS_FILE_NAME = "privonor";

    private static final int URI_TYPE_MULTIPLE = 69888;

    /**
     * Holds the UriMatcher built once in initUri; query() and insert() use it, so it must be set
     * before either runs.
     */
    private static final AtomicReference<UriMatcher> uriMatcher = new AtomicReference<>(null);

    private static final AtomicReference<Uri> baseUri = new AtomicReference<>(null);

    /**
     * Static, so SdkInitializer.init runs at most once per process, whichever provider call comes
     * first.
     */
    private static final AtomicBoolean errorReportingInitialized = new AtomicBoolean(false);

    /**
     * Serialises acquireSem and releaseSem across the binder threads of this provider instance, so
     * one check-then-write on the semaphore entries cannot interleave with another.
     */
    private final Object lock = new Object();

    @Override
    public final boolean onCreate() {
        // Error reporting is set up before the URI tables; returning true tells the platform the
        // provider loaded.
        initErrorReporting(getContext());
        initUri(getContext());
        return true;
    }

    /**
     * Serves two URI shapes. The "multiple" path returns a name/type/value cursor with one row per
     * requested key that exists. A typed path returns one column named after the key, with one
     * row, or no rows when the key is absent; the "all" path instead returns every entry. Booleans
     * travel as 1/0 and doubles as their raw long bits.
     */
    @Nullable
    @Override
    public final Cursor query(@NonNull Uri uri,
                              @Nullable String[] projection,
                              @Nullable String selection,
                              @Nullable String[] selectionArgs,
                              @Nullable String sortOrder) {
        initErrorReporting(getContext());

        // An unmatched URI yields UriMatcher.NO_MATCH and ends in an exception further down,
        // either from getPathSegments().get(1) or from the default branch.
        final int match = uriMatcher.get().match(uri);
        if (match == URI_TYPE_MULTIPLE) {
            // get multiple
            Context context = getContext();
            try {
                MatrixCursor retCursor = new MatrixCursor(new String[]{"name", "type", "value"});

                SafePreferences safePrefs = new SafePreferences(context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE));
                // Each query parameter name is a key and its value is the type label. Keys missing
                // from the file produce no row, which MultiResult then treats as absent.
                for (String key : uri.getQueryParameterNames()) {
                    if (!safePrefs.contains(key)) {
                        continue;
                    }

                    MatrixCursor.RowBuilder builder = retCursor.newRow();
                    builder.add(key);
                    String type = uri.getQueryParameter(key);
                    switch (type) {
                        case "string":
                            builder.add("string");
                            builder.add(safePrefs.getString(key, null));
                            break;
                        case "int":
                            builder.add("int");
                            builder.add(safePrefs.getInt(key, 0));
                            break;
                        case "boolean":
                            builder.add("boolean");
                            builder.add(safePrefs.getBoolean(key, false) ? 1 : 0);
                            break;
                        case "long":
                            builder.add("long");
                            builder.add(safePrefs.getLong(key, 0L));
                            break;
                        case "float":
                            builder.add("float");
                            builder.add(safePrefs.getFloat(key, 0f));
                            break;
                        case "double":
                            builder.add("double");
                            // insert() stores doubles as long bits, so they are read back with
                            // getLong and converted; the default is the bits of 0.0, which
                            // converts back to 0.0.
                            builder.add(Double.longBitsToDouble(safePrefs.getLong(key, Double.doubleToLongBits(0d))));
                            break;
                        default:
                            throw new IllegalArgumentException("unsupported type " + type);
                    }
                }

                return retCursor;
            } catch (final Exception e) {
                // Counting goes through Editor.apply, which re-enters this provider via
                // ContentResolver.insert before the original exception is rethrown.
                new SharedPreferencesProvider.Editor().increment("dk_stat_b").apply(context);
                throw e;
            }
        }

        // Segment 1 is the key; for example .../int/score splits into ["int", "score"], giving key
        // "score".
        final String key = uri.getPathSegments().get(1);
        Context context = getContext();
        try {
            // Callers read column 0, so naming the column after the key only matters to anyone
            // inspecting the cursor.
            MatrixCursor retCursor = new MatrixCursor(new String[]{key});

            SafePreferences safePrefs = new SafePreferences(context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE));

            // The "all" path skips this check because its key segment is only a placeholder
            // ("null" from getAll).
            if (match != URI_TYPE_ALL && !safePrefs.contains(key)) {
                return retCursor;
            }
            MatrixCursor.RowBuilder builder = retCursor.newRow();
            switch (match) {
                case URI_TYPE_STRING:
                    builder.add(safePrefs.getString(key, null));
                    break;
                case URI_TYPE_INT:
                    builder.add(safePrefs.getInt(key, 0));
                    break;
                case URI_TYPE_BOOLEAN:
                    builder.add(safePrefs.getBoolean(key, false) ? 1 : 0);
                    break;
                case URI_TYPE_FLOAT:
                    builder.add(safePrefs.getFloat(key, 0f));
                    break;
                case URI_TYPE_DOUBLE:
                    builder.add(Double.longBitsToDouble(safePrefs.getLong(key, Double.doubleToLongBits(0d))));
                    break;
                case URI_TYPE_LONG:
                    builder.add(safePrefs.getLong(key, 0L));
                    break;
                case URI_TYPE_ALL:
                    // this does not obey the format of reading only one entry
                    Map<String, ?> prefs = safePrefs.getAll();
                    final Set<String> keySet = prefs.keySet();
                    retCursor = new MatrixCursor(keySet.toArray(new String[0]));
                    List<String> vs = new ArrayList<>();
                    for (Object v : prefs.values()) {
                        vs.add(String.valueOf(v));
                    }
                    retCursor.addRow(vs);
                    break;
                default:
                    throw new IllegalArgumentException("unsupported type " + match);
            }
            return retCursor;
        } catch (final Exception e) {
            new SharedPreferencesProvider.Editor().increment("dk_stat_b").apply(context);
            throw e;
        }
    }

    @Nullable
    @Override
    public final String getType(@NonNull Uri uri) {
        // Returns the same single-item MIME type for every URI, built from the host package name.
        return "vnd.android.cursor.item/vnd."
                .concat(getContext().getPackageName())
                .concat(AUTHORITY_SUFFIX)
                .concat(MIME_TYPE_SUFFIX);
    }

    @Nullable
    @Override
    public final Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Accepts only the "insert" path with non-null values. All entries go through one editor,
        // so the batch lands in a single apply.
        initErrorReporting(getContext());

        int match = uriMatcher.get().match(uri);
        if (match != 69889 || values == null) {
            throw new IllegalArgumentException("unsupported uri " + uri);
        }

        SharedPreferences prefs = getContext().getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            // A null value removes the key, which is what Editor.putNull produces.
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Double) {
                // Doubles are kept as long bits because SharedPreferences has no double type;
                // query() reverses this.
                editor.putLong(key, Double.doubleToLongBits((Double) value));
            } else if (value instanceof String && ((String) value).startsWith("$__PRIVONOR_INCR__")) {
                long newValue = 1L;
                try {
                    newValue = prefs.getLong(key, 0L) + Long.parseLong(((String) value).substring("$__PRIVONOR_INCR__".length()));
                } catch (Exception ignored) {
                } finally {
                    editor.putLong(key, newValue);
                }
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else {
                throw new IllegalArgumentException("unsupported type ".concat(value.getClass().getName()));
            }
        }
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // a following query already sees the new values.
        editor.apply();

        // No row URI exists for a preferences write, so callers always receive null.
        return null;
    }

    @Override
    public final int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Nothing is ever deleted here; removal goes through insert with a null value.
        return 0;
    }

    @Override
    public final int update(@NonNull Uri uri,
                            @Nullable ContentValues values,
                            @Nullable String selection,
                            @Nullable String[] selectionArgs) {
        // Always reports zero changed rows; all writes go through insert.
        return 0;
    }

    /**
     * Collects writes on the caller's side in one ContentValues, where a later put for the same
     * key replaces the earlier one; nothing is sent until apply(Context).
     */
    static final class Editor {
        private final ContentValues values = new ContentValues();

        public final Editor putString(final String key, final String value) {
            values.put(key, value);
            return this;
        }

        public final Editor putLong(final String key, final long value) {
            values.put(key, value);
            return this;
        }

        public final Editor putDouble(final String key, final double value) {
            values.put(key, value);
            return this;
        }

        public final Editor increment(final String key) {
            // Encoded as the marker prefix plus "1", so insert() adds one to the stored long.
            values.put(key, "$__PRIVONOR_INCR__".concat(Long.toString(1)));
            return this;
        }

        public final Editor incrementDuration(final long value) {
            // Adds the given value to KEY_TOTAL_USAGE_MILLIS through the same marker mechanism.
            values.put(KEY_TOTAL_USAGE_MILLIS, "$__PRIVONOR_INCR__".concat(Long.toString(value)));
            return this;
        }

        public final Editor putBoolean(final String key, final boolean value) {
            values.put(key, value);
            return this;
        }

        public final Editor putFloat(final String key, final float value) {
            values.put(key, value);
            return this;
        }

        public final Editor putInt(final String key, final int value) {
            values.put(key, value);
            return this;
        }

        public final Editor putNull(final String key) {
            values.putNull(key);
            return this;
        }

        /**
         * Sends the whole batch as one insert. On failure it logs, adds one to dk_stat_b and sends
         * an error report. The containsKey check stops a failing counter write from queueing yet
         * another counter write.
         */
        public final void apply(Context context) {
            long start = System.nanoTime();

            try {
                // Lazy init, because apply can run in a process where this provider's onCreate
                // never ran.
                if (baseUri.get() == null) {
                    initUri(context);
                }
                context
                        .getContentResolver()
                        .insert(baseUri.get().buildUpon().appendPath("insert").build(), values);
            } catch (final Exception e) {
                Logger.logException(TAG, e);
                try {
                    if (!values.containsKey("dk_stat_b")) {
                        new SharedPreferencesProvider.Editor().increment("dk_stat_b").apply(context);
                    }
                } catch (Exception ignored) {
                }
                sendErrorReport(context, "Editor#apply", e);
            }

            // Elapsed nanoseconds divided by 1e6 gives milliseconds; for example 2,500,000 ns logs
            // "2.5ms".
            Logger.logDebug(TAG, "SharedPreferencesProvider.Editor.apply took "
                    .concat(Double.toString((System.nanoTime() - start) / 1e6))
                    .concat("ms"));
        }
    }

    /**
     * Queries .../float/<key>. If the cursor has a row, column 0 replaces the default; an absent
     * key yields an empty cursor and so the default. A null cursor returns the default at once,
     * skipping the timing log. Exceptions are logged and reported, and the default is returned.
     */
    static float getFloat(Context context, String key, float defaultValue) {
        long start = System.nanoTime();
        Cursor cursor = null;
        try {
            final Uri uri = buildUri(context, key, "float");
            cursor = context
                    .getContentResolver()
                    .query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    defaultValue = cursor.getFloat(0);
                }
            } else {
                return defaultValue;
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
            sendErrorReport(context, "getFloat", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Logger.logDebug(TAG, "SharedPreferencesProvider.getFloat took ".concat(Double.toString((System.nanoTime() - start) / 1e6)).concat("ms"));
        return defaultValue;
    }

    /**
     * Same flow as getFloat, reading column 0 as an int.
     */
    static int getInt(Context context, String key, int defaultValue) {
        long start = System.nanoTime();
        Cursor cursor = null;
        try {
            Uri uri = buildUri(context, key, "int");
            cursor = context
                    .getContentResolver()
                    .query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    defaultValue = cursor.getInt(0);
                }
            } else {
                return defaultValue;
            }
        } catch (Exception e) {
            Logger.logException(TAG, e);
            sendErrorReport(context, "getInt", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger.logDebug(TAG, "SharedPreferencesProvider.getInt took ".concat(Double.toString((System.nanoTime() - start) / 1e6)).concat("ms"));
        return defaultValue;
    }

    /**
     * Same flow as getFloat, reading column 0 as a long; the semaphore timeout is read this way.
     */
    static long getLong(Context context, String key, long defaultValue) {
        long start = System.nanoTime();
        Cursor cursor = null;
        try {

            final Uri uri = buildUri(context, key, "long");
            cursor = context
                    .getContentResolver()
                    .query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    defaultValue = cursor.getLong(0);
                }
            } else {
                return defaultValue;
            }

        } catch (Exception e) {
            Logger.logException(TAG, e);
            sendErrorReport(context, "getLong", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger.logDebug(TAG, "SharedPreferencesProvider.getLong took ".concat(Double.toString((System.nanoTime() - start) / 1e6)).concat("ms"));
        return defaultValue;
    }

    /**
     * Same flow as getFloat; any positive cell counts as true, which matches the 1/0 encoding in
     * query().
     */
    static boolean getBoolean(Context context, String key, boolean defaultValue) {
        long start = System.nanoTime();
        Cursor cursor = null;
        try {
            final Uri uri = buildUri(context, key, "boolean");
            cursor = context
                    .getContentResolver()
                    .query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    defaultValue = cursor.getInt(0) > 0;
                }
            } else {
                return defaultValue;
            }

        } catch (Exception e) {
            Logger.logException(TAG, e);
            sendErrorReport(context, "getBoolean", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger.logDebug(TAG, "SharedPreferencesProvider.getBoolean took ".concat(Double.toString((System.nanoTime() - start) / 1e6)).concat("ms"));
        return defaultValue;
    }

    /**
     * Same flow as getFloat, reading column 0 as a string.
     */
    static String getString(Context context, String key, String defaultValue) {
        long start = System.nanoTime();
        Cursor cursor = null;
        try {

            final Uri uri = buildUri(context, key, "string");
            cursor = context
                    .getContentResolver()
                    .query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    defaultValue = cursor.getString(0);
                }
            } else {
                return defaultValue;
            }

        } catch (Exception e) {
            Logger.logException(TAG, e);
            sendErrorReport(context, "getString", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger.logDebug(TAG, "SharedPreferencesProvider.getString took ".concat(Double.toString((System.nanoTime() - start) / 1e6)).concat("ms"));
        return defaultValue;
    }

    @SuppressWarnings("RedundantSuppression")
    private static Uri buildUri(@NonNull Context context, @NonNull String key, @NonNull String type) {
        if (baseUri.get() == null) {
            initUri(context);
        }
        //noinspection ConstantConditions
        return baseUri.get()
                .buildUpon()
                .appendPath(type)
                .appendPath(key)
                .build();
    }

    /**
     * Returns every entry as a string keyed by its name, read from the single row of the "all"
     * path. Doubles therefore show up as the decimal text of their long bits. It returns an empty
     * map on a null cursor, an empty row or any failure.
     */
    static Map getAll(Context context) {
        long start = System.nanoTime();

        final Map<String, String> entries = new HashMap<>();

        Cursor cursor = null;
        try {
            final Uri uri = buildUri(context, "null", "all");
            cursor = context
                    .getContentResolver()
                    .query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        entries.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
            } else {
                return entries;
            }

        } catch (Exception e) {
            Logger.logException(TAG, e);
            sendErrorReport(context, "getAll", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Logger.logDebug(TAG, "SharedPreferencesProvider.getAll took ".concat(Double.toString((System.nanoTime() - start) / 1e6)).concat("ms"));

        return entries;
    }

    /**
     * Asks the provider for a 60-second lease on SEM_KEY and returns null when another holder's lease
     * is still live, since call() then returns null. A granted result carries the owner UUID and
     * the absolute expiry in milliseconds.
     */
    static Semaphore requestSemaphore(Context context) {
        Bundle extras = new Bundle(SEM_EXTRAS_CAPACITY);
        extras.putLong("timeout", 60000L);
        extras.putString(EXTRA_SEM_KEY, SEM_KEY);

        if (baseUri.get() == null) {
            initUri(context);
        }
        Bundle result = context.getContentResolver().call(baseUri.get().buildUpon().build(), "acquire_sem", null, extras);

        if (result == null) {
            return null;
        }
        return new Semaphore(result.getString("sem_uuid"), SEM_KEY, result.getLong("timeout"));
    }

    /**
     * Static and synchronized, so the matcher and base URI are each built once per process; the
     * two null checks are independent.
     */
    private static synchronized void initUri(Context context) {
        String authority = context.getPackageName().concat(AUTHORITY_SUFFIX);
        if (uriMatcher.get() == null) {
            // this is thread safe because it is always only called in synchronized env
            final UriMatcher um = new UriMatcher(UriMatcher.NO_MATCH);
            // Insert code; insert() compares against this same literal.
            um.addURI(authority, "insert", 69889);
            um.addURI(authority, PATH_MULTIPLE, URI_TYPE_MULTIPLE);
            um.addURI(authority, "int/*", URI_TYPE_INT);
            um.addURI(authority, "long/*", URI_TYPE_LONG);
            um.addURI(authority, "float/*", URI_TYPE_FLOAT);
            um.addURI(authority, "double/*", URI_TYPE_DOUBLE);
            um.addURI(authority, "string/*", URI_TYPE_STRING);
            um.addURI(authority, "boolean/*", URI_TYPE_BOOLEAN);
            // The "all" path takes a key segment only so that query() can read
            // getPathSegments().get(1).
            um.addURI(authority, "all/*", URI_TYPE_ALL);
            uriMatcher.set(um);
        }

        if (baseUri.get() == null) {
            baseUri.set(Uri.parse("content://" + authority));
        }
    }

    /**
     * Typed view over getMultiple's map. Each getter returns the default when the key is absent or
     * holds another type; for example, getLong on a key read as "int" returns defValue because an
     * Integer is not a Long.
     */
    static final class MultiResult {
        private final Map values;

        MultiResult(Map values) {
            this.values = values;
        }

        final int getInt(String key, int defValue) {
            Object value = values.get(key);
            if ((value != null || values.containsKey(key)) && value instanceof Integer) {
                return (Integer) value;
            } else {
                return defValue;
            }
        }

        final long getLong(String key, long defValue) {
            Object value = values.get(key);
            if ((value != null || values.containsKey(key)) && value instanceof Long) {
                return (Long) value;
            } else {
                return defValue;
            }
        }

        final String getString(String key, String defValue) {
            Object value = values.get(key);
            if ((value != null || values.containsKey(key)) && value instanceof String) {
                return (String) value;
            } else {
                return defValue;
            }
        }

        /**
         * Returns false for a missing key or a non-Boolean value.
         */
        final boolean getBoolean(String key) {
            if (!values.containsKey(key)) {
                return false;
            }
            @SuppressWarnings("UnnecessaryLocalVariable") Object value = values.get(key);
            if ((value != null || values.containsKey(key)) && value instanceof Boolean) {
                return (Boolean) value;
            } else {
                return false;
            }
        }
    }

    /**
     * A key plus its type label; getMultiple turns each one into a query parameter. equals and
     * hashCode compare both fields and tolerate nulls.
     */
    static final class Param {

        final String name, value;

        public Param(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Param param = (Param) o;

            return (name != null ? name.equals(param.name) : param.name == null) && (value != null ? value.equals(param.value) : param.value == null);

        }

        @Override
        public final int hashCode() {
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (value != null ? value.hashCode() : 0);
            return result;
        }
    }

    /**
     * A lease record. uuid identifies the owner and expiryTime is a wall-clock time in
     * milliseconds after which the lease counts as free.
     */
    static final class Semaphore {
        private final String uuid;
        private final String key;
        private final long expiryTime;

        /**
         * Used on the client side to rebuild the lease returned by call().
         */
        private Semaphore(String uuid, String key, long expiryTime) {
            this.uuid = uuid;
            this.key = key;
            this.expiryTime = expiryTime;
        }

        /**
         * Used by acquireSem on the provider side; every grant gets a fresh random UUID.
         */
        private Semaphore(String key, long expiryTime) {
            this.key = key;
            this.uuid = UUID.randomUUID().toString();
            this.expiryTime = expiryTime;
        }

        @Override
        public final String toString() {
            return "PrivonorSem{" +
                    "semUUID='" + uuid + '\'' +
                    ", semKey='" + key + '\'' +
                    ", expiryTime=" + AppUtils.formatTime(expiryTime) +
                    '}';
        }

        /**
         * Below Android 10 (API 29) this returns without contacting the provider, and the lease
         * simply runs out. An already expired lease is also skipped, because acquireSem treats it
         * as free anyway.
         */
        final void release(Context context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            if (currentTime >= expiryTime) {
                // it is expired anyway, no need to release
                return;
            }
            Bundle extras = new Bundle(SEM_EXTRAS_CAPACITY);
            extras.putString("sem_uuid", uuid);
            extras.putString(EXTRA_SEM_KEY, key);

            // Addressed by authority string, not by baseUri, so initUri is not needed here.
            context.getContentResolver().call(context.getPackageName().concat(AUTHORITY_SUFFIX), "release_sem", null, extras);
        }

        final boolean isExpired() {
            // it is expired if current time is larger than the set expiry time
            long currentTime = System.currentTimeMillis();
            return currentTime >= expiryTime;
        }
    }

    /**
     * Reads the stored expiry through getLong, which re-enters this provider through the
     * ContentResolver. If the expiry is 0 (never held or released) or already past, it writes a
     * new expiry and UUID and returns the lease; otherwise it returns null. For example, a 60000
     * ms request at time T stores T+60000, and a second request before then gets null.
     */
    private Semaphore acquireSem(String key, long maxLockTime) {
        Context context = getContext();
        if (context == null) {
            return null;
        }

        // A zero or negative lease length is refused, which also covers a missing "timeout" extra.
        if (maxLockTime <= 0) {
            return null;
        }

        synchronized (lock) {
            String timeoutKey = "semto_" + key;
            String uuidKey = "sem_" + key;
            long timeout = getLong(getContext(), timeoutKey, 0L);
            long currentTime = System.currentTimeMillis();
            if (timeout <= currentTime) {
                // lock is expired, we can acquire it
                if (timeout != 0L) {
                    // timeout was set before,
                    // but is already expired
                    Logger.logWarning(TAG, "SharedPreferencesProvider#acquireSem: Previous owner did not release sem.", new Exception());
                }
                // Editor.apply goes through insert, whose editor.apply updates memory at once, so
                // the next acquire inside the lock already sees this expiry.
                Semaphore sem = new Semaphore(key, System.currentTimeMillis() + maxLockTime);
                new Editor()
                        .putLong(timeoutKey, sem.expiryTime)
                        .putString(uuidKey, sem.uuid)
                        .apply(context);

                return sem;
            }
        }
        // lock is not expired
        return null;
    }

    private static synchronized void initErrorReporting(final Context context) {
        // getAndSet makes only the first call with a non-null context run the init.
        if (context != null && !errorReportingInitialized.getAndSet(true)) {
            SdkInitializer.init(context);
        }
    }

    /**
     * The application context is used for the screen state. IsDreaming is read from key "o"
     * through getBoolean, which is itself another query to this provider; after a failed getBoolean
     * it is not read, so a query that keeps failing does not report itself again and again.
     */
    private static void sendErrorReport(@Nullable final Context context, @NonNull final String methodName, final Throwable e) {
        if (context == null) {
            Logger.logError(TAG, "sendErrorReport: failed to send error report, context is null");
            return;
        }

        final Context ctx = context.getApplicationContext();
        SdkInitializer
                .report("webview")
                .message("Error in SharedPreferencesProvider")
                .throwable(e)
                .putString("MethodName", methodName)
                .putBoolean("IsScreenOn", AppUtils.isScreenOn(ctx))
                .putBoolean("IsDreaming", !"getBoolean".equals(methodName) && getBoolean(context, "o", false))
                .send();
    }

    /**
     * Reads the expiry and owner in one getMultiple query. It clears them (expiry 0, UUID "") when
     * the lease has expired, when the caller owns it, or when no owner is recorded. For example,
     * stored owner "A", caller "B" and a future expiry leave everything unchanged.
     */
    private void releaseSem(String key, String uuid) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        synchronized (lock) {
            String timeoutKey = "semto_" + key;
            String uuidKey = "sem_" + key;
            SharedPreferencesProvider.MultiResult vals = getMultiple(context,
                    new Param(timeoutKey, "long"),
                    new Param(uuidKey, "string")
            );
            long timeout = vals.getLong(timeoutKey, 0L);
            // A missing UUID falls back to "", so it counts as no owner.
            String currentUuid = vals.getString(uuidKey, "");

            long currentTime = System.currentTimeMillis();
            if (timeout < currentTime || uuid.equals(currentUuid) || currentUuid.isEmpty()) {
                // lock is expired, or we are the owner
                new Editor()
                        .putLong(timeoutKey, 0L)
                        .putString(uuidKey, "")
                        .apply(context);
            }
        }
    }

    @Override
    public final Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        if (getContext() == null) {
            return null;
        }
        try {
            switch (method) {
                case "acquire_sem":
                    if (extras == null) {
                        return null;
                    }
                    String key = extras.getString(EXTRA_SEM_KEY);
                    // A missing "timeout" reads as 0, which acquireSem refuses.
                    long maxTimeout = extras.getLong("timeout");

                    Semaphore result = acquireSem(key, maxTimeout);
                    if (result == null) {
                        return null;
                    }
                    Bundle granted = new Bundle(SEM_EXTRAS_CAPACITY);
                    granted.putString("sem_uuid", result.uuid);
                    granted.putLong("timeout", result.expiryTime);
                    return granted;
                case "release_sem":
                    if (extras == null) {
                        return null;
                    }
                    String semUuid = extras.getString("sem_uuid");
                    String semKeyRelease = extras.getString(EXTRA_SEM_KEY);
                    if (semUuid == null) {
                        return null;
                    }
                    releaseSem(semKeyRelease, semUuid);
                    break;
                default:
                    // other methods are ignored
                    break;
            }
        } catch (Exception e) {
            Logger.logWarning(TAG, "SPP Call Failed with Exception", e);
        }
        return null;
    }

    /**
     * Builds .../multiple?name=type for each Param; for example (semto_bf, long) and (sem_bf,
     * string) give multiple?semto_bf=long&sem_bf=string. Each returned row is converted back to
     * its Java type. With no params it returns an empty result without querying. Failures are only
     * logged, not reported.
     */
    static MultiResult getMultiple(Context context, Param... params) {
        long start = System.nanoTime();
        final Map<String, Object> entries = new HashMap<>();
        MultiResult multiResult = new MultiResult(entries);
        if (params.length == 0) {
            return multiResult;
        }

        try {
            if (baseUri.get() == null) {
                initUri(context);
            }
            Uri.Builder builder = baseUri.get().buildUpon().appendPath(PATH_MULTIPLE);
            for (Param param : params) {
                builder.appendQueryParameter(param.name, param.value);
            }
            Uri uri = builder.build();
            Cursor cursor = context
                    .getContentResolver()
                    .query(uri, null, null, null, null);
            if (cursor == null) {
                return multiResult;
            }
            while (cursor.moveToNext()) {
                String key = cursor.getString(0);
                String type = cursor.getString(1);
                Object value = null;
                switch (type) {
                    case "string":
                        value = cursor.getString(2);
                        break;
                    case TYPE_INT:
                        value = cursor.getInt(2);
                        break;
                    case TYPE_BOOLEAN:
                        // Booleans arrive as 1/0 from query(), so only 1 counts as true.
                        value = cursor.getInt(2) == 1;
                        break;
                    case "long":
                        value = cursor.getLong(2);
                        break;
                    case "float":
                        value = cursor.getFloat(2);
                        break;
                    case TYPE_DOUBLE:
                        value = cursor.getDouble(2);
                        break;
                    default:
                        break;
                }
                // An unknown type label still records the key, with a null value, which
                // MultiResult's getters map to their defaults.
                entries.put(key, value);
            }
            cursor.close();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }

        Logger.logDebug(TAG, "SharedPreferencesProvider.getMultiple took ".concat(Double.toString((System.nanoTime() - start) / 1e6)).concat("ms"));

        return multiResult;
    }
}
