/*
 * Stand-in for Firebase Dynamic Links' short link result. It is not the vendor's code: the two
 * getters the app calls.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public final class ShortDynamicLink {

    private final Uri shortLink;
    private final Uri previewLink;

    ShortDynamicLink(Uri shortLink, Uri previewLink) {
        this.shortLink = shortLink;
        this.previewLink = previewLink;
    }

    public Uri getShortLink() {
        return shortLink;
    }

    public Uri getPreviewLink() {
        return previewLink;
    }
}
