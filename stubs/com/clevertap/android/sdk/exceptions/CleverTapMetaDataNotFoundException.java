/*
 * Stand-in for the CleverTap SDK's CleverTapMetaDataNotFoundException (old API). It is not the vendor's code: a
 * checked exception that the app catches; the stand-in never throws it.
 */
package com.clevertap.android.sdk.exceptions;

public class CleverTapMetaDataNotFoundException extends Exception {

    public CleverTapMetaDataNotFoundException(String message) {
        super(message);
    }
}
