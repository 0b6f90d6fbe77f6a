/*
 * Adds the account id, the guarantor count and the statement's date as an IWPFormattedDate.
 */
package epic.mychart.android.library.api.alerts;

/**
 * An alert that tells the patient there are new billing statements.
 */
public interface IWPNewBillingStatementsAlert extends IWPAlert {
    String getAccountId();

    Integer getGuarantorCount();

    IWPFormattedDate getStatementDate();
}
