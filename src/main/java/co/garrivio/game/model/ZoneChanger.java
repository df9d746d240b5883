/*
 * Holds one lazily created, process-wide instance that records which zone the app is in; the zone
 * is null until a setter runs. Each setter first calls GameClient.getInstance().onDestroy() and
 * only then stores the new zone name.
 */
package co.garrivio.game.model;

public class ZoneChanger {

    private static final String GK_ZONE = "GK";
    private static final String CRICKET_ZONE = "Cricket";
    private static final String FRIEND_MATCH_ZONE = "FM";

    private static ZoneChanger ZONE_CHANGER;

    private String myZone = null;

    private ZoneChanger() {
    }

    public static ZoneChanger getInstance() {
        if (ZONE_CHANGER == null) {
            ZONE_CHANGER = new ZoneChanger();
        }
        return ZONE_CHANGER;
    }

    public String getCurrentZone(){
        return myZone;
    }

    public void setCricketZone(){
        GameClient.getInstance().onDestroy();
        myZone="Cricket";
    }

    public void setGKZone(){
        GameClient.getInstance().onDestroy();
        myZone="GK";
    }

    public void setFriendMatchZone(){
        GameClient.getInstance().onDestroy();
        myZone="FM";
    }
}
