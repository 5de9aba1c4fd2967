package io.privonor.sdk.internal;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

/** Queues a partner-app check and keeps its thread until the check has ended. */
final class InstalledAppsCheckTask extends BackgroundTask {

    InstalledAppsCheckTask() {
        super("iac");
    }

    @Override
    protected final Object runInBackground(Context context) {
        final CountDownLatch done = new CountDownLatch(1);
        PrivonorPackageInstallReceiver.enqueueCheckWithCallback(context, done::countDown);
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }
}
