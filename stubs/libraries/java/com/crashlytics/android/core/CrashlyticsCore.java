/*
 * Stand-in for the Crashlytics core (com.crashlytics), which no registry serves: the settings part
 * of the crash-reporting service that pl.wm.luxdom.LApplication builds. This stand-in reports
 * nowhere.
 */
package com.crashlytics.android.core;

/**
 * Holds whether crash reporting is switched off.
 */
public class CrashlyticsCore {

    private final boolean disabled;

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public static class Builder {

        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
