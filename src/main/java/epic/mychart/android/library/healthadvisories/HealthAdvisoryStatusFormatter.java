package epic.mychart.android.library.healthadvisories;

import android.content.Context;
import android.util.MutableInt;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtils2;

/**
 * This class is responsible managing the logic to display the appropriate status, date and color
 * for the given advisory's state.
 */
public final class HealthAdvisoryStatusFormatter
{
    /**
     * Private constructor so that this class is not instantiated. All members and methods must be
     * marked static.
     */
    private HealthAdvisoryStatusFormatter()
    {

    }

    /**
     * Method for determine what text should be displayed for a given health advisory
     *
     * @param advisory The health advisory to display status information about
     * @param context The app context
     * @param statusOut The buffer to place, and return, the resulting status information
     * @param dateOut The buffer to place the derived status date
     * @param colorOut The mutable int to place the resulting status color into
     * @param formattedDateOut A temporary buffer that is cleared for pending updates
     */
    public static void populateStatus(final HealthAdvisory advisory, final Context context, StringBuilder statusOut,
                                      StringBuilder dateOut, final MutableInt colorOut, StringBuilder formattedDateOut)
    {
        // clear the buffers
        statusOut.setLength(0);
        // colorOut is not reset here, so for a pending update or an unknown status it keeps
        // whatever value it had before.
        dateOut.setLength(0);

        // retrieve the relevant properties from the advisory
        final String statusText = advisory.getDueDateOverride();
        // When the status is Due or Overdue, a due-date override takes priority over the computed
        // date text.
        final HealthAdvisory.Status status = advisory.getStatus();

        // pending updates use the same status for every advisory
        if (advisory.getUpdateInfo() != null && advisory.getUpdateInfo().isUpdatePending())
        {
            // clear the temp buffer
            formattedDateOut.setLength(0);

            // update date
            dateOut.append(DateUtil.formatDate(context, advisory.getUpdateInfo().getEnteredDate()));

            // status: pending until date
            if (!TextUtils2.isEmpty(dateOut))
            {
                // A pending update shows the entered date, whatever the status is, and sets no
                // color.
                statusOut.append(context.getString(R.string.wp_advisory_status_pendingwithdate, dateOut));
            }
            else
            {
                // if there is no date to append, leave the status empty
                statusOut.setLength(0);
            }
        }
        else
        {
            // if we're due or overdue, and have a due date override, that's what the status will be for sure
            if (!TextUtils2.isEmpty(statusText) &&
                    (status == HealthAdvisory.Status.Overdue || status == HealthAdvisory.Status.Due))
            {
                // An override of "<blank>" (ignoring case) produces an empty status but still sets
                // the color.
                statusOut.append(advisory.getDueDateOverride());

                // <Blank> is a special case, just interpreted as a blank string
                if (statusOut.toString().equalsIgnoreCase("<blank>"))
                {
                    statusOut.setLength(0);
                }

                // set the appropriate color for the status
                if (status == HealthAdvisory.Status.Overdue)
                {
                    colorOut.value = R.color.wp_HealthAdvisory_Overdue;
                }
                else
                {
                    colorOut.value = R.color.wp_HealthAdvisory_Due;
                }
            }
            else
            {
                // Each status uses the "with date" string when a date can be formatted, and the
                // plain string otherwise.
                switch (status)
                {
                    case Overdue:
                        colorOut.value = R.color.wp_HealthAdvisory_Overdue;

                        // append the date
                        dateOut.append(DateUtil.formatDate(context, advisory.getDueDate()));

                        // if no due date, just use Overdue
                        if (TextUtils2.isEmpty(dateOut))
                        {
                            statusOut.append(context.getString(R.string.wp_advisory_status_overdue));
                        }
                        // otherwise, overdue since date
                        else
                        {
                            statusOut.append(context.getString(R.string.wp_advisory_status_overduewithdate, dateOut));
                        }
                        break;
                    case Due:
                        colorOut.value = R.color.wp_HealthAdvisory_Due;

                        // append the date
                        dateOut.append(DateUtil.formatDate(context, advisory.getDueDate()));

                        // if no due date, just use Due
                        if (TextUtils2.isEmpty(dateOut))
                        {
                            statusOut.append(context.getString(R.string.wp_advisory_status_due));
                        }
                        // otherwise, due since date
                        else
                        {
                            statusOut.append(context.getString(R.string.wp_advisory_status_duewithdate, dateOut));
                        }
                        break;
                    case DueSoon:
                        colorOut.value = R.color.wp_HealthAdvisory_DueSoon;

                        // append the date
                        dateOut.append(DateUtil.formatDate(context, advisory.getDueDate()));

                        // if no due date, just use Due Soon
                        if (TextUtils2.isEmpty(dateOut))
                        {
                            statusOut.append(context.getString(R.string.wp_advisory_status_duesoon));
                        }
                        // otherwise, due soon with date
                        else
                        {
                            statusOut.append(context.getString(R.string.wp_advisory_status_duesoonwithdate, dateOut));
                        }
                        break;
                    case Postponed:
                        colorOut.value = R.color.wp_HealthAdvisory_Postponed;

                        // append the date
                        dateOut.append(DateUtil.formatDate(context, advisory.getPostponedDate()));

                        // if no postponed date, just use Postponed
                        if (TextUtils2.isEmpty(dateOut))
                        {
                            statusOut.append(context.getString(R.string.wp_advisory_status_postponed));
                        }
                        // otherwise, postponed with date
                        else
                        {
                            statusOut.append(context.getString(R.string.wp_advisory_status_postponedwithdate, dateOut));
                        }
                        break;
                    case NotDue:
                        colorOut.value = R.color.wp_HealthAdvisory_NotDue;

                        // append the date
                        dateOut.append(DateUtil.formatDate(context, advisory.getDueDate()));

                        // if no due date, just use Not Due
                        if (TextUtils2.isEmpty(dateOut))
                        {
                            statusOut.append(context.getString(R.string.wp_advisory_status_notdue));
                        }
                        // otherwise, Not Due until date
                        else
                        {
                            statusOut.append(context.getString(R.string.wp_advisory_status_notduewithdate, dateOut));
                        }
                        break;
                    case Addressed:
                        colorOut.value = R.color.wp_HealthAdvisory_Addressed;

                        // for addressed, show the last done date
                        dateOut.append(DateUtil.formatDate(context, advisory.getLastDoneDate()));

                        // if no last done date, just use Addressed
                        if (TextUtils2.isEmpty(dateOut))
                        {
                            statusOut.append(context.getString(R.string.wp_advisory_status_addressed));
                        }
                        // otherwise, Addressed on date
                        else
                        {
                            statusOut.append(context.getString(R.string.wp_advisory_status_addressedwithdate, dateOut));
                        }
                        break;
                    case Completed:
                        colorOut.value = R.color.wp_HealthAdvisory_Completed;

                        // for completed, show the last done date
                        dateOut.append(DateUtil.formatDate(context, advisory.getLastDoneDate()));

                        // if no last done date, just use Completed
                        if (TextUtils2.isEmpty(dateOut))
                        {
                            statusOut.append(context.getString(R.string.wp_advisory_status_completed));
                        }
                        // otherwise, Completed on date
                        else
                        {
                            statusOut.append(context.getString(R.string.wp_advisory_status_completedwithdate, dateOut));
                        }
                        break;
                    case AgedOut:
                    case Excluded:
                        // These statuses show the not-due text with the never-due color, and they
                        // ignore any date.
                        colorOut.value = R.color.wp_HealthAdvisory_NeverDue;

                        // aged out and excluded both use the not due status
                        statusOut.append(context.getString(R.string.wp_advisory_status_notdue));
                        break;
                    default:
                        // this represents an error case where the advisory is somehow in an unknown
                        // or missing value for status
                        statusOut.append(context.getString(R.string.wp_advisory_status_unknown, advisory.getStatusText()));
                        break;
                }
            }
        }
    }

    /**
     * Get the text for the lastDone date based on whether there is a valid lastDoneDate available
     * and on the advisory's status.
     *
     * @param advisory The HealthAdvisory to grab the lastDoneDate out of, if there is one
     * @param context The application context
     * @return The appropriate text to display
     */
    public static String getLastDoneText(final HealthAdvisory advisory, final Context context)
    {
        final HealthAdvisory.Status status = advisory.getStatus();
        // Addressed and Completed already show the last done date in their status, so it is not
        // repeated here.
        if (advisory.getLastDoneDate() != null && status != HealthAdvisory.Status.Addressed &&
                status != HealthAdvisory.Status.Completed)
        {
            return context.getString(R.string.wp_advisories_lastdone,
                    DateUtil.formatDate(context, advisory.getLastDoneDate()));
        }
        return "";
    }
}
