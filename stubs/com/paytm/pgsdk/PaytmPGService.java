/*
 * Stand-in for the Paytm payment gateway SDK's service. It is not the vendor's code and reaches no
 * billing service: every transaction ends unpaid unless a test replaces the answer.
 */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * startPaymentTransaction hands the order and the callback to {@link #transactionAnswer} on the
 * main looper, after the call has returned. The default answer reports that the user backed out
 * of the payment (onBackPressedCancelTransaction), so nothing is paid.
 */
public class PaytmPGService {

    /**
     * Decides how a transaction ends, by calling one of the callback's methods.
     */
    public interface TransactionAnswer {

        void answer(PaytmOrder order, PaytmPaymentTransactionCallback callback);
    }

    /**
     * The default answer: the transaction is cancelled and nothing is paid.
     */
    public static final TransactionAnswer UNPAID = new TransactionAnswer() {
        @Override
        public void answer(PaytmOrder order, PaytmPaymentTransactionCallback callback) {
            callback.onBackPressedCancelTransaction();
        }
    };

    /**
     * The answer used for every transaction. Only tests replace it, and they restore UNPAID.
     */
    public static volatile TransactionAnswer transactionAnswer = UNPAID;

    private PaytmOrder order;

    private PaytmPGService() {
    }

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    public void initialize(PaytmOrder order, PaytmClientCertificate certificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean displayHeader, boolean enableCancel,
                                        final PaytmPaymentTransactionCallback callback) {
        final PaytmOrder startedOrder = order;
        final TransactionAnswer answer = transactionAnswer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer.answer(startedOrder, callback);
            }
        });
    }
}
