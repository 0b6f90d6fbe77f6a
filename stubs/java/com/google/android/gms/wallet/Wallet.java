// Stand-in for Google Pay's com.google.android.gms.wallet.Wallet: play-services-wallet is not served
// here, and a payment service is not rebuilt. The client it hands out never reports Google Pay as ready.
package com.google.android.gms.wallet;

import android.app.Activity;

public final class Wallet {

    private Wallet() {
    }

    public static final class WalletOptions {
        public final int environment;

        private WalletOptions(int environment) {
            this.environment = environment;
        }

        public static final class Builder {
            private int environment;

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(environment);
            }
        }
    }

    public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
        // The activity is dropped here, while Google's client is built with it.
        return new PaymentsClient(options);
    }
}
