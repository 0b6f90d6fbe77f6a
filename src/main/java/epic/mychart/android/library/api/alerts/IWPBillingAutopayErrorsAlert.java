/*
 * Extends the base alert with the billing account's id and guarantor count, either of which may be
 * null.
 */
package epic.mychart.android.library.api.alerts;

import androidx.annotation.Nullable;

/**
 * An alert that tells the patient autopay failed for a billing account.
 */
public interface IWPBillingAutopayErrorsAlert extends IWPAlert {
    @Nullable String getAccountId();

    @Nullable Integer getGuarantorCount();
}
