// Stand-in for Crashlytics, the crash reporting service: reports go to Timber's log.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;
import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;
import timber.log.Timber;

public class Crashlytics extends Kit {
    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    /** The instance that Fabric was started with, or null. */
    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    private static boolean enabled() {
        Crashlytics instance = getInstance();
        return instance != null && !instance.core.isDisabled();
    }

    public static void logException(Throwable throwable) {
        if (enabled()) Timber.w(throwable, "crash report");
    }

    /**
     * The library keeps the address with later crash reports; this stub logs it at once instead.
     */
    public static void setUserEmail(String email) {
        if (enabled()) Timber.i("crash report user email: %s", email);
    }

    public static void setUserIdentifier(String identifier) {
        if (enabled()) Timber.i("crash report user id: %s", identifier);
    }

    public static class Builder {
        private CrashlyticsCore core = new CrashlyticsCore.Builder().build();

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
