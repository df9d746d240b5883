/*
 * Stand-in for the SmartFoxServer 2X client's variable type. It is not the vendor's code: it holds
 * only the members this app calls (plus getName, which the stand-in client keys variables by).
 */
package sfs2x.client.entities.variables;

import com.smartfoxserver.v2.entities.data.ISFSObject;

/**
 * A named value kept on a user or a room. getType() tells the value's kind: 0 null, 1 bool, 2 int,
 * 3 double, 4 string, 5 SFSObject.
 */
public interface Variable {

    int TYPE_NULL = 0;
    int TYPE_BOOL = 1;
    int TYPE_INT = 2;
    int TYPE_DOUBLE = 3;
    int TYPE_STRING = 4;
    int TYPE_OBJECT = 5;

    String getName();

    int getType();

    String getStringValue();

    Integer getIntValue();

    Boolean getBoolValue();

    ISFSObject getSFSObjectValue();
}
