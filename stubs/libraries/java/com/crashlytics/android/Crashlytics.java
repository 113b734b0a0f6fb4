/*
 * Stand-in for the Crashlytics kit (com.crashlytics), which no registry serves: the crash-reporting
 * kit that pl.wm.luxdom.LApplication passes to Fabric.with. This stand-in reports nowhere.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

/**
 * A kit that is disabled when its core is.
 */
public class Crashlytics extends Kit {

    private final CrashlyticsCore core;

    /** A kit with an enabled core. */
    public Crashlytics() {
        this(new CrashlyticsCore.Builder().build());
    }

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    @Override
    protected boolean isDisabled() {
        return core.isDisabled();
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
