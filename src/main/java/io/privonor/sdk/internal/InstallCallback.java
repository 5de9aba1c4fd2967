package io.privonor.sdk.internal;

/** Told when a queued partner-app check has ended, whichever way. */
interface InstallCallback {
    void onComplete();
}
