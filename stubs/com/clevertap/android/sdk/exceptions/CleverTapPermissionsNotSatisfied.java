/*
 * Stand-in for the CleverTap SDK's CleverTapPermissionsNotSatisfied (old API). It is not the vendor's code: a
 * checked exception that the app catches; the stand-in never throws it.
 */
package com.clevertap.android.sdk.exceptions;

public class CleverTapPermissionsNotSatisfied extends Exception {

    public CleverTapPermissionsNotSatisfied(String message) {
        super(message);
    }
}
