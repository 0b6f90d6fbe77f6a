package epic.mychart.android.library.api.alerts;

/**
 * An alert that tells the patient there are scheduling tickets.
 */
public interface IWPSchedulingTicketAlert extends IWPAlert {}
