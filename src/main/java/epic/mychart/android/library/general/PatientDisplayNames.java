/*
 * Builds patient name strings from a PatientAccess. One is a plain display name that prefers the
 * legal name over the name. The other is a localized refusal text that puts the chosen name and
 * the organization name into a string resource.
 */
package epic.mychart.android.library.general;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.StreamUtils;

/**
 * Static class holding methods for patient names.
*/
public final class PatientDisplayNames {
    private PatientDisplayNames(){
        //Utility Class
    }

    public static String getDisplayName(PatientAccess patientAccess) {
        String displayName = patientAccess.getLegalName();
        if (StringUtils.isBlank(displayName)) {
            displayName = patientAccess.getName();
        }

        return displayName;
    }

    public static String getName(PatientAccess patientAccess) {
        return getDisplayName(patientAccess);
    }

    public static String getDisplayName(Context context, PatientAccess patientAccess, boolean needsNickname) {
        return getRefusalText(context, patientAccess, needsNickname);
    }

    /**
     * Returns "" when no service areas are allowed. Otherwise, if needsNickname is true the
     * nickname is used even when blank; if not, a non-blank legal name is used, falling back to
     * the name. getDisplayName with a context returns this same text.
     */
    public static String getRefusalText(Context context, PatientAccess patientAccess, boolean needsNickname) {
        if (!patientAccess.hasAllowedServiceAreas()) {
            return "";
        }

        String displayName;
        if (needsNickname) {
            displayName = patientAccess.getNickname();
        } else if (!StringUtils.isBlank(patientAccess.getLegalName())) {
            displayName = patientAccess.getLegalName();
        } else {
            displayName = patientAccess.getName();
        }

        return context.getString(R.string.wp_patient_refusal_name, displayName, StreamUtils.getOrganizationName(context, patientAccess));
    }
}
