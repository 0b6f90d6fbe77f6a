/*
 * Adds the billing account's id and its guarantor count, boxed as an Integer so it can be null.
 */
package epic.mychart.android.library.api.alerts;

/**
 * An alert that tells the patient there are new billing letters.
 */
public interface IWPNewBillingLettersAlert extends IWPAlert {
    String getAccountId();

    Integer getGuarantorCount();
}
