/*
 * Immutable description of one energy pack offer: amount, value, currency type, id and name are
 * fixed by the constructor and only read back through getters, with no checks or conversion here.
 */
package co.garrivio.game.model;

public class EnergyPackModel {

    private int amount, value;
    private String currencyType, id, packName;

    public EnergyPackModel(int amount, int value, String currencyType, String id, String packName) {

        this.amount = amount;
        this.value = value;
        this.currencyType = currencyType;
        this.id = id;
        this.packName = packName;
    }

    public String getPackName() {

        return this.packName;
    }

    public String getId() {

        return this.id;
    }

    public String getCurrencyType() {

        return this.currencyType;
    }

    public int getValue() {

        return this.value;
    }

    public int getAmount() {

        return this.amount;
    }
}
