package io.privonor.sdk.internal;

import android.content.Context;
import android.os.PowerManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Helpers about the host app and the device. */
final class AppUtils {
    private AppUtils() {
    }

    /** A time in milliseconds since the epoch, readable, in the device's time zone. */
    static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(millis));
    }

    static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }
}
