/*
 * Stand-in for the Crashlytics kit. It is not the vendor's code and reports no crash anywhere; it
 * holds only the builder the app calls.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    @Override
    public String toString() {
        return "Crashlytics{core=" + core + "}";
    }

    public static class Builder {

        private CrashlyticsCore core;

        public Builder() {
        }

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
