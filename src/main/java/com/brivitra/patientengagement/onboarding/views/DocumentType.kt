/*
 * A plain enum with no data; EULA is ordinal 0, PRIVACY_POLICY 1.
 */
package com.brivitra.patientengagement.onboarding.views

/**
 * The two legal documents the welcome screen asks the user to accept.
 */
internal enum class DocumentType {
    EULA,
    PRIVACY_POLICY
}
