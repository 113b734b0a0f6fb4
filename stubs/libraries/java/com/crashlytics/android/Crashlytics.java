/*
 * Stand-in for the Crashlytics kit (com.crashlytics), which no registry serves: the crash-reporting
 * kit that pl.wm.luxdom.LApplication passes to Fabric.with. This stand-in reports nowhere.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

/**
 * The crash-reporting kit, built with or without a core of its own.
 */
public class Crashlytics extends Kit {

    public static class Builder {

        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
