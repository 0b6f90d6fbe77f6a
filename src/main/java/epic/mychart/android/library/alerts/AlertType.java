/*
 * Lists the alert kinds, each tied to an integer code and a string code, and acts as a factory:
 * every constant overrides createAlert to build a BaseAlert subclass from a DummyAlert. Callers
 * turn a server value into a constant with fromInt or fromString. Both scan all constants in
 * declaration order and fall back to NONE when nothing matches, and the caller then calls
 * createAlert on the result. Four constants with codes -10 to -13 throw
 * UnsupportedOperationException from createAlert. NONE builds a BlankAlert, so a code that matches
 * nothing still yields an alert object.
 */
package epic.mychart.android.library.alerts;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.alerts.models.BaseAlert;
import epic.mychart.android.library.alerts.models.BillingAutopayErrorsAlert;
import epic.mychart.android.library.alerts.models.BillingBalanceDueAlert;
import epic.mychart.android.library.alerts.models.BillingLettersAlert;
import epic.mychart.android.library.alerts.models.BillingStatementsAlert;
import epic.mychart.android.library.alerts.models.BlankAlert;
import epic.mychart.android.library.alerts.models.CommunityConnectionAlert;
import epic.mychart.android.library.alerts.models.DummyAlert;
import epic.mychart.android.library.alerts.models.EstimatesAlert;
import epic.mychart.android.library.alerts.models.FastPassOfferAlert;
import epic.mychart.android.library.alerts.models.FastPassOfferExpiredAlert;
import epic.mychart.android.library.alerts.models.FinancialAssistanceLettersAlert;
import epic.mychart.android.library.alerts.models.HealthRemindersAlert;
import epic.mychart.android.library.alerts.models.InpatientLabsAlert;
import epic.mychart.android.library.alerts.models.InsuranceInvoicesAlert;
import epic.mychart.android.library.alerts.models.LettersAlert;
import epic.mychart.android.library.alerts.models.MessagesAlert;
import epic.mychart.android.library.alerts.models.NoEmailOnFileAlert;
import epic.mychart.android.library.alerts.models.NotificationPreferencesAlert;
import epic.mychart.android.library.alerts.models.OutpatientLabsAlert;
import epic.mychart.android.library.alerts.models.PaperlessSignupAlert;
import epic.mychart.android.library.alerts.models.PasswordExpireAlert;
import epic.mychart.android.library.alerts.models.QuestionnaireRemindersAlert;
import epic.mychart.android.library.alerts.models.ReleasedDocumentAlert;
import epic.mychart.android.library.alerts.models.ResearchStudiesAlert;
import epic.mychart.android.library.alerts.models.RxRefillsDeliveredAlert;
import epic.mychart.android.library.alerts.models.RxRefillsDueAlert;
import epic.mychart.android.library.alerts.models.RxRefillsReadyAlert;
import epic.mychart.android.library.alerts.models.RxRefillsReadyForPickupAlert;
import epic.mychart.android.library.alerts.models.TelemedicineAlert;
import epic.mychart.android.library.alerts.models.TicketSchedulingAlert;
import epic.mychart.android.library.alerts.models.TodoChangesAlert;
import epic.mychart.android.library.alerts.models.TodoTasksAlert;
import epic.mychart.android.library.alerts.models.UpcomingAppointmentsAlert;
import epic.mychart.android.library.alerts.models.VisitSummaryAlert;
import epic.mychart.android.library.utilities.TextUtils2;

/**
 * An enumerator of the types of alerts.
 */
public enum AlertType {
    /**
     * Constants whose alert class takes a Context, like this one, pass it through; the others
     * ignore the context argument.
     */
    PASSWORD_EXPIRE(1, "passwordexpire") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new PasswordExpireAlert(context, alertModel);
        }
    },
    NO_EMAIL_ON_FILE(2, "emptyemail") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new NoEmailOnFileAlert(alertModel);
        }
    },
    NEW_RELEASED_DOCUMENT(3, "newreleaseddocuments") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new ReleasedDocumentAlert(alertModel);
        }
    },
    /**
     * The codes are not contiguous and must stay unique across all constants, because fromInt
     * returns the first match in declaration order.
     */
    UPCOMING_APPOINTMENT(20, "upcomingappointments") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new UpcomingAppointmentsAlert(context, alertModel);
        }
    },
    /**
     * AlertFormattedDate checks for this constant and formats the alert's date in the device's
     * default time zone, not the zone parsed from the date string.
     */
    TELEMEDICINE(21, "telemedicine") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new TelemedicineAlert(context, alertModel);
        }
    },
    SCHEDULING_TICKET(23, "tickets") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new TicketSchedulingAlert(alertModel);
        }
    },
    FAST_PASS_OFFER(24, "autowaitlist") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new FastPassOfferAlert(alertModel);
        }
    },
    /**
     * The expired offer has its own code, 25, and its own alert class, separate from the live
     * offer at 24.
     */
    FAST_PASS_OFFER_EXPIRED(25, "app_autowaitlistexpired") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new FastPassOfferExpiredAlert(alertModel);
        }
    },
    /**
     * This constant builds a VisitSummaryAlert, so the constant name and the alert class name
     * differ when tracing usages.
     */
    RECENT_ENCOUNTER(26, "recentencounter") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new VisitSummaryAlert(context, alertModel);
        }
    },
    NEW_MESSAGE(40, "newmessages") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new MessagesAlert(alertModel);
        }
    },
    NEW_LETTER(41, "newletters") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new LettersAlert(alertModel);
        }
    },
    /**
     * NEW_LABS and NEW_OUTPATIENT_LAB both create an OutpatientLabsAlert, so codes 60 and 61
     * produce the same alert class.
     */
    NEW_LABS(60, "newlabs") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new OutpatientLabsAlert(context, alertModel);
        }
    },
    NEW_OUTPATIENT_LAB(61, "newoplabs") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new OutpatientLabsAlert(context, alertModel);
        }
    },
    /**
     * Code 62 uses a separate InpatientLabsAlert class, which also takes the context.
     */
    NEW_INPATIENT_LAB(62, "newiplabs") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new InpatientLabsAlert(context, alertModel);
        }
    },
    RX_REFILL_READY(80, "prescriptionsready") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new RxRefillsReadyAlert(alertModel);
        }
    },
    RX_REFILL_READY_FOR_PICKUP(81, "app_prescriptionreadyforpickup") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new RxRefillsReadyForPickupAlert(alertModel);
        }
    },
    RX_REFILL_DELIVERED(82, "app_prescriptiondelivered") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new RxRefillsDeliveredAlert(alertModel);
        }
    },
    RX_REFILL_DUE(83, "prescriptionrenewal") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new RxRefillsDueAlert(alertModel);
        }
    },
    HEALTH_REMINDERS(100, "healthreminders") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new HealthRemindersAlert(alertModel);
        }
    },
    PAPERLESS_SIGNUP(120, "paperlesssignup") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new PaperlessSignupAlert(alertModel);
        }
    },
    BILLING_BALANCE_DUE(121, "balancedue") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new BillingBalanceDueAlert(alertModel);
        }
    },
    BILLING_AUTOPAY_ERROR(122, "autopaycreditcardproblem") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new BillingAutopayErrorsAlert(alertModel);
        }
    },
    /**
     * The billing codes run from 120 to 125; this one also passes the context, into
     * BillingStatementsAlert.
     */
    NEW_BILLING_STATEMENT(123, "newstatements") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new BillingStatementsAlert(context, alertModel);
        }
    },
    NEW_BILLING_LETTER(124, "newbillingletters") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new BillingLettersAlert(alertModel);
        }
    },
    NEW_INSURANCE_INVOICE(125, "newinsuranceinvoice") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new InsuranceInvoicesAlert(alertModel);
        }
    },
    QUESTIONNAIRE_REMINDER(140, "questionnaires") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new QuestionnaireRemindersAlert(alertModel);
        }
    },
    JOIN_RESEARCH_STUDY(160, "research") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new ResearchStudiesAlert(alertModel);
        }
    },
    UPDATE_NOTIFICATION_PREFERENCES(180, "notificationreview") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new NotificationPreferencesAlert(alertModel);
        }
    },
    NEW_ESTIMATES(190, "newestimate") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new EstimatesAlert(alertModel);
        }
    },
    NEW_FINANCIAL_ASSISTANCE_LETTER(200, "newfaletters") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new FinancialAssistanceLettersAlert(alertModel);
        }
    },
    TODO_TASKS(2000, "todotasks") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new TodoTasksAlert(alertModel);
        }
    },
    TODO_CHANGE_TASKS(2001, "todochangetasks") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new TodoChangesAlert(alertModel);
        }
    },
    /**
     * Like the other constants that take a context, this passes the caller's context into
     * CommunityConnectionAlert.
     */
    NEW_COMMUNITY_CONNECTION(3000, "happy2g") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new CommunityConnectionAlert(context, alertModel);
        }
    },

    /**
     * The four constants with codes -10 to -13 cannot be built through createAlert, and each
     * exception message names the AlertFactory method to use instead. A constant that fromInt or
     * fromString returns for these codes must not be passed to createAlert.
     */
    PUSH_NOTIFICATION_REGISTRATION(-10, "push_notification_registration") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            throw new java.lang.UnsupportedOperationException("Invalid call, use AlertFactory.makePushNotificationRegistrationAlert");
        }
    },

    PROXY_ACCESS_EXPIRATION(-11, "proxy_access_expiration") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            throw new java.lang.UnsupportedOperationException("Invalid call, use AlertFactory.makeAccessExpirationAlert");
        }
    },

    WEB_ONLY(-12, "web_only") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            throw new java.lang.UnsupportedOperationException("Invalid call, use AlertFactory.makeJumpToWebAlert");
        }
    },
    /**
     * Like the three constants above, this one throws instead of returning an alert.
     */
    NEW_FEATURE(-13, "newfeature") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            throw new java.lang.UnsupportedOperationException("Invalid call, use AlertFactory.makeNewFeatureAlert");
        }
    },

    /**
     * Fallback for fromInt and fromString when nothing matches; its own code -1 also maps back to
     * it through fromInt, and its createAlert returns a BlankAlert instead of throwing.
     */
    NONE(-1, "") {
        @Override
        public BaseAlert createAlert(Context context, DummyAlert alertModel) {
            return new BlankAlert(alertModel);
        }
    };

    /**
     * Integer code compared by fromInt; for example fromInt(21) returns TELEMEDICINE.
     */
    private final int _typeInt;
    /**
     * String code compared by fromString; for example fromString("newmessages") returns
     * NEW_MESSAGE.
     */
    private final String _typeString;

    /**
     * Stores both codes; each constant is built once, in declaration order, when the enum class
     * loads.
     */
    AlertType(int intValue, String stringValue) {
        this._typeInt = intValue;
        this._typeString = stringValue;
    }

    /**
     * Returns the corresponding AlertType from an alert type value.
     *
     * @param value The alert type value to convert.
     * @return The corresponding AlertType.
     */
    public static AlertType fromInt(int value) {
        // Linear scan over values(), which returns a new array on each call; because every code is
        // unique, the first match is the only match.
        for (AlertType alertType : AlertType.values()) {
            if (alertType.getTypeInt() == value) {
                return alertType;
            }
        }

        // A code not listed, such as 0 or 22, yields NONE and not null, so callers need no null
        // check.
        return NONE;
    }

    /**
     * Returns the corresponding AlertType from a string of the alert type value.
     *
     * @param value The value of the alert type that will be converted.
     * @return The corresponding AlertType.
     */
    public static AlertType fromString(String value) {
        // Blank input, as judged by StringUtils.isBlank, returns NONE before the trim below runs.
        if (StringUtils.isBlank(value)) {
            return NONE;
        }

        // The trim runs before cleanString, so the comparison sees the value without its
        // surrounding spaces.
        String cleanValue = TextUtils2.cleanString(value.trim());
        for (AlertType alertType : AlertType.values()) {
            // Compared with equals against each constant's string; a string that matches none
            // falls through to NONE.
            if (alertType.getTypeString().equals(cleanValue)) {
                return alertType;
            }
        }

        return NONE;
    }

    /**
     * Returns the corresponding BaseAlert that this class represents.
     *
     * @param context    The context with which to create the alert.
     * @param alertModel The DummyAlert to create the alert object with.
     * @return The BaseAlert that corresponds to this AlertType.
     */
    public abstract BaseAlert createAlert(Context context, DummyAlert alertModel);

    /**
     * @return The integer value of this AlertType.
     */
    public int getTypeInt() {
        // Returns the code fromInt matches on.
        return _typeInt;
    }

    /**
     * @return The string value of this AlertType.
     */
    public String getTypeString() {
        // Returns the code fromString matches on.
        return _typeString;
    }
}
