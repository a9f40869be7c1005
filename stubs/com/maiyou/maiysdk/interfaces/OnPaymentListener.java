/* Stand-in for the MaiYou channel SDK, which no registry serves. */
package com.maiyou.maiysdk.interfaces;

public interface OnPaymentListener {
    void paymentSuccess(PaymentCallbackInfo callbackInfo);

    void paymentError(PaymentErrorMsg errorMsg);
}
