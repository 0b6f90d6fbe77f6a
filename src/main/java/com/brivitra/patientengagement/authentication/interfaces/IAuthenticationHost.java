package com.brivitra.patientengagement.authentication.interfaces;

public interface IAuthenticationHost {
    /**
     * Callback to the host when a two-factor workflow ends: whether it completed and whether the
     * user cancelled it.
     */
    void finishTwoFactor(boolean complete, boolean userCancelled);
}
