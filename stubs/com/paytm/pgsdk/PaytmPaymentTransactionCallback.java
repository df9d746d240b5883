/*
 * Stand-in for the Paytm payment gateway SDK's transaction callback. It is not the vendor's code:
 * the methods the app's three callbacks implement, written from those callers.
 */
package com.paytm.pgsdk;

import android.os.Bundle;

public interface PaytmPaymentTransactionCallback {

    void onTransactionResponse(Bundle response);

    void networkNotAvailable();

    void clientAuthenticationFailed(String errorMessage);

    void someUIErrorOccurred(String errorMessage);

    void onErrorLoadingWebPage(int errorCode, String errorMessage, String failingUrl);

    void onBackPressedCancelTransaction();

    void onTransactionCancel(String errorMessage, Bundle response);
}
