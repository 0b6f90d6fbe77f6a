/*
 * Gson-filled texts for a visit's date, time, provider, department and arrival location, plus an
 * ISO date string and a numeric year. getDate looks up a date parser in the component registry on
 * each call and parses the ISO string. getYear prefers the year of that parsed date and falls back
 * to the Year field when no date can be produced.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;

public class VisitDisplayDetails {
    @SerializedName("DayDisplayText")
    private String _dayDisplayText;
    @SerializedName("MonthDisplayText")
    private String _monthDisplayText;
    @SerializedName("YearDisplayText")
    private String _yearDisplayText;
    @SerializedName("WeekdayDisplayText")
    private String _weekdayDisplayText;
    @SerializedName("TimeDisplayText")
    private String _timeDisplayText;
    @SerializedName("DateIso")
    private String _dateIso;
    @SerializedName("ProviderDisplayText")
    private String _providerDisplayText;
    @SerializedName("DepartmentDisplayText")
    private String _departmentDisplayText;
    @SerializedName("ArrivalLocationDisplayText")
    private String _arrivalLocationDisplayText;
    /**
     * Fallback year, used only when getDate returns null; it is zero if the JSON has no Year key.
     */
    @SerializedName("Year")
    private int _year;

    public String getDayDisplayText() {
        return _dayDisplayText;
    }

    public String getMonthDisplayText() {
        return _monthDisplayText;
    }

    public String getYearDisplayText() {
        return _yearDisplayText;
    }

    public String getWeekdayDisplayText() {
        return _weekdayDisplayText;
    }

    public String getTimeDisplayText() {
        return _timeDisplayText;
    }

    /**
     * Returns null when no parser API is registered or the ISO string is blank; otherwise it
     * returns whatever parseServerDate produces. Nothing is cached, so every call repeats the
     * registry lookup and the parse.
     */
    public Date getDate() {
        IMyChartRefComponentAPI myChartRefApi = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefApi != null && !StringUtils.isBlank(_dateIso))
            return myChartRefApi.parseServerDate(_dateIso);
        return null;
    }

    public String getProviderDisplayText() {
        return _providerDisplayText;
    }

    public String getDepartmentDisplayText() {
        return _departmentDisplayText;
    }

    public String getArrivalLocationDisplayText() {
        return _arrivalLocationDisplayText;
    }

    /**
     * The year is read through Calendar.getInstance, which uses the device's default time zone. A
     * date close to midnight at New Year can therefore give a different year than the server's
     * Year field, which is used only when getDate returns null.
     */
    public int getYear() {
        Date date = getDate();
        if (date == null)
            return _year;
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR);
    }
}
