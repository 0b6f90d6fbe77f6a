/*
 * Adds a nullable account id, the amount due as a String, and a flag for whether it is overdue.
 */
package epic.mychart.android.library.api.alerts;

import androidx.annotation.Nullable;

/**
 * An alert that tells the patient a billing balance is due.
 */
public interface IWPBillingBalanceDueAlert extends IWPAlert {
    @Nullable String getAccountId();

    String getBalanceDue();

    boolean getIsOverdue();
}
