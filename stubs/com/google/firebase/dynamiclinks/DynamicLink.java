/*
 * Stand-in for Firebase Dynamic Links' link type. It is not the vendor's code: only the builder
 * the app chains is here.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLink {

    private DynamicLink() {
    }

    /**
     * There is no link service here: the short link built is the long link itself, and so is
     * the preview link.
     */
    public static final class Builder {

        private Uri longLink;

        Builder() {
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        /**
         * An already successful task; its listeners are called on the main looper.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            return Tasks.forResult(new ShortDynamicLink(longLink, longLink));
        }
    }
}
