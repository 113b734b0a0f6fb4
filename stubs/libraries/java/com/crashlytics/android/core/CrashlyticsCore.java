/*
 * Stand-in for the Crashlytics core (com.crashlytics), which no registry serves: the settings part
 * of the crash-reporting service that pl.wm.luxdom.LApplication builds. This stand-in reports
 * nowhere.
 */
package com.crashlytics.android.core;

/**
 * The settings of crash reporting; this stand-in keeps none.
 */
public class CrashlyticsCore {

    public static class Builder {

        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
