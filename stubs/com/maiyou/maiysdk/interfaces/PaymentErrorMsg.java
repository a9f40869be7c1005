/* Stand-in for the MaiYou channel SDK, which no registry serves. */
package com.maiyou.maiysdk.interfaces;

public class PaymentErrorMsg {
}
