/*
 * Stand-in for the Crashlytics core kit. It is not the vendor's code and reports no crash
 * anywhere; it holds only the builder the app calls.
 */
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {

    private final boolean disabled;

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public String toString() {
        return "CrashlyticsCore{disabled=" + disabled + "}";
    }

    public static class Builder {

        private boolean disabled;

        public Builder() {
        }

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
