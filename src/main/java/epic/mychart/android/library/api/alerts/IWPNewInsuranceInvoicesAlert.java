/*
 * Adds the id of the account that the new insurance invoices belong to.
 */
package epic.mychart.android.library.api.alerts;

/**
 * An alert that tells the patient there are new insurance invoices.
 */
public interface IWPNewInsuranceInvoicesAlert extends IWPAlert {
    String getAccountId();
}
