/*
 * Stand-in for the Paytm payment gateway SDK's client certificate. It is not the vendor's code:
 * the app only passes null where this type is expected.
 */
package com.paytm.pgsdk;

public class PaytmClientCertificate {
}
