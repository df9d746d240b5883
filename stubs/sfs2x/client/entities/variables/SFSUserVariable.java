/*
 * Stand-in for the SmartFoxServer 2X client's user variable. It is not the vendor's code: it holds
 * only the members this app calls, written from the app's call sites.
 */
package sfs2x.client.entities.variables;

import com.smartfoxserver.v2.entities.data.ISFSObject;

/**
 * A name and a value; the type code follows the value given (Boolean 1, Integer 2, Double 3,
 * String 4, ISFSObject 5, null 0). Each getter casts the value to its own type.
 */
public class SFSUserVariable implements UserVariable {

    private final String name;
    private final Object value;
    private final int type;

    public SFSUserVariable(String name, Object value) {
        this.name = name;
        this.value = value;
        this.type = typeOf(value);
    }

    private static int typeOf(Object value) {
        if (value == null) {
            return TYPE_NULL;
        } else if (value instanceof Boolean) {
            return TYPE_BOOL;
        } else if (value instanceof Integer) {
            return TYPE_INT;
        } else if (value instanceof Double) {
            return TYPE_DOUBLE;
        } else if (value instanceof String) {
            return TYPE_STRING;
        } else if (value instanceof ISFSObject) {
            return TYPE_OBJECT;
        }
        throw new IllegalArgumentException("Unsupported variable value: " + value.getClass().getName());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getStringValue() {
        return (String) value;
    }

    @Override
    public Integer getIntValue() {
        return (Integer) value;
    }

    @Override
    public Boolean getBoolValue() {
        return (Boolean) value;
    }

    @Override
    public ISFSObject getSFSObjectValue() {
        return (ISFSObject) value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
