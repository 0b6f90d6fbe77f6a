/*
 * Holds the medication administration details Gson decodes for an event: standalone medications,
 * groups of linked medications, and settings for confidential medications and proxies. Each
 * MedicationInstance turns its raw status, times and action name into the status text, resolved
 * flag and icon shown to the user, and prefers ISO time strings over the Date fields.
 * OrderLinkType supplies the word that joins medications in a linked group, and AdminStatusType
 * maps the numeric status codes.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import android.content.Context;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.utilities.TimeSpanFormatter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InpatientMedAdminEventDetails {

    /**
     * Names of proxies the server lists as unable to see confidential medications; they are passed
     * through unchanged.
     */
    @SerializedName("ProxiesWhoCantAccessConfMeds")
    private List<String> _proxiesWhoCantAccessConfMeds;

    @SerializedName("HighlightConfMeds")
    private boolean _highlightConfMeds;

    @SerializedName("Medications")
    private ArrayList<MedicationInstance> _medications;

    /**
     * Groups of medications joined by an order link type, kept separate from the standalone list
     * above.
     */
    @SerializedName("LinkedMedications")
    private ArrayList<LinkedMedicationsGroup> _linkedMedications;

    public ArrayList<LinkedMedicationsGroup> getLinkedMedications() {
        return _linkedMedications;
    }

    public ArrayList<MedicationInstance> getMedications() {
        return _medications;
    }


    public List<String> getProxiesWhoCantAccessConfMeds() {
        return _proxiesWhoCantAccessConfMeds;
    }

    public boolean isHighlightConfMeds() {
        return _highlightConfMeds;
    }

    /**
     * One set of medications that share a single OrderLinkType.
     */
    public class LinkedMedicationsGroup {
        @SerializedName("OrderLinkType")
        private OrderLinkType _orderLinkType;

        @SerializedName("Medications")
        private ArrayList<MedicationInstance> _medications;

        public ArrayList<MedicationInstance> getMedications() { return _medications; }

        public OrderLinkType getOrderLinkType() { return _orderLinkType;  }
    }

    /**
     * One medication order with its administration state, which is also an inline education source
     * of the MEDICATIONS type keyed by the order ID.
     */
    public class MedicationInstance implements IInlineEducationSource {
        @SerializedName("ActionName")
        private String _actionName;

        @SerializedName("AdminStatus")
        private AdminStatusType _adminStatus;

        @SerializedName("AdministeringProvider")
        private InpatientEventDetailsProvider _administeringProvider;

        @SerializedName("Dose")
        private String _dose;

        @SerializedName("DoseUnit")
        private String _doseUnit;

        @SerializedName("Frequency")
        private String _frequency;

        @SerializedName("InstantDue")
        private Date _instantDue;

        @SerializedName("InstantDueISO")
        private String _instantDueISO;

        @SerializedName("InstantTaken")
        private Date _instantTaken;

        @SerializedName("InstantTakenISO")
        private String _instantTakenISO;

        @SerializedName("IsHiddenFromProxies")
        private boolean _isHiddenFromProxies;

        @SerializedName("Name")
        private String _name;

        @SerializedName("OrderID")
        private String _ordID;

        @SerializedName("IsDiscontinued")
        private boolean _isDiscontinued;

        @SerializedName("OrderingProvider")
        private InpatientEventDetailsProvider _orderingProvider;

        @SerializedName("Route")
        private String _route;

        @SerializedName("ReasonNotGiven")
        private String _reasonNotGiven;

        @SerializedName("HasEducationSource")
        private boolean _hasEducationSource;

        public boolean isHiddenFromProxies() {
            return _isHiddenFromProxies;
        }

        // The order ID up to the first '^'
        @Override
        public String getId() {
            // For an order ID of 4417^3 this gives 4417, and an ID without a caret is returned
            // whole.
            return _ordID.split("\\^")[0];
        }

        @Override
        public InlineEducationContextProvider.InlineEducationType getType() {
            return InlineEducationContextProvider.InlineEducationType.MEDICATIONS;
        }

        /**
         * A null status gives false. UNKNOWN with the discontinued flag gives true, and DUE gives
         * false. Any other status, including UNKNOWN without the flag, counts as resolved only
         * when the due time, taken time and action name are all present.
         */
        public Boolean isStatusResolved() {
            if (_adminStatus != null) {
                if (_adminStatus == AdminStatusType.UNKNOWN && _isDiscontinued) {
                    return true;
                }
                if (_adminStatus != AdminStatusType.DUE) {
                    return _instantDue != null
                            && _instantTaken != null
                            && _actionName != null;
                }
            }
            return false;
        }

        public String getStatusText(Context context) {
            // The detailed wording needs the status, both times and the action name. Without them,
            // only the discontinued message or an empty string remains.
            if (_adminStatus != null && _instantDue != null && _instantTaken != null && _actionName != null) {
                Date dueDate = DateUtil.parseISODate(_instantDueISO);
                if (dueDate == null) dueDate = _instantDue;
                Date takenDate = DateUtil.parseISODate(_instantTakenISO);
                if (takenDate == null) takenDate = _instantTaken;

                // A completed dose shows the taken time alone when it was taken on its due day.
                // Otherwise it adds a relative day, as when a dose was due on one day but taken
                // after midnight.
                if(_adminStatus == AdminStatusType.COMPLETED) {
                    if(DateUtil.isSameDay(dueDate, takenDate)) {
                        return context.getString(R.string.wp_happening_soon_medication_completed, _actionName, DateUtil.formatDate(takenDate, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES));
                    } else {
                        return context.getString(R.string.wp_happening_soon_medication_completed_with_day, _actionName, DateUtil.formatDate(takenDate, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES), TimeSpanFormatter.getRelativeDayText(takenDate, context));
                    }
                } else {
                    // For other statuses a reason is appended only when it is non-blank and
                    // differs from the action name, so the same word is never shown twice.
                    if(!StringUtils.isBlank(_reasonNotGiven)) {
                        if(StringUtils.equalsNullSafe(_reasonNotGiven, _actionName)) {
                            return _actionName;
                        } else {
                            return context.getString(R.string.wp_happening_soon_medication_not_given_with_reason, _actionName, _reasonNotGiven);
                        }
                    } else {
                        return _actionName;
                    }
                }
            } else if(_isDiscontinued) {
                return context.getString(R.string.wp_happening_soon_medication_discontinued);
            } else {
                return "";
            }
        }

        public String getName() {
            return _name;
        }

        /**
         * Every non-null status maps to the incomplete icon except COMPLETED, and UNKNOWN reaches
         * that same icon whether or not the order is discontinued. -1 means there is no status and
         * so no icon.
         */
        public int getStatusIconResource() {
            if (_adminStatus != null) {
                switch (_adminStatus) {
                    case COMPLETED:
                        return R.drawable.complete_task_or_med;
                    case UNKNOWN:
                        if(_isDiscontinued) {
                            return R.drawable.incomplete_task_or_med;
                        }
                        // Fall back to default icon if the data is available but the status is not discontinued
                    default:
                        return R.drawable.incomplete_task_or_med;
                }
            } else {
                return -1;
            }
        }

        public InpatientEventDetailsProvider getAdministeringProvider() {
            return _administeringProvider;
        }

        public InpatientEventDetailsProvider getOrderingProvider() {
            return _orderingProvider;
        }

        /**
         * Joins dose, unit, route and frequency with single spaces and skips blank parts; the unit
         * is kept only when a dose is present. For 5, mg, oral and daily the result is "5 mg oral
         * daily". With a blank dose, unit mg and route oral, it is "oral".
         */
        public String getDoseSummary() {
            ArrayList<String> components = new ArrayList<>();
            if(!StringUtils.isBlank(_dose)) {
                components.add(_dose); // Dose
                if(!StringUtils.isBlank(_doseUnit)) components.add(_doseUnit); // Dose Units
            }
            if(!StringUtils.isBlank(_route)) components.add(_route); // Route
            if(!StringUtils.isBlank(_frequency)) components.add(_frequency); // Frequency

            String summary = "";
            // A space is added only before parts after the first, so there is no leading or
            // trailing space.
            for(String component : components) {
                if(!summary.isEmpty()) summary = summary.concat(" ");
                summary = summary.concat(component);
            }

            return summary;
        }

        public AdminStatusType getAdminStatus() {
            return _adminStatus;
        }

        @Override
        public boolean isAvailable() {
            // Available when MEDICATIONS education is enabled globally or when this medication
            // carries its own education source flag.
            return InlineEducationContextProvider.getInstance().isTypeEnabled(getType()) || _hasEducationSource;
        }

        @Override
        public String getDescription() {
            return "";
        }
    }

    /**
     * The JSON codes are 1, 2 and 4. Only OR and AND have a display word; FOLLOWED_BY, or a null
     * context, gives an empty string.
     */
    public enum OrderLinkType {
        @SerializedName("1")
        FOLLOWED_BY,

        @SerializedName("2")
        OR,

        @SerializedName("4")
        AND;

        public String getName(Context context) {
            if (context == null) {
                return "";
            }
            switch (this) {
                case OR:
                    return context.getString(R.string.wp_happening_soon_medications_linked_or);
                case AND:
                    return context.getString(R.string.wp_happening_soon_medications_linked_and);
                default:
                    return "";
            }
        }
    }

    /**
     * Gson maps the string codes 0 to 4 to these statuses. UNKNOWN and DUE get special handling in
     * isStatusResolved, and COMPLETED alone gets the complete icon.
     */
    public enum AdminStatusType {
        @SerializedName("0")
        UNKNOWN,

        @SerializedName("1")
        COMPLETED,

        @SerializedName("2")
        SKIPPED,

        @SerializedName("3")
        CANCELED,

        @SerializedName("4")
        DUE
    }
}
