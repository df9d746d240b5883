/*
 * Carries either a priced item (cost, type, name, id) or a power with display text and two image
 * ids, depending on which constructor built it. The fields left unset by the chosen constructor
 * keep their defaults: the power fields default to the bouncer power, and the other fields are
 * null or 0.
 */
package co.garrivio.game.model;

public class PowerBall {
    /**
     * A priced PowerBall from the public constructor still reports power "blink_all", name
     * "BOUNCER" and description "Blink options".
     */
    private String power = GameConstant.POWER_BOUNCER;
    private String powerName = "BOUNCER";
    private String powerDesc = "Blink options";
    private int enabledImage, disabledImage;
    private int cost;
    private String name, type, id;

    public PowerBall(int cost, String type, String name, String id) {
        this.cost = cost;
        this.type = type;
        this.name = name;
        this.id = id;
    }

    /**
     * Package-private, so only classes in this package can build a power entry; cost stays 0 and
     * name, type and id stay null.
     */
    PowerBall(String power, String powerName, String powerDesc, int enableImage,
              int disableImage) {
        this.power = power;
        this.powerName = powerName;
        this.powerDesc = powerDesc;
        this.enabledImage = enableImage;
        this.disabledImage = disableImage;
    }

    public String getPower() {
        return this.power;
    }

    public String getPowerName() {
        return this.powerName;
    }

    public String getPowerDesc() {
        return this.powerDesc;
    }

    public int getEnabledImage() {
        return this.enabledImage;
    }

    public int getDisabledImage() {
        return this.disabledImage;
    }

    public int getCost() {
        return this.cost;
    }

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    public String getId() {
        return this.id;
    }
}
