/*
 * Receives payment results: success data, a failure message, or cancellation.
 */
package com.obvadex.union.api;

import android.os.Bundle;

public interface OnPayListener {
    void onPaySuccess(Bundle data);

    void onPayFailed(String msg);

    void onPayCancel();
}
