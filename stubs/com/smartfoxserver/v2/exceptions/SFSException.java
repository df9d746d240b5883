/*
 * Stand-in for the SmartFoxServer 2X checked exception. It is not the vendor's code; the app only
 * names it in a throws clause.
 */
package com.smartfoxserver.v2.exceptions;

public class SFSException extends Exception {

    public SFSException(String message) {
        super(message);
    }
}
