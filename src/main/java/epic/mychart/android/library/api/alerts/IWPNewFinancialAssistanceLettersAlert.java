/*
 * Adds the number of new letters as a primitive int, so it is never null.
 */
package epic.mychart.android.library.api.alerts;

/**
 * An alert that tells the patient there are new financial assistance letters.
 */
public interface IWPNewFinancialAssistanceLettersAlert extends IWPAlert {
    int getLettersCount();
}
