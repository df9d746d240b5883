/*
 * Stores and reads in-app purchase settings through the shared TinyDB store: raw JSON strings for
 * custom, bar and drink packs and pack details, plus an int piggy bank balance. The custom-pack
 * getters parse the stored JSON on every call and fall back to fixed defaults when parsing fails.
 * getPackDetail answers the tapjoy and video_ad identifiers without touching storage; any other
 * key is looked up inside the stored pack details, so putPackDetails must run first.
 */
package co.garrivio.game.model;

import android.content.Context;

import co.garrivio.common.model.TinyDB;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchasesMetadataHandler {

    /**
     * Private storage keys; only this class reads or writes under them.
     */
    private static final String KEY_CUSTOM_PACKS = "custom_packs";
    private static final String KEY_BAR_PACKS = "energy_bar_packs";
    private static final String KEY_DRINK_PACKS = "energy_drink_packs";
    private static final String KEY_PACKS_DETAILS = "energy_packs_details";


    /**
     * Special pack identifiers that getPackDetail handles without the stored pack details.
     */
    static public final String TAPJOY_IDENTIFIER = "tapjoy";
    static public final String VIDEO_AD_IDENTIFIER = "video_ad";
    public static final String PIGGY_BANK_BALANCE = "piggy_bank_balance";


    /**
     * Stores the raw string as given; it is parsed only later by the custom-pack getters.
     */
    public static void putCustoPackLimits(Context context, String jsonValue) {
        TinyDB mTinydb = TinyDB.getInstance(context);
        mTinydb.putString(KEY_CUSTOM_PACKS, jsonValue);
    }

    public static void putEnergyDrinkPacks(Context context, String jsonValue) {
        TinyDB mTinydb = TinyDB.getInstance(context);
        mTinydb.putString(KEY_DRINK_PACKS, jsonValue);
    }

    public static void putEnergyBarPacks(Context context, String jsonValue) {
        TinyDB mTinydb = TinyDB.getInstance(context);
        mTinydb.putString(KEY_BAR_PACKS, jsonValue);
    }

    public static String getEneryBarPacks(Context context) {
        TinyDB mTinydb = TinyDB.getInstance(context);
        return mTinydb.getString(KEY_BAR_PACKS);
    }

    public static String getEnergyDrinkPacks(Context context) {
        TinyDB mTinydb = TinyDB.getInstance(context);
        return mTinydb.getString(KEY_DRINK_PACKS);
    }

    public static int getPiggyBankBalance(Context context) {
        TinyDB mTinydb = TinyDB.getInstance(context);
        // Returns 0 until putPiggyBankBalance has stored a value.
        return mTinydb.getInt(PIGGY_BANK_BALANCE, 0);

    }

    public static void putPiggyBankBalance(Context context, int balance){
        TinyDB mTinydb = TinyDB.getInstance(context);
        mTinydb.putInt(PIGGY_BANK_BALANCE, balance);
    }

    public static int getCustomPackUpperLimit(Context ctx) {
        // Default upper limit of 1000 is kept if the stored text is not a JSON object or has no
        // int "max".
        int upper = 1000;
        try {
            JSONObject packs = new JSONObject(TinyDB.getInstance(ctx)
                    .getString(KEY_CUSTOM_PACKS));
            upper = packs.getInt("max");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return upper;
    }

    public static int getCustomPackLowerLimit(Context ctx) {
        // Default lower limit of 10 is kept if the stored text is not a JSON object or has no int
        // "min".
        int lower = 10;
        try {
            JSONObject packs = new JSONObject(TinyDB.getInstance(ctx)
                    .getString(KEY_CUSTOM_PACKS));
            lower = packs.getInt("min");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lower;
    }

    public static int getEditTextValue(Context ctx) {
        // Returns 0 unless the stored custom-pack JSON has an int "default".
        int value = 0;
        try {
            JSONObject packs = new JSONObject(TinyDB.getInstance(ctx)
                    .getString(KEY_CUSTOM_PACKS));
            value = packs.getInt("default");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }


    public static void putPackDetails(Context context, String packDetails) {
        TinyDB mTinydb = TinyDB.getInstance(context);
        mTinydb.putString(KEY_PACKS_DETAILS, packDetails);
    }


    public static EnergyPackModel getPackDetail(Context ctx, String amount) {
        // A tapjoy request gets a pack built from 0, 0, "energy_bars", a null id and the
        // identifier itself.
        if (amount.equals(TAPJOY_IDENTIFIER)) {
            EnergyPackModel packModel = new EnergyPackModel(0, 0, "energy_bars", null, amount);
            return packModel;
        } else if (amount.equals(VIDEO_AD_IDENTIFIER)) {
            // A video_ad request differs from tapjoy only in its second value, 25.
            return new EnergyPackModel(0, 25, "energy_bars", null, amount);
        }
        String energyPackSettings = TinyDB.getInstance(ctx)
                .getString(KEY_PACKS_DETAILS);
        EnergyPackModel energyPackModel = null;
        // With no stored pack details the method returns null.
        if (energyPackSettings.length() > 0) {
            try {
                JSONObject energyObj = new JSONObject(energyPackSettings);
                // org.json throws when the key is missing, so an unknown amount lands in the catch
                // and the method returns null; a found entry needs int amount and value and string
                // type and id.
                JSONObject jsonDetail = energyObj.getJSONObject(amount);
                if (jsonDetail != null)
                    energyPackModel = new EnergyPackModel(
                            jsonDetail.getInt("amount"), jsonDetail.getInt("value"),
                            jsonDetail.getString("type"), jsonDetail.getString("id"), amount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return energyPackModel;

    }

}
