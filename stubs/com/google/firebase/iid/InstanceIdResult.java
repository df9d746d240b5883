/*
 * Stand-in for Firebase Instance ID's result. It is not the vendor's code: the getter the app
 * calls.
 */
package com.google.firebase.iid;

public final class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
