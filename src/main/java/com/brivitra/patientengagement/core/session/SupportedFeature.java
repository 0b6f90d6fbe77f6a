/*
 * Maps each supported feature to a fixed integer code, converts codes back to features, and gives
 * a handful of features a single-bit mask value. fromInt scans the declared constants for a
 * matching code and falls back to UNKNOWN. getFeatureBitValue switches on the constant itself, so
 * the two lookups do not depend on each other. Codes are not contiguous, so past the first gap a
 * feature's code differs from its ordinal, and code numbers must come from getValue rather than
 * ordinal().
 */
package com.brivitra.patientengagement.core.session;

/**
 *  All supported features and their associated integer values
 */

public enum SupportedFeature {
    /**
     * UNKNOWN carries code 0, so fromInt(0) and any unmatched code both yield it, and a caller
     * cannot tell the two cases apart.
     */
    UNKNOWN                    (0),

    SHARE_EVERYWHERE           (1),

    MYC3_NOTIFICATION_SETTINGS (2),
    PATIENT_FRIENDLY_NAME      (3),
    PATIENT_ENTERED_FLOWSHEETS (4),
    TO_DO                      (5),
    MYC3_PERSONALIZATION       (6),
    MARK_HMTOPIC_COMPLETE      (7),
    HAPPY_TOGETHER             (8),
    HOME_PAGE                  (9),
    PROBLEM_LIST               (10),
    PROVIDER_PHOTOS            (11),
    MYC3_TIMEZONE_CUSTOMIZATION(12),
    HAPPENING_SOON             (13),
    TEST_RESULTS               (14),
    MOBILE_OPTIMIZED_WEB       (15),
    CLINICAL_INFO              (16),

    TREATMENT_TEAM             (17),
    CARETEAM_SCHEDULING        (18),
    ENCOUNTERSPECIFIC_MEDICATIONS(19),
    MO_DIRECT_URL              (20),
    NPP_MOBILE_OPTIMIZED_WEB   (21),
    EDUCATION                  (22),
    TWO_FACTOR_OPT_IN          (23),
    HM_SCHEDULING              (24),
    PATIENT_CREATED_TASK       (25),
    TO_DO_PROGRESS             (26),
    H2G_ACTIONS                (27),
    MYC3_TASK_TYPE_NOTIFICATIONS(28),

    /**
     * Codes skip numbers from here on (29, 31, 42 and 54 are among those unused), and fromInt maps
     * any skipped code, such as 29, to UNKNOWN. A new constant needs a code not already taken,
     * because fromInt returns the first declared match.
     */
    TREATMENT_TEAM_2019        (30),

    PANEL_APPOINTMENTS         (32),
    MO_MESSAGES                (33),
    EXPLORE_MORE_AUDITING      (34),
    MO_SHORTCUT_PERSONALIZATION(35),
    COVID_STATUS               (36),
    BRANDING_PATHS_LOOKUP      (37),
    MO_TO_DO_CHANGE_DETAILS    (38),
    TO_DO_PERSISTENT_QUESTIONNAIRES(39),

    TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS(40),
    UPCOMING_ORDERS            (41),
    HP_REMOVE_FUN_ICONS        (43),
    HOW_TO_VIDEOS              (44),
    NPP_BILLING                (45),

    MO_PERSONAL_INFORMATION    (46),

    LAUNCH_PREVENTIVE_CARE_FOR_HEALTH_MAINT(47),

    MO_TO_DO                   (48),
    MO_IMMUNIZATIONS           (49),
    PRELOGIN_COVID_STATUS      (50),
    COVID_PDF                  (51),
    EMMI_EDUCATION             (52),
    COVID_REGISTRY_QUERY       (53),
    COVID_VACCINE_RECONCILIATION(55),
    COVID_STATUS_ALWAYS_ON     (56),
    HOME_PAGE_MENU_AUDIT       (57),        // Audit homepage menu items
    MO_EDUCATION               (58),
    COVID_TEST_RESULTS         (59),
    COVID_CREDENTIALS_HOW_TO_VIDEO(60),
    MO_EDUCATION_IP            (61),
    ENCOUNTER_SUMMARY_PDF_DOWNLOAD(62),
    H2G_COVID_VACCINE_SYNC     (63),
    NEW_BDSD_QNR_SECURITY      (64),
    MO_COMMUNICATION_PREFERENCES(65),
    ACCOUNT_DEACTIVATION       (66),
    FEATURE_USAGE_LOGGING      (67),
    FEATURE_LIBRARY            (68),
    MO_APPOINTMENT_ARRIVAL     (69),
    PATIENT_ESTIMATES          (70),
    ARRIVAL_EVENT_AUDIT        (71),
    MO_TEST_RESULTS            (72),
    MO_PROVIDER_DETAILS        (74),
    TWO_FACTOR_INFO_FOR_LOGIN  (75),
    MO_MY_DOCUMENTS            (76),
    SELF_REPORTED_CLINICAL_UPDATES(77),
    MO_APPOINTMENT_TICKET_DECLINE(78),
    BDSD_MO_TEST_RESULTS       (81),
    MO_PROVIDER_FINDER         (82),
    HEALTH_CONNECT             (83),
    PERSONAL_NOTES             (84),
    MO_HEALTH_SUMMARY          (86),        // Mobile Optimized Health Summary
    NPP_FDI_LINK               (87),
    MYCHART_CENTRAL            (88),
    MO_TRACK_MY_HEALTH         (89),        // Mobile Optimized Track My Health Page
    MO_PAPERLESS_SETTINGS      (90),        // Mobile Optimized Paperless Settings Page
    MO_PAST_VISIT_DETAILS      (91),        // Mobile Optimized Past Visit Details Page
    REMOTE_PROXY_ACCESS        (93),
    EXPANDED_HOMEPAGE_SHORTCUTS(94),
    PATIENT_ACCESS_UPDATES     (96),
    OIDC_FEDERATED_LOGOUT      (97),
    SHOULD_USE_ORG_LOGO_CE     (98),
    MO_SHARE_EVERYWHERE        (99),        // Mobile optimized Share Everywhere
    MYCHART_CENTRAL_ON         (100),
    MYCHART_CENTRAL_DTC        (101),
    DRIVING_DIRECTIONS_CONSENT_ENABLED  (102),
    DECLUTTERED_QNR_NAVIGATION_BUTTONS (103);

    /**
     * Code given in the constant's declaration; it is fixed and does not depend on declaration
     * order.
     */
    private final int _value;


    SupportedFeature( final int value)
    {
        _value = value;
    }

    /**
     * get Feature enum from int value
     * @param value the feature's integer value
     * @return the matching feature, or UNKNOWN if none matches
     */
    public static SupportedFeature fromInt( final int value)
    {
        // Linear scan over values(), which builds a fresh copy of the array on every call, so each
        // lookup costs one allocation plus up to one comparison per constant; if two constants
        // shared a code, the first declared would win.
        for (SupportedFeature feature : SupportedFeature.values())
        {
            if ( feature.getValue() == value )
                return feature;
        }

        return SupportedFeature.UNKNOWN;
    }

    /**
     * Bit mask value for this feature.
     *
     * @return the feature's bit, or -1 if it has none
     */
    public long getFeatureBitValue()
    {
        // Only six features have a bit, and each returns a distinct power of two (8 = 1<<3, 32 =
        // 1<<5, 4096 = 1<<12, 262144 = 1<<18, 1048576 = 1<<20, 8388608 = 1<<23), so their masks
        // can be OR-ed together without overlapping.
        switch (this)
        {
            case HAPPY_TOGETHER:
                return 32;
            case COVID_STATUS:
                return 8;
            case PRELOGIN_COVID_STATUS:
                return 4096;
            case COVID_VACCINE_RECONCILIATION:
                return 262144;
            case COVID_TEST_RESULTS:
                return 1048576;
            case COVID_STATUS_ALWAYS_ON:
                return 8388608;
            // -1 marks a feature with no bit; as a long it has every bit set, so callers must test
            // for -1 before using the value as a mask.
            default:
                return -1;
        }
    }

    public int getValue() {
        return _value;
    }
}
