/*
 * Holds one wallet history entry: an event, a time stored as an epoch number, an amount, an id, an
 * activity and a cashout status. All of them are set in the constructor and only read through
 * getters; the amount is kept as text rather than as a number.
 */
package co.garrivio.game.model;

public class WalletHistoryItemModel {

    private long dataTimeEpoch;
    private String amount, event, id, activity, cashoutStatus;

    /**
     * The parameter order differs from the field order: the event comes first and the time second,
     * so callers must follow this order.
     */
    public WalletHistoryItemModel(String event, long dataTimeEpoch, String amount, String id, String activity, String cashoutStatus) {
        this.event = event;
        this.dataTimeEpoch = dataTimeEpoch;
        this.amount = amount;
        this.id = id;
        this.activity = activity;
        this.cashoutStatus = cashoutStatus;
    }

    public long getDataTimeEpoch() {
        return dataTimeEpoch;
    }

    public String getEvent() {
        return event;
    }

    public String getAmount() {
        return amount;
    }

    public String getId() {
        return id;
    }

    public String getActivity() {
        return activity;
    }

    public String getCashoutStatus() {
        return cashoutStatus;
    }
}
