package com.brivitra.patientengagement.authentication.interfaces;

public interface IAuthenticationHost {
    /**
     * Callback to the host taking two outcome flags: canceled and new account.
     */
    void onCompleted(boolean isCanceled, boolean isNewAccount);
}
