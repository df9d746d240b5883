/*
 * Stand-in for Firebase Dynamic Links. It is not the vendor's code and reaches no link service:
 * see DynamicLink.Builder.
 */
package com.google.firebase.dynamiclinks;

public class FirebaseDynamicLinks {

    private static FirebaseDynamicLinks instance;

    private FirebaseDynamicLinks() {
    }

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
