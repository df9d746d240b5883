/*
 * Stand-in for the SmartFoxServer 2X data object interface. It is not the vendor's code: it holds
 * only the members this app calls, written from the app's call sites.
 */
package com.smartfoxserver.v2.entities.data;

/**
 * Keyed values sent to and received from the game server. A value put under a key is the value
 * got under that key; a getter returns null when the key is absent.
 */
public interface ISFSObject {

    void putUtfString(String key, String value);

    void putInt(String key, int value);

    void putBool(String key, boolean value);

    void putSFSObject(String key, ISFSObject value);

    String getUtfString(String key);

    Integer getInt(String key);

    Boolean getBool(String key);

    ISFSObject getSFSObject(String key);
}
