/* Stand-in for the MaiYou channel SDK, which no registry serves. */
package com.maiyou.maiysdk.interfaces;

public interface OnLoginListener {
    void loginSuccess(LogincallBack logincallback);

    void loginError(LoginErrorMsg errorMsg);
}
