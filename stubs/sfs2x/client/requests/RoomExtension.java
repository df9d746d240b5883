/*
 * Stand-in for the SmartFoxServer 2X client's room extension settings. It is not the vendor's
 * code: it keeps the extension id and class name the app passes.
 */
package sfs2x.client.requests;

public class RoomExtension {

    private final String id;
    private final String className;

    public RoomExtension(String id, String className) {
        this.id = id;
        this.className = className;
    }

    public String getId() {
        return id;
    }

    public String getClassName() {
        return className;
    }
}
