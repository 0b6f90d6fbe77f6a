/*
 * Feed item that Gson reads from a JSON object carrying a what's-new text, a department, an
 * encounter reason, start and end date texts, and a context ID. All of these are kept as the
 * server's preformatted strings, the getters return them unchanged, and the item renders with its
 * own feed layout.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class MyChartNowFeedItem extends FeedItem {
    @SerializedName("WhatsNewDisplayText")
    private String _whatsNewDisplayText;
    @SerializedName("DepartmentDisplayText")
    private String _departmentDisplayText;
    @SerializedName("EncounterReasonDisplayText")
    private String _encounterReasonDisplayText;
    @SerializedName("StartDateDisplayText")
    private String _startDateDisplayText;
    @SerializedName("EndDateDisplayText")
    private String _endDateDisplayText;
    /**
     * The context ID is stored as a string and passed through without parsing. It is null when the
     * JSON omits it.
     */
    @SerializedName("NowContextId")
    private String _nowContextId;

    public String getWhatsNewDisplayText() {
        return _whatsNewDisplayText;
    }

    public String getDepartmentDisplayText() {
        return _departmentDisplayText;
    }

    public String getEncounterReasonDisplayText() {
        return _encounterReasonDisplayText;
    }

    public String getStartDateDisplayText() {
        return _startDateDisplayText;
    }

    public String getEndDateDisplayText() {
        return _endDateDisplayText;
    }

    public String getNowContextId() {
        return _nowContextId;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_mychart_now;
    }
}
