package io.privonor.sdk.internal;

import java.util.concurrent.TimeUnit;

/** The unit of the tracking service's period (10000 of them between passes). */
final class SchedulerConfig {
    static final TimeUnit TIME_UNIT = TimeUnit.MILLISECONDS;

    private SchedulerConfig() {
    }
}
