/*
 * Prepares the display pieces for one surgical case: a header whose title is formatted on demand
 * from the case date and time, one SurgicalProcedureViewModel per procedure, and an instructions
 * view model when the case has instructions. The title picks a plural resource by procedure count
 * and by the kind of time: a fuzzy AM/PM label, an exact time in the given zone, or none. It adds
 * the zone name when that zone differs from the device default.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;
import android.text.format.DateFormat;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.SurgicalCase;
import epic.mychart.android.library.appointments.Models.SurgicalProcedure;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SurgicalCaseItemViewModel {
    // Getters.

    public SectionHeaderViewModel getHeader() {
        return header;
    }

    public List<SurgicalProcedureViewModel> getProcedures() {
        return procedures;
    }

    public SurgicalInstructionsViewModel getNestedCaseInfo() {
        return nestedCaseInfo;
    }

    // Setters.

    public void setHeader(SectionHeaderViewModel header) {
        this.header = header;
    }

    public void setProcedures(List<SurgicalProcedureViewModel> procedures) {
        this.procedures = procedures;
    }

    public void setNestedCaseInfo(SurgicalInstructionsViewModel nestedCaseInfo) {
        this.nestedCaseInfo = nestedCaseInfo;
    }

    /**
     * Constructor.
     *
     * @param surgicalCase  Surgical case to display.
     * @param timeZone  TimeZone to display associated with the surgical case, such as the time zone associated to the parent appointment.
     */
    public SurgicalCaseItemViewModel(final SurgicalCase surgicalCase, final TimeZone timeZone) {
        // Computed each time text is requested with a Context, so the locale and the device's
        // 12/24-hour setting are read at display time.
        DisplayText title = new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart() {
            @Override
            public String getText(Context context) {
                // getTimeOfDay must not return null, because isEmpty is called on it below.
                String timeOfDay = surgicalCase.getTimeOfDay();
                String timeOfDayLabel = "";
                Date date = surgicalCase.getDate();

                // Without a date the title is empty, whatever the time fields hold.
                if (date == null) {
                    return "";
                }

                String formattedDate = DateUtil.formatDateType(context, date, DateUtil.DateFormatType.FULL_WITHOUT_TIME_OR_YEAR);

                // A non-empty time of day is a fuzzy time and takes priority over an exact surgery
                // time. Example: "early am" upper-cases to "EARLY AM", which contains "AM", so the
                // label is AM. Text that contains neither AM nor PM leaves the label empty.
                if (!timeOfDay.isEmpty()) { // fuzzy time
                    timeOfDay = timeOfDay.toUpperCase();
                    // time of day contains AM or PM
                    if (timeOfDay.contains("AM")) {
                        timeOfDayLabel = "AM";
                    } else if (timeOfDay.contains("PM")) {
                        timeOfDayLabel = "PM";
                    }
                } else if (!TextUtil.isEmpty(surgicalCase.getSurgeryTime())) {
                    // Exact time: the date itself is formatted in the given zone, 24-hour when the
                    // device uses it. getSurgeryTime is only checked for emptiness.
                    timeOfDayLabel = DateUtil.formatDateInZone(context, date, DateFormat.is24HourFormat(context)? DateUtil.DateFormatType.TIME_24 : DateUtil.DateFormatType.TIME, timeZone);
                }

                // A null procedure list counts as zero for the plural choice.
                int numProcedures = surgicalCase.getProcedures() == null ? 0 : surgicalCase.getProcedures().size();
                String timeString;
                // An empty label gives a date-only title. Example: fuzzy text "morning" yields no
                // label and lands here.
                if (timeOfDayLabel.isEmpty()) {
                    timeString = context.getResources().getQuantityString(R.plurals.wp_appointment_surgical_details_title_time_none, numProcedures, formattedDate);
                } else if (!timeOfDay.isEmpty()) { // fuzzy time
                    // Fuzzy labels use separate 12- and 24-hour resources, with only the date as
                    // argument.
                    if (DateFormat.is24HourFormat(context)) {
                        if (timeOfDayLabel.equals("AM")) {
                            timeString = context.getResources().getQuantityString(R.plurals.wp_appointment_surgical_details_title_time_fuzzy_24Hour_AM, numProcedures, formattedDate);
                        } else if (timeOfDayLabel.equals("PM")) {
                            timeString = context.getResources().getQuantityString(R.plurals.wp_appointment_surgical_details_title_time_fuzzy_24Hour_PM, numProcedures, formattedDate);
                        } else {
                            timeString = context.getResources().getQuantityString(R.plurals.wp_appointment_surgical_details_title_time_none, numProcedures, formattedDate);
                        }
                    } else { // 12 hour format
                        if (timeOfDayLabel.equals("AM")) {
                            timeString = context.getResources().getQuantityString(R.plurals.wp_appointment_surgical_details_title_time_fuzzy_12Hour_AM, numProcedures, formattedDate);
                        } else if (timeOfDayLabel.equals("PM")) {
                            timeString = context.getResources().getQuantityString(R.plurals.wp_appointment_surgical_details_title_time_fuzzy_12Hour_PM, numProcedures, formattedDate);
                        } else {
                            timeString = context.getResources().getQuantityString(R.plurals.wp_appointment_surgical_details_title_time_none, numProcedures, formattedDate);
                        }
                    }
                } else {
                    // For an exact time, the formatted time is passed as the second format
                    // argument.
                    timeString = context.getResources().getQuantityString(R.plurals.wp_appointment_surgical_details_title_time_full, numProcedures, formattedDate, timeOfDayLabel);
                }

                // The zone name is appended for any time label, fuzzy or exact, but only when the
                // given zone differs from the device default and the formatted name is not empty.
                if (!timeOfDayLabel.isEmpty() && !TimeZone.getDefault().equals(timeZone)) {
                    String formattedTimeZone = AppointmentService.formatTimeZoneName(timeZone, date);
                    if (!TextUtil.isEmpty(formattedTimeZone)) {
                        timeString = context.getString(R.string.wp_futureappointmenttime_timetimezone, timeString, formattedTimeZone);
                    }
                }

                return timeString;
            }
        });
        setHeader(new SectionHeaderViewModel(title));
        List<SurgicalProcedureViewModel> viewModels = new ArrayList<>();

        // The case's procedures are iterated directly, so the case must supply a non-null list
        // here. Each becomes a view model in the same order.
        for (SurgicalProcedure sc : surgicalCase.getProcedures()) {
            viewModels.add(new SurgicalProcedureViewModel(sc));
        }
        setProcedures(viewModels);

        // nestedCaseInfo stays null when the case has no instructions.
        if (SurgicalInstructionsViewModel.hasSurgicalCaseInstructions(surgicalCase)) {
            setNestedCaseInfo(new SurgicalInstructionsViewModel(surgicalCase));
        }
    }

    private SectionHeaderViewModel header;
    private List<SurgicalProcedureViewModel> procedures;
    private SurgicalInstructionsViewModel nestedCaseInfo;
}
