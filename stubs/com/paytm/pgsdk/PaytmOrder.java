/*
 * Stand-in for the Paytm payment gateway SDK's order. It is not the vendor's code: it keeps the
 * order parameters the app passes.
 */
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {

    private final Map<String, String> params;

    public PaytmOrder(Map<String, String> params) {
        this.params = new HashMap<>(params);
    }

    /**
     * The order parameters (MID, ORDER_ID, TXN_AMOUNT, CHECKSUMHASH, ...).
     */
    public Map<String, String> getParams() {
        return params;
    }
}
