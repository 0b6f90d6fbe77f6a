// Stand-in for Google Pay's com.google.android.gms.wallet.PaymentsClient (play-services-wallet is not
// served here): every readiness check fails, as no payment service is reachable.
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {
    private final Wallet.WalletOptions options;

    PaymentsClient(Wallet.WalletOptions options) {
        this.options = options;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        // Always fails; Google's client resolves true or false.
        return Tasks.forException(new IllegalStateException("Google Pay is not available"));
    }
}
