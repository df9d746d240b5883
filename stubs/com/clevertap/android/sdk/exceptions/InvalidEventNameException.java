/*
 * Stand-in for the CleverTap SDK's InvalidEventNameException (old API). It is not the vendor's code: a
 * checked exception that the app catches; the stand-in never throws it.
 */
package com.clevertap.android.sdk.exceptions;

public class InvalidEventNameException extends Exception {

    public InvalidEventNameException(String message) {
        super(message);
    }
}
