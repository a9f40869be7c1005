/*
 * Receives login results: a Bundle on success or a failure message.
 */
package com.obvadex.union.api;

import android.os.Bundle;

public interface OnLoginListener {
    void onLoginSuccess(Bundle info);

    void onLoginFailed(String msg);
}
