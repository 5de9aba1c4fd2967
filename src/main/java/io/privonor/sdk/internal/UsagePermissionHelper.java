package io.privonor.sdk.internal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

/**
 * Asks the user for usage access. A background component may not open a screen, so the request is
 * a notification whose tap opens the system's usage access settings; a repeated request replaces
 * it without alerting again.
 */
final class UsagePermissionHelper {
    private static final String CHANNEL_ID = "privonor_usage_access";
    private static final int NOTIFICATION_ID = 0x5553;

    private UsagePermissionHelper() {
    }

    static void requestPermission(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Usage access", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent settings = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent open = PendingIntent.getActivity(context, 0, settings,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        nm.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Allow usage access")
                .setContentText("Tap to let this app count the time you spend in rewarded apps.")
                .setContentIntent(open)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .build());
        Logger.debug("Playtime", "Asked the user for usage access");
    }
}
