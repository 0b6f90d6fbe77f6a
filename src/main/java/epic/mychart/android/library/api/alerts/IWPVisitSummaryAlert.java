/*
 * Carries the provider, getVisitDAT value, formatted visit date and visit type that a visit
 * summary alert shows.
 */
package epic.mychart.android.library.api.alerts;

/**
 * An alert that tells the patient a visit summary is available.
 */
public interface IWPVisitSummaryAlert extends IWPAlert {
    String getProviderName();

    String getVisitDAT();

    IWPFormattedDate getVisitDate();

    String getVisitType();
}
