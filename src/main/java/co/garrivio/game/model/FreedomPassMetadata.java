/*
 * Reads one freedom pass offer from a JSON object into name, id, validity days, price, maximum
 * amount, recharge amount and the show_bal_after value, which are then read back through getters.
 */
package co.garrivio.game.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FreedomPassMetadata {


    private String passName, passId;
    private int passPrize, passRechargeAmount, passMaxAmount, passDays, showBalAfter;


    //name, id, valid, price, max_amount, recharge_amount, show_bal_after
    public FreedomPassMetadata(JSONObject jsonObject) throws JSONException {

        this.passName = jsonObject.getString("name");
        this.passId = jsonObject.getString("id");
        this.passDays = jsonObject.getInt("valid");
        this.passPrize = jsonObject.getInt("price");
        this.passMaxAmount = jsonObject.getInt("max_amount");
        this.passRechargeAmount = jsonObject.getInt("recharge_amount");
        this.showBalAfter = jsonObject.getInt("show_bal_after");
    }

    public String getPassId() {

        return this.passId;
    }

    public int getPassPrize() {

        return this.passPrize;
    }

    public int getPassRechargeAmount() {

        return this.passRechargeAmount;
    }

    public int getPassMaxAmount() {

        return this.passMaxAmount;
    }

    public int getPassDays() {

        return this.passDays;
    }

    public int getShowBalAfter() {

        return this.showBalAfter;
    }
}
