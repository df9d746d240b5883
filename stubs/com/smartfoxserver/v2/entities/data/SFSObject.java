/*
 * Stand-in for the SmartFoxServer 2X data object. It is not the vendor's code: a plain map that
 * holds only the members this app calls, written from the app's call sites.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map-backed ISFSObject. Getters cast to the type the matching put stored, so reading a key with
 * the getter of another type throws ClassCastException.
 */
public class SFSObject implements ISFSObject {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public SFSObject() {
    }

    @Override
    public synchronized void putUtfString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public synchronized void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public synchronized void putBool(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public synchronized void putSFSObject(String key, ISFSObject value) {
        values.put(key, value);
    }

    @Override
    public synchronized String getUtfString(String key) {
        return (String) values.get(key);
    }

    @Override
    public synchronized Integer getInt(String key) {
        return (Integer) values.get(key);
    }

    @Override
    public synchronized Boolean getBool(String key) {
        return (Boolean) values.get(key);
    }

    @Override
    public synchronized ISFSObject getSFSObject(String key) {
        return (ISFSObject) values.get(key);
    }

    @Override
    public synchronized String toString() {
        return "SFSObject" + values;
    }
}
