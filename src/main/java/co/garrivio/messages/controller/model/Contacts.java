package co.garrivio.messages.controller.model;

/**
 * A row of contactChatTable: display name, user id (jid), photo, row id and available_status
 * (0 pending or unknown, 1 friend, 2 another app user who is not a friend). A contact without a
 * user id is a placeholder, e.g. the invite row at the end of a list.
 */
public class Contacts {

    private String name;
    private final String userID;
    private byte[] image;
    private final int id;
    private final int availableStatus;

    public Contacts(String name, String userID, byte[] image, int id, int availableStatus) {
        this.name = name;
        this.userID = userID;
        this.image = image;
        this.id = id;
        this.availableStatus = availableStatus;
    }

    /**
     * Used only for the placeholder invite row, new Contacts(null, null, null, 0, 0, 0). The last
     * value has no reader in the app and is not kept.
     */
    public Contacts(String name, String userID, byte[] image, int id, int availableStatus, int unused) {
        this(name, userID, image, id, availableStatus);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserID() {
        return userID;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public int getAvailableStatus() {
        return availableStatus;
    }

    /**
     * true for an app user; placeholder rows have no user id.
     */
    public boolean isRegistered() {
        return userID != null;
    }

    public boolean isAvailable() {
        return availableStatus == 1;
    }

    public boolean isOthers() {
        return availableStatus == 2;
    }
}
