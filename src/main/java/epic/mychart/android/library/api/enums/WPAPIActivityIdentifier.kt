package epic.mychart.android.library.api.enums

import android.net.Uri
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import epic.mychart.android.library.api.interfaces.IWPPerson
import epic.mychart.android.library.general.PatientAccess
import epic.mychart.android.library.utilities.DateUtil
import java.io.Serializable
import java.util.Date
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible

/**
 * Identifies a feature that can be opened through a deep link.
 *
 * @param feature The deep link identifier for the feature.
 *
 */
sealed class WPAPIActivityIdentifier(feature: DeepLinkFeatureIdentifier?) :
    Serializable {

    /**
     * Held as a public val so the subclasses' overrides can read it. It is also one of the
     * properties that the reflective equals and hashCode compare. Undefined passes null here,
     * which makes deepLinkUrl return null.
     */
    val feature = feature

    /**
     * Returns the deep link URL that opens the feature, or null when there is no feature.
     */
    open fun deepLinkUrl(): String? {
        // The local copy gives a non-null value for the string template below; a null feature, as
        // in Undefined, ends the method with null.
        val feature = this.feature ?: return null

        return "epichttp://${feature.featureString}"
    }

    /**
     * Undefined is the only subclass built with a null feature, so it is the one case where the
     * base deepLinkUrl yields null.
     */
    class Undefined : WPAPIActivityIdentifier(null)
    class AccountDeactivation : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ACCOUNT_DEACTIVATION)
    class AddFlowsheetReadings(val episodeId: String) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ADD_FLOWSHEET_READINGS) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            // The episode id is sent under the key "id"; for episodeId "7" the suffix is "?id=7".
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("id" to episodeId))}"
        }
    }
    class AccountSettings : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS)
    class Allergies : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ALLERGIES)
    /**
     * AppointmentAVS and AppointmentNotes both use PAST_APPOINTMENT and differ only in the query
     * they add.
     */
    class AppointmentAVS(val dat: String) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PAST_APPOINTMENT) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("dat" to dat))}"
        }
    }
    class AppointmentNotes(val dat: String) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PAST_APPOINTMENT) {
        override fun deepLinkUrl(): String? {
            // Reuses the AVS URL, which always ends in a one-key query "?dat=…", so appending with
            // "&" keeps the query well formed; for dat "d1" the result ends
            // "?dat=d1&submode=notes".
            return "${AppointmentAVS(dat).deepLinkUrl()}&submode=notes"
        }
    }
    /**
     * Overrides the reflective equals and hashCode of the base class with explicit comparisons of
     * its four constructor values.
     */
    class AppointmentArrivalCheckIn(val csn: String, val person: IWPPerson, val appointmentTime: Date, val selfArrivalMechanism: WPAPIAppointmentSelfArrivalMechanism) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_CHECKIN) {

        /**
         * Times are compared through Date.toString, which renders only down to the second in the
         * default time zone, so two times that differ only in milliseconds count as equal. The
         * feature is not compared because every instance of this class is built with the same one.
         */
        override fun equals(other: Any?): Boolean {
            if (other !is AppointmentArrivalCheckIn) {
                return false
            }
            return csn == other.csn &&
                    person == other.person &&
                    appointmentTime.toString() == other.appointmentTime.toString() &&
                    selfArrivalMechanism == other.selfArrivalMechanism
        }

        /**
         * Uses the same four values and the same toString view of the time as equals, folded with
         * the multiplier 31, so objects that are equal also hash alike.
         */
        override fun hashCode(): Int {
            var result = csn.hashCode()
            result = 31 * result + person.hashCode()
            result = 31 * result + appointmentTime.toString().hashCode()
            result = 31 * result + selfArrivalMechanism.hashCode()
            return result
        }

        /**
         * Builds the query map only when person is a PatientAccess, because patientIndex comes
         * from that type.
         */
        private fun buildParams(): Map<String, String> {
            // For any other IWPPerson the map is empty, so buildQueryString returns "" and the URL
            // carries no query at all.
            val patientAccess = person as? PatientAccess ?: return HashMap()

            // The appointment time is formatted as an ISO 8601 string through DateUtil and then
            // percent-encoded with Uri.encode before it goes into the map.
            val encodedTime = Uri.encode(DateUtil.formatDateType(null, appointmentTime, DateUtil.DateFormatType.ISO_8601))

            // The two flags come from the arrival mechanism. BLUETOOTH_BEACONS gives
            // isInitiatedWithBeacons=true and isUserInitiated=false, USER_INITIATED gives the
            // reverse, and any other mechanism sends false for both.
            val params = mapOf("csn" to csn,
                    "startTime" to encodedTime,
                    "patientIndex" to patientAccess.patientIndex.toString(),
                    "isInitiatedWithBeacons" to (selfArrivalMechanism == WPAPIAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS).toString(),
                    "isUserInitiated" to (selfArrivalMechanism == WPAPIAppointmentSelfArrivalMechanism.USER_INITIATED).toString())

            return params

        }

        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            // buildParams runs on each call, so the URL reflects the person and time held at that
            // moment.
            return "epichttp://${feature.featureString}${buildQueryString(buildParams())}"
        }
    }

    class AppointmentArrivalSetup : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_SETUP)
    class AppointmentList : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.APPOINTMENTS)
    /**
     * The ticket id is passed through as given under the key "ticketId" and is only
     * percent-encoded.
     */
    class AppointmentTicketDecline(val encryptedTicketId: String) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.APPOINTMENT_TICKET_DECLINE) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("ticketId" to encryptedTicketId))}"
        }
    }
    /**
     * Shares the SCHEDULING feature with Scheduling; the fixed workflow=ticket pair plus tktId
     * sets its URL apart.
     */
    class AppointmentTicketScheduling(val encryptedTicketId: String) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SCHEDULING) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            // mapOf keeps insertion order, so the query always reads "?workflow=ticket&tktId=…".
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("workflow" to "ticket", "tktId" to encryptedTicketId))}"
        }
    }
    class AskAQuestion : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ASK_QUESTION)
    class BedsideSelfServiceTabletCode : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.BEDSIDE_SELF_SERVICE_TABLET_CODE)
    /**
     * Both keys are sent even when their values are null: a null becomes an empty value, so
     * BillingAutoPay(null, "c") yields "?ID=&context=c".
     */
    class BillingAutoPay(val accountId: String?, val context: String?) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.BILLING_AUTO_PAY) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("ID" to (accountId
                    ?: ""), "context" to (context ?: "")))}"
        }
    }
    /**
     * Unlike the other billing identifiers, both values here are non-null and go out under
     * "account" and "context".
     */
    class BillingCustomerService(val encryptedAccountId: String, val encryptedBillingContext: String) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.BILLING_CUSTOMER_SERVICE) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("account" to encryptedAccountId, "context" to encryptedBillingContext))}"
        }
    }
    class BillingSummary : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.BILLING)
    /**
     * Same query shape as BillingAutoPay, with null account or context sent as empty values under
     * the keys "ID" and "context".
     */
    class BillingPayment(val accountId: String?, val context: String?) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.BILLING_PAYMENTS) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("ID" to (accountId
                    ?: ""), "context" to (context ?: "")))}"
        }
    }
    class CareJourneys : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CARE_JOURNEYS)
    class CareTeam : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CARE_TEAM)
    class ChangePassword : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CHANGE_PASSWORD)
    class ChangeShortcuts : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SHORTCUT_PERSONALIZATION)
    class Claims : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CLAIMS)
    class CommunicationPreferences : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.COMMUNICATION_PREFERENCES)
    class CommunityResources : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.COMMUNITY_RESOURCES)
    class ComputerReadableExport : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.COMPUTER_READABLE_EXPORT)
    class ContactLensPrescription : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CONTACT_LENS_PRESCRIPTION)
    class ContactVerification : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CONTACT_VERIFICATION)
    /**
     * The encounter CSN is sent under the key "nowEncounterCSN".
     */
    class ContinuingCare(val encounterCsn: String) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CONTINUING_CARE) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("nowEncounterCSN" to encounterCsn))}"
        }
    }
    class Copyright : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.COPYRIGHT)
    class CovidStatus : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.COVID_STATUS)
    class CustomerService : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CUSTOMER_SERVICE)
    class DayAtAGlance : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.DAY_AT_A_GLANCE)
    /**
     * DocumentDownload, OpenAttachment and TiffAttachment build the same three keys. A null
     * extension or org becomes an empty value, so ("d", null, null) yields
     * "?dcsId=d&dcsExt=&org=".
     */
    class DocumentDownload(val dcsId: String, val dcsExt: String?, val orgId: String?) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.DOCUMENT_DOWNLOAD) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("dcsId" to dcsId, "dcsExt" to (dcsExt
                    ?: ""), "org" to (orgId ?: "")))}"
        }
    }
    class DocumentHub : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.DOCUMENT_HUB)
    class DrivingDirections(val address: String, val latitude: String?, val longitude: String?) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.DRIVING_DIRECTIONS) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null

            // Coordinates are added only when both are present. If either one is null, only the
            // address is sent; for example ("Main St", "1", null) gives "?address=Main%20St".
            val params: Map<String, String> =
                    if (latitude != null && longitude != null) {
                        mapOf("address" to address, "latitude" to latitude, "longitude" to longitude)
                    } else {
                        mapOf("address" to address)
                    }

            return "epichttp://${feature.featureString}${buildQueryString(params)}"
        }
    }
    /**
     * The flag defaults to true here, whereas the other CSN-carrying identifiers default to false.
     * It is sent as the text "true" or "false". Because it is a var, changing it later alters both
     * the URL and the reflective hash code.
     */
    class EcheckIn(val csn: String, var isCsnEncrypted: Boolean = true) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ECHECKIN) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("csn" to csn, "isCsnEncrypted" to isCsnEncrypted.toString()))}"
        }
    }
    /**
     * Here the flag is never sent itself; it only chooses the key under which the CSN appears.
     */
    class EcheckInAdditionalSteps(val csn: String, var isCsnEncrypted: Boolean = false) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ECHECKIN_ADDITIONAL_STEPS) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null

            // An encrypted CSN goes under "ecsn", otherwise under "csn"; ("123", true) gives
            // "?ecsn=123" and ("123", false) gives "?csn=123".
            val key =
                    if (isCsnEncrypted) {
                        "ecsn"
                    } else {
                        "csn"
                    }

            return "epichttp://${feature.featureString}${buildQueryString(mapOf(key to csn))}"
        }
    }
    class Education : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.EDUCATION)
    /**
     * The four keys are always present. Null task id, instant or title become empty values, so
     * ("e", null, null, null) gives "?iedId=e&ltkID=&ltkInstant=&taskTitle=".
     */
    class EducationPoint(val iedId: String, val taskId: String?, val taskInstant: String?, val taskTitle: String?) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.EDUCATION_POINT) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("iedId" to iedId, "ltkID" to (taskId
                    ?: ""), "ltkInstant" to (taskInstant
                    ?: ""), "taskTitle" to (taskTitle ?: "")))}"
        }
    }

    /**
     * Shares the EDUCATION feature with Education; only the titleId query sets the two URLs apart.
     */
    class EducationTableOfContents(val titleId: String) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.EDUCATION) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("titleId" to titleId))}"
        }
    }

    class EmailVerification : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.EMAIL_VERIFICATION)
    class Evisit : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.EVISIT)
    class EyeglassPrescription : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.EYEGLASS_PRESCRIPTION)
    class FamilyAccess : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.FAMILY_ACCESS)
    class FeatureLibrary : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.FEATURE_LIBRARY)
    class FinancialAssistance : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.FINANCIAL_ASSISTANCE)
    /**
     * The episode id is sent under "episodeId" here, whereas AddFlowsheetReadings sends it under
     * "id".
     */
    class FlowsheetDetails(val episodeId: String) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.FLOWSHEET_DETAILS) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("episodeId" to episodeId))}"
        }
    }
    /**
     * Uses the same key choice as EcheckInAdditionalSteps: "ecsn" when the CSN is flagged as
     * encrypted, "csn" otherwise.
     */
    class FutureAppointmentDetails(val csn: String, var isCsnEncrypted: Boolean = false) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null

            val key =
                    if (isCsnEncrypted) {
                        "ecsn"
                    } else {
                        "csn"
                    }

            return "epichttp://${feature.featureString}${buildQueryString(mapOf(key to csn))}"
        }
    }
    class GeneticProfile : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.GENETIC_PROFILE)
    class GrowthCharts : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.GROWTH_CHARTS)
    class HealthIssues : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.HEALTH_ISSUES)
    class HealthLinks : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.HEALTH_LINKS)
    class HealthSummary : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.HEALTH_SUMMARY)
    class HistoryQuestionnaire : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.HISTORY_QNR)
    class Immunizations : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.IMMUNIZATIONS)
    class Implants : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.IMPLANTS)
    class InsuranceCard : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.INSURANCE_CARD)
    class InsuranceCoverageDetails : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.INSURANCE_COVERAGE_DETAILS)
    class InsuranceSummary : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.INSURANCE_SUMMARY)
    class LanguagePicker : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.LANGUAGE_PICKER)
    class Letters : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.LETTERS)
    class LinkMyAccounts : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.COMMUNITY_MANAGE)
    class ManageLinkedDevices : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MANAGE_LINKED_DEVICES)
    class MedicalAdvice : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MEDICAL_ADVICE)
    class Medications : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MEDICATIONS)
    /**
     * The message id is sent under the short key "mid".
     */
    class MessageDetails(val messageId: String) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MESSAGE_DETAILS) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("mid" to messageId))}"
        }
    }
    class Messages : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MESSAGES)
    class MobileVerification : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MOBILE_VERIFICATION)
    class MyChartNowHome : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MYCHART_NOW_HOME)
    class MyDocuments : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MY_DOCUMENTS)
    class OnDemandVideoVisit(val reasonForVisitId: String?) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ON_DEMAND_TELEHEALTH) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            val reasonId = reasonForVisitId

            // A null or blank reason id leaves the URL without a query. A reason "r1" is sent
            // twice, under two keys, giving "?rfvId=r1&selRfvId=r1".
            val params =
                    if (reasonId?.isNotBlank() == true) {
                        buildQueryString(mapOf("rfvId" to reasonId, "selRfvId" to reasonId))
                    } else {
                        ""
                    }

            return "epichttp://${feature.featureString}$params"
        }
    }
    class OnMyWay : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ON_MY_WAY)
    /**
     * Same three-key query as DocumentDownload, including empty values for a missing extension or
     * org.
     */
    class OpenAttachment(val dcsId: String, val dcsExt: String?, val orgId: String?) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.OPEN_ATTACHMENT) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("dcsId" to dcsId, "dcsExt" to (dcsExt
                    ?: ""), "org" to (orgId ?: "")))}"
        }
    }
    class PaperlessBilling : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PAPERLESS_BILLING)
    class PatientEstimates : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PATIENT_ESTIMATES)
    class PersonalInformation : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PERSONAL_INFORMATION)
    class Personalize : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PERSONALIZE)
    /**
     * The encrypted medication id is sent under the key "medication".
     */
    class PharmacyMessage(val encryptedMedicationId: String) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PRESCRIPTION_MESSAGE) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("medication" to encryptedMedicationId))}"
        }
    }
    class PregnancyHubEnroll : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PREGNANCY_HUB_ENROLL)
    class PremiumBilling : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PREMIUM_BILLING)
    class PreventiveCare : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PREVENTIVE_CARE)
    /**
     * orgId has no default but follows a parameter that does, so a caller that leaves out
     * isProviderIdEncrypted must pass orgId by name.
     */
    class ProviderDetails(val providerId: String, val isProviderIdEncrypted: Boolean = false, val orgId: String?) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PROVIDER_DETAILS) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null

            // Generate query string params, filtering any optional null params
            val queryParams = mapOf("id" to providerId, "isIdEncrypted" to isProviderIdEncrypted.toString(), "h2g_org_id" to orgId)
                    .filterValues { it != null }
                    .mapValues { it.value as String }

            // ("p1", false, null) gives "?id=p1&isIdEncrypted=false", while an org "o" appends
            // "&h2g_org_id=o".
            return "epichttp://${feature.featureString}${buildQueryString(queryParams)}"
        }
    }
    class ProviderFinder : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PROVIDER_FINDER)
    class ProxyConfirmation : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PROXY_CONFIRMATION)
    class Questionnaires : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.QUESTIONNAIRES)
    class ReimbursementRequest : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.REIMBURSEMENT_REQUEST)
    /**
     * The report mnemonic is sent as given under "reportMnemonic", percent-encoded only.
     */
    class ReportViewer(val reportMnemonic: String) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.REPORT_VIEWER) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("reportMnemonic" to reportMnemonic))}"
        }
    }
    class ResearchStudies : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.RESEARCH_STUDIES)
    class SafetyPlan : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SAFETY_PLAN)
    class Scheduling : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SCHEDULING)
    class SchedulingTickets : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SCHEDULING_TICKETS)
    class ShareEverywhere : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SHARE_EVERYWHERE)
    class SharingHub : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SHARING_HUB)
    /**
     * Sends the CSN together with its encryption flag, which defaults to false; like EcheckIn, the
     * flag is a mutable var.
     */
    class StartVideoVisit(val csn: String, var isCsnEncrypted: Boolean = false) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.START_VIDEO_VISIT) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("csn" to csn, "isCsnEncrypted" to isCsnEncrypted.toString()))}"
        }
    }
    class SymptomChecker : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SYMPTOM_CHECKER)
    /**
     * Same three-key query as DocumentDownload and OpenAttachment, differing only in its feature.
     */
    class TiffAttachment(val dcsId: String, val dcsExt: String?, val orgId: String?) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TIFF_ATTACHMENT) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("dcsId" to dcsId, "dcsExt" to (dcsExt
                    ?: ""), "org" to (orgId ?: "")))}"
        }
    }
    class ToDo : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TODO)
    /**
     * Both values are required and always sent, in the order changeId and then changeDAT.
     */
    class ToDoChangeDetails(val changeId: String, val changeDAT: String) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TODO_CHANGE_DETAILS) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("changeId" to changeId, "changeDAT" to changeDAT))}"
        }
    }
    /**
     * Both task values are required and always sent, in the order ltkID and then ltkInstant.
     */
    class ToDoLinkTask(val ltkID: String, val ltkInstant: String) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TODO_LINK_TASK) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("ltkID" to ltkID, "ltkInstant" to ltkInstant))}"
        }
    }
    class ToDoChanges : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TODO_CHANGES)
    class ToDoManageReminders : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TODO_MANAGE_REMINDERS)
    class ToDoOverdue : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TODO_OVERDUE)
    class ToDoProgress : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TODO_PROGRESS)
    class TrackMyHealth : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TRACK_MY_HEALTH)
    class TrendsDashboard : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TRENDS_DASHBOARD)
    class UpcomingOrders : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.UPCOMING_ORDERS)
    class VideoVisitParticipants : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.VIDEO_VISIT_PARTICIPANTS)

    companion object {

        /**
         * Turns a map into a query string that starts with "?". It walks the keys in the map's own
         * order, which for mapOf is insertion order, and writes each key unencoded and each value
         * percent-encoded with Uri.encode. An empty map returns "", so callers can append the
         * result without checking.
         */
        private fun buildQueryString(params: Map<String, String>): String {
            if (params.isEmpty()) {
                return ""
            }

            val queryBuilder = StringBuilder()
            // Each value is looked up by a key taken from the same map, so the lookup always finds
            // an entry.
            for (key in params.keys) {
                queryBuilder.append(key)
                        .append("=")
                        .append(Uri.encode(params[key]).replace(" ", "%20"))
                        .append("&")
            }

            // Every entry appends a trailing "&", so a non-empty map always leaves one at the end,
            // and it is removed here. For example, {"a" to "1", "b" to "x y"} becomes
            // "?a=1&b=x%20y".
            if (queryBuilder[queryBuilder.length - 1] == '&') {
                queryBuilder.deleteCharAt(queryBuilder.length - 1)
            }

            return "?$queryBuilder"
        }

        @JvmStatic
        val allCases: List<WPAPIActivityIdentifier> = listOf(
                Undefined(),
                AccountDeactivation(),
                AccountSettings(),
                AddFlowsheetReadings("String"),
                Allergies(),
                AppointmentArrivalSetup(),
                AppointmentAVS("String"),
                AppointmentNotes("String"),
                AppointmentList(),
                AppointmentTicketDecline("String"),
                AppointmentTicketScheduling("String"),
                AskAQuestion(),
                BedsideSelfServiceTabletCode(),
                BillingAutoPay("String", "String"),
                BillingCustomerService("String", "String"),
                BillingSummary(),
                BillingPayment("String", "String"),
                CareJourneys(),
                CareTeam(),
                ChangePassword(),
                ChangeShortcuts(),
                Claims(),
                CommunicationPreferences(),
                CommunityResources(),
                ComputerReadableExport(),
                ContactLensPrescription(),
                ContactVerification(),
                ContinuingCare("String"),
                Copyright(),
                CovidStatus(),
                CustomerService(),
                DayAtAGlance(),
                DocumentDownload("String", null, null),
                DocumentHub(),
                DrivingDirections("String", null, null),
                EcheckIn("String", false),
                EcheckInAdditionalSteps("String", false),
                Education(),
                EducationTableOfContents("String"),
                EducationPoint("String", null, null, null),
                EmailVerification(),
                Evisit(),
                EyeglassPrescription(),
                FamilyAccess(),
                FeatureLibrary(),
                FinancialAssistance(),
                FlowsheetDetails("String"),
                FutureAppointmentDetails("String"),
                GeneticProfile(),
                GrowthCharts(),
                HealthIssues(),
                HealthLinks(),
                HealthSummary(),
                HistoryQuestionnaire(),
                Immunizations(),
                Implants(),
                InsuranceCard(),
                InsuranceSummary(),
                LanguagePicker(),
                InsuranceCoverageDetails(),
                Letters(),
                LinkMyAccounts(),
                ManageLinkedDevices(),
                MedicalAdvice(),
                Medications(),
                Messages(),
                MessageDetails("String"),
                MobileVerification(),
                MyChartNowHome(),
                MyDocuments(),
                OnDemandVideoVisit("String"),
                OnMyWay(),
                OpenAttachment("String", null, null),
                PaperlessBilling(),
                PatientEstimates(),
                PersonalInformation(),
                Personalize(),
                PharmacyMessage("String"),
                PremiumBilling(),
                PreventiveCare(),
                PregnancyHubEnroll(),
                ProviderDetails("String", false, null),
                ProviderFinder(),
                ProxyConfirmation(),
                Questionnaires(),
                ReimbursementRequest(),
                ReportViewer("String"),
                ResearchStudies(),
                SafetyPlan(),
                Scheduling(),
                SchedulingTickets(),
                ShareEverywhere(),
                SharingHub(),
                StartVideoVisit("String", false),
                SymptomChecker(),
                TestResults(),
                TestResultDetails("", false),
                TiffAttachment("String", null, null),
                ToDo(),
                ToDoChanges(),
                ToDoChangeDetails("String", "String"),
                ToDoLinkTask("String", "String"),
                ToDoManageReminders(),
                ToDoOverdue(),
                ToDoProgress(),
                TrackMyHealth(),
                TrendsDashboard(),
                UpcomingOrders(),
                VideoVisitParticipants()
        )
    }

    /**
     * Compares by reflection over every member property of the runtime class, including the
     * inherited feature and each subclass's vals and vars. For argument-free subclasses only
     * feature is compared, so any two instances of such a class are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is WPAPIActivityIdentifier) return false
        // The is check alone would accept a different subclass; requiring the same runtime class
        // keeps AppointmentAVS and AppointmentNotes, which share a feature and a dat value, from
        // comparing equal.
        if (javaClass != other.javaClass) return false
        return javaClass.kotlin.memberProperties.all { prop ->
            prop.isAccessible = true
            prop.get(this) == prop.get(other)
        }
    }

    /**
     * Folds the hash of each member property with the multiplier 31, counting 0 for a null value.
     * It uses the same property set as equals, so equal objects hash alike. Mutating a var flag
     * such as isCsnEncrypted after the object is stored in a hash-based collection changes its
     * hash.
     */
    override fun hashCode(): Int {
        var result = 0
        javaClass.kotlin.memberProperties.forEach { prop ->
            prop.isAccessible = true
            result = 31 * result + (prop.get(this)?.hashCode() ?: 0)
        }
        return result
    }

    /**
     * Declared after the companion but still a nested subclass of the sealed type; allCases
     * includes it.
     */
    class TestResults : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TEST_RESULTS)
    /**
     * The order id and its encryption flag are always sent together; the flag defaults to false
     * and, being a var, can change the URL after construction.
     */
    class TestResultDetails(val orderId: String, var isOrderIdEncrypted: Boolean = false) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TEST_RESULT_DETAIL) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQueryString(mapOf("orderId" to orderId, "isOrderIdEncrypted" to isOrderIdEncrypted.toString()))}"
        }
    }

}
