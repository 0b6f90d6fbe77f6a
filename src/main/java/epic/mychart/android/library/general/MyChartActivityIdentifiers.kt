/*
 * Maps deep-link feature strings to app destinations. Each enum entry holds the alias strings it
 * answers to, turns a DeepLink's query parameters into a WPAPIActivityIdentifier, and names the
 * BaseFeatureType it stands for. The companion's getEnum scans every entry's aliases to find the
 * entry for an incoming string; getApiActivity and getBaseFeature are then called on that entry.
 * Entries that read parameters call deepLink.buildParamMap() themselves and put empty strings,
 * false or null in place of absent keys, so a link missing its parameters still yields an
 * identifier. A few entries read the global Session (server features, 2017 feature flags, patient
 * access), so their answers depend on the signed-in state at call time, not on the link alone.
 */
package epic.mychart.android.library.general

import android.net.Uri
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.session.SupportedFeature
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier
import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.utilities.DateUtil
import epic.mychart.android.library.utilities.Session
import epic.mychart.android.library.utilities.TextUtils2
import java.util.Locale

/**
 * Each entry passes its aliases as values. getEnum walks entries in declaration order and, inside
 * each entry, aliases in array order, so if one string were listed under two entries the
 * earlier-declared entry would win. The array type is nullable and getEnum skips a null array
 * rather than failing, though every entry here passes a non-null one.
 */
enum class MyChartActivityIdentifiers(val values: Array<String>?) {
    /**
     * The empty alias array means getEnum can never return this entry, and its featureString is
     * null. It is reached only when a caller names it directly, and both of its methods give the
     * fallback values.
     */
    UNSUPPORTED(arrayOf()) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.UNSUPPORTED
    },
    /**
     * Entries of this shape ignore the link's parameters entirely. getApiActivity builds a fresh
     * identifier with no arguments, and getBaseFeature returns a constant.
     */
    ACCOUNT_DEACTIVATION(arrayOf(DeepLinkFeatureIdentifier.ACCOUNT_DEACTIVATION.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.AccountDeactivation()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.ACCOUNT_DEACTIVATION
    },
    ACCOUNT_SETTINGS(arrayOf(DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.AccountSettings()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.ACCOUNT_SETTINGS
    },
    /**
     * Both aliases lead to this entry, so the two link forms behave identically.
     */
    ADD_FLOWSHEET_READINGS(arrayOf(DeepLinkFeatureIdentifier.ADD_FLOWSHEET_READINGS.featureString,
                                   DeepLinkFeatureIdentifier.ADD_FLOWSHEET_READINGS2.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            // The value under "id" is passed through untouched. When the key is absent or maps to
            // null, the elvis yields "", so AddFlowsheetReadings always receives a non-null
            // string.
            val details = deepLink.buildParamMap()["id"] ?: ""
            return WPAPIActivityIdentifier.AddFlowsheetReadings(details)
        }

        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.ADD_FLOWSHEET_READINGS
    },
    ALLERGIES(arrayOf(DeepLinkFeatureIdentifier.ALLERGIES.featureString,
                      DeepLinkFeatureIdentifier.ALLERGIES2.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Allergies()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.ALLERGIES
    },
    /**
     * Unlike most entries, this one can refuse a link. Any missing or unusable required parameter
     * makes getApiActivity return Undefined instead of a check-in identifier.
     */
    APPOINTMENT_ARRIVAL_CHECKIN(arrayOf(DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_CHECKIN.featureString,
                                        DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_CHECKIN2.featureString)) {

        // Checks run in a fixed order and stop at the first failure: patient index, start time,
        // csn, then the session's patient access. Only after all of these pass is the arrival
        // mechanism chosen. Every failure returns the same Undefined, so a caller cannot tell
        // which parameter was at fault.
        private fun parseCheckIn(paramMap: Map<String, String?>): WPAPIActivityIdentifier {
            // A missing index defaults to "-1", which the check below turns into Undefined. A
            // value that is present but not numeric, such as "two", makes toInt throw
            // NumberFormatException instead of returning Undefined.
            val patientIndex = (paramMap["patientIndex"] ?: "-1").toInt()
            // String.toBoolean is true only for "true" in any letter case. So "TRUE" gives true,
            // while "1" or "yes" give false, as does a missing key through its "false" default.
            val isInitiatedWithBeacons = (paramMap["isInitiatedWithBeacons"] ?: "false").toBoolean()
            val isUserInitiated = (paramMap["isUserInitiated"] ?: "false").toBoolean()
            // This test runs before the date and csn are read, so a link without a patient index
            // never reaches DateUtil or Session. An explicit "patientIndex=-1" is treated the same
            // as a missing one.
            if (patientIndex == -1) {
                return WPAPIActivityIdentifier.Undefined()
            }

            // The start time is percent-decoded before parsing, so escaped characters in the ISO
            // 8601 timestamp are restored before DateUtil sees them.
            val startTimeValue = Uri.decode(paramMap["startTime"])
            // The parsed date is required and has no default: if parseDate gives null for the
            // ISO_8601 format, the whole link is rejected.
            val date = DateUtil.parseDate(startTimeValue, DateUtil.DateFormatType.ISO_8601) ?: return WPAPIActivityIdentifier.Undefined()

            // No empty-string default is applied here, unlike most entries, so a link without csn
            // is rejected outright.
            val csn = paramMap["csn"] ?: return WPAPIActivityIdentifier.Undefined()

            // The patient is looked up by the link's index at call time. The same link can
            // therefore succeed or give Undefined depending on which patients the current Session
            // holds.
            val patient = Session.getPatientAccess(patientIndex) ?: return WPAPIActivityIdentifier.Undefined()

            // Beacons take priority over user initiation. With isInitiatedWithBeacons=true and
            // isUserInitiated=true the result is BLUETOOTH_BEACONS; with both false or missing it
            // falls through to GEOLOCATION.
            val mechanism = when {
                isInitiatedWithBeacons -> WPAPIAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS
                isUserInitiated -> WPAPIAppointmentSelfArrivalMechanism.USER_INITIATED
                else -> WPAPIAppointmentSelfArrivalMechanism.GEOLOCATION
            }

            // All four arguments are non-null here, because each earlier step returned as soon as
            // its value was missing.
            return WPAPIActivityIdentifier.AppointmentArrivalCheckIn(csn, patient, date, mechanism)
        }

        // Builds the parameter map once per call and hands it to parseCheckIn, which holds all of
        // the validation.
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            return parseCheckIn(deepLink.buildParamMap())
        }

        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.APPOINTMENT_ARRIVAL_CHECKIN
    },
    /**
     * Parameters on this link are ignored; a setup identifier is returned for any input.
     */
    APPOINTMENT_ARRIVAL_SETUP(arrayOf(DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_SETUP.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            return WPAPIActivityIdentifier.AppointmentArrivalSetup()
        }

        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.APPOINTMENT_ARRIVAL_SETUP
    },
    /**
     * The APPOINTMENTS and VISITS aliases are interchangeable. Both open the appointment list, and
     * no parameters are read.
     */
    APPOINTMENT_LIST(arrayOf(DeepLinkFeatureIdentifier.APPOINTMENTS.featureString,
                             DeepLinkFeatureIdentifier.VISITS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.AppointmentList()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.APPOINTMENTS_LIST
    },
    APPOINTMENT_TICKET_DECLINE(arrayOf(DeepLinkFeatureIdentifier.APPOINTMENT_TICKET_DECLINE.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            // A missing ticketId becomes "", so AppointmentTicketDecline is built even when the
            // link names no ticket.
            val ticketId = deepLink.buildParamMap()["ticketId"] ?: ""
            return WPAPIActivityIdentifier.AppointmentTicketDecline(ticketId)
        }

        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.APPOINTMENT_TICKET_DECLINE
    },
    /**
     * Entries like this one return Undefined from getApiActivity yet still name a specific
     * BaseFeatureType. For them, getBaseFeature gives the only destination-specific answer.
     */
    APP_PREFERENCES(arrayOf(DeepLinkFeatureIdentifier.APP_PREFERENCES.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.APP_PREFERENCES
    },
    ASK_QUESTION(arrayOf(DeepLinkFeatureIdentifier.ASK_QUESTION.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.AskAQuestion()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.ASK_QUESTION
    },
    /**
     * Both questionnaire aliases resolve here. As with the other Undefined-returning entries, the
     * link's parameters are never read.
     */
    ASK_QUESTIONNAIRE(arrayOf(DeepLinkFeatureIdentifier.ASK_QUESTIONNAIRE.featureString,
                              DeepLinkFeatureIdentifier.ASK_QUESTIONNAIRE2.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.ASK_QUESTIONNAIRE
    },
    AVS_PDF(arrayOf(DeepLinkFeatureIdentifier.AVS_PDF.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.AVS_PDF
    },
    BEDSIDE_SELF_SERVICE_TABLET_CODE(arrayOf(DeepLinkFeatureIdentifier.BEDSIDE_SELF_SERVICE_TABLET_CODE.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.BedsideSelfServiceTabletCode()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.BEDSIDE_SELF_SERVICE_TABLET_CODE
    },
    BEDSIDE_TV_VIDEO_VISIT_INFO(arrayOf(DeepLinkFeatureIdentifier.BEDSIDE_TV_VIDEO_VISIT_INFO.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.BEDSIDE_TV_VIDEO_VISIT_INFO
    },
    /**
     * The two aliases lead to the same BillingAutoPay identifier.
     */
    BILLING_AUTO_PAY_SIGNUP(arrayOf(DeepLinkFeatureIdentifier.BILLING_AUTO_PAY.featureString,
                                    DeepLinkFeatureIdentifier.BILLING_AUTO_PAY_MODE.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val map = deepLink.buildParamMap()
            // Reads "accountId" and "context", each defaulting to "" when absent, and passes them
            // to the identifier in that order.
            val encAcctId = map["accountId"] ?: ""
            val context = map["context"] ?: ""
            return WPAPIActivityIdentifier.BillingAutoPay(encAcctId, context)
        }

        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.BILLING_AUTO_PAY_SIGNUP
    },
    BILLING_CUSTOMER_SERVICE(arrayOf(DeepLinkFeatureIdentifier.BILLING_CUSTOMER_SERVICE.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val map = deepLink.buildParamMap()
            // This entry reads the account from the "account" key, not "accountId" as the auto-pay
            // and payment entries do. A link that carries only "accountId" therefore yields an
            // empty account string here.
            val encAcctId = map["account"] ?: ""
            val context = map["context"] ?: ""
            return WPAPIActivityIdentifier.BillingCustomerService(encAcctId, context)
        }

        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.GET_BILLING_CUSTOMER_SERVICE
    },
    /**
     * Both aliases map to the billing details feature, and no parameters are taken from the link.
     */
    BILLING_DETAILS(arrayOf(DeepLinkFeatureIdentifier.BILLING_DETAILS.featureString,
                            DeepLinkFeatureIdentifier.BILLING_ACCOUNT_DETAILS_MODE.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.BILLING_DETAILS
    },
    BILLING_DOCUMENT(arrayOf(DeepLinkFeatureIdentifier.BILLING_DOCUMENT.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.BILLING_DOCUMENT
    },
    BILLING_PAYMENT(arrayOf(DeepLinkFeatureIdentifier.BILLING_PAYMENTS.featureString,
                            DeepLinkFeatureIdentifier.BILLING_PAYMENTS_MODE.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            // Handles parameters the same way as BILLING_AUTO_PAY_SIGNUP: "accountId" and
            // "context", each "" when missing, passed to BillingPayment.
            val map = deepLink.buildParamMap()
            val encAcctId = map["accountId"] ?: ""
            val context = map["context"] ?: ""
            return WPAPIActivityIdentifier.BillingPayment(encAcctId, context)
        }

        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.BILLING_PAYMENTS
    },
    /**
     * The identifier is BillingSummary while the base feature is BILLING_ACCOUNTS_LIST; the names
     * used by the two methods need not match.
     */
    BILLING_SUMMARY(arrayOf(DeepLinkFeatureIdentifier.BILLING.featureString,
                            DeepLinkFeatureIdentifier.BILLING2.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.BillingSummary()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.BILLING_ACCOUNTS_LIST
    },
    BLOB_SCAN_PDF(arrayOf(DeepLinkFeatureIdentifier.BLOB_SCAN_PDF.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.BLOB_SCAN_PDF
    },
    /**
     * GENERIC_MO_JUMP is the base feature for many entries (CLAIMS, COMMUNITY_RESOURCES,
     * TRENDS_DASHBOARD and others). For those entries, getApiActivity is the only method that
     * tells them apart.
     */
    CARE_JOURNEYS(arrayOf(DeepLinkFeatureIdentifier.CARE_JOURNEYS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.CareJourneys()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.GENERIC_MO_JUMP
    },
    /**
     * CARE_TEAM and CARE_TEAM2 both resolve here, and the base feature is CARE_TEAM_ACTIVITY.
     */
    CARE_TEAM(arrayOf(DeepLinkFeatureIdentifier.CARE_TEAM.featureString,
                      DeepLinkFeatureIdentifier.CARE_TEAM2.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.CareTeam()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.CARE_TEAM_ACTIVITY
    },
    CHANGE_PASSWORD(arrayOf(DeepLinkFeatureIdentifier.CHANGE_PASSWORD.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.ChangePassword()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.CHANGE_PASSWORD
    },
    CHANGE_SHORTCUTS(arrayOf(DeepLinkFeatureIdentifier.SHORTCUT_PERSONALIZATION.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.ChangeShortcuts()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.SHORTCUT_PERSONALIZATION
    },
    CLAIMS(arrayOf(DeepLinkFeatureIdentifier.CLAIMS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Claims()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.GENERIC_MO_JUMP
    },
    COMMUNICATION_PREFERENCES(arrayOf(DeepLinkFeatureIdentifier.COMMUNICATION_PREFERENCES.featureString,
                                      DeepLinkFeatureIdentifier.COMMUNICATION_PREFERENCES2.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.CommunicationPreferences()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.GENERIC_MO_JUMP
    },
    /**
     * All three aliases, including the linked form, produce LinkMyAccounts without reading any
     * parameters.
     */
    COMMUNITY_MANAGE(arrayOf(DeepLinkFeatureIdentifier.COMMUNITY_MANAGE.featureString,
                             DeepLinkFeatureIdentifier.COMMUNITY_MANAGE2.featureString,
                             DeepLinkFeatureIdentifier.COMMUNITY_MANAGE_LINKED.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.LinkMyAccounts()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.COMMUNITY_MANAGE
    },
    COMMUNITY_RESOURCES(arrayOf(DeepLinkFeatureIdentifier.COMMUNITY_RESOURCES.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.CommunityResources()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.GENERIC_MO_JUMP
    },
    COMPUTER_READABLE_EXPORT(arrayOf(DeepLinkFeatureIdentifier.COMPUTER_READABLE_EXPORT.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.ComputerReadableExport()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.GENERIC_MO_JUMP
    },
    CONTACT_LENS_PRESCRIPTION(arrayOf(DeepLinkFeatureIdentifier.CONTACT_LENS_PRESCRIPTION.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.ContactLensPrescription()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.GENERIC_MO_JUMP
    },
    CONTACT_VERIFICATION(arrayOf(DeepLinkFeatureIdentifier.CONTACT_VERIFICATION.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.ContactVerification()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.CONTACT_VERIFICATION
    },
    CONTINUING_CARE(arrayOf(DeepLinkFeatureIdentifier.CONTINUING_CARE.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            // Reads the "nowEncounterCSN" key, giving "" when absent. The value goes to
            // ContinuingCare as-is, with no encrypted-or-plain test like the one
            // FUTURE_APPOINTMENT_DETAILS applies.
            val details = deepLink.buildParamMap()["nowEncounterCSN"] ?: ""
            return WPAPIActivityIdentifier.ContinuingCare(details)
        }

        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.CONTINUING_CARE
    },
    COPYRIGHT(arrayOf(DeepLinkFeatureIdentifier.COPYRIGHT.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Copyright()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.COPYRIGHT
    },
    COVID_STATUS(arrayOf(DeepLinkFeatureIdentifier.COVID_STATUS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.CovidStatus()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.COVID_STATUS
    },
    CUSTOMER_SERVICE(arrayOf(DeepLinkFeatureIdentifier.CUSTOMER_SERVICE.featureString,
                             DeepLinkFeatureIdentifier.CUSTOMER_SERVICE2.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.CustomerService()
        // Both customer-service aliases give the GET_CUSTOMER_SERVICE base feature.
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.GET_CUSTOMER_SERVICE
    },
    CUSTOM_MODE(arrayOf(DeepLinkFeatureIdentifier.CUSTOM_MODE.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.CUSTOM_MODE
    },
    BUTTON_SANDBOX(arrayOf(DeepLinkFeatureIdentifier.BUTTON_SANDBOX.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.BUTTON_SANDBOX
    },
    DAY_AT_A_GLANCE(arrayOf(DeepLinkFeatureIdentifier.DAY_AT_A_GLANCE.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.DayAtAGlance()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.GENERIC_MO_JUMP
    },
    DEBUG_APPOINTMENT_MONITORING(arrayOf(DeepLinkFeatureIdentifier.DEBUG_APPOINTMENT_MONITORING.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        // The base feature here is TEST_APPOINTMENT_MONITORING, and no API identifier is built.
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.TEST_APPOINTMENT_MONITORING
    },
    DOCUMENT_DOWNLOAD(arrayOf(DeepLinkFeatureIdentifier.DOCUMENT_DOWNLOAD.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val map = deepLink.buildParamMap()
            // The three keys "dcsId", "dcsExt" and "org" each default to "". OPEN_ATTACHMENT and
            // TIFF_ATTACHMENT read the same keys in the same order and differ only in the
            // identifier they build.
            val dcsId = map["dcsId"] ?: ""
            val dcsExt = map["dcsExt"] ?: ""
            val orgNumber = map["org"] ?: ""
            return WPAPIActivityIdentifier.DocumentDownload(dcsId, dcsExt, orgNumber)
        }

        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.DOCUMENT_DOWNLOAD
    },
    DOCUMENT_HUB(arrayOf(DeepLinkFeatureIdentifier.DOCUMENT_HUB.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.DocumentHub()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.DOCUMENT_HUB
    },
    DRIVING_DIRECTIONS(arrayOf(DeepLinkFeatureIdentifier.DRIVING_DIRECTIONS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val map = deepLink.buildParamMap()
            // Only the address gets an empty-string default. Latitude and longitude are passed on
            // as nullable strings without being parsed, so a link with just an address yields
            // DrivingDirections(address, null, null).
            val address = map["address"] ?: ""
            val lat = map["latitude"]
            val lng = map["longitude"]
            return WPAPIActivityIdentifier.DrivingDirections(address, lat, lng)
        }

        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.DRIVING_DIRECTIONS
    },
    ECHECKIN(arrayOf(DeepLinkFeatureIdentifier.ECHECKIN.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val details = deepLink.buildParamMap()
            // A missing csn becomes "".
            val csn = details["csn"] ?: ""
            // The encrypted flag comes only from "isCsnEncrypted" and defaults to false. No
            // numeric test is applied here, unlike FUTURE_APPOINTMENT_DETAILS, so csn=abc with no
            // flag is passed as not encrypted.
            val isCsnEncrypted = details["isCsnEncrypted"]?.toBoolean() ?: false
            return WPAPIActivityIdentifier.EcheckIn(csn, isCsnEncrypted)
        }

        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.ECHECKIN
    },
    ECHECKIN_ADDITIONAL_STEPS(arrayOf(DeepLinkFeatureIdentifier.ECHECKIN_ADDITIONAL_STEPS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val details = deepLink.buildParamMap()
            // "ecsn" wins over "csn", and with both absent the value is "". The elvis reacts only
            // to a missing key, so if the map holds an empty string for "ecsn", that empty string
            // is used even when "csn" is present.
            val ecsn = details["ecsn"] ?: (details["csn"] ?: "")
            // The encrypted flag is true only when "ecsn" holds a non-empty value; a value taken
            // from "csn" always gives false. For example, ecsn=A1 gives ("A1", true), while
            // csn=123 alone gives ("123", false).
            return WPAPIActivityIdentifier.EcheckInAdditionalSteps(ecsn, !details["ecsn"].isNullOrEmpty())
        }

        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.ECHECKIN_ADDITIONAL_STEPS
    },
    EDUCATION(arrayOf(DeepLinkFeatureIdentifier.EDUCATION.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val details = deepLink.buildParamMap()
            // A non-empty titleId selects the table-of-contents identifier. A missing or empty
            // titleId falls back to the general Education identifier.
            return if (details["titleId"]?.isNotEmpty() == true) {
                WPAPIActivityIdentifier.EducationTableOfContents(details["titleId"] ?: "")
            } else {
                WPAPIActivityIdentifier.Education()
            }
        }

        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.EDUCATION
    },
    EDUCATION_POINT(arrayOf(DeepLinkFeatureIdentifier.EDUCATION_POINT.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val map = deepLink.buildParamMap()
            val iedId = map["iedId"] ?: ""
            val ltkId = map["ltkID"] ?: ""
            val ltkInstant = map["ltkInstant"] ?: ""
            val taskTitle = map["taskTitle"] ?: ""
            return WPAPIActivityIdentifier.EducationPoint(iedId, ltkId, ltkInstant, taskTitle)
        }

        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.EDUCATION_POINT
    },
    EMAIL_VERIFICATION(arrayOf(DeepLinkFeatureIdentifier.EMAIL_VERIFICATION.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.EmailVerification()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.EMAIL_VERIFICATION
    },
    /**
     * All four aliases resolve to Evisit, and none of them passes parameters.
     */
    E_VISIT(arrayOf(DeepLinkFeatureIdentifier.EVISIT.featureString,
                    DeepLinkFeatureIdentifier.EVISIT2.featureString,
                    DeepLinkFeatureIdentifier.EVISIT3.featureString,
                    DeepLinkFeatureIdentifier.EVISIT4.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Evisit()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.EVISIT
    },
    EYEGLASS_PRESCRIPTION(arrayOf(DeepLinkFeatureIdentifier.EYEGLASS_PRESCRIPTION.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.EyeglassPrescription()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.GENERIC_MO_JUMP
    },
    FAMILY_ACCESS(arrayOf(DeepLinkFeatureIdentifier.FAMILY_ACCESS.featureString,
                          DeepLinkFeatureIdentifier.FAMILY_ACCESS2.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.FamilyAccess()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.FAMILY_ACCESS
    },
    /**
     * None of the three aliases produces an API identifier. Only the base feature
     * FDI_LINK_ACTIVITY distinguishes this entry.
     */
    FDI(arrayOf(DeepLinkFeatureIdentifier.FDI.featureString,
                DeepLinkFeatureIdentifier.FDI2.featureString,
                DeepLinkFeatureIdentifier.FDI3.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.FDI_LINK_ACTIVITY
    },
    FEATURE_LIBRARY(arrayOf(DeepLinkFeatureIdentifier.FEATURE_LIBRARY.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.FeatureLibrary()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.GENERIC_MO_JUMP
    },
    FINANCIAL_ASSISTANCE(arrayOf(DeepLinkFeatureIdentifier.FINANCIAL_ASSISTANCE.featureString,
                                 DeepLinkFeatureIdentifier.FINANCIAL_ASSISTANCE2.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.FinancialAssistance()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.FINANCIAL_ASSISTANCE
    },
    FLOWSHEET_DETAILS(arrayOf(DeepLinkFeatureIdentifier.FLOWSHEET_DETAILS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            // Reads "episodeId", giving "" when absent.
            val details = deepLink.buildParamMap()["episodeId"] ?: ""
            return WPAPIActivityIdentifier.FlowsheetDetails(details)
        }

        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.FLOWSHEET_DETAILS
    },
    FUTURE_APPOINTMENT_DETAILS(arrayOf(DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val map = deepLink.buildParamMap()
            // "ecsn" takes precedence over "csn". The mere presence of "ecsn" marks the value
            // encrypted, whatever it contains.
            val csn = map["ecsn"] ?: (map["csn"] ?: "")
            // A CSN that is not a plain number is treated as encrypted
            val isCsnEncrypted = map["ecsn"] != null || csn.toLongOrNull() == null
            // Worked cases: csn=12345 alone gives ("12345", false); csn=A9X gives ("A9X", true);
            // ecsn=777 gives ("777", true) even though it is numeric. With no csn at all the
            // result is ("", true), because "".toLongOrNull() is null.
            return WPAPIActivityIdentifier.FutureAppointmentDetails(csn, isCsnEncrypted)
        }

        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.FUTURE_APPOINTMENT
    },
    GENETIC_PROFILE(arrayOf(DeepLinkFeatureIdentifier.GENETIC_PROFILE.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.GeneticProfile()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.GENERIC_MO_JUMP
    },
    GROWTH_CHARTS(arrayOf(DeepLinkFeatureIdentifier.GROWTH_CHARTS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.GrowthCharts()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.GENERIC_MO_JUMP
    },
    HEALTH_ISSUES(arrayOf(DeepLinkFeatureIdentifier.HEALTH_ISSUES.featureString,
                          DeepLinkFeatureIdentifier.HEALTH_ISSUES2.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.HealthIssues()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.HEALTH_ISSUES
    },
    HEALTH_LINKS(arrayOf(DeepLinkFeatureIdentifier.HEALTH_LINKS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.HealthLinks()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.HEALTH_LINKS
    },
    HEALTH_SUMMARY(arrayOf(DeepLinkFeatureIdentifier.HEALTH_SUMMARY.featureString,
                           DeepLinkFeatureIdentifier.HEALTH_SUMMARY2.featureString,
                           DeepLinkFeatureIdentifier.HEALTH_SUMMARY3.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.HealthSummary()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.HEALTH_SUMMARY
    },
    HEALTH_REMINDERS(arrayOf(DeepLinkFeatureIdentifier.HEALTH_REMINDERS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType {
            return if (Session.getServer() == null) {
                BaseFeatureType.UNSUPPORTED
            } else if (Session.getServer()!!.isFeatureAvailable(SupportedFeature.LAUNCH_PREVENTIVE_CARE_FOR_HEALTH_MAINT)) {
                BaseFeatureType.PREVENTIVE_CARE
            } else if (Session.getServer()!!.isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
                BaseFeatureType.HEALTH_REMINDERS_LIST
            } else {
                MyChartActivityIdentifiers.TODO.getBaseFeature()
            }
        }
    },
    HISTORY_QUESTIONNAIRE(arrayOf(DeepLinkFeatureIdentifier.HISTORY_QNR.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.HistoryQuestionnaire()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.HISTORY_QUESTIONNAIRE
    },
    IMMUNIZATIONS(arrayOf(DeepLinkFeatureIdentifier.IMMUNIZATIONS.featureString,
                          DeepLinkFeatureIdentifier.IMMUNIZATIONS2.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Immunizations()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.IMMUNIZATIONS
    },
    IMPLANTS(arrayOf(DeepLinkFeatureIdentifier.IMPLANTS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Implants()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.GENERIC_MO_JUMP
    },
    INSURANCE_CARD(arrayOf(DeepLinkFeatureIdentifier.INSURANCE_CARD.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.InsuranceCard()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.GENERIC_MO_JUMP
    },
    INSURANCE_COVERAGE_DETAILS(arrayOf(DeepLinkFeatureIdentifier.INSURANCE_COVERAGE_DETAILS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.InsuranceCoverageDetails()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.GENERIC_MO_JUMP
    },
    INSURANCE_SUMMARY(arrayOf(DeepLinkFeatureIdentifier.INSURANCE_SUMMARY.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.InsuranceSummary()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.GENERIC_MO_JUMP
    },
    LANGUAGE_PICKER(arrayOf(DeepLinkFeatureIdentifier.LANGUAGE_PICKER.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.LanguagePicker()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.LANGUAGE_PICKER
    },
    LEGACY_GENERAL_QUESTIONNAIRE(arrayOf(DeepLinkFeatureIdentifier.LEGACY_GENERAL_QNR.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.LEGACY_GENERAL_QUESTIONNAIRE
    },
    LEGACY_GET_MEDICAL_ADVICE(arrayOf(DeepLinkFeatureIdentifier.LEGACY_MEDICAL_ADVICE.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.LEGACY_GET_MEDICAL_ADVICE
    },
    LEGACY_INSURANCE_CARDS(arrayOf(DeepLinkFeatureIdentifier.LEGACY_INSURANCE_CARDS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.INSURANCE_LEGACY
    },
    LEGACY_MESSAGE_DETAIL(arrayOf(DeepLinkFeatureIdentifier.LEGACY_MESSAGE_DETAILS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.LEGACY_MESSAGE_DETAIL
    },
    LEGACY_SEND_CUSTOMER_SERVICE_MESSAGE(arrayOf(DeepLinkFeatureIdentifier.LEGACY_CUSTOMER_SERVICE.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.LEGACY_GET_CUSTOMER_SERVICE
    },
    LEGACY_TRACK_MY_HEALTH(arrayOf(DeepLinkFeatureIdentifier.LEGACY_TRACK_MY_HEALTH.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.LEGACY_TRACK_MY_HEALTH
    },
    LETTERS(arrayOf(DeepLinkFeatureIdentifier.LETTERS.featureString,
                    DeepLinkFeatureIdentifier.LETTERS2.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Letters()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.LETTERS
    },
    /**
     * Logging out and switching organization share one entry, and both give the LOGOUT base
     * feature. GOTO_SIGNUP below also returns LOGOUT as its base feature.
     */
    LOGOUT(arrayOf(DeepLinkFeatureIdentifier.LOGOUT.featureString,
                   DeepLinkFeatureIdentifier.SWITCH_ORG.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.LOGOUT
    },
    GOTO_SIGNUP(arrayOf(DeepLinkFeatureIdentifier.GOTO_SIGNUP.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.LOGOUT
    },
    MANAGE_LINKED_DEVICES(arrayOf(DeepLinkFeatureIdentifier.MANAGE_LINKED_DEVICES.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.ManageLinkedDevices()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.GENERIC_MO_JUMP
    },
    /**
     * The EDUCATION_QUESTION alias is routed here rather than to EDUCATION, so it opens medical
     * advice.
     */
    MEDICAL_ADVICE(arrayOf(DeepLinkFeatureIdentifier.MEDICAL_ADVICE.featureString,
                           DeepLinkFeatureIdentifier.EDUCATION_QUESTION.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.MedicalAdvice()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.GET_MEDICAL_ADVICE
    },
    MEDICATIONS(arrayOf(DeepLinkFeatureIdentifier.MEDICATIONS.featureString,
                        DeepLinkFeatureIdentifier.MEDICATIONS2.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Medications()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.MEDICATIONS_LIST
    },
    MESSAGES(arrayOf(DeepLinkFeatureIdentifier.MESSAGES.featureString,
                     DeepLinkFeatureIdentifier.MESSAGES2.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Messages()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.MESSAGES_LIST
    },
    MESSAGE_DETAIL(arrayOf(DeepLinkFeatureIdentifier.MESSAGE_DETAILS.featureString,
                           DeepLinkFeatureIdentifier.MESSAGE_DETAILS2.featureString,
                           DeepLinkFeatureIdentifier.CONVERSATION_DETAILS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val details = deepLink.buildParamMap()
            // "id" is preferred over "mid"; with neither present, MessageDetails gets "". The same
            // entry serves the message and conversation aliases.
            val messageId = details["id"] ?: (details["mid"] ?: "")
            return WPAPIActivityIdentifier.MessageDetails(messageId)
        }

        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.MESSAGE_DETAIL
    },
    /**
     * ACCOUNT_SETTINGS2 and ACCOUNT_SETTINGS3 resolve here, not to ACCOUNT_SETTINGS. They
     * therefore give MOBILE_ACCOUNT_SETTINGS and an Undefined API identifier.
     */
    MOBILE_ACCOUNT_SETTINGS(arrayOf(DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS2.featureString,
                                    DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS3.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.MOBILE_ACCOUNT_SETTINGS
    },
    MOBILE_APP_REVIEW(arrayOf(DeepLinkFeatureIdentifier.MOBILE_APP_REVIEW.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.MOBILE_APP_REVIEW
    },
    MOBILE_PERSONALIZE(arrayOf(DeepLinkFeatureIdentifier.PERSONALIZE.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Personalize()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.PERSONALIZE
    },
    MOBILE_VERIFICATION(arrayOf(DeepLinkFeatureIdentifier.MOBILE_VERIFICATION.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.MobileVerification()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.MOBILE_VERIFICATION
    },
    MY_DOCUMENTS(arrayOf(DeepLinkFeatureIdentifier.MY_DOCUMENTS.featureString,
                         DeepLinkFeatureIdentifier.MY_DOCUMENTS2.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.MyDocuments()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.MY_DOCUMENTS
    },
    MYCHART_HOME(arrayOf(DeepLinkFeatureIdentifier.MYCHART_HOME.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.GENERIC_MO_JUMP
    },
    MYCHART_NOW_HOME(arrayOf(DeepLinkFeatureIdentifier.MYCHART_NOW_HOME.featureString,
                             DeepLinkFeatureIdentifier.MYCHART_NOW_HOME2.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.MyChartNowHome()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.MYCHART_NOW_HOME
    },
    NATIVE_EXTERNAL_PAYMENTS(arrayOf(DeepLinkFeatureIdentifier.NATIVE_EXTERNAL_PAYMENT.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        // The base feature is EXTERNAL_PAYMENT_WINDOW, and no API identifier is built from the
        // link.
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.EXTERNAL_PAYMENT_WINDOW
    },
    NOTIFICATION_PREFERENCES(arrayOf(DeepLinkFeatureIdentifier.NOTIFICATION_PREFERENCES.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.NOTIFICATION_PREFERENCES
    },
    ONDEMANDTELEHEALTH(arrayOf(DeepLinkFeatureIdentifier.ON_DEMAND_TELEHEALTH.featureString,
                               DeepLinkFeatureIdentifier.ON_DEMAND_TELEHEALTH2.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val map = deepLink.buildParamMap()
            // "rfvId" is preferred and "selRfvId" is the fallback. No "" default is applied,
            // unlike most entries, so OnDemandVideoVisit receives null when neither key is
            // present.
            return WPAPIActivityIdentifier.OnDemandVideoVisit(
                map["rfvId"] ?: map["selRfvId"]
            )
        }

        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.QUICKSCHEDULE
    },
    ONMYWAY(arrayOf(DeepLinkFeatureIdentifier.ON_MY_WAY.featureString,
                    DeepLinkFeatureIdentifier.ON_MY_WAY2.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.OnMyWay()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.ONMYWAY
    },
    OPEN_ATTACHMENT(arrayOf(DeepLinkFeatureIdentifier.OPEN_ATTACHMENT.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val map = deepLink.buildParamMap()
            val dcsId = map["dcsId"] ?: ""
            val dcsExt = map["dcsExt"] ?: ""
            val orgNumber = map["org"] ?: ""
            return WPAPIActivityIdentifier.OpenAttachment(dcsId, dcsExt, orgNumber)
        }

        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.OPEN_ATTACHMENT
    },
    OPEN_URL(arrayOf(DeepLinkFeatureIdentifier.OPEN_URL.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.OPEN_URL
    },
    /**
     * Selecting an organization by link gives no API identifier and an UNSUPPORTED base feature,
     * the same pair that TOKEN_LOGIN returns.
     */
    ORG_SELECT(arrayOf(DeepLinkFeatureIdentifier.ORG_SELECT.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.UNSUPPORTED
    },
    /**
     * All three aliases give PaperlessBilling, and the base feature is PAPERLESS_STATEMENTS.
     */
    PAPERLESS_BILLING(arrayOf(DeepLinkFeatureIdentifier.PAPERLESS_BILLING.featureString,
                              DeepLinkFeatureIdentifier.PAPERLESS_BILLING2.featureString,
                              DeepLinkFeatureIdentifier.PAPERLESS_BILLING3.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.PaperlessBilling()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.PAPERLESS_STATEMENTS
    },
    /**
     * Six aliases for past appointments, admissions and their notes resolve here. getApiActivity
     * then decides between AppointmentNotes and AppointmentAVS.
     */
    PAST_APPOINTMENT(arrayOf(DeepLinkFeatureIdentifier.PAST_APPOINTMENT.featureString,
                             DeepLinkFeatureIdentifier.PAST_APPOINTMENT2.featureString,
                             DeepLinkFeatureIdentifier.PAST_APPOINTMENT3.featureString,
                             DeepLinkFeatureIdentifier.PAST_APPOINTMENT_NOTES.featureString,
                             DeepLinkFeatureIdentifier.PAST_ADMISSION.featureString,
                             DeepLinkFeatureIdentifier.PAST_ADMISSION_NOTES.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val map = deepLink.buildParamMap()
            // Notes are chosen when the feature name is exactly "visitsummary/notes" or the
            // "submode" parameter equals "notes". A missing submode compares as false because the
            // Kotlin String?.equals extension accepts null. Both comparisons are case-sensitive,
            // so "Notes" does not match.
            val isAppointmentNote = deepLink.featureName == "visitsummary/notes" || map["submode"].equals("notes")
            // The same "dat" value, "" when missing, feeds whichever identifier is built.
            val dateValue = map["dat"] ?: ""
            return if (isAppointmentNote) {
                WPAPIActivityIdentifier.AppointmentNotes(dateValue)
            } else {
                WPAPIActivityIdentifier.AppointmentAVS(dateValue)
            }
        }

        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.PAST_APPOINTMENT
    },
    PATIENT_ESTIMATES(arrayOf(DeepLinkFeatureIdentifier.PATIENT_ESTIMATES.featureString,
                              DeepLinkFeatureIdentifier.PATIENT_ESTIMATES2.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.PatientEstimates()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.PATIENT_ESTIMATES
    },
    PATIENT_ESTIMATES_DETAILS(arrayOf(DeepLinkFeatureIdentifier.PATIENT_ESTIMATE_DETAILS.featureString,
                                      DeepLinkFeatureIdentifier.PATIENT_ESTIMATE_DETAILS_MODE.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.PATIENT_ESTIMATE_DETAILS
    },
    PERSONAL_INFORMATION(arrayOf(DeepLinkFeatureIdentifier.PERSONAL_INFORMATION.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.PersonalInformation()
        // The base feature here is NOTIFICATION_PREFERENCES, the same as the
        // NOTIFICATION_PREFERENCES entry, while the API identifier is PersonalInformation.
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.NOTIFICATION_PREFERENCES
    },
    PREGNANCY_HUB_ENROLL(arrayOf(DeepLinkFeatureIdentifier.PREGNANCY_HUB_ENROLL.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.PregnancyHubEnroll()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.PREGNANCY_HUB_ENROLL
    },
    /**
     * All four aliases, including the auto-pay and payment forms, produce PremiumBilling without
     * reading any parameters, so the alias used does not change the result.
     */
    PREMIUM_BILLING(arrayOf(DeepLinkFeatureIdentifier.PREMIUM_BILLING.featureString,
                            DeepLinkFeatureIdentifier.PREMIUM_BILLING2.featureString,
                            DeepLinkFeatureIdentifier.PREMIUM_BILLING_AUTO_PAY.featureString,
                            DeepLinkFeatureIdentifier.PREMIUM_BILLING_PAYMENT.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.PremiumBilling()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.PREMIUM_BILLING
    },
    PRESCRIPTION_MESSAGE(arrayOf(DeepLinkFeatureIdentifier.PRESCRIPTION_MESSAGE.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            // Reads "medication", giving "" when absent, and builds a PharmacyMessage from it.
            val details = deepLink.buildParamMap()["medication"] ?: ""
            return WPAPIActivityIdentifier.PharmacyMessage(details)
        }

        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.PRESCRIPTION_MESSAGE
    },
    PREVENTIVE_CARE(arrayOf(DeepLinkFeatureIdentifier.PREVENTIVE_CARE.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.PreventiveCare()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.PREVENTIVE_CARE
    },
    PROVIDER_DETAILS(arrayOf(DeepLinkFeatureIdentifier.PROVIDER_DETAILS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val paramMap = deepLink.buildParamMap()
            val providerId = paramMap["id"] ?: ""
            // The encrypted flag comes only from "isIdEncrypted" through toBoolean and is false
            // when absent. A non-numeric id is not treated as encrypted here, unlike the CSN-based
            // entries. The "h2g_org_id" value defaults to "".
            val isProviderIdEncrypted = paramMap["isIdEncrypted"]?.toBoolean() ?: false
            val h2gOrgId = paramMap["h2g_org_id"] ?: ""
            return WPAPIActivityIdentifier.ProviderDetails(providerId, isProviderIdEncrypted, h2gOrgId)
        }

        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.PROVIDER_DETAILS
    },
    PROVIDER_FINDER(arrayOf(DeepLinkFeatureIdentifier.PROVIDER_FINDER.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.ProviderFinder()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.PROVIDER_FINDER
    },
    PROXY_CONFIRMATION(arrayOf(DeepLinkFeatureIdentifier.PROXY_CONFIRMATION.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.ProxyConfirmation()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.PROXY_CONFIRMATION
    },
    RESEARCH_STUDIES(arrayOf(DeepLinkFeatureIdentifier.RESEARCH_STUDIES.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.ResearchStudies()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.GENERIC_MO_JUMP
    },
    QUESTIONNAIRES(arrayOf(DeepLinkFeatureIdentifier.QUESTIONNAIRES.featureString,
                           DeepLinkFeatureIdentifier.QUESTIONNAIRES2.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Questionnaires()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.QUESTIONNAIRES
    },
    REIMBURSEMENT_REQUEST(arrayOf(DeepLinkFeatureIdentifier.REIMBURSEMENT_REQUEST.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.ReimbursementRequest()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.GENERIC_MO_JUMP
    },
    REPORT_VIEWER(arrayOf(DeepLinkFeatureIdentifier.REPORT_VIEWER.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            // "reportMnemonic" is passed through, giving "" when absent.
            val details = deepLink.buildParamMap()["reportMnemonic"] ?: ""
            return WPAPIActivityIdentifier.ReportViewer(details)
        }

        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.GENERIC_MO_JUMP
    },
    SAFETY_PLAN(arrayOf(DeepLinkFeatureIdentifier.SAFETY_PLAN.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.SafetyPlan()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.GENERIC_MO_JUMP
    },
    /**
     * Three scheduling aliases resolve here. The "workflow" parameter decides between ticket
     * scheduling and general scheduling.
     */
    SCHEDULING(arrayOf(DeepLinkFeatureIdentifier.SCHEDULING.featureString,
                       DeepLinkFeatureIdentifier.REQUEST_SCHEDULE.featureString,
                       DeepLinkFeatureIdentifier.DIRECT_SCHEDULE.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val map = deepLink.buildParamMap()
            // Lowercasing with Locale.US keeps the comparison independent of the device locale, so
            // "Ticket" and "TICKET" both match. A missing key leaves null.
            val workflow = map["workflow"]?.lowercase(Locale.US)
            // This equals is the Kotlin String? extension, so a null workflow compares false and
            // falls through to Scheduling without an exception. With workflow=ticket, the ticket
            // id comes from "tktId", giving "" when absent.
            if (workflow.equals("ticket")) {
                return WPAPIActivityIdentifier.AppointmentTicketScheduling(map["tktId"] ?: "")
            }

            return WPAPIActivityIdentifier.Scheduling()
        }

        override fun getBaseFeature(): BaseFeatureType {
            // Chosen on each call from SCHEDULE_APPOINTMENT.isFeatureEnabled: enabled gives
            // SCHEDULE_APPOINTMENT, otherwise WEB_SCHEDULE_APPOINTMENT.
            return if (BaseFeatureType.SCHEDULE_APPOINTMENT.isFeatureEnabled) BaseFeatureType.SCHEDULE_APPOINTMENT else BaseFeatureType.WEB_SCHEDULE_APPOINTMENT
        }
    },
    SCHEDULING_TICKETS(arrayOf(DeepLinkFeatureIdentifier.SCHEDULING_TICKETS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.SchedulingTickets()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.SCHEDULING_TICKETS
    },
    SCREENING(arrayOf(DeepLinkFeatureIdentifier.SCREENING.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.SCREENING
    },
    SHARE_EVERYWHERE(arrayOf(DeepLinkFeatureIdentifier.SHARE_EVERYWHERE.featureString,
                             DeepLinkFeatureIdentifier.SHARE_EVERYWHERE2.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.ShareEverywhere()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.SHARE_EVERYWHERE
    },
    SHARING_HUB(arrayOf(DeepLinkFeatureIdentifier.SHARING_HUB.featureString,
                        DeepLinkFeatureIdentifier.SHARING_HUB2.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.SharingHub()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.GENERIC_MO_JUMP
    },
    START_VIDEO_VISIT(arrayOf(DeepLinkFeatureIdentifier.START_VIDEO_VISIT.featureString)) {
        // Follows the same CSN rule as FUTURE_APPOINTMENT_DETAILS: csn=4455 alone gives ("4455",
        // false), while ecsn=4455 gives ("4455", true). The base feature is also
        // FUTURE_APPOINTMENT, so both entries share a destination type.
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val details = deepLink.buildParamMap()
            val csn = details["ecsn"] ?: (details["csn"] ?: "")
            val isCsnEncrypted = details["ecsn"] != null || csn.toLongOrNull() == null
            return WPAPIActivityIdentifier.StartVideoVisit(csn, isCsnEncrypted)
        }

        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.FUTURE_APPOINTMENT
    },
    SYMPTOM_CHECKER(arrayOf(DeepLinkFeatureIdentifier.SYMPTOM_CHECKER.featureString,
                            DeepLinkFeatureIdentifier.SYMPTOM_CHECKER_MODE.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.SymptomChecker()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.SYMPTOMCHECKER
    },
    TEST_RESULT_DETAILS(arrayOf(DeepLinkFeatureIdentifier.TEST_RESULT_DETAIL.featureString,
                                DeepLinkFeatureIdentifier.TEST_RESULT_DETAIL2.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val details = deepLink.buildParamMap()
            val orderId = details["orderId"] ?: ""
            // The order id counts as encrypted if the flag says true or the id is not a plain
            // Long. For example, orderId=987 gives ("987", false), and adding
            // isOrderIdEncrypted=true makes it true. orderId=X9 gives true, and no orderId gives
            // ("", true).
            val isOrderIdEncrypted = (details["isOrderIdEncrypted"]?.toBoolean() ?: false) || orderId.toLongOrNull() == null
            return WPAPIActivityIdentifier.TestResultDetails(orderId, isOrderIdEncrypted)
        }

        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.TEST_RESULTS_DETAIL
    },
    TEST_RESULTS(arrayOf(DeepLinkFeatureIdentifier.TEST_RESULTS.featureString,
                         DeepLinkFeatureIdentifier.TEST_RESULTS2.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.TestResults()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.TEST_RESULTS_LIST
    },
    TIFF_ATTACHMENT(arrayOf(DeepLinkFeatureIdentifier.TIFF_ATTACHMENT.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            // Uses the same three keys and defaults as DOCUMENT_DOWNLOAD, here building
            // TiffAttachment.
            val map = deepLink.buildParamMap()
            val dcsId = map["dcsId"] ?: ""
            val dcsExt = map["dcsExt"] ?: ""
            val orgNumber = map["org"] ?: ""
            return WPAPIActivityIdentifier.TiffAttachment(dcsId, dcsExt, orgNumber)
        }

        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.TIFF_ATTACHMENT
    },
    TODO(arrayOf(DeepLinkFeatureIdentifier.TODO.featureString,
                 DeepLinkFeatureIdentifier.TODO_OVERDUE.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            val details = deepLink.buildParamMap()["overdue"] ?: ""
            return if (details == "true") {
                WPAPIActivityIdentifier.ToDoOverdue()
            } else {
                WPAPIActivityIdentifier.ToDo()
            }
        }

        override fun getBaseFeature(): BaseFeatureType {
            return if (Session.hasFeatures2017(AuthenticateResponse.Available2017Features.TODO)) {
                BaseFeatureType.TODO
            } else {
                BaseFeatureType.HEALTH_REMINDERS_LIST
            }
        }
    },
    TODO_CHANGE(arrayOf(DeepLinkFeatureIdentifier.TODO_CHANGES.featureString,
                        DeepLinkFeatureIdentifier.TODO_CHANGES2.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.ToDoChanges()
        override fun getBaseFeature(): BaseFeatureType {
            return if (Session.hasFeatures2017(AuthenticateResponse.Available2017Features.TODO)) {
                BaseFeatureType.TODO_CHANGE
            } else {
                BaseFeatureType.HEALTH_REMINDERS_LIST
            }
        }
    },
    TODO_CHANGE_DETAILS(arrayOf(DeepLinkFeatureIdentifier.TODO_CHANGE_DETAILS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            // "changeId" and "changeDAT" (capitalized as written) each default to "".
            val map = deepLink.buildParamMap()
            val changeId = map["changeId"] ?: ""
            val changeDate = map["changeDAT"] ?: ""
            return WPAPIActivityIdentifier.ToDoChangeDetails(changeId, changeDate)
        }

        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.TODO_CHANGE_DETAIL
    },
    TODO_LINK_TASK(arrayOf(DeepLinkFeatureIdentifier.TODO_LINK_TASK.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier {
            // Reads the same "ltkID" and "ltkInstant" keys as EDUCATION_POINT, each giving "" when
            // absent.
            val map = deepLink.buildParamMap()
            val ltkId = map["ltkID"] ?: ""
            val ltkInstant = map["ltkInstant"] ?: ""
            return WPAPIActivityIdentifier.ToDoLinkTask(ltkId, ltkInstant)
        }

        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.TODO_LINK_TASK
    },
    TODO_MANAGE_REMINDERS(arrayOf(DeepLinkFeatureIdentifier.TODO_MANAGE_REMINDERS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.ToDoManageReminders()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.TODO_MANAGE_REMINDERS
    },
    TODO_PROGRESS(arrayOf(DeepLinkFeatureIdentifier.TODO_PROGRESS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.ToDoProgress()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.TODO_PROGRESS
    },
    /**
     * A token-login link gives an Undefined identifier and an UNSUPPORTED base feature.
     */
    TOKEN_LOGIN(arrayOf(DeepLinkFeatureIdentifier.TOKEN_LOGIN.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.UNSUPPORTED
    },
    TRACK_MY_HEALTH(arrayOf(DeepLinkFeatureIdentifier.TRACK_MY_HEALTH.featureString,
                            DeepLinkFeatureIdentifier.TRACK_MY_HEALTH2.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.TrackMyHealth()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.TRACK_MY_HEALTH
    },
    TRENDS_DASHBOARD(arrayOf(DeepLinkFeatureIdentifier.TRENDS_DASHBOARD.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.TrendsDashboard()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.GENERIC_MO_JUMP
    },
    TWO_FACTOR_OPT_IN_TOTP(arrayOf(DeepLinkFeatureIdentifier.TWO_FACTOR_OPT_IN_TOTP.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.TWO_FACTOR_OPT_IN_TOTP
    },
    UPCOMING_ORDERS(arrayOf(DeepLinkFeatureIdentifier.UPCOMING_ORDERS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.UpcomingOrders()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.UPCOMING_ORDERS
    },
    VIDEO_VISIT_PARTICIPANTS(arrayOf(DeepLinkFeatureIdentifier.VIDEO_VISIT_PARTICIPANTS.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.VideoVisitParticipants()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.GENERIC_MO_JUMP
    },
    /**
     * Both wizard aliases give the WELCOME_WIZARD base feature and no API identifier.
     */
    WELCOME_WIZARD(arrayOf(DeepLinkFeatureIdentifier.WELCOME_WIZARD.featureString,
                           DeepLinkFeatureIdentifier.WELCOME_WIZARD_JUMP.featureString)) {
        override fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier = WPAPIActivityIdentifier.Undefined()
        override fun getBaseFeature(): BaseFeatureType = BaseFeatureType.WELCOME_WIZARD
    };

    /**
     * The first alias in the array. It is null for UNSUPPORTED, whose array is empty, and would be
     * null for a null array. For entries with several aliases, the later ones are never returned
     * here.
     */
    val featureString: String?
        get() = values?.firstOrNull()

    /**
     * Every entry overrides this. The DeepLink is read only through buildParamMap and, in
     * PAST_APPOINTMENT, featureName. The result is never null: entries with nothing to build
     * return Undefined.
     */
    abstract fun getApiActivity(deepLink: DeepLink): WPAPIActivityIdentifier
    abstract fun getBaseFeature(): BaseFeatureType

    companion object {
        @JvmStatic
        fun getEnum(str: String?): MyChartActivityIdentifiers? {
            // values() here is the enum's generated array of entries, not the property named
            // values; the parentheses tell them apart. The scan is linear over all entries and all
            // their aliases on every call.
            for (activity in values()) {
                // An entry with a null alias array is skipped. The empty array of UNSUPPORTED
                // contributes no matches.
                val arr = activity.values ?: continue
                for (value in arr) {
                    // Matching is delegated to TextUtils2.stringsEqual, so its rules for case and
                    // null decide what matches. The first match returns at once.
                    if (TextUtils2.stringsEqual(value, str)) {
                        return activity
                    }
                }
            }

            // No entry matched. Callers receive null rather than UNSUPPORTED, so they must handle
            // the unmatched case themselves.
            return null
        }
    }
}
