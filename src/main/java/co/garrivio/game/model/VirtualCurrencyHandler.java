/*
 * Keeps the player's balances of four virtual currencies (lives, cash, energy drinks and energy
 * bars) as integers in the TinyDB store. Callers pick a currency by type string to check, set,
 * read, add to or subtract from a balance. Each private setter calls
 * DataVersionHandler.updateVirtualCurrencyVersion after writing, and the public update methods
 * call it once more after their switch, so every write marks the currency data as changed. Unknown
 * type strings write nothing and read as 0.
 */
package co.garrivio.game.model;

import android.content.Context;

import co.garrivio.common.model.TinyDB;

public class VirtualCurrencyHandler {

    /**
     * These are the store keys; they differ from the CURRENCY_TYPE_* values, which are only the
     * strings callers pass to choose a currency.
     */
    private static final String LIVES = "lives", WALLET_BALANCE = "wallet_balance", ENERGY_DRINK = "drinks", ENERGY_BAR = "bars";
    public static final String CURRENCY_TYPE_ENERGY_BARS = "energy_bars";
    /**
     * This string is matched exactly by the switches, so callers must pass this constant rather
     * than a similar literal.
     */
    public static final String CURRENCY_TYPE_LIVES = "currnecy_type_lives";
    public static final String CURRENCY_TYPE_CASH = "cash";
    public static final String CURRENCY_TYPE_ENERGY_DRINKS = "energy_drinks";


    /**
     * True when the stored balance is at least amount; for example, with 3 lives, amount 3 gives
     * true and amount 4 gives false. A missing key counts as 0. A null currencyType throws
     * NullPointerException at the switch.
     */
    public static boolean isCurrencyAvailable(Context context, int amount, String currencyType) {

        switch (currencyType) {
            case CURRENCY_TYPE_LIVES:
                if(getLivesBalance(context) < amount) {
                    return false;
                }
                break;

            case CURRENCY_TYPE_CASH:
                if(getWalletBalance(context) < amount) {
                    return false;
                }
                break;

            case CURRENCY_TYPE_ENERGY_DRINKS:
                if(getEnergyDrink(context) < amount) {
                    return false;
                }
                break;
            case CURRENCY_TYPE_ENERGY_BARS:
                if(getEnergyBar(context) < amount) {
                    return false;
                }
                break;
            default:
                // unknown currency types are never available
                return false;
        }
        return true;
    }

    /**
     * Replaces the balance with amount instead of adding to it. An unknown type writes nothing but
     * still updates the version.
     */
    public static void updateRespectiveCurrency(Context context, int amount, String currencyType) {
        switch (currencyType) {
            case CURRENCY_TYPE_LIVES:
                setLivesBalance(context, amount);
                break;

            case CURRENCY_TYPE_CASH:
                setWalletBalance(context, amount);
                break;

            case CURRENCY_TYPE_ENERGY_DRINKS:
                updateEnergyDrink(context,amount);
                break;
            case CURRENCY_TYPE_ENERGY_BARS:
                updateEnergyBar(context,amount);
                break;
        }
        DataVersionHandler.getInstance().updateVirtualCurrencyVersion();
    }

    /**
     * Returns 0 for an unknown type or a balance that was never stored.
     */
    public static int getRespectiveCurrency(Context context, String currencyType) {
        int amount = 0;
        switch (currencyType) {
            case CURRENCY_TYPE_LIVES:
                amount = getLivesBalance(context);
                break;

            case CURRENCY_TYPE_CASH:
                amount = getWalletBalance(context);
                break;

            case CURRENCY_TYPE_ENERGY_DRINKS:
                amount = getEnergyDrink(context);
                break;
            case CURRENCY_TYPE_ENERGY_BARS:
                amount = getEnergyBar(context);
                break;
        }
        return amount;
    }

    /**
     * Reads, adds and writes back; for example, 10 cash plus 5 stores 15. A negative amount lowers
     * the balance.
     */
    public static void add_And_Update_respective_Currency_Units(Context context, int amount, String currencyType) {
        switch (currencyType) {
            case CURRENCY_TYPE_LIVES:
                setLivesBalance(context, getLivesBalance(context) + amount);
                break;

            case CURRENCY_TYPE_CASH:
                setWalletBalance(context, getWalletBalance(context) + amount);
                break;

            case CURRENCY_TYPE_ENERGY_DRINKS:
                updateEnergyDrink(context, getEnergyDrink(context) + amount);
                break;
            case CURRENCY_TYPE_ENERGY_BARS:
                updateEnergyBar(context, getEnergyBar(context) + amount);
                break;
        }
        DataVersionHandler.getInstance().updateVirtualCurrencyVersion();
    }

    /**
     * Nothing stops the balance from going below zero: 2 lives minus 3 stores -1.
     * isCurrencyAvailable is the check that guards against this.
     */
    public static void subtract_And_Update_respective_Currency_Units(Context context, int amount, String currencyType) {
        switch (currencyType) {
            case CURRENCY_TYPE_LIVES:
                setLivesBalance(context, getLivesBalance(context) - amount);
                break;

            case CURRENCY_TYPE_CASH:
                setWalletBalance(context, getWalletBalance(context) - amount);
                break;

            case CURRENCY_TYPE_ENERGY_DRINKS:
                updateEnergyDrink(context, getEnergyDrink(context) - amount);
                break;
            case CURRENCY_TYPE_ENERGY_BARS:
                updateEnergyBar(context, getEnergyBar(context) - amount);
                break;
        }
        DataVersionHandler.getInstance().updateVirtualCurrencyVersion();
    }

    public static int getLivesBalance(Context context) {
        return TinyDB.getInstance(context).getInt(LIVES, 0);
    }

    /**
     * Unlike the other setters, this one is public, so lives can be set directly without going
     * through a type string.
     */
    public static void setLivesBalance(Context context, int lives) {
        TinyDB.getInstance(context).putInt(LIVES, lives);
        DataVersionHandler.getInstance().updateVirtualCurrencyVersion();
    }

    private static void setWalletBalance(Context context, int cash) {
        TinyDB.getInstance(context).putInt(WALLET_BALANCE, cash);
        DataVersionHandler.getInstance().updateVirtualCurrencyVersion();
    }

    private static int getWalletBalance(Context context) {
        return TinyDB.getInstance(context).getInt(WALLET_BALANCE, 0);
    }

    private static void updateEnergyDrink(Context context, int drink){
        TinyDB.getInstance(context).putInt(ENERGY_DRINK, drink);
        DataVersionHandler.getInstance().updateVirtualCurrencyVersion();
    }
    private static int getEnergyDrink(Context context) {
        return TinyDB.getInstance(context).getInt(ENERGY_DRINK, 0);
    }

    private static void updateEnergyBar(Context context, int bar){
        TinyDB.getInstance(context).putInt(ENERGY_BAR, bar);
        DataVersionHandler.getInstance().updateVirtualCurrencyVersion();
    }
    private static int getEnergyBar(Context context) {
        return TinyDB.getInstance(context).getInt(ENERGY_BAR, 0);
    }
}
